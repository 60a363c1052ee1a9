/*
 * Runs a card payment session inside one Activity, moving through welcome, order, bank selection,
 * card binding, SMS code and result screens. onCreate records the screen size and starts two
 * threads: one parses the launching intent, fills the bank maps and binds PaymentManagerService,
 * and the other checks the server version. Requests reach the service through RequestHandler on a
 * background looper. The registered callback turns each reply into a message for toastHandler,
 * which builds the next screen on the main thread through addView. The request object is kept in
 * currentTransaction and the reply is read back out of it, so it must still hold the matching
 * request type when that reply is handled. Built screens are stacked in historyRecorder for back
 * and cancel, and three Timers drive the SMS button countdowns through mTimerHandler.
 */
package com.torsazo.android.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.android.R;
import com.torsazo.android.adapter.ImageAdapter;
import com.torsazo.android.communication.xml.Configuration;
import com.torsazo.android.communication.xml.PhoneConductPayment;
import com.torsazo.android.communication.xml.PhoneConductPaymentSecond;
import com.torsazo.android.communication.xml.PhoneCreateOrder;
import com.torsazo.android.communication.xml.PhoneGetBankCardList;
import com.torsazo.android.communication.xml.PhoneGetBindBankCardInfo;
import com.torsazo.android.communication.xml.PhoneGetSMSVerificationCode;
import com.torsazo.android.communication.xml.PhoneQueryBankCardRegister;
import com.torsazo.android.communication.xml.Transaction;
import com.torsazo.android.util.CommonUtil;
import com.torsazo.android.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements View.OnClickListener so that most buttons on the inflated screens pass `this` as
 * their listener and are told apart in onClick by view id. A screen's buttons must be looked up
 * and wired after each inflate, because every inflate creates new view objects and the fields are
 * simply overwritten.
 */
public class PaymentActivity extends Activity implements View.OnClickListener {

	static final String CHILDBANKCARD = "childBankcard";

	static final String FATHERBANKCARD = "fatherBankcard";

	private static final String TAG = "PaymentActivity";

	/**
	 * Background looper that RequestHandler runs on, so service calls never block the main thread.
	 * It is started once in initialize and quit in onDestroy. A Java thread cannot be started
	 * twice, so initialize must not run twice on the same instance.
	 */
	private final HandlerThread handlerThread = new HandlerThread(TAG + "-HT");

	private LayoutInflater layoutInflater = null;

	private PaymentManagerService paymentManagerService;

	/**
	 * Used only as the monitor object of the synchronized blocks in
	 * paymentManagerServiceConnection. That keeps connect and disconnect handling from
	 * interleaving when they touch paymentManagerService.
	 */
	private final Lock lock = new ReentrantLock(true);

	public static Activity currentBindedActivity;

	private View current_view = null;

	private Button btn_payment_confirm;

	private Button btn_payment_cancel;
	Handler handler;
	int index;
	private Context mContext;
	private Context currentActivityContext;
	/**
	 * Static bank code of the card the current payment uses. It is set from the tapped grid entry
	 * in BankCardsItemClickListener or from a bound card's BANK_CODE, and compared
	 * case-insensitively with "icbc" in many places to choose the two-step flow, where the first
	 * payment call sends the SMS code and a second call completes it.
	 */
	public static String phonePaymentBankCode = null;

	private Button btn_phone_payment_bankcards_select_debitcard;
	private Button btn_phone_payment_bankcards_select_creditcard;
	private PhoneCreateOrder mPhoneCreateOrder;
	private PhoneGetBankCardList mPhoneGetBankCardList;
	private GridView list_phone_payment_bankcards_select;
	private SimpleAdapter listItemAdapter_Bankcards_Select_DebitCard;
	private SimpleAdapter listItemAdapter_Bankcards_Select_CreditCard;
	private String[] bankCode;
	private String currentbankCode;
	AnimationDrawable animationDrawable;
	Button btn_phone_payment_not_first_use_not_overage_fund_pay;

	private TextView payTypeTitle;

	private TextView tv_Timer_60S;

	private Button btn_Obtain_VerificationCode;
	private Button btn_phone_bankcard_bind_confirm;
	private Button btn_phone_bankcard_bind_cancel;
	private TextView tv_Timer_60S_Not_First;
	private EditText et_BankcardNumber;
	private EditText tv_BankcardNumber_Not_First_Overage_Fund;
	private TextView tv_BankcardNumber_Not_First_Not_Overage_Fund;
	TextView tv_MobilePhoneNumber_Not_First_Not_Overage_Fund;
	private EditText tv_MobilePhoneNumber_Not_First_Overage_Fund;
	private EditText et_MobilePhoneNumber;
	private EditText et_MobilePhoneVerificationCode;
	private LinearLayout LinearLayout_Name;
	private LinearLayout LinearLayout_CertificateNumber;
	private LinearLayout LinearLayout_CVN2;
	private LinearLayout LinearLayout_Valid;
	private EditText et_Name;
	private EditText et_CertificateNumber;
	public boolean isPhonePaymentsuccess = false;
	private TextView tv_CertificateNumber_Not_First_Not_Overage_Fund;
	private EditText et_CVN2;
	private Spinner spinner_Valid_Month;
	private Spinner spinner_Valid_Year;
	private CheckBox cb_ViewLefuProtocol;
	private Button btn_ViewLefuProtocol;
	protected Intent intent;

	private TextView tv_Name_Not_First_Not_Overage_Fund;
	private TextView tv_Card_Type_Not_First_Overage_Fund;
	private TextView tv_Card_Type_Not_First_Not_Overage_Fund;
	private Button btn_phone_payment_not_first_use_not_overage_fund_confirm;
	private Button btn_phone_payment_not_first_use_not_overage_fund_cancel;
	private Button btn_unbind_bankcard_bind_new_bankcard_Not_First_Overage_Fund;
	private Button btn_unbind_bankcard_bind_new_bankcard_Not_First_Not_Overage_Fund;
	private EditText et_MobilePhoneVerificationCode_Not_First_Not_Overage_Fund;
	private Button btn_Obtain_VerificationCode_Not_First_Not_Overage_Fund;
	private Button btn_ViewLefuProtocol_Not_First_Not_Overage_Fund;

	private ImageView iv_BankcardLogoImageBind;
	private TextView tv_Timer_60S_Overage_Fund;
	private Button btn_phone_bankcard_bind_confirm_overage_fund;
	private Button btn_phone_bankcard_bind_cancel_overage_fund;
	private EditText et_MobilePhoneVerificationCode_Overage_Fund;
	private Button btn_Obtain_VerificationCode_Overage_Fund;
	private Button btn_ViewLefuProtocol_Overage_Fund;
	private EditText et_CVN2_Overage_Fund;
	private Spinner spinner_Valid_Month_Overage_Fund;
	private Spinner spinner_Valid_Year_Overage_Fund;
	private CheckBox cb_ViewLefuProtocol_Overage_Fund;
	private EditText et_Name_Overage_Fund;
	private ImageView iv_BankcardLogoImageBind_Not_First_Overage_Fund;
	private EditText et_CertificateNumber_Overage_Fund;

	private View baseLinear;
	/**
	 * mPop is the card-history popup built in notfirstNotOver. The "other bank" and rebind handler
	 * in onClick dismisses it, so it has to exist before that handler runs.
	 */
	protected PopupWindow mPop1;
	public Timer mTimer1;
	public Timer mTimer2;
	public Timer mTimer3;
	protected PopupWindow mPop;
	public String strid;
	public String strolder;
	/**
	 * Seconds left on the three SMS countdowns: count1 for the bound-card page, count2 for the
	 * overage page and count3 for the first-use bind form. Each starts at 60, is decremented on
	 * the main thread by mTimerHandler and is reset to 60 when a timer ends or a screen is left.
	 */
	private int count1 = 60;
	private int count2 = 60;
	private int count3 = 60;
	private String mobilePhoneNumber;
	private String certificateNumber;
	private String CVN2;
	private String Real_Name;
	private String Id_Number;
	/**
	 * Debit or credit choice for a first-use payment. The select buttons' focus and click
	 * listeners change it, BankCardsItemClickListener reads it to pick the code list, and
	 * paymentFirstBankCard reads it to pick the bind layout.
	 */
	private String phonePaymentCardType = Utils.PHONE_CARD_TYPE_DEBITCARD;
	private String mobilePhoneVerificationCode;
	private String bankcardNumber;
	/**
	 * Both flags come from the create-order reply in orderCreateAndGetBank and stay null until
	 * then. The order confirm button and the order screen logic branch on them to choose between
	 * the bank list request and the two bind-info requests.
	 */
	private String First_Use = null;
	private String Overage_Fund = null;
	private PhoneGetSMSVerificationCode mPhoneGetSMSVerificationCode;
	private PhoneGetBindBankCardInfo mPhoneGetBindBankCardInfo;
	private PhonePaymentProfile mPaymentProfile;
	private PhoneConductPayment mPhoneConductPayment;
	/**
	 * Set to true by paySucessful and paymentFail just before PaymentResultActivity starts.
	 * onResume then sees it when the user comes back and ends the session.
	 */
	private boolean isPhonePaymentFinish = false;
	private int currentViewIndex;
	private String business_Code;
	private String order_Id;
	String notfirst_name = "";
	String notfirst_mobile = "";
	String notfirst_idnumber = "";
	String notfirst_cardtype = "";

	private String name;
	private HashMap<String, Integer> bankcard_logo_map;
	/**
	 * Stack of screens shown so far. Most screen builders pass their view to CommonUtil.addItem
	 * with this list. The cancel buttons and the back key remove the last entry and show the new
	 * last one, and a size of one makes the back key offer to exit instead.
	 */
	private final List<View> historyRecorder = new ArrayList<View>();
	private BankCardsItemClickListener bankCardsItemClickListener;
	List<String> bankcardFather = new ArrayList<String>();
	List<List<Map<String, String>>> bankcardChild = new ArrayList<List<Map<String, String>>>();
	List<String> bankNameDebitCardArrayList = new ArrayList<String>();
	List<String> bankNameCreditCardArrayList = new ArrayList<String>();
	List<String> bankCodeDebitCardArrayList = new ArrayList<String>();
	List<String> bankCodeCreditCardArrayList = new ArrayList<String>();
	/**
	 * Maps a bank code, used exactly as received (prefix included), to a display name. It is
	 * filled in ininmap and read by notfirstOver for the card type label.
	 */
	private HashMap<String, String> bankname_map = new HashMap<String, String>();
	/**
	 * Fields of the card used on the bound-card and overage pages, parsed from the bind-info JSON.
	 * The history popup replaces them when another card is picked, and they become the account,
	 * bank and card type of the payment profile in notfirstpay and in the overage handlers.
	 */
	private String bankCodeBind = null;
	private String bankAccountBind = null;
	private String bankCardTypeBind = null;
	/**
	 * Card expiry sent with credit payments: the selected year spinner text followed by the month
	 * spinner text, so items "30" and "07" give "3007".
	 */
	String ValidString = "";
	BankcardExpandablebaseadapter adapter_Bankcard;
	private boolean showOrder = true;
	private Intent onCreateIntent;
	int counter = 0;
	/**
	 * Set when the user leaves a bound card to bind another one. While it is set, the bind forms
	 * show the order's phone number unmasked, and the get-code and confirm handlers replace any
	 * masked field with the order's stored value. It is cleared once a bind-form payment has been
	 * sent.
	 */
	private boolean rebind_bankcard = false;
	Looper looper;
	/**
	 * Payment remark passed into every PhoneConductPayment. ininmap replaces this default with the
	 * intent's "remark" extra.
	 */
	private String remark = "remark";
	ExpandableListView listBankcard;
	View currentLayout;

	/**
	 * The one request in flight. The service reply is read from this same object by the
	 * toastHandler cases and by the later payment steps (bank list, bind info, SMS validate id,
	 * first-step trade id), so each step must run while it still holds the type that step casts
	 * to.
	 */
	private Transaction currentTransaction = null;
	List<Integer> view_history_list = new ArrayList<Integer>();
	private int current_view_index = 0;
	/**
	 * The only dialog code whose positive button also finishes the Activity.
	 */
	private final int PHONE_PAYMENT_DIALOG_EXIT = 0x0000;
	/**
	 * Caller package, displayed price and raw order string, all copied from the launching intent
	 * in ininmap. packageName is passed with every service call so the service can tell which
	 * caller a request belongs to.
	 */
	private String packageName = null;
	private String price = null;
	private String order = null;

