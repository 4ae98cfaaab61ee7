/*
 * Edits an existing user's profile. onCreate fills the form from the launching intent's extras,
 * picks the label language from the stored "lang" preference, and wires up the photo chooser and
 * the update button. A photo comes from the gallery or the camera, is kept in imageUri as a file
 * path, and is previewed scaled to 500 pixels on its longer side. The update button reads the
 * checked gender and starts UploaderAsyn: its background step uploadFile posts a multipart form
 * and keeps the last response line in resvalue, and onPostExecute parses that line as JSON and
 * opens AdminDashboard on status S. The imageselect flag decides whether onPause sends a finishing
 * screen back to the dashboard.
 */
package com.bellelor.sape;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

public class EditUser extends Activity implements AdapterView.OnItemSelectedListener {
    EditText editname, editpass, editcpass, editfullname, edittype;
    Button btnreg;
    RadioGroup radioGender;
    RadioButton radiomale, radiofemale;
    /**
     * Last line of the server response. UploaderAsyn.onPostExecute parses it as JSON; uploadFile
     * empties it first, so it stays empty if the request threw.
     */
    String resvalue = "";
    /**
     * Request code for the camera intent; onActivityResult uses it to tell a camera result from
     * the gallery result, which uses the literal 2.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    public static final String GALLERY_DIRECTORY_NAME = "SAPE";
    public static final String IMAGE_EXTENSION = "jpg";
    /**
     * Absolute path of the file the camera writes to. It is static and is also saved in the
     * instance state, so it outlives the activity being recreated while the camera app is in
     * front.
     */
    private static String imageStoragePath;
    Dialog dialog;
    public static final int MEDIA_TYPE_IMAGE = 1;
    private String userChoosenTask;
    ImageView crct;
    /**
     * Set to true only when a "check" request returns status S, and reset to false on any other
     * status.
     */
    boolean chckcrct = false;
    /**
     * from picks how onPostExecute reads the response: "check" only shows the crct mark, and
     * "addUser" leaves for the dashboard on success. spinvalue is the chosen profile type, or
     * empty while the placeholder entry is selected.
     */
    String from = "adduser", spinvalue = "";
    /**
     * Holds the last preview bitmap. When loading a new image throws, onActivityResult shows this
     * one again.
     */
    Bitmap myBitmap;
    CircleImageView croppedImageView;
    FrameLayout frameimage;
    Spinner spinType;
    private RadioButton radioSexButton;
    Utility marshMallowPermission = new Utility(this);
    private SimpleDateFormat mFormatter = new SimpleDateFormat("MMM dd, yyyy");
    /**
     * imageselect is "yes" while the photo chooser flow is open and once a save has opened the
     * dashboard. onPause goes back to the dashboard when the screen finishes while it reads "not".
     * imageUri is a file path, and an empty value sends an empty file field.
     */
    String imageUri = "", imageselect = "not";
    /**
     * Static, so every instance shares the handle that onCreate assigns.
     */
    static SharedPreferences preferences;
    public static String PREFS_NAME = "settings";
    TextView txt, txtdef, textor;
    RelativeLayout laylogo;
    Uri uriimage;
    /**
     * Sample size passed to CameraUtils.optimizeBitmap when decoding the captured photo for
     * preview.
     */
    public static final int BITMAP_SAMPLE_SIZE = 8;
    public static final String KEY_IMAGE_STORAGE_PATH = "image_path";
    /**
     * English defaults for the UI texts. onCreate replaces them with the alternate set when lang
     * is "P", so dialogs and toasts built later already use the chosen language.
     */
    String lang = "", chooseLibraryLabel = "Choose from Library", captureImageLabel = "Capture Image", cancelLabel = "Cancel", choosePhotoTitle = "Choose Photo", noImageMessage = "No Image Selected", errorMessage = "Something went wrong", adminIdMissingMessage = "Admin Id not available", edit = "Edit User Profile", update = "Update", gender = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adduser);
        preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        lang = preferences.getString("lang", "");
        // The language is copied into SAPE.lang, and the checks below and in the click handlers
        // read it from there.
        SAPE.lang = lang;
        btnreg = (Button) findViewById(R.id.btnReg);
        btnreg.setTransformationMethod(null);
        spinType = (Spinner) findViewById(R.id.spintype);
        editname = (EditText) findViewById(R.id.editname);
        editpass = (EditText) findViewById(R.id.editPass);
        editcpass = (EditText) findViewById(R.id.editNPass);
        editfullname = (EditText) findViewById(R.id.editfullname);
        edittype = (EditText) findViewById(R.id.editType);
        crct = (ImageView) findViewById(R.id.crct);
        frameimage = (FrameLayout) findViewById(R.id.frameimage);
        txt = (TextView) findViewById(R.id.txtup);
        txtdef = (TextView) findViewById(R.id.txtdef);
        textor = (TextView) findViewById(R.id.textor);
        // Editing does not change the password, so both password fields are hidden.
        editpass.setVisibility(View.GONE);
        editcpass.setVisibility(View.GONE);
        radioGender = (RadioGroup) findViewById(R.id.radio_gender);
        radiomale = (RadioButton) findViewById(R.id.radio_male);
        radiofemale = (RadioButton) findViewById(R.id.radio_female);
        croppedImageView = (CircleImageView) findViewById(R.id.img_profile);
        laylogo = (RelativeLayout) findViewById(R.id.laylogo);
        if (SAPE.lang.matches("P")) {
            update = "Atualizar";
            edit = "Editar Perfil do Usuário";
            chooseLibraryLabel = "Escolha da Biblioteca";
            captureImageLabel = "Capturar Imagem";
            cancelLabel = "Cancelar";
            choosePhotoTitle = "Escolher Foto";
            noImageMessage = "Nenhuma imagem selecionada";
            errorMessage = "Algo deu errado";
            adminIdMissingMessage = "Id do administrador não disponível";
            txt.setText("Selecione a foto do perfil");
            btnreg.setText(update);
            laylogo.setBackgroundResource(R.drawable.login_registerup_part);
            edittype.setHint("Informações complementares");
            textor.setText("-------------- OU ------------");
            radiomale.setText("Masculino");
            radiofemale.setText("Feminino");
        } else {
            laylogo.setBackgroundResource(R.drawable.hader_eng);
            btnreg.setText(update);
        }
        txtdef.setText(edit);
        // Spinner adapters are chosen by language because the "type" extra has to match one of the
        // displayed entries for getPosition to find it.
        edittype.setText(getIntent().getStringExtra("details"));

        if (SAPE.lang.equals("P")) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.community_arrays_p));
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinType.setAdapter(dataAdapter);
            spinType.setOnItemSelectedListener(this);
            try {
                // getPosition returns -1 when the "type" extra is not among the entries, and the
                // guard then leaves the spinner on its first entry.
                int spinnerPosition = dataAdapter.getPosition(getIntent().getStringExtra("type"));
                if (spinnerPosition >= 0)
                    spinType.setSelection(spinnerPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.community_arrays));
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinType.setAdapter(dataAdapter);
            spinType.setOnItemSelectedListener(this);

            try {
                int spinnerPosition = dataAdapter.getPosition(getIntent().getStringExtra("type"));
                if (spinnerPosition >= 0)
                    spinType.setSelection(spinnerPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        editfullname.setText(getIntent().getStringExtra("name"));
        // The user id is shown but cannot be edited (disabled and dimmed below). The server
        // request identifies the user by the separate "userid" extra.
        editname.setText(getIntent().getStringExtra("id"));
        gender = getIntent().getStringExtra("gender");
        // Throws NullPointerException if the launching intent has no "gender" extra. With a value
        // other than M or F, the layout's default (male) stays checked.
        if (gender.equals("M")) {
            radiomale.setChecked(true);
        } else if (gender.equals("F")) {
            radiofemale.setChecked(true);
        }
        editname.setEnabled(false);
        editname.setAlpha(0.5f);
        // An "image" extra is required. An empty value keeps the upload hint visible and loads no
        // picture, and a non-empty value is treated as a URL for Picasso.
        if (!getIntent().getStringExtra("image").isEmpty()) {
            txt.setVisibility(View.GONE);
            Picasso.with(this).load(getIntent().getStringExtra("image")).into(croppedImageView);
        }

        editname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME Next action sends the same request with from set to "check", so only the
                // crct tick or an error toast results, with no navigation.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    from = "check";
                    new UploaderAsyn().execute();
                    return true;
                }
                return false;
            }
        });
        btnreg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked button is mapped back to M or F by its displayed label, so the
                // comparison strings must match the texts set above for each language. Any other
                // label leaves gender as it came from the intent.
                int selectedId = radioGender.getCheckedRadioButtonId();
                radioSexButton = (RadioButton) findViewById(selectedId);
                // No button is checked when the stored gender is neither M nor F
                if (radioSexButton != null) {
                    if (SAPE.lang.equals("P")) {
                        if (radioSexButton.getText().toString().equals("Masculino")) {
                            gender = "M";
                        } else if (radioSexButton.getText().toString().equals("Feminino")) {
                            gender = "F";
                        }

                    } else {
                        if (radioSexButton.getText().toString().equals("Male")) {
                            gender = "M";
                        } else if (radioSexButton.getText().toString().equals("Female")) {
                            gender = "F";
                        }
                    }
                }
                // from must be exactly "addUser" for onPostExecute to take the save branch. Any
                // other value is handled as a check.
                from = "addUser";
                new UploaderAsyn().execute();
            }
        });
        frameimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Marks the chooser flow as open so that a pause while the gallery or camera app
                // is in front does not send the user to the dashboard.
                imageselect = "yes";
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                final CharSequence[] items = {chooseLibraryLabel, captureImageLabel, cancelLabel};
                AlertDialog.Builder builder = new AlertDialog.Builder(EditUser.this);
                builder.setTitle(choosePhotoTitle);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // When Utility.checkPermission returns false, neither picker is started
                        // from this tap.
                        boolean result = Utility.checkPermission(EditUser.this);
                        if (items[item].equals(chooseLibraryLabel)) {
                            userChoosenTask = chooseLibraryLabel;
                            if (result) {
                                Intent pictureActionIntent = new Intent(
                                        Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // Request code 2 is what onActivityResult matches for a gallery
                                // pick.
                                startActivityForResult(pictureActionIntent, 2);
                            }
                        } else if (items[item].equals(captureImageLabel)) {
                            userChoosenTask = captureImageLabel;
                            if (result) {
                                // The camera also needs CameraUtils' permission check. If that
                                // fails, Dexter asks for them and captures the image once all are
                                // granted.
                                if (CameraUtils.checkPermissions(getApplicationContext())) {
                                    captureImage();
                                } else {
                                    requestCameraPermission(MEDIA_TYPE_IMAGE);
                                }
                            }
                        } else if (items[item].equals(cancelLabel)) {
                            // Picking Cancel does not reset imageselect, which stays "yes" until
                            // an activity result arrives.
                            Toast.makeText(EditUser.this, noImageMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.show();
            }
        });
        // Runs last because previewCapturedImage needs croppedImageView to be bound already.
        restoreFromBundle(savedInstanceState);
    }

    private void restoreFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_IMAGE_STORAGE_PATH)) {
                imageStoragePath = savedInstanceState.getString(KEY_IMAGE_STORAGE_PATH);
                if (!TextUtils.isEmpty(imageStoragePath)) {
                    // Only a path whose text from the last dot equals ".jpg" is previewed. For
                    // example, "/x/IMG_1.jpg" gives ".jpg".
                    if (imageStoragePath.substring(imageStoragePath.lastIndexOf(".")).equals("." + IMAGE_EXTENSION)) {
                        previewCapturedImage();
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera output path so the result can still be previewed if the activity is
        // recreated while the camera app is open.
        outState.putString(KEY_IMAGE_STORAGE_PATH, imageStoragePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageStoragePath = savedInstanceState.getString(KEY_IMAGE_STORAGE_PATH);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The placeholder entry of either language maps to an empty spinvalue, which uploadFile
        // then sends as userCommunityType. The selection is read from the spinner, not from the
        // position argument.
        if (spinType.getSelectedItem().toString().equals("SELECT YOUR PROFILE") || spinType.getSelectedItem().toString().equals("SELECIONE SEU PERFIL")) {
            spinvalue = "";
        } else
            spinvalue = spinType.getSelectedItem().toString();
    }

    /**
     * Posts the form off the main thread. onPreExecute shows a translucent progress dialog,
     * doInBackground calls uploadFile, which fills resvalue, and onPostExecute reads resvalue and
     * acts on the activity's from field.
     */
    public class UploaderAsyn extends AsyncTask<String, Void, Object> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new Dialog(EditUser.this, android.R.style.Theme_Translucent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progresss);
            // The dialog can be cancelled, but its cancel listener does nothing, so the request
            // keeps running and onPostExecute still runs.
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
            // An empty response means the request failed; the user stays on the form and is told.
            if (TextUtils.isEmpty(resvalue)) {
                Toast.makeText(EditUser.this, errorMessage, Toast.LENGTH_LONG).show();
            } else {
                Log.d("result ", "" + resvalue);
                try {
                    JSONObject object = new JSONObject(resvalue);
                    // Throws JSONException when there is no "status" key or the text is not JSON.
                    // The catch below then only logs it, and no toast is shown.
                    String status = object.getString("status");
                    if (from.equals("addUser")) {
                        if (status.equals("S")) {
                            try {
                                // The dashboard is opened here, so onPause must not open another.
                                imageselect = "yes";
                                Intent intent = new Intent(EditUser.this, AdminDashboard.class);
                                intent.putExtra("from", "add");
                                startActivity(intent);
                                // Finishing while imageselect is "yes" keeps onPause from starting
                                // a second dashboard.
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            chckcrct = false;
                            Toast.makeText(EditUser.this, adminIdMissingMessage, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (status.equals("S")) {
                            crct.setVisibility(View.VISIBLE);
                            chckcrct = true;
                        } else {
                            chckcrct = false;
                            Toast.makeText(EditUser.this, adminIdMissingMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        protected Object doInBackground(String... params) {
            uploadFile();
            return null;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void requestCameraPermission(final int type) {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Only MEDIA_TYPE_IMAGE is handled, so other type values do nothing even
                        // after permissions are granted.
                        if (report.areAllPermissionsGranted()) {

                            if (type == MEDIA_TYPE_IMAGE) {
                                // capture picture
                                captureImage();
                            }

                        } else if (report.isAnyPermissionPermanentlyDenied()) {
                            showPermissionsAlert();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request without showing any rationale text, so the system
                        // prompt appears again.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Alert dialog to navigate to app settings
     * to enable necessary permissions
     */
    private void showPermissionsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permissions required!")
                .setMessage("Camera needs few permissions to work properly. Grant them in settings.")
                .setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CameraUtils.openSettings(EditUser.this);
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = CameraUtils.getOutputMediaFile(MEDIA_TYPE_IMAGE);
        // When getOutputMediaFile returns null, imageStoragePath keeps its earlier value, which
        // the camera result would then preview.
        if (file != null) {
            imageStoragePath = file.getAbsolutePath();
        }

        Uri fileUri = CameraUtils.getOutputMediaFileUri(getApplicationContext(), file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Turns a bitmap upright according to its EXIF orientation tag. A missing or unknown tag
     * returns the input bitmap unchanged.
     */
    private static Bitmap rotateImageIfRequired(Bitmap img, Uri selectedImage) throws IOException {

        // Reads EXIF from the URI path as a file path, so callers pass a file URI. A path that is
        // not a readable file throws IOException, which is caught in onActivityResult.
        ExifInterface ei = new ExifInterface(selectedImage.getPath());
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    /**
     * Returns a new bitmap rotated clockwise by the given number of degrees and recycles the
     * input, so callers must use only the returned bitmap afterwards.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }

    /**
     * Scales so the longer side becomes maxSize. For 1000x2000 and 500, the ratio is 0.5, giving
     * 250x500.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        // A ratio above 1 is landscape and fixes the width. Square and portrait images fix the
        // height, so a 300x300 image with maxSize 500 becomes 500x500.
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    private void previewCapturedImage() {
        try {
            // The camera file path becomes the upload file, so a captured photo is sent by
            // uploadFile.
            imageUri = imageStoragePath;
            // The photo is decoded subsampled and then scaled to 500 on its longer side.
            myBitmap = CameraUtils.optimizeBitmap(BITMAP_SAMPLE_SIZE, imageStoragePath);
            myBitmap = getResizedBitmap(myBitmap, 500);
            croppedImageView.setImageBitmap(myBitmap);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result closes the chooser flow, so a later finish from back goes to the dashboard
        // again.
        imageselect = "not";
        try {
            // The upload hint is hidden even when the pick is cancelled.
            txt.setVisibility(View.GONE);
            if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    CameraUtils.refreshGallery(getApplicationContext(), imageStoragePath);
                    previewCapturedImage();
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, noImageMessage, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, noImageMessage, Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 2 && resultCode == RESULT_OK && null != data) {
                Uri selectedImageUri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Reads the DATA column to get a file system path, which is needed both for the
                // EXIF lookup and as the upload file in uploadFile.
                Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                imageUri = cursor.getString(columnIndex);
                cursor.close();
                myBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
                // EXIF is read from the file path, not the content URI, and rotation happens
                // before resizing so the 500 limit applies to the upright image.
                myBitmap = rotateImageIfRequired(myBitmap, Uri.fromFile(new File(imageUri)));
                myBitmap = getResizedBitmap(myBitmap, 500);
                croppedImageView.setImageBitmap(myBitmap);
            } else {
                Toast.makeText(this, noImageMessage, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the previous preview is shown again. imageUri may already hold the
            // new path, because it is assigned before the bitmap is decoded.
            croppedImageView.setImageBitmap(myBitmap);
        }
    }

    /**
     * Runs on the UI background thread of UploaderAsyn and reads the form views directly. Each
     * request sends edit=1 with the name, details, type and gender, plus either the chosen image
     * file or an empty file field.
     */
    public void uploadFile() {
        String charset = "UTF-8";
        String requestURL = null;
        // Cleared first so that onPostExecute sees an empty value, and shows the error toast,
        // whenever the request below throws.
        resvalue = "";
        try {
            requestURL = SAPE.api + "userList.php";
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FileUploader multipart = new FileUploader(requestURL, charset);
            // The user to update comes from the "userid" extra, not from the id field on screen.
            multipart.addFormField("userId", getIntent().getStringExtra("userid"));
            multipart.addFormField("edit", "1");
            multipart.addFormField("userName", editfullname.getText().toString());
            multipart.addFormField("userCommunityTypeDetail", edittype.getText().toString());
            multipart.addFormField("userCommunityType", spinvalue);
            multipart.addFormField("gender", gender);
            if (imageUri.isEmpty()) {
                multipart.addFormField("file", "");
            } else {
                multipart.addFilePart("file", new File(imageUri));
            }

            List<String> response = multipart.finish();
            // Only the last line of the response is kept. For example, a reply of two lines ending
            // in a JSON object leaves just that object in resvalue.
            for (String line : response) {
                System.out.println(line);
                resvalue = line;
            }
            System.out.println("deewa line" + resvalue);

        } catch (IOException ex) {
            // Only IOException is caught here. Any other exception would escape into
            // doInBackground.
            System.err.println(ex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen outside the chooser flow, as back does, returns to AdminDashboard; a
        // pause that keeps the screen, such as rotation or another app, stays on the form.
        if (imageselect.equals("not") && isFinishing()) {
            Intent intent = new Intent(EditUser.this, AdminDashboard.class);
            intent.putExtra("from", "add");
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back action finishes the activity, and onPause then opens AdminDashboard
        // when imageselect is "not".
        super.onBackPressed();
    }
}
