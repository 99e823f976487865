/*
 * Shows a list of phrases, either one category or the left-menu set. A background task queries the
 * database, decodes the English text and hands the items to PhraseAdapter. Clicking an item plays
 * its sound and expands that row's hidden panel, collapsing the previously opened one;
 * selectedPosition and selectedView track that choice. A search action swaps a SearchFragment into
 * the container, or passes a new query to the one already shown. The database helper is only
 * created when extras exist and is closed in onDestroy together with the task and the adapter.
 */
package com.syvemex.learnbrazilian.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import codepro.PhraseAdapter;
import codepro.PhraseDatabaseManager;
import codepro.QuestionItem;
import codepro.SearchFragment;

import com.syvemex.learnbrazilian.R;
import com.syvemex.learnbrazilian.customview.MyRecyclerView;
import com.syvemex.learnbrazilian.fragment.FragmentDrawer;
import com.syvemex.learnbrazilian.utils.AppController;
import com.syvemex.learnbrazilian.utils.DecodeUtil;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class DetailActivity extends AppCompatActivity implements FragmentDrawer.RecyclerClickListener {

    public static final String TAG = DetailActivity.class.getName();
    private MyRecyclerView recyclerView;
    private PhraseAdapter adapter;
    private PhraseDatabaseManager dbHelper;
    private DetailWordLoadTask loadTask;
    /**
     * -1 means no row is expanded. Any real position differs from it, so the first click always
     * expands a row.
     */
    private int selectedPosition = -1;
    /**
     * The rl_hide panel expanded last, which is collapsed when a different row is clicked.
     */
    private View selectedView = null;
    private String categoryId;
    /**
     * Read from the extras: -1 selects the category query, 0 the left-menu query, and any other
     * value yields no cursor. A missing key reads as 0.
     */
    private int startFrom;
    private AppController appController;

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
        setContentView(R.layout.activity_detail);

        //Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);
        //Set up toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //Set up display of actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Init recycler view
        recyclerView = (MyRecyclerView) findViewById(R.id.detail_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnItemTouchListener(new FragmentDrawer.RecyclerTouchListener(this, recyclerView, this));

        // Loading only starts when extras are present. Without them dbHelper stays null, which
        // onDestroy checks for.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            categoryId = extras.getString("category_id");
            startFrom = extras.getInt("start_from_lef_menu");
            String category_name = extras.getString("category_name");
            //Set Actionbar title: topic name.
            getSupportActionBar().setTitle(category_name);

            //Get list words from database
            dbHelper = new PhraseDatabaseManager(this);
            //Close loadTask if it's running
            if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadTask.cancel(true);
            }
            loadTask = new DetailWordLoadTask();
            loadTask.execute();
        }

        appController = AppController.getInstance();

        //Set up banner ads
        AdView mAdView = (AdView) findViewById(R.id.adView_detail);
        // The banner ad view is handed to AppController to load.
        appController.loadBannerAd(this, mAdView);

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detail, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);

        if (searchItem != null) {
            final SearchView searchView = (SearchView) searchItem.getActionView();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                // For a non-empty query, an existing SearchFragment in container_body simply runs
                // the new search. Otherwise a new SearchFragment receives the query under
                // search_word through setArguments and replaces the list. It is added to the back stack so
                // that back returns to it. An empty query does nothing, and false is always
                // returned.
                @Override
                public boolean onQueryTextChange(String query) {
                    if (query.length() > 0) {

                        FragmentManager fragmentManager = getSupportFragmentManager();
                        Fragment fragment = fragmentManager.findFragmentById(R.id.container_body);
                        if (fragment instanceof SearchFragment) {

                            ((SearchFragment) fragment).filterList(query);
                        } else {
                            fragment = new SearchFragment();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            Bundle bundle = new Bundle();
                            bundle.putString("search_word", query);
                            fragment.setArguments(bundle);

                            transaction.replace(R.id.container_body, fragment);
                            transaction.addToBackStack(TAG);
                            transaction.commit();
                        }
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String newText) {
                    // Runs on submit: the view is iconified when it is not already, and the menu
                    // item's action view is then collapsed.
                    if (!searchView.isIconified()) {
                        searchView.setIconified(true);
                    }

                    searchItem.collapseActionView();
                    return false;
                }
            });

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Closes the database helper, cancels an unfinished load and releases the adapter before
        // the superclass teardown. A load still running keeps reading the database, so it closes
        // the helper itself in onCancelled once it has stopped.
        if (dbHelper != null && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            dbHelper.close();
        }
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        if (adapter != null) {
            adapter.releaseController();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The voice name already ends in _f from the load task. It is shown in a toast and then
        // played through AppController.
        QuestionItem word = adapter.filteredItems.get(position);
        String voice = word.getVoice().trim();
        Toast.makeText(this, voice, Toast.LENGTH_SHORT).show();

        //Play sound
        appController.playRawSound(this, voice);
        RelativeLayout hideLayout = (RelativeLayout) view.findViewById(R.id.rl_hide);
        // Clicking the row that is already expanded does nothing more. Any other row collapses the
        // previous one, slides open its own rl_hide layout and tells the adapter the new selected
        // position.
        if (selectedPosition != position) {
            if (selectedView != null) {
                appController.hideLayoutWithSlideUp(this, selectedView);
            }
            appController.showLayoutWithSlideDown(this, hideLayout);
            selectedPosition = position;
            if (adapter != null) {
                adapter.onItemSelected(position);
                adapter.notifyDataSetChanged();
            }
            selectedView = hideLayout;
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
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

    @Override
    public void onResume() {
        super.onResume();
    }

    public class DetailWordLoadTask extends AsyncTask<Void, Void, ArrayList<QuestionItem>> {

        @Override
        protected ArrayList<QuestionItem> doInBackground(Void... params) {
            //Get list words
            Cursor cursor = null;
            // startFrom -1 loads the category from categoryId, and 0 loads the left-menu phrases.
            // Any other value leaves cursor null, so the task returns null.
            if (startFrom != -1) {
                if (startFrom == 0) {
                    cursor = dbHelper.getFavoritePhrases();
                }
            } else {
                //Get list words from database by topic
                cursor = dbHelper.getPhrasesByCategory(categoryId);
            }
            //Get words and push to array
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<QuestionItem> words = new ArrayList<QuestionItem>();
                DecodeUtil decodeUtil = new DecodeUtil();
                //Get words
                do {
                    //Get properties of words
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String english = decodeUtil.decode(cursor.getString(cursor.getColumnIndex("english")));
                    String translation = cursor.getString(cursor.getColumnIndex("trans_n_female"));
                    // The suffix is appended to the stored voice name: stored "abc" becomes
                    // "abc_f", which onItemClick then plays.
                    String voice = cursor.getString(cursor.getColumnIndex("voice")) + "_f";

                    // The favorite value is read from the row and passed into the item.
                    int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));

                    //Init word
                    QuestionItem word = new QuestionItem(english, voice, translation, "", favorite, id);
                    words.add(word);
                } while (cursor.moveToNext());
                cursor.close();
                return words;
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
        }

        @Override
        protected void onCancelled(ArrayList<QuestionItem> result) {
            dbHelper.close();
        }

        @Override
        protected void onPostExecute(ArrayList<QuestionItem> result) {
            super.onPostExecute(result);
            // With a null or empty result no adapter is set and the list stays blank. The adapter
            // receives dbHelper, which onDestroy closes.
            if (result != null && result.size() > 0) {
                adapter = new PhraseAdapter(result, DetailActivity.this, dbHelper);
                recyclerView.setAdapter(adapter);
            }
        }

    }
}
