package com.norvafen.oubai.please;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The start: a menu that opens the game, How to play and Share.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The page that GameActivity shows in its WebView when the banner ad fails to load.
     */
    public static String adLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adLink = getString(R.string.ad_link);

        openOnClick(R.id.startGame, GameActivity.class);
        openOnClick(R.id.howToPlay, HowToPlayActivity.class);
        openOnClick(R.id.share, ShareActivity.class);
    }

    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(MainActivity.this, screen));

            }
        });
    }

}
