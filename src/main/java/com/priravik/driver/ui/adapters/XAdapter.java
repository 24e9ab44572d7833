/*
 * Builds the row shown when drag-and-drop fails, with an OK button that clears the error and a
 * disable button that also turns drag-and-drop off in preferences.
 */
package com.priravik.driver.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.IContext;
import com.priravik.driver.app.Preferences;

public abstract class XAdapter {
    public static <T extends Context & IContext> View getDragNDropErrorView(final T ctx, LayoutInflater inflater, View convertView, ViewGroup parent) {
        final View v;

        final Button ok, disable;
        // A reused ViewGroup keeps the typeface and click listeners set when it was first
        // inflated, so nothing is rebound here.
        if (convertView instanceof ViewGroup) {
            v = convertView;
            ok = (Button) v.findViewById(R.id.ok);
            disable = (Button) v.findViewById(R.id.disable);

        } else {
            try {
                v = inflater.inflate(R.layout.drag_n_drop_error, parent, false);
            } catch (Throwable t) {
                // On inflation failure the context is told and an empty placeholder View is
                // returned.
                ctx.onInflateError();
                return new View(ctx);
            }
            TextView text = (TextView) v.findViewById(R.id.text);
            ok = (Button) v.findViewById(R.id.ok);
            disable = (Button) v.findViewById(R.id.disable);
            DriverApplication.setNormalTypeface(true, text, ok, disable);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctx.resetDragNDropError();
                }
            });
            disable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preference is switched off before the error is reset.
                    Preferences.setEnableDragNDrop(ctx, false);
                    ctx.resetDragNDropError();
                }
            });
        }

        return v;
    }
}
