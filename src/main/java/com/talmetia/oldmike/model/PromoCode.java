/*
 * Represents a promo code read from JSON, with every field but the id kept as a string, and serves
 * both as a Parcelable and as an IListItem with view type 2. writeToParcel writes the seven fields
 * in declaration order, and the protected constructor, reached through CREATOR, reads them back in
 * that order.
 */
package com.talmetia.oldmike.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.talmetia.oldmike.paginator.IListItem;

/**
 * type is "percentage" or "fixed"; end_date starts with "yyyy-MM-dd"; can_be_used is numeric.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PromoCode implements Parcelable, IListItem {

    /**
     * Returned by getViewType; differs from Order's 3 and Notification's 4.
     */
    public static final int VIEW_TYPE_PROMO_CODE = 2;

    private long id;
    private String type;
    /**
     * Held as text for both types; nothing in this class parses it.
     */
    private String value;
    private String end_date;
    private String title;
    private String can_be_used;
    private String image;

    public PromoCode() {
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getTitle() {
        return title;
    }

    public String getCan_be_used() {
        return can_be_used;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE_PROMO_CODE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.type);
        dest.writeString(this.value);
        dest.writeString(this.end_date);
        dest.writeString(this.title);
        // Each field is either a long or a string, so a new field must be added both here and to
        // the constructor at the same position, or every later read shifts.
        dest.writeString(this.can_be_used);
        dest.writeString(this.image);
    }

    /**
     * The read order must match writeToParcel.
     */
    protected PromoCode(Parcel in) {
        this.id = in.readLong();
        this.type = in.readString();
        this.value = in.readString();
        this.end_date = in.readString();
        this.title = in.readString();
        this.can_be_used = in.readString();
        this.image = in.readString();
    }

    public static final Parcelable.Creator<PromoCode> CREATOR = new Parcelable.Creator<PromoCode>() {
        @Override
        public PromoCode createFromParcel(Parcel source) {
            return new PromoCode(source);
        }

        @Override
        public PromoCode[] newArray(int size) {
            return new PromoCode[size];
        }
    };
}
