/*
 * Runs a timed listening quiz. A background loader reads phrases from the phrase database: all
 * summaries when the category id is empty, otherwise that category. Each question plays one
 * phrase's voice while four buttons show its English text and three others from the list. Start
 * and Stop toggle isIdle and pause or resume a ten-second QuestionTimer, whose last tick is kept
 * in remainingSeconds so a resume continues from there. A correct answer scores a point and moves
 * to the next question with a fresh timer, while a wrong answer or a timeout ends the round
 * through onFinish, which opens the game-over dialog and records any new high score.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syvemex.learnbrazilian.R;
import com.syvemex.learnbrazilian.activity.MainActivity;
import com.syvemex.learnbrazilian.utils.AppController;
import com.syvemex.learnbrazilian.utils.DecodeUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Random;

public class TestListeningFragment extends Fragment implements OnClickListener {
    /**
     * Static, so every instance of this fragment shares one timer; handleAnswer and startNewRound
     * replace it with a fresh ten-second timer.
     */
    public static QuestionTimer timer;

    public Button btn_start, btn_answer_1, btn_answer_2, btn_answer_3, btn_answer_4;

    public TextView tv_score, tv_time;

    /**
     * True while waiting for Start; answer buttons then only show a toast, and showQuestions fills
     * the buttons without starting the timer or sound.
     */
    public boolean isIdle = true;
    /**
     * Button position 0 to 3 that holds the right answer, set by showQuestions; -1 before any
     * question is shown.
     */
    public int correctIndex = -1;
    public int score = 0;
    /**
     * -1 means no paused countdown; otherwise the whole seconds left at the last tick, used when
     * Start resumes after Stop.
     */
    public long remainingSeconds = -1;

    /**
     * Set from setUserVisibleHint and read only by onConfigurationChanged.
     */
    public boolean isVisible = false;

    public static AppController appController;

    public PhraseDatabaseManager mPhraseDbManager;
    public ArrayList<QuestionItem> mListPhrase;
    public String mCategoryId;

    public QuestionLoader mLoader;
    /**
     * Raw sound name for the current question, null until the loader has produced more than five
     * phrases.
     */
    public String voiceAnswer;

    public HighScoreStore mHighScoreStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_test_listening, container, false);

        LinearLayout toolbar = (LinearLayout) rootView.findViewById(R.id.ll_toobar_test_reading);
        toolbar.setVisibility(View.GONE);

        btn_start = (Button) rootView.findViewById(R.id.btn_test_reading_start);
        btn_start.setOnClickListener(this);
        btn_answer_1 = (Button) rootView.findViewById(R.id.btn_test_reading_answer_1);
        btn_answer_1.setOnClickListener(this);
        btn_answer_2 = (Button) rootView.findViewById(R.id.btn_test_reading_answer_2);
        btn_answer_2.setOnClickListener(this);
        btn_answer_3 = (Button) rootView.findViewById(R.id.btn_test_reading_answer_3);
        btn_answer_3.setOnClickListener(this);
        btn_answer_4 = (Button) rootView.findViewById(R.id.btn_test_reading_answer_4);
        btn_answer_4.setOnClickListener(this);

        tv_score = (TextView) rootView.findViewById(R.id.tv_test_reading_score);
        tv_time = (TextView) rootView.findViewById(R.id.tv_test_reading_time);

        // Ten seconds per question, ticking once a second.
        timer = new QuestionTimer(10000, 1000);

        mPhraseDbManager = new PhraseDatabaseManager(getActivity());
        Bundle args = getArguments();
        if (args != null) {
            mCategoryId = args.getString("category_id");
        }

        // The fragment instance and its fields can outlive its view, so a loader from an earlier
        // view that is still running is cancelled before a new one starts.
        if (mLoader != null && mLoader.getStatus() != AsyncTask.Status.FINISHED) {
            mLoader.cancel(true);
        }
        mLoader = new QuestionLoader();
        mLoader.execute();

        mHighScoreStore = new HighScoreStore(getActivity());
        // Held in a static field and used for playback in onClick and showQuestions, and stopped
        // in onDestroyView.
        appController = AppController.getInstance();

        FirebaseAnalytics.getInstance(getActivity());
        return rootView;
    }

    // Stops the timer, the loader and any playing sound
    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
        }

        if (mLoader != null && mLoader.getStatus() != AsyncTask.Status.FINISHED) {
            mLoader.cancel(true);
        }

        if (appController != null) {
            appController.stopSound();
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            isVisible = true;
        } else {
            isVisible = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_test_reading_start:
                if (isIdle) {
                    btn_start.setText(getString(R.string.stop_title));
                    isIdle = false;

                    // -1 here means a fresh question or a finished round: the current timer starts
                    // from its full length and the question's voice plays. With no voice loaded,
                    // Start only flips the label and isIdle.
                    if (remainingSeconds == -1) {
                        if (voiceAnswer != null && !voiceAnswer.equals("")) {
                            timer.start();
                            appController.playRawSound(getActivity(), voiceAnswer);
                        }
                    } else {
                        if (timer != null) {
                            timer = null;
                        }

                        // Resuming after Stop: a new timer covers just the seconds left, e.g.
                        // stopped at 7 gives a 7000 ms countdown; the voice is not replayed.
                        timer = new QuestionTimer(remainingSeconds * 1000, 1000);
                        timer.start();
                    }
                } else {
                    btn_start.setText(getString(R.string.start_title));
                    // Cancelling leaves remainingSeconds at its last tick value, so the next Start
                    // resumes instead of restarting.
                    timer.cancel();
                    isIdle = true;
                }
                break;
            case R.id.btn_test_reading_answer_1:
                if (isIdle) {
                    Toast.makeText(getActivity(), getString(R.string.btn_start_not_click), Toast.LENGTH_SHORT).show();
                } else {
                    // Each button reports whether its own position, 0 to 3, matches correctIndex.
                    handleAnswer(correctIndex == 0 ? true : false);
                }
                break;
            case R.id.btn_test_reading_answer_2:
                if (isIdle) {
                    Toast.makeText(getActivity(), getString(R.string.btn_start_not_click), Toast.LENGTH_SHORT).show();
                } else {
                    handleAnswer(correctIndex == 1 ? true : false);
                }
                break;
            case R.id.btn_test_reading_answer_3:
                if (isIdle) {
                    Toast.makeText(getActivity(), getString(R.string.btn_start_not_click), Toast.LENGTH_SHORT).show();
                } else {
                    handleAnswer(correctIndex == 2 ? true : false);
                }
                break;
            case R.id.btn_test_reading_answer_4:
                if (isIdle) {
                    Toast.makeText(getActivity(), getString(R.string.btn_start_not_click), Toast.LENGTH_SHORT).show();
                } else {
                    handleAnswer(correctIndex == 3 ? true : false);
                }
                break;
        }
    }

    /**
     * Correct: adds a point and swaps in a fresh ten-second timer before showQuestions, which
     * starts it and plays the next voice because the round is running. Wrong: stops the countdown
     * and calls onFinish directly, so the round ends at once exactly as on timeout.
     */
    public final void handleAnswer(boolean correct) {
        if (correct) {
            score++;

            cancelTimer();

            timer = new QuestionTimer(10000, 1000);

            showQuestions(mListPhrase);
        } else {
            if (timer != null) {
                cancelTimer();
                timer.onFinish();
            }
        }

        // Runs after either branch, so the score label is refreshed after a wrong answer too.
        tv_score.setText(getString(R.string.score_title) + " " + score);
    }

    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Resets score, pause state and answer, marks the round as running and shows a new question;
     * because isIdle is false, showQuestions starts the fresh timer and plays the voice right
     * away. Callers cancel the old timer first.
     */
    public final void startNewRound() {
        score = 0;
        remainingSeconds = -1;
        correctIndex = -1;

        btn_start.setText(getString(R.string.stop_title));
        isIdle = false;

        tv_score.setText(getString(R.string.score_title));
        tv_time.setText(getString(R.string.time_init));

        timer = new QuestionTimer(10000, 1000);

        showQuestions(mListPhrase);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a running round on a visible page is restarted, and the restart sets the score back
        // to zero.
        if (isVisible && !isIdle) {
            cancelTimer();
            startNewRound();
        }
    }

    public class QuestionLoader extends AsyncTask<Void, Void, ArrayList<QuestionItem>> {

        /**
         * Runs off the UI thread. Returns null when the cursor is null or has no rows, which
         * showQuestions ignores.
         */
        @Override
        public ArrayList<QuestionItem> doInBackground(Void... params) {
            ArrayList<QuestionItem> phrases = new ArrayList<QuestionItem>();

            Cursor cursor = null;
            if (mCategoryId.equals("")) {
                cursor = mPhraseDbManager.getPhraseSummaries();
            } else {
                cursor = mPhraseDbManager.getPhrasesByCategory(mCategoryId);
            }

            if (cursor != null && cursor.moveToFirst()) {
                // Read columns data
                DecodeUtil decodeUtil = new DecodeUtil();

                do {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    // Only the English column goes through DecodeUtil; the Portuguese text and the
                    // voice name are used as stored.
                    String english = decodeUtil.decode(cursor.getString(cursor.getColumnIndex("english")));
                    String portuguese = cursor.getString(cursor.getColumnIndex("trans_n_female"));
                    // The stored voice name gets "_f" appended before it is used as a raw sound
                    // name for playback.
                    String voiceName = cursor.getString(cursor.getColumnIndex("voice")) + "_f";
                    String note = "";
                    int favorite = 1;

                    QuestionItem phrase = new QuestionItem(english, voiceName, portuguese, note, favorite, id);

                    phrases.add(phrase);
                } while (cursor.moveToNext());
                // Closed here on the success path before returning; the fall-through below closes
                // a cursor that had no rows.
                cursor.close();

                return phrases;
            }

            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        @Override
        public void onPostExecute(ArrayList<QuestionItem> phrases) {
            super.onPostExecute(phrases);

            // The list is handed to the UI thread here, once it is complete.
            mListPhrase = phrases;
            // Runs on the UI thread. If Start has not been pressed yet, isIdle is true and the
            // first question is only laid out, waiting for Start.
            showQuestions(phrases);
        }
    }

    public class QuestionTimer extends CountDownTimer {

        public QuestionTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_time.setText(getString(R.string.time_up));
            tv_score.setText(getString(R.string.score_title) + " " + score);

            remainingSeconds = -1;

            showGameOverDialog();
            // The round is over, so answers wait for Start again.
            btn_start.setText(getString(R.string.start_title));
            isIdle = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, e.g. 9400 ms gives 9 and shows 00:09, while
            // 10000 ms gives 10 and shows 00:10.
            remainingSeconds = millisUntilFinished / 1000;
            if (remainingSeconds < 10) {
                tv_time.setText("00:0" + remainingSeconds);
            } else {
                tv_time.setText("00:" + remainingSeconds);
            }
        }

    }

    /**
     * With five or fewer phrases (or none loaded) nothing changes. The phrase at index is the
     * answer and those at index+1, +3 and +5 are the distractors, e.g. with 8 phrases index is 0
     * to 2 and index+5 reaches at most 7.
     */
    public final void showQuestions(ArrayList<QuestionItem> phrases) {
        if (phrases != null && phrases.size() > 5) {
            int size = phrases.size();

            Random generator = new Random();

            // Randomly pick the phrase to ask for. More than five phrases are needed, so that the
            // bound is positive and index + 5 stays inside the list.
            int index = generator.nextInt(size - 5);

            // Voice of the phrase to ask for
            voiceAnswer = phrases.get(index).getVoice();

            String answer_1 = phrases.get(index + 1).getEnglish();
            String answer_2 = phrases.get(index + 3).getEnglish();
            String answer_3 = phrases.get(index + 5).getEnglish();

            // Randomly pick which of the four buttons holds the correct answer
            correctIndex = generator.nextInt(4);
            // Each case writes the answer on the button at correctIndex and spreads the three
            // distractors over the other buttons, e.g. correctIndex 2 puts answer_2 on button 1.
            switch (correctIndex) {
                case 0:
                    btn_answer_1.setText(phrases.get(index).getEnglish());
                    btn_answer_2.setText(answer_1);
                    btn_answer_3.setText(answer_2);
                    btn_answer_4.setText(answer_3);
                    break;
                case 1:
                    btn_answer_2.setText(phrases.get(index).getEnglish());
                    btn_answer_1.setText(answer_1);
                    btn_answer_3.setText(answer_2);
                    btn_answer_4.setText(answer_3);
                    break;
                case 2:
                    btn_answer_3.setText(phrases.get(index).getEnglish());
                    btn_answer_2.setText(answer_1);
                    btn_answer_1.setText(answer_2);
                    btn_answer_4.setText(answer_3);
                    break;
                case 3:
                    btn_answer_4.setText(phrases.get(index).getEnglish());
                    btn_answer_2.setText(answer_1);
                    btn_answer_3.setText(answer_2);
                    btn_answer_1.setText(answer_3);
                    break;
                default:
                    break;
            }

            // While idle, only the buttons and voiceAnswer change; a later Start starts the timer
            // and plays the voice.
            if (!isIdle) {
                timer.start();
                appController.playRawSound(getActivity(), voiceAnswer);
            }
        }
    }

    /**
     * Shows the final score and compares it with the stored high score, saving it when beaten, so
     * the dialog always shows the larger of the two.
     */
    public final void showGameOverDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.AppCompatAlertDialogStyle);

        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_game_over, null, false);

        dialog.setContentView(customView);

        TextView tv_score_result = (TextView) customView.findViewById(R.id.dialog_score);
        tv_score_result.setText(getString(R.string.score_title) + " " + score);

        // Get the high score from the HighScoreStore object
        int highScore = mHighScoreStore.getHighScore();
        // Check whether the user's score is greater than the high score
        if (highScore < score) {
            // The user has set a new high score, so save it
            mHighScoreStore.saveHighScore(score);
            highScore = score;
        }

        // Display the high score
        String highScoreMessage = getString(R.string.dialog_high_score_title) + " " + highScore;

        TextView tv_high_score = (TextView) customView.findViewById(R.id.dialog_high_score);
        tv_high_score.setText(highScoreMessage);

        Button btn_retry = (Button) customView.findViewById(R.id.btn_dialog_retry);
        btn_retry.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel first, since startNewRound replaces the shared timer without stopping the
                // old one.
                cancelTimer();
                startNewRound();
            }
        });

        Button btn_home = (Button) customView.findViewById(R.id.btn_dialog_home);
        btn_home.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // With no category the user goes back to the previous screen; otherwise
                // MainActivity is brought up, with CLEAR_TOP removing activities above an existing
                // instance in the task.
                if (mCategoryId.equals("")) {
                    getActivity().onBackPressed();
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        dialog.show();
    }

}
