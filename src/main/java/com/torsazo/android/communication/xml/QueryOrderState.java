/*
 * Builds an order-state query for an account, selecting the order by exactly one of a trade id or
 * an order id, and parses the reply into result, error and accounting-date fields. The constructor
 * enforces that choice, and getInput emits only the chosen id together with the token and this
 * instance's transaction id as CLIENT_ID. setOutput accepts one reply, checks that CLIENT_ID and,
 * when a trade id was given, TRADE_ID echo the request, and only then sets hasOutput. The reply
 * getters call checkOutputState and throw IllegalStateException until that has happened.
 */
package com.torsazo.android.communication.xml;

import java.text.ParseException;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 查询订单状态的事务
 * 
 *
 */
public final class QueryOrderState extends Transaction {
    private static final String TAG = "QueryOrderState";

    /**
     * The four request values are fixed at construction, and getInput may be called more than once
     * with the same content.
     */
    private final String accountId;
    private final String tradeId;
    private final String orderId;
    private final String token;

    /**
     * Null until a reply carries a parsable ACCOUNT_DATE, and set back to null if the text does
     * not parse.
     */
    private Date accountDate;

    /**
     * Set only after a reply is fully parsed, and also blocks a second setOutput.
     */
    private boolean hasOutput = false;

    /**
     * Keeps RESULT_UNKNOWN (-1) if the reply lacks RESULT_STATUS.
     */
    private int result = RESULT_UNKNOWN;

    /**
     * Keeps ERROR_CODE_UNKNOWN (-1) if the reply lacks ERR_CODE, and becomes -1 when ERR_CODE is
     * not an integer.
     */
    private int errorCode = ERROR_CODE_UNKNOWN;

    private String errorMessage;

    /**
     * 构造函数
     *
     * @param accountId 账户ID
     * @param tradeId 交易ID, 可以为null, if orderId is not null.
     * @param orderId 订单ID, 可以为null, if tradeId is not null.
     * @param token token通行证
     */
    public QueryOrderState(final String accountId, final String tradeId, final String orderId,
            final String token) throws IllegalArgumentException {
        // check value of accountId
        if (accountId == null || accountId.trim().length() == 0) {
            // Blank means null, empty or whitespace-only, for example "   ".
            throw new IllegalArgumentException("accountId cannot be empty.");
        }

        // check value of tradeId and orderId
        int validValueCount = 0;

        // Counts the ids that are non-blank. With tradeId "T1" and orderId null the count is 1 and
        // the query is accepted. With both non-blank it is 2, and with both blank it is 0, and
        // each of these throws with the count in the message.
        if (tradeId != null && tradeId.trim().length() != 0) {
            ++validValueCount;
        }

        if (orderId != null && orderId.trim().length() != 0) {
            ++validValueCount;
        }

        if (validValueCount != 1) {
            throw new IllegalArgumentException(
                    "tradeId and orderId should have only one valid value: " + validValueCount);
        }

        // check value of token
        if (token == null || token.trim().length() == 0) {
            // The token is required because getInput writes it unconditionally as TOKEN.
            throw new IllegalArgumentException("token cannot be empty.");
        }

        this.accountId = accountId;
        // Blank ids are stored as given, including whitespace-only strings, and the same non-blank
        // test is repeated in getInput and setOutput.
        this.tradeId = tradeId;
        this.orderId = orderId;
        this.token = token;
    }

    /**
     * Available before any reply; accountId is not written into the request document.
     */
    public String getAccountId() {
        return accountId;
    }

