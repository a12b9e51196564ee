/*
 * Holds a title, a starting date and a min and max date set before showing, then builds a
 * DatePickerDialog from them. The chosen date is passed straight to the listener, which must be
 * set before a date is picked.
 */
package co.valmera.app.ui.common.dialogs.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/** A titled date picker within a min and max date. */
public class DatePickerFragment extends DialogFragment {
    public static final String TAG = "DatePickerFragment";
    private String title;
    /**
     * Month uses DatePickerDialog's 0-based numbering, so 0 is January, and it is sent back the
     * same way.
     */
    private int year, month, dayOfMonth;
    /**
     * Epoch milliseconds, passed unchanged to the DatePicker.
     */
    private long minDate, maxDate;
    private OnDateSetListener listener;

    public interface OnDateSetListener {
        void onDateSet(int year, int month, int dayOfMonth);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The lambda reads the listener at pick time, so it can be set after the dialog is built
        // but before a date is chosen.
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, y, m, d) -> listener.onDateSet(y, m, d), year, month, dayOfMonth);
        dialog.setTitle(title);
        // Each bound is applied every time the dialog is created, using whatever was stored by
        // then.
        dialog.getDatePicker().setMinDate(minDate);
        dialog.getDatePicker().setMaxDate(maxDate);
        return dialog;
    }
}
