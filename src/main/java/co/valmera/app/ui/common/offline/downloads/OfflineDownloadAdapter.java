/*
 * Binds DownloadContent rows to a RecyclerView, holding the list the caller passed in and changing
 * it in place. setItems replaces the whole list from a map, while updateStatus patches single rows
 * as download states change. Binding turns each stored state into a label, a button and a row tap,
 * and hands both actions to the Listener.
 */
package co.valmera.app.ui.common.offline.downloads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.Download;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import co.valmera.app.data.offline.model.DownloadContent;
import co.valmera.imperial.R;

/** Offline videos by name, each with its download's state; a downloaded one plays on a tap. */
public class OfflineDownloadAdapter extends RecyclerView.Adapter<OfflineDownloadAdapter.Holder> {
    private final ArrayList<DownloadContent> items;
    private final Listener listener;

    public interface Listener {
        /** The row's button: remove, resume, or nothing while the download runs. */
        void onContentAction(DownloadContent content);

        void onContentPlay(DownloadContent content);
    }

    /**
     * The list is kept, not copied, so setItems and updateStatus also change the caller's list.
     */
    public OfflineDownloadAdapter(ArrayList<DownloadContent> items, Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Only the map's values are used, sorted by name; the keys play no part.
     */
    public void setItems(HashMap<String, DownloadContent> contents) {
        items.clear();
        items.addAll(contents.values());
        items.sort(Comparator.comparing(DownloadContent::getName));
        notifyDataSetChanged();
    }

    /** A download (its id is the content's url) changed its state. */
    public void updateStatus(String id, int status) {
        // Every row whose url matches is updated, not just the first; an unknown id changes
        // nothing.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUrl().equals(id)) {
                items.get(i).setStatus(status);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_download, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DownloadContent content = items.get(position);
        holder.name.setText(content.getName());
        switch (content.getStatus()) {
            case Download.STATE_QUEUED:
                holder.status.setText("Queued");
                break;
            case Download.STATE_DOWNLOADING:
                holder.status.setText("Downloading");
                break;
            case Download.STATE_COMPLETED:
                holder.status.setText("Downloaded");
                break;
            case Download.STATE_FAILED:
                holder.status.setText("Failed");
                break;
            case Download.STATE_REMOVING:
                holder.status.setText("Removing");
                break;
            // Every other state, such as stopped or restarting, and any status that is not a known
            // state, shows as Paused.
            default:
                holder.status.setText("Paused");
        }
        // While queued or downloading the button is hidden. Otherwise a failed download shows
        // Remove, and a paused or removing one shows Download.
        boolean running = content.getStatus() == Download.STATE_QUEUED || content.getStatus() == Download.STATE_DOWNLOADING;
        holder.action.setVisibility(running ? View.GONE : View.VISIBLE);
        holder.action.setText(content.getStatus() == Download.STATE_COMPLETED || content.getStatus() == Download.STATE_FAILED ? "Remove" : "Download");
        holder.action.setOnClickListener(v -> listener.onContentAction(content));
        // The status is read at tap time from the same object updateStatus changes, so a row
        // becomes playable once its state is completed.
        holder.itemView.setOnClickListener(v -> {
            if (content.getStatus() == Download.STATE_COMPLETED) listener.onContentPlay(content);
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, status, action;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            status = view.findViewById(R.id.tv_status);
            action = view.findViewById(R.id.tv_action);
        }
    }
}
