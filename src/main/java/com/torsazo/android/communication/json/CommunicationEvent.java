/*
 * Describes one transport step. It holds an action (put, send, receive or response, codes 1 to 4),
 * a result (11 succeeded, 12 failed) and the message wrapper concerned, kept as a plain Object.
 */
package com.torsazo.android.communication.json;

public class CommunicationEvent {

	public final static int ACTION_PUT      = 1;
	public final static int ACTION_SEND     = 2;
	public final static int ACTION_RECEIVE  = 3;
	public final static int ACTION_RESPONSE = 4;
	
	public final static int RESULT_SUCCEEDED = 11;
	public final static int RESULT_FAILED    = 12;
	
	
	
	private int    mAction;
	private int    mResult;
	private Object mMessageWrapper;
	
	public CommunicationEvent(int action, int result, Object messageWrapper) {
		mAction = action;
		mResult = result;
		mMessageWrapper = messageWrapper;
	}
	
	public int getAction() {
		return mAction;
	}
	
	public int getResult() {
		return mResult;
	}
	
	public Object getMessageWrapper() {
		return mMessageWrapper;
	}
}
