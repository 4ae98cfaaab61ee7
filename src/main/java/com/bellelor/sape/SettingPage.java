package com.bellelor.sape;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

public class SettingPage extends Activity {

    RadioButton radioeng, radiopor, radioshow, radiosend;
    TextView txttitle, txtlang, txtmode;
    Button btnsave;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        radioeng = (RadioButton) findViewById(R.id.radio_eng);
        radiopor = (RadioButton) findViewById(R.id.radio_por);
        radioshow = (RadioButton) findViewById(R.id.radio_show);
        radiosend = (RadioButton) findViewById(R.id.radio_send);
        txttitle = (TextView) findViewById(R.id.txttitle);
        txtlang = (TextView) findViewById(R.id.txtlang);
        txtmode = (TextView) findViewById(R.id.txtmode);
        btnsave = (Button) findViewById(R.id.btnsave);

        final String from = getIntent().getStringExtra("from");
        preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Saved values take precedence; the SAPE fields, loaded at start-up, fill in when nothing
        // is saved.
        String lang = preferences.getString("lang", SAPE.lang);
        String mode = preferences.getString("mode", SAPE.mode);

        // Any value other than exactly P counts as English, so only the Portuguese branch relabels
        // the screen and English keeps the layout's texts.
        if (lang.matches("P")) {
            radiopor.setChecked(true);
            txttitle.setText("Configurações");
            txtlang.setText("Idioma");
            txtmode.setText("Mensagens");
            radioshow.setText("Mostrar neste dispositivo");
            radiosend.setText("Enviar ao apoio");
            btnsave.setText("Salvar");
        } else {
            radioeng.setChecked(true);
        }
        if (mode.matches("I")) {
            radioshow.setChecked(true);
        } else {
            radiosend.setChecked(true);
        }

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the radio buttons checked at save time count: Portuguese with send gives P
                // and S.
                String newlang = radiopor.isChecked() ? "P" : "E";
                String newmode = radioshow.isChecked() ? "I" : "S";
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("lang", newlang);
                editor.putString("mode", newmode);
                // commit writes synchronously, so the new values are stored before the dashboard
                // is rebuilt.
                editor.commit();
                SAPE.lang = newlang;
                SAPE.mode = newmode;
                // Written this way round, a missing extra (null) simply skips the restart.
                if ("admin".equals(from)) {
                    // The carer's dashboard reads its language only when it is built.
                    Intent intent = new Intent(SettingPage.this, AdminDashboard.class);
                    intent.putExtra("from", "splash");
                    // CLEAR_TOP drops whatever sits above an existing dashboard in the task, this
                    // screen included, and the dashboard starts again with from set to splash.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // The screen closes whether or not the dashboard was restarted.
                finish();
            }
        });
    }
}
