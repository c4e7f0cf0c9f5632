/*
 * Hands the text entered in an input dialog back to its caller.
 */
package com.bz.lingchu.listener;

/**
 * 输入对话框提交内容后的回调
 */
public interface OnTextInputListener {
	public void onTextInput(String content);
}
