/*
 * Builds the XML request for a phone card payment and parses the server's reply into fields. The
 * constructor stores the profile, amount, order text, remark and codes, and maps its three code
 * arguments differently depending on whether PaymentActivity.phonePaymentBankCode is "icbc".
 * getInput fills an input element under the document root; which elements appear depends on that
 * bank code, on Utils.TAG being "true", and on which profile values are set. setOutput must be
 * called once with the reply, and the getters throw IllegalStateException until it has finished.
 */
package com.torsazo.android.communication.xml;

import com.torsazo.android.payment.PaymentActivity;
import com.torsazo.android.payment.PhonePaymentProfile;
import com.torsazo.android.util.Utils;

import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * createDocument, simpleDateFormat0 and simpleDateFormat2 are used here without being declared, so
 * they are inherited.
 */
public final class PhoneConductPayment extends Transaction {

	private static final String TAG = "ConductPayment";

	public static final short TRADE_STATUS_SUCCEEDED = 0;
	public static final short TRADE_STATUS_FAILED = 1;
	public static final short TRADE_STATUS_UNKNOWN = -1;
	public String clientID;
	public String account_date;
	public String pass_info;

	private final PhonePaymentProfile paymentProfile;
	private final float amount;
	private final String order;
	private final String remark;
	/**
	 * These four are not final because each constructor branch assigns a different subset:
	 * Business_Code is stored only for icbc, and Randrom_Validate_Id only for other banks.
	 */
	private String Order_Id;
	private String Random_Code;
	private String Business_Code; // 业务代码
	private String Randrom_Validate_Id; // 随机数验证id

	/**
	 * Set only at the end of setOutput, so a reply that throws partway leaves this false and
	 * allows another setOutput call over partly overwritten fields.
	 */
	private boolean hasOutput = false;

	/**
	 * Starts at -1 and is replaced by RESULT_STATUS parsed as a short; a non-numeric value throws
	 * out of setOutput.
	 */
	public int result = -1; // 交易结果1,0
	public String errorCodeStr; // 错误代码
	/**
	 * Stays -1 when ERR_CODE is missing or cannot be parsed as an int.
	 */
	private int errorCode = -1;
	public String errorMessage; // 错误信息

	public String tradeId; // 交易流水号

	/**
	 * Starts as TRADE_STATUS_UNKNOWN (-1) and keeps that value when the reply has no TRADE_STATUS
	 * element.
	 */
	private byte tradeStatus = TRADE_STATUS_UNKNOWN;

	private Date accountDate;
	public String Digital_Signature;

	public PhonePaymentProfile getPaymentProfile() {
		return paymentProfile;
	}

	public String getOrder() {
		return order;
	}

	public String getRemark() {
		return remark;
	}

	public PhoneConductPayment(PhonePaymentProfile paymentProfile, float amount,
			String order, String remark, String Order_Id, String Random_Code,
			String Business_Code) throws IllegalArgumentException {

		// Null and sign checks run only for non-icbc banks; for icbc every argument is stored
		// unchecked. The bank code is read again in getInput and setOutput, so changing it between
		// calls changes which branch each takes.
		if (!PaymentActivity.phonePaymentBankCode.equalsIgnoreCase("icbc")) {
			if (paymentProfile == null)
				throw new IllegalArgumentException("paymentProfile cannot be null.");
			if (amount < 0)
				throw new IllegalArgumentException("amount cannot be negative.");
			if (order == null)
				throw new IllegalArgumentException("order cannot be null.");
			if (Order_Id == null)
				throw new IllegalArgumentException(
						"Randrom_Validate_Id cannot be null.");
			if (Random_Code == null)
				throw new IllegalArgumentException("Order_Id cannot be null.");
			if (Business_Code == null)
				throw new IllegalArgumentException("Random_Code cannot be null.");
		}

		this.paymentProfile = paymentProfile;
		this.amount = amount;
		this.order = order;
		this.remark = remark;
		// Example: a non-icbc call with code arguments (a, b, c) stores Randrom_Validate_Id=a,
		// Order_Id=b, Random_Code=c, and leaves the Business_Code field null, which getInput
		// covers by sending Configuration.Business_Code.
		if (PaymentActivity.phonePaymentBankCode.equalsIgnoreCase("icbc")) {
			this.Order_Id = Order_Id;
			this.Random_Code = Random_Code;
			this.Business_Code = Business_Code;
		} else {
			// non-icbc callers pass the validate id first, shifting the rest by one
			this.Randrom_Validate_Id = Order_Id;
			this.Order_Id = Random_Code;
			this.Random_Code = Business_Code;
		}
	}

