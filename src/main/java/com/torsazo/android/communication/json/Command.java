package com.torsazo.android.communication.json;

/**
 * Base for commands that carry a payload in one of two formats, chosen by the
 * COMMAND_NETWORK_OBJECT constants.
 */
public abstract class Command {
	public final static int COMMAND_NETWORK_OBJECT_JSON = 1;
	public final static int COMMAND_NETWORK_OBJECT_XML = 2;

	/**
	 * @return the commandCode
	 */
	public abstract int getCommandCode();

	/**
	 * @return the networkObject
	 */
	public abstract Object getNetworkObject(int networkObjectType);

	/**
	 * @param networkObject
	 *            the networkObject to set
	 */
	public abstract void setNetworkObject(int networkObjectType,
			Object networkObject);
}
