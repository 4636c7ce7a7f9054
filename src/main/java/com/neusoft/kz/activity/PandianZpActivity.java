/*
 * Shows one order passed in through the intent and lets the user request its follow-up data from
 * the server. setMyContentView copies fields of cr into the labels and greys out one of the two
 * action buttons depending on cr's flag. Either action button calls pandian_data, which posts the
 * order id and user id. The shared pandiandata handler parses the reply with Gson. On success it
 * opens the next screen, chosen by the flag in the reply; on an error code it shows a toast or a
 * dialog.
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

public class PandianZpActivity extends MainViewActivity {
	/**
	 * Order handed over by the caller under Contants.INTENT_DATA; it must be present, since
	 * setMyContentView reads it straight away and onClick reads it again later.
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
	private TextView tt1;
	private TextView tt2;
	private TextView tt3;

	/**
	 * Runs as MainViewActivity's content-setup hook: inflates the layout, reads cr, wires
	 * listeners and fills every label from cr.
	 */
	@Override
	public void setMyContentView(Bundle bundle) {
		setContentView(R.layout.activity_pandianzp_view);
		cr = (ConfirmOrderResponse) getIntent().getSerializableExtra(
				Contants.INTENT_DATA);
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(R.string.xinx);
		// All three buttons go to this activity's onClick, which dispatches on the view id.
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
		// Sub-order 0 shows the whole-order label; any other value is formatted into the cishu
		// string, e.g. sub-order 3 is inserted into that template.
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
		// The operator name comes from DataManager, not from the order.
		tv1.setText(DataManager.getIntance(this).getUsername());
		tv2.setText(cr.getOrderId());
		tv5.setText(String.valueOf(cr.getSkuAmount()));
		tv6.setText(String.valueOf(cr.getAmount()));
		tv7.setText(cr.getCreater());
		// Flag 1 or 2 disables fu_p and flag 7 disables zheng_p; any other flag leaves tv8 empty
		// and both buttons live. This must follow the setOnClickListener calls above, because
		// setting a click listener makes a view clickable again.
		switch (cr.getFlag()) {
		case 1:
			tv8.setText(R.string.dt_pd);
			findViewById(R.id.fu_p).setClickable(false);
			findViewById(R.id.fu_p).setBackgroundColor(
					getResources().getColor(R.color.gay_color));
			break;
		case 2:
			tv8.setText(R.string.zk_pd);
			findViewById(R.id.fu_p).setClickable(false);
			findViewById(R.id.fu_p).setBackgroundColor(
					getResources().getColor(R.color.gay_color));
			break;
		case 7:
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
	 * The action-bar up arrow closes the screen just like the cancel button.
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
	 * Both action buttons send the same request; the next screen is picked from the flag in the
	 * server reply, not from which button was pressed.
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
	 * Posts ORDERID and USERID to QUERY_URL; the result arrives later in pandiandata, so nothing
	 * here waits for it.
	 */
	public void pandian_data(String OrderId, String UserId) {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, OrderId);
		params.put(Contants.USERID, UserId);
		GxMoblieClient.getIntance(this).post(Contants.QUERY_URL, params,
				pandiandata, this);
	}

	/**
	 * One handler instance serves every request from this screen; onStart shows a loading
	 * indicator and both onFailure and onSuccess dismiss it.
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
			ToastUtil.showToast("网络异常！", PandianZpActivity.this);
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				TorderResponse response) {
			// Dismissed before any branching so the indicator closes for every code, including
			// codes matched by no branch below, which show nothing.
			dismissDialog();
			
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// Flags 1 and 7 open PandianActivity and flag 2 opens PandianSeActivity, each
					// carrying the whole reply; finish() removes this screen so back does not
					// return to it. Any other flag leaves this screen open with no message.
					switch (response.getFlag()) {
					case 1:
					case 7:
						Intent intent = new Intent(PandianZpActivity.this, PandianActivity.class);
						intent.putExtra(Contants.INTENT_DATA, response);
						startActivity(intent);
						finish();
						break;
					case 2:
						Intent intent2 = new Intent(PandianZpActivity.this, PandianSeActivity.class);
						intent2.putExtra(Contants.INTENT_DATA, response);
						startActivity(intent2);
						finish();
						break;
					}
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", PandianZpActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！",
							PandianZpActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", PandianZpActivity.this);
				}else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR4)){
					// Unlike the toasts above, ERROR4 and ERROR11 put the server message into a
					// dialog the user must acknowledge.
					showErrorDialog(String.format(getString(R.string.dz_error), response.getMessage()));
				}
				else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR11)){
					showErrorDialog("以下sku:"+response.getMessage()+"已删除,不能入库");
				}
			}
		}

		@Override
		protected TorderResponse parseResponse(String responseString,
				boolean isFailure) throws Throwable {
			// The library calls this for both success and failure bodies; isFailure is ignored, so
			// both are parsed the same way into TorderResponse.
			Gson gson = new Gson();
			return gson.fromJson(responseString,
					new TypeToken<TorderResponse>() {
					}.getType());
		}

	};
	/**
	 * Modal notice: setCancelable(false) stops the back key from closing it, so the confirm
	 * button, whose listener does nothing more, is the only way out.
	 */
	public void showErrorDialog(String error) {
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage(error)
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {	
			@Override
			public void onCancel(DialogInterface arg0) {
			}
		})
		.setCancelable(false)
		.create()
		.show();
	}
}
