package codepro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the answers of the 20-question test, keyed by question position, and the quizzes' high
 * score in SharedPreferences. They lie in two files, so that clearing the answers keeps the high
 * score.
 */
public class HighScoreStore {
    public static final String HIGH_SCORE = "high_score";
    public SharedPreferences results;
    public SharedPreferences scores;

    public HighScoreStore(Context context) {
        results = context.getSharedPreferences("test_results", Context.MODE_PRIVATE);
        scores = context.getSharedPreferences(HIGH_SCORE, Context.MODE_PRIVATE);
    }

    public void putResult(String key, int value) {
        results.edit().putInt(key, value).apply();
    }

    public int getValue(String key, int defaultValue) {
        return results.getInt(key, defaultValue);
    }

    public void clear() {
        results.edit().clear().apply();
    }

    public int getHighScore() {
        return scores.getInt(HIGH_SCORE, 0);
    }

    public void saveHighScore(int score) {
        scores.edit().putInt(HIGH_SCORE, score).apply();
    }
}
