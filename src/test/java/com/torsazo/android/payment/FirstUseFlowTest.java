/*
 * Drives a first-time user, one with no bound card, through the bank list, the debit and credit
 * bind forms, their field checks and the SMS-code payment. It uses FlowTestBase's helpers to click
 * views and then wait on the session's events, toasts and started intents. Every test begins with
 * openBankList, which starts a session for the "new_user" account, so the order of the
 * create-order, debit-list and credit-list actions is fixed and can be asserted. A test that needs
 * a code gets it from awaitCodeAfter before typing it. The tests that expect a paid result switch
 * the gateway to accept payments before confirming.
 */
package com.torsazo.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.torsazo.android.R;
import com.torsazo.android.start.MerchantSession;
import com.torsazo.android.util.Utils;

import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A user without a bound card: bank select, the bind forms, their checks and the payment (jobs 6-8). */
@RunWith(RobolectricTestRunner.class)
public class FirstUseFlowTest extends FlowTestBase {

    /**
     * Starts the pay() session for "new_user" and blocks until the bank grid exists, because
     * clicks on the tabs and pickBank need that grid.
     */
    private void openBankList() throws Exception {
        start("new_user");
        awaitView(R.id.phone_payment_bankcards_select_listview);
    }

    private String bankName(int position) {
        GridView grid = view(R.id.phone_payment_bankcards_select_listview);
        // Each adapter item is a map whose "ItemBankCard" entry holds the shown bank name;
        // String.valueOf turns a missing entry into "null" instead of throwing.
        return String.valueOf(((Map<?, ?>) grid.getAdapter().getItem(position)).get("ItemBankCard"));
    }

    @Test
    public void bankSelectFillsBothListsAndItsTabsSwitchListAndCardType() throws Exception {
        openBankList();
        // Action 0 is the create-order event, which PaymentActivityTest checks, so the debit list
        // request is the second action and the credit list request the third.
        assertEquals(Integer.valueOf(PaymentEvent.PHONE_ACTION_GETBANKCARDLIST_DEBITCARD), session.actions().get(1));
        assertEquals(Integer.valueOf(PaymentEvent.PHONE_ACTION_GETBANKCARDLIST_CREDITCARD), session.actions().get(2));

        click(R.id.btn_phone_payment_bankcards_select_creditcard);
        // The grid is looked up again after each tab switch instead of reusing the earlier
        // reference; the credit tab lists 3 banks and the debit tab 4.
        GridView grid = view(R.id.phone_payment_bankcards_select_listview);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("中国银行", bankName(0));

        click(R.id.btn_phone_payment_bankcards_select_debitcard);
        grid = view(R.id.phone_payment_bankcards_select_listview);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("中国建设银行", bankName(1));

        // the debit tab opens the debit form, the credit tab the form with CVN2 and validity
        pickBank(1);
        // The debit form has no CVN2 row at all, so findViewById returns null, while the name row
        // is shown.
        assertNull(view(R.id.LinearLayout_CVN2));
        assertTrue(view(R.id.LinearLayout_Name1).getVisibility() == View.VISIBLE);
        // Cancel returns to the bank list, which shows the debit tab again, so the credit tab must
        // be chosen before picking position 0.
        click(R.id.btn_phone_bankcard_bind_cancel);
        click(R.id.btn_phone_payment_bankcards_select_creditcard);
        pickBank(0);
        assertEquals(View.VISIBLE, view(R.id.LinearLayout_CVN2).getVisibility());
        Spinner year = view(R.id.Spinner_Valid_Year);
        Spinner month = view(R.id.Spinner_Valid_Month);
        // The validity month spinner holds 12 entries and starts at "01"; the year spinner only
        // has to hold at least one entry.
        assertEquals(12, month.getAdapter().getCount());
        assertEquals("01", month.getSelectedItem());
        assertTrue(year.getAdapter().getCount() > 0);
    }

    @Test
    public void aWarnedBankShowsItsNoticeBeforeTheForm() throws Exception {
        openBankList();
        click(R.id.btn_phone_payment_bankcards_select_debitcard);
        pickBank(2);
        // Picking position 2 on the debit tab raises that bank's notice dialog first, and the form
        // fields are not built while the dialog is up; the negative button leaves the bank list in
        // place.
        assertEquals("光大银行支付提示", dialogTitle());
        assertNull(view(R.id.EditText_BankcardNumber));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(view(R.id.EditText_BankcardNumber));

        // A second pick raises the notice again, so a refusal is not remembered, and only the
        // positive button builds the form.
        pickBank(2);
        confirmDialog();
        assertTrue(view(R.id.EditText_BankcardNumber) != null);
    }

    private void openCreditForm() throws Exception {
        openBankList();
        click(R.id.btn_phone_payment_bankcards_select_creditcard);
        pickBank(0);
        // Waiting for the CVN2 field makes sure the credit variant of the form is showing, not the
        // debit one.
        awaitView(R.id.EditText_CVN2);
    }