	public void getPhonePaymentDialog(final int message,
			final Context mContext) {
		// Picks the message text from the code. A code with no case leaves the message unset, so
		// the dialog shows only the title and the button.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		switch (message) {
		case PHONE_PAYMENT_DIALOG_EXIT:
			builder.setMessage("退出支付？");
			break;
		case Utils.ACTION_ON_SERVICE_CONNECTION_LOST:
			builder.setMessage("通信失败！请稍后重试");
			break;
		case Utils.NOTHING_ACCOUNT:
			builder.setMessage("暂未登录，请登录！");
			break;
		case Utils.ACTION_LOGOUT:
			builder.setMessage("您的账户已经退出");
			break;
		case Utils.ACTION_SETBINDPAYMENT:
			builder.setMessage("修改绑定支付方式成功");
			break;
		case Utils.ACTION_PAYMENT_SUCCESS:
			builder.setMessage("支付成功，支付金额：" + price);
			break;
		default:
			break;
		}
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only the exit dialog closes the Activity; all other codes are plain notices that
				// only dismiss.
				if (message == PHONE_PAYMENT_DIALOG_EXIT) {
					finish();
				}
			}
		});
		builder.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets a 32-bit RGBA window format before any content view is attached, so the layouts set
		// later draw with full color depth.
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		mContext = this;
		onCreateIntent = getIntent();
		// Only later Toasts use this base context. Screen dialogs use the Activity itself.
		currentActivityContext = this.getBaseContext();
		// Clears the bank code left in the shared Utils field by a previous session before this
		// one fills it again.
		Utils.bankcode = "";
		WindowManager wm = this.getWindowManager();
		// Display size in pixels, stored in shared Utils fields. The screen builders compare it
		// against the band 1280 < width <= 1920 and 720 < height <= 1080. A 1920x1080 display gets
		// the larger margins, while a 1280x720 display keeps the layout defaults.
		Utils.WIDTH = wm.getDefaultDisplay().getWidth();
		Utils.HEIGHT = wm.getDefaultDisplay().getHeight();
		System.out.println("此时的宽----》" + wm.getDefaultDisplay().getWidth());
		System.out.println("此时的高----》" + wm.getDefaultDisplay().getHeight());
		// The two threads start at the same time and nothing orders them. TimeThread reads the
		// intent, binds the service and posts the welcome screen. UpdateThread may independently
		// end the session through the forced-update dialog.
		new TimeThread().start();
		new UpdateThread().start();

	}

	// 前期准备工作，handlerthread绑定
	private void initialize() {
		// The thread must be started before getLooper is called, or there is no looper for
		// RequestHandler to attach to.
		handlerThread.start();
		// requestHandler is static, so the static update dialog can also post to it. It is
		// assigned here on the TimeThread, so no request can be queued before initialize has run.
		requestHandler = new RequestHandler(handlerThread.getLooper());
		Intent pay_service = new Intent(PaymentActivity.this,
				PaymentManagerService.class);
		pay_service
				.setAction("com.torsazo.android.payment.ACCESS_PAYMENT_LOCALLY");
		// BIND_AUTO_CREATE starts the service if needed. The returned flag only says whether
		// binding began. The first request goes out later from onServiceConnected, not from here.
		boolean pay_result = PaymentActivity.this.bindService(pay_service,
				paymentManagerServiceConnection, BIND_AUTO_CREATE);
		Log.v(TAG, "onCreate(), pay_result=" + pay_result);
		layoutInflater = getLayoutInflater();
	}

	private void initView_Order_Show() {
		// The null check sends create-order only once, so a second onServiceConnected after a
		// reconnect does not create a second order.
		if (currentTransaction == null) {
			currentTransaction = new PhoneCreateOrder(order);
			Message message = requestHandler.obtainMessage();
			message.what = RequestHandler.MSG_CREATEORDER;
			message.obj = currentTransaction;
			System.out.println("走到了第一次放松消息的地方");
			requestHandler.sendMessage(message);
		}
	}

	private final ServiceConnection paymentManagerServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to the service's local binder class, which works only when the
			// service runs in this process and hands out that class.
			synchronized (lock) {
				Log.v(TAG, "onServiceConnected(), service connection has been established.");
				PaymentManagerService.LocalPaymentManagerServiceBinder binder = (PaymentManagerService.LocalPaymentManagerServiceBinder) service;
				paymentManagerService = binder.getPaymentManagerService();
				// The callback is registered before the first request is queued, so the
				// create-order reply has a listener to reach.
				paymentManagerService.registerCallback("TorsazoPayment",
						paymentManagerServiceCallback);
				initView_Order_Show();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (lock) {
				Log.v(TAG, "onServiceDisconnected(), service connection has lost.");
				// Dropping the reference marks the service as gone for onDestroy, which skips
				// unregistering. MSG_CLIENT_EXIT itself is a no-op in RequestHandler.
				paymentManagerService = null;
				requestHandler.sendEmptyMessage(RequestHandler.MSG_CLIENT_EXIT);
			}
		}
	};

	/**
	 * Static so that showUpdataDialogthis, a static method, can send the finish message. A later
	 * instance overwrites it when its initialize runs.
	 */
	private static RequestHandler requestHandler;

	/**
	 * Runs on handlerThread, so every service call here blocks only that thread, and requests are
	 * carried out one at a time in the order they were sent. Each case casts msg.obj to the
	 * request type that matches its what code, so a sender must pair them the same way.
	 */
	private final class RequestHandler extends Handler {

		private static final int MSG_CLIENT_EXIT = 4;

		private static final int MSG_CONDUCTPAYMENT = 54;

		private static final int MSG_REGISTERBANKCARD = 57;

		private static final int MSG_GETBANKCARDLIST_DEBITCARD = 58;

		private static final int MSG_GETBANKCARDLIST_CREDITCARD = 59;

		private static final int MSG_GETSMSVERIFICATIONCODE = 60;

		private static final int MSG_CREATEORDER = 61;

		private static final int MSG_GETBINDBANKCARDLISTINFO_NOT_OVERAGE_FUND = 63;

		private static final int MSG_GETBINDBANKCARDLISTINFO_OVERAGE_FUND = 64;

		private static final int MSG_PAYMENTFINISH_SUCCESS = 68;

		private static final int MSG_CONDUCTPAYMENT_SECOND = 69;

		/**
		 * MSG_PAYMENTFINISH reports failure or cancel, while MSG_PAYMENTFINISH_SUCCESS reports
		 * whatever outcome paySucessful or paymentFail recorded.
		 */
		private static final int MSG_PAYMENTFINISH = 70;

		public RequestHandler(Looper looper) {
			super(looper);
		}

		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case MSG_CREATEORDER:
					paymentManagerService.phoneCreateOrder(packageName,
							(PhoneCreateOrder) msg.obj);
					break;
				case MSG_GETBANKCARDLIST_DEBITCARD:
					paymentManagerService.phoneGetBankCardList_DebitCard(
							packageName, (PhoneGetBankCardList) msg.obj);
					break;
				case MSG_GETBANKCARDLIST_CREDITCARD:
					paymentManagerService.phoneGetBankCardList_CreditCard(
							packageName, (PhoneGetBankCardList) msg.obj);
					break;
				case MSG_REGISTERBANKCARD:
					paymentManagerService.phoneQueryBankCardRegister(
							packageName, (PhoneQueryBankCardRegister) msg.obj);
					break;
				case MSG_GETSMSVERIFICATIONCODE:
					paymentManagerService.phoneGetSMSVerificationCode(
							packageName, (PhoneGetSMSVerificationCode) msg.obj);
					break;
				case MSG_GETBINDBANKCARDLISTINFO_NOT_OVERAGE_FUND:
					paymentManagerService
							.phoneGetBindBankCardInfo_Not_Overage_Fund(
									packageName,
									(PhoneGetBindBankCardInfo) msg.obj);
					break;
				case MSG_GETBINDBANKCARDLISTINFO_OVERAGE_FUND:
					paymentManagerService.phoneGetBindBankCardInfo_Overage_Fund(
							packageName, (PhoneGetBindBankCardInfo) msg.obj);
					break;
				case MSG_CONDUCTPAYMENT:
					paymentManagerService.phoneConductPayment(packageName,
							(PhoneConductPayment) msg.obj);
					break;
				case MSG_CONDUCTPAYMENT_SECOND:
					paymentManagerService.phoneConductPaymentSecond(packageName,
							(PhoneConductPaymentSecond) msg.obj);
					break;
				case MSG_PAYMENTFINISH:
					// A cancel, exit or failed order clears all three outcome flags, so the
					// service is told false before the Activity finishes.
					isPhonePaymentFinish = false;
					PaymentEvent.isPhonePaymentFinish = false;
					isPhonePaymentsuccess = false;
					paymentManagerService.phonePaymentFinishCallBack(
							packageName, isPhonePaymentsuccess);
					PaymentActivity.this.finish();
					break;
				case MSG_PAYMENTFINISH_SUCCESS:
					// The shared PaymentEvent flag is set to true, but the reported result is the
					// isPhonePaymentsuccess value that paySucessful or paymentFail stored.
					isPhonePaymentFinish = false;
					PaymentEvent.isPhonePaymentFinish = true;
					paymentManagerService.phonePaymentFinishCallBack(
							packageName, isPhonePaymentsuccess);
					PaymentActivity.this.finish();
					break;
				// These codes are accepted and dropped, so stray service messages do not reach the
				// base Handler.
				case Utils.ACTION_ON_SERVICE_CONNECTION_ESTABLISHED:
				case MSG_CLIENT_EXIT:
				case Utils.ACTION_VERIFYPASS:
				case Utils.ACTION_QUERYBOUND:
				case Utils.ACTION_PAYMENT:
				case Utils.ACTION_PAYMENT_CONFIRM:
				case Utils.ACTION_BALANCE:
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}
		}

	}

	/**
	 * Receives every service reply. It starts countdowns itself, but any screen change is passed
	 * as a message to toastHandler or myHandler. Those Handlers were created with no Looper while
	 * the Activity was being constructed, so they are bound to the main thread and their code runs
	 * there.
	 */
	private final IPaymentManagerServiceCallback paymentManagerServiceCallback = new IPaymentManagerServiceCallback.Stub() {

		@Override
		public void onReceivePaymentEvent(PaymentEvent paymentEvent)
				throws RemoteException {

			Log.i("PaymentActivity", "===============Example_Payment(PaymentActivity)--->" + " onReceivePaymentEvent()");
			switch (paymentEvent.getAction()) {
			case PaymentEvent.ACTION_CONDUCT_PAYMENT:
				if (paymentEvent.getResult() == PaymentEvent.RESULT_SUCCEEDED) {
					// Utils.i records which page asked for the SMS code: 1 for the bound-card
					// page, 2 for the overage page, 3 for the bind form. Only a successful reply
					// starts that page's countdown. Resetting it to 0 keeps a later event from
					// restarting the countdown.
					switch (Utils.i) {
					case 1:
						timerTask1();
						break;
					case 2:
						timerTask2();
						break;
					case 3:
						timerTask3();
						break;
					}
					Utils.i = 0;
				}
				// In the "icbc" flow this first conduct-payment call only sends the SMS code, so
				// success just shows the sent notice through myHandler 11. For the other banks the
				// call is the payment itself, so its outcome opens the result screen.
				if ((phonePaymentBankCode != null && phonePaymentBankCode
						.equalsIgnoreCase("icbc"))
						|| (bankCodeBind != null && bankCodeBind
								.equalsIgnoreCase("icbc"))) {
					if (paymentEvent.getResult() == PaymentEvent.RESULT_SUCCEEDED) {
						myHandler.sendEmptyMessage(11);
					} else {
						Toast.makeText(getApplicationContext(),
								paymentEvent.errorMessage, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					if (paymentEvent.getResult() == PaymentEvent.RESULT_SUCCEEDED) {
						toastHandler.sendEmptyMessage(Utils.PHONE_ACTION_PAYMENT_RESULT_OK);
					} else {
						toastHandler.sendEmptyMessage(Utils.PHONE_ACTION_PAYMENT_RESULT_FAIL);
					}
				}
				break;
			case PaymentEvent.PHONE_ACTION_ORDER_SHOW:
				// A failed create-order marks Utils.PAYTAG as "order" and ends the session with a
				// failure report, because no later screen can work without the order.
				if (paymentEvent.getResult() == PaymentEvent.RESULT_SUCCEEDED) {
					toastHandler.sendEmptyMessage(Utils.PHONE_ORDER_SHOW);
				} else {
					System.out.println("执行到了这里了吗");
					Utils.PAYTAG = "order";
					requestHandler
							.sendEmptyMessage(RequestHandler.MSG_PAYMENTFINISH);
				}
				break;
			case PaymentEvent.PHONE_ACTION_GETBANKCARDLIST_DEBITCARD:
				// List replies are passed on whatever their result. The toastHandler case then
				// parses whatever list text the request object holds.
				toastHandler.sendEmptyMessage(Utils.PHONE_ACTION_GET_BANKCARDLIST_DEBITCARD);
				break;
			case PaymentEvent.PHONE_ACTION_GETBANKCARDLIST_CREDITCARD:
				Log.i("PaymentActivity", "=============== onReceivePaymentEvent()---case PaymentEvent.PHONE_ACTION_GETBANKCARDLIST_CREDITCARD:");
				toastHandler.sendEmptyMessage(Utils.PHONE_ACTION_GET_BANKCARDLIST_CREDITCARD);
				break;
			case PaymentEvent.PHONE_ACTION_GETBINDBANKCARDINFO_OVERAGE_FUND:
				Log.i("PaymentActivity", "=============== onReceivePaymentEvent()---case PaymentEvent.PHONE_ACTION_GETBINDBANKCARDINFO:");
				toastHandler.sendEmptyMessage(Utils.PHONE_ACTION_GETBINDBANKCARDINFO_OVERAGE_FUND);
				break;
			case PaymentEvent.PHONE_ACTION_GETBINDBANKCARDINFO_NOT_OVERAGE_FUND:
				Log.i("PaymentActivity", "=============== onReceivePaymentEvent()---case PaymentEvent.PHONE_ACTION_GETBINDBANKCARDINFO:");
				toastHandler.sendEmptyMessage(Utils.PHONE_ACTION_GETBINDBANKCARDINFO_NOT_OVERAGE_FUND);
				break;
			case PaymentEvent.PHONE_ACTION_PAYMENT_SECOND:
				// Second step of the "icbc" flow; its outcome goes to the result screen the same
				// way as a quick payment.
				if (paymentEvent.getResult() == PaymentEvent.RESULT_SUCCEEDED) {
					toastHandler.sendEmptyMessage(Utils.PHONE_ACTION_PAYMENT_RESULT_OK);
				} else {
					toastHandler.sendEmptyMessage(Utils.PHONE_ACTION_PAYMENT_RESULT_FAIL);
				}
				break;
			case PaymentEvent.PHONE_ACTION_GetSMSVerificationCode:
				// A successful SMS request starts the countdown for the page that sent it. The
				// message is always passed on so toastHandler can show the reply text or re-enable
				// the buttons.
				if (paymentEvent.getResult() == PaymentEvent.RESULT_SUCCEEDED) {
					switch (Utils.i) {
					case 1:
						timerTask1();
						break;
					case 2:
						timerTask2();
						break;
					case 3:
						timerTask3();
						break;
					}
					Utils.i = 0;
				}
				toastHandler.sendEmptyMessage(Utils.PHONE_ACTION_GetSMSVerificationCode);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Main-thread side of the flow: it turns callback messages into screens through addView.
	 * Before showing a screen it checks the service's communicateResult, where 0 means the last
	 * call succeeded.
	 */
	public Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Utils.VIEW_VERIFYPASS:
				addView(Utils.VIEW_VERIFYPASS);
				break;
			case Utils.VIEW_PAYMENT_SELECT:
				addView(Utils.VIEW_PAYMENT_SELECT);
				break;
			case Utils.VIEW_CONFIRM_PAYMENT:
				addView(Utils.VIEW_CONFIRM_PAYMENT);
				break;
			case Utils.PHONE_ORDER_SHOW:
				// Any nonzero result keeps the current screen and shows the service's error text.
				if (paymentManagerService.communicateResult == 0) {
					addView(Utils.PHONE_ORDER_SHOW);
				} else {
					Toast.makeText(mContext,
							PaymentManagerService.paymentEventErrorMessage, Toast.LENGTH_LONG).show();
				}
				break;
			case Utils.PHONE_ACTION_GET_BANKCARDLIST_DEBITCARD: {
				// Both lists are cleared first so that a second fetch, such as after "bind new
				// card", does not append duplicates.
				bankNameDebitCardArrayList.clear();
				bankCodeDebitCardArrayList.clear();
				String BankListJSONString = "";
				try {
					mPhoneGetBankCardList = (PhoneGetBankCardList) currentTransaction;
					BankListJSONString = mPhoneGetBankCardList.getBank_List();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				JSONArray arr = null;
				try {
					// A missing or malformed list leaves arr null, and the debit lists stay empty
					// instead of failing.
					arr = new JSONArray(BankListJSONString);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (arr != null) {
					// Each element is read as {"bankName", "bankCode"}. An element missing a key
					// is skipped on its own, and the rest are still read. For example, one element
					// with bankName "A" and bankCode "tft_abc" adds "A" to the name list and
					// "tft_abc" to the code list at the same index.
					for (int i = 0; i < arr.length(); i++) {
						try {
							JSONObject temp = (JSONObject) arr.get(i);
							String bankName = temp.getString("bankName");
							bankNameDebitCardArrayList.add(bankName);
							String bankCode = temp.getString("bankCode");
							bankCodeDebitCardArrayList.add(bankCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// The debit reply triggers the credit request, so the select grid opens only after
				// both lists have arrived in case 59. currentTransaction is replaced here, which
				// is why case 59 reads the credit reply from the new object.
				currentTransaction = new PhoneGetBankCardList(Utils.PHONE_CARD_TYPE_CREDITCARD, "1", "1",
						"5");
				Message message = requestHandler.obtainMessage();
				message.what = RequestHandler.MSG_GETBANKCARDLIST_CREDITCARD;
				message.obj = currentTransaction;
				requestHandler.sendMessage(message);
				break;
			}
			case Utils.PHONE_ACTION_GET_BANKCARDLIST_CREDITCARD: {
				bankNameCreditCardArrayList.clear();
				bankCodeCreditCardArrayList.clear();
				// Not wrapped like case 58. If currentTransaction is not a list object here, the
				// cast throws on the main thread. A request that got no reply leaves the list empty.
				mPhoneGetBankCardList = (PhoneGetBankCardList) currentTransaction;
				JSONArray arr_2 = null;
				try {
					arr_2 = new JSONArray(mPhoneGetBankCardList.getBank_List());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (arr_2 != null) {
					for (int i = 0; i < arr_2.length(); i++) {
						try {
							JSONObject temp = (JSONObject) arr_2.get(i);
							String bankName = temp.getString("bankName");
							bankNameCreditCardArrayList.add(bankName);
							String bankCode = temp.getString("bankCode");
							bankCodeCreditCardArrayList.add(bankCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Both lists are filled at this point, so bankCardSelect can build its two
				// adapters from them.
				addView(Utils.PHONE_BANKCARD_SELECT);
				break;
			}
			case Utils.PHONE_ACTION_GETBINDBANKCARDINFO_NOT_OVERAGE_FUND:
			case Utils.PHONE_ACTION_GETBINDBANKCARDINFO_OVERAGE_FUND:

				// Re-enabled only now because the confirm handler disabled it while the request
				// was in flight. 63 opens the bound-card page, 64 the overage page.
				if (btn_payment_confirm != null) {
					btn_payment_confirm.setEnabled(true);
				}

				// On failure the confirm button was already re-enabled above, so the user can
				// press it again to repeat the bind-info request.
				if (paymentManagerService.communicateResult == 0) {
					addView(msg.what == Utils.PHONE_ACTION_GETBINDBANKCARDINFO_NOT_OVERAGE_FUND
							? Utils.PHONE_ACTION_NOT_FIRST_CONFIRM
							: Utils.PHONE_ACTION_NOT_FIRST_OVERAGE_FUND_CONFIRM);
				} else {
					Toast.makeText(mContext,
							"和服务器通信失败，请检查网络连接重试！",
							Toast.LENGTH_LONG).show();
				}
				break;
			case Utils.PHONE_ACTION_PAYMENT_RESULT_OK:
				// The result cases open PaymentResultActivity. The buttons disabled while the
				// payment was in flight are re-enabled inside the called method.
				addView(Utils.PHONE_ACTION_PAYMENT_RESULT_OK);
				break;
			case Utils.PHONE_ACTION_PAYMENT_RESULT_FAIL:
				addView(Utils.PHONE_ACTION_PAYMENT_RESULT_FAIL);
				break;
			case Utils.PHONE_ACTION_GetSMSVerificationCode:
				// The result of an SMS-code request. On failure the get-code buttons are
				// re-enabled so the user can retry without waiting out the countdown.
				if (paymentManagerService.communicateResult == 0) {
					Toast.makeText(mContext,
							PaymentManagerService.paymentEventResultString, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext,
							PaymentManagerService.paymentEventErrorMessage, Toast.LENGTH_LONG).show();
					if (btn_Obtain_VerificationCode != null) {
						btn_Obtain_VerificationCode.setEnabled(true);
					}
					if (btn_Obtain_VerificationCode_Not_First_Not_Overage_Fund != null) {
						btn_Obtain_VerificationCode_Not_First_Not_Overage_Fund
								.setEnabled(true);
					}
					if (btn_Obtain_VerificationCode_Overage_Fund != null) {
						btn_Obtain_VerificationCode_Overage_Fund.setEnabled(true);
					}
				}

				break;
			default:
				break;
			}
		}
	};

	private void paySucessful() {
		// Only pages that were built have these buttons, so each is null-checked before being
		// re-enabled. That also lets the user try again if they return to the page.
		if (btn_phone_payment_not_first_use_not_overage_fund_confirm != null) {
			btn_phone_payment_not_first_use_not_overage_fund_confirm
					.setEnabled(true);
		}
		if (btn_Obtain_VerificationCode_Not_First_Not_Overage_Fund != null) {
			btn_Obtain_VerificationCode_Not_First_Not_Overage_Fund
					.setEnabled(true);
		}
		if (btn_phone_bankcard_bind_confirm_overage_fund != null) {
			btn_phone_bankcard_bind_confirm_overage_fund.setEnabled(true);
		}
		if (btn_Obtain_VerificationCode_Overage_Fund != null) {
			btn_Obtain_VerificationCode_Overage_Fund.setEnabled(true);
		}
		if (btn_Obtain_VerificationCode != null) {
			btn_Obtain_VerificationCode.setEnabled(true);
		}
		if (btn_phone_bankcard_bind_confirm != null) {
			btn_phone_bankcard_bind_confirm.setEnabled(true);
		}
		// These two flags are what onResume and RequestHandler read once the result screen is
		// closed.
		isPhonePaymentFinish = true;
		isPhonePaymentsuccess = true;
		Bundle bundle = new Bundle();
		bundle.putString("phone_payment_result", Utils.PHONE_PAYMENT_RESULT_OK);
		// The result screen is given the order's fund, so mPhoneCreateOrder must already hold the
		// create-order reply.
		bundle.putString("phone_payment_total_price", mPhoneCreateOrder.getFund());
		Intent intent = new Intent();
		intent.setClass(mContext, PaymentResultActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void paymentFail() {
		if (btn_phone_payment_not_first_use_not_overage_fund_confirm != null) {
			btn_phone_payment_not_first_use_not_overage_fund_confirm
					.setEnabled(true);
		}
		if (btn_Obtain_VerificationCode_Not_First_Not_Overage_Fund != null) {
			btn_Obtain_VerificationCode_Not_First_Not_Overage_Fund
					.setEnabled(true);
		}
		if (btn_phone_bankcard_bind_confirm_overage_fund != null) {
			btn_phone_bankcard_bind_confirm_overage_fund.setEnabled(true);
		}
		if (btn_Obtain_VerificationCode_Overage_Fund != null) {
			btn_Obtain_VerificationCode_Overage_Fund.setEnabled(true);
		}
		if (btn_Obtain_VerificationCode != null) {
			btn_Obtain_VerificationCode.setEnabled(true);
		}
		if (btn_phone_bankcard_bind_confirm != null) {
			btn_phone_bankcard_bind_confirm.setEnabled(true);
		}
		isPhonePaymentFinish = true;
		// Stored as false so that MSG_PAYMENTFINISH_SUCCESS later reports the failure.
		isPhonePaymentsuccess = false;
		Bundle bundle2 = new Bundle();
		bundle2.putString("phone_payment_result", Utils.PHONE_PAYMENT_RESULT_FAIL);
		// The service's last error text is passed along so the result screen can show why the
		// payment failed.
		bundle2.putString("errorMessage",
				PaymentManagerService.paymentEventErrorMessage);
		Intent intent1 = new Intent();
		intent1.setClass(mContext, PaymentResultActivity.class);
		intent1.putExtras(bundle2);
		startActivity(intent1);
	}

	private void notfirstOver() {
		// Builds the overage-fund confirm page for a returning user. It must run while
		// currentTransaction is the PhoneGetBindBankCardInfo whose reply just arrived, because the
		// bound-card list is read from that object.
		if (btn_payment_confirm != null) {
			btn_payment_confirm.setEnabled(true);
		}

		mPhoneGetBindBankCardInfo = (PhoneGetBindBankCardInfo) currentTransaction;
		currentLayout = layoutInflater.inflate(
				R.layout.phone_payment_overage_fund_confirm, null);
		payTypeTitle = (TextView) currentLayout
				.findViewById(R.id.title_order_show);
		spinner_Valid_Month_Overage_Fund = (Spinner) currentLayout
				.findViewById(R.id.Spinner_Valid_Month_Overage_Fund);
		spinner_Valid_Year_Overage_Fund = (Spinner) currentLayout
				.findViewById(R.id.Spinner_Valid_Year_Overage_Fund);
		cb_ViewLefuProtocol_Overage_Fund = (CheckBox) currentLayout
				.findViewById(R.id.CheckBox_ViewLefuProtocol_Overage_Fund);
		tv_Timer_60S_Overage_Fund = (TextView) currentLayout
				.findViewById(R.id.TextView_Timer_60S_Overage_Fund);
		LinearLayout_Name = (LinearLayout) currentLayout
				.findViewById(R.id.LinearLayout_Name_Overage_Fund);
		LinearLayout_CertificateNumber = (LinearLayout) currentLayout
				.findViewById(R.id.LinearLayout_CertificateNumber_Overage_Fund);
		LinearLayout_CVN2 = (LinearLayout) currentLayout
				.findViewById(R.id.LinearLayout_CVN2_Overage_Fund);
		LinearLayout_Valid = (LinearLayout) currentLayout
				.findViewById(R.id.LinearLayout_Valid_Overage_Fund);
		et_Name_Overage_Fund = (EditText) currentLayout
				.findViewById(R.id.EditText_Name_Overage_Fund);
		et_CertificateNumber_Overage_Fund = (EditText) currentLayout
				.findViewById(R.id.EditText_CertificateNumber_Overage_Fund);
		et_CVN2_Overage_Fund = (EditText) currentLayout
				.findViewById(R.id.EditText_CVN2_Overage_Fund);
		String BankListBindOverageFundJSONString = mPhoneGetBindBankCardInfo
				.getBank_Account_List();
		JSONArray arrOverageFund = null;
		try {
			arrOverageFund = new JSONArray(BankListBindOverageFundJSONString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (arrOverageFund != null) {
			// Every element overwrites the same bind fields, so when several accounts are listed,
			// the last one supplies the account, code and card type. phonePaymentBankCode follows
			// it, so the "icbc" checks below use the bound card's bank.
			for (int i = 0; i < arrOverageFund.length(); i++) {
				try {
					JSONObject temp = (JSONObject) arrOverageFund.get(i);
					bankAccountBind = temp.getString("BANK_ACCOUNT");
					bankCodeBind = temp.getString("BANK_CODE");
					phonePaymentBankCode = bankCodeBind;
					bankCardTypeBind = temp.getString("CARD_TYPE");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		iv_BankcardLogoImageBind_Not_First_Overage_Fund = (ImageView) currentLayout
				.findViewById(R.id.BankcardLogoImageBind_Overage_Fund);
		// Codes may carry a prefix joined by "_", and only the part after it keys the logo map:
		// "tft_abc" looks up "abc". A code without "_" is used as it is.
		if (bankCodeBind != null && bankCodeBind.contains("_")) {
			String[] bankCode = bankCodeBind.split("_");
			iv_BankcardLogoImageBind_Not_First_Overage_Fund
					.setBackgroundResource(bankcard_logo_map.get(bankCode[1]));
		} else {
			iv_BankcardLogoImageBind_Not_First_Overage_Fund
					.setBackgroundResource(bankcard_logo_map.get(bankCodeBind));
		}
		tv_Card_Type_Not_First_Overage_Fund = (TextView) currentLayout
				.findViewById(R.id.BankCode_CardTypeBind_Overage_Fund);
		if (bankCardTypeBind.equals(Utils.PHONE_CARD_TYPE_DEBITCARD)) {

			// The name lookup uses the full code, unlike the logo lookup, so a prefixed code finds
			// a name only if bankname_map lists it with its prefix.
			tv_Card_Type_Not_First_Overage_Fund.setText(bankname_map
					.get(bankCodeBind) + "(储蓄卡)");

		} else {
			tv_Card_Type_Not_First_Overage_Fund.setText(bankname_map
					.get(bankCodeBind) + "(信用卡)");
		}

		tv_BankcardNumber_Not_First_Overage_Fund = (EditText) currentLayout
				.findViewById(R.id.TextView_BankcardNumber_Overage_Fund);

		btn_unbind_bankcard_bind_new_bankcard_Not_First_Overage_Fund = (Button) currentLayout
				.findViewById(R.id.btn_unbind_bankcard_bind_new_bankcard_overage_fund);
		btn_Obtain_VerificationCode_Overage_Fund = (Button) currentLayout
				.findViewById(R.id.btn_Obtain_VerificationCode_Overage_Fund);
		btn_Obtain_VerificationCode_Overage_Fund.requestFocus();
		btn_Obtain_VerificationCode_Overage_Fund.setFocusable(true);
		btn_ViewLefuProtocol_Overage_Fund = (Button) currentLayout
				.findViewById(R.id.btn_ViewLefuProtocol_Overage_Fund);
		btn_phone_bankcard_bind_confirm_overage_fund = (Button) currentLayout
				.findViewById(R.id.btn_phone_bankcard_bind_confirm_overage_fund);
		btn_phone_bankcard_bind_cancel_overage_fund = (Button) currentLayout
				.findViewById(R.id.btn_phone_bankcard_bind_cancel_overage_fund);
		et_MobilePhoneVerificationCode_Overage_Fund = (EditText) currentLayout
				.findViewById(R.id.EditText_MobilePhoneVerificationCode_Overage_Fund);

		// A debit card needs no CVN2 or expiry, so those rows are hidden. The overage confirm
		// handler also asks for CVN2 only when the card type is not debit.
		if (bankCardTypeBind.equals(Utils.PHONE_CARD_TYPE_DEBITCARD)) {
			LinearLayout_CVN2.setVisibility(View.GONE);
			LinearLayout_Valid.setVisibility(View.GONE);
		}

		// For "icbc" only the card's last six digits, the phone and the SMS code are asked for.
		// This matches the six-digit check in the overage confirm handler.
		if (phonePaymentBankCode != null
				&& phonePaymentBankCode.equalsIgnoreCase("icbc")) {
			payTypeTitle.setText(R.string.PayTypeICBC);
			LinearLayout_Name.setVisibility(View.GONE);
			LinearLayout_CertificateNumber.setVisibility(View.GONE);
			LinearLayout_CVN2.setVisibility(View.GONE);
			LinearLayout_Valid.setVisibility(View.GONE);
		}


		btn_unbind_bankcard_bind_new_bankcard_Not_First_Overage_Fund
				.setOnClickListener(this);
		btn_Obtain_VerificationCode_Overage_Fund.setOnClickListener(this);
		btn_ViewLefuProtocol_Overage_Fund.setOnClickListener(this);
		btn_phone_bankcard_bind_confirm_overage_fund.setOnClickListener(this);
		btn_phone_bankcard_bind_cancel_overage_fund.setOnClickListener(this);
		current_view = currentLayout;
		// The page is attached before focus is requested on the phone field, so the request
		// applies to a view that is on screen.
		setContentView(currentLayout);

		tv_MobilePhoneNumber_Not_First_Overage_Fund = (EditText) currentLayout
				.findViewById(R.id.TextView_MobilePhoneNumber_Overage_Fund);
		tv_MobilePhoneNumber_Not_First_Overage_Fund.setFocusable(true);
		tv_MobilePhoneNumber_Not_First_Overage_Fund.setFocusableInTouchMode(true);
		tv_MobilePhoneNumber_Not_First_Overage_Fund.requestFocus();


		// Pushed so that back and cancel can return to the previous screen.
		CommonUtil.addItem(historyRecorder, current_view);
	}

	private void notfirstNotOver() {

		if (btn_payment_confirm != null) {
			btn_payment_confirm.setEnabled(true);
		}
		mPhoneGetBindBankCardInfo = (PhoneGetBindBankCardInfo) currentTransaction;
		currentLayout = layoutInflater.inflate(
				R.layout.phone_payment_not_first_use_confirm, null);

		LinearLayout linear = (LinearLayout) currentLayout
				.findViewById(R.id.linearnotfirst);
		LinearLayout lineartotlenot = (LinearLayout) currentLayout
				.findViewById(R.id.lineartotlenot);
		Button btnconfirm = (Button) currentLayout
				.findViewById(R.id.btn_phone_payment_not_first_use_not_overage_fund_confirm);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.setMargins(20, 170, 0, 0);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(30, 50, 0, 0);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp3.setMargins(500, 100, 0, 0);
		// Larger margins apply only within the 1280-1920 by 720-1080 band recorded in onCreate.
		// Other sizes keep the layout's own values.
		if (Utils.WIDTH <= 1920 && Utils.WIDTH > 1280 && Utils.HEIGHT <= 1080
				&& Utils.HEIGHT > 720) {

			linear.setLayoutParams(lp1);
			lineartotlenot.setLayoutParams(lp2);
			btnconfirm.setLayoutParams(lp3);

		}

		payTypeTitle = (TextView) currentLayout
				.findViewById(R.id.title_order_show);

		tv_Timer_60S_Not_First = (TextView) currentLayout
				.findViewById(R.id.TextView_Timer_60S_Not_First);

		tv_MobilePhoneNumber_Not_First_Not_Overage_Fund = (TextView) currentLayout
				.findViewById(R.id.TextView_MobilePhoneNumber_Not_First);

		TextView tvbianhao = (TextView) currentLayout.findViewById(R.id.paybianhao);
		// The order summary is copied from the Utils strings that orderCreateAndGetBank filled, so
		// that screen must have run first.
		tvbianhao.setText(Utils.paybianhao);
		TextView tvname = (TextView) currentLayout.findViewById(R.id.payname);
		tvname.setText(Utils.payname);
		TextView tvjine = (TextView) currentLayout.findViewById(R.id.payjine);
		tvjine.setText(Utils.payjine);
		TextView tvtime = (TextView) currentLayout.findViewById(R.id.paytime);
		tvtime.setText(Utils.paytime);
		TextView tvshanghu=(TextView)currentLayout.findViewById(R.id.payshanghumingcheng);
		tvshanghu.setText(Utils.payshuanhu);

		String BankListBindJSONString = mPhoneGetBindBankCardInfo
				.getBank_Account_List();
		System.out.println("此时的BankListBindJSONString为-----》");
		JSONArray arr = null;
		try {
			arr = new JSONArray(BankListBindJSONString);
		} catch (Exception e1) {
			e1.printStackTrace();

		}
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				try {
					JSONObject temp = (JSONObject) arr.get(0);
					if (temp.has("BANK_ACCOUNT")) {
						bankAccountBind = temp.getString("BANK_ACCOUNT");
					}
					if ((temp.getString("BANK_CODE")) != null) {
						bankCodeBind = temp.getString("BANK_CODE");
						Utils.bankcode = bankCodeBind;
					}
					if ((temp.getString("BIND_ID")) != null) {
						Utils.BIND = temp.getString("BIND_ID");
					}
					// Each optional key has its own try, so a missing NAME, MOBILE_PHONE,
					// ID_NUMBER or card type does not stop the keys after it from being read.
					try {
						if ((temp.getString("NAME")) != null) {
							notfirst_name = temp.getString("NAME");
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					try {
						if ((temp.getString("MOBILE_PHONE")) != null) {
							notfirst_mobile = temp.getString("MOBILE_PHONE");
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					try {
						if ((temp.getString("ID_NUMBER")) != null) {
							notfirst_idnumber = temp.getString("ID_NUMBER");
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					try {
						if ((temp.getString("CARD_TYPE")) != null) {
							notfirst_cardtype = temp.getString("CARD_TYPE");
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					try {
						phonePaymentBankCode=bankCodeBind;
						// This page reads the card type from BANK_CARD_TYPE, while notfirstOver
						// reads it from CARD_TYPE.
						if ((temp.getString("BANK_CARD_TYPE")) != null) {
							bankCardTypeBind = temp.getString("BANK_CARD_TYPE");
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}


				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		iv_BankcardLogoImageBind = (ImageView) currentLayout
				.findViewById(R.id.BankcardLogoImageBind);
		// Same prefix rule as the overage page. The suffix is also stored in Utils.bankcode, so
		// "tft_abc" puts "abc" there.
		if (bankCodeBind != null && bankCodeBind.contains("_")) {
			String[] bankCode = bankCodeBind.split("_");
			Utils.bankcode = bankCode[1];
			iv_BankcardLogoImageBind.setBackgroundResource(bankcard_logo_map
					.get(bankCode[1]));
		} else {
			try {
				iv_BankcardLogoImageBind.setBackgroundResource(bankcard_logo_map
						.get(bankCodeBind));
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
		try {
			tv_Card_Type_Not_First_Not_Overage_Fund = (TextView) currentLayout
					.findViewById(R.id.BankCode_CardTypeBind);
			if (bankCardTypeBind.equals(Utils.PHONE_CARD_TYPE_DEBITCARD)) {
				if (bankname_map.get(bankCodeBind) != null) {
					System.out.println("bankcode" + bankname_map.get(bankCodeBind));
					tv_Card_Type_Not_First_Not_Overage_Fund.setText("(储蓄卡)");
				} else {
					System.out.println("bankcode");
					tv_Card_Type_Not_First_Not_Overage_Fund.setText("(储蓄卡)");
				}
			} else {
				if (bankname_map.get(bankCodeBind) != null) {
					tv_Card_Type_Not_First_Not_Overage_Fund.setText("(信用卡)");
				} else {
					tv_Card_Type_Not_First_Not_Overage_Fund.setText("(信用卡)");
				}
			}

			tv_BankcardNumber_Not_First_Not_Overage_Fund = (TextView) currentLayout
					.findViewById(R.id.TextView_BankcardNumber_Not_First);
			// Shows six stars and then the last four characters of the account: "6222000012345678"
			// becomes "******5678". An account shorter than four characters throws and is caught
			// here, and the rest of this block is then skipped.
			String str = bankAccountBind.substring(
					bankAccountBind.length() - 4,
					bankAccountBind.length());
			tv_BankcardNumber_Not_First_Not_Overage_Fund.setText("******" + str);
			btn_unbind_bankcard_bind_new_bankcard_Not_First_Not_Overage_Fund = (Button) currentLayout
					.findViewById(R.id.btn_unbind_bankcard_bind_new_bankcard_not_first);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The tips dialog appears unless Utils.display returns "pay". Its first button calls
		// Utils.save, and the second only dismisses it.
		if (!(Utils.display(getApplicationContext()).equals("pay"))) {
			new AlertDialog.Builder(PaymentActivity.this)
					.setTitle("温馨提示")
					.setMessage(
							"\n\n" + "1. 使用您曾经支付过的卡，只需要短信验证码即可. " + "\n\n"
									+ "2. 如选择“刷卡历史记录”，系统会为您显示最近一次使用过的银"
									+ "\n\n" + "     行卡，方便您的使用，如需要新卡，请选择 “其他银行” 选项.")
					.setPositiveButton("以后不再提示",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Utils.save(getApplicationContext());

								}
							})
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create().show();

		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 刷卡历史记录弹窗的布局
		baseLinear = inflater.inflate(R.layout.itembank, null);

		// Height -1 is MATCH_PARENT, so the popup is 170 pixels wide and as tall as its anchor
		// allows. Making it focusable lets key navigation reach its buttons.
		mPop = new PopupWindow(baseLinear, 170, -1, true);
		final Button btn = (Button) currentLayout
				.findViewById(R.id.btnshuaka_history);
		btn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.setAnimationStyle(R.style.PopupAnimation);
				mPop.showAtLocation(btn, Gravity.RIGHT, 0, 0);

			}
		});

		Button btnback = (Button) baseLinear.findViewById(R.id.itemback);
		btnback.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});
		Button btnother = (Button) baseLinear.findViewById(R.id.itemother);
		btnother.setOnClickListener(this);
		GridView gridview = (GridView) baseLinear.findViewById(R.id.gridview);
		// The grid lists the same bound cards that were parsed above, and the click handler
		// indexes that array by position, so grid order and array order must stay the same.
		gridview.setAdapter(new ImageAdapter(this, bankcard_logo_map, arr));
		gridview.setBackgroundColor(Color.BLACK);
		final JSONArray arrDate = arr;
		gridview.setOnItemClickListener(new GridView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				try {
					// Picking a card copies its account, phone, bank code, card type and BIND_ID
					// into the bind fields and Utils.BIND, so the next get-code or pay press uses
					// that card. phonePaymentBankCode is set too, which can switch the page
					// between the "icbc" flow and the quick flow.
					JSONObject temp = (JSONObject) arrDate.get(position);
					String strBuffer = temp.getString("BANK_ACCOUNT");
					tv_BankcardNumber_Not_First_Not_Overage_Fund.setText(strBuffer);
					try {
						tv_Name_Not_First_Not_Overage_Fund.setText(temp
								.getString("NAME"));
					} catch (Exception ex) {
						tv_Name_Not_First_Not_Overage_Fund.setText("");
						ex.printStackTrace();
					}
					notfirst_mobile = temp.getString("MOBILE_PHONE");
					tv_MobilePhoneNumber_Not_First_Not_Overage_Fund.setText("手机号:    "
							+ notfirst_mobile);

					String bankcode = temp.getString("BANK_CODE");
					String bankcodeBuffer;
					if (bankcode.contains("_")) {
						String[] bankCode = bankcode.split("_");
						bankcodeBuffer = bankCode[1];
					} else {
						bankcodeBuffer = bankcode;
					}

					bankCodeBind = bankcode;
					phonePaymentBankCode = bankcode;

					iv_BankcardLogoImageBind
							.setBackgroundResource(bankcard_logo_map
									.get(bankcodeBuffer));
					if (temp.getString("BANK_CARD_TYPE").equals(Utils.PHONE_CARD_TYPE_DEBITCARD)) {
						tv_Card_Type_Not_First_Not_Overage_Fund
								.setText("(储蓄卡)");
					} else {
						tv_Card_Type_Not_First_Not_Overage_Fund
								.setText("(信用卡)");
					}
					Utils.BIND = temp.getString("BIND_ID");
					bankAccountBind = strBuffer;
					bankCardTypeBind = temp.getString("BANK_CARD_TYPE");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				mPop.dismiss();
			}
		});
		btn_ViewLefuProtocol_Not_First_Not_Overage_Fund = (Button) currentLayout
				.findViewById(R.id.btn_ViewLefuProtocol_Not_First);
		btn_phone_payment_not_first_use_not_overage_fund_confirm = (Button) currentLayout
				.findViewById(R.id.btn_phone_payment_not_first_use_not_overage_fund_confirm);

		btn_phone_payment_not_first_use_not_overage_fund_pay = (Button) currentLayout
				.findViewById(R.id.button11111111111111);
		// Second pay button with the same effect as the confirm button, except that it also sets
		// Utils.TAG to "true".
		btn_phone_payment_not_first_use_not_overage_fund_pay.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.TAG = "true";
				notfirstpay();
			}
		});

		btn_phone_payment_not_first_use_not_overage_fund_cancel = (Button) currentLayout
				.findViewById(R.id.btn_phone_payment_not_first_use_not_overage_fund_cancel);
		et_MobilePhoneVerificationCode_Not_First_Not_Overage_Fund = (EditText) currentLayout
				.findViewById(R.id.EditText_MobilePhoneVerificationCode_Not_First);
		tv_Name_Not_First_Not_Overage_Fund = (TextView) currentLayout
				.findViewById(R.id.TextView_Name_Not_First);
		tv_CertificateNumber_Not_First_Not_Overage_Fund = (TextView) currentLayout
				.findViewById(R.id.TextView_CertificateNumber_Not_First);

		mobilePhoneNumber = notfirst_mobile;
		// For returning users the phone number is masked: the first three characters, "****", then
		// characters 7 to 10. "13812345678" becomes "138****5678". A number shorter than 11
		// characters throws and is caught, and the label then keeps its layout text.
		if (mPhoneCreateOrder.getFirst_Use().equalsIgnoreCase(Utils.PHONE_PAYMENT_FIRST_USE)) {
			tv_MobilePhoneNumber_Not_First_Not_Overage_Fund.setText("手机号:    "
					+ mobilePhoneNumber);

		} else {
			try {
				String newMobilePhoneNumber = mobilePhoneNumber.substring(0, 3);
				newMobilePhoneNumber = newMobilePhoneNumber + "****";
				newMobilePhoneNumber = newMobilePhoneNumber
						+ mobilePhoneNumber.substring(7, 11);
				tv_MobilePhoneNumber_Not_First_Not_Overage_Fund.setText("手机号:    "
						+ newMobilePhoneNumber);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		if (phonePaymentBankCode != null
				&& phonePaymentBankCode.equalsIgnoreCase("icbc")) {

			try {
				payTypeTitle.setText(R.string.PayTypeICBC);
				tv_Name_Not_First_Not_Overage_Fund
						.setVisibility(View.GONE);
				tv_CertificateNumber_Not_First_Not_Overage_Fund
						.setVisibility(View.GONE);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			String Id_Number = notfirst_idnumber;
			try {
				// An 18-character ID keeps its first three and last four characters around eleven
				// stars. Any other length is shown in full.
				if (Id_Number == null || Id_Number.length() == 18) {
					String newId_Number = Id_Number.substring(0, 3);
					newId_Number = newId_Number + "***********";
					newId_Number = newId_Number
							+ Id_Number.substring(14, 18);
					tv_CertificateNumber_Not_First_Not_Overage_Fund
							.setText("身份证号: " + newId_Number);
				} else {
					tv_CertificateNumber_Not_First_Not_Overage_Fund
							.setText("身份证号: " + Id_Number);
				}

				// A name is shown with its last character replaced by "*", so "ABC" becomes "AB*".
				String Real_Name = notfirst_name;
				if (Real_Name == null) {
					tv_Name_Not_First_Not_Overage_Fund.setText(Real_Name);
				} else {
					String newReal_Name = Real_Name.substring(0,
							Real_Name.length() - 1) + "*";
					tv_Name_Not_First_Not_Overage_Fund.setText(newReal_Name);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		try {
			btn_unbind_bankcard_bind_new_bankcard_Not_First_Not_Overage_Fund
					.setOnClickListener(this);
			btn_ViewLefuProtocol_Not_First_Not_Overage_Fund
					.setOnClickListener(this);
			btn_phone_payment_not_first_use_not_overage_fund_confirm
					.setOnClickListener(this);
			btn_phone_payment_not_first_use_not_overage_fund_cancel
					.setOnClickListener(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		current_view = currentLayout;
		// The get-code button is looked up and focused after the page is attached, so key
		// navigation starts on it.
		setContentView(currentLayout);

		btn_Obtain_VerificationCode_Not_First_Not_Overage_Fund = (Button) currentLayout
				.findViewById(R.id.btn_Obtain_VerificationCode_Not_First);
		btn_Obtain_VerificationCode_Not_First_Not_Overage_Fund.setFocusable(true);
		btn_Obtain_VerificationCode_Not_First_Not_Overage_Fund.setFocusableInTouchMode(true);
		btn_Obtain_VerificationCode_Not_First_Not_Overage_Fund.requestFocus();
		btn_Obtain_VerificationCode_Not_First_Not_Overage_Fund.setOnClickListener(this);

		CommonUtil.addItem(historyRecorder, current_view);
	}

	private void addView(int id) {
		// Maps a screen id to the method that builds it. Ids with no case are ignored. Only the
		// order screen is wrapped in a try, so its exceptions are logged instead of thrown on the
		// main thread.
		switch (id) {
		case Utils.PHONE_VIEW_INIT:
			initview();
			break;

		case Utils.PHONE_ORDER_SHOW:
			try {
				orderCreateAndGetBank();
			} catch (Exception ex) {
				System.out.println("进入了异常");
				ex.printStackTrace();
			}
			break;
		case Utils.PHONE_BANKCARD_SELECT:
			bankCardSelect();
			break;
		case Utils.PHONE_BANKCARD_REGISTER_JUDGE:
			registerJudge();
			break;
		case Utils.PHONE_PAYMENT_CONFIRM:
			phonePayConfirm();
			break;
		case Utils.PHONE_PAYMENT_BANKCARD_BIND:
			paymentFirstBankCard();

			break;
		case Utils.PHONE_ACTION_NOT_FIRST_CONFIRM:
			notfirstNotOver();
			break;
		case Utils.PHONE_ACTION_NOT_FIRST_OVERAGE_FUND_CONFIRM:
			notfirstOver();
			break;
		case Utils.PHONE_ACTION_PAYMENT_RESULT_OK:
			paySucessful();
			break;
		case Utils.PHONE_ACTION_PAYMENT_RESULT_FAIL:
			paymentFail();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the bank grid from the lists filled by toastHandler 58/59. Credit is shown first.
	 */
	private void bankCardSelect() {

		// Buttons that were disabled while the bank list was being fetched are re-enabled here,
		// because this is where the fetch ends.
		if (btn_unbind_bankcard_bind_new_bankcard_Not_First_Not_Overage_Fund != null) {
			btn_unbind_bankcard_bind_new_bankcard_Not_First_Not_Overage_Fund
					.setEnabled(true);
		}
		if (btn_unbind_bankcard_bind_new_bankcard_Not_First_Overage_Fund != null) {
			btn_unbind_bankcard_bind_new_bankcard_Not_First_Overage_Fund
					.setEnabled(true);
		}
		if (btn_payment_confirm != null) {
			btn_payment_confirm.setEnabled(true);
		}

		Toast.makeText(getApplicationContext(), "农业，光大，平安，中信银行借记卡需开通网上支付功能", Toast.LENGTH_LONG).show();
		bankCardsItemClickListener = new BankCardsItemClickListener();
		// Clears the bound card's bank so that the "icbc" checks, which also look at bankCodeBind,
		// follow only the bank chosen in this grid.
		bankCodeBind = null;
		currentLayout = layoutInflater.inflate(
				R.layout.phone_payment_select_bankcards, null);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.setMargins(20, 150, 0, 0);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(120, 50, 0, 0);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp3.setMargins(120, 20, 130, 30);

		LinearLayout linear = (LinearLayout) currentLayout.findViewById(R.id.linearselectbank);
		LinearLayout btnlinear = (LinearLayout) currentLayout.findViewById(R.id.btnselec);
		ImageView imageView = (ImageView) currentLayout.findViewById(R.id.lineid);
		GridView gridView = (GridView) currentLayout.findViewById(R.id.phone_payment_bankcards_select_listview);
		if (Utils.WIDTH <= 1920 && Utils.WIDTH > 1280 && Utils.HEIGHT <= 1080
				&& Utils.HEIGHT > 720) {

			linear.setLayoutParams(lp1);
			btnlinear.setLayoutParams(lp2);
			imageView.setLayoutParams(lp3);

			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridView
					.getLayoutParams();
			linearParams.height = 450;
			gridView.setLayoutParams(linearParams);

		}

		list_phone_payment_bankcards_select = (GridView) currentLayout
				.findViewById(R.id.phone_payment_bankcards_select_listview);

		String[] itemsText_DebitCard = new String[bankNameDebitCardArrayList
				.size()];
		for (int i = 0; i < bankNameDebitCardArrayList.size(); i++) {
			itemsText_DebitCard[i] = bankNameDebitCardArrayList.get(i);
		}
		String[] itemsText_itemsText_CreditCard = new String[bankNameCreditCardArrayList
				.size()];
		for (int i = 0; i < bankNameCreditCardArrayList.size(); i++) {
			itemsText_itemsText_CreditCard[i] = bankNameCreditCardArrayList
					.get(i);
		}
		ArrayList<HashMap<String, Object>> listItem_phone_payment_bankcards_select_debitcard = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < itemsText_DebitCard.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemBankCard", itemsText_DebitCard[i]);
			// Index i is shared by the name list and the code list, so entry i of the grid pairs
			// name i with code i. The logo uses the part after "_", as on the bound-card pages.
			currentbankCode = bankCodeDebitCardArrayList.get(i);
			if (currentbankCode != null && currentbankCode.contains("_")) {
				bankCode = currentbankCode.split("_");
				map.put("ItemBankLogoImage", bankcard_logo_map.get(bankCode[1]));
			} else {
				map.put("ItemBankLogoImage", bankcard_logo_map.get(currentbankCode));
			}
			listItem_phone_payment_bankcards_select_debitcard.add(map);
		}
		// Each row map is bound into phone_payment_list_item: "ItemBankLogoImage" goes to the logo
		// view and "ItemBankCard" to the name view.
		listItemAdapter_Bankcards_Select_DebitCard = new SimpleAdapter(this,
				listItem_phone_payment_bankcards_select_debitcard,
				R.layout.phone_payment_list_item, new String[] {
				"ItemBankLogoImage", "ItemBankCard" }, new int[] {
				R.id.PhonePaymentBankcardLogoImage, R.id.PhonePaymentBankName });
		ArrayList<HashMap<String, Object>> listItem_phone_payment_bankcards_select_creditcard = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < itemsText_itemsText_CreditCard.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemBankCard", itemsText_itemsText_CreditCard[i]);
			currentbankCode = bankCodeCreditCardArrayList.get(i);
			if (currentbankCode != null && currentbankCode.contains("_")) {
				bankCode = currentbankCode.split("_");
				map.put("ItemBankLogoImage", bankcard_logo_map.get(bankCode[1]));
			} else {
				map.put("ItemBankLogoImage", bankcard_logo_map.get(currentbankCode));
			}

			listItem_phone_payment_bankcards_select_creditcard.add(map);
		}
		listItemAdapter_Bankcards_Select_CreditCard = new SimpleAdapter(this,
				listItem_phone_payment_bankcards_select_creditcard,
				R.layout.phone_payment_list_item, new String[] {
				"ItemBankLogoImage", "ItemBankCard" }, new int[] {
				R.id.PhonePaymentBankcardLogoImage, R.id.PhonePaymentBankName });

		// The grid starts with debit rows. The focus request below then switches it to credit.
		list_phone_payment_bankcards_select
				.setAdapter(listItemAdapter_Bankcards_Select_DebitCard);
		list_phone_payment_bankcards_select
				.setOnItemClickListener(bankCardsItemClickListener);

		current_view = currentLayout;
		setContentView(currentLayout);
		btn_phone_payment_bankcards_select_debitcard = (Button) currentLayout
				.findViewById(R.id.btn_phone_payment_bankcards_select_debitcard);
		btn_phone_payment_bankcards_select_creditcard = (Button) currentLayout
				.findViewById(R.id.btn_phone_payment_bankcards_select_creditcard);

		// Focus changes switch the grid just as clicks do, so moving between the two tabs with
		// keys also changes phonePaymentCardType and the adapter together.
		// BankCardsItemClickListener relies on the two staying in step.
		btn_phone_payment_bankcards_select_debitcard
				.setOnFocusChangeListener(new Button.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							phonePaymentCardType = Utils.PHONE_CARD_TYPE_DEBITCARD;
							list_phone_payment_bankcards_select
									.setAdapter(listItemAdapter_Bankcards_Select_DebitCard);
							btn_phone_payment_bankcards_select_debitcard
									.setBackgroundResource(R.drawable.chuxuka);
							btn_phone_payment_bankcards_select_creditcard
									.setBackgroundResource(R.drawable.xinyongka_normal);
							System.out.println("此时的界面为储蓄卡");
						}
					}
				});

		btn_phone_payment_bankcards_select_creditcard
				.setOnFocusChangeListener(new Button.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							phonePaymentCardType = Utils.PHONE_CARD_TYPE_CREDITCARD;
							btn_phone_payment_bankcards_select_debitcard
									.setBackgroundResource(R.drawable.chuxuka_normal);
							btn_phone_payment_bankcards_select_creditcard
									.setBackgroundResource(R.drawable.xinyongka);
							list_phone_payment_bankcards_select
									.setAdapter(listItemAdapter_Bankcards_Select_CreditCard);
							System.out.println("此时的界面为信用卡");
						}
					}
				});

		// Credit starts focused. Its focus listener then switches the grid to credit cards and
		// sets card type "1", even though the debit adapter was set above.
		System.out.println("sssxs-->"+btn_phone_payment_bankcards_select_creditcard.requestFocus());

		// These listeners replace any earlier click listener on the two tabs, so clicks here do
		// not reach the matching onClick cases.
		btn_phone_payment_bankcards_select_debitcard
				.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						phonePaymentCardType = Utils.PHONE_CARD_TYPE_DEBITCARD;
						list_phone_payment_bankcards_select
								.setAdapter(listItemAdapter_Bankcards_Select_DebitCard);
						btn_phone_payment_bankcards_select_debitcard
								.setBackgroundResource(R.drawable.chuxuka);
						btn_phone_payment_bankcards_select_creditcard
								.setBackgroundResource(R.drawable.xinyongka_normal);
						System.out.println("此时的界面为储蓄卡");

					}
				});
		btn_phone_payment_bankcards_select_creditcard
				.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						phonePaymentCardType = Utils.PHONE_CARD_TYPE_CREDITCARD;
						btn_phone_payment_bankcards_select_debitcard
								.setBackgroundResource(R.drawable.chuxuka_normal);
						btn_phone_payment_bankcards_select_creditcard
								.setBackgroundResource(R.drawable.xinyongka);
						list_phone_payment_bankcards_select
								.setAdapter(listItemAdapter_Bankcards_Select_CreditCard);
						System.out.println("此时的界面为信用卡");

					}
				});
		// Pushed after the tab listeners are set, so returning through history shows the grid
		// already wired.
		CommonUtil.addItem(historyRecorder, current_view);
	}
	private void paymentFirstBankCard() {

		//首次用户用户选择类型为信用卡则进入此判断
		if (phonePaymentCardType.equals(Utils.PHONE_CARD_TYPE_CREDITCARD)) {
			System.out.println("此时的类型为--》"+phonePaymentCardType);
			currentLayout = layoutInflater.inflate(
					R.layout.phone_payment_bankcard_bind, null);
			LinearLayout linear = (LinearLayout) currentLayout.findViewById(R.id.bindbandkcard);
			LinearLayout linearcontent = (LinearLayout) currentLayout.findViewById(R.id.tvphone1);

			Button btnok = (Button) currentLayout.findViewById(R.id.btn_phone_bankcard_bind_confirm);

			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp1.setMargins(12, 230, 0, 0);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp2.setMargins(100, 60, 0, 0);
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp3.setMargins(500, 100, 600, 0);
			// Same size band as the other screens. Here it moves the form and its confirm button.
			if (Utils.WIDTH <= 1920 && Utils.WIDTH > 1280 && Utils.HEIGHT <= 1080
					&& Utils.HEIGHT > 720) {
				linear.setLayoutParams(lp1);
				linearcontent.setLayoutParams(lp2);
				btnok.setLayoutParams(lp3);
			}

			addCreditcard(currentLayout);
		} else {
			//首次用户选择类型为储蓄卡则进入此判断
			currentLayout = layoutInflater.inflate(
					R.layout.phone_payment_bankcard_binddred, null);
			LinearLayout lineardcard=(LinearLayout)currentLayout.findViewById(R.id.bindbandkcard);
			LinearLayout linearcontent = (LinearLayout) currentLayout.findViewById(R.id.tvphone);
			Button btnok = (Button) currentLayout.findViewById(R.id.btn_phone_bankcard_bind_confirm);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp1.setMargins(12, 230, 0, 0);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp2.setMargins(100, 60, 0, 0);
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp3.setMargins(500, 100, 600, 0);
			if (Utils.WIDTH <= 1920 && Utils.WIDTH > 1280 && Utils.HEIGHT <= 1080
					&& Utils.HEIGHT > 720) {
				lineardcard.setLayoutParams(lp1);
				linearcontent.setLayoutParams(lp2);
				btnok.setLayoutParams(lp3);
			}


			addDreditcard(currentLayout);
		}


	}

	private void addCreditcard(View currentLayout) {

		// Utils.ISTRUE makes the back key ask for confirmation before leaving a form that may hold
		// typed data.
		Utils.ISTRUE = true;
		tv_Timer_60S = (TextView) currentLayout
				.findViewById(R.id.TextView_Timer_60S);
		LinearLayout_Name = (LinearLayout) currentLayout
				.findViewById(R.id.LinearLayout_Name);
		LinearLayout_CertificateNumber = (LinearLayout) currentLayout
				.findViewById(R.id.LinearLayout_CertificateNumber);
		LinearLayout_CVN2 = (LinearLayout) currentLayout
				.findViewById(R.id.LinearLayout_CVN2);
		LinearLayout_Valid = (LinearLayout) currentLayout
				.findViewById(R.id.LinearLayout_Valid);
		btn_Obtain_VerificationCode = (Button) currentLayout
				.findViewById(R.id.btn_Obtain_VerificationCode);
		et_MobilePhoneVerificationCode = (EditText) currentLayout
				.findViewById(R.id.EditText_MobilePhoneVerificationCode);
		btn_phone_bankcard_bind_confirm = (Button) currentLayout
				.findViewById(R.id.btn_phone_bankcard_bind_confirm);
		btn_phone_bankcard_bind_cancel = (Button) currentLayout
				.findViewById(R.id.btn_phone_bankcard_bind_cancel);
		et_BankcardNumber = (EditText) currentLayout
				.findViewById(R.id.EditText_BankcardNumber);
		et_BankcardNumber.setFocusable(true);

		et_BankcardNumber.setFocusableInTouchMode(true);
		et_BankcardNumber.requestFocus();
		System.out.println("zheyici-->"+et_BankcardNumber.requestFocus());
		et_MobilePhoneNumber = (EditText) currentLayout
				.findViewById(R.id.EditText_MobilePhoneNumber);
		et_Name = (EditText) currentLayout.findViewById(R.id.EditText_Name);
		et_CertificateNumber = (EditText) currentLayout
				.findViewById(R.id.EditText_CertificateNumber);
		// On any focus change, an empty ID field shows a hint, and a field holding exactly 17
		// characters gets "X" appended, because the X at the end of an ID does not need to be
		// typed. Seventeen digits become eighteen characters ending in X.
		et_CertificateNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, final boolean hasFocus) {
				if (et_CertificateNumber.getText().length() == 0) {
					Toast.makeText(getApplicationContext(),
							"身份证号码有字符X的填写完阿拉伯数字后会自动补上", Toast.LENGTH_LONG).show();
				} else if (et_CertificateNumber.getText().length() == 17) {
					counter = 1;
					et_CertificateNumber
							.setText(et_CertificateNumber.getText()
									.toString()
									+ "X");
				}
			}
		});

		spinner_Valid_Month = (Spinner) currentLayout
				.findViewById(R.id.Spinner_Valid_Month);
		spinner_Valid_Year = (Spinner) currentLayout
				.findViewById(R.id.Spinner_Valid_Year);


		spinner_Valid_Month.setBackgroundColor(Color.GRAY);
		spinner_Valid_Year.setBackgroundColor(Color.GRAY);
		spinner_Valid_Month.setFocusable(true);
		spinner_Valid_Month.setFocusableInTouchMode(true);
		// Turns a focused spinner red and an unfocused one gray, so the user can see which spinner
		// has key focus.
		spinner_Valid_Month.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, final boolean hasFocus) {
				if (hasFocus) {
					spinner_Valid_Month.setBackgroundColor(Color.RED);
				} else {
					spinner_Valid_Month.setBackgroundColor(Color.GRAY);
				}
			}
		});
		spinner_Valid_Year.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, final boolean hasFocus) {
				if (hasFocus) {
					spinner_Valid_Year.setBackgroundColor(Color.RED);
				} else {
					spinner_Valid_Year.setBackgroundColor(Color.GRAY);
				}
			}
		});

		et_CVN2 = (EditText) currentLayout
				.findViewById(R.id.EditText_CVN2);
		cb_ViewLefuProtocol = (CheckBox) currentLayout
				.findViewById(R.id.CheckBox_ViewLefuProtocol);
		// Pre-checked. The bind confirm handler refuses to pay while it is unchecked.
		cb_ViewLefuProtocol.setChecked(true);
		btn_ViewLefuProtocol = (Button) currentLayout
				.findViewById(R.id.btn_ViewLefuProtocol);

		mobilePhoneNumber = mPhoneCreateOrder.getMobile_Phone();
		// Shows the full phone number for a rebind or a first use, and otherwise masks it as
		// "138****5678". A masked value contains "*", and the get-code handler then uses the
		// order's stored number instead of the field text.
		if (rebind_bankcard
				|| mPhoneCreateOrder.First_Use.equalsIgnoreCase(Utils.PHONE_PAYMENT_FIRST_USE)) {
			et_MobilePhoneNumber
					.setText(mobilePhoneNumber);
		} else {
			String newMobilePhoneNumber = mobilePhoneNumber.substring(0, 3);
			newMobilePhoneNumber = newMobilePhoneNumber + "****";
			newMobilePhoneNumber = newMobilePhoneNumber
					+ mobilePhoneNumber.substring(7, 11);
			et_MobilePhoneNumber
					.setText(newMobilePhoneNumber);
		}
		// An "icbc" form asks only for the card's last six digits, so the name, ID, CVN2 and
		// expiry rows are hidden.
		if (phonePaymentBankCode != null
				&& phonePaymentBankCode.equalsIgnoreCase("icbc")) {
			et_BankcardNumber.setHint(R.string.ICBCCardNumber);
			LinearLayout_Name.setVisibility(View.GONE);
			LinearLayout_CertificateNumber.setVisibility(View.GONE);
			LinearLayout_CVN2.setVisibility(View.GONE);
			LinearLayout_Valid.setVisibility(View.GONE);
		} else {
			Id_Number = mPhoneCreateOrder.getId_Number();
			// ID and name are filled in from the order. They are shown in full on first use and
			// masked otherwise, and the confirm handler swaps any masked value back for the
			// order's stored value.
			if (Id_Number != null
					&& mPhoneCreateOrder.First_Use.equalsIgnoreCase(Utils.PHONE_PAYMENT_FIRST_USE)) {
				et_CertificateNumber
						.setText(Id_Number);
			} else if (Id_Number != null) {
				String newId_Number = Id_Number.substring(0, 3);
				newId_Number = newId_Number + "***********";
				newId_Number = newId_Number
						+ Id_Number.substring(14, 18);
				et_CertificateNumber
						.setText(newId_Number);
			}

			Real_Name = mPhoneCreateOrder.getReal_Name();
			if (Real_Name != null
					&& mPhoneCreateOrder.First_Use.equalsIgnoreCase(Utils.PHONE_PAYMENT_FIRST_USE)) {
				et_Name.setText(Real_Name);
			} else if (Real_Name != null) {
				String newReal_Name = Real_Name.substring(0,
						Real_Name.length() - 1) + "*";
				et_Name
						.setText(newReal_Name);
			}
		}

		btn_Obtain_VerificationCode.setOnClickListener(this);
		btn_phone_bankcard_bind_confirm.setOnClickListener(this);
		btn_phone_bankcard_bind_cancel.setOnClickListener(this);
		btn_ViewLefuProtocol.setOnClickListener(this);
		current_view = currentLayout;
		setContentView(currentLayout);
		CommonUtil.addItem(historyRecorder, current_view);
	}


	private void addDreditcard(View currentLayout){
		// Debit version of addCreditcard. It has no CVN2 or expiry fields, so et_CVN2 and the
		// spinners keep whatever an earlier form set. The confirm handler reads them only when the
		// card type is not debit.
		Utils.ISTRUE = true;
		tv_Timer_60S = (TextView) currentLayout
				.findViewById(R.id.TextView_Timer_60S);
		LinearLayout LinearLayout_Name1 = (LinearLayout) currentLayout
				.findViewById(R.id.LinearLayout_Name1);
		LinearLayout LinearLayout_CertificateNumber1 = (LinearLayout) currentLayout
				.findViewById(R.id.LinearLayout_CertificateNumber1);
		btn_Obtain_VerificationCode = (Button) currentLayout
				.findViewById(R.id.btn_Obtain_VerificationCode);
		et_MobilePhoneVerificationCode = (EditText) currentLayout
				.findViewById(R.id.EditText_MobilePhoneVerificationCode);
		btn_phone_bankcard_bind_confirm = (Button) currentLayout
				.findViewById(R.id.btn_phone_bankcard_bind_confirm);
		btn_phone_bankcard_bind_cancel = (Button) currentLayout
				.findViewById(R.id.btn_phone_bankcard_bind_cancel);
		et_BankcardNumber = (EditText) currentLayout
				.findViewById(R.id.EditText_BankcardNumber);
		et_BankcardNumber.setFocusable(true);
		et_BankcardNumber.setFocusableInTouchMode(true);
		et_BankcardNumber.requestFocus();
		System.out.println("zheyici-->"+et_BankcardNumber.requestFocus());
		et_MobilePhoneNumber = (EditText) currentLayout
				.findViewById(R.id.EditText_MobilePhoneNumber);
		et_Name = (EditText) currentLayout.findViewById(R.id.EditText_Name);
		et_CertificateNumber = (EditText) currentLayout
				.findViewById(R.id.EditText_CertificateNumber);
		et_CertificateNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, final boolean hasFocus) {
				if (et_CertificateNumber.getText().length() == 0) {
					Toast.makeText(getApplicationContext(),
							"身份证中含有字母X的，填写完阿拉伯数字会自动补上", Toast.LENGTH_LONG).show();
				} else if (et_CertificateNumber.getText().length() == 17) {
					counter = 1;
					et_CertificateNumber
							.setText(et_CertificateNumber.getText()
									.toString()
									+ "X");
				}
			}
		});

		cb_ViewLefuProtocol = (CheckBox) currentLayout
				.findViewById(R.id.CheckBox_ViewLefuProtocol);
		cb_ViewLefuProtocol.setChecked(true);
		btn_ViewLefuProtocol = (Button) currentLayout
				.findViewById(R.id.btn_ViewLefuProtocol);

		mobilePhoneNumber = mPhoneCreateOrder.getMobile_Phone();
		if (rebind_bankcard
				|| mPhoneCreateOrder.First_Use.equalsIgnoreCase(Utils.PHONE_PAYMENT_FIRST_USE)) {
			et_MobilePhoneNumber
					.setText(mobilePhoneNumber);
		} else {
			String newMobilePhoneNumber = mobilePhoneNumber.substring(0, 3);
			newMobilePhoneNumber = newMobilePhoneNumber + "****";
			newMobilePhoneNumber = newMobilePhoneNumber
					+ mobilePhoneNumber.substring(7, 11);
			et_MobilePhoneNumber
					.setText(newMobilePhoneNumber);
		}
		if (phonePaymentBankCode != null
				&& phonePaymentBankCode.equalsIgnoreCase("icbc")) {
			System.out.println("现在是工银e吗" + phonePaymentBankCode);
			try {


				et_BankcardNumber.setHint(R.string.ICBCCardNumber);
				// For "icbc", only the name and ID rows exist on this layout to hide.
				LinearLayout_Name1.setVisibility(View.GONE);
				LinearLayout_CertificateNumber1.setVisibility(View.GONE);
				System.out.println("没进入catch");
			} catch (Exception ex) {
				System.out.println("进入catch了");
				ex.printStackTrace();
			}

		} else {
			Id_Number = mPhoneCreateOrder.getId_Number();
			if (Id_Number != null
					&& mPhoneCreateOrder.First_Use.equalsIgnoreCase(Utils.PHONE_PAYMENT_FIRST_USE)) {
				et_CertificateNumber
						.setText(Id_Number);
			} else if (Id_Number != null) {
				String newId_Number = Id_Number.substring(0, 3);
				newId_Number = newId_Number + "***********";
				newId_Number = newId_Number
						+ Id_Number.substring(14, 18);
				et_CertificateNumber
						.setText(newId_Number);
			}

			Real_Name = mPhoneCreateOrder.getReal_Name();
			if (Real_Name != null
					&& mPhoneCreateOrder.First_Use.equalsIgnoreCase(Utils.PHONE_PAYMENT_FIRST_USE)) {
				et_Name.setText(Real_Name);
			} else if (Real_Name != null) {
				String newReal_Name = Real_Name.substring(0,
						Real_Name.length() - 1) + "*";
				et_Name
						.setText(newReal_Name);
			}
		}

		btn_Obtain_VerificationCode.setOnClickListener(this);
		btn_phone_bankcard_bind_confirm.setOnClickListener(this);
		btn_phone_bankcard_bind_cancel.setOnClickListener(this);
		btn_ViewLefuProtocol.setOnClickListener(this);
		current_view = currentLayout;
		setContentView(currentLayout);
		CommonUtil.addItem(historyRecorder, current_view);
	}
	private void registerJudge() {
		// Both of this page's buttons lead to the bind form, because their onClick cases fall
		// through.
		currentLayout = layoutInflater.inflate(
				R.layout.phone_payment_bankcard_register_judge, null);
		Button btn_bankcard_register_judge_confirm = (Button) currentLayout
				.findViewById(R.id.btn_bankcard_register_judge_confirm);
		Button btn_bankcard_register_judge_cancel = (Button) currentLayout
				.findViewById(R.id.btn_bankcard_register_judge_cancel);
		btn_bankcard_register_judge_confirm.setOnClickListener(this);
		btn_bankcard_register_judge_cancel.setOnClickListener(this);
		current_view = currentLayout;
		setContentView(currentLayout);

		CommonUtil.addItem(historyRecorder, current_view);
	}

	private void phonePayConfirm() {

		currentLayout = layoutInflater.inflate(
				R.layout.phone_payment_confirm, null);

		Button btn_ReObtain_VerificationCode = (Button) currentLayout.findViewById(R.id.btn_ReObtain_VerificationCode);
		Button btn_phone_payment_confirm = (Button) currentLayout.findViewById(R.id.btn_phone_payment_confirm);
		Button btn_phone_payment_cancel = (Button) currentLayout.findViewById(R.id.btn_phone_payment_cancel);
		btn_ReObtain_VerificationCode.setOnClickListener(this);
		btn_phone_payment_confirm.setOnClickListener(this);
		btn_phone_payment_cancel.setOnClickListener(this);
		current_view = currentLayout;
		setContentView(currentLayout);
		CommonUtil.addItem(historyRecorder, current_view);
	}

	private void orderCreateAndGetBank() {
		// Reads the create-order reply from currentTransaction, so it must run before any other
		// request replaces that object. The texts are also copied into Utils strings that
		// notfirstNotOver displays later.
		try {
			if (showOrder) {
				mPhoneCreateOrder = (PhoneCreateOrder) currentTransaction;
				currentLayout = layoutInflater.inflate(
						R.layout.phone_payment_order_show, null);

				TextView tv_product_name = (TextView) currentLayout
						.findViewById(R.id.product_name);
				TextView tv_merchant_name = (TextView) currentLayout
						.findViewById(R.id.merchant_name);
				TextView tv_order_id = (TextView) currentLayout
						.findViewById(R.id.order_id);
				TextView tv_money = (TextView) currentLayout
						.findViewById(R.id.money);
				TextView tv_trade_time = (TextView) currentLayout
						.findViewById(R.id.trade_time);
				// With no goods description, a fixed product name is shown and stored.
				if (mPhoneCreateOrder
						.getGoods_Desc() == null) {
					tv_product_name.setText("商品名称："
							+ "电视缴费测试");
					Utils.payname = "商品名称："
							+ "电视缴费测试";
				} else {
					tv_product_name.setText("商品名称："
							+ mPhoneCreateOrder
							.getGoods_Desc());
					Utils.payname = "商品名称："
							+ mPhoneCreateOrder
							.getGoods_Desc();
				}

				tv_merchant_name.setText("商户名称："
						+ mPhoneCreateOrder
						.getBusiness_Name());
				Utils.payshuanhu="商户名称："+mPhoneCreateOrder.getBusiness_Name();

				System.out.println("mPhoneGreateOrderduixiang---->"
						+ mPhoneCreateOrder);
				System.out.println("mPhoneGreateOrder---->"
						+ mPhoneCreateOrder
						.getGoods_Desc());
				tv_merchant_name.setText("商户名称："
						+ mPhoneCreateOrder
						.getBusiness_Name());

				order_Id = mPhoneCreateOrder.getOrder_Id();
				tv_order_id.setText("订单编号： " + order_Id);
				Utils.paybianhao="订单编号： " + order_Id;

				tv_money.setText("支付金额："
						+ mPhoneCreateOrder.getFund() + "元");
				Utils.payjine="支付金额："
						+ mPhoneCreateOrder.getFund() + "元";
				String Trade_Time = mPhoneCreateOrder
						.getTrade_Start_Time();
				// Reads the trade start time as a 14-character yyyyMMddHHmmss string, cut at
				// offsets 4, 6, 8, 10 and 12, and joins the date parts with "-" and the time parts
				// with ":". A shorter string throws, and the catch at the end skips the rest of
				// this method.
				Trade_Time = Trade_Time.substring(0, 4) + "-"
						+ Trade_Time.substring(4, 6) + "-"
						+ Trade_Time.substring(6, 8) + " "
						+ Trade_Time.substring(8, 10) + ":"
						+ Trade_Time.substring(10, 12) + ":"
						+ Trade_Time.substring(12, 14);
				tv_trade_time.setText("交易时间：" + Trade_Time);
				Utils.paytime="交易时间：" + Trade_Time;

				current_view = currentLayout;
				btn_payment_confirm = (Button) currentLayout
						.findViewById(R.id.btn_payment_confirm);
				btn_payment_cancel = (Button) currentLayout
						.findViewById(R.id.btn_payment_cancel);
				btn_payment_confirm.setOnClickListener(this);
				// Confirm stays disabled until the bank-list or bind-info request sent just below
				// gets its reply. toastHandler or bankCardSelect then re-enables it.
				btn_payment_confirm.setEnabled(false);

				First_Use = mPhoneCreateOrder.getFirst_Use();
				Overage_Fund = mPhoneCreateOrder.getOverage_Fund();
				System.out.println("saadfsaf--->"+btn_payment_cancel.requestFocus());
				// The follow-up request is sent right away, not on confirm. First use fetches the
				// debit list. A returning user fetches bind info, and the Overage_Fund value picks
				// which reply code, and so which page, comes back. Any other value sends nothing
				// and leaves confirm disabled.
				if (First_Use.equals(Utils.PHONE_PAYMENT_FIRST_USE)) {
					currentTransaction = new PhoneGetBankCardList(Utils.PHONE_CARD_TYPE_DEBITCARD, "1", "1",
							"5");
					Message message = requestHandler.obtainMessage();
					message.what = RequestHandler.MSG_GETBANKCARDLIST_DEBITCARD;
					message.obj = currentTransaction;
					requestHandler.sendMessage(message);
				} else if (First_Use.equals(Utils.PHONE_PAYMENT_NOT_FIRST_USE)) {
					if (Overage_Fund.equals(Utils.PHONE_PAYMENT_NOT_OVERAGE_FUND)) {
						currentTransaction = new PhoneGetBindBankCardInfo(mPhoneCreateOrder.getMobile_Phone());
						Message message = requestHandler.obtainMessage();
						message.what = RequestHandler.MSG_GETBINDBANKCARDLISTINFO_NOT_OVERAGE_FUND;
						message.obj = currentTransaction;
						requestHandler.sendMessage(message);
					} else if (Overage_Fund.equals(Utils.PHONE_PAYMENT_OVERAGE_FUND)) {
						currentTransaction = new PhoneGetBindBankCardInfo(mPhoneCreateOrder.getMobile_Phone());
						Message message = requestHandler.obtainMessage();
						message.what = RequestHandler.MSG_GETBINDBANKCARDLISTINFO_OVERAGE_FUND;
						message.obj = currentTransaction;
						requestHandler.sendMessage(message);
					}
				}
				btn_payment_cancel.setOnClickListener(this);
			} else {
				// 不显示订单时直接查询银行卡信息
				if (First_Use.equals(Utils.PHONE_PAYMENT_FIRST_USE)) {
					currentTransaction = new PhoneGetBankCardList(Utils.PHONE_CARD_TYPE_DEBITCARD, "1", "1",
							"5");
					Message message = requestHandler.obtainMessage();
					message.what = RequestHandler.MSG_GETBANKCARDLIST_DEBITCARD;
					message.obj = currentTransaction;
					requestHandler.sendMessage(message);
				} else if (First_Use.equals(Utils.PHONE_PAYMENT_NOT_FIRST_USE)) {
					if (Overage_Fund.equals(Utils.PHONE_PAYMENT_NOT_OVERAGE_FUND)) {
						currentTransaction = new PhoneGetBindBankCardInfo(mPhoneCreateOrder.getMobile_Phone());
						Message message = requestHandler.obtainMessage();
						message.what = RequestHandler.MSG_GETBINDBANKCARDLISTINFO_NOT_OVERAGE_FUND;
						message.obj = currentTransaction;
						requestHandler.sendMessage(message);
					} else if (Overage_Fund.equals(Utils.PHONE_PAYMENT_OVERAGE_FUND)) {
						currentTransaction = new PhoneGetBindBankCardInfo(mPhoneCreateOrder.getMobile_Phone());
						Message message = requestHandler.obtainMessage();
						message.what = RequestHandler.MSG_GETBINDBANKCARDLISTINFO_OVERAGE_FUND;
						message.obj = currentTransaction;
						requestHandler.sendMessage(message);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initview() {

		// The welcome screen is set directly and not pushed onto historyRecorder.
		currentLayout = layoutInflater.inflate(R.layout.phone_payment_welcome,null);
		setContentView(currentLayout);

		try {
			ImageView iv = (ImageView) currentLayout
					.findViewById(R.id.imageview001);
			// Within the size band the welcome image is stretched to 1000 pixels. Any failure in
			// this block shows a short notice instead of crashing.
			if (Utils.WIDTH <= 1920 && Utils.WIDTH > 1280 && Utils.HEIGHT <= 1080
					&& Utils.HEIGHT > 720) {
				RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) iv
						.getLayoutParams();
				linearParams.height = 1000;
				iv.setLayoutParams(linearParams);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "内存溢出", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public void onClick(View v) {

		// Every button that was wired with `this` lands here and is told apart by its view id.
		switch (v.getId()) {
		// "Other bank" from the history popup, and the bound-card page's "绑定新卡". rebind_bankcard
		// makes the bind form show the full phone number and accept the order's masked values. The
		// countdowns reset before the bank list is fetched again.
		case R.id.btn_unbind_bankcard_bind_new_bankcard_not_first:
		case R.id.itemother: {
			// Calls mPop, which exists only after notfirstNotOver has built the bound-card page.
			mPop.dismiss();
			rebind_bankcard = true;

			btn_unbind_bankcard_bind_new_bankcard_Not_First_Not_Overage_Fund
					.setEnabled(false);
			tv_Timer_60S_Not_First.setText("60秒");
			btn_Obtain_VerificationCode_Not_First_Not_Overage_Fund.setEnabled(true);
			count1 = 60;
			count2 = 60;
			count3 = 60;
			// All three countdowns are stopped and reset, so the next code request on any page
			// starts from 60.
			if (mTimer1 != null) {
				mTimer1.cancel();
			}
			if (mTimer2 != null) {
				mTimer2.cancel();
			}
			if (mTimer3 != null) {
				mTimer3.cancel();
			}
			currentTransaction = new PhoneGetBankCardList(Utils.PHONE_CARD_TYPE_DEBITCARD, "1", "1", "5");
			Message message = requestHandler.obtainMessage();
			message.what = RequestHandler.MSG_GETBANKCARDLIST_DEBITCARD;
			message.obj = currentTransaction;
			requestHandler.sendMessage(message);
			break;
		}

		case R.id.btn_Obtain_VerificationCode:
			// Marks that a code was requested. The bind confirm handler refuses to pay until this
			// flag is set.
			Utils.ISGETMESSAGE = true;

			bankcardNumber = et_BankcardNumber.getText().toString();
			order_Id = mPhoneCreateOrder.getOrder_Id();
			business_Code = mPhoneCreateOrder.getBusiness_Code();
			// For a rebind or a returning user, a field still holding "*" was prefilled masked, so
			// the order's stored phone or ID is used in its place.
			if (rebind_bankcard || mPhoneCreateOrder.getFirst_Use().equalsIgnoreCase(Utils.PHONE_PAYMENT_NOT_FIRST_USE)) {
				if(et_MobilePhoneNumber.getText().toString().contains("*")){
					mobilePhoneNumber = mPhoneCreateOrder.getMobile_Phone();
				}else{
					mobilePhoneNumber = et_MobilePhoneNumber.getText()
						.toString();
				}

				if(et_CertificateNumber.getText().toString().contains("*")){
					certificateNumber = mPhoneCreateOrder.getId_Number();
				}else{
					certificateNumber = et_CertificateNumber.getText()
						.toString();
				}

			} else {
				mobilePhoneNumber = et_MobilePhoneNumber.getText()
						.toString();
				// A first-use phone number must be 11 characters that pass Utils.checkFigure, or
				// the request stops here.
				if (mobilePhoneNumber == null
						|| mobilePhoneNumber.length() != 11
						|| !Utils.checkFigure(mobilePhoneNumber)) {
					Toast.makeText(currentActivityContext, "请输入合法的手机号", 3).show();
					break;
				}
				if (et_CertificateNumber.getText().toString().contains("*")) {
					certificateNumber = mPhoneCreateOrder.getId_Number();
				} else {
					certificateNumber = et_CertificateNumber.getText()
							.toString();
				}
			}
			if (phonePaymentBankCode != null
					&& phonePaymentBankCode.equalsIgnoreCase("icbc")) {
				// For "icbc", the field holds the card's last six digits. The first-step
				// PhoneConductPayment sent here also sends the SMS code, and it stays in
				// currentTransaction for the confirm step, which needs its trade id.
				if (bankcardNumber == null || (bankcardNumber.length() != 6)
						|| !Utils.checkFigure(bankcardNumber)) {
					Toast.makeText(currentActivityContext, "请输入合法的银行卡号末六位", 3).show();
				} else {

					PhonePaymentProfile mPaymentProfile = new PhonePaymentProfile(
							PhonePaymentProfile.PAY_TYPE_ICBC_E,
							phonePaymentCardType, phonePaymentBankCode,
							bankcardNumber, mobilePhoneNumber, null,
							Utils.PHONE_PAYMENT_IDTYPE_IDCARD,
							null, null, null);
					currentTransaction = new PhoneConductPayment(
							mPaymentProfile, Float.parseFloat(mPhoneCreateOrder
									.getFund()), order, remark, order_Id,
							null, business_Code);

					Message message3 = requestHandler.obtainMessage();
					message3.what = RequestHandler.MSG_CONDUCTPAYMENT;
					message3.obj = currentTransaction;
					requestHandler.sendMessage(message3);
					btn_Obtain_VerificationCode.setEnabled(false);
					Utils.i = 3;
				}
			} else {
				// Other banks need a 16- or 19-digit number accepted by Utils.checkBankCard, an
				// 11-character phone and an 18-character ID before the SMS request is sent.
				if ((bankcardNumber == null || (bankcardNumber.length() != 16 && bankcardNumber
						.length() != 19))
						|| !Utils.checkBankCard(bankcardNumber)) {
					Toast.makeText(currentActivityContext, "请输入合法的银行卡号", 3)
							.show();
				} else {
					if (mobilePhoneNumber.length() != 11) {
						Toast.makeText(getApplicationContext(), "请填写相应准确的手机号码",
								Toast.LENGTH_LONG).show();
					} else {
						if (certificateNumber == null
								|| (certificateNumber.length() != 18)) {
							System.out.println("cerftiff--->");
							Toast.makeText(currentActivityContext, "请输入有效的身份证号",
									3).show();
						} else {
							currentTransaction = new PhoneGetSMSVerificationCode(
									mobilePhoneNumber,
									"1",
									"1",
									"1",
									"abcd",
									"3");
							Message message = requestHandler.obtainMessage();
							message.what = RequestHandler.MSG_GETSMSVERIFICATIONCODE;
							message.obj = currentTransaction;
							requestHandler.sendMessage(message);
							// The button stays disabled until the countdown reaches 0, or until
							// toastHandler re-enables it after a failed request. Utils.i = 3
							// points the reply at this form's countdown.
							btn_Obtain_VerificationCode.setEnabled(false);
							Utils.i = 3;
						}
					}
				}
			}
			break;

		case R.id.btn_ViewLefuProtocol: {
			Intent intent = new Intent();
			intent.setClass(mContext, PaymentViewLeFuProtocolActivity.class);
			startActivity(intent);
			break;
		}

		case R.id.btn_phone_bankcard_bind_cancel:
			// Goes back one screen and stops all countdowns, so the screen shown next starts from
			// 60. With one screen or none in history it does nothing.
			if (historyRecorder.size() > 1) {
				historyRecorder.remove(historyRecorder.size() - 1);
				current_view = historyRecorder.get(historyRecorder.size() - 1);
				setContentView(current_view);
				if (mTimer1 != null) {
					mTimer1.cancel();
				}
				if (mTimer2 != null) {
					mTimer2.cancel();
				}
				if (mTimer3 != null) {
					mTimer3.cancel();
				}
				count1 = 60;
				count2 = 60;
				count3 = 60;

			}
			break;

		case R.id.btn_phone_bankcard_bind_confirm:
			// Payment is blocked until a code has been requested on the bind form.
			if (!Utils.ISGETMESSAGE) {
				Toast.makeText(getApplicationContext(), "请获取短信验证码,否则无法支付", Toast.LENGTH_SHORT).show();
				break;
			}
			bankcardNumber = et_BankcardNumber.getText().toString();
			mobilePhoneVerificationCode = et_MobilePhoneVerificationCode
					.getText().toString();
			mobilePhoneNumber = et_MobilePhoneNumber.getText().toString();

			if (mobilePhoneNumber.length() != 11) {
				Toast.makeText(getApplicationContext(), "请输入准确的手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (phonePaymentBankCode != null
					&& phonePaymentBankCode.equalsIgnoreCase("icbc")) {
				if (bankcardNumber == null
						|| (bankcardNumber.length() != 6)
						|| !Utils.checkFigure(bankcardNumber)) {
					Toast.makeText(currentActivityContext, "请输入合法的银行卡号后六位",
							3).show();
					break;
				}
			} else {
				// During a rebind, masked ID and name values are replaced by the order's stored
				// values without a length check.
				if(rebind_bankcard){
					System.out.println("此时的绑定状态rebind_bankcard--->"+rebind_bankcard);
					if (!et_CertificateNumber.getText().toString().contains("*")) {
						certificateNumber = et_CertificateNumber.getText()
								.toString();
					} else {
						certificateNumber = mPhoneCreateOrder.getId_Number();
					}

					if(!et_Name.getText().toString().contains("*")){
						name = et_Name.getText().toString();
					}else{
						name = mPhoneCreateOrder.getReal_Name();
					}

				}else{
					// Otherwise the field must be 18 characters first. A masked field is then
					// swapped for the order's ID, and the checks below are repeated on that value.
					certificateNumber = et_CertificateNumber.getText()
							.toString();
					if (certificateNumber.length() != 18) {
						Toast.makeText(getApplicationContext(), "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
						break;
					}
					if (et_CertificateNumber.getText().toString().contains("*")) {
						certificateNumber = mPhoneCreateOrder.getId_Number();
					}
					name = et_Name.getText().toString();
					if (certificateNumber == null
							|| (certificateNumber.length() != 18)) {
						System.out.println("certificateNumber----->");
						Toast.makeText(currentActivityContext, "请输入有效的身份证号",
								3).show();
						break;
					} else if (name == null || (name.length() > 20)) {
						Toast.makeText(currentActivityContext, "请输入有效的个人姓名", 3)
								.show();
						break;
					}
					if (et_Name.getText().toString().contains("*")) {
						name = mPhoneCreateOrder.getReal_Name();
					}
				}

				// Any card type other than debit needs a three-digit CVN2 and takes its expiry
				// from the spinners.
				if (phonePaymentCardType != null
						&& !phonePaymentCardType.equals(Utils.PHONE_CARD_TYPE_DEBITCARD)) {
					CVN2 = et_CVN2.getText().toString();
					if (CVN2 == null || (CVN2.length() != 3)
							|| !Utils.checkFigure(CVN2)) {
						Toast.makeText(currentActivityContext,
								"请输入信用卡背面签名条后三位数", 3).show();
						break;
					}
					ValidString =
							spinner_Valid_Year.getSelectedItem().toString()
							+ spinner_Valid_Month.getSelectedItem().toString();
					System.out.println("此时的有效期为----》");
				}
			}
			// The SMS code must be exactly six digits.
			if (mobilePhoneVerificationCode == null
					|| (mobilePhoneVerificationCode.length() != 6)
					|| !Utils
					.checkFigure(mobilePhoneVerificationCode)) {
				Toast.makeText(currentActivityContext, "请输入合法的手机短信验证码",
						3).show();
			} else {
				if (!cb_ViewLefuProtocol.isChecked()) {
					mExceptionHandler.sendEmptyMessage(0x0001);
					break;
				} else {
					// Disabled until paySucessful or paymentFail re-enables it, so the same
					// payment cannot be sent twice.
					btn_phone_bankcard_bind_confirm.setEnabled(false);
					if (phonePaymentBankCode != null
							&& phonePaymentBankCode.equalsIgnoreCase("icbc")) {
						PhonePaymentProfile mPaymentProfile = new PhonePaymentProfile(
								PhonePaymentProfile.PAY_TYPE_ICBC_E,
								phonePaymentCardType, phonePaymentBankCode,
								bankcardNumber, mobilePhoneNumber, null,
								Utils.PHONE_PAYMENT_IDTYPE_IDCARD,
								null, null, null);

						// Second step of "icbc". It reads the trade id from the first-step payment
						// that the get-code press stored, so the code must have been requested
						// first, and on the same form.
						mPhoneConductPayment = (PhoneConductPayment) currentTransaction;
						currentTransaction = new PhoneConductPaymentSecond(
								mPaymentProfile,
								mPhoneConductPayment.getTradeId(),
								mobilePhoneVerificationCode,
								mPhoneCreateOrder.getBusiness_Code(),
								mPhoneCreateOrder.getOrder_Id(), null);

						Message message3 = requestHandler.obtainMessage();
						message3.what = RequestHandler.MSG_CONDUCTPAYMENT_SECOND;
						Log.e(TAG, "onclick");
						message3.obj = currentTransaction;
						requestHandler.sendMessage(message3);
					} else {
						PhonePaymentProfile mPaymentProfile = new PhonePaymentProfile(
								PhonePaymentProfile.PAY_TYPE_QUICK,
								phonePaymentCardType, phonePaymentBankCode,
								bankcardNumber, mobilePhoneNumber, name,
								Utils.PHONE_PAYMENT_IDTYPE_IDCARD,
								certificateNumber, CVN2, ValidString);
						try {
							// The quick payment needs the random validate id from the SMS request
							// kept in currentTransaction. strid and strolder keep that id and the
							// order id, so if currentTransaction is no longer the SMS request, the
							// catch rebuilds the payment from the ids saved last time.
							mPhoneGetSMSVerificationCode = (PhoneGetSMSVerificationCode) currentTransaction;
							currentTransaction = new PhoneConductPayment(
									mPaymentProfile, Float
									.parseFloat(mPhoneCreateOrder
											.getFund()),
									order,
									remark,
									mPhoneGetSMSVerificationCode
											.getRandrom_Validate_Id(),
									mPhoneCreateOrder.getOrder_Id(),
									mobilePhoneVerificationCode);
							strid = mPhoneGetSMSVerificationCode
									.getRandrom_Validate_Id();
							strolder = mPhoneCreateOrder.getOrder_Id();

						} catch (Exception ex) {
							currentTransaction = new PhoneConductPayment(
									mPaymentProfile, Float
									.parseFloat(mPhoneCreateOrder
											.getFund()), order, remark,
									strid, strolder,
									mobilePhoneVerificationCode);
							ex.printStackTrace();

						}
						Message message3 = requestHandler.obtainMessage();
						message3.what = RequestHandler.MSG_CONDUCTPAYMENT;
						Log.e(TAG, "onclick");
						message3.obj = currentTransaction;
						requestHandler.sendMessage(message3);
					}
					if(rebind_bankcard){
						rebind_bankcard = false;
					}
				}
			}
			break;

		case R.id.btn_bankcard_register_judge_confirm:
			// Confirm falls through into cancel, so both open the bind form. Confirm also sends a
			// register query when the bank is "icbc" and no request object exists yet.
			if (((phonePaymentBankCode != null && phonePaymentBankCode
					.equalsIgnoreCase("icbc")) || (bankCodeBind != null && bankCodeBind
					.equalsIgnoreCase("icbc")))
					&& currentTransaction == null) {
				currentTransaction = new PhoneQueryBankCardRegister(
						"0000000000000000", "13800000000");
				Message message = requestHandler.obtainMessage();
				message.what = RequestHandler.MSG_REGISTERBANKCARD;
				message.obj = currentTransaction;
				requestHandler.sendMessage(message);
			}
			// 确认后同样进入绑卡页面
		case R.id.btn_bankcard_register_judge_cancel:

			addView(Utils.PHONE_PAYMENT_BANKCARD_BIND);
			break;

		case R.id.btn_Obtain_VerificationCode_Not_First:
			Utils.TAG = "true";
			// On the bound-card page, "icbc" sends the first-step payment with the bound card (id
			// type 0), which also sends the code. Other banks send a plain SMS request to the
			// bound phone. Utils.i = 1 selects this page's countdown.
			if ((phonePaymentBankCode != null && phonePaymentBankCode
					.equalsIgnoreCase("icbc"))
					|| (bankCodeBind != null && bankCodeBind
							.equalsIgnoreCase("icbc"))) {
				mPaymentProfile = new PhonePaymentProfile(
						PhonePaymentProfile.PAY_TYPE_ICBC_E,
						bankCardTypeBind, bankCodeBind,
						bankAccountBind, notfirst_mobile, null,
						(byte) 0,
						null, null, null);
				currentTransaction = new PhoneConductPayment(
						mPaymentProfile,
						Float.parseFloat(mPhoneCreateOrder.getFund()),
						order, remark, mPhoneCreateOrder.getOrder_Id(),
						null, mPhoneCreateOrder.getBusiness_Code());
				Message message = requestHandler.obtainMessage();
				message.what = RequestHandler.MSG_CONDUCTPAYMENT;
				Log.e(TAG, "onclick");
				message.obj = currentTransaction;
				requestHandler.sendMessage(message);

				btn_Obtain_VerificationCode_Not_First_Not_Overage_Fund
						.setEnabled(false);
				Utils.i = 1;

			} else {
				currentTransaction = new PhoneGetSMSVerificationCode(
						notfirst_mobile,
						"1",
						"1",
						"1",
						"abcd", "3");
				Message message = requestHandler.obtainMessage();
				message.what = RequestHandler.MSG_GETSMSVERIFICATIONCODE;
				message.obj = currentTransaction;
				requestHandler.sendMessage(message);
				btn_Obtain_VerificationCode_Not_First_Not_Overage_Fund
						.setEnabled(false);
				Utils.i = 1;
			}
			break;

		case R.id.btn_ViewLefuProtocol_Not_First: {
			Intent intent1 = new Intent();
			intent1.setClass(mContext, PaymentViewLeFuProtocolActivity.class);
			startActivity(intent1);
			break;
		}

		case R.id.btn_phone_payment_not_first_use_not_overage_fund_cancel:

			// Same back-and-reset behavior as the bind form's cancel.
			if (historyRecorder.size() > 1) {
				historyRecorder.remove(historyRecorder.size() - 1);
				current_view = historyRecorder.get(historyRecorder.size() - 1);
				setContentView(current_view);
				if (mTimer1 != null) {
					mTimer1.cancel();
				}
				if (mTimer2 != null) {
					mTimer2.cancel();
				}
				if (mTimer3 != null) {
					mTimer3.cancel();
				}
				count1 = 60;
				count2 = 60;
				count3 = 60;
			}
			break;

		case R.id.btn_phone_payment_not_first_use_not_overage_fund_confirm:
			notfirstpay();

			break;

		case R.id.btn_payment_cancel: {
			Log.e(TAG, "===========onClick()--->case R.id.btn_payment_cancel");
			// Goes back one screen if it can, then always ends the session with a failure report.
			if (historyRecorder.size() > 1) {
				currentViewIndex = historyRecorder.size() - 1;
				if (currentViewIndex > 0) {
					historyRecorder.remove(currentViewIndex);
					currentViewIndex--;
					current_view = historyRecorder.get(currentViewIndex);
					setContentView(current_view);
				}
			}
			Message payCancelMsg = new Message();
			payCancelMsg.what = RequestHandler.MSG_PAYMENTFINISH;
			requestHandler.sendMessage(payCancelMsg);
			break;
		}

		case R.id.btn_payment_confirm:
			// Disabled until the reply to the request sent here re-enables it. The request is
			// chosen by First_Use and Overage_Fund, just as in orderCreateAndGetBank.
			btn_payment_confirm.setEnabled(false);
			if (First_Use.equals(Utils.PHONE_PAYMENT_FIRST_USE)) {
				currentTransaction = new PhoneGetBankCardList(Utils.PHONE_CARD_TYPE_DEBITCARD, "1", "1", "5");
				Message message = requestHandler.obtainMessage();
				message.what = RequestHandler.MSG_GETBANKCARDLIST_DEBITCARD;
				message.obj = currentTransaction;
				requestHandler.sendMessage(message);
			} else if (First_Use.equals(Utils.PHONE_PAYMENT_NOT_FIRST_USE)) {
				if (Overage_Fund.equals(Utils.PHONE_PAYMENT_NOT_OVERAGE_FUND)) {
					currentTransaction = new PhoneGetBindBankCardInfo(mPhoneCreateOrder.getMobile_Phone());
					Message message = requestHandler.obtainMessage();
					message.what = RequestHandler.MSG_GETBINDBANKCARDLISTINFO_NOT_OVERAGE_FUND;
					message.obj = currentTransaction;
					requestHandler.sendMessage(message);
				} else if (Overage_Fund.equals(Utils.PHONE_PAYMENT_OVERAGE_FUND)) {
					currentTransaction = new PhoneGetBindBankCardInfo(mPhoneCreateOrder.getMobile_Phone());
					Message message = requestHandler.obtainMessage();
					message.what = RequestHandler.MSG_GETBINDBANKCARDLISTINFO_OVERAGE_FUND;
					message.obj = currentTransaction;
					requestHandler.sendMessage(message);
				}
			}
			Log.e(TAG, "===========onClick()--->case R.id.btn_payment_confirm");
			break;

		case R.id.btn_unbind_bankcard_bind_new_bankcard_overage_fund: {

			btn_unbind_bankcard_bind_new_bankcard_Not_First_Overage_Fund.setEnabled(false);
			rebind_bankcard = true;
			currentTransaction = new PhoneGetBankCardList(Utils.PHONE_CARD_TYPE_DEBITCARD, "1", "1", "5");
			Message message = requestHandler.obtainMessage();
			message.what = RequestHandler.MSG_GETBANKCARDLIST_DEBITCARD;
			message.obj = currentTransaction;
			requestHandler.sendMessage(message);

			break;
		}

		case R.id.btn_Obtain_VerificationCode_Overage_Fund:

			// Same split as the bound-card get-code case, using the order's phone number. Utils.i
			// = 2 selects the overage countdown.
			if ((phonePaymentBankCode != null && phonePaymentBankCode.equalsIgnoreCase("icbc"))
					|| (bankCodeBind != null && bankCodeBind.equalsIgnoreCase("icbc"))) {
				mPaymentProfile = new PhonePaymentProfile(
						PhonePaymentProfile.PAY_TYPE_ICBC_E,
						bankCardTypeBind, bankCodeBind,
						bankAccountBind, mPhoneCreateOrder.getMobile_Phone(),
						null, Utils.PHONE_PAYMENT_IDTYPE_IDCARD,
						null, null, null);
				currentTransaction = new PhoneConductPayment(
						mPaymentProfile,
						Float.parseFloat(mPhoneCreateOrder.getFund()),
						order, remark, mPhoneCreateOrder.getOrder_Id(),
						null, mPhoneCreateOrder.getBusiness_Code());
				Message message3 = requestHandler.obtainMessage();
				message3.what = RequestHandler.MSG_CONDUCTPAYMENT;
				Log.e(TAG, "onclick");
				message3.obj = currentTransaction;
				requestHandler.sendMessage(message3);
				btn_Obtain_VerificationCode_Overage_Fund.setEnabled(false);
				Utils.i = 2;
			} else {
				currentTransaction = new PhoneGetSMSVerificationCode(
						mPhoneCreateOrder.getMobile_Phone(),
						"1",
						"1",
						"1",
						"abcd", "3");
				Message message = requestHandler.obtainMessage();
				message.what = RequestHandler.MSG_GETSMSVERIFICATIONCODE;
				message.obj = currentTransaction;
				requestHandler.sendMessage(message);
				btn_Obtain_VerificationCode_Overage_Fund.setEnabled(false);
				Utils.i = 2;
			}

			break;

		case R.id.btn_ViewLefuProtocol_Overage_Fund: {

			Intent intent2 = new Intent();
			intent2.setClass(mContext, PaymentViewLeFuProtocolActivity.class);
			startActivity(intent2);

			break;
		}

		case R.id.btn_phone_bankcard_bind_cancel_overage_fund:

			// Goes back one screen but leaves the countdowns running.
			if (historyRecorder.size() > 1) {
				historyRecorder.remove(historyRecorder.size() - 1);
				current_view = historyRecorder.get(historyRecorder.size() - 1);
				setContentView(current_view);
			}
			break;

		case R.id.btn_phone_bankcard_bind_confirm_overage_fund:

			// The fields are looked up again from currentLayout, so the overage page must be the
			// current layout when its confirm is pressed.
			et_Name_Overage_Fund = (EditText) currentLayout
					.findViewById(R.id.EditText_Name_Overage_Fund);
			et_CertificateNumber_Overage_Fund = (EditText) currentLayout
					.findViewById(R.id.EditText_CertificateNumber_Overage_Fund);
			et_CVN2_Overage_Fund = (EditText) currentLayout
					.findViewById(R.id.EditText_CVN2_Overage_Fund);
			tv_MobilePhoneNumber_Not_First_Overage_Fund = (EditText) currentLayout
					.findViewById(R.id.TextView_MobilePhoneNumber_Overage_Fund);

			bankcardNumber = tv_BankcardNumber_Not_First_Overage_Fund
					.getText().toString();
			mobilePhoneNumber = tv_MobilePhoneNumber_Not_First_Overage_Fund
					.getText().toString();
			mobilePhoneVerificationCode = et_MobilePhoneVerificationCode_Overage_Fund
					.getText().toString();

			// Validation order: for "icbc", six digits. For other banks, a 16- or 19-digit card,
			// an 18-character ID, a name of at most 20 characters, and a three-digit CVN2 unless
			// the bound card is debit. Then an 11-digit phone and a six-digit code for all banks,
			// and last the agreement box.
			if (phonePaymentBankCode != null
					&& phonePaymentBankCode.equalsIgnoreCase("icbc")) {
				if (bankcardNumber == null || (bankcardNumber.length() != 6)
						|| !Utils.checkFigure(bankcardNumber)) {
					Toast.makeText(currentActivityContext, "请输入合法的银行卡号后六位", 3)
							.show();
					break;
				}
			} else {
				certificateNumber = et_CertificateNumber_Overage_Fund.getText()
						.toString();
				CVN2 = et_CVN2_Overage_Fund.getText().toString();
				name = et_Name_Overage_Fund.getText().toString();
				if (bankcardNumber == null || ((bankcardNumber.length() != 16) && (bankcardNumber
						.length() != 19))
						|| !Utils.checkBankCard(bankcardNumber)) {
					Toast.makeText(currentActivityContext, "请输入合法的银行卡号", 3)
							.show();
					break;
				} else if (certificateNumber == null
						|| (certificateNumber.length() != 18)) {
					Toast.makeText(currentActivityContext, "请输入有效的身份证号",
							3).show();
					break;
				} else if (name == null || (name.length() > 20)) {
					Toast.makeText(currentActivityContext, "请输入有效的个人姓名", 3)
							.show();
					break;
				} else if (!bankCardTypeBind.equals(Utils.PHONE_CARD_TYPE_DEBITCARD) && (CVN2 == null || (CVN2.length() != 3)
						|| !Utils.checkFigure(CVN2))) {
					Toast.makeText(currentActivityContext,
							"请输入信用卡背面签名条后三位数", 3).show();
					break;
				}
			}

			if (mobilePhoneNumber == null || mobilePhoneNumber.length() != 11
					|| !Utils.checkFigure(mobilePhoneNumber)) {
				Toast.makeText(currentActivityContext, "请输入合法的手机号", 3)
						.show();
			} else if (mobilePhoneVerificationCode == null
					|| (mobilePhoneVerificationCode.length() != 6)
					|| !Utils
					.checkFigure(mobilePhoneVerificationCode)) {
				Toast.makeText(currentActivityContext, "请输入合法的手机短信验证码",
						3).show();
			} else {

				if (!cb_ViewLefuProtocol_Overage_Fund.isChecked()) {
					mExceptionHandler.sendEmptyMessage(0x0001);
					break;
				} else {

					// The profile is built from the bound card's fields and the order's phone.
					// "icbc" takes the trade id from the first-step payment, and other banks take
					// the validate id from the SMS request, so the code must have been requested
					// on this page first.
					if ((phonePaymentBankCode != null && phonePaymentBankCode
							.equalsIgnoreCase("icbc"))
							|| (bankCodeBind != null && bankCodeBind
							.equalsIgnoreCase("icbc"))) {
						btn_phone_bankcard_bind_confirm_overage_fund
								.setEnabled(false);
						mPaymentProfile = new PhonePaymentProfile(
								PhonePaymentProfile.PAY_TYPE_ICBC_E,
								bankCardTypeBind, bankCodeBind,
								bankAccountBind, mPhoneCreateOrder.getMobile_Phone(),
								null, Utils.PHONE_PAYMENT_IDTYPE_IDCARD,
								null, null, null);
						mPhoneConductPayment = (PhoneConductPayment) currentTransaction;
						currentTransaction = new PhoneConductPaymentSecond(
								mPaymentProfile, mPhoneConductPayment.getTradeId(),
								et_MobilePhoneVerificationCode_Overage_Fund
										.getText().toString(),
								mPhoneCreateOrder.getBusiness_Code(),
								mPhoneCreateOrder.getOrder_Id(), null);
						Message message3 = requestHandler.obtainMessage();
						message3.what = RequestHandler.MSG_CONDUCTPAYMENT_SECOND;
						Log.e(TAG, "onclick");
						message3.obj = currentTransaction;
						requestHandler.sendMessage(message3);
					} else {
						btn_phone_bankcard_bind_confirm_overage_fund
								.setEnabled(false);
						ValidString =
								spinner_Valid_Year_Overage_Fund.getSelectedItem()
										.toString()
								+ spinner_Valid_Month_Overage_Fund.getSelectedItem()
										.toString();
						mPaymentProfile = new PhonePaymentProfile(
								PhonePaymentProfile.PAY_TYPE_QUICK,
								bankCardTypeBind, bankCodeBind, bankAccountBind,
								mPhoneCreateOrder.getMobile_Phone(),
								et_Name_Overage_Fund.getText().toString(),
								Utils.PHONE_PAYMENT_IDTYPE_IDCARD,
								et_CertificateNumber_Overage_Fund.getText()
										.toString(),
								et_CVN2_Overage_Fund.getText().toString(),
								ValidString);

						mPhoneGetSMSVerificationCode = (PhoneGetSMSVerificationCode) currentTransaction;
						currentTransaction = new PhoneConductPayment(
								mPaymentProfile, Float
								.parseFloat(mPhoneCreateOrder.getFund()),
								order,
								remark,
								mPhoneGetSMSVerificationCode.getRandrom_Validate_Id(),
								mPhoneCreateOrder.getOrder_Id(),
								et_MobilePhoneVerificationCode_Overage_Fund
										.getText().toString());

						Message message3 = requestHandler.obtainMessage();
						message3.what = RequestHandler.MSG_CONDUCTPAYMENT;
						Log.e(TAG, "onclick");
						message3.obj = currentTransaction;
						requestHandler.sendMessage(message3);
					}


				}
			}
			break;

		case R.id.btn_phone_payment_bankcards_select_debitcard:
			// These cases match the select tabs' ids, but the tabs get their own click listeners
			// in bankCardSelect.
			phonePaymentCardType = Utils.PHONE_CARD_TYPE_DEBITCARD;
			list_phone_payment_bankcards_select
					.setAdapter(listItemAdapter_Bankcards_Select_DebitCard);

			break;
		case R.id.btn_phone_payment_bankcards_select_creditcard:
			phonePaymentCardType = Utils.PHONE_CARD_TYPE_CREDITCARD;
			list_phone_payment_bankcards_select
					.setAdapter(listItemAdapter_Bankcards_Select_CreditCard);
			break;
		default:
			break;
		}
	}

	// 已绑卡用户使用绑定的银行卡进行支付
	private void notfirstpay(){
		// Pays with the bound card, or with the card picked from the history popup. Both pay
		// buttons are disabled first, and the result path or a failed build re-enables them.
		if ((phonePaymentBankCode != null && phonePaymentBankCode
				.equalsIgnoreCase("icbc"))
				|| (bankCodeBind != null && bankCodeBind
						.equalsIgnoreCase("icbc"))) {

			btn_phone_payment_not_first_use_not_overage_fund_confirm.setEnabled(false);
			btn_phone_payment_not_first_use_not_overage_fund_pay.setEnabled(false);
				mPaymentProfile = new PhonePaymentProfile(
						PhonePaymentProfile.PAY_TYPE_ICBC_E,
						bankCardTypeBind, bankCodeBind,
						bankAccountBind, notfirst_mobile, null,
						(byte) 0,
						null, null, null);
				try {
					// If currentTransaction is not the first-step payment, the buttons are
					// re-enabled, a toast shown and nothing is sent.
					mPhoneConductPayment = (PhoneConductPayment) currentTransaction;
					currentTransaction = new PhoneConductPaymentSecond(
						mPaymentProfile, mPhoneConductPayment.getTradeId(),
						et_MobilePhoneVerificationCode_Not_First_Not_Overage_Fund
								.getText().toString(),
						mPhoneCreateOrder.getBusiness_Code(),
						mPhoneCreateOrder.getOrder_Id(), null);
				}catch(Exception ex){
					btn_phone_payment_not_first_use_not_overage_fund_confirm.setEnabled(true);
					btn_phone_payment_not_first_use_not_overage_fund_pay.setEnabled(true);
					Toast.makeText(getApplicationContext(), "请将数据填写完整", Toast.LENGTH_SHORT).show();
					ex.printStackTrace();
					return;
				}

				Message message3 = requestHandler.obtainMessage();
				message3.what = RequestHandler.MSG_CONDUCTPAYMENT_SECOND;
				Log.e(TAG, "onclick");
				message3.obj = currentTransaction;
				requestHandler.sendMessage(message3);
		} else {
			btn_phone_payment_not_first_use_not_overage_fund_confirm.setEnabled(false);
			btn_phone_payment_not_first_use_not_overage_fund_pay.setEnabled(false);
			mPaymentProfile = new PhonePaymentProfile(
					PhonePaymentProfile.PAY_TYPE_QUICK,
					bankCardTypeBind, bankCodeBind,
					bankAccountBind, notfirst_mobile, null,
					(byte) 0,
					null, null, null);

			try {
				// If currentTransaction is not an SMS request, a new, unsent request object for
				// the bound phone is used instead. If building the payment from it throws, the ids
				// saved by the last successful build are used.
				try {
					mPhoneGetSMSVerificationCode = (PhoneGetSMSVerificationCode) currentTransaction;
				} catch (Exception e) {
					mPhoneGetSMSVerificationCode = new PhoneGetSMSVerificationCode(
							notfirst_mobile,
							"1",
							"1",
							"1",
							"abcd", "3");
				}

				try {
					currentTransaction = new PhoneConductPayment(
							mPaymentProfile,
							Float.parseFloat(mPhoneCreateOrder
									.getFund()), order, remark,
							mPhoneGetSMSVerificationCode
									.getRandrom_Validate_Id(),
							mPhoneCreateOrder.getOrder_Id(),
							et_MobilePhoneVerificationCode_Not_First_Not_Overage_Fund
									.getText().toString()
					);
					strid = mPhoneGetSMSVerificationCode
							.getRandrom_Validate_Id();
					strolder = mPhoneCreateOrder.getOrder_Id();
				} catch (Exception e) {
					currentTransaction = new PhoneConductPayment(
							mPaymentProfile,
							Float.parseFloat(mPhoneCreateOrder
									.getFund()), order, remark,
							strid, strolder,
							et_MobilePhoneVerificationCode_Not_First_Not_Overage_Fund
									.getText().toString()
					);
				}
				Message message3 = requestHandler.obtainMessage();
				message3.what = RequestHandler.MSG_CONDUCTPAYMENT;
				Log.e(TAG, "onclick");
				message3.obj = currentTransaction;
				requestHandler.sendMessage(message3);
			} catch (Exception ex) {
				// Any other failure re-enables confirm and shows a wrong-code notice, and nothing
				// is sent.
				btn_phone_payment_not_first_use_not_overage_fund_confirm.setEnabled(true);
				Toast.makeText(getApplicationContext(), "错误的验证码", Toast.LENGTH_SHORT).show();
				ex.printStackTrace();
			}
		}
	 }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// With one screen in history, back asks whether to exit, and confirming ends the session
		// as a failure. With more screens, it goes back one: after a confirmation dialog on the
		// bind forms, where Utils.ISTRUE is set, and at once elsewhere.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (historyRecorder.size() == 1) {
				new AlertDialog.Builder(PaymentActivity.this).setTitle("退出程序")
						.setMessage("点击确定按钮退出程序")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								historyRecorder.clear();
								System.out.println("执行到了这里 回退");								requestHandler.sendEmptyMessage(RequestHandler.MSG_PAYMENTFINISH);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
			} else if (historyRecorder.size() > 1) {
				// 从历史浏览记录中删除最末一个
				if(Utils.ISTRUE){
					new AlertDialog.Builder(PaymentActivity.this).setTitle("确定返回吗?")
							.setMessage("返回上一页，此页所填写的数据将会丢失")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									Utils.ISTRUE=false;
									historyRecorder.remove(historyRecorder.size() - 1);
									current_view = historyRecorder.get(historyRecorder.size() - 1);
									setContentView(current_view);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create().show();
				}else{
					historyRecorder.remove(historyRecorder.size() - 1);
					current_view = historyRecorder.get(historyRecorder.size() - 1);
					setContentView(current_view);
				}

				// The countdowns are stopped and reset as soon as back is pressed, even before the
				// dialog is answered.
				if (mTimer1 != null) {
					mTimer1.cancel();
				}
				if (mTimer2 != null) {
					mTimer2.cancel();
				}
				if (mTimer3 != null) {
					mTimer3.cancel();
				}
				count1 = 60;
				count2 = 60;
				count3 = 60;
				// Consumes the key, so the base class sees back only when history holds one entry
				// or none.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from PaymentResultActivity after a payment ends the session through the
		// success message, unless Utils.counter is 1.
		if (isPhonePaymentFinish && Utils.counter != 1) {
			Log.d("#################", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			Message msg = new Message();
			msg.what = RequestHandler.MSG_PAYMENTFINISH_SUCCESS;
			requestHandler.sendMessage(msg);
		}
	}

	/**
	 * Stops the request thread and unbinds the service. The callback is unregistered only if the
	 * connection was made.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Quitting the looper drops any requests still queued.
		handlerThread.quit();
		System.out.println("执行了死亡函数");
		// Unbinding comes before unregistering, and the callback is removed only if the connection
		// was made. onServiceDisconnected has nulled the reference if the link was lost.
		unbindService(paymentManagerServiceConnection);
		if (paymentManagerService != null) {
			paymentManagerService
					.unregisterCallback(paymentManagerServiceCallback);
			paymentManagerService = null;
			Utils.TAG = "false";
		}

	}

	public void timerTask1() {
		// Any earlier timer is cancelled, and a new one ticks at once and then every second on its
		// own thread, posting 1 to mTimerHandler. The main thread shows count1 and decrements it.
		// From 60 that gives 61 ticks showing 60 down to 0, and the button is re-enabled at 0. At
		// the next tick count1 is -1, so it is reset to 60 and the timer stops.
		if (mTimer1 != null) {
			mTimer1.cancel();
		}

		mTimer1 = new Timer();
		mTimer1.schedule(new TimerTask() {

			@Override
			public void run() {
				if (count1 >= 0) {
					mTimerHandler.sendEmptyMessage(1);
				} else {
					count1 = 60;
					mTimer1.cancel();
				}
			}
		}, 0, 1000);

	}

	public void timerTask2() {
		// Same countdown as timerTask1, using count2 and message 2 for the overage page.
		if (mTimer2 != null) {
			mTimer2.cancel();
		}
		mTimer2 = new Timer();
		mTimer2.schedule(new TimerTask() {

			@Override
			public void run() {
				if (count2 >= 0) {
					mTimerHandler.sendEmptyMessage(2);
				} else {
					count2 = 60;
					mTimer2.cancel();
				}
			}
		}, 0, 1000);
	}

	public void timerTask3() {
		// Same countdown as timerTask1, using count3 and message 3 for the bind form.
		if (mTimer3 != null) {
			mTimer3.cancel();
		}
		mTimer3 = new Timer();
		mTimer3.schedule(new TimerTask() {

			@Override
			public void run() {
				if (count3 >= 0) {
					mTimerHandler.sendEmptyMessage(3);
				} else {
					count3 = 60;
					mTimer3.cancel();
				}
			}
		}, 0, 1000);
	}

	public Handler mExceptionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 0x0001 is sent by the confirm handlers when the agreement box is unchecked.
			case 0x0001:
				Toast.makeText(mContext, "请勾选同意协议！", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onBackPressed() {
		// For "icbc" sessions, back shows the exit dialog while current_view_index is 0. Other
		// banks get the default behavior, which finishes the Activity.
		if ((phonePaymentBankCode != null && phonePaymentBankCode
				.equalsIgnoreCase("icbc"))
				|| (bankCodeBind != null && bankCodeBind
						.equalsIgnoreCase("icbc"))) {
			switch (current_view_index) {
			case 0:
				getPhonePaymentDialog(PHONE_PAYMENT_DIALOG_EXIT, mContext);
				break;
			default:
				break;
			}
		} else {
			super.onBackPressed();
		}
	}

	// 验证码倒计时，计到0秒后可重新获取验证码
	public Handler mTimerHandler = new Handler() {
		// Runs on the main thread, so the labels and buttons can be changed directly. Each case
		// owns one counter and one page's views.
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// At zero, the get-code button is enabled again. Values from 1 to 9 get two
				// leading spaces so the label keeps the width of two-digit values.
				if (count1 <= 0) {
					tv_Timer_60S_Not_First.setText("  " + "0" + "秒");
					btn_Obtain_VerificationCode_Not_First_Not_Overage_Fund
							.setEnabled(true);
				} else if (count1 > 0 && count1 < 10) {
					tv_Timer_60S_Not_First.setText("  " + String.valueOf(count1)
							+ "秒");
				} else {
					tv_Timer_60S_Not_First.setText(String.valueOf(count1)
							+ "秒");
				}

				count1--;
				break;
			case 2:
				if (count2 <= 0) {
					tv_Timer_60S_Overage_Fund.setText("  " + "0" + "秒");
					btn_Obtain_VerificationCode_Overage_Fund.setEnabled(true);
				} else if (count2 > 0 && count2 < 10) {
					tv_Timer_60S_Overage_Fund.setText("  " + String.valueOf(count2)
							+ "秒");
				} else {
					tv_Timer_60S_Overage_Fund.setText(String.valueOf(count2)
							+ "秒");
				}

				count2--;
				break;
			case 3:
				if (count3 <= 0) {
					tv_Timer_60S.setText("  " + "0" + "秒");
					btn_Obtain_VerificationCode.setEnabled(true);
				} else if (count3 > 0 && count3 < 10) {
					tv_Timer_60S.setText("  " + String.valueOf(count3) + "秒");
				} else {
					tv_Timer_60S.setText(String.valueOf(count3) + "秒");
				}

				count3--;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public static void showUpdataDialogthis(final Context context) {
		// On OK, the session ends through the success message sent to the static requestHandler,
		// so initialize must already have run. Cancel only closes the dialog.
		AlertDialog.Builder builer = new AlertDialog.Builder(context);
		builer.setTitle("版本升级");
		builer.setMessage(Utils.INFORDESCRIPTION);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Message msg = new Message();
				msg.what = RequestHandler.MSG_PAYMENTFINISH_SUCCESS;
				requestHandler.sendMessage(msg);
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}
	private void ininmap(){
		// Runs on TimeThread and does nothing when Utils.updateLefu is set. With no extras, the
		// result stays the empty string, not null, so intent parsing is skipped but initialize and
		// the welcome screen still run.
		if (!Utils.updateLefu) {
			String phone_payment_result = "";
			try {
				phone_payment_result = onCreateIntent.getExtras().getString(
						"phone_payment_result");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (phone_payment_result == null) {
				packageName = onCreateIntent.getStringExtra("packageName");
				onCreateIntent.getStringExtra("applicationName");
				onCreateIntent.getStringExtra("productName");
				price = onCreateIntent.getStringExtra("price");
				onCreateIntent.getStringExtra("manufacture");
				order = onCreateIntent.getStringExtra("order");
				// The order string is split on "&". The first part must contain "?" and "=", and
				// the text after the "=" becomes the client id: "x?clientId=42" gives "42". The
				// other parts are matched by substring, and the -1 split limit keeps an empty
				// value after "=" as "".
				String[] b = order.split("&");
				Configuration.CLIENT_ID_CONFIG = b[0].split("\\?")[1].split("=")[1];
				for (int i = 0; i < b.length; i++) {
					if (b[i].contains("userIdIdentity")) {
						Configuration.User_Id_Entility = (b[i].split("=", -1)[1]);
						System.out.println("此时的userId为----》"+ Configuration.User_Id_Entility);
					}
					if (b[i].contains("tradeProcess")) {
						Configuration.Business_Code = b[i].split("=", -1)[1];
						System.out.println("此时的business code为--》"
								+ Configuration.Business_Code);
					}
					if (b[i].contains("totalPrice")) {
						Configuration.MONEY = b[i].split("=")[1];
						System.out.println("此时的钱为---》" + Configuration.MONEY);
					}
				}
				remark = onCreateIntent.getStringExtra("remark");
				System.out.println("此时的remark---》" + remark);
				// Logo keys are bare bank codes, the part after any "_" prefix. Name keys are
				// matched against the code as received, so "tft_cmb" is listed there with its
				// prefix. "ctb" reuses the comm logo.
				bankcard_logo_map = new HashMap<String, Integer>();
				bankcard_logo_map.put("abc",
						R.drawable.abc);
				bankcard_logo_map.put("boc",
						R.drawable.boc);
				bankcard_logo_map.put("ccb",
						R.drawable.ccb);
				bankcard_logo_map.put("cib",
						R.drawable.cib);
				bankcard_logo_map.put("cmb",
						R.drawable.cmb);
				bankcard_logo_map.put("comm",
						R.drawable.comm);
				bankcard_logo_map.put("hxb",
						R.drawable.hxb);
				bankcard_logo_map.put("icbc",
						R.drawable.icbc);
				bankcard_logo_map.put("ceb",
						R.drawable.ceb);
				bankcard_logo_map.put("cmsb",
						R.drawable.cmsb);
				bankcard_logo_map.put("pingan",
						R.drawable.pingan);
				bankcard_logo_map.put("cncb",
						R.drawable.cncb);
				bankcard_logo_map.put("psbc",
						R.drawable.psbc);
				bankcard_logo_map.put("bb",
						R.drawable.bb);
				bankcard_logo_map.put("cgb",
						R.drawable.cgb);
				bankcard_logo_map.put("ctb",
						R.drawable.comm);
				bankcard_logo_map.put("spdb",
						R.drawable.spdb);
				bankcard_logo_map.put("sb",
						R.drawable.sb);
				bankname_map.put("abc", "中国农业银行");
				bankname_map.put("boc", "中国银行");
				bankname_map.put("ccb", "中国建设银行");
				bankname_map.put("cib", "兴业银行");
				bankname_map.put("tft_cmb", "招商银行");
				bankname_map.put("ctb", "交通银行");
				bankname_map.put("hxb", "华夏银行");
				bankname_map.put("icbc", "中国工商银行");
				bankname_map.put("cmsb", "民生银行");
				bankname_map.put("ceb", "光大银行");
				bankname_map.put("pingan", "平安银行");
				bankname_map.put("cncb", "中信银行");
				bankname_map.put("psbc",
						"中国邮政储蓄银行");
				bankname_map.put("bb", "北京银行");
				bankname_map.put("cgb", "广发银行");
				bankname_map.put("spdb", "浦发银行");
				bankname_map.put("sb", "上海银行");
			}
			System.out.println("此时的order为----》" + order);
			// Binding starts only after the maps are filled, because the screens built from
			// service replies look up logos and names in them. Message 322 then builds the welcome
			// screen on the main thread.
			initialize();
			myHandler.sendEmptyMessage(322);
		}

	}



	public void update() {
		// Runs on UpdateThread. It posts to the version URL with a 5-second connect timeout, and
		// getServerVersion turns the reply into "version&url&forced&description".
		try {
			URL url = new URL(Utils.lefuAPKVisionPath);
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			InputStream is = conn.getInputStream();
			String strInfor = getServerVersion(is); // 服务器端返回的版本信息xml
			is.close();
			conn.disconnect();
			if (strInfor.split("&")[0].equals(Utils
					.getVersionName(getApplicationContext()))) {
				System.out.println("正常");
			}
			// Field 2, the forced version, is compared first. If it is above the app version, the
			// non-cancelable dialog 1211 ends the session. Otherwise, a newer field 0 gives a
			// notice unless ISBACK was set, and then ISBACK is only cleared. With app "1.2" and
			// reply "1.3&u&1.1&d", 1.1 is not above 1.2 but 1.3 is, so the notice shows.
			if (Float.parseFloat(strInfor.split("&")[2]) > Float
					.parseFloat(Utils.getVersionName(getApplicationContext()))) {
				Utils.ISBACK=true;
				myHandler.sendEmptyMessage(1211);
			} else if (Float.parseFloat(strInfor.split("&")[0]) > Float
					.parseFloat(Utils.getVersionName(getApplicationContext()))) {
				if (Utils.ISBACK) {
					Utils.ISBACK = false;
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "发现新版本，请及时更新",
									Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		} catch (Exception e) {
			// Any failure, including a version that cannot be parsed as a float, clears
			// Utils.updateLefu and posts 3, which myHandler has no case for.
			System.out.println("抛出了版本信息检查异常");
			Message msg = new Message();
			Utils.updateLefu=false;
			msg.what = 3;
			myHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// 11 is the "icbc" code-sent notice from the callback, and 322 is the welcome
				// screen. 1211 is the forced-update dialog, whose OK ends the session as a failure
				// and which cannot be dismissed any other way.
				case 11:
					Toast.makeText(getApplicationContext(),"短信验证码已下发，请注意查收",Toast.LENGTH_SHORT).show();
					break;
				case 15:
					Toast.makeText(getApplicationContext(), "请检查输入信息是否正确", Toast.LENGTH_SHORT)
							.show();
					break;
				case 201:
					mPop1.dismiss();
					Toast.makeText(getApplicationContext(), "注册成功，请登陆进行支付", Toast.LENGTH_LONG).show();
					break;
				case 203:
					Toast.makeText(getApplicationContext(), "请检查输入信息是否正确，请重新输入",
							Toast.LENGTH_SHORT).show();
					break;
				case 322:
					addView(Utils.PHONE_VIEW_INIT);
					break;
				case 1211:
					AlertDialog.Builder builer = new AlertDialog.Builder(PaymentActivity.this);
					builer.setTitle("强制更新");
					builer.setMessage("版本太低，请更新到最新版本，否则无法继续支付");
					builer.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									final Message msg = new Message();
									msg.what = RequestHandler.MSG_PAYMENTFINISH;
									requestHandler.sendMessage(msg);
								}
							});
					builer.setCancelable(false);
					AlertDialog dialog = builer.create();
					dialog.show();
					break;
				default:
					break;
			}
		}
	};

	Handler lefuUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Maps update results to notices. Utils.UPDATA_CLIENT opens the static update dialog
			// with the application context.
			switch (msg.what) {
			case Utils.UPDATA_CLIENT:
				showUpdataDialogthis(getApplicationContext());
				break;
			case Utils.GET_UNDATAINFO_ERROR:
				Toast.makeText(currentActivityContext, "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
				break;
			case Utils.DOWN_ERROR:
				Toast.makeText(currentActivityContext, "下载新版本失败", Toast.LENGTH_LONG).show();
				break;
			case Utils.UPDATA_CLIENT1:
				Toast.makeText(getApplicationContext(), "检测到新的版本，请进行更新", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	class UpdateThread extends Thread {
		@Override
		public void run() {
			// Runs the version check off the main thread, because update makes a blocking network
			// call.
			super.run();
			update();
		}
	}

	public String getServerVersion(InputStream inputStream) {
		// Reads the text of the Version, Url, ForcedVersion and Description tags, and a later tag
		// of the same name overwrites an earlier one. A missing tag stays "", so
		// "<Version>1.3</Version><Url>u</Url>" gives "1.3&u&&". A parse error stops reading and
		// returns what was read so far.
		String strversion = "";
		String sumapay_apk_url = "";
		String strForcedUpdate = "";
		String desCript = "";
		XmlPullParser parser = Xml.newPullParser(); //得到一个解析器
		try {
			parser.setInput(inputStream, "UTF-8");
			int evenType = parser.getEventType(); // 得到当前事件类型
			while (evenType != XmlPullParser.END_DOCUMENT) {
				// 解析起始标签
				switch (evenType) {
				case XmlPullParser.START_TAG:
					// parser.getName就是得到标签名
					if (parser.getName().equals("Version")) {
						try {
							strversion = parser.nextText(); // 现在得到内容
							System.out.println("此时的version--->"
									+ strversion);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (parser.getName().equals("Url")) {
						try {
							String strUrl = null;
							strUrl = parser.nextText();
							System.out.println("此时的strUrl--->" + strUrl);
							sumapay_apk_url = strUrl;
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
					else if (parser.getName().equals("ForcedVersion")) {
					try {
						strForcedUpdate = parser.nextText(); // 现在得到内容
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else if (parser.getName().equals("Description")) {
					try {
						desCript = parser.nextText(); // 现在得到内容
						// The description is also stored for showUpdataDialogthis to display.
						Utils.INFORDESCRIPTION = desCript;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
				default:
					break;
				}
				try {
					evenType = parser.next();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return strversion + "&" + sumapay_apk_url + "&" + strForcedUpdate + "&" + desCript;
	}

	public void DialogString(int str, int strContent) {
		// Shows a bank-specific notice before binding. OK opens the bind form, and cancel leaves
		// the user on the grid.
		new AlertDialog.Builder(PaymentActivity.this)
		.setTitle(str)
		.setMessage(strContent)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				addView(Utils.PHONE_PAYMENT_BANKCARD_BIND);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {

			}
		}).create().show();
	}
	// 银行卡列表的点击监听，部分银行先弹出提示对话框
	class BankCardsItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The position indexes the code list of the current card type, which is correct only
			// while the grid shows that type's adapter. The tab listeners change both together.
			// Some codes first show a notice through DialogString, and all others go straight to
			// the bind form.
			if (phonePaymentCardType.equals(Utils.PHONE_CARD_TYPE_DEBITCARD)) {
				phonePaymentBankCode = bankCodeDebitCardArrayList.get(arg2);

				if (phonePaymentBankCode.equals("icbc")) {
					DialogString(R.string.titleicbc, R.string.titleicbccontent);
				} else if (phonePaymentBankCode.equals("tft_cib")) {
					DialogString(R.string.titlecib, R.string.titlecibcontent);
				} else if (phonePaymentBankCode.equals("tft_abc")) {
					DialogString(R.string.titleabc, R.string.titleabccontent);
				} else if (phonePaymentBankCode.equals("ceb")) {
					DialogString(R.string.titleceb, R.string.titlecebcontent);
				} else if (phonePaymentBankCode.equals("tft_pingan")) {
					DialogString(R.string.titlepingan, R.string.titlepingancontent);
				} else {
					addView(Utils.PHONE_PAYMENT_BANKCARD_BIND);
				}
			} else if (phonePaymentCardType.equals(Utils.PHONE_CARD_TYPE_CREDITCARD)) {
				phonePaymentBankCode = bankCodeCreditCardArrayList.get(arg2);
				if (phonePaymentBankCode.equals("icbc")) {
					DialogString(R.string.titleicbc, R.string.titleicbccontent);
				} else if (phonePaymentBankCode.equals("tft_abc")) {
					DialogString(R.string.titleabc, R.string.titleabccontent);
				} else if (phonePaymentBankCode.equals("tft_cib")) {
					DialogString(R.string.titlecib, R.string.titlecibcontent);
				} else if (phonePaymentBankCode.equals("ceb")) {
					DialogString(R.string.titleceb, R.string.titlecebcontent);
				} else if (phonePaymentBankCode.equals("tft_pingan")) {
					DialogString(R.string.titlepingan, R.string.titlepingancontent);
				} else {
					addView(Utils.PHONE_PAYMENT_BANKCARD_BIND);
				}
			}
		}
	}

	class TimeThread extends Thread {
		@Override
		public void run() {
			// Runs ininmap off the main thread. Its view work happens later, through the handlers
			// it posts to.
			super.run();
			ininmap();
		}
	}

	class MyThread extends Thread {
		int k = 0;

		@Override
		public void run() {
			super.run();
			// The loop body runs once, because k reaches 1 on the first pass. It sleeps about 10
			// ms and then posts 132, which myHandler has no case for.
			do {
				k++;
				try {
					sleep(10L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (k != 1);
			myHandler.sendEmptyMessage(132);
		}
	}
}
