package com.torsazo.android.util;

import java.util.UUID;

/**
 * 设备工具类
 */
public final class DeviceUtils {

	/**
	 * 获取STBID
	 * 
	 * @return STBID
	 */
	public static String getStbId() {
		// A new random UUID on every call, so two calls never agree.
		return UUID.randomUUID().toString();
	}

	/**
	 * 获取SmartCardId
	 * 
	 * @return SmartCardId
	 */
	public static String getSmartCardId() {
		return "1654415415414113545";
	}

}
