/*
 * Builds a category cache off the main thread, serializes it to JSON, saves it to preferences and
 * then notifies the callback. buildJson runs inside doInBackground and passes the categories to
 * RechargeDataHelper.cacheCategories. The LinkedHashMap it returns keeps its iteration order in
 * the Gson output. handleResult runs on the main thread after completion, so the callback fires
 * only after the string is stored.
 */
package com.rentebex.product;

import android.os.AsyncTask;

import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.utils.AppPreferences;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RechargeDataSyncTask extends AsyncTask {
	private CategoryJsonCallback callback;
	private ArrayList<AyoCategory> categories;

	@Override
	protected Object doInBackground(Object[] params) {
		return buildJson();
	}

	@Override
	protected void onPostExecute(Object o) {
		handleResult((String) o);
	}

	public interface CategoryJsonCallback {
		void onCategoriesSaved();
	}

	public RechargeDataSyncTask(ArrayList<AyoCategory> categories, CategoryJsonCallback callback) {
		this.categories = categories;
		this.callback = callback;
	}

	protected String buildJson(Void... params) {
		// one step more favorable than background priority
		android.os.Process.setThreadPriority(9);

		LinkedHashMap<String, AyoCategory> hashedCategoryMap = RechargeDataHelper.getInstance().cacheCategories(categories);
		Gson gson = new Gson();
		return gson.toJson(hashedCategoryMap);
	}

	protected void handleResult(String hashedCategoryJson) {
		super.onPostExecute(hashedCategoryJson);
		AppPreferences.setHashedCategoryData(hashedCategoryJson);
		// The callback is invoked without a null check, so one must be supplied at construction.
		callback.onCategoriesSaved();
	}
}
