package co.valmera.app.ui.tutor.feemanagement.paid;

import java.util.HashSet;

import co.valmera.app.ui.base.BasePresenter;

/** Paid fee transactions and their totals, filtered by dates, batches and a search, in pages. */
public interface PaidPresenter<V extends PaidView> extends BasePresenter<V> {
    int getUserId();

    void fetchBatches(int userId);

    void resetPaging();

    void fetchPaidSummary(String fromDate, String toDate, int userId, HashSet<Integer> batchIds);

    void fetchPaidTransactions(String fromDate, String toDate, int userId, HashSet<Integer> batchIds);

    boolean isStudent();

    boolean isParent();

    void setSearchQuery(String query);

    boolean isLoading();

    boolean hasMoreItems();
}
