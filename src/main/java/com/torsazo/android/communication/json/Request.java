/*
 * Pairs a message id with the Command it carries; MessageWrapper stores these and
 * checkSatisfaction looks up a response with the same id for each one.
 */
package com.torsazo.android.communication.json;

/**
 * SUMAVISION提出的Request类，这类扩展自Message，并跟一个相关联的Command.<br />
 * id的生成算法：如果对于直接的无连接协议如UDP，需要考虑ID的冲突，并且由于各种类型的Request需要一定的相关性，
 * 这样，所有后续应用层的Request都应该都有一个相同的ID，表明其相互之间的相关性，同一时刻该ID必须全局唯一.
 * 对于基于TCP协议的连接，其实ID是没有太大意义，仅为保留字段以备不时之需.
 * <p />
 *
 */
public class Request extends Message {
    private final Command mCommand;

    public Request(long id, Command comm) {
        super(id);
        mCommand = comm;
    }

    public Command getCommand() {
        return mCommand;
    }
}
