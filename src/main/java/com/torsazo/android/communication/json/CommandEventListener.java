/*
 * Callback through which command outcomes arrive as CommandEvent objects.
 */
package com.torsazo.android.communication.json;

public interface CommandEventListener {
	
	public void onReceiveCommandEvent(CommandEvent commandEvent);
}
