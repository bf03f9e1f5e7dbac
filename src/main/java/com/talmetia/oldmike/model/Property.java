/*
 * Describes a property of an article: a title, whether one or several of its modifications may be
 * chosen, and the list of those modifications. Jackson fills it from JSON, mapping select_type
 * onto the enum by name, and it is Parcelable, the select type going through Java serialization
 * and the modifications as a typed list built with Modification.CREATOR.
 */
package com.talmetia.oldmike.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Unknown JSON fields are ignored. A multi property opens ExtrasActivity, a single one SizeFragment.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Property implements Parcelable {

    /**
     * The constant names must match the JSON strings exactly, since Jackson maps enums by name by
     * default.
     */
    public enum SelectType {single, multi}

    private String title;

    @JsonProperty("select_type")
    private SelectType selectType;

    /**
     * Starts empty so a JSON object without modifications yields an empty list rather than null.
     */
    private List<Modification> modifications = new ArrayList<>();

    public Property() {
    }

    public String getTitle() {
        return title;
    }

    public SelectType getSelectType() {
        return selectType;
    }

    public List<Modification> getModifications() {
        return modifications;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeSerializable(this.selectType);
        dest.writeTypedList(this.modifications);
    }

    /**
     * The read order must match writeToParcel: title, select type, modifications.
     */
    protected Property(Parcel in) {
        this.title = in.readString();
        this.selectType = (SelectType) in.readSerializable();
        this.modifications = in.createTypedArrayList(Modification.CREATOR);
    }

    public static final Parcelable.Creator<Property> CREATOR = new Parcelable.Creator<Property>() {
        @Override
        public Property createFromParcel(Parcel source) {
            return new Property(source);
        }

        @Override
        public Property[] newArray(int size) {
            return new Property[size];
        }
    };
}
