/*
 * Runs the in-app billing flow through AppRun, calling the cardComp global as the game's scripts
 * do, and checks what reaches Lua as iabRequest and payDataRequest Runtime events. Tests use
 * either the billing service AppRun.start() sets up by default, under which nothing is owned, or
 * PaidBilling, which reports one owned item. purchaseScreen opens the store's screen from the
 * pending intent sender, and receiveResult hands that screen's answer back to MainActivity.
 */
package com.elrero.overrapid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** Test-only billing service under which the person owns one item. */
    static class PaidBilling extends IInAppBillingService.Stub {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // RESPONSE_CODE 0 means success, and the item list and the data list run in parallel,
            // with one entry each for songpack1.
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", 0);
            owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList("songpack1")));
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList(
                    "{\"productId\":\"songpack1\",\"developerPayload\":\"p\",\"purchaseToken\":\"t\"}")));
            return owned;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // Failing here proves that an owned item is answered from getPurchases without a
            // purchase screen being opened.
            throw new AssertionError("an owned item is not bought again");
        }
    }

    /** The purchase screen that the last requestIAB asked for. */
    private static Intent purchaseScreen(AppRun run) {
        // getLastIntentSenderRequest holds the IntentSender that MainActivity started for a
        // result; sending it starts the activity it wraps, which is then read back as the next
        // started activity.
        shadowOf(run.main).getLastIntentSenderRequest().send();
        return shadowOf(run.app).getNextStartedActivity();
    }

    @Test
    public void requestIABOpensThePurchaseScreenWithAFreshPayload() {
        AppRun run = AppRun.start();
        run.call("cardComp", "requestIAB", "songpack1");
        // The first payload is kept so that the second request's payload can be compared with it.
        String firstPayload = purchaseScreen(run).getStringExtra("developerPayload");
        run.call("cardComp", "requestIAB", "songpack1");
        Intent screen = purchaseScreen(run);

        // The purchase screen must be started with request code 3924, the code its result comes
        // back under.
        assertEquals(3924, shadowOf(run.main).getLastIntentSenderRequest().requestCode);
        assertEquals(InAppBillingService.ACTION_PURCHASE, screen.getAction());
        assertNotEquals(firstPayload, screen.getStringExtra("developerPayload"));

        // the stand-in's screen comes back without a purchase: nothing is reported
        shadowOf(run.main).receiveResult(screen, Activity.RESULT_CANCELED, InAppBillingService.purchaseScreenResult());
        // A cancelled screen must send no iabRequest event at all, not even an error.
        assertNull(run.lastEvent("iabRequest"));
    }

    @Test
    public void anOwnedItemAnswersAtOnce() {
        AppRun run = AppRun.start(new PaidBilling());
        run.call("cardComp", "requestIAB", "songpack1");

        // Because PaidBilling lists songpack1 as owned, the event is already there right after the
        // call, with isError false.
        Map<Object, Object> answer = run.lastEvent("iabRequest");
        assertEquals("songpack1", answer.get("sku"));
        assertEquals(false, answer.get("isError"));
    }

    @Test
    public void aReturnedPurchaseIsReportedOnlyOnceTheReceiptServerValidatesIt() {
        AppRun run = AppRun.start();
        run.call("cardComp", "requestIAB", "songpack1");
        Intent screen = purchaseScreen(run);
        String payload = screen.getStringExtra("developerPayload");
        // The returned data carries the same payload the screen was opened with, as a real
        // purchase would.
        Intent bought = new Intent().putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"songpack1\",\"developerPayload\":\"" + payload + "\"}");

        shadowOf(run.main).receiveResult(screen, Activity.RESULT_OK, bought);

        // the receipt server can't be reached here
        Map<Object, Object> answer = run.lastEvent("iabRequest");
        assertEquals("songpack1", answer.get("sku"));
        // The error event still names the sku and the payload, so Lua can tell which purchase
        // failed.
        assertEquals(payload, answer.get("payload"));
        assertEquals(true, answer.get("isError"));
    }

    @Test
    public void unreadablePurchaseDataIsAnError() {
        AppRun run = AppRun.start();
        run.call("cardComp", "requestIAB", "songpack1");
        Intent screen = purchaseScreen(run);

        // Purchase data that isn't JSON must end in an error event rather than an exception.
        shadowOf(run.main).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "not json"));

        assertEquals(true, run.lastEvent("iabRequest").get("isError"));
    }

    @Test
    public void payDatasListOnlyValidatedItems() {
        AppRun run = AppRun.start(new PaidBilling());
        run.call("cardComp", "getPayDatas");

        // The event map also holds its name key, so a size of 1 means there are no item fields at
        // all: songpack1 is owned but never validated, so it is left out.
        Map<Object, Object> datas = run.lastEvent("payDataRequest");
        assertNull(datas.get("songpack1"));
        assertEquals(1, datas.size());
    }
}
