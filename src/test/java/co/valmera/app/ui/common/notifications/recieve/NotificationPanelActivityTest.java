/*
 * Drives the notification panel screen under Robolectric for three logins, checking which tabs,
 * pages and buttons each one sees and where the create button and the help-video bar lead. Every
 * screen is opened through open, so the login decides what is shown, and a method may open it
 * again for a second login. Server content is awaited rather than asserted at once, because the
 * lists and tab labels fill in only after the screen has started.
 */
package co.valmera.app.ui.common.notifications.recieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import java.time.Duration;
import org.robolectric.shadows.ShadowLog;

import co.valmera.app.AppTest;
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity;
import co.valmera.imperial.R;

public class NotificationPanelActivityTest extends AppTest {

    /**
     * Signing in must come before start, so the screen is built for this login and not for
     * whichever login was signed in before.
     */
    private NotificationPanelActivity open(String login) {
        signIn(login);
        return start(NotificationPanelActivity.class);
    }

    @Test
    public void tabsFollowTheRoleAndListTheServersNotifications() {
        NotificationPanelActivity tutor = open("asha");
        TabLayout tabs = tutor.findViewById(R.id.tab_layout_notification);
        assertTrue(tabs.isShown());
        assertEquals(3, tabs.getTabCount());
        ViewPager pager = tutor.findViewById(R.id.view_pager_notifications);
        // The first page's list fills only after the server answers, so the check waits on the
        // text instead of asserting it straight away.
        await(() -> texts(pager).contains("I am on leave tomorrow."));
        pager.setCurrentItem(2);
        // The third tab's label carries a count, here 2, so the wait ends only once that page has
        // loaded, and the next line reads that page's list.
        await(() -> "SCHEDULED(2)".contentEquals(tabs.getTabAt(2).getText()));
        assertTrue(texts(pager).contains("Exams start on Monday."));

        NotificationPanelActivity student = open("meera");
        assertFalse(student.findViewById(R.id.tab_layout_notification).isShown());
        // For this login the pager holds a single page and the tab strip is hidden, in place of
        // the three tabs seen above.
        assertEquals(1, ((ViewPager) student.findViewById(R.id.view_pager_notifications)).getAdapter().getCount());
        assertFalse(student.findViewById(R.id.fab_notification).isShown());
        await(() -> texts(student.findViewById(R.id.view_pager_notifications)).contains("Please pay the December fees."));
    }

    @Test
    public void createOpensTheComposerOrTheHelpChat() {
        NotificationPanelActivity active = open("asha");
        ViewPager pager = active.findViewById(R.id.view_pager_notifications);
        pager.setCurrentItem(1);
        // Idling the main looper for a second lets the page change finish before the button is
        // read; on the page at index 1 the button must be GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, active.findViewById(R.id.fab_notification).getVisibility());
        pager.setCurrentItem(0);
        settle();
        click(active.findViewById(R.id.fab_notification));
        // On the first page the button starts the composer, taken here from the application's
        // record of started activities.
        assertEquals(CreateNotificationsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        NotificationPanelActivity inactive = open("ravi");
        click(inactive.findViewById(R.id.fab_notification));
        // For this login the same click starts no activity and opens a dialog instead, whose
        // banner leads to the help chat, seen only as a "displayMessenger" entry in the log.
        assertNull(shadowOf(app).getNextStartedActivity());
        click(latestDialog().findViewById(R.id.iv_banner));
        assertTrue(ShadowLog.getLogs().toString().contains("displayMessenger"));
    }

    @Test
    public void helpVideoBarPlaysTheVideoForTutors() {
        NotificationPanelActivity tutor = open("asha");
        View bar = tutor.findViewById(R.id.ll_help_videos);
        assertTrue(texts(bar).contains("How to send notifications"));
        click(bar);
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://videos.example/notifications.mp4", video.getDataString());

        // The help-video bar is shown for the tutor login only.
        assertFalse(open("meera").findViewById(R.id.ll_help_videos).isShown());
    }
}
