/*
 * A dialog that shows a title over one row per Permissions item, each row with its icon, title and
 * description. It reports the user's choice through Callback. It cannot be cancelled, so the user
 * leaves it through Deny or Allow.
 */
package co.valmera.app.ui.common.permissions.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import co.valmera.app.data.model.base.Permissions;
import co.valmera.imperial.R;

/** Explains each permission the app is about to ask for; Allow goes on to the system request. */
public class PermissionsDialog extends Dialog {
    private final String title;
    private final ArrayList<Permissions> items;
    private final Callback callback;

    public interface Callback {
        void onDeny();

        void onAllow();
    }

    public PermissionsDialog(@NonNull Context context, String title, ArrayList<Permissions> items, Callback callback) {
        super(context);
        this.title = title;
        this.items = items;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permissions);
        // Back and outside taps do nothing, so the user makes a choice through one of the buttons.
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        LinearLayout list = findViewById(R.id.ll_permissions);
        for (Permissions item : items) {
            // Inflating against the list without attaching gives the row the list's layout params,
            // and addView then attaches it. An empty list leaves only the title and buttons.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.item_permission, list, false);
            ((ImageView) row.findViewById(R.id.iv_icon)).setImageResource(item.getIcon());
            ((TextView) row.findViewById(R.id.tv_title)).setText(item.getTitle());
            ((TextView) row.findViewById(R.id.tv_message)).setText(item.getDescription());
            list.addView(row);
        }
        findViewById(R.id.btn_negative).setOnClickListener(v -> {
            // The dialog closes before the callback, so the callback can show the next screen or
            // request while the dialog is gone.
            dismiss();
            callback.onDeny();
        });
        findViewById(R.id.btn_positive).setOnClickListener(v -> {
            dismiss();
            callback.onAllow();
        });
    }
}
