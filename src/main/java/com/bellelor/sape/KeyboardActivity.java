/*
 * Builds its keys in code at start-up: 28 buttons, each holding in its tag the text it stands for.
 * One shared listener passes that tag to OnKeyevent, which edits the EditText at the cursor. The
 * speak button reads the whole text aloud. onInit sets US English, and speakOut switches to
 * Brazilian Portuguese just before speaking when SAPE.lang is "P". onDestroy releases the engine.
 */
package com.bellelor.sape;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Locale;

/**
 * The sign-language keyboard (ASL, or Libras in Portuguese): one sign key per letter plus space
 * and delete, typing at the cursor, and a speak button as in KeyboardTherapy.
 */
public class KeyboardActivity extends Activity implements TextToSpeech.OnInitListener {
    EditText edittxt;
    Button btnspeak;
    LinearLayout laykeys;
    TextToSpeech tts;
    /**
     * These are the two tags OnKeyevent tells apart: a space is inserted like a letter, while "-5"
     * is a marker that is never inserted.
     */
    public static final String CodeSpace = " ", CodeDelete = "-5";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyboard);
        edittxt = (EditText) findViewById(R.id.editsign);
        btnspeak = (Button) findViewById(R.id.btnspeak);
        laykeys = (LinearLayout) findViewById(R.id.signkeys);
        tts = new TextToSpeech(this, this);

        boolean por = SAPE.lang.equals("P");
        if (por) {
            btnspeak.setText("Falar");
        }

        View.OnClickListener keyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnKeyevent((String) v.getTag());
            }
        };
        // 26 letters, then space and delete, seven keys to a row
        LinearLayout row = null;
        // i % 7 == 0 at i = 0, 7, 14 and 21 starts a new row, so row is never null when a key is
        // added. The last row holds V to Z, then space and delete.
        for (int i = 0; i < 28; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(this);
                laykeys.addView(row);
            }
            Button key = new Button(this);
            if (i < 26) {
                key.setText(String.valueOf((char) ('A' + i)));
                key.setTag(String.valueOf((char) ('A' + i)));
            } else if (i == 26) {
                key.setText(por ? "ESPAÇO" : "SPACE");
                key.setTag(CodeSpace);
            } else {
                key.setText(por ? "APAGAR" : "DEL");
                key.setTag(CodeDelete);
            }
            key.setBackgroundResource(R.drawable.sign_key);
            key.setTextColor(Color.BLACK);
            key.setAllCaps(false);
            key.setOnClickListener(keyListener);
            // Width 0 with weight 1 gives each key an equal share of its row's width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(3, 3, 3, 3);
            row.addView(key, params);
        }

        btnspeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String messg = edittxt.getText().toString();
                if (!messg.isEmpty()) {
                    speakOut(messg);
                }
            }
        });
    }

    /**
     * Inserts the key's text at the cursor; delete removes the character before the cursor.
     */
    public void OnKeyevent(String keycode) {
        Editable editabletext = edittxt.getText();
        // getSelectionStart returns -1 when the field has no selection, so it is clamped to 0 and
        // the key goes to the start.
        int start = Math.max(edittxt.getSelectionStart(), 0);
        if (keycode.equals(CodeDelete)) {
            // At the start of the text there is nothing before the cursor, so delete does nothing.
            if (start > 0)
                editabletext.delete(start - 1, start);
        } else {
            editabletext.insert(start, keycode);
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "Language is not supported");
            }
        } else {
            Log.e("TTS", "Initilization Failed");
        }
    }

    private void speakOut(String s) {
        if (SAPE.lang.equals("P")) {
            // Only Portuguese is set here; otherwise the language stays as onInit left it.
            tts.setLanguage(new Locale("pt", "BR"));
        }
        tts.speak(s, TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    protected void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }
}
