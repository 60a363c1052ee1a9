/*
 * Robolectric tests of the static Utils helpers: the identity-number and bank-card checks, a
 * remembered tip flag, and parsing the version file. They also cover fetching and downloading that
 * file from the HTTPS PaymentGatewayStub, a failed download, the update dialog, and initData
 * reading a merchant order. Tests assign Utils' static fields before calling the methods that read
 * them, because nothing resets those fields between tests.
 */
package com.torsazo.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;

import com.torsazo.android.R;
import com.torsazo.android.communication.xml.Configuration;
import com.torsazo.android.communication.xml.UpdataInfo;
import com.torsazo.android.start.MerchantSession;
import com.torsazo.stubs.PaymentGatewayStub;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Utils as the screens and the version check use it (job 19). */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void idNumbersAreCheckedForLengthDigitsDateAndParity() {
        // Codes expected: 0 valid, 1 bad length or null, 2 impossible date, 3 wrong check digit, 5
        // a non-digit in the body. For this number the weighted sum of the first 17 digits is 154,
        // and 154 mod 11 = 0, whose check character is 1.
        assertEquals(0, Utils.checkCertiCode("110101199003070011"));
        // The 15-digit form, with a two-digit year and no check digit, is accepted too.
        assertEquals(0, Utils.checkCertiCode("110101900307001"));
        assertEquals(1, Utils.checkCertiCode("1101011990030700"));
        assertEquals(1, Utils.checkCertiCode(null));
        assertEquals(5, Utils.checkCertiCode("1101011990A307001X"));
        // February 30 gives 2, and so does month 13 in the 15-digit form.
        assertEquals(2, Utils.checkCertiCode("110101199002300011"));
        assertEquals(2, Utils.checkCertiCode("110101901307001"));
        assertEquals(3, Utils.checkCertiCode("110101199003070012"));
        assertFalse(Utils.isIdCard("110101199003070012"));
    }

    @Test
    public void bankCardsMustEndInTheirLuhnCheckDigit() {
        // For 6222021000001235, the doubled digits (every second from the right, 12 counted as
        // 1+2) sum to 17 and the rest to 13. The total of 30 is a multiple of 10, while a final 6
        // gives 31.
        assertTrue(Utils.checkBankCard("6222021000001235"));
        assertTrue(Utils.checkBankCard("6225880000000126"));
        assertFalse(Utils.checkBankCard("6222021000001236"));
        assertFalse(Utils.checkBankCard("62220210000A1235"));
        // For this prefix the Luhn sum, with its last digit doubled, is 25, so the check digit is
        // 10 − 5 = 5. An empty string gives 'N'.
        assertEquals('5', Utils.getBankCardCheckCode("622202100000123"));
        assertEquals('N', Utils.getBankCardCheckCode(""));
    }

    @Test
    public void theTipFlagIsRememberedAndTheVersionNameIsTheManifests() throws Exception {
        // display gives "" before save and "pay" after it. "1.0" is the test build's manifest
        // version.
        assertEquals("", Utils.display(context));
        Utils.save(context);
        assertEquals("pay", Utils.display(context));
        assertEquals("1.0", Utils.getVersionName(context));
    }

    @Test
    public void getUpdataInfoReadsTheVersionFile() throws Exception {
        InputStream in = new ByteArrayInputStream(("<info><version>2.0</version><url>https://elsewhere/app.apk</url>"
                + "<description>新版本</description></info>").getBytes(StandardCharsets.UTF_8));
        UpdataInfo info = Utils.getUpdataInfo(in);
        // getUpdataInfo also keeps what it returns in the static Utils.info.
        assertEquals(info, Utils.info);
        // the download address is fixed, whatever the file names
        assertEquals("https://203.0.113.23:8443/android/app3.apk", info.getUrl());
    }

    @Test
    public void sendRequestAndGetFileFromServerFetchTheVersionFile() throws Exception {
        PaymentGatewayStub gateway = PaymentGatewayStub.start();
        byte[] versionFile = Files.readAllBytes(Paths.get(System.getProperty("stub.version")));

        Utils.lefuAPKVisionPath = gateway.versionUrl();
        InputStream in = Utils.sendRequest("version?");
        assertEquals(new String(versionFile, StandardCharsets.UTF_8), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        Utils.lefuAPKVisionPath = gateway.baseUrl() + "/android/none.xml";
        assertNull(Utils.sendRequest("version?"));

        // Storage is marked mounted so that the download can be written to external storage. The
        // dialog's progress then ends at the file's byte count.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProgressDialog progress = new ProgressDialog(context);
        File file = Utils.getFileFromServer(gateway.versionUrl(), progress, context);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Torsazo_Android_Payment.apk"), file);
        assertEquals(new String(versionFile, StandardCharsets.UTF_8), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(versionFile.length, progress.getProgress());
    }

    @Test
    public void aFailedDownloadEndsItsProgressDialogWithAToast() throws Exception {
        Utils.info = new UpdataInfo();
        // Nothing is expected to listen on port 1, so the download fails.
        Utils.info.setUrl("https://localhost:1/android/app3.apk");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Utils.downLoadApk(context);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Waits up to 20 s for the dialog to close; the asserts after it decide the outcome.
        MerchantSession.waitFor(20000, () -> !progress.isShowing());
        assertFalse(progress.isShowing());
        assertEquals("下载新版本失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showUpdataDialogShowsTheDescription() {
        Utils.INFORDESCRIPTION = "修复了若干问题";
        Utils.showUpdataDialog(context);
        assertEquals("版本升级", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("修复了若干问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void initDataReadsTheOrderAndFillsTheCallersMaps() {
        Intent intent = new Intent().putExtra("packageName", "pkg")
                .putExtra("order", "pay?cid=7&totalPrice=1.00&tradeProcess=B7&userIdIdentity=someone");
        HashMap<String, Integer> logos = new HashMap<String, Integer>();
        HashMap<String, String> names = new HashMap<String, String>();
        // The order's query parameters fill Configuration's statics: userIdIdentity goes into
        // User_Id_Entility and tradeProcess into Business_Code. The caller's maps get logo ids and
        // bank names, with ctb mapped to the comm drawable.
        Utils.initData(intent, logos, names, null, null, null);
        assertEquals("someone", Configuration.User_Id_Entility);
        assertEquals("B7", Configuration.Business_Code);
        assertEquals(Integer.valueOf(R.drawable.icbc), logos.get("icbc"));
        assertEquals(Integer.valueOf(R.drawable.comm), logos.get("ctb"));
        assertEquals("中国工商银行", names.get("icbc"));

        HashMap<String, Integer> untouched = new HashMap<String, Integer>();
        // An intent with a result but no order leaves the maps untouched.
        Utils.initData(new Intent().putExtra("phone_payment_result", "0"), untouched, new HashMap<String, String>(),
                null, null, null);
        assertTrue(untouched.isEmpty());
    }
}
