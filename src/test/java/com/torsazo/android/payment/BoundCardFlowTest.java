/*
 * Drives PaymentActivity through the pages shown to users who already have a card. It relies on
 * helpers from FlowTestBase to start a session, wait for views, type, click, and read dialogs,
 * toasts, events and the result screen. The user id passed to start() decides which page opens,
 * and the event at index 1 of session.actions() names that page. Each paying test calls
 * acceptPayments(true) only just before its final confirm, after the code has been obtained.
 */
package com.torsazo.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.torsazo.android.R;
import com.torsazo.android.communication.xml.Configuration;
import com.torsazo.android.start.MerchantSession;
import com.torsazo.android.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A user with a bound card: the bound-card page and the overage page (jobs 9-11). */
@RunWith(RobolectricTestRunner.class)
public class BoundCardFlowTest extends FlowTestBase {

    private void openBoundCardPage() throws Exception {
        start("card_user");
        // The card number view shows that the bound-card page is up.
        awaitView(R.id.TextView_BankcardNumber_Not_First);
    }

    @Test
    public void theBoundCardPageShowsMaskedDetailsAndItsTipUntilItIsDismissedForGood() throws Exception {
        openBoundCardPage();
        assertEquals(Integer.valueOf(PaymentEvent.PHONE_ACTION_GETBINDBANKCARDINFO_NOT_OVERAGE_FUND),
                session.actions().get(1));
        // The details are masked: only the last four card digits, the first character of the name,
        // and parts of the ID and phone number show.
        assertEquals("******1235", text(R.id.TextView_BankcardNumber_Not_First));
        assertEquals("李*", text(R.id.TextView_Name_Not_First));
        assertEquals("身份证号: 310***********0022", text(R.id.TextView_CertificateNumber_Not_First));
        assertEquals("手机号:    138****0002", text(R.id.TextView_MobilePhoneNumber_Not_First));
        assertEquals("(储蓄卡)", text(R.id.BankCode_CardTypeBind));
        // Only the first seven characters are fixed, namely the label, its space and the leading
        // O; the rest of the order number varies.
        assertEquals("订单编号： " + "O", text(R.id.paybianhao).substring(0, 7));
        assertEquals("商户名称：星河有线电视", text(R.id.payshanghumingcheng));
        assertEquals("温馨提示", dialogTitle());
        assertTrue(dialog().isShowing());
        confirmDialog();
        // Confirming the tip leaves Utils.display at "pay" for the application.
        assertEquals("pay", Utils.display(session.application));

        // Destroying the activity and dismissing the old dialog before reopening shows that the
        // dismissal outlasts the activity: the new page shows no tip.
        session.activity.destroy();
        dialog().dismiss();
        openBoundCardPage();
        // dialog() may be null when no dialog was created.
        assertFalse(dialog() != null && dialog().isShowing());
    }

    @Test
    public void theHistoryPopupSwitchesTheWholeCardAndOtherBankGoesBackToTheBankList() throws Exception {
        openBoundCardPage();
        click(R.id.btnshuaka_history);
        assertTrue(activity().mPop.isShowing());
        GridView cards = activity().mPop.getContentView().findViewById(R.id.gridview);
        // The popup holds three cards; picking position 1 replaces the number, the card type and
        // Utils.BIND together, and closes the popup.
        assertEquals(3, cards.getAdapter().getCount());
        cards.performItemClick(null, 1, 1);
        assertEquals("6258000000007894", text(R.id.TextView_BankcardNumber_Not_First));
        assertEquals("(信用卡)", text(R.id.BankCode_CardTypeBind));
        assertEquals("B0002", Utils.BIND);
        assertFalse(activity().mPop.isShowing());

        // the icbc second step carries the account, which the gateway checks against the bind id;
        // confirm before get-code asks for the data and sends nothing
        cards.performItemClick(null, 2, 2);
        click(R.id.btn_phone_payment_not_first_use_not_overage_fund_confirm);
        assertEquals("请将数据填写完整", ShadowToast.getTextOfLatestToast());
        // The code is requested for the card at position 2, and payments are accepted only after
        // the code has arrived.
        String code = awaitCodeAfter(R.id.btn_Obtain_VerificationCode_Not_First);
        session.gateway.acceptPayments(true);
        type(R.id.EditText_MobilePhoneVerificationCode_Not_First, code);
        click(R.id.btn_phone_payment_not_first_use_not_overage_fund_confirm);
        // The result screen's phone_payment_result extra is "0" after this payment.
        assertEquals("0", awaitResultScreen().getStringExtra("phone_payment_result"));

        // The popup's other-bank item still leads back to the bank list after a payment.
        activity().mPop.getContentView().findViewById(R.id.itemother).performClick();
        awaitView(R.id.phone_payment_bankcards_select_listview);
    }

