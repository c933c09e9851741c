package app.util;

public class GameDivisionHolder {
    /**
     * The field is public, so direct reads and writes bypass the lock that setDivisionId and
     * getDivisionId take.
     */
    public static int divisionId;

    public static synchronized void setDivisionId(int divisionId) {
        GameDivisionHolder.divisionId = divisionId;
    }

    public static synchronized int getDivisionId() {
        return GameDivisionHolder.divisionId;
    }
}
