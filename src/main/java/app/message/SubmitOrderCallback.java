/*
 * Pull-to-refresh listener that reloads SubmitOrderActivity's plan list through its static
 * refreshPlanList helper; the RefreshLayout passed in is not used.
 */
package app.message;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.garvirex.epgamer.appui.SubmitOrderActivity;

public class SubmitOrderCallback implements OnRefreshListener {
    public final SubmitOrderActivity activity;

    public SubmitOrderCallback(SubmitOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(RefreshLayout value) {
        SubmitOrderActivity.refreshPlanList(activity);
    }
}
