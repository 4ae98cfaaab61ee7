/*
 * Robolectric tests for the carer's dashboard, driven through helpers from AppTestBase. Each test
 * signs a carer in, sets up patients and messages on the backend and opens AdminDashboard. It then
 * checks the shown rows, toasts, dialogs and started intents, and what the backend and settings
 * hold afterwards. Network replies arrive asynchronously, so checks on loaded data wait with
 * waitFor. The static helpers open the screen, force a RecyclerView to lay out its rows, read a
 * text view, fetch the latest dialog, enter a note, wait for toasts and trigger drawer items.
 */
package com.bellelor.sape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdminDashboardTest extends AppTestBase {
    /**
     * Today in yyyy-MM-dd form, which is passed to messages to read back the day's stored
     * messages.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * setup drives the activity through create, start and resume. The wait then covers the
     * asynchronous load: the patient adapter when opened with add, the notification adapter for
     * any other value.
     */
    static AdminDashboard open(String from) {
        AdminDashboard a = Robolectric.buildActivity(AdminDashboard.class,
                new Intent().putExtra("from", from)).setup().get();
        waitFor(() -> from.equals("add") ? a.userAdapter != null : a.notifAdapter != null);
        return a;
    }

    /**
     * A RecyclerView attaches children only during layout, which does not run by itself here, so
     * each poll measures and lays it out at 1080 by 1920 until row i exists.
     */
    static View row(RecyclerView list, int i) {
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > i;
        });
        return list.getChildAt(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * This casts the latest dialog, so it only suits moments when an AlertDialog was the last
     * dialog shown.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Taps the row's note icon, types into the dialog that opens and confirms with the positive
     * button; the save finishes later, so callers wait for its effect.
     */
    static void setNote(View row, String note) {
        row.findViewById(R.id.imgnote).performClick();
        ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).setText(note);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Waits until the newest toast has this text; an earlier toast with the same text satisfies it
     * at once.
     */
    static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits for an exact toast count before checking the text, which tells repeated identical
     * messages apart: three failures in a row give counts 1, 2 and 3 with the same text.
     */
    static void toasts(int count, String text) {
        waitFor(() -> ShadowToast.shownToastCount() == count);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Calls the drawer handler directly instead of tapping the drawer, then returns the next
     * started intent, or null when none was started.
     */
    static Intent drawer(AdminDashboard a, int id) {
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        a.onNavigationItemSelected(menu.findItem(id));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsTodaysMessages() throws Exception {
        signInCarer("E");
        send(addPatient("ann@example.com", "Ann Lee"), "I am thirsty", "-1");
        // Names and messages are shown upper-cased and an unchecked message reads Pending; the
        // date is today's in dd/MM/yyyy followed by 09:05:00.
        View r = row(open("splash").recyclerView, 0);
        assertEquals("ANN LEE", text(r, R.id.username));
        assertEquals("I AM THIRSTY", text(r, R.id.msg));
        assertEquals("Pending", text(r, R.id.chckif));
        assertEquals("Created on: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + " 09:05:00",
                text(r, R.id.datetime));
    }

    @Test
    public void clearsOnlyCheckedMessages() throws Exception {
        signInCarer("E");
        String id = addPatient("ann@example.com", "Ann Lee");
        send(id, "one", "-1");
        send(id, "two", "-1");
        // Message 1 is marked received before the dashboard opens, so it is the only message that
        // can be cleared.
        post("send_reciveMessage.php?msgId=1");
        AdminDashboard a = open("splash");
        // Clearing drops message 1 from both the list and the backend, leaving message 2 with id
        // 2.
        a.btnclear.performClick();
        waitFor(() -> a.listvalue.size() == 1);
        assertEquals("TWO", text(row(a.recyclerView, 0), R.id.msg));
        assertEquals(1, messages(TODAY).length());
        assertEquals("2", messages(TODAY).getJSONObject(0).getString("msgId"));
        // A second clear with no checked message left shows a toast and deletes nothing.
        a.btnclear.performClick();
        toast("No complete notification found.");
        assertEquals(1, messages(TODAY).length());
    }

    @Test
    public void notesOnMessageAndPatient() throws Exception {
        signInCarer("E");
        send(addPatient("ann@example.com", "Ann Lee"), "hello", "-1");
        AdminDashboard a = open("splash");
        // The ampersand checks that the note comes back from the backend unchanged.
        setNote(row(a.recyclerView, 0), "call back & see");
        waitFor(() -> a.listvalue.size() == 1 && a.listvalue.get(0).getNote().equals("call back & see"));
        assertEquals("call back & see", messages(TODAY).getJSONObject(0).getString("note"));
        // lay2 switches to the patients tab, whose rows carry their own note icon.
        a.lay2.performClick();
        setNote(row(a.recyclerView2, 0), "needs glasses");
        waitFor(() -> a.listusers.size() == 1 && a.listusers.get(0).getUsernote().equals("needs glasses"));
        assertEquals("needs glasses", post("userList.php", "adminId", "1", "language", "E")
                .getJSONArray("userList").getJSONObject(0).getString("note"));
    }

    @Test
    public void patientsListAndLimitOfThree() throws Exception {
        signInCarer("E");
        addPatient("ann@example.com", "Ann Lee");
        addPatient("bob@example.com", "Bob Dias");
        // Opening with add starts on the patients tab; rows keep the order they were added in and
        // show only the creation date, without a time.
        AdminDashboard a = open("add");
        assertEquals("BOB DIAS", text(row(a.recyclerView2, 1), R.id.username));
        assertEquals("Created on: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()),
                text(row(a.recyclerView2, 0), R.id.datetime));
        // With two patients, the add button opens AddUsers.
        a.btnadduser.performClick();
        assertEquals(AddUsers.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        addPatient("cid@example.com", "Cid Reis");
        AdminDashboard b = open("splash");
        b.lay2.performClick();
        assertEquals("CID REIS", text(row(b.recyclerView2, 2), R.id.username));
        // With three patients, the button only shows a toast: no screen starts and the dashboard
        // stays open.
        b.btnadduser.performClick();
        assertEquals("Maximum number of patients achieved!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(b).getNextStartedActivity());
        assertFalse(b.isFinishing());
    }

    @Test
    public void languageSwitch() throws Exception {
        signInCarer("E");
        send(addPatient("ann@example.com", "Ann Lee"), "hello", "-1");
        AdminDashboard a = open("splash");
        // Each tap of chnglang toggles the language: labels change at once, the choice is saved in
        // settings and SAPE.lang, and the rows reload with the new status text.
        a.chnglang.performClick();
        assertEquals("Notificações", a.txtadmin.getText().toString());
        assertEquals("Pacientes", a.txtuser.getText().toString());
        assertEquals("Limpar Notificações Atendidas", a.btnclear.getText().toString());
        assertEquals("P", settings().getString("lang", ""));
        waitFor(() -> text(row(a.recyclerView, 0), R.id.chckif).equals("Pendente"));
        a.chnglang.performClick();
        assertEquals("Notifications", a.txtadmin.getText().toString());
        assertEquals("Patients", a.txtuser.getText().toString());
        assertEquals("Clear Completed Notification", a.btnclear.getText().toString());
        assertEquals("E", settings().getString("lang", ""));
        assertEquals("E", SAPE.lang);
    }

    @Test
    public void changesCarerPhotoFromGallery() throws Exception {
        signInCarer("E");
        // Storage read is granted up front, so the gallery pick can start without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AdminDashboard a = open("splash");
        // The URI returned here is later fed back as the result of the pick.
        Uri uri = galleryItem(a, tempImage());
        a.imgadmin.performClick();
        ListView items = dialog().getListView();
        // The first item of the photo dialog starts the gallery pick for a result.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The upload is asynchronous, so the test waits for the saved picture URL, then checks
        // that SAPE and the login reply report the same URL.
        waitFor(() -> settings().getString("admin_pic", "").endsWith("uploads/1.png"));
        assertEquals(backend.url() + "uploads/1.png", SAPE.admin_pic);
        assertEquals(SAPE.admin_pic, post("login.php", "userName", "carer@example.com", "userPassword", "secret")
                .getJSONObject("userdata").getString("profilePic"));
    }

    @Test
    public void policyAndTermsLinks() {
        signInCarer("E");
        AdminDashboard a = open("splash");
        // Each link is a VIEW intent: an English sign-in opens the policy and terms pages, a
        // Portuguese one the politica and termos pages.
        Intent policy = drawer(a, R.id.admin_policy);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://www.company.example/html/policy.html", policy.getDataString());
        assertEquals("http://www.company.example/html/terms.html", drawer(a, R.id.admin_Terms).getDataString());
        signInCarer("P");
        AdminDashboard p = open("splash");
        assertEquals("http://www.company.example/html/politica.html", drawer(p, R.id.admin_policy).getDataString());
        assertEquals("http://www.company.example/html/termos.html", drawer(p, R.id.admin_Terms).getDataString());
    }

    @Test
    public void logOut() {
        signInCarer("E");
        AdminDashboard a = open("splash");
        // Logging out blanks the saved carer id and name rather than removing them, opens
        // MainActivity in the current language and finishes the dashboard.
        drawer(a, R.id.admin_logout);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("E", main.getStringExtra("lang"));
        assertEquals("", settings().getString("aid", null));
        assertEquals("", settings().getString("a_name", null));
        assertTrue(a.isFinishing());
        // The dashboard opens again, as a push opens it, with no photo saved.
        Robolectric.buildActivity(AdminDashboard.class, new Intent().putExtra("from", "splash")).setup();
    }

    @Test
    public void exitConfirmationOnBack() {
        signInCarer("E");
        AdminDashboard a = open("splash");
        // Back only opens a confirmation dialog. No closes it and Yes finishes the activity, each
        // after idleMainLooper runs the queued work.
        a.onBackPressed();
        assertEquals("Alert Exit", ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(a.isFinishing());
        assertFalse(dialog().isShowing());
        a.onBackPressed();
        assertEquals("Yes", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    // Failed replies from the stand-in: check, clear and note each say so; an empty day hides the clear button.
    @Test
    public void failedRepliesSaySomethingWentWrong() throws Exception {
        signInCarer("E");
        String id = addPatient("ann@example.com", "Ann Lee");
        send(id, "one", "-1");
        send(id, "two", "-1");
        post("send_reciveMessage.php?msgId=1");
        AdminDashboard a = open("splash");
        // Both messages are removed on the backend after the dashboard has loaded them, so its
        // rows refer to messages the backend no longer holds.
        post("clearMessage.php?messgaeIDs=1,2");
        // Toggling the second row's check fails, as do the clear and the note below; toasts counts
        // each failure separately.
        row(a.recyclerView, 1).findViewById(R.id.relcheck).performClick();
        toasts(1, "Something went wrong");
        a.btnclear.performClick();
        toasts(2, "Something went wrong");
        setNote(row(a.recyclerView, 0), "x");
        toasts(3, "Something went wrong");
        // lay1 reloads the notifications tab; with nothing left for today, the list empties and
        // the clear button is hidden.
        a.lay1.performClick();
        waitFor(() -> a.listvalue.isEmpty());
        assertEquals(View.GONE, a.btnclear.getVisibility());
    }

    // Portuguese from the start: tabs, drawer, rows, exit dialog, clear message; the switch back gives English again.
    @Test
    public void portugueseDashboard() throws Exception {
        signInCarer("P");
        send(addPatient("ann@example.com", "Ann Lee"), "olá", "-1");
        AdminDashboard a = open("splash");
        assertEquals("Notificações", a.txtadmin.getText().toString());
        assertEquals("Sair", ((NavigationView) a.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.admin_logout).getTitle().toString());
        View r = row(a.recyclerView, 0);
        assertEquals("Pendente", text(r, R.id.chckif));
        assertTrue(text(r, R.id.datetime).startsWith("Criado em: "));
        a.onBackPressed();
        assertEquals("Alerta Saída", ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // No message is checked, so clear shows its Portuguese nothing-to-clear toast.
        a.btnclear.performClick();
        toast("Nenhuma notificação completa encontrada.");
        // After the switch to English, the same rows and the same empty clear appear in English.
        a.chnglang.performClick();
        waitFor(() -> text(row(a.recyclerView, 0), R.id.chckif).equals("Pending"));
        a.btnclear.performClick();
        toast("No complete notification found.");
    }
}
