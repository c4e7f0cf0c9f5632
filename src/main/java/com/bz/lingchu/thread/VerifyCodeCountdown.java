/*
 * Sends an empty message with what 5 to the given Handler and then sleeps one second. i runs from
 * 60 down to 0, so there are 61 sends over about a minute.
 */
package com.bz.lingchu.thread;

import android.os.Handler;

/**
 * 验证码倒计时：60秒内每秒发送一次消息5
 */
public class VerifyCodeCountdown extends Thread {
	private Handler handler;

	public VerifyCodeCountdown(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		for (int i = 60; i >= 0; i--) {
			handler.sendEmptyMessage(5);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
