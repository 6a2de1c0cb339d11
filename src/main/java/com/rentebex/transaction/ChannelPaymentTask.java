/*
 * Builds and posts the payment request for a transaction and relays the RechargeResponse to the
 * listener. The setters only store optional values and must run before execute, which reads every
 * field once while building the JSON body. When the success flag is "1", the stored user's top-up
 * flag may be set before the listener is told. Any other flag becomes an ErrorVo holding the
 * response's status code and error text, reported at status 0.
 */
package com.rentebex.transaction;

import android.app.Activity;
import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.enums.PaymentType;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.RechargeResponse;
import com.rentebex.model.TransactionData;
import com.rentebex.model.User;
import com.rentebex.model.firebase.property.PropertyHistory;
import com.rentebex.model.payment.firebase.Channel;
import com.rentebex.model.user.BillInfo;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

public class ChannelPaymentTask {
	private Activity mActivity;
	private TransactionData transactionData;
	private String paymentMode, promoCode, passcode, userName, toBank, fromBankId, biometric;
	private ResponseListener<RechargeResponse> mVolleyResponseListener;
	private Channel channel;
	private boolean split = false;
	private BillInfo billInfo;
	private long appliedWallet, splitAmount;
	private PropertyHistory property;

	public ChannelPaymentTask(Activity activity, TransactionData transactionData, String paymentMode, ResponseListener<RechargeResponse> mVolleyResponseListener) {
		this.mActivity = activity;
		this.transactionData = transactionData;
		this.paymentMode = paymentMode;
		this.mVolleyResponseListener = mVolleyResponseListener;
	}

	/**
	 * A null argument is ignored, so any value set earlier stays in place.
	 */
	public void setToBank(String toBank) {
		if (toBank != null) {
			this.toBank = toBank;
		}
	}

	public void setFromBankId(String fromBankId) {
		if (fromBankId != null) {
			this.fromBankId = fromBankId;
		}
	}


	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public void setPasscode(String passcode) {
		this.passcode = passcode;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public void setBillInfo(BillInfo billInfo) {
		this.billInfo = billInfo;
	}

	/**
	 * appliedWallet and splitAmount are sent only when split is true.
	 */
	public void setSplitPayment(boolean split, long appliedWallet, long splitAmount) {
		this.appliedWallet = appliedWallet;
		this.splitAmount = splitAmount;
		this.split = split;
	}

	public void execute() {

		JSONObject payloadObj = new JSONObject();
		try {
			payloadObj.put("mode", paymentMode);
			// The product id comes from the first product of the transaction's network, so that
			// list must not be empty. Any exception in this block is only printed, and the keys
			// added so far are still posted.
			payloadObj.put("p_id", transactionData.network.getProductDetails().get(0).getpId());
			payloadObj.put("productPrice", transactionData.getRentebexPrice());
			payloadObj.put("userId", String.valueOf(AppPreferences.getUserData().getUserId()));
			payloadObj.put("userPhone", transactionData.getUserPhone());

			// In org.json a null value removes the key, so an empty or null promo code, bank name
			// or bank id is left out of the body instead of being sent as an empty string.
			payloadObj.put("promoCode", (!TextUtils.isEmpty(promoCode)) ? promoCode : null);
			payloadObj.put("custBankName", (!TextUtils.isEmpty(userName)) ? userName : null);
			payloadObj.put("toBank", (!TextUtils.isEmpty(toBank)) ? toBank : null);
			payloadObj.put("fromBank", (!TextUtils.isEmpty(fromBankId)) ? fromBankId : null);

			if (channel != null) {
				payloadObj.put("paymentChannelCode", channel.getPaymentChannelCode());
			}

			if (!TextUtils.isEmpty(passcode)) {
				payloadObj.put("passcode", AyoUtils.base64Encode(passcode));
			}

			if (!TextUtils.isEmpty(biometric)) {
				payloadObj.put("biom", biometric);
			}

			// A split payment moves the chosen mode to secondaryMode and replaces mode with the
			// split mode. For example, a "card" payment becomes the split mode with secondaryMode
			// "card".
			if (split) {
				payloadObj.put("secondaryMode", paymentMode);
				payloadObj.put("mode", PaymentType.SPLIT.getMode());
				payloadObj.put("appliedWallet", appliedWallet);
				payloadObj.put("splitAmount", splitAmount);
			}

			if (billInfo != null) {
				payloadObj.put("billInfo", billInfo.getBillInfoObject());
			}
			if (property != null) {
				JSONObject propertyObj = new JSONObject();
				propertyObj.put("unitId", property.getUnitId());
				payloadObj.put("property", propertyObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ApiRequest request = new ApiRequest(this.getClass());
		request.postJson("https://app.example/api/transactions/doRecharge", payloadObj);
		request.setTimeoutMs(180000);
		// Retries are set to zero for this payment call, while the other requests in this document
		// keep ApiRequest's default.
		request.setMaxNumRetries(0);
		request.setCallback(RechargeResponse.class, new ApiRequest.ResponseCallback<RechargeResponse>() {
			@Override
			public void onSuccessfulResponse(RechargeResponse response) {
				if (response != null) {
					if (!TextUtils.isEmpty(response.getSuccess()) && response.getSuccess().equalsIgnoreCase("1")) {
						markTopupTransaction();
						mVolleyResponseListener.onSuccessfulResponse(response);
					} else {
						ErrorVo errorVo = new ErrorVo();
						errorVo.setStatusCode(response.getStatusCode());
						// An empty error text falls back to the localized server-error string.
						errorVo.setMessage(TextUtils.isEmpty(response.getError()) ? mActivity.getString(R.string.server_error) : response.getError());
						mVolleyResponseListener.onErrorResponse(0, errorVo);
					}
				} else {
					ErrorVo errorVo = new ErrorVo();
					errorVo.setMessage(mActivity.getString(R.string.server_error));
					mVolleyResponseListener.onErrorResponse(0, errorVo);
				}
			}

			@Override
			public void onErrorResponse(int statusCode, ErrorVo errorVo) {
				// Transport errors are passed on unchanged, so the listener may receive a null
				// ErrorVo.
				mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
			}
		});
		request.execute();
	}

	public void setProperty(PropertyHistory property) {
		this.property = property;
	}

	public void setBiometric(String biometric) {
		this.biometric = biometric;
	}

	/**
	 * Sets the persisted user's top-up flag only once: the user must not have it yet, and the
	 * transaction's category must resolve to TOP_UP_RENTEBEX by its server name. Exceptions are
	 * logged to Crashlytics so that the listener is still notified afterwards.
	 */
	private void markTopupTransaction(){
		try {
			User user = AppPreferences.getUserData();
			if (user != null && !user.isHasTopupTransaction()) {
				if (transactionData!=null && (transactionData.categoryName != null) && RechargeDataHelper.getInstance().getRechargeCategoryByServerNameOnly(transactionData.categoryName) == RechargeCategory.TOP_UP_RENTEBEX) {
					user.setHasTopupTransaction(true);
					AppPreferences.setUserData(user);
				}
			}
		}catch (Exception e){
			Crashlytics.logException(e);
		}
	}
}
