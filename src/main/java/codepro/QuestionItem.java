package codepro;

/**
 * One phrase: its English text, the voice name that is played, the Brazilian Portuguese
 * translation, a spelling hint, the favourite flag (1 or 0) and its row id.
 */
public class QuestionItem {
    public String english;
    public String voice;
    public String translation;
    public String spell;
    public int favorite;
    public int id;

    public QuestionItem(String english, String voice, String translation, String spell, int favorite, int id) {
        this.english = english;
        this.voice = voice;
        this.translation = translation;
        this.spell = spell;
        this.favorite = favorite;
        this.id = id;
    }

    public String getEnglish() {
        return english;
    }

    public String getVoice() {
        return voice;
    }

    public String getTranslation() {
        return translation;
    }

    public String getSpell() {
        return spell;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getId() {
        return id;
    }
}
