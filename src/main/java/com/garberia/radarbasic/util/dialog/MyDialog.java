/*
 * Builds a titled dialog in code: a vertical layout holding the title, a hidden EditText and up to
 * two buttons sharing one row. The builder keeps its edit box in a static field, so setMsg,
 * setMessage, setEditextVissible and getMessage all act on the box of the last dialog created, and
 * they need create() to have run first.
 */
package com.garberia.radarbasic.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberia.radarbasic.R;

/**
 * A dialog with a title, an edit box that shows only when a text is put in it, and two buttons.
 * Each button calls its listener; the callers dismiss the dialog themselves.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context, R.style.myDialog);
	}

	public static class Builder {

		/** The edit box of the last dialog built, read by getMessage. */
		private static EditText editText;
		private final Context context;
		private String title;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/** Puts the text in the edit box and shows it. */
		public void setMsg(String msg) {
			setMessage(msg);
			setEditextVissible();
		}

		public void setMessage(String msg) {
			editText.setText(msg);
		}

		public void setEditextVissible() {
			editText.setVisibility(View.VISIBLE);
		}

		public static String getMessage() {
			return editText.getText().toString();
		}

		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context);
			// 16 dp in pixels; at density 2.0 this is 32.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(pad, pad, pad, pad);
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(18);
			// Without setTitle, the title view is gone and takes no space.
			titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
			root.addView(titleView);
			// Replaces the box stored by any earlier builder, so that dialog's text can no longer
			// be read through getMessage.
			editText = new EditText(context);
			editText.setVisibility(View.GONE);
			root.addView(editText);
			LinearLayout buttons = new LinearLayout(context);
			root.addView(buttons);
			addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(root);
			return dialog;
		}

		private void addButton(final MyDialog dialog, LinearLayout parent, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button whose text was never set is not added. A button with text but a null
			// listener does nothing when pressed.
			if (text == null) {
				return;
			}
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(v -> {
				if (listener != null) {
					// The listener receives this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE,
					// the same listener type an AlertDialog uses.
					listener.onClick(dialog, which);
				}
			});
			// Zero width with weight 1 splits the row evenly between the buttons present.
			parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
