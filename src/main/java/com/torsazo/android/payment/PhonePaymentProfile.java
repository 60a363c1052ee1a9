/*
 * Holds one user's payment details: pay type, card type, bank code, card number, mobile, real
 * name, identity type and number, CVN2 and valid date are all set by the constructor. Account id,
 * province, city and address stay null until their setters are called. The constants list the
 * codes for pay type, card type and bank, but nothing in the class checks values against them, and
 * every setter stores its argument as given.
 */
package com.torsazo.android.payment;

/**
 * 用户的支付信息
 */
public class PhonePaymentProfile {
	private static final String TAG = "PaymentProfile";

	/** 电视钱包 */
	public static final byte PAY_TYPE_TV_WALLET = 0;
	/** 工行掌上通 */
	public static final byte PAY_TYPE_ICBC_E = 1;
	/** 银联DNA */
	public static final byte PAY_TYPE_UNIONPAY_DNA = 2;
	/** 银联无卡支付 */
	public static final byte PAY_TYPE_UNIONPAY_NO_CARD = 3;
	/** 手机一卡付 */
	public static final byte PAY_TYPE_ONE_CARD = 4;
	/** 手机已知快捷 */
	public static final byte PAY_TYPE_QUICK = 5;
	/** 不支持的付费方式 */
	public static final byte PAY_TYPE_UNKNOWN = -1;
	/**
	 * Same value as PAY_TYPE_QUICK, so the two compare equal.
	 */
	public static final byte PHONE_PAY_TYPE_QUICK = 5;

	/** 储蓄卡 */
	public static final byte CARD_TYPE_SAVINGS_CARD = 0;
	/** 信用卡 */
	public static final byte CARD_TYPE_CREDIT_CARD = 1;
	/** cartType 默认状态 */
	public static final byte CARD_TYPE_DEFAULT = -1;
	/** 未知的卡类型 */
	public static final byte CARD_TYPE_UNKNOWN = -1;

	/** 农业银行 */
	public static final String BANK_CODE_ABC = "abc";
	/** 工商银行 */
	public static final String BANK_CODE_ICBC = "icbc";
	/** 招商银行 */
	public static final String BANK_CODE_CMB = "cmb";
	/** 建设银行 */
	public static final String BANK_CODE_CBC = "ccb";
	/** 中国银行 */
	public static final String BANK_CODE_BOC = "boc";
	/** 交通银行 */
	public static final String BANK_CODE_BOCM = "bocm";

	// ****************************************************************************
	// 系统属性
	/** Account ID用户的唯一标示 */
	private String accountId;

	// ****************************************************************************
	// 系统属性
	/** 付费方式 */
	private byte payType;
	// ****************************************************************************
	// 用户属性
	/** 信用卡或储蓄卡 */
	private String cardType;
	/** 银行代码 */
	private String bankCode;
	/** 银行卡号 */
	private String cardNumber;
	/** 电话号码 */
	private String mobile;
	/** 真实姓名 */
	private String realName;
	/** 证件类型 */
	private byte idType;
	/** 证件号码 */
	private String idNumber;
	/** 省份 */
	private String province;
	/** 城市 */
	private String city;
	/** 地址 */
	private String address;
	/**
	 * CVN2 and valid date come from the last two constructor arguments, in that order.
	 */
	private String cvn2;
	private String validDate;

	/**
	 * Declares IllegalArgumentException, yet no argument is checked; cvn2 and validDate are both
	 * strings, so swapping them at a call site still compiles.
	 */
	public PhonePaymentProfile(byte payType, String cardType, String bankCode,
			String cardNumber, String mobile, String realName, byte idType,
			String idNumber,String cvn2 ,String validDate) throws IllegalArgumentException {

		this.payType = payType;
		// cardType is a String while the CARD_TYPE_ constants are bytes, so a constant must be
		// turned into text before it is stored; CARD_TYPE_DEFAULT and CARD_TYPE_UNKNOWN are both
		// -1 and cannot be told apart.
		this.cardType = cardType;
		this.bankCode = bankCode;
		this.cardNumber = cardNumber;
		this.mobile = mobile;
		this.realName = realName;
		// idType is a byte with no constants defined here for its values.
		this.idType = idType;
		this.idNumber = idNumber;
		this.cvn2 = cvn2;
		this.validDate = validDate;

	}

	/**
	 * Null until setAccountId is called, since the constructor does not take it.
	 */
	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public byte getPayType() {
		return payType;
	}

	public String getCardType() {
		return cardType;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getMobile() {
		return mobile;
	}

	public String getRealName() {
		return realName;
	}

	public byte getIdType() {
		return idType;
	}

	public String getIdNumber() {
		return idNumber;
	}

	/**
	 * Province, city and address are null unless set, because no constructor argument fills them.
	 */
	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	
	public String getCvn2() {
		return cvn2;
	}

	public String getValidDate() {
		return validDate;
	}

	/**
	 * Any byte is accepted, including values outside the PAY_TYPE_ constants.
	 */
	public void setPayType(byte payType) {
		this.payType = payType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setIdType(byte idType) {
		this.idType = idType;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	
	public void setCvn2(String cvn2) {
		this.cvn2 = cvn2;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

}
