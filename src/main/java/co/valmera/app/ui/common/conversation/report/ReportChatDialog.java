/*
 * Builds an alert dialog from the model's reasons, with one checkbox per reason and a free-text
 * field below. On REPORT it passes the ids of the ticked reasons and the trimmed text to the
 * listener. The listener must not be null. CANCEL just closes the dialog.
 */
package co.valmera.app.ui.common.conversation.report;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import co.valmera.app.data.model.chatV2.ReportChatModel;

/** The reasons to report a conversation for, to tick, and a reason of one's own. */
public class ReportChatDialog extends DialogFragment {
    private final ReportChatModel model;
    private final ReportChatListener listener;

    public interface ReportChatListener {
        void onReportChat(ArrayList<Integer> selectedChatReason, String reasonOther);
    }

    public ReportChatDialog(ReportChatModel model, ReportChatListener listener) {
        this.model = model;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // names is parallel to model.getReasons(), so index i of the list, the checkbox and the
        // reason all match.
        String[] names = new String[model.getReasons().size()];
        for (int i = 0; i < names.length; i++) names[i] = model.getReasons().get(i).getName();
        // Every checkbox starts unticked, and this array tracks the ticks from then on.
        boolean[] checked = new boolean[names.length];
        EditText other = new EditText(requireContext());
        other.setHint("Other reason");
        return new AlertDialog.Builder(requireContext())
                .setTitle("Report conversation")
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setView(other)
                .setNegativeButton("CANCEL", null)
                .setPositiveButton("REPORT", (dialog, which) -> {
                    ArrayList<Integer> reasons = new ArrayList<>();
                    // Ids are collected in list order. For example, ticking the first and third of
                    // three reasons gives those two ids, in that order.
                    for (int i = 0; i < checked.length; i++) if (checked[i]) reasons.add(model.getReasons().get(i).getId());
                    // An empty string means no custom reason was typed.
                    listener.onReportChat(reasons, other.getText().toString().trim());
                })
                .create();
    }
}
