package codepro;

/**
 * One navigation drawer entry: its label, its id as text and its drawable resource id.
 */
public class DrawerItem {
    public String title;
    public String id;
    public int icon;

    public DrawerItem(String title, String id, int icon) {
        this.title = title;
        this.id = id;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }
}
