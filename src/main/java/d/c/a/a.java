package d.c.a;

import android.content.Context;
import app.http.AppRequestManager;
import d.c.a.r.h_2;
import d.c.a.r.l.b;
import d.c.a.r.m;

public final class a
    implements b {

  @Override
  public l a(
      final c_2 glide,
      final h_2 requestTracker,
      final m     lifecycle,
      final Context       applicationContext) {
    // Every call builds a new AppRequestManager, passing the four arguments through unchanged and
    // in order.
    return new AppRequestManager(glide, requestTracker, lifecycle, applicationContext);
  }
}
