/*
 * Keeps the other participant of a one-to-one chat as a mutable bean that can be passed between
 * Android components. Parceling goes through Gson: writeToParcel stores the whole object as one
 * JSON string and CREATOR parses it back, so no field order has to be kept in step by hand.
 */
package co.valmera.app.data.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** The other user of a one-to-one chat. userId -1 when not known. */
public class DbParticipant implements Parcelable {
    private int userId = -1;
    private String name;
    private String imageUrl;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DbParticipant> CREATOR = new Creator<DbParticipant>() {
        @Override
        public DbParticipant createFromParcel(Parcel in) {
            // Gson builds the object through its implicit no-arg constructor, so JSON without
            // userId leaves it at -1.
            return new Gson().fromJson(in.readString(), DbParticipant.class);
        }

        @Override
        public DbParticipant[] newArray(int size) {
            return new DbParticipant[size];
        }
    };
}
