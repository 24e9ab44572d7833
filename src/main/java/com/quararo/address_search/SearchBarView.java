package com.quararo.address_search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.priravik.driver.R;
import com.priravik.driver.util.AbsTextWatcher;
import com.priravik.remote.dto.WaypointResponse;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The address search's bar: back, the text to search and the search's progress. The text is
 * searched (onRequest) when the driver asks for it and half a second after they stop typing; the
 * city picked last (a city or street of the results) is where a text is searched, else the
 * driver's home city.
 */
public class SearchBarView extends LinearLayout {
	private static final long TYPING_PAUSE_MS = 500;

	private final EditText query;
	private final View progress;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Function1<? super String, Unit> onRequest = q -> Unit.INSTANCE;
	private Function0<Unit> onBackPressed = () -> Unit.INSTANCE;
	private Function1<? super Boolean, Unit> onFocusChange = f -> Unit.INSTANCE;
	private Function0<Boolean> focusClearOfBack = () -> false;
	private WaypointResponse cityData;
	private int homeCityId;
	private boolean settingText;

	public SearchBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.view_search_bar, this, true);
		query = findViewById(R.id.search_bar_query);
		progress = findViewById(R.id.search_bar_progress);
		findViewById(R.id.search_bar_back).setOnClickListener(v -> onBackPressed.invoke());
		query.addTextChangedListener(new AbsTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				handler.removeCallbacksAndMessages(null);
				if (!settingText)
					handler.postDelayed(SearchBarView.this::submitQuery, TYPING_PAUSE_MS);
			}
		});
		query.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId != EditorInfo.IME_ACTION_SEARCH)
				return false;
			submitQuery();
			return true;
		});
		query.setOnFocusChangeListener((v, hasFocus) -> onFocusChange.invoke(hasFocus));
		query.setOnKeyListener((v, keyCode, event) -> {
			if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP || !focusClearOfBack.invoke())
				return false;
			clearSearchFocus();
			return true;
		});
	}

	public void setOnRequest(Function1<? super String, Unit> onRequest) {
		this.onRequest = onRequest;
	}

	public void setOnBackPressed(Function0<Unit> onBackPressed) {
		this.onBackPressed = onBackPressed;
	}

	public void setOnFocusChange(Function1<? super Boolean, Unit> onFocusChange) {
		this.onFocusChange = onFocusChange;
	}

	/** Back in the text clears its focus when check says so (the results list is empty). */
	public void setOnFocusClearOfBack(Function0<Boolean> check) {
		focusClearOfBack = check;
	}

	/** Searches the text now. */
	public void submitQuery() {
		handler.removeCallbacksAndMessages(null);
		onRequest.invoke(query.getText().toString());
	}

	/** Sets the text without searching it. */
	public void setQueryString(String text) {
		settingText = true;
		query.setText(text);
		query.setSelection(query.getText().length());
		settingText = false;
	}

	/** The city (or street) the search is in; its name is the bar's hint. */
	public void setCityData(WaypointResponse cityData) {
		this.cityData = cityData;
		query.setHint(cityData == null ? getContext().getString(R.string.address_search_hint) : cityData.getName());
	}

	public WaypointResponse getCityData() {
		return cityData;
	}

	public void setHomeCityId(int homeCityId) {
		this.homeCityId = homeCityId;
	}

	/** the city of the city data, else the driver's home city */
	public int getCityId() {
		return cityData != null && cityData.getCityId() > 0 ? cityData.getCityId() : homeCityId;
	}

	public void setProgressBarVisible(boolean visible) {
		progress.setVisibility(visible ? VISIBLE : GONE);
	}

	public boolean isSearchActive() {
		return query.hasFocus();
	}

	public void showKeyboard() {
		query.requestFocus();
		imm().showSoftInput(query, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideKeyboard() {
		imm().hideSoftInputFromWindow(query.getWindowToken(), 0);
	}

	public boolean isKeyboardVisible() {
		final WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(this);
		return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
	}

	public void clearSearchFocus() {
		hideKeyboard();
		query.clearFocus();
	}

	private InputMethodManager imm() {
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
}
