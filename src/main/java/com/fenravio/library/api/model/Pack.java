/*
 * A sticker pack model that passes between components as a Parcelable and is filtered after
 * parsing. isValid rejects a pack that lacks its name, its sticker list or a valid logo, and
 * cleanup trims its stickers down to the valid ones. The Parcel constructor must read the fields
 * in exactly the order writeToParcel writes them, or every later field is read wrongly.
 */
package com.fenravio.library.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenravio.library.api.validation.Cleanable;
import com.fenravio.library.api.validation.Sanitize;
import com.fenravio.library.api.validation.Validable;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack. The parcel layout is id, name, author, description, stickers, then logo.
 */
public class Pack implements Parcelable, Validable, Cleanable {

    public int id;
    public String name;
    public String author;
    public String description;
    public List<Sticker> stickers;
    public Image logo;

    Pack() {
    }

    protected Pack(Parcel in) {
        id = in.readInt();
        name = in.readString();
        author = in.readString();
        description = in.readString();
        // readList adds into a list that already exists, so one is made first. The stickers come
        // back as a fresh ArrayList whatever list type was written.
        stickers = new ArrayList<>();
        in.readList(stickers, Sticker.class.getClassLoader());
        // readValue pairs with writeValue, which also carries a null logo.
        logo = (Image) in.readValue(Image.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(description);
        dest.writeList(stickers);
        dest.writeValue(logo);
    }

    public static final Creator<Pack> CREATOR = new Creator<Pack>() {
        @Override
        public Pack createFromParcel(Parcel in) {
            return new Pack(in);
        }

        @Override
        public Pack[] newArray(int size) {
            return new Pack[size];
        }
    };

    @Override
    public boolean isValid() {
        return name != null && stickers != null && Sanitize.isValid(logo);
    }

    @Override
    public void cleanup() {
        // Replaces the list with a new one, so a null list becomes empty and anyone holding the
        // old list still sees the unfiltered items.
        stickers = Sanitize.cleanup(stickers);
    }

    @Override
    public String toString() {
        return "Pack(id=" + id + ",name=" + name + ",stickers=" + stickers + ")";
    }
}
