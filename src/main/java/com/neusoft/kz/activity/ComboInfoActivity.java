/*
 * Shows the order passed in the launching intent and, on confirm, asks the server for its scan
 * data before moving to the screen chosen by the reply. setMyContentView reads the
 * ConfirmOrderResponse into cr. initView then picks captions by flag 11 or 12, and initData fills
 * in the values. onClick sends cr's order and user ids through sdyanzheng, and the scanOrder
 * handler parses the reply with Gson. A success code forwards the parsed TorderResponse and
 * finishes this screen, while error codes leave it open with a toast or a dialog.
 */
package com.neusoft.kz.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.neusoft.kz.utils.ToastUtil;

import org.apache.http.Header;

public class ComboInfoActivity extends MainViewActivity {

	private TextView comboUser;//套装用户
	private TextView comboUserLabel;//套装用户
	private TextView kzId;//账号
	private TextView comboId;//套装账号
	private TextView operationType;//操作类型
	private TextView skuType;//SKU种类
	private TextView skuTypeLabel;//SKU种类
	private TextView comboNums;//套装个数
	private TextView comboNumsLabel;//套装个数
	private TextView wareHouse;//仓库
	private TextView inspectUser;//验标人员
	private Button okBtn;
	/**
	 * Read by initView, initData and onClick, so it must be in the intent under INTENT_DATA.
	 */
	private ConfirmOrderResponse cr;

	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_combo_info);
		cr = (ConfirmOrderResponse) getIntent().getSerializableExtra(
				Contants.INTENT_DATA);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.ok_).setOnClickListener(this);
		initView();
		// initView must run first, because initData writes into the views it looks up.
		initData();
	}

	private void initView(){
		comboUser = (TextView)findViewById(R.id.comboUser);
		comboUserLabel = (TextView)findViewById(R.id.comboUserLabel);
		// Only flag 11 gets the comboUser caption; every other flag, not just 12, gets
		// discomboUser.
		if(cr.getFlag() == 11){
			comboUserLabel.setText(R.string.comboUser);
		}else{
			comboUserLabel.setText(R.string.discomboUser);
		}
		kzId = (TextView)findViewById(R.id.kzId);
		comboId = (TextView)findViewById(R.id.comboId);
		operationType = (TextView)findViewById(R.id.operationType);
		skuType = (TextView)findViewById(R.id.skuType);
		skuTypeLabel = (TextView)findViewById(R.id.skuTypeLabel);
		// These two captions test flag 12 instead. A flag other than 11 or 12 therefore shows the
		// discomboUser caption above but the skuType and comboNums captions here.
		if(cr.getFlag() == 12){
			skuTypeLabel.setText(R.string.discomSkuType);
		}else{
			skuTypeLabel.setText(R.string.skuType);
		}
		comboNums = (TextView)findViewById(R.id.comboNums);
		comboNumsLabel = (TextView)findViewById(R.id.comboNumsLabel);
		if(cr.getFlag() == 12){
			comboNumsLabel.setText(R.string.discomboNums);
		}else{
			comboNumsLabel.setText(R.string.comboNums);
		}
		wareHouse = (TextView)findViewById(R.id.wareHouse);
		inspectUser = (TextView)findViewById(R.id.inspectUser);
		okBtn = (Button)findViewById(R.id.ok_);
		okBtn.setOnClickListener(this);
	}

	private void initData(){
		comboUser.setText(cr.getName());
		kzId.setText(cr.getAccId());
		comboId.setText(cr.getCyAccNo());
		//操作类型
		if(cr.getFlag() == 11){
			operationType.setText(R.string.comboType);
		}else{
			operationType.setText(R.string.discomboType);
		}
		// Two different counts: skuType shows getSamount and comboNums shows getAmount.
		skuType.setText(String.valueOf(cr.getSamount()));
		comboNums.setText(String.valueOf(cr.getAmount()));
		wareHouse.setText(cr.getOutStorage());
		// The inspector field shows the same getName value as comboUser.
		inspectUser.setText(cr.getName());
	}

	@Override
	public void onClick(View v) {
		// Any view registered with this listener sends the confirm request; in this class only ok_
		// is registered.
		sdyanzheng(cr.getOrderId(), cr.getUserId());
	}

	/**
	 * Sends only the order and user ids; no request key is added and nothing is written to the log
	 * file.
	 */
	public void sdyanzheng(String orderId , String userId) {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, orderId);
		params.put(Contants.USERID, userId);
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
			onLoading("");
		}

		public void onSuccess(int code, Header[] arg1, String arg2,
							  TorderResponse gr) {
			dismissDialog();
			// A null parse result is dropped once the loading dialog closes, leaving the screen as
			// it was.
			if (gr != null) {
				if (gr.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					Intent it = null;
					// Routing uses the reply's flag, and here flag 9 goes to PhChukuActivity. Each
					// branch passes the whole reply on and finishes this screen, while a flag with
					// no branch leaves it open with no message.
					int flag = gr.getFlag();
					// 按单据类型跳转到对应的扫描页面
					if (flag == 3) {
						it = new Intent(ComboInfoActivity.this,
								WcRukuActivity.class);
						it.putExtra(Contants.INTENT_DATA, gr);
						startActivity(it);
						finish();
					} else if (flag == 4) {
						it = new Intent(ComboInfoActivity.this,
								SjRukuActivity.class);
						it.putExtra(Contants.INTENT_DATA, gr);
						startActivity(it);
						finish();
					} else if (flag == 5 || flag == 8) {
						it = new Intent(ComboInfoActivity.this,
								RukuActivity.class);
						it.putExtra(Contants.INTENT_DATA, gr);
						startActivity(it);
						finish();
					} else if (flag == 6) {
						it = new Intent(ComboInfoActivity.this,
								ChukuActivity.class);
						it.putExtra(Contants.INTENT_DATA, gr);
						startActivity(it);
						finish();
					} else if (flag == 9) {
						it = new Intent(ComboInfoActivity.this,
								PhChukuActivity.class);
						it.putExtra(Contants.INTENT_DATA, gr);
						startActivity(it);
						finish();
					} else if (flag == 11) {
						it = new Intent(ComboInfoActivity.this,
								DisComboActivity.class);
						it.putExtra(Contants.INTENT_DATA, gr);
						// isFromMain is true only when the reply reports exactly 1; any other
						// value, including 0, gives false.
						if (1 == gr.getIsFromMain()) {
							it.putExtra("isFromMain", true);
						} else {
							it.putExtra("isFromMain", false);
						}
						startActivity(it);
						finish();
					} else if (flag == 12) {
						it = new Intent(ComboInfoActivity.this,
								ComboActivity.class);
						it.putExtra(Contants.INTENT_DATA, gr);
						if (1 == gr.getIsFromMain()) {
							it.putExtra("isFromMain", true);
						} else {
							it.putExtra("isFromMain", false);
						}
						startActivity(it);
						finish();
					}
				} else if (gr.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", ComboInfoActivity.this);
				} else if (gr.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！",
							ComboInfoActivity.this);
				} else if (gr.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", ComboInfoActivity.this);
				} else if (gr.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR4)) {
					// dz_error is a format string filled with the server's message.
					showErrorDialog(String.format(
							getString(R.string.dz_error), gr.getMessage()));
				}
			}

		};

		@Override
		public void onFailure(int code, Header[] arg1, Throwable arg2,
							  String arg3, TorderResponse arg4) {
			dismissDialog();
			// Every failed request shows the same fixed network text, whatever the cause.
			ToastUtil.showToast("网络异常！",
					ComboInfoActivity.this);
		}

	};

	/**
	 * Modal notice that the back key cannot dismiss; the OK button only closes it.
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
