/*
 * Decline button of the update consent dialog. It stores false under _i in the eggamer
 * preferences, closes the dialog and finishes the activity, so this path starts no SDK or update
 * check.
 */
package app.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.appui.UpdateConfigActivity;

public class UpdateDeclineClick implements View.OnClickListener {
    public final UpdateConfigActivity activity;
    public final AlertDialog dialog;

    public UpdateDeclineClick(UpdateConfigActivity activity,AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences sharedPreferences= TheApp.appContext.getSharedPreferences("eggamer", Context.MODE_PRIVATE);//私有数据

        // commit() writes synchronously, so the false flag is stored before finish() runs.
        sharedPreferences.edit().putBoolean("_i",false).commit();
        dialog.cancel();
        activity.finish();
    }
}