    @Test
    public void bindNewCardOnTheBoundCardPageOpensTheBankList() throws Exception {
        openBoundCardPage();
        click(R.id.btn_unbind_bankcard_bind_new_bankcard_not_first);
        awaitView(R.id.phone_payment_bankcards_select_listview);
    }

    @Test
    public void payingWithTheBoundCardIsReportedWhenTheResultScreenCloses() throws Exception {
        openBoundCardPage();
        confirmDialog();
        String code = awaitCodeAfter(R.id.btn_Obtain_VerificationCode_Not_First);
        awaitToast("短信已下发到你的手机，请注意查收！");
        // The toast and a countdown ending in 秒 show that the code request succeeded and the timer
        // started.
        await("countdown 1", () -> text(R.id.TextView_Timer_60S_Not_First).endsWith("秒"));
        session.gateway.acceptPayments(true);
        type(R.id.EditText_MobilePhoneVerificationCode_Not_First, code);
        click(R.id.btn_phone_payment_not_first_use_not_overage_fund_confirm);
        Intent result = awaitResultScreen();
        assertEquals("0", result.getStringExtra("phone_payment_result"));
        // Read from PaymentManagerService's static field now, so it can later be compared with the
        // resultString the merchant receives.
        String resultString = PaymentManagerService.paymentEventResultString;
        assertTrue(resultString.startsWith("requestId=7&payId=T"));

        // the result screen closes and PaymentActivity, back on top, reports success and closes
        session.activity.pause().resume();
        awaitEvent(PaymentEvent.PHONE_ACTION_PAYMENT_FINISH);
        assertEquals(PaymentEvent.RESULT_SUCCEEDED, lastEvent().getResult());
        assertEquals(resultString, lastEvent().resultString);
        // PaymentActivity finishes on its own after reporting the result.
        await("the activity to close", () -> activity().isFinishing());
    }

