package codepro;

/**
 * One category cell of the home and topic grids: its name, its id and the name of its thumbnail
 * drawable.
 */
public class MainItem {
    public String name;
    public int id;
    public String iconName;

    public MainItem(String name, int id, String iconName) {
        this.name = name;
        this.id = id;
        this.iconName = iconName;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getIconName() {
        return iconName;
    }
}
