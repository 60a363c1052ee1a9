/*
 * Shows a four-page payment protocol, stored as text assets, in a WebView one page at a time. The
 * field i holds the current page number. The next and back buttons step i and load the matching
 * asset, and each one shows a toast and clamps i when it would pass page 4 or drop below page 1. A
 * third button closes the activity. getString reads an asset's raw bytes into the shared buffer
 * and decodes them as GBK.
 */
package com.torsazo.android.payment;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.torsazo.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class PaymentViewLeFuProtocolActivity extends Activity implements
		OnClickListener {
	WebView web;
	/**
	 * 6144-byte scratch buffer for getString, zero-filled and refilled on each call.
	 */
	byte[] tmpOut = new byte[1024 * 6];
	/**
	 * Current page, 1 to 4; it starts at 1 because onCreate loads the first page.
	 */
	int i = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.phone_payment_view_lefu_protocol);
		web = (WebView) findViewById(R.id.lefu_prctocol);
		web.getSettings().setJavaScriptEnabled(true);
		// The .txt assets are decoded as GBK text.
		web.getSettings().setDefaultTextEncodingName("gbk");
		web.getSettings().setPluginsEnabled(true);
		web.getSettings().setPluginState(PluginState.ON);
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setSupportMultipleWindows(true);
		WebSettings s = web.getSettings();
		s.setTextSize(WebSettings.TextSize.LARGEST);
		web.loadUrl("file:///android_asset/lefu_moible_payment_protocol.txt");
		Button btn_phone_next = (Button) this.findViewById(R.id.btn_phone_next);
		btn_phone_next.setFocusable(true);
		btn_phone_next.setFocusableInTouchMode(true);
		// The next button takes the initial focus.
		btn_phone_next.requestFocus();
		btn_phone_next.setOnClickListener(this);
		Button btn_phone_back = (Button) this.findViewById(R.id.btn_phone_back);
		btn_phone_back.setOnClickListener(this);
		Button btnfanhui = (Button) this.findViewById(R.id.btnfanhui);
		btnfanhui.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_phone_next:
			// Example: on page 4, next makes i 5, shows the last-page toast and sets i back to 4,
			// so the same page stays shown.
			i++;
			if (i == 2) {
				web
						.loadUrl("file:///android_asset/lefu_moible_payment_protocol2.txt");
			} else if (i == 3) {
				web
						.loadUrl("file:///android_asset/lefu_moible_payment_protocol3.txt");
			} else if (i == 4) {
				web
						.loadUrl("file:///android_asset/lefu_moible_payment_protocol4.txt");
			} else if (i == 5) {
				Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
				i -= 1;
			}
			break;
		case R.id.btn_phone_back:
			// Example: on page 1, back makes i 0, shows the first-page toast and resets i to 1,
			// leaving page 1 on screen.
			i--;
			if (i == 3) {
				web
						.loadUrl("file:///android_asset/lefu_moible_payment_protocol3.txt");
			} else if (i == 2) {
				web
						.loadUrl("file:///android_asset/lefu_moible_payment_protocol2.txt");
			} else if (i == 1) {
				web
						.loadUrl("file:///android_asset/lefu_moible_payment_protocol.txt");
			} else if (i == 0) {
				Toast.makeText(getApplicationContext(), "已经是第一页了",
						Toast.LENGTH_LONG).show();
				i = 1;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads at most tmpOut.length (6144) bytes of an asset in one read, into the cleared buffer,
	 * and decodes them as GBK; returns "" on IOException.
	 */
	public String getString(String fileName) {
		String s = "";
		AssetManager am = getAssets();
		InputStream is;
		try {
			is = am.open(fileName);
			Arrays.fill(tmpOut, (byte) 0);
			// A single read may return fewer bytes than the asset holds, and bytes past 6144 are
			// never read.
			is.read(tmpOut);
			is.close();

			// find the end of the content: the first position from the back
			// where three consecutive bytes are non-zero
			int i = tmpOut.length - 1;
			for (; i > 0; i--) {
				byte b1 = tmpOut[i];
				byte b2 = tmpOut[i - 1];
				byte b3 = tmpOut[i - 2];
				if (0 != b1 && 0 != b2 && 0 != b3) {
					break;
				}
			}
			// Example: a 100-byte asset with no zero bytes stops the loop at i = 99, so bigTmpOut
			// gets 109 bytes and 107 are copied; positions after 99 are zero bytes and are decoded
			// along with the text.
			byte[] bigTmpOut = new byte[i + 10];

			// Math.min keeps the copy inside tmpOut when i is near its end, e.g. i = 6143 gives
			// 6151, cut to 6144.
			System.arraycopy(tmpOut, 0, bigTmpOut, 0, Math.min(i + 8, tmpOut.length));

			s = new String(bigTmpOut, "gbk");
		} catch (IOException e) {
			e.printStackTrace();
		}

		return s;
	}

}
