/*
 * Navigation drawer fragment: a list of fixed menu entries whose taps go to the host. onCreateView
 * inflates the list, fills a NavAdapter from getDrawerItems and attaches a RecyclerTouchListener
 * that turns touches into RecyclerClickListener calls. The host must call setClickListener before
 * the first tap. It must also call setupDrawer with the container id, its DrawerLayout and
 * toolbar. That call replaces the drawerLayout found in the inflated view and wires an ActionBarDrawerToggle
 * that refreshes the options menu and dims the toolbar as the drawer slides.
 */
package com.syvemex.learnbrazilian.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import codepro.DrawerItem;
import codepro.NavAdapter;

import com.syvemex.learnbrazilian.R;
import com.syvemex.learnbrazilian.customview.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FragmentDrawer extends Fragment implements View.OnClickListener {


    public MyRecyclerView drawerList;
    public ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    public NavAdapter adapter;
    public View containerView;
    public ItemClickListener clickListener;

    public FragmentDrawer() {
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate the layout
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        drawerList = (MyRecyclerView) view.findViewById(R.id.drawerList);
        adapter = new NavAdapter(getActivity(), getDrawerItems());
        drawerList.setAdapter(adapter);
        drawerList.setLayoutManager(new LinearLayoutManager(getActivity()));

        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        // A tap forwards the view and position to the host's listener, then passes containerView
        // to drawerLayout.closeDrawer. clickListener must already be set, and containerView is filled only
        // by setupDrawer.
        drawerList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), drawerList, new FragmentDrawer.RecyclerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clickListener.onItemClick(view, position);
                drawerLayout.closeDrawer(containerView);
            }

            // Long presses are recognised by RecyclerTouchListener but ignored here.
            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        return view;
    }

    /**
     * containerView is looked up in the activity by id, so it stays null until this runs.
     */
    public void setupDrawer(int id, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(id);
        this.drawerLayout = drawerLayout;
        // Both overrides invalidate the options menu so the host rebuilds it for the new drawer
        // state.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                FragmentDrawer.this.getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                FragmentDrawer.this.getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // slideOffset runs from 0 when closed to 1 when open, so toolbar alpha goes from 1
                // to 0.5; half-open, 0.5 gives 0.75.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // Posted rather than called directly, so syncState runs after the current work on the main
        // thread has finished.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

    }

    @Override
    public void onClick(View view) {

    }

    public static interface ItemClickListener {
        public void onItemClick(View view, int position);
    }


    /**
     * Turns raw touches on a RecyclerView into item taps and long presses. onSingleTapUp returning
     * true makes gestureDetector.onTouchEvent report the tap. onLongPress reports the child under
     * the press itself.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        public RecyclerClickListener clickListener;
        public GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final RecyclerClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // Because && stops early, the detector is fed only when a child is under the finger
            // and a listener exists; other events never reach it.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
            }
            // Returning false never claims the gesture, so the RecyclerView still scrolls
            // normally.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }
    }

    public interface RecyclerClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Builds the seven drawer entries, each with a label from resources, a string id and an icon.
     * They are listed as favorite, topic, random, test, share, rate and see more, so ids do not
     * follow list order: share, with id "7", is fifth.
     */
    public List<DrawerItem> getDrawerItems() {
        List<DrawerItem> list = new ArrayList<DrawerItem>();
        String favorite = getString(R.string.item_nav_favorite);
        String rate = getString(R.string.item_nav_rate_apps);
        String seeMore = getString(R.string.item_nav_see_more_apps);
        String testTopic = getString(R.string.item_nav_test_topic);
        String testRandom = getString(R.string.item_nav_test_random);
        String test = getString(R.string.item_nav_test_test);
        String share = getString(R.string.item_nav_share);


        DrawerItem favoriteItem = new DrawerItem(favorite, "1", R.drawable.ic_favorites);
        DrawerItem topicItem = new DrawerItem(testTopic, "2", R.drawable.ic_topic_test);
        DrawerItem quizItem = new DrawerItem(testRandom, "3", R.drawable.ic_quiz);
        DrawerItem testItem = new DrawerItem(test, "4", R.drawable.ic_test);
        DrawerItem rateItem = new DrawerItem(rate, "5", R.drawable.ic_rate);
        DrawerItem seeMoreItem = new DrawerItem(seeMore, "6", R.drawable.ic_seemore);
        DrawerItem shareItem = new DrawerItem(share, "7", R.drawable.ic_share);


        list.add(favoriteItem);
        list.add(topicItem);
        list.add(quizItem);
        list.add(testItem);
        list.add(shareItem);
        list.add(rateItem);
        list.add(seeMoreItem);


        return list;

    }
}
