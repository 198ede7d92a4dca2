/*
 * Loads the about details in the background and reports through a LoadCallback. onStart runs
 * before the request, and onResult gets "1" or "0" after it; both run on the main thread. The
 * parsed AboutInfo is stored in the shared PlayerState only on success.
 */
package app.music.asynctasks;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.music.item.AboutInfo;
import app.music.listener.LoadCallback;
import app.music.util.PlayerState;

/**
 * Fetches the about info; on success it is put in PlayerState.info before onResult.
 */
public class AboutInfoTask extends AsyncTask<String, String, String> {
    private final LoadCallback callback;
    private AboutInfo info;

    public AboutInfoTask(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // A missing key makes getString throw JSONException, so a single absent field fails
            // the whole fetch with "0".
            JSONObject o = ServerJson.get(params[0]);
            info = new AboutInfo(o.getString("app_name"), o.getString("logo"), o.getString("description"),
                    o.getString("version"), o.getString("company"), o.getString("contact"), o.getString("email"),
                    o.getString("site"), o.getString("copyright"), o.getString("license"));
            return "1";
        } catch (IOException | JSONException e) {
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String success) {
        if (success.equals("1")) {
            // On failure, PlayerState.info keeps whatever value it held before.
            PlayerState.info = info;
        }
        callback.onResult(success);
    }
}
