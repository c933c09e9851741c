/*
 * Builds the table-style ranking screen on a RankingListActivity and feeds its rows. The
 * constructor removes the own-record block and the plain list from the shared layout, then shows
 * ranking_list_inv with this adapter attached. It also fills the header row, whose cells use the
 * same ids as a data row, with column labels. getView binds each RankingRecordBean in rankingList
 * to a recycled row through a RankingInvViewHolder, taking text sizes and colors from the bean.
 * The activity's layout must already be set when the constructor runs, because every view is
 * looked up by id.
 */
package app.gamescene;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import c.b.k.AppUtils;

import com.garvirex.epgamer.appui.RankingListActivity;
import com.garvirex.epgamer.bean.RankingRecordBean;
import com.garvirex.epgamer.qx.R;
import com.google.android.material.imageview.ShapeableImageView;

import app.util.NetUtils;

import java.util.ArrayList;

public class RankingInvAdapter extends BaseAdapter{

	
	public RankingListActivity activity;
	public ArrayList<RankingRecordBean> rankingList;
	/**
	 * Lap count named in the header of the multi-lap time column; zero or negative values become
	 * 5.
	 */
	public int lapCount;
	
	public RankingInvAdapter(RankingListActivity activity, int lapCount) {
		this.activity = activity;
		this.lapCount = lapCount;
		// Example: passing 0 or -3 stores 5, so that column header starts with 5.
		if(this.lapCount<=0) this.lapCount=5;
		// Starts empty, so rows appear only after entries are added to this public list and the
		// list view is notified.
		rankingList = new ArrayList<RankingRecordBean>();
        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.activity_ranking_list_layout);
        LinearLayout myRanking = (LinearLayout) activity.findViewById(R.id.activity_ranking_me_layout);
        ListView list = (ListView) activity.findViewById(R.id.ranking_list);
        // These views are detached, not hidden, so later lookups of their ids on this activity no
        // longer find them and the other ranking mode can't be set up on it.
        layout.removeView(myRanking);
        layout.removeView(list);
        ListView listView = (ListView) activity.findViewById(R.id.ranking_list_inv);
        listView.setVisibility(View.VISIBLE);
        // The adapter attaches itself here, so constructing it is the step that makes the table
        // visible.
        listView.setAdapter(this);
        
