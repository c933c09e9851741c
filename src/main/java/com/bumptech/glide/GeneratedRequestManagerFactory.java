/*
 * Supplies the factory Glide uses whenever it needs a request manager for a lifecycle. Because
 * build always returns an AppRequestManager, the managers Glide.with() hands out are
 * AppRequestManager instances, and AppUtils.requestManager can cast to that type.
 */
package com.bumptech.glide;

import android.content.Context;
import app.http.AppRequestManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public final class GeneratedRequestManagerFactory
    implements RequestManagerFactory {

  @Override
  public RequestManager build(
      final Glide glide,
      final Lifecycle lifecycle,
      final RequestManagerTreeNode treeNode,
      final Context       applicationContext) {
    // Every call builds a new AppRequestManager, passing the four arguments through unchanged and
    // in order.
    return new AppRequestManager(glide, lifecycle, treeNode, applicationContext);
  }
}
