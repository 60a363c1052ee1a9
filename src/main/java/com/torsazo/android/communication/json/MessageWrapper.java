/*
 * Groups requests and responses under one id together with a send URI and a receive URI, and
 * checkSatisfaction decides whether a response wrapper answers every request in a request wrapper.
 * Lookups and removals match by message id, but the sets hold objects by identity, because Message
 * does not override equals. Wrapper ids come from a static counter shared by client and server
 * terminal codes, separate from the Message counter.
 */
package com.torsazo.android.communication.json;

import java.io.Serializable;
import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Java虚拟机运行时，用于传递消息的包装对象，不负责传输，只作为消息的封装
 * <p />
 * 一个消息体可以包含多个请求命令或者应答命令.
 * <p />
 * 本处的id同时包含了终端类别：高32位为递增计数，低位为终端标识
 */
public abstract class MessageWrapper implements Serializable {
    private static final long serialVersionUID = 4590663821779281022L;
    public static final long ID_NO = -1;
    public static final byte TERMINAL_CODE_CLIENT = 0;
    public static final byte TERMINAL_CODE_SERVER = 1;
    public static final String TAG = "MessageWrapper";

    private final long mId;
    private final URI mSendTargetUri; // 该URI是用于调用受理的目标地址(一般为目的地址)
    private final URI mReceiveTargetUri; // 该URI是用于调用应答的目标地址(一般为源地址)

    private final Set<Request> mRequests;
    private final Set<Response> mResponses;

    private static long sMessageWrapperId = 1;

    public MessageWrapper(long Id, URI sendTargetUri, URI receiveTargetUri) {
        mId = Id;
        mSendTargetUri = sendTargetUri;
        mReceiveTargetUri = receiveTargetUri;
        mRequests = new HashSet<Request>();
        mResponses = new HashSet<Response>();
    }

    public long getId() {
        return mId;
    }

    public URI getSendTargetUri() {
        return mSendTargetUri;
    }

    public URI getReveiveTargetUri() {
        return mReceiveTargetUri;
    }

    /**
     * Message keeps identity equality, so contains matches only this same object; removing and
     * re-adding it makes add return true, while a different object with an equal id is kept
     * alongside it.
     */
    public synchronized boolean addRequest(Request e) {
        boolean ret = false;
        if (null != e) {
            if (mRequests.contains(e)) {
                mRequests.remove(e);
            }
            ret = mRequests.add(e);
        }
        return ret;
    }

    /**
     * Returns the live internal set, so callers' changes alter this wrapper and are not covered by
     * its lock.
     */
    public synchronized Set<Request> getRequests() {
        return mRequests;
    }

    /**
     * If several requests share an id, the one returned depends on HashSet iteration order.
     */
    public synchronized Request getRequest(long requestid) {
        Request request = null;
        for (Request r : mRequests) {
            if (null != r && r.getId() == requestid) {
                request = r;
                return request;
            }
        }
        return request;
    }

    public synchronized boolean removeRequest(long requestid) {
        boolean ret = false;
        for (Request r : mRequests) {
            if (null != r && r.getId() == requestid) {
                // Leaving the loop right after remove keeps the for-each iterator from throwing
                // ConcurrentModificationException.
                mRequests.remove(r);
                ret = true;
                break;
            }
        }
        return ret;
    }

    public synchronized boolean addResponse(Response e) {
        boolean ret = false;
        if (null != e) {
            if (mResponses.contains(e)) {
                mResponses.remove(e);
            }
            ret = mResponses.add(e);
        }
        return ret;
    }

    /**
     * Like getRequests, this hands out the live internal set rather than a copy.
     */
    public synchronized Set<Response> getResponses() {
        return mResponses;
    }

    public synchronized Response getResponse(long messageResponseId) {
        Response msg = null;
        for (Response r : mResponses) {
            if (null != r && r.getId() == messageResponseId) {
                msg = r;
                return msg;
            }
        }
        return msg;
    }

    public synchronized boolean removeResponse(long messageResponseId) {
        boolean ret = false;
        for (Response r : mResponses) {
            if (null != r && r.getId() == messageResponseId) {
                // The break again stops iteration immediately after the set has been changed.
                mResponses.remove(r);
                ret = true;
                break;
            }
        }
        return ret;
    }

    public synchronized boolean hasRequests() {
        return 0 != mRequests.size();
    }

    public synchronized boolean hasResponses() {
        return 0 != mResponses.size();
    }

    /**
     * True only when both wrappers are non-null, the request wrapper holds at least one request,
     * their ids are equal, and each non-null request id has a response; e.g. requests A and B with
     * only response A gives false, while extra responses do not matter.
     */
    public static boolean checkSatisfaction(MessageWrapper request,
            MessageWrapper response) {
        boolean ret = false;
        if (null != request && request.hasRequests()
                && null != response && request.getId() == response.getId()) {
            ret = true; // request和response的消息ID一致
            for (Request msg : request.getRequests()) {
                if (null != msg
                        && null == response.getResponse(msg.getId())) {
                    ret = false; // 存在未应答的请求
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Counter starts at 1; a first call with TERMINAL_CODE_CLIENT gives 1 << 32 = 4294967296, and
     * a next call with TERMINAL_CODE_SERVER gives (2 << 32) | 1 = 8589934593.
     */
    public static final synchronized long getNextAvailableId(byte terminalCode) {
        // 计数取低32位，向左移32位
        long id = (sMessageWrapperId++ % 4294967296L) << 32;
        // 与终端标识相或
        return id | terminalCode;
    }
}
