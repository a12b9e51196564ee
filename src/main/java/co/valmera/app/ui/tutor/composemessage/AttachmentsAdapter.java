/*
 * Binds a list of Attachment objects to item_attachment rows for a RecyclerView. The two flags
 * fixed at construction decide, for every row, whether a tap opens the attachment's URL and
 * whether the remove icon shows. A removal is only reported to the listener, which is responsible
 * for changing the list.
 */
package co.valmera.app.ui.tutor.composemessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.AppUtils;
import co.valmera.imperial.R;

/** The files attached to a message, one row each with the file's name; uploaded ones may open, drafts may be removed. */
public class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsAdapter.Holder> {
    private final Context context;
    /**
     * Kept by reference, not copied, so whoever changes it must notify this adapter.
     */
    private final ArrayList<Attachment> attachments;
    private final boolean openable;
    private final boolean removable;
    /**
     * Optional; while it is null, taps on the remove icon do nothing.
     */
    private OnAttachmentRemovedListener onAttachmentRemovedListener;

    public interface OnAttachmentRemovedListener {
        void onAttachmentRemoved(Attachment attachment);
    }

    public AttachmentsAdapter(Context context, ArrayList<Attachment> attachments, BasePresenter<?> presenter, boolean openable, boolean removable) {
        this.context = context;
        this.attachments = attachments;
        this.openable = openable;
        this.removable = removable;
    }

    public void setOnAttachmentRemovedListener(OnAttachmentRemovedListener listener) {
        onAttachmentRemovedListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Attachment attachment = attachments.get(position);
        // Shows the last path segment of the local path, e.g. /storage/docs/notes.pdf gives
        // notes.pdf; a null local path throws, as new File(null) does.
        holder.name.setText(new File(attachment.getLocalPath()).getName());
        // Setting null when the adapter is not openable clears any handler a recycled holder kept
        // from an earlier row.
        holder.itemView.setOnClickListener(openable ? v -> AppUtils.openUrl(context, attachment.getUrl()) : null);
        holder.remove.setVisibility(removable ? View.VISIBLE : View.GONE);
        holder.remove.setOnClickListener(v -> {
            // The adapter does not drop the item itself; the listener must update the list and
            // notify.
            if (onAttachmentRemovedListener != null) onAttachmentRemovedListener.onAttachmentRemoved(attachment);
        });
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final View remove;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            remove = view.findViewById(R.id.iv_remove);
        }
    }
}
