/*
 * Shows one level of a study-material folder tree, either the free-resource library or one batch's
 * material, and lets permitted users add, edit and delete folders, files and a batch-wide external
 * link. onAttach reads the mode, batch and folder id from the arguments, and onViewReady hands
 * them to the injected presenter. loadFolders then asks the presenter for pages, and the presenter
 * answers through the StudyMaterialView callbacks, chiefly showFolderContent, which fills the
 * adapter and shows or hides the empty, header and link sections. Search text, sort order and
 * selected tags live in fields and go with every fetch; changing any of them restarts paging from
 * the first page. Picked files travel through onActivityResult into the shared attachments list,
 * then the upload dialog, then the presenter.
 */
package co.valmera.app.ui.common.freeresources.studymaterial;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.view.ViewCompat;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.freeresources.FolderModel;
import co.valmera.app.data.model.freeresources.MultilevelFolderResponse;
import co.valmera.app.data.model.freeresources.StudyMaterialModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity;
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO;
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity;
import co.valmera.imperial.R;

import co.valmera.app.data.analytics.Analytics;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.attachment.AttachmentUploadDialog;
import co.valmera.app.ui.common.bottomsheet.BottomSheetMenu;
import co.valmera.app.ui.common.bottomsheet.FolderActionListener;
import co.valmera.app.ui.common.helpers.ValidationUtils;
import co.valmera.app.ui.common.widgets.dialog.ConfirmDeleteDialog;
import co.valmera.app.ui.common.widgets.dialog.ConfirmDialog;
import co.valmera.app.ui.common.helpers.dialogs.LinkInputDialog;
import co.valmera.app.ui.common.helpers.listeners.ConfirmDeleteListener;
import co.valmera.app.ui.common.helpers.listeners.LinkInputListener;
import co.valmera.app.ui.common.resources.studymaterial.StudyMaterialPresenter;
import co.valmera.app.ui.common.resources.studymaterial.StudyMaterialView;
import co.valmera.app.utils.AppUtils;
import co.valmera.app.utils.AttachmentFactory;
import co.valmera.app.utils.ChatConstants;
import co.valmera.app.utils.DeepLinkHelper;
import co.valmera.app.utils.events.BatchEvent;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Plays three roles: the presenter's view, the list adapter's listener (unless a login-redirect
 * listener replaces it), and the receiver of bottom-sheet picks. Most user actions are first gated
 * by the host's isActionAllowed.
 */
