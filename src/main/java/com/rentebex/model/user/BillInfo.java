/*
 * Carries the bill's inquiry id and the optional selected item ids on two paths. It goes to the
 * payment screen through a Parcel, and into the payment request through getBillInfoObject. Both
 * paths keep null and an empty list apart: null drops the item ids entirely, while an empty list
 * is sent as an empty array.
 */
package com.rentebex.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Inquiry ids of the bill being paid, passed to the payment screen as a Parcelable and sent with
 * the payment request as the "billInfo" object.
 */
public class BillInfo implements Parcelable {

    private int inquiryId;
    /**
     * Ids of the bill items the user selected; null when the bill has no selectable items.
     */
    private ArrayList<Integer> tptInquiryIds;

    public BillInfo(int inquiryId) {
        this.inquiryId = inquiryId;
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    protected BillInfo(Parcel in) {
        inquiryId = in.readInt();
        // A marker byte comes before the list. 0 means the list was null and nothing follows; any
        // other value means a list follows. This keeps null distinct from empty.
        if (in.readByte() != 0) {
            tptInquiryIds = new ArrayList<>();
            // Integer's class loader lets readList rebuild the boxed values.
            in.readList(tptInquiryIds, Integer.class.getClassLoader());
        }
    }

    public static final Creator<BillInfo> CREATOR = new Creator<BillInfo>() {
        @Override
        public BillInfo createFromParcel(Parcel in) {
            return new BillInfo(in);
        }

        @Override
        public BillInfo[] newArray(int size) {
            return new BillInfo[size];
        }
    };

    /**
     * Stores the list by reference, so edits the caller makes to it afterwards also change what
     * gets sent or parcelled.
     */
    public void setTptInquiryIds(ArrayList<Integer> tptInquiryIds) {
        this.tptInquiryIds = tptInquiryIds;
    }

    /**
     * Builds the request object: "inquiryId", plus "tptInquiryIds" when items were selected.
     */
    public JSONObject getBillInfoObject() throws JSONException {
        JSONObject billInfoObject = new JSONObject();
        billInfoObject.put("inquiryId", inquiryId);
        // Example: inquiryId 42 and ids [7, 9] give {"inquiryId":42,"tptInquiryIds":[7,9]}. An
        // empty list gives "tptInquiryIds":[]. Null leaves the key out.
        if (tptInquiryIds != null) {
            JSONArray ids = new JSONArray();
            for (Integer id : tptInquiryIds) {
                ids.put(id);
            }
            billInfoObject.put("tptInquiryIds", ids);
        }
        return billInfoObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(inquiryId);
        // This must mirror the Parcel constructor: the int first, then the marker byte, then the
        // list only when the marker is 1.
        dest.writeByte((byte) (tptInquiryIds != null ? 1 : 0));
        if (tptInquiryIds != null) {
            dest.writeList(tptInquiryIds);
        }
    }
}