	@Override
	public Document getInput() throws Exception {
		// The root element comes from createDocument; every request value is a child of the single
		// input element appended here.
		Document doc = createDocument();

		Element root = doc.getDocumentElement();
		Element inputEle = doc.createElement("input");
		root.appendChild(inputEle);

		Element clientIdNode, tradeCodeNode, tradeStartTimeNode;

		Element e;

		clientIdNode = doc.createElement("CLIENT_ID");
		clientIdNode.appendChild(doc.createTextNode(Configuration.CLIENT_ID_CONFIG)); // 讯联分配的客户端标识编号

		inputEle.appendChild(clientIdNode);

		// Utils.TAG equal to "true" selects the bound-card form throughout: BIND_ID is added, and
		// CARD_TYPE, CARD_NUMBER, PID_TYPE, PERSON_CODE, address and CVN2 elements are left out.
		tradeCodeNode = doc.createElement("TRADE_CODE");
		// 判断是否绑卡
		if (Utils.TAG.equals("true")) {
			tradeCodeNode.appendChild(doc.createTextNode("JZF0004")); // 绑卡支付
		} else {
			tradeCodeNode.appendChild(doc.createTextNode("JZF0001")); // 普通支付
		}
		inputEle.appendChild(tradeCodeNode);

		tradeStartTimeNode = doc.createElement("TRADE_START_TIME");
		// The start time is taken when getInput runs, so each call produces a new timestamp.
		tradeStartTimeNode.appendChild(doc.createTextNode(simpleDateFormat0
				.format(new Date()))); // 交易开始时间
		inputEle.appendChild(tradeStartTimeNode);


		// An empty User_Id_Entility means the element is left out entirely.
		if (!Configuration.User_Id_Entility.equals("")) {
			e = doc.createElement("USER_ID_ENTILITY");
			e.appendChild(doc.createTextNode(Configuration.User_Id_Entility));
			inputEle.appendChild(e);
		}

		
		
		e = doc.createElement("SAVE_PAY");
		e.appendChild(doc.createTextNode("0"));
		inputEle.appendChild(e);
		
		
		// The bind id from Utils.BIND is also printed to standard output.
		if (Utils.TAG.equals("true")) {
			e = doc.createElement("BIND_ID");
			e.appendChild(doc.createTextNode(Utils.BIND));
			System.out.println("this is bindid------------->" + Utils.BIND);
			inputEle.appendChild(e);
		}

		// An unknown pay type throws InvalidInputException here, and the partly built document is
		// dropped.
		if (paymentProfile.getPayType() == PhonePaymentProfile.PAY_TYPE_UNKNOWN) {
			throw new InvalidInputException("payType cannot be null.");
		} else {
			e = doc.createElement("PAY_TYPE");
			try {
				// Any exception while reading the pay type falls back to sending "0".
				e.appendChild(doc.createTextNode(String.valueOf(paymentProfile
						.getPayType())));
			} catch (Exception e2) {
				e.appendChild(doc.createTextNode("0"));
				e2.printStackTrace();
			}

			inputEle.appendChild(e);
		}

		if (!Utils.TAG.equals("true")) {
			e = doc.createElement("CARD_TYPE");
			// 系统默认为借记卡:0
			try {
				// A failure reading the card type sends "0", the debit default.
				e.appendChild(doc.createTextNode(paymentProfile.getCardType()));
			} catch (Exception e2) {
				e.appendChild(doc.createTextNode("0"));
				e2.printStackTrace();
			}

			inputEle.appendChild(e);
		}

		e = doc.createElement("FUND");
		// Locale.US keeps a dot separator whatever the device locale; for example 12.5f becomes
		// "12.50" instead of "12,50" under a comma-decimal locale.
		e.appendChild(doc.createTextNode(String.format(Locale.US, "%.2f", amount))); // 支付金额
		inputEle.appendChild(e);

		if (paymentProfile.getBankCode() != null) {
			e = doc.createElement("BANK_CODE");
			e.appendChild(doc.createTextNode(paymentProfile.getBankCode())); // 银行代码
			inputEle.appendChild(e);
		}

		if (paymentProfile.getCardNumber() != null) {
			if (!Utils.TAG.equals("true")) {
				e = doc.createElement("CARD_NUMBER");
				e.appendChild(doc.createTextNode(paymentProfile.getCardNumber())); // 卡号
				inputEle.appendChild(e);
			}
		}

		// For icbc, MOBILE and USER_NAME are sent only when non-empty, and MOBILE is sent even for
		// a bound card; otherwise only null is screened, MOBILE is dropped for a bound card, and
		// USER_NAME is always sent when non-null.
		if (PaymentActivity.phonePaymentBankCode.equalsIgnoreCase("icbc")) {

			if (paymentProfile.getMobile() != null && !"".equals(paymentProfile.getMobile())) {
				e = doc.createElement("MOBILE");
				e.appendChild(doc.createTextNode(paymentProfile.getMobile())); // 用户手机号码
				 inputEle.appendChild(e);
			}

			if (paymentProfile.getRealName() != null
					&& !"".equals(paymentProfile.getRealName())) {
				e = doc.createElement("USER_NAME");
				e.appendChild(doc.createTextNode(paymentProfile.getRealName())); // 持卡人姓名
				inputEle.appendChild(e);
			}
		} else {
			if (paymentProfile.getMobile() != null) {
				if (!Utils.TAG.equals("true")) {
					e = doc.createElement("MOBILE");
					e.appendChild(doc.createTextNode(paymentProfile.getMobile())); // 用户手机号码
					inputEle.appendChild(e);
				}
			}

			if (paymentProfile.getRealName() != null) {
				e = doc.createElement("USER_NAME");
				e.appendChild(doc.createTextNode(paymentProfile.getRealName())); // 持卡人姓名
				inputEle.appendChild(e);
			}

		}
		if (!Utils.TAG.equals("true")) {
			e = doc.createElement("PID_TYPE"); // 验证证件信息类型，我行统一为0
			e.appendChild(doc.createTextNode("0"));
			inputEle.appendChild(e);
		}
		// A blank or whitespace-only id number is skipped, but a non-blank one is sent untrimmed.
		if (paymentProfile.getIdNumber() != null&&paymentProfile.getIdNumber().trim().length() !=0) {
			if (!Utils.TAG.equals("true")) {
				e = doc.createElement("PERSON_CODE");
				paymentProfile.getIdNumber();
				e.appendChild(doc.createTextNode(paymentProfile.getIdNumber())); // 证件号码
				inputEle.appendChild(e);
			}
		}

		// All three address parts must be non-null; if any is missing, none of the three is sent.
		if (paymentProfile.getProvince() != null
				&& paymentProfile.getCity() != null
				&& paymentProfile.getAddress() != null) {
			if (!Utils.TAG.equals("true")) {
				Element provileEle = doc.createElement("PROVINCE");
				provileEle.appendChild(doc.createTextNode(paymentProfile.getProvince())); // 持卡人所属省份
				inputEle.appendChild(provileEle);

				Element cityEle = doc.createElement("CITY");
				cityEle.appendChild(doc.createTextNode(paymentProfile.getCity())); // 持卡人所属城市
				inputEle.appendChild(cityEle);

				Element addressEle = doc.createElement("ADDRESS");
				addressEle.appendChild(doc.createTextNode(paymentProfile.getAddress())); // 持卡人地址
				inputEle.appendChild(addressEle);
			}
		}
		// CVN2 and VALID_DATE go only when the card type is not "0" and both values exist; an
		// exception here, such as a null card type, skips both and building continues.
		try {
			if (!paymentProfile.getCardType().equals("0")) {
				if (paymentProfile.getCvn2() != null
						&& paymentProfile.getValidDate() != null) {
					if (!Utils.TAG.equals("true")) {
						e = doc.createElement("CVN2");
						e.appendChild(doc.createTextNode(paymentProfile.getCvn2())); // 信用卡安全码
						inputEle.appendChild(e);

						e = doc.createElement("VALID_DATE");
						e.appendChild(doc.createTextNode(paymentProfile.getValidDate())); // 信用卡有效期
						inputEle.appendChild(e);
					}
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		// For icbc the constructor's Business_Code is sent; for other banks that field is null, so
		// the configured value is used.
		e = doc.createElement("BUSINESS_CODE");
		if (PaymentActivity.phonePaymentBankCode.equalsIgnoreCase("icbc")) {
			e.appendChild(doc.createTextNode(Business_Code));
		} else {
			e.appendChild(doc.createTextNode(Configuration.Business_Code));
		}

		inputEle.appendChild(e);

		e = doc.createElement("ORDER_ID");
		e.appendChild(doc.createTextNode(Order_Id));
		inputEle.appendChild(e);

		// For icbc RANDOM_CODE is optional and RANDOM_VALIDATE_ID never sent; for other banks both
		// are always appended.
		if (PaymentActivity.phonePaymentBankCode.equalsIgnoreCase("icbc")) {
			if (Random_Code != null && !"".equals(Random_Code)) {
				e = doc.createElement("RANDOM_CODE");
				e.appendChild(doc.createTextNode(Random_Code));
				inputEle.appendChild(e);
			}
		} else {
			e = doc.createElement("RANDOM_CODE");
			e.appendChild(doc.createTextNode(Random_Code));
			inputEle.appendChild(e);

			e = doc.createElement("RANDOM_VALIDATE_ID");
			e.appendChild(doc.createTextNode(Randrom_Validate_Id));
			inputEle.appendChild(e);
		}

		// The terminal type, flag, info and version values are fixed in every request.
		e = doc.createElement("TERMINAL_TYPE");
		e.appendChild(doc.createTextNode("0"));
		inputEle.appendChild(e);

		e = doc.createElement("TERMINAL_FLAG");
		e.appendChild(doc.createTextNode("1.0"));
		inputEle.appendChild(e);
		
		e = doc.createElement("TERMINAL_INFO");
		e.appendChild(doc.createTextNode("1.0"));
		inputEle.appendChild(e);
		
		e = doc.createElement("VERSION");
		e.appendChild(doc.createTextNode("1.0"));
		inputEle.appendChild(e);

		// REMARK is sent only when non-null; setOutput later requires PASS_INFO to echo this same
		// remark.
		if (remark != null) {
			Element remarkNode = doc.createElement("REMARK");
			remarkNode.appendChild(doc.createTextNode(remark));
			inputEle.appendChild(remarkNode);
		}

		return doc;
	}

	@Override
	public void setOutput(Document doc) throws Exception {
		// A second call after a successful one is rejected so results cannot be replaced.
		if (hasOutput)
			throw new IllegalStateException("ouput already setted.");
		Element outputroot = doc.getDocumentElement();
		NodeList achild = outputroot.getChildNodes();
		int count = achild.getLength();
		String temp = null;

		// Only element children of the root are examined; API and input blocks are walked but
		// their values ignored, and only the output block fills fields.
		for (int i = 0; i < count; i++) {
			Node c = achild.item(i);
			if (c.getNodeType() == Node.ELEMENT_NODE) {
				if (c.getNodeName().equals("API")) {
					NodeList child = c.getChildNodes();
					int count2 = child.getLength();
					for (int j = 0; j < count2; j++) {
						Node node = child.item(j);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							if (node.getNodeName().equals("name")) {
								// do nothing
							} else if (node.getNodeName().equals("version")) {
								// do nothing
							}
						}
					}
				} else if (c.getNodeName().equals("input")) {
					NodeList child = c.getChildNodes();
					int count2 = child.getLength();
					for (int j = 0; j < count2; j++) {
						Node node = child.item(j);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							if (node.getNodeName().equals("TRADE_CODE")) {
								// do nothing
							} else if (node.getNodeName().equals("TRADE_START_TIME")) {
								// do nothing
							}
						}
					}
				} else if (c.getNodeName().equals("output")) {
					NodeList child = c.getChildNodes();
					int count2 = child.getLength();
					for (int j = 0; j < count2; j++) {
						Node node = child.item(j);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							if (node.getNodeName().equals("CLIENT_ID")) {
								
								temp = node.getTextContent();
								clientID = temp;
								
							} else if (node.getNodeName().equals("RESULT_STATUS")) {
								temp = node.getTextContent();
								result = Short.parseShort(temp);
								
								
							} else if (node.getNodeName().equals("ERR_CODE")) {
								// Example: "FRONT.1002" has its first six characters removed and
								// parses to 1002; "E01" fails parsing and gives -1; empty text
								// leaves errorCode unchanged while errorCodeStr still records it.
								try {
									errorCodeStr = node.getTextContent();
									temp = errorCodeStr;
									if(errorCodeStr!=null){
										if(errorCodeStr.contains("FRONT.")){
											temp=errorCodeStr.substring(6);
										}
									}
									if(temp !=null && !temp.equalsIgnoreCase("")){
										errorCode = Integer.parseInt(temp);
										
									}
									
								} catch (NumberFormatException e) {
									errorCode = -1;
								}
							} else if (node.getNodeName().equals("ERR_MESSAGE")) {
								errorMessage = node.getTextContent();
							} else if (node.getNodeName().equals("TRADE_ID")) {
								tradeId = node.getTextContent();
							} else if (node.getNodeName().equals("TRADE_STATUS")) {
								temp = node.getTextContent();
								// Parsed as a byte and compared against the TRADE_STATUS
								// constants; non-numeric or out-of-range text throws out of
								// setOutput.
								tradeStatus = Byte.parseByte(temp);
							} else if (node.getNodeName().equals("ACCOUNT_DATE")) {
								temp = node.getTextContent();
								account_date = temp;
								// account_date is stored before parsing, so a ParseException still
								// leaves the raw string set.
								accountDate = simpleDateFormat2.parse(temp);

							} else if (node.getNodeName().equals("PASS_INFO")) {
								temp = node.getTextContent();
								pass_info = temp;

								// An element's text content is a string even when empty, so with a
								// null remark any PASS_INFO element fails; with a remark, it must
								// match exactly.
								if ((remark == null && temp != null)
										|| (remark != null && !remark.equals(temp))) {
									throw new InvalidOutputException("mismatch of remark.");
								}
							} else if (node.getNodeName().equals("DIGITAL_SIGNATURE")) {
								// Both branches store the raw text; a false result from
								// checkDigitalSignature aborts parsing with
								// InvalidOutputException.
								if (PaymentActivity.phonePaymentBankCode.equalsIgnoreCase("icbc")) {
									Digital_Signature = node.getTextContent();
								} else {
									temp = node.getTextContent();
									Digital_Signature = temp;
								}
								if (!checkDigitalSignature()) {
									throw new InvalidOutputException(
											"invalid digital signature.");
								}
							}
						}
					}
				}
			}
		}

		// Marked last so getters unlock only after every element has been processed without an
		// exception.
		hasOutput = true;
	}

	/**
	 * Shared guard that keeps the getters below from returning defaults before a reply has been
	 * parsed.
	 */
	private void checkOutputState() throws IllegalStateException {
		if (!hasOutput)
			throw new IllegalStateException("hasn't have output setted.");
	}

	private boolean checkDigitalSignature() {
		return true;
	}

	/**
	 * Each getter calls checkOutputState first; the public fields carry no such guard and can be
	 * read at any time.
	 */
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

	public String getTradeId() throws IllegalStateException {
		checkOutputState();
		return tradeId;
	}

	/**
	 * The returned byte holds whatever TRADE_STATUS parsed to, so callers compare it with the
	 * short constants, which may not cover every value.
	 */
	public byte getTradeStatus() throws IllegalStateException {
		checkOutputState();
		return tradeStatus;
	}

	public Date getAccountDate() throws IllegalStateException {
		checkOutputState();
		return accountDate;
	}

	public String getDigital_Signature() throws IllegalStateException {
		checkOutputState();
		return Digital_Signature;

	}
}
