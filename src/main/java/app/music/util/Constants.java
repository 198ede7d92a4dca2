/*
 * Album and category list endpoints built on PlayerState.serverUrl, each ending at a page
 * parameter.
 */
package app.music.util;

public class Constants {
    public static final String URL_ALBUMS = PlayerState.serverUrl + "api/albums?page=";
    public static final String URL_CATEGORIES = PlayerState.serverUrl + "api/categories?page=";
}
