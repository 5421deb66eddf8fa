/*
 * Stand-in for androidx AlertDialog, which no package registry here serves: its Builder hands on
 * to the framework's, so the dialog really shows and its buttons really call back.
 */
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {

    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
