/*
 * Shows an ad zone as a transparent, scroll-free WebView page and keeps reloading it. Every
 * constructor sets or reads the zone id, registers a Wi-Fi broadcast receiver, then calls
 * initView. initView also runs again on a zone change, on Wi-Fi broadcasts, on configuration
 * changes and ten seconds after a load error. The client that initView installs shares the
 * doneWithError flag across its callbacks: an error hides the view and schedules a retry, and a
 * clean page finish shows it. The initial zoom comes from the screen width of the hosting
 * Activity.
 */
package ir.velvotia.ads.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.velvotia.ads.R;

import java.util.Timer;
import java.util.TimerTask;

public class AdsView extends WebView {

	/**
	 * Sent as the WebView user agent in initView.
	 */
	private final String USER_AGENT = "ads-example";
	/**
	 * The %s is filled with the zone id, so zone 7 gives "...zoneid=7&cb=&ct0=".
	 */
	private final String ADS_URL = "http://ads.example:8080/www/delivery/afr.php?refresh=15&zoneid=%s&cb=&ct0=";
	/**
	 * Prefix of ADS_URL. Links starting with it stay inside this view, and all others go to an
	 * external activity.
	 */
	private final String START_WITH_URL = "http://ads.example:8080/www/delivery/afr.php";
	WebViewClient webViewClient;
	/**
	 * Set by onReceivedError and read by onPageFinished to choose between hiding and showing the
	 * view. initView clears it before each load.
	 */
	private boolean doneWithError = false;
	/**
	 * Kept so onDetachedFromWindow can unregister the same receiver.
	 */
	private BroadcastReceiver networkReceiver;
	/**
	 * Set to -1 by the code-only constructor. The XML constructors leave it at 0 unless the zoneId
	 * attribute is present.
	 */
	int zoneID;
	/**
	 * Upper bound, in percent, for the initial WebView scale.
	 */
	private static final int MAX_SCALE = 120;
	static final String TAG = AdsView.class.getName();

	public AdsView(Context context) {
		super(context);
		zoneID = -1;
		registerNetworkStateChange(context);
		initView(context);
	}

