/*
 * RecyclerView adapter for the game scene grid. onBindViewHolder fills each SceneHolder from a
 * GameSceneBean, grays out scenes under construction, and attaches a SceneClickListener to the
 * background and the rule button; the listener sorts clicks by view id. A background click shows a
 * toast for an unavailable scene or passes the scene and its rule text to the activity. A rule
 * click opens a dialog, kept in ruleDialog until DismissDialogListener clears it. buildRuleText
 * serves both paths, with line breaks only for the dialog.
 */
package app.gamescene;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.appui.GameSceneActivity;
import com.garvirex.epgamer.bean.GameSceneBean;
import com.garvirex.epgamer.qx.R;

import app.http.AppRequestManager;
import app.util.ToastUtils;

import java.util.List;

public class GameSceneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public List<GameSceneBean> scenes;
	public GameSceneActivity activity;
	public ColorMatrixColorFilter grayFilter;

	/**
	 * The rule dialog on screen; each rule click replaces it, and DismissDialogListener sets it to
	 * null only when the dismissed dialog is still this one.
	 */
	public AlertDialog ruleDialog;

	public GameSceneAdapter(GameSceneActivity act, List<GameSceneBean> scenes) {
		super();

		activity = act;
		this.scenes = scenes;

		ColorMatrix colorMatrix = new ColorMatrix();
		// Saturation 0 removes all colour, so the filter renders images in grayscale.
		colorMatrix.setSaturation(0);
		grayFilter = new ColorMatrixColorFilter(colorMatrix);
	}

	public class SceneClickListener implements View.OnClickListener {
		public GameSceneBean scene;

		public SceneClickListener(GameSceneBean scene) {
			this.scene = scene;
		}

		@Override
		public void onClick(View v) {
			// Each view gets its own listener instance, and the clicked view's id selects the
			// action.
			switch (v.getId()) {
			case R.id.game_scene_bg: // 游戏场景信息点击
				onSceneClicked(scene);
				break;

			case R.id.game_scene_rule: // 点击游戏场景规则
				showRuleDialog(scene);
				break;
			default:
				break;
			}

		}
	};
	
	public static class SceneHolder extends RecyclerView.ViewHolder {

		public ImageView sceneBg;
		public ImageView ruleButton;
		public TextView enterCoinText;
		public TextView onlineNumText;
		public TextView stateText;
		public TextView sceneNameText;
		public TextView carNumText;

		public SceneHolder(View convertView) {
			super(convertView);

			sceneBg = (ImageView) convertView.findViewById(R.id.game_scene_bg);
			ruleButton = (ImageView) convertView.findViewById(R.id.game_scene_rule);

			enterCoinText = (TextView) convertView.findViewById(R.id.game_scene_enter_coin);
			onlineNumText = (TextView) convertView.findViewById(R.id.game_scene_online_num);
			stateText = (TextView) convertView.findViewById(R.id.game_scene_state);

			sceneNameText = (TextView) convertView.findViewById(R.id.game_scene_scene_name);
			carNumText = (TextView) convertView.findViewById(R.id.game_scene_car_num);
		}
	}

	// 实现接口用到的方法
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		GameSceneBean scene = scenes.get(position);
		// Holders of other types are left untouched.
		if (holder == null || !(holder instanceof SceneHolder)) {
			return;
		}
		SceneHolder sceneHolder = (SceneHolder) holder;
		
		sceneHolder.onlineNumText.setText(scene.getOnlineUserNumStr());
		sceneHolder.enterCoinText.setText(scene.getTicketStr());
		sceneHolder.stateText.setText(scene.getStateStr());

		sceneHolder.ruleButton.setOnClickListener(new SceneClickListener(scene));
		sceneHolder.sceneBg.setOnClickListener(new SceneClickListener(scene));

		// Both branches set every property because holders are recycled; without the else branch,
		// a reused holder would keep the gray filter and hidden rule button of an earlier scene.
		if (scene.isUnderConstruction()) {
			sceneHolder.sceneBg.setColorFilter(grayFilter);
			sceneHolder.ruleButton.setVisibility(View.GONE);
			sceneHolder.sceneNameText.setBackgroundColor(TheApp.appContext.getResources().getColor(R.color.text_gray));
		} else {
			sceneHolder.sceneBg.setColorFilter(null);
			sceneHolder.ruleButton.setVisibility(View.VISIBLE);
			sceneHolder.sceneNameText.setBackgroundColor(TheApp.appContext.getResources().getColor(R.color.color_vip_bg));
		}

		sceneHolder.sceneNameText.setText(scene.getName());
		sceneHolder.carNumText.setText(scene.getCarNumStr());

		ImageView imgView = sceneHolder.sceneBg;
		String imgUrl = scene.getImgUrl();
		// The default background shows while the image loads and also when loading fails.
		RequestOptions options = new RequestOptions().placeholder(R.drawable.scene_defaultbgicon).error(R.drawable.scene_defaultbgicon);

		// 用Glide 加载图片
		((AppRequestManager) Glide.with(activity)).asDrawable().load(imgUrl).apply(options).into(imgView);
	}

	@Override
	public int getItemCount() {
		return scenes.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Inflated against the parent for its layout params but not attached, since RecyclerView
		// attaches item views itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_scene_gridview_item, parent, false);
		return new SceneHolder(v);
	}

	/** 规则描述内容的组装 **/
	public final String buildRuleText(GameSceneBean scene, boolean confirmBtn) {
		// With depict A and rule B, confirmBtn true gives the heading, a line break, A, a tab, a
		// line break and B; false gives the heading, A, a tab and B. An empty rule is replaced by
		// the apology text.
		StringBuilder sb = new StringBuilder();
		boolean hasDepict = !TextUtils.isEmpty(scene.getDepict());

		sb.append("游戏规则如下：");
		if (hasDepict) {
			if (confirmBtn) {
				sb.append("\n");
			}
			sb.append(scene.getDepict());
			sb.append("\t");
		}

		boolean hasRule = !TextUtils.isEmpty(scene.getRule());
		if (confirmBtn) {
			sb.append("\n");
		}
		sb.append(hasRule ? scene.getRule() : "抱歉，暂未获取到规则内容。");

		return sb.toString();
	}

	/** 游戏场景 点击游戏规则，显示详细规则内容 **/
	private void showRuleDialog(GameSceneBean scene) {

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity).setTitle("规则").setMessage(buildRuleText(scene, true));
		mBuilder.setPositiveButton("确定", new DismissDialogListener(this));
		// show() both displays the dialog and returns it, so the field refers to the dialog now on
		// screen.
		ruleDialog = mBuilder.show();
	}

	/** 游戏场景 点击游戏场景信息 **/
	public final void onSceneClicked(GameSceneBean scene) {

		// A scene under construction never reaches the activity: it only produces a toast, either
		// the cause message followed by the suggestion to try other scenes or, when the cause is
		// empty, a default notice.
		if (scene.isUnderConstruction()) {
			String causeMsg = scene.getCauseMsg();

			ToastUtils.showToast(TextUtils.isEmpty(causeMsg) ? "体验场暂时不可用，看看其他精彩体验场吧！" : causeMsg + "，看看其他精彩体验场吧！");
		} else {
			activity.onSceneClick(scene, buildRuleText(scene, false));
		}
	}
}
