/*
 * Keeps a process-wide list of open activities so they can all be finished at once. push ignores
 * null and accepts duplicates, remove drops only the first matching entry, and finishAll calls
 * finish on each entry and then empties the list.
 */
package app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    public static List<Activity> activities = new ArrayList<>();
    public void push(Activity activity) {
        if (activity != null) {
            activities.add(activity);
        }
    }
    public void remove(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
        }
    }
    public void finishAll() {
        for (int i = 0; i < activities.size(); i++) {
            if (null != activities.get(i))
                activities.get(i).finish();
        }
        activities.clear();
    }
    public static ActivityStack instance = new ActivityStack();
}
