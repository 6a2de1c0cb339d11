package com.rentebex.controller.personalisation;

import android.os.AsyncTask;
import android.os.Process;
import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.controller.inquiry.InquiryCache;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.listeners.ProductDiscoveryListener;
import com.rentebex.listeners.UserPersonaliseListener;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.inquiry.Inquiry;
import com.rentebex.model.productdiscovery.ProductDiscoveryProducts;
import com.rentebex.model.user.userpersonalisedata.GetUserPersonaliseDataResponse;
import com.rentebex.account.verification.PersonalisedDataRequest;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.AppPreferences;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is responsible for fetching user personalise data and notifying its listeners.
 */

public class PersonaliseDataManager {

  private static PersonaliseDataManager instance;

  /**
   * Copy-on-write so a listener may remove itself inside onUserPersonaliseDataUpdated() without
   * breaking the loop.
   */
  private List<UserPersonaliseListener> listeners = new CopyOnWriteArrayList<>();

  public static PersonaliseDataManager getInstance() {
    if (instance == null) {
      instance = new PersonaliseDataManager();
    }
    return instance;
  }

  /**
   * Adds a listener for personalise data change. Please follow two points while creating new listener :-
   * 1. Handle onPause() and onResume() of your Activity/Fragment carefully to remove the listener on onPause() and register it back on onResume().
   * 2. If your listener doesn't need to listen onPause()/onResume(), make sure to implement a way to remove the listener when it's of no use.
   *
   * @param listener listener for listening personalise data change.
   */
  public void addListener(UserPersonaliseListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  /**
   * Removes a listener from all listeners.
   *
   * @param listener listener for listening personalise data change.
   */
  public void removeListener(UserPersonaliseListener listener) {
    if (listeners.size() > 0 && listeners.contains(listener)) {
      listeners.remove(listener);
    }
  }

  public void fetchPersonaliseData() {
    new PersonalisedDataRequest(new ResponseListener<GetUserPersonaliseDataResponse>() {
      @Override
      public void onSuccessfulResponse(GetUserPersonaliseDataResponse response) {
        boolean hasChanged = hasPersonaliseDataChanged(response);
        if (hasChanged) {
          // The list is sorted before filtering so the visible subset keeps the order from highest
          // to lowest weight.
          ArrayList<ProductDiscoveryProducts> productsList = sortProductsByWeight(response.getData().getPersonalizeData());
          response.getData().getPersonalizeData().clear();
          response.getData().setPersonalizeData(productsList);
          ArrayList<ProductDiscoveryProducts> visibleProducts = new ArrayList<>(getVisibleProducts(response));
          // When no product is visible, the full sorted list is stored instead of an empty one.
          if (visibleProducts.size() > 0) {
            response.getData().getPersonalizeData().clear();
            response.getData().setPersonalizeData(visibleProducts);
          }
          AppPreferences.setUserPersonaliseData(new Gson().toJson(response.getData()));
        }
        notifyPersonaliseDataUpdated(hasChanged);
      }

      @Override
      public void onErrorResponse(int code, ErrorVo errorVo) {
        // Errors are reported as changed, so listeners reload from whatever data is already
        // stored.
        notifyPersonaliseDataUpdated(true);
      }
    }).execute();
  }

  /**
   * Checks and returns only those products which should be shown on client side.
   *
   * @param response response of userPersonalise API.
   * @return Product list which should be visible on client side.
   */
  private ArrayList<ProductDiscoveryProducts> getVisibleProducts(GetUserPersonaliseDataResponse response) {
    ArrayList<ProductDiscoveryProducts> products = new ArrayList<>();
    if (response != null && response.getData() != null && response.getData().getPersonalizeData() != null) {
      for (ProductDiscoveryProducts product : response.getData().getPersonalizeData()) {
        if (product.shouldShowOnScreen()) {
          products.add(product);
        }
      }
    }
    return products;
  }

  /**
   * Notifies change in personalise data.
   */
  public void notifyPersonaliseDataUpdated(boolean isChanged) {
    for (UserPersonaliseListener listener : listeners) {
      listener.onUserPersonaliseDataUpdated(isChanged);
    }
  }

  /**
   * Checks, if personalise data has latest updated time, if time changed means, data changed.
   *
   * @param response response of userPersonalise API.
   */
  private boolean hasPersonaliseDataChanged(GetUserPersonaliseDataResponse response) {
    if (AppPreferences.getUserPersonaliseData() == null) {
      return true;
    }

    // Compares with != on the getters' return type. If that type is a boxed Long, two equal values
    // can still count as a change. The stored data is read from preferences up to three times.
    return AppPreferences.getUserPersonaliseData() != null && AppPreferences.getUserPersonaliseData().getUpdatedTime() != response.getData().getUpdatedTime();
  }

  public void loadProductInquiries(ArrayList<ProductDiscoveryProducts> userDataArrayList, ProductDiscoveryListener callback) {
    ArrayList<ProductDiscoveryProducts> dataArrayList = new ArrayList<>();
    ArrayList<ProductDiscoveryProducts> limitedDataArrayList = new ArrayList<>();
    dataArrayList.addAll(userDataArrayList);
    // At most nine products are kept, the first nine in list order, and the See All entry is
    // always added after them. So eleven products become ten entries and three become four.
    if (dataArrayList.size() > 9) {
      limitedDataArrayList.addAll(dataArrayList.subList(0, 9));
      dataArrayList.clear();
      dataArrayList.addAll(limitedDataArrayList);
    }
    dataArrayList.add(new ProductDiscoveryProducts(AyoUtils.capitalize(AppController.getInstance().getString(R.string.payment_channel_see_all_stores)), true));

    InquiryLoadTask inquiryLoadTask = new InquiryLoadTask(dataArrayList, callback);
    inquiryLoadTask.execute();
  }

  /**
   * Same limit and See All entry as loadProductInquiries(), but returns the list directly without
   * loading inquiries.
   */
  public ArrayList<ProductDiscoveryProducts> limitProductsWithSeeAll(ArrayList<ProductDiscoveryProducts> userDataArrayList) {
    ArrayList<ProductDiscoveryProducts> dataArrayList = new ArrayList<>();
    ArrayList<ProductDiscoveryProducts> limitedDataArrayList = new ArrayList<>();
    dataArrayList.addAll(userDataArrayList);
    if (dataArrayList.size() > 9) {
      limitedDataArrayList.addAll(dataArrayList.subList(0, 9));
      dataArrayList.clear();
      dataArrayList.addAll(limitedDataArrayList);
    }
    dataArrayList.add(new ProductDiscoveryProducts(AyoUtils.capitalize(AppController.getInstance().getString(R.string.payment_channel_see_all_stores)), true));
    return dataArrayList;
  }

  public ArrayList<ProductDiscoveryProducts> sortProductsByWeight(ArrayList<ProductDiscoveryProducts> userDataArrayList) {
    ArrayList<ProductDiscoveryProducts> dataArrayList = new ArrayList<>();
    dataArrayList.addAll(userDataArrayList);
    // Descending by weight. Collections.sort is stable, so products with equal weight keep their
    // original order.
    Collections.sort(dataArrayList, (obj1, obj2) -> compareByWeight(obj1, obj2));
    return dataArrayList;
  }

  private static int compareByWeight(ProductDiscoveryProducts dataObj1, ProductDiscoveryProducts dataObj2) {
    if (dataObj1.getWeight() > dataObj2.getWeight()) {
      return -1;
    } else if (dataObj1.getWeight() < dataObj2.getWeight()) {
      return 1;
    } else {
      return 0;
    }
  }


  public void clearInstance() {
    instance = null;
  }

  /**
   * Runs on AsyncTask, so onPostExecute() and the callback run on the UI thread.
   */
  private class InquiryLoadTask extends AsyncTask<Void, String, Integer> {
    private ArrayList<ProductDiscoveryProducts> products;
    private ProductDiscoveryListener callback;

    private InquiryLoadTask(ArrayList<ProductDiscoveryProducts> products, ProductDiscoveryListener callback) {
      this.products = products;
      this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
      // Background tasks (may) have lower priority.
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);
      // The index has to be rebuilt before any lookup. Cancelling right after the rebuild returns
      // 3, a completed run returns 4, and on cancel onPostExecute() is skipped, so the callback is
      // never called.
      InquiryCache.getInstance().rebuildIndexes();
      if (isCancelled()) {
        return 3;
      }
      for (int i = 0; i < products.size(); i++) {
        // Entries with no code, such as the See All entry, get no inquiry.
        if (!TextUtils.isEmpty(products.get(i).getCode())) {
          products.get(i).setInquiry(fetchInquiry(products.get(i)));
        }
      }
      return 4;
    }

    @Override
    protected void onPostExecute(Integer result) {
      notifyDataPrepared(result);
    }

    protected void notifyDataPrepared(Integer result) {
      // Data is ready, continue in UI!
      if (callback != null) {
        callback.onDataPrepared(products);
      }
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
    }

    @Override
    protected void onCancelled(Integer result) {
      super.onCancelled(result);
    }

    /**
     * Gets corresponding inquiry for each product.
     *
     * @param products Product received from user personalise API.
     * @return corresponding inquiry
     */
    private Inquiry fetchInquiry(ProductDiscoveryProducts products) {
      Inquiry inquiry = null;
      try {
        // Type 1 looks up the code directly in the category index. Type 2 treats the code as a
        // biller id and maps it to its recharge category first. Any other type yields null.
        if (products.getType() == 1) {
          inquiry = InquiryCache.getInstance().getCategoryIndex().get(products.getCode());
        } else if (products.getType() == 2) {
          RechargeCategory category = RechargeDataHelper.getInstance().getRechargeCategoryByBillerId(products.getCode());
          inquiry = InquiryCache.getInstance().getCategoryIndex().get(category.getCode());
        }
      } catch (Exception e) {
        Crashlytics.logException(e);
      }
      return inquiry;
    }
  }
}
