/*
 * Collects shared helpers for a payment client: static constants, mutable static fields used as
 * process-wide state, an app update flow, and input validators. The update flow runs getUpdataInfo
 * to parse a server XML stream into the static info, and showUpdataDialog to show the stored
 * description. downLoadApk then reads info's URL on a worker thread, saves the package through
 * getFileFromServer and hands it to installApk. The validators chain checkCertiCode through
 * checkFigure, checkDate and checkIDParityBit for identity numbers, and checkBankCard through
 * getBankCardCheckCode for card numbers. save and display write and read one flag in private
 * preferences, and initData fills caller-owned maps and Configuration fields from the launching
 * Intent.
 */
package com.torsazo.android.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;
import android.widget.Toast;

import com.torsazo.android.R;
import com.torsazo.android.communication.xml.Configuration;
import com.torsazo.android.communication.xml.UpdataInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;

/**
 * All members are static, and every non-final field is shared by all callers in the process
 * without any synchronization.
 */
public class Utils
{
    public static String TAG = "false";
    public static String BIND = "";

    /**
     * Screen and action codes are plain ints, and some values repeat among the update codes
     * further down, such as 1, 2 and 3, so a receiver must know which group a code belongs to.
     */
    public final static int VIEW_INIT = 1;    //初始化界面
    public final static int VIEW_PAYMENT_SELECT = 14;    //选择支付方式界面

    public final static int VIEW_VERIFYPASS = 2;    //跳转到密码界面
    public final static int VIEW_CONFIRM_PAYMENT = 20;    //确认支付界面
    public static final int ACTION_PAYMENT_CONFIRM = 17;    //重新验证支付密码

    public final static int ACTION_ON_SERVICE_CONNECTION_ESTABLISHED = 3;
    public final static int ACTION_ON_SERVICE_CONNECTION_LOST = 4;
    public static final int ACTION_VERIFYPASS = 6;
    public static final Byte PHONE_PAYMENT_IDTYPE_IDCARD = 0x01;

    public static final int ACTION_PAYMENT = 15;
    public static final int ACTION_PAYMENT_SUCCESS = 18;
    public static final int ACTION_BALANCE = 19;

    public static String STRMOBILE = "";
    public static final int ACTION_SETBINDPAYMENT = 11;
    public static final int ACTION_QUERYBOUND = 12;
    public static int i = 0;
    public static boolean ISBACK = false;
    public static int counter = 0;

    public static String bankcode = "";
    public static String paybianhao = "";
    public static String payname = "";
    public static String payjine = "";
    public static String paytime = "";
    public static String payshuanhu = "";
    public static String RANDOM_VALIDATE_ID = "";

    public static final int ACTION_LOGOUT = 10;

    public static final int BASE = 0;
    public static final int GONE = 8;
    public static final int NOTHING_ACCOUNT = 9;

    /**
     * The phone payment codes run consecutively from 50 to 71, which keeps them apart from the
     * lower codes above.
     */
    public static final int PHONE_VIEW_INIT = 50;
    public static final int PHONE_ORDER_SHOW = 51;
    public static final int PHONE_BANKCARD_SELECT = 52;
    public static final int PHONE_BANKCARD_REGISTER_JUDGE = 53;
    public static final int PHONE_ACTION_PAYMENT = 54;
    public static final int PHONE_PAYMENT_CONFIRM = 55;
    public static final int PHONE_PAYMENT_BANKCARD_BIND = 56;
    public static final int PHONE_ACTION_BANKCARD_REGISTER_JUDGE = 57;
    public static final int PHONE_ACTION_GET_BANKCARDLIST_DEBITCARD = 58;
    public static final int PHONE_ACTION_GET_BANKCARDLIST_CREDITCARD = 59;
    public static final int PHONE_ACTION_GET_SMS_VERIFICATIONCODE = 60;
    public static final int PHONE_ACTION_CREATEORDER = 61;
    public static final int PHONE_ACTION_NOT_FIRST_CONFIRM = 62;
    public static final int PHONE_ACTION_GETBINDBANKCARDINFO_NOT_OVERAGE_FUND = 63;
    public static final int PHONE_ACTION_GETBINDBANKCARDINFO_OVERAGE_FUND = 64;
    public static final int PHONE_ACTION_NOT_FIRST_OVERAGE_FUND_CONFIRM = 65;
    public static final int PHONE_ACTION_PAYMENT_RESULT_OK = 66;
    public static final int PHONE_ACTION_PAYMENT_RESULT_FAIL = 67;
    public static final int PHONE_ACTION_PAYMENT_FINISH = 68;
    public static final int PHONE_ACTION_PAYMENT_SECOND = 69;
    public static final int PHONE_ACTION_PAYMENT_CANCEL = 70;
    public static final int PHONE_ACTION_GetSMSVerificationCode = 71;

