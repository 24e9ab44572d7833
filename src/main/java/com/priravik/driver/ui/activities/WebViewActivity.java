/*
 * Hosts a web page and lets it control this screen through links of the form
 * taxseedriver:command('argument'). onPostCreate loads the URL from the starting intent and adds
 * token and display headers. WebClient passes each navigation and each finished page to
 * tryToParseUrl, which hands a match to founded to run the command. Commands close the screen with
 * a result code, open the profile, show a message or toast, or send data to the server.
 */
package com.priravik.driver.ui.activities;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.app.StaticValues;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.ui.utils.DialogInfo;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends BaseActivity implements StaticValues {
    private WebView mWebView;

    /**
     * Set when the intent carries web_accept_agreement; while true, back presses are ignored.
     */
    private boolean needAcceptAgreement;

    @Override
    protected boolean bind() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tryToSetContentView(R.layout.webview);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView = null;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // If the layout failed to inflate there is no WebView to find, so setup stops here and
        // mWebView stays null.
        if (!setContentViewSuccess)
            return;

        mWebView = findViewById(R.id.webview);
        mWebView.setWebViewClient(new WebClient());
        // History, form data and cache are wiped, and caching is off below, so each visit fetches
        // the page fresh.
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        String urlAddress = "";

        // If an intent is present but has no web_url extra, urlAddress stays empty and nothing
        // loads; the main-menu address is used only when there is no intent at all.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("web_url")) {
                urlAddress = intent.getStringExtra("web_url");
            }
            if (intent.hasExtra("web_accept_agreement")) {
                mActionBar.clearHomeAction();
                needAcceptAgreement = true;
            }
        } else {
            urlAddress = ApplicationContext.urlAddressInMainMenu;
        }

        if (!TextUtils.isEmpty(urlAddress)) {
            // Заголовки
            String token = getPrefs().getString("token", "");
            // Each request carries the stored token, Night set to 1 only when Preferences.theme is
            // the ActionBarIcon style, the URL-encoded device id when it is non-empty, and the
            // font scale.
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Token", token);
            if (Preferences.theme == com.priravik.driver3.R.style.ActionBarIcon) {
                extraHeaders.put("Night", "1");
            }
            String udid = Uri.encode(DeviceInfo.getDeviceId(this));
            if (!TextUtils.isEmpty(udid)) {
                extraHeaders.put("Udid", udid);
            }
            extraHeaders.put("FontScale", String.valueOf(Preferences.fontScale3));
            mWebView.loadUrl(urlAddress, extraHeaders);
            setProgressVisibility(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while an agreement URL is pending or this screen was opened to accept
        // one, so the page must close it with a command.
        if (TextUtils.isEmpty(ApplicationContext.agreementUrl) && !needAcceptAgreement)
            super.onBackPressed();
    }

    private class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setProgressVisibility(false);
            setActionBarTitleRaw(view.getTitle());
            view.clearCache(true);
            tryToParseUrl(url, false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true when a command was handled stops the WebView from trying to load the
            // custom scheme itself.
            return tryToParseUrl(url, true) || super.shouldOverrideUrlLoading(view, url);
        }
    }

    protected boolean tryToParseUrl(String url, boolean before) {
        Matcher matcher;
        boolean founded = false;
        Pattern msgPattern = Pattern.compile("^taxseedriver:([A-Za-z]+)(\\('(.*?)'\\))*");

        matcher = msgPattern.matcher(url);
        if (matcher.find() && before)
            founded = founded(matcher);
        else {
            msgPattern = Pattern.compile("taxseedriver:([A-Za-z]+)(\\('(.*?)'\\))*");
            matcher = msgPattern.matcher(url);
            if (matcher.find() && !before)
                founded = founded(matcher);
        }

        return founded;
    }

    private boolean founded(Matcher matcher) {
        boolean handled = true;
        // Group 1 is the letters after the scheme and group 3 is the text between (' and '). For
        // taxseedriver:toast('Saved%20ok') they are "toast" and "Saved%20ok", and Uri.decode turns
        // the second into "Saved ok". A msg, toast or send with an empty argument returns false.
        String command = matcher.group(1);
        if (!TextUtils.isEmpty(command)) {
            if ("closeapp".equals(command)) {
                setResult(108);
                finish();
            } else if ("closebrowser".equals(command)) {
                finish();
            } else if ("driverinfo".equals(command)) {
                tryToStartActivity(new Intent(this, ProfileActivity.class));
                finish();
            } else if ("tabinfo".equals(command)) {
                setResult(105);
                finish();
            } else if ("msg".equals(command)) {
                String msg = matcher.group(3);
                if (!TextUtils.isEmpty(msg)) {
                    DialogInfo info = new DialogInfo();
                    Resources r = getResources();
                    info.title = r.getString(R.string.Message);
                    info.message = Uri.decode(msg);
                    // The screen stays open behind the dialog and closes with result 107 only when
                    // the user confirms.
                    info.okListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(107);
                            finish();
                        }
                    };
                    onDriverMessage(info);
                } else
                    handled = false;
            } else if ("toast".equals(command)) {
                String msg = matcher.group(3);
                if (!TextUtils.isEmpty(msg)) {
                    setResult(107);
                    finish();
                    XToast.show(this, Uri.decode(msg), true);
                } else
                    handled = false;
            } else if ("send".equals(command)) {
                String data = matcher.group(3);
                if (!TextUtils.isEmpty(data)) {
                    // The argument is sent as is, without URL decoding. The screen closes only
                    // when the request succeeds with a non-empty reply, which is shown as a toast;
                    // otherwise the page stays open.
                    new DriverHelper<String>(this, String.class) {

                        @Override
                        protected void TaskCompleted(String result, EventArgs args) {
                            if (args.Success && !TextUtils.isEmpty(result)) {
                                if (needAcceptAgreement) {
                                    // Clearing the shared agreementUrl removes one of the two
                                    // conditions that block back presses.
                                    ApplicationContext.agreementUrl = "";
                                }

                                XToast.show(WebViewActivity.this, result, true);
                                finish();
                            }
                        }
                    }.SendAction(data);
                } else
                    handled = false;
            } else {
                handled = false;
            }
        } else
            handled = false;

        return handled;
    }

}
