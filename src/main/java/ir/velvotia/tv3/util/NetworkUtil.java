/*
 * Checks connectivity in two stages: first whether Android reports an active, connected network,
 * then whether a fixed HTTP endpoint answers with status 200. hasInternetConnection runs the HTTP
 * probe on a worker thread but joins it at once, so the caller still blocks until the probe
 * finishes. It returns an empty string on success or a localized message naming which stage
 * failed.
 */
package ir.velvotia.tv3.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ir.velvotia.tv3.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil
{
    public static boolean hasNetworkConnection(Context context)
    {
        // Stays false when the system service lookup throws, so any failure reads as no network.
        boolean result = false;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected())
            {
                result = true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }


    public static String hasInternetConnection(final Context context)
    {
        final String noNetwork = context.getString(R.string.MSG_NO_NETWORK);
        final String noInternet = context.getString(R.string.MSG_NO_INTERNET);
        // A one-element array lets the anonymous Runnable write a result that the outer method
        // reads after join; an empty string means the endpoint was reachable.
        final String[] status = {""};

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                if (NetworkUtil.hasNetworkConnection(context))
                {
                    try
                    {
                        String uri = "http://api.streaming.example/v2.0";
                        HttpURLConnection urlc = (HttpURLConnection) (new URL(uri).openConnection());
                        urlc.setRequestProperty("Connection", "close");
                        // The 25 seconds covers only the connect phase; no read timeout is set
                        // here.
                        urlc.setConnectTimeout(25 * 1000);
                        urlc.connect();
                        String responseCode = String.valueOf(urlc.getResponseCode());
                        if (responseCode.equals("200"))
                        {
                            status[0] = "";
                        }
                        else
                        {
                            status[0] = noInternet;
                        }
                    }
                    catch (IOException e)
                    {
                        // Any I/O failure, including a connect timeout, is reported the same way
                        // as a non-200 reply.
                        status[0] = noInternet;
                    }
                }
                else
                {
                    status[0] = noNetwork;
                }
            }
        });

        thread.start();
        try
        {
            thread.join();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        return  status[0];
    }


}
