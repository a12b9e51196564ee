/*
 * Hosts a SelectContactsFragment under a toolbar and turns the fragment's callbacks into this
 * activity's result. Permission results that reach the activity through onPermissionsRequested are
 * passed down to the fragment. When the fragment reports its selection, the two lists go back as
 * RESULT_OK extras and the activity closes.
 */
package co.valmera.app.ui.common.selectcontacts;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.imperial.R;

/** Shows SelectContactsFragment and returns the chosen contacts' names and numbers. */
public class SelectContactsActivity extends BaseActivity implements SelectContactsFragment.Listener {
    private SelectContactsFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Select Contacts");
        fragment = new SelectContactsFragment();
        // commitNow attaches the fragment before onCreate returns, so the fragment field is in
        // place before any permission result is forwarded to it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onPermissionsRequested(int requestCode, boolean allGranted) {
        // Every request code is forwarded; the fragment drops any code that is not its own.
        fragment.onPermissionResult(requestCode, allGranted);
    }

    @Override
    public void onContactsSelected(ArrayList<String> names, ArrayList<String> numbers) {
        // The two lists are parallel: index i of names and index i of numbers describe the same
        // ticked row.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("PARAM_CONTACT_NAMES", names)
                .putStringArrayListExtra("PARAM_CONTACT_NUMBERS", numbers));
        finish();
    }
}
