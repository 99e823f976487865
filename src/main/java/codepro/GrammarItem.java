package codepro;

/**
 * One grammar topic of the npt table: its title and its row id.
 */
public class GrammarItem {
    public String title;
    public int id;

    public GrammarItem(String title, int id) {
        this.title = title;
        this.id = id;
    }

    public String getName() {
        return title;
    }

    public int getId() {
        return id;
    }
}
