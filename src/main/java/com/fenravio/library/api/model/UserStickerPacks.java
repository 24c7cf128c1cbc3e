/*
 * Wraps the user's list of packs from the "user_sticker_packs" JSON key and carries it through
 * Android parcels, with a marker byte that keeps a null list distinct from an empty one. Lookups
 * by Pack delegate to the int overloads, which match on the nested pack's id, while removal
 * matches on the UserPack's own id.
 */
package com.fenravio.library.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenravio.library.api.validation.Cleanable;
import com.fenravio.library.api.validation.Sanitize;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserStickerPacks implements Parcelable, Cleanable {

    @SerializedName("user_sticker_packs")
    public List<UserPack> userPacks = new ArrayList<>();

    protected UserStickerPacks(Parcel in) {
        // Marker 0x01 means a list follows; any other byte restores a null list, mirroring
        // writeToParcel.
        if (in.readByte() == 0x01) {
            userPacks = new ArrayList<>();
            in.readList(userPacks, UserPack.class.getClassLoader());
        } else {
            userPacks = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (userPacks == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(userPacks);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<UserStickerPacks> CREATOR
            = new Parcelable.Creator<UserStickerPacks>() {
        @Override
        public UserStickerPacks createFromParcel(Parcel in) {
            return new UserStickerPacks(in);
        }

        @Override
        public UserStickerPacks[] newArray(int size) {
            return new UserStickerPacks[size];
        }
    };

    public boolean contain(Pack pack) {
        return contain(pack.id);
    }

    public boolean contain(int packId) {
        // Linear scan that returns at the first match, so with duplicate pack ids only the
        // earliest entry counts; a null list or a null nested pack throws.
        for (UserPack userPack : userPacks) {
            if (userPack.pack.id == packId) {
                return true;
            }
        }
        return false;
    }

    public UserPack getUserPack(Pack pack) {
       return getUserPack(pack.id);
    }

    public UserPack getUserPack(int packId) {
        for (UserPack userPack : userPacks) {
            if (userPack.pack.id == packId) {
               return userPack;
            }
        }
        return null;
    }

    public boolean removeUserPack(UserPack userPack) {
        // Index loop so the match can be removed in place; only the first entry with an equal
        // UserPack id is removed.
        for (int i = 0; i < userPacks.size(); i += 1) {
            UserPack thisPack = userPacks.get(i);
            if (thisPack.id == userPack.id) {
                userPacks.remove(i);
                return true;
            }
        }

        return false;
    }

    @Override
    public void cleanup() {
        userPacks = Sanitize.cleanup(userPacks);
    }

    @Override
    public String toString() {
        return "UserStickerPacks(" + userPacks + ")";
    }
}
