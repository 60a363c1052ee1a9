package com.torsazo.android.communication.json;

/**
 * 消息封装的转化接口，定义从报文消息体转化为MessageWrapper以及从MessageWrapper反转成消息体的功能
 */
public interface IMessageWrapperTranslator {
    /**
     * 将传入的消息体转换为MessageWrapper
     *
     * @param content 消息体
     * @return 返回转换后的在MessageWrapper，
     * 出错的时候返回null,
     * Methodname、ProtocolVersionCode、UserAgent等任意一个不满足需求也返回null
     */
    MessageWrapper TranslateToMessageWrapper(String content);

    /**
     * 将传入的MessageWrapper转换为消息体
     *
     * @param messageWrapper MessageWrapper对象
     * @return 返回转换后的消息体，出错的时候返回null
     */
    String translateToString(MessageWrapper messageWrapper);
}
