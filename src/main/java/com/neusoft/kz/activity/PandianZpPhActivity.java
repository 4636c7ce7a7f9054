/*
 * Shows an order passed in through the intent, including its customer name, and requests that
 * order's follow-up data from the server. setMyContentView fills the labels from cr and greys out
 * one action button when cr's flag is 15, 16 or 17. Either action button calls pandian_data, which
 * posts the order and user ids. The pandiandata handler parses the reply with Gson, then either
 * opens PandianPhActivity or PandianPhSeActivity according to the reply's flag, or reports the
 * error code. Its layout and request are the same as PandianZpActivity; it differs in the flag
 * values, the targets and tv10.
 */
package com.neusoft.kz.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.neusoft.kz.MainViewActivity;
import com.neusoft.kz.R;
import com.neusoft.kz.net.GxMoblieClient;
import com.neusoft.kz.response.ConfirmOrderResponse;
import com.neusoft.kz.response.TorderResponse;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.DataManager;
import com.neusoft.kz.utils.ToastUtil;

import org.apache.http.Header;

public class PandianZpPhActivity extends MainViewActivity {
	/**
	 * Order received under Contants.INTENT_DATA; read immediately in setMyContentView and again on
	 * every button press, so the caller must always supply it.
	 */
	private ConfirmOrderResponse cr;
	private TextView tv1;
	private TextView tv2;// 单号
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;// sku种类数
	private TextView tv6;// sku总数量
	private TextView tv7;
	private TextView tv8;// 单据状态
	private TextView tv9;// 拆分
	private TextView tv10;// 客户名称
	private TextView tt1;
	private TextView tt2;
	private TextView tt3;

