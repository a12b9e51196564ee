/*
 * Checks the offline downloads screen for one student login by planting a download in a chosen
 * state before the screen starts, then reading rows, dialogs and the download helper's records.
 * Setup always runs in the same order: sign in, put the device online, keep a download for a video
 * url, and then start the activity. The url built by video is the key both sides share: it is what
 * gets kept, and what download looks up in the helper's map, so a row matches a download only when
 * the urls are equal. row forces a layout pass so that list children exist to be read and clicked.
 */
package co.valmera.app.ui.common.offline.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import co.valmera.app.AppTest;
import co.valmera.app.ui.common.offline.player.ExoPlayerActivity;
import co.valmera.app.utils.AppUtils;
import co.valmera.imperial.R;
import co.valmera.run.DeviceApplication;

/** Jobs O1-O5 of the offline downloads screen, for meera (a student of PHY7 and HIS12). */
public class OfflineDownloadActivityTest extends AppTest {

    /**
     * Appends the video's playlist path to the server's base url; for id "v1" the result ends in
     * "videos/v1/index.m3u8".
     */
    private String video(String id) {
        return url + "videos/" + id + "/index.m3u8";
    }

    /**
     * A null id skips the keep step and plants no download; state is one of the Download.STATE_
     * constants.
     */
    private OfflineDownloadActivity open(String id, int state) {
        signIn("meera");
        DeviceApplication.online(app);
        if (id != null) DeviceApplication.keepDownload(app, video(id), state);
        return start(OfflineDownloadActivity.class);
    }

    /**
     * Under Robolectric the list has no children until it is measured and laid out, so this lays
     * it out at 480 by 800 before taking the child at the given position; a position past the
     * laid-out rows gives null.
     */
    private static View row(OfflineDownloadActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.offline_download_recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    /**
     * Gives null when the helper holds no download for that url, which the removal test relies on.
     */
    private Download download(String id) {
        return app.getDownloadHelper().getDownloads().get(Uri.parse(video(id)));
    }

    @Test
    public void o1_listsTheUsersContentThatHasADownload() {
        OfflineDownloadActivity activity = open("v1", Download.STATE_COMPLETED);
        String shown = texts(activity.getWindow().getDecorView());
        // The header count is 1 because only v1 has a download; content without one, such as
        // "Newton's laws", is left out.
        assertTrue(shown, shown.contains("OFFLINE DOWNLOADS(1)\n"));
        assertTrue(shown.contains("Kinematics: motion in a line\nDownloaded\nRemove\n"));
        assertFalse(shown.contains("Newton's laws"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_empty_state).getVisibility());
    }

    /** Kept: server items whose url is a download's. Dropped: items without one, and downloads of other users' videos. */
    @Test
    public void listKeepsOnlyServerContentMatchedToADownload() {
        signIn("meera");
        DeviceApplication.online(app);
        DeviceApplication.keepDownload(app, video("v4"), Download.STATE_COMPLETED);
        OfflineDownloadActivity activity = start(OfflineDownloadActivity.class);
        // With only a download of v4 the count is 0, the empty state shows and the content list is
        // gone.
        assertTrue(texts(activity.getWindow().getDecorView()).contains("OFFLINE DOWNLOADS(0)\n"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_empty_state).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_content).getVisibility());
    }

    @Test
    public void o2_aPausedDownloadRunsFromTheServerAndShowsItsStateLive() {
        OfflineDownloadActivity activity = open("v2", Download.STATE_STOPPED);
        // A stopped download shows as Paused, with Download as its action.
        assertTrue(texts(row(activity, 0)).contains("Paused\nDownload\n"));
        click(button(row(activity, 0), "Download"));
        // Waits until the helper reports the download completed, then requires at least 2 * 188 *
        // 64 = 24064 bytes to have come from the server.
        await(() -> download("v2") != null && download("v2").state == Download.STATE_COMPLETED);
        assertTrue(download("v2").getBytesDownloaded() >= 2 * 188 * 64);
        await(() -> texts(row(activity, 0)).contains("Downloaded\nRemove\n"));
    }

    @Test
    public void o3_removesADownloadOnlyAfterConfirmation() {
        OfflineDownloadActivity activity = open("v1", Download.STATE_COMPLETED);
        // The first Remove is cancelled, and the download must still be held afterwards.
        click(button(row(activity, 0), "Remove"));
        Dialog dialog = latestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Are you sure you want to remove this content from offline downloads ?"));
        click(button(dialog.getWindow().getDecorView(), "CANCEL"));
        // Settling before the check means a removal started by the cancel would already be visible
        // here.
        settle();
        assertTrue(download("v1") != null);

        click(button(row(activity, 0), "Remove"));
        click(button(latestDialog().getWindow().getDecorView(), "YES, REMOVE"));
        // After confirming, the helper's record must be gone and the header must count 0.
        await(() -> download("v1") == null && texts(activity.getWindow().getDecorView()).contains("OFFLINE DOWNLOADS(0)\n"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_empty_state).getVisibility());
        // Leaving tells the caller to refresh.
        activity.onBackPressed();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void o4_aDownloadedVideoPlaysInThePlayer() {
        OfflineDownloadActivity activity = open("v1", Download.STATE_COMPLETED);
        // Clicking a completed row starts the player; that intent is then used to build the player
        // directly, since Robolectric does not launch the next activity itself.
        click(row(activity, 0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        ExoPlayerActivity player = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup().get();
        StyledPlayerView view = player.findViewById(R.id.player_view);
        // The player must be loaded with the same url the download was kept under.
        assertEquals(Uri.parse(video("v1")), view.getPlayer().getCurrentMediaItem().localConfiguration.uri);
    }

    /** Statuses 3 and 4 ask to remove, other idle ones download; only a finished video plays. */
    @Test
    public void actionFollowsTheDownloadState() {
        OfflineDownloadActivity activity = open("v1", Download.STATE_FAILED);
        String shown = texts(row(activity, 0));
        // A failed download offers Remove, and clicking its row starts no player.
        assertTrue(shown, shown.contains("Failed\nRemove\n"));
        click(row(activity, 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(button(row(activity, 0), "Remove"));
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("YES, REMOVE"));
    }

    @Test
    public void o5_storageSheetShowsWhatDownloadsUseOfTheFreeSpace() {
        // Starting from STATE_QUEUED lets the download run to completion, so the used storage
        // counts real bytes, at least 3 * 188 * 64 = 36096.
        OfflineDownloadActivity activity = open("v1", Download.STATE_QUEUED);
        await(() -> download("v1") != null && download("v1").state == Download.STATE_COMPLETED);
        long used = app.getUsedStorage();
        assertTrue(used >= 3 * 188 * 64);
        click(activity.findViewById(R.id.tv_storage_usage));
        Dialog sheet = latestDialog();
        String shown = texts(sheet.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Storage Used : " + AppUtils.formatSize(used) + "\n"));
        assertTrue(shown.contains("Available Storage : " + AppUtils.formatSize(AppUtils.getAvailableStorage()) + "\n"));
        // The bar shows used space as a whole percent of the free space, truncated by integer
        // division: 36096 used of 1,000,000 available gives 3609600 / 1000000 = 3.
        assertEquals((int) (used * 100 / AppUtils.getAvailableStorage()), ((ProgressBar) sheet.findViewById(R.id.pb_storage)).getProgress());
        click(sheet.findViewById(R.id.btn_done));
        // The Done button closes the sheet.
        assertFalse(sheet.isShowing());
    }
}
