/*
 * Plain list adapter that shows each city's Name above its Region in a two-line row. The list
 * passed in is stored as is, and null is replaced by an empty list, so getCount returns 0. Rows
 * are reused through a Holder kept under the holderTag key.
 */
package com.priravik.driver.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.IContext;
import com.priravik.driver.responses.CityResponse;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter<T extends Context & IContext> extends BaseAdapter {
    private final T context;
    private final List<CityResponse> cities;
    private final LayoutInflater inflater;

    public CityAdapter(T parent, List<CityResponse> data) {
        if (data == null)
            cities = new ArrayList<>(0);
        else
            cities = data;

        inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = parent;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public CityResponse getItem(int position) {
        // Out-of-range positions return null, which getView shows as a blank row.
        return position < 0 || position >= cities.size() ? null : cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions fall back to the position itself; otherwise the city's ID is
        // returned. With three cities, getItemId(5) returns 5 and getItemId(0) returns the first
        // city's ID.
        return position < 0 || position >= cities.size() ? position : cities.get(position).ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        TextView header;
        TextView desc;
        // Only ViewGroup rows are reused; an existing row without a holder gets one built from its
        // two text views.
        if (convertView instanceof ViewGroup) {
            v = convertView;
            Object tag = v.getTag(R.attr.holderTag);
            if (tag instanceof Holder) {
                Holder holder = (Holder) tag;
                header = holder.header;
                desc = holder.desc;
            } else {
                header = v.findViewById(android.R.id.text1);
                desc = v.findViewById(android.R.id.text2);
                v.setTag(R.attr.holderTag, new Holder(header, desc));
            }
        } else {
            try {
                v = inflater.inflate(R.layout.simple_list_item_2, parent, false);
            } catch (Throwable e) {
                ((IContext)context).onInflateError();
                return new View(context);
            }

            header = v.findViewById(android.R.id.text1);
            desc = v.findViewById(android.R.id.text2);
            v.setTag(R.attr.holderTag, new Holder(header, desc));
            DriverApplication.setNormalTypeface(true, header, desc);
        }

        CityResponse struct = getItem(position);
        if (struct == null) {
            header.setText("");
            desc.setText("");
        } else {
            // A null Name or Region is shown as an empty string, so a recycled row never keeps the
            // previous city's text.
            String name = struct.Name;
            if (name == null)
                header.setText("");
            else
                header.setText(name);

            String region = struct.Region;
            if (region == null)
                desc.setText("");
            else
                desc.setText(region);
        }

        return v;
    }

    private static class Holder {
        private final TextView header;
        private final TextView desc;

        private Holder(TextView header, TextView desc) {
            this.header = header;
            this.desc = desc;
        }
    }
}
