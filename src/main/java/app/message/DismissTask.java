package app.message;

import com.garvirex.epgamer.appui.BaseActivity.DownloadClickListener.DownloadProgressCallback;

import app.UpgradeManager;
import app.util.ToastUtils;

/**
 * Runs once a download flow ends. It closes the owner's dialog, drops the update progress listener
 * and shows message as a toast.
 */
public class DismissTask implements Runnable {

    public final String message;
    public final DownloadProgressCallback host;

    @Override
    public void run() {
        // Dismissing a dialog whose activity is already finished can fail on Android, so the
        // dismiss is skipped then.
        if (host.owner.activity.finished == true) {
            // do nothing
        } else {
            host.owner.dialog.dismiss();
        }
        // The listener reset and the toast run whether or not the dialog was dismissed.
        UpgradeManager.getInstance().progressListener = null;
        ToastUtils.showToast(message);
    }

    public DismissTask(DownloadProgressCallback host, String message) {
        this.host = host;
        this.message = message;
    }
}
