/*
 * Immutable record of one command outcome. It holds an action code, a result code (51 and 52 are
 * defined for success and failure), and the request and response wrappers involved, all set in the
 * constructor.
 */
package com.torsazo.android.communication.json;

public class CommandEvent {

	public final static int RESULT_SUCCEEDED = 51;
	public final static int RESULT_FAILED = 52;
	
	
	private final int        mAction;
	private final int        mResult; 
	private final MessageWrapper mRequests;
	private final MessageWrapper mResponses;
	
	public CommandEvent(int action, int result, MessageWrapper requests, MessageWrapper responses) {
		mAction = action;
		mResult = result; 
		mRequests = requests;
		mResponses = responses;
	}
	
	public int getAction() {
		return mAction;
	}
	
	public int getResult() {
		return mResult;
	}
	
	public MessageWrapper getRequests() {
		return mRequests;
	}
	
	public MessageWrapper getResponses() {
		return mResponses;
	}
	
}
