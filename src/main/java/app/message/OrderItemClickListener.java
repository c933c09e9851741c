/*
 * Handles a tap on a plan row in SubmitOrderActivity. It shows the tapped plan's class text in the
 * tip view, stores its planId as that view's tag, and marks only that row as checked in the plan
 * adapter.
 */
package app.message;

import android.view.View;
import android.widget.AdapterView;

import com.garvirex.epgamer.appui.SubmitOrderActivity;

import com.google.gson.JsonObject;

public class OrderItemClickListener implements AdapterView.OnItemClickListener {
    public final SubmitOrderActivity activity;

    public OrderItemClickListener(SubmitOrderActivity activity) {
        this.activity = activity;
    }

    /**
     * Position i indexes activity.plans and must stay aligned with the adapter rows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

        JsonObject jsonObject = (JsonObject) activity.plans.get(i);
        // built but never logged
        String message = "onItemClick "+ jsonObject.toString();
        // A plan without class leaves the tip text and tag as they were, even when it has a
        // planId; the row is still checked below.
        if(jsonObject.has("class")){
            String tipStr = jsonObject.get("class").getAsString();
            activity.tipText.setText(tipStr);
            if(jsonObject.has("planId")){
                String planId  = jsonObject.get("planId").getAsString();
                activity.tipText.setTag(planId);
            }
        }
        SubmitOrderActivity.PlanAdapter planAdapter = activity.planAdapter;
        planAdapter.resetChecks();
        planAdapter.checkedStates.put(i, true);
        planAdapter.notifyDataSetChanged();

    }
}
