/*
 * Dialog button handler for GameSceneActivity whose click does nothing; the activity passed in is
 * not kept.
 */
package app.message;

import android.content.DialogInterface;

import com.garvirex.epgamer.appui.GameSceneActivity;

public class GameSceneDialogClick implements DialogInterface.OnClickListener{

    public GameSceneDialogClick(GameSceneActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }

}
