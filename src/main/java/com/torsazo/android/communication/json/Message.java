/*
 * Gives every request and response a 64-bit id whose high 32 bits come from a shared counter and
 * whose low bits hold the message type.
 */
package com.torsazo.android.communication.json;

/**
 * 由于UDP等无连接协议的存在，需要为每个Message指定一个唯一标识，用户方便查询，但是，对于
 * 一个MessageWrapper中的所有Request或者所有Response的Id必须唯一
 * <p />
 * 本处的id同时包含了message的类型信息：
 * 该64位的id包含2部分，高32位为递增计数，低位为message类型
 *
 */
public class Message {
    public static final byte TYPE_REQUEST = 0;
    public static final byte TYPE_RESPONSE = 1;
    private final long mId;
    private static long sMessageId = 5; // Initialize to 5

    public Message(long Id) {
        mId = Id;
    }

    public long getId() {
        return mId;
    }

    /**
     * The counter starts at 5 and wraps at 2^32; e.g. 5 with TYPE_RESPONSE gives (5 << 32) | 1 =
     * 21474836481.
     */
    public static final synchronized long getNextAvailableId(byte type) {
        // 计数取低32位，向左移32位
        long id = (sMessageId++ % 4294967296L) << 32;
        // 与类型相或
        return id | type;
    }
}
