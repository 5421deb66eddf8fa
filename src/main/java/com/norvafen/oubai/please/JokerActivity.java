package com.norvafen.oubai.please;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The joker's screen, which a lost round hands over to. Back returns to the menu.
 */
public class JokerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joker);
    }

}
