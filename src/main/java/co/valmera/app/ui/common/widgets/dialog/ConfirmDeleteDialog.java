/*
 * Builds a confirmation dialog from four strings kept in the fragment arguments and hides the
 * layout's icon. Both buttons only call the listener, and the listener decides whether to dismiss.
 * The strings survive recreation through the arguments, but the listener lives only in a field.
 */
package co.valmera.app.ui.common.widgets.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.ui.common.helpers.listeners.ConfirmDeleteListener;
import co.valmera.imperial.R;

/** Asks to confirm a destructive action; the listener decides what each button does. */
public class ConfirmDeleteDialog extends DialogFragment {
    /**
     * Tag to pass when showing the dialog through a FragmentManager, so the shown instance can be
     * looked up again.
     */
    public static final String TAG = "ConfirmDeleteDialog";
    /**
     * Not saved in the arguments, so a recreated instance has no listener until setListener is
     * called again.
     */
    private ConfirmDeleteListener listener;

    /**
     * The parameter order is negative, positive, message, title; swapping any two still compiles
     * and shows the wrong text.
     */
    public static ConfirmDeleteDialog newInstance(String negativeText, String positiveText, String message, String title) {
        Bundle args = new Bundle();
        args.putString("negative", negativeText);
        args.putString("positive", positiveText);
        args.putString("message", message);
        args.putString("title", title);
        ConfirmDeleteDialog dialog = new ConfirmDeleteDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(ConfirmDeleteListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        // requireArguments throws for an instance not built by newInstance.
        Bundle args = requireArguments();
        // The layout is shared with ConfirmDialog, which shows an icon; this dialog hides it.
        view.findViewById(R.id.iv_icon).setVisibility(View.GONE);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(args.getString("title"));
        // Only a null title hides the view; an empty string leaves an empty title visible.
        title.setVisibility(args.getString("title") == null ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_message)).setText(args.getString("message"));
        Button positive = view.findViewById(R.id.btn_positive);
        positive.setText(args.getString("positive"));
        // Neither button dismisses the dialog; the listener has to.
        positive.setOnClickListener(v -> listener.onConfirm());
        Button negative = view.findViewById(R.id.btn_negative);
        negative.setText(args.getString("negative"));
        negative.setOnClickListener(v -> listener.onCancel());
        return view;
    }
}
