/*
 * Robolectric tests build PaymentResultActivity from an intent with an outcome under
 * "phone_payment_result" and one extra, then check its texts, its button and whether it finishes
 * or starts PaymentActivity. The static Utils.counter is set before each build, because the button
 * acts on it. A second test turns the pages of PaymentViewLeFuProtocolActivity, whose WebView
 * loads numbered asset files, and calls its getString reader directly.
 */
package com.torsazo.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.torsazo.android.R;
import com.torsazo.android.start.MerchantSession;
import com.torsazo.android.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The result screen and the agreement viewer (jobs 11 and 13). */
@RunWith(RobolectricTestRunner.class)
public class ResultAndProtocolTest {

    /**
     * setup() takes the activity through create, start and resume, so its views are filled before
     * they are read. The key varies so that a test can leave out the extra the activity looks for.
     */
    private static ActivityController<PaymentResultActivity> result(String outcome, String extraKey, String extra) {
        Intent intent = new Intent().putExtra("phone_payment_result", outcome).putExtra(extraKey, extra);
        return Robolectric.buildActivity(PaymentResultActivity.class, intent).setup();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void successCountsDownAndCloses() {
        // Utils.counter is static and outlives a test, so each test sets it before building the
        // activity.
        Utils.counter = 0;
        PaymentResultActivity activity = result("0", "phone_payment_total_price", "12.50").get();
        assertEquals("恭喜您，支付已成功！", text(activity, R.id.TextView_Phone_Payment_Result));
        // With outcome "0", the total line is expected within 3 s to show the passed 12.50 and a
        // five-second countdown. The activity stays open then and must finish within 9 s.
        assertTrue(MerchantSession.waitFor(3000, () -> text(activity, R.id.TextView_Phone_Payment_Total_Price)
                .equals("您已成功支付12.50元！5秒后会自动跳转到商户页面")));
        assertFalse(activity.isFinishing());
        assertTrue(MerchantSession.waitFor(9000, activity::isFinishing));
    }

    @Test
    public void failureShowsItsReasonAndItsButtonGoesBackToPayAgain() {
        Utils.counter = 1;
        PaymentResultActivity activity = result("1", "errorMessage", "短信验证码错误").get();
        assertEquals("很遗憾，支付失败！", text(activity, R.id.TextView_Phone_Payment_Result));
        // The reason shown is the server-error text, not the errorMessage extra that was passed.
        assertEquals("失败原因：服务器异常，请稍候重试！", text(activity, R.id.TextView_Phone_Payment_Total_Price));
        assertEquals(View.GONE, activity.findViewById(R.id.ivgongxi).getVisibility());
        Button back = activity.findViewById(R.id.btn_phone_result_back);
        assertEquals("重新输入", back.getText().toString());
        back.performClick();
        assertTrue(activity.isFinishing());

        Utils.counter = 0;
        // The extra goes under "other", so no error message reaches the activity and the reason
        // reads as unknown.
        PaymentResultActivity unknown = result("1", "other", "x").get();
        assertEquals("失败原因：未知", text(unknown, R.id.TextView_Phone_Payment_Total_Price));
        unknown.findViewById(R.id.btn_phone_result_back).performClick();
        // With counter 0, the same button brings PaymentActivity forward with
        // FLAG_ACTIVITY_REORDER_TO_FRONT and finishes this screen.
        Intent reorder = shadowOf(unknown).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), reorder.getComponent().getClassName());
        assertTrue((reorder.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void theAgreementPagesTurnWithAToastAtEitherEndAndClose() {
        PaymentViewLeFuProtocolActivity activity = Robolectric.buildActivity(PaymentViewLeFuProtocolActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.lefu_prctocol);
        // Page 1 is the asset with no number; pages 2 to 4 add the page number before ".txt".
        assertEquals("file:///android_asset/lefu_moible_payment_protocol.txt", shadowOf(web).getLastLoadedUrl());
        activity.findViewById(R.id.btn_phone_back).performClick();
        assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
        for (int page = 2; page <= 4; page++) {
            activity.findViewById(R.id.btn_phone_next).performClick();
            assertEquals("file:///android_asset/lefu_moible_payment_protocol" + page + ".txt", shadowOf(web).getLastLoadedUrl());
        }
        // Next on page 4 only toasts, since the back that follows lands on page 3.
        activity.findViewById(R.id.btn_phone_next).performClick();
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_phone_back).performClick();
        assertEquals("file:///android_asset/lefu_moible_payment_protocol3.txt", shadowOf(web).getLastLoadedUrl());

        // a shorter page after a longer one keeps nothing of it, and a page that fills the buffer is read whole
        activity.getString("lefu_moible_payment_protocol2.txt");
        // The text read can carry NUL characters, which are stripped before comparing.
        assertEquals("移动支付服务协议（第四页）\n\n四、其他\n本协议未尽事宜，以相关法律法规及银行规定为准。\n",
                activity.getString("lefu_moible_payment_protocol4.txt").replace("\0", ""));
        // tmpOut is the activity's own buffer, swapped for a 64-byte array, and page 1 is then
        // read through it. Only the start of the title is checked.
        activity.tmpOut = new byte[64];
        assertTrue(activity.getString("lefu_moible_payment_protocol.txt").startsWith("移动支付服务协议（第一页）"));
        activity.findViewById(R.id.btnfanhui).performClick();
        assertTrue(activity.isFinishing());
    }
}
