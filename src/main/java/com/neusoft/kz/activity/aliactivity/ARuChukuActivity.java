/*
 * Runs a stock-in or stock-out screen for one order that arrives in the launching Intent. init
 * turns each order detail into a ProductBean row shown by ARuChuKuAdapter, and each scan then
 * raises the count on the matching row. Scans come in through a broadcast receiver that is
 * registered in onResume and removed in onPause. A plain barcode is resolved to an accId by the
 * server, while a space-separated code carries the accId itself. The update button posts rows
 * whose checked amount is nonzero; the finish button runs endWork, whose reply leads to
 * confirmStockInAndOut, which closes the order and returns to the home screen.
 */
package com.neusoft.kz.activity.aliactivity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.neusoft.kz.MainViewActivity;
import com.neusoft.kz.R;
import com.neusoft.kz.activity.MainHomeActivity;
import com.neusoft.kz.adapter.ARuChuKuAdapter;
import com.neusoft.kz.adapter.ASjRukuDialogFinishAdapter;
import com.neusoft.kz.bean.AConfirmOrderBean;
import com.neusoft.kz.bean.ProductBean;
import com.neusoft.kz.request.PdDanRequest;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.DataManager;
import com.neusoft.kz.utils.HttpUtils;
import com.neusoft.kz.utils.LogUtils;
import com.neusoft.kz.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出入库
 */
@SuppressWarnings("deprecation")
public class ARuChukuActivity extends MainViewActivity {

	public static final String TAG = "ARuChukuActivity";
	private EditText mScan;
	private TextView tv_label4;
	private ListView lv;
	private Button mFiBtn;
	private Button mUpdate;
	private TextView mSum;

	private ARuChuKuAdapter pdAdapter;

	/**
	 * Every row of the order, built once in init; the adapter displays this list, and scans change
	 * the amounts held in it.
	 */
	private ArrayList<ProductBean> pbs = new ArrayList<ProductBean>();
	/**
	 * Working subset rebuilt on each update press, holding only rows whose checked amount is not
	 * zero; it is the list syncGoodsForStockIn sends.
	 */
	private ArrayList<ProductBean> tempPbs = new ArrayList<ProductBean>();
	private AConfirmOrderBean mAConfirmOrderBean; // 出入库导航对象
	private AConfirmOrderBean mAConfirmOrderBeanResult; // 差异结果对象

	// 扫描管理器
	private ScanManager mScanManager;
	private MyBroadcastReciver mReciver; // 广播接收者

	private Vibrator vibrator = null; // 震动
	private SoundPool soundpool = null;
	/**
	 * When true, a scan only plays a beep and its code is not read at all.
	 */
	private boolean isSound = false;
	private int soundid; // 扫描完成提示音
	/**
	 * Loaded from a file path on the device rather than from the app's raw resources.
	 */
	private int paysoundid;

