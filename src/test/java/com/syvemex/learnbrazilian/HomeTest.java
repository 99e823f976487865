package com.syvemex.learnbrazilian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.learnbrazilian.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void homeGridFillsFromDatabase() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 20 && activity.recyclerView.getAdapter() == null; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView grid = activity.recyclerView;
        assertEquals(7, grid.getAdapter().getItemCount());
        TextView name = grid.getChildAt(0).findViewById(R.id.tv_main_item_name);
        assertEquals("Greetings", name.getText().toString());
    }
}
