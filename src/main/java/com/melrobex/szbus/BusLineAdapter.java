/*
 * Backs a ListView with a list of BusLine. Each row is inflated once and then reused through a
 * ViewHolder kept in the view's tag. Each bind looks up the line's gjgs in MainActivity.gjgsMap to
 * pick the icon. setData only swaps the list, so the ListView shows the new data only after
 * notifyDataSetChanged.
 */
package com.melrobex.szbus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrobex.busline.BusLine;

import java.util.List;

/**
 * One row a bus line: its company icon and its name.
 */
public class BusLineAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<BusLine> mData;

	public BusLineAdapter(Context context, List<BusLine> mData) {
		this.mData = mData;
		this.mInflater = LayoutInflater.from(context);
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.buslist, null);
			holder.iv_gjgs = (ImageView) convertView.findViewById(R.id.iv_gjgs);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BusLine line = mData.get(position);
		Integer icon = MainActivity.gjgsMap.get(line.gjgs);
		// A gjgs missing from the map gets no icon. Clearing the image keeps a recycled row from
		// still showing the previous line's icon.
		if (icon != null) {
			holder.iv_gjgs.setImageResource(icon);
		} else {
			holder.iv_gjgs.setImageDrawable(null);
		}
		holder.tv_name.setText(line.name);
		return convertView;
	}

	public void setData(List<BusLine> mData) {
		this.mData = mData;
	}

	public final class ViewHolder {
		public ImageView iv_gjgs;
		public TextView tv_name;
	}
}
