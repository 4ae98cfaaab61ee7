/*
 * Runs the administrator's home screen, which has two tabs: one lists the day's notifications and
 * the other lists users, and both are loaded from SAPE.api endpoints. Background tasks put the
 * last response line into shared string fields (resvalue2 for notifications, resvalue1 for users,
 * resvalue for photo upload). Their onPostExecute methods then parse that JSON into listvalue or
 * listusers, rebuild an adapter and show or hide buttons. Language is "E" or "P". It is kept in
 * the "settings" preferences and in SAPE.lang, and changing it reloads whichever tab whichtab
 * marks. The drawer menu opens profile editing, notes, mail dialogs, legal pages and logout.
 */
package com.bellelor.sape;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellelor.sape.mail.SendMail;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for the signed-in admin. It implements DialogClickInterface so the exit confirmation
 * started in onBackPressed can finish it, and it handles its own drawer menu through
 * onNavigationItemSelected. Inner adapters and tasks read and write this activity's fields
 * directly, so they only work as members of a live AdminDashboard.
 */
public class AdminDashboard extends AppCompatActivity implements DialogClickInterface, NavigationView.OnNavigationItemSelectedListener {

    RecyclerView recyclerView,recyclerView2;
    LinearLayout lay1,lay2;
    RelativeLayout notiflay;
    FrameLayout userlay;
    ImageView logout,imgadmin,chnglang;
    NotifAdapter notifAdapter;
    UserAdapter userAdapter;
    /**
     * Notification rows from the last successful notification load. Each load replaces this with a
     * new list, and the clear actions scan it for entries whose status is "Y".
     */
    ArrayList<ModelNotif> listvalue = new ArrayList<>();
    /**
     * User rows from the last user load. Each load replaces this list and also a fresh
     * UserAdapter.
     */
    ArrayList<ModelUsers> listusers = new ArrayList<>();
    /**
     * User-facing texts start in English. onCreate, the photo dialog and the language switch
     * overwrite them with Portuguese whenever lang is "P".
     */
    String formattedDate="",lang="",errorMessage="Something went wrong",noCompleteNotifMessage="No complete notification found.",amminname,adminprofile;
    /**
     * Last line of the user-list response. getUsers resets it to empty first, so a failed request
     * shows up as an empty value and the error toast.
     */
    String resvalue1 = "";
    /**
     * Last line of a response from getNotifications, version or setalogout; all three write it.
     * UploaderAsynNotification and AdminLogout decide success from whether it is empty.
     */
    String resvalue2 = "";
    String noImageMessage="No Image Selected";
    /**
     * File path of the photo to upload. The camera branch fills it from uriimage and the gallery
     * branch from the MediaStore DATA column; uploadFile sends an empty "file" form field when it
     * is empty.
     */
    String imageUri = "";
    TextView adminName,adminrole;
    /**
     * False while the notifications tab is shown, true while the users tab is shown. The language
     * switch uses it to choose which list to reload.
     */
    boolean whichtab = false;
    /**
     * Built at field initialisation with this activity, and used for the camera and
     * external-storage permission checks before a capture starts.
     */
    Utility marshMallowPermission = new Utility(AdminDashboard.this);
    String libraryOption= "Choose from Library";
    String captureOption = "Capture Image";
    String cancelOption = "Cancel";
    String photoDialogTitle = "Choose Photo";
    TextView txtmsgnew,txtuser,txtadmin;
    RelativeLayout relnew;
    /**
     * Comma-joined msgid values of completed notifications. A clear action rebuilds it right
     * before calling clearNotif, which puts it into the request URL and checks its length when the
     * server reports failure.
     */
    StringBuilder commaSepValueBuilder;
    /**
     * Static and assigned in onCreate. Click handlers and the language switch use it, so it must
     * be set before they run.
     */
    static SharedPreferences preferences;
    public static String PREFS_NAME = "settings";
    private String userChoosenTask,exp_date,trail_date;
    /**
     * Number of users in the last user-list response. Adding a user is refused once it reaches 3,
     * and it stays 0 until a user list has loaded.
     */
    int count = 0;
    Button btnclear,btnadduser;
    /**
     * Last line of the profile-photo upload response, read by UploaderAsynPhoto.onPostExecute.
     */
    String resvalue="";
    Date date1 = null,date2 = null;
    AlertDialog feedbackDialog;
    Dialog dialog;
    String versionName;
    /**
     * Where the camera is told to write the picture. It is set before the capture intent is sent
     * and read back when request code 1 returns.
     */
    Uri uriimage;
    String ad_privacy = "http://www.company.example/html/policy.html";
    String ad_terms = "http://www.company.example/html/terms.html";
    /**
     * Passed to SendMail to tell the two mail dialogs apart: "B" for feedback and "A" for a
     * problem report.
     */
    String feedbackuser = "",fromwhere="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admindash);

        Log.d("DEV ONCREAT", "1");