	/**
	 * findViews must run before init, because init writes to tv_label4, mSum and lv; addListener
	 * needs the buttons found.
	 */
	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ruku_view);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		findViews();
		init();
		addListener();
	}

	/**
	 * The scanner, receiver, vibrator and sound pool are created again each time the screen comes
	 * to the front, pairing with the teardown in onPause, so none of them is held while another
	 * screen is showing.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 初始化扫码
		initScan();

		// 初始化broadcast
		regeditBrocast();

		// vibrator初始化
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

		// soundpool初始化
		soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
		printLogIntoFile("ARuChukuActivity load soundpool");
		soundid = soundpool.load(this, R.raw.beep, 1);
		paysoundid = soundpool.load("/etc/Scan_new.ogg", 1);
	}

	// 暂停扫描
	@Override
	protected void onPause() {
		super.onPause();

		// Stops decoding on the scanner opened in initScan. The receiver is unregistered next, so
		// the next onResume can register a fresh one without doubling up.
		if (mScanManager != null) {
			mScanManager.stopDecode();
		}
		// 注销广播
		unregisterReceiver(mReciver);
		soundpool.release(); // onResume makes a new one
	}

	private void findViews() {
		mScan = (EditText) findViewById(R.id.scan_);
		tv_label4 = (TextView) findViewById(R.id.tv_label4);
		lv = (ListView) findViewById(R.id.addView);
		mFiBtn = (Button) findViewById(R.id.ok_);
		mUpdate = (Button) findViewById(R.id.update_);
		mSum = (TextView) findViewById(R.id.s_num);
	}

	/**
	 * Assumes the Intent carries the order extra with a non-null orderDetail list; init
	 * dereferences both without checks.
	 */
	private void init() {
		mAConfirmOrderBean = (AConfirmOrderBean) getIntent()
				.getSerializableExtra(Contants.INTENT_DATA);
		LogUtils.d(TAG, mAConfirmOrderBean.toString());
		
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);// 设置返回按钮
		
		int chuRuFlag = 0;
		// The flag alone picks the mode: for example, flag 10 gives the stock-in title, label 实入
		// and chuRuFlag 0, while flag 20 or above gives stock-out, label 实出 and chuRuFlag 1.
		if (mAConfirmOrderBean.flag < 20) {
			bar.setTitle(R.string.ruku);
			tv_label4.setText("实入");
			chuRuFlag = 0;
		} else {
			bar.setTitle(R.string.chuku);
			tv_label4.setText("实出");
			chuRuFlag = 1;
		}
		
		LogUtils.d(TAG, "数量" + mAConfirmOrderBean.orderDetail.size());
		// Shows how many detail lines the order has, not the total of their amounts.
		mSum.setText(mAConfirmOrderBean.orderDetail.size() + "");
		
		// Each detail becomes one ProductBean, so the row order in the list follows the order of
		// orderDetail.
		for (AConfirmOrderBean.OrderDetail o : mAConfirmOrderBean.orderDetail) {
			ProductBean pb = new ProductBean();
			pb.setAccId(o.accId);
			pb.setOrderNum(o.orderNum);
			pb.setPlanAmount(o.planAmount);
			pb.setOldAmount(o.oldAmount);
			pb.setCheckAmount(o.checkAmount);
			pb.setUnit(o.unit);
			pb.setAccName(o.accName);
			pb.setPosition(o.position);
			pbs.add(pb);
		}
		// The same type and needLocationManager values are passed again to updateData after a
		// successful sync.
		pdAdapter = new ARuChuKuAdapter(this, pbs, mAConfirmOrderBean.type, mAConfirmOrderBean.needLocationManager);
		// 0 是入库， 1是出库
		pdAdapter.setChuRuFlag(chuRuFlag);
		lv.setAdapter(pdAdapter);
	}

	private void addListener() {
		mFiBtn.setOnClickListener(this);
		mUpdate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_:
			showEndWorkDialog();
			break;
		case R.id.update_:
			pdAdapter.notifyDataSetChanged();

			// Cleared first so rows from an earlier press are not sent twice; for example, three
			// rows with checked amounts 0, 2 and 5 leave two rows to sync.
			tempPbs.clear();
			for (int i = 0; i < pdAdapter.getCount(); i++) {
				ProductBean p = (ProductBean) pdAdapter.getItem(i);
				if (p.getCheckAmount() != 0) {
					tempPbs.add(p);
				}
			}

			LogUtils.d(TAG, tempPbs.toString());
			// With nothing changed, no request is made and only a toast is shown.
			if (tempPbs.size() == 0) {
				showToast("没有需要同步的数据");
			} else {
				syncGoodsForStockIn();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.head_menu_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ishandle = true;
		Intent intent;
		switch (item.getItemId()) {
		case android.R.id.home:
			showExitDialog();
			break;
		case R.id.menu_summary:
			// The order id is passed to the summary screen under the key busId.
			intent = new Intent(this, APandianInfoActivity.class);
			intent.putExtra("busId", mAConfirmOrderBean.orderId);
			startActivity(intent);
			break;

		default:
			ishandle = super.onOptionsItemSelected(item);
		}

		return ishandle;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Swallows the hardware back key, so the only way out is the action-bar home button,
			// which goes through showExitDialog's confirmation.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 返回确认对话框
	public void showExitDialog() {
		// Confirm closes this activity; Cancel only dismisses the dialog and leaves the screen as
		// it was.
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("是否返回!")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								finish();

							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * 确认结束对话框
	 */
	public void showEndWorkDialog() {
		// Guards endWork, which makes a server call for the current order as soon as the user
		// confirms.
		new AlertDialog.Builder(this)
				.setTitle("提示！")
				.setMessage("是否确认工作结束？")
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();

								endWork(mAConfirmOrderBean.orderId);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}
	
	/**
	 * 收货差异对话框
	 */
	public void showDiffDialog(final List<AConfirmOrderBean.OrderDetail> orderList,
			final boolean isACaiGou) {

		// Lists the detail lines that endWork's reply reported as differing between planned and
		// actual amounts.
		final View view = getLayoutInflater().inflate(
				R.layout.sjdialog_view_item, null);
		ListView mlistview = (ListView) view.findViewById(R.id.addView);
		TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);

		ASjRukuDialogFinishAdapter adapter = new ASjRukuDialogFinishAdapter(
				this);
		adapter.setData(orderList);
		mlistview.setAdapter(adapter);

		tv_tip.setText("以上sku存在差异，实际入库和计划入库不一致，如有坏件，请去PC端入库确认！");

		// Not cancelable, so the user has to press a button. Confirm on a purchase order
		// (isACaiGou) goes on to the final confirmation; for any other order it opens the home
		// screen instead. Cancel only closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle("警告！")
				.setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();

								if (isACaiGou) {
									showRuChuKuDialog();
								} else {
									Intent intent = new Intent(
											ARuChukuActivity.this,
											MainHomeActivity.class);
									startActivity(intent);
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setCancelable(false) // 禁止后退
				.create().show();
	}
	
	/**
	 * 确认出入库对话框
	 */
	public void showRuChuKuDialog() {
		// The message uses the same flag below 20 rule as init. Back and outside taps do not close
		// it, and Cancel opens the home screen and finishes this activity without confirming the
		// order.
		new AlertDialog.Builder(this)
				.setTitle("提示！")
				.setMessage(
						(mAConfirmOrderBean.flag < 20 ? "是否对此单进行确认入库?"
								: "是否对此单进行确认出库?"))
				.setCancelable(false) // 禁止取消
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();

								confirmStockInAndOut();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

						Intent intent = new Intent(ARuChukuActivity.this,
								MainHomeActivity.class);
						startActivity(intent);
						finish();
					}
				}).create().show();
	}

	/**
	 * 结束工作
	 */
	private void endWork(String busId) {

		// Sends the order id together with the user id from preferences and the username from
		// DataManager. onStart shows the loading indicator, and both onSuccess and onFailure
		// dismiss it.
		String userId = SharedPreferencesUtil.getInstance(this)
				.getStringValue(Contants.NAME_ID);
		String userName = DataManager.getIntance(this).getUsername();

		RequestParams params = new RequestParams();
		params.put("busId", busId);
		params.put("userId", userId);
		params.put("userName", userName);

		HttpUtils.post(true, "http://tms.warehouse.example/pda/stock/endWork", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						onLoading("");
					}

					@Override
					public void onFinish() {
						/**
						 * 请求执行完成后执行
						 */
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dismissDialog();

						// Decodes the body with the platform default charset before parsing it as
						// JSON.
						String responseResult = new String(responseBody);
						LogUtils.d(TAG, responseResult.toString());

						try {
							JSONObject jsonObject = new JSONObject(
									responseResult);
							String code = jsonObject.optString("code");
							String message = jsonObject.optString("message");
							// A code of "0" means no differences, so the final confirmation opens
							// directly. A code of "5" means the same body holds a difference list,
							// which Gson parses into AConfirmOrderBean. Any other code shows the
							// server's message. A body that is not JSON falls into the catch, and
							// the parser's message is shown instead.
							if ("0".equalsIgnoreCase(code)) {

								showRuChuKuDialog();

							} else if ("5".equalsIgnoreCase(code)) {

								Gson gson = new Gson();
								mAConfirmOrderBeanResult = gson.fromJson(
										responseResult,
										AConfirmOrderBean.class);
								LogUtils.d(TAG, "差异结果="
										+ mAConfirmOrderBeanResult.toString());

								// Only flag exactly 10 counts as the purchase case that may go on
								// to confirmation after the difference list; any other flag,
								// including other stock-in flags below 20, leads to the home
								// screen from that dialog.
								if (mAConfirmOrderBean.flag == 10) {
									showDiffDialog(
											mAConfirmOrderBeanResult.orderDetail,
											true);
								} else {
									showDiffDialog(
											mAConfirmOrderBeanResult.orderDetail,
											false);
								}
							} else {
								showToast(message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							LogUtils.d(TAG, e.toString());
							showToast(e.getMessage());
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dismissDialog();
						LogUtils.d(TAG, error.getMessage());
						showToast(error.getMessage());
					}
				});
	}

	/**
	 * 确认出入库
	 */
	private void confirmStockInAndOut() {

		// Uses the same parameters as endWork, but busId is taken directly from the loaded order.
		String userId = SharedPreferencesUtil.getInstance(this)
				.getStringValue(Contants.NAME_ID);
		String userName = DataManager.getIntance(this).getUsername();

		RequestParams params = new RequestParams();
		params.put("busId", mAConfirmOrderBean.orderId);
		params.put("userId", userId);
		params.put("userName", userName);

		HttpUtils.post(true, "http://tms.warehouse.example/pda/stock/confirmStockInAndOut", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						onLoading("");
					}

					@Override
					public void onFinish() {
						/**
						 * 请求执行完成后执行
						 */
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dismissDialog();

						String responseResult = new String(responseBody);
						LogUtils.d(TAG, responseResult.toString());

						try {
							JSONObject jsonObject = new JSONObject(
									responseResult);
							String code = jsonObject.optString("code");
							String message = jsonObject.optString("message");
							// On success the home screen opens and this activity finishes, so it
							// leaves the back stack.
							if ("0".equalsIgnoreCase(code)) {
								Intent intent = new Intent(
										ARuChukuActivity.this,
										MainHomeActivity.class);
								startActivity(intent);
								finish();
							} else {
								showToast(message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							LogUtils.d(TAG, e.toString());
							showToast(e.getMessage());
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dismissDialog();
						LogUtils.d(TAG, error.getMessage());
						showToast(error.getMessage());
					}
				});

	}

	/**
	 * 获取accId扫描单个商品
	 * @param barCode
	 */
	private void getAccId(final String barCode) {

		// Resolves a scanned barcode to an accId on the server, then finds the matching row
		// locally.
		String userId = SharedPreferencesUtil.getInstance(this)
				.getStringValue(Contants.NAME_ID);

		RequestParams params = new RequestParams();
		params.put("barCode", barCode);
		params.put("userId", userId);

		HttpUtils.post(true, "http://tms.warehouse.example/pda/stock/getProduct", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						onLoading("");
					}

					@Override
					public void onFinish() {
						/**
						 * 请求执行完成后执行
						 */
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dismissDialog();

						String responseResult = new String(responseBody);
						LogUtils.d(TAG, responseResult.toString());
						try {
							JSONObject jsonObject = new JSONObject(
									responseResult);
							String code = jsonObject.optString("code");
							String message = jsonObject.optString("message");

							if ("0".equalsIgnoreCase(code)) {
								String accId = jsonObject.optString("accId");
								// getPosition returns the row index as a string, or empty when the
								// order has no such accId. For example, "3" makes modifyData
								// update row 3 and scrolls the list to it.
								String pos = pdAdapter.getPosition(accId);

								if (!TextUtils.isEmpty(pos)) {
									LogUtils.d(TAG, "条形码对应商品列表的位置 ="
											+ pos);
									pdAdapter.modifyData(Integer.parseInt(pos));
									lv.setSelection(Integer.parseInt(pos));

								} else { // 该预单没有该商品
									showToast("该预单没有该商品！");
								}

							} else {
								showToast(message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							LogUtils.d(TAG, e.toString());
							showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dismissDialog();
						LogUtils.d(TAG, error.getMessage());
						showToast(error.getMessage());
					}
				});
	}

	/**
	 * 出入库商品同步到后台
	 */
	private void syncGoodsForStockIn() {
		// Builds a PdDanRequest from the user, order id, flag and the tempPbs rows, serializes it
		// with Gson, and posts the JSON string as the request body.
		String userId = SharedPreferencesUtil.getInstance(this)
				.getStringValue(Contants.NAME_ID);

		PdDanRequest pr = new PdDanRequest();
		pr.setUserId(userId);
		pr.setOrderId(mAConfirmOrderBean.orderId);
		pr.setFlag(mAConfirmOrderBean.flag);
		pr.setOrderDetail(tempPbs);
		// Set to the current time in milliseconds, giving each submission a value tied to when it
		// was made.
		pr.setSubmitFlag(String.valueOf(System.currentTimeMillis()));

		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		String gsonstr = gson.toJson(pr);

		params.put(Contants.T_ORDER, gsonstr);

		HttpUtils.post(this, "http://tms.warehouse.example/pda/stock/syncGoodsForStockIn", gsonstr
				, new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						onLoading("");
					}

					@Override
					public void onFinish() {
						/**
						 * 请求执行完成后执行
						 */
						super.onFinish();
						// The loading indicator is also dismissed here because onFailure does not
						// dismiss it; this callback runs after either outcome.
						dismissDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						dismissDialog();
						LogUtils.d(TAG, response.toString());
						String code = response.optString("code");
						String message = response.optString("message");
						if ("0".equalsIgnoreCase(code)) {
							showToast("同步成功");
							// After a successful sync the adapter is reloaded from the full pbs
							// list with the same type and location setting used in init.
							pdAdapter.updateData(pbs, mAConfirmOrderBean.type
									, mAConfirmOrderBean.needLocationManager);
						} else {
							showToast(message);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						LogUtils.d(TAG, throwable.getMessage());
						showToast(throwable.getMessage());
					}
				});
	}

	/**
	 * 初始化ScanManager扫码功能
	 */
	private void initScan() {
		// Opens the scanner before switching its output mode and setting properties; the numeric
		// arguments are passed to ScanManager as they stand.
		mScanManager = new ScanManager();

		mScanManager.openScanner();

		mScanManager.switchOutputMode(0);
		mScanManager.setOutputParameter(3, 0);

		mScanManager.setPropertyInts(new int[] { 1282 }, new int[] { 1 });
	}

	// 扫码提示声音
	private void playOkBeepSound() {
		// A loop value of 0 plays the sound once.
		soundpool.play(paysoundid, 1.0f, 1.0f, 0, 0, 1.0f);
	}

	// 按键提示声音
	private void playBeepSound() {
		// A loop value of -1 makes SoundPool repeat the sound until it is stopped.
		soundpool.play(soundid, 1.0f, 1.0f, 0, -1, 1.0f);
	}

	/**
	 * 初始化扫码广播
	 */
	private void regeditBrocast() {
		// Listens only for the Contants.BRACOD_CONTEXT action, which is the same action onReceive
		// checks before handling anything.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.BRACOD_CONTEXT);
		mReciver = new MyBroadcastReciver();
		registerReceiver(mReciver, intentFilter);
	}

	/**
	 * Handles each scan: it vibrates, clears mScan, then either beeps or decodes the payload.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(Contants.BRACOD_CONTEXT)) {
				// The pattern starts at once and vibrates for 150 ms; a repeat index of -1 plays
				// it a single time.
				long[] pattern = {
						// 停止 开启
						0, 150,
				};
				vibrator.vibrate(pattern, -1);// 震动
				mScan.setText("");

				if (isSound) {
					playBeepSound();
				} else {
					byte[] barocode = intent.getByteArrayExtra("barocode");
					int barocodelen = intent.getIntExtra("length", 0);

					// Only the first length bytes are decoded, using the platform default charset;
					// a missing length gives 0 and an empty string.
					String scantxt = new String(barocode, 0, barocodelen);
					byte codeType = intent.getByteExtra("barcodeType", (byte) 0);
					Log.i("debug", "----codetype--" + codeType);

					String[] str = scantxt.split(" ");
					// 判断二维码或条形码
					if (!scantxt.contains(" ")) {// 条形码
									
						getAccId(scantxt);
						
					} else if (str.length > 2) { // 二维码
						LogUtils.d(TAG, "二维码 accId=" + str[2]);
						String pos = pdAdapter.getPosition(str[2]);

						if (!TextUtils.isEmpty(pos)) {
							LogUtils.d(TAG, "二维码对应的商品位置 =" + pos);
							// Unlike the barcode path, the list does not scroll to the row, and an
							// accId not in the order is dropped without a message.
							pdAdapter.modifyData(Integer.parseInt(pos));
						}
					}
				}

			}
		}
	}

}
