/*
 * Builder is the platform's AlertDialog.Builder under the SDK's own name and adds no behaviour.
 */
package com.fentenix.ui.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The SDK's dialogs.
 */
public class CommonDialog {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
