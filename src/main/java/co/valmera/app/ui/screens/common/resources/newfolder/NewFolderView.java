/*
 * Callbacks for a view that adds, edits and saves folders and fetches tags. Each folder result
 * arrives with a message and a list of NameId items, and onVideoFolderAdded also passes a folder
 * id.
 */
package co.valmera.app.ui.screens.common.resources.newfolder;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.base.BaseView;

public interface NewFolderView extends BaseView {
    void onBatchVideosFolderAdded(String msg, ArrayList<NameId> list);

    void onBatchVideosSubfolderAdded(String msg, ArrayList<NameId> list);

    void onFolderAdded(String msg, ArrayList<NameId> list);

    void onVideoFolderAdded(String msg, ArrayList<NameId> list, int folderId);

    void onFolderEdited(String msg, ArrayList<NameId> list);

    void onFolderSaved(String msg, ArrayList<NameId> list);

    void onTagsFetched(ArrayList<NameId> list);
}
