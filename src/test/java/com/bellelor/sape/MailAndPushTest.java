/*
 * Tests for sending feedback and problem reports by e-mail from the carer dashboard, and for the
 * push service that posts notifications. Before each test a GreenMail SMTP server starts on a free
 * local port. SendMail's static host and port are pointed at it before the carer signs in and
 * AdminDashboard opens. send picks a navigation item, fills the popup's text and taps send. sentOk
 * waits for the expected toast and then checks the newest received message.
 */
package com.bellelor.sape;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.bellelor.sape.mail.SendMail;
import com.google.firebase.messaging.RemoteMessage;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MailAndPushTest extends AppTestBase {
    private GreenMail mail;
    private AdminDashboard dash;

    @Before
    public void startMail() {
        // Port 0 with dynamicPort lets GreenMail choose a free port, which is then copied into
        // SendMail.
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
        mail.start();
        SendMail.host = "127.0.0.1";
        SendMail.port = mail.getSmtp().getPort();
        signInCarer("E");
        dash = Robolectric.buildActivity(AdminDashboard.class, new Intent().putExtra("from", "splash")).setup().get();
    }

    /**
     * Stops the server after each test, so every test starts with an empty mailbox.
     */
    @After
    public void stopMail() {
        mail.stop();
    }

    private void send(int item, String text) {
        NavigationView nav = dash.findViewById(R.id.nav_view);
        dash.onNavigationItemSelected(nav.getMenu().findItem(item));
        Dialog popup = ShadowDialog.getLatestDialog();
        ((TextView) popup.findViewById(R.id.edittxt)).setText(text);
        popup.findViewById(R.id.btnsend).performClick();
    }

    /**
     * The sending runs off the main thread, so the toast is waited for before the mailbox is read.
     * Only the last received message is compared.
     */
    private void sentOk(String subject, String body, String toast) throws Exception {
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        MimeMessage[] got = mail.getReceivedMessages();
        assertEquals(subject, got[got.length - 1].getSubject());
        assertEquals(body, GreenMailUtil.getBody(got[got.length - 1]).trim());
    }

    // Feedback and problem report reach the mailbox; empty texts send nothing.
    @Test
    public void feedbackAndReportByMail() throws Exception {
        send(R.id.admin_send_message, "");
        assertEquals("Message should not be empty...", ShadowToast.getTextOfLatestToast());
        send(R.id.admin_report, "");
        assertEquals("Problem Report should not be empty...", ShadowToast.getTextOfLatestToast());
        // Empty texts are refused before any mail is sent, so nothing arrives.
        assertEquals(0, mail.getReceivedMessages().length);

        send(R.id.admin_send_message, "Great app");
        sentOk("User Feedback", "Great app", "Thank you for your feedback");
        send(R.id.admin_report, "It froze");
        sentOk("User Report", "It froze", "Your problem has been reported");
        assertEquals(2, mail.getReceivedMessages().length);
    }

    // With no SMTP server answering, the failure message is shown.
    @Test
    public void mailFailsWithoutServer() {
        // Stopping the server before sending makes the SMTP connection fail, and the failure toast
        // is expected.
        mail.stop();
        send(R.id.admin_report, "It froze");
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    // A push with "body" posts one notification opening AdminDashboard; one without posts none;
    // a notification payload shows its own body.
    @Test
    public void pushMessageNotifies() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Data with no "body" key posts no notification.
        service.onMessageReceived(new RemoteMessage.Builder("x@gcm").addData("other", "x").build());
        assertEquals(0, shadowOf(nm).size());
        service.onMessageReceived(new RemoteMessage.Builder("x@gcm").addData("body", "Help").build());
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("Help", shadowOf(all.get(0)).getContentText().toString());
        // The pending intent of the notification is expected to open AdminDashboard.
        Intent open = shadowOf(all.get(0).contentIntent).getSavedIntent();
        assertEquals(AdminDashboard.class.getName(), open.getComponent().getClassName());
        android.os.Bundle payload = new android.os.Bundle();
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.body", "Come now");
        service.onMessageReceived(new RemoteMessage(payload));
        // Looks up the notification posted under id 1 and expects the payload's body as its text.
        assertEquals("Come now", shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
    }
}
