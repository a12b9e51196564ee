/*
 * Sets up the toolbar and creates a PaidFragment that is told whether the signed-in user is a
 * student or parent. It then passes permission results on to that fragment.
 */
package co.valmera.app.ui.tutor.feemanagement.paid;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.ChatConstants.ParticipantRole;
import co.valmera.imperial.R;

/** Hosts PaidFragment: the signed-in user's paid fees (a student's or parent's own, or a tutor's). */
public class PaidFeesActivity extends BaseActivity {
    private PaidFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Paid Fees");
        int type = dataManager.getUserType();
        fragment = PaidFragment.newInstance(type == ParticipantRole.STUDENT.getValue() || type == ParticipantRole.PARENT.getValue());
        // Runs on every creation, so after recreation a fresh fragment replaces any restored one;
        // commitNow attaches it before onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onPermissionsRequested(int requestCode, boolean allGranted) {
        // fragment is only set in onCreate, so this forwarding relies on onCreate having run.
        fragment.onPermissionResult(requestCode, allGranted);
    }
}
