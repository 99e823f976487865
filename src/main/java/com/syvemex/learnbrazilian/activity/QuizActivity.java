/*
 * Shows a three-tab test screen for one category: reading, listening and speaking test fragments
 * in a ViewPager with matching tabs. onCreate reads the category name and id from the launching
 * intent and uses the name as the toolbar title. It then calls setupViewPager, which gives the id
 * to each fragment as its "category_id" argument, and links the tabs to the pager. A banner ad is
 * loaded whether or not the intent was read.
 */
package com.syvemex.learnbrazilian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import codepro.QuizPagerAdapter;
import codepro.SpeakingTestFragment;
import codepro.TestListeningFragment;
import codepro.TestReadingFragment;

import com.syvemex.learnbrazilian.R;
import com.syvemex.learnbrazilian.utils.AppController;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

public class QuizActivity extends AppCompatActivity {
    public String categoryName;
    public String categoryId;

    /**
     * Tabs appear in the order of the addFragment calls: reading, listening, speaking. Each
     * fragment gets its own Bundle holding the same category id.
     */
    public final void setupViewPager(ViewPager viewPager) {
        QuizPagerAdapter adapter = new QuizPagerAdapter(getSupportFragmentManager());

        Fragment testReadingFragment = new TestReadingFragment();
        Bundle testReadingArgs = new Bundle();
        testReadingArgs.putString("category_id", categoryId);
        testReadingFragment.setArguments(testReadingArgs);
        adapter.addFragment(testReadingFragment, getString(R.string.item_nav_test_reading));
        // Test audio
        Fragment testAudioFragment = new TestListeningFragment();
        Bundle testAudioArgs = new Bundle();
        testAudioArgs.putString("category_id", categoryId);
        testAudioFragment.setArguments(testAudioArgs);
        adapter.addFragment(testAudioFragment, getString(R.string.item_nav_test_listening));

        // Test speaking
        Fragment testSpeakingFragment = new SpeakingTestFragment();
        Bundle testSpeakingArgs = new Bundle();
        testSpeakingArgs.putString("category_id", categoryId);
        testSpeakingFragment.setArguments(testSpeakingArgs);
        adapter.addFragment(testSpeakingFragment, getString(R.string.item_nav_test_speaking));

        viewPager.setAdapter(adapter);
        // A limit of 3 with only three pages keeps every fragment alive while tabs are switched,
        // so a test in progress is not rebuilt.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide-in used when MainActivity opened this screen.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_topic_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewPager viewPager = findViewById(R.id.viewpager);
        TabLayout tabs = findViewById(R.id.tabs);
        Intent intent = getIntent();
        // categoryId must be set before setupViewPager reads it, and the adapter must be attached
        // before setupWithViewPager, which takes the tab titles from it.
        if (intent != null){
            Bundle args = intent.getExtras();
            categoryName = args.getString("category_name");
            getSupportActionBar().setTitle(categoryName);
            categoryId = args.getString("category_id");
            setupViewPager(viewPager);
            tabs.setupWithViewPager(viewPager);
        }

        AdView adView = findViewById(R.id.adView_quiz);
        AppController.getInstance().loadBannerAd(this,adView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it closes the screen with the same
        // animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
