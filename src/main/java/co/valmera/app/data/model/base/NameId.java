/*
 * A Parcelable pair of id and name, with a selection flag that survives parcelling. writeToParcel
 * and the Parcel constructor must keep the same field order: int id, string name, then a selection
 * byte.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

/** A named item (a tag, a batch) that a list can select. */
public class NameId implements Parcelable {
    private final int id;
    private final String name;
    /**
     * The only mutable field; id and name are fixed at construction.
     */
    private boolean isSelected;

    public NameId(int id, String name) {
        this.id = id;
        this.name = name;
    }

    protected NameId(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // Any non-zero byte reads as selected; writeToParcel writes 1 for selected and 0
        // otherwise.
        isSelected = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NameId> CREATOR = new Creator<NameId>() {
        @Override
        public NameId createFromParcel(Parcel in) {
            return new NameId(in);
        }

        @Override
        public NameId[] newArray(int size) {
            return new NameId[size];
        }
    };
}
