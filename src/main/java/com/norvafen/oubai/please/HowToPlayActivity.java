/*
 * Shows the how-to-play layout and lets its text view scroll its own content.
 */
package com.norvafen.oubai.please;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class HowToPlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_play);

        TextView howToPlayTv = findViewById(R.id.howToPlayTv);
        // Without a movement method, a TextView does not scroll text longer than its height.
        howToPlayTv.setMovementMethod(new ScrollingMovementMethod());

    }

}
