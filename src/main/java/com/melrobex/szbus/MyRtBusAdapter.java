/*
 * Lists real-time results for one stop, one RtBusInfo per row with up to two platform directions.
 * Each row has a checkbox that adds or removes the line at stopName in the favorites table through
 * DBOpenHelper. getView sets the checkbox from the database each time a row is bound, and
 * onCheckedChanged writes the user's change and sets hasFavouriteChanged. The public stopName must
 * be assigned before rows are drawn, since both paths use it.
 */
package com.melrobex.szbus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melrobex.busline.RtBusInfo;
import com.melrobex.sql.DBOpenHelper;

import java.util.ArrayList;

public class MyRtBusAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	private LayoutInflater mInflater;
	private DBOpenHelper mOpenHelper;
	private ArrayList<RtBusInfo> mData;
	private Context mContext;
	public String stopName; 
	/**
	 * Only ever set to true in this class, and never cleared here.
	 */
	public boolean hasFavouriteChanged = false;  	//外层是否要刷新数据库
	
	public MyRtBusAdapter(Context context,ArrayList<RtBusInfo> data) {
		mData = data;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mOpenHelper = new DBOpenHelper(mContext, "favor", null, 1);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.reallist, null);
			holder.linename = (TextView) convertView.findViewById(R.id.line);
			holder.direction1 = (TextView) convertView.findViewById(R.id.direction1);
			holder.tv_line = (TextView) convertView.findViewById(R.id.line_1);
			holder.result1 = (TextView) convertView.findViewById(R.id.result1);		
			holder.result2 = (TextView) convertView.findViewById(R.id.result2);		
			holder.direction2 = (TextView) convertView.findViewById(R.id.direction2);
			holder.tv_stop_1 = (TextView) convertView.findViewById(R.id.stop_1);
			holder.tv_stop_2 = (TextView) convertView.findViewById(R.id.stop_2);
			holder.ckBox_favourite = (CheckBox) convertView.findViewById(R.id.ckbox_favourite);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final RtBusInfo busInfo = mData.get(position);
		// The checkbox carries the row's RtBusInfo so onCheckedChanged knows which line was
		// toggled; it is re-set on every bind because rows are recycled.
		holder.ckBox_favourite.setTag(busInfo);
		if (busInfo.line.contains("快")) {  	//快线xxx号变为快xxx，i.e. 快线531号 -> 快531
			// Rewrites line in place, so the favorites lookups below and in onCheckedChanged use
			// the short form, e.g. "快531".
			busInfo.line = busInfo.line.replace("快线", "快").replace("号", "");
			holder.tv_line.setText("线");
		} else {
			holder.tv_line.setText("路");
		}
		// An empty result shows as 无车, and both no-bus and arriving results hide the stop icon.
		if (busInfo.result1.equals("")) {
			busInfo.result1 = "无车";
		}
		if (busInfo.result1.contains("无车") || busInfo.result1.contains("进站")) {
			holder.tv_stop_1.setVisibility(View.GONE);
		} else {
			holder.tv_stop_1.setVisibility(View.VISIBLE);
		}
		// A null direction2 means the stop has a single platform, so the whole second block is
		// hidden.
		if (busInfo.direction2 == null) {
			holder.tv_stop_2.setVisibility(View.GONE);
			holder.direction2.setVisibility(View.GONE);
			holder.result2.setVisibility(View.GONE);
		} else {
			holder.tv_stop_2.setVisibility(View.VISIBLE);
			holder.direction2.setVisibility(View.VISIBLE);
			holder.result2.setVisibility(View.VISIBLE);
			if (busInfo.result2.equals("")) {
				busInfo.result2 = "无车";
			}

			if (busInfo.result2.contains("无车") || busInfo.result2.contains("进站")) {
				holder.tv_stop_2.setVisibility(View.GONE);
			} else {
				holder.tv_stop_2.setVisibility(View.VISIBLE);
			}
			// 场内 is removed only from the displayed text; busInfo keeps it unchanged.
			holder.direction2.setText(busInfo.direction2.replace("场内", ""));
			holder.result2.setText(busInfo.result2);
		}
		holder.linename.setText(busInfo.line);
		holder.direction1.setText(busInfo.direction1.replace("场内", ""));
		holder.result1.setText(busInfo.result1);
		
		// The listener is detached before setChecked so that restoring the stored state does not
		// fire onCheckedChanged and re-add or delete the favorite; it is then reattached for user
		// taps. This runs one database query for each bound row.
		if (mOpenHelper.isBusExistInDB(busInfo.line, stopName)) {
			holder.ckBox_favourite.setOnCheckedChangeListener(null);
			holder.ckBox_favourite.setChecked(true);
			holder.ckBox_favourite.setOnCheckedChangeListener(this);
		} else {
			holder.ckBox_favourite.setOnCheckedChangeListener(null);
			holder.ckBox_favourite.setChecked(false);
			holder.ckBox_favourite.setOnCheckedChangeListener(this);
		}
		return convertView;
	}

	/**
	 * Only swaps the list; the rows redraw after notifyDataSetChanged.
	 */
	public void setmData(ArrayList<RtBusInfo> mData) {
		this.mData = mData;
	}
	
	public final class ViewHolder {
		public TextView linename;
		public TextView direction1;
		public TextView direction2;
		public TextView result1;
		public TextView result2;
		public TextView tv_stop_1;
		public TextView tv_stop_2;
		public CheckBox ckBox_favourite;
		public TextView tv_line;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Fires only on user changes, because getView detaches the listener while restoring the
		// stored state.
		hasFavouriteChanged = true;
		RtBusInfo mBusInfo = (RtBusInfo) buttonView.getTag();
		if (isChecked) {
			mOpenHelper.addToFavorite(mBusInfo.line, stopName);
			Toast.makeText(mContext, "已收藏.", Toast.LENGTH_SHORT).show();
		} else {
			mOpenHelper.deleteFromFavorite(mBusInfo.line, stopName);
			Toast.makeText(mContext, "已取消收藏.", Toast.LENGTH_SHORT).show();
		}
	}
}
