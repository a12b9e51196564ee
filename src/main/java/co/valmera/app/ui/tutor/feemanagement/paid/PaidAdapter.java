/*
 * Binds fee transactions to item_paid_transaction rows and reports a tapped row to the listener
 * given at construction. Pages are appended with addTransactions and dropped with
 * clearTransactions, both acting on the caller's own list.
 */
package co.valmera.app.ui.tutor.feemanagement.paid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.utils.AppUtils;
import co.valmera.imperial.R;

/** Paid transactions: the fee's name (tutors also see the student's), installment and amount. */
public class PaidAdapter extends RecyclerView.Adapter<PaidAdapter.Holder> {
    private final Context context;
    /**
     * Kept by reference, so clearTransactions and addTransactions change the caller's list too.
     */
    private final ArrayList<FeeTransaction> transactions;
    private final TransactionClickListener listener;
    /**
     * When true, the first line repeats the fee's name; when false, it shows the student's name,
     * so getStudent must then be non-null.
     */
    private final boolean isStudentParent;

    public interface TransactionClickListener {
        void onTransactionClicked(FeeTransaction transaction);
    }

    public PaidAdapter(Context context, ArrayList<FeeTransaction> transactions, TransactionClickListener listener, boolean isStudentParent) {
        this.context = context;
        this.transactions = transactions;
        this.listener = listener;
        this.isStudentParent = isStudentParent;
    }

    public void clearTransactions() {
        transactions.clear();
        notifyDataSetChanged();
    }

    public void addTransactions(ArrayList<FeeTransaction> page) {
        transactions.addAll(page);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_paid_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FeeTransaction transaction = transactions.get(position);
        holder.name.setText(isStudentParent ? transaction.getTransactionName() : transaction.getStudent().getName());
        // E.g. Tuition and 2 give "Tuition - Installment 2"; Locale.ENGLISH keeps the digits
        // Western.
        holder.detail.setText(String.format(Locale.ENGLISH, "%s - Installment %d", transaction.getTransactionName(), transaction.getInstalmentNumber()));
        // The int cast drops any fraction before Indian grouping, e.g. 125000.9 shows as 1,25,000
        // after the rupee_symbol text.
        holder.amount.setText(context.getString(R.string.rupee_symbol) + AppUtils.getNumberFormat().format((int) transaction.getDiscountedAmount()));
        // The listener is called without a null check, so it must not be null.
        holder.itemView.setOnClickListener(v -> listener.onTransactionClicked(transaction));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, detail, amount;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            detail = view.findViewById(R.id.tv_detail);
            amount = view.findViewById(R.id.tv_amount);
        }
    }
}
