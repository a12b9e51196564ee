/*
 * Sets the toolbar title to the folder name, or to a default for the top level. It builds the
 * fragment from the batch, co-owner settings, free-resource flag and folder id extras, and
 * attaches it at once. It then relays the fragment's callbacks. A folder-change callback reloads
 * folders, a refresh callback marks this screen's result OK, and permission results go back to the
 * fragment. The toolbar's up button behaves like back.
 */
package co.valmera.app.ui.common.freeresources.studymaterial;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.imperial.R;

/**
 * Hosts StudyMaterialFragment for one level: the top (PARAM_ID absent) or a sub-folder. Actions need
 * the network; RESULT_OK tells the level above that this one's content changed.
 */
public class StudyMaterialActivity extends BaseActivity implements StudyMaterialFragment.FragmentInteractionListener {
    private StudyMaterialFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String name = getIntent().getStringExtra("PARAM_FOLDER_NAME");
        // Without a folder name, as at the top level, the title falls back to "Study Material".
        getSupportActionBar().setTitle(name != null ? name : "Study Material");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        BatchList batch = getIntent().getParcelableExtra("param_batch_details");
        BatchCoownerSettings coownerSettings = getIntent().getParcelableExtra("param_coowner_settings");
        fragment = StudyMaterialFragment.newInstance(batch, coownerSettings,
                getIntent().getBooleanExtra("PARAM_IS_FREE_RESOURCE", true), getIntent().getIntExtra("PARAM_ID", 0));
        // commitNow attaches the fragment before onCreate returns, so fragment is ready for the
        // callbacks below.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public boolean isActionAllowed() {
        // Actions are allowed only while the network is available.
        return hasNetwork();
    }

    /** The fragment is ready: its level is loaded. */
    @Override
    public void onFoldersChanged() {
        // Passes true to loadFolders.
        fragment.loadFolders(true);
    }

    /** The level's content changed (through the fragment's refreshToolbar): the level above reloads. */
    @Override
    public void onViewRefresh() {
        // Sets only the result code and does not finish, so the level above sees it once this
        // screen closes.
        setResult(RESULT_OK);
    }

    @Override
    public void onPermissionsRequested(int requestCode, boolean allGranted) {
        // Forwards the request code and the all-granted flag unchanged.
        fragment.onPermissionResult(requestCode, allGranted);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
