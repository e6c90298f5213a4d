/*
 * Drives the pro upgrade screens end to end under Robolectric, checking prices, owned state,
 * acknowledgement and saved purchases through DonateManager and its client. The paid tests add
 * PaidStore as the BillingClient shadow and TestKey as the verifier's key. PaidStore keeps owned
 * purchases and acknowledged tokens in static lists, which each test resets first. TestKey makes
 * the app verify against a key pair the test generates once and reuses. Purchases are built as
 * JSON and signed by purchase and sign, so the app's signature check accepts them. Store answers
 * are posted to the main looper, so each lands only when a test idles it or waits on a condition.
 */
package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.tabs.TabLayout;
import com.welnedor.android.donate.components.activity.LimitedSaleLifetimeActivity;
import com.welnedor.billing.ManageProfessionalActivity;
import com.welnedor.billing.ProfessionalActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.billing.Order;
import app.billing.Product;
import app.subscription.DonateManager;
import app.subscription.SubscriptionPlans;
import v89.solvavan.supersound.R;

/**
 * The pro screens through the app's billing code and the Play Billing stand-in (unpaid). The paid
 * tests put a store that takes payment in front of the stand-in (PaidStore) and sign its purchases
 * with a key of their own (TestKey).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.android.billingclient.api", "app.music.callback"})
public class ProTest {
    // The Robolectric application; the screens, strings and system services in these tests all
    // come from it.
    private final Application app = RuntimeEnvironment.getApplication();

    // Runs before each test so it starts with an empty store; PaidStore's lists and pays are
    // static and would otherwise carry over from the last test.
    @Before
    public void freshBilling() {
        // A new process: DonateManager is a process-wide object that would keep the last test's client.
        PaidStore.owned.clear();
        PaidStore.acknowledged.clear();
        PaidStore.pays = null;
        // Clearing the static flag lets the following init build a new client instead of returning
        // early.
        ReflectionHelpers.setStaticField(DonateManager.class, "initialized", false);
        DonateManager.init(app, false);
        // The client connects five seconds after start.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void plansShowTheStorePricesAndNothingOwned() throws Exception {
        ProfessionalActivity pro = openPro();
        LinearLayout rows = plans(pro);
        // The rows go by product id (the screen's order), each with the store's price.
        assertEquals(List.of("$4.99", "$9.99", "$29.99", "$49.99"), prices(rows));
        // The third row's discount text, with everything but digits and percent signs removed,
        // must read 50%; for example a label such as "Save 50%" reduces to "50%".
        assertEquals("50%", text(rows.getChildAt(2), R.id.billing_item_discount).replaceAll("[^0-9%]", ""));
        // With nothing owned, the subscribe button offers the free trial.
        assertEquals(app.getString(R.string.subs_free_trail), text(pro, R.id.professional_subscribe));
        // Restore is offered, while manage stays hidden until a subscription is owned.
        assertTrue(Device.menuItem(pro, R.id.action_resume).isVisible());
        assertFalse(Device.menuItem(pro, R.id.action_manage).isVisible());
    }

    @Test
    public void buyEndsNotCompletedAndNothingUnlocks() throws Exception {
        ProfessionalActivity pro = openPro();
        // Without PaidStore the billing flow does not end in a purchase, so the app shows its
        // canceled toast, owns nothing and keeps the trial label.
        plans(pro).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.subs_canceled), ShadowToast.getTextOfLatestToast());
        assertTrue(DonateManager.client.getPurchases().isEmpty());
        assertNull(DonateManager.INSTANCE.getInAppSku());
        assertEquals(app.getString(R.string.subs_free_trail), text(pro, R.id.professional_subscribe));
    }

    @Test
    @Config(shadows = {PaidStore.class, TestKey.class})
    public void paidBuyIsAcknowledgedSavedAndShownOwned() throws Exception {
        ProfessionalActivity pro = openPro();
        // pays is read when the row is tapped, so it is set after the screen opens and before the
        // click; List.of in launchBillingFlow rejects a null pays.
        PaidStore.pays = purchase("pro.upgrade.v3", "tok-life", false, 0);
        // PaidStore ignores which row is tapped and sells whatever pays holds.
        plans(pro).getChildAt(3).performClick();
        // The server confirmation is refused (no such server), so the app acknowledges with the store.
        Device.await(() -> app.getString(R.string.thank_for_professional_lifetime)
                .equals(text(pro, R.id.professional_purchase)));
        // Exactly one acknowledgement, for this token; the list keeps every acknowledge call in
        // order, so a repeat would show as a second entry.
        assertEquals(List.of("tok-life"), PaidStore.acknowledged);
        // The lifetime sku and its token are now DonateManager's recorded in-app purchase.
        assertEquals("pro.upgrade.v3", DonateManager.INSTANCE.getInAppSku());
        assertEquals("tok-life", DonateManager.INSTANCE.getInAppOrderToken());
        // Owning the lifetime upgrade turns the purchase button off.
        assertFalse(pro.findViewById(R.id.professional_purchase).isEnabled());
    }

    @Test
    public void restoreFindsNothingAndGivesTheContactAddress() throws Exception {
        ProfessionalActivity pro = openPro();
        plans(pro);
        // With nothing found by the restore query, a dialog is shown.
        shadowOf(pro).clickMenuItem(R.id.action_resume);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(DonateManager.client.getPurchases().isEmpty());
        // The dialog's negative button leads to the contact address.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent mail = shadowOf(pro).getNextStartedActivity();
        String address = app.getString(R.string.email);
        // Either outcome passes: a started mailto intent for the address, or, when no activity was
        // started, the address copied to the clipboard along with the success toast.
        if (mail != null) {
            assertEquals("mailto:" + address, mail.getDataString());
        } else {
            ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(address, clip.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(app.getString(R.string.copy_email_success), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    @Config(shadows = {PaidStore.class, TestKey.class})
    public void manageShowsThePeriodAndCancelOpensTheStoresSubscriptions() throws Exception {
        // A yearly subscription is owned before the screen opens; queryPurchasesAsync returns it
        // for the subscription type because its sku starts with pro.sub.
        PaidStore.owned.add(purchase("pro.sub.year.v10", "tok-year", true, 0));
        ProfessionalActivity pro = openPro();
        plans(pro);
        // Manage appears once the owned subscription has been found, and by then the subscribe
        // label has turned to thanks.
        Device.await(() -> Device.menuItem(pro, R.id.action_manage).isVisible());
        assertEquals(app.getString(R.string.thank_for_subscribe), text(pro, R.id.professional_subscribe));
        shadowOf(pro).clickMenuItem(R.id.action_manage);
        // Manage starts the management screen with the owned sku in its sku extra; the test builds
        // that screen from the same intent.
        Intent asked = shadowOf(pro).getNextStartedActivity();
        assertEquals("pro.sub.year.v10", asked.getStringExtra("sku"));
        ManageProfessionalActivity manage = Robolectric.buildActivity(ManageProfessionalActivity.class, asked).setup().get();
        // The title is filled once the plan's period is known; the yearly plan shows 12 period
        // units.
        Device.await(() -> text(manage, R.id.tv_product_title).startsWith("12 "));
        assertEquals("12 " + app.getString(R.string.period_units), text(manage, R.id.tv_product_title));

        // tv_cancel on the screen opens a confirm dialog, and the dialog's own tv_cancel opens the
        // store's subscription page with ACTION_VIEW.
        manage.findViewById(R.id.tv_cancel).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog cancel = ShadowDialog.getLatestDialog();
        cancel.findViewById(R.id.tv_cancel).performClick();
        Intent store = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", store.getDataString());
    }

    @Test
    @Config(shadows = {PaidStore.class, TestKey.class})
    public void timedSaleCountsDownShowsTheStruckPriceAndSavesWhatIsBought() throws Exception {
        // A deep link carries the sale sku and the plan whose price is shown as the original.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("supersound://sale?sku=pro.upgrade.limited.v3&original=pro.sub.year.v10"));
        // setClass points the link at the sale screen so Robolectric can build it directly.
        link.setClass(app, LimitedSaleLifetimeActivity.class);
        LimitedSaleLifetimeActivity sale = Robolectric.buildActivity(LimitedSaleLifetimeActivity.class, link).setup().get();
        // Waits until the sale price is bound; the original is the named plan's price.
        Device.await(() -> "$19.99".equals(text(sale, R.id.limited_sale_price_now)));
        TextView original = sale.findViewById(R.id.limited_sale_price_original);
        assertEquals("$29.99", original.getText().toString());
        // The original price is struck through by its paint flag, and the countdown shows minutes
        // and seconds such as 59:30; the assertion message prints the text if it fails.
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue(text(sale, R.id.limited_sale_offer_time), text(sale, R.id.limited_sale_offer_time).matches(".*\\d+:\\d\\d.*"));

        PaidStore.pays = purchase("pro.upgrade.limited.v3", "tok-sale", false, 0);
        sale.findViewById(R.id.limited_sale_purchase).performClick();
        // The button turns off once the sale purchase has been handled.
        Device.await(() -> !sale.findViewById(R.id.limited_sale_purchase).isEnabled());
        // The bought sku is kept under donate_ls_l_skus in DonateManager's preferences.
        assertEquals("pro.upgrade.limited.v3", DonateManager.INSTANCE.getPrefs().getString("donate_ls_l_skus", null));
        assertEquals(app.getString(R.string.thank_for_professional_lifetime), text(sale, R.id.limited_sale_purchase));
    }

    @Test
    public void timedSaleUnpaidKeepsTheOfferOpen() throws Exception {
        // The same offer, given as extras instead of a link.
        Intent extras = new Intent(app, LimitedSaleLifetimeActivity.class)
                .putExtra("sku", "pro.upgrade.limited.v3").putExtra("original", "pro.sub.year.v10");
        LimitedSaleLifetimeActivity sale = Robolectric.buildActivity(LimitedSaleLifetimeActivity.class, extras).setup().get();
        Device.await(() -> "$19.99".equals(text(sale, R.id.limited_sale_price_now)));
        // Without PaidStore the buy does not complete, so the button stays on and no sku is saved.
        sale.findViewById(R.id.limited_sale_purchase).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(sale.findViewById(R.id.limited_sale_purchase).isEnabled());
        assertNull(DonateManager.INSTANCE.getPrefs().getString("donate_ls_l_skus", null));
    }

    // ---- the rules ----

    @Test
    public void plansComeSortedByTimeUnitAndOwnedStateFollowsThePurchases() throws Exception {
        List<String> ids = new ArrayList<>();
        // querySkuDetails answers through a Kotlin lambda that must return Unit; ids fills only
        // when the answer is delivered, hence the wait.
        DonateManager.client.querySkuDetails(SubscriptionPlans.getV10Plans(), list -> {
            for (Product p : list) ids.add(p.getProductId());
            return kotlin.Unit.INSTANCE;
        });
        Device.await(() -> !ids.isEmpty());
        // Plans come back longest period first, year, season, month, with the lifetime upgrade
        // last.
        assertEquals(List.of("pro.sub.year.v10", "pro.sub.season.v10", "pro.sub.month.v10", "pro.upgrade.v3"), ids);

        // A current plan is found by its id; an old plan also counts; an unknown sku owns nothing.
        List<Order> purchases = DonateManager.client.getPurchases();
        // getPurchases returns the client's live list, so adding to it changes what DonateManager
        // finds; while it is empty no product is found.
        assertNull(DonateManager.INSTANCE.findPurchasedProduct());
        // An earlier plan version, v1, still maps to a product.
        purchases.add(Order.Companion.fromPurchase(purchase("pro.sub.month.v1", "t1", true, 0)));
        assertEquals("pro.sub.month.v1", DonateManager.INSTANCE.findPurchasedProduct().getId());
        purchases.clear();
        // A sku outside the plans gives no active order.
        purchases.add(Order.Companion.fromPurchase(purchase("other.sku", "t2", true, 0)));
        assertNull(DonateManager.INSTANCE.getActiveOrder());
    }

    @Test
    @Config(shadows = {PaidStore.class, TestKey.class})
    public void anUnacknowledgedPurchaseIsAcknowledgedAndAnAcknowledgedOneIsLeft() throws Exception {
        Purchase unacked = purchase("pro.sub.month.v10", "tok-new", true, 0);
        // acked has its JSON rewritten with acknowledged true, which voids the old signature, so
        // it is signed again before the store owns it.
        Purchase acked = new Purchase(new JSONObject(purchase("pro.upgrade.v3", "tok-old", false, 0).getOriginalJson())
                .put("acknowledged", true).toString(), "");
        PaidStore.owned.add(unacked);
        PaidStore.owned.add(sign(acked.getOriginalJson()));
        // queryAllPurchases asks the store for both product types; PaidStore splits owned between
        // them by sku prefix.
        DonateManager.client.queryAllPurchases();
        Device.await(() -> PaidStore.acknowledged.contains("tok-new"));
        // After the expected acknowledgement, a short wait and idle give any second acknowledge
        // call time to arrive, so the exact list check below would catch it.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("tok-new"), PaidStore.acknowledged);
        // Both purchases stay in the client's list, acknowledged or not.
        assertEquals(2, DonateManager.client.getPurchases().size());
        assertNotNull(DonateManager.INSTANCE.getActiveOrder());
    }

    // ---- driving ----

    /** Launcher → Settings tab → "Pro" row → the screen it starts. */
    private ProfessionalActivity openPro() {
        // The launcher intent starts the app's main screen as a launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.settings_professional).performClick();
        ShadowLooper.idleMainLooper();
        // The Pro row starts the pro screen through the application; the test reads that intent
        // and builds the screen from it.
        Intent pro = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfessionalActivity.class.getName(), pro.getComponent().getClassName());
        return Robolectric.buildActivity(ProfessionalActivity.class, pro).setup().get();
    }

    /** The plan rows, once the four plans are bound. */
    private static LinearLayout plans(Activity pro) throws InterruptedException {
        LinearLayout rows = pro.findViewById(R.id.professional_options);
        // Prices are bound after the rows appear, so the wait needs four rows and no empty price.
        Device.await(() -> rows.getChildCount() == 4 && !prices(rows).contains(""));
        return rows;
    }

    private static List<String> prices(LinearLayout rows) {
        List<String> prices = new ArrayList<>();
        // One price per row, in screen order.
        for (int i = 0; i < rows.getChildCount(); i++) prices.add(text(rows.getChildAt(i), R.id.billing_item_price));
        return prices;
    }

    // Both text helpers expect a TextView at the id and fail with a cast or null error otherwise.
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ---- the paid store ----

    private static KeyPair keys;

    // Makes one 1024-bit RSA pair on first use and reuses it, so every purchase signed in a run
    // verifies against the public key TestKey reports; synchronized so concurrent first calls
    // cannot make two pairs.
    private static synchronized KeyPair keys() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        return keys;
    }

    /** A purchase as Play reports it, signed with the test's key. */
    private static Purchase purchase(String sku, String token, boolean renewing, int state) throws Exception {
        // The fields a purchase is read from; orderId is GPA. plus the token, for example
        // GPA.tok-life, state is 0 in every call here, and acknowledged starts false.
        String json = new JSONObject().put("orderId", "GPA." + token).put("productId", sku)
                .put("purchaseToken", token).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", state).put("autoRenewing", renewing).put("acknowledged", false).toString();
        return sign(json);
    }

    private static Purchase sign(String json) throws Exception {
        // SHA1withRSA over the UTF-8 bytes of the exact JSON string, passed as Base64 text; any
        // later change to the string needs a new signature.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys().getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        return new Purchase(json, Base64.getEncoder().encodeToString(signer.sign()));
    }

    /** The app's licence key is the test's own, so the purchases the test signs verify. */
    @Implements(className = "app.music.callback.PurchaseVerifier")
    public static class TestKey {
        @Implementation
        protected static String getPublicKey() throws Exception {
            // The public key in its standard X.509 encoding as Base64 text, the pair of the
            // private key sign uses.
            return Base64.getEncoder().encodeToString(keys().getPublic().getEncoded());
        }
    }

    /** The stand-in with a store that takes payment: it owns what the test puts in, and sells pays. */
    @Implements(BillingClient.class)
    public static class PaidStore {
        /**
         * Purchases the store reports as owned; launchBillingFlow adds each sale here, so later
         * queries find it too.
         */
        static final List<Purchase> owned = new ArrayList<>();
        /**
         * Purchase tokens in the order acknowledgePurchase received them.
         */
        static final List<String> acknowledged = new ArrayList<>();
        /**
         * What the next billing flow sells; tests set it before the buy click.
         */
        static Purchase pays;

        /**
         * The shadowed BillingClient, read for the listener the app gave it.
         */
        @RealObject
        private BillingClient real;

        /**
         * Store answers are posted here, so they arrive on the main thread when the looper runs,
         * not inside the calling method.
         */
        private final Handler main = new Handler(Looper.getMainLooper());

        private static BillingResult ok() {
            // An OK result with an empty message, built by reflection through BillingResult's
            // (int, String) constructor.
            return ReflectionHelpers.callConstructor(BillingResult.class,
                    ReflectionHelpers.ClassParameter.from(int.class, BillingClient.BillingResponseCode.OK),
                    ReflectionHelpers.ClassParameter.from(String.class, ""));
        }

        @Implementation
        protected BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // The app's purchase listener is read by reflection from the client's
            // purchasesUpdatedListener field.
            PurchasesUpdatedListener listener = ReflectionHelpers.getField(real, "purchasesUpdatedListener");
            Purchase paid = pays;
            owned.add(paid);
            List<Purchase> list = new ArrayList<>(List.of(paid));
            // The listener gets a one-item list with the sale after the flow call has already
            // returned OK.
            main.post(() -> listener.onPurchasesUpdated(ok(), list));
            return ok();
        }

        @Implementation
        protected void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
            // productType is read from the params by reflection.
            String type = ReflectionHelpers.getField(params, "productType");
            List<Purchase> ofType = new ArrayList<>();
            for (Purchase p : owned) {
                // A purchase answers the subscription query if its first sku starts with pro.sub.
                // and any other type otherwise; for example pro.upgrade.v3 only answers the in-app
                // query.
                boolean sub = p.getSkus().get(0).startsWith("pro.sub.");
                if (sub == BillingClient.ProductType.SUBS.equals(type)) ofType.add(p);
            }
            main.post(() -> listener.onQueryPurchasesResponse(ok(), ofType));
        }

        @Implementation
        protected void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            // Every call is recorded under the list's lock before the OK answer is posted, so a
            // repeat acknowledge shows as a duplicate token.
            synchronized (acknowledged) {
                acknowledged.add(params.getPurchaseToken());
            }
            main.post(() -> listener.onAcknowledgePurchaseResponse(ok()));
        }
    }
}
