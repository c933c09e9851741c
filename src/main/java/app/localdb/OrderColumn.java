/*
 * Declares the submitOrder table's columns in storage order; createTableSql turns them into a
 * CREATE TABLE IF NOT EXISTS statement.
 */
package app.localdb;

public enum  OrderColumn {
    _id,
    tradeNo,
    timestamp;

    public static String createTableSql(){
        String sql = "CREATE TABLE IF NOT EXISTS " + TableName.submitOrder.name() + " (";
        for (final OrderColumn column : OrderColumn.values()) {
            sql += column.toString();
            sql += column.toString().equals("_id") ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT DEFAULT \'\' ";
            // Gives "(_id INTEGER PRIMARY KEY AUTOINCREMENT,tradeNo TEXT DEFAULT '' ,timestamp
            // TEXT DEFAULT '' )".
            if (column != values()[values().length - 1]) {
                sql += ",";
            }
        }
        return sql + ")";
    }
}
