/*
 * Builds a request asking for a dynamic check code to be sent by SMS to a mobile number, and
 * parses the reply for the result, error details and the returned check-code value. The
 * constructor stores its arguments without validation, and getInput writes them as request fields,
 * adding REL_USER_ID and TOKEN only when they are non-null. setOutput accepts one reply, verifies
 * the echoed CLIENT_ID against this instance's transaction id and rejects a blank
 * RANDOM_VALIDATE_ID. After that it sets hasOutput. Every reply getter, including
 * getDynamicCheckCode, calls checkOutputState and throws IllegalStateException before then.
 */
package com.torsazo.android.communication.xml;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 请求/获取手机短信中的动态校验码
 * 
 *
 */
public final class RequestMessageCheckCode extends Transaction {
    private static final String TAG = "RequestMessageCheckCode";

    public static final short MESSAGE_TYPE_PAYMENT_AUTHENTICATION = 4;
    public static final short MESSAGE_TYPE_PAYMENT_PASSPHRASE_RECOVERY = 2;
    public static final short MESSAGE_TYPE_LOGIN_PASSPHRASE_RECOVERY = 1;
    public static final short MESSAGE_TYPE_ACCOUNT_ACTIVATION_AUTHENTICATION = 3;
    public static final short MESSAGE_TYPE_UNKNOWN = -1;
    public static final short MESSAGE_TYPE_REGISTRATION = 4;

    /**
     * Passed as fund when no amount applies; String.valueOf writes it as "0.0".
     */
    public static final float FUND_DEFAULT = 0;

    private final String mobile;
    /**
     * Written as its decimal text, so 3 becomes "3".
     */
    private final short messageType;
    /**
     * Optional, and the REL_USER_ID element is emitted only when this is non-null.
     */
    private final String associatedUserId;
    /**
     * Serialised with String.valueOf(float): 12.5f gives "12.5", but 1.0E7f gives "1.0E7" because
     * Float.toString switches to scientific notation at 10^7 and above.
     */
    private final float fund;
    /**
     * Optional, and the TOKEN element is emitted only when this is non-null; an empty string is
     * still emitted.
     */
    private final String token;

    /**
     * Stays null if a successful reply has no RANDOM_VALIDATE_ID element.
     */
    private String dynamicCheckCode;

    /**
     * Turns true only after a reply is fully parsed, and blocks a second setOutput.
     */
    private boolean hasOutput = false;

    /**
     * Keeps RESULT_UNKNOWN (-1) if the reply lacks RESULT_STATUS.
     */
    private int result = RESULT_UNKNOWN;

    /**
     * Keeps ERROR_CODE_UNKNOWN (-1) if the reply lacks ERR_CODE.
     */
    private int errorCode = ERROR_CODE_UNKNOWN;

    private String errorMessage;

    /**
     * 构造函数
     *
     * @param mobile 手机号
     * @param messageType 消息类型，用于说明获取何种校验码, 详见MESSAGE_TYPE_XXX的定义
     * @param associatedUserId 关联的用户id,可以为null
     * @param fund 金额
     * @param token token通行证，可以为null
     */
    public RequestMessageCheckCode(final String mobile, final short messageType,
            final String associatedUserId, final float fund, final String token) {
        // No argument checks are done here, unlike the other transactions, so values reach
        // getInput as given.
        this.mobile = mobile;
        this.messageType = messageType;
        this.associatedUserId = associatedUserId;
        this.fund = fund;
        this.token = token;
    }

    @Override
    public Document getInput() throws Exception {
        // The root and API block come from createDocument, and the input section is appended after
        // API.
        final Document document = createDocument();
        Element node = document.getDocumentElement();

        final Element inputElement = document.createElement("input");
        node.appendChild(inputElement);

        node = document.createElement("TRADE_CODE");
        node.appendChild(document.createTextNode("JYK0001"));
        inputElement.appendChild(node);

        node = document.createElement("TRADE_START_TIME");
        // Current time in the shared yyyyMMddHHmmssSSS pattern.
        node.appendChild(document.createTextNode(simpleDateFormat0.format(new Date())));
        inputElement.appendChild(node);

        node = document.createElement("CLIENT_ID");
        // setOutput later requires this same id in the reply's CLIENT_ID.
        node.appendChild(document.createTextNode(getTransactionId()));
        inputElement.appendChild(node);

        node = document.createElement("MOBILE_PHONE_NO");
        node.appendChild(document.createTextNode(mobile));
        inputElement.appendChild(node);

        node = document.createElement("MESSAGE_TYPE");
        node.appendChild(document.createTextNode(String.valueOf(messageType)));
        inputElement.appendChild(node);

        if (associatedUserId != null) {
            node = document.createElement("REL_USER_ID");
            node.appendChild(document.createTextNode(associatedUserId));
            inputElement.appendChild(node);
        }

        node = document.createElement("FUND");
        // The amount uses Float text such as "0.0" rather than a fixed-decimal format.
        node.appendChild(document.createTextNode(String.valueOf(fund)));
        inputElement.appendChild(node);
        node = document.createElement("TERMINAL_TYPE");
        node.appendChild(document.createTextNode("0"));
        inputElement.appendChild(node);

        node = document.createElement("VERSION");
        node.appendChild(document.createTextNode("1.0"));
        inputElement.appendChild(node);

        if (token != null) {
            node = document.createElement("TOKEN");
            node.appendChild(document.createTextNode(token));
            inputElement.appendChild(node);
        }

        return document;
    }

