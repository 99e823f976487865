/*
 * Recycler view that replays a staggered slide-up fade-in on its children after every layout and
 * ignores touches until the sequence reaches its last child. onLayout animates each child through
 * animateItemIn and posts a runnable that sets touchEnabled, which dispatchTouchEvent checks.
 */
package com.syvemex.learnbrazilian.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {

    public boolean touchEnabled = false;

    public MyRecyclerView(Context context) {
        this(context, null);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRecyclerView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Starts the child 100 px low and invisible, then raises and fades it in over 300 ms after a
     * delay of index×100 ms; index 2 animates from 200 to 500 ms. Cancelling first keeps a
     * re-layout from stacking animations.
     */
    public final void animateItemIn(View child, int index) {
        child.animate().cancel();
        child.setTranslationY(100.0f);
        child.setAlpha(0.0f);
        child.animate().alpha(1.0f).translationY(0.0f).setDuration(300).setStartDelay((long) (index * 100));
    }

    // Touches are swallowed until the entry animation of the children has finished.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return !touchEnabled || super.dispatchTouchEvent(event);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); i++) {
            animateItemIn(getChildAt(i), i);
            // The flag flips after (count − 1)×100 ms, so with four children touch opens at 300
            // ms, as the last child starts animating. It is never reset, and with no children it
            // is never set.
            if (i == getChildCount() - 1) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        touchEnabled = true;
                    }
                }, i * 100);

            }
        }
    }
}
