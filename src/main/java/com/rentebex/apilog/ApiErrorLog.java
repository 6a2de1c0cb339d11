/*
 * Collects the details of a failed API call, passed in at construction, into a flat string map and
 * posts it to a logging endpoint. execute() first fills certKeys through loadCertKeys, then adds
 * those key strings, a JSON string with the URL and body parameters, and a JSON string of extra
 * user data before sending. The server's answer is only written to the debug log, and nothing goes
 * back to the caller.
 */
package com.rentebex.apilog;

import android.text.TextUtils;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.model.BaseResponse;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.certificate.CertificateResponse;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DebugLogger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiErrorLog
{
	private String apiUrl;
	private String httpMethod;
	private String urlParams;
	private String bodyParams;
	private String headers;
	private String responseBody;
	private String details;
	private int mStatusCode;
	/**
	 * Rebuilt by loadCertKeys on every execute() call, and read only after that call, so it is
	 * never null when execute reads it.
	 */
	private ArrayList<String> certKeys;
	private String key1Value;
	private String key2Value;

	public ApiErrorLog(String apiUrl, String httpMethod, String urlParams, String bodyParams, String headers, String responseBody, String details, int statusCode)
	{
		this.apiUrl = apiUrl;
		this.httpMethod = httpMethod;
		this.urlParams = urlParams;
		this.bodyParams = bodyParams;
		this.headers = headers;
		this.responseBody = responseBody;
		this.details = details;
		this.mStatusCode = statusCode;
	}

	public void execute()
	{
		HashMap<String, String> params = new HashMap<>();
		// Must run before the certKeys checks below. It always leaves at least one entry, because
		// it either copies a non-empty stored list or adds two built-in values.
		loadCertKeys();
		params.put("api_url", apiUrl);
		params.put("http_method", httpMethod);
		params.put("headers", headers);
		params.put("response", responseBody);
		params.put("details", details);
		params.put("status_code", String.valueOf(mStatusCode));

		if ((certKeys.size() > 0))
		{
			// Exactly two keys go out as separate key1 and key2 fields. This is always the case
			// when the built-in fallback was used.
			if ((certKeys.size() == 2))
			{
				params.put("key1", certKeys.get(0));
				params.put("key2", certKeys.get(1));
			} else
			{
				// Any other count is sent as one comma separated value
				String key = "";
				// Joins with " , " and no trailing separator: for keys a, b, c the loop builds "a
				// , b , c", and a single key a stays "a".
				for (int i = 0; i < certKeys.size(); i++)
				{
					String keyValue = certKeys.get(i);
					key = key + (i == (certKeys.size() - 1) ? keyValue : keyValue + " , ");
				}
				params.put("key1", key);
			}
		}

		try
		{
			JSONObject paramsObject = new JSONObject();
			// URL and body parameters travel together as one JSON string under the params field
			// rather than as two fields.
			paramsObject.put("url_params", urlParams);
			paramsObject.put("body_params", bodyParams);
			params.put("params", paramsObject.toString());
		}
		catch (JSONException e)
		{
			// skip catch
		}

		try
		{
			JSONObject extraObject = new JSONObject();

			// The wallet balance is added only when user data exists and its wallet amount is
			// non-empty. Otherwise extra_data is sent as the empty object "{}".
			if (AppPreferences.getUserData() != null && !TextUtils.isEmpty(AppPreferences.getUserData().getWalletAmount()))
			{
				extraObject.put("wallet_balance", AppPreferences.getUserData().getWalletAmount());
			}

			params.put("extra_data", extraObject.toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		ApiRequest apiRequest = new ApiRequest(this.getClass());
		apiRequest.post("https://billpay.example/api/logs/appApiErrorLogs", params);
		// Both outcomes end in a debug log entry only. A success logs the server message as a
		// warning, and a failure logs just the status code.
		apiRequest.setCallback(BaseResponse.class, new ApiRequest.ResponseCallback<BaseResponse>()
		{
			@Override
			public void onSuccessfulResponse(BaseResponse response)
			{
				DebugLogger.logWarning(ApiErrorLog.class, response.getMessage());
			}

			@Override
			public void onErrorResponse(int statusCode, ErrorVo errorVo)
			{
				DebugLogger.logVerbose(ApiErrorLog.class, String.valueOf(statusCode));
			}
		});

		apiRequest.execute();
	}

	/**
	 * Takes the key list from the stored certificate response only when that response exists,
	 * reports success and has a non-null, non-empty key list. Any other case uses the two
	 * hard-coded strings.
	 */
	private void loadCertKeys()
	{
		// A fresh list on each call keeps repeated execute() calls on the same object from adding
		// the keys twice.
		certKeys = new ArrayList<>();
		CertificateResponse certificateResponse = AppPreferences.getCertificateResponse();
		if (certificateResponse != null && certificateResponse.isSuccess() && certificateResponse.getData() != null && certificateResponse.getData().getCertKeys() != null
				&& certificateResponse.getData().getCertKeys().size() > 0)
		{
			certKeys.addAll(certificateResponse.getData().getCertKeys());
		} else
		{
			// Fall back to the bundled public keys
			certKeys.add("30820122300d06092a864886f70d01010105000382010f003082010a0282010100c883567418c1b05d8e59228de1c90270fa420f61334e422ab6a977ff7b751f5c4c7925cb4aa3451ede04f9f079de67b6463dc490e502a263e11ae2af00ca4c254cbbad5724e8bd6053e0e9dda3c498f7eae513ca519be64af2a3d5977f2a64ac6e69e54d5f4e28caa64d9eff7eb6d4add12b1112fab822dab97bd8b1ffe2a90c73db858124d9edb519d7acddd87e4c4d4304f5c6948f84c38b9cf770720bc24636756a7554be40abae74ea267cb47820e4fbb18d22455f5dca0b0279e45b2ab59b0617981ecd96529e1d72d00348ea8fd20be4e89ca1210a23c2fd8c5612795e2a018352f76125d52e95fea96811723f0998f4d5b3752d5ee3f931aca04a5ef50203010001");
			certKeys.add("30820222300d06092a864886f70d01010105000382020f003082020a0282020100c5ed373478ca848b894559d988157a7056540a262b0c07f7f4af7788f8bc9f5fc279d3d5f48b122b5c0b89648e6d8de933a28b721c8cdd87f0409212d0cfe40a1e2afb814c5930edf7d32ec31490a1a3e18f7926454b407bcfc8a0710ae3d8169f122456bc6e4c2bb20cc04acec248c4371eaac649beabd9cdd5f47576bbe72b39cc964057c93c5f0c05490c6b7a190cf8de0c5fb84323f2495f4bc291a37e159c6e53afe9c7d897b9ce344e4af81154ad6c792ead3b3830fd3661a2afc09247af4c2c4f5e03fbf1d15cc5baf107962a0bc1f50667a2a019f159a33ab64f9cf3345049e3b29c2aca447fc87d63a98433cf5095ef68a96e39916e8fd105ae6ccd769a982358fcf4c7d56a73a6c37c37a3019f4ecca39510692f29f2238c55ed0456118716f6de5ced52cbc0c656ee39041f37113d8c785c128005f9ee56596c5f4b9eb856824e73cb068776230ac87bbfaf2aa8bc28931522671544d5414c4941cbe109b80ca723fb5f99c27f16abd64730fcd18dd82ca22f88f0493166377c24a95e16f75e55f527a70b75e8344376bb2f0468f9230274ad56973c531d7b0e317e7d56b47b906c6e9faad431a05c3dd0f5a7e4c97eb49d8ed2f6fda5a11288b891d16f61ecd28390a5e745b743e10f7476c32546dd4fec099bb9b95551067063ad68712e31e60811c99719eac559121a211728be4a051ace3cd5643f6da185e30203010001");
		}
	}
}
