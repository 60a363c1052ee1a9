/*
 * Tests PaymentManagerService both through the interface a merchant app binds to and through its
 * local binder. MerchantSession binds with a callback that collects PaymentEvents, so each test
 * calls a service method and then reads the collected events, their actions, or the intent the
 * service started. The finish callback chooses its result from PaymentEvent.isPhonePaymentFinish
 * and its message from Utils.PAYTAG, so both are reset before each test. The last test checks that
 * an event survives a Parcel round trip.
 */
package com.torsazo.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;

import com.torsazo.android.communication.xml.Configuration;
import com.torsazo.android.communication.xml.PhoneGetBankCardList;
import com.torsazo.android.start.MerchantSession;
import com.torsazo.android.util.Utils;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bound service as merchant apps and PaymentActivity call it (jobs 1-3). */
@RunWith(RobolectricTestRunner.class)
public class PaymentManagerServiceTest {
    private MerchantSession merchant;

    @Before
    public void bind() throws Exception {
        // Static state set by another test would change which result and message the finish
        // callback reports.
        PaymentEvent.isPhonePaymentFinish = false;
        Utils.PAYTAG = "";
        merchant = new MerchantSession("com.example.merchant");
    }

    private Intent startedActivity() {
        return shadowOf(merchant.application).getNextStartedActivity();
    }

