/*
 * Holds an allergen entry tied to a product. Jackson builds it from JSON and skips unknown fields,
 * and Parcelable lets it move between Android components. deepCopy returns a separate object with
 * the same id, title and product_id.
 */
package com.talmetia.oldmike.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Allergens implements Parcelable {


    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private long product_id;

    public long getProduct_id() {
        return product_id;
    }

    public void setProduct_id(long product_id) {
        this.product_id = product_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // writeValue is used instead of writeString so a null title survives the round trip. The
        // write order of id, title and then product_id must match the Parcel constructor.
        dest.writeValue(this.title);
        dest.writeLong(this.product_id);
    }

    public Allergens() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; swapping two longs would
     * silently exchange id and product_id.
     */
    protected Allergens(Parcel in) {
        this.id = in.readLong();
        this.title = (String) in.readValue(String.class.getClassLoader());
        this.product_id = in.readLong();
    }

    public static final Parcelable.Creator<Allergens> CREATOR = new Parcelable.Creator<Allergens>() {
        @Override
        public Allergens createFromParcel(Parcel source) {
            return new Allergens(source);
        }

        @Override
        public Allergens[] newArray(int size) {
            return new Allergens[size];
        }
    };

    /**
     * Copying the title reference is enough because String is immutable.
     */
    public Allergens deepCopy() {
        Allergens a = new Allergens();
        a.setId(this.id);
        a.setTitle(this.title);
        a.setProduct_id(this.product_id);
        return a;
    }
}
