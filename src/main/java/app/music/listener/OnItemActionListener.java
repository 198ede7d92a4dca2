package app.music.listener;

/**
 * Told by a list adapter when a row is tapped and when the rows it shows change.
 */
public interface OnItemActionListener {
    void onItemClick(int position);

    /**
     * Called when the rows the adapter shows change, not on taps.
     */
    void onDataChanged();
}
