/*
 * Feeds a list view with one text row per PersonalListBean, showing the bean's description.
 * getView inflates user_option_item only when no recycled row is offered. It keeps that row's
 * TextView in an OptionRowHolder stored as the row's tag, so later binds of a recycled row skip
 * the findViewById lookup.
 */
package app.gamescene;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvirex.epgamer.bean.PersonalListBean;
import com.garvirex.epgamer.qx.R;

import java.util.ArrayList;

public class PersonalOptionAdapter extends BaseAdapter{

	/**
	 * The list is read on each call rather than copied, so changes to it appear only after the
	 * list view is told to redraw.
	 */
	public ArrayList<PersonalListBean> options;
	public Activity activity;
	
	public PersonalOptionAdapter(ArrayList<PersonalListBean> options, Activity activity) {
		super();
		this.options = options;
		this.activity = activity;
	}
	
	
	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonalListBean option = options.get(position);
		OptionRowHolder holder;
		if(convertView == null){
			holder = new OptionRowHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.user_option_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.user_option_text);
			convertView.setTag(holder);
		}else{
			holder = (OptionRowHolder) convertView.getTag();
		}
		holder.textView.setText(option.getDescription());
		return convertView;
	}
	
	
	public class OptionRowHolder{
		public TextView textView;
	}

}
