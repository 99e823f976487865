/*
 * Shows the home screen: a three-column grid of phrase categories read from the phrase database, a
 * navigation drawer, and a search box in the toolbar. onCreate wires up the drawer, the grid and
 * its touch handler, then starts CategoryLoadTask. That task's doInBackground calls
 * loadCategories, and its onPostExecute attaches a MainAdapter on the main thread. Tapping a
 * category or a drawer entry starts another activity and then asks the shared AppController to
 * show an interstitial if one is loaded. Typing in the search view swaps a SearchFragment into
 * container_body, and collapsing the view pops it again through onBackPressed.
 */
package com.syvemex.learnbrazilian.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import codepro.MainAdapter;
import codepro.MainItem;
import androidx.core.view.MenuItemCompat;
import codepro.PhraseDatabaseManager;
import codepro.SearchFragment;

import com.syvemex.learnbrazilian.R;
import com.syvemex.learnbrazilian.customview.MyRecyclerView;
import com.syvemex.learnbrazilian.fragment.FragmentDrawer;
import com.syvemex.learnbrazilian.utils.AppController;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements FragmentDrawer.ItemClickListener  {
    /**
     * Used as the back-stack name when the search fragment is pushed.
     */
    public static final String TAG = MainActivity.class.getName();
    public DrawerLayout drawerLayout;
    public FragmentDrawer drawerFragment;
    
    /**
     * Stays null until a category load returns at least one row.
     */
    public MainAdapter adapter;
    /**
     * Held so onDestroy can cancel a load that is still running.
     */
    public CategoryLoadTask categoryLoadTask;
    public PhraseDatabaseManager dbHelper;
    public MyRecyclerView recyclerView;
    public Toolbar toolbar;
    /**
     * Assigned near the end of onCreate, after the click handlers are registered; only those
     * handlers read it, and they run after onCreate returns.
     */
    public AppController appController;

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, so back neither leaves the activity nor pops the search
        // fragment while the drawer is showing. The search collapse handler also goes through this
        // path.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Obtaining the instance starts analytics for this process; the returned object is not
        // kept.
        FirebaseAnalytics.getInstance(this);

        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);

        setSupportActionBar(toolbar);

        // The drawer fragment comes from the layout, so it already exists here; setClickListener
        // routes drawer taps to onItemClick at the end of this class.
        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setupDrawer(R.id.fragment_navigation_drawer, drawerLayout, toolbar);
        drawerFragment.setClickListener(this);

        dbHelper = new PhraseDatabaseManager(this);
        recyclerView = findViewById(R.id.main_recyclerview);
        recyclerView.setHasFixedSize(true);
        // The grid always has three columns, whatever the screen size.
        GridLayoutManager lLayoutTabletOrPhone = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(lLayoutTabletOrPhone);
        recyclerView.addOnItemTouchListener(new FragmentDrawer.RecyclerTouchListener(this, recyclerView, new FragmentDrawer.RecyclerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The id and name are read from the tapped cell's text views rather than from the
                // adapter's list, so both extras carry the text exactly as displayed.
                TextView tvId = view.findViewById(R.id.tv_main_item_id);
                TextView tvName = view.findViewById(R.id.tv_main_item_name);

                Intent intent = new Intent(MainActivity.this,DetailActivity.class);
                intent.putExtra("category_name", tvName.getText().toString());
                intent.putExtra("category_id",tvId.getText().toString());
                // -1 marks a launch from the grid; the drawer's favourites entry passes its
                // position, 0, under the same key.
                intent.putExtra("start_from_lef_menu", -1);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                appController.showInterstitialIfLoaded();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // Cancels any earlier load before replacing it, so only one task can set the adapter.
        if (categoryLoadTask != null && categoryLoadTask.getStatus() != AsyncTask.Status.FINISHED){
            categoryLoadTask.cancel(true);
        }
        categoryLoadTask = new CategoryLoadTask();
        categoryLoadTask.execute();

        appController = AppController.getInstance();
        // Prepares the interstitial once, using the ad unit id from resources, so later taps only
        // need to show it.
        appController.setupInterstitialAd(getString(R.string.interstitial_detail_uid));

        Button btnInstallNow = findViewById(R.id.btn_install_now);
        btnInstallNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a store listing through an ACTION_VIEW intent with a market URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.learnlanguages")));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // If the menu has no search item, the search wiring is skipped but the menu is still
        // shown.
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        if (myActionMenuItem != null) {
            final SearchView searchView = (SearchView) myActionMenuItem.getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Empty text is ignored, so clearing the query leaves the search fragment
                    // filtered by the last non-empty text.
                    if (newText.length() > 0){
                        FragmentManager fm = getSupportFragmentManager();
                        Fragment currentFragment = fm.findFragmentById(R.id.container_body);
                        // An existing search fragment is filtered in place, so typing does not
                        // push one fragment per keystroke.
                        if (currentFragment instanceof SearchFragment){
                            SearchFragment searchFragment = (SearchFragment) currentFragment;
                            searchFragment.filterList(newText);
                        }
                        else {
                            // On the first non-empty keystroke, a new fragment receives the query
                            // as its "search_word" argument. It replaces the body and goes on the
                            // back stack, so popping it brings back the previous content.
                            SearchFragment searchFragment = new SearchFragment();
                            FragmentTransaction tx= fm.beginTransaction();
                            Bundle bundle = new Bundle();
                            bundle.putString("search_word", newText);
                            searchFragment.setArguments(bundle);
                            tx.replace(R.id.container_body, searchFragment);
                            tx.addToBackStack(TAG);
                            tx.commit();
                        }
                    }
                    // Returning false leaves the SearchView's default handling in place.
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Submitting collapses the search item; the collapse listener below then pops
                    // the search fragment.
                    if (!searchView.isIconified()) {
                        searchView.setIconified(true);
                    }
                    myActionMenuItem.collapseActionView();
                    return false;
                }
            });

            MenuItemCompat.setOnActionExpandListener(myActionMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true; // Return true to expand action view
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    FragmentManager fm = getSupportFragmentManager();
                    Fragment currentFragment = fm.findFragmentById(R.id.container_body);
                    // The pop happens only while a search fragment is showing. If the drawer is
                    // open at that moment, onBackPressed closes the drawer instead.
                    if (currentFragment instanceof SearchFragment)
                        onBackPressed();
                    return true; // Return true to collapse action view
                }
            });
        }
        return true;
    }

    @Override
    public void onDestroy() {
        if (categoryLoadTask != null && categoryLoadTask.getStatus() != AsyncTask.Status.FINISHED){
            categoryLoadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // The search item is consumed here; its action view is driven by the listeners set up
            // in onCreateOptionsMenu.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on CategoryLoadTask's background thread. It builds one MainItem per cursor row, in
     * cursor order, from the _id, english and thumbnail columns. It returns an empty list, never
     * null, when the cursor is null or has no rows, and closes the cursor in both cases.
     */
    public final ArrayList<MainItem> loadCategories() {
        ArrayList<MainItem> items = new ArrayList<>();
        int id;
        String name,thumbnail;
        Cursor cursor = dbHelper.getCategories();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
                name = cursor.getString(cursor.getColumnIndex("english"));
                thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
                MainItem mainItem = new MainItem(name,id,thumbnail);
                items.add(mainItem);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return items;
    }


    /**
     * The task is an inner class, so its callbacks can reach the activity's recyclerView and
     * adapter fields.
     */
    public class CategoryLoadTask extends AsyncTask<Void,Void,ArrayList<MainItem>>{
        @Override
        public ArrayList<MainItem> doInBackground(Void... voids) {
            return loadCategories();
        }

        @Override
        public void onPostExecute(ArrayList<MainItem> mainItems) {
            super.onPostExecute(mainItems);
            // An empty result leaves the recycler without an adapter, so the grid stays blank.
            if (mainItems != null && mainItems.size() > 0){
                adapter = new MainAdapter(MainActivity.this, mainItems);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Handles drawer taps by position, 0 to 6, and ignores any other position. For example,
     * position 2 opens QuizActivity with the random-test title, and position 4 shares the app
     * without showing an interstitial.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intent;
        switch (position){
            case 0:
                intent = new Intent(this,DetailActivity.class);
                // Favourites reuse DetailActivity with the same extras as a grid tap, but the
                // start flag is 0 instead of -1.
                intent.putExtra("category_name",getString(R.string.item_nav_favorite));
                intent.putExtra("category_id","");
                intent.putExtra("start_from_lef_menu", position);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                appController.showInterstitialIfLoaded();
                break;
            case 1:
                // The test-topic screen is started with no extras.
                intent = new Intent(this,TestTopicActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                appController.showInterstitialIfLoaded();
                break;
            case 2:
                intent = new Intent(this,QuizActivity.class);
                intent.putExtra("category_name",getString(R.string.item_nav_test_random));
                intent.putExtra("category_id","");
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                appController.showInterstitialIfLoaded();
                break;
            case 3:
                intent = new Intent(this,TestActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                appController.showInterstitialIfLoaded();
                break;
            case 4:
                // Positions 4 to 6 hand off to AppController and start no activity of their own,
                // so no transition or interstitial follows.
                AppController.getInstance().shareApp(this);
                break;
            case 5:
                AppController.getInstance().openAppInStore();
                break;
            case 6:
                AppController.getInstance().openDeveloperStore();
                break;


        }
    }
}
