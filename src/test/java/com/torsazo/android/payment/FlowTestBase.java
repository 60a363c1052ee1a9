/*
 * Base for the flow tests. It resets the app's static flow state before each test, starts a
 * MerchantSession whose pay() call opens PaymentActivity, and offers helpers to find views, type,
 * click, pick banks and press dialog buttons. Every wait goes through MerchantSession.waitFor with
 * a 20-second limit, and clicks, picks and presses each end with a zero-length call to it. After
 * each test, endSession refuses payments again, joins the activity's worker threads and cancels
 * its timers before destroying the activity and the service, so no work runs on into the next
 * test.
 */
package com.torsazo.android.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.torsazo.android.start.MerchantSession;
import com.torsazo.android.util.Utils;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the payment screens as the merchant's pay() call opens them, the gateway stand-in answering. */
public abstract class FlowTestBase {
    /**
     * Used both as the package the session binds for and as the caller package passed to pay().
     */
    static final String MERCHANT = "com.example.merchant";

    /**
     * Set by start() or directly by a test; endSession tolerates it being null when a test never
     * started one.
     */
    MerchantSession session;

    @Before
    public void freshProcess() {
        // each session starts as a new process would: the app's static state at its first values
        Utils.TAG = "false";
        Utils.BIND = "";
        Utils.i = 0;
        Utils.counter = 0;
        Utils.ISBACK = false;
        Utils.ISTRUE = false;
        Utils.ISGETMESSAGE = false;
        Utils.PAYTAG = "";
        PaymentEvent.isPhonePaymentFinish = false;
        PaymentActivity.phonePaymentBankCode = null;
    }

    /** Ends the session as closing the app would, so that none of its threads runs on into the next test. */
    @After
    public void endSession() throws Exception {
        if (session != null) {
            // Payments are refused again, and the version file is set back to the one named by the
            // stub.version system property, so a test that changed either leaves no trace.
            session.gateway.acceptPayments(false);
            session.gateway.setVersionFile(System.getProperty("stub.version"));
            if (session.activity != null) {
                // The launch and version threads are joined first. The timers are then cancelled
                // so that no countdown tick lands on a destroyed activity, and only after destroy
                // is the request thread joined.
                joinThreads(false);
                for (java.util.Timer timer : new java.util.Timer[] {activity().mTimer1, activity().mTimer2, activity().mTimer3}) {
                    if (timer != null) {
                        timer.cancel();
                    }
                }
                session.activity.destroy();
                joinThreads(true);
            }
            session.service.destroy();
        }
    }

    /** Waits for PaymentActivity's launch and version threads, or for its request thread once quit. */
    private static void joinThreads(boolean requestThread) throws InterruptedException {
        // All live threads are scanned: the request thread is matched by its name, the others by
        // being declared inside PaymentActivity. Each join waits at most 20 s, so a stuck thread
        // delays the suite but cannot hang it.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (requestThread ? thread.getName().equals("PaymentActivity-HT")
                    : thread.getClass().getEnclosingClass() == PaymentActivity.class) {
                thread.join(20000);
            }
        }
    }

    static String order(String user, String price) {
        // For example, order("new_user", "12.50") gives
        // "pay?cid=7&totalPrice=12.50&tradeProcess=B001&userIdIdentity=new_user", whose fields
        // PaymentActivityTest reads back from Configuration.
        return "pay?cid=7&totalPrice=" + price + "&tradeProcess=B001&userIdIdentity=" + user;
    }

    /** The merchant pays for the user's order; the activity that pay() started is built. */
    void start(String user) throws Exception {
        session = new MerchantSession(MERCHANT);
        // The 12.50 price and the "remark" text are what the flow tests later find in the result
        // screen and the result string.
        session.pay(MERCHANT, order(user, "12.50"), "remark");
    }

    PaymentActivity activity() {
        return session.activity.get();
    }

    static void await(String what, BooleanSupplier condition) {
        // Fails the test with the description when the condition is still false after 20 s.
        assertTrue("timed out waiting for " + what, MerchantSession.waitFor(20000, condition));
    }

    void awaitView(int id) {
        await("view " + id, () -> activity().findViewById(id) != null);
    }

    void awaitToast(String text) {
        await("toast " + text, () -> ShadowToast.showedToast(text));
    }

    void awaitEvent(int action) {
        await("event " + action, () -> session.actions().contains(action));
    }

    /** The merchant learns that the session ended unpaid for this reason, and the activity closes. */
    void awaitSessionEndedUnpaid(String reason) {
        awaitEvent(PaymentEvent.PHONE_ACTION_PAYMENT_FINISH);
        org.junit.Assert.assertEquals(PaymentEvent.RESULT_FAILED, lastEvent().getResult());
        org.junit.Assert.assertEquals(reason, lastEvent().errorMessage);
        await("the activity to close", () -> activity().isFinishing());
    }

    PaymentEvent lastEvent() {
        // Throws if the callback has received no event yet, so call it only after an await.
        return session.events.get(session.events.size() - 1);
    }

    <T extends View> T view(int id) {
        // The unchecked generic return lets callers assign any view type; a wrong type fails with
        // a ClassCastException at the caller, and a missing view gives null.
        return activity().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    void click(int id) {
        view(id).performClick();
        // The same zero-length wait with a condition that already holds follows every click, pick
        // and dialog press, so all three leave the session in the same state before the test goes
        // on.
        MerchantSession.waitFor(0, () -> true);
    }

    /** Clicks the bank at this position of the bank list that is showing. */
    void pickBank(int position) {
        GridView grid = view(com.torsazo.android.R.id.phone_payment_bankcards_select_listview);
        // The grid's item listener is reached with a null child view and the position used as the
        // id.
        grid.performItemClick(null, position, position);
        MerchantSession.waitFor(0, () -> true);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogTitle() {
        // String.valueOf makes a null title compare as "null" instead of throwing.
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        MerchantSession.waitFor(0, () -> true);
    }

    static void confirmDialog() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Clicks get-code; returns the code the stand-in sent, once the app has its answer. */
    String awaitCodeAfter(int getCode) {
        // The previous code and the event count are taken before the click. The wait then needs
        // both a different code and at least one new event, so an earlier code cannot count and
        // the app has handled the answer.
        String before = session.gateway.lastCode();
        int events = session.events.size();
        click(getCode);
        await("an SMS code", () -> session.gateway.lastCode() != null && !session.gateway.lastCode().equals(before)
                && session.events.size() > events);
        return session.gateway.lastCode();
    }

    /** The result screen that PaymentActivity opened last. */
    Intent awaitResultScreen() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes one intent off the started queue on each call; the
        // one-element array carries the non-null intent out of the lambda.
        await("the result screen", () -> (started[0] = shadowOf(session.application).getNextStartedActivity()) != null);
        return started[0];
    }
}
