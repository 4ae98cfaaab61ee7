/*
 * Registers a new user in two server round trips: first an availability check of the e-mail
 * (checkuser.php), then the full registration (userRegistration.php) with an optional profile
 * photo. The field from picks which request UploaderAsyn sends, and the same value decides how
 * onPostExecute reads the JSON reply. chckcrct is set only by a successful check and gates the
 * register button. The photo comes from the gallery (request code 2) or the camera (request code
 * 100); its path ends up in imageUri, which uploadFile sends as a file part. On a successful
 * registration the user id is stored in the "settings" preferences and in SAPE, and AdminDashboard
 * is opened.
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
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

/**
 * Also listens for profile spinner selections, which fill spinvalue.
 */
public class AddUsers extends Activity implements AdapterView.OnItemSelectedListener {
    EditText editname, editpass, editcpass, editfullname, edittype;
    ImageView crct;

    /**
     * True only after checkuser.php answers status "S". While it is false, the register button
     * reruns the check instead of registering, and any non-"S" status sets it back to false.
     */
    boolean chckcrct = false;
    /**
     * Last line of the latest server reply. uploadFile clears it first, so an empty value after a
     * request means no reply was read.
     */
    String resvalue = "";
    Button btnreg;
    CoordinatorLayout coordinatorLayout;
    /**
     * "AddUsers" selects the registration endpoint and its fields, and any other value ("check")
     * selects the availability check. It is written on the UI thread before execute() and read in
     * both uploadFile and onPostExecute.
     */
    String from = "AddUsers";
    FrameLayout frameimage;
    Uri uriimage;
    TextView txt, txtdef, textor;
    TextView rlong, rlat;
    RelativeLayout laylogo;




    //          permission
    Utility marshMallowPermission = new Utility(AddUsers.this);

    public static final int MEDIA_TYPE_IMAGE = 1;

    // Bitmap sampling size
    public static final int BITMAP_SAMPLE_SIZE = 8;

    // Gallery directory name to store the images or videos
    public static final String GALLERY_DIRECTORY_NAME = "SAPE";

    // Key for the image storage path in the saved instance state
    public static final String KEY_IMAGE_STORAGE_PATH = "image_path";

    // Image file extension
    public static final String IMAGE_EXTENSION = "jpg";
    /**
     * Filesystem path of the chosen photo. When empty, uploadFile sends an empty "file" form field
     * instead of a file part.
     */
    String imageUri = "";

    /**
     * Path of the file the camera app writes into. It is kept in the saved instance state so a
     * recreated activity can still preview the capture.
     */
    private static String imageStoragePath;

    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;


    private String userChoosenTask;
    /**
     * "yes" from the moment the photo dialog opens until onActivityResult resets it to "not".
     * While it is "yes", onPause does not open the dashboard.
     */
    String imageselect = "not";
    Bitmap myBitmap;

    String lang = "";
    /**
     * Messages default to English and are replaced by Portuguese text in onCreate when SAPE.lang
     * is "P".
     */
    String emailMessage = "Enter valid E-mail address";
    String userIdIncorrectMessage = "User Id not correct";
    String libraryOption = "Choose from Library";
    String captureOption = "Capture Image";
    String cancelOption = "Cancel";
    String photoDialogTitle = "Choose Photo";
    String noImageMessage = "No Image Selected";
    String errorMessage = "Something went wrong";
    String userIdUnavailableMessage = "User Id not available";

    RadioGroup radioGender;
    private RadioButton radioSexButton;
    RadioButton radiomale, radiofemale;
    Dialog dialog;
    /**
     * Set once the keyboard Next action has started a check. After that, a register click without
     * a passed check shows userIdIncorrectMessage instead of checking again.
     */
    boolean clicknext = false;
    /**
     * "M" or "F", mapped from the checked radio button's label. It stays "" if the label matches
     * neither.
     */
    String gender = "";

