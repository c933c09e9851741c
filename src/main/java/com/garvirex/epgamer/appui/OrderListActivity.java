/*
 * Shows the signed-in user's payment records in a pull-to-refresh list and opens an order's detail
 * screen when a row is tapped. A refresh calls loadPayRecords, which posts the getPayRecords HTTP
 * result back as a message. handleResponse then parses that message, swaps the records into the
 * shared orders array used by OrderAdapter, and switches between the list and a hint layout
 * through showHint. The orders field and adapter.items must name the same array, because the
 * adapter draws rows from items while the click handler indexes orders by row position. Every
 * handled getPayRecords response ends the refresh animation, whether it succeeds, carries an error
 * status or throws.
 */
package com.garvirex.epgamer.appui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.response.PayRecodesResBean;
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
import app.util.NetUtils;
import app.util.ToastUtils;
import app.text.builder.outline.StringBuilders;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class OrderListActivity extends BaseActivity {

    public RefreshLayout refreshLayout;
    public ListView listView ;
    public OrderAdapter adapter;
    public LinearLayout hintLayout;
    public TextView hintText;
    /**
     * Starts empty, so the list has zero rows until the first response arrives; handleResponse
     * then replaces it with a deep copy of the server records.
     */
    public JsonArray orders = new JsonArray();
    /**
     * Renders each JSON order object as an order_item row, reusing inflated rows through a
     * ViewHolder kept in the view's tag.
     */
    public class OrderAdapter extends BaseAdapter {
        public JsonArray items ;

        public OrderAdapter(JsonArray items){
            super();
            this.items = items ;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(final int position) {
            return items.get(position).getAsJsonObject();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                // A row is inflated only when the list has none to recycle; its holder is stored
                // in the tag so later calls skip the view lookups.
                view = View.inflate(OrderListActivity.this, R.layout.order_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            JsonObject order = items.get(i).getAsJsonObject();

            if(order.has("class")){
                String planName = order.get("class").getAsString();

                JsonElement rechargeCodeObj = order.get("rechargeCode");

                // The recharge code is appended after a single space, and only when
                // rechargeCodeObj.isJsonNull() is false.
                String rechargeCodeStr = "" ;
                if(!rechargeCodeObj.isJsonNull()){
                    rechargeCodeStr = StringBuilders.create(" ").append(rechargeCodeObj.getAsString()).toString();
                }
                // Example: class "Gold" with rechargeCode "A1" shows 套餐名称：Gold A1, while a JSON
                // null code shows 套餐名称：Gold.
                holder.nameText.setText("套餐名称：" + planName + rechargeCodeStr);
            }
            if(order.has("tradeNo")){
                StringBuilder orderDesc = StringBuilders.create("订单号：");
                orderDesc.append(order.get("tradeNo").getAsString());

                if(order.has("time_end")){
                    // The payment-time line is added only when formatTimestamp returns non-empty
                    // text.
                    String date = NetUtils.formatTimestamp(order.get("time_end").getAsString());
                    if(!TextUtils.isEmpty(date)){
                        orderDesc.append("\n");
                        orderDesc.append("支付时间：");
                        orderDesc.append(date);
                    }
                }
                // Defaults to -3 so an order without result_code is drawn in red; no status line
                // is appended in that case.
                int payStatus = -3;
                if(order.has("result_code")){
                    payStatus = order.get("result_code").getAsInt();
                    orderDesc.append("\n");
                    orderDesc.append("支付状态：");
                    orderDesc.append(describePayStatus(OrderListActivity.this , payStatus));
                }
                // The colored span runs from just after the last full-width colon to the end.
                // Example: 订单号：T1\n支付时间：X\n支付状态：未支付 colors only 未支付; with no result_code the time
                // line holds the last colon, so the date is colored, and with neither line the
                // trade number is.
                int start = orderDesc.toString().lastIndexOf("：") + 1;
                int till = orderDesc.toString().length();
                SpannableStringBuilder spannableString = new SpannableStringBuilder(orderDesc.toString());
                ForegroundColorSpan span ;
                // Only status 1 is drawn green; every other value, including the default -3, is
                // drawn red.
                if(payStatus ==1){
                    span = new ForegroundColorSpan(Color.parseColor("#08C15F"));
                }else{
                    span = new ForegroundColorSpan(Color.RED);
                }
                spannableString.setSpan(span, start , till, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.descText.setText(spannableString);
            }
            return view;
        }

        /**
         * Caches the two text views of one row so a recycled row doesn't repeat the lookups.
         */
        public class ViewHolder {

            public TextView nameText ;
            public TextView descText ;

            public  ViewHolder(View view){
                this.nameText = view.findViewById(R.id.order_name_Text);
                this.descText = view.findViewById(R.id.order_desc);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initTitleBar();
        hintLayout = findViewById(R.id.carlist_hint_layout);
        hintText = findViewById(R.id.hint_text);
        ClassicsHeader header = new ClassicsHeader(this);
        // The refresh header hides its last-refresh time.
        header.setEnableLastTime(false);

        refreshLayout = findViewById(R.id.Orderlist_refreshLayout);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.autoRefresh();
        refreshLayout.setReboundDuration(1);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Each pull-down reloads the records through the static refreshPayRecords bridge.
                OrderListActivity.refreshPayRecords(OrderListActivity.this);
            }
        });
        this.listView = findViewById(R.id.order_list);
        // The adapter gets the same array object as orders; handleResponse keeps the two pointing
        // at one array.
        adapter = new OrderAdapter(orders);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from orders by position, so it depends on orders matching the adapter's
                // rows.
                JsonObject item = orders.get(position).getAsJsonObject();
                String tradeNo = item.get("tradeNo").getAsString();
                if (TextUtils.isEmpty(tradeNo)) {
                    return;
                }
                // The detail screen receives the whole order as a JSON string plus a showType
                // naming the order list as the caller.
                Intent intent = new Intent(OrderListActivity.this, OrderActivity.class);
                intent.putExtra("itemObj", item.toString());
                intent.putExtra("showType", "ORDER_LIST");
                startActivity(intent);
            }
        });
    }

    /**
     * With no stored login request, handleNotLoggedIn runs and nothing is sent. Otherwise the
     * request bean is serialized to JSON and sent to /user/getPayRecords, and the result is posted
     * with no delay as a message tagged getPayRecords for handleResponse.
     */
    public final void loadPayRecords(){
        GeneralReqBean generalRequest = UserDao.getGeneralRequest();
        if (generalRequest == null) {
           handleNotLoggedIn();
        } else {
            String reqParam = JsonUtils.toJson(generalRequest);

            HttpRequestFactory.create(2).request(StringBuilders.toUrl(new StringBuilder(), "/user/getPayRecords"), //接口调用
                    reqParam, new HttpResultListener() {
                        @Override
                        public void onHttpResult(RequestResult requestResult) {
                            OrderListActivity.this.postMessage(
                                    OrderListActivity.this.buildMessage(ApiEndpoints.ApiMethod.getPayRecords, requestResult), 0L);
                        }
                    });
        }
    }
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
        return "订单列表";
    }

    @Override
    public void onTitleClick(View view) {

    }

    @Override
    public boolean shouldHideKeyboard() {
        return false;
    }

    @Override
    public boolean isFullScreenInput() {
        return true;
    }


    @Override
    public void onResult(boolean success, String errMsg) {

    }

    @Override
    public void handleResponse(Message msg) {
        // Messages for other API methods are ignored here.
        if (msg.what == ApiEndpoints.ApiMethod.getPayRecords.ordinal()) { //getPayRecords
            try {
                RequestResult result = ((RequestResult) msg.obj);
                String errMsg = "";
                // Stays -9999 when the HTTP request failed; that value then goes through
                // isLoginValid and errorText like any server status.
                int status = -9999;
                PayRecodesResBean record = null;
                if (AppUtils.isRequestOk(result)) {
                    record = JsonUtils.fromJson(result.resultStr, PayRecodesResBean.class);
                    status = AppUtils.parseStatus(record.getStatus());
                }
                if (!AppUtils.isLoginValid(status)) { // 检查失败，显示错误信息
                    errMsg = AppUtils.errorText(status, "请稍后重试！");
                    ToastUtils.showToast(errMsg);
                } else {
                    errMsg = AppUtils.errorText(status, "");
                    // Records are shown only when AppUtils.errorText gives empty text for the status. Any text
                    // shows the retry hint and a toast instead.
                    if (TextUtils.isEmpty(errMsg)) {
                        if(null != record){
                            if(record.getRecords() != null){
                                // The records are deep-copied and the copy is assigned to both
                                // orders and adapter.items, keeping the click handler and the
                                // adapter on one array.
                                orders = record.getRecords().deepCopy();
                                adapter.items = orders ;
                                adapter.notifyDataSetChanged();
                                showHint(false, "");
                            }else {
                                // A null records list is shown as having no orders yet.
                                showHint(true, "您还没有订单，赶快下单吧！");
                            }
                        }else {
                            showHint(true, "请稍后重试！");
                        }
                    }else {
                        showHint(true, "请稍后重试！");
                        ToastUtils.showToast(AppUtils.errorText(status, "请稍后重试！"));
                    }
                }
                // Reached after every branch; an exception before it skips this call, so the catch
                // ends the refresh too.
                refreshLayout.finishRefresh();

            } catch (Exception e) {
                e.printStackTrace();
                refreshLayout.finishRefresh();
                // -9998 is passed as the status for any exception, such as a parse failure.
                ToastUtils.showToast(AppUtils.errorText(-9998, "请稍后重试！"));
            }
        }
    }


    /**
     * Shows either the hint layout or the list, never both; the null checks let it run even when a
     * view was not found.
     */
    public final void showHint(boolean showHint, String hint){
        if(showHint){
            if(null != hintLayout){
                hintLayout.setVisibility(View.VISIBLE);
            }
            if(null != listView){
                listView.setVisibility(View.GONE);
            }
            if(null != hintText){
                hintText.setText(hint);
            }
        }else {
            if(null != hintLayout){
                hintLayout.setVisibility(View.GONE);
            }
            if(null != listView){
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps 0, -1, -2 and -3 to their labels; every other value, such as 1, falls through to 支付完成.
     */
    public final String getPayStatusText(int status){
        String statusText = "支付完成";
        if (status == 0) {
            statusText = "未支付";
        } else if (status == -1) {
            statusText = "订单超时";
        } else if(status==-2){
            statusText = "订单取消";
        } else if(status==-3){
            statusText = "支付失败";
        }
        return statusText;
    }

    /**
     * Static forwarder that lets the adapter reach the activity's status labels.
     */
    public static String describePayStatus(OrderListActivity activity, int status) {
        return activity.getPayStatusText(status);
    }

    /**
     * Static forwarder used by the refresh listener to start a reload.
     */
    public static void refreshPayRecords(OrderListActivity activity) {
        activity.loadPayRecords();
    }
}
