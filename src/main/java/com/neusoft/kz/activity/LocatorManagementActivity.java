/*
 * Looks up locations and SKUs from text typed in, or from codes sent by the device scanner. Both
 * inputs go to queryLocatorInfoByLocatorId, whose result either shows a server message or opens
 * LocatorActivity. When no SKU list comes back, or the request fails, the input is treated as a
 * product: a local barcode match, or the third space-separated field, gives an accId for a second
 * request. That second request opens SkuLocatorDetailActivity. The scanner and receiver are set up
 * in onResume and stopped or unregistered in onPause, and the sound pool is freed in onDestroy.
 */
package com.neusoft.kz.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.neusoft.kz.MainViewActivity;
import com.neusoft.kz.R;
import com.neusoft.kz.bean.ProductBean;
import com.neusoft.kz.db.DBUtil;
import com.neusoft.kz.net.GxMoblieClient;
import com.neusoft.kz.response.LocatorSkuListResponse;
import com.neusoft.kz.response.SkuLocatorDetail;
import com.neusoft.kz.response.SkuLocatorListResponse;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.DataManager;
import com.neusoft.kz.utils.ToastUtil;

import org.apache.http.Header;

public class LocatorManagementActivity extends MainViewActivity {

	/**
	 * Holds the last query text; the response handlers and intent builders read it back from here
	 * rather than being passed the query.
	 */
	private EditText mInput = null;
	private MyBroadcastReciver mReciver;
	private ScanManager mScanManager;
	private SoundPool soundpool = null;
	/**
	 * Sound id returned by soundpool.load and used by playOkBeepSound.
	 */
	private int paysoundid;
	private Vibrator vibrator;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_locator_management_view);
		initCustomActionBar(R.string.locator_management_title);
		initView();

	}

	private void initView() {
		mInput = (EditText) findViewById(R.id.input);

		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action triggers a lookup, and returning false leaves the editor's
				// default handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String inputString = v.getText().toString();
					queryLocatorInfoByLocatorId(inputString);

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

				return false;
			}
		});
	}

	/**
	 * Second-stage handler; it opens the detail screen only for a non-null, non-empty SKU array,
	 * forwarding the first SKU together with all location codes.
	 */
	private ResponseHandlerInterface searchLocationCodeFromSKURi = new BaseJsonHttpResponseHandler<SkuLocatorListResponse>() {
		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		protected SkuLocatorListResponse parseResponse(String rawData, boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawData, new TypeToken<SkuLocatorListResponse>() {
			}.getType());
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData, SkuLocatorListResponse locationCodeList) {
			ToastUtil.showToast("网络异常！", LocatorManagementActivity.this);
			dismissDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawData, SkuLocatorListResponse response) {
			dismissDialog();
			if (null != response && null != response.getSkuList() && response.getSkuList().length > 0) {
				toSkuLocatorDetailActivity(response.getLocationCodeList(), response.getSkuList()[0]);
			} else {
				ToastUtil.showToast("输入信息错误！", LocatorManagementActivity.this);
			}
		}
	};

	private void queryLocatorInfoByLocatorId(String locatorId) {
		RequestParams params = new RequestParams();
		// The locator text is sent as "position" with the current department; the reply goes to
		// searchSKUFromLocationCodeRi, a field initializer that is already set before any method
		// runs.
		params.put("position", locatorId);
		params.put("departmentId", DataManager.getIntance(this).getDepartmentId());

		GxMoblieClient.getIntance(LocatorManagementActivity.this).post(Contants.SEARCH_SKU_FROM_LOCATION_CODE, params, searchSKUFromLocationCodeRi, this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// OPEN DEVICE
		mScanManager = new ScanManager();
		mScanManager.openScanner();

		mScanManager.switchOutputMode(0);
		mScanManager.setOutputParameter(3, 0);

		mScanManager.setPropertyInts(new int[] { 1282 }, new int[] { 1 });

		// REGISTER RECEIVER
		regeditBrocast();

		// SET SOUND
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		printLogIntoFile("MainHomeActivity load soundPool");
		if (soundpool == null) {
			// The pool is built once, with its sound, and kept until onDestroy releases it.
			soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
			paysoundid = soundpool.load("/etc/Scan_new.ogg", 1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mScanManager != null) {
			mScanManager.stopDecode();
		}
		// This relies on onResume having registered mReciver first.
		unregisterReceiver(mReciver);
	}

	@Override
	protected void onDestroy() {
		if (soundpool != null) {
			// The pool is freed only here, matching its one-time creation in onResume.
			soundpool.release();
		}
		super.onDestroy();
	}

	private void regeditBrocast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("urovo.rcv.message");
		mReciver = new MyBroadcastReciver();
		registerReceiver(mReciver, intentFilter);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			printLogIntoFile("MainHomeActivity want to play sound");
			if (action.equals("urovo.rcv.message")) {
				// A zero delay then 150 ms of vibration; the repeat index -1 plays the pattern
				// once.
				long[] pattern = { 0, 150 };
				vibrator.vibrate(pattern, -1);

				printLogIntoFile("play sound");
				playOkBeepSound();

				byte[] barocode = intent.getByteArrayExtra("barocode");
				// The length defaults to 0, and only the first barocodelen bytes become the
				// string, using the platform default charset.
				int barocodelen = intent.getIntExtra("length", 0);

				String barcodeStr = new String(barocode, 0, barocodelen);
				// The text is set before querying because the success and failure handlers read
				// the input back from mInput.
				mInput.setText(barcodeStr);
				queryLocatorInfoByLocatorId(barcodeStr);
			}
		}
	}

	private void playOkBeepSound() {
		// Left and right volume 1, priority 0, no loop, normal playback rate.
		soundpool.play(paysoundid, 1, 1, 0, 0, 1);
	}

	private void querySkuLocatorInfoBySkuId(String accId) {
		RequestParams params = new RequestParams();
		params.put("accId", accId);
		params.put("departmentId", DataManager.getIntance(this).getDepartmentId());

		// The reply goes to searchLocationCodeFromSKURi, which opens the SKU detail screen.
		GxMoblieClient.getIntance(LocatorManagementActivity.this).post(Contants.SEARCH_LOCATION_CODE_FROM_SKU, params, searchLocationCodeFromSKURi, this);
	}

	private ResponseHandlerInterface searchSKUFromLocationCodeRi = new BaseJsonHttpResponseHandler<LocatorSkuListResponse>() {
		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		protected LocatorSkuListResponse parseResponse(String rawData, boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawData, new TypeToken<LocatorSkuListResponse>() {
			}.getType());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawData, LocatorSkuListResponse response) {
			dismissDialog();
			String locatorId = mInput.getText().toString();
			// A max flag with a message only shows that message. Otherwise a non-null SKU list
			// opens LocatorActivity, with null passed for an empty array. Anything else falls back
			// to the product lookup below.
			if (null != response && response.getMax() && null != response.getMessage()) {
				ToastUtil.showToast(response.getMessage(), LocatorManagementActivity.this);
			} else if (null != response && null != response.getSkuList()) {
				if (response.getSkuList().length > 0) {
					toLocatorActivity(locatorId, response.getSkuList(), response.getCount(), response.getMax());
				} else {
					toLocatorActivity(locatorId, null, response.getCount(), response.getMax());
				}
			} else {
				// 主要用于判断输入框内容是什么
				String scanTxt = mInput.getText().toString();
				// Fallback: input with no spaces is tried as a barcode in the local database. A
				// match is rebuilt with its accId at index 2, so the check below uses the same
				// slot either way.
				String[] skuInfos = scanTxt.split(" ");
				boolean isBarCodeOk = false;
				if (!scanTxt.contains(" ")) {
					ProductBean productBean = DBUtil.getInstance(LocatorManagementActivity.this).getAccInfoByBarCode(scanTxt, 1);
					if (null != productBean) {
						isBarCodeOk = true;
						skuInfos = new String[] { productBean.getAccName(), productBean.getAccPp(), productBean.getAccId(), productBean.getOrderNum() };
					}
				}
				// 按空格划分，长度大于2时判断本地有没有这样的accid
				if (isBarCodeOk || (skuInfos.length > 2 && DBUtil.getInstance(LocatorManagementActivity.this).queryId(skuInfos[2]))) {
					querySkuLocatorInfoBySkuId(skuInfos[2]);
				} else {
					querySkuLocatorInfoBySkuId(mInput.getText().toString());
				}
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData, LocatorSkuListResponse skuList) {
			dismissDialog();
			String barcodeContent = mInput.getText().toString();
			String[] skuInfos = barcodeContent.split(" ");
			boolean isBarCodeOk = false;
			if (!barcodeContent.contains(" ")) {
				ProductBean productBean = DBUtil.getInstance(LocatorManagementActivity.this).getAccInfoByBarCode(barcodeContent, 1);
				if (null != productBean) {
					isBarCodeOk = true;
					skuInfos = new String[] { productBean.getAccName(), productBean.getAccPp(), productBean.getAccId(), productBean.getOrderNum() };
				}
			}
			// 按空格划分，长度大于2时判断本地有没有这样的accid
			if (isBarCodeOk || (skuInfos.length > 2 && DBUtil.getInstance(LocatorManagementActivity.this).queryId(skuInfos[2]))) {
				querySkuLocatorInfoBySkuId(skuInfos[2]);
			} else {
				querySkuLocatorInfoBySkuId(barcodeContent);
			}
		}
	};

	/**
	 * skuLocatorDetailList may be null when the server returned an empty array; the raw input text
	 * is sent along with the locator id.
	 */
	private void toLocatorActivity(String locatorId, SkuLocatorDetail[] skuLocatorDetailList, Integer count, boolean isMax) {
		Intent intent = new Intent(LocatorManagementActivity.this, LocatorActivity.class);
		intent.putExtra(Contants.LOCATORID, locatorId);
		intent.putExtra(Contants.SKUINFOS, skuLocatorDetailList);
		intent.putExtra(Contants.EDITINPUT, mInput.getText().toString());
		intent.putExtra(Contants.SKU_COUNT, count);
		intent.putExtra(Contants.IS_MAX, isMax);
		startActivity(intent);
	}

	/**
	 * positions is the location-code array from the response, passed with the single chosen SKU
	 * and the current input text.
	 */
	private void toSkuLocatorDetailActivity(String[] positions, SkuLocatorDetail skuLocatorDetail) {
		Intent intent = new Intent(LocatorManagementActivity.this, SkuLocatorDetailActivity.class);
		intent.putExtra(Contants.LOCATORINFOS, positions);
		intent.putExtra(Contants.SKUINFO, skuLocatorDetail);
		intent.putExtra(Contants.EDITINPUT, mInput.getText().toString());
		startActivity(intent);
	}

}
