package com.bz.lingchu.util;

import cn.smssdk.SMSSDK;

public class SmsUtil {
	public static void submitSmsCode(String phone, String smsCode) {
		// Callers pass the zone ("86") as smsCode; it goes before the phone, as in the other method.
		SMSSDK.getVerificationCode(smsCode, phone);
	}
	public static void submitSmsCodeWithZone(String zone,String phone, String smsCode){
		SMSSDK.submitVerificationCode(zone, phone, smsCode);
	}
}
