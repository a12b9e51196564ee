/*
 * A dialog fragment with a title, one text field and two buttons, all built from the arguments
 * that newInstance packs. The listener is a plain field set through setListener, not part of the
 * arguments, so every instance needs it set before a button is tapped. Each button reads the
 * field's current text and hands it to the listener; neither closes the dialog, so the listener
 * decides that.
 */
package co.valmera.app.ui.common.helpers.dialogs;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.ui.common.helpers.listeners.LinkInputListener;
import co.valmera.imperial.R;

/** Asks for a link; the listener gets the text on either button. */
public class LinkInputDialog extends DialogFragment {
    public static final String TAG = "LinkInputDialog";
    private LinkInputListener listener;
    private EditText input;

    /**
     * Every setting goes into the arguments bundle, which the fragment keeps when the system
     * recreates it; onCreateView reads the values back by the same keys.
     */
    public static LinkInputDialog newInstance(String title, String negativeText, String positiveText, String hint, boolean multiLine, String text) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("negative", negativeText);
        args.putString("positive", positiveText);
        args.putString("hint", hint);
        args.putBoolean("multiLine", multiLine);
        args.putString("text", text);
        LinkInputDialog dialog = new LinkInputDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(LinkInputListener listener) {
        this.listener = listener;
    }

    /**
     * Works only after onCreateView has set input; before that the field is null.
     */
    public void setInputText(String text) {
        input.setText(text);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_link_input, container, false);
        Bundle args = requireArguments();
        ((TextView) view.findViewById(R.id.tv_title)).setText(args.getString("title"));
        input = view.findViewById(R.id.et_link);
        input.setHint(args.getString("hint"));
        input.setText(args.getString("text"));
        // Only a true flag replaces the input type; otherwise the layout's own type stays.
        if (args.getBoolean("multiLine")) input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        TextView negative = view.findViewById(R.id.btn_negative);
        negative.setText(args.getString("negative"));
        negative.setOnClickListener(v -> listener.onCancel(input.getText().toString()));
        TextView positive = view.findViewById(R.id.btn_positive);
        positive.setText(args.getString("positive"));
        // Submit trims and cancel does not: for "  a.com " onSubmit gets "a.com", while onCancel
        // gets the text as typed.
        positive.setOnClickListener(v -> listener.onSubmit(input.getText().toString().trim()));
        return view;
    }
}
