package app.message;

import android.content.DialogInterface;

import com.garvirex.epgamer.appui.UserActivity;

/**
 * Dialog listener for UserActivity that takes no action on click and does not keep the activity it
 * receives.
 */
public class UserIgnoreClick implements DialogInterface.OnClickListener {
    public UserIgnoreClick(UserActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
