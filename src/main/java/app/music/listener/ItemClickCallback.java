package app.music.listener;

/**
 * Receives a tap that SongController.handleItemClick hands on: the position and the caller's type.
 */
public interface ItemClickCallback {
    /**
     * type is the string given to handleItemClick, passed on unchanged.
     */
    void onItemClick(int position, String type);
}
