/*
 * Response body of getPaidSummary: base response fields plus data, holding total, cash and card
 * sums. The getter is getPaidSummary, but the field must stay named data because Gson maps JSON
 * keys to field names.
 */
package co.valmera.app.data.model.payments.transactions;

import co.valmera.app.data.model.base.BaseResponseModel;

/** The totals of the paid transactions that match a filter. */
public class PaidSummaryModel extends BaseResponseModel {
    private PaidSummary data;

    public PaidSummary getPaidSummary() {
        return data;
    }

    public static class PaidSummary {
        private double totalAmount;
        private double cashAmount;
        private double cardAmount;

        public double getTotalAmount() {
            return totalAmount;
        }

        public double getCashAmount() {
            return cashAmount;
        }

        public double getCardAmount() {
            return cardAmount;
        }
    }
}
