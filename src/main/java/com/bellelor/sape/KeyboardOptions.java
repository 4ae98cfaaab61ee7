/*
 * Shows a two-row menu with labels chosen by SAPE.lang, and opens KeyboardActivity or
 * KeyboardTherapy when the matching row is tapped.
 */
package com.bellelor.sape;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class KeyboardOptions extends Activity {

    TextView txt1,txt2;
    RelativeLayout lay1, lay2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.layout_keypad_options);
        txt1=(TextView)findViewById(R.id.txt1);
        txt2=(TextView)findViewById(R.id.txt2);
        lay2=(RelativeLayout)findViewById(R.id.lay2);
        lay1=(RelativeLayout)findViewById(R.id.lay1);


        // Only the value "P" selects the Portuguese labels, and any other value gets the English
        // ones; a null SAPE.lang throws here.
        if(SAPE.lang.equals("P")){
            txt1.setText("Libras");
            txt2.setText("Terapia");
        }else{
            txt1.setText("ASL - American Sign Language");
            txt2.setText("Therapy");
        }

        // Each tap starts the chosen activity on top of this one, so Back returns to this menu.
        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it=new Intent(KeyboardOptions.this,KeyboardActivity.class);
                startActivity(it);
            }
        });

        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it=new Intent(KeyboardOptions.this,KeyboardTherapy.class);
                startActivity(it);
            }
        });
    }

}
