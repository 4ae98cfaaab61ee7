/*
 * Tests for adding and editing patients from the carer account. fillAndCheck first taps register
 * with only the e-mail, which checks that the address is free and shows the crct mark, and then
 * fills in the password and name. The second tap registers the patient. pick sets the type spinner
 * and idles the main looper, so the posted selection callback runs before saving. patient(index)
 * reads the saved record back through the backend's userList call. That makes the spinner
 * positions checkable, for example 1 for "Patient" and 2 for "Family" in English. Activity
 * controllers are kept so a test can pause a screen after it finishes and show that only one
 * dashboard was started.
 */
package com.bellelor.sape;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class PatientAccountTest extends AppTestBase {

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * The spinner's selection listener runs later from the main looper, so skipping the idle would
     * save the old type.
     */
    private static void pick(Activity a, int position) {
        ((Spinner) a.findViewById(R.id.spintype)).setSelection(position);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    private JSONObject patient(int index) throws Exception {
        return post("userList.php", "adminId", "1", "language", "E").getJSONArray("userList").getJSONObject(index);
    }

    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * The wait on crct makes the e-mail check finish before the other fields are filled and the
     * second tap.
     */
    private ActivityController<AddUsers> fillAndCheck(String email) {
        ActivityController<AddUsers> c = Robolectric.buildActivity(AddUsers.class).setup();
        AddUsers a = c.get();
        type(a, R.id.editname, email);
        a.findViewById(R.id.btnReg).performClick();
        waitFor(() -> a.findViewById(R.id.crct).getVisibility() == View.VISIBLE);
        type(a, R.id.editPass, "pw1");
        type(a, R.id.editfullname, "Pat One");
        return c;
    }

    // The e-mail is checked first, then a second tap registers the patient; a gallery photo
    // is scaled to 500 pixels across, and the dashboard opens once.
    @Test
    public void addPatient() throws Exception {
        signInCarer("E");
        ActivityController<AddUsers> c = fillAndCheck("pat@example.com");
        AddUsers a = c.get();
        pick(a, 1);
        a.findViewById(R.id.radio_female).performClick();
        // Permission is granted first so the photo tap opens the chooser without asking. Item 0 of
        // the chooser is the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.frameimage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(galleryItem(a, tempImage())));
        // Clears the gallery intent, so next() below sees the dashboard launch.
        shadowOf(a).clearNextStartedActivities();
        ImageView photo = a.findViewById(R.id.img_profile);
        assertEquals(500, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        a.findViewById(R.id.btnReg).performClick();
        waitFor(a::isFinishing);
        assertEquals("add", next(a, AdminDashboard.class).getStringExtra("from"));
        // Pausing after finishing must not start the dashboard a second time.
        c.pause();
        assertNull(shadowOf(a).getNextStartedActivity());
        JSONObject p = patient(0);
        assertEquals("pat@example.com", p.getString("userName"));
        assertEquals("Pat One", p.getString("fullname"));
        assertEquals("Patient", p.getString("userCommunityType"));
        assertEquals("F", p.getString("gender"));
    }

    // A bad e-mail shows the Snackbar and sends nothing; a taken one is refused.
    @Test
    public void addPatientRefusesBadOrTakenEmail() {
        signInCarer("E");
        AddUsers bad = Robolectric.buildActivity(AddUsers.class).setup().get();
        type(bad, R.id.editname, "not-an-email");
        bad.findViewById(R.id.btnReg).performClick();
        ShadowLooper.idleMainLooper();
        TextView snack = bad.findViewById(R.id.snackbar_text);
        assertEquals("Enter valid E-mail address", snack.getText().toString());
        // No dialog is shown, so no progress dialog and no request were started for the bad
        // address.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        AddUsers taken = Robolectric.buildActivity(AddUsers.class).setup().get();
        type(taken, R.id.editname, "carer@example.com");
        taken.findViewById(R.id.btnReg).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("User Id not available", ShadowToast.getTextOfLatestToast());
        // A taken address keeps the crct mark hidden, so the form cannot go on to registration.
        assertEquals(View.GONE, taken.findViewById(R.id.crct).getVisibility());
    }

    // Portuguese screen, gender left as the form opens: "Masculino" maps to gender M and the prompt entry to an empty type.
    @Test
    public void addPatientInPortuguese() throws Exception {
        signInCarer("P");
        AddUsers a = fillAndCheck("pat@example.com").get();
        // Picking position 2 and then 0 shows the prompt entry overrides an earlier choice and
        // saves an empty type. The gender is left untouched and saves as "M".
        pick(a, 2);
        pick(a, 0);
        a.findViewById(R.id.btnReg).performClick();
        waitFor(a::isFinishing);
        assertEquals("M", patient(0).getString("gender"));
        assertEquals("", patient(0).getString("userCommunityType"));
    }

    private ActivityController<EditUser> openEditor() throws Exception {
        AdminDashboard dash = Robolectric.buildActivity(AdminDashboard.class, new Intent().putExtra("from", "add")).setup().get();
        RecyclerView list = dash.findViewById(R.id.recycler_view_user);
        // The user list loads from the backend, so the wait covers both the adapter and a first
        // row before it is tapped.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.edituser).performClick();
        return Robolectric.buildActivity(EditUser.class, next(dash, EditUser.class)).setup();
    }

    // The user row opens EditUser; a pause keeps the form; a new name and type are saved and
    // the dashboard opens once; back returns to the dashboard.
    @Test
    public void editPatient() throws Exception {
        signInCarer("E");
        addPatient("pat@example.com", "Pat");
        ActivityController<EditUser> c = openEditor();
        EditUser e = c.get();
        // A pause and resume must keep the form open and start nothing.
        c.pause().resume();
        assertFalse(e.isFinishing());
        assertNull(shadowOf(e).getNextStartedActivity());
        assertEquals("Pat", ((TextView) e.findViewById(R.id.editfullname)).getText().toString());
        type(e, R.id.editfullname, "Patricia");
        pick(e, 2);
        e.findViewById(R.id.btnReg).performClick();
        waitFor(e::isFinishing);
        assertEquals("add", next(e, AdminDashboard.class).getStringExtra("from"));
        c.pause();
        assertNull(shadowOf(e).getNextStartedActivity());
        assertEquals("Patricia", patient(0).getString("fullname"));
        assertEquals("Family", patient(0).getString("userCommunityType"));
        // Gender is not changed on the form and keeps the "F" stored when the patient was added.
        assertEquals("F", patient(0).getString("gender"));

        ActivityController<EditUser> back = openEditor();
        // Back, followed by the pause, is expected to start the dashboard with "from" set to
        // "add".
        back.get().onBackPressed();
        back.pause();
        assertEquals("add", next(back.get(), AdminDashboard.class).getStringExtra("from"));
    }

    // The stored type preselects the spinner; the Portuguese prompt saves an empty type.
    @Test
    public void editPatientKeepsOrClearsType() throws Exception {
        signInCarer("P");
        // The patient is stored with the Portuguese type "Paciente", so the editor must preselect
        // that entry.
        post("userRegistration.php", "adminId", "1", "userName", "pat@example.com", "userPassword", "pw",
                "fullname", "Pat", "usercommunity", "Paciente", "gender", "M", "file", "");
        EditUser keep = openEditor().get();
        // Idling lets the spinner's preselection run before it is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Paciente", ((Spinner) keep.findViewById(R.id.spintype)).getSelectedItem());
        keep.findViewById(R.id.btnReg).performClick();
        waitFor(keep::isFinishing);
        assertEquals("Paciente", patient(0).getString("userCommunityType"));
        assertEquals("M", patient(0).getString("gender"));

        EditUser clear = openEditor().get();
        pick(clear, 0);
        clear.findViewById(R.id.btnReg).performClick();
        waitFor(clear::isFinishing);
        assertEquals("", patient(0).getString("userCommunityType"));
    }
}
