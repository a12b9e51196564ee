/*
 * A plain Dialog that takes every text, its icon and its listener through the constructor and
 * binds them in onCreate. Each button dismisses the dialog first and then reports to the listener,
 * passing back the caller's from code. Cancelability is fixed at construction; closing the dialog
 * by back or outside touch calls neither listener method.
 */
package co.valmera.app.ui.common.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import co.valmera.imperial.R;

/** A titled message with an icon and a positive button, and optionally a negative one. */
public class ConfirmDialog extends Dialog {
    /**
     * Caller-chosen code returned in both callbacks, so one listener can tell several dialogs
     * apart.
     */
    private final int from;
    /**
     * Drawable resource id set on the layout's icon view.
     */
    private final int icon;
    private final String title;
    private final String message;
    private final String positiveText;
    private final ConfirmDialogListener listener;
    private final boolean showNegative;
    private final String negativeText;

    public interface ConfirmDialogListener {
        void onCancel(int from);

        void onConfirm(int from);
    }

    public ConfirmDialog(@NonNull Context context, int from, int icon, String title, String message, String positiveText,
                         ConfirmDialogListener listener, boolean showNegative, String negativeText, boolean cancelable) {
        super(context);
        this.from = from;
        this.icon = icon;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.listener = listener;
        this.showNegative = showNegative;
        this.negativeText = negativeText;
        // When true, back and outside touches close the dialog without reaching the listener.
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        ((ImageView) findViewById(R.id.iv_icon)).setImageResource(icon);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        Button positive = findViewById(R.id.btn_positive);
        positive.setText(positiveText);
        positive.setOnClickListener(v -> {
            dismiss();
            listener.onConfirm(from);
        });
        Button negative = findViewById(R.id.btn_negative);
        // A hidden negative button still gets its text and click handler, which is harmless while
        // it is gone.
        negative.setVisibility(showNegative ? View.VISIBLE : View.GONE);
        negative.setText(negativeText);
        negative.setOnClickListener(v -> {
            dismiss();
            listener.onCancel(from);
        });
    }
}
