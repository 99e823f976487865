package codepro;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pager of the 20-question test: one TestFragment per question, titled by tabTitles. Pages are built
 * from the questions each time the pager asks for them, and notifyDataSetChanged rebuilds every
 * page, so that they show the totals that TestActivity sets when the test is finished.
 */
public class TestPagerAdapter extends FragmentStatePagerAdapter {
    public ArrayList<String> tabTitles;
    public ArrayList<TestQuestion> questions;

    public TestPagerAdapter(FragmentManager manager, ArrayList<String> tabTitles, ArrayList<TestQuestion> questions) {
        super(manager);
        this.tabTitles = tabTitles;
        this.questions = questions;
    }

    @Override
    public Fragment getItem(int position) {
        TestQuestion question = questions.get(position);
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("row_user_selected", question.selectedAnswer);
        args.putInt("row_true", question.correctAnswer);
        args.putString("ques_row1", question.question);
        args.putString("ques_row2", question.question2);
        args.putString("answer1", question.answer1);
        args.putString("answer2", question.answer2);
        args.putString("answer3", question.answer3);
        args.putString("answer4", question.answer4);
        args.putInt("mark_correct", question.correctCount);
        args.putInt("mark_empty", question.emptyCount);
        TestFragment fragment = new TestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }
}
