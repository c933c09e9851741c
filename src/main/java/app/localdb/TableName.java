/*
 * Each constant's name() is used verbatim as a SQL table name.
 */
package app.localdb;

public enum TableName {
    User,Config,submitOrder
}
