/*
 * Wraps ConfigFetcher.fetchConfig in a Runnable so it can be handed to a thread; the returned code
 * is discarded.
 */
package app.control;

public class ConfigFetchRunnable implements Runnable {
    public final ConfigFetcher fetcher;

    public ConfigFetchRunnable(ConfigFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        this.fetcher.fetchConfig();
    }
}
