/*
 * A Parcelable wrapper around a single int permission for study material. The value is written and
 * read as one int, so a parcel round trip returns it unchanged. The constructors are the only way
 * to set it, since the field is final.
 */
package co.valmera.app.data.model.batch.list;

import android.os.Parcel;
import android.os.Parcelable;

/** What a batch's co-owners may do; each permission is a ChatConstants.YesNoFlag value. */
public class BatchCoownerSettings implements Parcelable {
    private final int studyMaterialPermission;

    public BatchCoownerSettings(int studyMaterialPermission) {
        this.studyMaterialPermission = studyMaterialPermission;
    }

    protected BatchCoownerSettings(Parcel in) {
        // This reads back the single int that writeToParcel writes. If a field is added, both
        // methods need it in the same position, or every value after it is read wrongly.
        studyMaterialPermission = in.readInt();
    }

    public int getStudyMaterialPermission() {
        return studyMaterialPermission;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(studyMaterialPermission);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BatchCoownerSettings> CREATOR = new Creator<BatchCoownerSettings>() {
        @Override
        public BatchCoownerSettings createFromParcel(Parcel in) {
            return new BatchCoownerSettings(in);
        }

        @Override
        public BatchCoownerSettings[] newArray(int size) {
            return new BatchCoownerSettings[size];
        }
    };
}
