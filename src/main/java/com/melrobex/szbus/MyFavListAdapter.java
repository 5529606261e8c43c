/*
 * Shows each favorite (a line plus a stop) as a row with up to two platform directions, and
 * fetches real-time arrival text on demand. setmData builds realTimeBusList in parallel with
 * favorList, one RtBusInfo per favorite at the same index, using stop codes and gjgs from
 * MyDatabase; getView reads both lists by position. A tap on the row or on its refresh button goes
 * through requestRealTime. That method spins the button, sends one HTTP GET per stop code, writes
 * the text after the colon into result1/result2 and calls notifyDataSetChanged so getView redraws.
 */
package com.melrobex.szbus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.TextHttpResponseHandler;
import com.melrobex.busline.Favor;
import com.melrobex.busline.RtBusInfo;
import com.melrobex.busline.StopCode;
import com.melrobex.http.AsyncHttpClientUtils;
import com.melrobex.sql.MyDatabase;

import java.util.ArrayList;

import org.apache.http.Header;

public class MyFavListAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
	private LayoutInflater mInflater;
	private ArrayList<Favor> favorList;
	/**
	 * Parallel to favorList: entry i holds the codes, directions and latest results for favorite
	 * i. getCount uses favorList, so both lists must stay the same length.
	 */
	private ArrayList<RtBusInfo> realTimeBusList;
	private Context mContext;
	private MyDatabase mDatabase;
	public String stopName; 
	
	public MyFavListAdapter(Context context, ArrayList<Favor> mData) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mDatabase = new MyDatabase(context);
		this.setmData(mData);
	}

	public int getCount() {
		return favorList.size();
	}

	public Object getItem(int position) {
		return favorList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.favorlist, null);
			holder.linename = (TextView) convertView.findViewById(R.id.favline);
			holder.stopName = (TextView) convertView.findViewById(R.id.favStop);
			holder.direction1 = (TextView) convertView.findViewById(R.id.direction1);
			holder.tv_line = (TextView) convertView.findViewById(R.id.line_1);
			holder.result1 = (TextView) convertView.findViewById(R.id.result1);
			holder.result2 = (TextView) convertView.findViewById(R.id.result2);
			holder.direction2 = (TextView) convertView.findViewById(R.id.direction2);
			holder.tv_stop_1 = (TextView) convertView.findViewById(R.id.stop_1);
			holder.tv_stop_2 = (TextView) convertView.findViewById(R.id.stop_2);
			holder.btn_refresh = (ImageButton) convertView.findViewById(R.id.btn_refresh);
			// The listener is attached once per inflated row. The per-row data travels in the
			// button tag set below, which is rewritten on every bind because rows are recycled.
			holder.btn_refresh.setOnClickListener(this);
			holder.iv_tag = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Favor favInfo = favorList.get(position);
		final RtBusInfo mBusInfo = realTimeBusList.get(position);
		holder.btn_refresh.setTag(new PositionBusInfo(position, mBusInfo));  // 同时保存位置和 RtBusInfo实例；
		
		// Mutates the stored Favor: everything from 路 onward is dropped, e.g. "1路" becomes "1",
		// and the suffix is shown by tv_line instead.
		if (favInfo.favLine.contains("路")) {
			favInfo.favLine = favInfo.favLine.substring(0,
					favInfo.favLine.indexOf("路"));
		}
		if (favInfo.favLine.contains("快")) {  	//快线xxx号变为快xxx，i.e. 快线531号 -> 快531
			favInfo.favLine = favInfo.favLine.replace("快线", "快").replace(
					"号", "");
			// Express lines get the suffix 线 and all others get 路, so the short "快531" is
			// displayed followed by "线".
			holder.tv_line.setText("线");
		} else {
			holder.tv_line.setText("路");
		}
		// gjgs comes from the database lookup in setmData and may be null; when it is null, the
		// image view is not touched.
		if (mBusInfo.gjgs != null)
			holder.iv_tag.setImageResource(MainActivity.gjgsMap
					.get(mBusInfo.gjgs));

		//same as MyRTBusAdapter: if no bus, hide stop icon.
		if (mBusInfo.result1.equals("")) {
			// An empty server result is displayed as 无车, which the next test then treats like the
			// no-bus case.
			mBusInfo.result1 = "无车";
		}
		if (mBusInfo.result1.contains("无车") || mBusInfo.result1.contains("进站")) {
			holder.tv_stop_1.setVisibility(View.GONE);
		} else {
			holder.tv_stop_1.setVisibility(View.VISIBLE);
		}
		// direction2 is non-null only when the stop had a second stop code in setmData; otherwise
		// the whole second platform block is hidden.
		if (mBusInfo.direction2 == null) {
			holder.tv_stop_2.setVisibility(View.GONE);
			holder.direction2.setVisibility(View.GONE);
			holder.result2.setVisibility(View.GONE);
		} else {
			holder.tv_stop_2.setVisibility(View.VISIBLE);
			holder.direction2.setVisibility(View.VISIBLE);
			holder.result2.setVisibility(View.VISIBLE);
			if (mBusInfo.result2.equals("")) {
				mBusInfo.result2 = "无车";
			}
			if (mBusInfo.result2.contains("无车") || mBusInfo.result2.contains("进站")) {
				holder.tv_stop_2.setVisibility(View.GONE);
			} else {
				holder.tv_stop_2.setVisibility(View.VISIBLE);
			}
			holder.direction2.setText(mBusInfo.direction2);
			holder.result2.setText(mBusInfo.result2);
		}
		holder.linename.setText(favInfo.favLine);
		holder.stopName.setText(favInfo.favStop);
		holder.direction1.setText(mBusInfo.direction1);
		holder.result1.setText(mBusInfo.result1);
		// result1/result2 start as "-" in setmData, meaning not yet queried, so the stop icon
		// stays hidden until a real answer arrives; result2 is never null here because setmData
		// always sets it.
		if(mBusInfo.result1.equals("-")) holder.tv_stop_1.setVisibility(View.GONE);
		if(mBusInfo.result2.equals("-")) holder.tv_stop_2.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Refresh button tag: the row position lets the response handlers replace the right entry in
	 * realTimeBusList.
	 */
	class PositionBusInfo{     		//按钮tag。
		int position;
		RtBusInfo mRtBusInfo;
		public PositionBusInfo(int pos, RtBusInfo rtBusInfo){
			position = pos;
			mRtBusInfo = rtBusInfo;
		}
	}

	/**
	 * Replaces the favorites and rebuilds realTimeBusList from scratch, so any fetched results are
	 * reset to "-". Each favorite's stop must have at least one stop code in MyDatabase, since
	 * get(0) on an empty list throws. The first two codes become platforms 1 and 2, and any
	 * further codes are ignored. Two database queries run per favorite on the calling thread.
	 */
	public void setmData(ArrayList<Favor> mData) {
		favorList = mData;
		this.realTimeBusList = new ArrayList<RtBusInfo>(mData.size());
	
		for (Favor favor : mData) {
			final ArrayList<StopCode> stopCodeList = mDatabase
					.getStopCodeByStop(favor.favStop);

			RtBusInfo mBusInfo = new RtBusInfo();
			if (favor.favLine.contains("路")) {
				favor.favLine = favor.favLine.substring(0,
						favor.favLine.indexOf("路"));
			}
			mBusInfo.line = favor.favLine;
			// Converts back to the request form, e.g. "快531" -> "快线531号"; the HTTP query sends
			// this line value.
			if (mBusInfo.line.contains("快")) {  	//快xxx变为快线xxx号
				mBusInfo.line = "快线" + mBusInfo.line.substring(1) + "号";
			}
			mBusInfo.code1 = stopCodeList.get(0).code;
			// 场内 is stripped and 站台 appended, producing the direction label shown in the row.
			mBusInfo.direction1 = stopCodeList.get(0).direction.replace("场内", "") + "站台";
			if (stopCodeList.size() > 1) {
				mBusInfo.code2 = stopCodeList.get(1).code;
				mBusInfo.direction2 = stopCodeList.get(1).direction.replace("场内", "") + "站台";
			}
			mBusInfo.result1 = "-";
			mBusInfo.result2 = "-";
			// The database is queried with the 路 suffix restored, e.g. favLine "1" queries "1路".
			mBusInfo.gjgs = mDatabase.getGJGSByLine(favor.favLine + "路");
			realTimeBusList.add(mBusInfo);
		}
		
	}

	public final class ViewHolder {
		public TextView linename;
		public TextView stopName;
		public TextView direction1;
		public TextView direction2;
		public TextView result1;
		public TextView result2;
		public TextView tv_stop_1;
		public TextView tv_stop_2;
		public TextView tv_line;
		public ImageButton btn_refresh;
		public ImageView iv_tag;
	}

	@Override
	public void onClick(View v) {
		// The tag was set in getView, so the position is that of the row most recently bound to
		// this button.
		PositionBusInfo mPosBusInfo = (PositionBusInfo) v.getTag();
		requestRealTime(mPosBusInfo.mRtBusInfo, mPosBusInfo.position, v);
	}
	
	/**
	 * Starts R.anim.rotate on the view; completeRefresh clears it, and every response path below
	 * calls it.
	 */
	public void refresh(View v){
		Animation myAnimation_Rotate = AnimationUtils.loadAnimation(mContext,
				R.anim.rotate);
		v.startAnimation(myAnimation_Rotate);
	}
	
	public void completeRefresh(View v){
		v.clearAnimation();
	}
	
	/**
	 * Both requests run asynchronously. The method returns mBusInfo at once with its results
	 * unchanged, and the handlers update that same object later. The button stops spinning on the
	 * first failure, or on success once the redraw condition is met.
	 */
	private RtBusInfo requestRealTime(final RtBusInfo mBusInfo, final int pos, final View button) {
		refresh(button);				// 转起来
		
		// Logs an analytics event with the line and the favorite's stop name before any request is
		// sent.
		AVAnalytics.onEvent(mContext, "查询收藏:" + mBusInfo.line + "," + favorList.get(pos).favStop);
		
		AsyncHttpClientUtils.get("?code=" + mBusInfo.code1 + "&line="
				+ mBusInfo.line, null, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				completeRefresh(button);    // 失败停下
				Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// Keeps the text after the first full-width colon ：, e.g. "A：B" -> "B"; with no
				// colon, indexOf gives -1, so the whole response is kept.
				mBusInfo.result1 = responseString.substring(responseString
						.indexOf("：") + 1);
				// Because setmData sets result2 to "-", result2 is non-null here, so the first
				// response alone already triggers the redraw.
				if(mBusInfo.result2 != null || mBusInfo.code2 == null){  //两可用数据均取得，或第二个无数据，则刷新UI
					realTimeBusList.set(pos, mBusInfo); // 不这么搞刷不出来
					notifyDataSetChanged();
					completeRefresh(button);
				}
			}

		});

		// The second platform is queried only when setmData found a second stop code.
		if (mBusInfo.code2 != null) {
			AsyncHttpClientUtils.get("?code=" + mBusInfo.code2 + "&line="
					+ mBusInfo.line, null, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					completeRefresh(button);	// 失败停下
					Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					mBusInfo.result2 = responseString.substring(responseString
							.indexOf("：") + 1);
					if(mBusInfo.result1 != null){  //两可用数据均取得，则刷新UI
						realTimeBusList.set(pos, mBusInfo);
						notifyDataSetChanged();
						completeRefresh(button);
					}
				}
			});
		}
		return mBusInfo;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageButton ib_refresh = (ImageButton) view.findViewById(R.id.btn_refresh);
		// Row taps reuse the button path, passing the row's own refresh button so that it spins
		// too.
		requestRealTime(realTimeBusList.get(position), position, ib_refresh);
	}
	
}
