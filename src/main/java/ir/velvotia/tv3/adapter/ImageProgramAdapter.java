/*
 * Backs an expandable list in which each group is a gallery and each child is one of its images;
 * imgsGroup and imgs are parallel lists indexed by group position. getChildType reads the sentinel
 * -1 ids of each child to pick a loading row, a no-data row or an image row, and getChildView
 * inflates the matching layout. Image rows load the picture through ImageDownloader with rounded
 * corners. They also wire a share button, which sends the caption, program name and URL as plain
 * text, and a download button, which writes the displayed bitmap as a JPEG to external storage.
 */
package ir.velvotia.tv3.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.velvotia.karinautils.farsi.Farsi;
import ir.velvotia.karinautils.font.FontFace;
import ir.velvotia.karinautils.image.ImageDownloader;
import ir.velvotia.karinautils.image.TransformationType;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.models.GalleryItem;
import ir.velvotia.tv3.models.ImageDBModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImageProgramAdapter extends BaseExpandableListAdapter{

	/**
	 * Entry i holds the children of group i in imgsGroup; an entry may be null, which
	 * getChildrenCount treats as empty.
	 */
	ArrayList<ArrayList<ImageDBModel>> imgs ;
	ArrayList<GalleryItem> imgsGroup ;
	Activity ctx;
	String program_name;
	private LayoutInflater li;
	
	public ImageProgramAdapter(ArrayList<GalleryItem> groups,
			ArrayList<ArrayList<ImageDBModel>> childs, Activity ctx,
			String theProgramName) {

		super();
		// The fresh lists are replaced at once by the caller's lists, so the adapter holds the
		// caller's references and sees later changes to them.
		this.imgs = new ArrayList<ArrayList<ImageDBModel>>();
		this.imgsGroup = new ArrayList<GalleryItem>();
		this.imgsGroup = groups;
		this.imgs = childs;
		this.ctx = ctx;
		li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.program_name = theProgramName;
	}

	/**
	 * Maps each child to a row type: id -1 with gallery id -1 gives 0 (loading), id -1 with any
	 * other gallery id gives 1 (no data), and any real id gives 2 (image).
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		if(imgs.get(groupPosition).get(childPosition).getId() == -1 ){
		
			if(imgs.get(groupPosition).get(childPosition).getGallery_id() == -1 ){
				return 0;
			}
			else
				return 1;
		
		}
		else
			return 2;

	}

	@Override
	public int getChildTypeCount() {
		// Must cover every value getChildType returns, 0 through 2.
		return 3;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public Object getChild(int groupPos, int childPos) {
		return imgs.get(groupPos).get(childPos);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPos, int childPos, boolean isLastChild,
			View arg3, ViewGroup arg4) {

		View v = arg3;
		// A new view is inflated for every call whatever arg3 holds, so listeners and images are
		// always bound to a fresh row.
		switch (getChildType(groupPos, childPos)) {
		case 0:
			v = li.inflate(R.layout.list_item_loading, null);
			break;
		case 1:
			v = li.inflate(R.layout.list_item_no_data, null);
			break;
		case 2:
			v = li.inflate(R.layout.list_item_image_gallery,null);

			TextView tv = (TextView)v.findViewById(R.id.tv);
			tv.setTypeface(FontFace.getInstance(ctx).getYEKAN());
			
		
			try{
				// Any exception while reading or converting the caption leaves the text blank
				// instead of failing the row.
				tv.setText(Farsi.Convert(imgs.get(groupPos).get(childPos).getCaption()));
			}catch (Exception e) {
				tv.setText("");
				e.printStackTrace();
			}
			String title = "";
			try{
				title = imgs.get(groupPos).get(childPos).getCaption();
			}catch (Exception e) {
				e.printStackTrace();
			}
			final String tempTitle = title;
			final ImageView img = (ImageView) v.findViewById(R.id.img);
			ProgressBar prg = (ProgressBar) v.findViewById(R.id.prg);
			
			try {
		        // Spaces in the image path become %20 before loading; if the call throws, the
		        // progress bar is hidden so the spinner does not stay on screen.
		        ImageDownloader.loadWithTransformation(
		        		ctx, 
		        		imgs.get(groupPos).get(childPos).getImage().trim().replace(" ", "%20"), 
		        		img, 
		        		prg,
		        		R.drawable.default_img, 
		        		TransformationType.ROUNHDED_CORNER_IMAGE);
			} catch (Exception e) {
				prg.setVisibility(View.GONE);
				e.printStackTrace();
			}
			/**
			 * #########################################
			 * Share image with its url
			 * #########################################
			 */
			String urlImg = "";
			try{
				urlImg = imgs.get(groupPos).get(childPos).getImage().trim().replace(" ", "%20");
			}catch (Exception e) {
				e.printStackTrace();
			}
			// file name is the third path segment after "uploads/"
			String imgID = "";
			try{
			    // For example, a path ending in uploads/x/y/pic.png gives pic.png; with fewer
			    // segments the index throws, the trace is printed and imgID stays empty.
			    imgID = imgs.get(groupPos).get(childPos).getImage().trim().replace(" ", "%20").split("uploads/")[1].split("/")[2];		
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Final copies are needed because the anonymous click listeners below capture them.
			final String fileName = imgID;
		    final String tempUrlImg = urlImg ;
		    TextView tvShare = (TextView) v.findViewById(R.id.tvShare);
		    tvShare.setTypeface(FontFace.getInstance(ctx).getAWESOME());
		    /**
			 * responsible for sharing image 
			 */
		    TextView tvDownload = (TextView) v.findViewById(R.id.tvDownload);
		    tvDownload.setTypeface(FontFace.getInstance(ctx).getAWESOME());
		    /**
			 * responsible for downloading image 
			 */
			tvShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// The shared text is the caption, a dash and the program name, then on
						// later lines the URL and the app's send_form_tv3app string.
						shareTextUrl(tempTitle+"-"+program_name, tempUrlImg
								.trim().replace(" ", "%20")
								+ "\n"
								+ ctx.getResources().getString(
										R.string.send_form_tv3app));
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
			});
			tvDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Saves whatever bitmap the ImageView shows at click time, which is the
					// default image if loading has not finished; the cast requires a
					// BitmapDrawable.
					Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
					SaveBitmapToSDCard(bitmap, fileName);
				}
			});
			break;

		}
		v.invalidate();

		return v;
	}
	
	/**
	 * Sends a plain-text ACTION_SEND intent with an empty subject and a body of title, newline and
	 * content, letting the user pick the receiving app through a chooser.
	 */
	private void shareTextUrl(String title, String content) {
	    Intent share = new Intent(android.content.Intent.ACTION_SEND);
	    share.setType("text/plain");
	    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	    // Add data to the intent, the receiving app will decide
	    share.putExtra(Intent.EXTRA_SUBJECT, "");
	    share.putExtra(Intent.EXTRA_TEXT, title + "\n" + content );

	    ctx.startActivity(Intent.createChooser(share, "Share via"));
	    }
	
	private void SaveBitmapToSDCard(Bitmap bitmap, String name) {
        // Files go into a tv3_images folder under external storage; mkdirs creates it when
        // missing.
        String root 	  = Environment.getExternalStorageDirectory().toString();
        String dirPath    = root + "/tv3_images";
        File myDir 		  = new File(dirPath);
        myDir.mkdirs();
        // Keeps only the text before the first dot and appends .jpg, so pic.png becomes pic.jpg
        // and a.b.png becomes a.jpg.
        String fname 	  = name.split("\\.")[0]+".jpg";
        File file  		  = new File(myDir, fname);
        // An earlier file with the same name is deleted so the new save replaces it.
        if (file.exists()) file.delete();
        try {
        	   FileOutputStream out = new FileOutputStream(file);
        	   // Encodes at JPEG quality 90; any exception is only printed and the user gets no
        	   // feedback.
        	   bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        	   out.flush();
        	   out.close();
        } catch (Exception e) {
        	e.printStackTrace();
        }
}

	@Override
	public int getChildrenCount(int groupPos) {
		// A null child list counts as zero children.
		return (imgs.get(groupPos)!=null)? imgs.get(groupPos).size() : 0;
	}

	@Override
	public long getCombinedChildId(long arg0, long arg1) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long arg0) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPos) {
		return imgsGroup.get(groupPos);
	}

	@Override
	public int getGroupCount() {
		return imgsGroup.size();
	}

	@Override
	public long getGroupId(int groupPos) {
		// Uses the gallery id as the group id; hasStableIds still reports false.
		return imgsGroup.get(groupPos).getGallery_id();
	}

	@Override
	public View getGroupView(int groupPos, boolean arg1, View arg2,
			ViewGroup arg3) {

		View v ;
		// Inflates a new group row on each call, setting the title in Yekan and the icon in the
		// Awesome font.
		v = li.inflate(R.layout.list_item_group_photo, null);
		TextView tv = (TextView)v.findViewById(R.id.tvGroup);
		tv.setTypeface(FontFace.getInstance(ctx).getYEKAN());
		
		try{
			tv.setText(Farsi.Convert(imgsGroup.get(groupPos).getGallery_text()));
		}catch (Exception e) {
			tv.setText("");
			e.printStackTrace();
		}
		
		TextView tvIcon = (TextView)v.findViewById(R.id.tvIconGroup);
		tvIcon.setTypeface(FontFace.getInstance(ctx).getAWESOME());
		
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int group, int child) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty even when there are no groups.
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	
		
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		
	}



	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		
	}
	

	
}
