/*
 * Wraps HTTP calls to a web API. GET requests use HttpURLConnection and return either the raw body
 * text or a RestResult with status and body. DELETE, PUT, POST and PATCH use the Apache
 * HttpClient, with a fresh DefaultHttpClient for each call. All requests except plain requestGet
 * and requestDelete send the access token from Global as the Authorization header when it is
 * non-empty, and every request logs its elapsed time through ExecutionTime. Helpers build query
 * strings and flat JSON objects from string maps and read streams into text.
 */
package ir.velvotia.tv3.util;

import android.util.Log;

import ir.velvotia.tv3.Global;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAPIUtil
{
    /**
     * Same as the two-argument form with no query parameters.
     */
    public static String requestGet(String wsURL)
    {
        return requestGet(wsURL, null);
    }

    public static String requestGet(String wsURL, HashMap<String, String> params)
    {
        ExecutionTime executionTime = new ExecutionTime();
        HttpURLConnection httpCon = null;
        String response = "";

        try
        {
            // When parameters are present, they are URL-encoded and appended after a question
            // mark. A query string already in wsURL is not merged, so such a URL gets a second
            // question mark.
            URL urlToRequest = new URL(params != null && !params.isEmpty() ? wsURL + "?" + getEncodedParameter(params) : wsURL);
            httpCon = (HttpURLConnection) urlToRequest.openConnection();

            httpCon.setConnectTimeout(25 * 1000);
            httpCon.setReadTimeout(25 * 1000);

            // Set the appropriate HTTP method or it will be a GET by default.
            httpCon.setRequestProperty("charset", "utf-8");
            httpCon.setRequestMethod("GET");
            httpCon.setRequestProperty("Content-Type", "application/json");

            // getResponseCode sends the request, so all headers must be set before
            // this line.
            String statusCode = String.valueOf(httpCon.getResponseCode());
            InputStream streamIn;
            // Non-200 replies are read from the error stream and returned as the body, just like a
            // success; only an exception yields null.
            if(statusCode.equals(String.valueOf(HttpURLConnection.HTTP_OK)))
            {
                streamIn = new BufferedInputStream(httpCon.getInputStream());
            }
            else
            {
                streamIn = new BufferedInputStream(httpCon.getErrorStream());
            }
            response = convertStreamToString(streamIn);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Logs whatever body was read before the failure, often the empty initial value.
            Log.e("Response", response);
            return null;
        }
        finally
        {
            if (httpCon != null)
            {
                httpCon.disconnect();
            }
            // Runs on both success and failure, so every call logs its duration under its URL.
            executionTime.showTimeInLog("getDataFromURL(" + wsURL + ")");
        }

        return response;
    }

    public static RestResult requestGetRest(String wsURL)
    {
        return requestGetRest(wsURL, null);
    }

    public static RestResult requestGetRest(String wsURL, HttpEntity httpEntity)
    {
        ExecutionTime executionTime = new ExecutionTime();
        HttpURLConnection httpCon = null;
        String response = "";

        try
        {
            URL urlToRequest = new URL(wsURL);
            httpCon = (HttpURLConnection) urlToRequest.openConnection();

            httpCon.setConnectTimeout(25 * 1000);
            httpCon.setReadTimeout(25 * 1000);

            // Set the appropriate HTTP method or it will be a GET by default.
            httpCon.setRequestProperty("charset", "utf-8");
            httpCon.setRequestMethod("GET");
            httpCon.setRequestProperty("Content-Type", "application/json");
            // Global.getAccessToken must not return null, since isEmpty is called on it directly.
            String accessToken = Global.getAccessToken();
            if(! accessToken.isEmpty())
            {
                httpCon.setRequestProperty("Authorization", accessToken);
            }

            String statusCode = String.valueOf(httpCon.getResponseCode());
            InputStream streamIn;
            if(statusCode.equals(String.valueOf(HttpURLConnection.HTTP_OK)))
            {
                streamIn = new BufferedInputStream(httpCon.getInputStream());
            }
            else
            {
                streamIn = new BufferedInputStream(httpCon.getErrorStream());
            }
            // The header is read after the status call, when the response headers are available.
            // Quotes and the T separator become spaces and the ends are trimmed, so a quoted
            // date-T-time value becomes the date and time separated by one space.
            String serverTime = httpCon.getHeaderField("ServerTime");
            if(serverTime != null && !serverTime.isEmpty())
            {
                Global.setServerTime(serverTime.replace('"', ' ').replace("T", " ").trim());
            }
            response = convertStreamToString(streamIn);

            // Returns a RestResult for any status; the null at the end is reached only through the
            // catch.
            return new RestResult(httpCon.getResponseCode(), response);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e("Response", response);
        }
        finally
        {
            if (httpCon != null)
            {
                httpCon.disconnect();
            }
            executionTime.showTimeInLog("getDataFromURL(" + wsURL + ")");
        }

        return null;
    }

    public static String requestDelete(String wsURL)
    {
        return requestDelete(wsURL, null);
    }

    /**
     * Sends a DELETE with an optional form-encoded body through HttpDeleteWithBody, because
     * Apache's plain DELETE request class cannot carry an entity. Returns the body text for any
     * status, or an empty string when an exception occurs.
     */
    public static String requestDelete(String wsURL, HashMap<String, String> params)
    {
        ExecutionTime executionTime = new ExecutionTime();
        String response = "";

        try
        {
            HttpClient httpclient = new DefaultHttpClient();
            WebAPIUtil.HttpDeleteWithBody httpMethod = new WebAPIUtil.HttpDeleteWithBody(wsURL);
            httpMethod.setHeader("charset", "utf-8");
            httpMethod.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            if (params != null && !params.isEmpty())
            {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Each map entry becomes one form field, in the map's iteration order.
                for (String keyName : params.keySet())
                {
                    nameValuePairs.add(new BasicNameValuePair(keyName, params.get(keyName)));
                }
                httpMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            }

            HttpResponse httpResponse = httpclient.execute(httpMethod);
            HttpEntity responseEntity = httpResponse.getEntity();
            String statusCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());

            // Both branches read the body; non-200 replies are also logged with their status.
            if(statusCode.equals(String.valueOf(HttpURLConnection.HTTP_OK)))
            {
                response = EntityUtils.toString(responseEntity);
            }
            else
            {
                response = EntityUtils.toString(responseEntity);
                Log.d("requestDelete", "statusCode:" + statusCode + " err:" + response);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            executionTime.showTimeInLog("requestDelete");
        }
        return response;
    }

    /**
     * PUT with an optional caller-built entity, which the JSON Content-Type header presumes holds
     * JSON text. A thrown exception becomes a RestResult with status 0 and the exception message,
     * so callers check for 0 rather than null.
     */
    public static RestResult requestPut(String wsURL, HttpEntity httpEntity)
    {
        ExecutionTime executionTime = new ExecutionTime();
        try
        {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPut httpMethod = new HttpPut(wsURL);
            httpMethod.setHeader("charset", "utf-8");
            httpMethod.setHeader("Content-Type", "application/json");
            String accessToken = Global.getAccessToken();
            if(! accessToken.isEmpty())
            {
                httpMethod.setHeader("Authorization", accessToken);
            }

            if(httpEntity != null)
            {
                httpMethod.setEntity(httpEntity);
            }

            HttpResponse httpResponse = httpclient.execute(httpMethod);
            HttpEntity responseEntity = httpResponse.getEntity();
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            String content = "";
            // A response without an entity yields empty content instead of null.
            if(responseEntity != null)
            {
                content = EntityUtils.toString(responseEntity);
            }

            return new RestResult(statusCode, content);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return new RestResult(0, ex.getMessage());
        }
        finally
        {
            executionTime.showTimeInLog("requestDelete");
        }
    }

    /**
     * Same flow as requestPut, using POST: status and body for any reply, or status 0 with the
     * exception message on failure.
     */
    public static RestResult requestPost(String wsURL, HttpEntity httpEntity)
    {
        ExecutionTime executionTime = new ExecutionTime();
        try
        {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpMethod = new HttpPost(wsURL);
            httpMethod.setHeader("charset", "utf-8");
            httpMethod.setHeader("Content-Type", "application/json");
            String accessToken = Global.getAccessToken();
            if(! accessToken.isEmpty())
            {
                httpMethod.setHeader("Authorization", accessToken);
            }

            if(httpEntity != null)
            {
                httpMethod.setEntity(httpEntity);
            }

            HttpResponse httpResponse = httpclient.execute(httpMethod);
            HttpEntity responseEntity = httpResponse.getEntity();
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            String content = "";
            if(responseEntity != null)
            {
                content = EntityUtils.toString(responseEntity);
            }

            return new RestResult(statusCode, content);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return new RestResult(0, ex.getMessage());
        }
        finally
        {
            executionTime.showTimeInLog("requestPost");
        }
    }

    /**
     * Same flow as requestPut and requestPost, using PATCH.
     */
    public static RestResult requestPatch(String wsURL, HttpEntity httpEntity)
    {
        ExecutionTime executionTime = new ExecutionTime();
        try
        {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPatch httpMethod = new HttpPatch(wsURL);
            httpMethod.setHeader("charset", "utf-8");
            httpMethod.setHeader("Content-Type", "application/json");
            String accessToken = Global.getAccessToken();
            if(! accessToken.isEmpty())
            {
                httpMethod.setHeader("Authorization", accessToken);
            }

            if(httpEntity != null)
            {
                httpMethod.setEntity(httpEntity);
            }

            HttpResponse httpResponse = httpclient.execute(httpMethod);
            HttpEntity responseEntity = httpResponse.getEntity();
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            String content = "";
            if(responseEntity != null)
            {
                content = EntityUtils.toString(responseEntity);
            }

            return new RestResult(statusCode, content);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return new RestResult(0, ex.getMessage());
        }
        finally
        {
            executionTime.showTimeInLog("requestPatch");
        }
    }

    public static String getEncodedJsonParameter(HashMap<String, String> params)
    {
        // Defaults to URL-encoding the keys.
        return getEncodedJsonParameter(params, true);
    }

    /**
     * Builds a flat JSON object from a map in its iteration order; for example, {a=1} gives
     * {"a":"1"}. Every value becomes a JSON string through JSONObject.quote, and a null value
     * becomes "null" via String.valueOf. When wantEncode is true, keys are URL-encoded, so a space
     * becomes a plus sign; keys are never JSON-escaped. A null map throws NullPointerException,
     * which is caught, so the result is "{}".
     */
    public static String getEncodedJsonParameter(HashMap<String, String> params, Boolean wantEncode)
    {
        StringBuilder result = new StringBuilder();

        result.append("{");

        try
        {
            boolean first = true;
            for (String keyName : params.keySet())
            {
                // A comma goes before every entry except the first.
                if (first)
                    first = false;
                else
                    result.append(",");

                if(wantEncode) {
                    result.append('"')
                            .append(URLEncoder.encode(keyName, "UTF-8"))
                            .append('"');
                }
                else
                {
                    result.append('"')
                            .append(keyName)
                            .append('"');
                }

                result.append(":");

                if(wantEncode)
                {
                    result.append(JSONObject.quote(String.valueOf(params.get(keyName))));
                }
                else
                {
                    result.append(JSONObject.quote(String.valueOf(params.get(keyName))));
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        result.append("}");

        return result.toString();
    }

    /**
     * Builds key=value pairs joined by &, with both sides URL-encoded in UTF-8 and spaces turned
     * into plus signs, so {q=a b} gives q=a+b. A null value throws inside URLEncoder; the
     * exception is caught and the text built so far is returned.
     */
    public static String getEncodedParameter(HashMap<String, String> params)
    {
        StringBuilder result = new StringBuilder();
        try
        {
            boolean first = true;
            for (String keyName : params.keySet())
            {
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(keyName, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(params.get(keyName), "UTF-8"));
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return result.toString();
    }

    /**
     * Encodes a single value; a null param gives an empty string after the exception is caught.
     */
    public static String getEncodedParameter(String param)
    {
        StringBuilder result = new StringBuilder();
        try
        {
            result.append(URLEncoder.encode(param, "UTF-8"));
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Accepts text that parses as a JSON object or, failing that, as a JSON array. Null or
     * non-JSON text gives false.
     */
    public static boolean isValidJSON(String postJsonValueContent)
    {
        boolean result = false;
        if (postJsonValueContent != null && postJsonValueContent != "")
        {
            try
            {
                JSONObject json = new JSONObject(postJsonValueContent);
                result = true;
            }
            catch (JSONException ex)
            {
                try
                {
                    JSONArray jsonArray = new JSONArray(postJsonValueContent);
                    result = true;
                } catch (JSONException exx)
                {
                }
            }
        }
        return result;
    }

    /**
     * Reads line by line and joins the lines without separators, so line breaks in the body are
     * dropped. On a read error it returns the text read so far, and close is attempted in finally
     * either way.
     */
    public static String convertStreamToString(InputStream is)
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                is.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Pairs an HTTP status with the body text. Status 0 marks an exception caught in requestPut,
     * requestPost or requestPatch, and in that case the content holds the exception message.
     */
    public static class RestResult
    {
        private String _resultContent;
        private int _statusCode;

        public RestResult(int statusCode, String resultContent)
        {
            this._resultContent = resultContent;
            this._statusCode = statusCode;
        }

        public String getResultContent() {
            return _resultContent;
        }

        public void setResultContent(String resultContent) {
            _resultContent = resultContent;
        }

        public int getStatusCode() {
            return _statusCode;
        }

        public void setStatusCode(int statusCode) {
            this._statusCode = statusCode;
        }
    }

    //***** class to handle delete request *****
    public static class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase
    {
        /**
         * Lets a DELETE request carry an entity, because the class extends the entity-enclosing
         * base. getMethod returns this name so the client sends DELETE.
         */
        public static final String METHOD_NAME = "DELETE";

        @Override
        public String getMethod()
        {
            return METHOD_NAME;
        }

        public HttpDeleteWithBody(final String uri)
        {
            super();
            // URI.create throws IllegalArgumentException on a malformed string, which
            // requestDelete catches.
            setURI(URI.create(uri));
        }

        public HttpDeleteWithBody(final URI uri)
        {
            super();
            setURI(uri);
        }

        /**
         * Without a URI, setURI must be called before the request is executed.
         */
        public HttpDeleteWithBody()
        {
            super();
        }
    }
}