        LinearLayout titleLayout = (LinearLayout) activity.findViewById(R.id.activity_ranking_inv_title_layout);
        titleLayout.setVisibility(View.VISIBLE);
        // Header cells share ids with data-row cells; the list has created no rows yet, so these
        // activity-wide lookups reach the header.
        LinearLayout titleItem = (LinearLayout) activity.findViewById(R.id.ranking_list_inv_item_layout);
        titleItem.setBackgroundColor(activity.getResources().getColor(R.color.color_ranking_inv_title_bg));
        ViewGroup.LayoutParams params = titleItem.getLayoutParams();
        // The header height is fixed at 25 dp, converted to pixels for the layout params.
        params.height = AppUtils.dpToPx(25.0F);
        titleItem.setLayoutParams(params);
        TextView rankingTitle = (TextView) activity.findViewById(R.id.ranking_list_inv_ranking);
        rankingTitle.setText("排位");
        TextView headImgTitle = (TextView) activity.findViewById(R.id.ranking_list_inv_head_img_title);
        // In the avatar column the header shows a text label and hides the image view that data
        // rows use there.
        headImgTitle.setVisibility(View.VISIBLE);
        headImgTitle.setText("头像");
        ShapeableImageView headImg = (ShapeableImageView) activity.findViewById(R.id.ranking_list_inv_head_img);
        headImg.setVisibility(View.GONE);
        TextView nicknameTitle = (TextView) activity.findViewById(R.id.ranking_list_inv_nickname);
        nicknameTitle.setText("赛车手");
        TextView lapsTitle = (TextView) activity.findViewById(R.id.ranking_list_inv_laps);
        lapsTitle.setText("完成圈数");
        TextView lap1TimeTitle = (TextView) activity.findViewById(R.id.ranking_list_lap_1_time);
        lap1TimeTitle.setText("单圈成绩");
        TextView lap5TimeTitle = (TextView) activity.findViewById(R.id.ranking_list_lap_5_time);
        // The column title is built from lapCount: 10 gives the number 10 followed by the fixed
        // suffix.
        lap5TimeTitle.setText(this.lapCount + "圈成绩");
        TextView totalScoreTitle = (TextView) activity.findViewById(R.id.ranking_list_total_score);
        totalScoreTitle.setText("积分");
        TextView totalPositionTitle = (TextView) activity.findViewById(R.id.ranking_list_total_position);
        totalPositionTitle.setText("积分排位");
        TextView gameRewardTitle = (TextView) activity.findViewById(R.id.ranking_list_game_reward);
        gameRewardTitle.setText("奖励");
	}
	
	@Override
	public int getCount() {
		return rankingList.size();
	}

	@Override
	public Object getItem(int position) {
		return rankingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every styled property is rewritten on each bind, because a recycled row still carries
		// the previous record's sizes, colors and backgrounds.
		RankingRecordBean ranking = rankingList.get(position);
		RankingInvViewHolder holder;
		
		if(convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_ranking_list_inv_item, null);
		
			holder = new RankingInvViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (RankingInvViewHolder)convertView.getTag();
		}
		// The size comes from the bean, and setTextSize(float) reads it in scaled pixels.
		holder.rankingText.setTextSize(ranking.getTextPosSize());
		// Bean getters return color resource ids, which are resolved here through the activity's
		// resources.
		holder.rankingText.setTextColor(activity.getResources().getColor(ranking.getTextPosColor()));
		// Appending an empty string turns the number into text, so the setText overload that takes
		// a resource id is not called.
		holder.rankingText.setText(ranking.getPos() + "");
		holder.nicknameText.setTextColor(activity.getResources().getColor(ranking.getMeTextColor()));
		holder.nicknameText.setText(ranking.getDrivenBy());
		// Loading the avatar is handed to NetUtils together with the activity instead of being set
		// directly.
		NetUtils.loadHeadImage(holder.headImg, ranking.getHeadImgUrl(), activity);
		holder.lapsText.setTextColor(activity.getResources().getColor(ranking.getMeTextColor()));
		holder.lapsText.setText(ranking.getLaps() + "");
		holder.lapRecordText.setTextColor(activity.getResources().getColor(ranking.getMeTextColor()));
		holder.lapRecordText.setText(ranking.getLapRecord());
		// Lap-time cells also get a background color per record, so highlights are reset on every
		// bind.
		holder.lapRecordText.setBackgroundColor(activity.getResources().getColor(ranking.getBestTime1Color()));
		holder.best5LapText.setTextColor(activity.getResources().getColor(ranking.getMeTextColor()));
		holder.best5LapText.setText(ranking.getBest5Lap());
		holder.best5LapText.setBackgroundColor(activity.getResources().getColor(ranking.getBestTime5Color()));
		holder.totalScoreText.setTextColor(activity.getResources().getColor(ranking.getMeTextColor()));
		holder.totalScoreText.setText(ranking.getTotalScore() + "");
		holder.totalScoreText.setBackgroundColor(activity.getResources().getColor(ranking.getTotalScoreColor()));
		// The points-position cell uses its own color and size instead of the shared row text
		// color.
		holder.totalPosText.setTextColor(activity.getResources().getColor(ranking.getTotalPosColor()));
		holder.totalPosText.setTextSize(ranking.getTotalPosSize());
		holder.totalPosText.setText(ranking.getTotalPos() + "");
		holder.rewardText.setTextColor(activity.getResources().getColor(ranking.getMeTextColor()));
		holder.rewardText.setText(ranking.getReward() + "");
		return convertView;
	}
	
	public class RankingInvViewHolder{
		public TextView rankingText;
		public ShapeableImageView headImg;
		public TextView nicknameText;
		public TextView lapsText;
		public TextView lapRecordText;
		public TextView best5LapText;
		public TextView totalScoreText;
		public TextView totalPosText;
		public TextView rewardText;
		/**
		 * Looks up all nine cells once per inflated row; lap_1_time and lap_5_time hold the
		 * single-lap and multi-lap times.
		 */
		public RankingInvViewHolder(View convertView){
			this.rankingText = (TextView) convertView.findViewById(R.id.ranking_list_inv_ranking);
			this.headImg = (ShapeableImageView) convertView.findViewById(R.id.ranking_list_inv_head_img);
			this.nicknameText = (TextView) convertView.findViewById(R.id.ranking_list_inv_nickname);
			this.lapsText = (TextView) convertView.findViewById(R.id.ranking_list_inv_laps);
			this.lapRecordText = (TextView) convertView.findViewById(R.id.ranking_list_lap_1_time);
			this.best5LapText = (TextView) convertView.findViewById(R.id.ranking_list_lap_5_time);
			this.totalScoreText = (TextView) convertView.findViewById(R.id.ranking_list_total_score);
			this.totalPosText = (TextView) convertView.findViewById(R.id.ranking_list_total_position);
			this.rewardText = (TextView) convertView.findViewById(R.id.ranking_list_game_reward);
		}
	}
	
}
