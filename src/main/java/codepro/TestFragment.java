/*
 * Shows one multiple-choice question of a test scored out of 20, built from the fragment's
 * arguments, and records for each question whether the pick was right in a HighScoreStore keyed by
 * the question position. onCreateView fills the question and four answer texts and writes the
 * saved pick to the store. When a pick exists, it marks the right and chosen answers with icons,
 * then registers a receiver for the show-result broadcast. Tapping an answer unchecks the other
 * three, reports the pick to the host activity and stores 1 or 0. The finish button either asks
 * the host to finish or, once its text has become the retry title, clears the store and restarts
 * TestActivity, while onDestroyView unregisters the receiver and clears the store.
 */
package codepro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.syvemex.learnbrazilian.R;
import com.syvemex.learnbrazilian.activity.TestActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The fragment is its own click listener for the four answer buttons and the finish button, all
 * wired in onCreateView, so every one of those taps lands in onClick.
 */
public class TestFragment extends Fragment implements RadioButton.OnClickListener {
    /**
     * Read from the "position" argument; it is the store key, as a string, and is compared with 19
     * to decide whether the result card and retry title appear at once.
     */
    public int position;

    /**
     * Index 0 to 3 of the right answer, matching rb_answer1 to rb_answer4; it stays 0 when the
     * fragment has no arguments.
     */
    public int correctAnswer;
    /**
     * Replaced in onCreateView by the row_user_selected argument, and by 0 to 3 on each answer
     * tap.
     */
    public int selectedAnswer = -1; // Set to -1 for no selection

    /**
     * Shown by the result receiver; taken once from mark_correct when the view is built, so a
     * later broadcast displays that value rather than a fresh count.
     */
    public int correctMark;
    /**
     * Shown by the result receiver and, together with correctMark, subtracted from 20 to get the
     * failed count.
     */
    public int emptyMark;
    /**
     * A new instance is made in every onCreateView; onClick writes to it, and it is cleared in
     * onDestroyView and before a retry.
     */
    public HighScoreStore progressStore;

    /**
     * Both listeners point at the host activity, set by the casts in onAttach.
     */
    public OnAnswerSelectedListener answerListener;
    public OnTestFinishListener finishListener;

