/*
 * Sends one plain-text email on a background thread and tells the user the outcome in English or
 * Portuguese. The static SMTP settings are shared by every instance and are read when
 * doInBackground runs. onPreExecute shows a progress dialog. doInBackground builds a JavaMail
 * session, sends the message and records success in sent. onPostExecute closes the dialog and
 * picks the toast text from sent and the fromwhere tag.
 */
package com.bellelor.sape.mail;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

import com.bellelor.sape.R;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SendMail extends AsyncTask<Void, Void, Void> {

    // SMTP settings; an empty user sends without authentication, an empty from uses the account or the mailbox.
    public static String host = "localhost";
    public static int port = 25;
    public static String user = "";
    public static String password = "";
    public static String from = "";

    private Context context;
    private String email, subject, body, lang, fromwhere;
    /**
     * Set only after Transport.send returns; any exception leaves it false.
     */
    private boolean sent = false;
    private Dialog dialog;

    public SendMail(Context context, String email, String subject, String body, String lang, String fromwhere) {
        this.context = context;
        this.email = email;
        this.subject = subject;
        this.body = body;
        this.lang = lang;
        this.fromwhere = fromwhere;
    }

    @Override
    protected void onPreExecute() {
        dialog = new Dialog(context, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progresss);
        dialog.setCancelable(true);
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", String.valueOf(port));
        Session session;
        // Authentication is switched on only when a user name is set; the Authenticator supplies
        // the static user and password when the server asks.
        if (user.isEmpty()) {
            session = Session.getInstance(props);
        } else {
            props.put("mail.smtp.auth", "true");
            session = Session.getInstance(props, new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(user, password);
                }
            });
        }
        try {
            MimeMessage mm = new MimeMessage(session);
            // The sender falls back from from to user to the recipient: with from and user both
            // empty, the message appears to come from its own recipient.
            mm.setFrom(new InternetAddress(!from.isEmpty() ? from : !user.isEmpty() ? user : email));
            mm.addRecipient(Message.RecipientType.TO, new InternetAddress(email));
            // Subject and body are encoded as UTF-8, so Portuguese accents survive.
            mm.setSubject(subject, "UTF-8");
            mm.setText(body, "UTF-8");
            Transport.send(mm);
            sent = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        dialog.dismiss();
        // Any value other than P, null included, gives English.
        boolean p = "P".equals(lang);
        String msg;
        if (!sent) {
            msg = p ? "Algo deu errado" : "Something went wrong";
        } else if ("A".equals(fromwhere)) {
            msg = p ? "Seu problema foi relatado" : "Your problem has been reported";
        } else {
            msg = p ? "Obrigado pelo seu comentário" : "Thank you for your feedback";
        }
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
