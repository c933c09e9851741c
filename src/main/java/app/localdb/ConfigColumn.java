/*
 * Declares the Config table's columns in storage order and builds its CREATE TABLE statement from
 * them.
 */
package app.localdb;

public enum ConfigColumn {
    _id,
    loginTime,
    ueID,
    extraData1,
    extraData2,
    extraData3;


    public static String createTableSql() {
        String sql = "CREATE TABLE IF NOT EXISTS " + TableName.Config.name() + " (";
        for (final ConfigColumn column : ConfigColumn.values()) {
            sql += column.toString();
            sql += column.toString().equals("_id") ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT DEFAULT \'\' ";
            // Every column except the last is followed by a comma, so no separator comes before
            // the closing ")".
            if (column != ConfigColumn.values()[ConfigColumn.values().length - 1]) {
                sql += ",";
            }
        }
        return sql + ")";
    }
}
