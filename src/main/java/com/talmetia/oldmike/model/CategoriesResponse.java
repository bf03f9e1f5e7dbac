/*
 * Holds one page of categories and a flag saying whether another page follows, and passes it
 * between components as a Parcelable.
 */
package com.talmetia.oldmike.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CategoriesResponse implements Parcelable {

    private boolean next_page;

    public boolean isNext_page() {
        return next_page;
    }

    public void setNext_page(boolean next_page) {
        this.next_page = next_page;
    }

    private ArrayList<Category> categories;

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as byte 1 or 0, and the constructor treats any nonzero byte as
        // true.
        dest.writeByte(this.next_page ? (byte) 1 : (byte) 0);
        // A null list is written as a marker, and createTypedArrayList reads it back as null.
        dest.writeTypedList(this.categories);
    }

    public CategoriesResponse() {
    }

    /**
     * Reads in the same order it was written: the flag first, then the list.
     */
    protected CategoriesResponse(Parcel in) {
        this.next_page = in.readByte() != 0;
        this.categories = in.createTypedArrayList(Category.CREATOR);
    }

    public static final Parcelable.Creator<CategoriesResponse> CREATOR = new Parcelable.Creator<CategoriesResponse>() {
        @Override
        public CategoriesResponse createFromParcel(Parcel source) {
            return new CategoriesResponse(source);
        }

        @Override
        public CategoriesResponse[] newArray(int size) {
            return new CategoriesResponse[size];
        }
    };
}
