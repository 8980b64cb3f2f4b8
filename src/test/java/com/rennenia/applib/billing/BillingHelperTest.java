/*
 * Drives BillingHelper against the BillingClient on the test classpath, whose static
 * addOwnedPurchase preloads purchases the account already owns. Every listener callback is
 * appended to events as a string, so each test asserts the whole callback sequence in order. The
 * request callback binds the service itself, as the activity base's listener does. Connection
 * results arrive only when the main looper is idled. Purchase flags are checked straight in the
 * applib_settings preferences.
 */
package com.rennenia.applib.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.*;
import com.rennenia.applib.logic.BillingConfig;
import com.rennenia.applib.utils.SkuDetails;
import com.rennenia.batterywidget.TestDevice;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.security.*;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    /**
     * The three onObtainedSkuDetails events, one per configured product, in this order.
     */
    private static final String SKUS = "sku adblock, sku premium, sku promo";
    private final List<String> events = new ArrayList<>();
    private Context ctx;
    private BillingHelper helper;

    @Before
    public void setUp() {
        ctx = TestDevice.start();
    }

    private BillingHelper build(String publicKey) {
        return helper = new BillingHelper.Builder(ctx, new BillingConfig("adblock", "premium", "promo", publicKey))
                .setListener(new BillingHelper.BillingListener() {
                    public void onPurchaseStateChange(String sku, boolean purchased) { events.add(sku + " " + purchased); }
                    public void onObtainedSkuDetails(SkuDetails d) { events.add("sku " + d.getSku()); }
                    public void onRequestSynchronousConnection() { events.add("request"); helper.bindService(); }
                    public void onFinishSynchronousConnection(boolean pending) { events.add("finish " + pending); }
                }).build();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Purchase own(String sku, String signature) throws Exception {
        // The purchase's original JSON carries the token "t" plus the sku; a signature is checked
        // against exactly this string.
        Purchase p = new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t" + sku + "\"}", signature);
        BillingClient.addOwnedPurchase(p);
        return p;
    }

    private boolean flag(String key) {
        return ctx.getSharedPreferences("applib_settings", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    @Test
    public void bindReportsProductsAndOwnedPurchasesThenUnbindDisconnects() throws Exception {
        Purchase[] owned = { own("adblock", ""), own("premium", ""), own("promo", "") };
        build(null).bindService();
        idle();
        // After binding, the product details come first, then one purchase-state event per owned
        // purchase. Empty signatures pass here because the public key is null.
        assertEquals("[" + SKUS + ", adblock true, premium true, promo true]", events.toString());
        assertTrue(flag("adBlocked") && flag("premiumVersion") && flag("premiumVersionPromo"));
        for (Purchase p : owned) assertTrue(p.isAcknowledged());
        helper.unbindService();
        events.clear();
        // After unbinding, a purchase launch asks for a connection again instead of opening the
        // flow.
        helper.launchPurchaseFlowAdBlock(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("[request]", events.toString());
    }

    @Test
    public void purchaseBeforeConnectingIsLaunchedOnceConnected() {
        build(null);
        helper.launchPurchaseFlowAdBlock(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("[request]", events.toString());
        idle();
        // Once connected, the queued ad-block purchase is launched and reported as pending with
        // "finish true"; nothing is bought, so the flag stays false.
        assertEquals("[request, " + SKUS + ", finish true]", events.toString());
        assertFalse(flag("adBlocked"));
    }

    @Test
    public void withPublicKeyOnlyCorrectlySignedPurchasesCount() throws Exception {
        // Signs the ad-block purchase's exact JSON with a fresh RSA key using SHA1withRSA. The
        // same signature is attached to premium, where it does not match the data, so only
        // ad-block is reported and flagged. The key is passed as the Base64 of the public key's
        // X.509 encoding.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update("{\"productId\":\"adblock\",\"purchaseToken\":\"tadblock\"}".getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
        own("adblock", signature);
        own("premium", signature);
        build(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT)).bindService();
        idle();
        assertEquals("[" + SKUS + ", adblock true]", events.toString());
        assertEquals("true false", flag("adBlocked") + " " + flag("premiumVersion"));
    }
}
