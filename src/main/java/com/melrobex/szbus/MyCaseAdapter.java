/*
 * Lists BusCase entries. Each row shows the case title above a vertical group of hc_item views,
 * one per CaseItem, with its number, content and stop count. Rows are reused through a ViewHolder
 * kept in the view's tag, and setmData swaps the list without notifying.
 */
package com.melrobex.szbus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrobex.busline.BusCase;
import com.melrobex.busline.CaseItem;

import java.util.ArrayList;

public class MyCaseAdapter extends BaseAdapter {

	private ArrayList<BusCase> mData;
	private LayoutInflater mInflater;
	
	public MyCaseAdapter(Context context, ArrayList<BusCase> mData) {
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
			convertView = mInflater.inflate(R.layout.buscase, null);
			holder.tv_caseno = (TextView)convertView.findViewById(R.id.caseno);
			holder.layout_cases = (LinearLayout)convertView.findViewById(R.id.layout_buscase);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		BusCase mBusCase = mData.get(position);
		holder.tv_caseno.setText(mBusCase.caseTitle);
		
		// A recycled row still holds the previous case's item views; without clearing them, items
		// would pile up on every scroll.
		holder.layout_cases.removeAllViews();
	
		// Item views are inflated fresh each time a row is bound, so a case with n items adds n
		// views.
		for(CaseItem mItem : mBusCase.caseList) {
			View item = mInflater.inflate(R.layout.hc_item, null);
			
			TextView tv_no = (TextView)item.findViewById(R.id.tv_no);
			tv_no.setText(mItem.no);
			
			TextView tv_case = (TextView)item.findViewById(R.id.tv_case);
			tv_case.setText(mItem.content);
			
			TextView tv_count = (TextView)item.findViewById(R.id.tv_count);
			// The count is followed by "站", e.g. 3 gives "3站".
			tv_count.setText(mItem.count+"站");
			
			holder.layout_cases.addView(item);
		}
		
		return convertView;
	}
	
	/**
	 * Replaces the reference only; call notifyDataSetChanged afterwards for the list to redraw.
	 */
	public void setmData(ArrayList<BusCase> mData) {
		this.mData = mData;
	}
	
	public final class ViewHolder{
		public TextView tv_caseno;
		public LinearLayout layout_cases;
	}

}
