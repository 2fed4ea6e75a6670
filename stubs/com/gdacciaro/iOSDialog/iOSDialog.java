// Stand-in for the iOSDialog library's dialog (a widget, written from its callers): title, subtitle, a positive and a negative button.
package com.gdacciaro.iOSDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;

/** A button click goes to its listener alone; the listener dismisses the dialog when it wants to. */
public class iOSDialog extends AlertDialog {
    private iOSDialogClickListener positiveListener, negativeListener;

    /**
     * The bold and typeface arguments are ignored here, while the library uses them to style the
     * dialog's texts.
     */
    public iOSDialog(Context context, String title, String subtitle, boolean bold, Typeface typeface, boolean cancelable) {
        super(context);
        setTitle(title);
        setMessage(subtitle);
        setCancelable(cancelable);
    }

    public void setSubtitle(String subtitle) {
        setMessage(subtitle);
    }

    public void setPositive(String text, iOSDialogClickListener listener) {
        positiveListener = listener;
        setButton(BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
    }

    public void setNegative(String text, iOSDialogClickListener listener) {
        negativeListener = listener;
        setButton(BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
    }

    @Override
    public void show() {
        super.show();
        listen(BUTTON_POSITIVE, positiveListener);
        listen(BUTTON_NEGATIVE, negativeListener);
    }

    private void listen(int which, final iOSDialogClickListener listener) {
        if (listener != null)
            getButton(which).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(iOSDialog.this);
                }
            });
    }
}
