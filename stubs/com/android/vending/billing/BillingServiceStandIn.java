// Stand-in for the Play Store's billing service binder. It answers the details of the SKUs it is
// asked for, reports no purchases (unpaid) and completes no buy. Only a test's own setOwned call
// marks a SKU owned. A run or test registers it for the bind intent
// ("com.android.vending.billing.InAppBillingService.BIND", package "com.android.vending").
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    /** Play billing response code: billing is unavailable. */
    public static final int BILLING_UNAVAILABLE = 3;

    private final Set<String> owned = new HashSet<>();

    public void setOwned(String sku) {
        owned.add(sku);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        for (int i = 0; i < skus.size(); i++) {
            try {
                details.add(new JSONObject().put("productId", skus.get(i)).put("type", type)
                        .put("price", "$" + i + ".99").put("title", skus.get(i)).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Log.i("BillingServiceStandIn", "buy " + sku + ": no store here, billing unavailable");
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
        return answer;
    }
}
