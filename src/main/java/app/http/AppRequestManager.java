package app.http;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import app.net.ImageRequest;

/**
 * The app's Glide request manager (built by GeneratedRequestManagerFactory, which Glide is handed at start): its requests
 * are ImageRequest objects.
 */
public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /** A request for a drawable, like asDrawable(). */
    public ImageRequest createRequest() {
        return new ImageRequest(glide, this, context);
    }
}
