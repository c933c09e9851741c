/*
 * Binds the control screen's bottom bar views from the ControlUI and keeps its network icon
 * current. The constructor shows the steering hint unless mode is 4, sets the icon from
 * NetUtils.getNetworkType(), then adds an inner NetworkListener to the shared
 * NetworkChangeNotifier, whose onChange feeds updateNetworkIcon. The notifier holds that listener
 * until unregisterNetworkListener removes it.
 */
package app.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.bean.INetworkChangeListener;
import com.garvirex.epgamer.qx.R;

import app.net.monitor.NetworkChangeNotifier;
import app.net.monitor.NetworkMonitor;
import app.util.AppConstants;
import app.util.NetUtils;

public class BottomBarView {

    public ControlUI controlUi;

    public ImageView steeringWheelImg;
    public ImageView networkImg;
    public ImageView  steerHintImg;

    public TextView speedText;

    public LinearLayout bottomLayout;

    public int mode = 0;

    public NetworkListener networkListener;

    public BottomBarView(ControlUI controlUi,int mode) {
        this.controlUi  = controlUi;
        this.mode  = mode;
        // findViewById returns null for ids missing from the current layout, and the hint image is
        // used just below.
        steerHintImg = (ImageView) this.controlUi.findViewById(R.id.control_steer_hint_img);

        steeringWheelImg = (ImageView) this.controlUi.findViewById(R.id.control_ui_bottom_steering_wheel);
        networkImg = (ImageView) this.controlUi.findViewById(R.id.control_ui_bottom_mob_network);

        speedText = (TextView) this.controlUi.findViewById(R.id.control_bottom_speed_level);
        
        bottomLayout  = (LinearLayout) this.controlUi.findViewById(R.id.control_ui_bottom_layout);

        int steeringVisibility ;
        // Mode 4 uses GONE so the hint frees its layout space instead of leaving a blank gap.
        if(isSteerEnabled()) {
            steeringVisibility = View.VISIBLE;
            steerHintImg.setVisibility(steeringVisibility);
        }else{
            steeringVisibility = View.GONE;
            steerHintImg.setVisibility(steeringVisibility);
        }

        int networkType  = NetUtils.getNetworkType();
        updateNetworkIcon(networkType);

        // The field starts null, so every construction registers one new listener.
        if(networkListener  == null){
            NetworkMonitor.ensureInstance();
            networkListener = new NetworkListener();
            NetworkChangeNotifier.getInstance().listeners.add(networkListener);
        }
    }

    /**
     * A second call is harmless, because the contains check fails once the listener is gone.
     */
    public void unregisterNetworkListener(){
        NetworkChangeNotifier notifier = NetworkChangeNotifier.getInstance();
        if (notifier.listeners.contains(this.networkListener)) {
            notifier.listeners.remove(this.networkListener);
        }
    }

    public class NetworkListener implements INetworkChangeListener {
        @Override
        public void onChange(int newNetwork) {
            updateNetworkIcon(newNetwork);
        }
    }

    /**
     * Matches the raw int against NetworkType ordinals, so enum order matters. A value equal to
     * net5G.ordinal() shows cur_net_nr, and any unmatched value shows the offline icon.
     */
    public final void updateNetworkIcon(int network_type) {
        if (network_type == AppConstants.NetworkType.wifi.ordinal()) {
            networkImg.setBackgroundResource(R.drawable.cur_net_wifi);
        } else if (network_type == AppConstants.NetworkType.net5G.ordinal()) {
            networkImg.setBackgroundResource(R.drawable.cur_net_nr);
        } else if (network_type == AppConstants.NetworkType.net4G.ordinal()) {
            networkImg.setBackgroundResource(R.drawable.cur_net_lte);
        } else {
            networkImg.setBackgroundResource(R.drawable.cur_net_offline);
        }
    }

    public boolean isSteerEnabled() {
        return mode != 4;
    }

    public  void setHudVisible(boolean visible){

    }

    /**
     * Shows i as one-based after a fixed label, so i = 0 displays 1.
     */
    public void setSpeedLevel(int i) {
        this.speedText.setText("\u901f\u5ea6\u7b49\u7ea7 "+(1+i));
    }
}
