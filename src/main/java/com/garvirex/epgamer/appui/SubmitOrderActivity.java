/*
 * Recharge screen: lists plans from "/user/getPlanList" and starts a WeChat payment for the chosen
 * plan. A pull-to-refresh layout, opened with an automatic refresh, uses a SubmitOrderCallback as
 * its listener; refreshPlanList is the static entry into loadPlanList. Both HTTP responses come
 * back as messages to handleMessage. For plan lists it fills PlanAdapter and the description text,
 * and setPlans preselects the first plan by storing its planId as tipText's tag. The commit button
 * reads that tag, posts a SubmitOrderBean to "/pay/submitOrder" through PayCallback, and a SUCCESS
 * reply saves the trade number and sends a PayReq through TheApp.wxApi.
 */
package com.garvirex.epgamer.appui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import c.b.k.AppUtils;

import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.request.SubmitOrderBean;
import com.garvirex.epgamer.bean.response.PlanListResBean;
import com.garvirex.epgamer.bean.response.SubmitOrderResBean;
import com.garvirex.epgamer.qx.R;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.tencent.mm.opensdk.modelpay.PayReq;

import app.game.dialog.SpinnerLoadingDialog;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.localdb.dao.OrderDao;
import app.localdb.dao.UserDao;
import app.message.OrderItemClickListener;
import app.message.SubmitOrderCallback;
import app.text.builder.outline.StringBuilders;
import app.util.ApiEndpoints;
import app.util.JsonUtils;
import app.util.NetUtils;
import app.util.ToastUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.HashMap;

// submit order recharge center
public class SubmitOrderActivity extends BaseActivity {

	public RadioButton wxRadio;
	public RadioButton zfbRadio;
	public TextView tipText;
	public TextView descText;
	public Button commitButton;
	public GridView planGrid;
	/**
	 * Starts empty and is replaced by a deep copy of the server list on each successful load.
	 */
	public JsonArray plans = new JsonArray();
	/**
	 * Only 0 leads to a payment request; 1 stops at an in-development toast.
	 */
	public int payType = 0; // 0 weixin, 1 alipay

	public LinearLayout hintLayout;
	public LinearLayout planBg;
	public TextView hintText;

	public PlanAdapter planAdapter = null;
	public SpinnerLoadingDialog loadingDialog = null;

