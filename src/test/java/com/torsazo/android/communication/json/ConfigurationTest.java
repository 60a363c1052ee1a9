/*
 * Checks that Configuration's static load, save and updateURI keep the device id and server
 * address in the properties file under the app's data directory, and derive the server URIs from
 * the address. saved() reads the file itself, so the asserts see what was written rather than the
 * static fields.
 */
package com.torsazo.android.communication.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Configuration keeps the device id and server address in its properties file (job 18). */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    private static final File FILE = new File("/data/data/com.torsazo.appstore.client/configuration.properties");

    @After
    public void removeFile() {
        // The file is deleted first, because deleting the directory succeeds only when it is
        // empty.
        FILE.delete();
        FILE.getParentFile().delete();
    }

    private static Properties saved() throws Exception {
        Properties properties = new Properties();
        FileInputStream in = new FileInputStream(FILE);
        properties.load(in);
        in.close();
        return properties;
    }

    @Test
    public void loadSaveAndUpdateUriKeepTheDeviceIdAndServerAddress() throws Exception {
        assertTrue(FILE.getParentFile().isDirectory() || FILE.getParentFile().mkdirs());
        // With no file present, load() has to create a device id and write it together with the
        // default address.
        FILE.delete();
        Configuration.load();
        String deviceId = Configuration.sDeviceId;
        assertEquals(deviceId, saved().getProperty(Configuration.KEY_DEVICE_ID));
        assertEquals(Configuration.APP_STORE_ADDRESS_DEFAULT, saved().getProperty(Configuration.KEY_APP_STORE_SERVER_ADDRESS));

        // Saving this one key leaves the device id already in the file in place.
        Configuration.save(Collections.singletonMap(Configuration.KEY_APP_STORE_SERVER_ADDRESS, "127.0.0.1:8099"));
        assertEquals(deviceId, saved().getProperty(Configuration.KEY_DEVICE_ID));
        Configuration.load();
        assertEquals("127.0.0.1:8099", Configuration.sAppStoreServerAddress);
        assertEquals(deviceId, Configuration.sDeviceId);
        assertEquals("http://127.0.0.1:8099/AppStore-Server/admin/app_server!queryApps.action",
                Configuration.SEND_TARGET_URI_QUERY_APPS);

        // updateURI() rebuilds the URIs from the field alone, without the file, e.g. "localhost:9"
        // gives the connection.action URI on that host.
        Configuration.sAppStoreServerAddress = "localhost:9";
        Configuration.updateURI();
        assertEquals("http://localhost:9/AppStore-Server/admin/app_server!connection.action",
                Configuration.SEND_TARGET_URI_CONNECT);
    }
}
