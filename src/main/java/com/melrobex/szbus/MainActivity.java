/*
 * Main screen of a Suzhou bus app: a ViewFlipper holds five pages (favourites, line list,
 * stop-to-stop transfer, real-time arrivals, more/about), and five bottom image buttons switch
 * between them through TabChangeListener, which also records the visible page in tagFlag. onCreate
 * sets up the custom title, the local databases and the Baidu map manager and search; findViews
 * then inflates and wires each page, and bindListener attaches the tab and swipe-to-delete
 * handlers. A transfer search sends two stop coordinates to MKSearch, and MySearchListener turns
 * the returned plans into BusCase rows and into stsResult, the text the mail button shares. A
 * real-time search fires one or two HTTP requests per line, and postHandler refreshes the list as
 * the answers arrive. Search intents that reach onNewIntent either filter the line list or jump to
 * the real-time page and run a search.
 */
package com.melrobex.szbus;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.feedback.Comment;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.avos.avoscloud.feedback.FeedbackThread;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLine;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.loopj.android.http.TextHttpResponseHandler;
import com.melrobex.busline.BusCase;
import com.melrobex.busline.BusLine;
import com.melrobex.busline.CaseItem;
import com.melrobex.busline.Favor;
import com.melrobex.busline.RtBusInfo;
import com.melrobex.busline.StopCode;
import com.melrobex.busline.StopLocation;
import com.melrobex.http.AsyncHttpClientUtils;
import com.melrobex.sql.DBOpenHelper;
import com.melrobex.sql.LineCursorAdapter;
import com.melrobex.sql.MyDatabase;
import com.melrobex.sql.StopCursorAdapter;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MainActivity extends Activity {

	/**
	 * Operator names that serve as the keys of gjgsMap below, where each is mapped to a bus icon
	 * drawable.
	 */
	public static final String GJGS_SQ = "苏州市公共交通有限公司";
	public static final String GJGS_WZ = "苏州市吴中区公共汽车有限公司";
	public static final String GJGS_XCQ = "苏州相城区公共交通有限公司";
	public static final String GJGS_XQ = "苏州高新区公共交通有限公司";
	public static final String GJGS_YQ = "苏州工业园区公共交通有限公司";

	protected Menu myMenu;

	private BMapManager mBMapManager = null;
	private static final String mStrKey = "YOUR_BAIDU_MAP_KEY";
	private MKSearch mMKSearch;

	/**
	 * Text the mail button sends. performHCSearch resets it to a from/to header, and
	 * onGetTransitRouteResult appends the plan count and every step of each plan. It is static, so
	 * every instance of the activity shares it.
	 */
	private static String stsResult = "";

	private ImageButton favorBtn, searchBtn, stsBtn, rtBusBtn, setBtn,
			btn_reverse;

	private ImageButton mailBtn, backBtn;
	private ImageView searchImgView;

	private TextView myTitleView;
	private ViewFlipper flipper;
	private MyListView myListView;

	private ListView favorListView;
	/**
	 * Favourites read from myDBOpenHelper. They are reloaded after a swipe-delete, and after the
	 * real-time adapter flags a change when the favourites tab is opened.
	 */
	private static ArrayList<Favor> favorList;
	private static MyFavListAdapter mFavorListAdapter;

	/**
	 * Set true once handleIntent finds matching lines. TabChangeListener reads it to choose
	 * between the results title with the back button and the plain title.
	 */
	private boolean isSearchResult;

	private ListView ssListView;
	private AutoCompleteTextView frStop_ac, toStop_ac;
	private TextView caseTitle;
	/**
	 * Plans from the latest transfer search. Each answer clears them first, and TabChangeListener
	 * shows the mail button only while the list is non-empty.
	 */
	private static ArrayList<BusCase> mBusCases;
	private static MyCaseAdapter mcAdapter;
	private ProgressBar ch_pb_hint;

	private ListView rtListView;
	/**
	 * Filled asynchronously by the callbacks in requestRealTime and cleared at the start of every
	 * performRealTimeSearch.
	 */
	private static ArrayList<RtBusInfo> realtimeList;
	private static MyRtBusAdapter mrAdapter;
	private AutoCompleteTextView rtStop_name, rtLine_name;
	private ProgressBar rt_pb_hint;
	private TextView tv_hint;

	/**
	 * Index of the page on show, one of the TAB_* constants. onKeyDown and SearchImageListener
	 * check it so that search acts only on the line list.
	 */
	private int tagFlag;

	private TextView tv_rate;
	private Button btn_feedback;

	private MyDatabase mDatabase;

	StopCursorAdapter scAdapter;
	LineCursorAdapter lcAdapter;
	private static Cursor autoCursor;

	private DBOpenHelper myDBOpenHelper;
	private static final String FAVOR_TABLE = "favor";

	private SharedPreferences mSharedPrefs;
	private FeedbackAgent agent;

	/**
	 * Comment count from the latest feedback sync. It is stored as comment_count when the feedback
	 * button is pressed, so the badge later counts only replies newer than that visit.
	 */
	private int new_comment_size = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before any search can start, because both HTTP callbacks post to it. Each
		// message, whatever its content, hides the real-time progress bar and redraws the
		// real-time list on the main thread.
		postHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				rt_pb_hint.setVisibility(View.GONE);
				mrAdapter.notifyDataSetChanged();
			}
		};

		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The custom title feature has to be requested before setContentView, and its layout can
		// be set only after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		myTitleView = (TextView) findViewById(R.id.title);
		myTitleView.setText("苏州公交");

		mDatabase = new MyDatabase(this);

		myDBOpenHelper = new DBOpenHelper(this, FAVOR_TABLE, null, 1);

		// The manager is initialised before MKSearch.init, which takes it as an argument.
		// MySearchListener receives the transit results.
		mBMapManager = new BMapManager(this);
		mBMapManager.init(mStrKey, null);
		mMKSearch = new MKSearch();
		mMKSearch.init(mBMapManager, new MySearchListener());

		// This must follow the DBOpenHelper creation, because findViews loads the favourites from
		// it, and it must precede bindListener, which uses the views it finds.
		findViews();

		mailBtn = (ImageButton) findViewById(R.id.mailBtn);

		backBtn = (ImageButton) findViewById(R.id.backBtn);

		// Restores the full line list from getAllData into both the list view and its adapter,
		// leaving the filtered search result.
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				List<BusLine> root = myListView.getAllData();
				myListView.setmData(root);
				myListView.getAdapter().setData(root);
				myListView.getAdapter().notifyDataSetChanged();
				backBtn.setVisibility(View.GONE);
			}
		});

		// Shares the plan-count title as the subject, and a fixed header followed by stsResult as
		// the body, through any app that accepts plain text.
		mailBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, caseTitle.getText());
				i.putExtra(Intent.EXTRA_TEXT, "来自苏州公交App的换乘查询结果\n\n" + stsResult);
				MainActivity.this.startActivity(i);
			}
		});

		searchImgView.setOnClickListener(new SearchImageListener());
		bindListener();
		agent = new FeedbackAgent(this);
		agent.sync();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AVAnalytics.trackAppOpened(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Replacing the stored intent makes later getIntent calls return this one rather than the
		// launch intent.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
				// The trimmed query is saved to recent suggestions and matched against line data.
				// No match shows a toast and the full list; a match shows the result with the back
				// button. In both cases the adapter is then reloaded from getmData.
				query = query.trim();
				new SearchRecentSuggestions(this, MySearchSuggestionProvider.AUTHORITY,
						MySearchSuggestionProvider.MODE).saveRecentQuery(query, null);
				List<BusLine> result = myListView
						.getDataLikeLine(query);
				AVAnalytics.onEvent(this, "线路查找:" + query);
				if(result == null || result.size() == 0){
					Toast.makeText(this, "没有相关的线路或站台,搜索无效...", Toast.LENGTH_LONG).show();
					myListView.setmData(myListView.getAllData());
				}else{
					myListView.setmData(result);
					isSearchResult = true;
					backBtn.setVisibility(View.VISIBLE);
				}
				
				myListView.getAdapter().setData(myListView.getmData());
				myListView.getAdapter().notifyDataSetChanged();
		} else if ("ACTION_REALTIME".equals(intent.getAction())) {
			flipper.setDisplayedChild(TAB_REALTIME);
			// This branch expects both stopname and linename extras and trims them before filling
			// the real-time fields.
			String stopname = intent.getStringExtra("stopname");
			stopname = stopname.trim();
			String linename = intent.getStringExtra("linename");
			linename = linename.trim();
			rtStop_name.setText(stopname);
			rtStop_name.clearFocus();
			rtStop_name.dismissDropDown();
			// The line name is cut before its first "路", so "12路" becomes "12"; a name without
			// that character is used whole.
			int index = linename.indexOf("路");
			if (index == -1) {
				rtLine_name.setText(linename);
			} else {
				rtLine_name.setText(linename.substring(0, index));
			}
			rtLine_name.clearFocus();
			rtListView.requestFocus();
			tagFlag = TAB_REALTIME;
			// performClick runs TabChangeListener so the title and tab icons match the real-time
			// page; the search then runs on the fields filled above.
			rtBusBtn.performClick();
			performRealTimeSearch();
		}
	}

	public void findViews() {
		favorBtn = (ImageButton) findViewById(R.id.favorBtn);
		searchBtn = (ImageButton) findViewById(R.id.searchBtn);
		stsBtn = (ImageButton) findViewById(R.id.stsBtn);
		rtBusBtn = (ImageButton) findViewById(R.id.rtBusBtn);
		setBtn = (ImageButton) findViewById(R.id.setBtn);
		// The screen starts on the favourites page with its button highlighted.
		tagFlag = TAB_FAVORITE;
		setButtonAlfa(favorBtn);
		searchImgView = (ImageView) findViewById(R.id.searchImageView);

		flipper = (ViewFlipper) findViewById(R.id.flipper);

		LayoutInflater inflater = this.getLayoutInflater();
		favorView = inflater.inflate(R.layout.favor, null);
		favorListView = (ListView) favorView.findViewById(R.id.favorlistView);
		favorList = myDBOpenHelper.getFavorList();
		mFavorListAdapter = new MyFavListAdapter(this, favorList);
		favorListView.setAdapter(mFavorListAdapter);

		myListView = new MyListView(this);

		View stsView = inflater.inflate(R.layout.stoptostop, null);
		View rtBusView = inflater.inflate(R.layout.realtime, null);
		View sysSetView = inflater.inflate(R.layout.about, null);

		// One stop adapter serves the from, to and real-time stop fields; the line adapter serves
		// only the real-time line field.
		scAdapter = new StopCursorAdapter(MainActivity.this, autoCursor,
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		lcAdapter = new LineCursorAdapter(MainActivity.this, autoCursor,
				CursorAdapter.FLAG_AUTO_REQUERY);

		btn_feedback = (Button) sysSetView.findViewById(R.id.btn_feedback);
		final BadgeView badge = new BadgeView(this, btn_feedback);
		FeedbackThread.SyncCallback mSyncCallback = new FeedbackThread.SyncCallback() {

			@Override
			public void onCommentsFetch(List<Comment> comments, AVException e) {
				// Compares the stored count with the fetched one. A stored 3 and 5 fetched shows a
				// badge of "2". The first sync ever also stores the fetched count and sets
				// isCommentSync, so later syncs compare against that baseline.
				int oldCommentCount = mSharedPrefs.getInt("comment_count", 0);
				new_comment_size = comments.size();
				if (oldCommentCount < comments.size()) {
					badge.setText(""+(comments.size() - oldCommentCount));
					badge.show();
				}
				if (!mSharedPrefs.getBoolean("isCommentSync", false)) {
					mSharedPrefs.edit().putInt("comment_count", comments.size()).putBoolean("isCommentSync", true)
							.commit();
				}
			}

			@Override
			public void onCommentsSend(List<Comment> arg0, AVException arg1) {
			}

		};
		// Syncs the default feedback thread with the callback above, so the badge reflects the
		// fetched comments.
		new FeedbackAgent(this).getDefaultThread().sync(mSyncCallback);
		btn_feedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				badge.hide();
				// Hides the badge and records the current count as seen before opening the
				// feedback thread screen.
				mSharedPrefs.edit().putInt("comment_count", new_comment_size).commit();
				MainActivity.this.startActivity(new Intent(MainActivity.this, ThreadActivity.class));
			}

		});
		TextView tv_version = (TextView) sysSetView.findViewById(R.id.textView5);
		tv_version.setText("V"+getPackageVersionName());
		caseTitle = (TextView) stsView.findViewById(R.id.caseTitle);

		frStop_ac = (AutoCompleteTextView) stsView.findViewById(R.id.frStop_ac);
		toStop_ac = (AutoCompleteTextView) stsView.findViewById(R.id.toStop_ac);
		frStop_ac.setAdapter(scAdapter);
		// A threshold of 1 starts suggestions after the first typed character.
		frStop_ac.setThreshold(1);
		toStop_ac.setAdapter(scAdapter);
		toStop_ac.setThreshold(1);
		btn_reverse = (ImageButton) stsView.findViewById(R.id.imageButton1);
		// Swaps the from and to texts and clears both fields' focus.
		btn_reverse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String srcStop = frStop_ac.getText().toString();
				String desStop = toStop_ac.getText().toString();
				frStop_ac.setText(desStop);
				toStop_ac.setText(srcStop);
				frStop_ac.clearFocus();
				toStop_ac.clearFocus();
			}
		});

		// The keyboard's search action on the destination field starts the transfer search;
		// returning true consumes the action.
		toStop_ac.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean ret = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					performHCSearch();

					ret = true;
				}
				return ret;
			}
		});

		ssListView = (ListView) stsView.findViewById(R.id.ListView01);
		mBusCases = new ArrayList<BusCase>();
		mcAdapter = new MyCaseAdapter(this, mBusCases);
		ssListView.setAdapter(mcAdapter);


		rtStop_name = (AutoCompleteTextView) rtBusView
				.findViewById(R.id.rtStop_name);
		rtStop_name.setAdapter(scAdapter);
		rtStop_name.setThreshold(1);
		rtLine_name = (AutoCompleteTextView) rtBusView
				.findViewById(R.id.rtLine_name);
		rtLine_name.setAdapter(lcAdapter);
		rtLine_name.setThreshold(1);
		// Same for the line field: the keyboard search action starts the real-time search.
		rtLine_name.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean ret = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					performRealTimeSearch();

					ret = true;
				}
				return ret;
			}
		});

		rt_pb_hint = (ProgressBar) rtBusView.findViewById(R.id.rt_pb_hint);
		tv_hint = (TextView) rtBusView.findViewById(R.id.textView1);
		rtListView = (ListView) rtBusView.findViewById(R.id.rtListView);
		realtimeList = new ArrayList<RtBusInfo>();
		mrAdapter = new MyRtBusAdapter(this, realtimeList);
		rtListView.setAdapter(mrAdapter);

		// The pages are added in TAB_* order (0 to 4), so setDisplayedChild with a TAB_* constant
		// shows the matching page. Adding them in another order would break that mapping.
		flipper.addView(favorView, TAB_FAVORITE);
		flipper.addView(myListView, TAB_LINELIST);
		flipper.addView(stsView, TAB_STOP2STOP);
		flipper.addView(rtBusView, TAB_REALTIME);
		flipper.addView(sysSetView, TAB_MORE);

	}

	public void bindListener() {
		TabChangeListener listener = new TabChangeListener();
		// All five tab buttons share one listener, which branches on which button was clicked.
		favorBtn.setOnClickListener(listener);
		searchBtn.setOnClickListener(listener);
		stsBtn.setOnClickListener(listener);
		rtBusBtn.setOnClickListener(listener);
		setBtn.setOnClickListener(listener);

		favorListView.setOnItemClickListener(mFavorListAdapter);

		// Every favourite row can be swiped away. onDismiss deletes each dismissed row from the
		// database by its line and stop, then reloads the whole list so the adapter matches the
		// table.
		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
				favorListView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
					@Override
					public boolean canDismiss(int position) {
						return true;
					}

					@Override
					public void onDismiss(ListView listView,
							int[] reverseSortedPositions) {
						for (int position : reverseSortedPositions) {
							Favor mFavor = (Favor) mFavorListAdapter.getItem(position);
						myDBOpenHelper.deleteFromFavorite(mFavor.favLine, mFavor.favStop);
						}
						favorList = myDBOpenHelper.getFavorList();
						mFavorListAdapter.setmData(favorList);
						mFavorListAdapter.notifyDataSetChanged();
					}
				});
		favorListView.setOnTouchListener(touchListener);
		// The scroll listener from the touch listener is set so that swiping and scrolling do not
		// act at the same time.
		favorListView.setOnScrollListener(touchListener.makeScrollListener());
	}

	private static final int TAB_FAVORITE = 0;
	private static final int TAB_LINELIST = 1;
	private static final int TAB_STOP2STOP = 2;
	private static final int TAB_REALTIME = 3;
	private static final int TAB_MORE = 4;

	private class TabChangeListener implements OnClickListener {

		@Override
		public void onClick(View v) {


			// Each click first hides the search icon, mail and back buttons; the branch for the
			// chosen page then shows the ones that page needs.
			searchImgView.setVisibility(View.GONE);
			mailBtn.setVisibility(View.GONE);
			backBtn.setVisibility(View.GONE);
			if (v == favorBtn) {
				myTitleView.setText("我的收藏");

				flipper.setDisplayedChild(TAB_FAVORITE);
				tagFlag = TAB_FAVORITE;

				// The real-time adapter sets hasFavouriteChanged. When it is set, the favourites
				// are reloaded from the database and the flag is cleared, so the reload happens
				// once per change.
				if(mrAdapter.hasFavouriteChanged){
					favorList = myDBOpenHelper.getFavorList();
					mFavorListAdapter.setmData(favorList);
					mFavorListAdapter.notifyDataSetChanged();
					mrAdapter.hasFavouriteChanged = false;
				}
			}

			if (v == searchBtn) {
				if (isSearchResult) {
					myTitleView.setText("搜索结果");
					backBtn.setVisibility(View.VISIBLE);
				}else {
					myTitleView.setText("苏州公交");
					backBtn.setVisibility(View.GONE);
				}
				searchImgView.setVisibility(View.VISIBLE);
				flipper.setDisplayedChild(TAB_LINELIST);
				tagFlag = TAB_LINELIST;
			}
			if (v == stsBtn) {
				myTitleView.setText("公交换乘");
				flipper.setDisplayedChild(TAB_STOP2STOP);
				tagFlag = TAB_STOP2STOP;
				if (!mBusCases.isEmpty()) {
					mailBtn.setVisibility(View.VISIBLE);
				}
			}
			if (v == rtBusBtn) {
				myTitleView.setText("实时查询");
				flipper.setDisplayedChild(TAB_REALTIME);
				tagFlag = TAB_REALTIME;
			}
			if (v == setBtn) {
				myTitleView.setText(R.string.more);
				flipper.setDisplayedChild(TAB_MORE);
				tagFlag = TAB_MORE;
			}

			// Highlights the clicked tab; invalidateSelf forces its background to redraw.
			setButtonAlfa((ImageButton) v);

			v.getBackground().invalidateSelf();
		}
	}

	/**
	 * Makes all five backgrounds transparent and gives each button its plain icon, then gives the
	 * chosen button its "_pre" icon. A button that is not one of the five leaves all of them
	 * plain.
	 */
	private void setButtonAlfa(ImageButton btn) {
		favorBtn.getBackground().setAlpha(0);
		favorBtn.setImageResource(R.drawable.nav_favourite);
		searchBtn.getBackground().setAlpha(0);
		searchBtn.setImageResource(R.drawable.nav_route);
		stsBtn.getBackground().setAlpha(0);
		stsBtn.setImageResource(R.drawable.nav_trasfer);
		rtBusBtn.getBackground().setAlpha(0);
		rtBusBtn.setImageResource(R.drawable.nav_time);
		setBtn.getBackground().setAlpha(0);
		setBtn.setImageResource(R.drawable.nav_setting);

		if (btn == favorBtn) {
			favorBtn.setImageResource(R.drawable.nav_favourite_pre);
		} else if (btn == searchBtn) {
			searchBtn.setImageResource(R.drawable.nav_route_pre);
		} else if (btn == stsBtn) {
			stsBtn.setImageResource(R.drawable.nav_trasfer_pre);
		} else if (btn == rtBusBtn) {
			rtBusBtn.setImageResource(R.drawable.nav_time_pre);
		} else if (btn == setBtn) {
			setBtn.setImageResource(R.drawable.nav_setting_pre);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the search key only works on the line list tab
		if (keyCode == KeyEvent.KEYCODE_SEARCH && tagFlag != TAB_LINELIST) {
			// Returning true consumes the search key, so no search UI opens on the other pages.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Runs only when both trimmed stop names are non-empty and both are found in the stop
	 * database; otherwise nothing is sent and no progress bar appears.
	 */
	private void performHCSearch() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		String src = frStop_ac.getText().toString().trim();
		String des = toStop_ac.getText().toString().trim();
		if (src != null && !src.equals("") && des != null && !des.equals("")) {
			AVAnalytics.onEvent(this, "换乘查询: " + src + "->" + des);
			// Each search starts stsResult afresh, so the shared text carries this search only.
			stsResult = src + " --> " + des + "\n";
			StopLocation startStopLocation = mDatabase
					.getStopLocationByName(src);
			StopLocation desStopLocation = mDatabase
					.getStopLocationByName(des);
			if (startStopLocation != null && desStopLocation != null) {
				MKPlanNode start = new MKPlanNode();
				// GeoPoint takes latitude then longitude in microdegrees, with y used as latitude
				// and x as longitude. A y of "31.5" gives 31500000 and an x of "120.5" gives
				// 120500000; the int cast truncates any fraction.
				start.pt = new GeoPoint(
						(int) (Double.parseDouble(startStopLocation.y) * 1E6),
						(int) (Double.parseDouble(startStopLocation.x) * 1E6));

				MKPlanNode end = new MKPlanNode();
				end.pt = new GeoPoint(
						(int) (Double.parseDouble(desStopLocation.y) * 1E6),
						(int) (Double.parseDouble(desStopLocation.x) * 1E6));

				mMKSearch.setTransitPolicy(3);
				// The search is asynchronous. The plans arrive in
				// MySearchListener.onGetTransitRouteResult, which hides the progress bar shown
				// below.
				mMKSearch.transitSearch("苏州", start, end);
				ch_pb_hint = (ProgressBar) findViewById(R.id.ss_pb_hint);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}

				ch_pb_hint.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Stop codes for the stop give up to two directions, and each line produces one request per
	 * direction. With two codes and three lines that is three entries and six requests.
	 */
	private void performRealTimeSearch() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		String rtStopName = rtStop_name.getText().toString().trim();
		String rtLineName = rtLine_name.getText().toString().trim();
		AVAnalytics.onEvent(this, "实时查询:" + rtStopName + "," + rtLineName);

		if (imm.isActive()) {
			if (getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
		// The list and the not-found hint are cleared before any early return, so the answers from
		// a previous search never remain.
		realtimeList.clear();
		mrAdapter.notifyDataSetChanged();
		tv_hint.setVisibility(View.GONE);

		if (rtStopName == null || "".equals(rtStopName)) {
			return;
		}
		mrAdapter.stopName = rtStopName;
		ArrayList<StopCode> codes = mDatabase.getStopCodeByStop(rtStopName);
		ArrayList<String> lineList = new ArrayList<String>();
		// With no line typed, every line that serves the stop is queried; otherwise only the typed
		// line is queried.
		if (rtLineName == null || "".equals(rtLineName)) {
			lineList = mDatabase.getLineByStop(rtStopName);
		} else {
			lineList.add(rtLineName);
		}

		int codeSize = codes.size();
		// A stop with no codes shows the hint and sends no request, so the progress bar never
		// appears.
		if (codeSize == 0) {
			tv_hint.setVisibility(View.VISIBLE);
			return;
		}

		rt_pb_hint.setVisibility(View.VISIBLE);

		int linecount = lineList.size();
		for (int i = 0; i < linecount; i++) {
			String line = lineList.get(i);
			// Only the first two codes are used: the first is always the first direction, and the
			// second is used only when a second code exists.
			String code1 = codes.get(0).code;
			String direction1 = codes.get(0).direction + "站台";
			String code2 = null, direction2 = null;
			if (codes.size() > 1) {
				code2 = codes.get(1).code;
				direction2 = codes.get(1).direction + "站台";
			}
			requestRealTime(direction1, direction2, code1, code2, line);
		}

	}

	View favorView;

	// the info is listed once every requested direction has answered
	private RtBusInfo requestRealTime(final String direction1,
			final String direction2, String code1, String code2,
			final String line) {
		// One entry per line, shared by both callbacks. Whichever answer arrives last adds it to
		// the list: if the second direction answers first, it only stores result2, and the later
		// first answer sees result2 set and adds the entry. A failure shows a toast and refreshes
		// the list but leaves that entry out.
		final RtBusInfo mRtBusInfo = new RtBusInfo();
		mRtBusInfo.line = line;
		mRtBusInfo.direction1 = direction1;
		mRtBusInfo.direction2 = direction2;
		AsyncHttpClientUtils.get("?code=" + code1 + "&line=" + line,
				null, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(MainActivity.this, responseString,
								Toast.LENGTH_LONG).show();
						postHandler.sendEmptyMessage(0);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// Keeps the text after the first full-width colon. With no colon, indexOf
						// gives -1, so substring(0) keeps the whole response.
						int eIndex = responseString.indexOf("：");
						mRtBusInfo.result1 = responseString
								.substring(eIndex + 1);
						if (mRtBusInfo.result2 != null
								|| mRtBusInfo.direction2 == null) {
							realtimeList.add(mRtBusInfo);
							postHandler.sendEmptyMessage(0);
						}
					}
				});
		// performRealTimeSearch sets code2 and direction2 together, so this request is made only
		// when a stop has a second code.
		if (code2 != null && direction2 != null) {
			AsyncHttpClientUtils.get("?code=" + code2 + "&line="
					+ line, null, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Toast.makeText(MainActivity.this, responseString,
							Toast.LENGTH_LONG).show();
					postHandler.sendEmptyMessage(0);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					int eIndex = responseString.indexOf("：");
					mRtBusInfo.result2 = responseString.substring(eIndex + 1);
					if (mRtBusInfo.result1 != null) {
						realtimeList.add(mRtBusInfo);
						postHandler.sendEmptyMessage(0);
					}
				}
			});
		}
		return mRtBusInfo;
	}

	private Handler postHandler;

	@Override
	public boolean onSearchRequested() {
		// Opens the system search UI with no initial query and no app data.
		startSearch(null, false, null, false);
		return true;
	}

	@Override
	protected void onPause() {
		// The map manager is stopped here, restarted in onResume and destroyed in onDestroy, so
		// its state follows the activity's lifecycle.
		if (mBMapManager != null) {
			mBMapManager.stop();
		}
		super.onPause();
		MobclickAgent.onPause(this);
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		if (mBMapManager != null) {
			mBMapManager.start();
		}
		super.onResume();
		MobclickAgent.onResume(this);
		AVAnalytics.onResume(this);
	}

	@Override
	protected void onDestroy() {
		if (mBMapManager != null) {
			mBMapManager.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Returns the installed versionName, or null when the package lookup fails.
	 */
	private String getPackageVersionName() {
		String versionName = null;
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private class SearchImageListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// The title-bar search icon acts only on the line list page.
			if (tagFlag == TAB_LINELIST) {
				onSearchRequested();
			}
		}

	}

	/**
	 * Maps each operator name to its bus icon. The double-brace initializer makes an anonymous
	 * HashMap subclass, which is why it declares a serialVersionUID.
	 */
	public static Map<String, Integer> gjgsMap = new HashMap<String, Integer>() {

		private static final long serialVersionUID = 1L;

		{
			put(GJGS_SQ, R.drawable.icon_bus_sgj);
			put(GJGS_WZ, R.drawable.icon_bus_wzgj);
			put(GJGS_XCQ, R.drawable.icon_bus_xcgj);
			put(GJGS_XQ, R.drawable.icon_bus_xqgj);
			put(GJGS_YQ, R.drawable.icon_bus_yqgj);
		}
	};

	/**
	 * Only transit results are used; the other search callbacks do nothing.
	 */
	public class MySearchListener implements MKSearchListener {
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int error) {
			ch_pb_hint.setVisibility(View.GONE);
			if (result != null) {
				mBusCases.clear();
				int resultNum = result.getNumPlan();
				// The plan count becomes the page title and the mail subject, and is also appended
				// to stsResult.
				String hc_case_title = "共有" + resultNum + "个换乘方案";
				caseTitle.setText(hc_case_title);
				stsResult += hc_case_title + "\n";

				for (int i = 0; i < resultNum; i++) {
					BusCase mBusCase = new BusCase();
					mBusCase.caseTitle = "方案" + (i + 1);
					stsResult += "方案" + (i + 1) + "\n";

					MKTransitRoutePlan routePlan = result.getPlan(i);
					String lineInfo = "";
					int lineNum = routePlan.getNumLines();
					int lineIdx = 0;

					ArrayList<CaseItem> caseItems = new ArrayList<CaseItem>();
					CaseItem mItem = new CaseItem();

					// The first line of a plan is always written as a "乘坐" step numbered "1";
					// later lines become "换乘" steps numbered j + 1. Each title is cut before its
					// first "(", so "X(Y)" becomes "X".
					MKLine mkLine = routePlan.getLine(lineIdx);
					String title = mkLine.getTitle();
					lineInfo += "乘坐" + title.substring(0, title.indexOf("("));
					MKPoiInfo mkOnPoiInfo = mkLine.getGetOnStop();
					MKPoiInfo mkOffPoiInfo = mkLine.getGetOffStop();
					lineInfo += "从" + mkOnPoiInfo.name + "上车，在"
							+ mkOffPoiInfo.name + "下车";

					mItem.no = "1";
					mItem.content = lineInfo;
					mItem.count = mkLine.getNumViaStops();
					caseItems.add(mItem);

					if (lineNum > 0) {
						for (int j = lineIdx + 1; j < lineNum; j++) {
							lineInfo = "";
							CaseItem item = new CaseItem();

							mkLine = routePlan.getLine(j);
							title = mkLine.getTitle();
							lineInfo += "换乘" + title.substring(0, title.indexOf("("));
							mkOnPoiInfo = mkLine.getGetOnStop();
							mkOffPoiInfo = mkLine.getGetOffStop();
							lineInfo += "从" + mkOnPoiInfo.name + "上车，在"
									+ mkOffPoiInfo.name + "下车";

							item.no = String.valueOf(j + 1);
							item.content = lineInfo;
							item.count = mkLine.getNumViaStops();
							caseItems.add(item);
						}

						// caseList is assigned only inside the lineNum > 0 branch.
						mBusCase.caseList = caseItems;
					}
					// Every step of the plan, including the first, is appended to the shared text.
					for (CaseItem caseItem : caseItems) {
						stsResult += caseItem.content + "\n";
					}
					mBusCases.add(mBusCase);
				}
				mcAdapter.setmData(mBusCases);
				mcAdapter.notifyDataSetChanged();
				// The mail button shows only when there are plans to share; invalidateSelf redraws
				// its background.
				if (!mBusCases.isEmpty()) {
					mailBtn.setVisibility(View.VISIBLE);
				} else {
					mailBtn.setVisibility(View.INVISIBLE);
				}
				mailBtn.getBackground().invalidateSelf();
			} else {
				// With no result, the earlier plans are dropped and a red hint view is added beside
				// the list, once, as its empty view.
				mBusCases.clear();
				mcAdapter.notifyDataSetChanged();
				caseTitle.setText("");
				mailBtn.setVisibility(View.INVISIBLE);
				if (ssListView.getEmptyView() != null) {
					return;
				}
				TextView t = new TextView(MainActivity.this);
				t.setText("暂无换乘方案");
				t.setTextColor(Color.RED);
				t.setGravity(Gravity.CENTER);
				// The hint is added to the list's parent with full-size layout parameters.
				// setEmptyView then makes the list show it in place of the rows whenever the
				// adapter is empty.
				ViewParent vp = ssListView.getParent();
				((ViewGroup) vp).addView(t, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				ssListView.setEmptyView(t);
			}
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

		}

		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {

		}
	}
}
