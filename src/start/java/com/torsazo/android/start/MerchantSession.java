/*
 * Sets up one merchant's side of a payment in a single process. The constructor works in a fixed
 * order: it points both server settings at a freshly started PaymentGatewayStub, creates the
 * service, registers the service's local binder for later bindService calls, and then registers
 * the merchant callback. pay() calls the service and turns the intent it started into a live
 * activity. waitFor() drives the main looper while polling a condition, and screen() flattens the
 * visible texts into a list for printing or comparing. actions() reads the events list that the
 * callback fills.
 */
package com.torsazo.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torsazo.android.communication.xml.Configuration;
import com.torsazo.android.payment.IPaymentManagerService;
import com.torsazo.android.payment.IPaymentManagerServiceCallback;
import com.torsazo.android.payment.PaymentActivity;
import com.torsazo.android.payment.PaymentEvent;
import com.torsazo.android.payment.PaymentManagerService;
import com.torsazo.android.util.Utils;
import com.torsazo.stubs.PaymentGatewayStub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A merchant app using the payment service, with Robolectric doing Android's part: it creates
 * PaymentManagerService, binds it with ACCESS_PAYMENT, registers a callback under the merchant's
 * package name, and builds the PaymentActivity that pay() starts, whose local bind gets the
 * service's ACCESS_PAYMENT_LOCALLY binder. The gateway and the version server are the stand-in in
 * stubs/, which this points both settings at.
 */
public final class MerchantSession {

    public final Application application = RuntimeEnvironment.getApplication();
    public final PaymentGatewayStub gateway;
    public final ServiceController<PaymentManagerService> service;
    public final IPaymentManagerService payment;
    /**
     * A copy-on-write list, so the callback can append while actions() or a caller walks it; each
     * iteration sees a snapshot taken when it starts.
     */
    public final List<PaymentEvent> events = new CopyOnWriteArrayList<PaymentEvent>();
    public final IPaymentManagerServiceCallback callback = new IPaymentManagerServiceCallback.Stub() {
        @Override
        public void onReceivePaymentEvent(PaymentEvent paymentEvent) {
            events.add(paymentEvent);
        }
    };
    /**
     * Stays null until pay() sees a started activity; a later pay() that starts nothing leaves the
     * previous controller here.
     */
    public ActivityController<PaymentActivity> activity;

    public MerchantSession(String packageName) throws Exception {
        // The static settings are overwritten before the service is built, so every read of them
        // from here on gets this gateway's URLs.
        gateway = PaymentGatewayStub.start();
        Configuration.GATEWAY_ADDRESS = gateway.gatewayUrl();
        Utils.lefuAPKVisionPath = gateway.versionUrl();

        service = Robolectric.buildService(PaymentManagerService.class).create();
        // Must come before pay(): when PaymentActivity binds to this component, Robolectric hands
        // it the binder returned here.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, PaymentManagerService.class),
                service.get().onBind(new Intent(PaymentManagerService.ACTION_ACCESS_PAYMENT_LOCALLY)));
        payment = IPaymentManagerService.Stub.asInterface(
                service.get().onBind(new Intent("com.torsazo.android.payment.ACCESS_PAYMENT")));
        // Registered before any pay() so the very first event already reaches the callback.
        payment.registerCallback(packageName, callback);
    }

    /** Calls pay() as the merchant does and builds the activity that it started. */
    public int pay(String packageName, String order, String remark) throws RemoteException {
        int result = payment.pay(packageName, order, remark);
        // Takes the intent off the started-activity queue, so each started activity is built at
        // most once; null when pay() started none.
        Intent started = shadowOf(application).getNextStartedActivity();
        if (started != null) {
            // setup() moves the activity through create, start and resume, so its views and its
            // bind exist when pay() returns.
            activity = Robolectric.buildActivity(PaymentActivity.class, started).setup();
        }
        return result;
    }

    /** Runs the main looper until the condition holds or the time is up; tells which. */
    public static boolean waitFor(long millis, BooleanSupplier condition) {
        // The condition is checked after each idle and before the deadline test, so a condition
        // already true returns true even for millis 0; waitFor(200, () -> false) works as a pause
        // of a little over 200 ms that keeps the looper running, idling about every 20 ms.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if time were up; sleep has already cleared the
                // interrupt flag.
                return false;
            }
        }
    }

    /** The action of each event the merchant received, in order. */
    public List<Integer> actions() {
        List<Integer> actions = new ArrayList<Integer>();
        for (PaymentEvent event : events) {
            actions.add(event.getAction());
        }
        return actions;
    }

    /** The texts on the activity's screen and in the dialogs that are showing. */
    public static List<String> screen(Activity activity) {
        List<String> texts = new ArrayList<String>();
        texts(activity.getWindow().getDecorView(), texts);
        // The shown-dialogs list keeps dialogs that have since closed, so only those still showing
        // are read, each one's texts following a "[dialog]" marker.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                texts.add("[dialog]");
                if (dialog instanceof AlertDialog) {
                    ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
                    add(texts, alert.getTitle());
                    add(texts, alert.getMessage());
                    for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                        // A missing button gives null and one with blank text is dropped by add,
                        // so a one-button dialog adds only that button's label.
                        if (((AlertDialog) dialog).getButton(button) != null) {
                            add(texts, ((AlertDialog) dialog).getButton(button).getText());
                        }
                    }
                }
            }
        }
        return texts;
    }

    private static void texts(View view, List<String> texts) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is a TextView, so it must be tested first: an empty field reports its hint in
        // brackets, e.g. hint abc gives "[abc]", and nothing when it has no hint; a filled field
        // falls to the TextView branch and reports what was typed.
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            add(texts, ((EditText) view).getHint() == null ? null : "[" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView) {
            add(texts, ((TextView) view).getText());
        }
        // Children are visited in index order, so texts come out depth first in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void add(List<String> texts, CharSequence text) {
        // Null, empty and whitespace-only texts are dropped and the rest trimmed, e.g. "  OK " is
        // added as "OK".
        if (text != null && text.toString().trim().length() > 0) {
            texts.add(text.toString().trim());
        }
    }
}
