/*
 * Shows the player's own battle statistics in the left side panel of the tank game screen. The
 * constructor binds the panel's views and starts an OnTrackUsersTask. That task's request is built
 * from the stored general request and the current scene id. handleTrackUsers takes a Notify_Msg_6
 * message carrying the track-users response and loads it into trackUsers. It then writes the
 * player's role, destroyed and damaged counts and camp to the views. It also stores the camp in
 * the static myCamp, which TankRightPanel reads to colour its hints. The user list button opens a
 * dialog built from this panel.
 */
package app.control.tank;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.bean.GameM3OnTrackUsersBean;
import com.garvirex.epgamer.bean.ShowGameM3TrackUsersBean;
import com.garvirex.epgamer.bean.request.GameM3GetOnTrackUsersReqBean;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.response.GameM3OnTrackUsersResBean;
import com.garvirex.epgamer.qx.R;

import app.game.dialog.TankTrackUsersDialog;
import app.game.m3.OnTrackUsersTask;
import app.localdb.dao.UserDao;
import app.util.NetUtils;
import ui.notify.UiHandler;

import java.util.ArrayList;

public class TankLeftPanel implements View.OnClickListener
{
    public TankGameScreen gameScreen;
    public ControlUI controlUi;
    public OnTrackUsersTask trackUsersTask;
    public UiHandler uiHandler;
    public ShowGameM3TrackUsersBean trackUsers;
    public TankTrackUsersDialog userListDialog;
    public TextView destroyedText;
    public TextView damagedText;
    public TextView roleText;
    public TextView campText;
    /**
     * Holds 1 while the last handled update showed the player in role 1 and 0 otherwise, so the
     * heat bonus is granted only on the update that enters that role.
     */
    public int lastRole = 0;
    /**
     * Static, so it is shared by every panel instance. It stays -1 until a response names the
     * player's camp.
     */
    public static int myCamp = -1;

    public TankLeftPanel(TankGameScreen screen)
    {
        gameScreen = screen;
        controlUi = gameScreen.controlUi;
        uiHandler = gameScreen.uiHandler;
        LinearLayout layout = controlUi.findViewById(
                R.id.control_tank_mid_left_layout);
        layout.setVisibility(View.VISIBLE);
        Button userListButton = controlUi.findViewById(R.id.control_tank_left_user_list);
        userListButton.setOnClickListener(this);
        destroyedText = controlUi.findViewById(R.id.control_tank_left_destroyed);
        damagedText = controlUi.findViewById(R.id.control_tank_left_damaged);
        roleText = controlUi.findViewById(R.id.control_tank_left_role);
        campText = controlUi.findViewById(R.id.control_tank_left_camp);
        trackUsers = new ShowGameM3TrackUsersBean();
        GeneralReqBean base = UserDao.getGeneralRequest();
        // The views are already bound by this point, so the panel still shows. Without a general
        // request the screen exits with -8996 and trackUsersTask stays null.
        if(base == null)
        {
            if(gameScreen != null)
            {
                gameScreen.controlUi.postExit(-8996);
            }
            return;
        }
        GameM3GetOnTrackUsersReqBean usersRequest = new GameM3GetOnTrackUsersReqBean(base);
        usersRequest.setSceneId(controlUi.getGameSceneId());
        trackUsersTask = new OnTrackUsersTask(usersRequest, this);
        trackUsersTask.execute();
    }

    public void handleTrackUsers(Message msg)
    {
        // Every other message type is ignored.
        if (msg.what == UiHandler.NotifyType.Notify_Msg_6.ordinal())
        {
            GameM3OnTrackUsersResBean bean = (GameM3OnTrackUsersResBean) msg.obj;
            if (bean != null)
            {
                ArrayList<GameM3OnTrackUsersBean> users = bean.getData();
                // A missing or empty user list leaves trackUsers and every view unchanged.
                if (users != null && users.size() > 0)
                {
                    // trackUsers is rebuilt from the whole response before getMeBean is read, so
                    // the player's entry always comes from this response.
                    trackUsers.calTrackUsersBean(bean);
                    GameM3OnTrackUsersBean me = trackUsers.getMeBean();
                    if (me != null)
                    {
                        if (roleText != null)
                        {
                            roleText.setText("角色：" + NetUtils.getRoleLabel(me.
                                    getBattleFieldRole()));
                            // Role 1 adds a heat count once each time the player takes it
                            if (me.getBattleFieldRole() != 1)
                            {
                                // If successive updates report roles 1, 1, 2, 1, heats grows on
                                // the first and fourth update only. This happens only while
                                // roleText is not null, because the check sits inside that block.
                                lastRole = 0;
                            }
                            else if (lastRole != 1)
                            {
                                lastRole = 1;
                                if(gameScreen != null)
                                {
                                    gameScreen.heats++;
                                    // The label shows heats not yet fired. For example, 3 heats
                                    // with 1 fired shows formatCount(2).
                                    gameScreen.heatsText.setText(gameScreen.formatCount(
                                            gameScreen.heats - gameScreen.heatsFired));
                                }
                            }
                        }
                        if (destroyedText != null)
                        {
                            destroyedText.setText("" + me.getDestroyedTanks());
                        }
                        if (damagedText != null)
                        {
                            damagedText.setText("" + me.getDamagedTanks());
                        }
                        if (campText != null)
                        {
                            campText.setText("阵营：" +
                                    NetUtils.getCampLabel(me.getCamp()));
                            // myCamp is only updated when campText exists.
                            myCamp = me.getCamp();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.control_tank_left_user_list:
                // Each click builds a new dialog and replaces the previous reference.
                userListDialog = new TankTrackUsersDialog(this);
                userListDialog.show(controlUi.getSupportFragmentManager(), "GameM3OnTrackUsersDialog");
                break;
        }
    }

    public ShowGameM3TrackUsersBean getTrackUsers()
    {
        return trackUsers;
    }
}
