/*
 * Robolectric tests that drive the quiz screens the way a user does. A topic list or a main-screen
 * item starts QuizActivity or TestTopicDetailActivity with category_name and category_id extras,
 * and each quiz shows Reading, Listening and Speaking pages from a QuizPagerAdapter. The page
 * helper builds a fresh QuizActivity on each call and keeps its controller and activity in fields,
 * so later lifecycle calls and HighScoreStore checks act on the latest one. Clicks go through the
 * real views, and Ui.idle or Ui.wait advance the main looper so timers, dialogs and toasts exist
 * before the asserts. All three pages use the same view ids for start, score, time and answer
 * buttons, so one set of helpers serves them all.
 */
package com.syvemex.learnbrazilian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syvemex.learnbrazilian.activity.MainActivity;
import com.syvemex.learnbrazilian.activity.QuizActivity;
import com.syvemex.learnbrazilian.activity.TestTopicActivity;
import com.syvemex.learnbrazilian.activity.TestTopicDetailActivity;
import com.syvemex.learnbrazilian.utils.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import codepro.HighScoreStore;
import codepro.QuizPagerAdapter;
import codepro.SpeakingTestFragment;
import codepro.TestListeningFragment;
import codepro.TestReadingFragment;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * Kept from the last page call so a test can run pause, stop and destroy on that activity to
     * check what leaving the screen does.
     */
    private ActivityController<QuizActivity> controller;
    /**
     * Replaced on every page call, so after a second call it no longer points at the first
     * activity.
     */
    private QuizActivity activity;

    @Before
    public void setUp() {
        // Runs AsyncTasks on the calling thread, so the phrase lists are loaded once the looper
        // idles.
        Ui.runTasksInline();
        // Makes every media source report a 60000 ms duration with no preparation delay, so the
        // listening page's player can be set up without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Opens a quiz titled Greetings for the given category id and returns the pager's page at
     * index: 0 reading, 1 listening, 2 speaking. The tests rely on the returned fragment already
     * having a view.
     */
    private Fragment page(String categoryId, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class)
                .putExtra("category_name", "Greetings").putExtra("category_id", categoryId);
        controller = Robolectric.buildActivity(QuizActivity.class, intent).setup();
        activity = controller.get();
        // Lets the load posted during setup finish before the page is read.
        Ui.idle();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return ((QuizPagerAdapter) pager.getAdapter()).getItem(index);
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /**
     * Maps an answer slot 0 to 3 to its button. The reading ids also serve the listening page.
     */
    private static Button answer(Fragment page, int index) {
        int[] ids = {R.id.btn_test_reading_answer_1, R.id.btn_test_reading_answer_2,
                R.id.btn_test_reading_answer_3, R.id.btn_test_reading_answer_4};
        return page.getView().findViewById(ids[index]);
    }

    /**
     * Idles after the click so anything the click posts, such as a dialog or a timer tick, has run
     * before the caller asserts.
     */
    private static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        Ui.idle();
    }

    /**
     * Reads a text view from the most recently shown dialog, which is the game-over dialog in
     * these tests.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Both quiz screens must show exactly three pages with these labels in this order.
     */
    private static void assertTabs(ViewPager pager, TabLayout tabs) {
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Reading", tabs.getTabAt(0).getText());
        assertEquals("Listening", tabs.getTabAt(1).getText());
        assertEquals("Speaking", tabs.getTabAt(2).getText());
    }

    @Test
    public void topicQuizOpensQuizForTappedTopic() {
        TestTopicActivity topics = Robolectric.buildActivity(TestTopicActivity.class).setup().get();
        Ui.idle();
        // Peeking first proves that opening the topic list starts nothing by itself.
        Intent intent = shadowOf(topics).peekNextStartedActivity();
        assertNull(intent);
        // Row 4 is the fifth topic. The test expects it to open Shopping with category id "5".
        Ui.tap(topics.recyclerView, 4);
        intent = shadowOf(topics).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Shopping", intent.getStringExtra("category_name"));
        assertEquals("5", intent.getStringExtra("category_id"));

        // Feeds the captured intent straight into a new QuizActivity, so the screen is checked
        // with the exact extras the list sent.
        activity = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        Ui.idle();
        assertEquals("Shopping", activity.getSupportActionBar().getTitle());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertTabs(pager, activity.findViewById(R.id.tabs));
        TestReadingFragment reading = (TestReadingFragment) ((QuizPagerAdapter) pager.getAdapter()).getItem(0);
        // A single topic gives 12 reading questions, and its first one translates to "Quanto
        // custa?".
        assertEquals(12, reading.questions.size());
        assertEquals("Quanto custa?", reading.questions.get(0).getTranslation());
    }

    @Test
    public void topicTestsScreenShowsThreeTabs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestTopicDetailActivity.class)
                .putExtra("category_name", "Directions").putExtra("category_id", "4");
        TestTopicDetailActivity screen = Robolectric.buildActivity(TestTopicDetailActivity.class, intent).setup().get();
        Ui.idle();
        assertEquals("Directions", screen.getSupportActionBar().getTitle());
        ViewPager pager = screen.findViewById(R.id.viewpager);
        assertTabs(pager, screen.findViewById(R.id.tabs));
        // Getting item 1 checks that the detail screen's listening page loaded the same 12 phrases
        // for topic 4.
        TestListeningFragment listening = (TestListeningFragment) ((QuizPagerAdapter) pager.getAdapter()).getItem(1);
        assertEquals(12, listening.mListPhrase.size());
    }

    @Test
    public void randomQuizRunsOverAllPhrases() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The third main-screen item starts the quiz with an empty category id, which stands for
        // all phrases.
        main.onItemClick(null, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("", intent.getStringExtra("category_id"));
        activity = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        Ui.idle();
        QuizPagerAdapter adapter = (QuizPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        // With no category the reading and listening pages each hold 84 phrases, against 12 for
        // one topic.
        assertEquals(84, ((TestReadingFragment) adapter.getItem(0)).questions.size());
        assertEquals(84, ((TestListeningFragment) adapter.getItem(1)).mListPhrase.size());
    }

    @Test
    public void readingRightAnswerScoresAndWrongEndsGame() {
        TestReadingFragment reading = (TestReadingFragment) page("1", 0);
        // The shown English question is matched back to its phrase so the expected translation can
        // be found without knowing which question was drawn.
        String question = text(reading, R.id.tv_test_reading_ques_en);
        String right = reading.questions.stream().filter(q -> q.getEnglish().equals(question))
                .findFirst().get().getTranslation();
        click(reading, R.id.btn_test_reading_start);
        // After Start the button reads Stop, which shows the round is running.
        assertEquals("Stop", reading.startButton.getText().toString());
        assertEquals(right, answer(reading, reading.correctIndex).getText().toString());
        answer(reading, reading.correctIndex).performClick();
        assertEquals("Score: 1", text(reading, R.id.tv_test_reading_score));

        // Adding 1 mod 4 always picks a wrong slot. For example, correctIndex 3 gives slot 0.
        answer(reading, (reading.correctIndex + 1) % 4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the final score of 1. With no earlier high score, that score also
        // becomes the stored high score.
        assertEquals("Score: 1", dialogText(R.id.dialog_score));
        assertEquals("High score: 1", dialogText(R.id.dialog_high_score));
        assertEquals(1, new HighScoreStore(activity).getHighScore());

        // Retry sets the score back to 0 and starts a new round at once, without pressing Start.
        dialog.findViewById(R.id.btn_dialog_retry).performClick();
        assertEquals(0, reading.score);
        assertEquals("Stop", reading.startButton.getText().toString());
        // 10.5 s is enough for the new round's clock to run out. It ends in a second dialog, not
        // the one that was retried.
        Ui.wait(10500);
        assertEquals("Time up!", text(reading, R.id.tv_test_reading_time));
        assertNotEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void readingHighScoreIsKeptUnlessBeaten() {
        // A stored high score of 5 is set before the screen opens, so a round scoring 1 cannot
        // beat it.
        new HighScoreStore(RuntimeEnvironment.getApplication()).saveHighScore(5);
        TestReadingFragment reading = (TestReadingFragment) page("1", 0);
        click(reading, R.id.btn_test_reading_start);
        answer(reading, reading.correctIndex).performClick();
        answer(reading, (reading.correctIndex + 1) % 4).performClick();
        assertEquals("High score: 5", dialogText(R.id.dialog_high_score));
        // The test relies on the application and the activity reading the same stored high score.
        assertEquals(5, new HighScoreStore(activity).getHighScore());
    }

    @Test
    public void readingAnswerBeforeStartOnlyToasts() {
        TestReadingFragment reading = (TestReadingFragment) page("1", 0);
        // Before Start an answer only toasts and leaves the score at 0, even when it is the
        // correct one.
        answer(reading, reading.correctIndex).performClick();
        assertEquals("Press Start first", ShadowToast.getTextOfLatestToast());
        assertEquals(0, reading.score);
    }

    @Test
    public void readingPauseStopsTheClockAndStartResumesIt() {
        TestReadingFragment reading = (TestReadingFragment) page("1", 0);
        click(reading, R.id.btn_test_reading_start);
        // After 3.5 s the clock is expected to read 00:07.
        Ui.wait(3500);
        assertEquals("00:07", text(reading, R.id.tv_test_reading_time));
        click(reading, R.id.btn_test_reading_start);
        assertEquals("Start", reading.startButton.getText().toString());
        // While stopped, 20 s pass with no tick and no game-over dialog.
        Ui.wait(20000);
        assertEquals("00:07", text(reading, R.id.tv_test_reading_time));
        assertNull(ShadowDialog.getLatestDialog());
        click(reading, R.id.btn_test_reading_start);
        // After resuming, 7.5 s more runs the clock out. That makes 11 s of running time in all.
        Ui.wait(7500);
        assertEquals("Time up!", text(reading, R.id.tv_test_reading_time));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void readingGameOverLeftWithBackWaitsForStart() {
        TestReadingFragment reading = (TestReadingFragment) page("1", 0);
        click(reading, R.id.btn_test_reading_start);
        answer(reading, (reading.correctIndex + 1) % 4).performClick();
        // Backing out of the dialog, instead of Retry, leaves the page waiting: answers only toast
        // until Start is pressed again.
        ShadowDialog.getLatestDialog().onBackPressed();
        answer(reading, reading.correctIndex).performClick();
        assertEquals("Press Start first", ShadowToast.getTextOfLatestToast());
        assertEquals("Score: 0", text(reading, R.id.tv_test_reading_score));
        click(reading, R.id.btn_test_reading_start);
        assertEquals("Stop", reading.startButton.getText().toString());
        Ui.wait(3500);
        // The test expects 00:06 here, after 3.5 s of the restarted round.
        assertEquals("00:06", text(reading, R.id.tv_test_reading_time));
    }

    @Test
    public void gameOverHomeGoesBackOrToMainScreen() {
        // An empty category id is the random quiz. Here Home just finishes the activity.
        TestReadingFragment reading = (TestReadingFragment) page("", 0);
        click(reading, R.id.btn_test_reading_start);
        answer(reading, (reading.correctIndex + 1) % 4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_home).performClick();
        assertTrue(activity.isFinishing());

        // This second call replaces activity, so the intent checked below comes from the topic
        // quiz.
        reading = (TestReadingFragment) page("1", 0);
        click(reading, R.id.btn_test_reading_start);
        answer(reading, (reading.correctIndex + 1) % 4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // From a topic quiz, Home starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void listeningPlaysVoiceAndScoresEnglishAnswer() {
        TestListeningFragment listening = (TestListeningFragment) page("1", 1);
        click(listening, R.id.btn_test_reading_start);
        AppController app = AppController.getInstance();
        // voiceAnswer is the name of a raw resource. It is resolved to an id so it can be compared
        // with the source loaded into the app-wide media player.
        int voice = activity.getResources().getIdentifier(listening.voiceAnswer, "raw", activity.getPackageName());
        assertEquals(voice, shadowOf(app.mediaPlayer).getSourceResId());
        // The right button shows the English of the phrase whose voice was played.
        String right = listening.mListPhrase.stream().filter(q -> q.getVoice().equals(listening.voiceAnswer))
                .findFirst().get().getEnglish();
        assertEquals(right, answer(listening, listening.correctIndex).getText().toString());
        answer(listening, listening.correctIndex).performClick();
        assertEquals("Score: 1", text(listening, R.id.tv_test_reading_score));
        answer(listening, (listening.correctIndex + 1) % 4).performClick();
        assertEquals("Score: 1", dialogText(R.id.dialog_score));
        ShadowDialog.getLatestDialog().onBackPressed();
        answer(listening, listening.correctIndex).performClick();
        assertEquals("Press Start first", ShadowToast.getTextOfLatestToast());
        // After the dialog is dismissed with back, the start button reads Start again.
        assertEquals("Start", listening.btn_start.getText().toString());
    }

    @Test
    public void listeningPausedThenOpenedAgainPlaysTheNewQuestion() {
        TestListeningFragment listening = (TestListeningFragment) page("1", 1);
        click(listening, R.id.btn_test_reading_start);
        Ui.wait(3500);
        click(listening, R.id.btn_test_reading_start);
        // Tears the first activity down while its round is paused, before a new one is opened.
        controller.pause().stop().destroy();

        TestListeningFragment again = (TestListeningFragment) page("1", 1);
        click(again, R.id.btn_test_reading_start);
        int voice = activity.getResources().getIdentifier(again.voiceAnswer, "raw", activity.getPackageName());
        // The shared player must carry the new page's question, not the one from the destroyed
        // activity.
        assertEquals(voice, shadowOf(AppController.getInstance().mediaPlayer).getSourceResId());
        Ui.wait(3500);
        // The new round's clock starts afresh: 00:07 after 3.5 s, like a first start.
        assertEquals("00:07", text(again, R.id.tv_test_reading_time));
    }

    /**
     * Registers a service under RecognitionService.SERVICE_INTERFACE, so a speech recognition
     * service resolves for the speaking page. The speakingNeedsNetwork test skips this step.
     */
    private static void installSpeechService() {
        ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    @Test
    public void speakingNeedsNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Leaves no active network, so Start should refuse before any recognizer is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SpeakingTestFragment speaking = (SpeakingTestFragment) page("1", 2);
        click(speaking, R.id.btn_test_reading_start);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertEquals("Start", text(speaking, R.id.btn_test_reading_start));
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void speakingScoresHeardTranslationAndEndsOnTimeout() {
        installSpeechService();
        SpeakingTestFragment speaking = (SpeakingTestFragment) page("1", 2);
        click(speaking, R.id.btn_test_reading_start);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Intent listening = shadowOf(recognizer).getLastRecognizerIntent();
        // The recognizer is asked to listen for Brazilian Portuguese.
        assertEquals("pt-BR", listening.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        Bundle heard = new Bundle();
        // Feeds back, as what was heard, the text the page shows in tv_test_reading_ques_chinese.
        // The test expects that text to count as a correct answer.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList(text(speaking, R.id.tv_test_reading_ques_chinese))));
        shadowOf(recognizer).triggerOnResults(heard);
        Ui.idle();
        assertEquals("Score: 1", text(speaking, R.id.tv_test_reading_score));

        // The latest recognizer is fetched again, since a new one may have been made for the next
        // question.
        recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // A speech timeout ends the round, and the dialog keeps the score of 1.
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        Ui.idle();
        assertEquals("Score: 1", dialogText(R.id.dialog_score));
    }

    @Test
    public void speakingPauseStopsListeningUntilStartAndLeavingStopsIt() {
        installSpeechService();
        SpeakingTestFragment speaking = (SpeakingTestFragment) page("1", 2);
        click(speaking, R.id.btn_test_reading_start);
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        click(speaking, R.id.btn_test_reading_start);
        // Pressing Stop destroys the running recognizer.
        assertTrue(shadowOf(first).isDestroyed());

        click(speaking, R.id.btn_test_reading_start);
        SpeechRecognizer second = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Resuming makes a new recognizer rather than reusing the destroyed one.
        assertNotEquals(first, second);
        assertFalse(shadowOf(second).isDestroyed());
        controller.pause().stop().destroy();
        // Destroying the activity also destroys the live recognizer.
        assertTrue(shadowOf(second).isDestroyed());
    }

    @Test
    public void speakingWrongWordsEndTheRound() {
        installSpeechService();
        SpeakingTestFragment speaking = (SpeakingTestFragment) page("1", 2);
        click(speaking, R.id.btn_test_reading_start);
        Bundle heard = new Bundle();
        // A heard phrase that matches nothing ends the round at once with score 0.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("xyz")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        Ui.idle();
        assertEquals("Score: 0", dialogText(R.id.dialog_score));
    }
}