	public RefreshLayout refreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_submitorder);

		planBg = (LinearLayout)findViewById(R.id.submitOrder_plan_bg);
		hintLayout = (LinearLayout)findViewById(R.id.carlist_hint_layout);
		hintText = (TextView)findViewById(R.id.hint_text);
		descText = (TextView)findViewById(R.id.plan_descTv);

		refreshLayout = (RefreshLayout) findViewById(R.id.submitOrder_refreshLayout);
		refreshLayout.setEnableRefresh(true);
		// An automatic refresh is requested when the screen opens; finishRefresh in the plan-list
		// branch of handleMessage ends it.
		refreshLayout.autoRefresh();
		refreshLayout.setReboundDuration(1);
		ClassicsHeader header = new ClassicsHeader(this);
		header.setEnableLastTime(false);
		refreshLayout.setRefreshHeader(header);
		refreshLayout.setOnRefreshListener(new SubmitOrderCallback(this));

		commitButton = (Button) findViewById(R.id.submitOrder_commit_btn);
		tipText = (TextView) findViewById(R.id.submitOrde_or_tip);
		planGrid = (GridView) findViewById(R.id.submitOrder_GridView);
		wxRadio = (RadioButton) findViewById(R.id.submitorder_wx_radioButton);
		zfbRadio = (RadioButton) findViewById(R.id.submitorder_zfb_radioButton);

		// setCompoundDrawables draws using the drawable's own bounds, so they are set to 260 by 80
		// pixels first, or the icon would not show.
		Drawable wxDrawable = getResources().getDrawable(R.drawable.weiinzhifu);
		wxDrawable.setBounds(0, 0, 260, 80);
		wxRadio.setCompoundDrawables(wxDrawable, null, null, null);

		Drawable zfbDrawable = getResources().getDrawable(R.drawable.zfbzhifu);
		zfbDrawable.setBounds(0, 0, 260, 80);
		zfbRadio.setCompoundDrawables(zfbDrawable, null, null, null);

		wxRadio.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		zfbRadio.setOnClickListener(this);

		planGrid.setOnItemClickListener(new OrderItemClickListener(this));

		initBaseViews();

		// The adapter starts on the same empty array; setPlans later swaps in the loaded list.
		planAdapter = new PlanAdapter(plans);
		planGrid.setAdapter(planAdapter);
	}

	public static void refreshPlanList(SubmitOrderActivity activity) {
		activity.loadPlanList();
	}

	@Override
	public boolean isTransparentBar() {
		return false;
	}

	@Override
	public boolean needsTitleBar() {
		return true;
	}

	@Override
	public boolean isPortrait() {
		return true;
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public String getTitleText() {
		return "充值中心";
	}

	@Override
	public void onLoadState(boolean isMainLoad, String result) {

	}

	@Override
	public void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.submitorder_wx_radioButton:
				payType = 0;
				break;
			case R.id.submitorder_zfb_radioButton:
				payType = 1;
				break;
			case R.id.submitOrder_commit_btn:
				// Holds the message for every failure path; the paths that send a request or
				// report missing user info return before the toast.
				String toastText = null;
				if (!NetUtils.isNetworkAvailable()) {
					toastText = "请检查网络";
				} else if (payType == 1) {
					toastText = "正在开发中..";
				} else {
					// The tag is the planId that PlanAdapter.setPlans stored for the preselected
					// plan; a null or empty tag means no plan is chosen yet.
					String planId = (String) tipText.getTag();
					if (TextUtils.isEmpty(planId)) {
						toastText = "请选择套餐";
					} else {
						SubmitOrderBean request = UserDao.getSubmitOrderRequest();
						ApiEndpoints.ApiMethod requestType = ApiEndpoints.ApiMethod.submitOrder;
						if (request != null ) {
							// Payment is always "WEIXIN" here, matching the check above that stops
							// payType 1.
							request.setPayment("WEIXIN");
							request.setRechargeCode("");
							request.setPlanId(planId);
							// Any earlier dialog is dismissed so that only one spinner is shown
							// per submission.
							if (loadingDialog != null) {
								loadingDialog.dismiss();
								loadingDialog = null;
							}
							loadingDialog = new SpinnerLoadingDialog(this, "", 0);
							loadingDialog.show();
							String body = JsonUtils.toJson(request);
							HttpRequestFactory.create(2).request(StringBuilders.toUrl(new StringBuilder(), "/pay/submitOrder"), body, new PayCallback(requestType));
							return;
						} else {
							onUserInfoMissing();
							return;
						}
					}
				}
				ToastUtils.showToast(toastText);
				break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages that arrive while the activity is finishing are dropped without touching views
		// or the dialog.
		if (isFinishing())
			return;
		if (msg.what == ApiEndpoints.ApiMethod.submitOrder.ordinal()) {
			try {
				RequestResult result = (RequestResult) msg.obj;
				if (AppUtils.isRequestOk(result)) {
					SubmitOrderResBean resBean = JsonUtils.fromJson(result.resultStr, SubmitOrderResBean.class);
					if (resBean != null) {
						// Three outcomes: SUCCESS sends the WeChat request, FAIL shows the
						// server's return_msg or a default text, and anything else shows the
						// default text.
						if (!TextUtils.isEmpty(resBean.getReturn_code()) && resBean.getReturn_code().equals("SUCCESS")) {
							String tradeNo = resBean.getTradeNo();
							String orderCreateTime = resBean.getTimestamp();
							// The trade number and order timestamp are stored before the request
							// goes to WeChat; the same timestamp becomes the request's timeStamp.
							OrderDao.saveTradeNo(tradeNo, orderCreateTime);
							// send req to wx
							PayReq req = new PayReq();
							req.appId = resBean.getAppid();
							req.partnerId = resBean.getPartnerid();
							req.prepayId = resBean.getPrepayid();
							req.nonceStr = resBean.getNoncestr();
							req.timeStamp = orderCreateTime + "";
							req.packageValue = resBean.getPackageStr();
							req.sign = resBean.getSign();
							req.extData = "app data";
							req.toString();
							TheApp.wxApi.sendReq(req);
						} else if (!TextUtils.isEmpty(resBean.getReturn_code()) && resBean.getReturn_code().equals("FAIL")){
							ToastUtils.showToast(TextUtils.isEmpty(resBean.getReturn_msg()) ? "支付发起失败，请稍后重试！" : resBean.getReturn_msg());
						} else {
							ToastUtils.showToast("支付发起失败，请稍后重试！");
						}
					} else {
						ToastUtils.showToast("连接服务器失败，请稍后重试！");
					}
				} else {
					ToastUtils.showToast("连接服务器失败，请稍后重试！");
				}
				// Reached on every path without an exception; loadingDialog was created just
				// before the request was sent.
				loadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		} else if (msg.what == ApiEndpoints.ApiMethod.getPlanList.ordinal()) {
			try {
				RequestResult result = null;
				// Same scheme as the round list: -9999 when AppUtils.isRequestOk rejects the result, -9998 when the
				// body does not parse.
				int errorCode = -9999;
				PlanListResBean resBean = null;
				result = (RequestResult) msg.obj;
				if (AppUtils.isRequestOk(result)) {
					resBean = JsonUtils.fromJson(result.resultStr, PlanListResBean.class);
					if (resBean != null) {
						errorCode = AppUtils.parseStatus(resBean.getStatus());
					} else {
						errorCode = -9998;
					}
				}

				// Same outcome rules as onRoundResult in the round list, applied here to plan data
				// instead of round data.
				if (AppUtils.isLoginValid(errorCode)) {
					String errorMsg = AppUtils.errorText(errorCode, "");
					if (TextUtils.isEmpty(errorMsg)) { // handle response data
						// A response that passes the status checks but has no plans array still
						// shows the retry hint.
						if (resBean != null && resBean.getPlans() != null) {
							// Gson's deepCopy gives the adapter and description code their own
							// array, independent of the parsed bean.
							plans = resBean.getPlans().deepCopy();
							showPlanDescriptions(plans);
							planAdapter.setPlans(plans);
							showHint(false, "");
						} else {
							showHint(true, "请稍后重试！");
						}
					} else { // error
						showHint(true, "请稍后重试！");
						ToastUtils.showToast(AppUtils.errorText(errorCode, "请稍后重试！"));
					}
				} else { // error
					// When AppUtils.isLoginValid rejects the code, only a toast is shown and the hint area stays as
					// it was.
					ToastUtils.showToast(AppUtils.errorText(errorCode, "请稍后重试！"));
				}
				// Runs only when no exception was thrown, so an exception leaves the refresh
				// indicator running.
				refreshLayout.finishRefresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Without user info it calls onUserInfoMissing and sends nothing, so nothing ends the refresh
	 * that is in progress.
	 */
	public final void loadPlanList() {
		GeneralReqBean request = UserDao.getGeneralRequest();
		if (request == null ) {
			onUserInfoMissing();
			return;
		}
		String body = JsonUtils.toJson(request);
		HttpRequestFactory.create(2).request(StringBuilders.toUrl(new StringBuilder(), "/user/getPlanList"), body, new HttpResultListener() {
			@Override
			public void onHttpResult(RequestResult result) {
				postMessage(obtainMessage(ApiEndpoints.ApiMethod.getPlanList, result), 0L);
			}
		});
	}

	/**
	 * Shows either the hint area or the plan area; the hint text changes only when showing, and
	 * each view is null-checked.
	 */
	public final void showHint(boolean isShow, String text) {
		if (isShow) {
			if (hintLayout != null)
				hintLayout.setVisibility(View.VISIBLE);
			if (planBg != null)
				planBg.setVisibility(View.GONE);
			if (hintText != null)
				hintText.setText(text);
		} else {
			if (hintLayout != null)
				hintLayout.setVisibility(View.GONE);
			if (planBg != null)
				planBg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 足够结构化的GridView数据加载器
	 *
	 */
	public class PlanAdapter extends BaseAdapter {

		public JsonArray plans;
		/**
		 * Maps each grid position to its checked state; getView unboxes the entry for each
		 * position, so every index in plans needs one.
		 */
		public HashMap<Integer, Boolean> checkedStates;

		public PlanAdapter(JsonArray plans2) {
			plans = plans2;
			checkedStates = new HashMap<Integer, Boolean>();
			resetChecks();
		}

		/**
		 * After the swap it preselects plan 0, but only if it has both "class" and "planId". For
		 * example, {"class":"A","planId":"7"} sets tipText to "A", its tag to "7", and checks
		 * position 0. If "planId" is missing, tipText shows the name but keeps its earlier tag.
		 */
		public void setPlans(JsonArray plans2) {
			plans = plans2;
			resetChecks();
			notifyDataSetChanged();
			if (plans.size() > 0) {
				JsonObject planItem = plans.get(0).getAsJsonObject();
				if (planItem.has("class")) {
					String planName = planItem.get("class").getAsString();
					tipText.setText(planName);
					if (planItem.has("planId")) {
						String planId = planItem.get("planId").getAsString();
						tipText.setTag(planId);
						resetChecks();
						checkedStates.put(0, true);
						notifyDataSetChanged();
					}
				}
			}
		}

		/**
		 * 重置恢复默认的checkbox状态
		 */
		public final void resetChecks() {
			// Writes false for each current index only; entries beyond a shorter new list remain
			// but are never read, since getCount limits positions to plans.size().
			if (plans.size() > 0) {
				for (int i = 0; i < plans.size(); i++) {
					checkedStates.put(i, false);
				}
			}
		}

		@Override
		public int getCount() {
			return plans.size();
		}

		@Override
		public Object getItem(int position) {
			return plans.get(position).getAsJsonObject();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			PlanViewHolder holder;
			// Standard view-holder reuse: a new item layout is inflated only when no recycled view
			// is passed in.
			if (view == null) {
				view = View.inflate(SubmitOrderActivity.this, R.layout.submitorder_gridview_item, null);
				holder = new PlanViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (PlanViewHolder) view.getTag();
			}

			JsonObject planItem = plans.get(position).getAsJsonObject();

			if (planItem.has("class")) {
				String planName = planItem.get("class").getAsString();
				holder.nameText.setText(planName);
			}
			if (checkedStates != null) {
				holder.checkBox.setChecked(checkedStates.get(position));
			}
			return view;
		}

		public class PlanViewHolder {
			public TextView nameText;
			public CheckBox checkBox;
			public PlanViewHolder(View view) {
				nameText = (TextView) view.findViewById(R.id.grid_item_Text);
				checkBox = (CheckBox) view.findViewById(R.id.item_plan_image);
			}
		}
	}

	/**
	 * Posts the raw result with the method it was built with, so handleMessage can pick the branch
	 * from msg.what.
	 */
	public class PayCallback implements HttpResultListener {
		public ApiEndpoints.ApiMethod requestType;
		public PayCallback(ApiEndpoints.ApiMethod type) {
			requestType = type;
		}

		@Override
		public void onHttpResult(RequestResult result) {
			postMessage(obtainMessage(requestType, result), 0L);
		}
	}

	/**
	 * Builds one line per plan: the class name, then a space and the description only if it is
	 * non-empty and differs. For example, class "A" with description "A" gives "A", and with "B"
	 * gives "A B". With no class, "B" gives " B". Any JSON type error is caught and the text is
	 * left unchanged.
	 */
	public final void showPlanDescriptions(JsonArray plans) {
		try {
			if (plans != null && plans.size() > 0) {
				int size = plans.size();
				StringBuilder descs = new StringBuilder();
				for (int i = 0; i < size; ++i) {
					JsonObject planItem = plans.get(i).getAsJsonObject();
					String className = "";
					if (planItem.has("class")) {
						className = planItem.get("class").getAsString();
						if (!TextUtils.isEmpty(className)) {
							descs.append(className);
						}
					}
					if (planItem.has("description")) {
						String description = planItem.get("description").getAsString();
						if (!TextUtils.isEmpty(description))
							if (!description.equals(className)) {
								descs.append(" ");
								descs.append(description);
							}
					}
					descs.append("\n");
				}
				descText.setText(descs.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
