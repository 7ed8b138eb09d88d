package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.vending.billing.BillingServiceStandIn;
import com.ralvivex.beginner.activity.PurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

/** The purchase flags that decide ads and Purchased marks, and the buy result's reload. */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest
{
	@Test
	public void flagsComeOnlyFromOwnedSkus()
	{
		PurchaseActivity shop = Robolectric.buildActivity(PurchaseActivity.class).get();
		BillingServiceStandIn billing = new BillingServiceStandIn();
		assertEquals(0, BillingHelper.getPurchaseFlags(null));
		assertTrue(BillingHelper.queryPurchases(shop, null, null).isEmpty());
		// Priced but not owned counts for nothing.
		Hashtable<String, BillingHelper> prices = BillingHelper.queryPrices(shop, billing, null);
		assertEquals("$0.99", prices.get(BillingHelper.SKU_FIRST).price);
		assertEquals(0, BillingHelper.getPurchaseFlags(prices));

		billing.setOwned(BillingHelper.SKU_SECOND);
		// Mask 5 (removes ads): the second SKU alone does not, the third does.
		assertEquals(0, BillingHelper.getPurchaseFlags(BillingHelper.queryPrices(shop, billing, null)) & 5);
		billing.setOwned(BillingHelper.SKU_THIRD);
		assertEquals(1, BillingHelper.getPurchaseFlags(BillingHelper.queryPurchases(shop, billing, null)) & 5);

		// A buy's result: other requests are not billing's; a cancel keeps the flags, a completed buy reloads them.
		BillingHelper.purchaseFlags = 0;
		assertFalse(BillingHelper.handleActivityResult(shop, 7, Activity.RESULT_OK, null, billing));
		billing.setOwned(BillingHelper.SKU_FIRST);
		assertTrue(BillingHelper.handleActivityResult(shop, BillingHelper.REQUEST_PURCHASE, Activity.RESULT_CANCELED, null, billing));
		assertEquals(0, BillingHelper.getCachedPurchaseFlags());
		BillingHelper.handleActivityResult(shop, BillingHelper.REQUEST_PURCHASE, Activity.RESULT_OK, null, billing);
		assertEquals(5, BillingHelper.getCachedPurchaseFlags() & 5);
	}
}
