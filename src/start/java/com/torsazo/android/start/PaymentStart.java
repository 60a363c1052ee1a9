/*
 * main hands its three arguments over as system properties because JUnitCore creates and runs Run
 * itself and takes no arguments; Run reads them back inside Robolectric's Android environment. Run
 * pays once through MerchantSession. It then polls every 200 ms, printing only changes in the
 * screen text, new toasts and events not yet printed, until the activity finishes or time runs
 * out.
 */
package com.torsazo.android.start;

import com.torsazo.android.payment.PaymentEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app in Robolectric as a merchant app uses it. Arguments: the merchant's
 * package name, the order string and the remark; -Dstart.seconds sets how long the main looper
 * runs (default 15). It prints what is on screen as it changes and every PaymentEvent that the
 * merchant's callback receives. It asserts nothing.
 */
public final class PaymentStart {

    public static void main(String[] args) {
        // Each argument falls back to its own default, so passing only a package name keeps the
        // default order and remark.
        System.setProperty("start.package", args.length > 0 ? args[0] : "com.example.merchant");
        System.setProperty("start.order", args.length > 1 ? args[1]
                : "pay?cid=7&totalPrice=0.01&tradeProcess=B001&userIdIdentity=new_user");
        System.setProperty("start.remark", args.length > 2 ? args[2] : "remark");
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when the run had no failures; the traces of any failures are
        // printed just above.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric runs this as Android's host for the app. */
    @RunWith(RobolectricTestRunner.class)
    public static final class Run {
        @Test
        public void run() throws Exception {
            String packageName = System.getProperty("start.package");
            MerchantSession session = new MerchantSession(packageName);
            int result = session.pay(packageName, System.getProperty("start.order"), System.getProperty("start.remark"));
            System.out.println(">>> pay() returned " + result);
            // pay() started no activity, so there is no screen to watch and the run ends after
            // printing the return value.
            if (session.activity == null) {
                return;
            }
            // Long.getLong reads the start.seconds property, e.g. 15 gives a deadline 15000 ms
            // from now.
            long end = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 15);
            String screen = "";
            int toasts = 0;
            int events = 0;
            while (System.currentTimeMillis() < end && !session.activity.get().isFinishing()) {
                List<String> texts = MerchantSession.screen(session.activity.get());
                // Texts are compared through their joined string, so a screen line prints only
                // when something on it changed.
                if (!texts.toString().equals(screen)) {
                    screen = texts.toString();
                    System.out.println(">>> screen: " + String.join(" | ", texts));
                }
                if (ShadowToast.shownToastCount() > toasts) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println(">>> toast: " + ShadowToast.getTextOfLatestToast());
                }
                events = printEvents(session, events);
                MerchantSession.waitFor(200, () -> false);
            }
            // A last 300 ms of looper time lets events posted while the activity closes arrive
            // before the final print.
            MerchantSession.waitFor(300, () -> false);
            printEvents(session, events);
            System.out.println(">>> PaymentActivity " + (session.activity.get().isFinishing() ? "closed" : "still open"));
        }

        private static int printEvents(MerchantSession session, int printed) {
            // printed is the index of the first unprinted event; the new count is returned so the
            // next call starts there.
            for (; printed < session.events.size(); printed++) {
                PaymentEvent event = session.events.get(printed);
                System.out.println(">>> merchant received: " + event);
            }
            return printed;
        }
    }
}
