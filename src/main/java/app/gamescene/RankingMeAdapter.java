/*
 * Builds the simple ranking screen on a RankingListActivity: a list of RankingRecordBean rows plus
 * a separate block for the user's own record. The constructor detaches the table-mode title and
 * list from the shared layout, attaches itself to ranking_list and caches the own-record views in
 * fields. updateMeResult fills that block, or hides it when given null. getView binds list rows
 * through RankingMeViewHolder with the same field mapping. Both paths read colors and sizes from
 * the bean, so the own-record block and a list row are styled alike.
 */
package app.gamescene;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirex.epgamer.appui.RankingListActivity;
import com.garvirex.epgamer.bean.RankingRecordBean;
import com.garvirex.epgamer.qx.R;
import com.google.android.material.imageview.ShapeableImageView;

import app.util.NetUtils;

import java.util.ArrayList;

public class RankingMeAdapter extends BaseAdapter{

	public RankingListActivity activity;
	public ArrayList<RankingRecordBean> rankingList;
	public final String TAG = RankingMeAdapter.class.getSimpleName();
	/**
	 * meLayout and the views below it point at the activity's own-record block, not at list rows;
	 * the constructor sets them.
	 */
	public LinearLayout meLayout;
	public ShapeableImageView headImg;
	public TextView nicknameText;
	public TextView lapTimeText;
	public TextView rankingText;
	public TextView carVinText;
	
	/**
	 * A non-null record shows and fills the own-record block; null hides it with GONE, so the
	 * block takes no space.
	 */
	public void updateMeResult(RankingRecordBean ranking) {
		if(ranking != null) {
			meLayout.setVisibility(View.VISIBLE);
			rankingText.setTextSize(ranking.getTextPosSize());
			rankingText.setTextColor(activity.getResources().getColor(ranking.getTextPosColor()));
			// The empty-string prefix makes the position text, so the setText overload that takes
			// a resource id is not used.
			rankingText.setText("" + ranking.getPos());
			nicknameText.setTextColor(activity.getResources().getColor(ranking.getMeTextColor()));
			nicknameText.setText(ranking.getDrivenBy());
			lapTimeText.setTextColor(activity.getResources().getColor(ranking.getMeTextColor()));
			lapTimeText.setText(ranking.getLapRecord());
			NetUtils.loadHeadImage(headImg, ranking.getHeadImgUrl(), activity);
			carVinText.setTextColor(activity.getResources().getColor(ranking.getMeTextColor()));
			// This cell shows the record's model.
			carVinText.setText(ranking.getModel());
		}else {
			meLayout.setVisibility(View.GONE);
		}
	}
	
	public RankingMeAdapter(RankingListActivity activity) {
		this.activity = activity;
		rankingList = new ArrayList<RankingRecordBean>();
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.activity_ranking_list_layout);
        LinearLayout headTileLayout = (LinearLayout) activity.findViewById(R.id.activity_ranking_inv_title_layout);
        ListView itemList = (ListView) activity.findViewById(R.id.ranking_list_inv);
        // Once detached, ranking_list_inv and its title can no longer be found on this activity,
        // so the table mode can't be set up on it afterwards.
        layout.removeView(headTileLayout);
        layout.removeView(itemList);
        ListView list = (ListView) activity.findViewById(R.id.ranking_list);
        list.setVisibility(View.VISIBLE);
        // Attaching here makes construction the step that shows the list.
        list.setAdapter(this);
        
        meLayout = (LinearLayout) activity.findViewById(R.id.activity_ranking_me_layout);
        meLayout.setVisibility(View.VISIBLE);
        LinearLayout meItemLayout = (LinearLayout) activity.findViewById(R.id.ranking_list_item_layout);
        // The own-record row gets its own background color to set it apart from list rows.
        meItemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_ranking_me_bg));
        rankingText = (TextView) activity.findViewById(R.id.ranking_list_ranking);
        lapTimeText = (TextView) activity.findViewById(R.id.ranking_list_lap_time);
        nicknameText = (TextView) activity.findViewById(R.id.ranking_list_nickname);
        headImg = (ShapeableImageView) activity.findViewById(R.id.ranking_list_head_img);
        carVinText = (TextView) activity.findViewById(R.id.ranking_list_car_vin);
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
		RankingRecordBean ranking = rankingList.get(position);
		RankingMeViewHolder holder;
		
		if(convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_ranking_list_item, null);
		
			holder = new RankingMeViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (RankingMeViewHolder)convertView.getTag();
		}
		// Size and colors are reset on every bind, because recycled rows keep the previous
		// record's styling.
		holder.rankingText.setTextSize(ranking.getTextPosSize());
		holder.rankingText.setTextColor(activity.getResources().getColor(ranking.getTextPosColor()));
		holder.rankingText.setText("" + ranking.getPos());
		holder.nicknameText.setTextColor(activity.getResources().getColor(ranking.getMeTextColor()));
		holder.nicknameText.setText(ranking.getDrivenBy());
		holder.lapTimeText.setTextColor(activity.getResources().getColor(ranking.getMeTextColor()));
		holder.lapTimeText.setText(ranking.getLapRecord());
		NetUtils.loadHeadImage(holder.headImg, ranking.getHeadImgUrl(), activity);
		holder.carVinText.setTextColor(activity.getResources().getColor(ranking.getMeTextColor()));
		holder.carVinText.setText(ranking.getModel());
		return convertView;
	}
	
	
	
	public class RankingMeViewHolder{
		public TextView rankingText;
		public ShapeableImageView headImg;
		public TextView nicknameText;
		public TextView lapTimeText;
		public TextView carVinText;
		public RankingMeViewHolder(View convertView){
			// These are the same ids as the own-record block, but the lookup is scoped to the
			// inflated row, so it finds that row's cells.
			this.headImg = (ShapeableImageView) convertView.findViewById(R.id.ranking_list_head_img);
			this.nicknameText = (TextView) convertView.findViewById(R.id.ranking_list_nickname);
			this.lapTimeText = (TextView) convertView.findViewById(R.id.ranking_list_lap_time);
			this.rankingText = (TextView) convertView.findViewById(R.id.ranking_list_ranking);
			this.carVinText = (TextView) convertView.findViewById(R.id.ranking_list_car_vin);			
		}
	}
	
}
