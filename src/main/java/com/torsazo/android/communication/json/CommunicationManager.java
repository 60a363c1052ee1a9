/*
 * Moves messages: put accepts an outgoing wrapper and process accepts a received one. Paired add
 * and remove methods manage event listeners and message wrapper translators, and each returns a
 * boolean.
 */
package com.torsazo.android.communication.json;

public interface CommunicationManager {
	
	public void put(MessageWrapper localMessageWrapper);
	
	public void process(MessageWrapper remoteMessageWrapper);
	
	public boolean addCommunicationEventListener(CommunicationEventListener communicationEventListener);
	
	public boolean removeCommunicationEventListener(CommunicationEventListener communicationEventListener);
	
	public boolean addMessageWrapperTranslator(IMessageWrapperTranslator messageWrapperTranslator);
	
	public boolean removeMessageWrapperTranslator(IMessageWrapperTranslator messageWrapperTranslator);
	
}
