/*
 * Stores the pending order's trade number and builds an OrderBean from the saved user and that
 * order. getOrderBean reads the first User row for the decoded user id and the raw token, then
 * reads the first submitOrder row for the decoded trade number. saveTradeNo keeps a single
 * submitOrder row: it inserts a row when the table is empty and otherwise updates the first row by
 * its _id.
 */
package app.localdb.dao;

import android.content.ContentValues;
import android.database.Cursor;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.request.OrderBean;

import app.localdb.OrderColumn;
import app.localdb.TableName;
import app.localdb.UserColumn;
import app.util.SecureCodec;

public class OrderDao {
    public static OrderBean getOrderBean() {
        OrderBean submitRequest = null;
        Cursor cursor = AppUtils.query(TableName.User.name(), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String cipherUserId = cursor.getString(UserColumn.userID.ordinal());
                String userId = SecureCodec.decode(cipherUserId);
                String token = cursor.getString(UserColumn.token.ordinal());
                submitRequest = new OrderBean();
                submitRequest.setToken(token);
                submitRequest.setUserID(userId);
            }
            cursor.close();

            // The trade number is attached only when a user row was found. With no order row, the
            // bean's trade number is never set.
            cursor = AppUtils.query(TableName.submitOrder.name(), null, null, null, null);
            if (submitRequest != null && cursor.moveToFirst()) {
                String cTradeNo = cursor.getString(OrderColumn.tradeNo.ordinal());
                submitRequest.setTradeNo(SecureCodec.decode(cTradeNo));
            }
            cursor.close();
        }
        return submitRequest;
    }

    public static void saveTradeNo(String tradeNo, String timeStamp) {
        Cursor cursor = AppUtils.query(TableName.submitOrder.name(), null, null, null, null);
        if (cursor != null) {
            ContentValues cv = new ContentValues();
            // Both values are encoded before storage; getOrderBean decodes tradeNo when it reads
            // it back.
            cv.put(OrderColumn.tradeNo.name(), SecureCodec.encode(tradeNo));
            cv.put(OrderColumn.timestamp.name(), SecureCodec.encode(timeStamp));
            if (cursor.getCount() == 0) {
                // Insert a row if the table is empty.
                AppUtils.insert(TableName.submitOrder.name(), cv);
            } else if (cursor.moveToFirst()) {
                // Update the existing row
                int curId = cursor.getInt(OrderColumn._id.ordinal());
                // The update is matched on the first row's _id, so any later rows stay unchanged.
                AppUtils.update(TableName.submitOrder.name(), cv, OrderColumn._id.name() + "=?", new String[]{curId + ""});
            }
            cursor.close();
        }
    }

}
