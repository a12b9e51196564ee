/*
 * A Parcelable batch with id, code and owner id. writeToParcel and the Parcel constructor use one
 * fixed order: int batchId, string batchCode, then int ownerId. The batch code is the only value
 * that can change after construction.
 */
package co.valmera.app.data.model.batch.list;

import android.os.Parcel;
import android.os.Parcelable;

/** A batch (a class group) as lists show it. */
public class BatchList implements Parcelable {
    private final int batchId;
    private String batchCode;
    private final int ownerId;

    public BatchList(int batchId, String batchCode, int ownerId) {
        this.batchId = batchId;
        this.batchCode = batchCode;
        this.ownerId = ownerId;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Swapping the two int reads would silently
     * exchange batchId and ownerId, because both are ints.
     */
    protected BatchList(Parcel in) {
        batchId = in.readInt();
        batchCode = in.readString();
        ownerId = in.readInt();
    }

    public int getBatchId() {
        return batchId;
    }

    public String getBatchCode() {
        return batchCode;
    }

    /**
     * Changes only this object; a copy already made through a Parcel keeps the old code.
     */
    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public int getOwnerId() {
        return ownerId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(batchId);
        dest.writeString(batchCode);
        dest.writeInt(ownerId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BatchList> CREATOR = new Creator<BatchList>() {
        @Override
        public BatchList createFromParcel(Parcel in) {
            return new BatchList(in);
        }

        @Override
        public BatchList[] newArray(int size) {
            return new BatchList[size];
        }
    };
}