    /**
     * These codes are strings rather than ints and pair up as "0" and "1", so they have to be
     * compared with equals against values received as text.
     */
    public static final String PHONE_CARD_TYPE_DEBITCARD = "0";
    public static final String PHONE_CARD_TYPE_CREDITCARD = "1";
    public static final String PHONE_PAYMENT_FIRST_USE = "0";
    public static final String PHONE_PAYMENT_NOT_FIRST_USE = "1";
    public static final String PHONE_PAYMENT_NOT_OVERAGE_FUND = "0";
    public static final String PHONE_PAYMENT_OVERAGE_FUND = "1";
    public static final String PHONE_PAYMENT_RESULT_OK = "0";
    public static final String PHONE_PAYMENT_RESULT_FAIL = "1";

    public static int WIDTH = 0;
    public static int HEIGHT = 0;
    public static boolean ISTRUE = false;
    public static boolean ISGETMESSAGE = false;

    /**
     * 获得版本名字
     * @param context
     * @return
     * @throws Exception
     */
    public static String getVersionName(Context context) throws Exception
    {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        // getPackageInfo throws PackageManager.NameNotFoundException for an unknown package, and
        // the throws clause passes it on to the caller.
        String version = packInfo.versionName;
        return version;
    }

    /**
     * 通过HttpURLConnection 发送请求
     *
     * @param aRequestString
     * @return
     */
    public static InputStream sendRequest(String aRequestString)
    {
        // Returns null both when the request throws and when the status is not 200, so callers
        // cannot tell a network failure from an HTTP error; a non-null stream is left open for the
        // caller to read and close.
        InputStream responseInStream = null;
        OutputStream outStream = null;
        try
        {
            // getBytes() uses the platform default charset, and Content-Length below is taken from
            // this byte count, not the character count.
            byte[] data = aRequestString.getBytes();
            // The target is the static lefuAPKVisionPath field declared below, so changing that
            // field also redirects this request.
            URL url = new URL(lefuAPKVisionPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connecting gives up after 15 seconds and reading after 30 seconds; both time out as
            // exceptions, which the catch turns into null.
            conn.setConnectTimeout(15000);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // getOutputStream sends the request headers, so every setRequestProperty call must
            // come before it.
            outStream = conn.getOutputStream();
            outStream.write(data);
            outStream.flush();
            outStream.close();
            // Retrieving corresponding InputStream of the HTTP response from a
            // server.
            if (conn.getResponseCode() == 200)
            {
                // Only a 200 response yields a stream; any other code falls through and null is
                // returned.
                responseInStream = conn.getInputStream();
            }
        }
        catch (Exception e)
        {

            return null;
        }
        finally
        {
            if (outStream != null)
            {
                try
                {
                    outStream.flush();
                    outStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return responseInStream;
    }

    /**
     * Used both as the update XML location and as the POST target of sendRequest.
     */
    public static String lefuAPKVisionPath = "https://www.paygate.example/android/Android-Version.xml";
    /**
     * Set by getUpdataInfo and read by downLoadApk; it stays null until the XML has been parsed.
     */
    public static UpdataInfo info;
    public static final int UPDATA_CLIENT1 = 101;
    public static final int UPDATA_CLIENT = 0;
    public static final int GET_UNDATAINFO_ERROR = 1;
    public static final int DOWN_ERROR = 2;
    public static final int UPDATA_OVER = 3;
    /**
     * Written only on the fallback branch of getFileFromServer, where it ends as the saved file's
     * absolute path.
     */
    public static String downLoadApkPath;
    /**
     * Shown as the update dialog message, so it must be filled before showUpdataDialog is called
     * or the dialog body is empty.
     */
    public static String INFORDESCRIPTION = "";
    public static boolean updateLefu = false;
    public static String PAYTAG = "";

    /*
     * 显示版本升级提示对话框
     */
    public static void showUpdataDialog(final Context context)
    {
        // Builds and shows the dialog at once, so it must run on the UI thread with a context that
        // can host a window, such as an Activity.
        AlertDialog.Builder builer = new AlertDialog.Builder(context);
        builer.setTitle("版本升级");
        builer.setMessage(INFORDESCRIPTION);

        // The click handler is empty, so the button only closes the dialog, which AlertDialog does
        // on its own after a button click.
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    /**
     * 从服务器下载新版本安装包
     *
     * @param context
     */
    protected static void downLoadApk(Context context)
    {
        // The dialog is created and shown on the calling thread, so downLoadApk has to be called
        // from the main thread.
        final ProgressDialog pd;    //进度条对话框
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        // Bound to the main looper so the failure toast runs on the UI thread even though the
        // message is sent from the worker; it reacts to any message whatever its what value.
        final Handler handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                pd.dismiss();
                Toast.makeText(context, "下载新版本失败", Toast.LENGTH_SHORT).show();
            }
        };
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // info must already be set by getUpdataInfo; a null info throws here and lands
                    // in the catch, which shows the failure toast.
                    File file = getFileFromServer(info.getUrl(), pd, context);
                    sleep(3000);
                    installApk(file, context);
                    pd.dismiss(); //结束掉进度条对话框

                }
                catch (Exception e)
                {
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    e.printStackTrace();
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Saves the file at path and reports progress to pd as a running byte count; which branch runs
     * depends on whether external storage is mounted.
     */
    public static File getFileFromServer(String path, ProgressDialog pd, Context context) throws Exception
    {
        //Environment.getExternalStorageState() 判断手机SD卡是否准备好
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set and the default GET method is used;
            // getContentLength, read next for the bar's maximum, is -1 when the server sends no
            // length.
            conn.setConnectTimeout(10000);
            //获取文件大小
            pd.setMax(conn.getContentLength());
            //获取输入流
            InputStream is = conn.getInputStream();
            //文件创建到那个目录下
            File file = new File(Environment.getExternalStorageDirectory(), "Torsazo_Android_Payment.apk");
            //输入流写入文件
            FileOutputStream fos = new FileOutputStream(file);
            // The file has a fixed name on external storage, and FileOutputStream truncates it, so
            // each download replaces the previous copy.
            BufferedInputStream bis = new BufferedInputStream(is);
            // Data is copied in chunks of up to 10 KiB, and progress is the cumulative count, e.g.
            // a 25,600-byte body with a maximum of 25,600 ends at 25,600 whatever the chunk sizes.
            byte[] buffer = new byte[1024 * 10];
            int len;
            int total = 0;
            while ((len = bis.read(buffer)) != -1)
            {
                fos.write(buffer, 0, len);
                total += len;
                pd.setProgress(total);   //这个是进度条进度及显示
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        }
        else
        {
            // file starts null and is returned as null when an IOException is caught below.
            File file = null;
            try
            {
                URL url = new URL(path);
                // The cast requires an https URL; an http URL would throw ClassCastException,
                // which is not an IOException and so propagates to the caller.
                HttpsURLConnection uc = (HttpsURLConnection) url.openConnection();
                uc.setConnectTimeout(5000);
                uc.setUseCaches(false);
                // This branch sends a POST with no body and sets only a 5-second connect timeout.
                uc.setRequestMethod("POST");
                uc.setDoOutput(true);
                uc.setDoInput(true);
                InputStream inStream = uc.getInputStream();
                // The target folder is built as the data directory plus /data/ plus the package
                // name, which is this app's own data folder.
                downLoadApkPath = Environment.getDataDirectory().getPath();    // 获得安卓数据【目录】
                downLoadApkPath = downLoadApkPath + "/data/";
                //获取应用包名

                downLoadApkPath = downLoadApkPath + context.getPackageName();
                file = new File(downLoadApkPath, "sumapay3.apk");
                FileOutputStream fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(inStream);
                byte[] buffer1 = new byte[1024 * 10];
                int len1;
                int total = 0;
                while ((len1 = bis.read(buffer1)) != -1)
                {
                    fos.write(buffer1, 0, len1);
                    total += len1;
                    pd.setProgress(total);   //这个是进度条进度及显示
                }
                fos.close();
                bis.close();
                inStream.close();
                // downLoadApkPath ends as the full file path, overwriting the directory path it
                // held while the file was being created.
                downLoadApkPath = file.getAbsolutePath();
                //设置文件读权限
                String[] command = {"chmod", "644", file.getAbsolutePath()};
                // chmod 644 makes the file world-readable so the separate installer process can
                // open it; exec starts the command without waiting for it to finish.
                Runtime runtime = Runtime.getRuntime();
                runtime.exec(command);
                return file;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // The catch may run on a worker thread, so the toast is posted to the main looper
                // instead of being shown directly.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    public void run()
                    {
                        Toast.makeText(context, "获取系统权限失败！！！", 5).show();
                    }
                });
            }
            return file;
        }
    }
    //安装apk

    protected static void installApk(File file, Context context)
    {
        // The intent opens the file URI with the package-archive MIME type, which the system
        // routes to its package installer; no FLAG_ACTIVITY_NEW_TASK is added, so the context must
        // be one that can start activities directly.
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static UpdataInfo getUpdataInfo(InputStream is) throws Exception
    {
        // Each call replaces the static info, so downLoadApk always uses the most recently parsed
        // result, and the object returned is that same static instance.
        info = new UpdataInfo();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");
        int type = parser.getEventType();
        // Walks every event to the end of the document; only start tags are examined, so text, end
        // tags and unknown elements are passed over.
        while (type != XmlPullParser.END_DOCUMENT)
        {
            switch (type)
            {
                case XmlPullParser.START_TAG:
                    if ("version".equals(parser.getName()))
                    {
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // which next() below then steps past.
                        info.setVersion(parser.nextText());
                    }
                    else if ("url".equals(parser.getName()))
                    {
                        //下载地址固定，不使用服务端返回的地址
                        info.setUrl("https://203.0.113.23:8443/android/app3.apk");
                    }
                    else if ("description".equals(parser.getName()))
                    {
                        info.setDescription(parser.nextText());
                    }
                    break;
            }
            type = parser.next();
        }
        return info;
    }

    /**
     * 校验18位身份证号的校验位
     */
    public static boolean checkIDParityBit(String certiCode)
    {
        // Returns false for null, empty or wrong-length input and for any character other than a
        // digit or uppercase 'X', so a lowercase 'x' is rejected.
        boolean valid = false;
        if (certiCode != null && !"".equals(certiCode))
        {
            //各位的加权因子，最后一位为校验码本身
            int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1};
            if (certiCode.length() == 18)
            {
                // The last weight is 1, so the check character is summed with the other 17 digits,
                // and the number is valid when the total mod 11 is 1; e.g. if the first 17
                // weighted digits sum to 167, a final 'X' adds 10 for 177, and 177 mod 11 = 1.
                int sum = 0;
                for (int k = 0; k < 18; k++)
                {
                    char c = certiCode.charAt(k);
                    int digit;
                    // 'X' counts as 10 at any position, not only the last, because the test is
                    // made per character.
                    if (c == 'X')
                    {
                        digit = 10;
                    }
                    else
                    {
                        if (c > '9' || c < '0')
                        {
                            return valid;
                        }
                        digit = c - '0';
                    }
                    sum += weights[k] * digit;
                }
                if (sum % 11 == 1)
                {
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * 校验银行卡号的最后一位校验码
     */
    public static boolean checkBankCard(String cardId)
    {
        // cardId must be non-null and non-empty, since substring runs before any check; the last
        // character is compared with the digit computed from the rest.
        char bit = getBankCardCheckCode(cardId.substring(0, cardId.length() - 1));
        // 'N' marks a non-numeric body and always fails, even if the card itself ends in 'N'.
        return bit != 'N' && cardId.charAt(cardId.length() - 1) == bit;
    }

    /**
     * 按Luhn算法计算银行卡校验码，输入不是数字时返回'N'
     */
    public static char getBankCardCheckCode(String nonCheckCodeCardId)
    {
        // Blank or non-digit input returns 'N'; matches("\\d+") tests the untrimmed string, so
        // leading or trailing spaces also give 'N'.
        if (nonCheckCodeCardId == null || nonCheckCodeCardId.trim().length() == 0
                || !nonCheckCodeCardId.matches("\\d+"))
        {
            return 'N';
        }
        char[] chs = nonCheckCodeCardId.trim().toCharArray();
        int luhmSum = 0;
        // Positions are counted from the rightmost digit of the body, where n = 0, and every even
        // n is doubled because the check digit will take the position to its right.
        for (int pos = chs.length - 1, n = 0; pos >= 0; pos--, n++)
        {
            int digit = chs[pos] - '0';
            if (n % 2 == 0)
            {
                digit *= 2;
                // A doubled digit of 10 or more is replaced by the sum of its digits, e.g. 8
                // doubled is 16, giving 1 + 6 = 7.
                digit = digit / 10 + digit % 10;
            }
            luhmSum += digit;
        }
        // The check digit brings the total to a multiple of 10; for body 7992739871 the sum is 67,
        // so the result is '0' + 10 - 7 = '3'.
        return luhmSum % 10 == 0 ? '0' : (char) ('0' + 10 - luhmSum % 10);
    }

    public static boolean isIdCard(String idCard)
    {
        // Only result 0 from checkCertiCode counts as valid.
        return checkCertiCode(idCard) == 0;
    }

    /**
     * 校验身份证号
     *
     * @return 0 合法，1 长度不对，2 日期不合法，3 校验位不对，4 校验出错，5 含非数字
     */
    public static int checkCertiCode(String certiCode)
    {
        int result;
        try
        {
            // Null input, or any length other than 15 or 18, returns 1 before any other check.
            if (certiCode == null || (certiCode.length() != 15 && certiCode.length() != 18))
            {
                return 1;
            }
            if (certiCode.length() == 15)
            {
                // A 15-digit number has no check character, so it is only tested for digits and a
                // valid date.
                if (!checkFigure(certiCode))
                {
                    return 5;
                }
                // The two-digit year is always read as 19xx, so 15-digit numbers can only encode
                // the years 1900 to 1999.
                String year = "19" + certiCode.substring(6, 8);
                String month = certiCode.substring(8, 10);
                String day = certiCode.substring(10, 12);
                if (!checkDate(year, month, day))
                {
                    return 2;
                }
            }
            if (certiCode.length() == 18)
            {
                // Only the first 17 characters must be digits here; the 18th may be 'X', which
                // checkIDParityBit then handles.
                if (!checkFigure(certiCode.substring(0, 17)))
                {
                    return 5;
                }
                String year = certiCode.substring(6, 10);
                String month = certiCode.substring(10, 12);
                String day = certiCode.substring(12, 14);
                if (!checkDate(year, month, day))
                {
                    return 2;
                }
                if (!checkIDParityBit(certiCode))
                {
                    return 3;
                }
            }
            result = 0;
        }
        catch (Exception e)
        {
            // Any unexpected exception maps to 4 instead of propagating.
            result = 4;
        }
        return result;
    }

    /**
     * 判断字符串是否为数字
     */
    public static boolean checkFigure(String certiCode)
    {
        boolean result = false;
        try
        {
            // Parsing as a long serves as the digit test; strings beyond Long's range throw and
            // count as non-numeric.
            Long.parseLong(certiCode);
            result = true;
        }
        catch (NumberFormatException e)
        {
        }
        return result;
    }

    /**
     * 判断年月日是否构成合法日期
     */
    public static boolean checkDate(String year, String month, String day)
    {
        boolean result = false;
        // Non-lenient parsing rejects impossible dates such as month 13, or day 30 in month 02,
        // instead of rolling them into the next month; a new formatter per call avoids sharing
        // SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        try
        {
            format.setLenient(false);
            format.parse(year + month + day);
            result = true;
        }
        catch (ParseException e)
        {
        }
        return result;
    }

    /**
     * 保存标记
     */
    public static void save(Context context)
    {
        // Writes a fixed key/value pair into the private preferences file; commit writes
        // synchronously, so display sees the value immediately afterwards.
        SharedPreferences mySharedPreferences = context.getSharedPreferences("torsazo",
                Context.MODE_PRIVATE);
        //实例化SharedPreferences.Editor对象
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        //用putString的方法保存数据
        editor.putString("suma", "pay");
        //提交当前数据
        editor.commit();

    }

    //获取保存的参数
    public static String display(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("torsazo",
                Context.MODE_PRIVATE);
        // Returns "" until save has run at least once, so a non-empty result means save was called
        // earlier on this install.
        return preferences.getString("suma", "");

    }

    public static void initData(final Intent onCreateIntent, final HashMap<String, Integer> bankcard_logo_map,
                                final HashMap<String, String> bankname_map, String PAY_Bank, String paymust, String paybianhao_uri)
    {
        // PAY_version starts as "" rather than null: if getExtras() is null the call throws, the
        // catch keeps "", and the block below is skipped, so that block runs only when extras
        // exist without the phone_payment_result key.
        String PAY_version = "";
        try
        {
            PAY_version = onCreateIntent.getExtras().getString("phone_payment_result");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (PAY_version == null)
        {
            String packageName = onCreateIntent.getStringExtra("packageName");
            String applicationName = onCreateIntent.getStringExtra("applicationName");
            String productName = onCreateIntent.getStringExtra("productName");
            String price = onCreateIntent.getStringExtra("price");
            String manufacture = onCreateIntent.getStringExtra("manufacture");
            String order = onCreateIntent.getStringExtra("order");
            // The order extra must be present, since split on a null order would throw outside any
            // catch; order is treated as &-separated key=value pairs.
            String order1[] = order.split("&");

            for (int j = 0; j < order1.length; j++)
            {

                // contains matches the key anywhere in the pair, not only as its name, and the
                // pair must hold an = sign or b[1] throws.
                if (order1[j].contains("userIdIdentity"))
                {
                    // The limit of -1 keeps trailing empty strings, so a pair like key= yields ""
                    // in b[1] instead of a one-element array.
                    String b[] = order1[j].split("=", -1);
                    Configuration.User_Id_Entility = b[1];
                    System.out.println("此时的userId为----" + "》" + b[1]);
                }
                if (order1[j].contains("tradeProcess"))
                {
                    String b[] = order1[j].split("=", -1);
                    Configuration.Business_Code = b[1];
                    System.out.println("此时的business code为--" + "》" + b[1]);
                }

            }

            String remark = onCreateIntent.getStringExtra("remark");
            // Both maps are caller-owned and filled in place, mostly under the same short
            // lower-case codes, so one code can find both a logo and a name.
            HashMap<String, Integer> logoMap = bankcard_logo_map;
            logoMap.put("abc", R.drawable.abc);
            logoMap.put("boc", R.drawable.boc);
            logoMap.put("ccb", R.drawable.ccb);
            logoMap.put("cib", R.drawable.cib);
            logoMap.put("cmb", R.drawable.cmb);
            logoMap.put("comm", R.drawable.comm);
            logoMap.put("hxb", R.drawable.hxb);
            logoMap.put("icbc", R.drawable.icbc);
            logoMap.put("ceb", R.drawable.ceb);
            logoMap.put("cmsb", R.drawable.cmsb);
            logoMap.put("pingan", R.drawable.pingan);
            logoMap.put("cncb", R.drawable.cncb);
            logoMap.put("psbc", R.drawable.psbc);
            logoMap.put("bb", R.drawable.bb);
            logoMap.put("cgb", R.drawable.cgb);
            logoMap.put("ctb", R.drawable.comm);
            logoMap.put("spdb", R.drawable.spdb);
            logoMap.put("sb", R.drawable.sb);
            bankname_map.put("abc", "中国农业银行");
            bankname_map.put("boc", "中国银行");
            bankname_map.put("ccb", "中国建设银行");
            bankname_map.put("cib", "兴业银行");
            bankname_map.put("cmb", "招商银行");
            bankname_map.put("ctb", "交通银行");
            bankname_map.put("hxb", "华夏银行");
            bankname_map.put("icbc", "中国工商银行");
            bankname_map.put("cmsb", "民生银行");
            bankname_map.put("ceb", "光大银行");
            bankname_map.put("pingan", "平安银行");
            bankname_map.put("cncb", "中信银行");
            bankname_map.put("psbc", "中国邮政储蓄银行");
            bankname_map.put("bb", "北京银行");
            bankname_map.put("cgb", "广发银行");
            bankname_map.put("spdb", "浦发银行");
            bankname_map.put("sb", "上海银行");


        }
    }
}
