package app.message;

import android.content.DialogInterface;

import com.garvirex.epgamer.appui.UserActivity;

public class UserConfirmClick implements DialogInterface.OnClickListener {
    public final UserActivity activity;

    public UserConfirmClick(UserActivity activity) {
        this.activity = activity;
    }

    /**
     * Reloads the user's data when the dialog is confirmed, whichever button index it receives.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        UserActivity.refreshData(activity);
    }
}
