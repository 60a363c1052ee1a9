/*
 * Base type for the XML request/reply transactions. It gives each instance a zero-padded random
 * transaction id when it is created, builds the shared document skeleton with the API block, and
 * returns the gateway address from getUri. Subclasses add their input section in getInput and
 * parse a reply in setOutput. The shared date formats and result and error constants are used by
 * both of those methods.
 */
package com.torsazo.android.communication.xml;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class Transaction {
    private static final String TAG = "Transaction";

    /** 格式为yyyyMMddHHmmssSSS的时间戳格式 */
    public static final DateFormat simpleDateFormat0 = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    /** 格式为yyyy-MM-dd的日期格式 */
    public static final DateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");

    /** 格式为yyyyMMdd的日期格式 */
    public static final DateFormat simpleDateFormat2 = new SimpleDateFormat("yyyyMMdd");

    /** 交易结果：未知 */
    public static final int RESULT_UNKNOWN = -1;

    /** 交易结果：成功 */
    public static final int RESULT_SUCCEEDED = 0;

    /** 交易结果：失败 */
    public static final int RESULT_FAILED = 1;

    /** 解析失败，未解析到返回结果 */
    public static final int ERROR_CODE_PARSING_FAILED = 0;

    /** 输入参数无效 */
    public static final int ERROR_CODE_INVALID_PARAMETER = 1;

    /** 超时 */
    public static final int ERROR_CODE_TIMEOUT = 2;

    /** 错误代码：未知 */
    public static final int ERROR_CODE_UNKNOWN = -1;

    /**
     * Static and overwritten by every id generation, so it holds only the most recent id.
     */
    private static long globalTransactionId = 0;

    /**
     * Thirty-two zeros in the pattern pad each id to exactly 32 digits.
     */
    private static final NumberFormat numberFormat = new DecimalFormat("00000000000000000000000000000000");

    /**
     * 本地生成随机的TransactionId, 补零到固定长度
     *
     * @return 交易ID
     */
    private static final String generateTransactionId() {
        // A fresh Random gives a value from 0 to 999999998. For example 4711 formats as 28 zeros
        // followed by 4711.
        globalTransactionId = new Random().nextInt(999999999);
        return numberFormat.format(globalTransactionId);
    }

    /**
     * Field initializer, run once when each instance is created and before any subclass
     * constructor body, so the id stays the same for the request and for the CLIENT_ID check on
     * its reply.
     */
    private final String transactionId = generateTransactionId();

    /**
     * 获取事务ID
     *
     * @return 事务ID
     */
    public final String getTransactionId() {
        return transactionId;
    }

    /**
     * 创建新的XML文档
     *
     * @return XML文档
     * @throws Exception 若创建过程出现错误
     */
    public Document createDocument() throws Exception {
        // A new factory and builder are made on every call rather than shared.
        final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

        final Document document = documentBuilder.newDocument();

        // Root and API block with fixed name and version text. Subclasses append their input
        // element as the next child of this root.
        final Element sumaPayApiElement = document.createElement("SumaPAY-API");
        document.appendChild(sumaPayApiElement);

        final Element apiElement = document.createElement("API");
        sumaPayApiElement.appendChild(apiElement);

        Element node = document.createElement("name");
        node.appendChild(document.createTextNode("TVAndroid"));
        apiElement.appendChild(node);

        node = document.createElement("version");
        node.appendChild(document.createTextNode("1.0"));
        apiElement.appendChild(node);

        return document;
    }

    /**
     * 获取输入参数
     *
     * @return XML文档
     * @throws Exception 若创建过程出现错误
     */
    public abstract Document getInput() throws Exception;

    /**
     * 设置输出参数，由该函数解释相应的数据
     *
     * @param output XML文档
     * @throws Exception 若解析失败
     */
    public abstract void setOutput(final Document output) throws Exception;

    /**
     * 获取本次事务的交易结果
     *
     * @return 交易结果
     *
     * @throws IllegalStateException 如果当前状态为输出参数未设置
     */
    public abstract int getResult() throws IllegalStateException;

    /**
     * 获取本次事务为什么返回失败，错误代码
     *
     * @return 交易结果为失败的错误代码，可以为ERROR_CODE_UNKNOWN或具体值
     *
     * @throws IllegalStateException 如果当前状态为输出参数未设置
     */
    public abstract int getErrorCode() throws IllegalStateException;

    /**
     * 获取错误信息
     *
     * @return 错误信息
     * @throws IllegalStateException 如果当前状态为输出参数未设置
     */
    public abstract String getErrorMessage() throws IllegalStateException;

    /**
     * 获取目的地的URI地址
     *
     * @return 目的地URI地址
     */
    public String getUri() {
        // Every subclass shown inherits this, so all transactions go to the same
        // Configuration.GATEWAY_ADDRESS.
        return Configuration.GATEWAY_ADDRESS;
    }
}