	/**
	 * Content-setup hook from MainViewActivity: inflates the shared layout, reads cr, registers
	 * listeners and writes each field of cr into its label.
	 */
	@Override
	public void setMyContentView(Bundle bundle) {
		setContentView(R.layout.activity_pandianzp_view);
		cr = (ConfirmOrderResponse) getIntent().getSerializableExtra(
				Contants.INTENT_DATA);
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(R.string.xinx);
		// Each button reports to onClick in this class, which branches on the view id.
		findViewById(R.id.cancel_).setOnClickListener(this);
		findViewById(R.id.zheng_p).setOnClickListener(this);
		findViewById(R.id.fu_p).setOnClickListener(this);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);
		tv6 = (TextView) findViewById(R.id.tv6);
		tv7 = (TextView) findViewById(R.id.tv7);
		tv8 = (TextView) findViewById(R.id.tv8);
		tt1 = (TextView) findViewById(R.id.tt1);
		tt2 = (TextView) findViewById(R.id.tt2);
		tt3 = (TextView) findViewById(R.id.tt3);
		tv9 = (TextView) findViewById(R.id.tv9);
		// tv10 must exist in activity_pandianzp_view; this screen uses it for the customer name.
		tv10 = (TextView) findViewById(R.id.tv10);
		// A sub-order id of 0 shows the whole-order text; otherwise the id is formatted into
		// cishu, e.g. sub-order 2 goes into that template.
		if (cr.getSubOrderId() == 0) {
			tv9.setText(getString(R.string.zhengp));
		} else {
			tv9.setText(String.format(getString(R.string.cishu),
					cr.getSubOrderId()));
		}
		tt1.setText(R.string.pandd);
		tt2.setText(R.string.pa_rq);
		tt3.setText(R.string.pack);
		tv3.setText(cr.getOrderDate());
		tv4.setText(cr.getInStorage());
		// The operator label is filled from DataManager rather than from the order.
		tv1.setText(DataManager.getIntance(this).getUsername());
		tv2.setText(cr.getOrderId());
		tv5.setText(String.valueOf(cr.getSkuAmount()));
		tv6.setText(String.valueOf(cr.getAmount()));
		tv7.setText(cr.getCreater());
		tv10.setText(cr.getCustomerName());
		// Flag 15 or 16 disables fu_p and 17 disables zheng_p; any other value leaves tv8 blank
		// and both buttons active. The ordering matters: setOnClickListener above re-enables
		// clicking, so disabling must come afterwards.
		switch (cr.getFlag()) {
		case 15:
			tv8.setText(R.string.dt_pd);
			findViewById(R.id.fu_p).setClickable(false);
			findViewById(R.id.fu_p).setBackgroundColor(
					getResources().getColor(R.color.gay_color));
			break;
		case 16:
			tv8.setText(R.string.zk_pd);
			findViewById(R.id.fu_p).setClickable(false);
			findViewById(R.id.fu_p).setBackgroundColor(
					getResources().getColor(R.color.gay_color));
			break;
		case 17:
			tv8.setText(R.string.chong_p);
			findViewById(R.id.zheng_p).setClickable(false);
			findViewById(R.id.zheng_p).setBackgroundColor(
					getResources().getColor(R.color.gay_color));
			break;
		default:
			break;
		}
	}

	/**
	 * Up navigation in the action bar simply closes this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	};

	/**
	 * zheng_p and fu_p send an identical request; the reply's flag, not the button, chooses where
	 * the user goes next.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_:

			finish();
			break;
		case R.id.zheng_p:
			pandian_data(cr.getOrderId(), cr.getUserId());
			break;
		case R.id.fu_p:
			pandian_data(cr.getOrderId(), cr.getUserId());
			break;

		default:
			break;
		}
	}

	/**
	 * Sends ORDERID and USERID to QUERY_URL; the outcome is delivered asynchronously to
	 * pandiandata.
	 */
	public void pandian_data(String OrderId, String UserId) {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, OrderId);
		params.put(Contants.USERID, UserId);
		GxMoblieClient.getIntance(this).post(Contants.QUERY_URL, params,
				pandiandata, this);
	}

	/**
	 * Shared by all requests from this screen: onStart shows the loading indicator and each
	 * completion path hides it again.
	 */
	ResponseHandlerInterface pandiandata = new BaseJsonHttpResponseHandler<TorderResponse>() {
		@Override
		public void onStart() {
			onLoading("");
		};

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, TorderResponse arg4) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", PandianZpPhActivity.this);
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				TorderResponse response) {
			// Hidden first so the indicator disappears on every outcome, even for a code none of
			// the branches below handles.
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// Flags 15 and 17 go to PandianPhActivity and 16 to PandianPhSeActivity,
					// passing the full reply; finish() drops this screen from the back stack. A
					// reply with any other flag keeps the user here with no feedback.
					switch (response.getFlag()) {
					case 15:
					case 17:
						Intent intent = new Intent(PandianZpPhActivity.this,
								PandianPhActivity.class);
						intent.putExtra(Contants.INTENT_DATA, response);
						startActivity(intent);
						finish();
						break;
					case 16:
						Intent intent2 = new Intent(PandianZpPhActivity.this,
								PandianPhSeActivity.class);
						intent2.putExtra(Contants.INTENT_DATA, response);
						startActivity(intent2);
						finish();
						break;
					}
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", PandianZpPhActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！",
							PandianZpPhActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", PandianZpPhActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR4)) {
					// ERROR4 and ERROR11 use a dialog rather than a toast so the server's message
					// stays visible until it is confirmed.
					showErrorDialog(String.format(
							getString(R.string.dz_error), response.getMessage()));
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR11)) {
					showErrorDialog("以下sku:" + response.getMessage() + "已删除,不能入库");
				}
			}
		}

		@Override
		protected TorderResponse parseResponse(String responseString,
				boolean isFailure) throws Throwable {
			// Invoked for success and failure bodies alike; isFailure is not consulted, so both
			// are deserialised into TorderResponse the same way.
			Gson gson = new Gson();
			return gson.fromJson(responseString,
					new TypeToken<TorderResponse>() {
					}.getType());
		}

	};

	/**
	 * Shows a modal notice; because it cannot be cancelled with back, the no-op confirm button is
	 * the user's only way to close it.
	 */
	public void showErrorDialog(String error) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(error)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
					}
				}).setCancelable(false).create().show();
	}
}
