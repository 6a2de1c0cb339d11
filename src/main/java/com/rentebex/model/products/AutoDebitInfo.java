/*
 * Carries the texts, image, colour, question flag, registration status and terms for an auto debit
 * offer, and passes them between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the fields in the same order. The platform rebuilds instances through
 * CREATOR.
 */
package com.rentebex.model.products;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentebex.model.autodebit.AutoDebitTnC;

public class AutoDebitInfo implements Parcelable {
    private String poweredByText;
    private String poweredByImage;
    private String bgColor;
    private String questionText;
    private String description;
    private AutoDebitTnC autoDebitTnC;
    private int registeredStatus;
    private boolean isQuestion;
    private String descTitle;

    /**
     * Reads fields in exactly the order writeToParcel writes them: the int status, three strings,
     * a byte for isQuestion, three strings, then the nested terms object. Reordering either side
     * shifts every later value.
     */
    protected AutoDebitInfo(Parcel in) {
        registeredStatus = in.readInt();
        poweredByText = in.readString();
        poweredByImage = in.readString();
        bgColor = in.readString();
        // Booleans travel as one byte. writeToParcel writes 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        isQuestion = in.readByte() != 0;
        questionText = in.readString();
        description = in.readString();
        descTitle = in.readString();
        // The nested terms are read with their own class loader so the platform can instantiate
        // AutoDebitTnC. A null written by writeToParcel reads back as null.
        autoDebitTnC = in.readParcelable(AutoDebitTnC.class.getClassLoader());
    }

    /**
     * The platform uses this to rebuild single instances and arrays from a Parcel.
     * createFromParcel delegates to the protected constructor.
     */
    public static final Creator<AutoDebitInfo> CREATOR = new Creator<AutoDebitInfo>() {
        @Override
        public AutoDebitInfo createFromParcel(Parcel in) {
            return new AutoDebitInfo(in);
        }

        @Override
        public AutoDebitInfo[] newArray(int size) {
            return new AutoDebitInfo[size];
        }
    };

    public String getDescTitle() {
        return descTitle;
    }

    public AutoDebitTnC getAutoDebitTnC() {
        return autoDebitTnC;
    }

    public void setAutoDebitTnC(AutoDebitTnC autoDebitTnC) {
        this.autoDebitTnC = autoDebitTnC;
    }

    public int getRegisteredStatus() {
        return registeredStatus;
    }

    public void setRegisteredStatus(int registeredStatus) {
        this.registeredStatus = registeredStatus;
    }

    public String getPoweredByText() {
        return poweredByText;
    }

    public void setPoweredByText(String poweredByText) {
        this.poweredByText = poweredByText;
    }

    public String getPoweredByImage() {
        return poweredByImage;
    }

    public void setPoweredByImage(String poweredByImage) {
        this.poweredByImage = poweredByImage;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public boolean isQuestion() {
        return isQuestion;
    }

    public void setQuestion(boolean question) {
        isQuestion = question;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * Nothing in this object carries file descriptors, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(registeredStatus);
        dest.writeString(poweredByText);
        dest.writeString(poweredByImage);
        dest.writeString(bgColor);
        dest.writeByte((byte) (isQuestion ? 1 : 0));
        dest.writeString(questionText);
        dest.writeString(description);
        dest.writeString(descTitle);
        // The same flags are passed on, so the nested terms object is written in the same context
        // as this one.
        dest.writeParcelable(autoDebitTnC, flags);
    }
}
