/*
 * Lets a new carer create an account from an email, password and full name, in English or
 * Portuguese. The click handler checks the three fields, then UploaderAsyn shows a progress dialog
 * and runs uploadFile off the main thread to post a multipart form. onPostExecute then reads the
 * reply that uploadFile left in resvalue. Status S hands the returned userdata, the trimmed email
 * and the language to MainActivity.carerSignIn; anything else, an empty or unparsable reply
 * included, shows failMessage.
 */
package com.bellelor.sape;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class Register extends Activity {

    EditText editemail, editpass, editfullname;
    Button btnreg;
    TextView txttitle;
    /**
     * Written by uploadFile on the background thread and read by onPostExecute afterwards; empty
     * means no reply was received.
     */
    String resvalue = "";
    String lang = "";
    /**
     * These English defaults are swapped for Portuguese in onCreate; the toasts read these fields,
     * not the layout.
     */
    String emptyMessage = "Fill in all fields";
    String failMessage = "Unable to register";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        editemail = (EditText) findViewById(R.id.editemail);
        editpass = (EditText) findViewById(R.id.editpass);
        editfullname = (EditText) findViewById(R.id.editfullname);
        btnreg = (Button) findViewById(R.id.btnreg);
        txttitle = (TextView) findViewById(R.id.txttitle);

        // The extra lets the caller choose the language; without it the app-wide setting applies,
        // so lang is not null below.
        lang = getIntent().getStringExtra("lang");
        if (lang == null) {
            lang = SAPE.lang;
        }

        // matches requires the whole string to be P, so this works as an equality test; the email
        // hint keeps the layout's text in both languages.
        if (lang.matches("P")) {
            txttitle.setText("Registro");
            editpass.setHint("Senha");
            editfullname.setHint("Nome completo");
            btnreg.setText("Registrar");
            emptyMessage = "Preencha todos os campos";
            failMessage = "Não foi possível registrar";
        }

        btnreg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email and name are trimmed before the emptiness test but the password is not, so
                // a password made only of spaces passes and is sent as typed.
                if (editemail.getText().toString().trim().isEmpty() || editpass.getText().toString().isEmpty()
                        || editfullname.getText().toString().trim().isEmpty()) {
                    Toast.makeText(Register.this, emptyMessage, Toast.LENGTH_LONG).show();
                } else {
                    new UploaderAsyn().execute();
                }
            }
        });
    }

    public void uploadFile() {
        // Cleared first so that a failed request leaves it empty and onPostExecute reports failure
        // instead of reusing an earlier reply.
        resvalue = "";
        try {
            FileUploader multipart = new FileUploader(SAPE.api + "adminRegistration.php", "UTF-8");
            multipart.addFormField("userName", editemail.getText().toString().trim());
            multipart.addFormField("userPassword", editpass.getText().toString());
            multipart.addFormField("fullname", editfullname.getText().toString().trim());
            List<String> response = multipart.finish();
            // Only the last line is kept: for a reply of a blank line followed by the JSON,
            // resvalue ends as the JSON line.
            for (String line : response) {
                resvalue = line;
            }
            System.out.println("dev line" + resvalue);
        } catch (IOException ex) {
            System.err.println(ex);
        }
    }

    public class UploaderAsyn extends AsyncTask<String, Void, Object> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new Dialog(Register.this, android.R.style.Theme_Translucent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progresss);
            // Cancelling only closes the dialog; the empty listener leaves the task running, so
            // onPostExecute still reports the outcome.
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
        protected Object doInBackground(String... args) {
            uploadFile();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            dialog.dismiss();
            try {
                if (!TextUtils.isEmpty(resvalue)) {
                    Log.d("result ", resvalue);
                    JSONObject json = new JSONObject(resvalue);
                    if (json.getString("status").equals("S")) {
                        MainActivity.carerSignIn(Register.this, json.getJSONObject("userdata"),
                                editemail.getText().toString().trim(), lang);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(Register.this, failMessage, Toast.LENGTH_LONG).show();
        }
    }
}
