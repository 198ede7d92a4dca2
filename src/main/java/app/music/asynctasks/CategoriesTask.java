/*
 * Fetches one page of categories off the main thread. The callback gets "1" with the parsed list,
 * or "0" with an empty list after any network, HTTP or JSON failure. onStart runs before the
 * request and onEnd after it, on the main thread.
 */
package app.music.asynctasks;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import app.music.item.CategoryItem;
import app.music.listener.CategoriesCallback;

/**
 * Fetches one page of categories ({"categories": [...]}).
 */
public class CategoriesTask extends AsyncTask<String, String, String> {
    private final CategoriesCallback callback;
    private final ArrayList<CategoryItem> categories = new ArrayList<>();

    public CategoriesTask(CategoriesCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            JSONArray array = ServerJson.get(params[0]).getJSONArray("categories");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                categories.add(new CategoryItem(o.getString("id"), o.getString("name"), o.getString("image")));
            }
            return "1";
        } catch (IOException | JSONException e) {
            // Drops the categories parsed before the failing entry, so a failed page never yields
            // a partial list.
            categories.clear();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String success) {
        callback.onEnd(success, categories);
    }
}
