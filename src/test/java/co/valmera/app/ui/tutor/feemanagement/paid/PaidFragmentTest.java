/*
 * Checks the paid fees fragment hosted in PaidFeesActivity: totals, the paged transaction list,
 * search, the filter sheet, the details pane, receipt downloads and the reload after installments.
 * open waits until the total is written and the presenter is idle, so each test starts from a
 * finished first page; later waits pair a row count with an idle presenter for the same reason.
 * Filters live in fragment fields (fromDate, toDate, the batch adapter's selected ids and the
 * sheet's radio buttons), and applying the sheet or picking dates reloads the list with them.
 * Several tests change backend.state() before or after opening, and the reloads must then pick
 * those changes up.
 */
package co.valmera.app.ui.tutor.feemanagement.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import co.valmera.app.AppTest;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment;
import co.valmera.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.valmera.app.utils.CommonUtils;
import co.valmera.imperial.R;

public class PaidFragmentTest extends AppTest {

    private PaidFragment open(String login) {
        signIn(login);
        PaidFeesActivity activity = start(PaidFeesActivity.class);
        PaidFragment fragment = (PaidFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Requiring both a written total and an idle presenter keeps tests from reading the list
        // while the first page is still arriving.
        await(() -> fragment.tv_total_amount.length() > 0 && !fragment.presenter.isLoading());
        return fragment;
    }

    /**
     * Counts rows through the adapter, so rows that are not laid out still count.
     */
    private static int rows(PaidFragment fragment) {
        return fragment.paidAdapter.getItemCount();
    }

    /**
     * Formats today minus the given days as yyyy-MM-dd in the default time zone, the form fromDate
     * and toDate are compared in; daysAgo(0) is today.
     */
    private static String daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());
    }

    @Test
    public void showsTotalsAndTransactionsOfEachRole() {
        PaidFragment tutor = open("asha");
        // asha's total of 30,500 is 10,000 in cash plus 20,500 by card, shown with grouping
        // commas.
        assertEquals("30,500", tutor.tv_total_amount.getText().toString());
        assertEquals("10,000", tutor.tv_cash_amount.getText().toString());
        assertEquals("20,500", tutor.tv_card_amount.getText().toString());
        assertEquals(3, rows(tutor));
        assertTrue(tutor.llHeader.isShown());
        assertEquals("Search by Course or Name", tutor.tv_search.getText().toString());

        PaidFragment student = open("meera");
        assertEquals(2, rows(student));
        assertTrue(texts(student.recyclerPaid).contains("Physics Term 1"));
        PaidFragment none = open("ravi");
        // ravi has no transactions, so the empty message shows and the header is hidden.
        assertTrue(none.tv_no_transactions.isShown());
        assertFalse(none.llHeader.isShown());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPages() {
        // Copies the first transaction twenty times with ids 100 to 119, giving 23 in all with the
        // 3 already there.
        for (int id = 100; id < 120; id++) {
            com.google.gson.JsonObject paid = backend.state().getAsJsonArray("transactions").get(0).getAsJsonObject().deepCopy();
            paid.addProperty("id", id);
            backend.state().getAsJsonArray("transactions").add(paid);
        }
        PaidFragment tutor = open("asha");
        // The first page holds 10 rows; each scroll to the end adds a page, so the count goes 10,
        // then 20, then 23 when the last 3 arrive.
        assertEquals(10, rows(tutor));
        for (int shown : new int[]{20, 23}) {
            scrollToEnd(tutor.nestedScrollView);
            await(() -> rows(tutor) == shown && !tutor.presenter.isLoading());
        }
    }

    @Test
    public void searchWaitsForTypingAndClearingReloads() {
        PaidFragment fragment = open("asha");
        fragment.search_view.setIconified(false);
        fragment.search_view.setQuery("kiran", false);
        // Typing does not filter at once: the count is still 3 right after, and drops to 1 only
        // after the wait.
        assertEquals(3, rows(fragment));
        await(() -> rows(fragment) == 1 && !fragment.presenter.isLoading());
        // With only kiran's payment matched, the total becomes 8,000.
        assertEquals("8,000", fragment.tv_total_amount.getText().toString());
        // Clearing the query in the presenter and refreshing brings back all 3 rows.
        fragment.presenter.setSearchQuery(null);
        fragment.refreshList();
        await(() -> rows(fragment) == 3);
    }

    @Test
    public void filterPresetsBatchesAndCustomDates() {
        PaidFragment fragment = open("asha");
        click(fragment.tv_filter);
        View sheet = fragment.filterDialog.findViewById(R.id.radio_group).getRootView();
        assertEquals(View.VISIBLE, fragment.viewMoreLess.getVisibility());
        ((RadioButton) sheet.findViewById(R.id.radio_btn_one)).setChecked(true);
        // The first preset spans the last 7 days up to today; the second moves the start back to
        // 14 days ago.
        assertEquals(daysAgo(7), fragment.fromDate);
        assertEquals(daysAgo(0), fragment.toDate);
        ((RadioButton) sheet.findViewById(R.id.radio_btn_two)).setChecked(true);
        assertEquals(daysAgo(14), fragment.fromDate);

        ((RadioButton) sheet.findViewById(R.id.radio_btn_zero)).setChecked(true);
        // selectAll marks all 6 batches and the sheet counts them; the selection is then cut to
        // batch 12 by editing the id set directly.
        fragment.batchFilterAdapter.selectAll();
        assertEquals("6 batches selected", ((android.widget.TextView) sheet.findViewById(R.id.tv_batches_count)).getText().toString());
        fragment.batchFilterAdapter.clearSelection();
        fragment.batchFilterAdapter.getSelectedBatchIds().add(12);
        click(sheet.findViewById(R.id.btn_apply_payment_filter));
        // Batch 12 alone has a single payment.
        await(() -> rows(fragment) == 1 && !fragment.presenter.isLoading());

        // Showing the sheet again puts back what was applied.
        fragment.batchFilterAdapter.selectAll();
        fragment.filterDialog.dismiss();
        click(fragment.tv_filter);
        assertEquals(1, fragment.batchFilterAdapter.getSelectedBatchIds().size());

        // Calendar months start at 0, so 11 is December: 20 December then 1 December puts the
        // start after the end, the range is refused with a message, the sheet falls back to all
        // dates, and batch 12's one row remains.
        click(sheet.findViewById(R.id.radio_btn_three));
        pickDate(fragment, 2026, 11, 20);
        pickDate(fragment, 2026, 11, 1);
        await(() -> fragment.allRadioButton.isChecked() && texts(fragment.requireActivity().getWindow().getDecorView()).contains("Start date is after end date."));
        await(() -> rows(fragment) == 1 && !fragment.presenter.isLoading());
    }

    @Test
    public void customRangeTakesTheSheetsBatchesStaysAppliedAndARefreshReturnsToAll() {
        PaidFragment fragment = open("asha");
        click(fragment.tv_filter);
        View sheet = fragment.filterDialog.findViewById(R.id.radio_group).getRootView();
        fragment.batchFilterAdapter.clearSelection();
        fragment.batchFilterAdapter.getSelectedBatchIds().add(12);
        click(sheet.findViewById(R.id.btn_apply_payment_filter));
        await(() -> rows(fragment) == 1 && !fragment.presenter.isLoading());

        // Batch 12 swapped for 7, then 20 Nov to 15 Dec: only batch 7's payment of 1 Dec.
        click(fragment.tv_filter);
        fragment.batchFilterAdapter.clearSelection();
        fragment.batchFilterAdapter.getSelectedBatchIds().add(7);
        click(sheet.findViewById(R.id.radio_btn_three));
        // Month 10 is November, so the range runs from 20 November to 15 December.
        pickDate(fragment, 2026, 10, 20);
        pickDate(fragment, 2026, 11, 15);
        await(() -> !fragment.presenter.isLoading());
        assertEquals(1, rows(fragment));
        assertTrue(texts(fragment.recyclerPaid).contains("Physics Term 1 - Installment 2"));

        // The sheet shown and closed again leaves the range applied.
        click(fragment.tv_filter);
        click(sheet.findViewById(R.id.iv_close));
        // Closing with the close icon leaves fromDate at the applied 2026-11-20.
        assertEquals("2026-11-20", fragment.fromDate);

        // Back from installments: all dates again, for batch 7.
        fragment.onActivityResult(13222, Activity.RESULT_OK, null);
        await(() -> rows(fragment) == 2 && !fragment.presenter.isLoading());
        assertTrue(fragment.allRadioButton.isChecked());
    }

    /**
     * Pending transactions run first so the picker fragment is attached and found by its tag; the
     * date is set on its dialog and confirmed with the positive button, with month counted from 0.
     */
    private static void pickDate(PaidFragment fragment, int year, int month, int day) {
        fragment.getParentFragmentManager().executePendingTransactions();
        DatePickerFragment picker = (DatePickerFragment) fragment.getParentFragmentManager().findFragmentByTag(DatePickerFragment.TAG);
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(year, month, day);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void detailsShowTheAmountWithTaxAndTheReceipt() {
        PaidFragment fragment = open("asha");
        tapRow(fragment, 2);
        assertEquals("Meera Shah", fragment.tvName.getText().toString());
        assertEquals("Physics Term 1 Installment - 1", fragment.tvInstallment.getText().toString());
        assertEquals("Paid by CASH", fragment.tvPaymentMode.getText().toString());
        // The amount includes 18 percent tax: 10000 plus 1800 gives 11800.00.
        assertEquals("₹11800.00", fragment.tvAmount.getText().toString());
        assertEquals("Notes: Paid at the desk", fragment.tvNotes.getText().toString());
        // With 0 as its second argument, getAmountAfterTax returns the amount unchanged, 10000.
        assertEquals(10000.0, CommonUtils.getAmountAfterTax(10000, 0, 18), 0);

        // Both storage permissions are granted first, so the receipt click starts the download
        // service and shows no prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(fragment.tvDownloadReceipt);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadPaymentReceiptService.class.getName(), service.getComponent().getClassName());
        // The service gets its arguments in a bundle under param_bundle, with a receipt url ending
        // in /receipts/1.pdf.
        assertTrue(service.getBundleExtra("param_bundle").getString("param_download_url").endsWith("/receipts/1.pdf"));
        assertEquals("Receipt is being downloaded!!\nCheck notification", ShadowToast.getTextOfLatestToast());

        tapRow(fragment, 1);
        click(fragment.tvDownloadReceipt);
        // The row at position 1 has no receipt, and the message appears only after a wait.
        await(() -> texts(fragment.requireActivity().getWindow().getDecorView()).contains("Receipt not available currently !!"));
    }

    @Test
    public void receiptNeedsStoragePermission() {
        PaidFragment fragment = open("meera");
        tapRow(fragment, 1);
        // For a student the view-record link is hidden.
        assertEquals(View.GONE, fragment.tvViewRecord.getVisibility());
        click(fragment.tvDownloadReceipt);
        click(button(latestDialog().getWindow().getDecorView(), "Deny"));
        assertEquals("Storage permission required for downloading receipt !!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewRecordOpensInstallmentsAndARefreshReloads() {
        PaidFragment fragment = open("asha");
        tapRow(fragment, 2);
        click(fragment.tvViewRecord);
        Intent record = shadowOf(app).getNextStartedActivity();
        assertEquals(PaymentsInstallmentsActivity.class.getName(), record.getComponent().getClassName());
        // The installments screen receives the fee record as a Serializable extra; this one has id
        // 31.
        assertEquals(31, ((FeeRecord) record.getSerializableExtra("param_fee_record")).getId());

        // With the first stored transaction removed, the reload after returning shows 2 rows and a
        // total 10,000 lower, at 20,500.
        backend.state().getAsJsonArray("transactions").remove(0);
        fragment.onActivityResult(13222, Activity.RESULT_OK, null);
        await(() -> rows(fragment) == 2 && "20,500".contentEquals(fragment.tv_total_amount.getText()));
    }

    /** Taps a transaction row (newest first). */
    private static void tapRow(PaidFragment fragment, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must be one that is on screen.
        click(fragment.recyclerPaid.findViewHolderForAdapterPosition(position).itemView);
    }
}