    @Override
    public void setOutput(final Document output) throws Exception {
        // Refuses a second reply before reading it.
        if (hasOutput) {
            throw new IllegalStateException("ouput already setted.");
        }

        // Only direct children of the root are examined, and text nodes are skipped by the type
        // checks.
        final Element root = output.getDocumentElement();
        final NodeList nodes = root.getChildNodes();
        final int length = nodes.getLength();

        for (int i = 0; i < length; ++i) {
            final Node node = nodes.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                // API and input children are matched but not stored; only the output section sets
                // fields.
                if (node.getNodeName().equals("API")) {
                    final NodeList childNodes = node.getChildNodes();
                    final int childNodesLength = childNodes.getLength();

                    for (int j = 0; j < childNodesLength; ++j) {
                        final Node child = childNodes.item(j);

                        if (child.getNodeType() == Node.ELEMENT_NODE) {
                            if (child.getNodeName().equals("name")) {
                            } else if (child.getNodeName().equals("version")) {
                            }
                        }
                    }
                } else if (node.getNodeName().equals("input")) {
                    final NodeList childNodes = node.getChildNodes();
                    final int childNodesLength = childNodes.getLength();

                    for (int j = 0; j < childNodesLength; ++j) {
                        final Node child = childNodes.item(j);

                        if (child.getNodeType() == Node.ELEMENT_NODE) {
                            if (child.getNodeName().equals("TRADE_CODE")) {
                            } else if (child.getNodeName().equals("TRADE_START_TIME")) {
                            }
                        }
                    }
                } else if (node.getNodeName().equals("output")) {
                    final NodeList childNodes = node.getChildNodes();
                    final int childNodesLength = childNodes.getLength();

                    for (int j = 0; j < childNodesLength; ++j) {
                        final Node child = childNodes.item(j);

                        if (child.getNodeType() == Node.ELEMENT_NODE) {
                            if (child.getNodeName().equals("CLIENT_ID")) {
                                final String temp = child.getTextContent();

                                // A missing or mismatched CLIENT_ID aborts parsing with
                                // InvalidOutputException, and hasOutput stays false.
                                if (temp == null || !temp.equals(getTransactionId())) {
                                    throw new InvalidOutputException("mismatch of transactionId.");
                                }
                            } else if (child.getNodeName().equals("RESULT_STATUS")) {
                                // 交易结果
                                final String temp = child.getTextContent();

                                // A non-numeric or out-of-short-range value throws
                                // NumberFormatException out of setOutput uncaught, so hasOutput
                                // stays false.
                                result = Short.parseShort(temp);
                            } else if (child.getNodeName().equals("RANDOM_VALIDATE_ID")) {
                                final String temp = child.getTextContent();

                                // An element present but blank, for example "  ", is treated as an
                                // invalid reply rather than stored.
                                if (temp == null || temp.trim().length() == 0) {
                                    throw new InvalidOutputException("dynamicCheckCode cannot be empty: " + temp);
                                }
                                dynamicCheckCode = temp;
                            } else if (child.getNodeName().equals("ERR_CODE")) {
                                // 错误代码
                                final String temp = child.getTextContent();

                                try {
                                    // A non-integer ERR_CODE such as "E7" is recorded as -1
                                    // instead of aborting parsing.
                                    errorCode = Integer.parseInt(temp);
                                } catch (final NumberFormatException e) {
                                    errorCode = -1;
                                }

                            } else if (child.getNodeName().equals("ERR_MESSAGE")) {
                                // 错误信息
                                errorMessage = child.getTextContent();
                            }
                        }
                    }
                }
            }
        }

        // Reached only when every check above passed.
        hasOutput = true;
    }

    /**
     * Shared guard that enforces calling setOutput before any reply getter.
     */
    private void checkOutputState() throws IllegalStateException {
        if (!hasOutput) {
            throw new IllegalStateException("hasn't have output setted.");
        }
    }

    @Override
    public int getResult() throws IllegalStateException {
        checkOutputState();
        return result;
    }

    @Override
    public int getErrorCode() throws IllegalStateException {
        checkOutputState();
        return errorCode;
    }

    @Override
    public String getErrorMessage() throws IllegalStateException {
        checkOutputState();
        return errorMessage;
    }

    /**
     * 获取短信中的动态校验码
     *
     * @return 动态校验码
     */
    public String getDynamicCheckCode() {
        // Throws IllegalStateException before a reply is parsed, and afterwards may return null if
        // the reply had no RANDOM_VALIDATE_ID.
        checkOutputState();
        return dynamicCheckCode;
    }
}
