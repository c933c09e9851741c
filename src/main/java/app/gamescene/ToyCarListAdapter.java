/*
 * Lists ToyCarBean entries for a screen that is both a BaseActivity and a Host, with a collapsible
 * detail panel and start-play and trial-view actions on each row. getView binds each car and
 * attaches fresh ToyCarClickListener instances. For the single car in expandedCars it also shows a
 * ToyCarDetailAdapter and the action buttons. startPlay checks the car and hands off to
 * Host.enterScene. Trial view takes two steps: trySee records the car and its position and asks
 * the host to refresh, then finishTrySeeRefresh, run after that refresh, finds the car again and
 * reports through startTrialControl.
 */
package app.gamescene;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import c.b.k.AppUtils;

import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.appui.BaseActivity;
import com.garvirex.epgamer.bean.ToyCarBean;
import com.garvirex.epgamer.customview.ListViewInScrollView;
import com.garvirex.epgamer.qx.R;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.imageview.ShapeableImageView;

import app.control.ServerConfig;
import app.localdb.dao.UserDao;

import java.util.ArrayList;
import java.util.List;

public class ToyCarListAdapter<A extends BaseActivity & ToyCarListAdapter.Host> extends BaseAdapter{

	/** The car-list screen the adapter works for (SceneCarListActivity, ToyCarListActivity). */
	public interface Host {
		void showToast(String msg);
		void enterScene(String channelNo, int carModel, String carVin, String sceneCarImgUrl, String originalVin, int sceneType);
		void refreshCarList();
		void startTrialControl(boolean isPending, String channelNo, String msg);
	}

	/**
	 * Kept by reference, so getView and the VIN lookups always read the list's current contents.
	 */
	public List<ToyCarBean> cars;
	/**
	 * Holds at most one car, because a header tap clears it before adding. Membership uses
	 * ToyCarBean equality, so after a refresh with new objects a panel stays open only if equals
	 * matches them.
	 */
	public List<ToyCarBean> expandedCars;
	public A activity;
	public final String TAG = ToyCarListAdapter.class.getSimpleName();
	
	/**
	 * The car that startPlay last passed to enterScene.
	 */
	public ToyCarBean pendingCar;
	/**
	 * selectedCar and selectedPos carry a trial-view request from trySee, across the host's
	 * refresh, to finishTrySeeRefresh, which resets both.
	 */
	public ToyCarBean selectedCar;
	public int selectedPos;
	
	/**
	 * Finds the pending car in the refreshed list, first at its old position and then by VIN
	 * anywhere. Example: a car that was at position 3 and is now at 1 fails the position check and
	 * is found by findCurrentCar. The host gets true and the channel only when the car is found
	 * and getStateInt() is 1; otherwise it gets false and a message.
	 */
	public void finishTrySeeRefresh() {
		boolean reFound = false;
		if (selectedCar != null) {
			// This guard keeps get() from failing when the refreshed list got shorter.
			if(cars.size() > selectedPos) {
				ToyCarBean currentCar = cars.get(selectedPos);
				if(currentCar.getVin().equals(selectedCar.getVin())) {
					selectedCar = currentCar;
					reFound = true;
				}else {
					reFound = false;
				}
			}
			// The list may have changed, so look the car up by its VIN
			if (!reFound) {
				selectedCar = findCurrentCar(selectedCar);
				if (selectedCar != null) {
					reFound = true;
				}
			}
		}
		
		String selectedCarChannelNo = "";
		String errMsgTrySee = "";
		if(reFound) {
			// A car that is found but whose state is not 1 is reported as not viewable.
			if (selectedCar.getStateInt() != 1) {
				reFound = false;
				errMsgTrySee = "车辆处于空闲状态，暂时无法试看！";
			} else {
				selectedCarChannelNo = selectedCar.getChannelNo();
			}
		} else {
			errMsgTrySee = "该车辆暂时下线，请查看其他车辆！";
		}
		// With no pending selection this still calls the host, with false and the offline message.
		activity.startTrialControl(reFound, selectedCarChannelNo, errMsgTrySee);
		// Clearing the selection means each trySee is answered by only one refresh.
		selectedCar = null;
		selectedPos = 0;
	}
	
