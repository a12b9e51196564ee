/*
 * Shows batches as check boxes and keeps the chosen batch ids in one set that outlives list
 * changes and collapsing. Selection changes made through the public methods rebind every row, then
 * report the count and whether all batches are chosen. A box ticked by hand updates the set and
 * reports the same two values without rebinding. Collapsing only limits the row count, so hidden
 * batches keep their selection.
 */
package co.valmera.app.ui.tutor.feemanagement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.imperial.R;

/** Batches to filter by, with check boxes; collapsed it shows the first five. */
public class BatchFilterAdapter extends RecyclerView.Adapter<BatchFilterAdapter.Holder> {
    /**
     * With 12 batches, collapsed shows 5 rows and expanded shows 12; with 3 batches, both show 3.
     */
    private static final int COLLAPSED_COUNT = 5;
    private final List<BatchList> batches = new ArrayList<>();
    private final HashSet<Integer> selected = new HashSet<>();
    private boolean expanded;
    private SelectionListener listener;

    public interface SelectionListener {
        void onSelectionCountChanged(int itemCount);

        void onAllSelectionChanged(boolean isAllSelected);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setBatches(List<BatchList> batches) {
        this.batches.clear();
        // The selection is kept, so ids of batches that are no longer listed still count.
        this.batches.addAll(batches);
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (BatchList batch : batches) selected.add(batch.getBatchId());
        changed();
    }

    public void deselectAll() {
        selected.clear();
        changed();
    }

    public void clearSelection() {
        deselectAll();
    }

    public Set<Integer> getSelectedBatchIds() {
        // This is the live set, not a copy, so changing it alters the selection without notifying.
        return selected;
    }

    public void setSelectedBatchIds(Set<Integer> ids) {
        // Passing the set returned by getSelectedBatchIds empties it here before addAll runs,
        // which leaves nothing selected.
        selected.clear();
        selected.addAll(ids);
        changed();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggleExpanded() {
        expanded = !expanded;
        notifyDataSetChanged();
    }

    private void changed() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionCountChanged(selected.size());
            // All-selected is true only for a non-empty list with as many ids as batches, e.g. 4
            // of 4; an empty list gives false.
            listener.onAllSelectionChanged(!batches.isEmpty() && selected.size() == batches.size());
        }
    }

    @Override
    public int getItemCount() {
        return expanded ? batches.size() : Math.min(COLLAPSED_COUNT, batches.size());
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_batch_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        BatchList batch = batches.get(position);
        // Cleared first so that setChecked on a recycled box does not fire the previous row's
        // listener and change the selection.
        holder.box.setOnCheckedChangeListener(null);
        holder.box.setText(batch.getBatchCode());
        holder.box.setChecked(selected.contains(batch.getBatchId()));
        holder.box.setOnCheckedChangeListener((view, checked) -> {
            if (checked) selected.add(batch.getBatchId());
            else selected.remove(batch.getBatchId());
            if (listener != null) {
                listener.onSelectionCountChanged(selected.size());
                listener.onAllSelectionChanged(selected.size() == batches.size());
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox box;

        Holder(View view) {
            super(view);
            // The row layout's root must itself be a CheckBox, or this cast throws.
            box = (CheckBox) view;
        }
    }
}
