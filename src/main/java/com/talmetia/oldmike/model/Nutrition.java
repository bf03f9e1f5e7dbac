/*
 * Holds a nutrition entry's title and quantity, both kept as strings as read from JSON, and makes
 * it Parcelable: writeToParcel writes title then quantity, and the protected constructor, reached
 * through CREATOR, reads them in that order.
 */
package com.talmetia.oldmike.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Nutrition implements Parcelable {

    private String title;
    private String quantity;

    public Nutrition() {
    }

    public String getTitle() {
        return title;
    }

    public String getQuantity() {
        return quantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.quantity);
    }

    /**
     * Both fields are strings, so swapping the write or read order would silently exchange title
     * and quantity instead of failing.
     */
    protected Nutrition(Parcel in) {
        this.title = in.readString();
        this.quantity = in.readString();
    }

    public static final Parcelable.Creator<Nutrition> CREATOR = new Parcelable.Creator<Nutrition>() {
        @Override
        public Nutrition createFromParcel(Parcel source) {
            return new Nutrition(source);
        }

        @Override
        public Nutrition[] newArray(int size) {
            return new Nutrition[size];
        }
    };
}
