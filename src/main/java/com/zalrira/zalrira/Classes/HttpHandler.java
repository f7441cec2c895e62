package com.zalrira.zalrira.Classes;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes a GET request and gives back the body of the answer, or null when the request fails.
 */
public class HttpHandler
{
    private static final String TAG = "HttpHandler";

    public String makeServiceCall(String reqUrl)
    {
        String response = null;
        try
        {
            URL url = new URL(reqUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            response = new Link().BReader(conn).toString();
            conn.disconnect();
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        return response;
    }
}
