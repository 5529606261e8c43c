/*
 * Shows the detail screen for one bus line. It reads the start/end stops and times, note, fare,
 * name and _id passed in the launching intent, then loads that line's stops from the local cnbus
 * table and splits them into two direction lists. It lists one direction at a time. The check box
 * swaps which terminal is shown as the start and which direction is listed. Tapping a stop opens
 * MainActivity with the realtime action for that stop and line. Data flows through
 * getStopDetailById, which fills details, then getData, which sorts each row into uplist or
 * downlist. adapterList is the one list shared by the adapter and the click handler.
 */
package com.melrobex.szbus;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.melrobex.busline.Stop;
import com.melrobex.sql.MyDatabase;

import java.util.ArrayList;

public class BusDetailsActivity extends Activity {
	/**
	 * Static and reassigned on every onCreate, so it always refers to the helper of the most
	 * recently created screen.
	 */
	private static MyDatabase mDatabase;
	private String lineName;
	
	private BusDetailsAdapter adapter;
	/**
	 * Rows of the line being shown, in pm order; null when the query finds no stops for the _id.
	 */
	private static ArrayList<Details> details;
	private static ArrayList<Stop> uplist; //上行
	private static ArrayList<Stop> downlist; //下行
	/**
	 * Always points at either uplist or downlist. The item-click listener indexes into it, so it
	 * must be switched together with the adapter's data, or a tap would open the wrong stop.
	 */
	private static ArrayList<Stop> adapterList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDatabase = new MyDatabase(this);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.subtitle);
		
		Bundle extras = getIntent().getExtras();
		
		// shijian is either two "stop time" pairs joined by "|" (start first) or a single pair.
		// For example, "A 6:00|B 22:00" gives sstop A, stime 6:00, estop B and etime 22:00. A
		// single pair shows the same stop and time at both ends. Each pair needs a space between
		// stop and time so that index 1 exists.
		String shijian = extras.getString("shijian");
		String sstop, stime, estop, etime;
		if (shijian.contains("|")) {
			String[] shijianArray = shijian.split("\\|");
			String[] sArray = shijianArray[0].trim().split(" ");
			sstop = sArray[0];
			stime = sArray[1];
			String[] eArray = shijianArray[1].trim().split(" ");
			estop = eArray[0];
			etime = eArray[1];
		} else {
			String[] shijianArray = shijian.split(" ");
			sstop = shijianArray[0];
			stime = shijianArray[1];
			
			estop = shijianArray[0];
			etime = shijianArray[1];
		}
		final String final_sstop = sstop;
		// Full-width colons become ASCII colons so times display uniformly, e.g. "6：00" becomes
		// "6:00".
		final String final_stime = stime.replace("：", ":");
		final String final_estop = estop;
		final String final_etime = etime.replace("：", ":");
		
		
		String note = extras.getString("note");
		if(!TextUtils.isEmpty(note)) {
			// Drops the first character of any non-empty note.
			note = note.substring(1);
		}
		
		String piao = extras.getString("piao");
		// Keeps only the text before the first full-width opening parenthesis, e.g. "2（A）" becomes
		// "2".
		if(piao.trim().contains("（")) {
			piao = piao.substring(0, piao.indexOf("（"));
		}
		
		lineName = extras.getString("name");
		final String _id = extras.getString("_id");
		
		setTitle(lineName);
		TextView myTitleText = (TextView) findViewById(R.id.subtitle);
		myTitleText.setText(lineName);
		
		final TextView tv_sstop = (TextView) findViewById(R.id.tv_sstop);
		tv_sstop.setText(final_sstop);
		final TextView tv_stime = (TextView) findViewById(R.id.tv_stime);
		tv_stime.setText(final_stime);
		final TextView tv_estop = (TextView) findViewById(R.id.tv_estop);
		tv_estop.setText(final_estop);
		final TextView tv_etime = (TextView) findViewById(R.id.tv_etime);
		tv_etime.setText(final_etime);
		
		TextView tv_note = (TextView) findViewById(R.id.tv_note);
		tv_note.setText(note);
		TextView tv_piao = (TextView) findViewById(R.id.tv_piao);
		tv_piao.setText(piao);
		
		CheckBox ckbox = (CheckBox) findViewById(R.id.ckbox);
		// Checked shows the down direction with start and end swapped. Unchecked restores the
		// order passed in and the up direction.
		ckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					tv_sstop.setText(final_estop);
					tv_stime.setText(final_etime);
					tv_estop.setText(final_sstop);
					tv_etime.setText(final_stime);
					adapterList = downlist;
				} else {
					tv_sstop.setText(final_sstop);
					tv_stime.setText(final_stime);
					tv_estop.setText(final_estop);
					tv_etime.setText(final_etime);
					adapterList = uplist;
				}
				
				// Checked at start for a line without up stops, before the adapter exists.
				if(adapter == null) return;
				adapter.setData(adapterList);
				adapter.notifyDataSetChanged();
			}
		});
		
		ImageButton ib_more = (ImageButton)findViewById(R.id.ib_more);
		ib_more.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			}
		});
		
		// Order matters: both lists must exist before getData adds to them, and both must be
		// filled before the up-or-down choice below.
		details = getStopDetailById(_id);
		uplist = new ArrayList<Stop>();
		downlist = new ArrayList<Stop>();
		
		getData();
		
		// With no up stops the down list is shown and the box is checked. setChecked fires the
		// listener at once, while adapter is still null, which is why that listener returns early.
		if(uplist != null && uplist.size() != 0) {
			adapterList = uplist;
		} else {
			adapterList = downlist;
			ckbox.setChecked(true);
		}
		
		ListView lv = (ListView) findViewById(R.id.stopListView);
		adapter = new BusDetailsAdapter(BusDetailsActivity.this, adapterList);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new ListView.OnItemClickListener(){


			// position indexes adapterList, which matches what the adapter shows because both
			// change together in the check box listener.
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//跳转至实时公交页面
				Stop s = adapterList.get(position);
				String stopname = s.zhan;
				Intent intent = new Intent("ACTION_REALTIME", null, BusDetailsActivity.this, MainActivity.class);
				intent.putExtra("stopname", stopname);
				intent.putExtra("linename", lineName);
				startActivity(intent);
				
			}
			
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session calls are paired: resume here, pause in onPause.
		AVAnalytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	/**
	 * Rows with kind 1 go to uplist and every other kind to downlist, keeping the query's pm
	 * order; pm becomes the stop's number text. When details is null or empty, nothing is added
	 * and both lists stay empty.
	 */
	private void getData() {
		if(details == null || details.size() == 0) return;
		int size = details.size();
		for(int i = 0; i < size; i++) {
			Stop s = new Stop();
			Details detail = details.get(i);
			s.no=detail.pm+"";
			s.zhan=detail.zhan;
			s.azhan = detail.azhan;
			
			if(detail.kind == 1) {
				uplist.add(s);
			} else {
				downlist.add(s);
			}
		}
	}
	
	/**
	 * Selects every stop of line xid = _id, ordered by pm. getStopDetailById reads columns by
	 * position, so the order of sqlSelect matters: 1 zhan, 2 pm, 3 azhan, 4 ezhan, 5 xzhanbd, 6
	 * yzhanbd, 7 kind (xid at 0 is not read).
	 */
	private Cursor getStopDetails(String _id) {
		SQLiteDatabase db = mDatabase.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String[] sqlSelect = {"xid", "zhan", "pm", "azhan", "ezhan", "xzhanbd", "yzhanbd","kind"};
		String sqlTables = "cnbus";
		qb.setTables(sqlTables);
		String[] sectionargs = {_id};
		Cursor c = qb.query(db, sqlSelect, "xid=?", sectionargs, null, null, "pm");
		c.moveToFirst();
		db.close();
		return c;
	}
	
	/**
	 * Returns null rather than an empty list when there are no rows; getData relies on that check.
	 */
	public ArrayList<Details> getStopDetailById(String _id) {
		Cursor c = getStopDetails(_id);
		ArrayList<Details> resultList;
		Details d;
		int resultCounts = c.getCount();
		if (resultCounts == 0 || !c.moveToFirst()) {
			c.close();
			return null;
		}
		resultList=new ArrayList<Details>();
		do {
			d = new Details(c.getString(1),c.getInt(2),c.getString(3),c.getString(4),c.getString(5),c.getString(6),c.getInt(7));
			resultList.add(d);
		} while (c.moveToNext());
		c.close();
		return resultList;
	}
	
	/**
	 * One cnbus row; this screen uses only zhan, pm, azhan and kind.
	 */
	public class Details{

		public String zhan;
		public int pm;
		public String azhan;
		public String ezhan;
		public String xzhanbd;
		public String yzhanbd;
		public int kind;
		
		public Details(String zhan, int pm, String azhan, String ezhan, String xzhanbd, String yzhanbd, int kind) {
			this.zhan = zhan;
			this.pm = pm;
			this.azhan = azhan;
			this.ezhan = ezhan;
			this.xzhanbd = xzhanbd;
			this.yzhanbd = yzhanbd;
			this.kind = kind;
		}
		
	}
}
