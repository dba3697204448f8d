/*
 * Shows a user's activity in three tabs (check-ins, place remarks and goods remarks) as one paged
 * ListView. A tab click clears the list and footer, then fetchData sends a request for that tab
 * starting at the current list size. Each MyCallback takes a number from tidCount, and only the
 * newest one forwards its result to mHandler on the main thread. mHandler builds the list and
 * adapter from the first page and appends later pages, showing a load-more footer while the server
 * reports more. Tapping the footer fetches the next page; tapping a row fills in user fields and
 * opens that tab's detail screen.
 */
package com.ralvitor.maapin.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.CheckinInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PoiRemarkInfo;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.http.info.UserCheckinsInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.params.GetCheckinListParam;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.goods.GoodsRemarkReplyListAct;
import com.ralvitor.maapin.search.CheckinDetialAct;
import com.ralvitor.maapin.search.CommentReplyAct;
import com.ralvitor.util.TimeStringUtil;
import com.ralvitor.widget.StarGradeView;
import com.ralvitor.widget.ViewUtil;

public class MyFeetAct extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView listView;
	private UserInfo user;
	/**
	 * View id of the selected tab. It stays 0 until the first click, so the programmatic click in
	 * onCreate always passes the check in onClick.
	 */
	private int current;
	/**
	 * Count of requests issued. The callback whose tid equals it is the newest, and only that one
	 * delivers.
	 */
	private int tidCount;
	/**
	 * Load-more footer. It is attached only while the last page reported hasMore, and it is null
	 * otherwise.
	 */
	private View footView;
	/**
	 * Rows loaded so far for the current tab. Null means the first page has not arrived, which
	 * mHandler uses to pick between creating and appending.
	 */
	private BaseListInfo list;
	private BaseAdapter adapter;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_foot);
		listView=(ListView)findViewById(R.id.list);
		findViewById(R.id.tab_1).setOnClickListener(this);
		findViewById(R.id.tab_2).setOnClickListener(this);
		findViewById(R.id.tab_3).setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// The user whose activity is shown comes from the "user" extra, or falls back to the
		// logged-in application user.
		user=(UserInfo)getIntent().getSerializableExtra("user");
		if(user==null){
			user=MPApplication.user;
		}
		// Runs onClick with current still 0, which selects tab_1 and loads its first page.
		findViewById(R.id.tab_1).performClick();
	}
    


	public void onClick(View v) {
		// Clicking the tab that is already selected does nothing, so no duplicate first-page
		// request is sent.
		if(current!=v.getId()){
			current=v.getId();
			changeImages(v);
			// Clearing list makes getCount return 0, and the notify below empties the visible rows
			// before the new tab's data arrives.
			list=null;
			if(footView!=null){
				listView.removeFooterView(footView);
				footView=null;
			}
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			fetchData();
		}

	}
	private void fetchData() {
		// The paging offset is the number of rows already held. After 20 rows the next request
		// asks from start 20; after a tab switch it is 0.
		int s=0;
		if(list!=null){
			s=list.size();
		}
		IHttpTask task = null;
		switch (current) {
		// Tab 1 sends a typed parameter object. Tabs 2 and 3 send a string array holding the
		// offset first, then the user id.
		case R.id.tab_1:
			task = HttpTaskFactory.getFactory().createTask(4119);
			GetCheckinListParam params = new GetCheckinListParam();
			params.user_id = user.userid;
			params.start = s;
			task.setParams(params);
			break;
		case R.id.tab_2:
			task = HttpTaskFactory.getFactory().createTask(4162);
			task.setParams(new String[] { s + "", user.userid });
			break;
		case R.id.tab_3:
			task = HttpTaskFactory.getFactory().createTask(4163);
			task.setParams(new String[] { s + "", user.userid });
			break;

		}
		// The task stays null when current matches no tab, and then nothing is sent.
		if (task != null) {
			// Creating MyCallback bumps tidCount, so any earlier request still in flight is
			// ignored when it returns.
			HttpTaskFactory.getFactory().sendRequest(
					new SingleTaskHttp(new MyCallback()), task);
		}

	}
	
	private void changeImages(View v) {
		int id = v.getId();
		findViewById(R.id.tab_1).setBackgroundResource(R.drawable.leftbtn_nor);
		findViewById(R.id.tab_2).setBackgroundResource(R.drawable.midbtn_nor);
		findViewById(R.id.tab_3).setBackgroundResource(R.drawable.midbtn_nor);
		if (id == R.id.tab_1) {
			v.setBackgroundResource(R.drawable.leftbtn_pressed);
		} else if (id == R.id.tab_3) {
			v.setBackgroundResource(R.drawable.rightbtn_pressed);
		} else {
			v.setBackgroundResource(R.drawable.midbtn_pressed);
		}
	}

	private class MyAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

		public int getCount() {
			// The row count follows list directly. With list null, as after a tab switch, the
			// adapter shows no rows.
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.my_foot_item, parent, false);
			}
			String name ="";
			String info="";
			String time="";
			String relay="";
			// The row type depends on the selected tab: CheckinInfo for tab 1, PoiRemarkInfo for
			// the others. The comment_grade visibility is set in every branch because row views
			// are recycled across tabs.
			if (current == R.id.tab_1) {
				CheckinInfo ck = (CheckinInfo)list.get(position);
				name ="@"+ck.poi_name;
				info=ck.info;
				time=TimeStringUtil.getTimeString(ck.created_at);
				relay="回复："+ck.reply_counts;
				view.findViewById(R.id.comment_grade).setVisibility(View.GONE);
			}else if (current == R.id.tab_2) {
				PoiRemarkInfo pr = (PoiRemarkInfo)list.get(position);
				name ="@"+pr.poi_name;
				info=pr.info;
				time=TimeStringUtil.getTimeString(pr.created_at);
				relay="回复："+pr.reply_counts;
				view.findViewById(R.id.comment_grade).setVisibility(View.VISIBLE);
		        ((StarGradeView)view.findViewById(R.id.comment_grade)).setGrade(getGrade(pr.kpi_level));	
			}else{
				// Goods remarks show goods_name where place remarks show poi_name.
				PoiRemarkInfo pr = (PoiRemarkInfo)list.get(position);
				view.findViewById(R.id.comment_grade).setVisibility(View.GONE);
				name ="@"+pr.goods_name;
				info=pr.info;
				time=TimeStringUtil.getTimeString(pr.created_at);
				relay="回复："+pr.reply_counts;
			}
			
			((TextView)view.findViewById(R.id.name)).setText(name);
			((TextView)view.findViewById(R.id.time)).setText(time);
			((TextView)view.findViewById(R.id.info)).setText(info);
			((TextView)view.findViewById(R.id.relay_count)).setText(relay);
			return view;
		}
	}
	
	/**
	 * Turns kpi_level into a star grade by integer division by 10, so "45" gives 4. Null or
	 * non-numeric input throws inside the try and yields 0.
	 */
	private int getGrade(String kpiLevel) {
		int g = 0;
		try {
			g = Integer.parseInt(kpiLevel) / 10;
		} catch (Exception e) {
		}
		return g;
	}

	// Only the most recently issued request delivers its result
	private class MyCallback implements IDataCallback {
		/**
		 * The field initializer runs when the callback is constructed, so each new callback takes
		 * the next number.
		 */
		private int tid = ++tidCount;

		public void onError(String reason) {
			if (tid == tidCount) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, reason));
			}
		}

		public void onGetData(Object data) {
			if (tid == tidCount) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_OK, data));
			}
		}
	}


	private static final int MSG_OK = 0;
	private static final int MSG_ERROR = 1;
	private static final int ADD_OK = 3;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_OK) {
				// Check-in responses arrive wrapped in UserCheckinsInfo and are unwrapped to their
				// check_ins list, so everything below handles BaseListInfo alike. A null inner
				// list drops the message.
				Class cls = msg.obj.getClass();
			
				if (UserCheckinsInfo.class == cls) {
					msg.obj = (((UserCheckinsInfo) msg.obj).check_ins);
					if(msg.obj==null){
						return;
					}
				}
				// On the first page the footer is added before setAdapter, which older ListView
				// versions require for footers to show.
				if(list==null){
					list = (BaseListInfo) msg.obj;
					adapter=new MyAdapter();
					if(list.hasMore){
						footView = ViewUtil.getFooterView(MyFeetAct.this);
						listView.addFooterView(footView);
					}
					listView.setAdapter(adapter);
				}else{
					// Later pages are appended, and the footer is dropped once the server reports
					// no more pages.
					list.addAll(msg.obj);
					if(footView!=null&&!list.hasMore){
						listView.removeFooterView(footView);
						footView=null;
					}
					adapter.notifyDataSetChanged();
				}
			} else if(msg.what == MSG_ERROR){
				Toast.makeText(getApplicationContext(), msg.obj + "",
						Toast.LENGTH_SHORT).show();
			} else if(msg.what == ADD_OK){
			
				// ADD_OK carries an Object array: the toast text at index 0 and the item to remove
				// from the list at index 1.
				Object ob[] = (Object[]) msg.obj;
				Toast.makeText(getApplicationContext(), ob[0] + "",
						Toast.LENGTH_SHORT).show();
				if(list!=null){
					list.remove(ob[1]);
					adapter.notifyDataSetChanged();
				}
			}

		}

	};
	 protected void onDestroy() {
		    super.onDestroy();
		    // Resets the request counter when the screen is destroyed.
		    tidCount=0;
		   
		  };

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer is the only row past the adapter's count, so a position at or beyond it means
		// load more.
		if(position>=adapter.getCount()){
			fetchData();
		}else{
			if (current == R.id.tab_1) {
				Intent it=new Intent(MyFeetAct.this,CheckinDetialAct.class);
				CheckinInfo ci=(CheckinInfo)list.get(position);
				// The row object is changed in place to carry the shown user's image, name and id
				// before it is passed as a serializable extra.
				ci.user_image_url=user.image;
				ci.user_name=user.getName();
				ci.user_id=user.userid;
				it.putExtra("check_in", ci);
				startActivity(it);			
			}else if (current == R.id.tab_2){
				Intent it=new Intent(MyFeetAct.this,CommentReplyAct.class);
				PoiRemarkInfo item=(PoiRemarkInfo)list.get(position);
				item.user_id = user.userid;
				item.user_image_url=user.image;
				item.user_name=user.username;
				it.putExtra("remark", item);
				startActivity(it);
			}else if(current == R.id.tab_3){
				Intent it=new Intent(MyFeetAct.this,GoodsRemarkReplyListAct.class);
				PoiRemarkInfo item=(PoiRemarkInfo)list.get(position);
				// The goods reply screen takes a RemarkInfo and a GoodInfo, so both are built here
				// from fields of the row.
				RemarkInfo remark = new RemarkInfo();
					remark.id = item.id;
					remark.img = item.image_url; 
					remark.info = item.info;
					remark.user = user;
					remark.createdAt = item.created_at;
					remark.replyNum = item.reply_counts;
				GoodInfo good = new GoodInfo();
					good.id = item.goods_id;
					good.name = item.goods_name;
				
				it.putExtra("remark", remark);
				it.putExtra("good", good);
				startActivity(it);
			}
		}
		
	}

}
