/*
 * Holds one product as read from the API by Jackson and as passed between screens by Parcel. The
 * price is split into the base price and myPrice for chosen extras, and the chosen extras live
 * inside the properties' Modification objects, which isNotChanged scans. writeToParcel and the
 * Parcel constructor must list the fields in the same order, and deepCopy reuses that pair to
 * clone a whole article; articleToJson serialises the fields back with Jackson.
 */
package com.talmetia.oldmike.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talmetia.oldmike.paginator.IListItem;
import com.talmetia.oldmike.paginator.PagedLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Unknown JSON fields are ignored. myPrice is the price of the chosen extras and starts at 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Article implements Parcelable, IListItem {

    /**
     * Returned by getViewType so list adapters can tell product rows from other IListItem rows.
     */
    public static final int VIEW_TYPE_ARTICLE = 1;

    private long id;
    private String title;
    private String description;
    private String image;
    private BigDecimal price;

    /**
     * Maps the JSON key my_price; when the key is absent the initializer keeps 0 rather than null.
     */
    @JsonProperty("my_price")
    private BigDecimal myPrice = BigDecimal.ZERO;

    private int count;
    private Label label = new Label();
    /**
     * These lists start empty, so an article parsed from JSON without these keys still returns a
     * non-null list.
     */
    private List<Nutrition> nutritions = new ArrayList<>();
    private List<Allergens> allergens = new ArrayList<>();
    private List<Property> properties = new ArrayList<>();
    private String comment;

    @JsonProperty("comment_available")
    private boolean commentAvailable;

    private long category_id;
    private long item_id;

    public Article() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getMyPrice() {
        return myPrice;
    }

    public void setMyPrice(BigDecimal myPrice) {
        this.myPrice = myPrice;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Label getLabel() {
        return label;
    }

    public List<Nutrition> getNutritions() {
        return nutritions;
    }

    public List<Allergens> getAllergens() {
        return allergens;
    }

    public List<Property> getProperties() {
        return properties;
    }

    /**
     * Replaces the property with the same title.
     */
    public void setProperty(Property property) {
        // Every property whose title equals the given one is replaced, not just the first; a title
        // that is not found changes nothing, and the property is not appended.
        for (int i = 0; i < properties.size(); i++) {
            if (Objects.equals(properties.get(i).getTitle(), property.getTitle())) {
                properties.set(i, property);
            }
        }
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isCommentAvailable() {
        return commentAvailable;
    }

    public long getCategory_id() {
        return category_id;
    }

    public long getItem_id() {
        return item_id;
    }

    public void setItem_id(long item_id) {
        this.item_id = item_id;
    }

    /**
     * True while no modification of any property has been changed.
     */
    @JsonIgnore
    public boolean isNotChanged() {
        // An article with no properties, or with properties that have no modifications, counts as
        // unchanged.
        for (Property p : properties) {
            for (Modification m : p.getModifications()) {
                if (m.isChanged()) {
                    return false;
                }
            }
        }
        return true;
    }

    @JsonIgnore
    @Override
    public int getViewType() {
        return VIEW_TYPE_ARTICLE;
    }

    /**
     * Returns null if Jackson fails.
     */
    public String articleToJson() {
        try {
            // A new ObjectMapper is made per call; myPrice is written as my_price and
            // commentAvailable as comment_available from their annotations.
            return new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A copy made through a Parcel, so it shares no nested objects with this one.
     */
    public Article deepCopy() {
        Parcel p = Parcel.obtain();
        writeToParcel(p, 0);
        // Writing leaves the position at the end, so it must be reset to 0 before the constructor
        // reads.
        p.setDataPosition(0);
        Article a = new Article(p);
        // recycle returns the Parcel to the platform pool; the copy has already read every value
        // out of it.
        p.recycle();
        return a;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.image);
        // BigDecimal has no Parcel writer of its own, so it goes through Java serialization.
        dest.writeSerializable(this.price);
        dest.writeSerializable(this.myPrice);
        dest.writeInt(this.count);
        // Label is flattened into two bytes rather than written as an object, so its two flags are
        // the only Label state that survives parcelling.
        dest.writeByte(this.label.takeaway ? (byte) 1 : (byte) 0);
        dest.writeByte(this.label.under_18 ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.nutritions);
        dest.writeTypedList(this.allergens);
        dest.writeTypedList(this.properties);
        dest.writeString(this.comment);
        dest.writeByte(this.commentAvailable ? (byte) 1 : (byte) 0);
        dest.writeLong(this.category_id);
        dest.writeLong(this.item_id);
    }

    /**
     * The read order must match writeToParcel.
     */
    protected Article(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.description = in.readString();
        this.image = in.readString();
        this.price = (BigDecimal) in.readSerializable();
        this.myPrice = (BigDecimal) in.readSerializable();
        this.count = in.readInt();
        // label is already a new Label from its field initializer when this body runs, so setting
        // its flags here does not hit null.
        this.label.takeaway = in.readByte() != 0;
        this.label.under_18 = in.readByte() != 0;
        this.nutritions = in.createTypedArrayList(Nutrition.CREATOR);
        this.allergens = in.createTypedArrayList(Allergens.CREATOR);
        this.properties = in.createTypedArrayList(Property.CREATOR);
        this.comment = in.readString();
        this.commentAvailable = in.readByte() != 0;
        this.category_id = in.readLong();
        this.item_id = in.readLong();
    }

    /**
     * Rebuilds an article through the same constructor that deepCopy calls, for
     * Bundle.getParcelable and typed lists.
     */
    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    /**
     * Unknown label keys are ignored as for Article; only takeaway and under_18 are kept, and
     * nothing outside can set them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Label {
        private boolean takeaway;
        private boolean under_18;

        public boolean isTakeaway() {
            return takeaway;
        }

        public boolean isUnder_18() {
            return under_18;
        }
    }

    /**
     * One page of products under "items".
     */
    public static class ArticlePage extends PagedLoader.Page {
        private List<Article> items;

        /**
         * Returns the parsed list as is, which is null if the response had no items key.
         */
        @Override
        public List<Article> getItems() {
            return items;
        }
    }
}
