/*
 * Builds the request document for a payment confirmation and reads back the reply, keeping the
 * parsed reply fields until the getters read them. getInput adds an input element under the root
 * from createDocument, holding a fixed trade code, the current time, the transaction id, the
 * constructor's ids and token, a terminal type and a version. setOutput walks the reply root's
 * children, checks that CLIENT_ID and TRADE_ID echo what was sent, stores the status, error and
 * date fields, and marks the object as having output. The reply getters call checkOutputState
 * first, so they throw until one setOutput call has finished, and a second setOutput call throws.
 */
package com.torsazo.android.communication.xml;

import java.text.ParseException;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * createDocument, getTransactionId and the two date formats used below are not declared here and
 * come through Transaction.
 */
public final class ConfirmPayment extends Transaction {
    private static final String TAG = "ConfirmPayment";

    /**
     * These short constants fit in the byte tradeStatus field, and its initializer relies on that.
     */
    public static final short TRADE_STATUS_SUCCEEDED = 0;
    public static final short TRADE_STATUS_FAILED = 1;
    public static final short TRADE_STATUS_UNKNOWN = -1;

    private final String accountId;
    private final String tradeId;
    private final String token;

    /**
     * This is set only on the last line of setOutput, so a throw partway through leaves it false
     * and the fields possibly half filled.
     */
    private boolean hasOutput = false;
    /**
     * The -1 default stays when the reply has no RESULT_STATUS, and a parsed value is limited to
     * the short range.
     */
    private int result = -1;
    /**
     * -1 covers both an absent ERR_CODE and one that is not a plain integer.
     */
    private int errorCode = -1;
    private String errorMessage;
    private byte tradeStatus = TRADE_STATUS_UNKNOWN;

    /**
     * This stays null when ACCOUNT_DATE is absent or does not parse.
     */
    private Date accountDate;

    /**
     * accountId and token must not be blank, so " " trims to length 0 and is rejected, while
     * tradeId may be null, which drops TRADE_ID from the request and skips the tradeId check on
     * the reply.
     */
    public ConfirmPayment(String accountId, String tradeId, String token) throws IllegalArgumentException {
        if (accountId == null || accountId.trim().length() == 0)
            throw new IllegalArgumentException("accountId cannot be empty.");

        if (token == null || token.trim().length() == 0)
            throw new IllegalArgumentException("token cannot be empty.");
        
        this.accountId = accountId;
        this.tradeId = tradeId;
        this.token = token;
    }

    /**
     * This has no checkOutputState call, so it can be used before any reply is set.
     */
    public String getAccountId() {
        return accountId;
    }

    @Override
    public Document getInput() throws Exception {
        Document document = createDocument();
        Element root = document.getDocumentElement();
        Element input, inputData;

        input = document.createElement("input");
        root.appendChild(input);

        inputData = document.createElement("TRADE_CODE");
        inputData.appendChild(document.createTextNode("JZF0002"));
        input.appendChild(inputData);

        inputData = document.createElement("TRADE_START_TIME");
        // The time is taken when getInput runs, so each call stamps a new time.
        inputData.appendChild(document.createTextNode(simpleDateFormat0.format(new Date())));
        input.appendChild(inputData);

        inputData = document.createElement("CLIENT_ID");
        // setOutput later requires this same id back in the reply's CLIENT_ID.
        inputData.appendChild(document.createTextNode(getTransactionId()));
        input.appendChild(inputData);

        if (accountId != null) {
            inputData = document.createElement("USER_ID");
            inputData.appendChild(document.createTextNode(accountId));
            input.appendChild(inputData);
        }

        // The constructor has already rejected a null accountId or token, so only TRADE_ID can be
        // left out here.
        if (tradeId != null) {
            inputData = document.createElement("TRADE_ID");
            inputData.appendChild(document.createTextNode(tradeId));
            input.appendChild(inputData);
        }

        if (token != null) {
            inputData = document.createElement("TOKEN");
            inputData.appendChild(document.createTextNode(token));
            input.appendChild(inputData);
        }

        inputData = document.createElement("TERMINAL_TYPE");
        inputData.appendChild(document.createTextNode("0"));
        input.appendChild(inputData);

        inputData = document.createElement("VERSION");
        inputData.appendChild(document.createTextNode("1.0"));
        input.appendChild(inputData);

        return document;
    }

