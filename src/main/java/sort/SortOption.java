package sort;

/** One choice of the sort dialog: its icon, its title and the MediaStore order it stands for. */
public class SortOption {

    private final int icon;
    private final String title;
    private final String sortOrder;

    /**
     * sortOrder is handed to MediaStore as a query's sort order.
     */
    public SortOption(int icon, String title, String sortOrder) {
        this.icon = icon;
        this.title = title;
        this.sortOrder = sortOrder;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSortOrder() {
        return sortOrder;
    }
}
