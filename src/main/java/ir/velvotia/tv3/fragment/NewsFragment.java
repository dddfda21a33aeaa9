/*
 * Shows one RssObject: its title and date in text views and its HTML description in a WebView.
 * setRss must be called before the view is created, since onCreateView reads the title,
 * description and date from that object. A failing title or date conversion leaves that field
 * blank.
 */
package ir.velvotia.tv3.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import ir.velvotia.karinautils.farsi.Farsi;
import ir.velvotia.karinautils.font.FontFace;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.models.RssObject;

public class NewsFragment extends Fragment {
	Context context;

	private RssObject rss;

	public RssObject getRss() {
		return rss;
	}

	public void setRss(RssObject rss) {
		this.rss = rss;
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle bundle) {
		context = getActivity();
		View v = inflater.inflate(R.layout.fragment_news, null);

		TextView tvTitle = (TextView) v.findViewById(R.id.txtTitle);
		TextView tvDate = (TextView) v.findViewById(R.id.txtDate);
		WebView wvDesc = (WebView) v.findViewById(R.id.wvDesc);

		tvTitle.setTypeface(FontFace.getInstance(context).getYEKAN());
		tvDate.setTypeface(FontFace.getInstance(context).getYEKAN());
		try {
			tvTitle.setText(Farsi.Convert(rss.getTitle()));
		} catch (Exception e) {

			tvTitle.setText("");
			e.printStackTrace();
		}
		// A null or whitespace-only description skips loading, leaving the WebView empty;
		// otherwise the HTML is loaded as UTF-8 with no base URL.
		if (rss.getDesc() != null && !rss.getDesc().trim().isEmpty()) {
			try {
				wvDesc.loadDataWithBaseURL(null, rss.getDesc(), "text/html",
						"utf-8", null);

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		try {
			tvDate.setText(Farsi.Convert(rss.getDate()));
		} catch (Exception e) {

			tvDate.setText("");
			e.printStackTrace();
		}

		// setLayerType exists only from Honeycomb (API 11), hence the version check and the NewApi
		// suppression.
		wvDesc.setBackgroundColor(Color.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			wvDesc.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		return v;
	}

}
