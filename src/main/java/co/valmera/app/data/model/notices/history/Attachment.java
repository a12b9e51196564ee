/*
 * Describes one attachment and is passed both as a Parcelable and as a Serializable. Parceling is
 * written by hand: writeToParcel and the Parcel constructor handle the seven fields in the same
 * order, so a new field must go at the same position in both. The device location is stored as a
 * String, because android.net.Uri is not Serializable; getPathUri and setPathUri convert at the
 * edges.
 */
package co.valmera.app.data.model.notices.history;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A file attached to a message or a folder: where it is on the device and, once uploaded, its url and format.
 * Serializable too, as a draft's attachment list travels in an Intent as one.
 */
public class Attachment implements Parcelable, Serializable {
    private int id;
    private String name;
    /**
     * Starts as an empty string, not null, until a url is set; the Parcel constructor replaces it
     * with whatever was written, which is null if setUrl(null) was called.
     */
    private String url = "";
    private int isUploaded;
    private String pathUri;
    private String localPath;
    private String format;

    public Attachment() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a mismatch would shift every later value
     * into the wrong field.
     */
    protected Attachment(Parcel in) {
        id = in.readInt();
        name = in.readString();
        url = in.readString();
        isUploaded = in.readInt();
        pathUri = in.readString();
        localPath = in.readString();
        format = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** 1 when uploaded, 2 when the upload failed. */
    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public Uri getPathUri() {
        // Parses the stored string on each call; a null string gives null.
        return pathUri == null ? null : Uri.parse(pathUri);
    }

    public void setPathUri(Uri pathUri) {
        this.pathUri = pathUri == null ? null : pathUri.toString();
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(isUploaded);
        dest.writeString(pathUri);
        dest.writeString(localPath);
        dest.writeString(format);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
