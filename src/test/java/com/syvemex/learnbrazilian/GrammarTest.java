/*
 * Robolectric check of the grammar screen. The list shows three topics, and tapping the second
 * opens its detail page in container_body, with the topic as the bar title and HTML that starts
 * with its heading. Back then removes the page and restores the list title.
 */
package com.syvemex.learnbrazilian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.learnbrazilian.activity.GrammerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import codepro.GrammarDetailFragment;

@RunWith(RobolectricTestRunner.class)
public class GrammarTest {
    @Test
    public void topicOpensItsPageAndBackReturnsToList() {
        Ui.runTasksInline();
        GrammerActivity activity = Robolectric.buildActivity(GrammerActivity.class).setup().get();
        Ui.idle();
        assertEquals("Grammar", activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.grammer_recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 1 is the second row, the topic that the tap below opens.
        TextView title = list.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_item_grammer_name);
        assertEquals("Ser and estar", title.getText().toString());

        Ui.tap(list, 1);
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        assertTrue(page instanceof GrammarDetailFragment);
        assertEquals("Ser and estar", activity.getSupportActionBar().getTitle());
        WebView webView = page.getView().findViewById(R.id.webview);
        // Reads the HTML last passed to the WebView through loadDataWithBaseURL, which must begin
        // with the topic title as an h3 heading.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.startsWith("<h3>Ser and estar</h3>"));

        activity.onBackPressed();
        Ui.idle();
        // Back pops the detail page and leaves container_body empty.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container_body));
        assertEquals("Grammar", activity.getSupportActionBar().getTitle());
    }
}
