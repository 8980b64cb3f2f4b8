/*
 * Runs in-app purchases through the Google Play Billing client. bindService connects; after a
 * successful setup it asks for details of the configured remove-ads, premium and premium-promo
 * SKUs, caches them by SKU and then reapplies purchases already owned. Every purchase, whether
 * reported by the client or found by that query, goes through handlePurchase: it checks the RSA
 * signature, stores the result in Settings, acknowledges it and notifies the listener. A purchase
 * asked for before the client is ready is stored, and the listener is asked to connect
 * synchronously. It is then launched once, from checkPendingPurchase, after setup.
 */
package com.rennenia.applib.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.rennenia.applib.logic.BillingConfig;
import com.rennenia.applib.logic.Settings;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for billing enabled apps using new Google Billing Library, supports ad block and premium version feature
 *
 */
public class BillingHelperImpl_v3 extends BillingHelper implements PurchasesUpdatedListener,
        AcknowledgePurchaseResponseListener{

    private static final String LOG_TAG = "ApplibBilling";
    private BillingClient billingClient = null;
    /**
     * Stops bindService from starting a second connection while one is in flight; both setup
     * callbacks clear it.
     */
    private boolean isConnecting;
    /**
     * Set when a purchase has to wait for a connection, so that exactly one
     * onFinishSynchronousConnection is reported and the flag is then cleared.
     */
    private boolean requestedSynchronousConnection;
    /**
     * Together with pendingPurchaseSKU, this holds the one deferred purchase; checkPendingPurchase
     * consumes both.
     */
    private Activity waitingActivity;
    private String pendingPurchaseSKU;
    /**
     * The builder is kept so that bindService can build a fresh client after unbindService has
     * dropped the old one.
     */
    private BillingClient.Builder billingClientBuilder;
    /**
     * Recreated empty by each bindService, so purchases can only be launched for SKUs returned by
     * the latest details query.
     */
    private Map<String, SkuDetails> skuDetailsMap;


    public BillingHelperImpl_v3(final Context context, final BillingConfig config, final BillingListener listener) {
        super(context, config, listener);
        this.isConnecting = false;
        // Registering this object as the listener sends purchase results to onPurchasesUpdated.
        billingClientBuilder = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases();
    }


    @Override
    protected void launchPurchaseFlow(final Activity activity, final String sku) {
        // No connection is started here; the purchase is only stored, and it waits for a later
        // successful setup to launch it.
        if (billingClient == null || !billingClient.isReady()) {
            if(listener!= null) {
                requestedSynchronousConnection = true;
                listener.onRequestSynchronousConnection();
            }
            waitingActivity = activity;
            pendingPurchaseSKU = sku;
        }else if (sku != null && skuDetailsMap != null && skuDetailsMap.containsKey(sku)) {
            SkuDetails skuDetails = skuDetailsMap.get(sku);
            if(skuDetails != null) {
                BillingFlowParams billingFlowParams =
                        BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                billingClient.launchBillingFlow(activity, billingFlowParams);
            }
        }
    }

    @Override
    public void bindService() {
        Log.d(LOG_TAG, "binding billing");
        // A repeated call during connection returns early, so the map being filled is not reset.
        if (isConnecting)
            return;

        if (billingClient == null) {
            billingClient = billingClientBuilder.build();
        }
        skuDetailsMap = new HashMap<>();
        isConnecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {

                Log.d(LOG_TAG, "Finished initializing billing with result: "+result.getResponseCode());


                // A null client means unbindService ran before setup finished, so the result is
                // treated as a failure.
                if (BillingHelperImpl_v3.this.billingClient != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {



                    // Only non-empty configured SKUs are queried; for example, with only
                    // skuRemoveAds and skuPremiumVersion set, the list holds two entries.
                    additionalSkuList =  new ArrayList<String>();
                    // Retrieve the SKUs from the skuRemoveAds field of billingConfiguration
                    if (skuRemoveAds != null && !skuRemoveAds.isEmpty()) {
                        additionalSkuList.add(skuRemoveAds);
                    }
                    // Retrieve the SKUs from the skuPremiumVersion field of billingConfiguration
                    if (skuPremiumVersion != null && !skuPremiumVersion.isEmpty()) {
                        additionalSkuList.add(skuPremiumVersion);
                    }
                    // Retrieve the SKUs from the skuPremiumVersionPromo field of billingConfiguration
                    if (skuPremiumVersionPromo != null && !skuPremiumVersionPromo.isEmpty()) {
                        additionalSkuList.add(skuPremiumVersionPromo);
                    }
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(additionalSkuList).setType(BillingClient.SkuType.INAPP);
                    BillingHelperImpl_v3.this.billingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {

                            Log.d(LOG_TAG, "Sku Details Query Result: "+result.getResponseCode()+" sku details list: "+(skuDetailsList==null?"empty":skuDetailsList.size()+" items"));

                            // Owned purchases are queried only after the map has been filled.
                            // checkPendingPurchase runs even when the query failed, and with an
                            // empty map it then drops the pending purchase and returns false.
                            if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                for(SkuDetails skuDetails : skuDetailsList) {
                                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                    notifyObtainedSkuDetails(skuDetails);
                                }
                                queryPurchases();
                            }
                            boolean isPendingPurchase = checkPendingPurchase();

                            if(requestedSynchronousConnection && listener != null) {
                                // Tells the waiting caller whether the deferred purchase was
                                // actually launched.
                                listener.onFinishSynchronousConnection(isPendingPurchase);
                                requestedSynchronousConnection = false;
                            }
                        }
                    });

                }else {
                    if(requestedSynchronousConnection && listener != null) {
                        listener.onFinishSynchronousConnection(false);
                        requestedSynchronousConnection = false;
                    }
                }
                // Cleared once the details query has been sent, so that asynchronous query may
                // still be running.
                isConnecting = false;
            }

            @Override
            public void onBillingServiceDisconnected() {
                if(requestedSynchronousConnection && listener != null) {
                    listener.onFinishSynchronousConnection(false);
                    requestedSynchronousConnection = false;
                }
                isConnecting = false;
            }
        });
        
    }

    @Override
    public void unbindService() {
        if (billingClient != null) {
            // Nulling the client makes the next bindService build a new one, and makes in-flight
            // callbacks see the client as gone.
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public void flagEndAsync() {
        //Nothing to do in this library for the moment
    }

    @Deprecated
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, because with this library results arrive through onPurchasesUpdated rather
        // than activity results.
        return false;
    }

    @Override
    public void setDebug(boolean debug) {
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A non-empty OK list is handled item by item. ITEM_ALREADY_OWNED re-reads owned purchases
        // so that local state is restored. Any other code, such as a user cancel, is ignored.
        if(result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0){
            //If item newly purchased
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            //If item already purchased
            queryPurchases();
        }
    }

    private void queryPurchases() {
        Log.d(LOG_TAG, "querying purchases...");
        // Needs a non-null client; both callers reach this point only after the client has been
        // built and has reported results.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        Log.d(LOG_TAG, "querying purchases result:"+purchasesResult.getResponseCode()+" list: " +
                ""+(purchasesResult.getPurchasesList()==null?"null":purchasesResult.getPurchasesList().size()+
                " items"));
        if(purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesResult.getPurchasesList()!=null && purchasesResult.getPurchasesList().size() > 0){
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                handlePurchase(purchase);
            }
        }
    }

    private boolean checkPendingPurchase() {


        // The launch needs a stored SKU, a live activity, a ready client and cached details. Every
        // path clears the stored fields, so a deferred purchase gets at most one attempt.
        if(pendingPurchaseSKU != null && checkActivityIsAlive(waitingActivity)) {

            if (billingClient != null && billingClient.isReady()) {
                if (pendingPurchaseSKU != null && skuDetailsMap!=null && skuDetailsMap.containsKey(pendingPurchaseSKU)) {
                    SkuDetails skuDetails = skuDetailsMap.get(pendingPurchaseSKU);
                    if(skuDetails != null) {
                        BillingFlowParams billingFlowParams =
                                BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .build();
                        billingClient.launchBillingFlow(waitingActivity, billingFlowParams);
                        pendingPurchaseSKU = null;
                        waitingActivity = null;
                        return true;
                    }
                }
            }
        }
        pendingPurchaseSKU = null;
        waitingActivity = null;
        return false;
    }

    private boolean checkActivityIsAlive(Activity activity) {
        boolean isAlive = false;
        if (activity != null && !activity.isFinishing()) {
            // Activity.isDestroyed exists only from API 17, so on older devices an activity that
            // is not finishing counts as alive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!activity.isDestroyed()) {
                    isAlive = true;
                }
            }
            else {
                isAlive = true;
            }
        }
        return isAlive;
    }

    private void handlePurchase(Purchase purchase) {
        // A purchase that fails verification is dropped before Settings or the listener see it.
        if (!verifyPurchase(purchase)) {
            Log.w(LOG_TAG, "purchase signature does not match: " + purchase.getSku());
            return;
        }
        // Any state other than PURCHASED, such as PENDING, writes false to the matching setting.
        boolean purchased = purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED;
        Log.d(LOG_TAG,"handlingPurchase: "+purchase.getSku()+", purchased:"+purchased);
        String sku = purchase.getSku();
        if(context != null){
            boolean callback = false;
            // SKUs that are not configured change no setting and are not acknowledged, but the
            // listener is still notified.
            if(sku.equals(skuRemoveAds)){
                Settings.setAdBlocked(context, purchased);
                callback = true;
            }else if(sku.equals(skuPremiumVersion)){
                Settings.setPremiumVersion(context, purchased);
                callback = true;
            }else if(sku.equals(skuPremiumVersionPromo)){
                Settings.setPremiumVersionPromo(context, purchased);
                callback = true;
            }
            if(callback && purchased) {
                acknowledgePurchase(purchase);
            }
        }
        if(listener != null){
            listener.onPurchaseStateChange(sku, purchased);
        }
    }

    private boolean verifyPurchase(Purchase purchase) {
        // With no public key configured, verification is skipped and every purchase is accepted.
        if (publicKey == null || publicKey.isEmpty()) {
            return true;
        }
        String signedData = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        if (signedData == null || signature == null || signature.isEmpty()) {
            return false;
        }
        try {
            // The key is a Base64 X.509 RSA public key, and the signature covers the UTF-8 bytes
            // of the original JSON. Any exception, such as bad Base64 or a bad key, counts as a
            // failed check.
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(LOG_TAG, "purchase signature verification failed", e);
            return false;
        }
    }

    public void acknowledgePurchase(Purchase purchase){
        // Purchases that are already acknowledged, not yet purchased, or met while the client is
        // not ready are skipped. They are not retried here.
        if(billingClient != null && billingClient.isReady() && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()){
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
        }
    }

    private void notifyObtainedSkuDetails(SkuDetails skuDetails) {
        if(listener != null) {
            // Wraps the library's details in applib's own SkuDetails type before passing them on.
            listener.onObtainedSkuDetails(new com.rennenia.applib.utils.SkuDetails(skuDetails));
        }
    }

    /**
     * Acknowledgement results are ignored, so a failed acknowledgement is neither logged nor
     * retried.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
    }

}
