/*
 * Shows the records of one order, passed in by the caller, as a list that is filled from the
 * server. On creation it reads the order from the intent and builds an adapter over an empty list.
 * It then sets up the action bar and the list, and posts the order and user ids. The response
 * handler refills that same list in place and refreshes the adapter. Tapping a row opens
 * PandianInfoActivity with the same order object and that row's submit time.
 */
package com.neusoft.kz.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.neusoft.kz.MainViewActivity;
import com.neusoft.kz.R;
import com.neusoft.kz.adapter.HistoryInfoAdapter;
import com.neusoft.kz.bean.OrderInfo;
import com.neusoft.kz.net.GxMoblieClient;
import com.neusoft.kz.response.DoneListResponse;
import com.neusoft.kz.response.TorderResponse;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.ToastUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class HistoryListActivity extends MainViewActivity {
	/**
	 * Order handed in by the caller; its ids drive the request, and it is forwarded unchanged to
	 * the detail screen on each row tap.
	 */
	private TorderResponse	torderResponse;
	/**
	 * Backing list shared with pAdapter; it is cleared and refilled in place, so the adapter picks
	 * up new rows without being rebuilt.
	 */
	private ArrayList<OrderInfo> orderInfoList;
	private HistoryInfoAdapter pAdapter;
	private ListView mlist;
	
	
	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_histroy_view);
		// initData must run before initView, because it creates pAdapter, which initView binds to
		// the list. It also sets torderResponse, which the request below reads.
		initData();
		 ActionBar bar = getActionBar();
	        bar.setTitle(R.string.y_pandian);
	        bar.setDisplayHomeAsUpEnabled(true);
	        initView();
	        //进来发请求
	         sdyanzheng(torderResponse.getOrderId(),torderResponse.getUserId());
	}



	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow enabled on the action bar just closes this screen.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void initData() {
		// The caller must supply this extra, since setMyContentView reads its ids right after this
		// call.
		this.torderResponse = (TorderResponse)this.getIntent().getSerializableExtra(Contants.INTENT_DATA);
		getIntent().getStringExtra(Contants.INTENT_NAME);
		
		orderInfoList=new ArrayList<OrderInfo>();
		
		
		pAdapter=new HistoryInfoAdapter(this, orderInfoList);
	}
	
	private void initView() {
		mlist = (ListView) findViewById(R.id.listView);
		mlist.setAdapter(pAdapter);
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The position indexes orderInfoList directly, which holds because the adapter was
				// built over this same list.
				String submitTime=orderInfoList.get(position).getSubmitTime();
				Intent intent = new Intent(HistoryListActivity.this,PandianInfoActivity.class);
				intent.putExtra(Contants.INTENT_DATA, torderResponse);
				intent.putExtra(Contants.INTENT_NAME, submitTime);
				startActivity(intent);
				
			}
		});
	}
	
	
	
	//根据orderid请求盘点详情
	public  void sdyanzheng(String orderid,String userid) {
		// 得到定制的client对象
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID,orderid);
		params.put(Contants.USERID,userid);		
		GxMoblieClient.getIntance(this).post(Contants.DETAIL_LIST_URL, params,scanOrder,this);
	}
	/**
	 * onStart shows the loading dialog, and parseResponse turns the body into a DoneListResponse
	 * with Gson. Then exactly one of onSuccess or onFailure dismisses the dialog.
	 */
	ResponseHandlerInterface scanOrder = new BaseJsonHttpResponseHandler<DoneListResponse>() {
	    @Override
	    public void onStart() {
	    	onLoading("");
	    }
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, DoneListResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", HistoryListActivity.this);
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawResponse, DoneListResponse response) {
			dismissDialog();
			// A null body and a non-OK code both show the same toast and leave the current rows
			// untouched.
			if(null!=response){
				if(response.getCode().equalsIgnoreCase(Contants.RESULT_OK)){					
					// Clearing before adding replaces the rows rather than appending, so a
					// repeated request does not duplicate entries.
					orderInfoList.clear();
					orderInfoList.addAll(response.getOrderInfoList());
					pAdapter.notifyDataSetChanged();							
				}else{
					ToastUtil.showToast("暂无数据！", HistoryListActivity.this);
				}
			}else{
				ToastUtil.showToast("暂无数据！", HistoryListActivity.this);
			}
		}
		@Override
		protected DoneListResponse parseResponse(String rawData, boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawData, new TypeToken<DoneListResponse>() {}.getType());
		}
	};
}
