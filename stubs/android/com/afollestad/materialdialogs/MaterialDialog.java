/*
 * Stand-in for the material-dialogs library, 0.8 API (com.afollestad.materialdialogs): the Builder
 * members util/UiUtil calls, built on Android's own AlertDialog (input, list, single choice, confirm)
 * and ProgressDialog (progress). show, hide, dismiss and setContent go to that dialog.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class MaterialDialog {

	public interface InputCallback {
		void onInput(MaterialDialog dialog, CharSequence input);
	}

	public interface ListCallback {
		void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
	}

	public interface ListCallbackSingleChoice {
		boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
	}

	public static abstract class ButtonCallback {
		public void onPositive(MaterialDialog dialog) {
		}
	}

	private final AlertDialog dialog;
	private EditText input;
	private boolean allowEmpty;

	private MaterialDialog(final Builder b) {
		if (b.progress) {
			ProgressDialog p = new ProgressDialog(b.context);
			p.setIndeterminate(b.indeterminate);
			if (!b.indeterminate) {
				p.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				p.setMax(b.max);
			}
			p.setTitle(b.title);
			p.setMessage(b.content);
			dialog = p;
		} else {
			AlertDialog.Builder a = new AlertDialog.Builder(b.context).setTitle(b.title).setMessage(b.content);
			final int[] choice = {b.selected};
			if (b.inputCallback != null) {
				input = new EditText(b.context);
				input.setHint(b.hint);
				input.setText(b.prefill);
				input.setInputType(b.inputType);
				// Typing stops at maxLength in this stub, while material-dialogs lets the text run
				// over, shows a counter and disables the positive button.
				if (b.maxLength > 0) input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(b.maxLength)});
				allowEmpty = b.allowEmpty;
				input.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					public void afterTextChanged(Editable s) {
						check();
					}
				});
				a.setView(input);
				if (b.positive == null) b.positive = b.context.getText(android.R.string.ok);
			}
			if (b.singleChoice != null) {
				a.setSingleChoiceItems(b.items, b.selected, (d, which) -> choice[0] = which);
			} else if (b.items != null) {
				// itemView is always null here, for both list callbacks, while material-dialogs
				// passes the view of the chosen row.
				a.setItems(b.items, (d, which) -> b.listCallback.onSelection(this, null, which, b.items[which]));
			}
			a.setPositiveButton(b.positive, (d, which) -> {
				if (input != null) b.inputCallback.onInput(this, input.getText());
				if (b.singleChoice != null && choice[0] >= 0)
					b.singleChoice.onSelection(this, null, choice[0], b.items[choice[0]]);
				if (b.buttonCallback != null) b.buttonCallback.onPositive(this);
			});
			a.setNegativeButton(b.negative, null);
			dialog = a.create();
		}
		dialog.setCancelable(b.cancelable);
	}

	// 不允许为空时，输入为空则确定按钮不可用
	private void check() {
		if (dialog.isShowing())
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(allowEmpty || input.length() > 0);
	}

	public void show() {
		dialog.show();
		if (input != null) check();
	}

	public void hide() {
		dialog.hide();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void setContent(CharSequence content) {
		dialog.setMessage(content);
	}

	public static class Builder {
		private final Context context;
		private CharSequence title, content, hint, prefill, positive, negative;
		private CharSequence[] items;
		private int selected = -1, maxLength, max, inputType = InputType.TYPE_CLASS_TEXT;
		private boolean allowEmpty, cancelable = true, progress, indeterminate;
		private InputCallback inputCallback;
		private ListCallback listCallback;
		private ListCallbackSingleChoice singleChoice;
		private ButtonCallback buttonCallback;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder title(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder content(CharSequence content) {
			this.content = content;
			return this;
		}

		public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmpty, InputCallback callback) {
			this.hint = hint;
			this.prefill = prefill;
			this.allowEmpty = allowEmpty;
			inputCallback = callback;
			return this;
		}

		public Builder inputMaxLength(int maxLength) {
			this.maxLength = maxLength;
			return this;
		}

		public Builder inputType(int type) {
			inputType = type;
			return this;
		}

		public Builder items(int arrayRes) {
			items = context.getResources().getTextArray(arrayRes);
			return this;
		}

		public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
			selected = selectedIndex;
			singleChoice = callback;
			return this;
		}

		public Builder itemsCallback(ListCallback callback) {
			listCallback = callback;
			return this;
		}

		public Builder callback(ButtonCallback callback) {
			buttonCallback = callback;
			return this;
		}

		public Builder positiveText(CharSequence text) {
			positive = text;
			return this;
		}

		public Builder negativeText(CharSequence text) {
			negative = text;
			return this;
		}

		public Builder cancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder progress(boolean indeterminate, int max) {
			progress = true;
			this.indeterminate = indeterminate;
			this.max = max;
			return this;
		}

		public MaterialDialog build() {
			return new MaterialDialog(this);
		}

		public MaterialDialog show() {
			MaterialDialog d = build();
			d.show();
			return d;
		}
	}
}
