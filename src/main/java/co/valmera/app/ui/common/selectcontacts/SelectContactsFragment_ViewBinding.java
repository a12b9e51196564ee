/*
 * Connects a SelectContactsFragment to its layout with ButterKnife. The constructor looks up each
 * required view in the source hierarchy and stores it in the fragment's fields. It also attaches
 * debounced click listeners that call onDoneClicked and onSearchClicked. unbind reverses this
 * once: it nulls the fragment's view fields and detaches both listeners, so the views stop holding
 * the fragment.
 */
package co.valmera.app.ui.common.selectcontacts;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.imperial.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SelectContactsFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind. A null value marks the binding as already cleared.
     */
    public SelectContactsFragment target;

    /**
     * Kept apart from target.fab_done so unbind can still remove the listener after the fragment's
     * field is cleared.
     */
    public View fabDoneView;

    /**
     * The search layout has no field on the fragment, so this reference is the only way unbind can
     * reach it to detach its listener.
     */
    public View layoutSearchView;

    @UiThread
    public SelectContactsFragment_ViewBinding(final SelectContactsFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is absent or the view is of another type. The
        // quoted text names the field in that error.
        target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
        target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
        target.rv_contacts = Utils.findRequiredViewAsType(source, R.id.rv_contacts, "field 'rv_contacts'", RecyclerView.class);
        target.tv_no_contacts = Utils.findRequiredViewAsType(source, R.id.tv_no_contacts, "field 'tv_no_contacts'", TextView.class);
        target.progress_bar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.fab_done, "field 'fab_done' and method 'onDoneClicked'");
        target.fab_done = Utils.castView(view, R.id.fab_done, "field 'fab_done'", FloatingActionButton.class);
        fabDoneView = view;
        // The debouncing listener ignores a click that arrives before the previous click has been
        // re-enabled on the main thread, so rapid taps do not run onDoneClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDoneClicked();
            }
        });
        // This lookup only wires a click handler; no fragment field receives the view.
        view = Utils.findRequiredView(source, R.id.layout_search, "method 'onSearchClicked'");
        layoutSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearchClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectContactsFragment target = this.target;
        // A second unbind call fails here instead of touching views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.search_view = null;
        target.tv_search = null;
        target.rv_contacts = null;
        target.tv_no_contacts = null;
        target.progress_bar = null;
        target.fab_done = null;

        fabDoneView.setOnClickListener(null);
        fabDoneView = null;
        layoutSearchView.setOnClickListener(null);
        layoutSearchView = null;
    }
}
