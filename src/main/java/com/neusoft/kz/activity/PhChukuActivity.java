/*
 * Runs the scan-and-ship screen for one delivery order passed in through the intent. Each barcode
 * broadcast from the device scanner is matched against the order lines, counted against the
 * planned amount, and shown in a list of the lines touched so far. Counts go to the server after a
 * sync confirmation, and the order is then fetched again; a separate finish path checks amounts on
 * the server, then asks it to close the order. pbs2/keys2 hold every order line and its index by
 * accId, while pbs/keys hold only scanned lines, and a scanned row is the same ProductBean object
 * in both lists. Every server call goes through GxMoblieClient with one of the handler fields,
 * each of which shows a loading dialog on start and dismisses it on reply.
 */
package com.neusoft.kz.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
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
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.neusoft.kz.MainViewActivity;
import com.neusoft.kz.R;
import com.neusoft.kz.adapter.ChukuAdapter;
import com.neusoft.kz.adapter.DialogFinishAdapter;
import com.neusoft.kz.bean.ProductBean;
import com.neusoft.kz.db.DBUtil;
import com.neusoft.kz.net.GxMoblieClient;
import com.neusoft.kz.request.PdDanRequest;
import com.neusoft.kz.response.HistoryResponse;
import com.neusoft.kz.response.LoginResponse;
import com.neusoft.kz.response.NorResponse;
import com.neusoft.kz.response.TorderResponse;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class PhChukuActivity extends MainViewActivity {

	private Vibrator vibrator;// 振动
	private SoundPool soundpool = null;
	private int soundid;
	private int paysoundid;
	/**
	 * When true, the receiver skips decoding and only replays the looping error beep; it is set
	 * with an error dialog and cleared when that dialog is cancelled.
	 */
	private boolean isSound = false;// 扫描不到条码的标识
	private EditText mScan;// 扫描的数据
	private ListView mlist;// 拣货单详情数组
	private Button mUpdate;// 同步按钮
	private Button mFiBtn;
	private TextView mSum;// 总的类数

	private MyBroadcastReciver mReciver;// 广播对象
	/**
	 * True while the sync confirm dialog holds the receiver unregistered; onPause and onResume then
	 * leave it to the dialog's cancel listener.
	 */
	private boolean isReceiverOff = false;
	private ScanManager mScanManager;// 扫描对象

	/**
	 * Order taken from the intent; it supplies order id, user id, flag and the brand-check setting
	 * to every request and is forwarded to the menu screens.
	 */
	private TorderResponse re;
	private ChukuAdapter pdAdapter;// 数据源
	private ArrayList<ProductBean> pbs;// listview的数据原------放的是需要处理的数据
	private ArrayList<ProductBean> pbs2;// 保存总的一张单子的数据 ---------此字段不进行处理
	/**
	 * keys2 maps accId to its index in pbs2, and keys maps accId to its index in pbs; a scan uses
	 * keys2 to find the order line and keys to find its row in the list.
	 */
	private HashMap<String, Integer> keys2;
	private HashMap<String, Integer> keys;

	/**
	 * Timestamp token sent with submit and finish requests; set when the screen is built and
	 * renewed after each accepted sync, so the next sync carries a new value.
	 */
	private String submitFlag;// 提交的标识
	/**
	 * Set when a sync reply carries RESULT_ERROR5; the next order query then refreshes only
	 * planned amounts instead of rebuilding the lists.
	 */
	private boolean isError = false;

	// 响应请求的
	ResponseHandlerInterface loginRi = new BaseJsonHttpResponseHandler<LoginResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, LoginResponse arg4) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", PhChukuActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, LoginResponse response) {
			dismissDialog();
			// Reply to the submit from pdian. RESULT_OK and RESULT_ERROR10 both renew submitFlag
			// and reload the order through sdyanzheng; RESULT_ERROR5 shows the server message and
			// sets isError, so confirming that dialog reloads only the amounts; the other listed
			// codes toast, and an unlisted code does nothing.
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					submitFlag = String.valueOf(System.currentTimeMillis());
					ToastUtil.showToast("同步成功，正在获取最新数据！",
							PhChukuActivity.this);
					isError = false;
					sdyanzheng();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", PhChukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！",
							PhChukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", PhChukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR5)) {
					isError = true;
					showErrorDialog(response.getMessage());
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR13)) {
					ToastUtil.showToast("此单已经完结的铺货单，不可进行出库!",
							PhChukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR10)) {
					ToastUtil.showToast("同步成功，正在获取最新数据！",
							PhChukuActivity.this);
					submitFlag = String.valueOf(System.currentTimeMillis());
					isError = false;
					sdyanzheng();
				}

			}
		}

		@Override
		protected LoginResponse parseResponse(String rawJsonData,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(
					rawJsonData, new TypeToken<LoginResponse>() {
					}.getType());
		}

	};

	ResponseHandlerInterface scanOrder = new BaseJsonHttpResponseHandler<TorderResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, TorderResponse arg4) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", PhChukuActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, TorderResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// With isError, each returned line's planned amount is copied onto its row in
					// pbs by accId, and lines not scanned yet are skipped; counts already entered
					// stay. Example: server sends accId X with oldAmount 5, keys maps X to 2, so
					// pbs.get(2) gets oldAmount 5.
					if (isError) {
						ArrayList<ProductBean> details = response
								.getOrderDetail();
						int num = details.size();
						for (int i = 0; i < num; i++) {
							int oldc = details.get(i).getOldAmount();
							Log.e("error-1", oldc + "");
							String id = details.get(i).getAccId();
							if (keys.get(id) != null) {
								int positon = keys.get(id);
								pbs.get(positon).setOldAmount(oldc);
							}
						}
					} else {
						// Otherwise the whole order is reloaded: pbs2 takes the server lines and
						// keys2 is rebuilt, while pbs and keys start empty, so the list shows only
						// lines scanned after the reload. When initData made pbs and keys the same
						// objects as pbs2 and keys2, the clears empty the shared list and map and
						// the addAll and rebuild refill both.
						pbs2.clear();
						pbs.clear();
						pbs2.addAll(response.getOrderDetail());
						keys2.clear();
						keys.clear();
						int num = pbs2.size();
						for (int i = 0; i < num; i++) {
							ProductBean product = pbs2.get(i);
							keys2.put(product.getAccId(), i);
						}
						mSum.setText(pbs.size() + "");
					}
					pdAdapter.notifyDataSetChanged();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", PhChukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！",
							PhChukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", PhChukuActivity.this);
				}

			}

		}

		@Override
		protected TorderResponse parseResponse(String rawJsonData,
				boolean isFailure) throws Throwable {
			Log.e("-er-", rawJsonData);
			Gson gson = new Gson();
			return gson.fromJson(
					rawJsonData, new TypeToken<TorderResponse>() {
					}.getType());
		}

	};
	// 响应请求的
	ResponseHandlerInterface scanOrder1 = new BaseJsonHttpResponseHandler<NorResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, NorResponse arg4) {
			dismissDialog();
			ToastUtil.showToast("网络异常------！", PhChukuActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, NorResponse response) {
			dismissDialog();
			if (response != null) {
				// Reply to the finish request from sdyanzheng1 or sdyanzheng2. RESULT_OK and
				// RESULT_FINISH_OK close the screen, RESULT_ERROR2 offers the ok_finish
				// confirmation, and the amount-mismatch, busy-user, stock and finished-order codes
				// show a dialog whose button closes the screen.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					ToastUtil.showToast("出库确认成功！", PhChukuActivity.this);
					finish();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_FINISH_OK)) {
					ToastUtil.showToast("工作结束!！", PhChukuActivity.this);
					finish();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					showOk_finish();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR5)) {
					showFinishErrorDialog("提示",
							"实际出库数与计划数不一致,请到ERP端操作");
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR6)) {
					showFinishErrorDialog("以下人员还在操作此单",
							response.getMessage());
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR7)) {
					showFinishErrorDialog("提示",
							"实际出库数与计划数不一致");
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR07)) {
					showFinishErrorDialog("提示", "可用库存不足,无法出库，请再次核对！");
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR10)) {
					showFinishErrorDialog("提示", "此单已经完结的铺货单，不可进行出库!");
				} else {
					ToastUtil.showToast("网络异常------！", PhChukuActivity.this);
				}

			}
		}

		@Override
		protected NorResponse parseResponse(String rawJsonData,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(
					rawJsonData, new TypeToken<NorResponse>() {
					}.getType());
		}

	};

	ResponseHandlerInterface ok_order = new BaseJsonHttpResponseHandler<NorResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, NorResponse arg4) {
			dismissDialog();
			ToastUtil.showToast(
					getResources().getString(R.string.error_network),
					PhChukuActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, NorResponse response) {
			dismissDialog();
			if (response != null) {

				// RESULT_OK and RESULT_ERROR4 toast the server message and close the screen,
				// RESULT_ERROR10 shows it in a closing dialog, and any other code only toasts it.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					ToastUtil.showToast(response.getMessage(),
							PhChukuActivity.this);
					finish();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR4)) {
					ToastUtil.showToast(response.getMessage(),
							PhChukuActivity.this);
					finish();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR10)) {

					showFinishErrorDialog("提示", response.getMessage());
				} else {
					ToastUtil.showToast(response.getMessage(),
							PhChukuActivity.this);

				}
			}

		}

		@Override
		protected NorResponse parseResponse(String rawJsonData,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(
					rawJsonData, new TypeToken<NorResponse>() {
					}.getType());
		}

	};
	ResponseHandlerInterface check_inner = new BaseJsonHttpResponseHandler<HistoryResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, HistoryResponse arg4) {
			dismissDialog();
			ToastUtil.showToast(
					getResources().getString(R.string.error_network),
					PhChukuActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, HistoryResponse response) {
			dismissDialog();
			if (response != null) {

				// A non-empty detail list from the amount check leads to the warning list dialog,
				// an empty or null one to the plain finish confirmation; a reply with any other
				// code shows nothing.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					if (response.getOrderDetail() != null
							&& response.getOrderDetail().size() > 0) {
						showFinishInfoDialog(response.getOrderDetail());
					} else {
						showFinishDialog();
					}
				}
			} else {
				ToastUtil.showToast("服务器异常,请联系管理员", PhChukuActivity.this);
			}

		}

		@Override
		protected HistoryResponse parseResponse(String rawJsonData,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(
					rawJsonData, new TypeToken<HistoryResponse>() {
					}.getType());
		}

	};

	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chuku_view);
		// 保持屏幕而不锁屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.chuku);
		submitFlag = String.valueOf(System.currentTimeMillis());
		// initData must run first because initView binds pdAdapter and reads pbs for the count.
		initData();
		initView();
	}

	private void initData() {
		re = (TorderResponse) getIntent().getSerializableExtra(
				Contants.INTENT_DATA);
		pbs2 = re.getOrderDetail();
		pbs = new ArrayList<ProductBean>();
		keys = new HashMap<String, Integer>(2048);
		keys2 = new HashMap<String, Integer>(2048);
		// With duplicate accIds in the order, the later index wins in keys2.
		int num = pbs2.size();
		for (int i = 0; i < num; i++) {
			ProductBean pb = pbs2.get(i);
			keys2.put(pb.getAccId(), i);
		}
		// With 1607 in hideControls, pbs and keys become the same objects as pbs2 and keys2, so
		// the list shows every order line from the start and scans never append rows.
		if (hideControls != null && hideControls.contains(1607)) {
			pbs = pbs2;
			keys = keys2;
		}

		pdAdapter = new ChukuAdapter(PhChukuActivity.this, pbs);

	}

	private void initView() {
		mScan = (EditText) findViewById(R.id.scan_);
		mlist = (ListView) findViewById(R.id.addView);
		mUpdate = (Button) findViewById(R.id.update_);
		mSum = (TextView) findViewById(R.id.s_num);
		mUpdate.setOnClickListener(this);
		mFiBtn = (Button) findViewById(R.id.ok_);
		mFiBtn.setOnClickListener(PhChukuActivity.this);
		mlist.setAdapter(pdAdapter);
		mSum.setText(pbs.size() + "");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pandian_menu_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			showExitDialog();
			break;
		// Both menu entries open another screen with the same order object.
		case R.id.menu_next:
			Intent intent = new Intent(PhChukuActivity.this,
					PandianInfoActivity.class);
			intent.putExtra(Contants.INTENT_DATA, re);
			startActivity(intent);
			break;
		case R.id.menu_next1:
			Intent intent1 = new Intent(PhChukuActivity.this,
					HistoryListActivity.class);
			intent1.putExtra(Contants.INTENT_DATA, re);
			startActivity(intent1);
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_:
			mScan.requestFocus();
			pdAdapter.notifyDataSetChanged();
			// Before syncing, the first row whose count exceeds its planned amount stops the sync;
			// it is toasted, marked in the adapter and scrolled into view. Example: checkAmount 4,
			// oldAmount 3 marks that row and sends nothing. An empty list does nothing.
			if (pbs.size() > 0) {
				// 实际出库数大于计划出库数
				int pos = -1;
				int num = pbs.size();
				boolean isfalg = false;
				for (int i = 0; i < num; i++) {
					ProductBean product = pbs.get(i);
					if (product.getCheckAmount() > product.getOldAmount()) {
						ToastUtil.showToast("拣货码为：" + product.getOrderNum()
								+ "实际数量超出应出数量！", PhChukuActivity.this);
						pos = i;
						isfalg = true;
						break;
					}
				}
				if (isfalg) {
					pdAdapter.setPostion(pos);
					pdAdapter.setFlag(true);
					pdAdapter.notifyDataSetInvalidated();
					mlist.post(new myRunnable(pos));
				} else {
					// Only rows with a non-zero count are sent; with none, a toast replaces the
					// dialog.
					ArrayList<ProductBean> upPb = new ArrayList<ProductBean>();
					int size = pbs.size();
					for (int i = 0; i < size; i++) {
						ProductBean product = pbs.get(i);
						if (product.getCheckAmount() != 0) {
							upPb.add(product);
						}
					}
					if (upPb.size() == 0) {
						ToastUtil.showToast("没有需要同步的数据", PhChukuActivity.this);
						return;
					}
					showOKDialog(upPb);
				}
			}
			break;
		// Finishing starts with the server-side amount check, whose reply picks the confirmation
		// dialog.
		case R.id.ok_:
			checkInnerOuterAmount();
		default:
			break;
		}
	}

	public void showOKDialog(final ArrayList<ProductBean> upPb) {
		// Scans stay off while this dialog is open: the receiver is unregistered here, and
		// isReceiverOff keeps onPause and onResume from touching it until the cancel listener
		// re-registers it.
		unregisterReceiver(mReciver);
		isReceiverOff = true;
		new AlertDialog.Builder(this)
				.setTitle("同步确认！")
				.setMessage("是否同步数据？")
				.setPositiveButton("同步",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// dialog.cancel() fires the cancel listener, so both buttons
								// re-register the receiver, and here that happens before the
								// request is sent; setCancelable(false) keeps the back key from
								// closing the dialog without it.
								dialog.cancel();
								PdDanRequest request = new PdDanRequest();
								request.setOrderId(re.getOrderId());
								request.setOrderDetail(upPb);
								request.setUserId(re.getUserId());
								pdian(request);

							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setCancelable(false)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						isReceiverOff = false;
						regeditBrocast();
					}
				}).create().show();

	}

	public void showErrorDialog(String message) {
		// The button cancels the dialog, which runs the cancel listener to clear isSound and pause
		// the looping beep so scanning resumes; with isError set it also reloads the order
		// amounts.
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						if (isError) {
							sdyanzheng();
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						isSound = false;
						soundpool.autoPause();
					}
				}).setCancelable(false).create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The scanner and the receiver are set up on every resume and released in onPause, so the
		// two calls stay paired; the receiver is left off while the sync confirm dialog holds it.
		initScan();
		if (!isReceiverOff) {
			regeditBrocast();
		}
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// A fresh SoundPool is built on each resume because onPause releases the old one, and both
		// sounds are loaded into it again.
		soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
		soundid = soundpool.load(this, R.raw.beep, 1);
		paysoundid = soundpool.load("/etc/Scan_new.ogg", 1);

	}

	/**
	 * Opens the device scanner and applies its output settings on every resume; onPause stops
	 * decoding.
	 */
	private void initScan() {
		mScanManager = new ScanManager();
		mScanManager.openScanner();

		mScanManager.switchOutputMode(0);
		mScanManager.setOutputParameter(3, 0);
		mScanManager.setPropertyInts(new int[] { 1282 }, new int[] { 1 });
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mScanManager != null) {
			mScanManager.stopDecode();
		}
		if (!isReceiverOff) {
			unregisterReceiver(mReciver);
		}
		// onResume creates a new SoundPool.
		soundpool.release();
	}

	private void regeditBrocast() {
		// 动态注册广播接受者
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.BRACOD_CONTEXT);
		mReciver = new MyBroadcastReciver();
		registerReceiver(mReciver, intentFilter);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			// The back key shows the exit confirmation and is consumed, so it never closes the
			// screen directly; other keys and key-up events go to the superclass.
			case KeyEvent.KEYCODE_BACK:
				showExitDialog();
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 点击返回时显示对话框
	public void showExitDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("是否返回!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	private void playOkBeepSound() {
		// Plays the ok sound once (loop 0).
		soundpool.play(paysoundid, 1, 1, 0, 0, 1);
	}

	private void playBeepSound() {
		// Loop -1 repeats the error beep until the error dialog's cancel listener pauses it or
		// onPause releases the pool.
		soundpool.play(soundid, 1, 1, 0, -1, 1);
	}

	/**
	 * Sends the scanned counts with the order flag and the current submitFlag, serialized to JSON
	 * under T_ORDER and posted to SUBMIT_URL; loginRi handles the reply.
	 */
	public void pdian(PdDanRequest pr) {
		pr.setFlag(re.getFlag());
		pr.setSubmitFlag(submitFlag);
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		String gsonstr = gson.toJson(pr);
		Log.e("up", gsonstr);
		params.put(Contants.T_ORDER, gsonstr);
		GxMoblieClient.getIntance(PhChukuActivity.this).post(
				Contants.SUBMIT_URL, params, loginRi, PhChukuActivity.this);

	}

	/**
	 * Queries the order by order and user id; scanOrder applies the reply in full or, with
	 * isError, only to planned amounts.
	 */
	public void sdyanzheng() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		GxMoblieClient.getIntance(PhChukuActivity.this).post(
				Contants.QUERY_URL, params, scanOrder, PhChukuActivity.this);
	}

	/**
	 * Confirm sends FINISHFLAG 0 through sdyanzheng1 and cancel sends FINISHFLAG 1 through
	 * sdyanzheng2; both post to UPDATE_DONE_URL, so either button makes a request.
	 */
	public void showFinishDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提示！")
				.setMessage("是否进行出库确认！")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						sdyanzheng1();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						sdyanzheng2();
					}
				}).create().show();
	}

	public void sdyanzheng1() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		params.put(Contants.SUBMITFLAG, submitFlag);
		params.put(Contants.FINISHFLAG, 0);
		GxMoblieClient.getIntance(PhChukuActivity.this).post(
				Contants.UPDATE_DONE_URL, params, scanOrder1, this);
	}

	public void sdyanzheng2() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		params.put(Contants.SUBMITFLAG, submitFlag);
		params.put(Contants.FINISHFLAG, 1);
		GxMoblieClient.getIntance(PhChukuActivity.this).post(
				Contants.UPDATE_DONE_URL, params, scanOrder1, PhChukuActivity.this);
	}

	/**
	 * Shown for RESULT_ERROR2 from the finish request; confirm posts to INNER_OUTER through
	 * ok_finish, cancel closes the screen.
	 */
	public void showOk_finish() {
		new AlertDialog.Builder(this)
				.setTitle("提示！")
				.setMessage("是否对此单进行出库确认！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						ok_finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				}).create().show();
	}

	public void ok_finish() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		params.put(Contants.SUBMITFLAG, submitFlag);
		GxMoblieClient.getIntance(PhChukuActivity.this).post(
				Contants.INNER_OUTER, params, ok_order, PhChukuActivity.this);
	}

	/**
	 * The only button closes the screen; the cancel listener is empty and back cannot dismiss the
	 * dialog.
	 */
	public void showFinishErrorDialog(String title, String message) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				}).setCancelable(false).create().show();
	}

	private void checkInnerOuterAmount() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		GxMoblieClient.getIntance(PhChukuActivity.this).post(
				Contants.CHECK_INNER, params, check_inner, PhChukuActivity.this);
	}
	/**
	 * Lists the lines returned by the amount check; confirm sends the finish with FINISHFLAG 1,
	 * cancel only closes the dialog. The parameter hides the pbs field inside this method.
	 */
	public void showFinishInfoDialog(ArrayList<ProductBean> pbs) {
		View view = getLayoutInflater().inflate(R.layout.dialog_view_item, null);
		ListView mlistview = (ListView) view.findViewById(R.id.addView);
		DialogFinishAdapter adapter=new DialogFinishAdapter(this, pbs);
		mlistview.setAdapter(adapter);
		new AlertDialog.Builder(this)
				.setTitle("警告！")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						sdyanzheng2();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setCancelable(false).create().show();
	}
	// 广播监听器
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast vibrates and clears the scan field before anything else.
			String action = intent.getAction();
			if (action.equals(Contants.BRACOD_CONTEXT)) {
				long[] pattern = { 0, 150 }; // OFF/ON/OFF/ON...
				vibrator.vibrate(pattern, -1);
				mScan.setText("");
				if (isSound) {
					playBeepSound();
				} else {
					// The scan arrives as bytes plus a separate length and is decoded with the
					// platform default charset.
					byte[] barocode = intent.getByteArrayExtra("barocode");
					int barocodelen = intent.getIntExtra("length", 0);
					String scantxt = new String(barocode, 0, barocodelen);
					// Text with spaces is read as space-separated fields: name, brand, accId,
					// order number. Text without spaces is a product barcode looked up in the
					// local database, whose match fills the same four fields.
					String[] parts = scantxt.split(" ");

					boolean isBarCode = false;// 是否为条码扫描
					boolean isBarCodeOk = false;// 条码扫描是否存在

					if (!scantxt.contains(" ")) {// 说明是单品扫描
						isBarCode = true;
						ProductBean productBean = DBUtil.getInstance(
								PhChukuActivity.this).getAccInfoByBarCode(
								scantxt, 1);
						if (productBean != null) {
							isBarCodeOk = true;
							parts = new String[4];
							parts[0] = productBean.getAccName();
							parts[1] = productBean.getAccPp();
							parts[2] = productBean.getAccId();
							parts[3] = productBean.getOrderNum();
						}
					}

					// Space-split input needs at least four fields and an accId the database
					// knows; a barcode match skips that check.
					if (isBarCodeOk
							|| (parts.length > 3 && DBUtil
									.getInstance(PhChukuActivity.this)
									.queryId(parts[2]))) {
						ProductBean pb = new ProductBean();
						pb.setAccId(parts[2]);
						pb.setOrderNum(parts[3]);
						pb.setCheckAmount(1);
						pb.setAccName(parts[0]);
						pb.setAccPp(parts[1]);
						boolean isflag = true;
						int pos = -1;
						// The accId must be a line of the order; pos is its row in pbs if already
						// scanned, else the keys2 index until the row is appended below.
						if (keys2.get(parts[2]) != null) {
							int i = keys2.get(parts[2]);
							if (keys.get(parts[2]) != null) {
								pos = keys.get(parts[2]);
							} else {
								pos = keys2.get(parts[2]);
							}

							ProductBean product = pbs2.get(i);
							// A scan counts only while the new total stays within the planned
							// amount: oldAmount 3 with checkAmount 2 gives 3 and is accepted, a
							// further scan gives 4 and raises the over-amount error with the
							// looping beep.
							int size = product.getCheckAmount() + 1;
							if (size <= product.getOldAmount()) {
								// With brand checking on, the scanned brand must equal one of the
								// comma-separated brands of the line: brands "A,B" accept "B" but
								// reject "C", and an empty or null brand is rejected too. A
								// rejection returns before the count is written.
								if (re.isCheckAccPp()) {
									if (parts[1] != null
											&& !"".equals(parts[1])) {
										String[] accPpArr = product.getAccPp()
												.split(",");
										boolean accPpOk = false;
										for (String s : accPpArr) {
											if (parts[1].equals(s)) {
												accPpOk = true;
												break;
											}
										}
										if (!accPpOk) {
											showErrorDialog("康众编码为："
													+ product.getAccId()
													+ "的品牌与二维码中的品牌不一致！");
											return;
										}
									} else {
										showErrorDialog("二维码中不存在康众编码为："
												+ product.getAccId() + "的品牌信息！");
										return;
									}
								}
								// The count is written into the bean held by pbs2, so a row
								// already in pbs shows it too.
								product.setCheckAmount(size);
								isflag = false;
							} else {
								playBeepSound();
								isSound = true;
								showErrorDialog("拣货码为："
										+ product.getOrderNum()
										+ "实际数量超出应出数量！");
								return;
							}
						}
						// isflag stays true only when the accId is not a line of the order.
						if (isflag) {
							playBeepSound();
							showErrorDialog(String.format(
									getString(R.string.not_sp),
									pb.getOrderNum(), pb.getAccName()));
							isSound = true;
						} else {
							// The first accepted scan of a line appends its pbs2 bean to pbs and
							// records the row in keys, so later scans update that same row.
							if (keys.get(parts[2]) == null) {
								pbs.add(pbs2.get(keys2.get(parts[2])));
								pos = pbs.size() - 1;
								keys.put(parts[2], pos);
							}
							playOkBeepSound();
							mSum.setText(pbs.size() + "");
							pdAdapter.setPostion(pos);
							pdAdapter.notifyDataSetChanged();
							// The scroll is posted so it runs after the list has taken the adapter
							// change.
							mlist.post(new myRunnable(pos));
						}
					} else {
						playBeepSound();
						isSound = true;
						if (isBarCode) {
							showErrorDialog(getString(R.string.bar_code_san_not_support));
						} else {
							showErrorDialog(getString(R.string.nor_sp));
						}
					}
				}
			}

		}
	}

	/**
	 * Carries the row index into the posted scroll.
	 */
	class myRunnable implements Runnable {
		private int num;

		public myRunnable(int i) {
			num = i;
		}

		// 调用ListView的动画显示
		@Override
		public void run() {
			mlist.smoothScrollToPosition(num);
		}

	}

}
