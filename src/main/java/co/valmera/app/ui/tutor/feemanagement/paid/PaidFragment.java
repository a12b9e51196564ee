/*
 * Shows a paged list of paid fee transactions under a cash, card and total summary. The user can
 * narrow the list by date range and by batch, search it by text, and open a details sheet for one
 * transaction. Each request goes out through the injected presenter, which answers through
 * showSummary, showTransactions, onBatchesLoaded and the refreshing methods. The applied filter
 * lives in fields that several listeners share: checkedRadioId, fromDate/toDate and
 * selectedBatchIds. The filter sheet edits its own controls, and only applying the filter,
 * finishing the custom date pickers or a refresh reloads the list. setupViews must run before
 * onViewReady, because the presenter and bound views are used there.
 */
package co.valmera.app.ui.tutor.feemanagement.paid;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.view.ViewCompat;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.PaidSummaryModel;
import co.valmera.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.valmera.imperial.R;

import co.valmera.app.data.analytics.Analytics;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment;
import co.valmera.app.ui.tutor.feemanagement.BatchFilterAdapter;
import co.valmera.app.utils.AppUtils;
import co.valmera.app.utils.CommonUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class PaidFragment extends BaseFragment implements PaidView, PaidAdapter.TransactionClickListener {

    /**
     * Id of the date radio button last applied. onFilterDialogShown checks it again each time the
     * sheet opens, and applyFilter, clearFilterSelection, refreshList, onFilterReset and
     * onEndDateSet overwrite it.
     */
    public int checkedRadioId;

    @BindView(R.id.tv_filter)
    public TextView tv_filter;

    @BindView(R.id.layout_search)
    public LinearLayout layout_search;

    /**
     * Batch ids sent with every summary and transaction fetch. They are copied from the adapter
     * only in applyFilter and onCustomDateClicked, and pushed back into the adapter when the sheet
     * opens. An empty set is passed as is.
     */
    public HashSet<Integer> selectedBatchIds = new HashSet<>();

    @BindView(R.id.search_view)
    public SearchView search_view;

    /**
     * Replaced on every non-empty keystroke, because a cancelled Timer cannot schedule again. Only
     * the last query typed within 500 ms reaches the presenter.
     */
    public Timer searchTimer;

    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;

    public boolean isStudentParent;

    @BindView(R.id.search_layout)
    public View searchLayout;

    @BindView(R.id.tv_search)
    public TextView tv_search;

    @BindView(R.id.ll_header)
    public View llHeader;

    @BindView(R.id.tv_total_amount)
    public TextView tv_total_amount;

    @BindView(R.id.tv_cash_amount)
    public TextView tv_cash_amount;

    @BindView(R.id.tv_card_amount)
    public TextView tv_card_amount;

    @BindView(R.id.tv_no_transactions)
    public TextView tv_no_transactions;

    @BindView(R.id.rv_paid)
    public RecyclerView recyclerPaid;

    public PaidAdapter paidAdapter;

    @BindView(R.id.nested_scroll_view)
    public NestedScrollView nestedScrollView;

    public TextView tvName;

    public TextView tvInstallment;

    public TextView tvPaymentMode;

    public TextView tvAmount;

    public TextView tvReceiptDate;

    public TextView tvNotes;

    public TextView tvDownloadReceipt;

    public TextView tvViewRecord;

    public SimpleDateFormat dateFormat;

    public Calendar startDate;

    public Calendar endDate;

    public BottomSheetDialog detailsDialog;

    public BottomSheetDialog filterDialog;

    public BatchFilterAdapter batchFilterAdapter;

    public RecyclerView batchesRecycler;

    public RadioButton allRadioButton;

    public TextView viewMoreLess;

    /**
     * Bound to the looper of the thread that constructs the fragment. TimerTask.run executes on
     * the Timer's own thread, so search work is posted through this handler before it touches the
     * presenter or views.
     */
    public final Handler handler = new Handler();

    @Inject
    public PaidPresenter<PaidView> presenter;

    /**
     * Mirrors whether the adapter reports every batch as selected, and picks the SELECT ALL or
     * DESELECT ALL label.
     */
    public boolean allSelected = false;

    /**
     * Date bounds formatted with dateFormat, where null means unbounded. The radio listener and
     * onEndDateSet write them; applyFilter and paging in loadMoreIfAtBottom read them.
     */
    public String fromDate = null, toDate = null;

    /**
     * The flag is stored under the same key that onViewReady reads back, so the fragment must be
     * built here.
     */
    public static PaidFragment newInstance(boolean isStudentParent) {
        PaidFragment fragment = new PaidFragment();
        Bundle args = new Bundle();
        args.putBoolean("param_is_student_parent", isStudentParent);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paid, container, false);
        setupViews(view);
        return view;
    }

    public final void setupViews(View view) {
        // Binds the @BindView fields before anything reads them, and hands the unbinder to the
        // base class. The presenter is attached next so its callbacks have a view to reach.
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.onAttach(this);

        bindChildViews((ViewGroup) view);
    }

    @Override
    public void onViewReady(View view) {
        // Relies on newInstance having set the arguments, since getArguments() is null otherwise.
        isStudentParent = getArguments().getBoolean("param_is_student_parent");

        // Uses the pattern from resources with Locale.ENGLISH, so the formatted bounds do not
        // change with the device language.
        dateFormat = new SimpleDateFormat(getString(R.string.date_format), Locale.ENGLISH);
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();

        setupSearch();

        paidAdapter = new PaidAdapter(getContext(), new ArrayList<>(), this, isStudentParent);
        recyclerPaid.setAdapter(paidAdapter);
        recyclerPaid.setLayoutManager(new LinearLayoutManager(getContext()));
        // The recycler sits inside a NestedScrollView with its own nested scrolling turned off.
        // The outer view scrolls, so the end of the list is found from that view's scroll
        // position.
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(this::loadMoreIfAtBottom);
        ViewCompat.setNestedScrollingEnabled(recyclerPaid, false);


        batchFilterAdapter = new BatchFilterAdapter();
        // Must run before the next line, because it assigns allRadioButton.
        setupFilterDialog();
        checkedRadioId = allRadioButton.getId();

        // First page with no date bounds and the still-empty batch set.
        loadTransactions(null, null, false);

        setupDetailsDialog();

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the swipe spinner at once. The presenter may turn it back on through
                // showRefreshing while refreshList loads.
                swipe_refresh_layout.setRefreshing(false);
                refreshList();
            }
        });

        searchTimer = new Timer();

        tv_filter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter_color_primary_14dp, 0);

        // Loads the batch choices for the filter sheet; the result arrives in onBatchesLoaded.
        presenter.fetchBatches(presenter.getUserId());

    }

    /**
     * With refreshList true, paging is reset and the adapter cleared, so the fetched page replaces
     * the old rows. With false, as in loadMoreIfAtBottom, the next page is appended. The summary
     * is fetched on every call, including page loads. The parameters shadow the Calendar fields of
     * the same names.
     */
    public final void loadTransactions(String startDate, String endDate, boolean refreshList) {
        if (refreshList) {
            presenter.resetPaging();
            paidAdapter.clearTransactions();
        }
        presenter.fetchPaidSummary(startDate, endDate, presenter.getUserId(), selectedBatchIds);
        presenter.fetchPaidTransactions(startDate, endDate, presenter.getUserId(), selectedBatchIds);
    }

    private boolean isAllSelected() {
        return allSelected;
    }


    public final void setupFilterDialog() {
        filterDialog = new BottomSheetDialog(getContext());
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_payment_filters, null);


        TextView tv_heading = view.findViewById(R.id.tv_heading);
        TextView tv_batches_count = view.findViewById(R.id.tv_batches_count);
        TextView btn_apply_payment_filter = view.findViewById(R.id.btn_apply_payment_filter);
        TextView tv_select_all = view.findViewById(R.id.tv_select_all);
        TextView tv_clear_all = view.findViewById(R.id.tv_clear_all);
        RadioGroup radioGroup = view.findViewById(R.id.radio_group);
        LinearLayout ll_batches_filter = view.findViewById(R.id.ll_batches_filter);
        // Students and parents get no batch section, so for them only the date choice applies.
        if (presenter.isStudent() || presenter.isParent()) {
            ll_batches_filter.setVisibility(View.GONE);
        } else {
            ll_batches_filter.setVisibility(View.VISIBLE);
        }
        ImageView iv_close = view.findViewById(R.id.iv_close);


        tv_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles from the cached flag. The label and flag change at once, while the
                // adapter call is posted to run on a later pass of the handler's looper.
                if (isAllSelected()) {
                    new Handler().post(() -> deselectAllBatches());
                    tv_select_all.setText("SELECT ALL");
                    setAllSelected(false);
                } else {
                    new Handler().post(() -> selectAllBatches());
                    tv_select_all.setText("DESELECT ALL");
                    setAllSelected(true);
                }
            }

            private void selectAllBatches() {
                batchFilterAdapter.selectAll();
            }

            private void deselectAllBatches() {
                batchFilterAdapter.deselectAll();
            }
        });

        // Resets only the sheet's controls; nothing reloads until apply.
        tv_clear_all.setOnClickListener((View v) -> clearFilterSelection(radioGroup, v));


        // Keeps the count label and the select-all label in step when single batches are tapped
        // inside the adapter.
        batchFilterAdapter.setSelectionListener(new BatchFilterAdapter.SelectionListener() {
            @Override
            public void onSelectionCountChanged(int itemCount) {
                tv_batches_count.setText(CommonUtils.getBatchesSelectedText(requireContext(), itemCount));
            }

            @Override
            public void onAllSelectionChanged(boolean isAllSelected) {
                setAllSelected(isAllSelected);
                if (isAllSelected) {
                    tv_select_all.setText("DESELECT ALL");
                } else {
                    tv_select_all.setText("SELECT ALL");
                }
            }
        });

        batchesRecycler = view.findViewById(R.id.rv_batches);
        batchesRecycler.setNestedScrollingEnabled(false);
        batchesRecycler.setAdapter(batchFilterAdapter);

        viewMoreLess = view.findViewById(R.id.tv_view_more_less);
        viewMoreLess.setOnClickListener((View v) -> toggleViewMore(v));

        // radio_btn_zero through radio_btn_three become All, Last 7 days, Last 14 days and Custom
        // Date. onFilterRadioChanged switches on these same ids.
        allRadioButton = view.findViewById(R.id.radio_btn_zero);
        RadioButton oneRadioButton = view.findViewById(R.id.radio_btn_one);
        RadioButton twoRadioButton = view.findViewById(R.id.radio_btn_two);
        RadioButton threeRadioButton = view.findViewById(R.id.radio_btn_three);


        tv_heading.setText("Filter");
        allRadioButton.setText("All");
        oneRadioButton.setText("Last 7 days");
        twoRadioButton.setText("Last 14 days");
        threeRadioButton.setText("Custom Date");


        // A checked change rewrites fromDate/toDate at once, but the list reloads only on apply.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onFilterRadioChanged(group, checkedId));

        // Fires on every tap, even when Custom is already checked, so the user can pick a new
        // range. The checked-change listener would stay silent in that case.
        threeRadioButton.setOnClickListener((View v) -> onCustomDateClicked(v));

        // On each show the sheet is rebuilt from the applied state, not from what was last left in
        // it.
        filterDialog.setOnShowListener(dialog -> onFilterDialogShown(tv_select_all, radioGroup, tv_batches_count, dialog));

        iv_close.setOnClickListener(v -> onFilterCloseClicked(v));

        btn_apply_payment_filter.setOnClickListener((View v) -> applyFilter(radioGroup, v));
        filterDialog.setContentView(view);
    }

    private boolean setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        return this.allSelected;
    }

    private void applyFilter(RadioGroup radioGroup, View v) {
        // Commits the radio choice and the adapter's batches, then reloads the first page with the
        // current fromDate/toDate.
        checkedRadioId = radioGroup.getCheckedRadioButtonId();
        selectedBatchIds.clear();
        selectedBatchIds.addAll(batchFilterAdapter.getSelectedBatchIds());
        loadTransactions(fromDate, toDate, true);
        filterDialog.dismiss();
    }

    private void clearFilterSelection(RadioGroup radioGroup, View
            v) {

        // If All was not already checked, the check below fires the group listener, which sets
        // fromDate/toDate to null. selectedBatchIds stays unchanged until apply.
        batchFilterAdapter.clearSelection();
        checkedRadioId = allRadioButton.getId();
        try {
            radioGroup.check(checkedRadioId);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * This path never reaches applyFilter, so the current batch picks replace selectedBatchIds
     * here. The reload happens in onEndDateSet.
     */
    private void onCustomDateClicked(View v) {
        selectedBatchIds.clear();
        selectedBatchIds.addAll(batchFilterAdapter.getSelectedBatchIds());
        // Starts the chain: onStartDateSet sets startDate and opens the end picker, and
        // onEndDateSet reloads the list.
        showStartDatePicker();
        filterDialog.dismiss();
    }

    private void onFilterCloseClicked(View v) {
        filterDialog.dismiss();
    }

    private void toggleViewMore(View v) {
        // The toggle compares against the label text, so these strings must match the ones set in
        // onFilterDialogShown and onBatchesLoaded.
        if (viewMoreLess.getText().toString().equals("VIEW MORE")) {
            viewMoreLess.setText("VIEW LESS");
        } else {
            viewMoreLess.setText("VIEW MORE");
        }
        batchFilterAdapter.toggleExpanded();
    }

    private void onFilterDialogShown(TextView tv_select_all, RadioGroup radioGroup, TextView tv_batches_count, DialogInterface dialog) {
        if (allSelected) {
            tv_select_all.setText("DESELECT ALL");
        } else {
            tv_select_all.setText("SELECT ALL");
        }
        // Clears and then reloads the adapter with the applied ids, so taps made in a sheet closed
        // without applying are dropped.
        batchFilterAdapter.clearSelection();
        batchFilterAdapter.setSelectedBatchIds(selectedBatchIds);

        // The sheet always reopens collapsed, in step with the VIEW MORE label set below.
        if (batchFilterAdapter.isExpanded()) {
            batchFilterAdapter.toggleExpanded();
        }

        try {
            // Restores the applied radio. If a different one was left checked, the listener fires
            // again and recomputes the bounds. For example, Last 7 days is counted back from the
            // current time.
            radioGroup.check(checkedRadioId);
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        viewMoreLess.setText("VIEW MORE");
        tv_batches_count.setText(CommonUtils.getBatchesSelectedText(requireContext(), selectedBatchIds.size()));
    }

    private void onFilterRadioChanged(RadioGroup group, int checkedId) {

        // For the relative choices, startDate is the current time minus 7 or 14 calendar days and
        // endDate is the current time. Both keep the time of day, and both are formatted into
        // fromDate/toDate. All clears both bounds.
        switch (checkedId) {
            case R.id.radio_btn_zero:
                //All
                fromDate = null;
                toDate = null;
                break;
            case R.id.radio_btn_two:
                //Last 14 days
                startDate.setTimeInMillis(System.currentTimeMillis());
                startDate.add(Calendar.DAY_OF_YEAR, -14);

                endDate.setTimeInMillis(System.currentTimeMillis());

                fromDate = dateFormat.format(startDate.getTime());

                toDate = dateFormat.format(endDate.getTime());

                break;
            case R.id.radio_btn_one:
                //Last 7 days
                startDate.setTimeInMillis(System.currentTimeMillis());
                startDate.add(Calendar.DAY_OF_YEAR, -7);

                endDate.setTimeInMillis(System.currentTimeMillis());

                fromDate = dateFormat.format(startDate.getTime());

                toDate = dateFormat.format(endDate.getTime());


                break;
            case R.id.radio_btn_three:
                //Custom
                filterDialog.dismiss();
                break;

        }
    }

    public final void setupSearch() {
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        // Tutors are told they can also search by name.
        if (presenter.isTutor()) {
            tv_search.setText("Search by Course or Name");
        } else {
            tv_search.setText("Search by Course");
        }
        search_view.setOnSearchClickListener((View v) -> onSearchOpened(v));
        search_view.setOnCloseListener(() -> onSearchClosed());

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            public boolean onQueryTextChange(final String newText) {
                // An emptied query resets search and reloads, but only once the view has a
                // non-zero width. refreshList also returns the date choice to All.
                if (TextUtils.isEmpty(newText)) {
                    if (search_view.getWidth() > 0) {
                        presenter.setSearchQuery(null);
                        refreshList();
                    }
                } else {
                    // Debounce: typing "a" and then "ab" within 500 ms cancels the task for "a",
                    // so only "ab" is searched, 500 ms after the last key.
                    searchTimer.cancel();
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer thread, so the work is handed to the handler.
                            handler.post(() -> applySearchQuery(newText));
                        }

                        private void applySearchQuery(String newText) {
                            presenter.setSearchQuery(newText);
                            // refreshList resets the date filter to All, so a search always covers
                            // every date.
                            refreshList();
                        }
                    }, 500L);
                }
                // True for every change, marking the text change as handled here.
                return true;
            }
        });
    }

    private boolean onSearchClosed() {
        tv_search.setVisibility(View.VISIBLE);
        // Returning false lets SearchView run its default close behaviour.
        return false;
    }

    private void onSearchOpened(View v) {
        tv_search.setVisibility(View.GONE);
    }

    public final void setupDetailsDialog() {
        // Built once. Its views are cached in fields and rebound by bindTransactionDetails on each
        // tap.
        detailsDialog = new BottomSheetDialog(getContext());
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_paid_details, null);
        tvName = view.findViewById(R.id.tv_name);
        tvInstallment = view.findViewById(R.id.tv_installment);
        tvPaymentMode = view.findViewById(R.id.tv_payment_mode);
        tvAmount = view.findViewById(R.id.tv_amount);
        tvReceiptDate = view.findViewById(R.id.tv_receipt_date);
        tvNotes = view.findViewById(R.id.tv_notes);
        tvDownloadReceipt = view.findViewById(R.id.tv_download_receipt);
        tvViewRecord = view.findViewById(R.id.tv_view_record);

        detailsDialog.setContentView(view);
    }


    /**
     * Last step of the custom range; startDate was already set by onStartDateSet. Only year, month
     * and day are replaced. Custom Date becomes the applied choice that the sheet shows again.
     */
    private void onEndDateSet(int year, int month, int dayOfMonth) {
        checkedRadioId = R.id.radio_btn_three;
        // Time of day stays as it was in endDate, from its creation or its last relative filter.
        endDate.set(Calendar.YEAR, year);
        endDate.set(Calendar.MONTH, month);
        endDate.set(Calendar.DATE, dayOfMonth);

        fromDate = dateFormat.format(startDate.getTime());
        toDate = dateFormat.format(endDate.getTime());

        loadTransactions(fromDate, toDate, true);


    }

    private void onStartDateSet(int year, int month, int dayOfMonth) {
        // Only the date part changes, as with endDate in onEndDateSet.
        startDate.set(Calendar.YEAR, year);
        startDate.set(Calendar.MONTH, month);
        startDate.set(Calendar.DATE, dayOfMonth);

        showEndDatePicker();
    }

    public final void showEndDatePicker() {

        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setTitle("End Date");
        // Both pickers open on today and allow any day from the epoch up to now.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        datePickerFragment.setDate(year, month, dayOfMonth);
        datePickerFragment.setMinDate(0L);
        datePickerFragment.setMaxDate(System.currentTimeMillis());
        datePickerFragment.setOnDateSetListener(this::onEndDateSet);
        datePickerFragment.show(getFragmentManager(), DatePickerFragment.TAG);

    }

    public final void showStartDatePicker() {

        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setTitle("Start Date");
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        datePickerFragment.setDate(year, month, dayOfMonth);
        datePickerFragment.setMinDate(0L);
        datePickerFragment.setMaxDate(System.currentTimeMillis());
        datePickerFragment.setOnDateSetListener(this::onStartDateSet);
        datePickerFragment.show(getFragmentManager(), DatePickerFragment.TAG);

    }

    private void openInstallments(FeeTransaction transaction, View view) {
        FeeRecord paidRecord = new FeeRecord();
        // Only the id is set on the record passed to the installments screen.
        paidRecord.setId(transaction.getUserFeeId());

        Intent intent = new Intent(getActivity(), PaymentsInstallmentsActivity.class);
        intent.putExtra("param_fee_record", paidRecord);
        // The request code is matched in onActivityResult, where RESULT_OK refreshes the list.
        startActivityForResult(intent, 13222);

        detailsDialog.dismiss();
    }

    private void onDownloadReceiptClicked(FeeTransaction transaction, View view) {
        downloadReceipt(transaction);

        detailsDialog.dismiss();
    }


    @Override
    public void showSummary(PaidSummaryModel summary) {

        NumberFormat nf = AppUtils.getNumberFormat();

        // The casts drop fractions, so 1499.75 is shown as 1499 before formatting.
        int totalAmount = (int) summary.getPaidSummary().getTotalAmount();
        int cashAmount = (int) summary.getPaidSummary().getCashAmount();
        int cardAmount = (int) summary.getPaidSummary().getCardAmount();
        tv_total_amount.setText(nf.format(totalAmount));

        tv_cash_amount.setText(nf.format(cashAmount));

        tv_card_amount.setText(nf.format(cardAmount));

    }

    @Override
    public void showTransactions(ArrayList<FeeTransaction> transactions) {

        // Appends the page. The empty state is judged on the adapter's total, so an empty later
        // page keeps earlier rows and the header visible.
        paidAdapter.addTransactions(transactions);

        if (paidAdapter.getItemCount() < 1) {
            tv_no_transactions.setVisibility(View.VISIBLE);
            llHeader.setVisibility(View.GONE);
        } else {
            tv_no_transactions.setVisibility(View.GONE);
            llHeader.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBatchesLoaded(List<BatchList> batchList) {
        batchFilterAdapter.setBatches(batchList);
        // The toggle appears only above five batches: six shows it, five hides it. Each batch load
        // resets the label to VIEW MORE.
        viewMoreLess.setVisibility(batchList.size() > 5 ? View.VISIBLE : View.GONE);
        viewMoreLess.setText("VIEW MORE");

    }

    /**
     * setChecked on allRadioButton goes through the group listener, so fromDate/toDate become
     * null; All is applied and the first page reloads.
     */
    @Override
    public void onFilterReset() {

        // The summary is fetched here without dates, and loadTransactions below fetches it again.
        presenter.fetchPaidSummary(null, null, presenter.getUserId(), selectedBatchIds);
        checkedRadioId = allRadioButton.getId();
        allRadioButton.setChecked(true);
        loadTransactions(null, null, true);
        setDataLoaded(true);
    }

    private void loadMoreIfAtBottom() {
        View view = nestedScrollView.findViewById(R.id.rv_paid);

        // diff is zero when the recycler's bottom lines up with the bottom of the visible area.
        // For example, bottom 2400, height 800 and scrollY 1600 give 0, so the next page loads;
        // scrollY 1599 gives 1 and nothing loads. The presenter checks keep one request in flight
        // and stop after the last page.
        int diff = (view.getBottom() - (nestedScrollView.getHeight() + nestedScrollView
                .getScrollY()));
        if (diff == 0 && !presenter.isLoading() && presenter.hasMoreItems()) {
            // Load more total items here

            loadTransactions(fromDate, toDate, false);
        }
    }

    /**
     * Reloads the first page with All applied. When All is not checked yet, checking it clears
     * fromDate/toDate through the radio listener.
     */
    public final void refreshList() {
        presenter.fetchPaidSummary(null, null, presenter.getUserId(), selectedBatchIds);
        checkedRadioId = allRadioButton.getId();

        // Checking All when it is not yet checked clears the bounds through the listener. When it
        // is already checked no event fires, so the bounds are cleared here by hand.
        if (allRadioButton.isChecked()) {
            fromDate = null;
            toDate = null;
            loadTransactions(null, null, true);
        } else {
            allRadioButton.setChecked(true);
            loadTransactions(null, null, true);
        }
    }


    @Override
    public void showRefreshing() {
        // Each guard changes the spinner only when its state actually differs.
        if (!swipe_refresh_layout.isRefreshing()) {
            swipe_refresh_layout.setRefreshing(true);
        }
    }

    @Override
    public void hideRefreshing() {
        if (swipe_refresh_layout.isRefreshing()) {
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    @Override
    public void onPermissionResult(int permissionConstant, boolean isGranted) {
        // Request code 3 matches downloadReceipt. A grant shows nothing and does not restart the
        // download, so the user taps again.
        if (permissionConstant == 3 && !isGranted) {
            showToast("Storage permission required for downloading receipt !!");
        }
    }

    public final void downloadReceipt(FeeTransaction feeTransaction) {
        // No receipt URL shows an error. Otherwise the storage permission is checked, and the URL
        // goes to the download service inside a nested bundle under param_bundle.
        if (!TextUtils.isEmpty(feeTransaction.getReceiptUrl())) {
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Intent intent = new Intent(getActivity(), DownloadPaymentReceiptService.class);
                Bundle bundle = new Bundle();
                bundle.putString("param_download_url", feeTransaction.getReceiptUrl());
                intent.putExtra("param_bundle", bundle);
                getActivity().startService(intent);
                showToast("Receipt is being downloaded!!\nCheck notification");
            } else {
                // The answer comes back through onPermissionResult with the same code 3.
                requestPermissions(3, presenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            }
        } else {
            showError("Receipt not available currently !!");
        }
    }

    @Override
    public void onTransactionClicked(FeeTransaction transaction) {
        // Null until onViewReady has built the sheet, so taps before that are ignored.
        if (detailsDialog != null) {
            HashMap<String, Object> customProps = new HashMap<>();
            customProps.put("transactionId", transaction.getId());
            customProps.put("transactionName", transaction.getTransactionName());
            customProps.put("tabName", "PAID");

            Analytics.AnalyticsEvents.trackTransactionClicked(requireContext(), customProps);

            // Binds the views before showing the sheet, so it never shows the previous
            // transaction.
            bindTransactionDetails(transaction);
            detailsDialog.show();
        }
    }

    public final void bindTransactionDetails(FeeTransaction feeTransaction) {
        // Students and parents see the transaction name. Tutors see the student's name, and the
        // transaction name is moved into the installment line.
        if (isStudentParent) {
            tvName.setText(feeTransaction.getTransactionName());
            tvInstallment.setText(String.format(Locale.ENGLISH, "Installment - %d", feeTransaction.getInstalmentNumber()));
        } else {
            tvName.setText(feeTransaction.getStudent().getName());
            tvInstallment.setText(String.format(Locale.ENGLISH, "%s Installment - %d", feeTransaction.getTransactionName(),
                    feeTransaction.getInstalmentNumber()));
        }
        tvPaymentMode.setText(String.format(Locale.ENGLISH, "Paid by %s", feeTransaction.getPaymentMode()));

        // Shows the discounted amount with tax applied, to two decimals after the rupee symbol.
        double amount = CommonUtils.getAmountAfterTax(feeTransaction.getDiscountedAmount(), feeTransaction.getTaxType(), feeTransaction.getTaxValue());

        tvAmount.setText(String.format(Locale.ENGLISH, "%s%.2f", getString(R.string.rupee_symbol), amount));
        // Converts the receipt date between the two patterns kept in string resources.
        tvReceiptDate.setText(CommonUtils.formatDate(feeTransaction.getReceiptDate(), getString(R.string.date_format_Z_gmt),
                getString(R.string.date_format_day_month_year_slash)));
        if (!TextUtils.isEmpty(feeTransaction.getRemarks())) {
            tvNotes.setVisibility(View.VISIBLE);
            tvNotes.setText(String.format(Locale.ENGLISH, "%s%s", "Notes: ", feeTransaction.getRemarks()));
        } else {
            tvNotes.setVisibility(View.GONE);
        }

        // Listeners are set again on each bind so they capture the transaction now on screen.
        tvDownloadReceipt.setOnClickListener((View v) -> onDownloadReceiptClicked(feeTransaction, v));

        // Only tutors get the link to the installments screen.
        if (isStudentParent) {
            tvViewRecord.setVisibility(View.GONE);

        } else {
            tvViewRecord.setVisibility(View.VISIBLE);
            tvViewRecord.setOnClickListener((View v) -> openInstallments(feeTransaction, v));
        }
    }


    /**
     * Detaching stops late presenter callbacks from reaching destroyed views. Cancelling the search
     * timer and removing handler messages drop a debounced search still waiting to run.
     */
    @Override
    public void onDestroy() {

        if (presenter != null) {
            presenter.onDetach();
        }

        if (searchTimer != null) searchTimer.cancel();
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }


    @OnClick(R.id.layout_search)
    public void onSearchClicked() {

        // Opens an iconified search view programmatically; the hint is hidden, just as
        // onSearchOpened does.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only a successful return from the installments screen reloads; cancellation leaves the
        // list as it is.
        if (requestCode == 13222 && resultCode == Activity.RESULT_OK) {
            refreshList();
        }

    }

    @OnClick(R.id.tv_filter)
    public void onFilterClicked() {
        HashMap<String, Object> customProps = new HashMap<>();

        customProps.put("tabName", "PAID");

        Analytics.AnalyticsEvents.trackFilterClicked(requireContext(), customProps);
        // Null only before onViewReady has run setupFilterDialog.
        if (filterDialog != null) {
            filterDialog.show();
        }
    }


}
