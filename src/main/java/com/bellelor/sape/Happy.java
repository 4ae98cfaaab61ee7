/*
 * Fills its views once from the intent extras in onCreate. Speech waits for the TextToSpeech
 * engine: its onInit picks Brazilian Portuguese or US English, then speaks msg and replaces
 * anything already queued. onDestroy stops and releases the engine.
 */
package com.bellelor.sape;

import android.app.Activity;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Locale;

/**
 * Shows a message on this device (mode "I"): the "category" text, the "image" when there is one,
 * and speaks the "msg" text in the SAPE.lang language.
 */
public class Happy extends Activity implements TextToSpeech.OnInitListener {
    TextView txthappy;
    ImageView imghappy;
    TextToSpeech tts;
    String msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.happy);
        txthappy = (TextView) findViewById(R.id.txthappy);
        imghappy = (ImageView) findViewById(R.id.imghappy);

        txthappy.setText(getIntent().getStringExtra("category"));
        String image = getIntent().getStringExtra("image");
        // Picasso is called only with a non-empty address; otherwise the ImageView stays as the
        // layout set it.
        if (image != null && !image.isEmpty()) {
            Picasso.with(Happy.this).load(image).into(imghappy);
        }
        msg = getIntent().getStringExtra("msg");
        // msg is read before the engine is created because onInit arrives asynchronously and needs
        // it.
        tts = new TextToSpeech(this, this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            Locale locale = SAPE.lang.equals("P") ? new Locale("pt", "BR") : Locale.US;
            int result = tts.setLanguage(locale);
            // An unsupported language is only logged, and speaking is still attempted.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "Language is not supported");
            }
            if (msg != null && !msg.isEmpty()) {
                tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
            }
        } else {
            Log.e("TTS", "Initilization Failed");
        }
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
