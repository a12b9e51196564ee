/*
 * Subclass of BaseActivity with no view model that logs each permission-result and
 * download-complete callback as one line of text in calls, so tests can check which base callbacks
 * fired and with which arguments.
 */
package co.valmera.app.ui.base;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** A plain screen on BaseActivity that records the base callbacks screens override. */
public class ProbeActivity extends BaseActivity {
    /**
     * Filled in callback order, with entries such as "requested 7 true" or "download 4 8
     * /some/path".
     */
    final List<String> calls = new ArrayList<>();

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onPermissionsRequested(int requestCode, boolean allGranted) {
        calls.add("requested " + requestCode + " " + allGranted);
    }

    @Override
    public void onDownloadComplete(Long id, int status, String filePath, Uri downloadedUri) {
        calls.add("download " + id + " " + status + " " + filePath);
    }
}
