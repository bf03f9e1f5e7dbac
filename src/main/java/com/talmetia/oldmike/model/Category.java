/*
 * Carries a category's id and title, filled from JSON by Jackson through the no-argument
 * constructor with unknown keys skipped, and passed between Android components as a Parcelable:
 * writeToParcel writes the id then the title, and the protected Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.talmetia.oldmike.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * In shop mode a category is a shop and its id is the shop id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category implements Parcelable {

    private long id;
    private String title;

    public Category() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
    }

    /**
     * Reads in the order writeToParcel writes, a long then a string; swapping the two reads would
     * misread the parcel.
     */
    protected Category(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
