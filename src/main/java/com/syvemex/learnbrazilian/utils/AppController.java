/*
 * Application singleton that holds app-wide helpers. onCreate publishes the instance that
 * getInstance returns. All playback shares one MediaPlayer, so a new sound always ends the
 * previous one. It also runs the slide animations, checks connectivity, builds store and share
 * intents, and loads ads. The media player and the interstitial ad are the only state it keeps
 * between calls.
 */
package com.syvemex.learnbrazilian.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.syvemex.learnbrazilian.R;

/**
 * The application: plays the phrase sounds, slides the phrase rows' panels, tells whether a network
 * is up, opens the share and store links and hands the ads to the ad SDK.
 */
public class AppController extends Application {
    public static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";
    public static final String DEVELOPER_STORE = "market://search?q=pub:Syvemex";
    /**
     * Set in onCreate; it is null until the application has been created.
     */
    public static AppController instance;
    public MediaPlayer mediaPlayer;
    public InterstitialAd interstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppController getInstance() {
        return instance;
    }

    /**
     * Plays res/raw/name, stopping the sound played before.
     */
    public void playRawSound(Context context, String name) {
        // Releases the previous player first, so at most one sound plays and no old player is left
        // unreleased.
        stopSound();
        // Looks up the raw resource by name at run time, so "v001_f" resolves to R.raw.v001_f;
        // when create cannot prepare it and returns null, nothing plays.
        int resId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        mediaPlayer = MediaPlayer.create(context, resId);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void stopSound() {
        if (mediaPlayer != null) {
            // Release frees the player rather than just stopping it, and clearing the field makes
            // a second call do nothing.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void showLayoutWithSlideDown(Context context, View view) {
        // The view is made visible first so that the slide-down animation can be seen.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_down));
    }

    public void hideLayoutWithSlideUp(Context context, View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Returns false when there is no active network or it is not yet connected.
        return network != null && network.isConnected();
    }

    public void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The shared text is the store page link for this app's package.
        intent.putExtra(Intent.EXTRA_TEXT, STORE_LINK + getPackageName());
        activity.startActivity(Intent.createChooser(intent, getString(R.string.item_nav_share)));
    }

    public void openAppInStore() {
        openLink("market://details?id=" + getPackageName());
    }

    public void openDeveloperStore() {
        openLink(DEVELOPER_STORE);
    }

    public void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // This flag is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void setupInterstitialAd(String unitId) {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(unitId);
        // Loading runs in the background, and the ad can be shown only once it has finished.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitialIfLoaded() {
        // Does nothing when setupInterstitialAd was never called or the ad has not finished
        // loading.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public void loadBannerAd(Activity activity, AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }
}
