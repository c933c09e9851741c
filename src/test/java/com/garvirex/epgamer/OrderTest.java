package com.garvirex.epgamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirex.epgamer.appui.CostRecordsActivity;
import com.garvirex.epgamer.appui.OrderActivity;
import com.garvirex.epgamer.appui.OrderListActivity;
import com.garvirex.epgamer.appui.SubmitOrderActivity;
import com.garvirex.epgamer.qx.R;
import com.garvirex.epgamer.qx.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.localdb.dao.OrderDao;
import app.util.ApiEndpoints;
import stubs.server.GameServer;
import stubs.wechat.WeChat;

/** Buying coins (WeChat pay, answered unpaid), the payment records and the cost records. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * Started after the sign-in in each test's setup; tests use it to pay orders, set coins and
     * count requests.
     */
    GameServer server;

    @Before
    public void logIn() throws Exception {
        UserCentreTest.signIn();
        server = GameServer.start();
    }

    /** An order for the plan, as the recharge screen submits it; its trade number. */
    static String order(String planId) {
        // The answer is parsed as a JSON object; if it has no tradeNo, get returns null and
        // getAsString throws a NullPointerException.
        String answer = UserCentreTest.post("/pay/submitOrder", ",\"planId\":\"" + planId + "\",\"payment\":\"WEIXIN\"");
        return JsonParser.parseString(answer).getAsJsonObject().get("tradeNo").getAsString();
    }

    /**
     * Runs the app in steps of 100, up to 100 times, and stops as soon as the adapter has count
     * items. assertEquals fails on fewer after the last step and also on more. One more run(100)
     * follows before the list is returned.
     */
    static ListView rows(android.app.Activity screen, int id, int count) throws InterruptedException {
        ListView rows = screen.findViewById(id);
        for (int i = 0; i < 100 && rows.getAdapter().getCount() < count; i++) {
            AppFlow.run(100);
        }
        assertEquals(count, rows.getAdapter().getCount());
        AppFlow.run(100);
        return rows;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void buyingCoinsPaysByWeChatAndShowsTheOrderUnpaid() throws Exception {
        SubmitOrderActivity buy = AppFlow.start(SubmitOrderActivity.class);
        // Waiting for the plan tip text means the plans have loaded before any button is used.
        UserCentreTest.await((TextView) buy.findViewById(R.id.submitOrde_or_tip), "体验套餐");
        // The other payment radio button leads only to a toast, not to an order.
        buy.findViewById(R.id.submitorder_zfb_radioButton).performClick();
        buy.findViewById(R.id.submitOrder_commit_btn).performClick();
        assertEquals("正在开发中..", ShadowToast.getTextOfLatestToast());

        GridView plans = buy.findViewById(R.id.submitOrder_GridView);
        // Picks the second plan (position 1); the result screen later shows its amount of 30 yuan.
        plans.performItemClick(plans.getChildAt(1), 1, 1);
        buy.findViewById(R.id.submitorder_wx_radioButton).performClick();
        buy.findViewById(R.id.submitOrder_commit_btn).performClick();
        AppFlow.next(WXPayEntryActivity.class, 10000);
        OrderActivity result = AppFlow.next(OrderActivity.class, 10000);

        String tradeNo = OrderDao.getOrderBean().getTradeNo();
        // The last request given to the WeChat stub is the payment request; its prepayId is "wx"
        // followed by the trade number that OrderDao stored.
        List<?> sent = ((WeChat) TheApp.wxApi).requests;
        assertEquals("wx" + tradeNo, ((PayReq) sent.get(sent.size() - 1)).prepayId);
        // The class comment says the stub answers this payment unpaid, so the result screen shows
        // the failed state.
        assertEquals("订单编号：" + tradeNo + "\n订单支付金额：30 元\n支付状态:支付失败\n", text(result.getWindow().getDecorView(), R.id.queryOrderText));
    }

    @Test
    public void paymentRecordsListTheOrdersAndOpenTheirDetails() throws Exception {
        // Two orders are made and only the P003 order is paid. Row 1 is that paid order and row 0
        // is P001, which is still unpaid.
        String paid = order("P003");
        order("P001");
        server.payOrder(paid);
        OrderListActivity list = AppFlow.start(OrderListActivity.class);
        ListView rows = rows(list, R.id.order_list, 2);
        assertEquals("套餐名称：豪华套餐 月卡", text(rows.getChildAt(1), R.id.order_name_Text));
        assertTrue(text(rows.getChildAt(1), R.id.order_desc).endsWith("\n支付状态：支付完成"));
        assertTrue(text(rows.getChildAt(0), R.id.order_desc).endsWith("\n支付状态：未支付"));

        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // Robolectric records the started Intent but does not open it, so the detail screen is
        // built from it by hand.
        Intent open = shadowOf(list).getNextStartedActivity();
        OrderActivity detail = Robolectric.buildActivity(OrderActivity.class, open).setup().get();
        String shown = text(detail.getWindow().getDecorView(), R.id.queryOrderText);
        // Only the start of the paid time is fixed ("20"); the rest depends on the clock.
        assertTrue(shown, shown.startsWith("订单编号：" + paid + "\n套餐名称：豪华套餐 月卡\n订单详情：98元购买1200金币\n支付状态：支付完成\n订单支付时间：20"));
    }

    @Test
    public void costRecordsListTheDrivingAndOpenItsDetails() throws Exception {
        // Locking a channel with 100 coins produces the single cost record, one minute long, that
        // the list shows.
        server.setCoins(UserCentreTest.USER, 100);
        UserCentreTest.post("/user/lockChannel", ",\"channelNo\":\"PC001001\"");
        CostRecordsActivity costs = AppFlow.start(CostRecordsActivity.class);
        ListView rows = rows(costs, R.id.cost_list, 1);
        assertEquals("场地1001 自由驾驶场", text(rows.getChildAt(0), R.id.order_name_Text));
        assertTrue(text(rows.getChildAt(0), R.id.order_desc).endsWith("\n车辆信息:PC001001\n消费时间:1分钟"));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        OrderActivity detail = Robolectric.buildActivity(OrderActivity.class, shadowOf(costs).getNextStartedActivity()).setup().get();
        // The title tells the cost-detail view apart from an order's detail on the same
        // OrderActivity.
        assertEquals("消费详情", detail.titleTextView.getText().toString());
        assertTrue(text(detail.getWindow().getDecorView(), R.id.queryOrderText).startsWith("赛区地点:场地1001 自由驾驶场\n开始时间:20"));
    }

    /** The order list's row: a timed-out order, and one with no result_code shows its recharge code and its trade number in red. */
    @Test
    public void orderRowsShowTheStateOfPayment() throws Exception {
        // No server data is used: the adapter's items are replaced and getView builds each row
        // directly.
        OrderListActivity list = AppFlow.start(OrderListActivity.class);
        JsonArray records = JsonParser.parseString("["
                + "{\"class\":\"B\",\"rechargeCode\":null,\"tradeNo\":\"T2\",\"result_code\":-1},"
                + "{\"class\":\"C\",\"rechargeCode\":\"X\",\"tradeNo\":\"T3\"}]").getAsJsonArray();
        list.adapter.items = records;
        ListView rows = list.findViewById(R.id.order_list);
        // Expected per record: B has a null rechargeCode, so only its class shows, while C appends
        // " X". B's result_code -1 colours "订单超时", and C, with no result_code, colours its trade
        // number T3.
        String[] names = {"套餐名称：B", "套餐名称：C X"};
        String[] coloured = {"订单超时", "T3"};
        for (int i = 0; i < 2; i++) {
            View row = list.adapter.getView(i, null, rows);
            assertEquals(names[i], text(row, R.id.order_name_Text));
            Spanned desc = (Spanned) ((TextView) row.findViewById(R.id.order_desc)).getText();
            // Takes the first ForegroundColorSpan and checks that it runs from its start to the
            // end of the text.
            ForegroundColorSpan span = desc.getSpans(0, desc.length(), ForegroundColorSpan.class)[0];
            assertEquals(coloured[i], desc.subSequence(desc.getSpanStart(span), desc.length()).toString());
            assertEquals(Color.RED, span.getForegroundColor());
        }
    }

    /** The payment and cost records: a load that meets no server shows the retry hint, the next pull-down brings the list back. */
    @Test
    public void recordsOfAPullDownAfterAFailedLoadAreShown() throws Exception {
        // One order and one cost record exist, so each list has exactly one row once the server is
        // reachable again.
        order("P001");
        server.setCoins(UserCentreTest.USER, 100);
        UserCentreTest.post("/user/lockChannel", ",\"channelNo\":\"PC001001\"");
        ApiEndpoints.setServerHost("127.0.0.2"); // nothing answers there
        android.app.Activity[] screens = {AppFlow.start(OrderListActivity.class), AppFlow.start(CostRecordsActivity.class)};
        // For each screen, in order: its refresh layout, its hint layout and its list.
        int[][] ids = {{R.id.Orderlist_refreshLayout, R.id.carlist_hint_layout, R.id.order_list},
                {R.id.costlist_refreshLayout, R.id.costlist_hint_layout, R.id.cost_list}};
        for (int i = 0; i < 2; i++) {
            View hint = screens[i].findViewById(ids[i][1]);
            RefreshLayout refresh = screens[i].findViewById(ids[i][0]);
            assertTrue(AppFlow.until(() -> hint.getVisibility() == View.VISIBLE && refresh.getState() == RefreshState.None, 10000));
        }
        // With the host restored, a pull-down on each screen must bring one row, show the list and
        // hide the hint.
        ApiEndpoints.setServerHost("127.0.0.1");
        for (int i = 0; i < 2; i++) {
            ((RefreshLayout) screens[i].findViewById(ids[i][0])).autoRefresh();
            ListView rows = rows(screens[i], ids[i][2], 1);
            assertEquals(View.VISIBLE, rows.getVisibility());
            assertEquals(View.GONE, screens[i].findViewById(ids[i][1]).getVisibility());
        }
    }
}
