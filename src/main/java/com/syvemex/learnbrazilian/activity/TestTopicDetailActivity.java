/*
 * Shows one topic's tests as three swipeable tabs. onCreate reads category_name and category_id
 * from the launching intent and puts the name in the toolbar. setupViewPager then creates the
 * Reading, Listening and Speaking fragments, each handed its own Bundle holding category_id.
 * tabLayout takes its tab titles from the pager adapter.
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
import com.google.android.material.tabs.TabLayout;

public class TestTopicDetailActivity extends AppCompatActivity {

    public String categoryId;
    public String categoryName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_topic_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        Intent intent = getIntent();
        // The extras are read only when an intent exists; without one the pager gets no adapter
        // and no tabs.
        if (intent != null) {
            categoryName = intent.getExtras().getString("category_name");
            getSupportActionBar().setTitle(categoryName);
            categoryId = intent.getExtras().getString("category_id");
            setupViewPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    public final void setupViewPager(ViewPager viewPager) {
        QuizPagerAdapter adapter = new QuizPagerAdapter(getSupportFragmentManager());
        Fragment fragment;
        Bundle bundle;
        // Tabs appear in the order fragments are added: reading, then listening, then speaking,
        // each titled by its string resource.
        fragment = new TestReadingFragment();
        // A fresh Bundle per fragment keeps each fragment's arguments separate.
        bundle = new Bundle();
        bundle.putString("category_id", categoryId);
        fragment.setArguments(bundle);
        adapter.addFragment(fragment, getString(R.string.item_nav_test_reading));
        fragment = new TestListeningFragment();
        bundle = new Bundle();
        bundle.putString("category_id", categoryId);
        fragment.setArguments(bundle);
        adapter.addFragment(fragment, getString(R.string.item_nav_test_listening));
        fragment = new SpeakingTestFragment();
        bundle = new Bundle();
        bundle.putString("category_id", categoryId);
        fragment.setArguments(bundle);
        adapter.addFragment(fragment, getString(R.string.item_nav_test_speaking));
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every page alive once created, so swiping between
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
