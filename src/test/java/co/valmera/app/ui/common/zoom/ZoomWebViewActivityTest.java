/*
 * Checks the screen that shows a live-class page in a WebView and talks to it through a JavaScript
 * interface named "mobile". open starts the screen for one login with the page url as an extra,
 * and page returns the object the activity registered, so tests call its methods as the page
 * would. The tests cover the paste button that the page shows or hides, opening a Zoom link when
 * the Zoom app is installed or closing the screen when it is not, and saving a pasted link to the
 * server.
 */
package co.valmera.app.ui.common.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.AppTest;
import co.valmera.imperial.R;

public class ZoomWebViewActivityTest extends AppTest {
    private static final String PAGE = "https://live.example/zoom";

    private ZoomWebViewActivity open() {
        signIn("ravi");
        return start(ZoomWebViewActivity.class, new Intent(app, ZoomWebViewActivity.class).putExtra("PARAM_ZOOM_URL", PAGE));
    }

    /**
     * Robolectric's WebView shadow keeps added interfaces by name, so this returns the object
     * registered under "mobile"; the cast fails if something of another type was registered.
     */
    private static ZoomWebViewActivity.ZoomJsInterface page(ZoomWebViewActivity activity) {
        return (ZoomWebViewActivity.ZoomJsInterface) shadowOf((WebView) activity.findViewById(R.id.web_zoom)).getJavascriptInterface("mobile");
    }

    /**
     * Opens the paste dialog from the floating button, checks its "Zoom Live Link" title, writes
     * the link into the first child of the dialog's custom area and saves.
     */
    private void paste(ZoomWebViewActivity activity, String link) {
        click(activity.findViewById(R.id.fab_paste_zoom_url));
        View dialog = latestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("Zoom Live Link"));
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(link);
        click(button(dialog, "Save"));
    }

    @Test
    public void loadsThePageAndAnswersItsBridge() {
        ZoomWebViewActivity activity = open();
        WebView web = activity.findViewById(R.id.web_zoom);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        View fab = activity.findViewById(R.id.fab_paste_zoom_url);
        page(activity).showFabButton("1");
        assertEquals(View.VISIBLE, fab.getVisibility());
        // " 0 ", spaces included, hides the button again.
        page(activity).showFabButton(" 0 ");
        assertEquals(View.GONE, fab.getVisibility());

        PackageInfo zoom = new PackageInfo();
        zoom.packageName = "us.zoom.videomeetings";
        // With a package named us.zoom.videomeetings installed, the link is loaded in the WebView
        // and the screen stays open.
        shadowOf(app.getPackageManager()).installPackage(zoom);
        page(activity).openZoomLink("https://zoom.us/j/42");
        assertEquals("https://zoom.us/j/42", shadowOf(web).getLastLoadedUrl());
        // The page that a link led to gets no answer from the bridge.
        page(activity).showFabButton("1");
        page(activity).clickBackPressed();
        // On the linked page back from the bridge neither shows the button nor finishes; once the
        // first page is loaded again, back finishes the screen.
        assertEquals(View.GONE, fab.getVisibility());
        assertFalse(activity.isFinishing());
        web.loadUrl(PAGE);
        page(activity).clickBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheZoomAppTheScreenCloses() {
        ZoomWebViewActivity activity = open();
        page(activity).openZoomLink("https://zoom.us/j/42");
        assertEquals("Please install Zoom App to Go Live", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pastedLinkIsSavedAndTheScreenCloses() {
        ZoomWebViewActivity activity = open();
        page(activity).showFabButton("1");
        // The spaces around the link are trimmed before saving, as the stored zoomLink shows.
        paste(activity, "  https://zoom.us/j/987654321  ");
        await(activity::isFinishing);
        assertEquals("Zoom link saved", ShadowToast.getTextOfLatestToast());
        assertEquals("https://zoom.us/j/987654321", backend.user("ravi").get("zoomLink").getAsString());
    }

    @Test
    public void blankOrRefusedLinksAreNotSaved() {
        ZoomWebViewActivity activity = open();
        page(activity).showFabButton("1");
        // Blank input is refused at once with a toast; the other link is refused only after a
        // wait, and nothing is saved while the screen stays open.
        paste(activity, "   ");
        assertEquals("Please enter valid link", ShadowToast.getTextOfLatestToast());
        paste(activity, "https://meet.example/abc");
        await(() -> "That is not a Zoom meeting link.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(backend.user("ravi").has("zoomLink"));
    }
}