    @Test
    public void payOverAidlOpensPaymentActivityWithTheOrder() throws Exception {
        // pay() returns 0 and starts PaymentActivity with the package, order and remark as extras.
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a service, not an
        // activity.
        assertEquals(0, merchant.payment.pay("com.example.merchant", "pay?cid=7&totalPrice=1.00", "my remark"));
        Intent intent = startedActivity();
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.example.merchant", intent.getStringExtra("packageName"));
        assertEquals("pay?cid=7&totalPrice=1.00", intent.getStringExtra("order"));
        assertEquals("my remark", intent.getStringExtra("remark"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A null order is refused with -1, and no activity is started.
        assertEquals(-1, merchant.payment.pay("com.example.merchant", null, "remark"));
        assertNull(startedActivity());
    }

    @Test
    public void registeredCallbacksGetTheEventsUntilUnregistered() throws Exception {
        PaymentManagerService service = merchant.service.get();
        // With the finish flag false, the callback reports RESULT_FAILED. An empty PAYTAG gives
        // the user-cancelled message, and PAYTAG "order" gives the server-error message.
        service.phonePaymentFinishCallBack("com.example.merchant", false);
        assertEquals(1, merchant.events.size());
        PaymentEvent event = merchant.events.get(0);
        assertEquals(PaymentEvent.PHONE_ACTION_PAYMENT_FINISH, event.getAction());
        assertEquals(PaymentEvent.RESULT_FAILED, event.getResult());
        assertEquals("用户已取消支付！", event.errorMessage);

        Utils.PAYTAG = "order";
        service.phonePaymentFinishCallBack("com.example.merchant", false);
        assertEquals("服务器异常，请稍候再试！", merchant.events.get(1).errorMessage);

        // After unregistering, a further finish call adds no event, so the count stays at 2.
        assertTrue(merchant.payment.unregisterCallback(merchant.callback));
        service.phonePaymentFinishCallBack("com.example.merchant", false);
        assertEquals(2, merchant.events.size());
    }

    @Test
    public void failedBankListRequestsReachTheCallbacksAsFailures() {
        PaymentManagerService service = merchant.service.get();
        // The first two requests go to the configured gateway and come back as RESULT_FAILED.
        // GATEWAY_ADDRESS is then pointed at port 1 on localhost, where the connection fails, so
        // the next two come back as RESULT_COMMUNICATION_FAILED.
        service.phoneGetBankCardList_CreditCard("com.example.merchant", new PhoneGetBankCardList("2", "1", "1", "5"));
        service.phoneGetBankCardList_DebitCard("com.example.merchant", new PhoneGetBankCardList("2", "1", "1", "5"));
        Configuration.GATEWAY_ADDRESS = "https://localhost:1/TVAndroid/Processs";
        service.phoneGetBankCardList_CreditCard("com.example.merchant", new PhoneGetBankCardList("1", "1", "1", "5"));
        service.phoneGetBankCardList_DebitCard("com.example.merchant", new PhoneGetBankCardList("0", "1", "1", "5"));
        assertEquals(Arrays.asList(PaymentEvent.PHONE_ACTION_GETBANKCARDLIST_CREDITCARD,
                PaymentEvent.PHONE_ACTION_GETBANKCARDLIST_DEBITCARD, PaymentEvent.PHONE_ACTION_GETBANKCARDLIST_CREDITCARD,
                PaymentEvent.PHONE_ACTION_GETBANKCARDLIST_DEBITCARD), merchant.actions());
        for (int i = 0; i < 4; i++) {
            assertEquals(i < 2 ? PaymentEvent.RESULT_FAILED : PaymentEvent.RESULT_COMMUNICATION_FAILED,
                    merchant.events.get(i).getResult());
        }
    }

    @Test
    public void aFinishedPaymentIsReportedWithItsResultString() {
        PaymentManagerService service = merchant.service.get();
        // A success needs both the static result string and the finish flag set; the callback
        // passes the string through and clears the flag afterwards.
        PaymentManagerService.paymentEventResultString = "requestId=7&payId=T1";
        PaymentEvent.isPhonePaymentFinish = true;
        service.phonePaymentFinishCallBack("com.example.merchant", true);
        assertEquals(PaymentEvent.RESULT_SUCCEEDED, merchant.events.get(0).getResult());
        assertEquals("requestId=7&payId=T1", merchant.events.get(0).resultString);
        assertEquals(false, PaymentEvent.isPhonePaymentFinish);
    }

    @Test
    public void localPayAndRechargeOpenPaymentActivityAndRefuseBadArguments() {
        // Binding with ACTION_ACCESS_PAYMENT_LOCALLY returns the local binder, which hands out the
        // service object itself. Its pay and recharge take the price and extra product fields.
        PaymentManagerService service = ((PaymentManagerService.LocalPaymentManagerServiceBinder) merchant.service.get()
                .onBind(new Intent(PaymentManagerService.ACTION_ACCESS_PAYMENT_LOCALLY))).getPaymentManagerService();
        HashMap<String, String> others = new HashMap<String, String>();
        assertEquals(0, service.pay("pkg", "app", "product", "icon", 2.5f, "maker", others, "order", "remark"));
        Intent intent = startedActivity();
        assertEquals(2.5f, intent.getFloatExtra("price", 0), 0);
        assertEquals("order", intent.getStringExtra("order"));
        assertEquals(0, service.recharge("pkg", "app", "product", "icon", 3f, "maker", others, "order2", "remark"));
        intent = startedActivity();
        assertEquals("icon", intent.getStringExtra("iconUrl"));
        assertEquals("order2", intent.getStringExtra("order"));

        // A null package, a price below zero or a null order each return -1, and none of them
        // starts an activity.
        assertEquals(-1, service.pay(null, "app", "product", "icon", 1f, "maker", others, "order", "remark"));
        assertEquals(-1, service.pay("pkg", "app", "product", "icon", -0.01f, "maker", others, "order", "remark"));
        assertEquals(-1, service.recharge("pkg", "app", "product", "icon", 1f, "maker", others, null, "remark"));
        assertNull(startedActivity());
    }

    @Test
    public void aPaymentEventCrossesAParcelWhole() {
        // The null second field checks that a null also survives the round trip.
        PaymentEvent event = new PaymentEvent("account", null, PaymentEvent.PHONE_ACTION_PAYMENT_FINISH,
                PaymentEvent.RESULT_FAILED);
        event.errorMessage = "原因";
        Parcel parcel = Parcel.obtain();
        event.writeToParcel(parcel, 0);
        // The parcel has to be rewound to position 0 before reading, or createFromParcel would
        // read past the written data.
        parcel.setDataPosition(0);
        PaymentEvent read = PaymentEvent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(event.toString(), read.toString());
    }
}
