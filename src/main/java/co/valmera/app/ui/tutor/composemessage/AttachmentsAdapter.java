package co.valmera.app.ui.tutor.composemessage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import co.valmera.app.data.model.notices.history.Attachment;

/** The files attached to a message, one row each with the file's name. */
public class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsAdapter.Holder> {
    private final ArrayList<Attachment> attachments;

    public AttachmentsAdapter(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(new File(attachments.get(position).getLocalPath()).getName());
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(android.R.id.text1);
        }
    }
}
