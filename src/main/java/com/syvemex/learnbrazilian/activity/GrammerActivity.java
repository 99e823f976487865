/*
 * Lists grammar topics and opens the chosen one. A background task reads ids and titles from the
 * database into GrammarItem objects for GrammarAdapter. A click listener on the list reads the id
 * and title back from the clicked row's text views. The chosen topic is shown by replacing
 * container_body with a GrammarDetailFragment on the back stack and setting the action bar title
 * to its name. The database helper lives from onCreate until onDestroy, where any unfinished load
 * is cancelled and the helper closed.
 */
package com.syvemex.learnbrazilian.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import codepro.GrammarAdapter;
import codepro.GrammarDetailFragment;
import codepro.GrammarItem;
import codepro.PhraseDatabaseManager;

import com.syvemex.learnbrazilian.R;
import com.syvemex.learnbrazilian.fragment.FragmentDrawer;

import java.util.ArrayList;

public class GrammerActivity extends AppCompatActivity {

    public static final String TAG = GrammerActivity.class.getName();
    private RecyclerView recyclerView;
    private GrammarAdapter adapter;
    private PhraseDatabaseManager dbHelper;
    private GrammarLoadTask loadTask;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the superclass back handling, so the slide-to-right animation applies to
        // this exit.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammer);
        //Set up toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //Set up display of actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created before the load task starts, because doInBackground queries it immediately.
        dbHelper = new PhraseDatabaseManager(this);

        recyclerView = (RecyclerView) findViewById(R.id.grammer_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.addOnItemTouchListener(new FragmentDrawer.RecyclerTouchListener(this, recyclerView, new FragmentDrawer.RecyclerClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Id and title come from the row's text views rather than from the adapter's list,
                // so the adapter must bind them into tv_item_grammer_id and tv_item_grammer_name.
                TextView textId = (TextView) v.findViewById(R.id.tv_item_grammer_id);
                TextView textName = (TextView) v.findViewById(R.id.tv_item_grammer_name);
                String grammerId = textId.getText().toString();
                String grammerTitle = textName.getText().toString();

                GrammarDetailFragment fragment = new GrammarDetailFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("grammer_id", grammerId);
                bundle.putString("grammer_title", grammerTitle);
                fragment.setArguments(bundle);

                // Added to the back stack under TAG, so back pops the detail fragment. Nothing
                // here sets the action bar title back after that pop.
                transaction.replace(R.id.container_body, fragment);
                transaction.addToBackStack(TAG);
                transaction.commit();
                getSupportActionBar().setTitle(grammerTitle);
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        }));

        //Close loadTask if it's running
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new GrammarLoadTask();
        loadTask.execute();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels an unfinished load, then closes the helper; the null check covers a helper that
        // was never created. A load still running keeps reading the database, so it closes the
        // helper itself in onCancelled once it has stopped.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        if (dbHelper != null && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            dbHelper.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public class GrammarLoadTask extends AsyncTask<Void, Void, ArrayList<GrammarItem>> {

        @Override
        protected ArrayList<GrammarItem> doInBackground(Void... params) {
            // Returns null for a null cursor or one with no rows, which onPostExecute treats as
            // nothing to show.
            Cursor cursor = dbHelper.getNptTitles();
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<GrammarItem> grammars = new ArrayList<GrammarItem>();

                do {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));

                    // Only the title and _id columns are read for each topic.
                    GrammarItem topicItem = new GrammarItem(title, id);
                    grammars.add(topicItem);

                } while (cursor.moveToNext());
                cursor.close();
                return grammars;
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
        }

        @Override
        protected void onCancelled(ArrayList<GrammarItem> result) {
            dbHelper.close();
        }

        @Override
        protected void onPostExecute(ArrayList<GrammarItem> result) {
            super.onPostExecute(result);
            // Runs on the main thread. The adapter is only set for a non-empty list, otherwise the
            // list stays blank.
            if (result != null && result.size() > 0) {
                adapter = new GrammarAdapter(GrammerActivity.this, result);
                recyclerView.setAdapter(adapter);
            }
        }

    }
}
