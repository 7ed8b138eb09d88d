package app.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Client of the Play billing service (API v3). Each instance is one SKU's entry: its price and
 * whether it is owned. Ownership comes only from the service's answers.
 */
public class BillingHelper {

    public static final String SKU_FIRST = "remove_ads_1";
    public static final String SKU_SECOND = "remove_ads_2";
    public static final String SKU_THIRD = "remove_ads_3";

    public static final int REQUEST_PURCHASE = 1001;
    private static final String TAG = "BillingHelper";

    /** Flags of the purchases last loaded from the service. */
    public static int purchaseFlags = 0;

    public String price;
    public boolean owned;

    public interface BillingListener {
        default void onBillingUpdated() {
        }

        default void onPurchasesLoaded(Hashtable<String, BillingHelper> purchases) {
        }

        default void onPricesLoaded(Hashtable<String, BillingHelper> prices) {
        }
    }

    /**
     * Prices of the three SKUs, with the owned ones marked. Empty while the service is null.
     */
    public static Hashtable<String, BillingHelper> queryPrices(Context context, IInAppBillingService service, BillingListener listener) {
        Hashtable<String, BillingHelper> prices = new Hashtable<>();
        if (service == null) {
            return prices;
        }
        try {
            Bundle skus = new Bundle();
            skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(Arrays.asList(SKU_FIRST, SKU_SECOND, SKU_THIRD)));
            Bundle details = service.getSkuDetails(3, context.getPackageName(), "inapp", skus);
            if (details.getInt("RESPONSE_CODE") == 0) {
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    JSONObject item = new JSONObject(json);
                    BillingHelper entry = new BillingHelper();
                    entry.price = item.getString("price");
                    prices.put(item.getString("productId"), entry);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getSkuDetails failed", e);
        }
        for (String sku : queryPurchases(context, service, listener).keySet()) {
            BillingHelper entry = prices.get(sku);
            if (entry == null) {
                entry = new BillingHelper();
                prices.put(sku, entry);
            }
            entry.owned = true;
        }
        return prices;
    }

    /**
     * The owned SKUs. A null service, as before binding, yields no purchases.
     */
    public static Hashtable<String, BillingHelper> queryPurchases(Context context, IInAppBillingService service, BillingListener listener) {
        Hashtable<String, BillingHelper> purchases = new Hashtable<>();
        if (service == null) {
            return purchases;
        }
        try {
            Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", null);
            if (owned.getInt("RESPONSE_CODE") != 0) {
                return purchases;
            }
            for (String sku : owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST")) {
                BillingHelper entry = new BillingHelper();
                entry.owned = true;
                purchases.put(sku, entry);
            }
        } catch (Exception e) {
            Log.w(TAG, "getPurchases failed", e);
            return purchases;
        }
        purchaseFlags = getPurchaseFlags(purchases);
        if (listener != null) {
            listener.onBillingUpdated();
        }
        return purchases;
    }

    /**
     * Bit 0: third SKU owned, bit 1: second, bit 2: first. Mask 5 removes ads.
     */
    public static int getPurchaseFlags(Hashtable<String, BillingHelper> purchases) {
        if (purchases == null) {
            return 0;
        }
        return (isOwned(purchases, SKU_THIRD) ? 1 : 0)
                | (isOwned(purchases, SKU_SECOND) ? 2 : 0)
                | (isOwned(purchases, SKU_FIRST) ? 4 : 0);
    }

    private static boolean isOwned(Hashtable<String, BillingHelper> purchases, String sku) {
        BillingHelper entry = purchases.get(sku);
        return entry != null && entry.owned;
    }

    public static int getPurchaseFlags() {
        return purchaseFlags;
    }

    public static int getCachedPurchaseFlags() {
        return purchaseFlags;
    }

    /**
     * Opens the store's buy screen for sku; its result comes back through handleActivityResult.
     */
    public static void startPurchase(Activity activity, IInAppBillingService service, String sku) {
        if (service == null) {
            Log.w(TAG, "billing service not connected");
            return;
        }
        try {
            Bundle buy = service.getBuyIntent(3, activity.getPackageName(), sku, "inapp", "");
            int response = buy.getInt("RESPONSE_CODE");
            if (response != 0) {
                Log.w(TAG, "getBuyIntent answered " + response);
                return;
            }
            PendingIntent intent = buy.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(intent.getIntentSender(), REQUEST_PURCHASE, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            Log.w(TAG, "purchase failed", e);
        }
    }

    /**
     * Returns false for other request codes. After a completed buy the purchases are reloaded
     * from the service and given to the activity when it is a BillingListener.
     */
    public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data, IInAppBillingService service) {
        if (requestCode != REQUEST_PURCHASE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && activity instanceof BillingListener) {
            BillingListener listener = (BillingListener) activity;
            listener.onPurchasesLoaded(queryPurchases(activity, service, listener));
        }
        return true;
    }
}
