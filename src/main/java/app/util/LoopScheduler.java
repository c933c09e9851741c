/*
 * Repeats a set of polling requests on a dedicated background thread. The constructor starts a
 * HandlerThread whose handler runs runLoop for each message with code 1. Each pass calls every
 * request that is neither stopped nor paused, drops the stopped ones, and posts the next pass
 * after interval milliseconds. When no unstopped request remains, the list is cleared and the
 * looper quits; after that, startLoop returns false and the scheduler cannot be restarted.
 */
package app.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.garvirex.epgamer.bean.BaseLoopRequest;

import java.util.ArrayList;
import java.util.List;

public class LoopScheduler {
    public final String TAG = LoopScheduler.class.getSimpleName();
    public ArrayList<BaseLoopRequest> requests;
    public LoopHandler handler;
    public int interval = 1000;
    public Looper looper;

    /**
     * @param milliseconds 轮询间隔，毫秒
     */
    public LoopScheduler(int milliseconds) {
        // A zero or negative value keeps the default of 1000 ms, while setInterval accepts any
        // value, and a non-positive interval reposts at once.
        if (milliseconds > 0) interval = milliseconds;
        requests = new ArrayList<>();
        HandlerThread handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new LoopHandler(handlerThread.getLooper());
    }

    public final void runLoop() {
        List<BaseLoopRequest> needDeleteRequests = new ArrayList<>();
        boolean isHaveRequest = false;
        for (BaseLoopRequest request : requests) {
            if (request.isStopLoop()) needDeleteRequests.add(request);
            else {
                if (!request.isPauseLoop()) request.callRequest();
                // A paused request keeps the loop alive without being called; with one stopped,
                // one paused and one active request, only the active one runs and the stopped one
                // is dropped.
                isHaveRequest = true;
            }
        }
        if (needDeleteRequests.size() > 0) {
            requests.removeAll(needDeleteRequests);
        }

        if (!isHaveRequest) {
            requests.clear();
            stopLoop();
        } else {
            long delay = interval;
            if (handler != null) {
                if (delay > 0) handler.sendEmptyMessageDelayed(1, delay);
                else handler.sendEmptyMessage(1);
            }
        }
    }

    public boolean startLoop() {
        if (handler == null) return false;
        // Starting with an empty list calls stopLoop and quits the thread, so requests must be
        // added before startLoop.
        boolean isSuc = requests.size() != 0;
        if (isSuc) {
            if (handler != null) handler.sendEmptyMessage(1);
        } else stopLoop();
        return isSuc;
    }

    public synchronized void setInterval(int milliseconds) {
        interval = milliseconds;
    }

    public void addRequest(BaseLoopRequest request) {
        if (request != null) requests.add(request);
    }

    public final void stopLoop() {
        if (handler != null) handler.removeMessages(1);
        if (looper != null) looper.quit();
        looper = null;
        handler = null;
    }

    public class LoopHandler extends Handler {
        public LoopHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) runLoop();
        }
    }

}
