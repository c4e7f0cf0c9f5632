package com.bz.lingchu.util;

import cn.smssdk.c_2;

public class SmsUtil {
	public static void submitSmsCode(String phone, String smsCode) {
		// The code is passed before the phone here, but after zone and phone in the other method.
		c_2.a(smsCode, phone);
	}
	public static void submitSmsCodeWithZone(String zone,String phone, String smsCode){
		c_2.a(zone, phone, smsCode);
	}
}
