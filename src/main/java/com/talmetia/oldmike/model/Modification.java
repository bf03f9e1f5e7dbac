/*
 * Holds one selectable option of a property: id, title, an optional price and three int flags read
 * from JSON, plus the changed flag. It is Parcelable so a list of these can travel inside a
 * Property; writeToParcel and the protected constructor must keep the same field order, and
 * CREATOR hands that constructor to the framework.
 */
package com.talmetia.oldmike.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON fields are ignored. The int flags are 1 for yes and 0 for no; changed is local.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Modification implements Parcelable {

    private long id;
    private String title;
    /**
     * Boxed so a missing price stays null rather than becoming 0.0.
     */
    private Double price;
    private int is_selected;
    private int is_default;
    private int is_locked;
    private boolean changed;

    public Modification() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Double getPrice() {
        return price;
    }

    public int getIs_selected() {
        return is_selected;
    }

    /**
     * Takes the same 1-or-0 convention as the JSON field.
     */
    public void setIs_selected(int is_selected) {
        this.is_selected = is_selected;
    }

    public int getIs_default() {
        return is_default;
    }

    public int getIs_locked() {
        return is_locked;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        // writeValue tags the value with its type, so a null price survives the round trip;
        // readValue in the constructor undoes it.
        dest.writeValue(this.price);
        dest.writeInt(this.is_selected);
        dest.writeInt(this.is_default);
        dest.writeInt(this.is_locked);
        // A boolean goes as one byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte(this.changed ? (byte) 1 : (byte) 0);
    }

    /**
     * The read order must match writeToParcel.
     */
    protected Modification(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.price = (Double) in.readValue(Double.class.getClassLoader());
        this.is_selected = in.readInt();
        this.is_default = in.readInt();
        this.is_locked = in.readInt();
        this.changed = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Modification> CREATOR = new Parcelable.Creator<Modification>() {
        @Override
        public Modification createFromParcel(Parcel source) {
            return new Modification(source);
        }

        @Override
        public Modification[] newArray(int size) {
            return new Modification[size];
        }
    };
}