    //    string for spinner
    String spinvalue = "";
    Spinner spinType;
    private SimpleDateFormat mFormatter = new SimpleDateFormat("MMM dd, yyyy");

//    for location

    private static final int REQUEST_LOCATION = 1;
    LocationManager locationManager;
    String lattitude, longitude;
TextWatcher cpfMask;
    /**
     * rla and rlo receive the text of rlat and rlong during registration and are logged; the form
     * sends "0" for both coordinates.
     */
    String rla = "0.0";
    String rlo = "0.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adduser);


    btnreg = (Button) findViewById(R.id.btnReg);




        // Clearing the transformation method shows the button text exactly as set, without the
        // default all-caps transformation.
        btnreg.setTransformationMethod(null);

        rlat = (TextView) findViewById(R.id.rlat);
        rlong = (TextView) findViewById(R.id.rlong);

        spinType = (Spinner) findViewById(R.id.spintype);
        edittype = (EditText) findViewById(R.id.editType);
        radioGender = (RadioGroup) findViewById(R.id.radio_gender);
        radiomale = (RadioButton) findViewById(R.id.radio_male);
        radiofemale = (RadioButton) findViewById(R.id.radio_female);

        // Chooses the Portuguese or English profile list. Both branches register this activity as
        // the listener, so spinvalue follows the selection.
        if (SAPE.lang.equals("P")) {

            ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(this,
                    android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.community_arrays_p));
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinType.setAdapter(spinnerAdapter);
            spinType.setOnItemSelectedListener(this);
        } else {
            ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(this,
                    android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.community_arrays));
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinType.setAdapter(spinnerAdapter);
            spinType.setOnItemSelectedListener(this);
        }
