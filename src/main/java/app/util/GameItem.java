package app.util;

/**
 * A game of the game boost list; added is true when it is in the user's game list.
 */
public class GameItem {
    /**
     * Gson fills these fields by name from stored JSON, so renaming one drops the stored values
     * for it.
     */
    public String packageName;
    public String title;
    public boolean added;

    public GameItem(String packageName, String title, boolean added) {
        this.packageName = packageName;
        this.title = title;
        this.added = added;
    }

    @Override
    public String toString() {
        return "GameItem{packageName='" + packageName + "', title='" + title + "', added=" + added + '}';
    }
}
