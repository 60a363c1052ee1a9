/*
 * Keeps the client's persisted settings, a device id and a server address, in a properties file
 * read by load when the class is first initialized, and builds the server action URIs from that
 * address. If the file is absent, load makes a random device id, uses the default address and
 * writes both through save. It also holds fixed protocol, charset, timeout and client-identity
 * constants. load and save lock on the same path string, and save merges its entries into whatever
 * the file already holds. After sAppStoreServerAddress changes, updateURI must be called, because
 * the URI fields are plain strings and do not follow the address.
 */
package com.torsazo.android.communication.json;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 服务器的元初始化信息.
 *
 */
public class Configuration {
    private static final String TAG = "Configuration";

    /** 版本号 */
    public static final int CLIENT_VERSION_CODE = 1;

    public static final int PROTOCOL_VERSION_CODE = 3; // 协议版本号

    /**
     * 序列化网络传输数据的时候采用的编码内容
     * 
     */
    public static final String CHARSET = "UTF-8";

    /** 连接的超时时间 */
    public static final int CONNECTION_TIMEOUT = 3 * 60 * 1000;

    /** 读写的超时时间 */
    public static final int SOCKET_TIMEOUT = 6 * 60 * 1000;

    /**
     * 终端标识，如:"DEVELOPMENT_TORSAZO"
     * 
     * <p />
     * 格式为：DEVELOPMENT_xxxxxxxxx <br />
     * DEVELOPMENT:开发者
     * <br />
     * TORSAZO：组织信息
     * <br />
     */
    public static final String CLIENT_TYPE = "DEVELOPMENT_TORSAZO";

    /** User-Agent */
    public static final String USER_AGENT = "AppStoreClient/1.0";

    /**
     * Absolute path of the settings file; load and save both use it, and the same interned literal
     * is also their lock object.
     */
    private static final String CONFIGURATION_FILE = "/data/data/com.torsazo.appstore.client/configuration.properties";
    public static final String KEY_APP_STORE_SERVER_ADDRESS = "server_address";
    public static final String KEY_DEVICE_ID = "deviceId";
    /**
     * Set only by load or by direct assignment; save writes the file but never changes these two
     * fields.
     */
    public static String sAppStoreServerAddress;
    public static String sDeviceId;

    static {
        // Static initialization runs in source order, so load runs before the URI initializers
        // below; APP_STORE_ADDRESS_DEFAULT still has its value here because a constant String is
        // inlined at compile time.
        load();
    }

    public static String SEND_TARGET_URI_CONNECT = "http://" + sAppStoreServerAddress
            + "/AppStore-Server/admin/app_server!connection.action";;

    public static String SEND_TARGET_URI_QUERY_APPS = "http://" + sAppStoreServerAddress
            + "/AppStore-Server/admin/app_server!queryApps.action";

    public static String SEND_TARGET_URI_QUERY_APP_CATEGORIES = "http://" + sAppStoreServerAddress
            + "/AppStore-Server/admin/app_server!category.action";

    public static String SEND_TARGET_URI_RANK_APP = "http://" + sAppStoreServerAddress
            + "/AppStore-Server/admin/app_server!evaluate.action";

    public static String SEND_TARGET_URI_REQUEST_DOWNLOAD_URL = "http://" + sAppStoreServerAddress
            + "/AppStore-Server/admin/app_server!download.action";

    public static String SEND_TARGET_URI_MANAGE_LOCAL_APPS = "http://" + sAppStoreServerAddress
            + "/AppStore-Server/admin/app_server!manageLocalApps.action";

    public static final String RECEIVE_TARGET_URI = "http://localhost:8080/";
    public static final String APP_STORE_ADDRESS_DEFAULT = "203.0.113.117:8080";


