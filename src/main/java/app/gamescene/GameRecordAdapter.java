/*
 * List adapter for game records, where each row shows the start time, the scene name with a ticket
 * price or a time-billed label, and a nested list of per-player details. getView reuses rows
 * through a RecordHolder kept in the view tag and gives each nested list a fresh
 * RecordDetailAdapter. That inner adapter prepends a header entry holding the sentinel -9999,
 * which its getView turns into column titles. Whether the winner column shows values depends on
 * whether the record had a ticket.
 */
package app.gamescene;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.bean.GameRecordBean;
import com.garvirex.epgamer.bean.GameRecordDetailBean;
import com.garvirex.epgamer.customview.ListViewInScrollView;
import com.garvirex.epgamer.qx.R;

import app.util.NetUtils;

import java.util.ArrayList;

public class GameRecordAdapter extends BaseAdapter {

    public ArrayList<GameRecordBean> records;
    public Activity activity;
    public GameRecordAdapter(ArrayList<GameRecordBean> records, Activity activity) {
        this.records = records;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GameRecordBean record = (GameRecordBean) getItem(position);

        RecordHolder holder = null;
        View v = convertView;

        // A row is inflated only when no recycled view is offered; a recycled view already carries
        // its holder in the tag.
        if (v == null) {
            v = LayoutInflater.from(activity).inflate(R.layout.game_pk_record_item, null);
            holder = new RecordHolder(v);
            v.setTag(holder);
        } else {
            holder = (RecordHolder) v.getTag();
        }

        holder.beginTimeText.setText("游戏时间：" + record.getBeginTime());
        // A ticket above zero selects the ticket label; for example, ticket 50 adds "门票：50金币"
        // after the scene name, while zero or less shows the time-billed label.
        holder.sceneNameText.setText(record.getSceneName() + " " + (record.getTicket() > 0 ? "门票：" + record.getTicket() + "金币" : "按时计费"));
        // A new detail adapter is built on every bind, because a recycled row may have shown
        // another record; showTicket uses the same ticket check.
        holder.detailList.setAdapter(new RecordDetailAdapter(record.getGameRecordDetails(), record.getTicket() > 0));

        return v;
    }

    public class RecordDetailAdapter extends BaseAdapter {

        public ArrayList<GameRecordDetailBean> details = new ArrayList<GameRecordDetailBean>();
        public boolean showTicket = false;
        public RecordDetailAdapter(ArrayList<GameRecordDetailBean> details, boolean show) {

            // Header entry: -9999 in winner, playtime and reward is the sentinel getView checks to
            // print titles instead of values.
            GameRecordDetailBean gameRecordDetailBean = new GameRecordDetailBean();
            gameRecordDetailBean.setNickName("玩家");
            gameRecordDetailBean.setWinner(-9999);
            gameRecordDetailBean.setPlaytime(-9999L);
            gameRecordDetailBean.setReward(-9999);
            this.details.add(gameRecordDetailBean);

            // Details follow the header in their given order, so position 0 is always the header.
            this.details.addAll(details);
            showTicket = show;
        }

        @Override
        public int getCount() {
            return details.size();
        }

        @Override
        public Object getItem(int position) {
            return details.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final GameRecordDetailBean gameRecordDetailBean = (GameRecordDetailBean) getItem(position);
            RecordItemHolder holder = null;
            View v = convertView;

            if (v == null) {
                v = LayoutInflater.from(TheApp.appContext).inflate(R.layout.game_record_detail_item, null);
                holder = new RecordItemHolder(v);
                v.setTag(holder);
            } else {
                holder = (RecordItemHolder) v.getTag();
            }

            String nickNameStr = gameRecordDetailBean.getNickName();
            // The header row shows the title 结果; the label for every other row comes from
            // NetUtils.getWinnerLabel.
            String winnerStr = gameRecordDetailBean.getWinner() == -9999 ? "结果" : NetUtils.getWinnerLabel(gameRecordDetailBean.getWinner());
            // Without a ticket, every non-header row replaces the winner label with blank spaces,
            // while the header keeps its title.
            winnerStr = gameRecordDetailBean.getWinner() != -9999 && !showTicket ? "      " : winnerStr;
            // Reward 30 becomes "30金币" and playtime 12 becomes "12分钟"; the sentinel values produce
            // the titles instead.
            String rewardStr = gameRecordDetailBean.getReward() == -9999 ? "奖励" : gameRecordDetailBean.getReward() + "金币";
            String playTimeStr = gameRecordDetailBean.getPlaytime() == -9999L ? "时长" : gameRecordDetailBean.getPlaytime() + "分钟";

            holder.nickName.setText(nickNameStr);
            holder.winnerText.setText(winnerStr);
            holder.rewardText.setText(rewardStr);
            holder.playtimeText.setText(playTimeStr);

            return v;
        }
    }

    public class RecordItemHolder {

        public TextView nickName;
        public TextView winnerText;
        public TextView rewardText;
        public TextView playtimeText;

        public RecordItemHolder(View v) {
            nickName = (TextView) v.findViewById(R.id.detail_item_1);
            winnerText = (TextView) v.findViewById(R.id.detail_item_2);
            rewardText = (TextView) v.findViewById(R.id.detail_item_3);
            playtimeText = (TextView) v.findViewById(R.id.detail_item_4);
        }
    }

    public class RecordHolder {

        public TextView beginTimeText;
        public TextView sceneNameText;
        public ListViewInScrollView detailList;

        public RecordHolder(View v) {
            beginTimeText = (TextView) v.findViewById(R.id.game_record_item_beginTime);
            sceneNameText = (TextView) v.findViewById(R.id.game_record_item_sceneName);
            detailList = (ListViewInScrollView) v.findViewById(R.id.game_record_detail_list);
        }
    }
}
