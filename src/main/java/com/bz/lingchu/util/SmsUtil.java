package com.bz.lingchu.util;

import cn.smssdk.SMSSDK;

public class SmsUtil {
	public static void requestSmsCode(String phone, String zone) {
		// The zone goes before the phone, as in the other method.
		SMSSDK.getVerificationCode(zone, phone);
	}
	public static void submitSmsCodeWithZone(String zone,String phone, String smsCode){
		SMSSDK.submitVerificationCode(zone, phone, smsCode);
	}
}
