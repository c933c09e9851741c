package app.message;

import android.view.View;
import android.widget.AdapterView;

import com.garvirex.epgamer.appui.SubmitOrderActivity;

import d.e.b.t;

public class OrderItemClickListener implements AdapterView.OnItemClickListener {
    public final SubmitOrderActivity activity;

    public OrderItemClickListener(SubmitOrderActivity activity) {
        this.activity = activity;
    }

    /**
     * Position i indexes activity.plans.a and must stay aligned with the adapter rows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

        t jsonObject = (t) activity.plans.a.get(i);
        // built but never logged
        String message = "onItemClick "+ jsonObject.toString();
        // The tip text and the planId tag are set only when "class" exists. Otherwise the previous
        // tip and tag remain.
        if(jsonObject.b("class")){
            String tipStr = jsonObject.a("class").h();
            activity.tipText.setText(tipStr);
            if(jsonObject.b("planId")){
                String planId  = jsonObject.a("planId").h();
                activity.tipText.setTag(planId);
            }
        }
        SubmitOrderActivity.PlanAdapter planAdapter = activity.planAdapter;
        // Clearing every check before setting one keeps the selection to a single row.
        planAdapter.resetChecks();
        planAdapter.checkedStates.put(i, true);
        planAdapter.notifyDataSetChanged();

    }
}
