/*
 * Runs a timed speaking quiz. A background task loads phrases from the database, and one is picked
 * at random and shown in two text views. A speech recognizer then checks whether the spoken text
 * appears in the displayed translation. A right answer adds a point, installs a fresh 15-second
 * timer and shows another phrase. A wrong answer, timeout or recognizer error ends the round
 * through the timer's finish handler, which shows a game-over dialog and may store a new high
 * score. The start button toggles between running and paused, and the shared timer, paused flag,
 * score and remainingSeconds tie the click handler, recognizer callbacks and timer
 * callbacks together.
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
import com.syvemex.learnbrazilian.utils.AppController;
import com.syvemex.learnbrazilian.utils.DecodeUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Random;

public class SpeakingTestFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = SpeakingTestFragment.class.getName();
    private TextView scoreView;
    private TextView timeView;
    private Button startButton;
    private TextView translationView;
    private TextView englishView;
    private ArrayList<QuestionItem> words;
    private HighScoreStore highScoreStore;
    private PhraseDatabaseManager dbHelper;
    private SpeakingWordLoadTask loadTask;
    private String categoryId;
    /**
     * Static, so one timer is shared by every instance of this fragment. It is replaced with a new
     * GameTimer whenever the full 15 seconds are needed again, rather than being restarted.
     */
    public static GameTimer countDownTimer;
    private boolean visible = false;
    /**
     * Starts true, so the first start-button press takes the start branch. showNextWord only
     * starts the timer while this is false.
     */
    private boolean paused = true;
    private int score = 0;
    /**
     * Whole seconds left as of the last tick, or -1 when no round is in progress. The start button
     * uses -1 to tell a fresh start from a resume.
     */
    private long remainingSeconds = -1;
    /**
     * Assigned in onCreateView and read by the start button handler for its network check.
     */
    private static AppController appController;
    /**
     * Rebuilt by initRecognizer on every startListening call, so each word gets a new recognizer;
     * the one before it is destroyed first, so that its callbacks stop.
     */
    VoiceRecognizer voiceRecognizer;

    public SpeakingTestFragment() {
    }

    /**
     * Cancels the shared timer and any unfinished word-loading task before the superclass step, so
     * neither keeps calling back into this fragment's views.
     */
    @Override
    public void onDestroyView() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        stopRecognizer();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Stop timer
     */
    private void stopTimer() {
        // Cancelling only stops the ticks. It does not call onFinish, and the cancelled object
        // stays in countDownTimer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Destroy the recognizer, so that it stops listening and calls back no more
     */
    private void stopRecognizer() {
        if (voiceRecognizer != null) {
            voiceRecognizer.destroy();
            voiceRecognizer = null;
        }
    }

    /**
     * Reset game
     */
    private void resetGame() {
        // Puts the round back to its start: zero score, no remembered time, unpaused and a new
        // full-length timer. It then shows a word, which starts that timer, and begins listening.
        score = 0;
        remainingSeconds = -1;
        startButton.setText(getString(R.string.stop_title));
        // Must be false before showNextWord below, otherwise the new timer is never started.
        paused = false;

        //Reset score
        scoreView.setText(getString(R.string.score_title));
        timeView.setText(getString(R.string.time_init));
        // 15000 ms with a tick every 1000 ms. Each tick stores millisUntilFinished / 1000 in
        // remainingSeconds.
        countDownTimer = new GameTimer(15000L, 1000);

        //Render word
        this.showNextWord(words);
        //Listening to voice
        startListening();
    }

    private void initRecognizer() {
        // If creation throws, the exception is only printed and voiceRecognizer stays null.
        stopRecognizer();
        try {
            voiceRecognizer = VoiceRecognizer.create(getActivity());
            // Free-form dictation in Brazilian Portuguese (pt-BR). The recognized text is later
            // compared against translationView's text, which holds the translation.
            voiceRecognizer.setRecognitionMode(RecognitionMode.FREEFORM_DICTATION);
            voiceRecognizer.setLanguage("pt-BR");

        } catch (RecognizerInitException e) {
            e.printStackTrace();
        }
    }

    private void showGameOverDialog() {

        // Builds the end-of-round dialog from dialog_game_over with the final score and the high
        // score, saving the score first when it beats the stored one.
        final Dialog dialog = new Dialog(getActivity(), R.style.AppCompatAlertDialogStyle);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_game_over, null, false);
        dialog.setContentView(view);

        TextView tvScore = (TextView) view.findViewById(R.id.dialog_score);
        tvScore.setText(getString(R.string.score_title) + " " + score);

        int highScore = highScoreStore.getHighScore();

        // Strict comparison, so a tie is not saved again. For example, stored 7 and score 9 saves
        // and shows 9, while score 7 keeps 7.
        if (highScore < score) {

            highScoreStore.saveHighScore(score);
            highScore = score;
        }

        String highScoreText = getString(R.string.dialog_high_score_title) + " " + highScore;
        TextView tvHighScore = (TextView) view.findViewById(R.id.dialog_high_score);
        tvHighScore.setText(highScoreText);

        //Show button retry
        Button buttonRetry = (Button) view.findViewById(R.id.btn_dialog_retry);
        buttonRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The old timer is cancelled before resetGame replaces it, so the old instance
                // cannot keep ticking alongside the new one.
                dialog.dismiss();
                stopTimer();
                resetGame();
            }
        });

        //Show button home
        Button buttonHome = (Button) view.findViewById(R.id.btn_dialog_home);
        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With an empty categoryId the home button simply goes back. Otherwise it starts
                // MainActivity with NEW_TASK and CLEAR_TOP, which removes activities above an
                // existing MainActivity in its task.
                if (categoryId.equals("")) {
                    getActivity().onBackPressed();
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        dialog.show();

        //Stop timer
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Without a network connection the press only shows a toast and changes nothing, so
            // the paused state stays as it was.
            case R.id.btn_test_reading_start:
                if (!appController.isNetworkConnected()) {
                    Toast.makeText(getActivity(), getString(R.string.toast_no_network_connection), Toast.LENGTH_SHORT).show();
                    return;
                } else if (paused) {
                    startButton.setText(getString(R.string.stop_title));
                    paused = false;

                    // With -1, nothing is remembered, so the timer already in countDownTimer is
                    // started. That is the one from onCreateView, resetGame or handleAnswer.
                    // Otherwise a new timer is built from the remaining time; for example, 8
                    // seconds left gives an 8000 ms timer.
                    if (remainingSeconds == -1) {
                        startListening();
                        countDownTimer.start();

                    } else {
                        // The old timer is cancelled before being replaced, or it would keep
                        // ticking and later reach onFinish.
                        stopTimer();
                        startListening();
                        countDownTimer = new GameTimer(remainingSeconds * 1000, 1000);
                        countDownTimer.start();
                    }

                } else {
                    //Stop timer
                    startButton.setText(getString(R.string.start_title));
                    // Pausing cancels the timer and the listening but keeps remainingSeconds from the
                    // last tick, and the next press resumes from that value and listens again.
                    stopTimer();
                    stopRecognizer();
                    paused = true;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a running round on a visible page is restarted; a paused or hidden one keeps its
        // state. The restart discards the current score and time.
        if (visible && !paused) {
            //Reset game
            stopTimer();
            resetGame();
        }
    }

    /**
     * Start listening to voice
     */
    private void startListening() {
        // A fresh recognizer is created on every call, then recognition starts with callbacks that
        // route every outcome into handleAnswer.
        initRecognizer();
        if (voiceRecognizer == null) {
            return;
        }
        try {
            voiceRecognizer.startRecognition(getActivity(), new RecognitionListener() {

                @Override
                public void onResult(RecognitionResult recognitionResult) {
                    if (recognitionResult != null) {
                        String spokenText = recognitionResult.getText().toString();

                        // A result counts as right when it is non-empty, not only whitespace, and
                        // occurs as a substring of the displayed translation. For example, shown
                        // text "abc" with result "bc" is right, while result "x" is wrong.
                        if (spokenText != null
                                && recognitionResult.getText().length() > 0
                                && !recognitionResult.getText().trim().equals("")
                                && translationView.getText().toString().contains(spokenText)) {

                            handleAnswer(true);

                        } else {
                            handleAnswer(false);
                        }
                    }
                }

                @Override
                public void onEndOfSpeech() {
                    // End of speech only cancels the countdown, so time stops while the result is
                    // processed; onResult then decides the answer.
                    stopTimer();
                }

                @Override
                public void onTimeout() {

                    // Timeout and error both stop recognition first and then count as a wrong
                    // answer, which ends the round.
                    voiceRecognizer.stopRecognition();
                    handleAnswer(false);
                }

                @Override
                public void onError(Exception e) {
                    voiceRecognizer.stopRecognition();
                    handleAnswer(false);
                    e.printStackTrace();
                }
            });

        } catch (RecognitionException e) {
            e.printStackTrace();
        } catch (RecognizerUnavailableException re) {
            re.printStackTrace();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Recorded so that onConfigurationChanged restarts only a game on a visible page.
        if (isVisibleToUser) {
            visible = true;
        } else {
            visible = false;
        }
    }

    /**
     * Handle answer
     */
    private void handleAnswer(boolean isRight) {
        // Order matters on a right answer. The new 15-second timer must be in countDownTimer
        // before showNextWord starts it. A wrong answer cancels the timer and calls onFinish
        // directly, ending the round at once.
        if (isRight) {
            score += 1;
            countDownTimer = new GameTimer(15000L, 1000);
            startListening();
            showNextWord(words);
        } else {
            stopTimer();
            countDownTimer.onFinish();
        }
        // Runs in both branches. After a wrong answer, onFinish has already written the same text.
        scoreView.setText(getString(R.string.score_title) + " " + score);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Binds views, creates the first full-length timer, reads the category from the arguments
        // and starts loading words. The first word is shown when that load finishes.
        View view = inflater.inflate(R.layout.activity_test_speaking, container, false);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_toobar_test_reading);
        linearLayout.setVisibility(View.GONE);

        startButton = (Button) view.findViewById(R.id.btn_test_reading_start);
        startButton.setOnClickListener(this);

        scoreView = (TextView) view.findViewById(R.id.tv_test_reading_score);
        timeView = (TextView) view.findViewById(R.id.tv_test_reading_time);
        englishView = (TextView) view.findViewById(R.id.tv_test_reading_ques_en);
        translationView = (TextView) view.findViewById(R.id.tv_test_reading_ques_chinese);

        //Init count down timer
        countDownTimer = new GameTimer(15000L, 1000);

        //Get words
        dbHelper = new PhraseDatabaseManager(getActivity());

        // categoryId stays null when no arguments bundle is present.
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getString("category_id");
        }
        //Close loadTask if it's running
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new SpeakingWordLoadTask();
        loadTask.execute();

        //Init high score store.
        highScoreStore = new HighScoreStore(getActivity());
        appController = AppController.getInstance();
        //Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(getActivity());

        return view;
    }


    /**
     * Render Random Word
     */
    private void showNextWord(ArrayList<QuestionItem> dataSource) {
        // Does nothing for a null or empty list, which is what the load task returns when the
        // query finds no rows. Otherwise one index is drawn uniformly from 0 to size - 1, so size
        // 5 gives 0 to 4. The same item fills both views.
        if (dataSource != null && dataSource.size() > 0) {
            int length = dataSource.size();
            Random generator = new Random();
            int ranNum = generator.nextInt(length);

            //Get random words
            String word = dataSource.get(ranNum).getEnglish();
            String wordTranslation = dataSource.get(ranNum).getTranslation();
            translationView.setText(wordTranslation);
            englishView.setText(word);

            //Start count down
            if (!paused) {
                countDownTimer.start();
            }
        }
    }

    /**
     * Countdown for one answer. Ticks write the whole seconds left to the time view and to
     * remainingSeconds, and finishing shows the game-over dialog.
     */
    public class GameTimer extends CountDownTimer {

        public GameTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            // When isAdded() is false nothing is shown, and remainingSeconds keeps its last tick value.
            if (SpeakingTestFragment.this.isAdded()) {
                timeView.setText(getString(R.string.time_up));
                scoreView.setText(getString(R.string.score_title) + " " + score);
                //Show dialog game over
                remainingSeconds = -1;
                showGameOverDialog();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division drops the fraction: 9400 ms becomes 9 and is shown as 00:09, while
            // 12000 ms shows 00:12. Only two-digit values are formatted, which covers the
            // 15-second span.
            remainingSeconds = millisUntilFinished / 1000;
            if (remainingSeconds < 10) {
                timeView.setText("00:0" + remainingSeconds);
            } else {
                timeView.setText("00:" + remainingSeconds);
            }
        }
    }

    public class SpeakingWordLoadTask extends AsyncTask<Void, Void, ArrayList<QuestionItem>> {

        @Override
        protected ArrayList<QuestionItem> doInBackground(Void... params) {
            //Get list words
            ArrayList<QuestionItem> items = new ArrayList<QuestionItem>();

            Cursor cursor;
            // An empty categoryId loads all phrases; any other value filters by that category.
            if (categoryId.equals("")) {
                cursor = dbHelper.getPhrases();

            } else {
                //Get list words from database by topic
                cursor = dbHelper.getPhrasesByCategory(categoryId);
            }
            //Get words and push to array
            if (cursor != null && cursor.moveToFirst()) {
                DecodeUtil decodeUtil = new DecodeUtil();
                //Get words
                do {
                    //Get properties of words
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    // Only the english column goes through DecodeUtil.decode; the trans_n_female
                    // column is used as read.
                    String english = decodeUtil.decode(cursor.getString(cursor.getColumnIndex("english")));
                    String translation = cursor.getString(cursor.getColumnIndex("trans_n_female"));

                    //Init word
                    QuestionItem word = new QuestionItem(english, "", translation, "", 1, id);
                    items.add(word);
                } while (cursor.moveToNext());
                cursor.close();

                return items;
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<QuestionItem> result) {
            super.onPostExecute(result);
            // Runs on the main thread, and this call is what puts the first word on screen. A null
            // result leaves the views unchanged. The list is handed to the UI thread here, once it is
            // complete.
            words = result;
            SpeakingTestFragment.this.showNextWord(result);
        }
    }

}
