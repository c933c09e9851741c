/*
 * Runs UpgradeManager's version check for its owner with a fixed HTTP manifest URL, on whichever
 * thread executes this Runnable.
 */
package app.control;

import app.UpgradeManager;

/**
 * @ClassName UpgradeTask
 */
public class UpgradeTask implements Runnable{
    public final UpgradeManager owner;
    public UpgradeTask(UpgradeManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String url = "http://updates.example:9909/upgrade/AppComponent.json";
        UpgradeManager.runVersionCheck(owner, url);
    }
}
