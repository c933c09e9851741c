/*
 * Saves the logged-in user's details in a single User row and turns that row back into the request
 * beans the app sends. saveLoginResult writes the row, encoding the ids and password with
 * SecureCodec; token, nickname and avatar URL are stored as given. Each getter reads only the
 * first User row and decodes what was encoded. Each getter returns null when there is no row, so
 * callers must check for null.
 */
package app.localdb.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.request.ChannelLockBean;
import com.garvirex.epgamer.bean.request.CostReqBean;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.request.LoginBean;
import com.garvirex.epgamer.bean.request.SubmitOrderBean;
import com.garvirex.epgamer.bean.response.LoginResBean;

import app.localdb.TableName;
import app.localdb.UserColumn;
import app.util.ApiEndpoints;
import app.util.SecureCodec;

public class UserDao {
    public static void saveLoginResult(LoginBean loginRequest,
                                       LoginResBean loginResponse,
                                       ApiEndpoints.LoginType loginType) {
        // If the query gives a null cursor, the save is skipped and nothing is written.
        Cursor cursor = AppUtils.query(TableName.User.name(), null, null, null, null);
        if (cursor != null) {
            String openId;
            // The response's open id is preferred, and the request's user id is used when it is
            // empty. The chosen value fills both openID and userID, so the two columns hold the
            // same encoded text.
            if (!TextUtils.isEmpty(loginResponse.getOpenID())) {
                openId = loginResponse.getOpenID();
            } else {
                openId = loginRequest.getUserID();
            }
            ContentValues cv = new ContentValues();
            cv.put(UserColumn.nickName.name(), loginResponse.getNickName());
            cv.put(UserColumn.token.name(), loginResponse.getToken());
            // The login type is stored as its enum ordinal, so reordering the LoginType constants
            // would change what saved values stand for.
            cv.put(UserColumn.loginType.name(), loginType.ordinal());
            cv.put(UserColumn.openID.name(), SecureCodec.encode(openId));
            cv.put(UserColumn.profileImgUrl.name(), loginResponse.getProfileImgUrl());
            cv.put(UserColumn.userID.name(), SecureCodec.encode(openId));
            // The request's password is encoded and stored so getLoginRequest can repeat the login
            // later.
            cv.put(UserColumn.userPass.name(), SecureCodec.encode(loginRequest.getUserPassword()));
            // An empty table gets a new row. Otherwise only the first row, matched by its _id, is
            // updated.
            if (cursor.getCount() == 0) {
                // Insert a row if the table is empty.
                AppUtils.insert(TableName.User.name(), cv);
            }else if (cursor.moveToFirst()) {
                // Update user
                int curId = cursor.getInt(UserColumn._id.ordinal());
                AppUtils.update(TableName.User.name(), cv, UserColumn._id.name() + "=?", new String[]{curId + ""});
            }
            cursor.close();
        }
    }


    /**
     * Builds a ChannelLockBean from the first row's decoded user id and raw token. The bean is
     * created even when either value is empty.
     */
    public static ChannelLockBean getChannelLockRequest(){
        ChannelLockBean channelLockRequest = null;
        Cursor cursor = AppUtils.query(TableName.User.name(), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String cipherUserId = cursor.getString(UserColumn.userID.ordinal());
                String userId = SecureCodec.decode(cipherUserId);
                String token = cursor.getString(UserColumn.token.ordinal());
                channelLockRequest = new ChannelLockBean();
                channelLockRequest.setToken(token);
                channelLockRequest.setUserID(userId);

            }
            cursor.close();
        }
        return channelLockRequest;
    }

    /**
     * Returns credentials for repeating an id and password login only when both decode to
     * non-empty strings. Otherwise it returns null, even if a row exists.
     */
    public static LoginBean getLoginRequest(){
        LoginBean loginRequest = null;
        Cursor cursor = AppUtils.query(TableName.User.name(), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String cipherId = cursor.getString(UserColumn.userID.ordinal());
                String cipherPass = cursor.getString(UserColumn.userPass.ordinal());

                String userId = SecureCodec.decode(cipherId);
                String userPass = SecureCodec.decode(cipherPass);
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userPass)) {
                    loginRequest = new LoginBean();
                    loginRequest.setUserPassword(userPass);
                    loginRequest.setUserID(userId);
                }
            }
            cursor.close();
        }
        return loginRequest;
    }

    /**
     * Pairs the decoded open id with the stored token as the last token. Returns null unless both
     * are non-empty.
     */
    public static LoginBean getWxLoginRequest(){
        LoginBean wxLoginRequest = null;
        Cursor cursor = AppUtils.query(TableName.User.name(), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String cipherOpenId = cursor.getString(UserColumn.openID.ordinal());
                String openId = SecureCodec.decode(cipherOpenId);
                String lastToken = cursor.getString(UserColumn.token.ordinal());
                if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(lastToken)) {
                    wxLoginRequest = new LoginBean();
                    wxLoginRequest.setWxOpenID(openId);
                    wxLoginRequest.setLastToken(lastToken);
                }
            }
            cursor.close();
        }
        return wxLoginRequest ;
    }

    /**
     * Uses the same row-to-bean mapping as getChannelLockRequest and yields a CostReqBean, with no
     * emptiness check.
     */
    public static CostReqBean getCostRequest(){
        CostReqBean costReq = null;
        Cursor cursor = AppUtils.query(TableName.User.name(), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String cipherUserId = cursor.getString(UserColumn.userID.ordinal());
                String userId = SecureCodec.decode(cipherUserId);
                String token = cursor.getString(UserColumn.token.ordinal());
                costReq = new CostReqBean();
                costReq.setToken(token);
                costReq.setUserID(userId);
            }
            cursor.close();
        }
        return costReq;
    }

    /**
     * Builds a GeneralReqBean from the first row's decoded user id and raw token. Returns null
     * only when there is no cursor or no row.
     */
    public static GeneralReqBean getGeneralRequest(){
        GeneralReqBean generalReq = null;
        Cursor cursor = AppUtils.query(TableName.User.name(), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String cipherUserId = cursor.getString(UserColumn.userID.ordinal());
                String userId = SecureCodec.decode(cipherUserId);
                String token = cursor.getString(UserColumn.token.ordinal());
                generalReq = new GeneralReqBean();
                generalReq.setToken(token);
                generalReq.setUserID(userId);
            }
            cursor.close();
        }
        return generalReq;
    }

    /**
     * Carries only the user id and token. Unlike OrderDao.getOrderBean, it attaches no saved trade
     * number.
     */
    public static SubmitOrderBean  getSubmitOrderRequest(){
        SubmitOrderBean submitRequest = null;
        Cursor cursor = AppUtils.query(TableName.User.name(), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String cipherUserId = cursor.getString(UserColumn.userID.ordinal());
                String userId = SecureCodec.decode(cipherUserId);
                String token = cursor.getString(UserColumn.token.ordinal());
                submitRequest = new SubmitOrderBean();
                submitRequest.setToken(token);
                submitRequest.setUserID(userId);
            }
            cursor.close();
        }
        return submitRequest;
    }

}
