package com.priravik.driver.widget.edittext;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import com.priravik.driver.util.AbsTextWatcher;

import com.google.android.material.textfield.TextInputEditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The login screens' field (phone, password, code) whose shown text may hold formatting
 * characters (spaces, dashes, brackets) that its raw text, what is sent on, has not. A listener set
 * by setTextChangedListener hears each change with the shown text.
 * Java, not Kotlin, so that Kotlin callers have both the rawText property and setRawText(...)
 * (EnterPhoneFragment, EnterCodeFragment) and Java callers getRawText/setRawText (CallsignLoginActivity).
 */
public class FormatEditText extends TextInputEditText {

	private Function1<? super String, Unit> listener;

	public FormatEditText(Context context) {
		this(context, null);
	}

	public FormatEditText(Context context, AttributeSet attrs) {
		this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
	}

	public FormatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		addTextChangedListener(new AbsTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (listener != null)
					listener.invoke(s == null ? "" : s.toString());
			}
		});
	}

	/** The text without its formatting (whitespace, dashes, brackets). */
	public String getRawText() {
		final CharSequence text = getText();
		return text == null ? "" : text.toString().replaceAll("[\\s()\\-]", "");
	}

	/** Shows the raw text, the cursor at its end. */
	public void setRawText(String raw) {
		setText(raw);
		setSelection(length());
	}

	public void setTextChangedListener(Function1<? super String, Unit> listener) {
		this.listener = listener;
	}

	/** The raw text is a phone number: 9 to 15 digits, with or without a leading "+". */
	public boolean isValidPhone() {
		return getRawText().matches("\\+?\\d{9,15}");
	}
}
