/*
 * Builds a scrolling column of checkboxes, one per item from the intent, then a Done button. Each
 * tick writes into its item at once. Done returns the same list, with every item's flag as the
 * user left it, and closes the screen.
 */
package co.valmera.app.ui.common.freeresources.selecttags;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;

/** Ticks tags on and off; Done returns the whole list with its selection flags under PARAM_ITEMS. */
public class SelectTagsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must be present in the intent, because the loop below walks it.
        ArrayList<NameId> items = getIntent().getParcelableArrayListExtra("param_selectable_list");
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (NameId item : items) {
            CheckBox box = new CheckBox(this);
            box.setText(item.getName());
            box.setChecked(item.isSelected());
            // Changes the item itself, so the list returned by Done already carries every change.
            box.setOnCheckedChangeListener((view, checked) -> item.setIsSelected(checked));
            list.addView(box);
        }
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(view -> {
            // Returns the whole list, ticked and unticked items alike, so the caller reads each
            // item's flag.
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("PARAM_ITEMS", items));
            finish();
        });
        list.addView(done);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
