/*
 * Builds the request document for a bank-card registration query from a card number and a mobile
 * number, and reads the reply document into result, error and accounting-date fields. A caller
 * constructs it with both values, sends the document from getInput to the address from getUri,
 * then passes the reply once to setOutput. setOutput sets hasOutput only at its end, and each
 * getter of reply data calls checkOutputState first. So those getters throw IllegalStateException
 * until a reply has been parsed without an exception. The root element and API block come from
 * Transaction.createDocument, and this class adds the input section under them.
 */
package com.torsazo.android.communication.xml;

import java.text.ParseException;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 根据银行卡号和手机号码查询银行卡的注册信息
 *
 */
public final class PhoneQueryBankCardRegister extends Transaction {
    private static final String TAG = "QueryOrderState";

    /**
     * Both values are checked non-blank by the constructor and stored untrimmed, so any
     * surrounding spaces go into the request as given.
     */
    private final String Bank_Account;
    private final String Mobile;

    /**
     * Stays null until a reply carries an ACCOUNT_DATE that parses, and is set back to null when
     * that text does not parse.
     */
    private Date accountDate;

    /**
     * One-way flag: setOutput refuses a second reply once it is true, and the getters refuse to
     * answer while it is false.
     */
    private boolean hasOutput = false;

    /**
     * Keeps RESULT_UNKNOWN (-1) when the reply's output section has no RESULT_STATUS element.
     */
    private int result = RESULT_UNKNOWN;

    /**
     * Keeps ERROR_CODE_UNKNOWN (-1) when the reply has no ERR_CODE, and is also -1 when ERR_CODE
     * is not an integer.
     */
    private int errorCode = ERROR_CODE_UNKNOWN;

    /**
     * Null unless the reply's output section contains an ERR_MESSAGE element.
     */
    private String errorMessage;

    /**
     * 构造函数
     *
     * @param Bank_Account  客户银行卡号
     * @param Mobile  客户的手机号码
     */
    public PhoneQueryBankCardRegister(final String Bank_Account, final String Mobile)
            throws IllegalArgumentException {
        // check value of Bank_Account
        if (Bank_Account == null || Bank_Account.trim().length() == 0) {
            // A whitespace-only value such as "  " trims to length 0 and is rejected like null or
            // "".
            throw new IllegalArgumentException("Bank_Account cannot be empty.");
        }

        // check value of mobile
        if (Mobile == null || Mobile.trim().length() == 0) {
            throw new IllegalArgumentException("Mobile cannot be empty.");
        }

        this.Bank_Account = Bank_Account;
        this.Mobile = Mobile;
    }


    @Override
    public Document getInput() throws Exception {
        // The document returned already holds the root element with its API block, so the input
        // element is appended as a sibling after API.
        final Document document = createDocument();
        Element node = document.getDocumentElement();

        final Element inputElement = document.createElement("input");
        node.appendChild(inputElement);

        node = document.createElement("CLIENT_ID");
        node.appendChild(document.createTextNode("00123456"));
        inputElement.appendChild(node);

        node = document.createElement("TRADE_CODE");
        node.appendChild(document.createTextNode("JCX0004"));
        inputElement.appendChild(node);

        node = document.createElement("TRADE_START_TIME");
        // Stamps the current time with the shared simpleDateFormat0 pattern yyyyMMddHHmmssSSS, a
        // 17-digit string.
        node.appendChild(document.createTextNode(simpleDateFormat0.format(new Date())));
        inputElement.appendChild(node);

        // The constructor rejects null, so in practice BANK_ACCOUNT and MOBILE are emitted on
        // every call.
        if (Bank_Account != null) {
            node = document.createElement("BANK_ACCOUNT");
            node.appendChild(document.createTextNode(Bank_Account));
            inputElement.appendChild(node);
        }

        if (Mobile != null) {
            node = document.createElement("MOBILE");
            node.appendChild(document.createTextNode(Mobile));
            inputElement.appendChild(node);
        }

        // The terminal and version fields are fixed literals, appended after the account fields in
        // this order.
        node = document.createElement("TERMINAL_TYPE");
        node.appendChild(document.createTextNode("2"));
        inputElement.appendChild(node);

        node = document.createElement("TERMINAL_FLAG");
        node.appendChild(document.createTextNode("1.0"));
        inputElement.appendChild(node);

        node = document.createElement("TERMINAL_INFO");
        node.appendChild(document.createTextNode("1.0"));
        inputElement.appendChild(node);

        node = document.createElement("VERSION");
        node.appendChild(document.createTextNode("1.0"));
        inputElement.appendChild(node);

        return document;
    }

    @Override
    public void setOutput(final Document output) throws Exception {
        // A second call throws before anything is read, so one instance accepts exactly one reply.
        if (hasOutput) {
            throw new IllegalStateException("ouput already setted.");
        }

        // Only direct children of the root are examined, and the node-type checks skip text nodes
        // such as whitespace between elements.
        final Element root = output.getDocumentElement();
        final NodeList nodes = root.getChildNodes();
        final int length = nodes.getLength();

        for (int i = 0; i < length; ++i) {
            final Node node = nodes.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                // Children of API and input are matched by name but nothing from them is stored;
                // only the output section fills this object's fields.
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

                                // The reply's CLIENT_ID must equal this instance's transaction id.
                                // A missing text or a mismatch throws InvalidOutputException,
                                // hasOutput stays false, and the getters keep throwing.
                                if (temp == null || !temp.equals(getTransactionId())) {
                                    throw new InvalidOutputException("mismatch of transactionId.");
                                }
                            } else if (child.getNodeName().equals("RESULT_STATUS")) {
                                // 交易结果
                                final String temp = child.getTextContent();

                                // A non-numeric value or one outside -32768..32767 throws
                                // NumberFormatException, which is not caught here. It leaves
                                // hasOutput false, while fields set earlier in the loop keep their
                                // values. "0" gives RESULT_SUCCEEDED and "1" gives RESULT_FAILED.
                                result = Short.parseShort(temp);
                            } else if (child.getNodeName().equals("ERR_CODE")) {
                                // 错误代码
                                final String temp = child.getTextContent();

                                // Unlike RESULT_STATUS, a bad ERR_CODE does not abort parsing. For
                                // example "E01" fails to parse and becomes -1, the same value as
                                // ERROR_CODE_UNKNOWN.
                                try {
                                    errorCode = Integer.parseInt(temp);
                                } catch (final NumberFormatException e) {
                                    errorCode = -1;
                                }
                            } else if (child.getNodeName().equals("ERR_MESSAGE")) {
                                // 错误信息
                                errorMessage = child.getTextContent();
                            } else if (child.getNodeName().equals("TRADE_ID")) {
                                String temp = child.getTextContent();

                            } else if (child.getNodeName().equals("ACCOUNT_DATE")) {
                                // 记账日期
                                final String temp = child.getTextContent();

                                try {
                                    // Expects yyyy-MM-dd. DateFormat.parse reads from the start of
                                    // the text and may ignore trailing characters, so "2-digit"
                                    // style extras after a valid date can still be accepted.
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

        // Reached only when the whole walk finished without an exception, so a rejected reply can
        // be retried with another call.
        hasOutput = true;
    }

    /**
     * Shared guard for every reply getter, enforcing the order setOutput before get.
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
     * Returns null if the reply had no ACCOUNT_DATE or its text did not parse.
     */
    public Date getAccountDate() throws IllegalStateException {
        checkOutputState();

        return accountDate;
    }


}
