package app.net;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * The app's Glide request for a drawable (made by AppRequestManager.createRequest): load, options,
 * target.
 */
public class ImageRequest extends RequestBuilder<Drawable> {

    public ImageRequest(Glide glide, RequestManager requestManager, Context context) {
        super(glide, requestManager, Drawable.class, context);
    }

    /** load(url) */
    public ImageRequest a(String url) {
        return (ImageRequest) load(url);
    }

    public ImageRequest applyOptions(RequestOptions options) {
        return (ImageRequest) apply(options);
    }

    /** into(view) */
    public void a(ImageView view) {
        into(view);
    }
}
