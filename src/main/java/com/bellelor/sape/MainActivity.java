/*
 * Signs in both kinds of account from one form. A tap with both fields filled runs UploaderAsyn,
 * which shows a progress dialog and posts the e-mail and password to login.php through
 * FileUploader on a background thread. The last response line is parsed as JSON on the main
 * thread: status "S" with userType "A" goes to carerSignIn and "U" to userSignIn. Anything else
 * shows the invalid message, including no response or bad JSON. Both sign-in paths save the
 * account to preferences and SAPE, start the next screen and finish this one.
 */
package com.bellelor.sape;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    EditText editemail, editpass;
    Button btnlogin;
    TextView txttitle;
    /**
     * uploadFile writes this on the background thread, and onPostExecute reads it after
     * doInBackground has returned.
     */
    String resvalue = "";
    String lang = "";
    String emptyMessage = "Enter e-mail and password";
    String invalidMessage = "Invalid e-mail or password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        editemail = (EditText) findViewById(R.id.editemail);
        editpass = (EditText) findViewById(R.id.editpass);
        btnlogin = (Button) findViewById(R.id.btnlogin);
        txttitle = (TextView) findViewById(R.id.txttitle);

        // The "lang" extra takes priority over SAPE.lang, and the texts below stay English unless
        // the language is exactly "P".
        lang = getIntent().getStringExtra("lang");
        if (lang == null) {
            lang = SAPE.lang;
        }

        if (lang.matches("P")) {
            txttitle.setText("Entrar");
            editpass.setHint("Senha");
            btnlogin.setText("Entrar");
            emptyMessage = "Digite o e-mail e a senha";
            invalidMessage = "E-mail ou senha inválidos";
        }

        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The e-mail is trimmed for this check and for sending, but the password is not,
                // so a password made only of spaces counts as filled.
                if (editemail.getText().toString().trim().isEmpty() || editpass.getText().toString().isEmpty()) {
                    Toast.makeText(MainActivity.this, emptyMessage, Toast.LENGTH_LONG).show();
                } else {
                    new UploaderAsyn().execute();
                }
            }
        });
    }

    /**
     * The support (carer) sign-in step, shared with Register: saves the account, opens
     * AdminDashboard and closes the calling screen.
     */
    static void carerSignIn(Activity activity, JSONObject userdata, String email, String lang) throws JSONException {
        // This uses the same "settings" file as Dashboard's PREFS_NAME, and commit blocks until
        // the values are written, unlike apply.
        SharedPreferences.Editor editor = activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        // getString throws JSONException on a missing key before commit runs, so a partial record
        // is never saved, SAPE is left unchanged and no screen opens.
        editor.putString("aid", userdata.getString("adminId"));
        editor.putString("a_name", userdata.getString("fullname"));
        editor.putString("admin_pic", userdata.getString("profilePic"));
        editor.putString("admin_role", userdata.getString("role"));
        editor.putString("lang", lang);
        editor.commit();
        SAPE.admin_id = userdata.getString("adminId");
        SAPE.admin_name = userdata.getString("fullname");
        SAPE.admin_pic = userdata.getString("profilePic");
        SAPE.admin_role = userdata.getString("role");
        SAPE.adminemail = email;
        SAPE.lang = lang;

        Intent intent = new Intent(activity, AdminDashboard.class);
        intent.putExtra("from", "splash");
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Handles patient sign-in: like carerSignIn it saves the ids and language to "settings" and
     * SAPE, but it also stores the type "U" and opens Dashboard.
     */
    void userSignIn(JSONObject userdata, String email) throws JSONException {
        SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
        editor.putString("uid", userdata.getString("userId"));
        editor.putString("aid", userdata.getString("adminId"));
        editor.putString("utype", "U");
        editor.putString("lang", lang);
        editor.commit();
        SAPE.user_id = userdata.getString("userId");
        SAPE.admin_id = userdata.getString("adminId");
        SAPE.useremail = email;
        SAPE.usertype = "U";
        SAPE.lang = lang;

        startActivity(new Intent(MainActivity.this, Dashboard.class));
        finish();
    }

    public void uploadFile() {
        resvalue = "";
        try {
            // This runs from doInBackground, because network work on the main thread would throw.
            FileUploader multipart = new FileUploader(SAPE.api + "login.php", "UTF-8");
            multipart.addFormField("userName", editemail.getText().toString().trim());
            multipart.addFormField("userPassword", editpass.getText().toString());
            List<String> response = multipart.finish();
            // Only the last line is kept: for a two-line response, resvalue holds the second line.
            for (String line : response) {
                resvalue = line;
            }
            System.out.println("dev line" + resvalue);
        } catch (IOException ex) {
            // On a network error or a non-200 status, resvalue stays empty, and onPostExecute
            // treats that as a failed sign-in.
            System.err.println(ex);
        }
    }

    public class UploaderAsyn extends AsyncTask<String, Void, Object> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent);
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
        protected Object doInBackground(String... args) {
            uploadFile();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            dialog.dismiss();
            String email = editemail.getText().toString().trim();
            try {
                // Any exception while parsing or signing in, such as a missing key, falls through
                // to the invalid message below.
                if (!TextUtils.isEmpty(resvalue)) {
                    Log.d("result ", resvalue);
                    JSONObject json = new JSONObject(resvalue);
                    if (json.getString("status").equals("S")) {
                        JSONObject userdata = json.getJSONObject("userdata");
                        String type = userdata.getString("userType");
                        // A type other than "A" or "U" is not signed in and reaches the same
                        // message.
                        if (type.equals("A")) {
                            carerSignIn(MainActivity.this, userdata, email, lang);
                            return;
                        } else if (type.equals("U")) {
                            userSignIn(userdata, email);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(MainActivity.this, invalidMessage, Toast.LENGTH_LONG).show();
        }
    }
}
