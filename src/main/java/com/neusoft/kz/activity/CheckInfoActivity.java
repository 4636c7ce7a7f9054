/*
 * Shows the order carried in the launching intent as a read-only confirmation screen and, on
 * confirm, asks the server for that order's scan data before opening the matching scan screen.
 * setMyContentView unpacks the ConfirmOrderResponse into cr and fills the captions and values
 * according to its flag. onClick sends cr's order and user ids through sdyanzheng, and the
 * scanOrder handler parses the reply with Gson. On a success code the parsed TorderResponse goes
 * to a screen chosen by the reply's own flag, and this screen closes. The requestKey field is
 * written by sdyanzheng and read by each handler callback to tag its log lines.
 */
package com.neusoft.kz.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class CheckInfoActivity extends MainViewActivity {

	/**
	 * Order summary from the previous screen, read both here and on confirm, so it must be in the
	 * intent under INTENT_DATA or the first getFlag call fails.
	 */
	private ConfirmOrderResponse cr;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private TextView tv6;
	private TextView tv7;
	private TextView tv8;
	private TextView tt1;
	private TextView tt2;
	private TextView tt3;

	/**
	 * Tag for the current confirm request, rebuilt on every sdyanzheng call; the callbacks read
	 * the field when they run, so they log whichever key was set last.
	 */
	private String requestKey;

	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_checkinfo_view);
		cr = (ConfirmOrderResponse) getIntent().getSerializableExtra(
				Contants.INTENT_DATA);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.xinx);
		findViewById(R.id.cancel_).setOnClickListener(this);
		findViewById(R.id.ok_).setOnClickListener(this);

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

		// Flags 3, 4, 5 and 8 share one caption set and 13, 6 and 9 another, while 14 has its own
		// sender caption; for any other flag, tt1 to tt3, tv3 and tv4 keep their layout text.
		if (cr.getFlag() == 3 || cr.getFlag() == 4 || cr.getFlag() == 5
				|| cr.getFlag() == 8) {
			tt1.setText(R.string.rkdanhao);
			tt2.setText(R.string.fahuof);
			tt3.setText(R.string.rkc);
			tv3.setText(cr.getOutStorage());
			tv4.setText(cr.getInStorage());
		} else if (cr.getFlag() == 13 || cr.getFlag() == 6 || cr.getFlag() == 9) {
			tt1.setText(R.string.jianhuodan);
			tt2.setText(R.string.chucang);
			tt3.setText(R.string.shouhuof);
			tv3.setText(cr.getOutStorage());
			tv4.setText(cr.getInStorage());
		} else if (cr.getFlag() == 14) {
			tt1.setText(R.string.rkdanhao);
			tt2.setText(R.string.tuihuidanwei);
			tt3.setText(R.string.rkc);
			tv3.setText(cr.getOutStorage());
			tv4.setText(cr.getInStorage());
		}

		// The operator shown is the logged-in user from DataManager, not a field of cr.
		tv1.setText(DataManager.getIntance(this).getUsername());
		tv2.setText(cr.getOrderId());
		tv5.setText(String.valueOf(cr.getSkuAmount()));
		tv6.setText(String.valueOf(cr.getAmount()));
		tv7.setText(cr.getCreater());

		// Each flag listed above has its own document-type string; an unlisted flag leaves tv8
		// unchanged.
		switch (cr.getFlag()) {
		case 3:
			tv8.setText(R.string.wc_rk);
			break;
		case 4:
			tv8.setText(R.string.sj_rk);
			break;
		case 5:
			tv8.setText(R.string.ck_rk);
			break;
		case 8:
			tv8.setText(R.string.xs_rk);
			break;
		case 6:
			tv8.setText(R.string.ck_ck);
			break;
		case 9:
			tv8.setText(R.string.xs_ck);
			break;
		case 13:
			tv8.setText(R.string.pu_ck);
			break;
		case 14:
			tv8.setText(R.string.pu_rk);
			break;
		}

	}

	/**
	 * The action-bar up arrow closes the screen like the cancel button; other items go to the base
	 * class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			b = super.onOptionsItemSelected(item);
			break;
		}
		return b;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_:
			finish();
			break;
		case R.id.ok_:
			sdyanzheng(cr.getOrderId(), cr.getUserId());
			break;
		}
	}

	public void sdyanzheng(String orderId, String userId) {
		// Built from the order id, the current millisecond clock and the logged-in user's id, for
		// example "Order:A1 Time:<millis> User:u7". The user part comes from DataManager, while
		// the USERID parameter carries the userId argument taken from cr.
		requestKey = "Order:" + orderId + " Time:" + System.currentTimeMillis()
				+ " User:" + DataManager.getIntance(this).getUserId();
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, orderId);
		params.put(Contants.USERID, userId);
		params.put(Contants.REQUEST_KEY, requestKey);
		GxMoblieClient.getIntance(this).post(Contants.QUERY_URL, params,
				scanOrder, this);
	}

	ResponseHandlerInterface scanOrder = new BaseJsonHttpResponseHandler<TorderResponse>() {

		@Override
		protected TorderResponse parseResponse(String result, boolean arg1)
				throws Throwable {
			Log.e("---", result);
			Gson gson = new Gson();
			return gson.fromJson(result,
					new TypeToken<TorderResponse>() {
					}.getType());
		}

		@Override
		public void onStart() {
			// Start, success and failure each log the time with requestKey, so the entries of one
			// request can be matched.
			printLogIntoFile("scan order start:" + System.currentTimeMillis()
					+ "\n" + requestKey);
			onLoading("");
		}

		public void onSuccess(int code, Header[] arg1, String arg2,
				TorderResponse gr) {
			printLogIntoFile("scan order success:" + System.currentTimeMillis()
					+ "\n" + requestKey);
			dismissDialog();
			// A null parse result, as Gson gives for an empty body, is dropped after the loading
			// dialog closes.
			if (gr != null) {
				if (gr.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					Intent it = null;
					// Routing follows the reply's flag, not cr's. Each branch hands the whole
					// reply to the next screen and finishes this one, and a flag with no branch
					// leaves the screen open with no message.
					int flag = gr.getFlag();
					// 按单据类型跳转到对应的扫描页面
					if (flag == 3) {
						it = new Intent(CheckInfoActivity.this,
								WcRukuActivity.class);
						it.putExtra(Contants.INTENT_DATA, gr);
						startActivity(it);
						finish();
					} else if (flag == 4) {
						it = new Intent(CheckInfoActivity.this,
								SjRukuActivity.class);
						it.putExtra(Contants.INTENT_DATA, gr);
						startActivity(it);
						finish();
					} else if (flag == 5 || flag == 8) {
						it = new Intent(CheckInfoActivity.this,
								RukuActivity.class);
						it.putExtra(Contants.INTENT_DATA, gr);
						startActivity(it);
						finish();
					} else if (flag == 6) {
						it = new Intent(CheckInfoActivity.this,
								ChukuActivity.class);
						it.putExtra(Contants.INTENT_DATA, gr);
						startActivity(it);
						finish();
					} else if (flag == 9) {
						it = new Intent(CheckInfoActivity.this,
								XsChukuActivity.class);
						it.putExtra(Contants.INTENT_DATA, gr);
						startActivity(it);
						finish();
					} else if (flag == 13) {
						it = new Intent(CheckInfoActivity.this,
								PhChukuActivity.class);
						it.putExtra(Contants.INTENT_DATA, gr);
						startActivity(it);
						finish();
					} else if (flag == 14) {
						it = new Intent(CheckInfoActivity.this,
								PhRukuActivity.class);
						it.putExtra(Contants.INTENT_DATA, gr);
						startActivity(it);
						finish();
					}
				} else if (gr.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR1)) {
					// The error codes keep this screen open, so the user can retry or go back.
					ToastUtil.showToast("此单已提交！", CheckInfoActivity.this);
				} else if (gr.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！",
							CheckInfoActivity.this);
				} else if (gr.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", CheckInfoActivity.this);
				} else if (gr.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR4)) {
					// dz_error is a format string whose placeholder takes the server's message.
					showErrorDialog(String.format(
							getString(R.string.dz_error), gr.getMessage()));
				}
			}

		};

		@Override
		public void onFailure(int code, Header[] arg1, Throwable arg2,
				String arg3, TorderResponse arg4) {
			printLogIntoFile("scan order fail:" + System.currentTimeMillis()
					+ "\n" + requestKey);
			// The loading dialog is closed before the toast so it does not stay on screen after a
			// failed request.
			dismissDialog();
			ToastUtil.showToast(getResources().getString(R.string.error_network),
					CheckInfoActivity.this);
		}

	};

	/**
	 * Modal notice that the back key cannot dismiss; only the OK button closes it, and its
	 * listener adds nothing.
	 */
	public void showErrorDialog(String mes) {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(mes)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {

					}
				}).setCancelable(false).create().show();
	}

}
