/*
 * Robolectric tests of the phrase list (DetailActivity), built through open with a category's
 * name, id and start_from_lef_menu. They cover the rows and their texts, sound playback and the
 * single open panel, favourites kept across screens, search over the list, and copying a phrase.
 * They also check that leaving releases the sound and the database, even before the phrases have
 * loaded. The application's shared MediaPlayer and the adapter's database manager are read
 * directly to see what playback and teardown left behind.
 */
package com.syvemex.learnbrazilian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.learnbrazilian.activity.DetailActivity;
import com.syvemex.learnbrazilian.activity.MainActivity;
import com.syvemex.learnbrazilian.utils.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import codepro.PhraseAdapter;
import codepro.PhraseDatabaseManager;
import codepro.SearchFragment;

@RunWith(RobolectricTestRunner.class)
public class PhraseListTest {

    @Before
    public void setUp() {
        Ui.runTasksInline();
        // Gives every media source a duration of 60000 ms and no preparation delay, so
        // MediaPlayer.create can prepare the raw sounds under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * from is -1 for a category and 0 for the Favorites list, matching what MainActivity sends.
     */
    private static ActivityController<DetailActivity> open(String name, String id, int from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("category_name", name).putExtra("category_id", id).putExtra("start_from_lef_menu", from);
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        Ui.idle();
        return controller;
    }

    private static RecyclerView list(DetailActivity activity) {
        return activity.findViewById(R.id.detail_recyclerview);
    }

    @Test
    public void categoryListsItsPhrases() {
        DetailActivity activity = open("Greetings", "1", -1).get();
        assertEquals("Greetings", activity.getSupportActionBar().getTitle());
        RecyclerView list = list(activity);
        // Greetings holds twelve phrases; row 0 shows its English text, its translation and its
        // voice name.
        assertEquals(12, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Good morning", ((TextView) row.findViewById(R.id.tv_item_detail)).getText().toString());
        assertEquals("Bom dia", ((TextView) row.findViewById(R.id.tv_item_detail_chinese)).getText().toString());
        assertEquals("v001_f", ((TextView) row.findViewById(R.id.tv_item_detail_voice)).getText().toString());
        // The banner ad view is part of the layout.
        assertNotNull(activity.findViewById(R.id.adView_detail));
    }

    @Test
    public void tappingRowPlaysVoiceAndMovesOpenPanel() {
        DetailActivity activity = open("Greetings", "1", -1).get();
        RecyclerView list = list(activity);
        View first = Ui.tap(list, 0);
        // Tapping row 0 toasts its voice name, plays the raw sound with that name and opens the
        // row's rl_hide panel.
        assertEquals("v001_f", ShadowToast.getTextOfLatestToast());
        AppController app = AppController.getInstance();
        assertEquals(R.raw.v001_f, shadowOf(app.mediaPlayer).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(app.mediaPlayer).getState());
        assertEquals(View.VISIBLE, first.findViewById(R.id.rl_hide).getVisibility());

        View second = Ui.tap(list, 1);
        assertEquals(R.raw.v002_f, shadowOf(app.mediaPlayer).getSourceResId());
        assertEquals(View.VISIBLE, second.findViewById(R.id.rl_hide).getVisibility());
        // Only one panel is open at a time: opening row 1 hides the panel of row 0 but leaves the
        // row itself shown.
        assertEquals(View.GONE, first.findViewById(R.id.rl_hide).getVisibility());
        assertEquals(View.VISIBLE, first.getVisibility());

        // Tapping the open row again keeps its panel open rather than toggling it closed.
        Ui.tap(list, 1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.rl_hide).getVisibility());
        Ui.idle();
        assertPanelOpenAt(list, 1);
        // Scrolling to the end and back rebinds recycled rows, yet the panel must still show only
        // at position 1, so the open position is kept apart from the row views.
        list.scrollToPosition(11);
        Ui.idle();
        list.scrollToPosition(0);
        Ui.idle();
        assertPanelOpenAt(list, 1);
    }

    /**
     * Checks every attached row: rl_hide must be visible at the given adapter position and gone
     * everywhere else.
     */
    private static void assertPanelOpenAt(RecyclerView list, int position) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int shown = list.getChildAdapterPosition(row) == position ? View.VISIBLE : View.GONE;
            assertEquals(shown, row.findViewById(R.id.rl_hide).getVisibility());
        }
    }

    @Test
    public void starredPhrasesAreListedAsFavorites() {
        ActivityController<DetailActivity> controller = open("Greetings", "1", -1);
        RecyclerView list = list(controller.get());
        ImageView star = list.getLayoutManager().findViewByPosition(2).findViewById(R.id.iv_item_detail);
        // Row 2 starts with the plain star.
        assertEquals(R.drawable.ic_action_favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
        Ui.touch(list, star);
        // Looked up again after the touch rather than reusing the old reference.
        star = list.getLayoutManager().findViewByPosition(2).findViewById(R.id.iv_item_detail);
        assertEquals(R.drawable.ic_action_favorite_active, shadowOf(star.getDrawable()).getCreatedFromResId());
        // Destroyed before Favorites is opened, so that list is read after the star change has
        // been stored.
        controller.pause().stop().destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer position 0 is Favorites; it starts DetailActivity with start_from_lef_menu set to
        // 0.
        main.onItemClick(null, 0);
        Intent favorites = shadowOf(main).getNextStartedActivity();
        assertEquals(0, favorites.getIntExtra("start_from_lef_menu", -1));
        controller = Robolectric.buildActivity(DetailActivity.class, favorites).setup();
        Ui.idle();
        list = list(controller.get());
        // Only the phrase starred above, "Good evening", is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Good evening", ((TextView) row.findViewById(R.id.tv_item_detail)).getText().toString());
        // Clicking its star removes it from the favourites.
        row.findViewById(R.id.iv_item_detail).performClick();
        controller.pause().stop().destroy();

        list = list(open("Favorites", "", 0).get());
        // An empty favourites list leaves the RecyclerView with no adapter at all.
        assertNull(list.getAdapter());
    }

    @Test
    public void searchOnPhraseListCoversListAndNarrows() throws Exception {
        DetailActivity activity = open("Greetings", "1", -1).get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQuery("turn", false);
        Ui.idle();
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        // Waits until the adapter exists and shows two matches for "turn".
        Ui.waitFor(() -> search.adapter != null && search.adapter.getItemCount() == 2);
        ViewGroup container = activity.findViewById(R.id.container_body);
        // The search view covers the phrase list: it is the last child of container_body and has
        // the container's full height.
        assertEquals(container.getChildCount() - 1, container.indexOfChild(search.getView()));
        assertEquals(container.getHeight(), search.getView().getHeight());

        searchView.setQuery("turn r", false);
        Ui.waitFor(() -> search.adapter.getItemCount() == 1);
        assertEquals("Turn right", search.adapter.filteredItems.get(0).getEnglish());
        // Submitting collapses the search action.
        searchView.setQuery("turn r", true);
        Ui.idle();
        assertFalse(item.isActionViewExpanded());
    }

    @Test
    public void longPressCopiesChosenText() {
        DetailActivity activity = open("Greetings", "1", -1).get();
        list(activity).getLayoutManager().findViewByPosition(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A long press offers two choices; choice 1 copies the Portuguese translation to the
        // clipboard and toasts it.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, 1, 1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Bom dia", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Bom dia", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingReleasesSoundAndDatabase() {
        ActivityController<DetailActivity> controller = open("Greetings", "1", -1);
        Ui.tap(list(controller.get()), 0);
        PhraseAdapter adapter = (PhraseAdapter) list(controller.get()).getAdapter();
        PhraseDatabaseManager db = adapter.dbManager;
        // Destroying the screen must release the shared player, leaving the field null, and must
        // close the adapter's database.
        controller.pause().stop().destroy();
        assertNull(AppController.getInstance().mediaPlayer);
        assertFalse(db.database.isOpen());
    }

    @Test
    public void leavingBeforePhrasesLoadDoesNotFail() {
        // A no-op executor keeps every AsyncTask from running, so the phrases never load before
        // the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ActivityController<DetailActivity> controller = open("Greetings", "1", -1);
        controller.pause().stop().destroy();
        // Idling after destroy runs anything still posted, and no adapter may have been set.
        Ui.idle();
        assertNull(list(controller.get()).getAdapter());
    }
}
