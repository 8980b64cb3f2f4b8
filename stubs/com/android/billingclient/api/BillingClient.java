// Stand-in for the Google Play Billing Library: a billing client whose store connects at once, knows every sku
// and never takes payment; only purchases added through the test hook addOwnedPurchase are owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** Purchases owned by the user, shared by all clients of the process. */
    private static final List<Purchase> ownedPurchases = new ArrayList<Purchase>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook, called only by tests: makes the purchase owned, for every client. */
    public static void addOwnedPurchase(Purchase purchase) {
        synchronized (ownedPurchases) {
            ownedPurchases.add(purchase);
        }
    }

    /** Test hook, called only by tests: nothing is owned any more. */
    public static void clearOwnedPurchases() {
        synchronized (ownedPurchases) {
            ownedPurchases.clear();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();
        if (params.getSkusList() != null) {
            for (String sku : params.getSkusList()) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("productId", sku);
                    json.put("type", params.getSkuType());
                    skuDetailsList.add(new SkuDetails(json.toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), skuDetailsList);
            }
        });
    }

    /** Answers with the owned purchases; the sku type is not looked at. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (ownedPurchases) {
            return new Purchase.PurchasesResult(BillingResponseCode.OK, new ArrayList<Purchase>(ownedPurchases));
        }
    }

    /** The flow never pays: the user either already owns the sku or cancels. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final boolean owned = isOwned(params.getSkuDetails().getSku());
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(owned
                            ? BillingResponseCode.ITEM_ALREADY_OWNED
                            : BillingResponseCode.USER_CANCELED), null);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.setAcknowledged();
                }
            }
        }
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    private static boolean isOwned(String sku) {
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getSku().equals(sku)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Nothing to do here: the stand-in store has no pending purchases to enable. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }
}
