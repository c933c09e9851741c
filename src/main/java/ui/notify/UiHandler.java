/*
 * Handler bound to the main looper that passes each incoming message to whichever callback its
 * owning GameControlManager holds in modeControl, so messages are handled on the main thread.
 */
package ui.notify;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.message.GameControlManager;

/**
 * @类名 UiHandler
 * @描述 UI层面的处理者
 */
public class UiHandler extends Handler {

    public enum NotifyType {
        //0
        Notify_Msg,
        //1
        Notify_Msg_2,
        //2
        Notify_Msg_3,
        //3
        Notify_Msg_4,
        //4
        Notify_Msg_5,
        //5
        Notify_Msg_6,
        //6
        Notify_Msg_7,
        //7
        Notify_Msg_8,
        //8
        Notify_Msg_9,
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 转交给所属管理器当前注册的回调
        HandlerCallback callback = owner.modeControl;
        // The callback is read again for every message, so replacing modeControl redirects later
        // messages, and a null callback silently drops them.
        if(callback != null) {
            callback.onMessage(msg);
        }
    }

    public GameControlManager owner;

    public UiHandler(GameControlManager owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }
}
