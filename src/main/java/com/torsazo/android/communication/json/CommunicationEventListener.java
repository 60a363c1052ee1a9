/*
 * Callback for transport progress, delivered as CommunicationEvent objects.
 */
package com.torsazo.android.communication.json;

public interface CommunicationEventListener {
	
	public void onReceiveCommunicationEvent(CommunicationEvent communicationEvent);

}
