package app.music.listener;

import java.util.ArrayList;

import app.music.item.AlbumItem;
import app.music.item.Artist;
import app.music.item.Banner;
import app.music.item.PlaylistItem;
import app.music.item.Song;

public interface BannerLoadCallback {
    void onStart();

    /** The server's playlists of the home response; called before onEnd on a good answer. */
    void onPlaylists(ArrayList<PlaylistItem> playlists);

    /**
     * On a good answer this follows onPlaylists; the four lists come from one response.
     */
    void onEnd(String success, ArrayList<Banner> banners, ArrayList<AlbumItem> albums, ArrayList<Artist> artists, ArrayList<Song> songs);
}
