/*
 * Shows the quiz topics as a three-column grid and opens a quiz for the tapped topic. onCreate
 * builds the toolbar and the grid, then starts a TopicLoadTask. Its doInBackground calls
 * queryTopics off the main thread, and its onPostExecute installs a MainAdapter back on the
 * main thread. A tap reads the category id and name from the tapped cell's views, launches
 * QuizActivity with them and asks the shared AppController to show an interstitial. onDestroy
 * cancels an unfinished load so its result never reaches views of a destroyed activity.
 */
package com.syvemex.learnbrazilian.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import androidx.appcompat.app.AppCompatActivity;
import codepro.MainAdapter;
import codepro.MainItem;
import codepro.PhraseDatabaseManager;

import com.syvemex.learnbrazilian.R;
import com.syvemex.learnbrazilian.customview.MyRecyclerView;
import com.syvemex.learnbrazilian.fragment.FragmentDrawer;
import com.syvemex.learnbrazilian.utils.AppController;

import java.util.ArrayList;

public class TestTopicActivity extends AppCompatActivity {

    public MainAdapter adapter;
    public PhraseDatabaseManager dbHelper;
    public MyRecyclerView recyclerView;

    public TopicLoadTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppController appController = AppController.getInstance();

        setContentView(R.layout.activity_test_topic);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbHelper = new PhraseDatabaseManager(this);
        recyclerView = (MyRecyclerView) findViewById(R.id.test_topic_recyclerview);
        recyclerView.setHasFixedSize(true);
        // Three columns, so for example seven topics lay out as rows of 3, 3 and 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addOnItemTouchListener(new FragmentDrawer.RecyclerTouchListener(this, recyclerView, new FragmentDrawer.RecyclerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Both extras come from the text shown in the tapped cell, so QuizActivity
                // receives the category id as a String, not as the int read by queryTopics.
                TextView tvCatId = (TextView) view.findViewById(R.id.tv_main_item_id);
                TextView tvCatName = (TextView) view.findViewById(R.id.tv_main_item_name);
                Intent intent = new Intent(TestTopicActivity.this, QuizActivity.class);
                intent.putExtra("category_name", tvCatName.getText().toString());
                intent.putExtra("category_id", tvCatId.getText().toString());
                TestTopicActivity.this.startActivity(intent);
                TestTopicActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                appController.showInterstitialIfLoaded();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        if (loadTask != null) {
            if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadTask.cancel(true);
            }
        }
        loadTask = new TopicLoadTask();
        loadTask.execute();
    }

    /**
     * Runs on the background thread, called from doInBackground. Walks the cursor from its first
     * row and turns each row's _id, english and thumbnail columns into one MainItem, keeping
     * cursor order. A null or empty cursor yields an empty list rather than null.
     */
    public final ArrayList<MainItem> queryTopics() {
        ArrayList<MainItem> topicList = new ArrayList<MainItem>();
        Cursor c = dbHelper.getCategories();
        // moveToFirst must succeed before the do-while, because the loop body reads the current
        // row before its first moveToNext.
        if (c != null && c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex("_id"));
                String title = c.getString(c.getColumnIndex("english"));
                String thumb = c.getString(c.getColumnIndex("thumbnail"));
                MainItem catItemQuiz = new MainItem(title, id, thumb);
                topicList.add(catItemQuiz);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return topicList;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onDestroy() {
        // cancel(true) makes AsyncTask skip onPostExecute, so no adapter is set on the
        // recyclerView of an activity that is being destroyed.
        if (loadTask != null) {
            if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadTask.cancel(true);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed so it plays the same slide-out
        // animation as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public class TopicLoadTask extends AsyncTask<Void, Void, ArrayList<MainItem>> {

        @Override
        public ArrayList<MainItem> doInBackground(Void... params) {
            return queryTopics();
        }

        @Override
        public void onPostExecute(ArrayList<MainItem> topicItems) {
            super.onPostExecute(topicItems);
            if (topicItems != null) {
                if (topicItems.size() > 0) {
                    adapter = new MainAdapter(TestTopicActivity.this, topicItems);
                    recyclerView.setAdapter(adapter);
                }
            }
        }
    }

}
