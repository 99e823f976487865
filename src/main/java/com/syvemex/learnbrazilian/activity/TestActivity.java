/*
 * Runs a 20-question multiple-choice test built from the whole phrase table. onCreate starts
 * QuestionLoadTask, which reads every phrase into a list and fills shuffledIndices with row
 * positions. Its onPostExecute chains QuestionBuildTask, which shuffles those indices, builds the
 * questions and tab titles in the background, then installs a TestPagerAdapter. Fragments report
 * each choice through onAnswerSelected. onFinishClicked tallies the stored marks, copies the
 * totals onto every question, returns to the first page and broadcasts ACTION_SHOW_RESULT. The two
 * tasks share shuffledIndices, questions and tabTitles, so the build is started only from the
 * load's onPostExecute.
 */
package com.syvemex.learnbrazilian.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import codepro.HighScoreStore;
import codepro.PhraseDatabaseManager;
import codepro.QuestionItem;
import codepro.TestFragment;
import codepro.TestPagerAdapter;
import codepro.TestQuestion;

import com.syvemex.learnbrazilian.R;
import com.syvemex.learnbrazilian.utils.AppController;
import com.syvemex.learnbrazilian.utils.DecodeUtil;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class TestActivity extends AppCompatActivity implements TestFragment.OnTestFinishListener, TestFragment.OnAnswerSelectedListener {
    public QuestionBuildTask buildTask;
    public PhraseDatabaseManager dbHelper;
    public QuestionLoadTask loadTask;
    /**
     * Holds row positions 0 up to min(rows, 900) - 1. The load task fills it, the build task
     * shuffles it in place, and the first 20 entries after the shuffle pick the answers.
     */
    public ArrayList<Integer> shuffledIndices;
    public TestPagerAdapter pagerAdapter;
    /**
     * Replaced by the build task on its background thread and read on the main thread only after
     * that task's onPostExecute.
     */
    public ArrayList<TestQuestion> questions;
    public ArrayList<String> tabTitles;
    public ProgressBar progressBar;
    public TabLayout tabLayout;
    public Toolbar toolbar;
    public ViewPager viewPager;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        dbHelper = new PhraseDatabaseManager(this);
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.test_progressbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.item_nav_test_test));
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        // Cancels any running load before starting another, so two loads never write
        // shuffledIndices at once.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new QuestionLoadTask();
        loadTask.execute();
        // Twenty matches the number of questions, so once built, every question page stays created
        // while the user swipes.
        viewPager.setOffscreenPageLimit(20);
        AdView adView = findViewById(R.id.adView_test);
        AppController.getInstance().loadBannerAd(this,adView);
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask skips onPostExecute, so neither task touches the views or starts
        // another task after the activity is destroyed.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED){
            loadTask.cancel(true);
        }
        if (buildTask != null && buildTask.getStatus() != AsyncTask.Status.FINISHED){
            buildTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFinishClicked() {
        if (viewPager != null){
            // Marks are read from HighScoreStore under the keys "0" to "n-1", one per question
            // index, with -1 passed as the fallback. markCorrect adds 1 for each key holding 1;
            // markEmpty adds -1 for each key holding -1. For example, 20 questions with 14 keys at
            // 1 and 3 at -1 give 14 and -3.
            HighScoreStore highScoreStore = new HighScoreStore(TestActivity.this);
            int markCorrect = 0;
            int markEmpty = 0;
            for (int i = 0; i < questions.size();i++){
                int value = highScoreStore.getValue(String.valueOf(i), -1);
                if(value == 1){
                    markCorrect+=value;
                }
                else if(value == -1){
                    markEmpty+=value;
                }
            }
            // Every question carries the same totals, so any page can show the summary.
            for (int i = 0; i < questions.size(); i++) {
                questions.get(i).setCorrectCount(markCorrect);
                questions.get(i).setEmptyCount(markEmpty);
            }
            // After returning to page one and refreshing the pages, the result is announced with a
            // broadcast of this action; any receiver registered for it reacts.
            viewPager.setCurrentItem(0);
            pagerAdapter.notifyDataSetChanged();
            Intent resultIntent = new Intent();
            resultIntent.setAction("com.syvemex.learnbrazilian.fragment.ACTION_SHOW_RESULT");
            TestActivity.this.sendBroadcast(resultIntent);
            getSupportActionBar().setTitle(getString(R.string.result));
        }
    }

    @Override
    public void onAnswerSelected(int position, int selectedAnswer) {
        // position is the question's index in the questions list built by QuestionBuildTask.
        questions.get(position).setSelectedAnswer(selectedAnswer);
    }

    public class QuestionBuildTask extends AsyncTask<ArrayList<QuestionItem>, Void, Void> {
        public QuestionBuildTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Void doInBackground(ArrayList<QuestionItem>... arrayLists) {
            String question;
            String option1;
            String option2;
            String option3;
            String option4;

            // questions and tabTitles are rebuilt from scratch rather than appended to.
            questions = new ArrayList<>();
            // Shuffles the shared index list in place, so each build picks a fresh set of answer
            // rows.
            Collections.shuffle(shuffledIndices);
            tabTitles = new ArrayList<>();
            ArrayList<QuestionItem> phrases = arrayLists[0];
            // Always 20 questions, which needs at least 20 entries in shuffledIndices, that is at
            // least 20 phrase rows.
            for (int i = 0; i < 20; i++) {
                tabTitles.add(String.valueOf(i + 1));

                int position1 = shuffledIndices.get(i);
                // Distractors sit 9, 29 and 39 rows after the answer, counted round to the start
                // of the list past its end, so none falls on the answer's own row. For example,
                // answer 60 of 84 rows gives 69, 5 and 15.
                int position3 = (position1 + 9) % phrases.size();
                int position4 = (position1 + 29) % phrases.size();
                int position5 = (position1 + 39) % phrases.size();
                // random_answer is the 0-based slot of the correct phrase, so it lands in option
                // random_answer + 1. random_question is drawn again for each question, giving each
                // question its own 1-in-20 chance of being reversed, so a test may have none or
                // several.
                Random rnd = new Random();
                int random_answer = rnd.nextInt(4);
                int random_question = rnd.nextInt(20);
                // A reversed question shows the translation and offers English options. For
                // example, when i = 7 and the draw is 7, question 8 is asked this way.
                if (i == random_question) {
                    question = phrases.get(position1).getTranslation();
                    switch (random_answer) {
                        case 0:
                            option1 = phrases.get(position1).getEnglish();
                            option2 = phrases.get(position3).getEnglish();
                            option3 = phrases.get(position4).getEnglish();
                            option4 = phrases.get(position5).getEnglish();
                            break;
                        case 1:
                            option1 = phrases.get(position3).getEnglish();
                            option2 = phrases.get(position1).getEnglish();
                            option3 = phrases.get(position4).getEnglish();
                            option4 = phrases.get(position5).getEnglish();
                            break;
                        case 2:
                            option1 = phrases.get(position4).getEnglish();
                            option2 = phrases.get(position3).getEnglish();
                            option3 = phrases.get(position1).getEnglish();
                            option4 = phrases.get(position5).getEnglish();
                            break;
                        case 3:
                            option1 = phrases.get(position5).getEnglish();
                            option2 = phrases.get(position3).getEnglish();
                            option3 = phrases.get(position4).getEnglish();
                            option4 = phrases.get(position1).getEnglish();
                            break;
                        // nextInt(4) only returns 0 to 3, so the empty options are never produced.
                        default:
                            option1 = "";
                            option2 = "";
                            option3 = "";
                            option4 = "";
                            break;
                    }
                } else {
                    // The usual direction: the English phrase is shown and the options are
                    // translations.
                    question = phrases.get(position1).getEnglish();
                    switch (random_answer) {
                        case 0:
                            option1 = phrases.get(position1).getTranslation();
                            option2 = phrases.get(position3).getTranslation();
                            option3 = phrases.get(position4).getTranslation();
                            option4 = phrases.get(position5).getTranslation();
                            break;
                        case 1:
                            option1 = phrases.get(position3).getTranslation();
                            option2 = phrases.get(position1).getTranslation();
                            option3 = phrases.get(position4).getTranslation();
                            option4 = phrases.get(position5).getTranslation();
                            break;
                        case 2:
                            option1 = phrases.get(position4).getTranslation();
                            option2 = phrases.get(position3).getTranslation();
                            option3 = phrases.get(position1).getTranslation();
                            option4 = phrases.get(position5).getTranslation();
                            break;
                        case 3:
                            option1 = phrases.get(position5).getTranslation();
                            option2 = phrases.get(position3).getTranslation();
                            option3 = phrases.get(position4).getTranslation();
                            option4 = phrases.get(position1).getTranslation();
                            break;
                        default:
                            option1 = "";
                            option2 = "";
                            option3 = "";
                            option4 = "";
                            break;
                    }

                }

                // random_answer is stored with the question to record which option slot holds the
                // answer.
                TestQuestion item = new TestQuestion(question, "", option1, option2, option3, option4, random_answer, -1, 0, 0);
                questions.add(item);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread once questions and tabTitles are complete.
            pagerAdapter = new TestPagerAdapter(getSupportFragmentManager(), tabTitles, questions);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the phrase table on a background thread and hands the full list to a new
     * QuestionBuildTask.
     */
    public class QuestionLoadTask extends AsyncTask<Void, Void, ArrayList<QuestionItem>> {

        public QuestionLoadTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public ArrayList<QuestionItem> doInBackground(Void... voids) {
            int id;
            String english, transFemale, voice;
            ArrayList<QuestionItem> items = new ArrayList<>();
            shuffledIndices = new ArrayList<>();
            // Each row becomes one QuestionItem, built from the decoded english column, the voice
            // name with "_f" appended, trans_n_female and the row id.
            Cursor cursor = dbHelper.getPhraseSummaries();
            int j = 0;
            if (cursor != null && cursor.moveToFirst()) {
                DecodeUtil decodeUtil = new DecodeUtil();
                do {
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                    english = cursor.getString(cursor.getColumnIndex("english"));
                    // Only the english column goes through DecodeUtil; the other columns are used
                    // as stored.
                    english = decodeUtil.decode(english);
                    transFemale = cursor.getString(cursor.getColumnIndex("trans_n_female"));
                    voice = cursor.getString(cursor.getColumnIndex("voice"));
                    voice = voice + "_f";
                    QuestionItem questionItem = new QuestionItem(english, voice, transFemale, "", 1, id);
                    items.add(questionItem);

                    // Only the first 900 rows can become answers. Later rows can still appear as
                    // distractors, because distractor positions are taken modulo the full list
                    // size.
                    if (j < 900) {
                        shuffledIndices.add(j);
                        j++;
                    }

                } while (cursor.moveToNext());
                cursor.close();

                // Returns null instead when the cursor is null or has no rows.
                return items;
            } else
                return null;
        }

        @Override
        public void onPostExecute(ArrayList<QuestionItem> questionItems) {
            super.onPostExecute(questionItems);
            // The build starts only when at least one phrase was read; any unfinished build is
            // cancelled before the new one starts.
            if (questionItems != null && questionItems.size() > 0) {
                if (buildTask != null && buildTask.getStatus() != AsyncTask.Status.FINISHED) {
                    buildTask.cancel(true);
                }
                buildTask = new QuestionBuildTask();
                buildTask.execute(questionItems);
            }
        }
    }
}