	public AdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdsID(context, attrs);
		registerNetworkStateChange(context);
		initView(context);
	}

	public AdsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAdsID(context, attrs);
		registerNetworkStateChange(context);
		initView(context);
	}

	/**
	 * Only checks that the system reports an active network. It returns false when
	 * getActiveNetworkInfo gives null.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	public int getAdsID() {
		return this.zoneID;
	}

	/**
	 * Reloads at once, so the new zone's ad replaces the current one.
	 */
	public void setZoneID(int zoneID) {
		this.zoneID = zoneID;
		initView(getContext());
	}

	private void setAdsID(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AdsView);
		final int N = a.getIndexCount();
		// Iterates only over attributes actually present in the XML, so a missing zoneId leaves
		// zoneID untouched.
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			switch (attr) {
			// index of the zone id attribute
			case R.styleable.AdsView_zoneId:
				zoneID = a.getInt(attr, 0);
				break;
			}
		}
		// Returns the TypedArray to the system, so it must not be read after this.
		a.recycle();
	}

	private void initView(Context context) {
		Log.d(TAG, "initView");
		try {
			// Cleared first so that, after an error, a retry can show the view again when its load
			// finishes.
			doneWithError = false;
			webViewClient = new WebViewClient();
			this.setWebViewClient(webViewClient);

			// Offline is signalled by throwing, so the catch block below hides the view without
			// loading anything.
			if (!isConnected(context)) {
				throw new Exception("No internet connection...");
			}

			loadUrl(String.format(ADS_URL, "" + zoneID));
			getSettings().setPluginState(WebSettings.PluginState.ON);
			setVerticalScrollBarEnabled(false);
			setHorizontalScrollBarEnabled(false);
			setScrollbarFadingEnabled(false);
			getSettings().setUserAgentString(USER_AGENT);
			setPadding(0, 0, 0, 0);
			setBackgroundColor(Color.parseColor("#00000000"));

			setupAdsScale();

			// Replaces the plain client set above with one that shows, hides and retries the view.
			this.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					Log.i(TAG, "onPageFinished:" + url + "with error? "
							+ doneWithError);
					if (doneWithError) {
						setVisibility(View.GONE);
					} else {
						setVisibility(View.VISIBLE);
						invalidate();
					}
					super.onPageFinished(view, url);
				}

				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					Log.d(TAG, "shouldOverrideUrlLoading:" + url);
					boolean result = true;
					// Ad-server URLs are loaded in place. Anything else is sent to a browsable
					// activity, and returning true keeps the WebView from loading it itself.
					if (!url.startsWith(START_WITH_URL)) {
						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						i.addCategory(Intent.CATEGORY_BROWSABLE);
						i.setComponent(null);
						getContext().startActivity(i);
					} else {
						view.loadUrl(url);
						result = super.shouldOverrideUrlLoading(view, url);
					}
					return result;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					Log.e(TAG, "onReceivedError: (" + errorCode + ") "
							+ description);
					setVisibility(View.GONE);
					doneWithError = true;

					// A new one-shot Timer fires once after 10000 ms. Its thread posts to the view
					// so that initView runs on the UI thread.
					Timer myTimer = new Timer();
					myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							Log.d(TAG, "retry after connection timeout error...");
							view.post(new Runnable() {
								public void run() {
									initView(getContext());
								}
							});
						}
					}, 10000);
					super.onReceivedError(view, errorCode, description,
							failingUrl);
				}
			});

		} catch (Exception ex) {
			// Any failure during setup, including the offline case, leaves the view hidden.
			Log.e(TAG, ex.getMessage());
			setVisibility(View.GONE);
		}
	}

	/**
	 * Caps the width-derived scale at MAX_SCALE. A 720-pixel-wide display gives 150, which becomes
	 * 120, while a 480-pixel display gives 100.
	 */
	private void setupAdsScale() {
		int adsScale = getAdsScale();
		if (adsScale > MAX_SCALE)
			adsScale = MAX_SCALE;

		setInitialScale(adsScale);
	}

	/**
	 * Each Wi-Fi state broadcast re-runs initView, so the ad reloads whenever Wi-Fi changes.
	 */
	private void registerNetworkStateChange(final Context context) {
		IntentFilter filters = new IntentFilter();
		filters.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filters.addAction("android.net.wifi.STATE_CHANGE");
		context.registerReceiver(networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				initView(context);
			}
		}, filters);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The null check and reset make a second detach skip unregistering.
		if (networkReceiver != null) {
			getContext().unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * The body is empty, so the superclass scroll-change handling never runs for this view.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	}

	/**
	 * Scale in percent against a 480-pixel reference width. A width of 320 gives 66.67, which
	 * intValue truncates to 66, and a width of 0 gives 0.
	 */
	private int getAdsScale() {
		int w = getDisplayWidth(getContext());
		Double val = new Double(w) / new Double(480);
		val = val * 100d;
		return val.intValue();
	}

	/**
	 * Returns 0 when the context is not an Activity, because the failed cast is caught. Below API
	 * 13 it reads the Display width directly, otherwise it uses Display.getSize.
	 */
	@SuppressLint("NewApi")
	private int getDisplayWidth(Context context) {
		int result = 0;
		try {
			Activity activity = (Activity) context;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				Display display = activity.getWindowManager()
						.getDefaultDisplay();
				result = display.getWidth();
			} else {
				Display display = activity.getWindowManager()
						.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				result = size.x;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@SuppressLint("NewApi")
	private int getDisplayHeight(Context context) {
		int result = 0;
		try {
			Activity activity = (Activity) context;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				Display display = activity.getWindowManager()
						.getDefaultDisplay();
				result = display.getHeight();
			} else {
				Display display = activity.getWindowManager()
						.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				result = size.y;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Rebuilding here recomputes the scale from the new display width, for example after a
	 * rotation.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged()");
		initView(getContext());
		super.onConfigurationChanged(newConfig);
	}

}
