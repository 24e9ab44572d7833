/*
 * Lists saved items as radio buttons built from binding_radiobutton, each with an optional delete
 * button. Clicking a radio button stores its key in selected and refreshes the list so the checked
 * state follows it; getSelectedPayment returns that key. The delete button opens a confirmation
 * dialog through the hosting AddFundsActivity. On OK it sends DeleteBinding to the server and
 * removes the item from the list when the reply reports success.
 */
package com.priravik.driver.ui.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IContext;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.responses.SuccessMessageResponse;
import com.priravik.driver.ui.activities.AddFundsActivity;
import com.priravik.driver.ui.activities.BaseKeyValueAdapter;
import com.priravik.driver.ui.utils.DialogInfo;
import com.priravik.driver.ui.utils.XToast;

public class CardsAdapter<T extends Activity & IContext> extends BaseKeyValueAdapter<T> {

    private static class Holder {
        private RadioButton vRadioButton;
        private ImageButton vDelete;

        public Holder(RadioButton radioButton, ImageButton imageButton) {
            this.vRadioButton = radioButton;
            this.vDelete = imageButton;
        }
    }

    /**
     * Key of the chosen item; it is null until a radio button is clicked or a caller sets it.
     */
    public String selected;

    public CardsAdapter(T parent) {
        super(parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        RadioButton vRadioButton;
        ImageButton vDelete;
        if (convertView instanceof ViewGroup) {
            v = convertView;
            Object tag = v.getTag(R.attr.holderTag);
            if (tag instanceof Holder) {
                Holder holder = (Holder) tag;
                vRadioButton = holder.vRadioButton;
                vDelete = holder.vDelete;
            } else {
                vRadioButton = v.findViewById(R.id.bind);
                vDelete = v.findViewById(R.id.delete);
                v.setTag(R.attr.holderTag, new Holder(vRadioButton, vDelete));
            }
        } else {
            try {
                v = inflater.inflate(R.layout.binding_radiobutton, parent, false);
            } catch (Throwable e) {
                ctx.onInflateError();
                return new View(ctx);
            }

            vRadioButton = v.findViewById(R.id.bind);
            vDelete = v.findViewById(R.id.delete);
            v.setTag(R.attr.holderTag, new Holder(vRadioButton, vDelete));
            DriverApplication.setNormalTypeface(vRadioButton);
        }

        KeyValueResponse item = getItem(position);
        if (item != null) {
            vRadioButton.setText(item.v);
            vRadioButton.setTag(item.k);
            // With nothing chosen, the first row is only drawn as checked. selected stays empty,
            // so getSelectedPayment returns it unchanged until the user clicks.
            if (TextUtils.isEmpty(selected)) {
                vRadioButton.setChecked(getCount() == 1 || position == 0);
            } else {
                vRadioButton.setChecked(!TextUtils.isEmpty(item.k) && item.k.equals(selected));
            }
            // A click listener is used rather than a check listener, so the setChecked calls above
            // never change selected.
            vRadioButton.setOnClickListener(new RadioButtonClickListener(item.k));

            // Only items whose d field is "1" can be deleted; on any other row, including a
            // recycled one, the button is hidden.
            if (!TextUtils.isEmpty(item.d) && "1".equals(item.d)) {
                vDelete.setVisibility(View.VISIBLE);
                vDelete.setOnClickListener(new ButtonClickListener(item));
            } else
                vDelete.setVisibility(View.GONE);
        }

        return v;
    }

    private class RadioButtonClickListener implements View.OnClickListener {
        private String key;

        public RadioButtonClickListener(String key) {
            this.key = key;
        }

        @Override
        public void onClick(View view) {
            selected = key;
            notifyDataSetChanged();
        }

    }

    private class ButtonClickListener implements View.OnClickListener {
        private KeyValueResponse item;

        public ButtonClickListener(KeyValueResponse item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(item.k)) {
                // ctx must be an AddFundsActivity, because the dialog and the helper registration
                // go through it; any other host fails this cast when delete is clicked.
                final AddFundsActivity activity = (AddFundsActivity) ctx;

                DialogInfo info = new DialogInfo();
                Resources r = activity.getResources();
                info.message = r.getString(R.string.ConfirmAction);
                info.okButton = r.getString(R.string.DeleteCaps);
                info.okListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DriverHelper<SuccessMessageResponse>(activity, SuccessMessageResponse.class) {

                            {
                                activity.registerHelper(this);
                            }

                            @Override
                            protected void TaskCompleted(SuccessMessageResponse result, EventArgs args) {
                                // A reply that arrives after the activity is destroyed is dropped
                                // before any change to the list or any toast.
                                if (activity.isDestroyed())
                                    return;

                                // When args.Success holds and result is non-null, the server's
                                // Message is shown as a toast either way, and the item is removed
                                // only if result.Success is true. Any other outcome goes to
                                // showError.
                                if (args.Success && result != null) {
                                    if (result.Success) {
                                        // The item removed from the adapter's data is the one held
                                        // by the listener that opened the dialog.
                                        CardsAdapter.this.data.remove(ButtonClickListener.this.item);
                                        CardsAdapter.this.notifyDataSetChanged();

                                        XToast.show(activity, result.Message, false);
                                    } else {
                                        XToast.show(activity, result.Message, false);
                                    }
                                } else {
                                    showError(args);
                                }

                                activity.unregisterHelper(this);
                            }
                        }.DeleteBinding(item.k);
                    }
                };
                info.cancelButton = r.getString(R.string.Cancel).toUpperCase();
                activity.onDriverMessage(info);
            }
        }
    }

    public String getSelectedPayment() {
        return selected;
    }
}
