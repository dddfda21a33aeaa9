/*
 * Sends one HTTP GET or POST of name/value pairs in the background and reports the outcome to a
 * CommunicatorListener on the UI thread. The constructor starts the task itself, so creating an
 * instance is the whole call. doInBackground tries up to three times, stops at the first 200
 * response, and leaves the last attempt's result code and exception in fields. onPostExecute then
 * calls the one listener method matching that code.
 */
package ir.velvotia.karinautils.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import ir.velvotia.karinautils.main.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Communicator extends AsyncTask<List<BasicNameValuePair>, Integer, String> {

	private final String tag = getClass().getSimpleName();
	private CommunicatorListener listener;

	/**
	 * Attempts per request. The attempt field counts down from this value.
	 */
	final int MAX_ATTEMPT = 3;
	/**
	 * Both timeouts are 30 000 ms, one for connecting and one for waiting on data.
	 */
	final int CONNECTION_TIMEOUT = 30 * 1000;
	final int SOCKET_TIMEOUT = 30 * 1000;

	/**
	 * Written only by doInBackground and read by onPostExecute. Whichever attempt ran last decides
	 * its value.
	 */
	enumCommunicatorResultCode communicatorResultCode;
	Exception exception;

	private String url;
	private Context context;
	private int attempt = MAX_ATTEMPT;
	private boolean isDone = false;
	CommunicationType method;

	public Communicator(Context ctx, String url, CommunicationType method, List<BasicNameValuePair> params, CommunicatorListener listener) {
		Log.i(tag, "Constructor!");
		this.context = ctx;
		this.listener = listener;
		this.communicatorResultCode = null;
		this.exception = null;
		this.url = url;
		this.method = method;
		// Fields are assigned before execute so the background thread sees them. As with any
		// AsyncTask, the instance must be constructed on the UI thread.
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
	protected String doInBackground(List<BasicNameValuePair>... params) {
		Log.i(tag, "doInBackground!");
		String result = null;

		if (Utils.isConnected(context)) {
			// When connected, the loop runs at least once and every pass sets
			// communicatorResultCode. For example, an exception, then a 500, then a 200 ends as
			// Done, while three 500 responses end as ServerError with the last status line.
			while (attempt > 0 && !isDone) {
				try {
					Log.i(tag, "Attempt: " + (MAX_ATTEMPT - attempt + 1));
					// params[0] is the single list passed to execute, and null means no body or
					// query string.
					if(params[0]!=null) {
						Log.i(tag, "Params:" + params[0]);
					} 
					attempt--;
					result = null; 
					
					HttpResponse response;
					// A fresh client is created per attempt, so no connection state carries over
					// between retries.
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter("http.useragent", "ExampleCo");

					if(method == CommunicationType.post) {
						
						HttpPost httppost = new HttpPost(url);
						if(params[0]!=null) {
							httppost.setEntity(new UrlEncodedFormEntity(params[0], "UTF-8"));
						} 
						
						HttpParams httpParameters = httppost.getParams();
						HttpConnectionParams.setConnectionTimeout(httpParameters,
								CONNECTION_TIMEOUT);
						HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
						
						response = client.execute(httppost);
					}
					else {
						HttpGet get;
						if(params[0]!=null) {
							// The query string is appended directly to url, so url itself should
							// carry no query.
							get = new HttpGet(url + convertPostParamsToGetParams(params[0]));
						}
						else {
							get = new HttpGet(url);
						}
						
						HttpParams httpParameters = get.getParams();
						HttpConnectionParams.setConnectionTimeout(httpParameters,
								CONNECTION_TIMEOUT);
						HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
						
						response = client.execute(get);
					}
					
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					if (statusCode == 200) {
						HttpEntity entity = response.getEntity();
						InputStream content = entity.getContent();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(content));
						StringBuilder builder = new StringBuilder();
						String line;
						// readLine strips line breaks, so a multi-line body comes back joined into
						// one line.
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						content.close();

						result = builder.toString();

						isDone = true;
						communicatorResultCode = enumCommunicatorResultCode.Done;
					} else {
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

	/**
	 * Builds a query string: the first pair gets '?' and the rest get '&'. Only values pass
	 * through Utils.encodeURL, and names are used as given. Pairs (a,x) and (b,y) give "?a=" plus
	 * encoded x, then "&b=" plus encoded y, and an empty list gives "".
	 */
	private String convertPostParamsToGetParams(List<BasicNameValuePair> list) {
		String result = "";
		try {
			for (BasicNameValuePair basice : list) {
				if(TextUtils.isEmpty(result)) {
					result += String.format("?%s=%s", basice.getName(), Utils.encodeURL(basice.getValue()));
				}
				else {
					result += String.format("&%s=%s", basice.getName(), Utils.encodeURL(basice.getValue()));
				}
			}
		} catch (UnsupportedEncodingException e) {
			// On an encoding failure, the pairs built so far are returned.
			e.printStackTrace();
		}
		
		return result ;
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
			// Runs one listener method, chosen by the code the last attempt left. Only Done passes
			// the body.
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

	public interface CommunicatorListener {

		void onPreExecute();

		void onProgressUpdate(Integer... progress);

		void onCancelled();

		void onServerError(Exception e);

		void onCodeError(Exception exception);

		void onNoInternetConnection();

		void onDone(String result);

	}

	/**
	 * Result codes with fixed integers. fromInt maps back by linear search, so 0 gives ServerError
	 * and 5 gives null.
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
	
	/**
	 * Chooses the request kind: post sends the pairs as a URL-encoded form body, and get appends
	 * them to the URL.
	 */
	public enum CommunicationType {
		post,
		get
	}
}
