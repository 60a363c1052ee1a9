/*
 * Runs an Android service that hands payment orders to PaymentActivity and relays the outcome of
 * each server exchange to registered client callbacks. Remote clients bind through the
 * IPaymentManagerService stub and in-process clients through LocalPaymentManagerServiceBinder;
 * either kind registers an IPaymentManagerServiceCallback keyed by package name. Each phone*
 * method sends a request object through the shared CommunicationManager, turns its result code or
 * exception into a PaymentEvent, and passes it to postPaymentEvent, which broadcasts it to the
 * callbacks. The static paymentEventErrorMessage and paymentEventResultString and the flag
 * PaymentEvent.isPhonePaymentFinish carry state between calls, so phonePaymentFinishCallBack
 * reports whatever earlier steps left there.
 */
package com.torsazo.android.payment;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.torsazo.android.communication.xml.CommunicationException;
import com.torsazo.android.communication.xml.CommunicationManager;
import com.torsazo.android.communication.xml.CommunicationManagerImpl;
import com.torsazo.android.communication.xml.PhoneConductPayment;
import com.torsazo.android.communication.xml.PhoneConductPaymentSecond;
import com.torsazo.android.communication.xml.PhoneCreateOrder;
import com.torsazo.android.communication.xml.PhoneGetBankCardList;
import com.torsazo.android.communication.xml.PhoneGetBindBankCardInfo;
import com.torsazo.android.communication.xml.PhoneGetSMSVerificationCode;
import com.torsazo.android.communication.xml.PhoneQueryBankCardRegister;
import com.torsazo.android.util.Utils;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class PaymentManagerService extends Service {
	private static final String TAG = "PaymentManagerService";

	protected boolean accountManagerServiceBinded;

	/**
	 * Static and shared by every instance: written by the phone* methods on failure and read back
	 * by phonePaymentFinishCallBack. A failure whose code is not mapped can leave an older message
	 * here.
	 */
	public static String paymentEventErrorMessage;
	/**
	 * Written on a successful conduct payment or SMS request and reported later by
	 * phonePaymentFinishCallBack on success, so it holds whichever of those succeeded last.
	 */
	public static String paymentEventResultString;
	/**
	 * Result code of the most recent exchange; 0 means success. Some methods store the
	 * CommunicationException code, or -1 for any other exception, while others leave it unchanged
	 * on exceptions.
	 */
	public int communicateResult;

	/**
	 * Cookie of each entry is the package name given to registerCallback; postPaymentEvent reads
	 * it back to filter recipients. The list drops callbacks whose process has died.
	 */
	final RemoteCallbackList<IPaymentManagerServiceCallback> paymentManagerServiceCallbacks = new RemoteCallbackList<IPaymentManagerServiceCallback>();

	static final String ACTION_ACCESS_ACCOUNTS_LOCALLY = "com.torsazo.android.account.ACCESS_ACCOUNTS_LOCALLY";

	static final String ACTION_ACCESS_PAYMENT = "com.torsazo.android.payment.ACCESS_PAYMENT";

	/**
	 * Binding with this action returns the in-process binder from onBind instead of the remote
	 * stub.
	 */
	public static final String ACTION_ACCESS_PAYMENT_LOCALLY = "com.torsazo.android.payment.ACCESS_PAYMENT_LOCALLY";

	private final IBinder localPaymentManagerServiceBinder = new LocalPaymentManagerServiceBinder();

	private final HandlerThread handlerThread = new HandlerThread(
			"PaymentManagerService-HT");

	private static final int MAX_PERMITS_AVAILABLE = 256;
	/**
	 * Fair semaphore whose permits are all taken in onCreate.
	 */
	private final Semaphore semaphore = new Semaphore(MAX_PERMITS_AVAILABLE,
			true);
	private CommunicationManager communicationManager;
	/**
	 * Last server error code from a failed conduct payment, kept for the message mapping.
	 */
	private int ErrorCode;

	@Override
	public void onCreate() {
		Log.v(TAG, "onCreate(), called here.");

		// HandlerThread.getLooper returns null for a thread that has not started, so start must
		// come before the handler is built.
		handlerThread.start();
		new RequestHandler(handlerThread.getLooper());

		// All permits are free when the service is created, so this takes every one of them at
		// once without waiting.
		semaphore.acquireUninterruptibly(MAX_PERMITS_AVAILABLE);
		// One shared communication manager performs every server exchange for the phone* methods.
		communicationManager = CommunicationManagerImpl.getInstance();
	}

	/**
	 * Returns false on a null package name or callback; otherwise registers with packageName as
	 * the cookie and returns true. The broadcast loop before registering only logs the cookies
	 * already present.
	 */
	public boolean registerCallback(String packageName,
			IPaymentManagerServiceCallback callback) {
		System.out.println("执行了registerCallback");
		Log.v(TAG, "registerCallback(), callback=" + callback);

		if (packageName == null || callback == null) {
			return false;
		}

		IBinder binder = callback.asBinder();
		Log.v(TAG, "registerCallback(), binder=" + binder);

		// Every beginBroadcast must be matched by finishBroadcast before the next one;
		// RemoteCallbackList rejects a second begin while one is active, which is why
		// postPaymentEvent and this method both close theirs.
		int n = paymentManagerServiceCallbacks.beginBroadcast();
		Log.v(TAG, "sendPaymentEvent(), n=" + n);
		System.out.println("此时的的n为----》" + n);

		for (int i = 0; i < n; ++i) {
			String cookie = (String) paymentManagerServiceCallbacks
					.getBroadcastCookie(i);
			Log.v(TAG, "postPaymentEvent(), cookie=" + cookie);

		}
		paymentManagerServiceCallbacks.finishBroadcast();

		// The package name becomes the broadcast cookie that postPaymentEvent compares against the
		// SDK cookie.
		paymentManagerServiceCallbacks.register(callback, packageName);

		return true;
	}

	/**
	 * Returns true for any non-null callback, whether or not it was registered; false only for
	 * null.
	 */
	public boolean unregisterCallback(IPaymentManagerServiceCallback callback) {
		Log.v(TAG, "unregisterCallback(), callback=" + callback);

		boolean result;

		if (callback != null) {
			paymentManagerServiceCallbacks.unregister(callback);

			result = true;
		} else {
			result = false;
		}

		return result;
	}

	private Intent intent;

	/**
	 * Returns -1 when packageName or order is null or price is negative, e.g. price -0.5; a price
	 * of 0 passes. Otherwise it starts PaymentActivity with the order in extras and returns 0 at
	 * once; the payment outcome arrives later through the callbacks, not through this return
	 * value.
	 */
	public int pay(String packageName, String applicationName,
			String productName, String iconUrl, float price,
			String manufacture, HashMap<?, ?> others, String order,
			String remark) {
		int result;

		if (packageName == null || price < 0.0f || order == null) {
			result = -1;
		} else {
			// Hand the order over to PaymentActivity.
			intent = new Intent(getApplicationContext(), PaymentActivity.class);
			// A Service is not an Activity context, so startActivity needs FLAG_ACTIVITY_NEW_TASK
			// here or Android refuses to start the activity.
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("packageName", packageName);
			intent.putExtra("applicationName", applicationName);
			intent.putExtra("productName", productName);
			intent.putExtra("price", price);
			intent.putExtra("manufacture", manufacture);
			intent.putExtra("others", others);
			intent.putExtra("order", order);
			intent.putExtra("remark", remark);
			startActivity(intent);

			result = 0;
		}

		return result;
	}

	/**
	 * Only a null order is rejected, so packageName may be null. The name, product, price and
	 * manufacturer extras are fixed literals and no others map is sent.
	 */
	public int pay(String packageName, String order, String remark) {
		int result;

		if (order == null) {
			result = -1;
		} else {
			// Hand the order over to PaymentActivity.
			intent = new Intent(getApplicationContext(), PaymentActivity.class);
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("packageName", packageName);
			intent.putExtra("applicationName", "applicationName");
			intent.putExtra("productName", "productName");
			intent.putExtra("price", 0.01);
			intent.putExtra("manufacture", "manufacture");
			intent.putExtra("order", order);
			intent.putExtra("remark", remark);
			startActivity(intent);

			result = 0;
		}

		return result;
	}

	/**
	 * Same checks and return values as the long pay, but also puts iconUrl into the extras and
	 * builds a local Intent rather than reusing the intent field.
	 */
	public int recharge(String packageName, String applicationName,
			String productName, String iconUrl, float price,
			String manufacture, HashMap<?, ?> others, String order,
			String remark) {
		int result;

		if (packageName == null || price < 0.0f || order == null) {
			result = -1;
		} else {
			// Hand the order over to PaymentActivity.
			Intent intent = new Intent(getApplicationContext(),
					PaymentActivity.class);
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("packageName", packageName);
			intent.putExtra("applicationName", applicationName);
			intent.putExtra("productName", productName);
			intent.putExtra("iconUrl", iconUrl);
			intent.putExtra("price", price);
			intent.putExtra("manufacture", manufacture);
			intent.putExtra("others", others);
			intent.putExtra("order", order);
			intent.putExtra("remark", remark);
			startActivity(intent);

			result = 0;
		}

		return result;
	}

	/**
	 * Sends the second conduct step and posts PHONE_ACTION_PAYMENT_SECOND. A result of 0 posts
	 * success. Otherwise the server's own message is used when it sent one, else the error code is
	 * mapped to a fixed message; for example an empty message with code 98 yields the
	 * order-expired text. A code outside the switch keeps the previous static message.
	 */
	public void phoneConductPaymentSecond(String packageName,
			PhoneConductPaymentSecond phoneConductPaymentSecond) {
		PaymentEvent paymentEvent;
		try {
			communicationManager.communicate(phoneConductPaymentSecond);

			communicateResult = phoneConductPaymentSecond.getResult();
			Log.v(TAG, "phoneConductPaymentSecond(), result="
					+ communicateResult);

			if (communicateResult == 0) {
				paymentEvent = new PaymentEvent(null, null,
						PaymentEvent.PHONE_ACTION_PAYMENT_SECOND, PaymentEvent.RESULT_SUCCEEDED);

			} else {
				paymentEvent = new PaymentEvent(null, null,
						PaymentEvent.PHONE_ACTION_PAYMENT_SECOND, PaymentEvent.RESULT_FAILED);
				String phoneErrorMessage = phoneConductPaymentSecond.errorMessage;
				// Only a message the server actually filled in wins over the code mapping.
				if (phoneErrorMessage.equalsIgnoreCase("") == false) {
					paymentEvent.errorMessage = phoneConductPaymentSecond.errorMessage;
					paymentEventErrorMessage = paymentEvent.errorMessage;
				} else {
					ErrorCode = phoneConductPaymentSecond.getErrorCode();
					// The switch only assigns the static field; the event copies it afterwards, so
					// both end up with the same text.
					switch (ErrorCode) {
					case 9999:
						// 支付系统内部异常
						paymentEventErrorMessage = "支付系统内部异常!";
						break;
					case 9902:
						// 拒绝服务
						paymentEventErrorMessage = "拒绝服务!";
						break;
					case 9900:
						// 系统处理异常
						paymentEventErrorMessage = "系统处理异常!";
						break;
					case 9901:
						// 系统不支持此业务
						paymentEventErrorMessage = "系统不支持此业务!";
						break;
					case 99:
						// 更新订单状态失败
						paymentEventErrorMessage = "更新订单状态失败!";
						break;
					case 39:
						// 工银E支付绑定失败
						paymentEventErrorMessage = "工银E支付绑定失败!";
						break;
					case 36:
						// 支付失败，请联系客服人员
						paymentEventErrorMessage = "支付失败,请联系客服人员!";
						break;
					case 98:
						// 该订单已过期,无法继续支付;
						paymentEventErrorMessage = "该订单已过期,无法继续支付!";
						break;
					case 69:
						// 查询工银E绑定信息失败
						paymentEventErrorMessage = "查询工银E绑定信息失败！";
						break;
					}
					paymentEvent.errorMessage = paymentEventErrorMessage;
				}
			}
		} catch (CommunicationException e) {
			// Communication failures carry the transaction id and RESULT_COMMUNICATION_FAILED; any
			// other exception (below) posts RESULT_FAILED. Both store the exception message in the
			// static field for later reporting.
			e.printStackTrace();

			paymentEvent = new PaymentEvent(null,
					phoneConductPaymentSecond.getTransactionId(),
					PaymentEvent.PHONE_ACTION_PAYMENT_SECOND, PaymentEvent.RESULT_COMMUNICATION_FAILED);
			paymentEvent.errorMessage = e.getMessage();
			paymentEventErrorMessage = paymentEvent.errorMessage;
		} catch (Exception e) {
			e.printStackTrace();

			paymentEvent = new PaymentEvent(null,
					phoneConductPaymentSecond.getTransactionId(),
					PaymentEvent.PHONE_ACTION_PAYMENT_SECOND, PaymentEvent.RESULT_FAILED);
			paymentEvent.errorMessage = e.getMessage();
			paymentEventErrorMessage = paymentEvent.errorMessage;
		}

		// Every branch above has built an event, so a result is always posted.
		postPaymentEvent(packageName, paymentEvent);
	}

	/**
	 * Posts PHONE_ACTION_PAYMENT_FINISH. When isPhonePaymentFinish is true it reports success with
	 * the stored result string or failure with the stored error message. When false it posts a
	 * failure whose message depends on Utils.PAYTAG, then sets the flag so this event also reaches
	 * the SDK-cookie callback.
	 */
	public void phonePaymentFinishCallBack(String packageName,
			boolean isPaymentSuccess) {
		System.out.println("此时的包名为----》" + packageName);
		PaymentEvent paymentEvent = null;
		try {
			if (PaymentEvent.isPhonePaymentFinish == true) {
				if (isPaymentSuccess) {// 支付成功
					paymentEvent = new PaymentEvent(null, null,
							PaymentEvent.PHONE_ACTION_PAYMENT_FINISH, PaymentEvent.RESULT_SUCCEEDED);
					paymentEvent.resultString = paymentEventResultString;
					System.out.println("支付成功了----》paymentEventResultString数据为"
							+ paymentEventResultString);

				} else {
					// 支付失败
					paymentEvent = new PaymentEvent(null, null,
							PaymentEvent.PHONE_ACTION_PAYMENT_FINISH, PaymentEvent.RESULT_FAILED);
					paymentEvent.errorMessage = paymentEventErrorMessage;
					System.out.println("支付失败了----》paymentEventResultString数据为"
							+ paymentEventResultString);
				}
			} else {
				paymentEvent = new PaymentEvent(null, null,
						PaymentEvent.PHONE_ACTION_PAYMENT_FINISH, PaymentEvent.RESULT_FAILED);
				// A PAYTAG of "order" selects the server-error message and clears the tag, so the
				// next unfinished call falls through to the user-cancelled message.
				if (Utils.PAYTAG.equals("order")) {
					paymentEvent.errorMessage = "服务器异常，请稍候再试！";
					Utils.PAYTAG = "";
				} else {
					paymentEvent.errorMessage = "用户已取消支付！";
				}
				// Setting the flag before posting lets the SDK-cookie callback receive this event;
				// postPaymentEvent clears it again after the broadcast.
				PaymentEvent.isPhonePaymentFinish = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "Action:" + paymentEvent.getAction());
		System.out.println("Action:" + paymentEvent.getAction());
		postPaymentEvent(packageName, paymentEvent);
	}

	/**
	 * Queries bound card information and posts success only for result 0. A CommunicationException
	 * stores its code in communicateResult and posts RESULT_COMMUNICATION_FAILED; any other
	 * exception stores -1 and posts RESULT_UNKNOWN. No error message is attached in any branch.
	 */
	public void phoneGetBindBankCardInfo_Not_Overage_Fund(String packageName,
			PhoneGetBindBankCardInfo phoneGetBindBankCardInfo) {
		PaymentEvent paymentEvent;
		try {
			communicationManager.communicate(phoneGetBindBankCardInfo);

			Log.v(TAG, "conductPayment(), result="
					+ phoneGetBindBankCardInfo.getResult());

			communicateResult = phoneGetBindBankCardInfo.getResult();
			if (communicateResult == 0) {
				paymentEvent = new PaymentEvent(null, null,
						PaymentEvent.PHONE_ACTION_GETBINDBANKCARDINFO_NOT_OVERAGE_FUND, PaymentEvent.RESULT_SUCCEEDED);

			} else {
				paymentEvent = new PaymentEvent(null, null,
						PaymentEvent.PHONE_ACTION_GETBINDBANKCARDINFO_NOT_OVERAGE_FUND, PaymentEvent.RESULT_FAILED);
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
			communicateResult = e.getCode();

			paymentEvent = new PaymentEvent(null, null,
					PaymentEvent.PHONE_ACTION_GETBINDBANKCARDINFO_NOT_OVERAGE_FUND, PaymentEvent.RESULT_COMMUNICATION_FAILED);

		} catch (Exception e) {
			e.printStackTrace();
			communicateResult = -1;

			paymentEvent = new PaymentEvent(null, null,
					PaymentEvent.PHONE_ACTION_GETBINDBANKCARDINFO_NOT_OVERAGE_FUND, PaymentEvent.RESULT_UNKNOWN);

		}

		postPaymentEvent(packageName, paymentEvent);
	}

	/**
	 * Identical to the method above except that the event carries the OVERAGE_FUND action, letting
	 * callbacks tell the two queries apart.
	 */
	public void phoneGetBindBankCardInfo_Overage_Fund(String packageName,
			PhoneGetBindBankCardInfo phoneGetBindBankCardInfo) {
		PaymentEvent paymentEvent;
		try {
			communicationManager.communicate(phoneGetBindBankCardInfo);

			Log.v(TAG, "conductPayment(), result="
					+ phoneGetBindBankCardInfo.getResult());

			communicateResult = phoneGetBindBankCardInfo.getResult();
			if (communicateResult == 0) {
				paymentEvent = new PaymentEvent(null, null,
						PaymentEvent.PHONE_ACTION_GETBINDBANKCARDINFO_OVERAGE_FUND, PaymentEvent.RESULT_SUCCEEDED);

			} else {
				paymentEvent = new PaymentEvent(null, null,
						PaymentEvent.PHONE_ACTION_GETBINDBANKCARDINFO_OVERAGE_FUND, PaymentEvent.RESULT_FAILED);
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
			communicateResult = e.getCode();

			paymentEvent = new PaymentEvent(null, null,
					PaymentEvent.PHONE_ACTION_GETBINDBANKCARDINFO_OVERAGE_FUND, PaymentEvent.RESULT_COMMUNICATION_FAILED);
		} catch (Exception e) {
			e.printStackTrace();
			communicateResult = -1;

			paymentEvent = new PaymentEvent(null, null,
					PaymentEvent.PHONE_ACTION_GETBINDBANKCARDINFO_OVERAGE_FUND, PaymentEvent.RESULT_UNKNOWN);

		}

		postPaymentEvent(packageName, paymentEvent);
	}

	/**
	 * Creates the order on the server and posts PHONE_ACTION_ORDER_SHOW. On failure the server's
	 * message is stored first and replaced by the code mapping only when it is empty.
	 */
	public void phoneCreateOrder(String packageName,
			PhoneCreateOrder phoneCreateOrder) {
		PaymentEvent paymentEvent;
		try {
			System.out.println("创建支付订单---》成功");
			communicationManager.communicate(phoneCreateOrder);
			communicateResult = phoneCreateOrder.getResult();
			Log.v(TAG, "conductPayment(), result=" + communicateResult);

			if (communicateResult == 0) {
				System.out.println("创建支付订单---》成功");
				paymentEvent = new PaymentEvent(null, null,
						PaymentEvent.PHONE_ACTION_ORDER_SHOW, PaymentEvent.RESULT_SUCCEEDED);
			} else {
				System.out.println("创建支付订单---》失败");
				paymentEvent = new PaymentEvent(null, null,
						PaymentEvent.PHONE_ACTION_ORDER_SHOW, PaymentEvent.RESULT_FAILED);
				String networkErrorMessage = phoneCreateOrder.errorMessage;
				// Assigned before the switch, so an empty server message with an unmapped code
				// leaves the error empty here, whereas the conduct methods keep the older message
				// in that case.
				paymentEventErrorMessage = networkErrorMessage;
				if (networkErrorMessage.equalsIgnoreCase("") == true) {
					int errorCode = phoneCreateOrder.getErrorCode();
					switch (errorCode) {
					case 9999:
						// 支付系统内部异常
						paymentEventErrorMessage = "支付系统内部异常!";
						break;
					case 9902:
						// 拒绝服务
						paymentEventErrorMessage = "拒绝服务!";
						break;
					case 9900:
						// 系统处理异常
						paymentEventErrorMessage = "系统处理异常!";
						break;
					case 9901:
						// 系统不支持此业务
						paymentEventErrorMessage = "系统不支持此业务!";
						break;
					case 99:
						// 更新订单状态失败
						paymentEventErrorMessage = "更新订单状态失败!";
						break;
					case 39:
						// 工银E支付绑定失败
						paymentEventErrorMessage = "工银E支付绑定失败!";
						break;
					case 36:
						// 支付失败，请联系客服人员
						paymentEventErrorMessage = "支付失败,请联系客服人员!";
						break;
					case 98:
						// 该订单已过期,无法继续支付;
						paymentEventErrorMessage = "该订单已过期,无法继续支付!";
						break;
					case 69:
						// 查询工银E绑定信息失败
						paymentEventErrorMessage = "查询工银E绑定信息失败！";
						break;
					}
				}

				paymentEvent.errorMessage = paymentEventErrorMessage;
			}
		} catch (CommunicationException e) {
			System.out.println("进入了catch里面");
			e.printStackTrace();

			paymentEvent = new PaymentEvent(null, null,
					PaymentEvent.PHONE_ACTION_ORDER_SHOW, PaymentEvent.RESULT_COMMUNICATION_FAILED);
			// Unlike the conduct methods, this event carries no transaction id.
			paymentEvent.errorMessage = e.getMessage();
			paymentEventErrorMessage = paymentEvent.errorMessage;
		} catch (Exception e) {
			e.printStackTrace();

			paymentEvent = new PaymentEvent(null, null,
					PaymentEvent.PHONE_ACTION_ORDER_SHOW, PaymentEvent.RESULT_FAILED);
			paymentEvent.errorMessage = e.getMessage();
			paymentEventErrorMessage = paymentEvent.errorMessage;
		}

		postPaymentEvent(packageName, paymentEvent);
	}

	/**
	 * Requests an SMS verification code. Success also sets the static result string to a
	 * confirmation text, which phonePaymentFinishCallBack reports unless a later conduct payment
	 * overwrites it. Failure copies getErrorMessage into the event and the static field. Exception
	 * handling follows the bound-card queries: the exception code or -1, with
	 * RESULT_COMMUNICATION_FAILED or RESULT_UNKNOWN.
	 */
	public void phoneGetSMSVerificationCode(String packageName,
			PhoneGetSMSVerificationCode phoneGetSMSVerificationCode) {
		PaymentEvent paymentEvent;
		try {
			communicationManager.communicate(phoneGetSMSVerificationCode);
			communicateResult = phoneGetSMSVerificationCode.getResult();
			Log.v(TAG, "conductPayment(), result=" + communicateResult);

			if (communicateResult == 0) {
				paymentEvent = new PaymentEvent(null, null,
						PaymentEvent.PHONE_ACTION_GetSMSVerificationCode, PaymentEvent.RESULT_SUCCEEDED);
				paymentEventResultString = "短信已下发到你的手机，请注意查收！";
			} else {
				paymentEvent = new PaymentEvent(null, null,
						PaymentEvent.PHONE_ACTION_GetSMSVerificationCode, PaymentEvent.RESULT_FAILED);
				paymentEvent.errorMessage = phoneGetSMSVerificationCode
						.getErrorMessage();
				paymentEventErrorMessage = paymentEvent.errorMessage;
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
			communicateResult = e.getCode();

			paymentEvent = new PaymentEvent(null, null,
					PaymentEvent.PHONE_ACTION_GetSMSVerificationCode, PaymentEvent.RESULT_COMMUNICATION_FAILED);
		} catch (Exception e) {
			e.printStackTrace();
			communicateResult = -1;

			paymentEvent = new PaymentEvent(null, null,
					PaymentEvent.PHONE_ACTION_GetSMSVerificationCode, PaymentEvent.RESULT_UNKNOWN);

		}

		postPaymentEvent(packageName, paymentEvent);
	}

	/**
	 * Posts the credit-card list result: result 0 maps to success and anything else to failure,
	 * with no error message. Exceptions choose the result constant but leave communicateResult as
	 * it was.
	 */
	public void phoneGetBankCardList_CreditCard(String packageName,
			PhoneGetBankCardList phoneGetBankCardList) {
		PaymentEvent paymentEvent = null;
		try {
			communicationManager.communicate(phoneGetBankCardList);

			communicateResult = phoneGetBankCardList.getResult();

			Log.v(TAG, "conductPayment(), result=" + communicateResult);

			paymentEvent = new PaymentEvent(null, null,
					PaymentEvent.PHONE_ACTION_GETBANKCARDLIST_CREDITCARD, communicateResult == 0
							? PaymentEvent.RESULT_SUCCEEDED : PaymentEvent.RESULT_FAILED);
		} catch (CommunicationException e) {
			e.printStackTrace();
			paymentEvent = new PaymentEvent(null, null,
					PaymentEvent.PHONE_ACTION_GETBANKCARDLIST_CREDITCARD, PaymentEvent.RESULT_COMMUNICATION_FAILED);
		} catch (Exception e) {
			e.printStackTrace();
			paymentEvent = new PaymentEvent(null, null,
					PaymentEvent.PHONE_ACTION_GETBANKCARDLIST_CREDITCARD, PaymentEvent.RESULT_UNKNOWN);
		}

		postPaymentEvent(packageName, paymentEvent);
	}

	/**
	 * Same handling as the credit-card list, using the debit-card action.
	 */
	public void phoneGetBankCardList_DebitCard(String packageName,
			PhoneGetBankCardList phoneGetBankCardList) {
		PaymentEvent paymentEvent = null;
		try {
			communicationManager.communicate(phoneGetBankCardList);

			communicateResult = phoneGetBankCardList.getResult();

			Log.v(TAG, "conductPayment(), result=" + communicateResult);
			paymentEvent = new PaymentEvent(null, null,
					PaymentEvent.PHONE_ACTION_GETBANKCARDLIST_DEBITCARD, communicateResult == 0
							? PaymentEvent.RESULT_SUCCEEDED : PaymentEvent.RESULT_FAILED);

		} catch (CommunicationException e) {
			e.printStackTrace();
			paymentEvent = new PaymentEvent(null, null,
					PaymentEvent.PHONE_ACTION_GETBANKCARDLIST_DEBITCARD, PaymentEvent.RESULT_COMMUNICATION_FAILED);
		} catch (Exception e) {
			e.printStackTrace();
			paymentEvent = new PaymentEvent(null, null,
					PaymentEvent.PHONE_ACTION_GETBANKCARDLIST_DEBITCARD, PaymentEvent.RESULT_UNKNOWN);
		}

		postPaymentEvent(packageName, paymentEvent);
	}

	public void phoneQueryBankCardRegister(String packageName,
			PhoneQueryBankCardRegister phoneQueryBankCardRegister) {
		PaymentEvent paymentEvent = null;
		try {
			communicationManager.communicate(phoneQueryBankCardRegister);

			communicateResult = phoneQueryBankCardRegister.getResult();
			Log.v(TAG, "conductPayment(), result=" + communicateResult);

		} catch (Exception e) {
			e.printStackTrace();
		}

		postPaymentEvent(packageName, paymentEvent);
	}

	/**
	 * Runs the main conduct-payment exchange. Success sets Utils.counter to 0 and builds a result
	 * string that phonePaymentFinishCallBack later reports. Failure sets the counter to 1 and
	 * picks an error message as in phoneConductPaymentSecond. Exception events also carry the
	 * account id from the payment profile and the transaction id.
	 */
	public void phoneConductPayment(String packageName,
			PhoneConductPayment conductPayment) {
		PaymentEvent paymentEvent;
		try {
			System.out.println("开始协议交互");
			// 用通讯工程来实现交互了
			communicationManager.communicate(conductPayment);

			System.out.println("协议交互完毕");
			communicateResult = conductPayment.getResult();
			Log.v(TAG, "conductPayment(), result=" + communicateResult);
			// 成功，则解析出各个数据
			if (communicateResult == 0) {
				Utils.counter = 0;
				paymentEvent = new PaymentEvent(null, null,
						PaymentEvent.ACTION_CONDUCT_PAYMENT, PaymentEvent.RESULT_SUCCEEDED);
				// Fields are joined as key=value pairs separated by &; e.g. clientID "C1" and
				// tradeId "T9" give "requestId=C1&payId=T9&fiscalDate=..." and so on through
				// resultSignature.
				paymentEvent.resultString = "requestId="
						+ conductPayment.clientID + "&payId="
						+ conductPayment.tradeId + "&fiscalDate="
						+ conductPayment.account_date + "&description="
						+ conductPayment.pass_info + "&resultSignature="
						+ conductPayment.Digital_Signature;
				// Kept in the static field because the final finish callback builds a new event
				// and copies this string into it.
				paymentEventResultString = paymentEvent.resultString;
			} else {
				Utils.counter = 1;
				paymentEvent = new PaymentEvent(null, null,
						PaymentEvent.ACTION_CONDUCT_PAYMENT, PaymentEvent.RESULT_FAILED);
				// 如果有返回网络或者其他错误信息，则需要输出提示错误信息。
				String networkErrorMessage = conductPayment.errorMessage;
				if (networkErrorMessage.equalsIgnoreCase("") == false) {
					paymentEvent.errorMessage = conductPayment.errorMessage;
					paymentEventErrorMessage = paymentEvent.errorMessage;
				} else {
					ErrorCode = conductPayment.getErrorCode();
					switch (ErrorCode) {
					case 9999:
						// 支付系统内部异常
						paymentEventErrorMessage = "支付系统内部异常!";
						break;
					case 9902:
						// 拒绝服务
						paymentEventErrorMessage = "拒绝服务!";
						break;
					case 9900:
						// 系统处理异常
						paymentEventErrorMessage = "系统处理异常!";
						break;
					case 9901:
						// 系统不支持此业务
						paymentEventErrorMessage = "系统不支持此业务!";
						break;
					case 99:
						// 更新订单状态失败
						paymentEventErrorMessage = "更新订单状态失败!";
						break;
					case 39:
						// 工银E支付绑定失败
						paymentEventErrorMessage = "工银E支付绑定失败!";
						break;
					case 36:
						// 支付失败，请联系客服人员
						paymentEventErrorMessage = "支付失败,请联系客服人员!";
						break;
					case 98:
						// 该订单已过期,无法继续支付;
						paymentEventErrorMessage = "该订单已过期,无法继续支付!";
						break;
					case 69:
						// 查询工银E绑定信息失败
						paymentEventErrorMessage = "查询工银E绑定信息失败！";
						break;
					}
					paymentEvent.errorMessage = paymentEventErrorMessage;
				}
			}
		} catch (CommunicationException e) {
			e.printStackTrace();

			// Reads the account id through getPaymentProfile, so the profile must be set on the
			// request for this error event to be built.
			paymentEvent = new PaymentEvent(
					conductPayment.getPaymentProfile().getAccountId(),
					conductPayment.getTransactionId(),
					PaymentEvent.ACTION_CONDUCT_PAYMENT, PaymentEvent.RESULT_COMMUNICATION_FAILED);
			paymentEvent.errorMessage = e.getMessage();
			paymentEventErrorMessage = paymentEvent.errorMessage;
		} catch (Exception e) {
			e.printStackTrace();

			paymentEvent = new PaymentEvent(
					conductPayment.getPaymentProfile().getAccountId(),
					conductPayment.getTransactionId(),
					PaymentEvent.ACTION_CONDUCT_PAYMENT, PaymentEvent.RESULT_FAILED);
			paymentEvent.errorMessage = e.getMessage();
			paymentEventErrorMessage = paymentEvent.errorMessage;
		}

		postPaymentEvent(packageName, paymentEvent);
	}

	/**
	 * Returns without broadcasting when the event or package name is null. Otherwise the event
	 * goes to every registered callback, not only the one for packageName, subject to the cookie
	 * filter below.
	 */
	private void postPaymentEvent(String packageName, PaymentEvent paymentEvent) {
		System.out.println("执行了postPaymentEvent此时的包名为--->" + packageName);
		Log.v(TAG, "sendPaymentEvent(), paymentEvent=" + paymentEvent);

		if (paymentEvent == null || packageName == null) {
			return;
		}

		int n = paymentManagerServiceCallbacks.beginBroadcast();
		Log.v(TAG, "sendPaymentEvent(), n=" + n);

		// A callback registered with the SDK cookie receives events only while
		// isPhonePaymentFinish is true; callbacks with any other cookie receive every event.
		for (int i = 0; i < n; ++i) {
			String cookie = (String) paymentManagerServiceCallbacks
					.getBroadcastCookie(i);
			Log.v(TAG, "postPaymentEvent(), cookie=" + cookie);
			Log.v(TAG, "postPaymentEvent(), PaymentEvent.isPhonePaymentFinish="
					+ PaymentEvent.isPhonePaymentFinish);
			// The Lefu SDK callback is only notified once the phone payment has finished
			if (PaymentEvent.isPhonePaymentFinish == true
					|| !cookie.equals("TorsaZoLefuPaymentSDK")) {
				Log.v(TAG, "postPaymentEvent(), #####################");
				try {
					System.out.println("进入了正常支付注册广播系统"
							+ paymentManagerServiceCallbacks
									.getBroadcastItem(i));
					// A RemoteException from one client is printed and the loop goes on to the
					// remaining callbacks.
					paymentManagerServiceCallbacks.getBroadcastItem(i)
							.onReceivePaymentEvent(paymentEvent);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		// Clearing the flag after the loop means one finished state lets exactly one broadcast
		// through to the SDK-cookie callback.
		if (PaymentEvent.isPhonePaymentFinish == true) {
			PaymentEvent.isPhonePaymentFinish = false;
		}

		// Reached on every path that began a broadcast, because the early return above comes
		// before beginBroadcast.
		paymentManagerServiceCallbacks.finishBroadcast();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "onBind(), intent=" + intent);

		if (intent != null) {
			if (intent.getAction().equals(ACTION_ACCESS_PAYMENT)) {
				return paymentManagerServiceBinder;
			} else if (intent.getAction().equals(ACTION_ACCESS_PAYMENT_LOCALLY)) {
				return localPaymentManagerServiceBinder;
			}
		}

		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.v(TAG, "onUnbind(), intent=" + intent);

		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		// quit stops the handler thread's looper; kill then unregisters all callbacks and makes
		// the list refuse further registrations.
		boolean result = handlerThread.quit();
		Log.v(TAG, "onDestroy(), result=" + result);
		paymentManagerServiceCallbacks.kill();
	}

	/**
	 * Gives clients in the same process the service instance itself, so they can call the phone*
	 * methods that the remote stub does not expose.
	 */
	public class LocalPaymentManagerServiceBinder extends Binder {
		public PaymentManagerService getPaymentManagerService() {
			return PaymentManagerService.this;
		}
	}

	/**
	 * Ignores null messages and otherwise falls back to Handler's default handling, which does
	 * nothing.
	 */
	private final class RequestHandler extends Handler {
		public RequestHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg == null)
				return;

			super.handleMessage(msg);
		}
	}

	/**
	 * Remote clients see only callback registration and the three-argument pay; these calls run on
	 * binder threads and delegate to the service methods.
	 */
	private final IPaymentManagerService.Stub paymentManagerServiceBinder = new IPaymentManagerService.Stub() {
		@Override
		public boolean registerCallback(String packageName,
				IPaymentManagerServiceCallback callback) throws RemoteException {
			System.out.println("server执行了一次,此时的PaymentM"
					+ PaymentManagerService.this.registerCallback(packageName,
							callback));
			return PaymentManagerService.this.registerCallback(packageName,
					callback);
		}

		@Override
		public boolean unregisterCallback(
				IPaymentManagerServiceCallback callback) throws RemoteException {
			return PaymentManagerService.this.unregisterCallback(callback);
		}

		@Override
		public int pay(String packageName, String order, String remark)
				throws RemoteException {
			// Forwards to the three-argument pay, which checks only for a null order.
			return PaymentManagerService.this.pay(packageName, order, remark);
		}
	};
}
