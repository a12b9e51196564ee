/*
 * Read-only record of one paid installment, filled by deserialisation; the student is reduced to a
 * name and the receipt to a date string and url.
 */
package co.valmera.app.data.model.payments.transactions;

/** A paid fee installment. taxType 1 adds taxValue percent to the discounted amount, 0 adds none. */
public class FeeTransaction {
    private int id;
    private int userFeeId;
    private String transactionName;
    private int instalmentNumber;
    private Student student;
    private String paymentMode;
    /**
     * The amount the tax rule applies to: with taxType 1 and taxValue 18, 1000 becomes 1000 + 180
     * = 1180; with taxType 0 it stays 1000.
     */
    private double discountedAmount;
    private int taxType;
    private double taxValue;
    private String receiptDate;
    private String remarks;
    private String receiptUrl;

    public int getId() {
        return id;
    }

    public int getUserFeeId() {
        return userFeeId;
    }

    public String getTransactionName() {
        return transactionName;
    }

    public int getInstalmentNumber() {
        return instalmentNumber;
    }

    public Student getStudent() {
        return student;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public double getDiscountedAmount() {
        return discountedAmount;
    }

    public int getTaxType() {
        return taxType;
    }

    public double getTaxValue() {
        return taxValue;
    }

    public String getReceiptDate() {
        return receiptDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getReceiptUrl() {
        return receiptUrl;
    }

    /**
     * Nested student holding just the name to show.
     */
    public static class Student {
        private String name;

        public String getName() {
            return name;
        }
    }
}
