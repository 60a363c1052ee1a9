/*
 * Mutable holder for one account's payment method: pay type, card type and bank code, card and
 * contact details, identity, and location. Byte and string constants give the codes that payType,
 * cardType and bankCode take. The constructor checks only that accountId is non-null, and every
 * field can then be changed through plain setters that do no checking.
 */
package com.torsazo.android.payment;

public class PaymentProfile {
	
	/**
	 * Pay types are byte codes: -1 means unknown and 0 to 5 name the supported methods.
	 */
	public static final byte PAY_TYPE_UNKNOWN				= -1;
	
	public static final byte PAY_TYPE_TV_WALLET				= 0;
	public static final byte PAY_TYPE_ICBC_E				= 1;
	public static final byte PAY_TYPE_UNIONPAY_DNA			= 2;
	public static final byte PAY_TYPE_UNIONPAY_NO_CARD		= 3;
	public static final byte PAY_TYPE_ONE_CARD				= 4;
	public static final byte PAY_TYPE_QUICK					= 5;
	
	/**
	 * Both constants hold -1, so a card type of -1 matches either one.
	 */
	public static final byte CARD_TYPE_UNKNOWN				= -1;
	public static final byte CARD_TYPE_DEFAULT				= -1;
	
	public static final byte CARD_TYPE_SAVINGS_CARD			= 0;
	public static final byte CARD_TYPE_CREDIT_CARD			= 1;
	
	/**
	 * These lowercase codes are the values bankCode is meant to hold, as listed in its field
	 * comment.
	 */
	public static final String BANK_CODE_ICBC = "icbc";
	public static final String BANK_CODE_ABC = "abc";
	public static final String BANK_CODE_BOC = "boc";
	public static final String BANK_CODE_BOCM = "bocm";
	public static final String BANK_CODE_CMB = "cmb";
	public static final String BANK_CODE_CBC = "ccb";
	
	@SuppressWarnings("unused")
	private static final String TAG = "PaymentProfile";
	
	/**
	 * Only accountId is validated; every other field may be null, and the byte fields may hold any
	 * value.
	 */
	private String accountId;
	private byte payType;
	
	private byte cardType;
	private String bankCode;		//abc, boc, bocm, ccb, icbc, cmb
	private String cardNumber;
	private String mobile;
	private String realName;
	/**
	 * idType is a raw byte and has no named constants in this class.
	 */
	private byte idType;
	private String idNumber;
	private String province;
	private String city;
	private String address;
	private String cvn2;
	private String validDate;
	
	public PaymentProfile(String accountId, byte payType
			, byte cardType, String bankCode, String cardNumber, String mobile
			, String realName, byte idType, String idNumber, String province
			, String city, String address, String cvn2, String validDate)
					throws IllegalArgumentException{
		
		// A null accountId throws before any field is assigned, so no partly built profile
		// escapes; an empty string passes.
		if(accountId == null){
			
			throw new IllegalArgumentException("invalid accountId.");
		}
		
		this.accountId = accountId;
		this.payType = payType;
		this.cardType = cardType;
		this.bankCode = bankCode;
		this.cardNumber = cardNumber;
		this.mobile = mobile;
		this.realName = realName;
		this.idType = idType;
		this.idNumber = idNumber;
		this.province = province;
		this.city = city;
		this.address = address;
		this.cvn2 = cvn2;
		this.validDate = validDate;
	}
	
	public String getAccountId(){
		
		return accountId;
	}
	
	/**
	 * The setter does not repeat the constructor's null check.
	 */
	public void setAccountId(String accountId){
		
		this.accountId = accountId;
	}
	
	public byte getPayType(){
		
		return payType;
	}
	
	public byte getCardType(){
		
		return cardType;
	}
	
	public String getBankCode(){
		
		return bankCode;
	}
	
	public String getCardNumber(){
		
		return cardNumber;
	}
	
	public String getMobile(){
		
		return mobile;
	}
	
	public String getRealName(){
		
		return realName;
	}
	
	public byte getIdType(){
		
		return idType;
	}
	
	public String getIdNumber(){
		
		return idNumber;
	}
	
	public String getProvince(){
		
		return province;
	}
	
	public String getCity(){
		
		return city;
	}
	
	public String getAddress(){
		
		return address;
	}
	
	public String getCvn2(){
		
		return cvn2;
	}
	
	public String getValidDate(){
		
		return validDate;
	}

	/**
	 * These setters let a profile be filled in or changed after construction, with no range or
	 * format checks.
	 */
	public void setPayType(byte payType) {
		this.payType = payType;
	}

	public void setCardType(byte cardType) {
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
