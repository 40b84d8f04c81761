/*
 * Displays a single TextView created in code, with no layout resource, as the entire content of
 * the activity; its text is a fixed string set in onCreate.
 */
package com.example.administrator.flashlight2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TaActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textView = new TextView(this);
        textView.setText("1111111111111");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Passing the view itself instead of a layout id makes it fill the content area.
        setContentView(textView);
    }
}
