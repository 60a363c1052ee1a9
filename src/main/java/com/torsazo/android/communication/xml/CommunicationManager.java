/*
 * Declares the one operation that sends a transaction and fills in its output.
 */
package com.torsazo.android.communication.xml;

public interface CommunicationManager
{
	void communicate (final Transaction transaction) throws CommunicationException;
}
