// Stand-in for the iOSDialog library's click listener (a widget, written from its callers).
package com.gdacciaro.iOSDialog;

public interface iOSDialogClickListener {
    void onClick(iOSDialog dialog);
}