	public ToyCarListAdapter(A activity, List<ToyCarBean> cars, ListView list) {
		super();
		this.cars = cars;
		this.expandedCars = new ArrayList<ToyCarBean>();
		this.activity = activity;
	}
	
	
	@Override
	public int getCount() {
		return this.cars.size();
	}

	@Override
	public Object getItem(int position) {
		return this.cars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One listener class serves three views and dispatches on the clicked view's id; each instance
	 * holds the car and holder from a single bind.
	 */
	public class ToyCarClickListener implements View.OnClickListener{
		public ToyCarViewHolder holder;
		public ToyCarBean car;
		public LinearLayout itemLayout;
		
		public ToyCarClickListener(ToyCarViewHolder holder, ToyCarBean car){
			super();
			this.holder = holder;
			this.car = car;
			// itemLayout here is the holder's detail panel, whose visibility shows whether this
			// row is expanded.
			this.itemLayout = holder.detailLayout;
		}
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.toycar_list_item_layout:
				// Toggle the detail panel; only one car is expanded at a time
				if(this.itemLayout.getVisibility() == View.GONE){
					// Example: tapping a collapsed row makes it the only expanded car, and tapping
					// an expanded row collapses all. notifyDataSetChanged then rebinds every row
					// to match.
					expandedCars.clear();
					expandedCars.add(car);
				} else {
					expandedCars.clear();
				}
				notifyDataSetChanged();
				break;
				
			case R.id.toycar_startplay_btn:
				startPlayFromItem(ToyCarListAdapter.this, car);
				break;
			case R.id.toycar_trysee_btn:
				// holder.position is read at click time, so it reflects the row's latest bind.
				trySeeFromItem(ToyCarListAdapter.this, car, holder.position);
				break;
			}
		}
		
	}
	
	
	public class ToyCarViewHolder{
		public ImageView batteryImg;
		public ImageView foldImg;
		public TextView carIdText;
		public TextView batteryText;
		public TextView stateText;
		public LinearLayout itemLayout;
		public LinearLayout detailLayout;
		public ListViewInScrollView detailList;
		public TextView vipText;
		public Button startPlayBtn, trySeeBtn;
		/**
		 * Position of the last bind, rewritten in getView because a recycled holder moves between
		 * rows.
		 */
		public int position;
		public ShapeableImageView carImg;
	}
	

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ToyCarBean car = cars.get(position);
		ToyCarViewHolder holder;
		
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.toycar_list_item, null);
			holder = new ToyCarViewHolder();
			holder.batteryImg = (ImageView) convertView.findViewById(R.id.toycar_list_batteryimg);
			holder.foldImg = (ImageView) convertView.findViewById(R.id.toycar_list_foldimg);
			holder.carIdText = (TextView) convertView.findViewById(R.id.toycar_list_carid);
			holder.batteryText = (TextView) convertView.findViewById(R.id.toycar_list_battery);
			holder.stateText = (TextView) convertView.findViewById(R.id.toycar_list_state);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.toycar_list_item_layout);
			holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.toycar_detail_layout);
			holder.detailList = (ListViewInScrollView) convertView.findViewById(R.id.toycar_detail_list);
			holder.startPlayBtn = (Button) convertView.findViewById(R.id.toycar_startplay_btn);
			holder.trySeeBtn = (Button) convertView.findViewById(R.id.toycar_trysee_btn);
			holder.vipText = (TextView) convertView.findViewById(R.id.toycar_list_vip);
			holder.carImg = (ShapeableImageView) convertView.findViewById(R.id.car_list_car_img);
			convertView.setTag(holder);
		}else{
			holder = (ToyCarViewHolder) convertView.getTag();
		}
		
		// Listeners are recreated on every bind, so a recycled row never acts on the car it showed
		// before.
		holder.position = position;
		holder.itemLayout.setOnClickListener(new ToyCarClickListener(holder, car));
		holder.startPlayBtn.setOnClickListener(new ToyCarClickListener(holder, car));
		holder.trySeeBtn.setOnClickListener(new ToyCarClickListener(holder, car));
		
		holder.batteryImg.setBackgroundResource(car.getPowerResourceID());
		// Colors are resolved through the application context rather than the activity.
		holder.batteryText.setTextColor(TheApp.appContext.getResources().getColor(car.getPowerShowColorID()));
		holder.batteryText.setText(car.getPowerShowStr());
		holder.stateText.setTextColor(TheApp.appContext.getResources().getColor(car.getCarStateColorID()));
		holder.stateText.setText(car.getCarStateStr());
		holder.carIdText.setText(car.getCarID()); 

		// The value from getVipLevelShow goes straight to setVisibility.
		holder.vipText.setVisibility(car.getVipLevelShow());
		holder.vipText.setText(car.getVipLevelStr());
		
		if(this.expandedCars.contains(car)){
			holder.foldImg.setBackgroundResource(R.drawable.fold);
			holder.detailLayout.setVisibility(View.VISIBLE);
			// A new detail adapter is built each time the expanded row is bound.
			holder.detailList.setAdapter(new ToyCarDetailAdapter(car, activity));
			
			// The trial button is hidden whenever ServerConfig.shareLookEnabled is false;
			// otherwise the car decides.
			holder.trySeeBtn.setVisibility
			(!ServerConfig.shareLookEnabled ? View.GONE : car.getShowTrySeeBtn());
			
			holder.startPlayBtn.setVisibility(car.getShowStartBtn());
		}else{
			holder.foldImg.setBackgroundResource(R.drawable.unfold);
			holder.detailLayout.setVisibility(View.GONE);
		}
		ShapeableImageView carImg = holder.carImg;
		String carImgUrl = car.getCarImgUrl();
		// Load the car image, falling back to the default car drawable
		RequestOptions options = new RequestOptions().placeholder(R.drawable.toycar_js8).error(R.drawable.toycar_js8);
		AppUtils.requestManager(activity).createRequest().load(carImgUrl).apply(options).into(carImg);
		return convertView;
	}

	/**
	 * Static wrappers that forward to the instance methods.
	 */
	public static void startPlayFromItem(ToyCarListAdapter adapter, ToyCarBean car) {
		adapter.startPlay(car);
	}
	/**
	 * Checks run in order, and the first failure stops the start: empty channel, no login request,
	 * then no power left. A low-power car only gets a warning and still starts.
	 */
	public final void startPlay(ToyCarBean car) {
		String channelNo = car.getChannelNo();
		if (TextUtils.isEmpty(channelNo)) {
			activity.showToast("数据通道异常！请刷新后重试！");
			return;
		}
		if(UserDao.getGeneralRequest() == null) {
			// startLogin comes from the BaseActivity bound on A, not from Host.
			activity.startLogin();
			return;
		}
		if(car.isLowPower()) {
			// Example: a car that is low on power but not out of power shows this warning and
			// still goes on to enterScene.
			activity.showToast("当前低电量，剩余驾驶时间较短！");
		}
		if(car.isOutOfPower()) {
			activity.showToast("车辆电量不足，请换车驾驶！");
			return;
		}
		pendingCar = car;
		activity.enterScene(channelNo, car.getCarModelInt(), car.getSubVin(), car.getCarImgUrl(), car.getOriginalVin(), car.getCarType());
	}
	public static void trySeeFromItem(ToyCarListAdapter adapter, ToyCarBean car, int position) {
		adapter.trySee(car, position);
	}
	/**
	 * A null car is ignored; otherwise the selection is stored before refreshCarList, so
	 * finishTrySeeRefresh can find it.
	 */
	public final void trySee(ToyCarBean car, int position) {
		if(car == null) return;
		selectedCar = car;
		selectedPos = position;
		activity.refreshCarList();
	}
	
	/**
	 * Linear scan comparing VINs with equals; it returns the first match, or null when no car
	 * matches.
	 */
	private ToyCarBean findCurrentCar(ToyCarBean car) {
		int carCount = cars.size();
		ToyCarBean temp;
		for (int i = 0; i < carCount; i++) {
			temp = cars.get(i);
			if(temp.getVin().equals(car.getVin())) {
				return temp;
			}
		}
		return null;
	}
}
