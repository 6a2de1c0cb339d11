/*
 * Describes how one meta item is shown: its type, text style, font size, text color, image URL,
 * and a URI with its type, plus a copy-mode code. It is a Parcelable, so it can pass between
 * Android components. The Parcel constructor reads the two ints and six strings in the same
 * interleaved order that writeToParcel writes them, so any added field must go into both methods
 * at the same position.
 */
package com.rentebex.model.metainfo;

import android.os.Parcel;
import android.os.Parcelable;

public class MetaInfo  implements Parcelable {

    /**
     * Android looks up this field by name to recreate MetaInfo objects and arrays from a Parcel,
     * so it must stay public static final.
     */
    public static final Creator<MetaInfo> CREATOR = new Creator<MetaInfo>() {
        @Override
        public MetaInfo createFromParcel( Parcel source ) {
            return new MetaInfo(source);
        }

        @Override
        public MetaInfo[] newArray( int size ) {
            return new MetaInfo[ size ];
        }
    };

    /**
     * Copy-mode code that the MetaConstants copy constants describe; it starts at 0, which matches
     * neither of them.
     */
    private int isCopiable = 0;
    private String typeStyle;
    private String uriType;
    /**
     * Stays 0 when never set; no default size is applied here.
     */
    private int fontSize;
    private String type;
    private String uri;
    private String imageURL;
    private String textColor;


    /**
     * Reads in the same order writeToParcel writes: int, string, string, int, then four strings.
     * One mismatch shifts every later field.
     */
    protected MetaInfo( Parcel in ) {
        isCopiable = in.readInt();
        typeStyle = in.readString();
        uriType = in.readString();
        fontSize = in.readInt();
        type = in.readString();
        uri = in.readString();
        imageURL= in.readString();
        textColor= in.readString();
    }


    /**
     * Empty constructor for building instances through the setters or a deserializer.
     */
    public MetaInfo() {

    }


    public int getIsCopiable() {
        return isCopiable;
    }

    public String getTypeStyle() {
        return typeStyle;
    }

    public String getUriType() {
        return uriType;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setIsCopiable(int isCopiable) {
        this.isCopiable = isCopiable;
    }

    public void setTypeStyle(String typeStyle) {
        this.typeStyle = typeStyle;
    }

    public void setUriType(String uriType) {
        this.uriType = uriType;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defines the parcel layout that the Parcel constructor reads back, so both methods must keep
     * the same field order.
     */
    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeInt(isCopiable);
        dest.writeString(typeStyle);
        dest.writeString(uriType);
        dest.writeInt(fontSize);
        dest.writeString(type);
        dest.writeString(uri);
        dest.writeString(imageURL);
        dest.writeString(textColor);
    }
}
