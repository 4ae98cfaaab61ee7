/*
 * Lets the signed-in carer change the display name and, optionally, the profile photo. onCreate
 * fills the form from SAPE and wires both the photo and its label to the gallery picker, and
 * onActivityResult turns the picked image into a file path in imageUri. Saving runs UploaderAsyn,
 * whose background step posts a multipart form with the carer id, the name and either the photo
 * file or an empty file field. On status S the returned name and picture go into both the
 * preferences and SAPE and the dashboard restarts; otherwise a toast reports failure.
 */
package com.bellelor.sape;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class Update_Admin_profile extends Activity {

    EditText editname;
    CircleImageView imgprofile;
    TextView txttitle, txtphoto;
    Button btnsave;
    /**
     * Holds a file-system path from the media store, not a URI; empty means no new photo, and it
     * is reset to empty when reading the pick fails.
     */
    String imageUri = "";
    /**
     * Filled by uploadFile on the background thread; empty after a failed request.
     */
    String resvalue = "";
    String noImageMessage = "No Image Selected";
    String errorMessage = "Something went wrong";
    String failMessage = "Unable to update profile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adminprofile);

        editname = (EditText) findViewById(R.id.editname);
        imgprofile = (CircleImageView) findViewById(R.id.img_profile);
        txttitle = (TextView) findViewById(R.id.txttitle);
        txtphoto = (TextView) findViewById(R.id.txtphoto);
        btnsave = (Button) findViewById(R.id.btnsave);

        if (SAPE.lang.matches("P")) {
            txttitle.setText("Alterar Perfil");
            txtphoto.setText("Toque para escolher a foto");
            editname.setHint("Nome completo");
            btnsave.setText("Salvar");
            noImageMessage = "Nenhuma imagem selecionada";
            errorMessage = "Algo deu errado";
            failMessage = "Não foi possível atualizar o perfil";
        }

        editname.setText(SAPE.admin_name);
        // Only a known picture URL is loaded; otherwise the view keeps what the layout gives it.
        if (!SAPE.admin_pic.isEmpty()) {
            Picasso.with(Update_Admin_profile.this).load(SAPE.admin_pic).into(imgprofile);
        }

        View.OnClickListener pick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission the helper asks for it and nothing opens; the user
                // must tap again once it is granted.
                if (Utility.checkPermission(Update_Admin_profile.this)) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // request code 2: gallery pick
                    startActivityForResult(intent, 2);
                }
            }
        };
        imgprofile.setOnClickListener(pick);
        txtphoto.setOnClickListener(pick);

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UploaderAsyn().execute();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Any other result, a cancelled pick among them, falls to the else branch and shows
            // the no-image toast.
            if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
                Uri selectedImage = data.getData();
                // The DATA column of the picked row gives the image's path on disk, which
                // addFilePart later needs as a File.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                imageUri = cursor.getString(columnIndex);
                cursor.close();
                Picasso.with(Update_Admin_profile.this).load(new File(imageUri)).into(imgprofile);
            } else {
                Toast.makeText(Update_Admin_profile.this, noImageMessage, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the path means the next save sends no photo.
            imageUri = "";
            Toast.makeText(Update_Admin_profile.this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    public void uploadFile() {
        resvalue = "";
        try {
            FileUploader multipart = new FileUploader(SAPE.api + "adminprofile.php", "UTF-8");
            multipart.addFormField("adminId", SAPE.admin_id);
            multipart.addFormField("fullname", editname.getText().toString().trim());
            // Without a new photo an empty file field is sent in place of a file part, so the form
            // always carries a file entry.
            if (imageUri.isEmpty()) {
                multipart.addFormField("file", "");
            } else {
                multipart.addFilePart("file", new File(imageUri));
            }
            List<String> response = multipart.finish();
            // Only the last line of the reply is kept; that line is what onPostExecute parses as
            // JSON.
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
            dialog = new Dialog(Update_Admin_profile.this, android.R.style.Theme_Translucent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progresss);
            // Cancelling hides the dialog only; the upload still runs and its outcome is still
            // reported.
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
                        JSONObject userdata = json.getJSONObject("userdata");
                        // The returned name and picture are persisted under a_name and admin_pic
                        // and mirrored into SAPE for the screens already running.
                        SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
                        editor.putString("a_name", userdata.getString("fullname"));
                        editor.putString("admin_pic", userdata.getString("profilePic"));
                        editor.commit();
                        SAPE.admin_name = userdata.getString("fullname");
                        SAPE.admin_pic = userdata.getString("profilePic");

                        // The dashboard restarts with CLEAR_TOP and from set to splash, then this
                        // screen closes; the return skips the failure toast.
                        Intent intent = new Intent(Update_Admin_profile.this, AdminDashboard.class);
                        intent.putExtra("from", "splash");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(Update_Admin_profile.this, failMessage, Toast.LENGTH_LONG).show();
        }
    }
}
