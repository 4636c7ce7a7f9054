/*
 * Shows the counted detail rows of one order as fetched from the server: with a submit time in the
 * intent it shows that batch, otherwise the summary for the whole order. setMyContentView reads
 * the intent, sets the title, binds the still-empty list and then posts the detail request. The
 * success handler fills the list with the rows it receives.
 */
package com.neusoft.kz.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.neusoft.kz.MainViewActivity;
import com.neusoft.kz.R;
import com.neusoft.kz.adapter.PandianInfoAdapter;
import com.neusoft.kz.bean.ProductBean;
import com.neusoft.kz.net.GxMoblieClient;
import com.neusoft.kz.response.HistoryResponse;
import com.neusoft.kz.response.TorderResponse;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.ToastUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class PandianInfoActivity extends MainViewActivity {

	private ListView mlist;
	private PandianInfoAdapter pAdapter;
	private ArrayList<ProductBean> pbs;
	private TorderResponse tr;
	/**
	 * Submit time taken from INTENT_NAME. It is null when the intent lacks that extra, as when
	 * PandianActivity opens this screen, and then the summary title is chosen and SUBMIT_TIME is
	 * left out.
	 */
	private String time;

	@Override
	public void setMyContentView(Bundle savedInstanceState) {

		setContentView(R.layout.activity_pandian_info_view);
		// Must run before the title is chosen, because it sets time.
		initData();
		ActionBar bar = getActionBar();
		if (time != null) {
			bar.setTitle("批次详细");
		} else {
			bar.setTitle("汇总详细");
		}
		bar.setDisplayHomeAsUpEnabled(true);
		initView();
		// The request is sent once, on creation; this screen has no refresh action.
		sdyanzheng(tr.getOrderId(), tr.getUserId());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void initData() {

		tr = (TorderResponse) getIntent().getSerializableExtra(
				Contants.INTENT_DATA);
		time = getIntent().getStringExtra(Contants.INTENT_NAME);
		pbs = new ArrayList<ProductBean>();
		pAdapter = new PandianInfoAdapter(this, pbs);
	}

	private void initView() {

		mlist = (ListView) findViewById(R.id.listView);
		mlist.setAdapter(pAdapter);
	}

	@Override
	public void onClick(View v) {

	}

	public void sdyanzheng(String orderId, String userId) {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, orderId);
		params.put(Contants.USERID, userId);
		if (time != null) {
			params.put(Contants.SUBMIT_TIME, time);
		}
		GxMoblieClient.getIntance(this).post(Contants.DETAIL_URL, params,
				scanOrder, this);
	}

	ResponseHandlerInterface scanOrder = new BaseJsonHttpResponseHandler<HistoryResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, HistoryResponse arg4) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", PandianInfoActivity.this);
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				HistoryResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// The received rows replace the list rather than being merged into it.
					pbs.clear();
					pbs.addAll(response.getOrderDetail());
					pAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.showToast("暂无数据！", PandianInfoActivity.this);
				}
			} else {
				ToastUtil.showToast("暂无数据！", PandianInfoActivity.this);
			}
		}

		@Override
		protected HistoryResponse parseResponse(String rawJsonData, boolean arg1)
				throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawJsonData, new TypeToken<HistoryResponse>() {
			}.getType());
		}
	};
}
