/*
 * Wraps another list adapter and passes each call straight through to it, except getView, which
 * applies the app typeface to newly built row views. Errors thrown by the wrapped getView are
 * reported to the context rather than passed on.
 */
package com.priravik.driver.app;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * The context must be both an Android Context, so a placeholder View can be built from it, and an
 * IContext, so inflate errors can be reported.
 */
public class TypefaceAdapter<T extends Context & IContext> implements WrapperListAdapter {

    private final T context;
    private final ListAdapter wrap;
    /**
     * Defaults to false. A change affects only views built afterwards, because recycled views are
     * returned without restyling.
     */
    private boolean useFontScale;

    public TypefaceAdapter(final T context, final ListAdapter wrap) {
        this.context = context;
        this.wrap = wrap;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrap.areAllItemsEnabled();
    }

    @Override
    public int getCount() {
        return wrap.getCount();
    }

    @Override
    public Object getItem(final int position) {
        return wrap.getItem(position);
    }

    @Override
    public long getItemId(final int position) {
        return wrap.getItemId(position);
    }

    @Override
    public int getItemViewType(final int position) {
        return wrap.getItemViewType(position);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view;
        try {
            view = wrap.getView(position, convertView, parent);
        } catch (Throwable e) {
            if (context == null)
                return null;
            context.onInflateError();
            return new View(context);
        }
        // A convertView handed back unchanged is returned as is, so setTypeface runs only when the
        // wrapped adapter built a new view.
        if (view == convertView)
            return view;
        DriverApplication.setTypeface(useFontScale, view);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return wrap.getViewTypeCount();
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return wrap;
    }

    @Override
    public boolean hasStableIds() {
        return wrap.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return wrap.isEmpty();
    }

    @Override
    public boolean isEnabled(final int position) {
        return wrap.isEnabled(position);
    }

    public void setUseFontScale(final boolean useFontScale) {
        this.useFontScale = useFontScale;
    }

    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        wrap.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        wrap.unregisterDataSetObserver(observer);
    }

}
