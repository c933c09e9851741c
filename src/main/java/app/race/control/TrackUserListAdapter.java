/*
 * Feeds the left-hand ListView of riders on the track, and the constructor attaches itself to that
 * list. updateUsers replaces the whole list with the new data, plays the online sound when the
 * list grew, and refreshes the rows. getView reuses row views through a holder and binds name,
 * avatar and model for each rider. In race mode a row also shows rank and laps out of the
 * configured total, otherwise it shows only the lap count.
 */
package app.race.control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirex.epgamer.bean.ControlTopUIParams;
import com.garvirex.epgamer.bean.GameM1TrackUsersBean;
import com.garvirex.epgamer.qx.R;
import com.google.android.material.imageview.ShapeableImageView;

import app.util.NetUtils;

import java.util.ArrayList;

/**
 * 赛道用户列表，显示赛道上车手（在线）的信息
 *
 */
public class TrackUserListAdapter extends BaseAdapter {
    public RacingGameController controller;
    /**
     * Fixed at construction. It chooses between the race row layout (rank and laps/total) and the
     * plain lap count.
     */
    public boolean isRace;
    /**
     * The adapter's own list. updateUsers copies the caller's elements into it.
     */
    public ArrayList<GameM1TrackUsersBean> users;
    public ControlTopUIParams params;

    public TrackUserListAdapter(RacingGameController controller, boolean isRace, ControlTopUIParams params) {
        this.controller = controller;
        this.users = new ArrayList<>();
        this.isRace = isRace;
        this.params = params;
        ((ListView) this.controller.controlUi.findViewById(R.id.left_user_list)).setAdapter(this);
    }

    /**
     * The sound plays only when the count rises, for example 3 to 4 riders. A same-size list with
     * different riders plays nothing. newUsers must be non-null.
     */
    public void updateUsers(ArrayList<GameM1TrackUsersBean> newUsers) {
        if (newUsers.size() > this.users.size()) {
            this.controller.playSound(this.controller.soundId, this.controller.userOnlineSound);
        }
        this.users.clear();
        this.users.addAll(newUsers);
        notifyDataSetChanged();
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.users.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.users.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // The row position is the id, so ids change when the list order changes.
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View view, ViewGroup parent) {
        UserItemHolder holder;
        GameM1TrackUsersBean user = this.users.get(position);
        // A fresh row gets a holder stored in its tag. A recycled row reuses that holder instead
        // of repeating the lookups.
        if (view == null) {
            view = LayoutInflater.from(this.controller.controlUi).inflate(R.layout.control_ui_left_list_item, null);
            holder = new UserItemHolder(view);
            view.setTag(holder);
        } else {
            holder = (UserItemHolder) view.getTag();
        }
        holder.nickname.setText(user.getDrivenBy());
        NetUtils.loadHeadImage(holder.avatar, user.getHeadImgUrl(), this.controller.controlUi);
        holder.vinText.setText(user.getModel());
        holder.lapsLayout.setVisibility(View.VISIBLE);
        if (this.isRace) {
            // A rank of zero or below shows blank. Negative laps show as 0, so laps 2 with
            // racingLaps 5 reads "2/5".
            String rank = user.getSingleLapRank() <= 0 ? "" : "" + user.getSingleLapRank();
            holder.rankText.setText(rank);
            holder.lapsText.setText(((user.getLaps() > 0 ? user.getLaps() : 0) + "/") + this.params.racingLaps);
        } else {
            // Only race mode shows the rank, and isRace never changes, so recycled rows stay
            // consistent.
            holder.rankText.setVisibility(View.INVISIBLE);
            holder.lapsText.setText("" + (user.getLaps() > 0 ? user.getLaps() : 0));
        }
        return view;
    }

    public class UserItemHolder {
        public ShapeableImageView avatar;
        public TextView lapsText;
        public LinearLayout lapsLayout;
        public TextView nickname;
        public TextView rankText;
        public TextView vinText;

        public UserItemHolder(View root) {
            this.avatar = root.findViewById(R.id.race_list_head_img);
            this.nickname = root.findViewById(R.id.race_list_nickname);
            this.lapsLayout = root.findViewById(R.id.race_left_list_laps_layout);
            this.lapsText = root.findViewById(R.id.race_list_cur_laps_text);
            this.rankText = root.findViewById(R.id.race_list_ranking_text);
            this.vinText = root.findViewById(R.id.race_list_vin);
        }
    }
}
