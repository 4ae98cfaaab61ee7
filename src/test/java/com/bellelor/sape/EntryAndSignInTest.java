/*
 * Robolectric tests for the entry screen, registering a support account and signing in. The tests
 * drive real activities against the test backend and check which activity each one starts, its
 * extras, the stored settings and the toasts shown. gps switches the shadow GPS provider before an
 * entry screen is built, because that screen reads it on creation. signIn builds MainActivity with
 * a "lang" extra, fills both fields and taps login. The caller then waits for the activity to
 * finish or for a toast.
 */
package com.bellelor.sape;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class EntryAndSignInTest extends AppTestBase {

    /**
     * Must run before OptionActivity is built, since the GPS dialog is decided during setup.
     */
    private static void gps(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Pops the next started intent and fails unless it targets the expected class. Each call
     * consumes one intent, so two calls check two launches in order.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    // Labels by language, the GPS dialog, and the two rows passing "lang" on.
    @Test
    public void entryScreen() {
        gps(false);
        OptionActivity en = Robolectric.buildActivity(OptionActivity.class).setup().get();
        assertEquals("REGISTER", ((TextView) en.findViewById(R.id.opt_reg)).getText().toString());
        assertEquals("LOGIN", ((TextView) en.findViewById(R.id.opt_log)).getText().toString());
        AlertDialog gpsDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Turn ON your GPS Connection", shadowOf(gpsDialog).getMessage().toString());
        // The button click is handled through the main looper, so the looper is idled before
        // reading the started intent.
        gpsDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(en).getNextStartedActivity().getAction());
        en.findViewById(R.id.layreg).performClick();
        assertEquals("E", next(en, Register.class).getStringExtra("lang"));

        // Clears the dialog from the GPS-off case, so the null check below sees only the
        // Portuguese screen.
        ShadowAlertDialog.reset();
        gps(true);
        SAPE.lang = "P";
        OptionActivity pt = Robolectric.buildActivity(OptionActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("REGISTRO", ((TextView) pt.findViewById(R.id.opt_reg)).getText().toString());
        assertEquals("ENTRAR", ((TextView) pt.findViewById(R.id.opt_log)).getText().toString());
        assertEquals("Apoio ou Usuário", ((TextView) pt.findViewById(R.id.opt_patient)).getText().toString());
        // With GPS on, the screen asks for fine location instead of showing the dialog.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(pt).getLastRequestedPermission().requestedPermissions[0]);
        pt.findViewById(R.id.layreglogin).performClick();
        assertEquals("P", next(pt, MainActivity.class).getStringExtra("lang"));
    }

    // A new support account ends on AdminDashboard; a taken e-mail gives its message.
    @Test
    public void registerSupportAccount() {
        Register r = Robolectric.buildActivity(Register.class, new Intent().putExtra("lang", "E")).setup().get();
        type(r, R.id.editemail, "new@example.com");
        type(r, R.id.editpass, "pw1");
        type(r, R.id.editfullname, "New Carer");
        r.findViewById(R.id.btnreg).performClick();
        waitFor(r::isFinishing);
        assertEquals("splash", next(r, AdminDashboard.class).getStringExtra("from"));
        // The new account's aid is expected to be "2", next after the carer's aid "1" checked in
        // signInCarerAndPatient.
        assertEquals("2", settings().getString("aid", ""));
        assertEquals("New Carer", settings().getString("a_name", ""));
        assertEquals("E", settings().getString("lang", ""));
        assertEquals("new@example.com", SAPE.adminemail);

        // Built without a "lang" extra. The carer e-mail is already registered, so the backend
        // refuses it and the screen stays open.
        Register taken = Robolectric.buildActivity(Register.class).setup().get();
        type(taken, R.id.editemail, "carer@example.com");
        type(taken, R.id.editpass, "pw1");
        type(taken, R.id.editfullname, "Other");
        taken.findViewById(R.id.btnreg).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to register", ShadowToast.getTextOfLatestToast());
        assertFalse(taken.isFinishing());
    }

    private MainActivity signIn(String email, String pass, String lang) {
        MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lang", lang)).setup().get();
        type(m, R.id.editemail, email);
        type(m, R.id.editpass, pass);
        m.findViewById(R.id.btnlogin).performClick();
        return m;
    }

    // Carer and patient sign-in, a wrong password and an empty field.
    @Test
    public void signInCarerAndPatient() throws Exception {
        MainActivity carer = signIn("carer@example.com", "secret", "P");
        waitFor(carer::isFinishing);
        assertEquals("splash", next(carer, AdminDashboard.class).getStringExtra("from"));
        assertEquals("1", settings().getString("aid", ""));
        assertEquals("Care Giver", settings().getString("a_name", ""));
        // The stored picture is the backend's base URL joined with the default image path.
        assertEquals(backend.url() + "img/user.png", settings().getString("admin_pic", ""));
        assertEquals("P", settings().getString("lang", ""));

        // The patient is added under the carer, so the admin id seen after the patient signs in is
        // "1".
        String id = addPatient("pat@example.com", "Pat");
        MainActivity patient = signIn("pat@example.com", "pw", "E");
        waitFor(patient::isFinishing);
        next(patient, Dashboard.class);
        assertEquals(id, SAPE.user_id);
        assertEquals("1", SAPE.admin_id);
        assertEquals("U", settings().getString("utype", ""));

        MainActivity wrong = signIn("carer@example.com", "nope", "E");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid e-mail or password", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());

        // Reset so the toast read below can only come from the empty-password attempt.
        ShadowToast.reset();
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity empty = signIn("carer@example.com", "", "E");
        // Read with no waiting: an empty field is rejected at once. The unchanged dialog count
        // shows no progress dialog, so no request was started.
        assertEquals("Enter e-mail and password", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
