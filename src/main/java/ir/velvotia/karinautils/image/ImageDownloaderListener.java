/*
 * Callback for an image download: a Bitmap on success, otherwise onError.
 */
package ir.velvotia.karinautils.image;

import android.graphics.Bitmap;

public interface ImageDownloaderListener {
	void onSuccess(Bitmap bitmap);
	void onError();
}
