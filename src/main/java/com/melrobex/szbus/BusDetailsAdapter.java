/*
 * Renders a list of Stop objects as stoplist rows, reusing recycled row views through a ViewHolder
 * kept in each view's tag. setData only swaps the list reference, so the caller must call
 * notifyDataSetChanged afterwards, as the detail screen does.
 */
package com.melrobex.szbus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrobex.busline.Stop;

import java.util.ArrayList;

public class BusDetailsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<Stop> mData;
	
	public BusDetailsAdapter(Context context, ArrayList<Stop> mData) {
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
	
	/**
	 * The icon is first hidden because a recycled row may still show one. The first row then gets
	 * the begin icon and the last row the end icon. With a single stop both checks match and the
	 * end icon wins, since it is set second.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.stoplist, null);
			holder.iv_icon = (ImageView)convertView.findViewById(R.id.icon);
			holder.no = (TextView)convertView.findViewById(R.id.no);
			holder.stopname = (TextView)convertView.findViewById(R.id.stopname);
			holder.arrowImage = (ImageView)convertView.findViewById(R.id.arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
			}
			holder.iv_icon.setVisibility(View.INVISIBLE);
			if(position==0){
				holder.iv_icon.setVisibility(View.VISIBLE);
				holder.iv_icon.setImageResource(R.drawable.icon_route_begin);
			}
			if(position==getCount()-1) {
				holder.iv_icon.setVisibility(View.VISIBLE);
				holder.iv_icon.setImageResource(R.drawable.icon_route_end);
				}
			Stop stop = mData.get(position);
			holder.no.setText(stop.no);
			// A non-empty azhan is appended in parentheses, e.g. zhan "A" and azhan "B" show
			// "A(B)". A null or empty azhan shows zhan alone.
			if(stop.azhan == null || "".equals(stop.azhan)) {
				holder.stopname.setText(stop.zhan);
			} else {
				holder.stopname.setText(stop.zhan+"("+stop.azhan+")");
			}
			
		return convertView;
	}
	
	/**
	 * Stores the given list itself, so later changes to that list show up on the next redraw.
	 */
	public void setData(ArrayList<Stop> mData) {
		this.mData = mData;
	}
	
	public ArrayList<Stop> getData(){
		return this.mData;
	}
	
	public final class ViewHolder{
		public TextView no;
		public TextView stopname;
		public ImageView iv_icon;
		public ImageView arrowImage;
	}

}