    // BroadcastReceiver to handle the result display
    public BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter built in registerResultReceiver uses the same action string, so the two
            // must change together or the result display stops appearing.
            if ("com.syvemex.learnbrazilian.fragment.ACTION_SHOW_RESULT".equals(intent.getAction())) {
                // Build the correct, empty and failed result lines
                String trueString = getString(R.string.correct) + " " + correctMark;
                String emptyString = getString(R.string.empty) + " " + emptyMark;
                // The failed count is whatever is left of 20 after correct and empty; with
                // correctMark 12 and emptyMark 3 it shows 20 - 15 = 5.
                String falseString = getString(R.string.failed) + " " + (20 - (correctMark + emptyMark));

                trueCountText.setText(trueString);
                emptyCountText.setText(emptyString);
                falseCountText.setText(falseString);

                // onClick compares this text with the btn_finish string, so after this change the
                // next tap on finishButton restarts the test instead of calling onFinishClicked.
                finishButton.setText(getString(R.string.btn_retry_title)); // Change button text

                // onCreateView hides this card for every position except 19; the broadcast shows
                // it for any position whose view exists.
                row2CardView.setVisibility(View.VISIBLE); // Show row2 card view
            }
        }
    };

    /**
     * Its label doubles as state: the btn_finish text means finish, any other text means retry.
     */
    public Button finishButton;

    public CardView row2CardView;
    public TextView questionEnText;
    public TextView questionTranslationText;
    public RadioButton answer1Button;
    public RadioButton answer2Button;
    public RadioButton answer3Button;
    public RadioButton answer4Button;

    public ImageView answer1Icon;
    public ImageView answer2Icon;
    public ImageView answer3Icon;
    public ImageView answer4Icon;

    public TextView trueCountText;
    public TextView falseCountText;
    public TextView emptyCountText;

    /**
     * Undoes the receiver registration made in onCreateView and clears the store created there.
     */
    @Override
    public void onDestroyView() {
        // Unregistering before super.onDestroyView happens while the fragment is still attached,
        // so getActivity() returns the host here.
        unregisterResultReceiver();
        // Because this runs on every view destruction, the store is cleared whenever this view
        // goes away, not only when the user retries.
        progressStore.clear();

        super.onDestroyView();
    }

    /**
     * Registers on the host activity rather than the view; each fragment instance registers its
     * own receiver, so one broadcast of the action updates every instance whose view currently
     * exists.
     */
    public final void registerResultReceiver() {
        if (resultReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.syvemex.learnbrazilian.fragment.ACTION_SHOW_RESULT");
            // This runs every time the view is created and is paired with the single unregister in
            // onDestroyView().
            getActivity().registerReceiver(resultReceiver, filter);
        }
    }

    public final void unregisterResultReceiver() {
        if (resultReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, so onDestroyView() relies on registerResultReceiver having run in onCreateView
            // first.
            getActivity().unregisterReceiver(resultReceiver);
        }
    }

    /**
     * Handles the finish button and the four answers. Each answer case follows the same steps:
     * uncheck the other three, set selectedAnswer to its index, notify the host, then store 1 for
     * right or 0 for wrong under the position.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_finish:
                // The branch is chosen by the button's current text; the retry label, set by the
                // receiver or at position 19 with a saved pick, leads to the restart branch.
                if (finishButton.getText().toString().equals(getString(R.string.btn_finish))) {
                    if (finishListener != null) {
                        finishListener.onFinishClicked();
                    }
                } else {

                    progressStore.clear();
                    Intent intent = new Intent(getActivity(), TestActivity.class);
                    // CLEAR_TOP finishes any activities above an existing TestActivity in the
                    // task, so the restarted test does not stack on top of the old screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            break;
            case R.id.rb_answer1:
                // The other three are unchecked by hand, so only the tapped answer stays checked
                // whatever container the layout puts them in.
                answer2Button.setChecked(false);
                answer3Button.setChecked(false);
                answer4Button.setChecked(false);
                selectedAnswer = 0; // Set selectedAnswer to 0 for ANSWER1

                // Call the callback method in the activity to handle the selection
                if (answerListener != null) {
                    // The host is told before the store is written, so an exception thrown from
                    // the callback would skip the write below.
                    answerListener.onAnswerSelected(position, selectedAnswer);
                }

                // With correctAnswer 0 this tap stores 1 under the position; with correctAnswer 2
                // the same tap stores 0.
                if (correctAnswer == selectedAnswer) {
                    progressStore.putResult(String.valueOf(position), 1);
                } else {
                    progressStore.putResult(String.valueOf(position), 0);
                }

                break;
            // Same steps with index 1; the key is the position as text, so question 7 writes under
            // "7".
            case R.id.rb_answer2:
                answer1Button.setChecked(false);
                answer3Button.setChecked(false);
                answer4Button.setChecked(false);
                selectedAnswer = 1; // Set selectedAnswer to 1 for ANSWER2

                // Call the callback method in the activity to handle the selection
                if (answerListener != null) {
                    answerListener.onAnswerSelected(position, selectedAnswer);
                }

                if (correctAnswer == selectedAnswer) {
                    progressStore.putResult(String.valueOf(position), 1);
                } else {
                    progressStore.putResult(String.valueOf(position), 0);
                }
                break;
            // Same steps with index 2 for the third answer.
            case R.id.rb_answer3:
                answer2Button.setChecked(false);
                answer1Button.setChecked(false);
                answer4Button.setChecked(false);
                selectedAnswer = 2; // Set selectedAnswer to 2 for ANSWER3

                // Call the callback method in the activity to handle the selection
                if (answerListener != null) {
                    answerListener.onAnswerSelected(position, selectedAnswer);
                }

                if (correctAnswer == selectedAnswer) {
                    progressStore.putResult(String.valueOf(position), 1);
                } else {
                    progressStore.putResult(String.valueOf(position), 0);
                }
                break;
            // Same steps with index 3; tapping the same answer again overwrites the stored value
            // with the same result.
            case R.id.rb_answer4:
                answer2Button.setChecked(false);
                answer3Button.setChecked(false);
                answer1Button.setChecked(false);
                selectedAnswer = 3; // Set selectedAnswer to 3 for ANSWER4

                // Call the callback method in the activity to handle the selection
                if (answerListener != null) {
                    answerListener.onAnswerSelected(position, selectedAnswer);
                }

                if (correctAnswer == selectedAnswer) {
                    progressStore.putResult(String.valueOf(position), 1);
                } else {
                    progressStore.putResult(String.valueOf(position), 0);
                }
                break;
        }
    }

    /**
     * Runs before onCreateView, so both listeners are set before any answer or finish tap can
     * arrive.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement both callback interfaces.
        finishListener = (OnTestFinishListener) context;

        // If the host does not implement OnTestFinishListener, the cast above throws
        // ClassCastException and this assignment never runs.
        answerListener = (OnAnswerSelectedListener) context;
    }


    /**
     * Returns the inflated view in every case; with no arguments, only the view lookups, listener
     * wiring and receiver registration happen, and the texts stay as the layout defines them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test, container, false);

        // This instance is the one onClick writes to and onDestroyView clears; the initial write
        // from the arguments below goes through a separate new instance.
        progressStore = new HighScoreStore(getActivity());

        questionEnText = (TextView) view.findViewById(R.id.tv_test_reading_ques_en);
        questionTranslationText = (TextView) view.findViewById(R.id.tv_test_reading_ques_chinese);


        // Setting this as the listener routes the tap to the btn_finish case of onClick.
        finishButton = view.findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);

        answer1Button = (RadioButton) view.findViewById(R.id.rb_answer1);
        answer1Button.setOnClickListener(this);
        answer2Button = (RadioButton) view.findViewById(R.id.rb_answer2);
        answer2Button.setOnClickListener(this);
        answer3Button = (RadioButton) view.findViewById(R.id.rb_answer3);
        answer3Button.setOnClickListener(this);
        answer4Button = (RadioButton) view.findViewById(R.id.rb_answer4);
        answer4Button.setOnClickListener(this);

        answer1Icon = (ImageView) view.findViewById(R.id.iv_answer1);
        answer2Icon = (ImageView) view.findViewById(R.id.iv_answer2);
        answer3Icon = (ImageView) view.findViewById(R.id.iv_answer3);
        answer4Icon = (ImageView) view.findViewById(R.id.iv_answer4);

        trueCountText = (TextView) view.findViewById(R.id.tv_true);
        falseCountText = (TextView) view.findViewById(R.id.tv_false);
        emptyCountText = (TextView) view.findViewById(R.id.tv_empty);

        row2CardView = (CardView) view.findViewById(R.id.cardview_row2);

        FirebaseAnalytics.getInstance(getActivity());

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getInt returns 0 for a missing key, so a missing position reads as 0.
            position = arguments.getInt("position");
            // A missing row_user_selected also reads as 0, which counts as a pick of the first
            // answer; only an explicit -1 means no selection.
            selectedAnswer = arguments.getInt("row_user_selected");
            // This writes 1 for a right answer, 0 for a wrong one and -1 for none under the
            // position key, as a click in onClick does.
            new HighScoreStore(getActivity()).putResult(String.valueOf(position), selectedAnswer == -1 ? -1 : (selectedAnswer == arguments.getInt("row_true") ? 1 : 0));

            // The store write above reads row_true directly, so it and this field use the same
            // argument.
            correctAnswer = arguments.getInt("row_true");

            String questionRow1 = arguments.getString("ques_row1");
            String questionRow2 = arguments.getString("ques_row2");
            String answer1String = arguments.getString("answer1");
            String answer2String = arguments.getString("answer2");
            String answer3String = arguments.getString("answer3");
            String answer4String = arguments.getString("answer4");

            questionEnText.setText(questionRow1);
            questionTranslationText.setText(questionRow2);
            answer1Button.setText(answer1String);
            answer2Button.setText(answer2String);
            answer3Button.setText(answer3String);
            answer4Button.setText(answer4String);

            // Only position 19 shows the card when the view is created; other positions keep it
            // GONE, taking no layout space, until the result broadcast shows it.
            if (position == 19) {
                row2CardView.setVisibility(View.VISIBLE);
            } else {
                row2CardView.setVisibility(View.GONE);
            }

            correctMark = arguments.getInt("mark_correct");
            // Negated for display, so a mark_empty of -3 becomes an emptyMark of 3, which the
            // receiver shows and subtracts from 20.
            emptyMark = arguments.getInt("mark_empty") * -1;

            // Icons are set only when the arguments carry a pick; with -1, or with an index
            // outside 0 to 3 that matches no case below, they keep whatever they already show.
            if (selectedAnswer != -1) {

                // At position 19 with a saved pick, the button starts as retry, so its first tap
                // restarts the test rather than calling onFinishClicked.
                if (position == 19) {
                    finishButton.setText(getString(R.string.btn_retry_title)); // Change button text
                }

                // Mark the chosen answer and the correct one
                switch (correctAnswer) {
                    // Each outer case is the right answer and each inner case the pick: the right
                    // answer's icon gets ic_true, a different pick gets ic_false, and the rest
                    // become INVISIBLE, which keeps their space. For example, correctAnswer 0 with
                    // selectedAnswer 2 marks the first answer true and the third false.
                    case 0:
                        switch (selectedAnswer) {
                            case 0:
                                answer1Icon.setImageResource(R.drawable.ic_true);
                                answer1Icon.setVisibility(View.VISIBLE);
                                answer2Icon.setVisibility(View.INVISIBLE);
                                answer3Icon.setVisibility(View.INVISIBLE);
                                answer4Icon.setVisibility(View.INVISIBLE);

                                break;
                            case 1:
                                answer2Icon.setImageResource(R.drawable.ic_false);
                                answer2Icon.setVisibility(View.VISIBLE);
                                answer1Icon.setImageResource(R.drawable.ic_true);
                                answer1Icon.setVisibility(View.VISIBLE);
                                answer3Icon.setVisibility(View.INVISIBLE);
                                answer4Icon.setVisibility(View.INVISIBLE);

                                break;
                            case 2:
                                answer3Icon.setImageResource(R.drawable.ic_false);
                                answer3Icon.setVisibility(View.VISIBLE);
                                answer2Icon.setVisibility(View.INVISIBLE);
                                answer1Icon.setImageResource(R.drawable.ic_true);
                                answer1Icon.setVisibility(View.VISIBLE);
                                answer4Icon.setVisibility(View.INVISIBLE);

                                break;
                            case 3:
                                answer4Icon.setImageResource(R.drawable.ic_false);
                                answer4Icon.setVisibility(View.VISIBLE);
                                answer2Icon.setVisibility(View.INVISIBLE);
                                answer3Icon.setVisibility(View.INVISIBLE);
                                answer1Icon.setImageResource(R.drawable.ic_true);
                                answer1Icon.setVisibility(View.VISIBLE);
                                break;
                        }
                        break;

                    // The second answer is right; a pick of 3 marks the fourth icon false and the
                    // second true, and hides the first and third.
                    case 1:
                        switch (selectedAnswer) {
                            case 0:
                                answer1Icon.setImageResource(R.drawable.ic_false);
                                answer1Icon.setVisibility(View.VISIBLE);
                                answer2Icon.setImageResource(R.drawable.ic_true);
                                answer2Icon.setVisibility(View.VISIBLE);
                                answer3Icon.setVisibility(View.INVISIBLE);
                                answer4Icon.setVisibility(View.INVISIBLE);
                                break;
                            case 1:
                                answer2Icon.setImageResource(R.drawable.ic_true);
                                answer2Icon.setVisibility(View.VISIBLE);
                                answer1Icon.setVisibility(View.INVISIBLE);
                                answer3Icon.setVisibility(View.INVISIBLE);

                                answer4Icon.setVisibility(View.INVISIBLE);
                                break;
                            case 2:
                                answer3Icon.setImageResource(R.drawable.ic_false);
                                answer3Icon.setVisibility(View.VISIBLE);
                                answer2Icon.setImageResource(R.drawable.ic_true);
                                answer2Icon.setVisibility(View.VISIBLE);
                                answer1Icon.setVisibility(View.INVISIBLE);
                                answer4Icon.setVisibility(View.INVISIBLE);

                                break;
                            case 3:
                                answer4Icon.setImageResource(R.drawable.ic_false);
                                answer4Icon.setVisibility(View.VISIBLE);
                                answer2Icon.setImageResource(R.drawable.ic_true);
                                answer2Icon.setVisibility(View.VISIBLE);
                                answer3Icon.setVisibility(View.INVISIBLE);
                                answer1Icon.setVisibility(View.INVISIBLE);
                                break;
                        }
                        break;

                    // The third answer is right; a pick of 2 shows only the third icon, as
                    // ic_true.
                    case 2:
                        switch (selectedAnswer) {
                            case 0:
                                answer1Icon.setImageResource(R.drawable.ic_false);
                                answer1Icon.setVisibility(View.VISIBLE);
                                answer2Icon.setVisibility(View.INVISIBLE);
                                answer3Icon.setImageResource(R.drawable.ic_true);
                                answer3Icon.setVisibility(View.VISIBLE);
                                answer4Icon.setVisibility(View.INVISIBLE);

                                break;
                            case 1:
                                answer2Icon.setImageResource(R.drawable.ic_false);
                                answer2Icon.setVisibility(View.VISIBLE);
                                answer1Icon.setVisibility(View.INVISIBLE);
                                answer3Icon.setImageResource(R.drawable.ic_true);
                                answer3Icon.setVisibility(View.VISIBLE);
                                answer4Icon.setVisibility(View.INVISIBLE);
                                break;
                            case 2:
                                answer3Icon.setImageResource(R.drawable.ic_true);
                                answer3Icon.setVisibility(View.VISIBLE);
                                answer2Icon.setVisibility(View.INVISIBLE);
                                answer1Icon.setVisibility(View.INVISIBLE);
                                answer4Icon.setVisibility(View.INVISIBLE);

                                break;
                            case 3:
                                answer4Icon.setImageResource(R.drawable.ic_false);
                                answer4Icon.setVisibility(View.VISIBLE);
                                answer2Icon.setVisibility(View.INVISIBLE);
                                answer3Icon.setImageResource(R.drawable.ic_true);
                                answer3Icon.setVisibility(View.VISIBLE);
                                answer1Icon.setVisibility(View.INVISIBLE);
                                break;
                        }

                        break;

                    // The fourth answer is right; a pick of 0 marks the first icon false and the
                    // fourth true, and hides the second and third.
                    case 3:
                        switch (selectedAnswer) {
                            case 0:
                                answer1Icon.setImageResource(R.drawable.ic_false);
                                answer1Icon.setVisibility(View.VISIBLE);
                                answer2Icon.setVisibility(View.INVISIBLE);
                                answer3Icon.setVisibility(View.INVISIBLE);
                                answer4Icon.setImageResource(R.drawable.ic_true);
                                answer4Icon.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                answer2Icon.setImageResource(R.drawable.ic_false);
                                answer2Icon.setVisibility(View.VISIBLE);
                                answer1Icon.setVisibility(View.INVISIBLE);
                                answer3Icon.setVisibility(View.INVISIBLE);
                                answer4Icon.setImageResource(R.drawable.ic_true);
                                answer4Icon.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                answer3Icon.setImageResource(R.drawable.ic_false);
                                answer3Icon.setVisibility(View.VISIBLE);
                                answer2Icon.setVisibility(View.INVISIBLE);
                                answer1Icon.setVisibility(View.INVISIBLE);
                                answer4Icon.setImageResource(R.drawable.ic_true);
                                answer4Icon.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                answer4Icon.setImageResource(R.drawable.ic_true);
                                answer4Icon.setVisibility(View.VISIBLE);
                                answer2Icon.setVisibility(View.INVISIBLE);
                                answer3Icon.setVisibility(View.INVISIBLE);
                                answer1Icon.setVisibility(View.INVISIBLE);

                                break;
                        }

                        break;
                }

            }

        }

        // Register the broadcast receiver
        registerResultReceiver();

        // The receiver is registered just above, after all count views and the card are bound, so
        // a broadcast from then on finds them set.
        return view;

    }

    // Define the callback interface.
    public interface OnTestFinishListener {
        /**
         * Called from onClick only while the finish button shows the btn_finish label.
         */
        void onFinishClicked();
    }

    public interface OnAnswerSelectedListener {
        /**
         * questionPosition is the position argument and selectedAnswer is 0 to 3; it is called on
         * every answer tap, including a repeat of the same answer.
         */
        void onAnswerSelected(int questionPosition, int selectedAnswer);
    }
}
