/*
 * Covers PaymentActivity from pay() up to the bank list. The order string is parsed into
 * Configuration, the create-order event comes first, an order without a price ends the session,
 * and the version file decides between a forced-update dialog and a toast. The exit dialog, the
 * cancel button and the back key either end the session unpaid or return to the list. Tests that
 * expect the session to end use awaitSessionEndedUnpaid, which checks the finish event's result
 * and reason and that the activity is finishing.
 */
package com.torsazo.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.torsazo.android.R;
import com.torsazo.android.communication.xml.Configuration;
import com.torsazo.android.start.MerchantSession;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, create-order failure, version check, cancel and back (jobs 4, 5, 12, 14). */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest extends FlowTestBase {

    @Test
    public void startFillsTheConfigurationShowsTheWelcomeAndCreatesTheOrder() throws Exception {
        start("new_user");
        awaitView(R.id.imageview001);
        // Each order parameter lands in its Configuration field: cid in CLIENT_ID_CONFIG,
        // userIdIdentity in User_Id_Entility, tradeProcess in Business_Code and totalPrice in
        // MONEY.
        assertEquals("7", Configuration.CLIENT_ID_CONFIG);
        assertEquals("new_user", Configuration.User_Id_Entility);
        assertEquals("B001", Configuration.Business_Code);
        assertEquals("12.50", Configuration.MONEY);

        // The welcome image comes before the bank list, and create-order is the first action,
        // reported as succeeded.
        awaitView(R.id.phone_payment_bankcards_select_listview);
        assertEquals(Integer.valueOf(PaymentEvent.PHONE_ACTION_ORDER_SHOW), session.actions().get(0));
        assertEquals(PaymentEvent.RESULT_SUCCEEDED, session.events.get(0).getResult());
    }

    @Test
    public void aFailedCreateOrderEndsTheSessionAndClosesTheActivity() throws Exception {
        session = new MerchantSession(MERCHANT);
        // This order has no totalPrice, so create-order fails and the session ends with the
        // server-error reason.
        session.pay(MERCHANT, "pay?cid=7&tradeProcess=B001&userIdIdentity=new_user", "remark");
        awaitSessionEndedUnpaid("服务器异常，请稍候再试！");
    }

    @Test
    public void aForcedVersionShowsTheForcedUpdateWhoseConfirmEndsTheSession() throws Exception {
        session = new MerchantSession(MERCHANT);
        // With version 1.5 in the file, a forced version of "1.2" brings up the forced-update
        // dialog, while "1.0" in the next test only brings a toast.
        session.gateway.setVersionFile(versionFile("1.5", "1.2"));
        session.pay(MERCHANT, order("new_user", "1.00"), "remark");
        await("the forced update", () -> dialog() != null && dialogTitle().equals("强制更新"));
        // The dialog cannot be cancelled, so confirming it is the only way out, and confirming
        // ends the session as cancelled by the user.
        assertFalse(shadowOf(dialog()).isCancelable());
        confirmDialog();
        awaitSessionEndedUnpaid("用户已取消支付！");
    }

    @Test
    public void aNewerVersionOnlyShowsItsToast() throws Exception {
        session = new MerchantSession(MERCHANT);
        session.gateway.setVersionFile(versionFile("1.5", "1.0"));
        session.pay(MERCHANT, order("new_user", "1.00"), "remark");
        awaitToast("发现新版本，请及时更新");
        awaitView(R.id.phone_payment_bankcards_select_listview);
        // No dialog of any kind is shown, and the flow goes on to the bank list.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theExitDialogOnTheFirstPageEndsTheSessionAsNotPaid() throws Exception {
        start("new_user");
        awaitView(R.id.phone_payment_bankcards_select_listview);
        // The back key is sent straight to onKeyDown; on the first page it asks whether to exit.
        activity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("退出程序", dialogTitle());
        confirmDialog();
        awaitSessionEndedUnpaid("用户已取消支付！");
    }

    @Test
    public void theCancelButtonEndsTheSessionAsNotPaid() throws Exception {
        start("new_user");
        awaitView(R.id.phone_payment_bankcards_select_listview);
        // A bare View carrying the button's id is enough, because onClick dispatches on the id.
        View cancel = new View(activity());
        cancel.setId(R.id.btn_payment_cancel);
        activity().onClick(cancel);
        awaitSessionEndedUnpaid("用户已取消支付！");
    }

    @Test
    public void backOnAFormPageAsksFirstThenReturnsToTheBankList() throws Exception {
        start("new_user");
        awaitView(R.id.phone_payment_bankcards_select_listview);
        click(R.id.btn_phone_payment_bankcards_select_debitcard);
        pickBank(1);
        awaitView(R.id.EditText_BankcardNumber);

        activity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // On a form page, back first asks for confirmation and keeps the form while the dialog is
        // up; confirming returns to the bank list without ending the session.
        assertEquals("确定返回吗?", dialogTitle());
        assertTrue(view(R.id.EditText_BankcardNumber) != null);
        confirmDialog();
        GridView banks = view(R.id.phone_payment_bankcards_select_listview);
        assertTrue(banks != null);
        assertFalse(session.actions().contains(PaymentEvent.PHONE_ACTION_PAYMENT_FINISH));
    }

    /**
     * Writes an update XML with Version, Url, ForcedVersion and Description into a temp file that
     * is deleted when the JVM exits, and returns its path for gateway.setVersionFile.
     */
    private static String versionFile(String version, String forced) throws Exception {
        File file = File.createTempFile("Android-Version", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), ("<update><Version>" + version + "</Version><Url>https://localhost/app.apk</Url>"
                + "<ForcedVersion>" + forced + "</ForcedVersion><Description>新版本</Description></update>")
                .getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}
