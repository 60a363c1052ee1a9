/*
 * Full-screen screen that shows the outcome of a phone payment, read from the launching Intent's
 * extras. On success it starts a background thread that counts i down once a second and posts
 * message 1 to myHandler each tick. The handler updates the countdown text on the UI thread and
 * finishes the activity when i reaches 0. On failure it shows a reason instead. The back button's
 * behaviour, like its label, depends on the shared Utils.counter value.
 */
package com.torsazo.android.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsazo.android.R;
import com.torsazo.android.util.Utils;

public class PaymentResultActivity extends Activity  implements View.OnClickListener {
	
	ImageView iv;
	String total_price;
	String result;
	/**
	 * Shared by the timer thread, which writes it, and the handler, which reads it; starting at 6
	 * means the first text shows 5 and the screen closes about 6 seconds after success.
	 */
	int i = 6;
	/**
	 * Only "0" in the phone_payment_result extra counts as success; any other value, including
	 * "1", takes the failure path.
	 */
	private static final String PHONE_PAYMENT_RESULT_OK = "0";
	private static final String PHONE_PAYMENT_RESULT_FAIL = "1";
	TextView tv_Phone_Payment_Total_Price;
	/**
	 * Sleeps one second, decrements i and posts message 1, stopping after the post made when i
	 * reaches 0.
	 */
	class myTimer extends Thread {
		public void run() {
			super.run();
			while (true) {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Trace: 6 becomes 5 after the first second and so on, and the sixth post carries
				// i == 0, which makes the handler finish.
				i--;
				System.out.println("当前的i--》" + i);

				myHandler.sendEmptyMessage(1);
				if (i == 0) {
					break;
				}
			}

		}
	}

	/**
	 * Created with no Looper argument while the activity is constructed, so messages run on the
	 * main thread, where views may be touched.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				tv_Phone_Payment_Total_Price.setText("您已成功支付"+total_price+"元！"+ String.valueOf(i)+"秒后会自动跳转到商户页面");
				// Checked after setting the text, so the last tick briefly shows 0 seconds before
				// the screen closes.
				if (i == 0) {
				 	finish();
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.phone_payment_payment_result);
		LinearLayout linear = (LinearLayout) findViewById(R.id.lineargongxi);
		Button btn = (Button) findViewById(R.id.btn_phone_result_back);
		// lp1 and lp2 apply only when the screen is wider than 1280 up to 1920 and taller than 720
		// up to 1080; on other sizes the layout XML's own params stay.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.setMargins(800, 550, 0, 0);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(700, 20, 700, 0);
		if(Utils.WIDTH<=1920&&Utils.WIDTH>1280&&Utils.HEIGHT<=1080&&Utils.HEIGHT>720){

		linear.setLayoutParams(lp1);
		btn.setLayoutParams(lp2);
		
		}
		// Same view id as btn above, so both variables refer to one button.
		Button btn_phone_payment_result = (Button) findViewById(R.id.btn_phone_result_back);
		iv = (ImageView) findViewById(R.id.ivgongxi);
		// When counter is 1 the button is relabelled to ask for re-entry; onClick reads the same
		// value to choose where to go.
		if(Utils.counter==1){
			
			btn_phone_payment_result.setText("重新输入");
		}
		btn_phone_payment_result.setFocusable(true);
		btn_phone_payment_result.setFocusableInTouchMode(true);
		btn_phone_payment_result.requestFocus();
		final ImageView iv_error_logo = (ImageView) findViewById(R.id.result_logo);

		btn_phone_payment_result.setOnClickListener(this);

		final TextView tv_Phone_Payment_Result = (TextView) findViewById(R.id.TextView_Phone_Payment_Result);
		
		tv_Phone_Payment_Total_Price = (TextView) findViewById(R.id.TextView_Phone_Payment_Total_Price);
		
		Intent intent = getIntent();
		// Missing extras or a missing result key throw NullPointerException, which is caught below
		// and leaves the layout's default texts on screen.
		try {

			if (intent.getExtras().getString("phone_payment_result").equals(PHONE_PAYMENT_RESULT_OK)) {
				total_price = intent.getExtras().getString("phone_payment_total_price");
				tv_Phone_Payment_Result.setText("恭喜您，支付已成功！");

				myTimer mtimer = new myTimer();
				mtimer.start();
				iv_error_logo.setBackgroundResource(R.drawable.ok_logo);
			}else {

				iv.setVisibility(View.GONE);
				String errorMessage = intent.getExtras().getString("errorMessage");
				iv_error_logo.setBackgroundResource(R.drawable.error_logo);
				tv_Phone_Payment_Result.setText("很遗憾，支付失败！");
				// The error text itself is never shown; any non-null value gives a generic server
				// message, and null gives "unknown".
				if (errorMessage != null) {

					tv_Phone_Payment_Total_Price.setText("失败原因：服务器异常，请稍候重试！");
				} else {

					tv_Phone_Payment_Total_Price.setText("失败原因：未知");
				}
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.btn_phone_result_back:
			if(Utils.counter==0){
				Intent intent = new Intent(
						PaymentResultActivity.this, PaymentActivity.class);
				// REORDER_TO_FRONT brings an existing PaymentActivity in the task forward instead
				// of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				PaymentResultActivity.this.finish();
				System.out.println("此时的util.counter为---》"+Utils.counter);
			}else{
				System.out.println("此时的util.counter为---》"+Utils.counter);
				PaymentResultActivity.this.finish();
		
			}
			
			break;

		default:
			break;
		}
	}
}
