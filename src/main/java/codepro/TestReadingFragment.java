/*
 * Runs a timed multiple-choice reading quiz inside a fragment. onCreateView wires the buttons,
 * builds a 10-second QuestionTimer and starts LoadQuestionsTask, which reads phrases from the
 * database on a background thread; onPostExecute stores them in questions and shows a question.
 * showQuestion places the right translation on a random button and records correctIndex, and
 * onClick compares the pressed button with it. The stopped flag gates answers and the Start/Stop
 * button, and secondsLeft lets a paused countdown resume. A wrong answer or a timeout reaches
 * onFinish, which shows the game-over dialog that updates the stored high score and offers replay
 * or home.
 */
package codepro;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syvemex.learnbrazilian.R;
import com.syvemex.learnbrazilian.activity.MainActivity;
import com.syvemex.learnbrazilian.utils.DecodeUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Random;

/**
 * Reading test: a phrase is shown and the user picks its translation out of four
 * answers before the countdown runs out. A wrong answer or an expired timer ends
 * the game and shows the score and the high score.
 */
public class TestReadingFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled by LoadQuestionsTask and reused by showQuestion for every following question; it
     * stays null until the task finishes, and also when the query returns no rows.
     */
    public ArrayList<QuestionItem> questions;
    /**
     * Starts true, so the first question loads without a running countdown and answer clicks only
     * show a toast until Start is pressed.
     */
    public boolean stopped = true;
    public TextView questionView;
    /**
     * Static and shared by every instance. It is replaced with a new instance for every question.
     */
    public static QuestionTimer timer;
    /**
     * Zero-based position of the button holding the right translation, set by showQuestion; -1
     * before any question matches no button.
     */
    public int correctIndex = -1;
    /**
     * Count of correct answers in the current round; only resetGame sets it back to zero.
     */
    public int score = 0;
    /**
     * Whole seconds left as of the last tick. -1 means no countdown is paused.
     */
    public long secondsLeft = -1;
    public TextView timeView;
    public TextView scoreView;
    public Button startButton;
    public Button answerButton1;
    public Button answerButton2;
    public Button answerButton3;
    public Button answerButton4;
    /**
     * Mirrors setUserVisibleHint; onConfigurationChanged restarts a running round only while this
     * is true.
     */
    public boolean userVisible = false;
    public PhraseDatabaseManager questionDao;
    /**
     * Taken from the "category_id" argument; an empty string selects all phrases and also decides
     * where the dialog's home button goes.
     */
    public String categoryId;
    public LoadQuestionsTask loadTask;
    public HighScoreStore highScoreStore;

    /**
     * Countdown for a single question; updates the time label every second and
     * ends the game when it runs out.
     */
    public class QuestionTimer extends CountDownTimer {
        /**
         * Both values are milliseconds; the fragment passes 10000 and 1000 for a fresh question,
         * or secondsLeft * 1000 and 1000 when resuming a paused one.
         */
        public QuestionTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 7500 ms left gives 7; the value is kept so that Stop
            // followed by Start can resume from it.
            secondsLeft = millisUntilFinished / 1000;
            // Pads one-digit values to two digits: 7 shows "00:07", while 10 shows "00:10".
            if (secondsLeft < 10) {
                timeView.setText("00:0" + secondsLeft);
            } else {
                timeView.setText("00:" + secondsLeft);
            }
        }

        @Override
        public void onFinish() {
            // Also called directly by handleAnswer on a wrong answer, so this one method ends the
            // round for both a wrong answer and a timeout.
            timeView.setText(getString(R.string.time_up));
            scoreView.setText(getString(R.string.score_title) + " " + score);
            startButton.setText(getString(R.string.start_title));
            // Clearing the paused remainder makes the next Start run the current timer rather than
            // build one from an old remainder.
            secondsLeft = -1;
            showGameOverDialog();
            // The game is over, so answers wait for Start again.
            stopped = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_test_reading,
                container, false);
        LinearLayout toolbarLayout = v.findViewById(R.id.ll_toobar_test_reading);
        toolbarLayout.setVisibility(View.GONE);
        startButton = (Button) v.findViewById(R.id.btn_test_reading_start);
        startButton.setOnClickListener(this);
        answerButton1 = (Button) v.findViewById(R.id.btn_test_reading_answer_1);
        answerButton1.setOnClickListener(this);
        answerButton2 = (Button) v.findViewById(R.id.btn_test_reading_answer_2);
        answerButton2.setOnClickListener(this);
        answerButton3 = (Button) v.findViewById(R.id.btn_test_reading_answer_3);
        answerButton3.setOnClickListener(this);
        answerButton4 = (Button) v.findViewById(R.id.btn_test_reading_answer_4);
        answerButton4.setOnClickListener(this);
        scoreView = (TextView) v.findViewById(R.id.tv_test_reading_score);
        timeView = (TextView) v.findViewById(R.id.tv_test_reading_time);
        questionView = (TextView) v.findViewById(R.id.tv_test_reading_ques_en);
        // Assigned before the load task starts, so showQuestion and Start always find a timer.
        timer = new QuestionTimer(10000, 1000);
        questionDao = new PhraseDatabaseManager(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getString("category_id");
        }
        // A load that is still running is cancelled before it is replaced; on a first creation
        // loadTask is null and this is skipped.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new LoadQuestionsTask();
        loadTask.execute();
        highScoreStore = new HighScoreStore(getActivity());

        FirebaseAnalytics.getInstance(getActivity());

        return v;
    }

    @Override
    public void onClick(View v) {
        // The four answer cases differ only in the index compared with correctIndex: button 1 is 0
        // through button 4 is 3. While stopped they only show a toast.
        switch (v.getId()) {
            case R.id.btn_test_reading_answer_1:
                if (stopped) {
                    Toast.makeText(getActivity(), getString(R.string.btn_start_not_click),
                            Toast.LENGTH_SHORT).show();
                } else {
                    boolean correct = false;
                    if (correctIndex == 0) {
                        correct = true;
                    }
                    handleAnswer(correct);
                }
                break;
            case R.id.btn_test_reading_answer_2:
                if (stopped) {
                    Toast.makeText(getActivity(), getString(R.string.btn_start_not_click),
                            Toast.LENGTH_SHORT).show();
                } else {
                    boolean correct = false;
                    if (correctIndex == 1) {
                        correct = true;
                    }
                    handleAnswer(correct);
                }
                break;
            case R.id.btn_test_reading_answer_3:
                if (stopped) {
                    Toast.makeText(getActivity(), getString(R.string.btn_start_not_click),
                            Toast.LENGTH_SHORT).show();
                } else {
                    boolean correct = false;
                    if (correctIndex == 2) {
                        correct = true;
                    }
                    handleAnswer(correct);
                }
                break;
            case R.id.btn_test_reading_answer_4:
                if (stopped) {
                    Toast.makeText(getActivity(), getString(R.string.btn_start_not_click),
                            Toast.LENGTH_SHORT).show();
                } else {
                    boolean correct = false;
                    if (correctIndex == 3) {
                        correct = true;
                    }
                    handleAnswer(correct);
                }
                break;
            case R.id.btn_test_reading_start:
                if (stopped) {
                    startButton.setText(getString(R.string.stop_title));
                    stopped = false;
                    // -1 means no paused countdown, so the existing timer is started. Otherwise a
                    // new timer is built from the whole seconds left: secondsLeft 6 gives 6000 ms,
                    // and any fraction of a second is lost.
                    if (secondsLeft == -1) {
                        timer.start();
                    } else {
                        if (timer != null) {
                            timer = null;
                        }
                        timer = new QuestionTimer(secondsLeft * 1000, 1000);
                        timer.start();
                    }

                } else {
                    // Pausing cancels the countdown but leaves secondsLeft at its last tick, which
                    // the next Start uses to resume.
                    startButton.setText(getString(R.string.start_title));
                    timer.cancel();
                    stopped = true;
                }
                break;
        }
    }

    /**
     * Does nothing when the list is null or holds five items or fewer, so the question and the
     * buttons keep their current text.
     */
    public final void showQuestion(ArrayList<QuestionItem> questionItems) {
        if (questionItems != null && questionItems.size() > 5) {
            int num = questionItems.size();
            Random rand = new Random();
            // Needs more than five items, so that num - 5 is positive for nextInt, and this
            // bound keeps idx + 5 inside the list. For example, num = 10 gives idx 0..4, so idx +
            // 5 is at most 9.
            int idx = rand.nextInt(num - 5);
            // The phrase at idx is the question and its own translation is the right answer; the
            // wrong options come from rows idx + 1, idx + 3 and idx + 5, which are always other
            // rows.
            String reading = questionItems.get(idx).getEnglish();
            questionView.setText(reading);
            String option2 = questionItems.get(idx + 1).getTranslation();
            String option3 = questionItems.get(idx + 3).getTranslation();
            String option4 = questionItems.get(idx + 5).getTranslation();

            // Picks 0..3 for the right answer's button. Each case writes the right translation
            // there and moves the option that button would have shown to button 1; for example, 2
            // puts option3 on button 1.
            correctIndex = rand.nextInt(4);
            switch (correctIndex) {
                case 0:
                    answerButton1.setText(questionItems.get(idx).getTranslation());
                    answerButton2.setText(option2);
                    answerButton3.setText(option3);
                    answerButton4.setText(option4);
                    break;
                case 1:
                    answerButton2.setText(questionItems.get(idx).getTranslation());
                    answerButton1.setText(option2);
                    answerButton3.setText(option3);
                    answerButton4.setText(option4);
                    break;
                case 2:
                    answerButton3.setText(questionItems.get(idx).getTranslation());
                    answerButton2.setText(option2);
                    answerButton1.setText(option3);
                    answerButton4.setText(option4);
                    break;
                case 3:
                    answerButton4.setText(questionItems.get(idx).getTranslation());
                    answerButton2.setText(option2);
                    answerButton3.setText(option3);
                    answerButton1.setText(option4);
                    break;
            }
            // The timer starts with the question only in a running round; on the first load
            // stopped is true, so the countdown waits for Start.
            if (!stopped) {
                timer.start();
            }
        }
    }

    /**
     * A correct answer adds a point and replaces the timer with a fresh 10-second one before
     * showing the next question, which starts it because the round is running. A wrong answer
     * cancels the countdown and calls onFinish to end the round just as a timeout would.
     */
    public final void handleAnswer(boolean correct) {
        if (correct) {
            score++;
            cancelTimer();
            timer = new QuestionTimer(10000, 1000);
            showQuestion(questions);
        } else {
            cancelTimer();
            timer.onFinish();
        }
        // Runs after both branches, so the label shows the final score even once the round has
        // ended.
        scoreView.setText(getString(R.string.score_title) + " " + score);
    }

    public final void showGameOverDialog() {
        // A new dialog is built from the layout each time the game ends.
        final Dialog dialog = new Dialog(getActivity(),
                R.style.AppCompatAlertDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_game_over,
                null, false);
        dialog.setContentView(dialogView);
        // update player score
        TextView scoreView = (TextView) dialogView.findViewById(R.id.dialog_score);
        scoreView.setText(getString(R.string.score_title) + " " + score);
        // update high score
        int highScore = highScoreStore.getHighScore();
        if (highScore < score) {
            highScore = score;
            highScoreStore.saveHighScore(score);
        }
        String msg = getString(R.string.dialog_high_score_title);
        msg = msg + " " + highScore;
        TextView highScoreView = (TextView) dialogView.findViewById(R.id.dialog_high_score);
        highScoreView.setText(msg);
        Button replay = (Button) dialogView.findViewById(R.id.btn_dialog_retry);
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry closes the dialog and starts a new round at once, because resetGame sets
                // stopped to false.
                dialog.dismiss();
                cancelTimer();
                resetGame();
            }
        });
        Button home = (Button) dialogView.findViewById(R.id.btn_dialog_home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // An empty category means all-phrases mode and goes back. Otherwise MainActivity
                // is started with CLEAR_TOP and NEW_TASK, which clears any activities above an
                // existing MainActivity.
                if (categoryId.equals("")) {
                    getActivity().onBackPressed();
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }
        });
        dialog.show();
    }

    /**
     * Reset screen state to the initial configuration and start a new round
     */
    public final void resetGame() {
        // secondsLeft is cleared so a later Start does not resume an old remainder, and stopped is
        // set false before showQuestion so the new timer starts with the first question.
        score = 0;
        secondsLeft = -1;
        correctIndex = -1;
        startButton.setText(getString(R.string.stop_title));
        stopped = false;
        // Shows the title alone, without a number, until the next answer updates it.
        scoreView.setText(getString(R.string.score_title));
        timeView.setText(getString(R.string.time_init));
        timer = new QuestionTimer(10000, 1000);
        showQuestion(questions);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change during a running, visible round discards that round and starts a
        // new one from score zero.
        if (userVisible && !stopped) {
            cancelTimer();
            resetGame();
        }
    }

    public final void cancelTimer() {
        // Guards against a null timer, since the field is static and replaced often.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Sets userVisible to the hint value.
        if (visible) {
            userVisible = true;
        } else {
            userVisible = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown so ticks no longer write to views of a destroyed layout. Cancelling
        // the load means onPostExecute is not called for it.
        if (timer != null) {
            timer.cancel();
        }
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the question list off the main thread; onPostExecute runs on the main thread, so it
     * can set the fields and touch views.
     */
    public class LoadQuestionsTask extends AsyncTask<Void, Void, ArrayList<QuestionItem>> {

        @Override
        public ArrayList<QuestionItem> doInBackground(Void... params) {
            // Runs on the background thread and fills a list of its own; onPostExecute hands it on.
            ArrayList<QuestionItem> items = new ArrayList<>();
            Cursor cursor;
            // An empty category reads every phrase; any other value filters by that category.
            if (categoryId.equals("")) {
                cursor = questionDao.getPhrases();
            } else {
                cursor = questionDao.getPhrasesByCategory(categoryId);
            }
            if (cursor != null && cursor.moveToFirst()) {
                DecodeUtil decodeUtil = new DecodeUtil();
                do {
                    // Columns are looked up by name for each row; the english text passes through
                    // DecodeUtil.decode, while trans_n_female is used as stored. The two empty
                    // strings and the 1 are the same for every item.
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String reading = cursor.getString(cursor.getColumnIndex("english"));
                    reading = decodeUtil.decode(reading);
                    String translation = cursor.getString(cursor
                            .getColumnIndex("trans_n_female"));
                    QuestionItem questionItem = new QuestionItem(reading, "",
                            translation, "", 1, id);
                    items.add(questionItem);
                } while (cursor.moveToNext());
                // The cursor is closed after the last row and before the list is returned.
                cursor.close();
                return items;
            } else {
                // With no rows, null goes to the field and to showQuestion, which then shows
                // nothing.
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
        }

        @Override
        public void onPostExecute(ArrayList<QuestionItem> questionItems) {
            super.onPostExecute(questionItems);
            // The list is stored for the questions after this one, and the first is shown now; a
            // null list leaves the screen unchanged.
            questions = questionItems;
            showQuestion(questionItems);
        }
    }

}
