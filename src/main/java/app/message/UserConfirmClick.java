package app.message;

import android.content.DialogInterface;

import com.garvirex.epgamer.appui.UserActivity;

public class UserConfirmClick implements DialogInterface.OnClickListener {
    public final UserActivity activity;

    public UserConfirmClick(UserActivity activity) {
        this.activity = activity;
    }

    /**
     * Leaves the account when the dialog is confirmed, whichever button index it receives.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        UserActivity.callLogout(activity);
    }
}