    @Override
    public Document getInput() throws Exception {
        // The document from createDocument already holds the root and API block, and the input
        // section is appended after them.
        final Document document = createDocument();
        Element node = document.getDocumentElement();

        final Element inputElement = document.createElement("input");
        node.appendChild(inputElement);

        node = document.createElement("TRADE_CODE");
        node.appendChild(document.createTextNode("JCX0001"));
        inputElement.appendChild(node);

        node = document.createElement("TRADE_START_TIME");
        // Current time in the shared yyyyMMddHHmmssSSS format, a 17-digit string.
        node.appendChild(document.createTextNode(simpleDateFormat0.format(new Date())));
        inputElement.appendChild(node);

        node = document.createElement("CLIENT_ID");
        // The same per-instance id is later required back in the reply's CLIENT_ID.
        node.appendChild(document.createTextNode(getTransactionId()));
        inputElement.appendChild(node);

        // A null or whitespace-only id is skipped, as in the constructor's count, so only the
        // valid id is emitted.
        if (tradeId != null && tradeId.trim().length() != 0) {
            node = document.createElement("QUERY_TRADE_ID");
            node.appendChild(document.createTextNode(tradeId));
            inputElement.appendChild(node);
        }

        if (orderId != null && orderId.trim().length() != 0) {
            node = document.createElement("ORDER_ID");
            node.appendChild(document.createTextNode(orderId));
            inputElement.appendChild(node);
        }

        node = document.createElement("TOKEN");
        // Written last, after the selected id.
        node.appendChild(document.createTextNode(token));
        inputElement.appendChild(node);

        return document;
    }

    @Override
    public void setOutput(final Document output) throws Exception {
        // One reply per instance: a repeated call fails before reading anything.
        if (hasOutput) {
            throw new IllegalStateException("ouput already setted.");
        }

        // Walks only the root's direct children, and the type checks skip text nodes between
        // elements.
        final Element root = output.getDocumentElement();
        final NodeList nodes = root.getChildNodes();
        final int length = nodes.getLength();

        for (int i = 0; i < length; ++i) {
            final Node node = nodes.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                // Children of API and input are recognised by name but not stored; only output
                // fills fields.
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

                                // A missing or different CLIENT_ID throws InvalidOutputException
                                // and leaves hasOutput false.
                                if (temp == null || !temp.equals(getTransactionId())) {
                                    throw new InvalidOutputException("mismatch of transactionId.");
                                }
                            } else if (child.getNodeName().equals("RESULT_STATUS")) {
                                // 交易结果
                                final String temp = child.getTextContent();

                                // NumberFormatException from a non-numeric or out-of-short-range
                                // value propagates out of setOutput, leaving hasOutput false,
                                // although fields assigned earlier in the loop keep their values.
                                result = Short.parseShort(temp);
                            } else if (child.getNodeName().equals("ERR_CODE")) {
                                // 错误代码
                                final String temp = child.getTextContent();

                                try {
                                    // A malformed ERR_CODE is absorbed as -1 instead of aborting,
                                    // for example "X9" becomes -1.
                                    errorCode = Integer.parseInt(temp);
                                } catch (final NumberFormatException e) {
                                    errorCode = -1;
                                }
                            } else if (child.getNodeName().equals("ERR_MESSAGE")) {
                                // 错误信息
                                errorMessage = child.getTextContent();
                            } else if (child.getNodeName().equals("TRADE_ID")) {
                                String temp = child.getTextContent();

                                // The echo check applies only when the query was made by trade id.
                                // With tradeId "T1", a TRADE_ID of "T2" or an empty element
                                // throws. When querying by orderId, any TRADE_ID is accepted.
                                if (tradeId != null && tradeId.trim().length() != 0
                                        && !tradeId.equals(temp)) {
                                    throw new InvalidOutputException("mismatch of tradeId.");
                                }
                            } else if (child.getNodeName().equals("ACCOUNT_DATE")) {
                                // 记账日期
                                final String temp = child.getTextContent();

                                try {
                                    // Expects yyyy-MM-dd. DateFormat.parse consumes from the start
                                    // of the text and may leave trailing characters unread, and a
                                    // failure yields null rather than an exception.
                                    accountDate = simpleDateFormat1.parse(temp);
                                } catch (final ParseException e) {
                                    accountDate = null;
                                }

                            }
                        }
                    }
                }
            }
        }

        // Reached only when no check above threw.
        hasOutput = true;
    }

    /**
     * Guard used by every reply getter in this class.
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
     * Returns the constructor value, which may be null or blank when the query used an order id.
     */
    public String getTradeId() throws IllegalStateException {
        // Note: No access to the internal state and no need to check state.
        return tradeId;
    }

    /**
     * @return 记账日期
     * @throws IllegalStateException
     */
    public Date getAccountDate() throws IllegalStateException {
        // Null when the reply had no ACCOUNT_DATE or its text did not parse.
        checkOutputState();

        return accountDate;
    }
}
