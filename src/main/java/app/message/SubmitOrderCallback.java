package app.message;

import com.garvirex.epgamer.appui.SubmitOrderActivity;

/**
 * Reloads the plan list whenever the callback fires. The value passed in is not read.
 */
public class SubmitOrderCallback implements d.g.a.b.c.d.f_2 {
    public final SubmitOrderActivity activity;

    public SubmitOrderCallback(SubmitOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(d.g.a.b.c.a.f_2 value) {
        SubmitOrderActivity.reloadPlans(activity);
    }
}
