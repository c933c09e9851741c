package app.util;

public class GameStatusHolder {
    /**
     * The field is public, so direct reads and writes bypass the lock that setStatus and getStatus
     * take.
     */
    public static int status;

    public static synchronized void setStatus(int status) {
        GameStatusHolder.status = status;
    }

    public static synchronized int getStatus() {
        return GameStatusHolder.status;
    }
}
