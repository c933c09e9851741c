/*
 * Declares the User table's columns. The DAOs read cursor values by these ordinals, so the
 * declaration order must match the created table.
 */
package app.localdb;

public enum UserColumn {
    _id,
    userID,
    userPass,
    nickName,
    token,
    openID,
    loginType,
    profileImgUrl;

    public static String createTableSql() {
        String sql = "CREATE TABLE IF NOT EXISTS " + TableName.User.name() + " (";
        for (final UserColumn column : UserColumn.values()) {
            sql += column.toString();
            // _id gets the autoincrement integer key; the other seven columns are TEXT with an
            // empty default.
            sql += column.toString().equals("_id") ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT DEFAULT \'\' ";
            if (column != UserColumn.values()[UserColumn.values().length - 1]) {
                sql += ",";
            }
        }
        return sql + ")";
    }

}
