/*
 * Adds a protocol-compatibility code to MessageWrapper, stored by the setter and read by the
 * getter; nothing here computes it.
 */
package com.torsazo.android.communication.json;

import java.net.URI;

/**
 * 用于一些特殊变量的扩展
 *
 */
public class ServerMessageWrapper extends MessageWrapper {
    private static final long serialVersionUID = -1666702014237273330L;

    /**
     * Starts at 0, equal to PROTOCOL_COMPATIBLITY_MATCH, so a wrapper reads as matching until the
     * setter stores another value, and the setter accepts any int, not just the four constants.
     */
    private int mProtocolCompatiblity = 0; // 设定为0，表示匹配
    public static final int PROTOCOL_COMPATIBLITY_MATCH = 0;
    public static final int PROTOCOL_COMPATIBLITY_HIGH = 1;
    public static final int PROTOCOL_COMPATIBLITY_LOW = -1;
    public static final int PROTOCOL_COMPATIBLITY_INCOMPATIBLE = -10;

    public ServerMessageWrapper(long Id, URI sendTargetUri, URI receiveTargetUri) {
        super(Id, sendTargetUri, receiveTargetUri);
    }

    public void setProtocolCompatiblity(int protocolCompatiblity) {
        mProtocolCompatiblity = protocolCompatiblity;
    }

    public int getProtocolCompatiblity() {
        return this.mProtocolCompatiblity;
    }
}
