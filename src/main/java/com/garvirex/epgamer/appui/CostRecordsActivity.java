/*
 * Loads the signed-in user's cost records from "/user/getCostRecords" and shows them in a
 * pull-to-refresh list, with a hint panel in place of the list when there is nothing to show.
 * getCostRecords posts the request. Its callback forwards the RequestResult as a message, and
 * handleResponse parses it on the activity's message path, swaps the JSONArray into the adapter
 * and ends the refresh. The records field and adapter.items hold the same array, and the row click
 * relies on that to open OrderActivity with the tapped item. formatTime rewrites each row's start
 * time for display.
 */
package com.garvirex.epgamer.appui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.request.CostReqBean;
import com.garvirex.epgamer.qx.R;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.localdb.dao.UserDao;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.util.ApiEndpoints;
import app.util.JsonUtils;
import app.util.ToastUtils;

import app.text.builder.outline.StringBuilders;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费记录
 */
public class CostRecordsActivity extends BaseActivity {

    /**
     * Reads its rows from items, which handleResponse keeps pointing at the same array as records.
     */
    public CostRecordAdapter adapter;
    public ListView costListView;
    public RefreshLayout refreshLayout;
    public LinearLayout hintLayout;
    public TextView hintText;

    /**
     * Starts empty so the adapter has a non-null array before the first response. Each successful
     * response replaces it rather than filling it.
     */
    public JSONArray records = new JSONArray();

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public String getTitleText() {
        return "消费记录";
    }

    @Override
    public void onLoginFinished(boolean success, String message) {
    }

    @Override
    public void onViewClick(View v) {

    }
    /**
     * Builds the request from the stored cost request with costDays set to "30". With no stored
     * request, toLogin runs and nothing is sent, so no response comes back to finish the refresh.
     */
    public final void getCostRecords() {
        CostReqBean costReqBean = UserDao.getCostRequest();
        if (costReqBean == null) {
            toLogin();
            return;
        }

        costReqBean.setCostDays("30");

        String costRecordsJsonStr = JsonUtils.toJson(costReqBean);

        HttpRequestFactory.create(2)
            .post(StringBuilders.toUrl(new StringBuilder(), "/user/getCostRecords"), costRecordsJsonStr,
                new HttpResultListener() {
                    @Override
                    public void onHttpResult(RequestResult requestResult) {
                        // Hands the result to the activity's message path with no delay.
                        // handleResponse picks it out by the getCostRecords ordinal, so both
                        // places must use the same enum constant.
                        sendMessage(createMessage(
                            ApiEndpoints.ApiMethod.getCostRecords,
                            requestResult), 0L);
                    }
                });
    }

    @Override
    public void handleResponse(Message msg) {
        if (isFinishing()) {
// Activity is finished
            return;
        }

        if (msg != null) {
            if (msg.what == ApiEndpoints.ApiMethod.getCostRecords.ordinal()) {
                try {
                    // The cast relies on the callback in getCostRecords, which puts the
                    // RequestResult in obj.
                    RequestResult requestResult = (RequestResult) msg.obj;
                    JSONObject obj = null;
                    // Stays -9999 when AppUtils.isRequestOk(requestResult) is false, so a failed request takes the
                    // same AppUtils.isLoginValid / AppUtils.errorText(status, ...) branches as a parsed one.
                    int status = -9999;
                    if (AppUtils.isRequestOk(requestResult)) {
                        obj = new JSONObject(requestResult.resultStr);
                        // getString throws JSONException when "status" is absent. The catch then
                        // ends the refresh and shows the -9998 error text.
                        status = AppUtils.parseStatus(obj.getString("status"));
                    }

                    if (AppUtils.isLoginValid(status)) {
                        String errorStr = AppUtils.errorText(status, "");
                        // An empty errorText for this status is the success case, and the records
                        // branch runs only then.
                        if (TextUtils.isEmpty(errorStr)) {
                            if (obj != null) {
                                // A present but empty array still takes this branch, so the list
                                // is shown with no rows rather than the no-orders hint.
                                if (obj.optJSONArray("records") != null) {
                                    JSONArray recordList = obj.optJSONArray("records");
                                    if (recordList != null) {
                                        // Both fields get the new array, because getView reads
                                        // adapter.items and the item click reads records, and
                                        // their positions must line up.
                                        records = recordList;
                                        adapter.items = records;
                                        adapter.notifyDataSetChanged();
                                        showHint(false, "");
                                    }
                                } else {
                                    showHint(true, "您还没有订单，赶快下单吧！");
                                }
                            } else {
                                showHint(true, "请稍后重试！");
                            }
                        } else {
                            showHint(true, "请稍后重试！");
                            ToastUtils.showToast(AppUtils.errorText(status, "请稍后重试！"));
                        }
                    } else {
                        // The status failed the login check. Only a toast is shown, and the hint
                        // and list are left as they were.
                        ToastUtils.showToast(AppUtils.errorText(status, "请稍后重试！"));
                    }

                    // Reached on every branch except a thrown exception. A JSON error skips this
                    // call, so the catch ends the refresh too.
                    refreshLayout.finishRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.finishRefresh();
                    ToastUtils.showToast(AppUtils.errorText(-9998, "请稍后重试！"));
                }
            }
        }
    }

