/*
 * Fills a plain list from string arrays, where index 0 is a time and index 1 is a name. Each row
 * shows both in the Yekan font after Farsi.Convert, beside the launcher icon rounded by
 * ImageTools.
 */
package ir.velvotia.tv3.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.velvotia.karinautils.farsi.Farsi;
import ir.velvotia.karinautils.font.FontFace;
import ir.velvotia.karinautils.image.ImageTools;
import ir.velvotia.tv3.R;

import java.util.ArrayList;

public class MainListAdapter extends BaseAdapter {

	private Context ctx ;
	private ArrayList<String[]> items;
	private LayoutInflater li;
	
	
	
	public MainListAdapter(Context ctx, ArrayList<String[]> items) {
		super();
		this.ctx = ctx;
		this.items = items;
		li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int pos, View v, ViewGroup grp) {
		
		// A new row is inflated on each call, and the recycled view v is not used.
		View main = li.inflate(R.layout.list_item_main, null);
		String time = "";
		String name = "";
		// Each field has its own try block, so an array with only one element still shows the time
		// and leaves the name blank.
		try{
			time = items.get(pos)[0];
		}catch (Exception e) {
			e.printStackTrace();
		}
		try{
			name = items.get(pos)[1];
		}catch (Exception e) {
			e.printStackTrace();
		}
		/**
		 * views
		 */
		TextView txtTime = (TextView)main.findViewById(R.id.txtTime);
		TextView txtName = (TextView)main.findViewById(R.id.txtName);
		ImageView imgShow = (ImageView)main.findViewById(R.id.imgShow);
		/**
		 * init
		 */
		txtTime.setTypeface(FontFace.getInstance(ctx).getYEKAN());
		txtName.setTypeface(FontFace.getInstance(ctx).getYEKAN());
		/**
		 * set texts
		 */
		txtTime.setText(Farsi.Convert(time));
		txtName.setText(Farsi.Convert(name));
		// The launcher icon is decoded for every row; if rounding throws, imgShow keeps the image
		// set in its layout.
		Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher);
		try {
			Bitmap newBmp = ImageTools.getWallRoundedImage(bmp);
			imgShow.setImageBitmap(newBmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		
		
		return main;
	}

}
