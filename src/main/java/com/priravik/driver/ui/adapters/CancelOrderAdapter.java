/*
 * Lists cancel reasons as radio buttons, building each row from cancel_reason_item and caching its
 * views in a Holder. The check listener stores the chosen item in selected and refreshes the list,
 * so only that row stays checked. A row whose u field is "1" shows a comment box while it is
 * checked. Callers read the choice with getSelected and the box with getSelectedComment, and can
 * register an OnCheckedListener.
 */
package com.priravik.driver.ui.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.IContext;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.activities.BaseKeyValueAdapter;

public class CancelOrderAdapter<T extends Activity & IContext> extends BaseKeyValueAdapter<T> {

    private static class Holder {
        private RadioButton vRadioButton;
        private EditText vComment;

        public Holder(RadioButton radioButton, EditText comment) {
            this.vRadioButton = radioButton;
            this.vComment = comment;
        }
    }

    public interface OnCheckedListener {
        void onChecked(KeyValueResponse item);
    }

    private OnCheckedListener listener;
    /**
     * Stays null until a row's check listener records an item.
     */
    private KeyValueResponse selected;
    /**
     * Holds the comment field from the most recent bind that showed one; it is null if no such row
     * has been bound.
     */
    private EditText comment;

    public CancelOrderAdapter(T parent) {
        super(parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        RadioButton vRadioButton;
        EditText vComment;
        if (convertView instanceof ViewGroup) {
            v = convertView;
            Object tag = v.getTag(R.attr.holderTag);
            if (tag instanceof Holder) {
                Holder holder = (Holder) tag;
                vRadioButton = holder.vRadioButton;
                vComment = holder.vComment;
            } else {
                vRadioButton = v.findViewById(R.id.Select);
                vComment = v.findViewById(R.id.Comment);
                v.setTag(R.attr.holderTag, new Holder(vRadioButton, vComment));
            }
        } else {
            try {
                v = inflater.inflate(R.layout.cancel_reason_item, parent, false);
            } catch (Throwable e) {
                ctx.onInflateError();
                return new View(ctx);
            }

            vRadioButton = v.findViewById(R.id.Select);
            vComment = v.findViewById(R.id.Comment);
            v.setTag(R.attr.holderTag, new Holder(vRadioButton, vComment));
            DriverApplication.setNormalTypeface(vRadioButton);
        }

        KeyValueResponse item = getItem(position);
        if (item != null) {
            vRadioButton.setText(item.v);
            vRadioButton.setTag(item.k);
            // The listener is attached before setChecked, so it fires at once if setChecked
            // changes the state. Checking the first row by default can therefore record it in
            // selected and call the registered listener.
            vRadioButton.setOnCheckedChangeListener(new RadioButtonCheckListener(item));
            if (selected == null) {
                vRadioButton.setChecked(getCount() == 1 || position == 0);
            } else {
                vRadioButton.setChecked(!TextUtils.isEmpty(item.k) && item.k.equals(selected.k));
            }

            // Recycled rows reuse the same EditText, so it is hidden explicitly in every other
            // case.
            if (!TextUtils.isEmpty(item.u) && "1".equals(item.u) && vRadioButton.isChecked()) {
                vComment.setVisibility(View.VISIBLE);
                comment = vComment;
            } else
                vComment.setVisibility(View.GONE);
        }

        return v;
    }

    private class RadioButtonCheckListener implements CompoundButton.OnCheckedChangeListener {
        private KeyValueResponse item;

        public RadioButtonCheckListener(KeyValueResponse item) {
            this.item = item;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String tag = (String) buttonView.getTag();
            // The tag set in getView holds the item's key, so only a check on the row bound to
            // this item counts, and unchecks are ignored. notifyDataSetChanged then rebinds all
            // rows, which unchecks the others against the new selected.
            if (item != null && item.k.equals(tag) && isChecked) {
                selected = item;
                if (listener != null)
                    listener.onChecked(selected);
                notifyDataSetChanged();
            }
        }
    }

    public KeyValueResponse getSelected() {
        return selected;
    }

    public EditText getSelectedComment() {
        return comment;
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        this.listener = listener;
    }
}
