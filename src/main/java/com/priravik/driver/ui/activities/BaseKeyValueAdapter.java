/*
 * Base list adapter that holds KeyValueResponse rows for ListViews, while subclasses supply the
 * row views. Rows live in one list that is shared by reference when the caller provides it.
 * updateData sets loaded on its first call, so subclasses can tell a list that was never loaded
 * from one that loaded empty. It can optionally clear the rows, then inserts the non-null items at
 * the front in their given order.
 */
package com.priravik.driver.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.priravik.driver.app.IContext;
import com.priravik.driver.responses.KeyValueResponse;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseKeyValueAdapter<T extends Activity & IContext> extends BaseAdapter {
	
	protected final LayoutInflater inflater;
	protected final T ctx;
	
	public final List<KeyValueResponse> data;
	/**
	 * Becomes true on the first updateData call and is never reset here.
	 */
	protected boolean loaded;

	public BaseKeyValueAdapter(final T context) {
		this(context, null);
    }
	
	public BaseKeyValueAdapter(final T context, List<KeyValueResponse> dataSource) {
		// Fill data
		if (dataSource == null) {
			dataSource = new ArrayList<KeyValueResponse>();
		}
		// A supplied list is stored as is, not copied, so add and updateData change the caller's
		// list too.
		data = dataSource;
		ctx = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void add(final KeyValueResponse response) {
		if (response != null) {
			data.add(response);
		}
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public KeyValueResponse getItem(final int position) {
		KeyValueResponse response = null;
		final List<KeyValueResponse> list = data;
		if (position >= 0 &&
			position < list.size())
		{
			response = list.get(position);
		}
		return response;
	}

	@Override
	public long getItemId(final int position) {
		final List<KeyValueResponse> list = data;
		if (position >= 0 &&
			position < list.size())
		{
			try {
				// The row id is k parsed as a long, so k "42" gives 42. A null or non-numeric k
				// falls back to the position.
				return Long.parseLong(list.get(position).k);
			} catch(Throwable th)  { }
		}
		return position;
	}
	
	public void updateData(final KeyValueResponse[] update, final boolean cleanupBeforeUpdating) {
    	if (!loaded) {
    		loaded = true;
    	}
    	
    	final List<KeyValueResponse> list = data;
    	
    	if (cleanupBeforeUpdating) {
    		list.clear();
    	}
    	
    	if (update != null) {
    		
    		final List<KeyValueResponse> newd = new ArrayList<KeyValueResponse>(update.length);
        	
    		for (int i = 0, f = update.length; i < f; i++) {
    			KeyValueResponse r = update[i];
    			if (r != null) {
    				newd.add(r);
    			}
    		}
    		
    		// New items go in at index 0. Without cleanup, rows [A] plus update [B, null, C]
    		// become [B, C, A].
    		list.addAll(0, newd);
    	}
    }
}
