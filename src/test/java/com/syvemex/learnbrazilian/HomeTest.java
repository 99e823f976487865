/*
 * Robolectric tests of the home screen, each on a fresh MainActivity built in launch. They cover
 * the category grid, the intent a cell tap starts, live search in a fragment over the grid, the
 * drawer's entries and closing, up navigation on each other screen, and the share and store links.
 * The tests read the activity's own fields (recyclerView, toolbar, drawerFragment, drawerLayout)
 * and the intents Robolectric records as started, instead of launching them.
 */
package com.syvemex.learnbrazilian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.learnbrazilian.activity.DetailActivity;
import com.syvemex.learnbrazilian.activity.GrammerActivity;
import com.syvemex.learnbrazilian.activity.MainActivity;
import com.syvemex.learnbrazilian.activity.QuizActivity;
import com.syvemex.learnbrazilian.activity.TestActivity;
import com.syvemex.learnbrazilian.activity.TestTopicActivity;
import com.syvemex.learnbrazilian.activity.TestTopicDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import codepro.SearchFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Rebuilt before each test, so no state carries over between tests.
     */
    private MainActivity activity;

    @Before
    public void launch() {
        Ui.runTasksInline();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
    }

    @Test
    public void homeGridShowsCategories() {
        RecyclerView grid = activity.recyclerView;
        // Three columns holding seven categories.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(7, grid.getAdapter().getItemCount());
        // Printing only records the screen in the test output; nothing printed is asserted.
        System.out.println("Home screen: " + activity.getSupportActionBar().getTitle());
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_main_item_name);
            TextView id = grid.getChildAt(i).findViewById(R.id.tv_main_item_id);
            ImageView icon = grid.getChildAt(i).findViewById(R.id.iv_main_item);
            // Every attached cell must show a thumbnail.
            assertNotNull(icon.getDrawable());
            System.out.println("  [" + id.getText() + "] " + name.getText());
        }
        TextView install = activity.findViewById(R.id.btn_install_now);
        System.out.println("  (" + install.getText() + ")");
        assertEquals("Greetings", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_main_item_name)).getText());
    }

    @Test
    public void tappingCellOpensItsPhrases() {
        // Position 2 is the third category, whose id arrives as the string "3". A value of -1 in
        // start_from_lef_menu marks a category opened from the grid, while the Favorites entry
        // sends 0.
        Ui.tap(activity.recyclerView, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Eating out", intent.getStringExtra("category_name"));
        assertEquals("3", intent.getStringExtra("category_id"));
        assertEquals(-1, intent.getIntExtra("start_from_lef_menu", 0));
    }

    @Test
    public void searchListsMatchesPrefixFirstAndNarrows() throws Exception {
        MenuItem item = activity.toolbar.getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView searchView = (SearchView) item.getActionView();
        // Typing without submitting shows SearchFragment in container_body straight away.
        searchView.setQuery("go", false);
        Ui.idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        SearchFragment search = (SearchFragment) shown;
        // Waits until the adapter exists and lists six matches for "go".
        Ui.waitFor(() -> search.adapter != null && search.adapter.getItemCount() == 6);
        ViewGroup container = activity.findViewById(R.id.container_body);
        // The search view must be the container's last child and as tall as the container, so that
        // it covers the grid.
        assertEquals(container.getChildCount() - 1, container.indexOfChild(search.getView()));
        assertEquals(container.getHeight(), search.getView().getHeight());
        // Phrases that start with the query come first, such as "Good morning", and phrases that
        // only contain it come later, such as "Let us go to the beach" at index 5.
        assertEquals("Good morning", search.adapter.filteredItems.get(0).getEnglish());
        assertEquals("Let us go to the beach", search.adapter.filteredItems.get(5).getEnglish());

        searchView.setQuery("goodb", false);
        Ui.waitFor(() -> search.adapter.getItemCount() == 1);
        assertEquals("Goodbye", search.adapter.filteredItems.get(0).getEnglish());
        // Narrowing the query refilters the same fragment rather than replacing it.
        assertEquals(search, activity.getSupportFragmentManager().findFragmentById(R.id.container_body));

        // Submitting collapses the search action and removes the fragment.
        searchView.setQuery("goodb", true);
        Ui.idle();
        assertFalse(item.isActionViewExpanded());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container_body));
    }

    @Test
    public void drawerListsEntriesAndTapOpensTest() {
        RecyclerView list = activity.drawerFragment.drawerList;
        // Drawer order; positions 4 to 6 are the ones passed to onItemClick in the link test
        // below.
        String[] labels = {"Favorites", "Topic quiz", "Random quiz", "Test", "Share", "Rate this app", "See more apps"};
        assertEquals(labels.length, list.getAdapter().getItemCount());
        for (int i = 0; i < labels.length; i++) {
            TextView title = list.getLayoutManager().findViewByPosition(i).findViewById(R.id.tv_nav_title);
            assertEquals(labels[i], title.getText().toString());
        }
        activity.drawerLayout.openDrawer(Gravity.START);
        Ui.wait(1000);
        // Position 3 is Test: tapping it starts TestActivity and closes the drawer.
        Ui.tap(list, 3);
        Ui.wait(1000);
        assertEquals(TestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
    }
    @Test
    public void backClosesOpenDrawer() {
        activity.drawerLayout.openDrawer(Gravity.START);
        Ui.wait(1000);
        // With the drawer open, back closes it.
        activity.onBackPressed();
        Ui.wait(1000);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
    }

    @Test
    public void upOnEveryScreenLeavesWithSlideOut() {
        Class<?>[] screens = {DetailActivity.class, GrammerActivity.class, QuizActivity.class,
                TestActivity.class, TestTopicActivity.class, TestTopicDetailActivity.class};
        for (Class<?> screen : screens) {
            // Every screen gets the same category extras, so any screen that reads them at start
            // finds them.
            Intent intent = new Intent(activity, screen).putExtra("category_name", "Greetings")
                    .putExtra("category_id", "1").putExtra("start_from_lef_menu", -1);
            Activity shown = Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup().get();
            Ui.idle();
            shadowOf(shown).clickMenuItem(android.R.id.home);
            assertTrue(screen.getSimpleName(), shown.isFinishing());
            // Up finishes the screen with out_to_right as its exit transition.
            assertEquals(R.anim.out_to_right, shadowOf(shown).getPendingTransitionExitAnimationResourceId());
        }
    }

    @Test
    public void shareRateSeeMoreAndInstallOpenTheirLinks() {
        // Position 4, Share, wraps an ACTION_SEND in a chooser whose text carries this app's
        // package id.
        activity.onItemClick(null, 4);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.syvemex.learnbrazilian"));

        activity.onItemClick(null, 5);
        // Rate opens the market details URI of this package, and See more apps opens a market
        // search.
        assertEquals("market://details?id=com.syvemex.learnbrazilian", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onItemClick(null, 6);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://search"));
        activity.findViewById(R.id.btn_install_now).performClick();
        // The install button opens the details URI of a different package.
        assertEquals("market://details?id=com.example.learnlanguages", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
