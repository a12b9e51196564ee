/*
 * Callbacks that PaidPresenterImpl uses for the summary, each page of transactions, the batch
 * list, the refresh indicator, and a filter reset after a refused date range.
 */
package co.valmera.app.ui.tutor.feemanagement.paid;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.PaidSummaryModel;
import co.valmera.app.ui.base.BaseView;

public interface PaidView extends BaseView {
    void showSummary(PaidSummaryModel summary);

    void showTransactions(ArrayList<FeeTransaction> transactions);

    void onBatchesLoaded(List<BatchList> batchList);

    void onFilterReset();

    void showRefreshing();

    void hideRefreshing();
}
