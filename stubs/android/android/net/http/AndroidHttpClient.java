/*
 * Stand-in for android.net.http.AndroidHttpClient from Android's legacy HTTP library, which
 * android-all 35 no longer carries and no served package has. It holds only the members that
 * communication/json/CommunicationManagerImpl calls and hands the work on to httpclient's
 * DefaultHttpClient with the given user agent.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient() {
        super();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        // Sets only the user agent; Android's newInstance also sets timeouts and turns redirects
        // off.
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
