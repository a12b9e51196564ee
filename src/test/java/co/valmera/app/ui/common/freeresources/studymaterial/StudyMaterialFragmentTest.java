/*
 * Exercises the study material listing hosted by StudyMaterialActivity against the fake backend's
 * "folders", "attachments" and "batches" arrays. open builds the launch intent: a null batch means
 * a free-resource listing, and folderId picks the level, with 0 as the top. It then waits until
 * either a "Total (n)" heading or the empty state shows. Tests drive the fragment's views and
 * fields directly and call onActivityResult with request codes to stand in for returns from
 * pickers and sub-screens. The next activity the app started is read from the Robolectric shadow
 * to check where each action leads and with which extras.
 */
package co.valmera.app.ui.common.freeresources.studymaterial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import co.valmera.app.AppTest;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity;
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.imperial.R;

public class StudyMaterialFragmentTest extends AppTest {

    private StudyMaterialFragment open(String login, BatchList batch, int folderId) {
        signIn(login);
        // Camera and storage permissions are granted before the activity starts, so the fragment's
        // permission checks find them already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // PARAM_IS_FREE_RESOURCE is true exactly when no batch is given. Co-owner settings are
        // always built with 0.
        Intent intent = new Intent(app, StudyMaterialActivity.class).putExtra("PARAM_IS_FREE_RESOURCE", batch == null)
                .putExtra("param_batch_details", batch).putExtra("param_coowner_settings", new BatchCoownerSettings(0)).putExtra("PARAM_ID", folderId);
        StudyMaterialActivity activity = start(StudyMaterialActivity.class, intent);
        StudyMaterialFragment fragment = (StudyMaterialFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Either outcome ends loading: a filled level shows the "Total" heading, while an empty
        // one shows ll_no_study_material instead.
        await(() -> fragment.tv_heading.getText().toString().startsWith("Total") || fragment.ll_no_study_material.isShown());
        return fragment;
    }

    private static String shown(StudyMaterialFragment fragment) {
        // Gathers the text under the fragment's root view, so tests can check names with contains
        // and compare their order with indexOf.
        return texts(fragment.requireView());
    }

    private Intent next() {
        // The Robolectric shadow hands out each started activity once, so each call returns the
        // next one still queued, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void browsesFreeAndBatchLevelsWithTheirTotals() {
        StudyMaterialFragment free = open("asha", null, 0);
        // The free top level holds three entries: the folders Mechanics and Algebra, and the file
        // Syllabus.pdf.
        assertEquals("Total (3)", free.tv_heading.getText().toString());
        assertTrue(shown(free).contains("Mechanics") && shown(free).contains("Algebra") && shown(free).contains("Syllabus.pdf"));
        assertTrue(free.layout_header.isShown());

        StudyMaterialFragment empty = open("asha", null, 3);
        assertTrue(empty.ll_no_study_material.isShown());
        assertEquals("No study material yet", empty.tv_title.getText().toString());

        // Batch 7 also totals 3, and its external link row counts as one of those entries.
        StudyMaterialFragment batch = open("asha", new BatchList(7, "PHY7", 1), 0);
        assertEquals("Total (3)", batch.tv_heading.getText().toString());
        assertTrue(batch.rv_external_link.isShown());
        assertEquals("By Asha Rao", batch.tv_external_link_owner.getText().toString());
        click(batch.rv_external_link);
        Intent web = next();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://notes.example/physics", web.getStringExtra("PARAM_URL"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPages() {
        // Adds 22 copies of the first folder with ids 100 to 121, giving 25 entries at the top
        // level.
        for (int id = 100; id < 122; id++) {
            com.google.gson.JsonObject folder = backend.state().getAsJsonArray("folders").get(0).getAsJsonObject().deepCopy();
            folder.addProperty("id", id);
            folder.addProperty("name", "Chapter " + id);
            backend.state().getAsJsonArray("folders").add(folder);
        }
        StudyMaterialFragment fragment = open("asha", null, 0);
        assertEquals("Total (25)", fragment.tv_heading.getText().toString());
        // Only the first page of 20 is loaded at first, and Syllabus.pdf is only reached after
        // scrolling loads the rest.
        assertEquals(20, fragment.adapter.getItemCount());
        scrollToEnd(fragment.nestedScrollView);
        // The count reaching 25 alone is not enough; the presenter's loading flag must also be
        // clear before the contents are read.
        await(() -> fragment.adapter.getItemCount() == 25 && !fragment.presenter.isLoading());
        assertTrue(shown(fragment).contains("Syllabus.pdf"));
    }

    @Test
    public void opensASubFolderAndReloadsOnReturn() {
        StudyMaterialFragment fragment = open("asha", null, 0);
        // Position 1 is Algebra, because the default order lists Mechanics first. The click opens
        // another StudyMaterialActivity for folder id 1, with the folder's name as an extra.
        click(fragment.rv_study_material.findViewHolderForAdapterPosition(1).itemView);
        Intent sub = next();
        assertEquals(StudyMaterialActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals(1, sub.getIntExtra("PARAM_ID", 0));
        assertEquals("Algebra", sub.getStringExtra("PARAM_FOLDER_NAME"));
        StudyMaterialFragment level = open("asha", null, 1);
        assertTrue(shown(level).contains("Worksheets") && shown(level).contains("Equations.pdf"));

        // After the backend renames the first folder, a RESULT_OK on request code 456 makes the
        // fragment reload and show the new name.
        backend.state().getAsJsonArray("folders").get(0).getAsJsonObject().addProperty("name", "Kinematics");
        fragment.onActivityResult(456, Activity.RESULT_OK, null);
        await(() -> shown(fragment).contains("Kinematics"));
    }

    @Test
    public void searchesAndSorts() {
        StudyMaterialFragment fragment = open("asha", null, 0);
        assertTrue(shown(fragment).indexOf("Mechanics") < shown(fragment).indexOf("Algebra"));
        // Sorting by name puts Algebra before Mechanics and changes the sort label to "Name".
        fragment.sortMenu.getMenu().performIdentifierAction(R.id.sort_option_name, 0);
        await(() -> shown(fragment).contains("Algebra") && shown(fragment).indexOf("Algebra") < shown(fragment).indexOf("Mechanics"));
        assertEquals("Name", fragment.tv_sort_type.getText().toString());

        // The query filters without being submitted. "alg" leaves one entry, and "zzz" leaves
        // none, which shows the "No result found" empty title.
        fragment.search_view.setQuery("alg", false);
        await(() -> "Total (1)".contentEquals(fragment.tv_heading.getText()));
        fragment.search_view.setQuery("zzz", false);
        await(() -> fragment.ll_no_study_material.isShown());
        assertEquals("No result found", fragment.tv_title.getText().toString());
    }

    @Test
    public void filtersABatchByTags() {
        StudyMaterialFragment fragment = open("asha", new BatchList(7, "PHY7", 1), 0);
        // The filter opens SelectTagsActivity, and its result comes back on request code 1234.
        // Ticking the tag at index 1 makes the selected ids "2".
        click(fragment.ll_filter);
        Intent[] selector = new Intent[1];
        await(() -> (selector[0] = next()) != null);
        assertEquals(SelectTagsActivity.class.getName(), selector[0].getComponent().getClassName());
        ArrayList<NameId> tags = selector[0].getParcelableArrayListExtra("param_selectable_list");
        tags.get(1).setIsSelected(true);
        fragment.onActivityResult(1234, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("PARAM_ITEMS", tags));
        assertEquals("2", fragment.getSelectedTagIds());
        // Only the external link is left, and it counts.
        await(() -> "Total (1)".contentEquals(fragment.tv_heading.getText()));
        assertFalse(shown(fragment).contains("Batch notes"));

        // A new tag list keeps its own order, with the tags already chosen ticked.
        ArrayList<NameId> fresh = new ArrayList<>();
        fresh.add(new NameId(9, "Notes"));
        fresh.add(new NameId(2, "Physics"));
        fresh.add(new NameId(5, "Biology"));
        // From the fresh order 9, 2, 5, the ticked tag with id 2 ends at index 0. The unticked tag
        // at index 1 follows, and id 9 comes last at index 2.
        fragment.mergeSelectedTags(fresh);
        assertEquals(2, fragment.selectedTags.get(0).getId());
        assertTrue(fragment.selectedTags.get(0).isSelected());
        assertFalse(fragment.selectedTags.get(1).isSelected());
        assertEquals(9, fragment.selectedTags.get(2).getId());

        // Without the link nothing is left, and the filter stays on the screen to be cleared.
        backend.state().getAsJsonArray("batches").get(0).getAsJsonObject().remove("studyMaterialUrl");
        fragment.onActivityResult(1234, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("PARAM_ITEMS", tags));
        await(() -> fragment.ll_no_study_material.isShown());
        assertEquals("Total (0)", fragment.tv_heading.getText().toString());
        assertTrue(fragment.ll_filter.isShown());
        // Unticking the tag and sending the list back clears the filter, and the folder Batch
        // notes returns.
        tags.get(1).setIsSelected(false);
        fragment.onActivityResult(1234, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("PARAM_ITEMS", tags));
        await(() -> shown(fragment).contains("Batch notes"));
    }

    @Test
    public void addsEditsAndDeletesFolders() {
        StudyMaterialFragment fragment = open("asha", new BatchList(7, "PHY7", 1), 0);
        click(fragment.btn_add_folder);
        // Showing the sheet commits a fragment transaction that has not run yet, so pending
        // transactions are executed before looking it up by tag.
        fragment.getChildFragmentManager().executePendingTransactions();
        View sheet = fragment.getChildFragmentManager().findFragmentByTag("ADD_STUDY_MATERIAL_SHEET").requireView();
        assertFalse(texts(sheet).contains("Add External Link"));
        click(button(sheet, "Add New Folder"));
        Intent add = next();
        assertEquals(NewFolderActivity.class.getName(), add.getComponent().getClassName());
        // A new folder opens NewFolderActivity with type 1 and batch 7. Editing the first row
        // opens it with type 4 and the row's tags, starting with id 9.
        assertEquals(1, add.getIntExtra("PARAM_TYPE", 0));
        assertEquals(7, add.getIntExtra("PARAM_BATCH_RESOURCE_ID", 0));

        View row = fragment.rv_study_material.findViewHolderForAdapterPosition(0).itemView;
        click(row.findViewById(R.id.iv_edit));
        Intent edit = next();
        assertEquals(4, edit.getIntExtra("PARAM_TYPE", 0));
        assertEquals(9, edit.<NameId>getParcelableArrayListExtra("PARAM_TAGS").get(0).getId());

        click(row.findViewById(R.id.iv_delete));
        // The delete confirmation lives in the activity's fragment manager, not the fragment's
        // child manager. Confirming removes Batch notes both from the list and from the backend.
        View dialog = fragment.requireActivity().getSupportFragmentManager().findFragmentByTag("ConfirmDeleteDialog").requireView();
        assertTrue(texts(dialog).contains("Delete the folder ?"));
        click(button(dialog, "Delete"));
        await(() -> !shown(fragment).contains("Batch notes"));
        assertFalse(backend.state().getAsJsonArray("folders").toString().contains("Batch notes"));
    }

    @Test
    public void uploadsPickedFilesOrOffersARetry() throws Exception {
        StudyMaterialFragment fragment = open("asha", null, 1);
        File picked = new File(app.getCacheDir(), "worksheet.pdf");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A few bytes are written so that the picked file exists and is not empty.
            out.write("%PDF-1.4".getBytes());
        }
        ArrayList<Uri> files = new ArrayList<>();
        files.add(Uri.fromFile(picked));
        // Request code 234 with SELECTED_DOCS uploads into folder 1, and the backend records the
        // path /uploads/1/worksheet.pdf.
        fragment.onActivityResult(234, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_DOCS", files));
        await(() -> shown(fragment).contains("worksheet.pdf"));
        assertTrue(backend.state().getAsJsonArray("attachments").toString().contains("/uploads/1/worksheet.pdf"));

        files.set(0, Uri.fromFile(new File(app.getCacheDir(), "missing.pdf")));
        // Request code 233 with SELECTED_PHOTOS points at a file that does not exist. The failure
        // dialog appears, and the uploaded count stays at the one earlier file.
        fragment.onActivityResult(233, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", files));
        await(() -> latestDialog() != null && texts(latestDialog().getWindow().getDecorView()).contains("Failed to Upload"));
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("The selected files failed to upload. Please check your internet and try again"));
        assertEquals(1, fragment.countUploadedAttachments(fragment.attachments));
    }

    @Test
    public void externalLinkIsEditedAndRemoved() {
        StudyMaterialFragment fragment = open("asha", new BatchList(7, "PHY7", 1), 0);
        // The dialog opens prefilled with the current link, and Save replaces the link shown on
        // the external link row.
        fragment.showExternalLinkDialog("notes.example/physics", true);
        fragment.getChildFragmentManager().executePendingTransactions();
        View dialog = fragment.getChildFragmentManager().findFragmentByTag("LinkInputDialog").requireView();
        ((android.widget.EditText) dialog.findViewById(R.id.et_link)).setText("physics.example/v2");
        click(button(dialog, "Save"));
        await(() -> "physics.example/v2".contentEquals(fragment.tv_external_link.getText()));

        click(fragment.iv_options);
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // option_2 in the row's popup, confirmed with "YES,REMOVE", hides the link row and drops
        // the total from 3 to 2.
        menu.getMenu().performIdentifierAction(R.id.option_2, 0);
        click(button(latestDialog().getWindow().getDecorView(), "YES,REMOVE"));
        await(() -> !fragment.rv_external_link.isShown());
        assertEquals("Total (2)", fragment.tv_heading.getText().toString());
    }

    @Test
    public void guestsAreSentToSignInAndReadersCannotEdit() {
        // A guest sees no header, and tapping an entry opens LoginLandingActivity with level
        // "level_0".
        StudyMaterialFragment guest = open("guest", null, 0);
        assertFalse(guest.layout_header.isShown());
        click(guest.rv_study_material.findViewHolderForAdapterPosition(0).itemView);
        Intent login = next();
        assertEquals(LoginLandingActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("level_0", login.getStringExtra(LoginLandingActivity.PARAM_LEVEL));

        // "ravi" on batch 7 sees no header, the delete icon is GONE and hasEditPermission is
        // false.
        StudyMaterialFragment tutor = open("ravi", new BatchList(7, "PHY7", 1), 0);
        assertFalse(tutor.layout_header.isShown());
        assertEquals(View.GONE, tutor.rv_study_material.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).getVisibility());
        assertFalse(tutor.hasEditPermission());
    }
}
