package com.Selnotia.Fighting.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game's "more games" cross-promotion. It downloads from its server the list of new promoted
 * games and the list of all of them, each a JSON array of objects with "name" and "package", and
 * shows their names in a dialog, new ones first; choosing one opens its store page. When the
 * system property xtad.server is set, its scheme, host and port replace those of both addresses.
 */
public class XTAD {
    private static final String TAG = "XTAD";

    private final Activity activity;
    private final String newAddress;
    private final String allAddress;
    private boolean downAllAtStart;
    // One background thread: downloads and the dialog's list are made in the order asked for.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    // Package to name, new games first; read and written on the worker thread only.
    private final Map<String, String> games = new LinkedHashMap<>();
    private boolean newDownloaded;
    private boolean allDownloaded;
    private AlertDialog dialog;

    public XTAD(Activity activity, String jfnew, String jfall) {
        this.activity = activity;
        newAddress = onServer(jfnew);
        allAddress = onServer(jfall);
    }

    private static String onServer(String address) {
        String server = System.getProperty("xtad.server");
        if (server == null) {
            return address;
        }
        URI at = URI.create(address);
        URI to = URI.create(server);
        return to.getScheme() + "://" + to.getRawAuthority() + at.getRawPath()
                + (at.getRawQuery() == null ? "" : "?" + at.getRawQuery());
    }

    public void setDownAllAtStart(boolean downAllAtStart) {
        this.downAllAtStart = downAllAtStart;
    }

    /** Downloads the new list in the background, and the all list too when set to at start. */
    public void start() {
        worker.execute(() -> download(downAllAtStart));
    }

    /** May be called from any thread: downloads what is still missing, then shows the dialog on the UI thread. */
    public void showDialog() {
        worker.execute(() -> {
            download(true);
            if (games.isEmpty()) {
                Log.w(TAG, "no promoted game could be downloaded: no dialog");
                return;
            }
            String[] packages = games.keySet().toArray(new String[0]);
            String[] names = games.values().toArray(new String[0]);
            activity.runOnUiThread(() -> show(names, packages));
        });
    }

    /** Stops the background work and dismisses a dialog that is showing. Call it on the UI thread. */
    public void stop() {
        worker.shutdownNow();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void download(boolean all) {
        if (!newDownloaded) {
            newDownloaded = fetch(newAddress);
        }
        if (all && !allDownloaded) {
            allDownloaded = fetch(allAddress);
        }
    }

    private boolean fetch(String address) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    body.append(line).append('\n');
                }
            }
            JSONArray list = new JSONArray(body.toString());
            Map<String, String> fetched = new LinkedHashMap<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject game = list.getJSONObject(i);
                fetched.put(game.getString("package"), game.getString("name"));
            }
            fetched.forEach(games::putIfAbsent);
            Log.i(TAG, fetched.size() + " games from " + address);
            return true;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "could not download " + address, e);
            return false;
        }
    }

    private void show(String[] names, String[] packages) {
        if (worker.isShutdown()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle("More Games")
                .setItems(names, (d, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packages[which]))))
                .show();
    }
}