//          intialize views
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        editname = (EditText) findViewById(R.id.editname);
        editpass = (EditText) findViewById(R.id.editPass);
        editcpass = (EditText) findViewById(R.id.editNPass);
        editfullname = (EditText) findViewById(R.id.editfullname);
        crct = (ImageView) findViewById(R.id.crct);
        frameimage = (FrameLayout) findViewById(R.id.frameimage);
        txt = (TextView) findViewById(R.id.txtup);
        textor = (TextView) findViewById(R.id.textor);
        txtdef = (TextView) findViewById(R.id.txtdef);
        laylogo = (RelativeLayout) findViewById(R.id.laylogo);

        // For Portuguese, replaces the hints, labels and every message string used later. English
        // keeps the layout's own texts and only changes the header background.
        if (SAPE.lang.matches("P")){
            editname.setHint("E-mail (necessário para o login)");
            editpass.setHint("Crie sua senha");
            editcpass.setHint("Confirme sua senha");
            editfullname.setHint("Nome Completo do Usuário");
            txt.setText("Selecione a foto do perfil");
            txtdef.setText("Criar usuário");
            btnreg.setText("Registro");
             emailMessage = "Digite um endereço de e-mail válido";
             userIdIncorrectMessage = "ID incorreto";
             libraryOption = "Escolher da biblioteca";
             captureOption = "Capturar imagem";
             cancelOption = "Cancelar";
             photoDialogTitle = "Escolher Foto";
             noImageMessage = "Nenhuma imagem selecionada";
             errorMessage = "Algo deu errado";
             userIdUnavailableMessage = "ID indisponível";
            laylogo.setBackgroundResource(R.drawable.login_registerup_part);
            edittype.setHint("Informações complementares");
            textor.setText("-------------- OU ------------");
            radiomale.setText("Masculino");
            radiofemale.setText("Feminino");

        }else {
            laylogo.setBackgroundResource(R.drawable.hader_eng);
        }
        editname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next on the e-mail field starts the availability check, but only for a
                // well-formed address.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    clicknext = true;
                    // Must be set before execute(), because uploadFile and onPostExecute read it
                    // to choose the endpoint and how to parse the reply.
                    from = "check";
                    if (isValidEmail(editname.getText().toString())) {
                        new UploaderAsyn().execute();
                    } else {

                        // Hides the soft keyboard before the Snackbar appears at the bottom of the
                        // coordinator layout.
                        View view = AddUsers.this.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                        Snackbar snack = Snackbar.make(coordinatorLayout, emailMessage, Snackbar.LENGTH_LONG);
                        snack.show();
                    }
                    // Returning true consumes the Next action.
                    return true;
                }
                return false;
            }
        });


        btnreg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A passed check submits the registration; otherwise the click either reports a
                // failed check or runs the check itself.
                if (chckcrct) {
                    int selectedId = radioGender.getCheckedRadioButtonId();
                    radioSexButton = (RadioButton) findViewById(selectedId);
                    // The labels were set per language in onCreate, so the comparison uses the
                    // same language as the visible text.
                    if (SAPE.lang.equals("P")){
                        if (radioSexButton.getText().toString().equals("Masculino")){
                            gender = "M";
                        }else if (radioSexButton.getText().toString().equals("Feminino")){
                            gender = "F";
                        }
                    }else {
                        if (radioSexButton.getText().toString().equals("Male")){
                            gender = "M";
                        }else if (radioSexButton.getText().toString().equals("Female")){
                            gender = "F";
                        }
                    }
                    // Switches the shared request mode to registration before the task reads it.
                    from = "AddUsers";
                    new UploaderAsyn().execute();
                } else {

                    if (clicknext) {
                        Toast.makeText(AddUsers.this, userIdIncorrectMessage, Toast.LENGTH_LONG).show();
                    } else {
                        from = "check";
                        if (isValidEmail(editname.getText().toString())) {
                            new UploaderAsyn().execute();
                        } else {
                            View view = AddUsers.this.getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }

                            Snackbar snack = Snackbar.make(coordinatorLayout, emailMessage, Snackbar.LENGTH_LONG);
                            snack.show();
                        }

                    }
                }
            }
        });

        frameimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks a photo selection in progress so that onPause does not open the dashboard
                // while the picker or camera is in front.
                imageselect = "yes";
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The options are the localized strings, so the choice below is compared against
                // those same strings.
                final CharSequence[] items = {libraryOption, captureOption, cancelOption};

                AlertDialog.Builder builder = new AlertDialog.Builder(AddUsers.this);
                builder.setTitle(photoDialogTitle);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Both photo options continue only when Utility.checkPermission returns
                        // true.
                        boolean result = Utility.checkPermission(AddUsers.this);

                        if (items[item].equals(libraryOption)) {
                            userChoosenTask = libraryOption;
                            if (result) {
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // Request code 2 is matched by the gallery branch in
                                // onActivityResult.
                                startActivityForResult(intent, 2);
                            }

                        }
                        else if (items[item].equals(captureOption)) {
                            userChoosenTask = captureOption;
                            if (result) {
                                // With camera permissions already held, the capture starts at
                                // once; otherwise Dexter asks for them and starts it after a
                                // grant.
                                if (CameraUtils.checkPermissions(getApplicationContext())) {
                                    captureImage();
                                } else {
                                    requestCameraPermission(MEDIA_TYPE_IMAGE);
                                }
                            }
                        } else if (items[item].equals(cancelOption)) {
                            Toast.makeText(AddUsers.this, noImageMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.show();
            }
        });
        // Runs after all views are bound, because previewCapturedImage looks up img_profile.
        restoreFromBundle(savedInstanceState);
    }

    private void restoreFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restore the image storage path
            if (savedInstanceState.containsKey(KEY_IMAGE_STORAGE_PATH)) {
                imageStoragePath = savedInstanceState.getString(KEY_IMAGE_STORAGE_PATH);

                // Show the image from the path if not null or empty
                if (!TextUtils.isEmpty(imageStoragePath)) {

                    // Previews only paths ending in ".jpg". For example, "/SAPE/IMG_1.jpg" yields
                    // ".jpg" from its last dot and is shown.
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
        // Keeps the camera output path across recreation, because the camera intent returns no
        // data and the path is the only record of the file.
        outState.putString(KEY_IMAGE_STORAGE_PATH, imageStoragePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the same key again after onCreate has already restored it.
        imageStoragePath = savedInstanceState.getString(KEY_IMAGE_STORAGE_PATH);
    }

    /**
     * Validating email
     */
    public final static boolean isValidEmail(CharSequence target) {
        // A null or empty input returns false before the pattern is applied; otherwise the whole
        // text must match Patterns.EMAIL_ADDRESS.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The placeholder entry in either language maps to "", so no profile is sent; any other
        // entry is sent as its display text.
        if (spinType.getSelectedItem().toString().equals("SELECT YOUR PROFILE") || spinType.getSelectedItem().toString().equals("SELECIONE SEU PERFIL")) {
            spinvalue = "";
        } else {
            spinvalue = spinType.getSelectedItem().toString();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Requesting permissions using Dexter library
     */
    private void requestCameraPermission(final int type) {
        // Launches the camera only when both CAMERA and WRITE_EXTERNAL_STORAGE are granted and
        // type is MEDIA_TYPE_IMAGE. A permanent denial offers the settings screen, and any other
        // denial does nothing.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {

                            if (type == MEDIA_TYPE_IMAGE) {
                                captureImage();
                            }

                        } else if (report.isAnyPermissionPermanentlyDenied()) {
                            showPermissionsAlert();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system permission dialog without showing a
                        // custom rationale.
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
        // These texts are shown in English whatever SAPE.lang is.
        builder.setTitle("Permissions required!")
                .setMessage("Camera needs few permissions to work properly. Grant them in settings.")
                .setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CameraUtils.openSettings(AddUsers.this);
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Launches the camera app to capture an image
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The path is recorded before launch because onActivityResult previews imageStoragePath.
        // If no file is returned, the previous path is kept.
        File file = CameraUtils.getOutputMediaFile(MEDIA_TYPE_IMAGE);
        if (file != null) {
            imageStoragePath = file.getAbsolutePath();
        }

        Uri fileUri = CameraUtils.getOutputMediaFileUri(getApplicationContext(), file);
        // With EXTRA_OUTPUT set, the camera writes the full image to that URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // start the image capture Intent
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Reads the EXIF orientation from the file path and undoes 90, 180 or 270 degree rotations.
     * Any other value, including mirrored orientations, returns the bitmap unchanged.
     */
    private static Bitmap rotateImageIfRequired(Bitmap img, Uri selectedImage) throws IOException {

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

    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // For example, a 400x300 bitmap rotated 90 degrees becomes 300x400.
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        // The input bitmap is recycled, so callers must only use the returned one.
        img.recycle();
        return rotatedImg;
    }

    //    for resize bitmap
    public Bitmap getResizedBitmap(Bitmap bm, int requiredSize) {

        // Scales so the longer side equals requiredSize, keeping the aspect ratio. For example,
        // 1000x500 gives aspRatio 2.0 and becomes 500x250, and 600x900 gives 0.667 and becomes
        // 333x500. A square image takes the else branch and becomes 500x500, and smaller images
        // are scaled up.
        float aspRatio = bm.getWidth() / (float) bm.getHeight();
        int width = requiredSize;
        int height = requiredSize;
        if (aspRatio > 1) {
            height = (int) ((float) height / aspRatio);
        } else {
            width = (int) (width * aspRatio);
        }
        bm = Bitmap.createScaledBitmap(bm, width, height, true);

        return bm;
    }

    /*
     * Display image from a path to ImageView
     */
    private void previewCapturedImage() {
        try {

            // Pointing imageUri at the captured file makes uploadFile send it.
            imageUri = imageStoragePath;
            // Decodes at 1/8 scale (BITMAP_SAMPLE_SIZE) before the 500-pixel resize; only a
            // NullPointerException is caught here.
            myBitmap = CameraUtils.optimizeBitmap(BITMAP_SAMPLE_SIZE, imageStoragePath);
            myBitmap = getResizedBitmap(myBitmap, 500);

            CircleImageView profileImage = findViewById(R.id.img_profile);

            profileImage.setImageBitmap(myBitmap);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result ends the photo-selection state, so a later finish goes through onPause's
        // dashboard redirect.
        imageselect = "not";
        try {
            // Hides the "select profile photo" prompt whatever the outcome.
            txt.setVisibility(View.GONE);
            // if the result is capturing Image
            if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    // successfully captured the image
                    CameraUtils.refreshGallery(getApplicationContext(), imageStoragePath);
                    previewCapturedImage();

                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(AddUsers.this, noImageMessage, Toast.LENGTH_LONG).show();

                    // user cancelled Image capture
                } else {
                    Toast.makeText(AddUsers.this, noImageMessage, Toast.LENGTH_LONG).show();

                    // failed to capture image
                }
            }
            // for get image from gallery
            else if (requestCode == 2) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri selectedImage = data.getData();

                        // Looks up the filesystem path of the picked item through the DATA column.
                        // The path is used both for EXIF rotation and as the upload file.
                        String[] filePath = {MediaStore.Images.Media.DATA};

                        Cursor c = getContentResolver().query(selectedImage, filePath,
                                null, null, null);
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePath[0]);
                        imageUri = c.getString(columnIndex);
                        c.close();
                        File imgFile = new File(imageUri);
                        // Loads the full-size image from the content URI, then rotates it by its
                        // EXIF tag and shrinks its longer side to 500 pixels.
                        myBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                        myBitmap = rotateImageIfRequired(myBitmap, Uri.fromFile(imgFile));
                        myBitmap = getResizedBitmap(myBitmap, 500);
                        CircleImageView profileImage = findViewById(R.id.img_profile);
                       profileImage.setImageBitmap(myBitmap);
                    } else {
                        Toast.makeText(AddUsers.this, noImageMessage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AddUsers.this, noImageMessage, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(AddUsers.this, noImageMessage, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CircleImageView profileImage = findViewById(R.id.img_profile);

            profileImage.setImageBitmap(myBitmap);

        }

    }




    /**
     * Runs on the AsyncTask's background thread. Builds a multipart POST for the endpoint chosen
     * by from and leaves the reply's last line in resvalue for onPostExecute.
     */
    public void uploadFile() {
        String url = null;
        resvalue = "";
        try {
            if (from.equals("AddUsers")) {
                url = SAPE.api + "userRegistration.php";
            } else {
                url = SAPE.api + "checkuser.php";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FileUploader multipart;
                 multipart = new FileUploader(url, "UTF-8");

            // Registration sends the user fields, "0" for both coordinates and the photo, if one
            // was chosen.
            if (from.equals("AddUsers")) {
                rla = rlat.getText().toString();
                rlo = rlong.getText().toString();
                Log.e("location",rla+"\n"+rlo);
                multipart.addFormField("adminId",SAPE.admin_id );
                multipart.addFormField("userName", editname.getText().toString());
                multipart.addFormField("userPassword", editpass.getText().toString());
//                for community
                multipart.addFormField("usercommunity", spinvalue);
                multipart.addFormField("fullname", editfullname.getText().toString());
                multipart.addFormField("usercommunitytypedetail", edittype.getText().toString());
//                for gender
                multipart.addFormField("gender", gender);
                multipart.addFormField("lat", "0");
                multipart.addFormField("long", "0");
                rlo = rlong.getText().toString();
                if (imageUri.isEmpty()) {
                    multipart.addFormField("file", "");

                } else {
                    multipart.addFilePart("file", new File(imageUri));
                }
            } else {
                // The check sends the same user fields as registration, without coordinates or a
                // file.
                multipart.addFormField("adminId",SAPE.admin_id );
                multipart.addFormField("userName", editname.getText().toString());
                multipart.addFormField("userPassword", editpass.getText().toString());
//                for community
                multipart.addFormField("usercommunity", spinvalue);
                multipart.addFormField("fullname", editfullname.getText().toString());
                multipart.addFormField("usercommunitytypedetail", edittype.getText().toString());
//                for gender
                multipart.addFormField("gender", gender);

            }


            List<String> response = multipart.finish();

            // Only the last response line survives in resvalue, so a reply spread over several
            // lines is parsed from its final line alone.
            for (String line : response) {
                System.out.println(line);
                resvalue = line;
            }
            System.out.println("deewa line" + resvalue);

        } catch (IOException ex) {
            // After an I/O failure resvalue stays "", and onPostExecute shows errorMessage.
            System.err.println(ex);


        }

    }


    /**
     * Shows a progress dialog, runs uploadFile off the UI thread, then acts on the JSON status
     * back on the UI thread.
     */
    public class UploaderAsyn extends AsyncTask<String, Void, Object> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new Dialog(AddUsers.this, android.R.style.Theme_Translucent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progresss);
            // Cancelling the dialog only hides it; the upload keeps running and onPostExecute
            // still runs.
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

            // An empty reply means the request failed or returned nothing.
            if (TextUtils.isEmpty(resvalue)) {
                Toast.makeText(AddUsers.this, errorMessage, Toast.LENGTH_LONG).show();
            } else {
                Log.d("result ", resvalue);

                try {
                    JSONObject json = new JSONObject(resvalue);

                    // A missing status, or a reply that is not JSON, falls through to the outer
                    // catch and is only logged.
                    String status = json.getString("status");
                    if (from.equals("AddUsers")) {
                        if (status.equals("S")) {


                            try {
                                // Registration succeeded: userdata.userId becomes the stored uid,
                                // and the password is saved with commit(), which writes
                                // synchronously.
                                JSONObject jsonChildNode = json.getJSONObject("userdata");
                                Log.e("json2", jsonChildNode.toString());
                                Log.e("message5", jsonChildNode.getString("usercommunitytypeDetail"));
                                SharedPreferences.Editor editsp = getSharedPreferences("settings", MODE_PRIVATE).edit();
                                editsp.putString("uid", jsonChildNode.getString("userId"));
                                editsp.putString("userpass", editpass.getText().toString());
                                editsp.commit();
                                SAPE.user_id = jsonChildNode.getString("userId");
                                SAPE.useremail = editname.getText().toString();
                                SAPE.userpass = editpass.getText().toString();

                                // The dashboard is opened here, so onPause must not open another.
                                imageselect = "yes";
                                Intent intent = new Intent(AddUsers.this, AdminDashboard.class);
                                intent.putExtra("from", "add");
                                startActivity(intent);
                                finish();

                            } catch (Exception e) {
                                e.printStackTrace();
                                // A reply without userdata or userId leaves the user on this
                                // screen with errorMessage.
                                Toast.makeText(AddUsers.this, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A refused registration clears the passed check, so the next click
                            // checks availability again.
                            chckcrct = false;
                            Toast.makeText(AddUsers.this, userIdUnavailableMessage, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (status.equals("S")) {
                            // Shows the tick and arms the register button for the next click.
                            crct.setVisibility(View.VISIBLE);
                            chckcrct = true;
                        } else {
                            chckcrct = false;
                            Toast.makeText(AddUsers.this, userIdUnavailableMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when the activity is finishing (for example, on Back) with no photo selection in
        // progress does this open the dashboard in its place.
        if (imageselect.equals("not") && isFinishing()) {
            Intent intent = new Intent(AddUsers.this, AdminDashboard.class);
            intent.putExtra("from", "add");
            startActivity(intent);
            finish();
        }
    }

}
