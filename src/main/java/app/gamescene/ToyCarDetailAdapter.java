/*
 * Shows a car's detail entries as two-column key/value rows. The constructor takes the
 * ToyCarDetailMap entries from the ToyCarBean. getView puts each entry's key in the left
 * BorderTextView and its value in the right one, reusing cached views through DetailRowHolder
 * tags.
 */
package app.gamescene;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvirex.epgamer.bean.ToyCarBean;
import com.garvirex.epgamer.bean.ToyCarDetailMap;
import com.garvirex.epgamer.customview.BorderTextView;
import com.garvirex.epgamer.qx.R;

import java.util.ArrayList;

public class ToyCarDetailAdapter extends BaseAdapter{

	public ArrayList<ToyCarDetailMap> details;
	public Activity activity;

	public ToyCarDetailAdapter(ToyCarBean car, Activity activity) {
		super();
		// The list is kept by reference; a car with no detail list gets an empty one, so getCount
		// returns 0 instead of failing.
		this.details = car.getDetailInfos();
		if(this.details == null){
			this.details = new ArrayList<ToyCarDetailMap>();
		}
		this.activity = activity;
	}
	@Override
	public int getCount() {
		return this.details.size();
	}
	@Override
	public Object getItem(int position) {
		return this.details.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ToyCarDetailMap detail = this.details.get(position);
		DetailRowHolder holder;
		
		// Only new rows are inflated; a recycled row returns its holder from the tag.
		if(convertView == null){
			holder = new DetailRowHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.toycar_list_detail_item, null);
			holder.leftText = (BorderTextView) convertView.findViewById(R.id.detail_item_left_text);
			holder.rightText = (BorderTextView) convertView.findViewById(R.id.detail_item_right_text);
			convertView.setTag(holder);
		}else{
			holder = (DetailRowHolder) convertView.getTag();
		}
		holder.leftText.setText(detail.key);
		holder.rightText.setText(detail.value);
		return convertView;
	}
	
	public class DetailRowHolder{
		public BorderTextView leftText;
		public BorderTextView rightText;
	}

}
