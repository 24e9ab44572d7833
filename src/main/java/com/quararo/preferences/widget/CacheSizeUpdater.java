/*
 * Runs on the UI thread just before the cache-size view draws. It writes the formatted size into
 * the preference's current text view, if one is bound, then shuts down the executor that computed
 * the size so its worker thread can end.
 */
package com.quararo.preferences.widget;

import android.view.View;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;

public final class CacheSizeUpdater implements Runnable {
    final View view;
    final ClearMapCachePreference preference;
    final String text;
    final ExecutorService service;
    
    public CacheSizeUpdater(View view, ClearMapCachePreference preference, String text, ExecutorService service) {
        this.view = view;
        this.preference = preference;
        this.text = text;
        this.service = service;
    }
    
    @Override
    public final void run() {
        TextView textView = ClearMapCachePreference.getTextView(this.preference);
        if (textView != null) {
            textView.setText(this.text);
        }
        this.service.shutdown();
    }
}
