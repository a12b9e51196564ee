/*
 * Read-only folder entry filled by deserialisation; its tags are NameId pairs, the same type
 * getTags in ApiService returns.
 */
package co.valmera.app.data.model.freeresources;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;

/** A study-material folder and its tags. */
public class FolderModel {
    private int id;
    private String name;
    private ArrayList<NameId> tags;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<NameId> getTags() {
        return tags;
    }
}
