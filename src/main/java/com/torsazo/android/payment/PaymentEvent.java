/*
 * Carries the outcome of one payment operation (account id, transaction id, action code, result
 * code and two optional message strings) across process or component boundaries as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must keep the same field order: the two ids, then the
 * two messages, then action and result. The class also holds phone-flow action codes offset from
 * ACTION_BASE, plus two static flags that belong to the process rather than to any event.
 */
package com.torsazo.android.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentEvent implements Parcelable {
	
	private static final String TAG = "PaymentEvent";
	
	public static final int ACTION_UNKNOWN					= -1;
	/**
	 * ACTION_BASE is 70, so the phone codes built from it run from 71 to 78 and stay clear of the
	 * plain action codes 1 to 10.
	 */
	public static final int ACTION_BASE						= 70;
	
	public static final int ACTION_CONDUCT_PAYMENT			= 1;
	public static final int ACTION_CONFIRM_PAYMENT			= 2;
	
	public static final int ACTION_RECHARGE					= 3;
	public static final int ACTION_CONFIRM_RECHARGE			= 4;
	
	public static final int ACTION_QUERY_BOUND_PAYMENT_PROFILE	= 6;
	public static final int ACTION_QUERY_ORDER_STATE		= 7;
	
	public static final int ACTION_SET_BOUND_PAYMENT_PROFILE	= 8;
	public static final int ACTION_UNBOUND_PAYMENT_PROFILE	= 9;
	
	public static final int ACTION_QUERY_ACCOUNT_BALANCE	= 10;
	
	public static final int RESULT_UNKNOWN = -1;
	
	public static final int RESULT_SUCCEEDED = 1;
	
	public static final int RESULT_INVALID_PARAMETERS = 2;
	public static final int RESULT_NO_CURRENT_ACCOUNT = 3;
	public static final int RESULT_MISMATCH_OF_ACCOUNT_ID = 4;
	
	public static final int RESULT_COMMUNICATION_FAILED = 5;
	public static final int RESULT_FAILED = 6;
	
	/**
	 * These two are public and mutable and are not constructor arguments, so any holder can set
	 * them after construction.
	 */
	public String errorMessage = null;
	public String resultString = null;
	
	/**
	 * The identifying fields are final and set only by the constructor.
	 */
	private final String currentAccountId;
	private final String transactionId;
	
	private final int action;
	private final int result;
	
		/**
		 * Each phone code is ACTION_BASE plus an offset; for example, PHONE_ACTION_PAYMENT_FINISH
		 * is 70 + 6 = 76.
		 */
		public static final int PHONE_ACTION_ORDER_SHOW = ACTION_BASE + 1;
		//拿银联借记卡结果
		public static final int PHONE_ACTION_GETBANKCARDLIST_DEBITCARD = ACTION_BASE + 2;
		//拿银联信用卡结果
		public static final int PHONE_ACTION_GETBANKCARDLIST_CREDITCARD = ACTION_BASE + 3;
		//获取绑定银行卡信息(有余额)
		public static final int PHONE_ACTION_GETBINDBANKCARDINFO_OVERAGE_FUND = ACTION_BASE + 4;
		//获取绑定银行卡信息(没余额)
		public static final int PHONE_ACTION_GETBINDBANKCARDINFO_NOT_OVERAGE_FUND = ACTION_BASE + 5;
		//支付完成
		public static final int PHONE_ACTION_PAYMENT_FINISH = ACTION_BASE + 6;
		//支付第2步
		public static final int PHONE_ACTION_PAYMENT_SECOND = ACTION_BASE + 7;
		//获取短信验证码
		public static final int PHONE_ACTION_GetSMSVerificationCode = ACTION_BASE + 8;
		/**
		 * Static flags are shared by every caller in the process and are not written to the
		 * parcel, so they never travel with an event.
		 */
		public static boolean isPhonePaymentsuccess = false;
		public static boolean isPhonePaymentFinish = false;
	
	public static final Creator<PaymentEvent> CREATOR = new Creator<PaymentEvent>() {
		
		@Override
		public PaymentEvent[] newArray(int size) {
			
			return new PaymentEvent[size];
		}
		
		@Override
		public PaymentEvent createFromParcel(Parcel source) {
			
			// Reads follow exactly the order writeToParcel writes; any change on one side shifts
			// values into the wrong fields on the other.
			String currentAccountId = source.readString();
			String transactionId = source.readString();
			
			String errorMessage = source.readString();
			String resultString = source.readString();
			
			int action = source.readInt();
			int result = source.readInt();
			
			// The constructor takes only the four final fields, so the two message strings are
			// copied in afterwards.
			PaymentEvent payment = new PaymentEvent(currentAccountId, transactionId, action, result);
			payment.errorMessage = errorMessage;
			payment.resultString = resultString;
			
			return payment;
		}
	};
	
	public PaymentEvent(String currentAccountId, String transactionId, int action, int result) {
		
		this.currentAccountId = currentAccountId;
		this.transactionId = transactionId;
		this.action = action;
		this.result = result;
	}
	
	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors or other special objects.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// Keep this order in step with createFromParcel.
		dest.writeString(currentAccountId);
		dest.writeString(transactionId);
		
		dest.writeString(errorMessage);
		dest.writeString(resultString);
		
		dest.writeInt(action);
		dest.writeInt(result);
	}
	
	public String getCurrentAccountId(){
		
		return currentAccountId;
	}
	
	public String getTransactionId(){
		
		return transactionId;
	}
	
	public int getAction(){
		
		return action;
	}
	
	public int getResult(){
		
		return result;
	}
	
	@Override
	public String toString() {
		
		// Null fields print as "null", so the output is safe to build for any event.
		String string = "PaymentEvent["
				+ "currentAccountId=" + currentAccountId
				+ ", transactionId=" + transactionId
				+ ", errorMessage=" + errorMessage
				+ ", resultString=" + resultString
				+ ", action=" + action
				+ ", result=" + result
				+ "]";
		
		return string;
	}
}