        // Set true when the screen is created and false again in onPause.
        SAPE.isopen = true;

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_notif);
        recyclerView2 = (RecyclerView) findViewById(R.id.recycler_view_user);
        lay1 = (LinearLayout) findViewById(R.id.lay1);
        lay2 = (LinearLayout) findViewById(R.id.lay2);
        userlay = (FrameLayout) findViewById(R.id.userlay);
        notiflay = (RelativeLayout) findViewById(R.id.notiflay);
        relnew = (RelativeLayout) findViewById(R.id.relnew);
        txtmsgnew = (TextView) findViewById(R.id.txtmsgnew);
        txtuser = (TextView) findViewById(R.id.txtuser);
        txtadmin = (TextView) findViewById(R.id.txtadmin);
        btnclear = (Button) findViewById(R.id.clrbtn);
        btnadduser = (Button) findViewById(R.id.adduserbtn);
        btnclear.setTransformationMethod(null);

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        // The admin's id, picture, name and role come from the private "settings" preferences into
        // SAPE statics. A missing key gives an empty string, not null.
        preferences = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SAPE.admin_id = preferences.getString("aid", "");
        SAPE.admin_pic = preferences.getString("admin_pic", "");
        SAPE.admin_name = preferences.getString("a_name","");
        SAPE.admin_role = preferences.getString("admin_role","");


        Log.e("adminboard",SAPE.admin_id);

        // The language code is stored both here and in SAPE.lang. Some code reads one and some the
        // other, so both must change together.
        lang = preferences.getString("lang", "");
        SAPE.lang =lang;



        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        amminname = SAPE.admin_name;
        adminprofile = SAPE.admin_pic;



        // String.matches needs the whole value to match, so only exactly "P" turns on Portuguese.
        // Empty or any other value keeps the English defaults.
        if(lang.matches("P")){
            txtadmin.setText("Notificações");
            txtuser.setText("Usuário");
            btnclear.setText("Limpar Notificações Atendidas");
            errorMessage = "Algo deu errado";
            noImageMessage = "Nenhuma imagem selecionada";
            photoDialogTitle = "Escolher Foto";
            libraryOption = "Escolha da Biblioteca";
            captureOption = "Capturar Imagem";
            cancelOption = "Cancelar";
            btnadduser.setBackgroundResource(R.drawable.add_p);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);

        // The toggle ties the toolbar's navigation icon to the drawer. syncState puts the icon in
        // step with the drawer's current open or closed state.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);



        // The drawer header is the first header view, and it shows the admin's name, email and
        // round picture.
        View headerView = navigationView.getHeaderView(0);
        TextView name = (TextView) headerView.findViewById(R.id.nav_Accountname);
        TextView email = (TextView) headerView.findViewById(R.id.nav_email);

        CircleImageView userimg = (CircleImageView) headerView.findViewById(R.id.nav_profile_image);
        // The header picture is loaded only when a path is stored, so a new admin with no picture
        // keeps the layout's default image.
        if (!adminprofile.isEmpty()) {
            Picasso.with(AdminDashboard.this).load(adminprofile).transform(new CircleTransform()).into(userimg);
        }

        name.setText(amminname);
        email.setText(SAPE.adminemail);

        // In Portuguese the policy and terms pages switch to Portuguese versions, and every drawer
        // item gets a Portuguese title. This is why the legal-page branches read ad_privacy and
        // ad_terms rather than fixed values.
        if(lang.matches("P")){
            ad_privacy = "http://www.company.example/html/politica.html";
            ad_terms = "http://www.company.example/html/termos.html";
            Menu nav_Menu = navigationView.getMenu();

            nav_Menu.findItem(R.id.admin_editprofile).setTitle("Alterar Perfil");
            nav_Menu.findItem(R.id.admin_Settings).setTitle("Configuacoes");
            nav_Menu.findItem(R.id.admin_adduser).setTitle("Adicionar Usuarios");
            nav_Menu.findItem(R.id.admin_userlist).setTitle("Usuários");
            nav_Menu.findItem(R.id.admin_send_message).setTitle("Enviar Mensagem");
            nav_Menu.findItem(R.id.admin_report).setTitle("Relatar Problema");
            nav_Menu.findItem(R.id.admin_logout).setTitle("Sair");
            nav_Menu.findItem(R.id.admin_Legalinformation).setTitle("Informações Legais");
            nav_Menu.findItem(R.id.admin_policy).setTitle("Politica ");
            nav_Menu.findItem(R.id.admin_Terms).setTitle("Termos");

        }

        navigationView.setNavigationItemSelectedListener(this);


        // Today's date as year-month-day. getNotifications sends it as the date parameter, so the
        // notification tab asks only for this date as it was when the screen was created.
        formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());

        imgadmin = (ImageView) findViewById(R.id.imgadmin);
        logout = (ImageView) findViewById(R.id.logoutbtn);
        chnglang = (ImageView) findViewById(R.id.chnglang);
        adminName = (TextView) findViewById(R.id.adminName);
        adminrole= (TextView) findViewById(R.id.adminrole);

        // Any exception while filling the top bar, including one from loading the stored picture
        // path, is printed and setup goes on.
        try {
            adminName.setText(SAPE.admin_name);
            adminrole.setText(SAPE.admin_role);
        Picasso.with(AdminDashboard.this).load(SAPE.admin_pic).transform(new CircleTransform()).into(imgadmin);
    }catch (Exception ee){
        ee.printStackTrace();
    }
        imgadmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The labels are chosen again on every tap because the language switch can change
                // lang after onCreate. The dialog then always matches the current language.
                if (lang.matches("P")) {
                    errorMessage = "Algo deu errado";
                    noImageMessage = "Nenhuma imagem selecionada";
                    photoDialogTitle = "Escolher Foto";
                    libraryOption = "Escolha da Biblioteca";
                    captureOption = "Capturar Imagem";
                    cancelOption = "Cancelar";
                }else{
                    libraryOption = "Choose from Library";
                    captureOption = "Capture Image";
                    cancelOption = "Cancel";
                    photoDialogTitle = "Choose Photo";
                    errorMessage = "Something went wrong";
                    noImageMessage="No Image Selected";
                }

                // The three choices are told apart by comparing label text, so the library,
                // capture and cancel labels must stay different in each language.
                final CharSequence[] items = {libraryOption,
                        captureOption,
                        cancelOption};

                AlertDialog.Builder builder = new AlertDialog.Builder(AdminDashboard.this);
                builder.setTitle(photoDialogTitle);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // If Utility.checkPermission returns false, choosing library or capture
                        // does nothing. The user has to pick again after granting access.
                        boolean result = Utility.checkPermission(AdminDashboard.this);

                        if (items[item].equals(libraryOption)) {
                            userChoosenTask = libraryOption;
                            if (result) {
                                // The gallery result comes back to onActivityResult with request
                                // code 2, where the chosen content Uri is turned into a file path.
                                Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // request code 2: gallery pick
                                startActivityForResult(pickPhoto, 2);
                            }

                        } else if (items[item].equals(captureOption)) {
                            userChoosenTask = captureOption;
                            if (result) {
                                // Camera permission is checked first, then external storage. When
                                // either is missing, only the request is made and no capture
                                // starts, so the user must tap again once it is granted.
                                if (!marshMallowPermission.checkPermissionForCamera()) {
                                    marshMallowPermission.requestPermissionForCamera();
                                } else if (!marshMallowPermission.checkPermissionForExternalStorage()) {
                                    marshMallowPermission.requestPermissionForExternalStorage();
                                } else {

                                    // Captured photos go into a SAPE folder on the shared storage,
                                    // and the folder is created if it is not there yet.
                                    File sdcard = new File("/sdcard/SAPE/");
                                    if (!sdcard.exists()) {
                                        sdcard.mkdirs();
                                    }
                                    Calendar c = Calendar.getInstance();
                                    System.out.println("Current time => " + c.getTime());

                                    // This local formattedDate hides the field of the same name.
                                    // The file name is built to the minute, so two captures in the
                                    // same minute get the same name and the second writes over the
                                    // first.
                                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy_hh:mm");
                                    String formattedDate = df.format(c.getTime());

                                    String fname = "SAPE_" + formattedDate + ".jpg";
                                    File file = new File(sdcard, fname);
                                    uriimage = Uri.fromFile(file);
                                    // The camera writes the full picture to uriimage, and
                                    // onActivityResult reads its path back when request code 1
                                    // returns.
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriimage);
                                    // request code 1: camera capture
                                    startActivityForResult(cameraIntent, 1);
                                }

                            }
                        } else if (items[item].equals(cancelOption)) {
                            Toast.makeText(AdminDashboard.this,noImageMessage,Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.show();



            }
        });

        // count comes from the last user list load. At 3 or more only a toast shows; otherwise
        // AddUsers opens and this screen finishes, so coming back means a fresh onCreate.
        btnadduser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(count>= 3) {

                    if(SAPE.lang.equals("P")){
                        Toast toast = Toast.makeText(AdminDashboard.this, "Número máximo de pacientes atingido!", Toast.LENGTH_LONG);
                        toast.show();

                    }else {
                        Toast toast = Toast.makeText(AdminDashboard.this, "Maximum number of patients achieved!", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }else {
                    Intent intent = new Intent(AdminDashboard.this, AddUsers.class);
                    startActivity(intent);
                    finish();
                }

            }
        });

        // The button shows the flag of the language the user can switch to, not the current one.
        if(SAPE.lang.equals("P")){
            chnglang.setBackgroundResource(R.drawable.english);
        }else {
            chnglang.setBackgroundResource(R.drawable.portugies);
        }

        chnglang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switching from Portuguese to English stores the choice with commit before the
                // reload, updates SAPE.lang and lang, and changes the visible labels. The reload
                // sends the new language to the server, so the rows come back in English.
                if(SAPE.lang.equals("P")) {
                    chnglang.setBackgroundResource(R.drawable.portugies);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("lang","E");
                    editor.commit();
                    SAPE.lang = "E";
                    lang="E";

                    txtadmin.setText("Notifications");
                    txtuser.setText("Patients");
                    btnclear.setText("Clear Completed Notification");
                    errorMessage = "Something went wrong";

                    btnadduser.setBackgroundResource(R.drawable.add_user);

                    // The tab shown is reloaded and whichtab is set back to the value it already
                    // had. The tab itself does not change.
                    if(!whichtab){
                        new UploaderAsynNotification().execute();
                        whichtab = false;
                    }else {
                        new UploaderAsyn().execute();
                        whichtab = true;
                    }


                }else {
                    // Mirror of the branch above for English to Portuguese. Labels, the add-user
                    // picture and errorMessage change, and the open tab is reloaded with language
                    // "P".
                    chnglang.setBackgroundResource(R.drawable.english);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("lang","P");
                    editor.commit();
                    SAPE.lang = "P";
                    lang="P";

                    txtadmin.setText("Notificações");
                    txtuser.setText("Pacientes");
                    btnclear.setText("Limpar Notificações Atendidas");

                    errorMessage = "Algo deu errado";
                    btnadduser.setBackgroundResource(R.drawable.add_p);

                    if(!whichtab){
                        new UploaderAsynNotification().execute();
                        whichtab = false;
                    }else {
                        new UploaderAsyn().execute();
                        whichtab = true;
                    }

                }
            }
        });


        // Joins the msgid of every row with status "Y", adding a comma before each one after the
        // first. For example, statuses N,Y,Y with ids 4,7,9 give "7,9". With an empty list nothing
        // is sent. With no "Y" rows an empty value is still sent, and clearNotif then reports that
        // no completed notification was found.
        btnclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commaSepValueBuilder = new StringBuilder();
                if(listvalue.isEmpty() || listvalue.size() == 0){

                }else {

                    for (int i = 0; i < listvalue.size(); i++) {
                        if (listvalue.get(i).getStatus().equals("Y")) {
                            if (commaSepValueBuilder.length() > 0) {
                                commaSepValueBuilder.append(",");
                            }
                            commaSepValueBuilder.append(listvalue.get(i).msgid);
                        }

                    }
                    Log.d("DEV seprated string", commaSepValueBuilder.toString());
                    clearNotif();
                }

            }
        });

        // This image does not log out. It opens SettingPage with from set to "admin", and actual
        // logout goes through the drawer's AdminLogout task.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdminDashboard.this, SettingPage.class);
                intent.putExtra("from","admin");
                startActivity(intent);



            }
        });



        // Every intent that starts this screen must carry a non-null "from" extra, because equals
        // is called on it directly. The value "add" opens the users tab; any other value opens
        // notifications.
        String from = getIntent().getStringExtra("from");
        if(from.equals("add")){
            // The selected tab gets the dark background and white text, and the other tab gets
            // grey with dark text. The same colour pair appears in both tab click handlers.
            lay2.setBackgroundColor(Color.parseColor("#332C58"));
            lay1.setBackgroundColor(Color.parseColor("#DDDDDD"));
            txtuser.setTextColor(Color.parseColor("#FFFFFF"));
            txtadmin.setTextColor(Color.parseColor("#332C58"));




            new UploaderAsyn().execute();


            whichtab = true;
            btnclear.setVisibility(View.INVISIBLE);
            btnadduser.setVisibility(View.VISIBLE);
            userlay.setVisibility(View.VISIBLE);
            notiflay.setVisibility(View.GONE);

        }else {
            lay1.setBackgroundColor(Color.parseColor("#332C58"));
            lay2.setBackgroundColor(Color.parseColor("#DDDDDD"));
            txtadmin.setTextColor(Color.parseColor("#FFFFFF"));
            txtuser.setTextColor(Color.parseColor("#332C58"));


            new UploaderAsynNotification().execute();

            whichtab = false;
            btnclear.setVisibility(View.VISIBLE);
            btnadduser.setVisibility(View.INVISIBLE);
            userlay.setVisibility(View.GONE);
            notiflay.setVisibility(View.VISIBLE);

        }


        // The notifications tab click reloads notifications, marks whichtab false, shows the clear
        // button, hides the add-user button and swaps which list container is visible.
        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay1.setBackgroundColor(Color.parseColor("#332C58"));
                lay2.setBackgroundColor(Color.parseColor("#DDDDDD"));
                txtadmin.setTextColor(Color.parseColor("#FFFFFF"));
                txtuser.setTextColor(Color.parseColor("#332C58"));


                new UploaderAsynNotification().execute();
                whichtab = false;
                btnclear.setVisibility(View.VISIBLE);
                btnadduser.setVisibility(View.INVISIBLE);
                userlay.setVisibility(View.GONE);
                notiflay.setVisibility(View.VISIBLE);
            }
        });

        // The users tab click reloads users, marks whichtab true and shows the add-user button in
        // place of the clear button.
        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay2.setBackgroundColor(Color.parseColor("#332C58"));
                lay1.setBackgroundColor(Color.parseColor("#DDDDDD"));
                txtuser.setTextColor(Color.parseColor("#FFFFFF"));
                txtadmin.setTextColor(Color.parseColor("#332C58"));

                new UploaderAsyn().execute();

                whichtab = true;
                btnclear.setVisibility(View.INVISIBLE);
                btnadduser.setVisibility(View.VISIBLE);
                userlay.setVisibility(View.VISIBLE);
                notiflay.setVisibility(View.GONE);
            }
        });

        // versionName is read from this app's own package information.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = pInfo.versionName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("DEV ONRESUME", "1");
    }
    /**
     * Each drawer item starts its action, and the drawer then closes. Returning true marks the
     * item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        if (id == R.id.admin_editprofile) {

            Intent intent1 = new Intent(AdminDashboard.this, Update_Admin_profile.class);
            startActivity(intent1);


        } else if (id == R.id.admin_adduser) {
            // Opens AddUsers and finishes this screen. This path does not check count the way the
            // add-user button does.
            Intent intent1 = new Intent(AdminDashboard.this, AddUsers.class);
            startActivity(intent1);
            finish();

        } else if (id == R.id.admin_userlist) {
            // Only the user data reloads here. Tab colours, visibility and whichtab stay as they
            // are.
            new UploaderAsyn().execute();

        } else if (id == R.id.admin_send_message) {
            // Hides the soft keyboard, if a view has focus, before the dialog opens.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AdminDashboard.this);
            LayoutInflater inflater = this.getLayoutInflater();
            // The feedback and problem-report dialogs share the popfeed layout. Only hint, title,
            // button text and the fromwhere tag differ.
            View dialogView = inflater.inflate(R.layout.popfeed, null);
            dialogBuilder.setView(dialogView);

            final EditText edittxt = (EditText) dialogView.findViewById(R.id.edittxt);
            final Button btnfeed = (Button) dialogView.findViewById(R.id.btnsend);
            final TextView txtemail = (TextView) dialogView.findViewById(R.id.txtemail);
            if (SAPE.lang.matches("P")) {
                edittxt.setHint("Digite E-mail");
                txtemail.setText("Digite E-mail vinculado à sua conta.");
                btnfeed.setText("ENVIAR");
            }

            feedbackDialog = dialogBuilder.create();

            // These are the texts the feedback dialog finally shows, picked by SAPE.lang.
            if (SAPE.lang.matches("P")) {
                edittxt.setHint("Escreva.....");
                txtemail.setText("Forneça seus valiosos comentários.");
                btnfeed.setText("ENVIAR");

            } else {
                edittxt.setHint("Write.....");
                txtemail.setText("Please provide your valuable feedback.");
                btnfeed.setText("SEND");
            }
            btnfeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog closes before the text is checked, so empty input closes it and
                    // shows only a toast.
                    if (feedbackDialog.isShowing()) {

                        feedbackDialog.dismiss();
                    }
                    fromwhere = "B";
                    if (edittxt.getText().toString().isEmpty()) {

                        if (SAPE.lang.equals("P")) {
                            Toast toast = Toast.makeText(AdminDashboard.this, "O Comentários não deve estar vazio", Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            Toast toast = Toast.makeText(AdminDashboard.this, "Message should not be empty...", Toast.LENGTH_SHORT);
                            toast.show();
                        }

                    } else {
                        // The typed text goes both to feedbackuser and to the mail body.
                        feedbackuser = edittxt.getText().toString();
                        String subject = "User Feedback";
                        String body = edittxt.getText().toString();

                        String fromemail = "envio@company.example";
                        // Send the feedback to the admin mailbox
                        SendMail sm = new SendMail(AdminDashboard.this, fromemail, subject, body, SAPE.lang, fromwhere);
                        sm.execute();
                    }

                }
            });

            feedbackDialog.show();

        } else if (id == R.id.admin_report) {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AdminDashboard.this);
            LayoutInflater inflater = this.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.popfeed, null);
            dialogBuilder.setView(dialogView);

            final EditText edittxt = (EditText) dialogView.findViewById(R.id.edittxt);
            final Button btnfeed = (Button) dialogView.findViewById(R.id.btnsend);
            final TextView txtemail = (TextView) dialogView.findViewById(R.id.txtemail);
            // Problem-report texts are set once, for Portuguese or English, before the dialog is
            // built.
            if (SAPE.lang.matches("P")) {
                edittxt.setHint("Por favor, descreva o problema que você está enfrentando que a gente te ajuda.");
                txtemail.setText("Relatar Problema");
                btnfeed.setText("ENVIAR");
            }
            else {
                edittxt.setHint("Please describe the problem you are experiencing that you are struggling with.");
                txtemail.setText("Report Problem");
                btnfeed.setText("SEND");
            }
            feedbackDialog = dialogBuilder.create();

            btnfeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (feedbackDialog.isShowing()) {
                        feedbackDialog.dismiss();
                    }

                    fromwhere = "A";

                    if (edittxt.getText().toString().isEmpty()) {

                        if (SAPE.lang.equals("P")) {
                            Toast toast = Toast.makeText(AdminDashboard.this, "Relatório de Problema não deve estar vazio", Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            Toast toast = Toast.makeText(AdminDashboard.this, "Problem Report should not be empty...", Toast.LENGTH_SHORT);
                            toast.show();
                        }

                    } else {
                        feedbackuser = edittxt.getText().toString();
                        String subject = "User Report";
                        String body = edittxt.getText().toString();
                        String fromemail = "envio@company.example";
                        // Send the problem report to the admin mailbox
                        SendMail sm = new SendMail(AdminDashboard.this, fromemail, subject, body, SAPE.lang, fromwhere);
                        sm.execute();
                    }

                }
            });

            feedbackDialog.show();


        } else if (id == R.id.admin_policy){

            // Opens the policy page in an outside viewer. The address was chosen by language in
            // onCreate.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad_privacy));
            startActivity(browserIntent);

        }
        else if (id == R.id.admin_Terms){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad_terms));
            startActivity(browserIntent);

        }
        else if (id == R.id.admin_logout) {

            // AdminLogout calls the logout endpoint on a worker thread. Stored credentials are
            // cleared only after a non-empty reply.
            new AdminLogout().execute();

        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Called from UploaderAsynNotification.doInBackground, off the main thread. It builds a GET
     * query with adminID, today's date, fetch=1 and the current language, and does not URL-encode
     * them. Only the last line of the response is kept, so a reply of lines "x" and "{json}"
     * leaves "{json}" in resvalue2.
     */
    public void getNotifications() {
        FileUploader sh = null;
        String url = null;
        // Cleared first so a failed request leaves it empty, and onPostExecute then shows
        // errorMessage instead of parsing an old reply.
        resvalue2 = "";
        try {
            url = SAPE.api +"send_reciveMessage.php?"+"adminID="+SAPE.admin_id+"&date="+formattedDate+"&fetch=1"+"&language="+lang;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            sh = new FileUploader(url, "UTF-8");
            List<String> response = sh.finish();

            for (String ss : response) {
                System.out.println(ss);
                resvalue2 = ss;
            }

            System.out.println("dev line" + resvalue2);

        } catch (IOException ex) {
            // An I/O failure is only printed, and resvalue2 stays empty.
            System.err.println(ex);
        }
    }
    /**
     * Called from UploaderAsyn.doInBackground. It sends adminId and language as form fields to
     * userList.php and keeps the last response line in resvalue1. It reads SAPE.lang where
     * getNotifications reads lang; onCreate and the language switch keep the two equal.
     */
    public void getUsers() {
        FileUploader sh;
        String url = null;
        resvalue1 = "";
        Log.e("adid in fun",SAPE.admin_id);

        try {
            url = SAPE.api+"userList.php";


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            sh = new FileUploader(url, "UTF-8");
            sh.addFormField("adminId",SAPE.admin_id);
            sh.addFormField("language",SAPE.lang);

            Log.e("data aa gya", "problem1");


            List<String> response = sh.finish();

            for (String ss : response) {
                System.out.println(ss);
                resvalue1 = ss;
            }

            System.out.println("dev line"+resvalue1);

        } catch (IOException ex) {
            System.err.println(ex);
        }

    }
    /**
     * Sends the ids in commaSepValueBuilder to clearMessage.php. When status is "S", the
     * notifications are reloaded so the cleared rows disappear. The builder must be filled before
     * this call, because both the URL and the failure message depend on it.
     */
    public void clearNotif() {
        FetchData fetchData = new FetchData(AdminDashboard.this);
        fetchData.response = new FetchListener() {
            @Override
            public void fetchFinish(String output) {
                Log.d("output", output);
                try {
                    JSONObject response = new JSONObject(output);
                    if (response.getString("status").equals("S")) {

                        new UploaderAsynNotification().execute();

                    } else {

                        // An empty builder means no row had status "Y", so the failure is reported
                        // as "no complete notification" instead of the general error.
                        if(commaSepValueBuilder.length()==0) {

                            if (lang.matches("P")) {
                                noCompleteNotifMessage = "Nenhuma notificação completa encontrada.";
                            } else {
                                noCompleteNotifMessage = "No complete notification found.";
                            }
                            Toast toast = Toast.makeText(AdminDashboard.this, noCompleteNotifMessage, Toast.LENGTH_LONG);
                            toast.show();
                        }else {
                            Toast.makeText(AdminDashboard.this, errorMessage, Toast.LENGTH_LONG).show();
                        }

                    }
                } catch (Exception ex) {
                    // A reply that is not JSON or has no "status" is printed, with no message to
                    // the user.
                    ex.printStackTrace();
                }
            }
        };

        String url = SAPE.api + "clearMessage.php?" + "messgaeIDs=" + commaSepValueBuilder;
        fetchData.execute(url);
    }
    @Override
    public void onClickPositiveButton(DialogInterface dialog, int which) {
        // The positive answer closes the dialog and finishes the activity.
        dialog.dismiss();
        finish();
    }

    @Override
    public void onClickNegativeButton(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Back does not close the screen straight away. It opens a yes/no confirmation in the current
     * language, with this activity as the listener.
     */
    @Override
    public void onBackPressed() {
        String titleMessage = "Alert Exit";
        String bodyMessage = "Are you sure, you want to exit app?";
        String positiveButtonText = "Yes";
        String negativeButtonTex = "No";

        if(lang.matches("P")){
            titleMessage = "Alerta Saída";
            bodyMessage = "Tem certeza de que deseja sair do aplicativo?";
            positiveButtonText = "sim";
            negativeButtonTex = "Não";
        }
        CustomAlertDialog.getInstance().showConfirmDialog(titleMessage,bodyMessage,positiveButtonText,negativeButtonTex,AdminDashboard.this,0);
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Cleared on every pause, while onCreate is where it becomes true.
        SAPE.isopen = false;
    }


    /**
     * Binds notification rows. It keeps the list reference it was built with, so each load gives
     * it the newly built listvalue by creating a new adapter.
     */
    public class NotifAdapter extends RecyclerView.Adapter<NotifAdapter.MyViewHolder> {

        Context cnt;
        private List<ModelNotif> notifList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView username,msg,datetime,chckif;
            ImageView userimg,catimg,relnote;
            public RelativeLayout relcheck,relcheckd,viewmain;


            public MyViewHolder(View view) {
                super(view);
                username = (TextView) view.findViewById(R.id.username);
                userimg = (ImageView) view.findViewById(R.id.userimg);
                msg = (TextView) view.findViewById(R.id.msg);
                chckif = (TextView) view.findViewById(R.id.chckif);
                catimg = (ImageView) view.findViewById(R.id.imgcat);
                datetime = (TextView) view.findViewById(R.id.datetime);
                relcheck = (RelativeLayout) view.findViewById(R.id.relcheck);
                relcheckd = (RelativeLayout) view.findViewById(R.id.relcheckd);
                viewmain = (RelativeLayout) view.findViewById(R.id.viewmain);
                relnote = (ImageView) view.findViewById(R.id.imgnote);
            }
        }


        public NotifAdapter(List<ModelNotif> notifList,Context cnt) {
            this.notifList = notifList;
            this.cnt = cnt;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_notif, parent, false);

            return new MyViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            // Name and message are shown in upper case; the model keeps the original text for
            // MessageDetail.
            final ModelNotif notif = notifList.get(position);
            holder.username.setText(notif.username.toUpperCase());
            holder.msg.setText(notif.msg.toUpperCase());

            // Only exactly "E" gives the English label here. Any other value, including empty,
            // gives the Portuguese one.
            if(lang.matches("E")){
                holder.chckif.setText("Pending");
            }else {
                holder.chckif.setText("Pendente");
            }
            // The model holds time then date, because the loader joins received_time and
            // received_date with a space. The output puts day/month/year before the time. If
            // parsing fails, the view is not updated and keeps its previous text, which may come
            // from a recycled row.
            SimpleDateFormat input = new SimpleDateFormat("HH:mm:ss yyyy-MM-dd");
            SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            try {
                Date parsedDate = input.parse(notif.datetime);                 // parse input
                String datee = output.format(parsedDate);

                if (SAPE.lang.matches("E")) {
                    holder.datetime.setText("Created on: " + datee);
                } else {
                    holder.datetime.setText("Criado em: " + datee);
                }
            }catch (Exception e){
                Log.d("date time exc",e.toString());
            }

            Picasso.with(cnt)
                    .load(notif.userimg)
                    .into(holder.userimg);

            // Status "N" shows the control that marks a message done. Any other status shows the
            // done view, but the clear actions collect only "Y" rows.
            if(notif.getStatus().equals("N")){
                holder.relcheck.setVisibility(View.VISIBLE);
                holder.relcheckd.setVisibility(View.GONE);
            }else {
                holder.relcheck.setVisibility(View.GONE);
                holder.relcheckd.setVisibility(View.VISIBLE);
            }


            // The tap sends this row's msgid to setCheck, which reloads the list on success.
            holder.relcheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    setCheck(notif.msgid);
                }
            });

            holder.relnote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LayoutInflater li = LayoutInflater.from(AdminDashboard.this);
                    View promptsView = li.inflate(R.layout.customnote, null);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            AdminDashboard.this);

                    alertDialogBuilder.setView(promptsView);

                    final EditText userInput = (EditText) promptsView
                            .findViewById(R.id.editTextDialogUserInput);
                    TextView txt = (TextView) promptsView
                            .findViewById(R.id.textView1);

                    // The dialog opens with the note already saved on this message, so the user
                    // edits it rather than starting blank.
                    userInput.setText(notif.getNote());

                    String strpositive = "SET";
                    String strnegative = "CANCEL";

                    if(lang.matches("P")) {
                        strpositive = "DEFINIR";
                        strnegative = "CANCELAR";
                        txt.setText("Observações");
                    }


                    // set dialog message
                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton(strpositive,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // save the entered note for this message
                                            dialog.cancel();

                                            // Type "M" tells addnotes this note belongs to a
                                            // message, so the notification list reloads
                                            // afterwards.
                                            addnotes("M",notif.getMsgid(),userInput.getText().toString());


                                        }
                                    })
                            .setNegativeButton(strnegative,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                        }
                                    });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                }
            });

            // Passes every field of the row to MessageDetail, including the date as already
            // formatted on screen, and then finishes this screen.
            holder.viewmain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(cnt,MessageDetail.class);
                    Bundle extras = new Bundle();
                    extras.putString("name",notif.getUsername());
                    extras.putString("userimg",notif.getUserimg());
                    extras.putString("userid",notif.getUserId());
                    extras.putString("img",notif.getCatimg());
                    extras.putString("datet",holder.datetime.getText().toString());
                    extras.putString("msg",notif.getMsg());
                    extras.putString("msgid",notif.getMsgid());
                    extras.putString("note",notif.getNote());
                    extras.putString("catname",notif.getCatname());
                    extras.putString("status",notif.getStatus());
                    extras.putString("catid",notif.getCatId());
                    extras.putString("lat",notif.getLat());
                    extras.putString("long",notif.getLongi());

                    i.putExtras(extras);
                    cnt.startActivity(i);
                    finish();

                }
            });

        }

        @Override
        public int getItemCount() {
            return notifList.size();
        }

        /**
         * Sends only the message id to send_reciveMessage.php. A status of "S" reloads the
         * notifications so the row shows its new state; any other status shows errorMessage.
         */
        public void setCheck(String msgid) {
            FetchData fetchData = new FetchData(cnt);
            fetchData.response = new FetchListener() {
                @Override
                public void fetchFinish(String output) {
                    Log.d("output", output);
                    try {
                        JSONObject response = new JSONObject(output);
                        if (response.getString("status").equals("S")) {

                            new UploaderAsynNotification().execute();

                         } else {
                            Toast.makeText(cnt, errorMessage, Toast.LENGTH_LONG).show();

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            String url = SAPE.api + "send_reciveMessage.php?" + "msgId=" + msgid ;
            fetchData.execute(url);
        }


    }


    /**
     * Binds user rows from the list given at construction. cnt must be an Activity, because the
     * edit action casts it to finish the screen.
     */
    public class UserAdapter extends RecyclerView.Adapter<UserAdapter.MyViewHolder> {

        Context cnt;
        Dialog dialog;
        private List<ModelUsers> userList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView username,usertpye,datetime,txtedit;
            ImageView userimg,imgnote;
            public RelativeLayout edituser;


            public MyViewHolder(View view) {
                super(view);
                username = (TextView) view.findViewById(R.id.username);
                userimg = (ImageView) view.findViewById(R.id.userimg);
                usertpye = (TextView) view.findViewById(R.id.type);
                txtedit = (TextView) view.findViewById(R.id.txtedit);
                datetime = (TextView) view.findViewById(R.id.datetime);
                edituser = (RelativeLayout) view.findViewById(R.id.edituser);
                imgnote = (ImageView) view.findViewById(R.id.imgnote);
            }
        }


        public UserAdapter(List<ModelUsers> userList,Context cnt) {
            this.userList = userList;
            this.cnt = cnt;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_user, parent, false);

            return new MyViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final ModelUsers user = userList.get(position);
            holder.username.setText(user.username.toUpperCase());
            holder.usertpye.setText(user.usertype);

            // Only exactly "E" gives "Edit"; any other language value gives the Portuguese label.
            if(lang.matches("E")) {
                holder.txtedit.setText("Edit");
            }else {
                holder.txtedit.setText("Editar");
            }
            // usercreated holds the server's createdBy value with date and time, and only the
            // day/month/year part is shown. A parse failure is ignored and leaves the view's old
            // text.
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date parsedDate = input.parse(user.usercreated);                 // parse input
                String datee = output.format(parsedDate);

                if (lang.matches("E")) {
                    holder.datetime.setText("Created on: " + datee);
                } else {
                    holder.datetime.setText("Criado em: " + datee);
                }
            }catch (Exception e){

            }

            Log.d("image url ",user.userpic);

            try {
                // The picture is scaled to 70 by 70 pixels. Any exception from starting the load
                // is logged and the row still binds.
                Picasso.with(AdminDashboard.this).load(user.userpic).resize(70, 70).into(holder.userimg);
            }catch (Exception e){
                e.printStackTrace();
                Log.d("image load error",""+e);
            }

            // The "id" extra carries getUseremail, which the loader fills from the JSON "userName"
            // field. EditUser then opens and this screen finishes.
            holder.edituser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent in = new Intent(cnt,EditUser.class);
                    in.putExtra("image",user.getUserpic());
                    in.putExtra("id",user.getUseremail());
                    in.putExtra("name",user.getUsername());
                    in.putExtra("type",user.getUsertype());
                    in.putExtra("userid",user.getUserid());
                    in.putExtra("gender",user.getUsergender());
                    in.putExtra("details",user.getCommunityDetails());
                    cnt.startActivity(in);
                    ((Activity)cnt).finish();
                }
            });
            holder.imgnote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LayoutInflater li = LayoutInflater.from(cnt);
                    View promptsView = li.inflate(R.layout.customnote, null);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            cnt);

                    alertDialogBuilder.setView(promptsView);

                    final EditText userInput = (EditText) promptsView
                            .findViewById(R.id.editTextDialogUserInput);
                    TextView txt =(TextView) promptsView
                            .findViewById(R.id.textView1);
                    // Any exception while pre-filling the saved note is printed, and the dialog
                    // opens with an empty field.
                    try {
                        userInput.setText(user.getUsernote());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    String strpositive = "SET";
                    String strnegative = "CANCEL";

                    if(lang.matches("P")) {
                        strpositive = "DEFINIR";
                        strnegative = "CANCELAR";
                        txt.setText("Observações");
                    }

                    // set dialog message
                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton(strpositive,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // save the entered note for this user
                                            dialog.cancel();

                                            // Type "U" with the user id stores a user note, and
                                            // addnotes then reloads the user list.
                                            addnotes("U",user.getUserid(), userInput.getText().toString());

                                        }
                                    })
                            .setNegativeButton(strnegative,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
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

        @Override
        public int getItemCount() {
            return userList.size();
        }



    }

    /**
     * Shows a cancelable full-screen progress dialog, kept in the activity's dialog field, then
     * sends the note to updateNotes.php. The reply dismisses that dialog. On status "S", from "M"
     * reloads notifications and any other value reloads users.
     */
    public void addnotes(String from,String id, String note) {
        dialog = new Dialog(AdminDashboard.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progresss);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {

            }
        });
        dialog.show();

        FetchData fetchData = new FetchData(AdminDashboard.this);
        fetchData.response = new FetchListener() {
            @Override
            public void fetchFinish(String output) {
                dialog.dismiss();

                Log.d("output", output);
                try {
                    JSONObject response = new JSONObject(output);
                    if (response.getString("status").equals("S")) {

                        if(from.equals("M")) {
                            new UploaderAsynNotification().execute();
                        }else {
                            new UploaderAsyn().execute();
                        }

                    } else {

                        Toast toast = Toast.makeText(AdminDashboard.this, errorMessage, Toast.LENGTH_LONG);
                        toast.show();

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        try {
            // Only the note is URL-encoded as UTF-8, so "call back" becomes "call+back". from and
            // id go into the query unencoded. If building the URL throws, nothing is sent and the
            // progress dialog stays until the user cancels it.
            String url = SAPE.api + "updateNotes.php?" + "note_for=" + from
                    +"&note="+ URLEncoder.encode(note, "UTF-8")+ "&id=" + id;
            fetchData.execute(url);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Loads the user list. doInBackground calls getUsers and hands back nothing; the reply travels
     * through resvalue1, which onPostExecute parses on the main thread.
     */
    public class UploaderAsyn extends AsyncTask<String, Void, Object> {

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            // The progress dialog can be cancelled. Its cancel listener is empty, so cancelling
            // only hides it and the request still runs.
            dialog = new Dialog(AdminDashboard.this, android.R.style.Theme_Translucent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progresss);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {

                }
            });
            dialog.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            dialog.dismiss();

            // The list is replaced before the reply is checked, so an error leaves listusers empty
            // while the screen keeps showing the previous adapter.
            listusers = new ArrayList<>();
            if (TextUtils.isEmpty(resvalue1)) {
                Toast.makeText(AdminDashboard.this, errorMessage, Toast.LENGTH_LONG).show();
            } else {
                Log.d("result ", resvalue1);

                try {
                    JSONObject object = new JSONObject(resvalue1);
                    if (object.getString("status").equals("S")) {


                        JSONArray array = object.getJSONArray("userList");
                        // count is set from the array length before the rows are parsed. A later
                        // getString failure in the loop still leaves count updated, for the
                        // add-user limit.
                        count = array.length();
                        Log.d("count dev",""+count);
                        for (int i = 0; i < array.length(); i++) {
                            ModelUsers user = new ModelUsers();
                            JSONObject object1 = array.getJSONObject(i);
                            // The JSON "userName" goes into the email field, and "createdBy" into
                            // the creation date that the adapter parses.
                            user.setUseremail(object1.getString("userName"));
                            user.setUsername(object1.getString("fullname"));
                            user.setUsercreated(object1.getString("createdBy"));
                            user.setUsertype(object1.getString("userCommunityType"));
                            user.setCommunityDetails(object1.getString("usercommunitytypeDetail"));
                            user.setUserid(object1.getString("userId"));
                            user.setUserpic(object1.getString("profilePic"));
                            user.setUsernote(object1.getString("note"));
                            user.setUsergender(object1.getString("gender"));

                                Log.e("data", object1.getString("userName"));
                                Log.e("data", object1.getString("fullname"));
                                Log.e("data",object1.getString("createdBy"));
                                Log.e("data5",object1.getString("usercommunitytypeDetail"));

                                Log.e("data", object1.getString("userId"));
                                Log.e("data",object1.getString("profilePic"));
                                Log.e("data",object1.getString("gender"));


                                listusers.add(user);


                        }



                        // A new adapter and layout manager are attached on every successful load
                        // instead of updating the existing adapter.
                        userAdapter = new UserAdapter(listusers, AdminDashboard.this);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                        recyclerView2.setLayoutManager(layoutManager);
                        recyclerView2.setItemAnimator(new DefaultItemAnimator());
                        recyclerView2.setAdapter(userAdapter);
                        userAdapter.notifyDataSetChanged();

                    }else {

                        Toast toast = Toast.makeText(AdminDashboard.this, errorMessage, Toast.LENGTH_LONG);
                        toast.show();

                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(String... params) {
            // Runs on a worker thread. The result is the side effect on resvalue1, not the
            // returned null.
            getUsers();

            return null;
        }

    }

    /**
     * Loads today's notifications. doInBackground fills resvalue2 through getNotifications, and
     * onPostExecute rebuilds listvalue and the notification list.
     */
    public class UploaderAsynNotification extends  AsyncTask<String, Void, Object> {


        Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new Dialog(AdminDashboard.this, android.R.style.Theme_Translucent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progresss);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {

                }
            });
            dialog.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            try{
                dialog.dismiss();
                // listvalue is replaced before checking, so after any failure the clear action
                // sees an empty list and does nothing.
                listvalue=new ArrayList<>();
                if (TextUtils.isEmpty(resvalue2)) {
                    Toast.makeText(AdminDashboard.this, errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    Log.d("result ", resvalue2);

                    try {
                        JSONObject object = new JSONObject(resvalue2);
                        if (object.getString("status").equals("S")) {
                            JSONArray array = object.getJSONArray("messageData");
                            // No messages hides the clear button, and one or more shows it. The
                            // failure branches below also hide it.
                            if(array.length() == 0)
                                btnclear.setVisibility(View.GONE);
                            else
                                btnclear.setVisibility(View.VISIBLE);

                            for (int i = 0; i < array.length(); i++) {
                                ModelNotif notif = new ModelNotif();
                                JSONObject object1 = array.getJSONObject(i);
                                notif.setCatimg(object1.getString("categoryImage"));
                                notif.setUserimg(object1.getString("userImage"));
                                notif.setUserId(object1.getString("userID"));

                                notif.setMsg(object1.getString("message"));
                                notif.setMsgid(object1.getString("msgId"));
                                notif.setUsername(object1.getString("fullname"));
                                // Stores time then date separated by a space, matching the
                                // "HH:mm:ss yyyy-MM-dd" pattern NotifAdapter parses.
                                notif.setDatetime(object1.getString("received_time") + " " + object1.getString("received_date"));

                                notif.setStatus(object1.getString("status"));
                                notif.setNote(object1.getString("note"));

                                notif.setCatimg(object1.getString("categoryImage"));
                                notif.setCatname(object1.getString("categoryName"));
                                notif.setCatId(object1.getString("catID"));
                                notif.setLat(object1.getString("lat"));
                                notif.setLongi(object1.getString("long"));

                                listvalue.add(notif);

                            }

                            // A new adapter over the fresh listvalue replaces the old one, so the
                            // rows shown and the rows the clear action scans always come from the
                            // same load.
                            notifAdapter = new NotifAdapter(listvalue, AdminDashboard.this);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(notifAdapter);
                            notifAdapter.notifyDataSetChanged();

                        }else {
                            Toast toast = Toast.makeText(AdminDashboard.this, errorMessage, Toast.LENGTH_LONG);
                            toast.show();

                            btnclear.setVisibility(View.GONE);
                        }



                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that is not JSON or is missing a field hides the clear button,
                        // and the list already on screen stays.
                        btnclear.setVisibility(View.GONE);
                    }
                }
            }
            catch (IllegalArgumentException e)
            {
                // An IllegalArgumentException anywhere in the update is printed, and the rest of
                // the update is skipped.
                e.printStackTrace();
            }

        }

        @Override
        protected Object doInBackground(String... params) {
            getNotifications();

            return null;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // request code 1: camera capture
            if (requestCode == 1) {
                // Only RESULT_OK uploads. The camera wrote to uriimage, so its path becomes
                // imageUri. Cancel and any other result code both show noImageMessage.
                if (resultCode == RESULT_OK) {

                    Log.d("dev image",uriimage.getPath());

                    imageUri = uriimage.getPath();

                    new UploaderAsynPhoto().execute();

                }else if (resultCode == RESULT_CANCELED) {
                    Toast toast = Toast.makeText(AdminDashboard.this, noImageMessage, Toast.LENGTH_LONG);
                    toast.show();

                }else {
                    Toast toast = Toast.makeText(AdminDashboard.this, noImageMessage, Toast.LENGTH_LONG);
                    toast.show();

                }

            // request code 2: gallery pick
            } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
                // The gallery returns a content Uri. Its MediaStore DATA column gives the file
                // path that uploadFile opens. A null cursor or missing row throws and ends in the
                // errorMessage toast below.
                Uri uri = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                imageUri = cursor.getString(columnIndex);
                cursor.close();

                new UploaderAsynPhoto().execute();

            } else {

                // Reached for a gallery result that is not OK or has no data, and for any other
                // request code.
                Toast toast = Toast.makeText(AdminDashboard.this, noImageMessage, Toast.LENGTH_LONG);
                toast.show();

            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(AdminDashboard.this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Uploads the chosen profile photo. On status "S" it reads userdata.profilePic from the reply,
     * stores it in preferences and SAPE.admin_pic, and reloads the top-bar picture. An empty reply
     * changes nothing.
     */
    public class UploaderAsynPhoto extends AsyncTask<String, Void, Object> {

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new Dialog(AdminDashboard.this, android.R.style.Theme_Translucent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progresss);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {

                }
            });
            dialog.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            dialog.dismiss();
            if (TextUtils.isEmpty(resvalue)) {


            }
            else {

                Log.d("result ", resvalue);
                try {
                    JSONObject object = new JSONObject(resvalue);
                    Log.d("DEV ", resvalue);

                    if (object.getString("status").equals("S")) {

                        try {
                            JSONObject profileData = object.getJSONObject("userdata");


                        // The new picture path is committed to the same "settings" preferences
                        // that onCreate reads, so the next launch shows it.
                        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                        editor.putString("admin_pic", profileData.getString("profilePic"));
                        editor.commit();
                        SAPE.admin_pic = profileData.getString("profilePic");
                            Picasso.with(AdminDashboard.this).load(SAPE.admin_pic).transform(new CircleTransform()).into(imgadmin);
                        }catch (Exception e){
                            e.printStackTrace();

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
    /**
     * Runs on the upload task's worker thread. It sends adminId and either the file at imageUri as
     * a file part or, when imageUri is empty, an empty "file" form field. The last response line
     * goes into resvalue.
     */
    public void uploadFile() {
        FileUploader sh = null;
        String url = null;
        try {
            url = SAPE.api + "adminprofile.php";
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            sh = new FileUploader(url, "UTF-8");
            Log.d("dev",SAPE.admin_id);


            sh.addFormField("adminId", SAPE.admin_id);

            if(imageUri.isEmpty()){

                sh.addFormField("file","");
            }else {
                sh.addFilePart("file", new File(imageUri));

            }
            List<String> response = sh.finish();

            for (String ss : response) {
                System.out.println(ss);
                resvalue = ss;
            }
            System.out.println("dev line" + resvalue);
        } catch (IOException ex) {
            System.err.println(ex);
        }
    }

    /**
     * Touch handler that lets a view be dragged and treats a short press as a tap that starts the
     * add-user flow. The view's parent must be a FrameLayout, because new FrameLayout layout
     * parameters are set on each move.
     */
    public class MultiTouchListener implements View.OnTouchListener {

        /**
         * A press shorter than this many milliseconds counts as a tap. For example, down at 1000
         * and up at 1150 is 150, so a tap; up at 1250 is 250, so only a drag.
         */
        private static final int MAX_CLICK_DURATION = 200;
        private long startClickTime;
        public float mPrevX;
        public float mPrevY;
        public Activity mainActivity;


        public MultiTouchListener(Activity activity) {

            mainActivity = activity;

        }

        private boolean onTouchEvent(View view, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    Log.d("DEV", "DOWN");
                    // Records when the press began and where the finger touched inside the view,
                    // so a move can keep that point under the finger.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    mPrevX = event.getX();
                    mPrevY = event.getY();
                    return true;
                }

                case MotionEvent.ACTION_MOVE: {

                    final float x = event.getRawX();
                    final float y = event.getRawY();

                    // Left and top margins are raw screen position minus the touch offset. A touch
                    // 20 pixels into the view at raw x 300 gives a left margin of 280. Right and
                    // bottom margins are set to 0.
                    ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
                    mlp.setMargins((int) (x - mPrevX), (int) (y - mPrevY), 0, 0);
                    view.setLayoutParams(new FrameLayout.LayoutParams(mlp));

                    return true;
                }

                case MotionEvent.ACTION_UP: {


                    Log.d("DEV", "UP");
                    view.setVisibility(View.VISIBLE);
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;

                    if (clickDuration < MAX_CLICK_DURATION) {

                        Log.d("DEV", "IF");

                        // Same limit as the add-user button: 3 or more users shows a toast, and
                        // fewer opens AddUsers and finishes this screen.
                        if(count>= 3) {
                            if(SAPE.lang.equals("P")){
                                Toast toast = Toast.makeText(AdminDashboard.this, "Número máximo de pacientes atingido!", Toast.LENGTH_LONG);
                                toast.show();

                            }else {
                                Toast toast = Toast.makeText(AdminDashboard.this, "Maximum number of patients achieved!", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }else {
                            Intent intent = new Intent(AdminDashboard.this, AddUsers.class);
                            startActivity(intent);
                            finish();
                        }
                    }else {
                        Log.d("DEV", "ELSE");
                    }
                    break;
                }
                default:

                    break;
            }
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            return onTouchEvent(v, event);

        }
    }

    /**
     * Same drag and tap handling as MultiTouchListener, but a tap clears completed notifications
     * instead of opening AddUsers.
     */
    public class MultiTouchListener2 implements View.OnTouchListener {

        private static final int MAX_CLICK_DURATION = 200;
        private long startClickTime;
        public float mPrevX;
        public float mPrevY;
        public Activity mainActivity;


        public MultiTouchListener2(Activity activity) {

            mainActivity = activity;

        }

        private boolean onTouchEvent(View view, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    Log.d("DEV", "DOWN");
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    mPrevX = event.getX();
                    mPrevY = event.getY();
                    return true;
                }

                case MotionEvent.ACTION_MOVE: {

                    Log.d("DEV", "MOVE");

                    final float x = event.getRawX();
                    final float y = event.getRawY();

                    ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
                    mlp.setMargins((int) (x - mPrevX), (int) (y - mPrevY), 0, 0);
                    view.setLayoutParams(new FrameLayout.LayoutParams(mlp));

                    return true;
                }

                case MotionEvent.ACTION_UP: {


                    Log.d("DEV", "UP");
                    view.setVisibility(View.VISIBLE);
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;

                    if (clickDuration < MAX_CLICK_DURATION) {

                        Log.d("DEV", "IF");
                        // A comma follows each "Y" id unless that row is last in the list.
                        // Statuses Y,Y with ids 7,9 give "7,9", while Y,N give "7," with a
                        // trailing comma. clearNotif then sends the value as built.
                        commaSepValueBuilder = new StringBuilder();
                        if(listvalue.isEmpty() || listvalue.size() == 0){

                        }else {

                            for (int i = 0; i < listvalue.size(); i++) {
                                if (listvalue.get(i).getStatus().equals("Y")) {
                                    commaSepValueBuilder.append(listvalue.get(i).msgid);
                                    if (i != listvalue.size() - 1) {
                                        commaSepValueBuilder.append(",");
                                    }
                                }

                            }
                            Log.d("DEV seprated string", commaSepValueBuilder.toString());
                            clearNotif();
                        }


                    }else {
                        Log.d("DEV", "ELSE");
                    }
                    break;
                }
                default:

                    break;
            }
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            return onTouchEvent(v, event);

        }
    }


    /**
     * Fetches version.php and keeps its last response line in resvalue2, the same field
     * notification loads use. Unlike getNotifications, it does not clear the field first.
     */
    public void version() {
        FileUploader sh = null;
        String url = null;
        try {
            url = SAPE.api +"version.php";
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            sh = new FileUploader(url, "UTF-8");

            List<String> response = sh.finish();

            for (String ss : response) {
                System.out.println(ss);
                resvalue2 = ss;
            }

            System.out.println("dev line" + resvalue2);

        } catch (IOException ex) {
            System.err.println(ex);
        }
    }
    /**
     * Called from AdminLogout's worker thread. It clears resvalue2, requests admin/logout.php with
     * the admin id in the query, and keeps the last response line.
     */
    public void setalogout() {
        FileUploader sh = null;
        String url = null;
        resvalue2 = "";
        try {
            url = SAPE.api +"admin/logout.php?adminID="+SAPE.admin_id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            sh = new FileUploader(url, "UTF-8");

            List<String> response = sh.finish();

            for (String ss : response) {
                System.out.println(ss);
                resvalue2 = ss;
            }

            System.out.println("dev line" + resvalue2);

        } catch (IOException ex) {
            System.err.println(ex);
        }
    }

    /**
     * Logs out with no progress dialog. Whether logout goes ahead depends only on whether
     * setalogout left resvalue2 non-empty.
     */
    public class AdminLogout extends AsyncTask<String, Void, Object> {



        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Object result) {


            // An empty reply, such as after an I/O failure, does nothing, and the admin stays
            // signed in on this screen.
            if (TextUtils.isEmpty(resvalue2)) {

            } else {
                Log.d("result ", resvalue2);


                // Any non-empty reply, whatever its status, clears the stored admin id, name and
                // picture and the user type and id, both in preferences and in SAPE. The lang and
                // admin_role keys are left in place.
                SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                editor.putString("aid", "");
                editor.putString("a_name", "");
                editor.putString("admin_pic", "");
                editor.putString("utype", "");
                editor.putString("uid", "");
                editor.commit();

                SAPE.admin_id = "";
                SAPE.admin_name = "";
                SAPE.admin_pic = "";
                SAPE.usertype = "";
                SAPE.user_id = "";


                Intent intent = new Intent(AdminDashboard.this, MainActivity.class);
                intent.putExtra("lang",SAPE.lang);
                // MainActivity starts in a new task with the old task cleared, so Back cannot
                // return to admin screens. It receives the current language as the "lang" extra.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
        }

        @Override
        protected Object doInBackground(String... params) {
            setalogout();

            return null;
        }

    }



}
