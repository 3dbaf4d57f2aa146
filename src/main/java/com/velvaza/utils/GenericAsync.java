/*
 * Runs one HTTP or HTTPS request off the main thread through RemoteDao and hands the response
 * string to an iPcallBack on the main thread. The constructor fixes the URL, the transport
 * (secureFlag) and the method (postreqType), and the first execute argument is the JSON body for a
 * POST. onPreExecute shows a progress dialog when asked to, doInBackground picks one of four
 * RemoteDao calls, and onPostExecute dismisses the dialog and invokes the callback.
 */
package com.velvaza.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.velvaza.R;
import com.velvaza.database.RemoteDao;
import com.velvaza.interfaces.iPcallBack;

import org.json.JSONObject;

public class GenericAsync extends AsyncTask<String, Integer, String> {
    String url;
    com.velvaza.dialog.Progress progress;
    boolean showProgress;
    iPcallBack iPcallBack;
    Context context;
    /**
     * secureFlag selects the Https calls over the Http ones, and postreqType selects POST over
     * GET.
     */
    boolean secureFlag = false, postreqType = false;

    public GenericAsync(Context context, String url, iPcallBack iPcallBack, boolean showProgress,
                        boolean secureFlag, boolean postreqType) {

        this.context = context;
        this.url = url;
        this.showProgress = showProgress;
        this.iPcallBack = iPcallBack;
        this.secureFlag = secureFlag;
        this.postreqType = postreqType;
        // The dialog is always built, even when showProgress is false, so the constructor must run
        // with a context that can host a dialog.
        progress = new com.velvaza.dialog.Progress(context);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            progress.show();
        }

    }

    @Override
    protected String doInBackground(String... strings) {
        try {

            // Without a network, the nointernet string is returned as the result. onPostExecute
            // passes it to the callback unchanged, because it only rewrites null and
            // failedtoconnect.
            if (!IPlogic.isNetworkAvailable(context))

                return context.getResources().getString(R.string.nointernet);

            else {
                if (secureFlag) {
                    if (postreqType) {
                        JSONObject jsonObject = null;
                        // For a POST, strings[0] must exist: executing with no arguments throws
                        // here, the catch returns null, and the callback receives failedtoconnect.
                        // A null first argument sends an empty object {}.
                        if (strings[0] != null)
                            jsonObject = new JSONObject(strings[0]);
                        else
                            jsonObject = new JSONObject();
                        return RemoteDao.getInstance().postDataFromHttps(context, url, jsonObject);
                    } else
                        return RemoteDao.getInstance().getdatafromHttps(context, url);

                } else {
                    if (postreqType) {
                        JSONObject jsonObject = null;
                        if (strings[0] != null)
                            jsonObject = new JSONObject(strings[0]);
                        else
                            jsonObject = new JSONObject();
                        return RemoteDao.getInstance().postDataFromHttp(context, url, jsonObject);
                    } else
                        return RemoteDao.getInstance().getdatafromHttp(context, url);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Reached only when the request threw, for example on malformed JSON in strings[0].
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (showProgress) {
            progress.dismiss();
        }
        // A null result and a failedtoconnect result both reach the callback as the
        // failedtoconnect string, so callers need to test only for that one value.
        if (result == null || result.equalsIgnoreCase(context.getString(R.string.failedtoconnect))) {

            if (iPcallBack != null)

                iPcallBack.myIpCallBack(context.getString(R.string.failedtoconnect));

        } else {
            if (iPcallBack != null)
                iPcallBack.myIpCallBack(result);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }


}
