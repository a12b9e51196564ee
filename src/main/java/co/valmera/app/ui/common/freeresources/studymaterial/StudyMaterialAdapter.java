/*
 * Shows two lists in one RecyclerView: every folder first, then every attachment. The folder and
 * attachment lists are the caller's own lists, and setFolders and setAttachments add pages to
 * them. The editable flag adds edit and delete buttons to folders and a delete button to
 * attachments. Folder taps, edits and deletes go to the listener. An attachment tap checks login,
 * then the storage flag, before opening the file's URL with ACTION_VIEW.
 */
package co.valmera.app.ui.common.freeresources.studymaterial;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.valmera.app.data.model.freeresources.FolderModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.utils.CommonUtils;
import co.valmera.imperial.R;

/**
 * A level's folders, then its attachments. A folder opens on tap; editors also get its edit and delete
 * buttons and each attachment's delete button. An attachment opens in the device's viewer once storage
 * may be used.
 */
public class StudyMaterialAdapter extends RecyclerView.Adapter<StudyMaterialAdapter.Holder> {
    /**
     * View types decided only by position, folders first.
     */
    private static final int TYPE_FOLDER = 1, TYPE_ATTACHMENT = 2;
    private final Context context;
    /**
     * Shared with the caller and changed in place by clear and the setters.
     */
    private final ArrayList<FolderModel> folders;
    private final ArrayList<Attachment> attachments;
    private final AdapterListener listener;
    /**
     * storagePermission starts false, so until it is set an attachment tap calls onStorageRetry.
     */
    private boolean freeMode, canAddItems, editable, storagePermission;

    public interface AdapterListener {
        void onStorageRetry();

        void onFolderOpened(FolderModel folder);

        boolean onLoginRequired();

        String getBatchCode();

        void onAttachmentClicked(Attachment attachment);

        void onBackPressed();

        void onFolderDeleteRequested(FolderModel folder);

        void onFolderEditRequested(FolderModel folder);
    }

    public StudyMaterialAdapter(Context context, ArrayList<FolderModel> folders, ArrayList<Attachment> attachments, AdapterListener listener) {
        this.context = context;
        this.folders = folders;
        this.attachments = attachments;
        this.listener = listener;
    }

    public void setFreeMode(boolean freeMode) {
        this.freeMode = freeMode;
    }

    public void setCanAddItems(boolean canAddItems) {
        this.canAddItems = canAddItems;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // Only this setter rebinds, because the button visibility is applied during binding. The
        // other flags are read at click time or are not read here.
        notifyDataSetChanged();
    }

    public void setStoragePermission(boolean storagePermission) {
        this.storagePermission = storagePermission;
    }

    public void clear() {
        folders.clear();
        attachments.clear();
        // Empties both lists. Since the setters only append, a new search or reload should call
        // this first.
        notifyDataSetChanged();
    }

    /** Adds a page of folders (the search query is what they were found with). */
    public void setFolders(ArrayList<FolderModel> page, String searchQuery) {
        // Appends the page, so paging adds to what is there; a null page only refreshes.
        if (page != null) folders.addAll(page);
        notifyDataSetChanged();
    }

    public void setAttachments(ArrayList<Attachment> page, String searchQuery) {
        if (page != null) attachments.addAll(page);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Folders and attachments together, for example 3 folders and 2 attachments make 5 rows.
        return folders.size() + attachments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 folders, positions 0 to 2 are folders and position 3 onward are attachments.
        return position < folders.size() ? TYPE_FOLDER : TYPE_ATTACHMENT;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_study_material, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Reset on every bind because holders are reused between folders and attachments. Only
        // folder rows turn edit back on.
        holder.edit.setVisibility(View.GONE);
        holder.delete.setVisibility(editable ? View.VISIBLE : View.GONE);
        if (getItemViewType(position) == TYPE_FOLDER) {
            FolderModel folder = folders.get(position);
            holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_folder, 0, 0, 0);
            holder.name.setText(folder.getName());
            // Folder tags are joined into one line, and no tags leaves the detail empty.
            holder.detail.setText(folder.getTags() != null ? CommonUtils.joinNames(folder.getTags()) : "");
            holder.edit.setVisibility(editable ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> listener.onFolderOpened(folder));
            holder.edit.setOnClickListener(v -> listener.onFolderEditRequested(folder));
            holder.delete.setOnClickListener(v -> listener.onFolderDeleteRequested(folder));
        } else {
            // Offsets by the folder count, for example position 4 with 3 folders gives attachment
            // 1.
            Attachment attachment = attachments.get(position - folders.size());
            holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_black, 0, 0, 0);
            holder.name.setText(attachment.getName());
            holder.detail.setText("");
            holder.itemView.setOnClickListener(v -> {
                // Stops when the listener returns true for login.
                if (listener.onLoginRequired()) return;
                // Without storage permission the tap asks the listener to retry instead of opening
                // the file.
                if (!storagePermission) listener.onStorageRetry();
                else context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(attachment.getUrl())));
            });
            // The attachment's delete button reports the attachment through onAttachmentClicked.
            holder.delete.setOnClickListener(v -> listener.onAttachmentClicked(attachment));
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, detail;
        final View edit, delete;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            detail = view.findViewById(R.id.tv_detail);
            edit = view.findViewById(R.id.iv_edit);
            delete = view.findViewById(R.id.iv_delete);
        }
    }
}
