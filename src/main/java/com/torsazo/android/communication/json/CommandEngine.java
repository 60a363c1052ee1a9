/*
 * Handles decoded messages: incoming requests alone, and outgoing messages paired with their
 * replies. It also keeps a set of command event listeners.
 */
package com.torsazo.android.communication.json;

public interface CommandEngine {

	public void handleRequests(MessageWrapper remoteMessageWrapper);

	public void handleResponses(MessageWrapper localMessageWrapper,
			MessageWrapper remoteMessageWrapper);

	public boolean addCommandEventListener(
			CommandEventListener commandEventListener);

	public boolean removeCommandEventListener(
			CommandEventListener commandEventListener);
}
