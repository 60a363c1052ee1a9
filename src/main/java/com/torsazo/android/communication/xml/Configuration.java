/*
 * Holds the gateway address and fixed request values; ConductPayment copies TERMINAL_TYPE_CONFIG
 * and VERSION_CONFIG into every payment request. The public fields are mutable statics, so a
 * change affects all later requests.
 */
package com.torsazo.android.communication.xml;

public final class Configuration
{
	/**
	 * Package-private, so only classes in this package can read these constants.
	 */
	static final String 
		GATEWAY_ADDRESS_FOREPART = "https://www.pay-gateway.example/TVAndroid/Processs?message=",
		TERMINAL_TYPE_CONFIG = "0",
		TERMINAL_INFO_CONFIG = "1.0",
		VERSION_CONFIG = "1.0",
		TERMINAL_FLAG_CONFIG = "1.0";
	
	/** 支付网关地址，Transaction.getUri()返回它 */
	public static String GATEWAY_ADDRESS = "https://www.pay-gateway.example/TVAndroid/Processs";

	// TODO: these fields need to be modified to recieve from outer
	public static String MONEY = "0.01";
	public static String CLIENT_ID_CONFIG = "123456";
	
	public static String User_Id_Entility = "123456789testuser";
    public static String Business_Code = "";
}
