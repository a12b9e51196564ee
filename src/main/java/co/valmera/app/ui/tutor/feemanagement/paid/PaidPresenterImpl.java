/*
 * Loads paid fee transactions in pages of PAGE_SIZE, together with a summary and the batch list,
 * and pushes each result to the attached view on the ui scheduler. Paging state lives in page,
 * loading and moreItems: resetPaging starts again from page 1, each successful page moves page on,
 * and isLoading and hasMoreItems expose the rest. The search text set by setSearchQuery and the
 * batch ids joined by ids go with both the summary and the transaction requests.
 */
package co.valmera.app.ui.tutor.feemanagement.paid;

import android.text.TextUtils;

import java.util.HashSet;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.BasePresenterImpl;
import co.valmera.app.utils.ChatConstants.ParticipantRole;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;
import retrofit2.HttpException;

public class PaidPresenterImpl<V extends PaidView> extends BasePresenterImpl<V> implements PaidPresenter<V> {
    static final int PAGE_SIZE = 10;
    /**
     * Null until setSearchQuery is called; sent as is with every summary and page request.
     */
    private String searchQuery;
    /**
     * The 1-based page that the next request asks for.
     */
    private int page = 1;
    private boolean loading;
    private boolean moreItems = true;

    @Inject
    public PaidPresenterImpl(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public int getUserId() {
        return dataManager.getUserId();
    }

    @Override
    public void fetchBatches(int userId) {
        compositeDisposable.add(dataManager.getBatches(dataManager.getApiToken(), userId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> getView().onBatchesLoaded(response.getData()), this::handleApiError));
    }

    @Override
    public void resetPaging() {
        // Does not touch loading or stop a request that is already running.
        page = 1;
        moreItems = true;
    }

    @Override
    public void fetchPaidSummary(String fromDate, String toDate, int userId, HashSet<Integer> batchIds) {
        compositeDisposable.add(dataManager.getPaidSummary(dataManager.getApiToken(), fromDate, toDate, userId, ids(batchIds), searchQuery)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(summary -> getView().showSummary(summary), this::handleApiError));
    }

    /** A page of transactions; a date range the server refuses puts the filter back to All. */
    @Override
    public void fetchPaidTransactions(String fromDate, String toDate, int userId, HashSet<Integer> batchIds) {
        // Set before the request and cleared in both outcomes.
        loading = true;
        getView().showRefreshing();
        compositeDisposable.add(dataManager.getPaidTransactions(dataManager.getApiToken(), fromDate, toDate, userId, ids(batchIds), searchQuery, page, PAGE_SIZE)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    loading = false;
                    // A full page suggests more remain: 10 items keep moreItems true, while 7 set
                    // it false.
                    moreItems = response.getData().size() == PAGE_SIZE;
                    // Only a successful page advances, so a failed page is asked for again next
                    // time.
                    page++;
                    getView().hideRefreshing();
                    getView().showTransactions(response.getData());
                }, throwable -> {
                    loading = false;
                    getView().hideRefreshing();
                    handleApiError(throwable);
                    // Other failures, or requests without fromDate, only go through
                    // handleApiError.
                    if (fromDate != null && throwable instanceof HttpException && ((HttpException) throwable).code() == 400) getView().onFilterReset();
                }));
    }

    private static String ids(HashSet<Integer> batchIds) {
        // E.g. {3, 7} joins to "3,7" in the set's iteration order; null or empty gives null, not
        // an empty string.
        return batchIds == null || batchIds.isEmpty() ? null : TextUtils.join(",", batchIds);
    }

    @Override
    public boolean isStudent() {
        return dataManager.getUserType() == ParticipantRole.STUDENT.getValue();
    }

    @Override
    public boolean isParent() {
        return dataManager.getUserType() == ParticipantRole.PARENT.getValue();
    }

    @Override
    public void setSearchQuery(String query) {
        searchQuery = query;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasMoreItems() {
        return moreItems;
    }
}
