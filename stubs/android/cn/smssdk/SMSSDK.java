/*
 * Stand-in for the SMS verification SDK (cn.smssdk). Asking for a code makes a random 4-digit code
 * and writes it to the log (tag "SMSSDK") in place of the text message; submitting succeeds only
 * with that phone's last code. Each event goes at once, on the calling thread, to every registered
 * handler.
 */
package cn.smssdk;

import android.util.Log;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final CopyOnWriteArrayList<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	private static final HashMap<String, String> codes = new HashMap<String, String>();

	public static void registerEventHandler(EventHandler handler) {
		handlers.addIfAbsent(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", new Random().nextInt(10000));
		codes.put(phone, code);
		Log.i("SMSSDK", "+" + country + " " + phone + " 验证码: " + code);
		// Handlers run here on the caller's thread, while SMSSDK calls afterEvent off the main
		// thread.
		send(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		// country is ignored here, unlike SMSSDK, which checks the code against both country and
		// phone.
		if (code != null && code.equals(codes.get(phone))) send(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		else send(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"));
	}

	// 测试用：代替手机收件箱，读某号码最后收到的验证码
	public static String lastCode(String phone) {
		return codes.get(phone);
	}

	private static void send(int event, int result, Object data) {
		for (EventHandler h : handlers) h.afterEvent(event, result, data);
	}
}
