/*
 * Drives the custom grading screen under Robolectric and checks its input rules, its toasts and
 * what Done writes into the fake backend's "grading" object. Each test opens the screen through
 * open. open waits until the first min field is filled, so the saved bands are on screen before
 * anything is read. The six min and max input slots map to grades A to F by index. Edits go
 * through setText or append, and their effects are asserted right after, with no wait in between.
 */
package co.valmera.app.ui.common.customgrading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.AppTest;
import co.valmera.imperial.R;

public class CustomGradingActivityTest extends AppTest {

    private CustomGradingActivity open(String login) {
        signIn(login);
        CustomGradingActivity activity = start(CustomGradingActivity.class);
        // Loading is not instant, so reading the inputs before A's min is filled would see empty
        // text.
        await(() -> activity.getMinInputs()[0].getText().length() > 0);
        return activity;
    }

    private static String text(EditText input) {
        return input.getText().toString();
    }

    private JsonObject band(String grade) {
        // Reads one band object from the fake backend's "grading" state, keyed by grade letter,
        // for example "B".
        return backend.state().getAsJsonObject("grading").getAsJsonObject(grade);
    }

    @Test
    public void loadsTheSavedBands() {
        CustomGradingActivity activity = open("asha");
        // Bands chain downwards: each band's max equals the min of the band above it, for example
        // B 75 to 90 sits under A 90 to 100. Slot 5 (F) is empty.
        String[] mins = {"90", "75", "60", "40", "0", ""};
        String[] maxes = {"100", "90", "75", "60", "40", ""};
        for (int i = 0; i < 6; i++) {
            assertEquals(mins[i], text(activity.getMinInputs()[i]));
            assertEquals(maxes[i], text(activity.getMaxInputs()[i]));
        }
        // A's max is fixed at 100 and cannot be edited.
        assertFalse(activity.getMaxInputs()[0].isEnabled());
        // E starts at 0, so F is not in use.
        assertFalse(activity.getMinInputs()[5].isEnabled());
    }

    @Test
    public void editingFollowsTheScaleRules() {
        CustomGradingActivity activity = open("asha");
        // Raising B's min from 75 to 80 is copied into C's max at slot 2, so the bands stay
        // continuous.
        activity.getMinInputs()[1].setText("80");
        assertEquals("80", text(activity.getMaxInputs()[2]));

        // Typed digit by digit, a min passes below the next band's min ("5" of "55"): it is
        // flagged and Done refuses it, but no min is lost.
        activity.getMinInputs()[2].setText("5");
        assertTrue(ShadowToast.showedToast("Value cant be greater than max"));
        click(activity.findViewById(R.id.btn_done));
        assertEquals("Min value can't be greater than Max", ShadowToast.getTextOfLatestToast());
        // Appending gives 55, which lies between D's min of 40 and C's max of 80. D's min is
        // untouched and D's max follows to 55.
        activity.getMinInputs()[2].append("5");
        assertEquals("55", text(activity.getMinInputs()[2]));
        assertEquals("40", text(activity.getMinInputs()[3]));
        assertEquals("55", text(activity.getMaxInputs()[3]));

        // A min of 0 ends the scale.
        activity.getMinInputs()[3].setText("0");
        assertFalse(activity.getMinInputs()[4].isEnabled());
        assertEquals("", text(activity.getMaxInputs()[4]));

        activity.getMinInputs()[1].setText("");
        assertEquals("Value cant be empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lowestBandMustStartAtZero() {
        CustomGradingActivity activity = open("asha");
        // E's min of 20 leaves a gap below it, so F is enabled and takes 20 as its max.
        activity.getMinInputs()[4].setText("20");
        assertTrue(activity.getMinInputs()[5].isEnabled());
        assertEquals("20", text(activity.getMaxInputs()[5]));
        // The lowest band may only start at 0, so "5" is rejected and replaced by "0".
        activity.getMinInputs()[5].setText("5");
        assertEquals("Value must be 0", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(activity.getMinInputs()[5]));
    }

    @Test
    public void doneSavesContinuousBands() {
        CustomGradingActivity activity = open("asha");
        activity.getMinInputs()[1].setText("80");
        click(activity.findViewById(R.id.btn_done));
        // After B's min becomes 80, Done stores B min 80 and C max 80, keeps A's top at 100 and
        // E's bottom at 0, and writes no F entry.
        await(() -> band("B").get("min").getAsInt() == 80);
        assertEquals(80, band("C").get("max").getAsInt());
        assertEquals(100, band("A").get("max").getAsInt());
        assertEquals(0, band("E").get("min").getAsInt());
        assertFalse(backend.state().getAsJsonObject("grading").has("F"));
        await(activity::isFinishing);
        assertEquals("Grading saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void incompleteOrRefusedBandsAreNotSaved() {
        CustomGradingActivity activity = open("asha");
        // An empty C min makes Done show the empty-value toast, and the backend still holds C's
        // old min of 60.
        activity.getMinInputs()[2].setText("");
        click(activity.findViewById(R.id.btn_done));
        settle();
        assertEquals("Value cant be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(60, band("C").get("min").getAsInt());

        // Signed in as "ravi", Done is refused: the message appears in the window and the screen
        // does not finish.
        CustomGradingActivity tutor = open("ravi");
        click(tutor.findViewById(R.id.btn_done));
        await(() -> texts(tutor.getWindow().getDecorView()).contains("Only admin tutors can change grading."));
        assertFalse(tutor.isFinishing());
    }
}
