/*
 * Holds a process-wide, mutable device identifier string that starts empty.
 */
package com.example.servicejar;

public class GlobalConfig {
	/** 设备IMEI，首次使用时读取 */
	public static String IMEI_ID = "";
}
