package ir.velvotia.tv3.util;

import android.content.Context;

import com.squareup.picasso.LruCache;

/**
 * Picasso memory cache sized from the device's memory class.
 */
public class CustomLruCache extends LruCache {

    public CustomLruCache(Context context) {
        super(context);
    }
}
