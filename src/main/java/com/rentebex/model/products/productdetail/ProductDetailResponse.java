/*
 * Response wrapper holding one product's data, also Parcelable so it can be passed between Android
 * components; its parcel holds the data object.
 */
package com.rentebex.model.products.productdetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentebex.model.BaseResponse;

public class ProductDetailResponse extends BaseResponse implements Parcelable {

	private ProductData data;

	protected ProductDetailResponse(Parcel in) {
		// Passing ProductData's class loader lets the parcel locate that class when rebuilding the
		// nested object; this read must mirror writeParcelable in writeToParcel.
		data = in.readParcelable(ProductData.class.getClassLoader());
	}

	public ProductData getData() {
		return data;
	}

	public void setData(ProductData data) {
		this.data = data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeParcelable(this.data, i);
	}

	public static final Creator<ProductDetailResponse> CREATOR = new Creator<ProductDetailResponse>() {
		@Override
		public ProductDetailResponse createFromParcel(Parcel in) {
			return new ProductDetailResponse(in);
		}

		@Override
		public ProductDetailResponse[] newArray(int size) {
			return new ProductDetailResponse[size];
		}
	};
}
