/*
 * Checks the contact picker fragment hosted in SelectContactsActivity, with contacts installed on
 * the device and the contacts permission either granted or not. open takes names and numbers in
 * turn, signs in, installs them, grants READ_CONTACTS when asked to, then starts the host and
 * takes the fragment from its container. One test follows a contact from the list through search
 * and ticking to the name and number lists in the host's result; the other covers a refused
 * permission and an empty contact book.
 */
package co.valmera.app.ui.common.selectcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.CheckBox;

import org.junit.Test;

import java.util.Arrays;

import co.valmera.app.AppTest;
import co.valmera.imperial.R;
import co.valmera.run.DeviceContacts;

public class SelectContactsFragmentTest extends AppTest {

    /**
     * The contacts alternate name then number, so "Chitra Rao", "333" is one contact; the grant
     * comes before start, so the screen finds the permission already held.
     */
    private SelectContactsFragment open(boolean allowed, String... contacts) {
        signIn("ravi");
        DeviceContacts.install(contacts);
        if (allowed) shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        SelectContactsActivity activity = start(SelectContactsActivity.class);
        return (SelectContactsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void listsSearchesAndReturnsTheTickedContacts() {
        SelectContactsFragment fragment = open(true, "Chitra Rao", "333", "Anil Mehta", "111", "Bela Iyer", "222");
        await(() -> fragment.rv_contacts.getAdapter().getItemCount() == 3);
        // Though installed second, Anil Mehta comes first in the list, with his number on the next
        // line.
        assertTrue(texts(fragment.rv_contacts).startsWith("Anil Mehta\n111"));
        click(fragment.requireView().findViewById(R.id.layout_search));
        assertFalse(fragment.tv_search.isShown());
        // The query "bel" cuts the list to Bela Iyer right away, with no wait before the count is
        // read.
        fragment.search_view.setQuery("bel", false);
        assertEquals(1, fragment.rv_contacts.getAdapter().getItemCount());
        settle();
        ((CheckBox) fragment.rv_contacts.getChildAt(0)).setChecked(true);
        click(fragment.fab_done);
        Activity host = fragment.requireActivity();
        assertTrue(host.isFinishing());
        // The result carries names and numbers as parallel lists under the two extra keys, here
        // one entry each.
        assertEquals(Arrays.asList("Bela Iyer"), shadowOf(host).getResultIntent().getStringArrayListExtra("PARAM_CONTACT_NAMES"));
        assertEquals(Arrays.asList("222"), shadowOf(host).getResultIntent().getStringArrayListExtra("PARAM_CONTACT_NUMBERS"));
    }

    @Test
    public void noContactsOrNoPermissionSaySo() {
        SelectContactsFragment denied = open(false, "Anil Mehta", "111");
        // Denying the permission dialog leaves an empty list and a message asking for access.
        click(button(latestDialog().getWindow().getDecorView(), "Deny"));
        assertEquals("Allow access to contacts to select them", denied.tv_no_contacts.getText().toString());
        assertEquals(0, denied.rv_contacts.getAdapter().getItemCount());

        SelectContactsFragment empty = open(true);
        await(() -> empty.tv_no_contacts.isShown());
        assertEquals("No contacts found", empty.tv_no_contacts.getText().toString());
    }
}
