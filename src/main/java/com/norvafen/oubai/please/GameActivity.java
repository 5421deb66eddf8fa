/*
 * Runs one game screen in which the player picks a line from a list screen, that line's clip
 * plays, and a reply clip follows while a random progress value moves toward 100 over a limited
 * number of tries. Control starts from the list result in resultOK, which chains completion
 * listeners on the two shared MediaPlayers. The end of the first clip takes a try and adds
 * progress. After a delay a reply is chosen, and the end of the reply either re-enables Repeat or,
 * once the tries are spent short of 100, plays a closing clip and moves to JokerActivity.
 * updateProgress ends the game in a win at 100. The fields tryCount, progress and returnedIndex
 * are shared by all these callbacks, and onDestroy nulls the players so pending handlers stop.
 */
package com.norvafen.oubai.please;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Random;

public class GameActivity extends AppCompatActivity{

    ImageView smallHeart;
    ImageView wonHeart;
    Button player;
    Button girl;
    TextView montherText;
    TextView girlText;
    TextView tries;
    Button repeat;
    /**
     * Plays the picked line, the closing clip and the winning clip; preparePlayer resets it before
     * each one.
     */
    MediaPlayer mPlayer;
    /**
     * Plays the reply after each picked line.
     */
    MediaPlayer mGirlPlayer;
    /**
     * Created only for index 25, which ends the game.
     */
    MediaPlayer mthugLife;
    ImageView thugLife;
    /**
     * Picks a random reply or closing clip number from 0 to 2.
     */
    Random rand;
    Resources resources;

    ProgressBar progressBar;

    /**
     * Request code that onActivityResult must see before it starts a round.
     */
    int PLAYER_LIST_RESULT = 100;
    /**
     * Builds the android.resource URIs in preparePlayer, so it has to name this app's package for
     * raw clips to be found.
     */
    String PACKAGENAME = "com.norvafen.oubai.please";
    /**
     * Tries left. Each end of the picked clip takes one, and reaching 0 or below with progress
     * under 100 loses the game.
     */
    int tryCount = 5;
    /**
     * Kept within 0 to 100 by clamping after each add.
     */
    int progress = 0;

    /**
     * -1 means nothing has been picked, and resultOK then does nothing. Otherwise it selects the
     * text, the "item" clip and any fixed reply.
     */
    int returnedIndex = -1;
    String latestFile = null;

    /**
     * montherList is indexed by returnedIndex. girlList is read at indices 0 to 8. callJocker
     * entries pair with the calljocker0 to calljocker2 clips through one shared random number.
     */
    String[] montherList;
    String[] girlList;
    String[] callJocker;


