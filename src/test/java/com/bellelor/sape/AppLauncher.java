package com.bellelor.sape;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as the host would: the backend stand-in from stubs/, SAPE.api pointed at it, then the
 * launcher activity, and prints what its screen shows. Not part of the test run; see the README.
 * -Dlang=P saves Portuguese as the language before the app starts.
 */
public class AppLauncher extends AppTestBase {
    @Test
    public void launch() {
        settings().edit().putString("lang", System.getProperty("lang", "E")).commit();
        RuntimeEnvironment.getApplication().onCreate();
        SAPE.api = backend.url();
        System.out.println("Backend stand-in: " + SAPE.api);
        Activity screen = Robolectric.setupActivity(OptionActivity.class);
        System.out.println("Screen " + screen.getLocalClassName() + " (language " + SAPE.lang + "):");
        print(screen.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + org.robolectric.Shadows.shadowOf(dialog).getMessage());
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view.hasOnClickListeners()) {
            System.out.println("  button: " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