    /**
     * The toast count is compared before and after the click, so a stale toast with the same text
     * from an earlier step cannot satisfy the check.
     */
    private void assertToastOn(int button, String toast) {
        int before = ShadowToast.shownToastCount();
        click(button);
        assertTrue("no toast for " + toast, ShadowToast.shownToastCount() > before);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachBindFormCheckStopsWithItsToast() throws Exception {
        openCreditForm();
        // the form is filled from the order for a first-time user
        assertEquals("13800000001", text(R.id.EditText_MobilePhoneNumber));
        assertEquals("110101199003070011", text(R.id.EditText_CertificateNumber));
        assertEquals("张三", text(R.id.EditText_Name));

        // Confirm first insists that an SMS code was requested, even though CVN2 and the code
        // field are still empty.
        assertToastOn(R.id.btn_phone_bankcard_bind_confirm, "请获取短信验证码,否则无法支付");

        // Get-code checks the phone, the card number and the ID number in that order; each case
        // repairs the field that the case before broke, so only one field is wrong at a time.
        type(R.id.EditText_MobilePhoneNumber, "1380000");
        assertToastOn(R.id.btn_Obtain_VerificationCode, "请输入合法的手机号");
        type(R.id.EditText_MobilePhoneNumber, "13800000001");
        // Only the last digit differs between the refused 6225880000000127 and the accepted
        // 6225880000000126, so the card number check looks at the digits themselves and not only
        // at their count.
        type(R.id.EditText_BankcardNumber, "6225880000000127");
        assertToastOn(R.id.btn_Obtain_VerificationCode, "请输入合法的银行卡号");
        type(R.id.EditText_BankcardNumber, "622588000000012");
        assertToastOn(R.id.btn_Obtain_VerificationCode, "请输入合法的银行卡号");
        type(R.id.EditText_BankcardNumber, "6225880000000126");
        // A 14-digit ID number is refused at get-code, and the 18-digit one is accepted.
        type(R.id.EditText_CertificateNumber, "11010119900307");
        assertToastOn(R.id.btn_Obtain_VerificationCode, "请输入有效的身份证号");
        type(R.id.EditText_CertificateNumber, "110101199003070011");
        // Once all three fields pass, the request goes out and the sent-SMS toast follows the
        // gateway's answer.
        String code = awaitCodeAfter(R.id.btn_Obtain_VerificationCode);
        awaitToast("短信已下发到你的手机，请注意查收！");

        // Confirm repeats the phone and ID checks with messages of its own, so each button's
        // checks are exercised separately.
        type(R.id.EditText_MobilePhoneNumber, "138");
        assertToastOn(R.id.btn_phone_bankcard_bind_confirm, "请输入准确的手机号码");
        type(R.id.EditText_MobilePhoneNumber, "13800000001");
        type(R.id.EditText_CertificateNumber, "1101011990");
        assertToastOn(R.id.btn_phone_bankcard_bind_confirm, "请输入正确的身份证号码");
        type(R.id.EditText_CertificateNumber, "110101199003070011");
        // The name check refuses this 21-character name, and the two-character name typed
        // afterwards passes.
        type(R.id.EditText_Name, "一二三四五六七八九十一二三四五六七八九十一");
        assertToastOn(R.id.btn_phone_bankcard_bind_confirm, "请输入有效的个人姓名");
        type(R.id.EditText_Name, "张三");
        type(R.id.EditText_CVN2, "12");
        assertToastOn(R.id.btn_phone_bankcard_bind_confirm, "请输入信用卡背面签名条后三位数");
        type(R.id.EditText_CVN2, "123");
        // Dropping the first character gives a five-character code, which is refused on the device
        // before any request is sent.
        type(R.id.EditText_MobilePhoneVerificationCode, code.substring(1));
        assertToastOn(R.id.btn_phone_bankcard_bind_confirm, "请输入合法的手机短信验证码");
        type(R.id.EditText_MobilePhoneVerificationCode, code);
        ((CheckBox) view(R.id.CheckBox_ViewLefuProtocol)).setChecked(false);
        click(R.id.btn_phone_bankcard_bind_confirm);
        awaitToast("请勾选同意协议！");
        assertTrue(view(R.id.btn_phone_bankcard_bind_confirm).isEnabled());
    }

    /**
     * Opens the debit form for the bank at this position and types a card number that the get-code
     * check accepts; callers request the code themselves through awaitCodeAfter.
     */
    private void fillDebitFormAndGetCode(int bank) throws Exception {
        openBankList();
        click(R.id.btn_phone_payment_bankcards_select_debitcard);
        pickBank(bank);
        awaitView(R.id.EditText_BankcardNumber);
        type(R.id.EditText_BankcardNumber, "6222021000001235");
    }

    @Test
    public void getCodeSendsTheSmsRequestAndStartsTheCountdown() throws Exception {
        fillDebitFormAndGetCode(1);
        String code = awaitCodeAfter(R.id.btn_Obtain_VerificationCode);
        // The code has six characters, and get-code stays disabled while the countdown runs; its
        // first shown tick reads 59 seconds.
        assertEquals(6, code.length());
        assertFalse(view(R.id.btn_Obtain_VerificationCode).isEnabled());
        awaitToast("短信已下发到你的手机，请注意查收！");
        await("the countdown", () -> text(R.id.TextView_Timer_60S).equals("59秒"));
        // The SMS request is the last action recorded, so nothing else was sent after it.
        assertEquals(Integer.valueOf(PaymentEvent.PHONE_ACTION_GetSMSVerificationCode),
                session.actions().get(session.actions().size() - 1));
    }

    @Test
    public void aWrongCodeFailsAtTheGatewayAndTheUserCanTryAgain() throws Exception {
        fillDebitFormAndGetCode(1);
        String code = awaitCodeAfter(R.id.btn_Obtain_VerificationCode);
        // The code plus one, taken modulo 1,000,000 and padded to six digits, is always a
        // different six-digit code. For example "999999" becomes "000000", so the local format
        // check passes and only the gateway refuses it.
        type(R.id.EditText_MobilePhoneVerificationCode, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        click(R.id.btn_phone_bankcard_bind_confirm);
        Intent result = awaitResultScreen();
        // A result of "1" marks a failed payment, and the gateway's message is passed through as
        // errorMessage. Utils.counter reads 1 after this single refused attempt.
        assertEquals("1", result.getStringExtra("phone_payment_result"));
        assertEquals("短信验证码错误", result.getStringExtra("errorMessage"));
        assertEquals(1, Utils.counter);

        // back from the result screen the form is still there to try again, and nothing is reported
        session.activity.pause().resume();
        MerchantSession.waitFor(300, () -> false);
        assertFalse(session.actions().contains(PaymentEvent.PHONE_ACTION_PAYMENT_FINISH));
        assertTrue(view(R.id.btn_phone_bankcard_bind_confirm).isEnabled());
        type(R.id.EditText_MobilePhoneVerificationCode, code);
        click(R.id.btn_phone_bankcard_bind_confirm);
        result = awaitResultScreen();
        // The gateway still refuses payments here, so even the right code ends unpaid, with this
        // message.
        assertEquals("支付未完成：银行未确认扣款", result.getStringExtra("errorMessage"));
    }

    @Test
    public void theRightCodePaysWhenTheGatewayAccepts() throws Exception {
        fillDebitFormAndGetCode(1);
        String code = awaitCodeAfter(R.id.btn_Obtain_VerificationCode);
        // acceptPayments(true) has to be set before confirm, or the gateway answers as in the
        // previous test.
        session.gateway.acceptPayments(true);
        type(R.id.EditText_MobilePhoneVerificationCode, code);
        // the amount goes out as 12.50 where the device writes decimals with a comma too
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        Intent result;
        try {
            click(R.id.btn_phone_bankcard_bind_confirm);
            result = awaitResultScreen();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("0", result.getStringExtra("phone_payment_result"));
        assertEquals("12.50", result.getStringExtra("phone_payment_total_price"));
        assertEquals(PaymentEvent.RESULT_SUCCEEDED, lastEvent().getResult());
        // The remark passed to pay() reaches the merchant's result string as the description
        // parameter.
        assertTrue(lastEvent().resultString.contains("&description=remark&"));
    }

    @Test
    public void icbcGetCodeIsTheFirstPaymentStepAndConfirmTheSecond() throws Exception {
        openBankList();
        click(R.id.btn_phone_payment_bankcards_select_debitcard);
        pickBank(0);
        // Position 0 on the debit tab also raises a notice first, and its form asks only for the
        // card's last six digits and hides the name row.
        assertEquals("工商银行支付提示", dialogTitle());
        confirmDialog();
        EditText card = view(R.id.EditText_BankcardNumber);
        assertEquals(activity().getString(R.string.ICBCCardNumber), card.getHint().toString());
        assertEquals(View.GONE, view(R.id.LinearLayout_Name1).getVisibility());

        type(R.id.EditText_BankcardNumber, "6222021000001235");
        click(R.id.btn_Obtain_VerificationCode);
        // The full 16-digit number is refused at once and synchronously, so the latest toast can
        // be read without waiting.
        assertEquals("请输入合法的银行卡号末六位", ShadowToast.getTextOfLatestToast());
        type(R.id.EditText_BankcardNumber, "001235");
        String code = awaitCodeAfter(R.id.btn_Obtain_VerificationCode);
        awaitToast("短信验证码已下发，请注意查收");
        // For this bank the request toast differs, and the countdown is only checked to show a
        // seconds value.
        await("the countdown", () -> text(R.id.TextView_Timer_60S).endsWith("秒"));

        session.gateway.acceptPayments(true);
        type(R.id.EditText_MobilePhoneVerificationCode, code);
        click(R.id.btn_phone_bankcard_bind_confirm);
        Intent result = awaitResultScreen();
        assertEquals("0", result.getStringExtra("phone_payment_result"));
        // For this bank, get-code counts as the first payment step, so confirm sends the second
        // step as the last action.
        assertEquals(Integer.valueOf(PaymentEvent.PHONE_ACTION_PAYMENT_SECOND),
                session.actions().get(session.actions().size() - 1));
    }
}
