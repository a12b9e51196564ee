package com.xprep.library.doodling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the doodling image editor (a library of the app's maker that can't be had): it draws
 * nothing and returns the image it was given ("image_path") as the edited one ("edited_image_path").
 */
public class DoodleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("edited_image_path", getIntent().getStringExtra("image_path")));
        finish();
    }
}
