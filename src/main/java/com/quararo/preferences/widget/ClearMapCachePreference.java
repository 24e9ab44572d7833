/*
 * Preference row that displays the map cache's size. Each bind stores the row's cacheSize TextView
 * and starts a one-thread executor. The worker reads and formats the size, then posts to the view
 * so that CacheSizeUpdater sets the text before the next draw and shuts the executor down. The
 * text view field is shared between the UI thread and the worker.
 */
package com.quararo.preferences.widget;

import di.AppComponent;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.OneShotPreDrawListener;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import format.FileSizeFormatter;

import locator.ComponentLocator;

public final class ClearMapCachePreference extends Preference {
    
    private TextView textView;

    public ClearMapCachePreference(Context context) {
        // attributeSet null, defStyleAttr R.attr.preferenceStyle and defStyleRes 0.
        this(context, null, R.attr.preferenceStyle, 0);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public ClearMapCachePreference(Context context, AttributeSet attributeSet) {
        // Keeps attributeSet and defaults defStyleAttr and defStyleRes.
        this(context, attributeSet, R.attr.preferenceStyle, 0);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public ClearMapCachePreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public ClearMapCachePreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public static final TextView getTextView(ClearMapCachePreference preference) {
        return preference.textView;
    }

    // Computes the cache size in the background and shows it once the view is about to be drawn.
    private static final void updateCacheSize(final ClearMapCachePreference preference, final ExecutorService executorService) {
        Intrinsics.checkNotNullParameter(preference, "this$0");
        Context applicationContext = preference.getContext().getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // Runs on the executor's worker thread, which keeps the size lookup off the UI thread.
        final long cacheSize = ((AppComponent) ComponentLocator.get(applicationContext)).mapCache().getSize();
        FileSizeFormatter formatter = new FileSizeFormatter();
        Context context = preference.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        final String sizeText = formatter.format(context, cacheSize);
        // Read once into a local, so the null check and the posted work use this view even if a
        // later bind replaces the field.
        final TextView textView = preference.textView;
        if (textView != null) {
            // post hands the work to the UI thread, where the one-shot listener waits until the
            // next pre-draw pass to set the text.
            textView.post(() -> OneShotPreDrawListener.add(textView, new CacheSizeUpdater(textView, preference, sizeText, executorService)));
        } else {
            // With no view to update, the pool is shut down at once so its thread can end.
            executorService.shutdown();
        }
    }

    public final void startCacheSizeUpdate() {
        // Each call creates a new single-thread pool. It is shut down in updateCacheSize, in
        // CacheSizeUpdater, or on a runtime exception below.
        final ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.submit(() -> {
            try {
                updateCacheSize(this, executor);
            } catch (RuntimeException e) {
                executor.shutdown();
                throw e;
            }
        });
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        super.onBindViewHolder(holder);
        View view = holder.findViewById(widgets.ViewIds.cacheSize);
        // Null when the layout has no TextView with that id; updateCacheSize then skips the
        // display.
        this.textView = view instanceof TextView ? (TextView) view : null;
        startCacheSizeUpdate();
    }
}
