/*
 * Holds a single answer text as a child item. It is Parcelable because the library's
 * ExpandableGroup requires that of its children. writeString and readString carry a null response
 * through unchanged.
 */
package com.talmetia.oldmike.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FAQResponse implements Parcelable {

    private String response;

    /**
     * Used to build answers directly from text. The empty constructor leaves response null.
     */
    public FAQResponse(String response) {
        this.response = response;
    }

    public FAQResponse() {
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.response);
    }

    /**
     * Reads the single string that writeToParcel wrote.
     */
    protected FAQResponse(Parcel in) {
        this.response = in.readString();
    }

    public static final Parcelable.Creator<FAQResponse> CREATOR = new Parcelable.Creator<FAQResponse>() {
        @Override
        public FAQResponse createFromParcel(Parcel source) {
            return new FAQResponse(source);
        }

        @Override
        public FAQResponse[] newArray(int size) {
            return new FAQResponse[size];
        }
    };
}
