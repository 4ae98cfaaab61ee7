/*
 * Lets the user create a category with a name, a message, an optional image and an optional
 * parent, then posts it to the server as a multipart form. onCreate wires the views and picks
 * English or Portuguese labels from the saved "lang" preference. Tapping the image frame offers
 * gallery or camera, and onActivityResult turns the returned picture into a file path in imageUri
 * and previews it. The parent category is shared through the static SAPE.ParentcatId and
 * SAPE.ParentcatName, which onResume reads. The add button runs UploaderAsyn, whose background
 * step calls uploadFile and leaves the server reply in resvalue for onPostExecute to parse.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class AddCategory extends Activity {

    Button addbtn, cancelbtn;
    ImageView catimg;
    TextView txtadd, addtxt, addcat;
    FrameLayout frameimg;
    /**
     * Set to the camera output file just before the capture intent is launched, and read back in
     * onActivityResult for request code 1 to find the saved photo.
     */
    Uri uriimage;
    EditText editcat, editmsg;
    /**
     * Built during field initialization with this activity, and used only in the camera branch to
     * check and request camera and storage permissions.
     */
    Utility marshMallowPermission = new Utility(AddCategory.this);
    private SimpleDateFormat mFormatter = new SimpleDateFormat("MMM dd, yyyy");
    private String userChoosenTask;
    /**
     * Holds a plain filesystem path, not a URI string. It stays empty until an image is picked,
     * and while empty uploadFile sends an empty "file" field instead of a file part.
     */
    String imageUri = "";
    /**
     * Written by uploadFile on the worker thread and read by onPostExecute on the UI thread.
     * doInBackground returns null, so this field is the only way the server reply reaches the UI.
     */
    String resvalue = "";
    static SharedPreferences preferences;
    public static String PREFS_NAME = "settings";
    String lang = "";
    /**
     * These option strings default to English and are swapped for Portuguese in onCreate. The
     * dialog items are built from and compared against these same fields, so matching works in
     * either language.
     */
    String libraryOption = "Choose from Library";
    String captureOption = "Capture Image";
    String cancelOption = "Cancel";
    String chooserTitle = "Choose Photo";
    String noImageMessage = "No Image Selected";
    String errorMessage = "Something went wrong";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addcat);
        frameimg = (FrameLayout) findViewById(R.id.frameimage);
        addbtn = (Button) findViewById(R.id.addbtn);
        cancelbtn = (Button) findViewById(R.id.cancelbtn);
        editcat = (EditText) findViewById(R.id.editcat);
        editmsg = (EditText) findViewById(R.id.editmsg);
        catimg = (ImageView) findViewById(R.id.catimg);
        txtadd = (TextView) findViewById(R.id.txtadd);
        addtxt = (TextView) findViewById(R.id.addtxt);
        addcat = (TextView) findViewById(R.id.addcat);

        preferences = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A missing preference yields "", which keeps the English text. matches needs the whole
        // string to match, so only exactly "P" switches the language. Copying the value into
        // SAPE.lang makes it the "language" field that uploadFile sends.
        lang = preferences.getString("lang", "");
        SAPE.lang = lang;
        if (lang.matches("P")) {
            libraryOption = "Escolha da Biblioteca";
            captureOption = "Capturar Imagem";
            cancelOption = "Cancelar";
            chooserTitle = "Escolher Foto";
            noImageMessage = "Nenhuma imagem selecionada";
            errorMessage = "Algo deu errado";
            addtxt.setText("Adicionar Categoria");
            txtadd.setText("Adicionar Foto");
            editmsg.setHint("Adicionar Mensagem");
            editcat.setHint("Adicionar Nome da categoria");
            addbtn.setText("Adicionar categoria");
            cancelbtn.setText("Cancelar");
            // In Portuguese the label shows an already chosen parent. In English the same happens
            // in onResume, which runs after onCreate.
            if (!SAPE.ParentcatId.isEmpty()) {
                addcat.setText(SAPE.ParentcatName);
            } else {
                addcat.setText("Adicionar Categoria Pai");
            }
        }

        addcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the parent picker. When this screen resumes, onResume shows
                // SAPE.ParentcatName if SAPE.ParentcatId is no longer empty.
                Intent i2 = new Intent(AddCategory.this,
                        ParentCategory.class);
                startActivity(i2);
            }
        });
        cancelbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        frameimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard so it does not cover the chooser dialog.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                final CharSequence[] items = {libraryOption, captureOption, cancelOption};
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(AddCategory.this);
                builder.setTitle(chooserTitle);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // When Utility.checkPermission returns false, neither picker is launched
                        // and the tap only records the choice in userChoosenTask.
                        boolean result = Utility.checkPermission(AddCategory.this);

                        if (items[item].equals(libraryOption)) {
                            userChoosenTask = libraryOption;
                            if (result) {

                                Intent intent = new Intent(
                                        Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                                startActivityForResult(
                                        intent, 2);
                            }

                        } else if (items[item].equals(captureOption)) {
                            userChoosenTask = captureOption;
                            if (result) {
                                // If camera or storage permission is missing, only the request is
                                // made and no camera is launched. After granting, the user has to
                                // tap the frame and choose again.
                                if (!marshMallowPermission.checkPermissionForCamera()) {
                                    marshMallowPermission.requestPermissionForCamera();
                                } else {
                                    if (!marshMallowPermission.checkPermissionForExternalStorage()) {
                                        marshMallowPermission.requestPermissionForExternalStorage();
                                    } else {
                                        // Photos are saved in a fixed SAPE folder, and mkdirs
                                        // creates it along with any missing parents on first use.
                                        File dir = new File("/sdcard/SAPE/");
                                        if (!dir.exists()) {
                                            dir.mkdirs();
                                        }
                                        Calendar c = Calendar.getInstance();
                                        System.out.println("Current time => " + c.getTime());
                                        // The pattern gives the day, the month abbreviation, the
                                        // year, then the 12-hour hour and minute, so the generated
                                        // file name changes once per minute.
                                        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy_hh:mm");
                                        String formattedDate = df.format(c.getTime());
                                        String filename = "SAPE_" + formattedDate + ".jpg";
                                        File myfileview = new File(dir, filename);
                                        uriimage = Uri.fromFile(myfileview);

                                        Intent i = new Intent(
                                                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                        i.putExtra(MediaStore.EXTRA_OUTPUT, uriimage);
                                        // Request code 1 marks the camera and 2 marks the gallery,
                                        // and onActivityResult branches on these values.
                                        startActivityForResult(i, 1);
                                    }
                                }
                            }

                        } else if (items[item].equals(cancelOption)) {
                            // Cancel only shows a toast, and any imageUri chosen earlier is kept.
                            Toast.makeText(AddCategory.this, noImageMessage,
                                    Toast.LENGTH_LONG).show();

                        }

                    }
                });
                builder.show();
            }

        });

        addbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new task instance is created on each tap because an AsyncTask instance can
                // execute only once.
                new UploaderAsyn().execute();

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The "add photo" hint is hidden on every return, including cancelled picks.
            txtadd.setVisibility(View.GONE);
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    // For the camera the photo sits at uriimage, so its path becomes imageUri and
                    // the file is previewed through Picasso.
                    Log.d("dev image", uriimage.getPath());
                    imageUri = uriimage.getPath();
                    File mfile = new File(uriimage.getPath());
                    Picasso.with(AddCategory.this).load(mfile)
                            .into(catimg);
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(AddCategory.this, noImageMessage,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AddCategory.this, noImageMessage,
                            Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 2) {
                if (resultCode == RESULT_OK) {

                    if (data != null) {
                        Uri selectedImage = data.getData();
                        // The gallery returns a content URI. The MediaStore DATA column is queried
                        // to turn it into a file path that uploadFile can open as a File.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(
                                selectedImage, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        imageUri = cursor.getString(columnIndex);
                        cursor.close();
                        File mfile = new File(imageUri);
                        Picasso.with(AddCategory.this).load(mfile)
                                .into(catimg);

                    } else {
                        Toast.makeText(AddCategory.this,
                                noImageMessage, Toast.LENGTH_LONG)
                                .show();
                    }

                } else {
                    Toast.makeText(AddCategory.this, noImageMessage,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(AddCategory.this, noImageMessage,
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(AddCategory.this,
                    errorMessage, Toast.LENGTH_LONG)
                    .show();
        }

    }

    @Override
    public void onBackPressed() {
        // NEW_TASK combined with CLEAR_TASK empties the task, so Dashboard becomes its only
        // activity and Back cannot return to earlier screens.
        Intent i1 = new Intent(AddCategory.this, Dashboard.class);
        i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i1);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("DEV parent", SAPE.ParentcatId + " name "
                + SAPE.ParentcatName);
        // Refreshes the label after returning from the parent picker. An empty id leaves the
        // current text unchanged.
        if (!SAPE.ParentcatId.isEmpty()) {
            addcat.setText(SAPE.ParentcatName);

        }

    }

    /**
     * This runs on the AsyncTask worker thread and reads the EditTexts from there. Its only output
     * is resvalue, which it empties first. IOExceptions are printed and leave resvalue empty.
     */
    public void uploadFile() {
        resvalue = "";

        String api = null;
        try {
            // The endpoint is SAPE.api with "categories.php" appended.
            api = SAPE.api + "categories.php";
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FileUploader multipart = new FileUploader(api, "UTF-8");

            // Form keys, including "messgae", are sent exactly as written, so they must match the
            // names the server reads.
            multipart.addFormField("catName", editcat.getText().toString());
            multipart.addFormField("messgae", editmsg.getText().toString());
            multipart.addFormField("userid", SAPE.user_id);
            multipart.addFormField("language", SAPE.lang);
            Log.d("USERID", SAPE.user_id);
            // parcatID is sent only when a parent has been chosen, and otherwise the key is left
            // out entirely.
            if (!SAPE.ParentcatId.isEmpty())
                multipart.addFormField("parcatID", SAPE.ParentcatId);
            // Without an image the "file" key is still sent, as an empty text field rather than a
            // file part.
            if (imageUri.isEmpty())
                multipart.addFormField("file", "");
            else
                multipart.addFilePart("file", new File(imageUri));

            // the last line of the response is kept as the result
            List<String> response = multipart.finish();
            for (String line : response) {
                System.out.println(line);
                // Each line overwrites the previous one, so after the loop resvalue holds the
                // final line, or stays empty if the response is empty.
                resvalue = line;
            }
            System.out.println("dev line" + resvalue);
        } catch (IOException ex) {
            System.err.println(ex);
        }
    }

    /**
     * Runs the upload off the UI thread. onPreExecute shows a covering progress dialog,
     * doInBackground calls uploadFile, and onPostExecute acts on resvalue.
     */
    public class UploaderAsyn extends AsyncTask<String, Void, Object> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {

            // The translucent theme with the custom progress layout covers the form while the
            // upload runs.
            dialog = new Dialog(AddCategory.this,
                    android.R.style.Theme_Translucent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progresss);
            // Back closes the dialog, but the empty cancel listener leaves the task running.
            // onPostExecute still runs and calls dismiss on the already closed dialog.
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
            // The parent choice is cleared for every outcome, so a retry from this screen sends no
            // parcatID unless a parent is picked again.
            SAPE.ParentcatId = "";
            SAPE.ParentcatName = "";
            // If the upload threw or returned nothing, resvalue stays empty. The dialog still
            // closes and the parent choice is still cleared, and the error is shown.
            if (TextUtils.isEmpty(resvalue)) {
                Toast.makeText(AddCategory.this, errorMessage, Toast.LENGTH_LONG).show();
            } else {
                Log.d("result ", resvalue);
                try {
                    // The reply must be a JSON object with a "status" key. Non-JSON text or a
                    // missing key throws JSONException, which the outer catch only prints, without
                    // a toast.
                    JSONObject pRequest = new JSONObject(resvalue);
                    String status = pRequest.getString("status");
                    // "S" marks success, and the app moves to Dashboard and clears the task, the
                    // same way onBackPressed does.
                    if (status.equals("S")) {
                        try {
                            Intent i1 = new Intent(AddCategory.this,
                                    Dashboard.class);
                            i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i1);
                            finish();

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    } else {
                        // Any other status shows a localized failure toast and leaves the form
                        // filled in for another attempt.
                        String failMessage = lang.matches("P") ? "Não foi possível adicionar categoria tente mais tarde" : "Unable to add category";
                        Toast.makeText(AddCategory.this,
                                failMessage, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        @Override
        protected Object doInBackground(String... params) {

            // The reply reaches onPostExecute through resvalue, not through this return value.
            uploadFile();

            return null;
        }

    }

}
