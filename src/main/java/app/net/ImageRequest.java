package app.net;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The app's Glide request for a drawable (made by AppRequestManager.createRequest): load, options,
 * target.
 */
public class ImageRequest extends RequestBuilder<Drawable> {

    public ImageRequest(Glide glide, RequestManager requestManager, Context context) {
        super(glide, requestManager, Drawable.class, context);
    }
}