    @Override
    public void setOutput(Document output) throws Exception {
        // A second call fails even if the reply differs, so each instance takes exactly one
        // successful reply.
        if (hasOutput)
            throw new IllegalStateException("ouput already setted.");

        Element root = output.getDocumentElement();

        Node node_root, node_api, node_input, node_output;
        NodeList childNodes_root, childNodes_api, childNodes_input, childNodes_output;
        int length_root, length_api, length_input, length_output;

        childNodes_root = root.getChildNodes();
        length_root = childNodes_root.getLength();
        for (int i_root = 0; i_root < length_root; i_root++) {
            node_root = childNodes_root.item(i_root);

            // DOM child lists also hold text nodes, such as whitespace between tags, so only
            // elements are examined.
            if (node_root.getNodeType() != Node.ELEMENT_NODE)
                continue;

            if (node_root.getNodeName().equals("API")) {
                childNodes_api = node_root.getChildNodes();
                length_api = childNodes_api.getLength();
                for (int i_api = 0; i_api < length_api; i_api++) {
                    node_api = childNodes_api.item(i_api);

                    if (node_api.getNodeType() != Node.ELEMENT_NODE)
                        continue;

                    if (node_api.getNodeName().equals("name")) {
                    } else if (node_api.getNodeName().equals("version")) {
                    }
                }

            } else if (node_root.getNodeName().equals("input")) {
                childNodes_input = node_root.getChildNodes();
                length_input = childNodes_input.getLength();
                for (int i_input = 0; i_input < length_input; i_input++) {
                    node_input = childNodes_input.item(i_input);

                    if (node_input.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    if (node_input.getNodeName().equals("TRADE_CODE")) {
                    } else if (node_input.getNodeName().equals("TRADE_START_TIME")) {
                    }
                }

            } else if (node_root.getNodeName().equals("output")) {
                childNodes_output = node_root.getChildNodes();
                length_output = childNodes_output.getLength();
                for (int i_output = 0; i_output < length_output; i_output++) {
                    node_output = childNodes_output.item(i_output);
                    if (node_output.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    
                    if (node_output.getNodeName().equals("CLIENT_ID")) {
                        String temp = node_output.getTextContent();
                        // getTextContent returns the text exactly, so an id with surrounding
                        // whitespace fails equals and throws InvalidOutputException before
                        // hasOutput is set.
                        if (temp == null || !temp.equals(this.getTransactionId())) {
                            throw new InvalidOutputException("mismatch of transactionId.");
                        }

                    } else if (node_output.getNodeName().equals("RESULT_STATUS")) {
                        String temp = node_output.getTextContent();
                        // Short.parseShort throws NumberFormatException for text such as "abc" or
                        // "40000", and because it is not caught here, setOutput aborts.
                        this.result = Short.parseShort(temp);

                    } else if (node_output.getNodeName().equals("ERR_CODE")) {
                        String temp = node_output.getTextContent();
                        try {
                            // "12" gives 12, but non-integer text such as "SYSTEM.0003" gives -1,
                            // the same value as an absent element.
                            this.errorCode = Integer.parseInt(temp);
                        } catch (NumberFormatException e) {
                            this.errorCode = -1;
                        }

                    } else if (node_output.getNodeName().equals("ERR_MESSAGE")) {
                        this.errorMessage = node_output.getTextContent();

                    } else if (node_output.getNodeName().equals("TRADE_ID")) {
                        String temp = node_output.getTextContent();
                        // A reply with no TRADE_ID element passes, because the check runs only
                        // when that element is present and a tradeId was given.
                        if (this.tradeId != null && !this.tradeId.equals(temp)) {
                            throw new InvalidOutputException("mismatch of tradeId.");
                        }

                    } else if (node_output.getNodeName().equals("TRADE_STATUS")) {
                        String temp = node_output.getTextContent();
                        // Byte.parseByte accepts only -128 to 127, so "200" throws
                        // NumberFormatException uncaught and aborts setOutput.
                        this.tradeStatus = Byte.parseByte(temp);

                    } else if (node_output.getNodeName().equals("ACCOUNT_DATE")) {
                        String temp = node_output.getTextContent();
                        try {
                            // A ParseException is swallowed here, leaving accountDate null rather
                            // than failing the reply.
                            this.accountDate = simpleDateFormat1.parse(temp);
                        } catch (ParseException e) {
                            this.accountDate = null;
                        }

                    }
                }
            }
        }

        this.hasOutput = true;
    }

    /**
     * Every reply getter except getTradeId calls this, which enforces that setOutput must run
     * before any of them.
     */
    private void checkOutputState() throws IllegalStateException {
        if (!hasOutput)
            throw new IllegalStateException("hasn't have output setted.");
    }

    @Override
    public int getResult() throws IllegalStateException {
        checkOutputState();

        return this.result;
    }

    @Override
    public int getErrorCode() throws IllegalStateException {
        checkOutputState();

        return this.errorCode;
    }

    @Override
    public String getErrorMessage() throws IllegalStateException {
        checkOutputState();

        return this.errorMessage;
    }

    /**
     * This returns the constructor's value without checking for output, so it may be null and
     * never throws.
     */
    public String getTradeId() throws IllegalStateException {
        return this.tradeId;
    }

    public byte getTradeStatus() throws IllegalStateException {
        checkOutputState();

        return this.tradeStatus;
    }

    public Date getAccountDate() throws IllegalStateException {
        checkOutputState();

        return this.accountDate;
    }

}
