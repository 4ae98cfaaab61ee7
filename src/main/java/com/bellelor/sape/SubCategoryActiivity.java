/*
 * Shows one level of a server-fed category grid and turns a tap on a leaf category into a message
 * that is either sent to the server or shown locally. On creation UploaderAsynData calls getdata
 * for the children of the category id in the "id" extra, parses the JSON into listary and binds it
 * to the grid through CatAdapter. Tapping an entry that has subcategories records its name in
 * SAPE.parentcat and opens this same screen for that id. Tapping a leaf under a pain parent first
 * asks for one of three levels and picks the matching sentence. Leaves either start Happy when
 * SAPE.mode is "I", or run UploaderAsynSendMessage1, which calls sendMessage off the main thread
 * and confirms success with a sound and a toast; fields such as msg, catid, resvalue1 and
 * resvalue2 carry data between these steps.
 */
package com.bellelor.sape;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCategoryActiivity extends Activity {
    /**
     * Category rows from the last successful fetch, in grid order, so the position passed to
     * onItemClick indexes straight into this list. It is replaced by a new list each time a fetch
     * returns data.
     */
    ArrayList<ModelCat> listary =new ArrayList<>();
    CatAdapter adapter;
    GridView gridView;
    /**
     * Holds only the last line of the category fetch response, written on the background thread by
     * getdata and read on the UI thread in UploaderAsynData.onPostExecute.
     */
    String resvalue1="";
    /**
     * Last line of the send response; sendMessage clears it first, so a failed request leaves it
     * empty and the success feedback is skipped.
     */
    String resvalue2="";
    /**
     * Text that sendMessage puts in the message parameter. A leaf tap sets it to the category
     * name, and the level dialog's positive button then overwrites it with the chosen sentence.
     */
    String msg="";
    /**
     * Id of the last tapped leaf, sent as catID by sendMessage; it is set before any dialog opens,
     * so a cancelled level dialog still leaves it updated.
     */
    String catid="";
    String catname="";
    /**
     * Formatted by sendMessage, so every message sent from this screen carries the date of
     * sending.
     */
    String formattedDate;
    /**
     * Captured by sendMessage with formattedDate, in 24-hour "HH:mm" form, e.g. 14:05.
     */
    String localTime;

    /**
     * Three sentences for the body part just tapped; index 0, 1 and 2 line up with the low, medium
     * and high entries of the level dialog.
     */
    ArrayList<String>items=new ArrayList<>();
    private double latitude=0.0;
    private double logitude=0.0;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    Location mLastLocation;
    /**
     * Sentence picked in the level dialog. Being a field, it keeps the last pick across dialogs,
     * so pressing the positive button without a pick sends whatever it held before.
     */
    String selectedItem="";



    private String latvalue;
    private String logvalue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subcat);
        // The click listener below reads listary at tap time, so it can be attached before any
        // data has arrived.
        gridView=findViewById(R.id.gridview);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards the tap until the fetch has filled listary; before that the grid has no
                // adapter data to tap.
                if (!listary.isEmpty()&(listary.size()>=1)){

                    // Subcategory "N" marks a leaf that produces a message; any other value is
                    // handled at the end of this listener as a drill-down into its children.
                    if (listary.get(position).subcat.equals("N")){
                        catid=listary.get(position).catid;
                          msg=listary.get(position).catname;

                        // Language "P" selects the Portuguese texts and the "DOR" pain parent;
                        // every other language value goes to the English branch with the "PAIN"
                        // parent.
                        if (SAPE.lang.equals("P")){

                            // SAPE.parentcat holds the name of the entry tapped on the previous
                            // screen, so this branch runs only on the screen opened from that pain
                            // entry.
                            if (SAPE.parentcat.equals("DOR")) {


                                // Each matching body-part name replaces items with a new
                                // three-sentence list; the names must match the server's
                                // categoryName text exactly, accents included.
                                if (msg.equals("NA BOCA")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UM LEVE DESCONFORTO NA BOCA");
                                    items.add("MINHA BOCA ESTÁ DOLORIDA");
                                    items.add("TENHO INTENSA DOR NA BOCA");

                                }else  if (msg.equals("NO PESCOÇO")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UMA PEQUENA DOR NO PESCOÇO");
                                    items.add("SINTO UMA DOR MODERADA NO PESCOÇO");
                                    items.add("SINTO DOR INTENSA NO PESCOÇO");

                                }else  if (msg.equals("NO NARIZ")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UMA LEVE DOR NO NARIZ");
                                    items.add("SINTO UM INCÔMODO NO NARIZ");
                                    items.add("SINTO MUITA DOR NO NARIZ");

                                }else  if (msg.equals("NO OMBRO")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UMA LEVE DOR NO OMBRO");
                                    items.add("SINTO UM INCÔMODO NO OMBRO");
                                    items.add("SINTO MUITA DOR NO OMBRO");

                                }else  if (msg.equals("NOS OLHOS")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UMA LEVE COCEIRA NOS OLHOS");
                                    items.add("SINTO COCEIRA MODERADA NOS OLHOS");
                                    items.add("SINTO MUITA COCEIRA NOS OLHOS");

                                }else  if (msg.equals("NOS ROSTO")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UMA LEVE DOR NO ROSTO");
                                    items.add("SINTO DOR NO ROSTO");
                                    items.add("SINTO MUITA DOR NO ROSTO");

                                }else  if (msg.equals("NO DEDO")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UMA LEVE DOR NO DEDO");
                                    items.add("SINTO DOR NO DEDO");
                                    items.add("SINTO MUITA DOR NO DEDO");

                                }else  if (msg.equals("NO ESTÔMAGO")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UMA LEVE DOR ESTÔMAGO");
                                    items.add("SINTO DOR NO ESTÔMAGO");
                                    items.add("SINTO MUITA DOR NO ESTÔMAGO");

                                }
                                else  if (msg.equals("NOS DENTES")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UMA LEVE DOR DE DENTE");
                                    items.add("SINTO DOR DE DENTE");
                                    items.add("SINTO MUITA DOR NO DENTE");

                                }
                                else  if (msg.equals("NAS MÃOS")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UMA LEVE DOR NAS MÃOS");
                                    items.add("SINTO DOR NAS MÃOS");
                                    items.add("SINTO MUITA DOR NAS MÃOS");

                                }

                                else  if (msg.equals("PRESSÃO ARTERIAL")) {
                                    items = new ArrayList<>();
                                    items.add("Por favor, verifique minha pressão");
                                    items.add("Por favor, verifique minha pressão");
                                    items.add("Por favor, verifique minha pressão");

                                }

                                else  if (msg.equals("NO BRAÇO")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UMA LEVE DOR NO BRAÇO");
                                    items.add("SINTO DOR NO BRAÇO");
                                    items.add("SINTO MUITA DOR NO BRAÇO");

                                }
                                else  if (msg.equals("NO PÉ")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UMA LEVE DOR NO PÉ");
                                    items.add("SINTO DOR NO PÉ");
                                    items.add("SINTO MUITA DOR NO PÉ");

                                }

                                else  if (msg.equals("NAS COSTAS")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UMA LEVE DOR NAS COSTAS");
                                    items.add("SINTO DOR NAS COSTAS");
                                    items.add("SINTO MUITA DOR NAS COSTAS");

                                }
                                else  if (msg.equals("NA TESTA")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UMA LEVE DOR NA TESTA");
                                    items.add("SINTO DOR NA TESTA");
                                    items.add("SINTO MUITA DOR NA TESTA");

                                }
                                else  if (msg.equals("NOS OSSOS")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UMA LEVE DOR NOS OSSOS");
                                    items.add("SINTO DOR NOS OSSOS");
                                    items.add("SINTO MUITA DOR NOS OSSOS");

                                }

                                else  if (msg.equals("NA CABEÇA")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UMA LEVE DOR DE CABEÇA");
                                    items.add("SINTO DOR DE CABEÇA");
                                    items.add("SINTO MUITA DOR DE CABEÇA");

                                }

                                else  if (msg.equals("NO JOELHO")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UMA LEVE DOR NO JOELHO");
                                    items.add("SINTO DOR NO JOELHO");
                                    items.add("SINTO MUITA DOR NO JOELHO");

                                }
                                else  if (msg.equals("NA PERNA")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UMA LEVE NA PERNA");
                                    items.add("SINTO DOR NA PERNA");
                                    items.add("SINTO MUITA NA PERNA");

                                }
                                else  if (msg.equals("NO OUVIDO")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UMA LEVE DOR DE OUVIDO");
                                    items.add("SINTO DOR DE OUVIDO");
                                    items.add("SINTO MUITA DOR NO OUVIDO");

                                }
                                else  if (msg.equals("NO COTOVELO")) {
                                    items = new ArrayList<>();
                                    items.add("SINTO UMA LEVE DOR NO COTOVELO");
                                    items.add("SINTO DOR NO COTOVELO");
                                    items.add("SINTO MUITA DOR NO COTOVELO");

                                }




                                // Level labels in the same order as items, so choosing "ALTO"
                                // (index 2) after tapping "NA CABEÇA" selects "SINTO MUITA DOR DE
                                // CABEÇA".
                                ArrayList<String> levels = new ArrayList<>();
                                levels.add("BAIXO");
                                levels.add("MÉDIO");
                                levels.add("ALTO");
                                Log.d("dee list",items.toString());

                                AlertDialog.Builder builder = new AlertDialog.Builder(SubCategoryActiivity.this);
                                builder.setTitle("Escolha nível de dor");


                                // The chosen level picks the sentence at the same index in items
                                builder.setSingleChoiceItems(levels.toArray(new String[levels.size()]), -1, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Runs on each radio tap and only stores the sentence;
                                        // nothing is shown or sent until the positive button is
                                        // pressed.
                                        selectedItem = items.get(which);

                                    }
                                });

                                builder.setPositiveButton("DEFINIR", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Replaces the category name with the chosen sentence, so
                                        // both the Happy screen and the server receive the full
                                        // sentence rather than the body-part name.
                                        msg=selectedItem;


                                        // String.matches needs the whole value to match the
                                        // pattern, so only a mode of exactly "I" shows the message
                                        // locally instead of sending it.
                                        if (SAPE.mode.matches("I")){
                                            Intent intent=new Intent(SubCategoryActiivity.this, Happy.class);
                                            // In the level flow the "category" and "msg" extras
                                            // both carry the chosen sentence, while the image
                                            // comes from the tapped row; position is the value
                                            // captured from onItemClick.
                                            String catname=msg;
                                            String img=listary.get(position).imgcat;

                                            intent.putExtra("category",catname);
                                            intent.putExtra("image",img);
                                            intent.putExtra("msg",catname);
                                            startActivity(intent);
                                        }
                                        else {
                                            // Sends msg and catid in the background; the task
                                            // reads these fields when it runs, so they must be set
                                            // before execute.
                                            new UploaderAsynSendMessage1().execute();
                                        }



                                    }
                                });

                                // Closing with cancel sends nothing, but msg and catid keep the
                                // values set by the tap.
                                builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                                AlertDialog dialog = builder.create();
                                dialog.show();


                            }
                            else {


                                // Outside the pain parent no dialog is shown. Happy receives the
                                // row's catMessage as "msg", while the send path posts msg, which
                                // here is still the category name.
                                if (SAPE.mode.matches("I")){
                                    Intent intent=new Intent(SubCategoryActiivity.this, Happy.class);
                                    String catname=listary.get(position).catname;
                                    String img=listary.get(position).imgcat;

                                    intent.putExtra("category",catname);
                                    intent.putExtra("image",img);
                                    intent.putExtra("msg",listary.get(position).getVoicemessage());
                                    startActivity(intent);
                                }
                                else {

                                    new UploaderAsynSendMessage1().execute();
                                }}
                        }
                        else {

                            // Mirrors the Portuguese branch with English names and sentences; this
                            // list also covers "CHEEKS" and "BONE", which the Portuguese list
                            // lacks.
                            if (SAPE.parentcat.equals("PAIN")) {


                                if (msg.equals("MOUTH")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A DISCOMFORT IN MY MOUTH");
                                    items.add("MY MOUTH IS ACHING");
                                    items.add("I HAVE INTENSE MOUTH PAIN");

                                }else  if (msg.equals("NECK")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL PAIN IN THE NECK");
                                    items.add("I FEEL A MODERATE PAIN IN THE NECK");
                                    items.add("I FEEL INTENSE NECK PAIN");

                                }else  if (msg.equals("NOSE")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL PAIN IN THE NOSE");
                                    items.add("I FEEL A MODERATE PAIN IN THE NOSE");
                                    items.add("I FEEL A LOT PAIN IN THE NOSE");

                                }else  if (msg.equals("SHOULDER")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL PAIN IN THE SHOULDER");
                                    items.add("I FEEL A MODERATE PAIN ON THE SHOULDER");
                                    items.add("I FEEL A LOT OF PAIN IN THE SHOULDER");

                                }else  if (msg.equals("EYES")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL ITCHY IN THE EYES");
                                    items.add("I FEEL MODERATE ITCHY IN EYES");
                                    items.add("I FEEL A LOT OF ITCHY IN THE EYES");

                                }else  if (msg.equals("FACE")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL PAIN IN THE FACE");
                                    items.add("I FELL A MODERATE PAIN IN THE FACE");
                                    items.add("I FEEL A LOT OF PAIN IN THE FACE");

                                }else  if (msg.equals("FINGER")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL PAIN IN THE FINGER");
                                    items.add("I FEEL A MODERATE PAIN IN THE FINGER");
                                    items.add("I FEEL A LOT OF PAIN IN THE FINGER");

                                }else  if (msg.equals("STOMACH")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL PAIN IN STOMACH");
                                    items.add("I FELL A MODERATE PAIN IN MY STOMACH");
                                    items.add("I FEEL A LOT OF PAIN IN MY STOMACH");

                                }
                                else  if (msg.equals("TEETH")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL TOOTHACHE");
                                    items.add("I FELL A MODERATE TOOTHACHE");
                                    items.add("I FEEL A LOT OF TOOTHACHE");

                                }
                                else  if (msg.equals("HAND")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL PAIN IN MY HANDS");
                                    items.add("I FELL A MODERATE PAIN IN MY HANDS");
                                    items.add("I FEEL A LOT OF PAIN IN MY HANDS");

                                }

                                else  if (msg.equals("PULSE")) {
                                    items = new ArrayList<>();
                                    items.add("I THINK MY BLOOD PRESSURE IS CHANGED. PLEASE MEASURE");
                                    items.add("I THINK MY BLOOD PRESSURE IS CHANGED. PLEASE MEASURE");
                                    items.add("I THINK MY BLOOD PRESSURE IS CHANGED. PLEASE MEASURE");

                                }

                                else  if (msg.equals("ARM")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALLPAIN IN THE ARM");
                                    items.add("I FELL A MODERATE PAIN IN THE ARM");
                                    items.add("I FEEL A LOT OF PAIN IN THE ARM");

                                }
                                else  if (msg.equals("FOOT")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL PAIN IN THE FOOT");
                                    items.add("I FELL A MODERATE PAIN IN THE FOOT");
                                    items.add("I FEEL A LOT OF PAIN IN THE FOOT");

                                }

                                else  if (msg.equals("BACK")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL PAIN IN THE BACK");
                                    items.add("I FELL A MODERATE PAIN IN THE BACK");
                                    items.add("I FEEL A LOT OF PAIN IN THE BACK");

                                }
                                else  if (msg.equals("BONES")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL PAIN IN THE BONES");
                                    items.add("I FELL A MODERATE PAIN IN THE BONES");
                                    items.add("I FEEL A LOT OF PAIN IN THE BONES");

                                }

                                else  if (msg.equals("HEAD")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL HEADACHE");
                                    items.add("I FELL A MODERATE HEADACHE");
                                    items.add("I FEEL A LOT OF HEADACHE");

                                }

                                else  if (msg.equals("FOREHEAD")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL HEADACHE IN THE FOREHEAD");
                                    items.add("I FELL A MODERATE HEADACHE IN THE FOREHEAD");
                                    items.add("I FEEL A LOT OF HEADACHE IN THE FOREHEAD");

                                }

                                else  if (msg.equals("KNEE")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL PAIN IN THE KNEE");
                                    items.add("I FELL A MODERATE PAIN IN THE KNEE");
                                    items.add("I FEEL A LOT OF PAIN IN THE KNEE");

                                }
                                else  if (msg.equals("LEG")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL PAIN IN THE LEG");
                                    items.add("I FELL A MODERATE PAIN IN THE LEG");
                                    items.add("I FEEL A LOT OF PAIN IN THE LEG");

                                }
                                else  if (msg.equals("EAR")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL EARACHE");
                                    items.add("I FELL A MODERATE EARACHE");
                                    items.add("I FEEL A LOT OF EARACHE");

                                }
                                else  if (msg.equals("CHEEKS")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL PAIN IN THE CHEEKS");
                                    items.add("I FELL A MODERATE PAIN IN THE CHEEKS");
                                    items.add("I FEEL A LOT OF PAIN IN THE CHEEKS");

                                }

                                else  if (msg.equals("ELBOW")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL PAIN IN THE ELBOW");
                                    items.add("I FELL A MODERATE PAIN IN THE ELBOW");
                                    items.add("I FEEL A LOT OF PAIN IN THE ELBOW");

                                }
                                else  if (msg.equals("BONE")) {
                                    items = new ArrayList<>();
                                    items.add("I FEEL A SMALL PAIN IN THE BONE");
                                    items.add("I FELL A MODERATE PAIN IN THE BONE");
                                    items.add("I FEEL A LOT OF PAIN IN THE BONE");

                                }
                                // Same index mapping as items: "HIGH" (index 2) after "HEAD"
                                // selects "I FEEL A LOT OF HEADACHE".
                                ArrayList<String> levels = new ArrayList<>();
                                levels.add("LOW");
                                levels.add("MEDIUM");
                                levels.add("HIGH");

                                AlertDialog.Builder builder = new AlertDialog.Builder(SubCategoryActiivity.this);
                                builder.setTitle("Select pain Level");


                                builder.setSingleChoiceItems(levels.toArray(new String[levels.size()]), -1, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        selectedItem = items.get(which);
                                    }
                                });

                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Same overwrite as the Portuguese positive button; the
                                        // log shows the exact text about to be shown or sent.
                                        msg=selectedItem;
                                        Log.d("MY MSG ",msg);


                                        if (SAPE.mode.matches("I")){
                                            Intent intent=new Intent(SubCategoryActiivity.this, Happy.class);
                                            String catname=msg;
                                            String img=listary.get(position).imgcat;

                                            intent.putExtra("category",catname);
                                            intent.putExtra("image",img);
                                            intent.putExtra("msg",msg);
                                            startActivity(intent);
                                        }
                                        else {

                                            new UploaderAsynSendMessage1().execute();
                                        }



                                    }
                                });

                                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                                AlertDialog dialog = builder.create();
                                dialog.show();

                            }
                            else {

                                // Plain English leaf: same split as the Portuguese plain leaf,
                                // showing catMessage locally or sending the category name.
                                if (SAPE.mode.matches("I")){
                                    Intent intent=new Intent(SubCategoryActiivity.this, Happy.class);
                                    String catname=listary.get(position).catname;
                                    String img=listary.get(position).imgcat;

                                    intent.putExtra("category",catname);
                                    intent.putExtra("image",img);
                                    intent.putExtra("msg",listary.get(position).getVoicemessage());
                                    startActivity(intent);
                                }
                                else {

                                    new UploaderAsynSendMessage1().execute();
                                }

                            }

                        }
                    }
                    else {
                        // Entries with subcategories set the parent name that the next screen
                        // compares with "DOR" or "PAIN", then open a new instance of this screen
                        // whose getdata uses the passed id as parantID.
                        SAPE.parentcat=listary.get(position).catname;
                        Intent intent=new Intent(SubCategoryActiivity.this,SubCategoryActiivity.class);
                        intent.putExtra("id",listary.get(position).catid);
                        startActivity(intent);
                    }

                }
            }
        });


        // Starts the category fetch as soon as the layout is set; the grid stays empty until
        // onPostExecute binds the adapter.
        new UploaderAsynData().execute();

    }


    /**
     * Fetches and displays this screen's categories. As an inner class it reads and writes the
     * activity's fields directly: doInBackground fills resvalue1 through getdata, and
     * onPostExecute parses it on the UI thread.
     */
    public class UploaderAsynData extends AsyncTask<String, Void, Object> {
        Dialog dialog;
        @Override
        protected void onPreExecute() {
            // A full-screen translucent dialog with the custom progress layout covers the grid
            // while the request runs.
            dialog = new Dialog(SubCategoryActiivity.this, android.R.style.Theme_Translucent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progresss);
            // Back can dismiss the progress view, but the empty cancel listener leaves the task
            // running, so the grid is still filled when the result arrives.
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {

                }
            });

            dialog.show();
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(String... params) {

            getdata();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The dialog is dismissed before any check, so it disappears even when the response is
            // empty or cannot be parsed.
            dialog.dismiss();
            // An empty value means getdata got no lines or hit an IOException; in that case
            // nothing is shown and the grid keeps its previous content.
            if (!TextUtils.isEmpty(resvalue1)) {
                Log.d("result ", resvalue1);
                listary =new ArrayList<>();

                try {
                    JSONObject object = new JSONObject(resvalue1);
                    // Only status "S" is treated as success; any other status shows a localized
                    // error toast.
                    String status = object.getString("status");
                    if (status.equals("S")){

                        JSONArray jsonArray=object.getJSONArray("catdata");
                        // Each entry must contain cateId, categoryName, catMessage, catImg and
                        // subcategory; a missing key throws JSONException and lands in the catch
                        // below, stopping the loop.
                        for (int i = 0; i < jsonArray.length(); i++) {
                        ModelCat m=new ModelCat();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                             m.setCatid(jsonObject.getString("cateId"));
                             m.setCatname(jsonObject.getString("categoryName"));
                             m.setMessage(jsonObject.getString("catMessage"));
                             m.setImgcat(jsonObject.getString("catImg"));
                             m.setSubcat(jsonObject.getString("subcategory"));
                             // The voice message is the same catMessage text as the message, and
                             // it is what the plain-leaf path passes to Happy.
                             m.setVoicemessage(jsonObject.getString("catMessage"));

                            listary.add(m);


                        }
                        // A new adapter is built on the new list each time, keeping grid positions
                        // and listary indices in step.
                        adapter=new CatAdapter(SubCategoryActiivity.this,listary);
                        gridView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();


                    } else {
                        // Unlike the click handler, this check uses "E": any language other than
                        // "E" gets the Portuguese text.
                        if (SAPE.lang.equals("E")){
                            Toast.makeText(SubCategoryActiivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                        }

                        else {
                            Toast.makeText(SubCategoryActiivity.this, "Algo deu errado", Toast.LENGTH_LONG).show();

                        }

}
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Builds the send request from msg, catid and SAPE's static ids and location, and leaves the
     * last response line in resvalue2. It runs on the AsyncTask's background thread and touches no
     * views.
     */
    public void sendMessage(){
        String url = null;
        // Cleared so that a failed request cannot leave the previous send's success response in
        // place.
        resvalue2 = "";
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => "+c.getTime());
        // Both stamps come from the same Calendar reading, so date and time always describe one
        // instant; the date is year-month-day joined by hyphens.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
         formattedDate = df.format(c.getTime());

        SimpleDateFormat localDateFormat = new SimpleDateFormat("HH:mm");
         localTime = localDateFormat.format(c.getTime());
        try {
                            // Only the message text is URL-encoded, turning spaces and accented
                            // letters into percent escapes; the other values are appended as they
                            // are. Latitude and longitude come from SAPE, not from this activity's
                            // own location fields.
                            url = SAPE.api+"send_reciveMessage.php?adminID="+SAPE.admin_id+"&userID="+SAPE.user_id
                                    +"&message="+URLEncoder.encode(msg, "UTF-8")+"&date="+formattedDate+"&time="+localTime+"&send=1&catID="
                                    +catid+"&language="+SAPE.lang+"&lat="+SAPE.latvalue+"&long="+SAPE.longvalue;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        List<String> response;
        try {
            // Each line of the response overwrites resvalue2, so only the final line is later
            // parsed as the JSON reply.
            response = new FileUploader(url,"UTF-8").finish();

            for (String line : response) {
                System.out.println(line);
                resvalue2=line;

            }
            System.out.println("deewa line"+resvalue2);
        } catch (IOException ex) {
            System.err.println(ex);

        }


    }

    /**
     * Requests the child categories and keeps the last response line in resvalue1; it is called
     * only from UploaderAsynData.doInBackground, off the main thread.
     */
    public void getdata(){

        String url = null;
        try {

            // parantID comes from the "id" extra that the drill-down sets; if the starting intent
            // has no such extra, getStringExtra returns null and the text "null" is appended.
            url = SAPE.api+"categories.php?fetchCategory=2&parantID="+getIntent().getStringExtra("id")+"&userid="+SAPE.user_id+"&language="+SAPE.lang;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        List<String> response;
        try {
            response = new FileUploader(url,"UTF-8").finish();

            for (String line : response) {
                System.out.println(line);
                // As in sendMessage, a multi-line response leaves only its final line for parsing.
                resvalue1=line;

            }
            System.out.println("deewa line"+resvalue1);
        } catch (IOException ex) {
            System.err.println(ex);

        }


    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the screen is finished and clears the parent name, so the screen returned to
        // does not open level dialogs for its leaves until another drill-down sets the name again.
        SAPE.parentcat="";

    }


    /**
     * Sends the current msg and catid in the background, then confirms success. A new instance is
     * created for every send, because an AsyncTask can be executed only once.
     */
    public class UploaderAsynSendMessage1 extends AsyncTask<String, Void, Object> {
        Dialog dialog;
        @Override
        protected void onPreExecute() {
            dialog = new Dialog(SubCategoryActiivity.this, android.R.style.Theme_Translucent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progresss);
            // Back can dismiss the spinner early; the send still completes and its result is still
            // handled.
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                }
            });

            dialog.show();
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(String... params) {

            // sendMessage reads msg and catid at this moment, so the values set by the tap or
            // dialog just before execute are the ones sent.
            sendMessage();

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The check avoids dismissing a dialog the user has already closed with back.
            if(dialog.isShowing()){
                dialog.dismiss();
            }

            if (!TextUtils.isEmpty(resvalue2)) {
                Log.d("result ", resvalue2);
                try {
                    JSONObject object = new JSONObject(resvalue2);
                    String status = object.getString("status");
                    // Only status "S" produces feedback; any other status or a parse error ends
                    // silently apart from the logged stack trace.
                    if (status.equals("S")){


                        try {
                            // The default notification sound plays as an audible confirmation; a
                            // failure here is caught on its own, so the toast below still appears.
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            r.play();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // A custom view gives the toast a green box with 20-pixel padding and red
                        // 15-size text.
                        LinearLayout layout = new LinearLayout(SubCategoryActiivity.this);
                        layout.setBackgroundColor(Color.GREEN);
                        layout.setPadding(20, 20, 20, 20);
                        TextView tv = new TextView(SubCategoryActiivity.this);

                        tv.setTextColor(Color.RED);
                        tv.setTextSize(15);

                        tv.setGravity(Gravity.CENTER_VERTICAL);

                        // "P" selects the Portuguese confirmation; every other language value gets
                        // the English text.
                        if (SAPE.lang.matches("P")){
                            tv.setText("mensagem enviada com sucesso");
                        }
                        else {
                            tv.setText("Message sent successfully");
                        }

                        layout.addView(tv);
                        Toast toast = new Toast(SubCategoryActiivity.this);
                        toast.setView(layout);
                        // Raises the toast 150 pixels above the bottom edge.
                        toast.setGravity(Gravity.BOTTOM, 0, 150);
                        toast.show();

                    }

                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Asks the user to turn on a location provider. The provider string is both the title and the
     * start of the message, e.g. "gps" yields "gps is not enabled! Want to enable location
     * service?".
     */
    public void showSettingsAlert(String provider) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SubCategoryActiivity.this);

        alertDialog.setTitle(provider);

        alertDialog.setMessage(provider + " is not enabled! Want to enable location service?");

        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                // Opens the system location settings screen; the dialog itself does not check
                // whether the user enabled anything.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; nothing else changes.
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

}