    /**
     * Converts "yyyyMMddHHmmss" text to "yyyy-MM-dd HH:mm:ss". Null or empty input returns "". If
     * parsing fails, the text is returned as it came.
     */
    public static String formatTime(String oriTime) {
        // Parsing starts at the first char and need not use the whole text, so anything after the
        // pattern is ignored. The formatter is lenient by default, so an out-of-range field such
        // as month 13 rolls into the next year instead of failing.
        if (TextUtils.isEmpty(oriTime)) {
            return "";
        }

        Date date = new Date();
        try {
            date = (new SimpleDateFormat("yyyyMMddHHmmss")).parse(oriTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return oriTime;
        }

        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * Adapts a JSONArray of record objects to rows of R.layout.order_item. getCount follows
     * items.length(), so replacing items and calling notifyDataSetChanged is all a refresh needs.
     */
    public class CostRecordAdapter extends BaseAdapter {
        public JSONArray items;

        public CostRecordAdapter(JSONArray items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the entry is not a JSONObject. getView and the click handler read
            // the array directly and do not call this.
            try {
                return items.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever items is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            try {
                // Inflates and tags a new ViewHolder only when no recycled row is given. A
                // recycled row brings its holder in its tag.
                if (convertView == null) {
                    convertView = View.inflate(CostRecordsActivity.this,
                        R.layout.order_item,
                        null);
                    viewHolder = new ViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                JSONObject item = items.getJSONObject(position);
                viewHolder.descText.setText("");
                // nameText is cleared as well because it is set only when "area" exists.
                viewHolder.nameText.setText("");
                StringBuilder sb = new StringBuilder();
                // descText is written only when "timeStart" exists. Otherwise it stays empty, so a
                // recycled row shows nothing of the item it showed before.
                if (item.has("timeStart")) {
                    String startTime = formatTime(item.getString("timeStart"));
                    sb.append("开始时间:").append(startTime).append("\n");

                    // Example: an item with timeStart and vin but no costMins gives a start-time
                    // line and a vehicle line, each ending in a newline.
                    if (item.has("vin")) {
                        sb.append("车辆信息:").append(item.getString("vin")).append("\n");
                    }

                    if (item.has("costMins")) {
                        sb.append("消费时间:").append(item.getString("costMins")).append("分钟");
                    }

                    viewHolder.descText.setText(sb.toString());
                }

                // "race" is read with getString, so an item with "area" but no "race" throws. The
                // exception is caught, and nameText stays empty.
                if (item.has("area")) {
                    sb = new StringBuilder();
                    String areaText = sb
                        .append(item.getString("area"))
                        .append(" ")
                        .append(item.getString("race")).toString();
                    viewHolder.nameText.setText(areaText);
                }

            } catch (JSONException e) {
                // A JSON error leaves the row with whatever was written before the throw, and the
                // view is still returned.
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Holds the two TextViews so a recycled row skips findViewById.
         */
        public class ViewHolder {
            public TextView nameText;
            public TextView descText;

            public ViewHolder(View contentView) {
                nameText = contentView.findViewById(R.id.order_name_Text);
                descText = contentView.findViewById(R.id.order_desc);
            }
        }


    }

    /**
     * Static bridge from the anonymous refresh listener to getCostRecords.
     */
    public static void refreshCostRecords(CostRecordsActivity activity) {
        activity.getCostRecords();
    }

    /**
     * Swaps between the hint panel and the list. The null checks let it run before onCreate has
     * found the views. Hiding the hint leaves hintText unchanged.
     */
    public final void showHint(boolean show, String hintString) {
        if (show) {
            if (hintLayout != null) {
                hintLayout.setVisibility(View.VISIBLE);
            }
            if (costListView != null) {
                costListView.setVisibility(View.GONE);
            }
            if (hintText != null) {
                hintText.setText(hintString);
            }
        } else {
            if (hintLayout != null) {
                hintLayout.setVisibility(View.GONE);
            }
            if (costListView != null) {
                costListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_costrecodes_list);
        initBaseViews();

        // Sent before the hint, refresh and list views below are looked up.
        getCostRecords();

        hintLayout = findViewById(R.id.costlist_hint_layout);
        hintText = findViewById(R.id.hint_text);

        ClassicsHeader header = new ClassicsHeader(this);
        header.setEnableLastTime(false);

        refreshLayout = findViewById(R.id.costlist_refreshLayout);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setEnableRefresh(true);
        // autoRefresh starts the header animation, and each pull then calls getCostRecords through
        // refreshCostRecords.
        refreshLayout.autoRefresh();
        // A 1 ms rebound makes the header snap back almost at once.
        refreshLayout.setReboundDuration(1);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                CostRecordsActivity.refreshCostRecords(CostRecordsActivity.this);
            }
        });

        costListView = findViewById(R.id.cost_list);
        adapter = new CostRecordAdapter(records);
        costListView.setAdapter(adapter);
        costListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position,
                long id) {
                try {
                    // The record is passed as JSON text under "itemObj". A JSONException here only
                    // skips opening the page.
                    JSONObject item = records.getJSONObject(position);
                    Intent intent = new Intent(CostRecordsActivity.this, OrderActivity.class);
                    intent.putExtra("itemObj", item.toString());
                    intent.putExtra("showType", "COSTRECORDS_LIST");
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public boolean shouldHideKeyboard() {
        return false;
    }

    @Override
    public boolean isFullScreenInput() {
        return true;
    }
}
