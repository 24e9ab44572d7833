/*
 * Click span that replaces the first terms link on the login screen. A tap reports the click to
 * analytics and opens the first span's URL through the activity.
 */
package com.quararo.login.callsign;

import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

class LinkClickSpan extends ClickableSpan {
    final CallsignLoginActivity activity;
    final URLSpan[] spans;

    LinkClickSpan(CallsignLoginActivity activity, URLSpan[] spans) {
        this.activity = activity;
        this.spans = spans;
    }

    @Override
    public void onClick(View widget) {
        activity.analytics.reportTermsLinkClick();
        activity.openUrl(spans[0].getURL());
    }
}
