package codepro;

/**
 * One page of the 20-question test: the question lines, the four answers, the index (0 to 3) of
 * the right one, the index chosen (-1 for none) and the test's correct and empty totals, which
 * TestActivity sets on every question when the test is finished.
 */
public class TestQuestion {
    public String question;
    public String question2;
    public String answer1;
    public String answer2;
    public String answer3;
    public String answer4;
    public int correctAnswer;
    public int selectedAnswer;
    public int correctCount;
    public int emptyCount;

    public TestQuestion(String question, String question2, String answer1, String answer2, String answer3,
                        String answer4, int correctAnswer, int selectedAnswer, int correctCount, int emptyCount) {
        this.question = question;
        this.question2 = question2;
        this.answer1 = answer1;
        this.answer2 = answer2;
        this.answer3 = answer3;
        this.answer4 = answer4;
        this.correctAnswer = correctAnswer;
        this.selectedAnswer = selectedAnswer;
        this.correctCount = correctCount;
        this.emptyCount = emptyCount;
    }

    public void setSelectedAnswer(int selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public void setEmptyCount(int emptyCount) {
        this.emptyCount = emptyCount;
    }
}
