/*
 * Category-load listener: onStart, and onEnd with a success string and categories.
 */
package app.music.listener;

import java.util.ArrayList;

import app.music.item.CategoryItem;

public interface CategoriesCallback {
    void onStart();

    void onEnd(String success, ArrayList<CategoryItem> categories);
}
