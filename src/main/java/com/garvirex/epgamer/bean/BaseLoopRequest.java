/*
 * Base for a request that runs repeatedly. Subclasses supply callRequest, and results reaching
 * onHttpResult are passed on to the listener given at construction, or dropped when that listener
 * is null. Pause and stop are two flags whose accessors lock the instance, and nextRequestCall
 * just clears the pause flag.
 */
package com.garvirex.epgamer.bean;

import app.http.HttpResultListener;
import app.http.RequestResult;

public abstract class BaseLoopRequest implements HttpResultListener {
    public boolean stopLoop = false;
    public boolean pauseLoop = false;
    public HttpResultListener httpResultListener;

    public BaseLoopRequest(HttpResultListener httpResultListener) {
        this.httpResultListener = httpResultListener;
    }

    public abstract void callRequest();

    @Override
    public void onHttpResult(RequestResult result) {
        HttpResultListener httpResultListener = this.httpResultListener;
        if (httpResultListener != null) {
            httpResultListener.onHttpResult(result);
        }
    }

    public void nextRequestCall() {
        setPauseLoop(false);
    }

    public synchronized boolean isPauseLoop() {
        return pauseLoop;
    }

    public synchronized void setPauseLoop(boolean pauseLoop) {
        this.pauseLoop = pauseLoop;
    }

    public synchronized boolean isStopLoop() {
        return stopLoop;
    }

    /**
     * No method here resets the flag, so once stopped an instance stays stopped.
     */
    public synchronized void stopLoopCall() {
        this.stopLoop = true;
    }
}
