/*
 * Holds one entry of a user's pack list (an id, a position and the nested pack read from the
 * "sticker_pack" JSON key) and carries it across Android parcels. Both validity and cleanup are
 * delegated to the nested pack.
 */
package com.fenravio.library.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenravio.library.api.validation.Cleanable;
import com.fenravio.library.api.validation.Sanitize;
import com.fenravio.library.api.validation.Validable;
import com.google.gson.annotations.SerializedName;

public class UserPack implements Parcelable, Cleanable, Validable {

    public int id;

    public int position;

    @SerializedName("sticker_pack")
    public Pack pack;

    UserPack() {
    }

    /**
     * Fields are read back in the same order writeToParcel writes them: id, position, then the
     * pack as a generic value.
     */
    protected UserPack(Parcel in) {
        id = in.readInt();
        position = in.readInt();
        pack = (Pack) in.readValue(Pack.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(position);
        dest.writeValue(pack);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<UserPack> CREATOR = new Parcelable.Creator<UserPack>() {
        @Override
        public UserPack createFromParcel(Parcel in) {
            return new UserPack(in);
        }

        @Override
        public UserPack[] newArray(int size) {
            return new UserPack[size];
        }
    };

    @Override
    public boolean isValid() {
        return Sanitize.isValid(pack);
    }

    @Override
    public void cleanup() {
        // Calls straight into the pack, so a null pack makes this throw NullPointerException.
        pack.cleanup();
    }

    @Override
    public String toString() {
        return "UserPack(id=" + id + ",position=" + position + ",pack=" + pack + ")";
    }
}
