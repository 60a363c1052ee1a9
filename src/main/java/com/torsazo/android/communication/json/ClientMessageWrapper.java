/*
 * Outgoing message wrapper that hands MessageWrapper its id, send target and a fixed localhost
 * URI. It reports Configuration's device id and constant client type and version codes.
 */
package com.torsazo.android.communication.json;

import java.net.URI;

public class ClientMessageWrapper extends MessageWrapper {

	private static final long serialVersionUID = 6926618409142177444L;
	
	public ClientMessageWrapper(long Id, URI sendTargetUri) {
		super(Id, sendTargetUri, URI.create("http://localhost:8080/"));
	}
	
	public String getDeviceId() {
		return Configuration.sDeviceId;
	}
	
	public String getClientType() {
		return "DEVELOPMENT_TORSAZO";
	}
	
	public int getClientVersionCode() {
		return 1;
	}
	
	public int getProtocolVersionCode() {
		return 3;
	}

}
