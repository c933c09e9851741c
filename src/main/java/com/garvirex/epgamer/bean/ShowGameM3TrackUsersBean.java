/*
 * Splits the on-track users from a GameM3OnTrackUsersResBean into a blue team list and a red team
 * list, and picks out the current user's entry. The results stay in the fields for the getters to
 * read later.
 */
package com.garvirex.epgamer.bean;

import com.garvirex.epgamer.bean.response.GameM3OnTrackUsersResBean;

import java.util.ArrayList;

public class ShowGameM3TrackUsersBean {

    //格式化后的数据明细，Camp=0的是【蓝队】、Camp=1的是【红队】
    public ArrayList<GameM3OnTrackUsersBean> blueCamp = new ArrayList<> ();//蓝车
    public ArrayList<GameM3OnTrackUsersBean> redCamp = new ArrayList<> ();//红车

    public GameM3OnTrackUsersBean meBean = new GameM3OnTrackUsersBean ();//查询到的我的数据

    /**
     * 处理显示上场后的用户数据
     */
    public void calTrackUsersBean(GameM3OnTrackUsersResBean resBean) {

        // A null response leaves both lists and meBean untouched. Otherwise both lists are cleared
        // first, so repeated calls do not pile up duplicates.
        if (resBean != null) {
            blueCamp.clear ();
            redCamp.clear ();

            ArrayList<GameM3OnTrackUsersBean> tempList = resBean.getData ();
            for (GameM3OnTrackUsersBean temp : tempList) {
                // The last entry with a nonzero isMe wins. If no entry has it, meBean keeps its
                // earlier value, which starts as an empty bean.
                if (temp.getIsMe () != 0) {
                    meBean = temp;
                }
                // Entries whose camp is neither 0 nor 1 go into neither list.
                if (temp.getCamp () == 0) {
                    blueCamp.add (temp);
                } else if (temp.getCamp () == 1) {
                    redCamp.add (temp);
                }
            }

        }
    }

    public ArrayList<GameM3OnTrackUsersBean> getBlueCamp() {
        return blueCamp;
    }

    public GameM3OnTrackUsersBean getMeBean() {
        return meBean;
    }

    public ArrayList<GameM3OnTrackUsersBean> getRedCamp() {
        return redCamp;
    }

    public void setBlueCamp(ArrayList<GameM3OnTrackUsersBean> blueCamp) {
        this.blueCamp = blueCamp;
    }

    public void setMeBean(GameM3OnTrackUsersBean meBean) {
        this.meBean = meBean;
    }

    public void setRedCamp(ArrayList<GameM3OnTrackUsersBean> redCamp) {
        this.redCamp = redCamp;
    }
}
