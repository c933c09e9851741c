/*
 * Checks the app update flow: the home screen fetches ConfigServer's manifest, offers a later
 * version in a dialog, downloads the package behind a progress bar and starts an install intent.
 * The other tests call UpgradeManager.runVersionCheck directly with MANIFEST to see which versions
 * count as later and when the offer can't be put off. The latestVersion and forcedVersion set on
 * ConfigServer decide each outcome.
 */
package com.garvirex.epgamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garvirex.epgamer.appui.BaseActivity;
import com.garvirex.epgamer.appui.GameSceneActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.UpgradeManager;
import stubs.config.ConfigServer;

/** The app update: the home screen's version check, the update dialog, the download and the install. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * runVersionCheck returns the package URL found through this manifest, or null when the
     * version is not later.
     */
    static final String MANIFEST = "http://updates.example:9909/upgrade/AppComponent.json";

    @Test
    public void homeScreenOffersTheNewVersionAndInstallsItsDownload() throws Exception {
        Intent home = UserCentreTest.signIn();
        ConfigServer.start().latestVersion = "2.2.0";
        Robolectric.buildActivity(GameSceneActivity.class, home).setup();
        Dialog offer = null;
        // Polls until the latest dialog's message is the offer for 2.2.0, because other dialogs
        // may be shown first on the home screen.
        for (int i = 0; i < 100 && offer == null; i++) {
            AppFlow.run(100);
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : d.findViewById(android.R.id.message);
            offer = message != null && "版本 2.2.0：修复已知问题".contentEquals(message.getText()) ? d : null;
        }
        assertEquals("以后再说", ((AlertDialog) offer).getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.run(100);
        Dialog download = ShadowDialog.getLatestDialog();

        Intent install = null;
        // Polls the activities started so far for an ACTION_VIEW intent, which is the install
        // request.
        for (int i = 0; i < 100 && install == null; i++) {
            AppFlow.run(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            install = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the intent points to must hold all 256 * 1024 bytes of the download.
        assertEquals(256 * 1024, new File(install.getData().getPath()).length());
        ProgressBar progress = (ProgressBar) ((ViewGroup) download.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals(100, progress.getProgress());
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
    }

    /** Only a version that sorts after the app's own (2.1.1) is offered; below FORCED_VERSION it can't be put off. */
    @Test
    public void onlyALaterVersionIsOffered() throws Exception {
        AppFlow.startStandIns();
        ConfigServer config = ConfigServer.start();
        UpgradeManager manager = UpgradeManager.getInstance();
        // The loop checks only the returned URL, with checkListener cleared; a listener is set
        // further down to see the dialog.
        manager.checkListener = null;
        // 2.1.10 is later than 2.1.1 because the third parts compare as numbers, 10 against 1, and
        // the equal version 2.1.1 is not offered.
        String[] later = {"2.2.0", "2.1.10", "3.0"};
        String[] notLater = {"2.1.1", "2.1.0", "2.0.9"};
        for (String v : later) {
            config.latestVersion = v;
            // Passing v as the message names the version that failed.
            assertEquals(v, "http://updates.example:9909/upgrade/HiPlay.apk", UpgradeManager.runVersionCheck(manager, MANIFEST));
        }
        for (String v : notLater) {
            config.latestVersion = v;
            assertNull(v, UpgradeManager.runVersionCheck(manager, MANIFEST));
        }
        config.latestVersion = "2.2.0";
        config.forcedVersion = "2.2.0";
        // VersionCheckCallback is an inner class, so it is created from a BaseActivity instance.
        manager.checkListener = Robolectric.buildActivity(BaseActivity.class).setup().get().new VersionCheckCallback();
        UpgradeManager.runVersionCheck(manager, MANIFEST);
        AppFlow.run(100);
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        // A forced version hides the negative button and makes the dialog not cancelable.
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
    }

    /** Versions compare part by part as numbers: 10.0 is later than 2.1.1, offered, and as FORCED_VERSION can't be put off. */
    @Test
    public void aTwoDigitVersionPartIsLater() throws Exception {
        AppFlow.startStandIns();
        ConfigServer config = ConfigServer.start();
        // In 10.0 against 2.1.1 the first parts compare as 10 > 2, so it is later, although "10"
        // sorts before "2" as text.
        config.latestVersion = "10.0";
        config.forcedVersion = "10.0";
        UpgradeManager manager = UpgradeManager.getInstance();
        manager.checkListener = Robolectric.buildActivity(BaseActivity.class).setup().get().new VersionCheckCallback();
        assertEquals("http://updates.example:9909/upgrade/HiPlay.apk", UpgradeManager.runVersionCheck(manager, MANIFEST));
        AppFlow.run(100);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("版本 10.0：修复已知问题", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(offer).isCancelable());
    }
}
