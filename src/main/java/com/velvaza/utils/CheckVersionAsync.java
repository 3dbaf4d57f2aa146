package com.velvaza.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velvaza.database.RemoteDao;
import com.velvaza.interfaces.OnMessageRecieveCallBack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the version name published on this app's store page and hands it to the callback, or
 * null when the page can't be read or holds no version.
 */
public class CheckVersionAsync extends AsyncTask<Void, Void, String> {
    String TAG = getClass().getSimpleName();
    Context context;
    OnMessageRecieveCallBack onMessageRecieveCallBack;

    /**
     * The store page carries the current version as [[["2.6"]], ... in its embedded data. Names
     * of numbers joined by dots match, as the callers compare them part by part.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("\\[\\[\\[\"(\\d+(?:\\.\\d+)*)\"\\]\\]");

    public CheckVersionAsync(Context context, OnMessageRecieveCallBack onMessageRecieveCallBack) {
        this.context = context;
        this.onMessageRecieveCallBack = onMessageRecieveCallBack;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en";
            String page = RemoteDao.getInstance().getdatafromHttps(context, url);
            if (page != null) {
                Matcher matcher = VERSION_PATTERN.matcher(page);
                if (matcher.find()) {
                    return matcher.group(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String version) {
        super.onPostExecute(version);
        Log.e(TAG, "store version " + version);
        if (onMessageRecieveCallBack != null)
            onMessageRecieveCallBack.onMessageRecieve(version);
    }
}
