/*
 * Shows one message passed in through intent extras, lets the admin mark it checked or attach a
 * note, and opens a map of the sender's location. onCreate copies the extras into fields, fills
 * the views in English or Portuguese according to SAPE.lang, and wires every click handler. The
 * check button runs UploaderAsynCheck, whose background step calls setCheck and leaves the
 * server's last reply line in resvalue2. The note dialog stores the typed text in userinputvalue
 * before UploaderAsynNotes runs addnotes, which leaves its reply in resvalue1. Each task's
 * onPostExecute then parses that shared field as JSON and changes the screen only when status is
 * "S"; no reply, another status or an unreadable one shows errorMessage.
 */
package com.bellelor.sape;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class MessageDetail extends Activity {
    TextView txttitle,txtmsg,txtname,txtdatetime,txtnote;
    ImageView addnote,imgcat;
    RelativeLayout trackbtn;
    String msgid;
    Bundle extras;
    Button btnchck,btnchcked,cancel_action,btntrack;
    /**
     * Filled from the intent extras in onCreate; notes is overwritten after a successful note
     * upload, so reopening the note dialog shows the saved text.
     */
    String img,name,datet,notes,status,msg,catname;
    /**
     * catID picks the header: "0" is a voice message, "-1" a text message, and any other value a
     * category whose image comes from img.
     */
    String catID ="",userid ="";
    Dialog dialog;
    /**
     * resvalue1 and resvalue2 are written on the background thread by addnotes and setCheck and
     * read in onPostExecute; errorMessage is switched to Portuguese in onCreate when SAPE.lang is
     * "P".
     */
    String userinputvalue="",errorMessage="Something went wrong",resvalue1="", resvalue2="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msgdetails);
        // The extras must exist, and catid, note and status must be non-null, because .equals and
        // .isEmpty are called on them below and would throw NullPointerException.
        extras = getIntent().getExtras();
        img=extras.getString("img");
        name=extras.getString("name");
        datet=extras.getString("datet");
        notes=extras.getString("note");
        status=extras.getString("status");
        msg=extras.getString("msg");
        msgid=extras.getString("msgid");
        catname=extras.getString("catname");
        catID=extras.getString("catid");
        userid=extras.getString("userid");
        imgcat=(ImageView)findViewById(R.id.catimg);
        addnote=(ImageView)findViewById(R.id.addnote);
        txttitle=(TextView)findViewById(R.id.addtxt);
        txtmsg=(TextView)findViewById(R.id.msgvalue);
        txtname=(TextView)findViewById(R.id.username);
        txtdatetime=(TextView)findViewById(R.id.datetime);
        txtnote=(TextView)findViewById(R.id.notevalue);
        btnchck=(Button)findViewById(R.id.chckbtn);
        btnchcked=(Button)findViewById(R.id.chckedbtn);
        cancel_action=(Button)findViewById(R.id.cancel_action);
        trackbtn=(RelativeLayout) findViewById(R.id.trackbtn);
        btntrack=(Button)findViewById(R.id.btntrack);
        if(catID.equals("0")) {
            if(SAPE.lang.equals("E"))
                txttitle.setText("Voice Message");
            else
                txttitle.setText("Mensagem de voz");
            imgcat.setBackgroundResource(R.drawable.voicemsgicon);

        }else if(catID.equals("-1")){
            if(SAPE.lang.equals("E"))
                txttitle.setText("Text Message");
            else
                txttitle.setText("Mensagem de texto");
            imgcat.setBackgroundResource(R.drawable.txtmsgicon);
        }else {
            // Picasso loads the category image off the main thread, scales it to 120x120 and shows
            // the emoticon placeholder until it arrives.
            Picasso.with(MessageDetail.this).load(img).resize(120,120).placeholder(R.drawable.emoticon2).into(imgcat);
            txttitle.setText(catname);
        }
        txtname.setText(name);
        txtmsg.setText(msg);
        txtdatetime.setText(datet);

        cancel_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // matches needs the whole string to equal "P", so this behaves like equals("P") here.
        if ( SAPE.lang.matches("P"))
        {
            errorMessage="Algo deu errado";
            cancel_action.setText("CANCELAR");
            btnchcked.setText("VERIFICADO");
            btnchck.setText("VERIFICA");
            btntrack.setText("ANJO DA GUARDA");
        }

        // A saved note is shown as text; an empty one leaves the view blank with a hint in the
        // current language.
        if (!notes.isEmpty()) {
            txtnote.setText(notes);
        }else if ( SAPE.lang.equals("P")){
            txtnote.setHint("Adicione alguma nota");
        }else {
            txtnote.setHint("Add some note");
        }
        // "N" means not yet checked, so the check button is offered; any other status shows the
        // checked button instead.
        if(status.equals("N")){
            btnchck.setVisibility(View.VISIBLE);
            btnchcked.setVisibility(View.GONE);
        }else {
            btnchcked.setVisibility(View.VISIBLE);
            btnchck.setVisibility(View.GONE);
        }
        btntrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent m = new Intent(MessageDetail.this, GoogleMapActivity.class);
                // Both track controls open the map with the sender's coordinates and name; only
                // this one also sends the sender picture as "pic".
                m.putExtra("lat",extras.getString("lat"));
                m.putExtra("long",extras.getString("long"));
                m.putExtra("pic",extras.getString("userimg"));
                m.putExtra("userid",extras.getString("userid"));
                m.putExtra("message",name);
                startActivity(m);
            }
        });
        trackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent m = new Intent(MessageDetail.this, GoogleMapActivity.class);
                m.putExtra("lat",extras.getString("lat"));
                m.putExtra("long",extras.getString("long"));
                m.putExtra("userid",extras.getString("userid"));
                m.putExtra("message",name);
                startActivity(m);
            }
        });

        btnchck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task runs on every tap; the button stays visible until a reply with status
                // "S" swaps it for the checked button.
                new UploaderAsynCheck().execute();
            }
        });

        addnote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LayoutInflater li = LayoutInflater.from(MessageDetail.this);
                // Inflated with no parent because the dialog supplies its own container for the
                // view.
                View promptsView = li.inflate(R.layout.customnote, null);

                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        MessageDetail.this);

                // set the note layout as the dialog view
                alertDialogBuilder.setView(promptsView);

                final EditText userInput = (EditText) promptsView
                        .findViewById(R.id.editTextDialogUserInput);
                final TextView labelView = (TextView) promptsView
                        .findViewById(R.id.textView1);
                // The dialog starts with the current note so the user edits rather than retypes
                // it.
                userInput.setText(notes);
                String set = "SET",cancel="CANCEL";
                if( SAPE.lang .matches("P")){
                    cancel="CANCELAR";
                    set = "DEFINIR";
                    labelView.setText("Adicione alguma nota");
                }

                // Not cancelable, so only the SET and CANCEL buttons close the dialog.
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton(set,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                        dialog.cancel();
                                        // userinputvalue has to be set before execute, because
                                        // addnotes reads this field on the background thread to
                                        // build the request.
                                        userinputvalue = userInput.getText().toString();
                                        new UploaderAsynNotes().execute();

                                    }
                                })
                        .setNegativeButton(cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                    }
                                });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            }
        });

    }
    /**
     * Runs addnotes off the main thread behind a progress dialog, then applies the reply held in
     * resvalue1 on the main thread.
     */
    public class UploaderAsynNotes extends AsyncTask<String, Void, Object> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
                // A translucent full-screen dialog shows custom_progresss; cancelling it only
                // closes it, since the cancel listener is empty and the task keeps running.
                dialog = new Dialog(MessageDetail.this, android.R.style.Theme_Translucent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_progresss);
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            dialog.dismiss();

            // An empty resvalue1 means no reply line was captured, for example after an
            // IOException in addnotes, so the note is not saved and the error is shown.
            if (TextUtils.isEmpty(resvalue1)) {
                Toast.makeText(MessageDetail.this,errorMessage, Toast.LENGTH_LONG).show();
            } else {
                Log.d("result ", resvalue1);
                try {
                    JSONObject json = new JSONObject(resvalue1);
                    String status_code = json.getString("status");
                    // Only "S" updates the note view and the notes field; a reply without a status
                    // key throws JSONException, which is caught and shown as the error.
                    if(status_code.equals("S")) {
                        txtnote.setText(userinputvalue);
                        notes=userinputvalue;
                    }else {
                        Toast.makeText(MessageDetail.this,errorMessage, Toast.LENGTH_LONG).show();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    Toast.makeText(MessageDetail.this,errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected Object doInBackground(String... params) {
            addnotes();
            return null;
        }
    }



    /**
     * Same shape as UploaderAsynNotes, but runs setCheck and reads resvalue2.
     */
    public class UploaderAsynCheck extends AsyncTask<String, Void, Object> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
                dialog = new Dialog(MessageDetail.this, android.R.style.Theme_Translucent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_progresss);
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            dialog.dismiss();

            if (TextUtils.isEmpty(resvalue2)) {
                Toast.makeText(MessageDetail.this,errorMessage, Toast.LENGTH_LONG).show();
            } else {
                Log.d("result ", resvalue2);
                try {
                    JSONObject json = new JSONObject(resvalue2);
                    String status_code = json.getString("status");
                    // On success the unchecked button is hidden and the checked one shown,
                    // matching the status "N" test in onCreate.
                    if(status_code.equals("S")) {
                        btnchck.setVisibility(View.GONE);
                        btnchcked.setVisibility(View.VISIBLE);
                    }else {
                        Toast.makeText(MessageDetail.this,errorMessage, Toast.LENGTH_LONG).show();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    Toast.makeText(MessageDetail.this,errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected Object doInBackground(String... params) {
            setCheck();
            return null;
        }
    }
    /**
     * Sends msgid to send_reciveMessage.php through FileUploader and keeps only the last reply
     * line; msgid is appended without URL encoding.
     */
    public void setCheck(){
        String url=null;
        resvalue2 = "";
        try {
            url = SAPE.api+"send_reciveMessage.php?msgId="+msgid;

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            FileUploader multipart = new FileUploader(url, "UTF-8");

            List<String> response = multipart.finish();
            // Every line is printed but each assignment overwrites the last, so with lines "" and
            // {"status":"S"} resvalue2 ends as {"status":"S"}.
            for (String line : response) {
                System.out.println(line);
                resvalue2 = line;
            }
            System.out.println("deewa line"+resvalue2);

        }
        catch (IOException ex) {
            System.err.println(ex);
        }
    }

    /**
     * Sends the typed note for this message to updateNotes.php with note_for=M, and keeps the last
     * reply line in resvalue1 for UploaderAsynNotes.
     */
    public void addnotes(){
        String url=null;
        resvalue1 = "";
        try {
            // The note is URL-encoded as UTF-8 so spaces and & stay inside the note parameter;
            // "call back & see" becomes "call+back+%26+see".
            url = SAPE.api + "updateNotes.php?note_for=M&note=" + URLEncoder.encode(userinputvalue, "UTF-8") + "&id=" + msgid;

            Log.d("request url ", url);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            FileUploader multipart = new FileUploader(url, "UTF-8");

            List<String> response = multipart.finish();
            for (String line : response) {
                System.out.println(line);
                resvalue1 = line;
            }
            System.out.println("deewa line"+resvalue1);

        }
        catch (IOException ex) {
            System.err.println(ex);
        }
    }

    /**
     * Also reached from the cancel button; after the normal back handling it always opens
     * AdminDashboard with from=splash and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i =new Intent(MessageDetail.this, AdminDashboard.class);
        i.putExtra("from","splash");
        startActivity(i);
        finish();
    }
}
