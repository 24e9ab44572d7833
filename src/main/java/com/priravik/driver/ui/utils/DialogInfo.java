/*
 * Mutable holder describing one dialog: title and message, up to three button labels with their
 * click listeners, a linkify flag and identifiers. clone() builds a fresh DialogInfo whose type,
 * texts, labels, listeners and linkify flag refer to the same objects as the source, so listeners
 * are shared rather than duplicated.
 */
package com.priravik.driver.ui.utils;

import android.content.DialogInterface;

public class DialogInfo {

    public int type = 2;
    public String title;
    public String message;
    public DialogInterface.OnClickListener okListener;
    public DialogInterface.OnClickListener neutralListener;
    public DialogInterface.OnClickListener cancelListener;
    public String okButton;
    public String neutralButton;
    public String cancelButton;
    public boolean linkify;
    public String offerId;
    public String id;

    @Override
    public DialogInfo clone() {
        DialogInfo  result = new DialogInfo();
        result.type = type;
        result.title = title;
        result.message = message;
        result.okListener = okListener;
        result.neutralListener = neutralListener;
        result.cancelListener = cancelListener;
        result.okButton = okButton;
        result.neutralButton = neutralButton;
        result.cancelButton = cancelButton;
        result.linkify = linkify;
        return result;
    }


}
