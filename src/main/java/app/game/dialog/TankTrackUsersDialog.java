/*
 * Lists the players on the track in a DialogFragment as two columns, the red camp on the left and
 * the blue camp on the right, each topped by a header row. onCreateView styles the two header
 * rows, then gives each ListView a UsersAdapter over a list taken from the TankLeftPanel's
 * getTrackUsers. The confirm button dismisses the dialog. Each adapter fills one row per user from
 * a GameM3OnTrackUsersBean, using NetUtils for the head image and for the camp and role labels.
 * The custom show adds the fragment by tag and commits with state loss allowed.
 */
package app.game.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.control.tank.TankLeftPanel;
import app.util.NetUtils;

import c.b.k.AppUtils;
import androidx.fragment.app.FragmentTransaction;

import com.garvirex.epgamer.bean.GameM3OnTrackUsersBean;
import com.garvirex.epgamer.qx.R;
import com.google.android.material.imageview.ShapeableImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class TankTrackUsersDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    /**
     * May be null; both lists are then left without adapters and show no rows.
     */
    public TankLeftPanel tankTrackData;

    public TankTrackUsersDialog(TankLeftPanel tankTrackData) {
        this.tankTrackData = tankTrackData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is removed before the content view is inflated and returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_tank_track_users_layout,null);

        // Header rows reuse the list item views with a red or blue background and a height from
        // AppUtils.dpToPx(25.0f).
        LinearLayout userTitleLayout = view.findViewById(R.id.dialog_tank_users_title_layout);
        userTitleLayout.setVisibility(View.VISIBLE);

        LinearLayout userItemLayout = view.findViewById(R.id.tank_track_users_list_item_layout);
        userItemLayout.setBackgroundColor(view.getResources().getColor(R.color.tank_user_list_red_bg_color));
        ViewGroup.LayoutParams params = userItemLayout.getLayoutParams();
        params.height = AppUtils.dpToPx(25.0f);
        userItemLayout.setLayoutParams(params);

        // Each header row swaps the image for a text caption: the caption is made visible and the
        // image view is set to GONE, which removes it from the layout.
        TextView headImgTitle = view.findViewById(R.id.tank_track_user_list_head_img_title);
        headImgTitle.setVisibility(View.VISIBLE);
        headImgTitle.setText("头像");
        ShapeableImageView headImg = view.findViewById(R.id.tank_track_user_list_head_img);
        headImg.setVisibility(View.GONE);

        LinearLayout userTitleLayout2 = view.findViewById(R.id.dialog_tank_users_title_layout2);
        userTitleLayout2.setVisibility(View.VISIBLE);

        LinearLayout userItemLayout2 = view.findViewById(R.id.tank_track_users_list_item_layout2);
        userItemLayout2.setBackgroundColor(view.getResources().getColor(R.color.tank_user_list_blue_bg_color));
        // Here the params object is changed in place and set back, which has the same effect as
        // the red header's steps above.
        userItemLayout2.getLayoutParams().height = AppUtils.dpToPx(25.0f);
        userItemLayout2.setLayoutParams(userItemLayout2.getLayoutParams());

        TextView headImgTitle2 = view.findViewById(R.id.tank_track_user_list_head_img_title2);
        headImgTitle2.setVisibility(View.VISIBLE);
        headImgTitle2.setText("头像");
        ShapeableImageView headImg2 = view.findViewById(R.id.tank_track_user_list_head_img2);
        headImg2.setVisibility(View.GONE);

        // The left list holds the red camp and the right list the blue camp, matching the header
        // colors above.
        ListView usersListLeft = view.findViewById(R.id.tank_track_users_list_left);
        ListView usersListRight = view.findViewById(R.id.tank_track_users_list_right);

        if(tankTrackData != null) {
            // A null camp list becomes an empty list inside the adapter, so that side shows no
            // rows.
            UsersAdapter leftAdapter = new UsersAdapter(tankTrackData.getTrackUsers().getRedCamp());
            UsersAdapter rightAdapter = new UsersAdapter(tankTrackData.getTrackUsers().getBlueCamp());
            usersListLeft.setAdapter(leftAdapter);
            usersListRight.setAdapter(rightAdapter);
        }

        Button confirmBtn = view.findViewById(R.id.game_tank_track_confirm_btn);
        confirmBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is wired to this listener, so this id check is the single case
        // that acts.
        if(v.getId() == R.id.game_tank_track_confirm_btn) {
            dismiss();
        }
    }

    /**
     * Same reflective show as CountdownDialog: mDismissed is set to false and mShownByMe to true before the
     * commit, and a missing field only prints a stack trace.
     */
    public void show(androidx.fragment.app.FragmentManager manager, String tag) {
        try {
            Field dismissField = androidx.fragment.app.DialogFragment.class.getDeclaredField("mDismissed");
            dismissField.setAccessible(true);
            dismissField.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        try {
            Field shownByMeField = androidx.fragment.app.DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMeField.setAccessible(true);
            shownByMeField.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Committed with state loss allowed, so showing after the host has saved its state does
        // not throw.
        ft.commitAllowingStateLoss();
    }

    public class UsersAdapter extends BaseAdapter {

        /**
         * Never null after construction, because the constructor substitutes an empty list.
         */
        public ArrayList<GameM3OnTrackUsersBean> users;

        public UsersAdapter(ArrayList<GameM3OnTrackUsersBean> users) {
            this.users = users;
            if(this.users == null) this.users = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are the positions themselves, and hasStableIds stays at BaseAdapter's default of
            // false.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GameM3OnTrackUsersBean bean = users.get(position);
            ViewHolder vh;
            // A row is inflated only when the ListView has no recycled view to offer. A recycled
            // view already carries its ViewHolder in its tag, so findViewById runs once per
            // inflated row.
            if (convertView == null) {
                // getContext here, and getActivity below, belong to the enclosing DialogFragment,
                // since the adapter is an inner class.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.tank_track_users_list_item, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Every field is set on each call, because a recycled row still holds the previous
            // user's values.
            vh.nickname.setText(bean.getDrivenBy());

            // image.
            NetUtils.loadHeadImage(vh.headImage, bean.getHeadImgUrl(), getActivity());

            // 阵营
            String campStr = NetUtils.getCampLabel(bean.getCamp());
            vh.camp.setText(campStr);

            // 击毁
            vh.destroyedCount.setText("" + bean.getDestroyedTanks());

            // 击中
            vh.damagedCount.setText("" + bean.getDamagedTanks());

            // 角色
            String roleStr = NetUtils.getRoleLabel(bean.getBattleFieldRole());
            vh.role.setText(roleStr);

            vh.tankModel.setText(bean.getModel());


            return convertView;
        }

        /**
         * Keeps a row's views so that binding a recycled row needs no lookups. Its ids are the row
         * layout's, the same ids onCreateView looks up for the header rows.
         */
        public class ViewHolder {
            public ShapeableImageView headImage;
            public TextView nickname;
            public TextView camp;
            public TextView tankModel;
            public TextView role;
            public TextView destroyedCount;
            public TextView damagedCount;

            public ViewHolder(View view) {
                headImage = view.findViewById(R.id.tank_track_user_list_head_img);
                nickname = view.findViewById(R.id.tank_track_user_list_nickname);
                camp = view.findViewById(R.id.tank_track_user_list_camp);
                tankModel = view.findViewById(R.id.tank_track_user_list_tank);
                role = view.findViewById(R.id.tank_track_user_list_role);
                damagedCount = view.findViewById(R.id.tank_track_user_list_damaged);
                destroyedCount = view.findViewById(R.id.tank_track_user_list_destroyed);
            }
        }

    }
}