public class StudyMaterialFragment extends BaseFragment implements StudyMaterialView,
        StudyMaterialAdapter.AdapterListener, FolderActionListener {

    /**
     * Contract the host activity must fulfil; onAttach throws if the context does not implement
     * it.
     */
    public interface FragmentInteractionListener {
        /**
         * Checked before opening folders, showing the add sheet, the link options menu, and edit
         * or delete requests; when it returns false those taps do nothing.
         */
        boolean isActionAllowed();

        /**
         * Called once from onViewReady after the view is configured.
         */
        void onFoldersChanged();
    }

    /**
     * Batch-event subscription created in subscribeToBatchEvents and disposed in onDestroy.
     */
    public Disposable subscription;

    @Inject
    public StudyMaterialPresenter<StudyMaterialView> presenter;

    @BindView(R.id.layout_header)
    public View layout_header;

    @BindView(R.id.layout_section)
    public View layout_section;

    @BindView(R.id.btn_add_folder)
    public Button btn_add_folder;

    @BindView(R.id.rv_study_material)
    public RecyclerView rv_study_material;

    @BindView(R.id.rv_external_link)
    public View rv_external_link;

    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;

    @BindView(R.id.ll_no_study_material)
    public View ll_no_study_material;

    @BindView(R.id.ll_study_material)
    public View ll_study_material;

    @BindView(R.id.tv_empty_sub_msg)
    public TextView tv_empty_sub_msg;

    @BindView(R.id.tv_heading)
    public TextView tv_heading;

    @BindView(R.id.layout_search)
    public LinearLayout layout_search;

    @BindView(R.id.search_view)
    public SearchView search_view;

    @BindView(R.id.tv_search)
    public TextView tv_search;

    @BindView(R.id.ll_sort_type)
    public View ll_sort_type;

    @BindView(R.id.tv_sort_type)
    public TextView tv_sort_type;

    @BindView(R.id.ll_filter)
    public View ll_filter;

    @BindView(R.id.tv_filter)
    public TextView tv_filter;

    @BindView(R.id.iv_filter)
    public ImageView iv_filter;

    @BindView(R.id.iv_options)
    public ImageView iv_options;

    @BindView(R.id.tv_external_link)
    public TextView tv_external_link;

    @BindView(R.id.tv_external_link_name)
    public TextView tv_external_link_name;

    @BindView(R.id.tv_external_link_owner)
    public TextView tv_external_link_owner;

    @BindView(R.id.common_search_view)
    public LinearLayout common_search_view;

    @BindView(R.id.nestedScrollView)
    public NestedScrollView nestedScrollView;

    @BindView(R.id.tv_title)
    public TextView tv_title;

    public StudyMaterialAdapter adapter;
    /**
     * Null in free-resource mode and when built with the no-argument newInstance; batch mode
     * dereferences it directly, so it must be supplied there.
     */
    public BatchList batch;
    /**
     * Read by hasEditPermission; it can be replaced later through setCoownerSettings.
     */
    public BatchCoownerSettings coownerSettings;
    public FragmentInteractionListener listener;
    /**
     * Add-material sheet; its picks come back through onSheetAction with the tag
     * ADD_STUDY_MATERIAL_SHEET.
     */
    public BottomSheetMenu bottomSheetMenu;
    public Timer timer;
    public Handler handler;

    public PopupMenu sortMenu;
    /**
     * Server sort key sent with every fetch; onViewReady resets it to the created-at value and the
     * sort menu switches it between created-at and name.
     */
    public String sortType = null;
    /**
     * Last debounced search text; null until the user types, and also passed to the adapter so it
     * can use it when showing folders and attachments.
     */
    public String searchQuery = null;
    /**
     * Holds the debounced search pipeline so onDestroy can stop it.
     */
    public CompositeDisposable searchDisposable = null;
    /**
     * Receives every keystroke from the SearchView; the subscription in setupSearch applies only
     * the value that stays unchanged for 750 ms.
     */
    public PublishSubject<String> searchSubject = null;

    /**
     * Chooses between free-resource mode (true, the default) and batch mode, which changes
     * permissions, headers, the sort or filter control, and whether an external link can exist.
     */
    public boolean isFreeResource = true;
    /**
     * Current folder; 0 is the default and the only value where the batch external link is offered
     * and shown.
     */
    public int folderId = 0;
    /**
     * Tag list with per-item selection flags; only the selected ids are sent to the server by
     * getSelectedTagIds.
     */
    public ArrayList<NameId> selectedTags = new ArrayList<>();
    /**
     * True when at least one tag is selected; recomputed after tag selection returns and used by
     * showFolderContent to keep the total heading visible on an empty filtered result.
     */
    public boolean hasSelectedTags = false;

    /**
     * External-link record from the last showFolderContent; read by the link click, the Edit or
     * Delete menu and the add sheet.
     */
    public StudyMaterialModel studyMaterialModel = null;
    /**
     * Shared working list for one upload round: filled from picker results, replaced by the upload
     * dialog's result, and cleared on cancel or dismiss.
     */
    public ArrayList<Attachment> attachments = new ArrayList<>();

    public StudyMaterialFragment() {
        // Required empty public constructor
    }


    /**
     * Arguments are read back in onAttach under the same keys, so the key strings here and there
     * must stay in step.
     */
    public static StudyMaterialFragment newInstance(@Nullable BatchList batchDetails, @Nullable BatchCoownerSettings coownerSettings, boolean isFreeResource, int folderId) {
        StudyMaterialFragment fragment = new StudyMaterialFragment();
        Bundle args = new Bundle();
        args.putParcelable("param_batch_details", batchDetails);
        args.putParcelable("param_coowner_settings", coownerSettings);
        args.putBoolean("PARAM_IS_FREE_RESOURCE", isFreeResource);
        args.putInt("PARAM_FOLDER_ID", folderId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Leaves the arguments empty, so onAttach falls back to no batch, free-resource mode and
     * folder 0.
     */
    public static StudyMaterialFragment newInstance() {
        Bundle args = new Bundle();
        StudyMaterialFragment fragment = new StudyMaterialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here means later code can call listener without a type check; listener is
        // only cleared in onDestroy.
        if (context instanceof FragmentInteractionListener) {
            this.listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // getArguments() must be non-null; both newInstance factories set a Bundle. Missing keys
        // yield null parcels and the defaults true and 0.
        batch = getArguments().getParcelable("param_batch_details");
        coownerSettings = getArguments().getParcelable("param_coowner_settings");
        isFreeResource = getArguments().getBoolean("PARAM_IS_FREE_RESOURCE", true);
        folderId = getArguments().getInt("PARAM_FOLDER_ID", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_material, container, false);
        setupViews(view);
        return view;
    }

    /**
     * Order matters: views are bound first, then injection supplies the presenter, and only then
     * is the presenter attached to this view.
     */
    public final void setupViews(View view) {
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
        bindChildViews((ViewGroup) view);
    }


    @Override
    public void onViewReady(View view) {
        // Batch mode needs a non-null batch because its id is read straight away.
        if (!isFreeResource) {
            presenter.setBatchId(batch.getBatchId());
        }
        presenter.setFreeResource(isFreeResource);
        presenter.setFolderId(folderId);

        bottomSheetMenu = new BottomSheetMenu(getChildFragmentManager(), this, false);
        setupSortMenu();
        setupSearch();
        // Edit rights depend on mode: free resources need a user who is both teacher and admin,
        // while batches use hasEditPermission (owner, or a teacher whose co-owner settings allow
        // study material). The same rule is repeated for the adapter and in showFolderContent.
        if (isFreeResource ? presenter.isTeacher() && presenter.isAdmin() : hasEditPermission()) {
            layout_header.setVisibility(View.VISIBLE);
            tv_empty_sub_msg.setVisibility(View.VISIBLE);
            iv_options.setVisibility(View.VISIBLE);
        } else {
            // Child accounts without edit rights see the empty-state block with a notice instead
            // of the add header.
            if (presenter.isChildAccount()) {
                ll_no_study_material.setVisibility(View.VISIBLE);
                tv_title.setText("This will only be accessible by your \n child's account");
            }
            layout_header.setVisibility(View.GONE);
            tv_empty_sub_msg.setVisibility(View.GONE);
            iv_options.setVisibility(View.GONE);
        }
        // In batch mode the header subtitle warns that uploads reach every student in the batch.
        if (!isFreeResource) {
            TextView tvTitle = layout_header.findViewById(R.id.tv_title_text);
            tvTitle.setText("File will be visible to all the students in batch");
        }

        // When the presenter allows login, content taps go to a listener that opens the login flow
        // instead of acting on content.
        StudyMaterialAdapter.AdapterListener adapterListener = presenter.isLoginAllowed() ?
                createAdapterListener() : this;
        adapter = new StudyMaterialAdapter(getContext(), new ArrayList<>(), new ArrayList<>(), adapterListener);
        adapter.setFreeMode(isFreeResource);
        this.rv_study_material.setAdapter(adapter);
        // Adding items always requires teacher and admin, even in batch mode, while editing
        // follows the mode-specific rule on the next call.
        adapter.setCanAddItems(presenter.isTeacher() && presenter.isAdmin());
        adapter.setEditable(isFreeResource ? presenter.isTeacher() && presenter.isAdmin() : hasEditPermission());
        this.rv_study_material.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list scrolls inside the NestedScrollView with its own nested scrolling turned off,
        // so paging is detected from the outer scroll position instead of the RecyclerView.
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> onScrolledToBottom());
        ViewCompat.setNestedScrollingEnabled(rv_study_material, false);
        swipe_refresh_layout.setOnRefreshListener(() -> onRefresh());

        // Starts on the created-at sort so the label "Recent" set below matches the first fetch.
        sortType = ChatConstants.SortField.CREATED_AT.getValue();
        tv_heading.setText("Folders");
        // Free resources get the sort control; batches get the tag filter instead.
        if (isFreeResource) {
            ll_sort_type.setVisibility(View.VISIBLE);
            tv_sort_type.setText("Recent");

        } else {
            ll_filter.setVisibility(View.VISIBLE);
        }

        timer = new Timer();
        handler = new Handler();

        if (listener != null) listener.onFoldersChanged();

        // Another screen creating a folder broadcasts this action locally; the receiver reloads
        // from the first page. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(uploadReceiver,
                new IntentFilter("API_CREATE_FREE_RES_FOLDER"));

        iv_options.setOnClickListener(this::onOptionsClicked);

        rv_external_link.setOnClickListener(this::onExternalLinkClicked);

        // Needed only in batch mode, where a changed batch code must reach later link updates;
        // onBatchEvent ignores events in free mode.
        subscribeToBatchEvents();
    }

    private void onExternalLinkClicked(View view) {
        if (studyMaterialModel != null) {
            if (!TextUtils.isEmpty(studyMaterialModel.getBatchStudyMaterialUrl())) {
                String batchStudyMaterialUrl = studyMaterialModel.getBatchStudyMaterialUrl();
                Intent webviewIntent = new Intent(getActivity(), CommonWebViewActivity.class);
                if (batchStudyMaterialUrl.startsWith("https://") || batchStudyMaterialUrl.startsWith("http://")) {
                    webviewIntent.putExtra("PARAM_URL", batchStudyMaterialUrl);
                } else {
                    webviewIntent.putExtra("PARAM_URL", "https://" + batchStudyMaterialUrl);
                }
                startActivity(webviewIntent);
            }
        }
    }


    private void onOptionsClicked(View view) {
        showOptionsMenu();
    }

    /**
     * Edit or Delete menu for the external link, shown only when the host allows actions.
     */
    public final void showOptionsMenu() {
        if (listener != null && listener.isActionAllowed()) {
            android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(getContext(), iv_options);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.menu_two_options, popupMenu.getMenu());
            popupMenu.getMenu().findItem(R.id.option_1).setTitle("Edit");
            popupMenu.getMenu().findItem(R.id.option_2).setTitle("Delete");
            popupMenu.setOnMenuItemClickListener(item -> onExternalLinkMenuClicked(item));
            popupMenu.show();
        }
    }

    private boolean onExternalLinkMenuClicked(MenuItem item) {
        // Edit reopens the link dialog pre-filled with the current URL and keeps the link active.
        if (item.getItemId() == R.id.option_1) {
            showExternalLinkDialog(studyMaterialModel.getBatchStudyMaterialUrl(), true);
        } else if (item.getItemId() == R.id.option_2) {
            // Delete asks for confirmation and then sends an empty URL with the active flag false
            // to the presenter, which is how the link is removed.
            new ConfirmDialog(requireContext(), 3, R.drawable.ic_delete_dialog,
                    "Remove Confirmation", "Are you sure you want to remove External Link?", "YES,REMOVE",
                    new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onCancel(int tag) {

                        }

                        @Override
                        public void onConfirm(int tag) {
                            presenter.updateExternalLink(batch.getBatchCode(),"",false);
                        }
                    }, true, "CANCEL", true).show();
        }
        return true;
    }


    /**
     * Any broadcast on the registered action restarts paging and refetches from the first page.
     */
    public BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFolders(true);
        }
    };

    /**
     * Runs on every scroll change of the outer view. A difference of exactly 0 means the list's
     * bottom edge lines up with the bottom of the visible area. Example: list bottom 2400, view
     * height 1800, scrollY 600 gives 2400 − 2400 = 0, so the next page is requested if the
     * presenter is idle and has more data.
     */
    private void onScrolledToBottom() {
        if (nestedScrollView.findViewById(R.id.rv_study_material).getBottom() - (nestedScrollView.getHeight()
                + nestedScrollView.getScrollY()) == 0) { // we are at the end.
            // do pagination.
            if (!presenter.isLoading() && presenter.hasMoreData()) {
                loadFolders(false);
            }
        }
    }

    /**
     * The swipe spinner is stopped immediately; the presenter can show its own progress through
     * onRefreshStarted and onRefreshDone.
     */
    private void onRefresh() {
        swipe_refresh_layout.setRefreshing(false);
        reloadFolders();
    }

    /**
     * Brings back the "search" label when the SearchView closes; returning false lets the
     * SearchView do its default close handling.
     */
    private boolean showSearchText() {
        tv_search.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * The label and the SearchView take turns: tapping the label hides it and expands the search
     * field.
     */
    @OnClick(R.id.tv_search)
    public void onSearchClicked() {
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    @OnClick(R.id.ll_sort_type)
    public void onSortClicked() {
        if (sortMenu == null) return;
        sortMenu.show();
    }

    /**
     * Each choice updates sortType and the label, then refetches from the first page. Returning
     * false for unknown ids leaves them to default handling.
     */
    private boolean onSortMenuItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.sort_option_recently_added) {
            sortType = ChatConstants.SortField.CREATED_AT.getValue();
            tv_sort_type.setText("Recent");
            loadFolders(true);
            return true;
        } else if (item.getItemId() == R.id.sort_option_name) {
            sortType = ChatConstants.SortField.NAME.getValue();
            tv_sort_type.setText("Name");
            loadFolders(true);
            return true;
        }
        return false;

    }

    /**
     * Builds the add sheet. The action numbers set here (1 folder, 2 image, 3 document, 4 external
     * link) are what onSheetAction switches on. The link entry appears first and only in batch
     * mode at folder 0 when no link exists yet.
     */
    @OnClick(R.id.btn_add_folder)
    public void onAddFolderClicked() {
        if (listener != null && listener.isActionAllowed()) {
            ArrayList<MyBottomSheetDTO> bottomSheetDTOS = new ArrayList<>();
            if (!isFreeResource && folderId == 0) {
                if (studyMaterialModel == null || TextUtils.isEmpty(studyMaterialModel.getBatchStudyMaterialUrl())) {
                    MyBottomSheetDTO externalLink = new MyBottomSheetDTO("Add External Link",
                            R.drawable.ic_link, 4);
                    bottomSheetDTOS.add(externalLink);
                }
            }
            MyBottomSheetDTO newFolder = new MyBottomSheetDTO("Add New Folder",
                    R.drawable.ic_folder_plus, 1);
            MyBottomSheetDTO uploadImage = new MyBottomSheetDTO("Upload Image",
                    R.drawable.ic_upload_image, 2);
            MyBottomSheetDTO uploadDoc = new MyBottomSheetDTO("Upload Document",
                    R.drawable.ic_upload_documents, 3);
            bottomSheetDTOS.add(newFolder);
            bottomSheetDTOS.add(uploadImage);
            bottomSheetDTOS.add(uploadDoc);
            bottomSheetMenu.show(bottomSheetDTOS, "ADD_STUDY_MATERIAL_SHEET");
        }
    }

    @OnClick(R.id.ll_filter)
    public void onFilterClick() {
        // Free mode passes an empty batch code to the filter.
        presenter.openFilter(isFreeResource ? "" : getBatchCode());
    }

    /**
     * Shared by create (empty URL, inactive) and edit (current URL, active). Submitting blank text
     * does nothing and keeps the dialog open; a non-empty link is logged for teachers, sent to the
     * presenter with the current batch code, and the dialog is cleared and closed.
     */
    public final void showExternalLinkDialog(String url, Boolean isActive) {
        LinkInputDialog dialog = LinkInputDialog.newInstance("Enter study material link",
                "Cancel", "Save", "Paste URL here", false,url);
        dialog.setListener(new LinkInputListener() {
            @Override
            public void onCancel(String text) {
                dialog.setInputText("");
                dialog.dismiss();
            }

            @Override
            public void onSubmit(String text) {
                if (!TextUtils.isEmpty(text)) {
                    if (presenter.isTeacher()) {
                        trackEvent("Batch study material added", getBatchCode(), "link", text, -1);
                    }
                    presenter.updateExternalLink(batch.getBatchCode(), text,isActive);
                    dialog.setInputText("");
                    dialog.dismiss();
                }
            }
        });
        dialog.show(getChildFragmentManager(), LinkInputDialog.TAG);
    }

    /**
     * Builds an analytics event; link must be non-null because isEmpty is called on it, and
     * optional fields are added only when present. Any exception is logged and swallowed, so
     * tracking never interrupts the upload or link flow that called it.
     */
    public final void trackEvent(String eventName, String batchCode, String materialType, String link, int fileCount) {
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("ACTION", eventName);
            props.put("batchCode", batchCode);
            if (ValidationUtils.isNotEmpty(materialType))
                props.put("materialType", materialType);
            if (!link.isEmpty())
                props.put("link", link);
            if (ValidationUtils.isValid(fileCount)) {
                props.put("totalFreeStudyMaterialCount", fileCount);
            }
            Analytics.INSTANCE.send(props, requireContext());
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }


    /**
     * The plate behind the query text is painted white.
     */
    public final void setupSearch() {
        View searchPlate = search_view.findViewById(R.id.search_plate);
        searchPlate.setBackgroundColor(getResources().getColor(R.color.white));
        searchSubject = PublishSubject.create();
        searchDisposable = new CompositeDisposable();
        // The subject is observed on the main thread so applySearchQuery can touch views. Example:
        // typing "alg" with gaps under 750 ms causes one fetch for "alg" rather than three. Errors
        // are only printed and end the pipeline.
        searchDisposable.add(searchSubject.debounce(750, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> applySearchQuery(s), Throwable::printStackTrace));

        search_view.setOnCloseListener(() -> showSearchText()
        );
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Every edit, including clearing to empty, is pushed; an empty query is applied
                // like any other value once the debounce settles.
                searchSubject.onNext(newText);
                return true;
            }
        });

        search_view.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_search.setVisibility(View.GONE);
            }
        });
        // Losing focus with an empty query collapses the field and restores the label; a non-empty
        // query keeps the field open.
        search_view.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && search_view.getQuery().toString().isEmpty()) {
                    search_view.onActionViewCollapsed();
                    tv_search.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Stores the query before reloading so the fetch and showFolderContent both see the new text.
     */
    private void applySearchQuery(String query) throws Exception {
        this.searchQuery = query;
        loadFolders(true);
    }

    /**
     * Must run before onSortClicked can show anything; until then sortMenu is null and the tap is
     * ignored.
     */
    public void setupSortMenu() {
        sortMenu = new PopupMenu(getContext(), ll_sort_type);
        sortMenu.inflate(R.menu.menu_sort);
        sortMenu.setOnMenuItemClickListener(item -> onSortMenuItemClicked(item));
    }

    /**
     * Only batch mode follows code changes; the batch object is updated in place, so getBatchCode
     * and link updates pick up the new code.
     */
    private void onBatchEvent(Object event) throws Exception {
        if (event instanceof BatchEvent && !isFreeResource) {
            BatchEvent batchEvent = (BatchEvent) event;
            batch.setBatchCode(batchEvent.getBatchCode());
        }
    }

    public final void subscribeToBatchEvents() {
        // Subscribes to the app-wide batch event stream from the application component; the
        // returned handle is kept for onDestroy.
        subscription = ((ValmeraApplication) requireActivity().getApplicationContext()).getAppComponent().getBatchEvents().subscribe(this::onBatchEvent);
    }

    @Override
    public void onDestroy() {
        // Detaching the view, unregistering the receiver, stopping the timer and the search,
        // clearing handler callbacks and dropping the listener keep late callbacks from reaching a
        // destroyed fragment.
        if (presenter != null) presenter.onDetach();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(uploadReceiver);
        if (timer != null) timer.cancel();
        if (searchDisposable != null) searchDisposable.dispose();
        if (handler != null) handler.removeCallbacksAndMessages(null);
        listener = null;
        if (!subscription.isDisposed())
            subscription.dispose();
        super.onDestroy();
    }

    @Override
    public void onFolderOpened(FolderModel folder) {
        // Opens the folder in a new StudyMaterialActivity with the same mode, batch and settings,
        // under request 456 so a successful return reloads this level. Without both camera and
        // storage permission, it requests them with code 1 instead of opening.
        if (listener.isActionAllowed()) {
            // launch the activity to open a folder.
            if (hasPermission(Manifest.permission.CAMERA) &&
                    hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                startActivityForResult(new Intent(getContext(), StudyMaterialActivity.class)
                                .putExtra("PARAM_FOLDER_NAME", folder.getName())
                                .putExtra("PARAM_ID", folder.getId())
                                .putExtra("param_batch_details", batch)
                                .putExtra("param_coowner_settings", coownerSettings)
                                .putExtra("PARAM_IS_FREE_RESOURCE", isFreeResource)
                        , 456);
                getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_to_left);
            } else {
                requestPermissions(1, presenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Folder screens (456) and the create or edit folder screen (123) both lead to a full
        // reload on success.
        if (requestCode == 456
                && resultCode == Activity.RESULT_OK) {
            loadFolders(true);
        } else if (requestCode == 123
                && resultCode == Activity.RESULT_OK) {
            loadFolders(true);
        } else if (requestCode == 233) {
            if (resultCode == Activity.RESULT_OK && data != null &&
                    data.getStringArrayListExtra("SELECTED_PHOTOS") != null) {
                if (data.getStringArrayListExtra("SELECTED_PHOTOS").size() > 0) {
                    if (presenter.isTeacher()) {
                        trackEvent("Batch study material added", getBatchCode(), "Photo", "", -1);
                    }
                    ArrayList<Uri> imagePaths = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                    attachments.clear();
                    if (imagePaths != null) {
                        for (Uri path : imagePaths) {
                            Attachment attachment = AttachmentFactory.create(path.toString(), requireContext());
                            attachments.add(attachment);
                        }
                        uploadFiles();
                    }
                }
            }
        } else if (requestCode == 234) {
            if (resultCode == Activity.RESULT_OK && data != null &&
                    data.getStringArrayListExtra("SELECTED_DOCS") != null) {
                if (data.getStringArrayListExtra("SELECTED_DOCS").size() > 0) {
                    if (presenter.isTeacher()) {
                        trackEvent("Batch study material added", getBatchCode(), "Document", "", -1);
                    }
                    ArrayList<Uri> docPaths = data.getParcelableArrayListExtra("SELECTED_DOCS");
                    attachments.clear();
                    if (docPaths != null) {
                        for (Uri path : docPaths) {
                            Attachment attachment = AttachmentFactory.create(path.toString(), requireContext());
                            attachments.add(attachment);
                        }
                        uploadFiles();
                    }
                }
            }
        } else if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {
                this.selectedTags = data.getParcelableArrayListExtra("PARAM_ITEMS");
                setSelectedTags(selectedTags);
                reloadFolders();
                hasSelectedTags = false;
                for (NameId tag : selectedTags) {
                    if (tag.isSelected()) {
                        hasSelectedTags = true;
                        break;
                    }
                }
                if (hasSelectedTags) {
                    iv_filter.setBackgroundResource(R.drawable.ic_filter_green_dot_color_stroke);
                } else {
                    iv_filter.setBackgroundResource(R.drawable.ic_filter_outline);
                }
            }
        }
    }

    @Override
    public void onFolderEditRequested(FolderModel folder) {
        if (listener != null && listener.isActionAllowed()) {
            openNewFolder(4, folder);
        }
    }

    @Override
    public void onFolderDeleteRequested(FolderModel folder) {
        if (listener != null && listener.isActionAllowed()) {
            confirmDeleteFolder(folder);
        }
    }

    /**
     * Type 1 creates a folder inside the current folder; type 4 edits the given folder, sends
     * parent -1 and its id, name and tags, and needs a non-null folder. A batch id of -1 is sent
     * when there is no batch, and any other module does nothing. Both use request 123.
     */
    public final void openNewFolder(int module, FolderModel folder) {
        switch (module) {
            case 1:
                startActivityForResult(new Intent(getActivity(), NewFolderActivity.class)
                                .putExtra("PARAM_TYPE", 1)
                                .putExtra("PARAM_BATCH_RESOURCE_ID", batch != null ? batch.getBatchId() : -1)
                                .putExtra("PARAM_PARENT_FOLDER", folderId)
                        , 123);
                break;

            case 4:
                startActivityForResult(new Intent(getActivity(), NewFolderActivity.class)
                                .putExtra("PARAM_TYPE", 4)
                                .putExtra("PARAM_BATCH_RESOURCE_ID", batch != null ? batch.getBatchId() : -1)
                                .putExtra("PARAM_PARENT_FOLDER", -1)
                                .putExtra("PARAM_ID", folder.getId())
                                .putExtra("PARAM_NAME", folder.getName())
                                .putParcelableArrayListExtra("PARAM_TAGS", folder.getTags())
                        , 123);
                break;
        }
    }

    @Override
    public void loadFolders(boolean reset) {
        if (presenter == null) return;
        if (reset) {
            presenter.reset();
            adapter.clear();
        }
        presenter.fetchFolders(getSelectedTagIds(), searchQuery, sortType);
    }

    public void reloadFolders() {
        loadFolders(true);
    }

    /**
     * Joins the ids of selected tags with commas, skipping unselected ones. Example: tags 3
     * (selected), 7 (not), 9 (selected) give "3,9". Returns null when there is no listener or no
     * tags, and an empty string when tags exist but none is selected.
     */
    public final String getSelectedTagIds() {
        if (listener != null && selectedTags != null && selectedTags.size() > 0) {
            StringBuilder list = new StringBuilder();
            for (int i = 0; i < selectedTags.size(); i++) {
                NameId selectedTag = selectedTags.get(i);
                if (selectedTag.isSelected()) {
                    if (list.length() == 0) {
                        list.append(selectedTag.getId());
                    } else {
                        list.append(",").append(selectedTag.getId());
                    }
                }
            }
            return list.toString();
        }
        return null;
    }


    /**
     * Takes the new tag list as the base, keyed by id so a later duplicate id replaces an earlier
     * one, and marks as selected every new tag whose id was selected before. Tags missing from the
     * new list are dropped. The result is ordered by ascending id, as SparseArray keeps its keys
     * sorted. Example: old selection {5}, new [8, 2, 5] gives [2, 5 selected, 8].
     */
    public final void mergeSelectedTags(ArrayList<NameId> newList) {
        // convert the list to a map.
        SparseArray<NameId> map = new SparseArray<>();
        for (NameId item : newList) {
            map.put(item.getId(), item);
        }
        // replace the less updated items.
        for (NameId item : selectedTags) {
            if (item.isSelected()) {
                NameId matching = map.get(item.getId(), null);
                if (matching != null) matching.setIsSelected(true);
            }
        }
        // collect the items and create a list.
        ArrayList<NameId> mergedList = new ArrayList<>();
        for (int i = 0; i < map.size(); i++) {
            mergedList.add(map.valueAt(i));
        }
        selectedTags = mergedList;
    }

    /**
     * Opens tag selection with the merged list; the result returns under request 1234.
     */
    public void openTagSelection() {
        this.startActivityForResult(new Intent(getContext(), SelectTagsActivity.class)
                        .putParcelableArrayListExtra("param_selectable_list", selectedTags)
                        .putExtra("PARAM_SHOW_ADD_OPTION", false),
                1234);
    }

    @Override
    public void showFolderContent(MultilevelFolderResponse.MultilevelFolder folder) {
        // Storage permission and edit rights are re-read on every page, since either can change
        // after the first load.
        adapter.setStoragePermission(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        adapter.setEditable(isFreeResource ? presenter.isTeacher() && presenter.isAdmin() : hasEditPermission());
        adapter.setFolders(folder.getFolders(), searchQuery);
        adapter.setAttachments(folder.getAttachments(), searchQuery);

        this.studyMaterialModel = folder.getStudyMaterialUrl();

        // The empty state applies only when the adapter has no items and there is no saved
        // external link.
        if (adapter.getItemCount() < 1 && (studyMaterialModel == null || TextUtils.isEmpty(studyMaterialModel.getBatchStudyMaterialUrl()))){
            layout_section.setVisibility(View.GONE);
            ll_no_study_material.setVisibility(View.VISIBLE);
            common_search_view.setVisibility(View.GONE);
            // Unlike the initial setup, batch mode here also requires the user to be a teacher.
            if (isFreeResource ? presenter.isTeacher() && presenter.isAdmin() : (presenter.isTeacher() && hasEditPermission())) {
                tv_empty_sub_msg.setVisibility(View.VISIBLE);
                layout_header.setVisibility(View.VISIBLE);
            } else {
                tv_title.setText(R.string.not_study_material);
                tv_empty_sub_msg.setVisibility(View.GONE);
                layout_header.setVisibility(View.GONE);
            }
            // With a tag filter active, the section and a "Total (n)" heading stay visible even on
            // an empty result, so the user can see the filter produced nothing.
            if (hasSelectedTags) {
                layout_section.setVisibility(View.VISIBLE);
                int total = folder.getFoldersCount() + folder.getAttachmentsCount();
                tv_heading.setText(String.format(Locale.ENGLISH, "Total (%d)", total));
            }
            // An active search keeps the search bar visible and shows a no-result message;
            // otherwise the generic empty message is shown.
            if (ValidationUtils.isNotEmpty(searchQuery)) {
                tv_title.setText(R.string.no_result_found);
                common_search_view.setVisibility(View.VISIBLE);
            }else {
                tv_title.setText(R.string.not_study_material);
            }

        } else {
            // The external link counts as one item in the total, but only in batch mode at folder
            // 0. Example: 3 folders, 4 attachments and a link give "Total (8)".
            int externalLinkCount = 0;
            if (!isFreeResource && folderId == 0 && studyMaterialModel != null && !TextUtils.isEmpty(studyMaterialModel.getBatchStudyMaterialUrl())) {
                externalLinkCount = 1;
            }
            layout_section.setVisibility(View.VISIBLE);
            tv_heading.setText(String.format(Locale.ENGLISH, "Total (%d)",
                    externalLinkCount + folder.getFoldersCount() + folder.getAttachmentsCount()));
            ll_no_study_material.setVisibility(View.GONE);
            common_search_view.setVisibility(View.VISIBLE);
            if (isFreeResource ? presenter.isTeacher() && presenter.isAdmin() : presenter.isTeacher() && hasEditPermission()) {
                layout_header.setVisibility(View.VISIBLE);
            }else {
                layout_header.setVisibility(View.GONE);
            }
        }

        // Fills the separate link row from the saved record; it overrides the empty state because
        // a link counts as content.
        if (!isFreeResource && folderId == 0 && studyMaterialModel != null && !TextUtils.isEmpty(studyMaterialModel.getBatchStudyMaterialUrl())) {
            rv_external_link.setVisibility(View.VISIBLE);
            tv_external_link.setText(studyMaterialModel.getBatchStudyMaterialUrl());
            tv_external_link_name.setText(studyMaterialModel.getName());
            String createdByName = "By " + studyMaterialModel.getCreatedByName();
            tv_external_link_owner.setText(createdByName);
            ll_no_study_material.setVisibility(View.GONE);
            common_search_view.setVisibility(View.VISIBLE);
        } else {
            rv_external_link.setVisibility(View.GONE);
        }

    }

    @Override
    public void hideLoader() {
        AppUtils.dismissLoader();
    }

    @Override
    public void onRefreshStarted() {
        swipe_refresh_layout.setRefreshing(true);
    }

    @Override
    public void onRefreshDone() {
        swipe_refresh_layout.setRefreshing(false);
    }

    /**
     * Confirmation for deleting a folder; the dialog is shown on the activity's fragment manager
     * and the presenter deletes by folder id.
     */
    public final void confirmDeleteFolder(FolderModel folder) {
        ConfirmDeleteDialog deleteDialog = ConfirmDeleteDialog.newInstance("Cancel", "Delete", "Delete the folder ?", null);
        deleteDialog.setListener(new ConfirmDeleteListener() {
            @Override
            public void onConfirm() {
                presenter.deleteFolder(folder.getId());
                deleteDialog.dismiss();
            }

            @Override
            public void onCancel() {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show(getActivity().getSupportFragmentManager(), ConfirmDeleteDialog.TAG);
    }

    /**
     * Confirmation for deleting an attachment; this dialog uses the child fragment manager, and
     * the presenter receives the whole attachment.
     */
    public final void confirmDeleteAttachment(Attachment attachment) {

        ConfirmDeleteDialog deleteDialog = ConfirmDeleteDialog.newInstance("Cancel", "Delete", "Delete the attachment ?", null);
        deleteDialog.setListener(new ConfirmDeleteListener() {
            @Override
            public void onConfirm() {
                presenter.deleteAttachment(attachment);
                deleteDialog.dismiss();
            }

            @Override
            public void onCancel() {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show(getChildFragmentManager(), ConfirmDeleteDialog.TAG);

    }

    /**
     * Keeps the adapter's storage flag in step with the current grant and asks for the permission
     * (code 69) when it is missing; onPermissionResult does no follow-up action for this code.
     */
    public final void checkStoragePermission() {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (adapter != null) adapter.setStoragePermission(true);
        } else {
            if (adapter != null) adapter.setStoragePermission(false);
            requestPermissions(69,
                    presenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    // Listener used when a login is required: content actions open the login flow instead.
    public final StudyMaterialAdapter.AdapterListener createAdapterListener() {
        // Only storage retry, folder opening and login checks are redirected to login; attachment
        // taps, back presses, and edit or delete requests do nothing.
        return new StudyMaterialAdapter.AdapterListener() {
            @Override
            public void onStorageRetry() {
                openLoginRegistration();
            }

            @Override
            public void onFolderOpened(FolderModel folder) {
                openLoginRegistration();
            }

            @Override
            public boolean onLoginRequired() {
                openLoginRegistration();

                // Returns true to report that the login case was handled, where the fragment's own
                // onLoginRequired returns false.
                return true;
            }

            @Override
            public String getBatchCode() {
                return StudyMaterialFragment.this.getBatchCode();
            }

            @Override
            public void onAttachmentClicked(Attachment attachment) {
            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public void onFolderDeleteRequested(FolderModel folder) {
            }

            @Override
            public void onFolderEditRequested(FolderModel folder) {
            }
        };
    }

    /**
     * Opens the login or registration screen through a deeplink, sent with the guest participant
     * role.
     */
    public final void openLoginRegistration() {
        DeeplinkModel model = new DeeplinkModel();
        model.setScreen("UTIL_LOGIN_REGISTRATION");
        model.setParamOne("level_0");
        DeepLinkHelper.DeepLinkHandler.openDeeplink(requireContext(), model, ChatConstants.ParticipantRole.GUEST.getValue());
    }

    @Override
    public void onBackPressed() {
        // nothing here.

    }

    /**
     * A logged-in user needs no login, so content actions proceed.
     */
    @Override
    public boolean onLoginRequired() {
        return false;
    }

    /**
     * Merges the tags the adapter offers into the current selection before opening the picker, so
     * earlier choices stay checked.
     */
    @Override
    public void onTagsSelected(ArrayList<NameId> list) {
        mergeSelectedTags(list);
        openTagSelection();

    }

    @Override
    public void onDataChanged() {
        loadFolders(true);
    }

    /**
     * Also asks the host to refresh its toolbar, besides reloading this level.
     */
    @Override
    public void onContentChanged() {
        loadFolders(true);
        refreshToolbar(true);
    }

    /**
     * Uploads only attachments with a blank URL, so files that already have a URL are skipped on a
     * retry. With nothing left to send, no dialog appears. After the dialog finishes, attachments
     * is replaced with its result. If none are flagged, the list goes to the presenter; otherwise
     * the user is offered a retry of the unsent files.
     */
    public final void uploadFiles() {
        ArrayList<String> pathsToUpload = collectLocalPaths(attachments);
        int total = pathsToUpload.size();
        if (total > 0) {
            AttachmentUploadDialog uploadDialog = new AttachmentUploadDialog(requireContext(),
                    pathsToUpload, presenter.getUploadToken(), new AttachmentUploadDialog.UploadCallback() {
                @Override
                public void onCancelled() {
                    // cancelled.
                    attachments.clear();
                    showMessage("Attachments upload cancelled");
                }

                @Override
                public void onUploadCompleted(ArrayList<Attachment> items) {
                    attachments.clear();
                    attachments.addAll(items);
                    int countUploaded = countUploadedAttachments(items);
                    if (countUploaded > 0) {
                        // When every attempted file is flagged, the general message is used;
                        // otherwise the message names the count.
                        if (countUploaded == total) {
                            showUploadPartial(countUploaded, true);
                        } else {
                            showUploadPartial(countUploaded, false);
                        }
                    } else {
                        presenter.uploadAttachments(attachments);
                    }
                }
            });
            uploadDialog.show();
        }
    }

    /**
     * Counts entries whose isUploaded flag equals 2; uploadFiles reports this count to the user as
     * failed files.
     */
    public final int countUploadedAttachments(ArrayList<Attachment> items) {
        int countUploaded = 0;
        for (Attachment attachment : items) {
            if (attachment.getIsUploaded() == 2) {
                countUploaded++;
            }
        }
        return countUploaded;
    }

    /**
     * retry true shows the general all-failed message; false shows the count, for example "2 files
     * failed to upload…". TRY AGAIN re-runs uploadFiles on the current list, and DISMISS clears
     * the list.
     */
    public final void showUploadPartial(int count, boolean retry) {
        String message = "";
        if (retry) {
            message = "The selected files failed to upload. Please check your internet and try again";
        } else {
            message = count + " files failed to upload. Please check your internet and try again";
        }

        ConfirmDialog dialog = new ConfirmDialog(requireContext(), 3, R.drawable.ic_error,
                "Failed to Upload", message, "TRY AGAIN", new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel(int tag) {
                attachments.clear();
            }

            @Override
            public void onConfirm(int tag) {
                uploadFiles();
            }
        }, true, "DISMISS", true);
        dialog.show();
    }


    /**
     * An entry counts as not yet uploaded when its URL is blank after trimming; its URL must be
     * non-null.
     */
    public final ArrayList<String> collectLocalPaths(ArrayList<Attachment> attachments) {
        ArrayList<String> list = new ArrayList<>();
        for (Attachment file : attachments) {
            if (TextUtils.isEmpty(file.getUrl().trim())) {
                list.add(file.getLocalPath());
            }
        }
        return list;
    }

    /**
     * In this fragment's own listener, tapping an attachment means asking to delete it.
     */
    @Override
    public void onAttachmentClicked(Attachment attachment) {
        confirmDeleteAttachment(attachment);
    }

    @Override
    public void onRetryRequested() {
        reloadFolders();
    }

    /**
     * A denial shows a message. A grant continues only the picker request that asked for it: 2345
     * opens documents and 2346 opens images. Other codes, such as 1 and 69, are not acted on after
     * a grant.
     */
    @Override
    public void onPermissionResult(int requestCode, boolean result) {
        if (!result) {
            showMessage("Camera and Storage permission required for viewing/adding resources!!");
        } else {
            if (requestCode == 2345) {
                pickDocuments();
            } else if (requestCode == 2346) {
                pickImages();
            }
        }
    }

    @Override
    public void onStorageRetry() {
        checkStoragePermission();
    }


    @Override
    public void onSheetAction(MyBottomSheetDTO data, String tag) {
        // Any other tag is ignored. The sheet is dismissed before acting so a picker or dialog
        // opens on a clear screen.
        switch (tag) {
            case "ADD_STUDY_MATERIAL_SHEET": {
                bottomSheetMenu.dismiss();
                switch (data.getAction()) {
                    // Actions 1 to 3 need camera and storage permission first; a missing
                    // permission triggers a request whose code decides what onPermissionResult
                    // opens afterwards.
                    case 1:
                        if (hasPermission(Manifest.permission.CAMERA) &&
                                hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            openNewFolder(1, null);
                        } else {
                            requestPermissions(1,
                                    presenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA));
                        }
                        break;
                    case 2:
                        if (hasPermission(Manifest.permission.CAMERA) &&
                                hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            pickImages();
                        } else {
                            requestPermissions(2346,
                                    presenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA));
                        }
                        break;
                    case 3:
                        if (hasPermission(Manifest.permission.CAMERA) &&
                                hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            pickDocuments();
                        } else {
                            requestPermissions(2345,
                                    presenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA));
                        }
                        break;
                    // A new link starts empty and inactive; edits come through the options menu
                    // instead.
                    case 4:
                        showExternalLinkDialog("", false);
                        break;
                }
            }
            break;
        }
    }

    @Override
    public String getBatchCode() {
        // Falls back to a fixed label when there is no batch or code, so analytics and the adapter
        // always get a non-null string.
        return (batch != null && batch.getBatchCode() != null) ? batch.getBatchCode() : "Free Study Material ";
    }

    /**
     * Opens the photo picker, allowing up to 20 items and starting with none selected; results
     * return through onActivityResult.
     */
    public final void pickImages() {
        ArrayList<Uri> media = new ArrayList<>();
        FilePickerBuilder.Companion.getInstance().setMaxCount(20).setSelectedFiles(media).enableDocSupport(true).sortDocumentsBy(SortingTypes.NAME).setActivityTheme(R.style.FilePickerTheme).pickPhoto(this);
    }

    /**
     * Same limits as pickImages, but opens the document picker.
     */
    public final void pickDocuments() {
        ArrayList<Uri> docs = new ArrayList<>();
        FilePickerBuilder.Companion.getInstance().setMaxCount(20).setSelectedFiles(docs).enableDocSupport(true).sortDocumentsBy(SortingTypes.NAME).setActivityTheme(R.style.FilePickerTheme).pickFile(this);
    }

    /**
     * The owner check uses -1 as the owner id when there is no batch; otherwise a teacher needs
     * co-owner settings whose study-material flag equals YES.
     */
    public final boolean hasEditPermission() {
        return presenter.isOwner(batch != null ? batch.getOwnerId() : -1) ||
                (presenter.isTeacher() && coownerSettings != null &&
                        coownerSettings.getStudyMaterialPermission() == ChatConstants.YesNoFlag.YES.getValue());
    }



    public void setCoownerSettings(BatchCoownerSettings settings) {
        this.coownerSettings = settings;
    }

    /**
     * Replaces the list without recomputing hasSelectedTags; onActivityResult recomputes it right
     * after calling this.
     */
    public void setSelectedTags(ArrayList<NameId> selectedTags) {
        this.selectedTags = selectedTags;
    }
}
