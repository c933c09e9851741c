/*
 * Shows one order or spending record as plain text lines in a single TextView. onCreate parses the
 * JSON passed in the itemObj extra and uses the showType extra to pick one of three layouts: an
 * order list entry, a WeChat payment result, or a spending record, which also retitles the screen.
 * handleResponse handles a queryOrder reply by building the text from an OrderDescResBean instead,
 * replacing whatever is shown. Fields missing from the JSON are left out of the text.
 */
package com.garvirex.epgamer.appui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garvirex.epgamer.bean.response.OrderDescResBean;
import com.garvirex.epgamer.qx.R;

import app.http.RequestResult;
import app.util.ApiEndpoints.ApiMethod;
import app.util.JsonUtils;
import app.util.NetUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity {
    public TextView orderText;
    public String orderJson;

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public boolean hasToolbar() {
        return false;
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
    public String getTitleText() {
        return "订单详情";
    }

    @Override
    public void onTitleClick(View v) {

    }

    @Override
    public void onResult(boolean success, String message) {

    }

    @Override
    public void handleResponse(Message msg) {
        // Skips replies that arrive while the screen is finishing, so no view is updated after
        // finish.
        if (!isFinishing()) {
            if (msg.what == ApiMethod.queryOrder.ordinal()) {
                RequestResult result = (RequestResult) msg.obj;
                // A failed request leaves the current text untouched.
                if (result.retSuccess) {
                    OrderDescResBean orderDescResBean = JsonUtils.fromJson(result.resultStr, OrderDescResBean.class);
                    StringBuilder builder = new StringBuilder();
                    builder.append("订单号:").append(orderDescResBean.getTradeNo()).append("\n");
                    builder.append("微信订单号:").append(orderDescResBean.getTransaction_id()).append("\n");
                    builder.append("订单金额:").append(orderDescResBean.getTotal_fee()).append("\n");
                    builder.append("订单支付时间:").append(orderDescResBean.getTime_end()).append("\n");
                    // The status line is added only when a result code is present; any value other
                    // than SUCCESS is shown as failed.
                    String code = orderDescResBean.getResult_code();
                    if (!TextUtils.isEmpty(code)) {
                        builder.append("订单状态:");
                        if (code.equals("SUCCESS")) {
                            builder.append("支付成功");
                        } else {
                            builder.append("支付失败");
                        }
                        builder.append("\n");
                    }
                    orderText.setText(builder.toString());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queryorder_layout);
        initTitleBar();
        orderText = findViewById(R.id.queryOrderText);
        // orderJson stays null without the itemObj extra; nothing is then parsed and the text view
        // keeps its layout content.
        if (getIntent() != null) {
            orderJson = getIntent().getStringExtra("itemObj");

        }
        if (!TextUtils.isEmpty(orderJson)) {
            // Any JSONException, for example a result_code that is not a number, aborts the whole
            // block before setText, so none of the built text is shown.
            try {
                JSONObject object = new JSONObject(orderJson);
                StringBuilder builder = new StringBuilder();

                // An empty or unknown showType leaves the builder empty, and the view is then set
                // to empty text.
                String orderType = getIntent().getStringExtra("showType");
                if (!TextUtils.isEmpty(orderType)) {
                    if (orderType.equals("ORDER_LIST")) {
                        if (object.has("tradeNo")) {
                            builder.append("订单编号：");
                            builder.append(object.getString("tradeNo")).append("\n");
                        }
                        if (object.has("class")) {
                            String clazz = object.getString("class");
                            builder.append("套餐名称：");
                            builder.append(clazz).append(" ");
                            // The recharge code follows the package name on the same line; an
                            // empty value or the literal text null is left out.
                            if (object.has("rechargeCode")) {
                                String rechargeCode = object.optString("rechargeCode");
                                if (!TextUtils.isEmpty(rechargeCode) && !rechargeCode.equals("null")) {
                                    builder.append(rechargeCode);
                                }
                            }
                            builder.append("\n");
                        }
                        if (object.has("description")) {
                            builder.append("订单详情：");
                            builder.append(object.getString("description")).append("\n");
                        }
                        if (object.has("result_code")) {
                            builder.append("支付状态：");
                            // result_code is read as an integer; 0, -1, -2 and -3 each have their
                            // own label, and every other value, positive or below -3, shows as
                            // completed.
                            int resultCode = object.getInt("result_code");
                            switch (resultCode) {
                                case 0:
                                    builder.append("未支付");
                                    break;
                                case -1:
                                    builder.append("订单超时");
                                    break;
                                case -2:
                                    builder.append("订单取消");
                                    break;
                                case -3:
                                    builder.append("支付失败");
                                    break;
                                default:
                                    builder.append("支付完成");
                                    break;
                            }
                            builder.append("\n");
                        }
                        if (object.has("time_end")) {
                            String time = object.getString("time_end");

                            // The pay time line is added only when NetUtils.formatTimestamp
                            // returns a non-empty string.
                            String payTime = NetUtils.formatTimestamp(time);
                            if (!TextUtils.isEmpty(payTime)) {
                                builder.append("订单支付时间：");
                                builder.append(payTime).append("\n");
                            }
                        }
                    } else if (orderType.equals("WX_PAY")) {
                        if (object.has("tradeNo")) {
                            builder.append("订单编号：");
                            builder.append(object.getString("tradeNo")).append("\n");
                        }
                        if (object.has("total_fee")) {
                            String total_fee = object.getString("total_fee");
                            String amountYuan = null;
                            // Only whole numbers with an optional minus sign are converted; a
                            // value such as 12.5 or an empty string leaves amountYuan null, and
                            // the amount line is skipped.
                            if (total_fee.matches("\\-?[0-9]+")) {
                                // 金额单位为分，转换为元
                                Long amountFen = Long.valueOf(total_fee);
                                // Dividing by 100 always gives an exact decimal, so divide needs
                                // no rounding mode: 1234 becomes 12.34, -5 becomes -0.05, and 100
                                // becomes 1.
                                amountYuan = BigDecimal.valueOf(amountFen).divide(new BigDecimal(100)).toString();
                            }
                            if (!TextUtils.isEmpty(amountYuan)) {
                                builder.append("订单支付金额：");
                                builder.append(amountYuan).append(" ");
                                builder.append("元").append("\n");
                            }
                        }
                        if (object.has("time_end")) {
                            String time = object.getString("time_end");
                            String payTime = NetUtils.formatTimestamp(time);
                            if (!TextUtils.isEmpty(payTime)) {
                                builder.append("订单支付时间：");
                                builder.append(payTime).append("\n");
                            }
                        }
                        if (object.has("result_code")) {
                            // Here result_code is read as a string and compared with SUCCESS,
                            // unlike the integer codes of the ORDER_LIST layout.
                            String code = object.getString("result_code");
                            builder.append("支付状态:");
                            if (code.equals("SUCCESS")) {
                                builder.append("支付成功");
                            } else {
                                builder.append("支付失败");
                            }
                            builder.append("\n");
                        }
                    } else if (orderType.equals("COSTRECORDS_LIST")) {
                        // Only this layout replaces the title set by initTitleBar.
                        titleTextView.setText("消费详情");
                        if (object.has("area")) {
                            builder.append("赛区地点:");
                            builder.append(object.getString("area"));
                            // The race name is added to the area line only when an area is
                            // present.
                            if (object.has("race")) {
                                builder.append(" ");
                                builder.append(object.getString("race"));
                            }
                            builder.append("\n");
                        }
                        if (object.has("timeStart")) {
                            String timeStart = object.getString("timeStart");
                            builder.append("开始时间:");
                            // If parsing fails, date stays null and timeStart is shown as it came.
                            // Input in yyyyMMddHHmmss form is reprinted as yyyy-MM-dd HH:mm:ss. An
                            // empty timeStart prints the label with no value.
                            Date date = null;
                            if (!TextUtils.isEmpty(timeStart)) {
                                try {
                                    // Parsing and formatting both use the device's default locale
                                    // and time zone, so the printed time is the same wall-clock
                                    // time as the input.
                                    date = new SimpleDateFormat("yyyyMMddHHmmss").parse(timeStart);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                builder.append(date != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date) : timeStart);
                            }
                            builder.append("\n");
                        }
                        if (object.has("vin")) {
                            builder.append("车辆信息:");
                            builder.append(object.getString("vin"));
                            builder.append("\n");
                        }
                        // Like the fields above, costMins is shown only when present.
                        if (object.has("costMins")) {
                            builder.append("消费时间:");
                            builder.append(object.getString("costMins")).append(" 分钟");
                            builder.append("\n");
                        }
                    }

                }

                // Reached for every showType, including none, once the JSON itself parses.
                orderText.setText(builder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
