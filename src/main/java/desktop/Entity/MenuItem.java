package desktop.Entity;

/**
 * One row of a desktop context menu: its text and the drawable shown beside it.
 */
public class MenuItem {
	public String label;
	public int icon;
}
