/*
 * Declares a callback that receives the adapter position of a clicked item.
 */
package app.adapter;

public interface ItemClickCallback {
    void onItemClick(int position);
}
