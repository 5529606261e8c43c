/*
 * A white, styled ListView that loads every bus line from MyDatabase into a BusLineAdapter when it
 * is constructed. On a row tap, it opens BusDetailsActivity with that line's fields in a Bundle.
 * The click handler indexes mData, so mData must keep the same order as the adapter's rows;
 * setmData only replaces the field and leaves the adapter as it is.
 */
package com.melrobex.szbus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrobex.busline.BusLine;
import com.melrobex.sql.MyDatabase;

import java.util.ArrayList;
import java.util.List;

public class MyListView  extends ListView {
	private BusLineAdapter adapter;
	private MyDatabase myDatabase;
	private List<BusLine> mData;
	public static String stopName;

	public MyListView(Context context) {
		super(context);
		setItemsCanFocus(false);
		setBackgroundColor(Color.WHITE);
		setCacheColorHint(Color.TRANSPARENT);  //使背景透明
		setSelector(R.drawable.list_selector_holo_light);
		setDivider(getResources().getDrawable(R.drawable.setting_list_divider));
		myDatabase = new MyDatabase(context);
		mData = getAllData();
		adapter = new BusLineAdapter(context,mData);
		setAdapter(adapter);
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(
						MyListView.this.getContext(),BusDetailsActivity.class);
				Bundle bundle = new Bundle();
				
				BusLine bus =  mData.get(position);
				// comment joins shijian and note with a newline and appends piao directly, e.g.
				// "A", "B", "C" -> "A\nBC".
				bundle.putString("comment", bus.shijian + "\n" + bus.note + bus.piao);
				
				bundle.putString("shijian", bus.shijian);
				bundle.putString("note", bus.note);
				bundle.putString("piao", bus.piao);
				bundle.putString("name", bus.name);
				bundle.putString("_id", String.valueOf(bus._id));
				intent.putExtras(bundle);
				MyListView.this.getContext().startActivity(intent);
			}
		});
	}

	public BusLineAdapter getAdapter() {
		return adapter;
	}

	public List<BusLine> getAllData() {
		return myDatabase.getAllBusLine();
	}
	
	/**
	 * Passes the text to MyDatabase.getBusLineByLine; the result is returned to the caller and is
	 * not installed in the adapter here.
	 */
	public List<BusLine> getDataLikeLine(String line) {
		return myDatabase.getBusLineByLine(line);
	}

	public List<BusLine> getDataByName(String name) {
		List<BusLine> buslines = new ArrayList<BusLine>();
		return buslines;
	}

	public List<BusLine> getmData() {
		return mData;
	}

	public void setmData(List<BusLine> mData) {
		this.mData = mData;
	}

}
