/*
 * Placeholder activity that shows the shared plain layout titled "Publish New Place" and does
 * nothing else.
 */
package com.zentezo.hbs;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PublishNewPlaceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_screen);
        ((TextView) findViewById(R.id.txtTitle)).setText("Publish New Place");
    }
}
