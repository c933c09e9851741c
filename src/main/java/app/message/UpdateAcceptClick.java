/*
 * Accept button of the update consent dialog. It stores true under key _i in the private eggamer
 * preferences, then starts SDK initialisation and the update check, and finally cancels the
 * dialog.
 */
package app.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.appui.UpdateConfigActivity;

public class UpdateAcceptClick implements View.OnClickListener {
    public final UpdateConfigActivity activity;
    public final AlertDialog dialog;

    public UpdateAcceptClick(UpdateConfigActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog =dialog;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences sharedPreferences= TheApp.appContext.getSharedPreferences("eggamer", Context.MODE_PRIVATE);//私有数据
        // This synchronous write completes before callInitSdkAndUpdate starts, so the flag is already stored
        // when it runs.
        sharedPreferences.edit().putBoolean("_i",true).commit();
       UpdateConfigActivity.callInitSdkAndUpdate(activity);
        // Cancelled only after the call, so any cancel listener on the dialog fires once the
        // update flow has begun.
        dialog.cancel();
    }
}