    /**
     * Recomputes all six send URIs from the current sAppStoreServerAddress, with the same path
     * suffixes as the field initializers above.
     */
    public static void updateURI() {
        SEND_TARGET_URI_CONNECT = "http://" + sAppStoreServerAddress
                + "/AppStore-Server/admin/app_server!connection.action";;

        SEND_TARGET_URI_QUERY_APPS = "http://" + sAppStoreServerAddress
                + "/AppStore-Server/admin/app_server!queryApps.action";

        SEND_TARGET_URI_QUERY_APP_CATEGORIES = "http://" + sAppStoreServerAddress
                + "/AppStore-Server/admin/app_server!category.action";

        SEND_TARGET_URI_RANK_APP = "http://" + sAppStoreServerAddress
                + "/AppStore-Server/admin/app_server!evaluate.action";

        SEND_TARGET_URI_REQUEST_DOWNLOAD_URL = "http://" + sAppStoreServerAddress
                + "/AppStore-Server/admin/app_server!download.action";

        SEND_TARGET_URI_MANAGE_LOCAL_APPS = "http://" + sAppStoreServerAddress
                + "/AppStore-Server/admin/app_server!manageLocalApps.action";
    }


    public static void load() {
        // load calls save while holding this lock; Java monitors are reentrant, so the nested lock
        // on the same string does not block.
        synchronized (CONFIGURATION_FILE) {
            try {
                File config = new File(CONFIGURATION_FILE);
                Log.i(TAG, "load, condition1=" + config.exists());
                Log.i(TAG, "load, condition2=" + config.isFile());
                if (config.exists() && config.isFile()) {//配置文件已存在
                    Properties p = new Properties();
                    FileInputStream in = new FileInputStream(CONFIGURATION_FILE);
                    p.load(in);
                    in.close();
                    // getProperty returns null for a missing key, so a file lacking either key
                    // leaves that field null.
                    sDeviceId = p.getProperty(KEY_DEVICE_ID);
                    sAppStoreServerAddress = p.getProperty(KEY_APP_STORE_SERVER_ADDRESS);
                    Log.i(TAG, "load, sDeviceId=" + sDeviceId);
                    Log.i(TAG, "load, sAppStoreServerAddress=" + sAppStoreServerAddress);
                    updateURI();
                } else {//首次安装，保存部分信息
                    Map<String, String> infoMap = new HashMap<String, String>();
                    // The id is the decimal text of a random double, e.g. Math.random() = 0.25
                    // gives "2500000.0"; nothing checks it against other devices.
                    String deviceId = String.valueOf(Math.random() * 10000000);
                    infoMap.put(KEY_DEVICE_ID, deviceId);
                    sDeviceId = deviceId;
                    infoMap.put(KEY_APP_STORE_SERVER_ADDRESS,
                            APP_STORE_ADDRESS_DEFAULT);
                    sAppStoreServerAddress = APP_STORE_ADDRESS_DEFAULT;
                    updateURI();
                    // save finds no file yet, creates an empty one, and writes both keys into it.
                    save(infoMap);
                }
            } catch (Exception e) {
                // Any failure is only printed, so the static fields keep whatever values were
                // assigned before the exception.
                e.printStackTrace();
            }
        }
    }

    public static void save(Map<String, String> infoMap) {
        synchronized (CONFIGURATION_FILE) {
            // A null map does nothing at all; no file is created.
            if (infoMap != null) {
                Properties p = new Properties();
                try {
                    File config = new File(CONFIGURATION_FILE);
                    // An empty file is created first so that the read below also works on the
                    // first save.
                    if (!config.exists() || !config.isFile()) {
                        config.createNewFile();
                    }
                    // Existing keys are loaded first, so keys absent from infoMap survive, and
                    // keys present in it are overwritten.
                    FileInputStream in = new FileInputStream(config);
                    p.load(in);
                    in.close();
                    Set<Map.Entry<String, String>> entrySet = infoMap.entrySet();
                    for (Map.Entry<String, String> entry : entrySet) {
                        // Properties is a Hashtable, so a null key or value throws
                        // NullPointerException; it is caught below before the write, leaving the
                        // file unchanged.
                        p.setProperty(entry.getKey(), entry.getValue());
                    }
                    FileOutputStream out = new FileOutputStream(CONFIGURATION_FILE);
                    p.store(out, "Updated by QX, " + new Date());
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
