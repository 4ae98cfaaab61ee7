/*
 * Runs one GET in the background and hands the whole body to the caller's FetchListener. Lines are
 * joined without their line breaks. Any failure, including an HTTP error status that makes
 * getInputStream throw, becomes "", so a listener cannot tell a failed request from an empty body.
 */
package com.bellelor.sape;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL off the main thread and hands the body to response.fetchFinish on the main thread;
 * the body is "" when the request fails.
 */
public class FetchData extends AsyncTask<String, Void, String> {
    /**
     * This must be set before execute, because onPostExecute calls it without a null check.
     */
    public FetchListener response;
    Context cnt;

    public FetchData(Context cnt) {
        this.cnt = cnt;
    }

    @Override
    protected String doInBackground(String... urls) {
        StringBuilder body = new StringBuilder();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return body.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        response.fetchFinish(result);
    }
}
