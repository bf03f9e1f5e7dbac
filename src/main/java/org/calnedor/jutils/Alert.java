package org.calnedor.jutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Short toasts and a plain message dialog.
 */
public final class Alert {

    private Alert() {
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int messageResId) {
        Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows message with one OK button. A null title shows none; a null onOk just closes the
     * dialog. Returns the dialog, already shown.
     */
    public static AlertDialog showMessageAlertDialog(Activity activity, String message, String title,
                                                     DialogInterface.OnClickListener onOk) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .create();
        dialog.show();
        return dialog;
    }
}
