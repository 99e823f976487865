/*
 * Robolectric tests for the twenty-question test screen, which MainActivity's fourth item opens.
 * TestActivity builds a list of questions, shows one TestFragment per tab, and marks answers and
 * counts results when Finish is pressed. The page helper finds a fragment by its position field
 * among the attached fragments. The tests check the counts, the marks, the results stored in
 * HighScoreStore and the restart that Retry does.
 */
package com.syvemex.learnbrazilian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syvemex.learnbrazilian.activity.MainActivity;
import com.syvemex.learnbrazilian.activity.TestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import codepro.HighScoreStore;
import codepro.QuestionItem;
import codepro.TestFragment;
import codepro.TestQuestion;

@RunWith(RobolectricTestRunner.class)
public class TwentyQuestionTest {
    private TestActivity activity;

    @Before
    public void launch() {
        // Runs the load and build tasks on the calling thread, so the questions exist after idle.
        Ui.runTasksInline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onItemClick(null, 3);
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        Ui.idle();
    }

    /**
     * Searches the attached fragments for the one whose position field matches, and throws
     * AssertionError if none does.
     */
    private TestFragment page(int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TestFragment && ((TestFragment) fragment).position == position) {
                return (TestFragment) fragment;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static RadioButton choice(TestFragment page, int index) {
        return new RadioButton[]{page.answer1Button, page.answer2Button, page.answer3Button, page.answer4Button}[index];
    }

    /**
     * Returns the resource id of the slot's mark icon if it is visible, and 0 if no mark is shown.
     */
    private static int mark(TestFragment page, int index) {
        ImageView icon = new ImageView[]{page.answer1Icon, page.answer2Icon, page.answer3Icon, page.answer4Icon}[index];
        return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void finishCountsAnswersAndMarksEveryPage() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(20, tabs.getTabCount());
        assertEquals("1", tabs.getTabAt(0).getText());
        assertEquals("20", tabs.getTabAt(19).getText());
        TestFragment first = page(0);
        assertEquals(activity.questions.get(0).question, first.questionEnText.getText().toString());

        choice(first, first.correctAnswer).performClick();
        TestFragment second = page(1);
        // Picks a wrong slot. A correct slot of 1 gives 2, and any other gives 1.
        int wrong = second.correctAnswer == 1 ? 2 : 1;
        choice(second, wrong).performClick();
        // The chosen slot is recorded on the activity's question straight away, before Finish.
        assertEquals(wrong, activity.questions.get(1).selectedAnswer);

        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(19);
        page(19).finishButton.performClick();
        Ui.idle();

        // Finishing sends the pager back to the first page.
        assertEquals(0, pager.getCurrentItem());
        for (int position : new int[]{0, 1, 7, 19}) {
            TestFragment page = page(position);
            assertEquals("Correct: 1", page.trueCountText.getText().toString());
            // The counts add up to twenty: 1 correct, 1 failed and 18 unanswered.
            assertEquals("Empty: 18", page.emptyCountText.getText().toString());
            assertEquals("Failed: 1", page.falseCountText.getText().toString());
            assertEquals("Retry", page.finishButton.getText().toString());
        }
        first = page(0);
        assertEquals(R.drawable.ic_true, mark(first, first.correctAnswer));
        second = page(1);
        assertEquals(R.drawable.ic_true, mark(second, second.correctAnswer));
        assertEquals(R.drawable.ic_false, mark(second, wrong));
        // An unanswered page shows no mark, not even on its correct slot.
        assertEquals(0, mark(page(7), page(7).correctAnswer));
        HighScoreStore results = new HighScoreStore(activity);
        // Results are stored by page position: 1 for correct, 0 for wrong. An unanswered page
        // stores nothing, so the -1 default comes back.
        assertEquals(1, results.getValue("0", -1));
        assertEquals(0, results.getValue("1", -1));
        assertEquals(-1, results.getValue("7", -1));
    }

    @Test
    public void noQuestionOffersAnOptionTwice() {
        // Calls the task bodies directly on the test thread, to check the generated questions
        // apart from the UI.
        ArrayList<QuestionItem> phrases = activity.loadTask.doInBackground();
        // Rebuilds ten times, so a duplicate option from one random build is likely to show up.
        for (int build = 0; build < 10; build++) {
            activity.buildTask.doInBackground(phrases);
            for (TestQuestion question : activity.questions) {
                assertEquals(4, new HashSet<>(Arrays.asList(question.answer1, question.answer2, question.answer3, question.answer4)).size());
            }
        }
    }

    @Test
    public void retryClearsAnswersAndStartsOver() {
        TestFragment first = page(0);
        choice(first, first.correctAnswer).performClick();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(19);
        page(19).finishButton.performClick();
        Ui.idle();
        // Once the quiz is finished the same button reads Retry. Pressing it restarts TestActivity
        // and clears the stored result for page 0.
        page(19).finishButton.performClick();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(-1, new HighScoreStore(activity).getValue("0", -1));
    }
}