    @Test
    public void theOveragePageChecksItsFieldsAndPays() throws Exception {
        start("overage_user");
        awaitView(R.id.TextView_BankcardNumber_Overage_Fund);
        assertEquals(Integer.valueOf(PaymentEvent.PHONE_ACTION_GETBINDBANKCARDINFO_OVERAGE_FUND),
                session.actions().get(1));
        assertEquals("中国银行(信用卡)", text(R.id.BankCode_CardTypeBind_Overage_Fund));
        assertEquals(View.VISIBLE, view(R.id.LinearLayout_CVN2_Overage_Fund).getVisibility());

        String code = awaitCodeAfter(R.id.btn_Obtain_VerificationCode_Overage_Fund);
        awaitToast("短信已下发到你的手机，请注意查收！");
        await("countdown 2", () -> text(R.id.TextView_Timer_60S_Overage_Fund).endsWith("秒"));

        // Row i names the field that bad[i], good[i] and toasts[i] belong to, e.g. row 3 is the
        // CVN2 field, where "1a3" must raise the CVN2 toast.
        int[][] checks = {
            {R.id.TextView_BankcardNumber_Overage_Fund}, {R.id.EditText_CertificateNumber_Overage_Fund},
            {R.id.EditText_Name_Overage_Fund}, {R.id.EditText_CVN2_Overage_Fund},
            {R.id.TextView_MobilePhoneNumber_Overage_Fund}, {R.id.EditText_MobilePhoneVerificationCode_Overage_Fund}};
        // Each bad value differs from its good one: a changed last card digit, 14 ID digits
        // instead of 18, a 21-character name, a letter in the CVN2, 10 phone digits, and a
        // 5-character code.
        String[] bad = {"6225880000000127", "44030619780615", "一二三四五六七八九十一二三四五六七八九十一", "1a3", "1380000000", "12345"};
        String[] good = {"6225880000000126", "440306197806150031", "王五", "123", "13800000003", code};
        String[] toasts = {"请输入合法的银行卡号", "请输入有效的身份证号", "请输入有效的个人姓名", "请输入信用卡背面签名条后三位数",
            "请输入合法的手机号", "请输入合法的手机短信验证码"};
        // Every field holds a good value first, so each click below fails on the one bad field and
        // its toast names that field.
        for (int i = 0; i < good.length; i++) {
            type(checks[i][0], good[i]);
        }
        for (int i = 0; i < good.length; i++) {
            type(checks[i][0], bad[i]);
            int before = ShadowToast.shownToastCount();
            click(R.id.btn_phone_bankcard_bind_confirm_overage_fund);
            // The toast count must grow, so a latest toast left over from an earlier round cannot
            // pass the check.
            assertTrue(ShadowToast.shownToastCount() > before);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // The good value goes back before the next field is broken, keeping exactly one bad
            // field per round.
            type(checks[i][0], good[i]);
        }

        session.gateway.acceptPayments(true);
        click(R.id.btn_phone_bankcard_bind_confirm_overage_fund);
        Intent result = awaitResultScreen();
        assertEquals("0", result.getStringExtra("phone_payment_result"));
    }

    @Test
    public void aFailedCodeRequestOnTheOveragePageLetsTheUserAskAgain() throws Exception {
        start("overage_debit_user");
        awaitView(R.id.TextView_BankcardNumber_Overage_Fund);
        // Switched only after the page is up, so only the code request below hits the unknown
        // path.
        Configuration.GATEWAY_ADDRESS = session.gateway.baseUrl() + "/TVAndroid/Unknown";
        click(R.id.btn_Obtain_VerificationCode_Overage_Fund);
        // The button is disabled at once, before the failure arrives.
        assertFalse(view(R.id.btn_Obtain_VerificationCode_Overage_Fund).isEnabled());
        awaitEvent(PaymentEvent.PHONE_ACTION_GetSMSVerificationCode);
        assertEquals(PaymentEvent.RESULT_COMMUNICATION_FAILED, lastEvent().getResult());
        // Waits up to 300 ms for the button to come back; the assert below checks that it did.
        MerchantSession.waitFor(300, () -> view(R.id.btn_Obtain_VerificationCode_Overage_Fund).isEnabled());
        assertTrue(view(R.id.btn_Obtain_VerificationCode_Overage_Fund).isEnabled());
    }

    @Test
    public void aDebitCardOnTheOveragePagePaysWithoutCvn2() throws Exception {
        start("overage_debit_user");
        awaitView(R.id.TextView_BankcardNumber_Overage_Fund);
        // A debit card hides the CVN2 row.
        assertEquals(View.GONE, view(R.id.LinearLayout_CVN2_Overage_Fund).getVisibility());
        String code = awaitCodeAfter(R.id.btn_Obtain_VerificationCode_Overage_Fund);
        // The fields are filled here one by one, with no CVN2 among them.
        type(R.id.TextView_BankcardNumber_Overage_Fund, "6217000000003455");
        type(R.id.EditText_CertificateNumber_Overage_Fund, "510104198807120045");
        type(R.id.EditText_Name_Overage_Fund, "赵六");
        type(R.id.TextView_MobilePhoneNumber_Overage_Fund, "13800000004");
        type(R.id.EditText_MobilePhoneVerificationCode_Overage_Fund, code);
        session.gateway.acceptPayments(true);
        click(R.id.btn_phone_bankcard_bind_confirm_overage_fund);
        assertEquals("0", awaitResultScreen().getStringExtra("phone_payment_result"));
    }
}
