/*
 * Helpers for common UI tasks: toasts, starting an activity by class, reading the telephony device
 * id, and MaterialDialog input, choice, confirm and progress dialogs. Most dialogs write the
 * chosen value into a TextView or pass it to a callback. All members are static except
 * showInputAndPost and setListener, which go through the single lazily created instance from
 * getInstance. showInputAndPost sends an edited field to CookbookApi and then forwards the same
 * text to the listener stored by setListener, so setListener must be called before the user
 * confirms for the text to reach it.
 */
package com.bz.lingchu.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.listener.OnTextInputListener;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class UiUtil {
	/**
	 * There is one shared instance, so each setListener call replaces the listener for every
	 * caller.
	 */
	private OnTextInputListener listener;// 声明一个监听器
	private static UiUtil instance = null;

	// 获取实例
	public static UiUtil getInstance() {
		if (instance == null) {
			instance = new UiUtil();
		}
		return instance;
	}

	/**
	 * 获取设备的imei码,该方法适用于使用SIM手机
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns whatever TelephonyManager reports for this device.
		return tm.getDeviceId(); // 获取智能设备唯一编号
	}

	/**
	 * 显示一个Toast提示框
	 * 
	 * @param context
	 * @param resId
	 */
	public static void showToastRes(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示一个输入框
	 * @param context
	 * @param maxLen	最大长度
	 * @param title		标题
	 * @param hint		提示词
	 * @param text		默认文本
	 * @param allowEmpty	是否允许为空
	 * @param target		目标控件
	 */
	public static void showInputDialog(Context context, int maxLen,
			String title, String hint, String text, Boolean allowEmpty,
			final TextView target) {
		// text.toString() throws if text is null, so callers must pass an empty string when there
		// is no default.
		new MaterialDialog.Builder(context).title(title)
				.inputMaxLength(maxLen).inputType(InputType.TYPE_CLASS_TEXT)
				.input(hint, text.toString(), allowEmpty, new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						// The TextView changes only when the user confirms the input.
						target.setText(input.toString());
					}
				}).negativeText("取消").show();
	}

	/**
	 * 显示日期选择器
	 * @param context
	 * @param target
	 */
	public static void showDatePicker(final Context context,
			final TextView target) {
		// The picker opens on today's date.
		Calendar mCalendar = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month,
					int dayOfMonth) {
				Calendar calendar = Calendar.getInstance();
				// The picker's month is zero-based, and Calendar.set takes it the same way. MM
				// then prints it one-based, so month index 2 appears as 03.
				calendar.set(year, month, dayOfMonth);
				target.setText(new SimpleDateFormat("yyyy-MM-dd")
						.format(calendar.getTime()));
			}
		}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH));
		// No day after today can be picked.
		dialog.getDatePicker().setMaxDate(new Date().getTime());
		dialog.show();
	}

	/**
	 * 启动一个新的Activity
	 * @param context
	 * @param activity
	 */
	public static void startActivityOf(Context context, Class activity) {
		Intent intent = new Intent();
		intent.setClass(context, activity);
		context.startActivity(intent);
	}

	/**
	 * 显示烤面包提示条
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 显示一个单选对话框
	 * @param context	上下文
	 * @param title		标题
	 * @param item		选项内容的文本Id
	 * @param defaultIndex	默认项索引
	 * @param target	目标文本控件
	 */
	public static void showSingleChoiceDialog(Context context, String title,
			int item, int defaultIndex, final TextView target) {
		// item is a string-array resource id and defaultIndex preselects a row. Returning true
		// accepts the choice and puts that row's text into target.
		new MaterialDialog.Builder(context)
				.title(title)
				.items(item)
				.itemsCallbackSingleChoice(defaultIndex,
						new MaterialDialog.ListCallbackSingleChoice() {
							@Override
							public boolean onSelection(MaterialDialog dialog,
									View itemView, int which, CharSequence text) {
								target.setText(text.toString());
								return true;
							}
						}).positiveText("确定").negativeText("取消").show();
	}

	// 显示列表对话框
	public static void showListDialog(final Context context, String title,
			int item, final TextView target) {
		new MaterialDialog.Builder(context).title(title).items(item)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View itemView,
							int which, CharSequence text) {
						// Drops the last character of the chosen row, so a five-character row
						// shows its first four. This assumes every row has at least one character.
						target.setText(text.toString().substring(0,text.length()-1));
					}
				}).positiveText("取消").show();
	}

	// 确认对话框
	public static void showConfirmDialog(Context context, String title,
			String content, String okBtnText, String cancelBtnText,
			final String value, final ResultCallback callback) {
		new MaterialDialog.Builder(context).title(title).content(content)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						// Only the positive button calls back, passing the value given when the
						// dialog was built. The cancel button does nothing.
						callback.onResult(value);
					}
				}).positiveText(okBtnText).negativeText(cancelBtnText).show();
	}

	// 将JSONArray数组转为String数组
	public static String[] toStringArray(JSONArray array) throws JSONException {
		// The result has one slot per element, so an empty array gives an empty String array.
		// getString converts number and boolean elements to their text form.
		String[] arr = new String[array.length()];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = array.getString(i);
		}
		return arr;
	}
	/**
	 * 显示一个进度板
	 * @param context
	 * @param text	显示内容
	 * @return
	 */
	public static MaterialDialog createProgressDialog(Context context,String text){
		// The dialog shows indeterminate progress and can be cancelled by the user. It is built
		// but not shown, so the caller must call show and dismiss.
		return new MaterialDialog.Builder(context)
        .content(text)
        .cancelable(true)
        .progress(true, 0)
        .build();
	}
	//自定义结果回调接口
	public interface ResultCallback {
		public void onResult(String string);
	}
	/**
	 * 显示输入框并提交服务器
	 * 
	 * @param context
	 * @param maxLen
	 * @param title
	 * @param hint
	 * @param text
	 * @param allowEmpty
	 * @param cookbookId
	 * @param fieldType
	 * @param handler
	 */
	public void showInputAndPost(final Context context, int maxLen,
			String title, String hint, String text, Boolean allowEmpty,
			final String cookbookId, final int fieldType,
			final AsyncHttpResponseHandler handler) {
		new MaterialDialog.Builder(context).title(title)
				.inputMaxLength(maxLen).inputType(InputType.TYPE_CLASS_TEXT)
				.input(hint, text.toString(), allowEmpty, new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {

						// The request is sent first and the listener is called right away without
						// waiting for the reply, so it receives the text even if the server later
						// rejects the edit. Exceptions from either step are only printed.
						try {
							// 提交服务器修改
							CookbookApi.editCookbookBaseInfo(cookbookId, input.toString(), fieldType, handler);
							// 如果监听器不为空
							if (listener != null) {
								listener.onTextInput(input.toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).negativeText("取消").show();
	}
	/**
	 * 设置监听器
	 * @param l
	 */
	public void setListener(OnTextInputListener l) {
		// Replaces any earlier listener. Passing null stops the forwarding in showInputAndPost.
		listener = l;
	}
}
