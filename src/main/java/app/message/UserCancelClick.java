/*
 * Dialog listener for UserActivity with an empty click handler; the activity argument is not
 * stored.
 */
package app.message;

import android.content.DialogInterface;

import com.garvirex.epgamer.appui.UserActivity;

public class UserCancelClick implements DialogInterface.OnClickListener {
    public UserCancelClick(UserActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
