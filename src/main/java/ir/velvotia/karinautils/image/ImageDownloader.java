/*
 * Picasso loading helpers: a plain load, and a load with a progress bar, a placeholder and either
 * a circle or a rounded-corner transformation. The shorter transformation overload supplies
 * default_img as the placeholder and passes on to the full one.
 */
package ir.velvotia.karinautils.image;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ir.velvotia.tv3.R;
import ir.velvotia.tv3.util.CircleTransformation;
import ir.velvotia.tv3.util.RoundedTransformation;

/**
 * Loads images from their URLs into image views with Picasso.
 */
public class ImageDownloader {

    public static void load(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url).into(imageView);
    }

    public static void loadWithTransformation(Context context, String url, ImageView imageView, ProgressBar progressBar, TransformationType type) {
        loadWithTransformation(context, url, imageView, progressBar, R.drawable.default_img, type);
    }

    /**
     * The progress bar shows until the image has loaded or failed.
     */
    public static void loadWithTransformation(Context context, String url, ImageView imageView, final ProgressBar progressBar, int placeholder, TransformationType type) {
        // Shown before the request starts, and both callbacks hide it, so it disappears whether
        // the load succeeds or fails.
        progressBar.setVisibility(View.VISIBLE);
        // Any type other than FULLY_CIRCLED_IMAGE gets all four corners rounded, with the radius
        // taken from the default_round_corner dimension.
        Picasso.with(context)
                .load(url)
                .placeholder(placeholder)
                .transform(type == TransformationType.FULLY_CIRCLED_IMAGE ? new CircleTransformation()
                        : new RoundedTransformation(context.getResources().getDimensionPixelSize(R.dimen.default_round_corner), true, true, true, true, 0))
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }
}
