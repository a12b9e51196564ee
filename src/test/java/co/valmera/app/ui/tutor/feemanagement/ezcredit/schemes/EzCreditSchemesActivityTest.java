/*
 * Checks the EMI schemes screen: the list filled from the server's schemes, the hint that can be
 * closed, a fresh fetch after the activity is recreated, and the empty message for a login whose
 * fetch fails.
 */
package co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import co.valmera.app.AppTest;
import co.valmera.imperial.R;

public class EzCreditSchemesActivityTest extends AppTest {

    @Test
    public void listsTheSchemesAndTheHintCloses() {
        signIn("asha");
        EzCreditSchemesActivity activity = start(EzCreditSchemesActivity.class);
        String shown = texts(activity.findViewById(R.id.rvSchemes));
        assertTrue(shown.contains("No-cost EMI") && shown.contains("6 months at 12.5% interest") && shown.contains("Flexi EMI 12"));
        click(activity.findViewById(R.id.iv_close_hint));
        assertFalse(activity.findViewById(R.id.ll_hint).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRotatedScreenFetchesTheSchemesAgain() {
        signIn("asha");
        // An ActivityController is used so the screen can be recreated; the third scheme is
        // renamed on the server between the two fetches, so seeing "Flexi EMI 18" shows the
        // recreated screen fetched again.
        ActivityController<EzCreditSchemesActivity> screen = Robolectric.buildActivity(EzCreditSchemesActivity.class).setup();
        settle();
        backend.state().getAsJsonArray("schemes").get(2).getAsJsonObject().addProperty("name", "Flexi EMI 18");
        screen.recreate();
        await(() -> texts(screen.get().findViewById(R.id.rvSchemes)).contains("Flexi EMI 18"));
    }

    @Test
    public void aFailedFetchLeavesTheListEmpty() {
        signIn("meera");
        EzCreditSchemesActivity activity = start(EzCreditSchemesActivity.class);
        // meera's fetch fails, leaving the empty message and no scheme rows, since no text holds
        // "months".
        await(() -> texts(activity.findViewById(R.id.rvSchemes)).contains("No EMI schemes available"));
        assertFalse(texts(activity.findViewById(R.id.rvSchemes)).contains("months"));
    }
}
