/*
 * Lists the phone's contact numbers as tickable rows, reads them off the main thread once
 * READ_CONTACTS is held, and narrows them as the search text changes. Three lists share the same
 * String[] rows: contacts holds every row read, shown holds those matching the current query, and
 * selected holds the ticked ones. Rows are compared by identity, so a tick survives any change of
 * filter. The adapter must be installed before any filter runs, because filter notifies it. Done
 * splits the ticked rows into parallel name and number lists and hands them to the host activity,
 * which must implement Listener.
 */
package co.valmera.app.ui.common.selectcontacts;

import android.Manifest;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.imperial.R;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import rebus.permissionutils.PermissionEnum;

/** The device's contacts with check boxes, searchable by name or number; done hands the ticked ones to the host. */
public class SelectContactsFragment extends BaseFragment {
    /**
     * onPermissionResult matches this code; results carrying any other code are ignored.
     */
    private static final int REQUEST_CONTACTS = 71;

    public SearchView search_view;
    public TextView tv_search;
    public RecyclerView rv_contacts;
    public TextView tv_no_contacts;
    public ProgressBar progress_bar;
    public FloatingActionButton fab_done;

    /**
     * Each entry is {display name, number}. The phone table has one row per number, so a contact
     * with two numbers appears twice.
     */
    private final List<String[]> contacts = new ArrayList<>();
    private final List<String[]> shown = new ArrayList<>();
    /**
     * contains and remove use String[] equality, which is identity, so only the very arrays held
     * in contacts match here.
     */
    private final List<String[]> selected = new ArrayList<>();
    /**
     * Disposed in onDestroyView so a late query result cannot touch views that are gone.
     */
    private Disposable loading;

    /**
     * onDoneClicked casts the host activity to this type, so a host that does not implement it
     * fails there with a ClassCastException.
     */
    public interface Listener {
        void onContactsSelected(ArrayList<String> names, ArrayList<String> numbers);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_contacts, container, false);
        setUnbinder(ButterKnife.bind(this, view));
        return view;
    }

    @Override
    public void onViewReady(View view) {
        rv_contacts.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is set before any load or filter, because filter calls
        // getAdapter().notifyDataSetChanged().
        rv_contacts.setAdapter(new ContactsAdapter());
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                filter(text);
                return true;
            }
        });
        // With READ_CONTACTS already held the load starts at once; otherwise it waits for
        // onPermissionResult.
        if (hasPermission(Manifest.permission.READ_CONTACTS)) loadContacts();
        else requestPermissions(REQUEST_CONTACTS, PermissionEnum.READ_CONTACTS);
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {
        if (requestCode != REQUEST_CONTACTS) return;
        if (granted) {
            loadContacts();
        } else {
            // On refusal nothing is loaded and only this message shows; filter later overwrites
            // this text.
            tv_no_contacts.setText("Allow access to contacts to select them");
            tv_no_contacts.setVisibility(View.VISIBLE);
        }
    }

    private void loadContacts() {
        progress_bar.setVisibility(View.VISIBLE);
        // The provider query runs on the io scheduler and the rows are delivered on the main
        // thread, where the views and lists are touched.
        loading = Observable.fromCallable(this::queryContacts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(found -> {
                    progress_bar.setVisibility(View.GONE);
                    contacts.addAll(found);
                    // Re-applying the current query keeps any text typed while loading; an empty
                    // query shows every row.
                    filter(search_view.getQuery().toString());
                }, e -> progress_bar.setVisibility(View.GONE));
    }

    /**
     * Projection column 0 is the display name and column 1 the number, sorted by name ascending.
     * try-with-resources skips closing a null cursor, and the loop's null check then yields an
     * empty list.
     */
    private List<String[]> queryContacts() {
        List<String[]> found = new ArrayList<>();
        try (Cursor cursor = requireContext().getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME + " ASC")) {
            while (cursor != null && cursor.moveToNext()) found.add(new String[]{cursor.getString(0), cursor.getString(1)});
        }
        return found;
    }

    /**
     * Rebuilds shown from contacts in their loaded order. Names match case-insensitively after
     * trimming, while numbers match as a plain substring. For example, " Ann " becomes "ann" and
     * matches "Joanne"; "555" matches "+1 555 0100", but "5550100" does not match it because the
     * spaces are kept.
     */
    private void filter(String text) {
        shown.clear();
        String query = text.trim().toLowerCase();
        for (String[] contact : contacts) {
            if (contact[0].toLowerCase().contains(query) || contact[1].contains(query)) shown.add(contact);
        }
        rv_contacts.getAdapter().notifyDataSetChanged();
        // The text is reset every time because the permission message may still be in this view.
        tv_no_contacts.setText("No contacts found");
        tv_no_contacts.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void onSearchClicked() {
        tv_search.setVisibility(View.GONE);
        // setIconified(false) expands the SearchView and opens it for typing.
        search_view.setIconified(false);
    }

    public void onDoneClicked() {
        // The lists follow the order in which rows were ticked, not the alphabetical list order.
        ArrayList<String> names = new ArrayList<>(), numbers = new ArrayList<>();
        for (String[] contact : selected) {
            names.add(contact[0]);
            numbers.add(contact[1]);
        }
        ((Listener) requireActivity()).onContactsSelected(names, numbers);
    }

    @Override
    public void onDestroyView() {
        if (loading != null) loading.dispose();
        super.onDestroyView();
    }

    private class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row. The
            // row's root view is used as the CheckBox.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_batch_filter, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            String[] contact = shown.get(position);
            CheckBox box = (CheckBox) holder.itemView;
            // The old listener is removed first; otherwise setChecked on a recycled row would fire
            // the previous row's listener and add or remove the wrong contact.
            box.setOnCheckedChangeListener(null);
            box.setText(contact[0] + "\n" + contact[1]);
            // The tick state comes from selected rather than the view, so it is right after
            // scrolling or filtering.
            box.setChecked(selected.contains(contact));
            box.setOnCheckedChangeListener((view, checked) -> {
                if (checked) selected.add(contact);
                else selected.remove(contact);
            });
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }
    }
}
