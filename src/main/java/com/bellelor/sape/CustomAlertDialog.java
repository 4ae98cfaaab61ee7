/*
 * Builds and shows a two-button dialog that the user cannot dismiss without pressing a button,
 * from one shared instance. Each button passes the dialog and the caller's id to the activity, so
 * one activity can tell several confirm dialogs apart by their id.
 */
package com.bellelor.sape;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A confirm dialog whose buttons call the activity's DialogClickInterface methods with the given id.
 */
public class CustomAlertDialog {
    private static CustomAlertDialog instance;

    public static CustomAlertDialog getInstance() {
        // The instance is created on first call and holds no state, since each call builds a new
        // dialog.
        if (instance == null) {
            instance = new CustomAlertDialog();
        }
        return instance;
    }

    public void showConfirmDialog(String title, String body, String positive, String negative, Activity activity, final int id) {
        // The cast throws ClassCastException at once if the activity does not implement
        // DialogClickInterface.
        final DialogClickInterface listener = (DialogClickInterface) activity;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(body)
                .setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickPositiveButton(dialog, id);
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickNegativeButton(dialog, id);
                    }
                })
                .show();
    }
}
