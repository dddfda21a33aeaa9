/*
 * Sends one HTTP POST whose body is a caller-supplied string and reports the outcome to a
 * JsonCommunicatorListener on the UI thread. Construction starts the task. doInBackground makes up
 * to three attempts, stops at the first 200 response, and leaves the last attempt's code and
 * exception in fields. onPostExecute calls the one listener method that code selects.
 */
package ir.velvotia.karinautils.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ir.velvotia.karinautils.main.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class JsonCommunicator extends AsyncTask<String, Integer, String> {

	private final String tag = getClass().getSimpleName();
	private JsonCommunicatorListener listener;

	/**
	 * Attempts per request, counted down through the attempt field.
	 */
	final int MAX_ATTEMPT = 3;
	final int CONNECTION_TIMEOUT = 30 * 1000;
	final int SOCKET_TIMEOUT = 30 * 1000;

	enumCommunicatorResultCode communicatorResultCode;
	Exception exception;

	private String url;
	private Context context;
	private int attempt = MAX_ATTEMPT;
	private boolean isDone = false;

	/**
	 * params is the raw request body and may be null for an empty POST. execute starts the task at
	 * once, so construct the instance on the UI thread.
	 */
	public JsonCommunicator(Context ctx, String url, String params, JsonCommunicatorListener listener) {
		Log.i(tag, "Constructor!");
		this.context = ctx;
		this.listener = listener;
		this.communicatorResultCode = null;
		this.exception = null;
		this.url = url;

		this.execute(params);
	}

	@Override
	protected void onPreExecute() {
		Log.i(tag, "onPreExecute!");
		if (listener != null)
			listener.onPreExecute();
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		Log.i(tag, "doInBackground!");
		String result = null;

		if (Utils.isConnected(context)) {
			// When connected, the loop runs at least once and every pass sets
			// communicatorResultCode. For example, two exceptions then a 200 yield Done, while a
			// 404 on the last pass after earlier exceptions yields ServerError.
			while (attempt > 0 && !isDone) {
				try {
					Log.i(tag, "Attempt: " + (MAX_ATTEMPT - attempt + 1));
					if(params[0]!=null) {
						Log.i(tag, "Params:" + params[0]);
					} 
					attempt--;
					result = null; 
					
					HttpResponse response;
					// A new client is created for each attempt, and 30 000 ms timeouts are set on
					// the request parameters below.
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter("http.useragent", "ExampleCo");

					
					HttpPost httppost = new HttpPost(url);
					if(params[0]!=null) {
						// The string is sent as-is with UTF-8 encoding.
						httppost.setEntity(new StringEntity(params[0], "UTF-8"));
					} 
					
					HttpParams httpParameters = httppost.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
					
					response = client.execute(httppost);
					
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					if (statusCode == 200) {
						HttpEntity entity = response.getEntity();
						InputStream content = entity.getContent();
						
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(content));
						StringBuilder builder = new StringBuilder();
						String line;
						// Line breaks are dropped as lines are appended, so a multi-line reply is
						// returned as one line.
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						content.close();

						result = builder.toString();

						isDone = true;
						communicatorResultCode = enumCommunicatorResultCode.Done;
					} else {
						// A non-200 status is kept as the exception's message, and the loop tries
						// again if attempts remain.
						Log.d("JSON", "Failed to download file");
						communicatorResultCode = enumCommunicatorResultCode.ServerError;
						exception = new Exception(statusLine.toString());
					}
				} catch (Exception e) {
					Log.d(tag, "AdsCommunicator Error: " + e.getLocalizedMessage());
					communicatorResultCode = enumCommunicatorResultCode.CodeError;
					exception = e ;
				}
			}
		} else {
			communicatorResultCode = enumCommunicatorResultCode.InternetConnectionError;
		}

		return result;
	}

	private String convertPostParamsToGetParams(JSONObject list) { 
		return list.toString();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		Log.i(tag, "onProgressUpdate!");
		if (listener != null)
			listener.onProgressUpdate(progress);
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i(tag, "onPostExecute!");
		if (listener != null) {
			// Only Done passes the body. The error callbacks get the last attempt's exception, and
			// the offline case gets nothing.
			switch (this.communicatorResultCode) {
			case InternetConnectionError:
				listener.onNoInternetConnection();
				break;
			case CodeError:
				listener.onCodeError(exception);
				break;
			case ServerError:
				listener.onServerError(exception);
				break;
			case Done:
				listener.onDone(result);
				break;
			default:
				break;
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		Log.i(tag, "onCancelled!");
		if (listener != null)
			listener.onCancelled();
		super.onCancelled();
	}

	public interface JsonCommunicatorListener {

		void onPreExecute();

		void onProgressUpdate(Integer... progress);

		void onCancelled();

		void onServerError(Exception e);

		void onCodeError(Exception exception);

		void onNoInternetConnection();

		void onDone(String result);

	}

	/**
	 * Same codes as in Communicator, private to this class. fromInt returns null for any integer
	 * not listed, such as 2.
	 */
	private enum enumCommunicatorResultCode {

		InternetConnectionError(-3), ConnectionTimeOutError(-2), CodeError(-1), ServerError(0), Done(
				1);

		private int value;

		public int getValue() {
			return value;
		}

		public void setValue(int value) {
			this.value = value;
		}

		private enumCommunicatorResultCode(int i) {
			value = i;
		}

		public int getText() {
			return value;
		}

		public static enumCommunicatorResultCode fromInt(int value) {
			for (enumCommunicatorResultCode type : enumCommunicatorResultCode
					.values()) {
				if (value == type.getValue()) {
					return type;
				}
			}
			return null;
		}
	}
	
}
