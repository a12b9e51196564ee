/*
 * Drives the folder create and edit screen, where PARAM_TYPE selects the mode and the save call.
 * The tests check the folder records written into the fake backend's "folders" array and the
 * result intent the screen finishes with. open always signs in as "asha" with parent folder 0,
 * batch resource id 7 and resource "VIDEOS". Passing a name also adds PARAM_ID 2, that name and
 * the preset tags Physics (2) and Notes (9), as an edit would. openCategories stands in for the
 * tag selector by sending its own list straight back.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.newfolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import co.valmera.app.AppTest;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity;

public class NewFolderActivityTest extends AppTest {

    private NewFolderActivity open(int type, String name) {
        signIn("asha");
        Intent intent = new Intent(app, NewFolderActivity.class).putExtra("PARAM_TYPE", type)
                .putExtra("PARAM_PARENT_FOLDER", 0).putExtra("PARAM_BATCH_RESOURCE_ID", 7).putExtra("PARAM_BATCH_RESOURCE", "VIDEOS");
        if (name != null) {
            ArrayList<NameId> tags = new ArrayList<>();
            tags.add(new NameId(2, "Physics"));
            tags.add(new NameId(9, "Notes"));
            intent.putExtra("PARAM_ID", 2).putExtra("PARAM_NAME", name).putParcelableArrayListExtra("PARAM_TAGS", tags);
        }
        return start(NewFolderActivity.class, intent);
    }

    private JsonObject folderNamed(String name) {
        for (JsonElement folder : backend.state().getAsJsonArray("folders")) {
            // Returns the first folder whose name matches exactly, or null when none does.
            if (folder.getAsJsonObject().get("name").getAsString().equals(name)) return folder.getAsJsonObject();
        }
        return null;
    }

    /** Taps the category row and returns the list the tag selector was opened with. */
    private ArrayList<NameId> openCategories(NewFolderActivity activity) {
        click(activity.ll_select_category);
        Intent[] selector = new Intent[1];
        await(() -> (selector[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SelectTagsActivity.class.getName(), selector[0].getComponent().getClassName());
        ArrayList<NameId> tags = selector[0].getParcelableArrayListExtra("param_selectable_list");
        // Delivers the unchanged list back as the selector's result, so the screen shows whatever
        // was ticked when the selector opened.
        shadowOf(activity).receiveResult(selector[0], Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("PARAM_ITEMS", tags));
        return tags;
    }

    @Test
    public void createsAFolderWithItsNameAndTags() {
        NewFolderActivity activity = open(1, null);
        assertEquals("New Folder", activity.getSupportActionBar().getTitle());
        // Saving with no name shows the "Enter folder name.." prompt instead of saving.
        shadowOf(activity).clickMenuItem(co.valmera.imperial.R.id.option_1);
        await(() -> texts(activity.getWindow().getDecorView()).contains("Enter folder name.."));

        activity.et_folder_name.setText("Optics");
        ArrayList<NameId> tags = openCategories(activity);
        tags.get(1).setIsSelected(true);
        // Index 1 is Physics (id 2). After it is ticked and returned, the label reads "Physics"
        // and the saved folder holds tags [2] under batch 7.
        shadowOf(activity).receiveResult(new Intent(activity, SelectTagsActivity.class), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("PARAM_ITEMS", tags));
        assertEquals("Physics", activity.tv_categories.getText().toString());
        shadowOf(activity).clickMenuItem(co.valmera.imperial.R.id.option_1);
        await(activity::isFinishing);
        JsonObject folder = folderNamed("Optics");
        assertEquals(7, folder.get("batchId").getAsInt());
        assertEquals("[2]", folder.get("tags").toString());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Optics", result.getStringExtra("PARAM_FOLDER_NAME"));
        assertEquals(1, result.getParcelableArrayListExtra("PARAM_FOLDER_TAGS").size());
    }

    @Test
    public void editsAFolderKeepingItsTags() {
        NewFolderActivity activity = open(4, "Mechanics");
        assertEquals("Edit Folder", activity.getSupportActionBar().getTitle());
        assertEquals("Mechanics", activity.et_folder_name.getText().toString());
        // Type 4 opens as an edit, prefilled with the passed name and both tags joined by ", ".
        // Renaming keeps the tags as [2,9].
        assertEquals("Physics, Notes", activity.tv_categories.getText().toString());
        activity.et_folder_name.setText("Dynamics");
        shadowOf(activity).clickMenuItem(co.valmera.imperial.R.id.option_1);
        await(activity::isFinishing);
        assertEquals("[2,9]", folderNamed("Dynamics").get("tags").toString());
        assertEquals("Dynamics", shadowOf(activity).getResultIntent().getStringExtra("PARAM_FOLDER_NAME"));
    }

    @Test
    public void categoriesAreFetchedOnceAndTheFoldersTagsComeTicked() {
        NewFolderActivity activity = open(4, "Mechanics");
        // The selector is given 4 categories, and only ids 2 and 9, the folder's own tags, come
        // ticked.
        ArrayList<NameId> tags = openCategories(activity);
        assertEquals(4, tags.size());
        for (NameId tag : tags) assertEquals(tag.getId() == 2 || tag.getId() == 9, tag.isSelected());
        assertEquals("Physics, Notes", activity.tv_categories.getText().toString());
        click(activity.ll_select_category);
        // A second tap opens the selector again with the same 4-item list.
        assertEquals(4, shadowOf(app).getNextStartedActivity().getParcelableArrayListExtra("param_selectable_list").size());

        // An edit opened without the folder's tags offers them all unticked.
        for (NameId tag : openCategories(open(5, null))) assertTrue(!tag.isSelected());
    }

    @Test
    public void eachTypeSavesThroughItsOwnCall() {
        String[] names = {"One", "Two", "Three", "Four", "Five", "Six"};
        // Types 1 to 3 create folders. Types 4 to 6 are opened with a name, and each save lands on
        // folder id 2, checked by looking up the new name.
        for (int type = 1; type <= 6; type++) {
            NewFolderActivity activity = open(type, type > 3 ? "Mechanics" : null);
            activity.et_folder_name.setText(names[type - 1]);
            shadowOf(activity).clickMenuItem(co.valmera.imperial.R.id.option_1);
            await(activity::isFinishing);
            if (type > 3) assertEquals(2, folderNamed(names[type - 1]).get("id").getAsInt());
        }
        assertEquals(7, folderNamed("One").get("batchId").getAsInt());
        // Type 1 saves under batch 7, type 2 saves with batchId -1 and type 3 saves with
        // batchResource "VIDEOS".
        assertEquals(-1, folderNamed("Two").get("batchId").getAsInt());
        assertEquals("VIDEOS", folderNamed("Three").get("batchResource").getAsString());
        assertEquals(7, backend.state().getAsJsonArray("folders").size());
    }

    @Test
    public void withoutATypeTheScreenCloses() {
        signIn("asha");
        // Started with no extras at all, the screen shows "Error loading!!" and finishes at once.
        NewFolderActivity activity = start(NewFolderActivity.class);
        assertEquals("Error loading!!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
