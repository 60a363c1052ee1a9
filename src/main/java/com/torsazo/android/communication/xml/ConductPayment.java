/*
 * Represents one payment request to the gateway and the gateway's reply. The constructor fixes the
 * payer profile, amount, order, remark and token. getInput turns these values into a request DOM
 * under an input element. setOutput reads the reply's output element back into fields and checks
 * that the client id and remark echo what was sent. setOutput can succeed only once, and the
 * result getters throw IllegalStateException until it has.
 */
package com.torsazo.android.communication.xml;

import com.torsazo.android.payment.PaymentProfile;

import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ConductPayment extends Transaction
{
	/**
	 * Set only at the end of a setOutput pass that throws nothing; if parsing throws partway, this
	 * stays false while some fields may already hold reply values.
	 */
	private boolean hasOutput = false;
	
	/**
	 * -1 in result, errorCode or tradeStatus means the reply carried no such element; errorCode is
	 * also -1 when ERR_CODE is not an integer.
	 */
	private int result = -1;
	private int errorCode = -1;
	private String errorMessage;
	private String tradeId;
	/**
	 * These constants are shorts while tradeStatus is a byte; the -1 initializer compiles because
	 * it is a constant that fits in a byte.
	 */
	public static final short TRADE_STATUS_SUCCEEDED = 0;
	public static final short TRADE_STATUS_FAILED = 1;
	public static final short TRADE_STATUS_UNKNOWN = -1;
	private byte tradeStatus = TRADE_STATUS_UNKNOWN;
	private Date accountDate;
	
	private final PaymentProfile paymentProfile;
	private final float amount;
	private final String order;
	private final String remark;
	private final String token;
	
	private static final String TAG = "ConductPayment";
	
	/**
	 * Rejects a null profile, order or token and a negative amount; 0 is accepted. A null remark
	 * means no REMARK is sent, and any PASS_INFO in the reply then fails the check.
	 */
	public ConductPayment(final PaymentProfile paymentProfile, 
				final float amount, final String order, final String remark, 
				final String token) throws IllegalArgumentException
	{
		super();
		if ( paymentProfile == null )
		{
			throw new IllegalArgumentException("paymentProfile cannot be null.");
		}
		if ( amount < 0 )
		{
			throw new IllegalArgumentException("amount cannot be negative.");
		}
		if ( order == null )
		{
			throw new IllegalArgumentException("order cannot be null.");
		}
		if ( token == null )
		{
			throw new IllegalArgumentException("token cannot be null.");
		}
		this.paymentProfile = paymentProfile;
		this.amount = amount;
		this.order = order;
		this.remark = remark;
		this.token = token;
	}
	
	public PaymentProfile getPaymentProfile()
	{
		return this.paymentProfile;
	}
	public String getOrder()
    {
    	return this.order;
    }
    public String getRemark()
    {
    	return this.remark;
	}

	/**
	 * Builds a new document on each call, so TRADE_START_TIME takes the current time every time.
	 * Elements are appended in a fixed order under one input element added to the superclass's
	 * root.
	 */
	@Override
	public Document getInput() throws Exception
	{
		final Document document = createDocument();
		
		Element root = document.getDocumentElement();
		
		final Element inputTag = document.createElement("input");
		root.appendChild(inputTag);
		
		Element e;

		e = document.createElement("TRADE_CODE");
		e.appendChild(document.createTextNode("JZF0001"));
		inputTag.appendChild(e);
		
		e = document.createElement("TRADE_START_TIME");
		e.appendChild(document.createTextNode(simpleDateFormat0.format(new Date())));
		inputTag.appendChild(e);

		e = document.createElement("CLIENT_ID");
		e.appendChild(document.createTextNode(super.getTransactionId()));

		inputTag.appendChild(e);
		
		// Optional elements are written only when the profile value is non-null; an empty string
		// still produces an empty element.
		if ( this.paymentProfile.getAccountId() != null ) // optional element
		{	
			e = document.createElement("USER_ID");
			e.appendChild(document.createTextNode(paymentProfile.getAccountId()));
			inputTag.appendChild(e);
		}
		
		// Pay type is mandatory: an unknown type aborts the whole request with
		// InvalidInputException, and the partly built document is never returned.
		if ( this.paymentProfile.getPayType() == PaymentProfile.PAY_TYPE_UNKNOWN )
		{
			throw new InvalidInputException("payType cannot be null.");
		}
		
		e = document.createElement("PAY_TYPE");
		e.appendChild(document.createTextNode(
				String.valueOf(this.paymentProfile.getPayType())));	
		
		inputTag.appendChild(e);
		
		// An unknown card type is left out rather than rejected.
		if ( this.paymentProfile.getCardType() != PaymentProfile.CARD_TYPE_UNKNOWN )
		{
			
			e = document.createElement("CARD_TYPE");
			e.appendChild(document.createTextNode(
					String.valueOf(this.paymentProfile.getCardType())));	
			
			inputTag.appendChild(e);
		}
	
		if ( this.paymentProfile.getBankCode() != null )
		{
			e = document.createElement("BANK_CODE");
			e.appendChild(document.createTextNode(
					this.paymentProfile.getBankCode()));
			inputTag.appendChild(e);
		}
		
		if ( this.paymentProfile.getCardNumber() != null ) // optional element
		{
			e = document.createElement("CARD_NUMBER");
			e.appendChild(document.createTextNode(this.paymentProfile.getCardNumber()));
			inputTag.appendChild(e);
		}
		
		if ( this.paymentProfile.getMobile() != null ) // optional element
		{
			e = document.createElement("MOBILE");
			e.appendChild(document.createTextNode(this.paymentProfile.getMobile()));
			inputTag.appendChild(e);
		}
		
		if ( this.paymentProfile.getRealName() != null )
		{
			e = document.createElement("USER_NAME");
			e.appendChild(document.createTextNode(
					this.paymentProfile.getRealName()));
			inputTag.appendChild(e);
		}
		// Unlike the other optional fields, PERSON_CODE is skipped both for null and for an id
		// that is blank after trimming; the untrimmed value is sent.
		if(this.paymentProfile.getIdNumber() != null && this.paymentProfile.getIdNumber().trim().length() !=0){
			e = document.createElement("PERSON_CODE");
			e.appendChild(document.createTextNode(this.paymentProfile.getIdNumber()));
			inputTag.appendChild(e);
		}
		
		// All or nothing: if any of province, city or address is null, none of SHENG, SHI or
		// ADDRESS is sent.
		if ( this.paymentProfile.getProvince() != null &&
				this.paymentProfile.getCity() != null &&
				this.paymentProfile.getAddress() != null ) // optional element
		{
			e = document.createElement("SHENG");
			e.appendChild(document.createTextNode(
					this.paymentProfile.getProvince()));
			inputTag.appendChild(e);
			
			e = document.createElement("SHI");
			e.appendChild(document.createTextNode(
					this.paymentProfile.getCity()));
			inputTag.appendChild(e);
			
			e = document.createElement("ADDRESS");
			e.appendChild(document.createTextNode(
					this.paymentProfile.getAddress()));
			inputTag.appendChild(e);
		}
		
	
		// CVN2 and VALID_DATE are likewise sent together or not at all.
		if ( this.paymentProfile.getCvn2() != null &&
				this.paymentProfile.getValidDate() != null ) // optional element
		{
			e = document.createElement("CVN2");
			e.appendChild(document.createTextNode(
					this.paymentProfile.getCvn2()));
			inputTag.appendChild(e);
			
			e = document.createElement("VALID_DATE");
			e.appendChild(document.createTextNode(
					this.paymentProfile.getValidDate()));
			inputTag.appendChild(e);
		}
		
		e = document.createElement("FUND");
		// Two decimals with half-up rounding, and Locale.US so the separator is a dot: 5f gives
		// 5.00 and 0.1f gives 0.10, never 0,10.
		e.appendChild(document.createTextNode(String.format(Locale.US, "%.2f", amount)));
		inputTag.appendChild(e);
		
		if ( this.order == null )
		{
			throw new InvalidInputException("order cannot be null.");
		}
		
		e = document.createElement("BUSINESS_DATA");
		e.appendChild(document.createTextNode(this.order));
		inputTag.appendChild(e);
		
		if ( this.remark != null ) // optional element
		{
			e = document.createElement("REMARK");
			e.appendChild(document.createTextNode(this.remark));
			inputTag.appendChild(e);
		}
		
		
		e = document.createElement("TOKEN");
		e.appendChild(document.createTextNode(this.token));
		inputTag.appendChild(e);
		
		
		// Terminal type and version come from Configuration, not from the profile.
		e = document.createElement("TERMINAL_TYPE");
		e.appendChild(document.createTextNode(Configuration.TERMINAL_TYPE_CONFIG));
		inputTag.appendChild(e);
		
		e = document.createElement("VERSION");
		e.appendChild(document.createTextNode(Configuration.VERSION_CONFIG));
		inputTag.appendChild(e);
		
		return document;
	}
	
	/**
	 * Walks only the root's direct children, and within output only its direct child elements.
	 * Names must match exactly, unknown elements are ignored, and a repeated element overwrites
	 * the earlier value. API and input children are visited but nothing is read from them.
	 */
	@Override
	public void setOutput(final Document document) throws Exception
	{
		// Refuses a second reply; a first attempt that threw partway does not count, since
		// hasOutput is set only at the end.
		if ( this.hasOutput )
		{
			throw new IllegalStateException("ouput already setted.");
		}
		final Element root = document.getDocumentElement();
		
		final NodeList childNodes_root = root.getChildNodes();
		final int length_root = childNodes_root.getLength();
		for (int i_root = 0; i_root < length_root; i_root++) {
			final Node node_root = childNodes_root.item(i_root);
			if (node_root.getNodeType() == Node.ELEMENT_NODE) {
				if (node_root.getNodeName().equals("API")) {
					final NodeList childNodes_api = node_root.getChildNodes();
					final int length_api = childNodes_api.getLength();
					for (int i_api = 0; i_api < length_api; i_api++) {
						final Node node_api = childNodes_api.item(i_api);
						if (node_api.getNodeType() == Node.ELEMENT_NODE) {
							if (node_api.getNodeName().equals("name")) {
								// do nothing
							} else if (node_api.getNodeName().equals("version")) {
								// do nothing
							}
						}
					}
				} else if (node_root.getNodeName().equals("input")) {
					final NodeList childNodes_input = node_root.getChildNodes();
					final int length_input = childNodes_input.getLength();
					for (int i_input = 0; i_input < length_input; i_input++) {
						final Node node_input = childNodes_input.item(i_input);
						if (node_input.getNodeType() == Node.ELEMENT_NODE) {
							if (node_input.getNodeName().equals("TRADE_CODE")) {
								// do nothing
							} else if (node_input.getNodeName()
									.equals("TRADE_START_TIME")) {
								// do nothing
							}
						}
					}
				} else if (node_root.getNodeName().equals("output")) {
					final NodeList childNodes_output = node_root
							.getChildNodes();
					final int length_output = childNodes_output.getLength();
					for (int i_output = 0; i_output < length_output; i_output++) {
						final Node node_output = childNodes_output.item(i_output);
						if (node_output.getNodeType() == Node.ELEMENT_NODE) {
							// A CLIENT_ID that differs from the id sent in getInput is rejected; a
							// reply with no CLIENT_ID element is not checked.
							if (node_output.getNodeName().equals("CLIENT_ID")) {
								// CLIENT_ID
								final String temp = node_output.getTextContent();
								if (temp == null
										|| !temp.equals(
												super.getTransactionId())) {
									// TODO: use localized error message
									throw new InvalidOutputException(
											"mismatch of transactionId.");
								}
								
							} else if (node_output.getNodeName()
									.equals("RESULT_STATUS")) {
								// RESULT_STATUS
								final String temp = node_output.getTextContent();
								// Parsed as a short, so text such as "OK" or "40000" throws
								// NumberFormatException out of setOutput, whereas ERR_CODE below
								// falls back to -1.
								this.result = Short.parseShort(temp);
								
							} else if (node_output.getNodeName().equals(
									"ERR_CODE")) {
								// ERR_CODE
								final String temp = node_output.getTextContent();
								try {
									this.errorCode = Integer.parseInt(temp);
								} catch (NumberFormatException nfe) {
									this.errorCode = -1;
								}
							} else if (node_output.getNodeName().equals(
									"ERR_MESSAGE")) {
								// ERR_MESSAGE
								this.errorMessage = node_output
										.getTextContent();
							} else if (node_output.getNodeName().equals(
									"TRADE_ID")) {
								// TRADE_ID
								this.tradeId = node_output.getTextContent();

							} else if (node_output.getNodeName().equals(
									"TRADE_STATUS")) {
								// TRADE_STATUS
								final String temp = node_output.getTextContent();
								// Byte range is -128 to 127: "0" and "1" equal the succeeded and
								// failed constants, while "200" throws NumberFormatException.
								this.tradeStatus = Byte.parseByte(temp);
								
							} else if (node_output.getNodeName().equals(
									"ACCOUNT_DATE")) {
								// ACCOUNT_DATE
								final String temp = node_output.getTextContent();
								// Parsed with the superclass's simpleDateFormat2; text it cannot
								// parse throws ParseException out of setOutput.
								this.accountDate = simpleDateFormat2.parse(temp);
								
							} else if (node_output.getNodeName().equals(
									"PASS_INFO")) {
								// PASS_INFO
								final String temp = node_output.getTextContent();
								// The check passes when both values are null or both are equal.
								// With remark "abc", PASS_INFO "abc" passes and "" fails. With a
								// null remark any PASS_INFO element fails, because its text
								// content is at least an empty string.
								if ((this.remark != null || temp != null)
										&& (this.remark == null || !this.remark
												.equals(temp))) {
									// TODO: use localized error message
									throw new InvalidOutputException(
											"mismatch of remark.");
								}
							} else if (node_output.getNodeName().equals(
									"DIGITAL_SIGNATURE")) {
								// DIGITAL_SIGNATURE
								node_output.getTextContent();
								if ( !checkDigitalSignature() )
								{
									throw new InvalidOutputException("invalid digital signature.");
								}
							}
						}
					}
				}
			}
		}
					
		this.hasOutput  = true;
	}
	
	/**
	 * Precondition shared by every result getter: setOutput must have completed without throwing.
	 */
	private void checkOutputState() throws IllegalStateException
	{
		if ( !hasOutput )
		{
			throw new IllegalStateException("hasn't have output setted.");
		}
	}
	
	private boolean checkDigitalSignature()
	{
		// signature is not verified; always accepted
		final boolean result = true;
		return result;
	}
	
	/**
	 * Returns RESULT_STATUS from the reply, or -1 if the reply had none.
	 */
	@Override
	public int getResult() throws IllegalStateException
	{
		checkOutputState();
		return this.result;
	}
	@Override
	public int getErrorCode() throws IllegalStateException
	{
		checkOutputState();
		return this.errorCode;
	}
	@Override
	public String getErrorMessage() throws IllegalStateException
	{
		checkOutputState();
		return this.errorMessage;
	}
	
	public String getTradeId() throws IllegalStateException
	{
		checkOutputState();
		return this.tradeId;
	}
	
	/**
	 * Compare the value with TRADE_STATUS_SUCCEEDED or TRADE_STATUS_FAILED; TRADE_STATUS_UNKNOWN
	 * (-1) means the reply had no TRADE_STATUS.
	 */
	public byte getTradeStatus() throws IllegalStateException
	{
		checkOutputState();
		return this.tradeStatus;
	}
	
	public Date getAccountDate() throws IllegalStateException
	{
		checkOutputState();
		return this.accountDate;
	}
}