    /**
     * Loads the ad, binds views and starts the slide-in animations. It then creates both players
     * empty and wires the Player and Repeat buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        loadBannerAd();

        girlText = findViewById(R.id.girlText);
        montherText = findViewById(R.id.montherText);
        tries = findViewById(R.id.tries);
        player = findViewById(R.id.player);
        progressBar = findViewById(R.id.progressBar);
        smallHeart = findViewById(R.id.smallHeart);
        wonHeart = findViewById(R.id.wonHeart);
        girl = findViewById(R.id.girl);
        thugLife = findViewById(R.id.thugLife);
        repeat = findViewById(R.id.repeate);

        Animation animFromLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_left);
        Animation animFromRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_right);

        player.setAnimation(animFromLeft);
        girl.setAnimation(animFromRight);

        // Shows the progress bar and small heart 1750 ms after creation.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                progressBar.setVisibility(View.VISIBLE);
                smallHeart.setVisibility(View.VISIBLE);

            }
        }, 1750);

        resources = getResources();

        // Left without a data source; preparePlayer sets one before each play.
        mPlayer = new MediaPlayer();
        mGirlPlayer = new MediaPlayer();

        rand = new Random();

        montherList = getResources().getStringArray(R.array.MontherList);
        girlList = getResources().getStringArray(R.array.girl_list);
        callJocker = new String[] { "جوكر اين انت يا صديقي", "والان مع الجوكر وبعض الحكم", "شغل لاي لاي"};

        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The chosen index comes back through onActivityResult under PLAYER_LIST_RESULT.
                startActivityForResult(new Intent(GameActivity.this, MontherList.class), PLAYER_LIST_RESULT);

            }
        });

        // Repeat runs a whole round again for the same index, so it takes another try and adds
        // progress again.
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabled on each press; the reply's completion step enables it again.
                repeat.setEnabled(false);

                if(mPlayer == null || mGirlPlayer == null)
                    return;

                // replay only when neither player is currently playing
                if(!(mPlayer.isPlaying() | mGirlPlayer.isPlaying()))
                    resultOK();
            }
        });

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){

        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for this request code starts a round. A missing "index" extra gives
        // -1, which resultOK ignores.
        if(requestCode == PLAYER_LIST_RESULT && resultCode == RESULT_OK){
            returnedIndex = data.getIntExtra("index", -1);

            resultOK();
        }

    }

    /**
     * Plays the clip for returnedIndex and chains the rest of the round. Nothing happens when
     * returnedIndex is -1 or not below montherList's length.
     */
    private void resultOK(){

        if(returnedIndex != -1){

            if(returnedIndex < montherList.length) {

                girlText.setVisibility(View.GONE);
                montherText.setVisibility(View.VISIBLE);
                montherText.setText(montherList[returnedIndex]);
                // For example, index 7 gives "item7", loaded from res/raw.
                latestFile = "item" + returnedIndex;
                preparePlayer(mPlayer, latestFile);

                // mPlayer is null once onDestroy has run.
                if(mPlayer == null)
                    return;
                mPlayer.start();
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        // For example, 5 tries become 4 when the first clip ends.
                        tryCount--;

                        tries.setTextColor(Color.RED);

                        // For example, 90 plus 20 gives 110 and is clamped to 100, while 5 minus 8
                        // gives -3 and is clamped to 0.
                        progress += calcProgress();
                        if (progress < 0)
                            progress = 0;
                        else if (progress > 100)
                            progress = 100;

                        Log.i("Progress", progress + "");

                        // Waits 500 ms after the picked clip before the reply.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                // The screen was destroyed and its players released meanwhile.
                                if(mPlayer == null || mGirlPlayer == null)
                                    return;

                                // Index 25 ends the game. It shows the thugLife image, disables
                                // both buttons, switches to the sad images and plays the thuglife
                                // clip. It then returns before any reply, so no reply listener is
                                // set and Repeat stays disabled.
                                if (returnedIndex == 25) {

                                    thugLife.setVisibility(View.VISIBLE);

                                    Animation thugLifeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                                    thugLife.setAnimation(thugLifeAnim);

                                    player.setEnabled(false);
                                    repeat.setEnabled(false);
                                    girl.setBackgroundResource(R.drawable.girl_sad);
                                    smallHeart.setImageResource(R.drawable.broken_heart);

                                    // MediaPlayer.create returns null when it cannot create the
                                    // player, hence the check.
                                    mthugLife = MediaPlayer.create(GameActivity.this, R.raw.thuglife);
                                    if (mthugLife == null)
                                        return;
                                    mthugLife.start();

                                    return;
                                }

                                // Restores the tries text from red to gray with the new count.
                                tries.setTextColor(resources.getColor(R.color.darkGray));
                                tries.setText("عدد المحاولات : " + tryCount);

                                // Progress sits at exactly 100 after clamping. Reply 3 plays and
                                // updateProgress declares the win, so the usual reply choice is
                                // skipped.
                                if (progress == 100) {
                                    preparePlayer(mGirlPlayer, "girl3");

                                    if(mGirlPlayer != null) {
                                        girlText.setVisibility(View.VISIBLE);
                                        montherText.setVisibility(View.GONE);
                                        girlText.setText(girlList[3]);
                                        mGirlPlayer.start();

                                        updateProgress();
                                        return;
                                    }
                                }


                                // Some indices have a fixed reply: 0 gives girl0, 12 gives girl4,
                                // 18 gives girl5, 21, 26 and 27 give girl6, 22 gives girl7, and 19
                                // gives girl8. The text comes from girlList at the same number.
                                if (returnedIndex == 0) {
                                    preparePlayer(mGirlPlayer, "girl0");
                                    if(mGirlPlayer != null) {
                                        girlText.setVisibility(View.VISIBLE);
                                        montherText.setVisibility(View.GONE);
                                        girlText.setText(girlList[0]);
                                        mGirlPlayer.start();
                                    }
                                } else if (returnedIndex == 12) {
                                    preparePlayer(mGirlPlayer, "girl4");
                                    if(mGirlPlayer != null) {
                                        girlText.setVisibility(View.VISIBLE);
                                        montherText.setVisibility(View.GONE);
                                        girlText.setText(girlList[4]);
                                        mGirlPlayer.start();
                                    }
                                } else if (returnedIndex == 18) {
                                    preparePlayer(mGirlPlayer, "girl5");
                                    if(mGirlPlayer != null) {
                                        girlText.setVisibility(View.VISIBLE);
                                        montherText.setVisibility(View.GONE);
                                        girlText.setText(girlList[5]);
                                        mGirlPlayer.start();
                                    }
                                } else if (returnedIndex == 21 || returnedIndex == 26 || returnedIndex == 27) {
                                    preparePlayer(mGirlPlayer, "girl6");
                                    if(mGirlPlayer != null) {
                                        girlText.setVisibility(View.VISIBLE);
                                        montherText.setVisibility(View.GONE);
                                        girlText.setText(girlList[6]);
                                        mGirlPlayer.start();
                                    }
                                } else if (returnedIndex == 22) {
                                    preparePlayer(mGirlPlayer, "girl7");
                                    if(mGirlPlayer != null) {
                                        girlText.setVisibility(View.VISIBLE);
                                        montherText.setVisibility(View.GONE);
                                        girlText.setText(girlList[7]);
                                        mGirlPlayer.start();
                                    }
                                } else if (returnedIndex == 19) {
                                    preparePlayer(mGirlPlayer, "girl8");
                                    if(mGirlPlayer != null) {
                                        girlText.setVisibility(View.VISIBLE);
                                        montherText.setVisibility(View.GONE);
                                        girlText.setText(girlList[8]);
                                        mGirlPlayer.start();
                                    }
                                } else {

                                    // Any other index plays reply 0, 1 or 2 at random. The clip
                                    // name and the girlList entry share randNum, so the text
                                    // matches the audio.
                                    int randNum = rand.nextInt(3);

                                    preparePlayer(mGirlPlayer, "girl" + randNum);
                                    if(mGirlPlayer != null) {
                                        girlText.setVisibility(View.VISIBLE);
                                        montherText.setVisibility(View.GONE);
                                        girlText.setText(girlList[randNum]);
                                        mGirlPlayer.start();
                                    }
                                }

                                // Moves the bar to the new progress.
                                updateProgress();

                                // When the reply ends, a step 800 ms later re-enables Repeat and
                                // checks for a loss.
                                mGirlPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {

                                                repeat.setEnabled(true);

                                                // For example, when the fifth clip ends with
                                                // tryCount at 0 and progress at 80, the closing clip
                                                // plays. 500 ms after it ends, JokerActivity opens.
                                                if ((tryCount <= 0) && (progress < 100)) {
                                                    int randNum = rand.nextInt(3);

                                                    // Plays calljocker0, calljocker1 or calljocker2,
                                                    // shown with the callJocker text at the same number.
                                                    preparePlayer(mPlayer, "calljocker" + randNum);

                                                    if (mPlayer == null)
                                                        return;

                                                    montherText.setVisibility(View.VISIBLE);
                                                    girlText.setVisibility(View.GONE);
                                                    montherText.setText(callJocker[randNum]);

                                                    player.setEnabled(false);
                                                    repeat.setEnabled(false);
                                                    player.setBackgroundResource(R.drawable.montheer_sad);

                                                    // Set before start so the end of the closing clip is
                                                    // caught.
                                                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                        @Override
                                                        public void onCompletion(MediaPlayer mp) {

                                                            new Handler().postDelayed(new Runnable() {

                                                                @Override
                                                                public void run() {

                                                                    startActivity(new Intent(GameActivity.this, JokerActivity.class));
                                                                    // Finishing the screen leads to onDestroy, which
                                                                    // releases the players.
                                                                    finish();

                                                                }
                                                            }, 500);

                                                        }
                                                    });

                                                    mPlayer.start();
                                                }

                                            }
                                        }, 800);
                                    }
                                });

                            }
                        }, 500);
                    }
                });

            }
        }

    }

    /**
     * nextInt(24) gives 0 to 23, so add is 12 to 35. With a chance of one in four (both booleans
     * true), it is replaced by -8. A fresh Random is made on each call.
     */
    private int calcProgress(){

        Random random = new Random();

        int add = random.nextInt(24) + 12;
        if(random.nextBoolean() && random.nextBoolean())
            add = -8;

        Log.i("Progress", add + " will added.");

        return add;
    }

    /**
     * Resets the player, points it at res/raw/fileName and prepares it synchronously, so start can
     * follow at once. A null player or an empty or null name leaves things unchanged. Errors
     * appear as a short toast; nothing is thrown.
     */
    private void preparePlayer(MediaPlayer player, String fileName){

        if(player == null)
            return;

        if(fileName == null || fileName.equals(""))
            return;

        try {

            // setDataSource is only valid in the idle state, so a player that has already played
            // must be reset first.
            player.reset();

            player.setDataSource(this, Uri.parse("android.resource://" + PACKAGENAME + "/raw/" + fileName));
            player.prepare();

        }catch (Exception ex){
            Toast.makeText(this, "Error01:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Always sets the bar. It goes on to the win only when tryCount is at least 0 and progress is
     * at least 100: it shows the bouncing heart, plays "wining" and disables both buttons.
     */
    private void updateProgress(){

        progressBar.setProgress(progress);

        if((tryCount < 0) | (progress < 100))
            return;

        wonHeart.setVisibility(View.VISIBLE);
        Animation bounceAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        wonHeart.setAnimation(bounceAnim);

        preparePlayer(mPlayer, "wining");

        // Removes the round listeners so the end of the winning clip does not take a try or chain
        // the girl's reply, and the end of her reply does not enable Repeat again.
        mPlayer.setOnCompletionListener(null);
        mGirlPlayer.setOnCompletionListener(null);
        mPlayer.start();

        // Keeps a new round from starting after the win.
        player.setEnabled(false);
        repeat.setEnabled(false);

    }

    @Override
    public void onBackPressed() {
        // Stops any sounding clip right away, rather than leaving it playing until onDestroy
        // releases it.
        super.onBackPressed();

        stopAllPlayers();

    }

    /**
     * Stops only players that are currently playing. The players are released in onDestroy.
     */
    private void stopAllPlayers(){

        // Checks isPlaying first, because stop is not allowed on a player that was never prepared.
        if(mPlayer!=null && mPlayer.isPlaying())
            mPlayer.stop();

        if(mGirlPlayer!=null && mGirlPlayer.isPlaying())
            mGirlPlayer.stop();

        if(mthugLife!=null && mthugLife.isPlaying())
            mthugLife.stop();

    }

    /**
     * Releases the players however the screen is left. They are set to null so a round's pending
     * handler skips them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mPlayer!=null)
            mPlayer.release();
        mPlayer = null;

        if(mGirlPlayer!=null)
            mGirlPlayer.release();
        mGirlPlayer = null;

        if(mthugLife!=null)
            mthugLife.release();
        mthugLife = null;

    }

    /**
     * From API 23 on, returns true if write access to storage is granted. Otherwise it shows a
     * dialog whose button requests that permission with code 1991, and it returns false at once;
     * the answer arrives later through the activity's permission callback.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionHelper.checkPermission(GameActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                Log.v("Permission","Permission is granted");
                return true;

            }

            Log.v("Permission","Permission is revoked");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("يرجى منك قبول طلب الوصول للذاكرة لمشاركة هذا الملف");
            builder.setPositiveButton("حسناً", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    ActivityCompat.requestPermissions(GameActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1991);
                }
            });

            builder.show();

            return false;
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Permission","Permission is granted");
            return true;
        }
    }

    /**
     * Loads the banner ad. If loading fails, the banner is hidden and a WebView page from
     * MainActivity.adLink takes its place. The other callbacks do nothing.
     */
    private void loadBannerAd(){

        final AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("Pleae","onAdFailedToLoad");
                WebView myAdWebView = findViewById(R.id.myAdWebView);
                loadAdInWebView(myAdWebView, MainActivity.adLink);

                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Shows the WebView only when the device is online and the link is not empty. It enables
     * JavaScript, turns off the cache and makes the background transparent. Any exception hides
     * the view.
     */
    private void loadAdInWebView(WebView webView, String adLink){

        try {

            if (isOnline()) {

                webView.setVisibility(View.VISIBLE);

                if (webView == null || adLink == null || adLink.equals("")){
                    Log.i("loadAdInWebView", "Gone1");
                    webView.setVisibility(View.GONE);
                    return;
                }

                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.setBackgroundColor(Color.TRANSPARENT);

                // open clicked links outside the app
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                        // Returning true keeps the WebView from loading the link itself. A failure
                        // to open the browser is ignored.
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } catch (Exception ex) {
                        }
                        return true;
                    }

                });

                webView.loadUrl(adLink);
                Log.i("loadAdInWebView", "loadUrl: " + adLink);

                // block scrolling inside the ad
                webView.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View webView, MotionEvent motionEvent) {
                        // Events other than moves return false, so the WebView still gets taps and
                        // clicks reach shouldOverrideUrlLoading.
                        return (motionEvent.getAction() == MotionEvent.ACTION_MOVE);
                    }
                });

            } else {
                if(webView != null) {
                    Log.i("loadAdInWebView", "Gone2");
                    webView.setVisibility(View.GONE);
                }
            }
        }catch (Exception ex){
            if(webView != null) {
                Log.i("loadAdInWebView", "Gone3");
                webView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when an active network is connected or connecting. A null NetworkInfo means there is no
     * active network.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

}
