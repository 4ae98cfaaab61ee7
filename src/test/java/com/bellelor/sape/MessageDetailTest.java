/*
 * Tests for MessageDetail as opened from a message row on the carer dashboard. openRow taps a row
 * of the dashboard's recycler view and returns the intent it started. detail builds MessageDetail
 * from that intent, so every screen here gets the extras the dashboard really passed. The tests
 * cover marking messages as checked from the row and from the detail screen, what the detail
 * shows, opening the map, and setting notes. The last test also covers what happens when the
 * backend fails.
 */
package com.bellelor.sape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MessageDetailTest extends AppTestBase {
    /**
     * Shared with AdminDashboardTest, so both read the message list of the same day.
     */
    static final String TODAY = AdminDashboardTest.TODAY;

    static Intent openRow(AdminDashboard a, int i) {
        AdminDashboardTest.row(a.recyclerView, i).findViewById(R.id.viewmain).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    static MessageDetail detail(AdminDashboard a, int i) {
        return Robolectric.buildActivity(MessageDetail.class, openRow(a, i)).setup().get();
    }

    @Test
    public void markChecked() throws Exception {
        signInCarer("E");
        String id = addPatient("ann@example.com", "Ann Lee");
        send(id, "one", "-1");
        send(id, "two", "-1");
        AdminDashboard a = AdminDashboardTest.open("splash");
        // Checking a row updates the backend and reloads the list. The wait covers both the reload
        // and the new "Y" status.
        AdminDashboardTest.row(a.recyclerView, 0).findViewById(R.id.relcheck).performClick();
        waitFor(() -> a.listvalue.size() == 2 && a.listvalue.get(0).getStatus().equals("Y"));
        assertEquals(View.VISIBLE, AdminDashboardTest.row(a.recyclerView, 0).findViewById(R.id.relcheckd).getVisibility());
        MessageDetail d = detail(a, 1);
        d.btnchck.performClick();
        waitFor(() -> d.btnchcked.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, d.btnchck.getVisibility());
        assertEquals("Y", messages(TODAY).getJSONObject(1).getString("status"));
    }

    @Test
    public void rowOpensMessageDetail() throws Exception {
        signInCarer("E");
        String id = addPatient("ann@example.com", "Ann Lee");
        send(id, "water", "9");
        send(id, "typed", "-1");
        // A note of type M is added for message id 1 before the dashboard loads, so the row's
        // extras carry it into the detail.
        post("updateNotes.php?note_for=M&note=thirsty&id=1");
        AdminDashboard a = AdminDashboardTest.open("splash");
        Intent i = openRow(a, 0);
        assertEquals(MessageDetail.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("msgid"));
        assertEquals("9", i.getStringExtra("catid"));
        assertEquals("N", i.getStringExtra("status"));
        assertEquals("-23.5", i.getStringExtra("lat"));
        MessageDetail d = Robolectric.buildActivity(MessageDetail.class, i).setup().get();
        assertEquals("Ann Lee", d.txtname.getText().toString());
        assertEquals("water", d.txtmsg.getText().toString());
        // Category "9" gives an uppercase title, while the typed message (category "-1") in row 1
        // gets "Text Message".
        assertEquals("WATER", d.txttitle.getText().toString());
        assertEquals("thirsty", d.txtnote.getText().toString());
        assertEquals(i.getStringExtra("datet"), d.txtdatetime.getText().toString());
        assertEquals("Text Message", detail(a, 1).txttitle.getText().toString());
    }

    @Test
    public void trackOpensMap() throws Exception {
        signInCarer("E");
        send(addPatient("ann@example.com", "Ann Lee"), "help", "-1");
        MessageDetail d = detail(AdminDashboardTest.open("splash"), 0);
        d.btntrack.performClick();
        Intent m = shadowOf(d).getNextStartedActivity();
        assertEquals(GoogleMapActivity.class.getName(), m.getComponent().getClassName());
        assertEquals("-46.6", m.getStringExtra("long"));
        assertEquals("Ann Lee", m.getStringExtra("message"));
        GoogleMapActivity g = Robolectric.buildActivity(GoogleMapActivity.class, m).setup().get();
        assertEquals("-23.5", g.lat);
        // The map view must be the first child of the content frame, which means the activity set
        // it as its layout.
        assertSame(g.mapView, ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0));
    }

    // Portuguese texts of a voice message, a note set in the detail, and a failed check or note saying so.
    @Test
    public void portugueseDetailNoteAndFailedCheck() throws Exception {
        signInCarer("P");
        // Category "0" is a voice message, shown with the Portuguese title below.
        send(addPatient("ann@example.com", "Ann Lee"), "audio", "0");
        MessageDetail d = detail(AdminDashboardTest.open("splash"), 0);
        assertEquals("Mensagem de voz", d.txttitle.getText().toString());
        assertEquals("VERIFICA", d.btnchck.getText().toString());
        assertEquals("Adicione alguma nota", d.txtnote.getHint().toString());
        d.addnote.performClick();
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.editTextDialogUserInput)).setText("ligar");
        assertEquals("DEFINIR", note.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> d.txtnote.getText().toString().equals("ligar"));
        assertEquals("ligar", messages(TODAY).getJSONObject(0).getString("note"));
        // The message is deleted on the backend, so the next check fails. The check button stays
        // visible and a failure toast appears.
        post("clearMessage.php?messgaeIDs=1");
        d.btnchck.performClick();
        AdminDashboardTest.toasts(1, "Algo deu errado");
        assertEquals(View.VISIBLE, d.btnchck.getVisibility());
        // With the backend stopped, saving a note fails and the old note "ligar" remains on
        // screen.
        backend.stop();
        d.addnote.performClick();
        note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.editTextDialogUserInput)).setText("outra");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AdminDashboardTest.toasts(2, "Algo deu errado");
        assertEquals("ligar", d.txtnote.getText().toString());
    }
}
