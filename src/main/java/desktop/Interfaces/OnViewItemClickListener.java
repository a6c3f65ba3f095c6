/*
 * Reports a tapped item by an id and its position.
 */
package desktop.Interfaces;

public interface OnViewItemClickListener {
    void onItemClick(int id, int position);
}
