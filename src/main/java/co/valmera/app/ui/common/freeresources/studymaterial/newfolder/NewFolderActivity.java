/*
 * Lets the user create a folder or edit an existing one by name and tags, choosing one of six
 * presenter calls from the PARAM_TYPE extra. onCreate copies the intent extras into fields, then
 * injects the presenter, binds the views and fills the toolbar, the name field and the category
 * text. The presenter's tag list starts empty, so the first category tap fetches tags, and that
 * result opens SelectTagsActivity under request 1234. The menu button checks the name and calls
 * the presenter, which answers through a NewFolderView callback that sets RESULT_OK and finishes.
 * Attachments go through a bottom sheet, permission checks and a file picker whose results come
 * back under request codes 233 and 234.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.newfolder;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity;
import co.valmera.app.ui.tutor.composemessage.AttachmentsAdapter;
import co.valmera.imperial.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.screens.common.resources.newfolder.NewFolderPresenter;
import co.valmera.app.ui.screens.common.resources.newfolder.NewFolderView;
import co.valmera.app.utils.AnalyticsUtils;
import co.valmera.app.utils.AttachmentFactory;
import co.valmera.app.utils.CommonUtils;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Acts as the presenter's view: each NewFolderView callback below ends the screen with a result.
 */
public class NewFolderActivity extends BaseActivity implements NewFolderView {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.et_folder_name)
    public EditText et_folder_name;
    @BindView(R.id.ll_select_category)
    public View ll_select_category;
    @BindView(R.id.tv_categories)
    public TextView tv_categories;
    /**
     * Injected in injectAndBindViews and attached there, so it is null until then; onDestroy
     * detaches it.
     */
    @Inject
    public NewFolderPresenter<NewFolderView> newFolderPresenter;
    //Attachment Specifics
    public ArrayList<Attachment> photoAttachments , docAttachments;
    /**
     * Notified after onActivityResult replaces the whole photo or doc list.
     */
    public AttachmentsAdapter photoAttachmentsAdapter , docAttachmentsAdapter;
    public BottomSheetDialog attachBottomSheet;
    /**
     * Tags of the folder being edited; stays null unless PARAM_NAME, PARAM_TAGS and PARAM_ID are
     * all passed, and is sent as the fallback tag list on save.
     */
    public ArrayList<NameId> selectedTags;
    public String folderName , batchResource;
    /**
     * folderType keeps -1 only until onCreate reads PARAM_TYPE; parentFolderId and batchResourceId
     * keep -1 when their extras are absent; maxAttachments caps photos and docs counted together.
     */
    public int parentFolderId , folderId , folderType = -1 , maxAttachments = 100 , batchResourceId = -1;

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_folder);

        // Without PARAM_TYPE there is no way to pick the title, the menu label or the save call,
        // so the screen closes before injection or binding; the return skips the rest of setup.
        if(!getIntent().hasExtra("PARAM_TYPE")){
            showToast("Error loading!!");
            finish();
            return;
        }

        folderType = getIntent().getIntExtra("PARAM_TYPE" , -1);
        // The three extras count only together: if any is missing, folderId stays 0 and folderName
        // and selectedTags stay null, so the form opens empty.
        if(getIntent().hasExtra("PARAM_NAME") && getIntent().hasExtra("PARAM_TAGS") && getIntent().hasExtra("PARAM_ID")){
            folderId = getIntent().getIntExtra("PARAM_ID", -1);
            folderName = getIntent().getStringExtra("PARAM_NAME");
            selectedTags = getIntent().getParcelableArrayListExtra("PARAM_TAGS");
        }

        parentFolderId = getIntent().getIntExtra("PARAM_PARENT_FOLDER" , -1);
        batchResource = getIntent().getStringExtra("PARAM_BATCH_RESOURCE");
        batchResourceId = getIntent().getIntExtra("PARAM_BATCH_RESOURCE_ID" , -1);
        // Must run before setupViews, which uses both the bound views and newFolderPresenter.
        injectAndBindViews();
        setupViews();
    }

    /**
     * Injection comes first so newFolderPresenter exists; binding comes before onAttach so callbacks from
     * the presenter can reach the views.
     */
    public final void injectAndBindViews(){
        getActivityComponent().inject(this);
        setUnbinder(ButterKnife.bind(this));
        newFolderPresenter.onAttach(this);
    }

    public final void setupToolbar(){
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        // Types 1 to 3 get "New Folder"; every other type, including 4 to 6, gets "Edit Folder".
        if(folderType == 1 || folderType == 2 || folderType == 3) {
            getSupportActionBar().setTitle("New Folder");
        }else{
            getSupportActionBar().setTitle("Edit Folder");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupViews(){
        setupToolbar();
        // Only builds the sheet and wires its buttons; it is not shown here.
        showAttachBottomSheet();
        // An empty list makes the first category tap fetch tags instead of opening the selector.
        newFolderPresenter.setSelectableTags(new ArrayList<NameId>());
        if(folderName != null) {
            et_folder_name.setText(folderName);
        }
        if(selectedTags != null){
            // Incoming tags are flagged selected so they show as chosen, and their joined names
            // fill the category text.
            for(NameId nameId : selectedTags){
                nameId.setIsSelected(true);
            }
            tv_categories.setText(CommonUtils.joinNames(selectedTags));
        }
    }

    public final void showAttachBottomSheet(){
        attachBottomSheet = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_attach, null);
        final TextView tv_attach_doc = view.findViewById(R.id.tv_attach_doc);
        final TextView tv_attach_image = view.findViewById(R.id.tv_attach_image);
        final TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_attach_doc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_black, 0, 0, 0);
        tv_attach_image.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_black, 0, 0, 0);
        tv_attach_doc.setOnClickListener(this::onAttachDocClicked);
        tv_attach_image.setOnClickListener(this::onAttachImageClicked);
        tv_cancel.setOnClickListener(this::onAttachCancelClicked);
        attachBottomSheet.setContentView(view);
    }

    @Override
    public void onDestroy() {
        // Null when onCreate finished early for a missing PARAM_TYPE, since injection never ran.
        if(newFolderPresenter!=null){
            newFolderPresenter.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public void onBatchVideosFolderAdded(String msg, ArrayList<NameId> list) {
        AnalyticsUtils.logEvent("Batch videos folder added");
        AnalyticsUtils.logEventWithContext(this,"Batch videos folder added");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBatchVideosSubfolderAdded(String msg, ArrayList<NameId> list) {
        AnalyticsUtils.logEvent("Batch videos subfolder added");
        AnalyticsUtils.logEventWithContext(this,"Batch videos subfolder added");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFolderAdded(String msg, ArrayList<NameId> list) {
        // Keeps only the tags flagged selected; for example, a list of three tags with only the
        // second flagged returns a one-tag list next to the folder name in msg.
        ArrayList<NameId> selectedTags = new ArrayList<>();
        for(NameId tag : list){
            if(tag.isSelected()){
                selectedTags.add(tag);
            }
        }
        setResult(RESULT_OK , new Intent().putExtra("PARAM_FOLDER_NAME" , msg).putParcelableArrayListExtra("PARAM_FOLDER_TAGS" , selectedTags));
        finish();
    }

    @Override
    public void onVideoFolderAdded(String msg, ArrayList<NameId> list, int folderId) {
        //folderId = -1 means a top-level folder , else a subfolder
        if(folderId == -1){
            AnalyticsUtils.logEvent("Study material Video folder added");
            AnalyticsUtils.logEventWithContext(this,"Study material Video folder added");
        }else{
            AnalyticsUtils.logEvent("Video subfolder added");
            AnalyticsUtils.logEventWithContext(this,"Video subfolder added");

        }
        // Unlike the add and edit callbacks, this result carries no name or tags.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFolderEdited(String msg, ArrayList<NameId> list) {
        ArrayList<NameId> selectedTags = new ArrayList<>();
        for(NameId tag : list){
            if(tag.isSelected()){
                selectedTags.add(tag);
            }
        }
        // Uses the same result keys as onFolderAdded, so the caller reads both the same way.
        setResult(RESULT_OK , new Intent().putExtra("PARAM_FOLDER_NAME" , msg).putParcelableArrayListExtra("PARAM_FOLDER_TAGS" , selectedTags));
        finish();
    }

    @Override
    public void onFolderSaved(String msg, ArrayList<NameId> list) {
        ArrayList<NameId> selectedTags = new ArrayList<>();
        for(NameId tag : list){
            if(tag.isSelected()){
                selectedTags.add(tag);
            }
        }
        // Same filtering and result keys as onFolderEdited.
        setResult(RESULT_OK , new Intent().putExtra("PARAM_FOLDER_NAME" , msg).putParcelableArrayListExtra("PARAM_FOLDER_TAGS" , selectedTags));
        finish();
    }

    @Override
    public void onTagsFetched(ArrayList<NameId> list) {
        // For types 1 to 3, and for an edit opened without the folder's tags, the fetched list is
        // used as it is; otherwise each fetched tag whose id matches one in selectedTags is
        // flagged, e.g. selectedTags ids {4, 9} and fetched ids {2, 4, 9} leave 4 and 9 ticked
        // when the selector opens.
        if(folderType == 1 || folderType == 2 || folderType == 3 || selectedTags == null) {
            newFolderPresenter.setSelectableTags(list);
            openTagSelector();
        }else{
            for(NameId tag : list){
                for(NameId selectedTag : selectedTags){
                    if(selectedTag.getId() == tag.getId()){
                        tag.setIsSelected(true);
                        break;
                    }
                }
            }
            newFolderPresenter.setSelectableTags(list);
            openTagSelector();
        }
    }

    @OnClick(R.id.ll_select_category)
    public void onSelectCategoryClicked(){
        // Once tags have been fetched or returned by the selector, the list is non-empty, so later
        // taps reopen the selector without a new fetch.
        if(newFolderPresenter.getSelectableTags().size() > 0){
            openTagSelector();
        }else {
            newFolderPresenter.fetchTags();
        }
    }

    public final void openTagSelector(){
        // Request code 1234 is matched in onActivityResult; the presenter's current list, with its
        // selection flags, is what the selector shows.
        startActivityForResult(new Intent(this, SelectTagsActivity.class).putExtra("PARAM_SHOW_ADD_OPTION" , true)
                .putParcelableArrayListExtra("param_selectable_list" , newFolderPresenter.getSelectableTags()), 1234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1234:
                if (resultCode == RESULT_OK) {
                    // The returned list replaces the presenter's list with its selection flags,
                    // and the presenter builds the category text from it.
                    newFolderPresenter.setSelectableTags(data.<NameId>getParcelableArrayListExtra("PARAM_ITEMS"));
                    tv_categories.setText(newFolderPresenter.getSelectedTagsText());
                }
                break;
            // Photo picker result: URIs already held as documents are dropped so a file never sits
            // in both lists, then the photo list is replaced outright; e.g. picked A, B, C with C
            // among the docs leaves photos A and B.
            case 233:
                if (resultCode == RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_PHOTOS") != null && data.getStringArrayListExtra("SELECTED_PHOTOS").size() > 0) {
                    ArrayList<Uri> duplicates = new ArrayList<>();
                    ArrayList<Uri> thisList = data.<Uri>getParcelableArrayListExtra("SELECTED_PHOTOS");
                    for (Uri dUri : toUris(docAttachments)) {
                        for (Uri tUri : thisList) {
                            if (tUri.equals(dUri))
                                duplicates.add(tUri);
                        }
                    }
                    // removeAll drops every copy of a duplicate URI, not just one.
                    thisList.removeAll(duplicates);
                    photoAttachments.clear();
                    photoAttachments.addAll(toAttachments(thisList));
                    photoAttachmentsAdapter.notifyDataSetChanged();
                }
                break;
            // Document picker result, the mirror of 233: URIs already held as photos are dropped
            // before the doc list is replaced.
            case 234:
                if (resultCode == RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_DOCS") != null && data.getStringArrayListExtra("SELECTED_DOCS").size() > 0) {

                    ArrayList<Uri> duplicates = new ArrayList<>();
                    ArrayList<Uri> thisList = data.<Uri>getParcelableArrayListExtra("SELECTED_DOCS");
                    for (Uri dUri : toUris(photoAttachments)) {
                        for (Uri tUri : thisList) {
                            if (tUri.equals(dUri))
                                duplicates.add(tUri);
                        }
                    }
                    thisList.removeAll(duplicates);
                    docAttachments.clear();
                    docAttachments.addAll(toAttachments(thisList));
                    docAttachmentsAdapter.notifyDataSetChanged();

                }
                break;
        }

    }

    public final void checkImagePermissionAndPick() {
        hideKeyboard();
        // Images need storage and camera permission; if either is missing both are requested under
        // code 346, while documents use 345.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)) {
            openImagePicker();
        } else {
            requestPermissions(346, newFolderPresenter.getPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    public final void checkDocPermissionAndPick() {
        hideKeyboard();
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openDocPicker();
        } else {
            requestPermissions(345, newFolderPresenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    public final void openImagePicker() {
        // The cap counts photos and documents together, so at 100 total neither picker opens.
        if ((photoAttachments.size() + docAttachments.size()) >= maxAttachments)
            showToast("Cannot send more than " + maxAttachments + " attachments !!");
        else {
            // Both lists are passed as already selected so the picker shows every current
            // attachment ticked.
            ArrayList<Uri> photoUris = new ArrayList<>();
            photoUris.addAll(toUris(photoAttachments));
            photoUris.addAll(toUris(docAttachments));
            FilePickerBuilder.Companion.getInstance().setMaxCount(maxAttachments).setSelectedFiles(photoUris).enableDocSupport(true).sortDocumentsBy(SortingTypes.NAME)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .pickPhoto(this);
        }
    }

    public final void openDocPicker() {
        if ((photoAttachments.size() + docAttachments.size()) >= maxAttachments)
            showToast("Cannot send more than " + maxAttachments + " attachments !!");
        else {
            ArrayList<Uri> selectedUris = new ArrayList<>();
            selectedUris.addAll(toUris(photoAttachments));
            selectedUris.addAll(toUris(docAttachments));
            // Same builder as the image picker, but pickFile opens the document view, whose result
            // comes back under 234.
            FilePickerBuilder.Companion.getInstance().setMaxCount(maxAttachments).setSelectedFiles(selectedUris).enableDocSupport(true).sortDocumentsBy(SortingTypes.NAME)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .pickFile(this);
        }
    }

    /**
     * Keeps the order of the attachments; an empty list gives an empty list.
     */
    public final ArrayList<Uri> toUris(ArrayList<Attachment> docs) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Attachment doc : docs) {
            uris.add(doc.getPathUri());
        }
        return uris;
    }

    /**
     * Resolves a local path for each URI through AttachmentFactory and stores it next to the URI.
     */
    public final ArrayList<Attachment> toAttachments(ArrayList<Uri> uris) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Uri uri : uris) {
            String localpath = AttachmentFactory.getLocalPath(this, uri.toString());
            Attachment attachment = new Attachment();
            attachment.setPathUri(uri);
            attachment.setLocalPath(localpath);
            attachments.add(attachment);
        }

        return attachments;
    }


    private void onAttachDocClicked(View view) {
        // The sheet is dismissed before the permission request or picker takes over the screen.
        attachBottomSheet.dismiss();
        checkDocPermissionAndPick();
    }

    private void onAttachImageClicked(View view) {
        attachBottomSheet.dismiss();
        checkImagePermissionAndPick();
    }

    private void onAttachCancelClicked(View view) {
        attachBottomSheet.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        MenuItem addMenuButton = menu.findItem(R.id.option_1);
        // Types 4 to 6 label the action "Save"; all other types label it "Add".
        if(folderType == 4 || folderType == 5 || folderType == 6) {
            addMenuButton.setTitle("Save");
        }else{
            addMenuButton.setTitle("Add");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        final int menuItemId = menuItem.getItemId();
        if (menuItemId == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
            return true;
        } else if (menuItemId == R.id.option_1) {
            // An empty name shows a message and consumes the tap without calling the presenter.
            if (TextUtils.isEmpty(et_folder_name.getText().toString())) {
                showSnackbarMessage("Enter folder name..");
                return true;
            }
            // Types 1 to 3 create under parentFolderId, 1 also sending batchResourceId and 3 the
            // batchResource string; types 4 to 6 update folderId with the same extra argument; any
            // other type does nothing.
            switch (folderType){
                case 1:
                    newFolderPresenter.addFolderWithResourceId(et_folder_name.getText().toString(), newFolderPresenter.getSelectableTags() , parentFolderId , batchResourceId);
                    break;

                case 2:
                    newFolderPresenter.addFolder(et_folder_name.getText().toString() , newFolderPresenter.getSelectableTags() , parentFolderId);
                    break;

                case 3:
                    newFolderPresenter.addFolderWithResource(et_folder_name.getText().toString() , newFolderPresenter.getSelectableTags() , parentFolderId , batchResource);
                    break;

                case 4:
                    // A non-empty presenter list means tags were fetched or picked, so it is sent;
                    // otherwise the folder's original selectedTags are sent unchanged.
                    if(newFolderPresenter.getSelectableTags().size() > 0){
                        newFolderPresenter.updateFolderWithResourceId(folderId , et_folder_name.getText().toString() , newFolderPresenter.getSelectableTags() , batchResourceId);
                    }else{
                        newFolderPresenter.updateFolderWithResourceId(folderId , et_folder_name.getText().toString() , selectedTags , batchResourceId);
                    }
                    break;

                case 5:
                    if(newFolderPresenter.getSelectableTags().size() > 0){
                        newFolderPresenter.updateFolder(folderId , et_folder_name.getText().toString() , newFolderPresenter.getSelectableTags());
                    }else{
                        newFolderPresenter.updateFolder(folderId , et_folder_name.getText().toString() , selectedTags);
                    }
                    break;

                case 6:
                    if(newFolderPresenter.getSelectableTags().size() > 0){
                        newFolderPresenter.updateFolderWithResource(folderId, et_folder_name.getText().toString() , newFolderPresenter.getSelectableTags() , batchResource);
                    }else{
                        newFolderPresenter.updateFolderWithResource(folderId, et_folder_name.getText().toString() , selectedTags , batchResource);
                    }
                    break;
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
