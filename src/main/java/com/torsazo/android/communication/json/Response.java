/*
 * Holds a response id, a redirect flag, a result string and a Command; checkSatisfaction counts a
 * request answered when a Response with the same id exists.
 */
package com.torsazo.android.communication.json;

/**
 * SUMAVISION扩展自Message的Response类，用于跟一个Request相对应，这两者的ID理论上应该在一个程序的执行中全局唯一。
 *
 */
public class Response extends Message {
    private final boolean mIsRedirected;
    private final String mresult;
    private final Command mCommand;

    public Response(long id, boolean isRedirected, String result, Command comm) {
        super(id);
        mIsRedirected = isRedirected;
        mresult = result;
        mCommand = comm;
    }

    public boolean isRedirected() {
        return mIsRedirected;
    }

    public Command getCommand() {
        return mCommand;
    }

    public String getResult() {
        return mresult;
    }
}
