/*
 * Runs a barcode-scanning stock-in screen for one order: scanner broadcasts are matched by accId
 * against the order lines received in the intent, counts are raised in place, and the lines
 * scanned so far are listed through SjRuKuAdapter. Two lists and two maps share the state: pbs2
 * with keys2 holds every order line, pbs with keys holds the lines shown, and each map gives accId
 * to list index. The update button uploads lines with nonzero counts, and an accepted upload
 * reloads the order from the server; the finish button asks the server to close the order, which
 * may first call for a stock-in confirmation request. An open error dialog turns each scan into a
 * looping beep, and the location dialog unregisters the receiver until it closes.
 */
package com.neusoft.kz.activity;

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
import com.neusoft.kz.adapter.SjRuKuAdapter;
import com.neusoft.kz.adapter.SjRukuDialogFinishAdapter;
import com.neusoft.kz.bean.ProductBean;
import com.neusoft.kz.db.DBUtil;
import com.neusoft.kz.net.GxMoblieClient;
import com.neusoft.kz.request.PdDanRequest;
import com.neusoft.kz.response.LoginResponse;
import com.neusoft.kz.response.NorResponse;
import com.neusoft.kz.response.TorderResponse;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * Implements SjRuKuAdapter.Callback so a row click reaches click(View), which reads the row's
 * index in pbs from the view tag.
 */
public class SjRukuActivity extends MainViewActivity implements SjRuKuAdapter.Callback {

	private EditText mScan;
	private ListView mlist;
	private SjRuKuAdapter pdAdapter;
	private Button mUpdate;
	private Button mFiBtn;
	private TextView mSum; // 已扫描sku数
	/**
	 * Lines shown in the list and held by the adapter; starts empty and grows by one on the first
	 * scan of each accId, unless initData aliases it to pbs2. Its elements are the same objects as
	 * in pbs2, so a count change shows in both.
	 */
	private ArrayList<ProductBean> pbs;
	/**
	 * Order received through the intent; its id, user id, flag and the accPp and location options
	 * are read from it throughout, and its detail list is pbs2 itself.
	 */
	private TorderResponse re;
	// 存放下单接口所有数据。
	private ArrayList<ProductBean> pbs2;
	/**
	 * Maps accId to its row in pbs, so a scan finds the row to highlight without searching the
	 * list.
	 */
	private HashMap<String, Integer> keys;
	// 标识所有sku的map key是sku的值，value是在pbs2中位置。
	private HashMap<String, Integer> keys2;
	private Vibrator vibrator;
	private ScanManager mScanManager;
	private MyBroadcastReciver mReciver;
	private SoundPool soundpool = null;
	/**
	 * Reloaded on each onResume because onPause releases the pool; soundid is the looping error
	 * beep and paysoundid the single success beep.
	 */
	private int soundid;
	private int paysoundid;
	// 判断是否已经弹出提示框
	private boolean isSound = false;
	// 判断是否是统一入库错误（code= 5）时，不能进行覆盖旧数据
	private boolean isError = false;
	// 判断弹出框是否已经显示
	private boolean cwDialogShow = false;
	/**
	 * Sent with each submit and with finishOrder; it is set at start and renewed only after the
	 * server accepts a submit (RESULT_OK or RESULT_ERROR10), so a submit repeated after any other
	 * reply carries the same value.
	 */
	private String submitFlag;

	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sjruku_view);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.ruku);
		submitFlag = String.valueOf(System.currentTimeMillis());
		// initData must run before initView, since initView reads pbs.size() and hands pdAdapter
		// to the list.
		initData();
		initView();
	}

	/**
	 * Runs on each onResume; onPause stops decoding through the same manager.
	 */
	private void initScan() {
		mScanManager = new ScanManager();
		mScanManager.openScanner();
		mScanManager.switchOutputMode(0);
		mScanManager.setOutputParameter(3, 0);
		mScanManager.setPropertyInts(new int[] { 1282 }, new int[] { 1 });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pandian_menu_item, menu);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True for the three handled items so the event stops here; other ids go to the
		// superclass.
		boolean isRet = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			showExitDialog();
			break;
		// The next screen gets re, whose detail list is pbs2, so it carries the counts scanned so
		// far.
		case R.id.menu_next:
			Intent intent = new Intent(this, PandianInfoActivity.class);
			intent.putExtra(Contants.INTENT_DATA, re);
			startActivity(intent);
			break;
		case R.id.menu_next1:
			// 进入历史记录界面。
			Intent intent1 = new Intent(this, HistoryListActivity.class);
			intent1.putExtra(Contants.INTENT_DATA, re);
			startActivity(intent1);
			break;
		default:
			isRet = super.onOptionsItemSelected(item);
			break;
		}
		return isRet;
	}

	/**
	 * Builds keys2 so each accId maps to its index in pbs2; if an accId appears twice, the later
	 * index wins.
	 */
	private void initData() {
		re = (TorderResponse) getIntent().getSerializableExtra(Contants.INTENT_DATA);
		pbs2 = re.getOrderDetail();
		pbs = new ArrayList<ProductBean>();
		keys = new HashMap<String, Integer>(2048);
		keys2 = new HashMap<String, Integer>(2048);
		int num = pbs2.size();
		for (int i = 0; i < num; i++) {
			ProductBean pb = pbs2.get(i);
			keys2.put(pb.getAccId(), i);
		}
		// With 1602 in hideControls, the shown list and map become the very same objects as the
		// full ones, so every order line is listed from the start and scans update it in place.
		if (hideControls != null && hideControls.contains(1602)) {
			pbs = pbs2;
			keys = keys2;
		}
		// The adapter keeps this pbs reference, which is why later code only changes pbs in place
		// (add, clear) and never reassigns it.
		pdAdapter = new SjRuKuAdapter(this, pbs, this);
	}

	private void initView() {
		mScan = (EditText) findViewById(R.id.scan_);
		mlist = (ListView) findViewById(R.id.addView);
		mUpdate = (Button) findViewById(R.id.update_);
		mUpdate.setOnClickListener(this);
		mFiBtn = (Button) findViewById(R.id.ok_);
		mFiBtn.setOnClickListener(this);
		mSum = (TextView) findViewById(R.id.s_num);
		mSum.setText("" + pbs.size());
		mlist.setAdapter(pdAdapter);
	}

	/**
	 * Creates a new receiver each call; mReciver holds the last one registered, which is the one
	 * onPause and showCwDialog unregister.
	 */
	private void regeditBrocast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.BRACOD_CONTEXT);
		mReciver = new MyBroadcastReciver();
		registerReceiver(mReciver, intentFilter);
	}

	@Override
	public void click(View v) {
		// Blocks a second location dialog while one is open; the flag is cleared only in that
		// dialog's onCancel.
		if (!cwDialogShow) {
			cwDialogShow = true;
			// The tag is read as the row's index in pbs.
			int postion = (Integer) v.getTag();
			ProductBean pn = pbs.get(postion);
			showCwDialog(pn, false, postion);
		}
	}

	/**
	 * Not cancelable, so only the confirm button closes it; its cancel() runs onCancel, which
	 * clears isSound and pauses the looping beep so scans are handled again. While isError is set
	 * by a RESULT_ERROR5 submit, confirming also reloads the order in the mode that refreshes only
	 * oldAmount.
	 */
	public void showErrorDialog(String message) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(message).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						if (isError) {
							sdyanzheng();
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isSound = false;
				soundpool.autoPause();
			}
		}).setCancelable(false).create().show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_:
			mScan.requestFocus();
			// The list is redrawn with the current counts before syncData, which itself reads only
			// pbs2.
			pdAdapter.notifyDataSetChanged();
			syncData();
			break;
		case R.id.ok_:
			showFinishDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 同步数据
	 */
	private void syncData() {
		// An empty pbs2 does nothing, not even a toast.
		if (pbs2.size() > 0) {
			ArrayList<ProductBean> upPb = new ArrayList<ProductBean>();
			ArrayList<ProductBean> oldPb = new ArrayList<ProductBean>();
			int size = pbs2.size();
			for (int i = 0; i < size; i++) {
				ProductBean pn = pbs2.get(i);
				// Lines with a zero count are left out of the upload.
				if (pn.getCheckAmount() != 0) {
					upPb.add(pn);
				}
				// A line counts as changed when its scanned count differs from oldAmount,
				// including a line at 0 whose oldAmount is not 0. Example: checkAmount 3 with
				// oldAmount 5 goes into both lists; checkAmount 0 with oldAmount 2 goes only into
				// oldPb.
				if (pn.getCheckAmount() != pn.getOldAmount()) {
					oldPb.add(pn);
				}
			}
			if (upPb.size() == 0) {
				ToastUtil.showToast("没有需要同步的数据", this);
				return;
			}
			// Any changed line routes the upload through a confirm dialog listing those lines;
			// with none, it is sent at once.
			if (oldPb.size() > 0) {
				showOKDialog(upPb, oldPb);
				return;
			}
			PdDanRequest pr = new PdDanRequest();
			pr.setOrderId(re.getOrderId());
			pr.setOrderDetail(upPb);
			pr.setUserId(re.getUserId());
			WcRukuSync(pr);
		}
	}

	/**
	 * 统一入库
	 */
	public void WcRukuSync(PdDanRequest pr) {
		// Stamps the order flag and the current submitFlag, then posts the whole request as one
		// JSON string under T_ORDER; the reply goes to syncwcruku.
		pr.setFlag(re.getFlag());
		pr.setSubmitFlag(submitFlag);
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		String gsonstr = gson.toJson(pr);
		params.put(Contants.T_ORDER, gsonstr);
		GxMoblieClient.getIntance(this).post(Contants.SUBMIT_URL, params, syncwcruku, this);
	}

	/**
	 * Handles the submit reply. RESULT_OK and RESULT_ERROR10 both renew submitFlag, clear isError
	 * and reload the order, which replaces the local lines; RESULT_ERROR5 sets isError so that
	 * confirming its dialog reloads while keeping scanned counts. A code matching none of the
	 * branches is dropped without any message.
	 */
	ResponseHandlerInterface syncwcruku = new BaseJsonHttpResponseHandler<LoginResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		protected LoginResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawJsonData, new TypeToken<LoginResponse>() {
			}.getType());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, LoginResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) { // 一次成功获得最新单据数据
					ToastUtil.showToast("同步成功，正在获取最新数据！", SjRukuActivity.this);
					submitFlag = String.valueOf(System.currentTimeMillis());
					isError = false;
					sdyanzheng();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", SjRukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！", SjRukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", SjRukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR5)) {
					// isError must be set before the dialog opens, since its confirm button reads
					// it to choose the reload.
					isError = true;
					showErrorDialog(response.getMessage());
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR9)) {
					ToastUtil.showToast("此单没有销售确认或者已经完结的销售单，不可进行入库!", SjRukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR10)) { // 重新获取最新数据
					ToastUtil.showToast("同步成功，正在获取最新数据！", SjRukuActivity.this);
					submitFlag = String.valueOf(System.currentTimeMillis());
					isError = false;
					sdyanzheng();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR11)) {
					showErrorDialog("以下sku:" + response.getMessage() + "已删除,不能入库");
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR15)) {
					showErrorDialog("以下sku:" + response.getMessage() + "采购类型和主单采购类型不一致,不能入库，请把它们扫描数置为0！");
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR16)) {
					ToastUtil.showLongTimeToast(response.getMessage(), SjRukuActivity.this);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonResponse,
				LoginResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", SjRukuActivity.this);
		}
	};

	/**
	 * Shows the changed lines as a warning; confirm sends upPb, the lines with a nonzero count,
	 * which can differ from the listed oldPb, and cancel sends nothing.
	 */
	public void showOKDialog(final ArrayList<ProductBean> upPb, ArrayList<ProductBean> oldPb) {
		View view = getLayoutInflater().inflate(R.layout.sjdialog_view_item, null);
		ListView mlistview = (ListView) view.findViewById(R.id.addView);
		SjRukuDialogFinishAdapter adapter = new SjRukuDialogFinishAdapter(this, oldPb);
		mlistview.setAdapter(adapter);
		new AlertDialog.Builder(this).setTitle("警告！").setView(view).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						PdDanRequest pr = new PdDanRequest();
						pr.setOrderId(re.getOrderId());
						pr.setOrderDetail(upPb);
						pr.setUserId(re.getUserId());
						WcRukuSync(pr);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setCancelable(false).create().show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through the exit dialog, so the activity closes only on
		// confirm.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				showExitDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The scanner and receiver are set up on every resume and released in onPause. Each
		// registerReceiver must stay paired with one unregisterReceiver, so while the location
		// dialog holds the receiver off (cwDialogShow), it is left to that dialog.
		initScan();
		if (!cwDialogShow) {
			regeditBrocast();
		}
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		// One stream at a time; soundid comes from an app resource and paysoundid from a file path
		// on the device.
		soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
		soundid = soundpool.load(this, R.raw.beep, 1);
		paysoundid = soundpool.load("/etc/Scan_new.ogg", 1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mScanManager != null) {
			mScanManager.stopDecode();
		}
		// The receiver is unregistered here unless the location dialog holds it off.
		if (!cwDialogShow) {
			unregisterReceiver(mReciver);
		}
		// A new pool and new sound ids are created in the next onResume.
		soundpool.release();
	}

	/**
	 * Registered without a handler, so each scan broadcast is handled on the main thread.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Contants.BRACOD_CONTEXT)) {
				// No delay, then 150 ms of vibration; -1 plays the pattern once.
				long[] pattern = { 0, 150 }; // OFF/ON/OFF/ON...
				vibrator.vibrate(pattern, -1);
				mScan.setText("");
				// While an error dialog is open, scans are not parsed and only restart the looping
				// beep until the dialog is confirmed.
				if (isSound) {
					playBeepSound();
				} else {
					// Decodes the first length bytes with the platform default charset; a text
					// with spaces is split into accName, accPp, accId and orderNum, in that order.
					byte[] barocode = intent.getByteArrayExtra("barocode");
					int barocodelen = intent.getIntExtra("length", 0);
					String scantxt = new String(barocode, 0, barocodelen);
					boolean isBarCode = false;
					boolean isBarCodeOk = false;
					String[] parts = scantxt.split(" ");
					// A text with no space is looked up as a barcode in the local database, and a
					// hit fills the same four fields from the stored product.
					if (!scantxt.contains(" ")) {
						isBarCode = true;
						ProductBean productBean = DBUtil.getInstance(SjRukuActivity.this).getAccInfoByBarCode(scantxt,
								1);
						if (productBean != null) {
							isBarCodeOk = true;
							parts = new String[4];
							parts[0] = productBean.getAccName();
							parts[1] = productBean.getAccPp();
							parts[2] = productBean.getAccId();
							parts[3] = productBean.getOrderNum();
						}
					}
					// Reject when the barcode was not found, or the text has fewer than four
					// parts, or its accId is unknown to the database. The dialog text tells a
					// barcode miss apart from a bad code.
					if (!isBarCodeOk && (parts.length <= 3 || !DBUtil.getInstance(SjRukuActivity.this).queryId(parts[2]))) {
						// The looping beep and isSound are set before the dialog and are both
						// undone by its onCancel.
						playBeepSound();
						isSound = true;
						if (isBarCode) {
							showErrorDialog(getString(R.string.bar_code_san_not_support));
						} else {
							showErrorDialog(getString(R.string.nor_sp));
						}
					} else {
						// pb is kept only when the accId is new to the order, where it enters with
						// a count of 1.
						ProductBean pb = new ProductBean();
						pb.setAccId(parts[2]);
						pb.setOrderNum(parts[3]);
						pb.setCheckAmount(1);
						pb.setAccName(parts[0]);
						pb.setAccPp(parts[1]);
						boolean bn = true;
						int pos = -1;
						// Known accId: realPos is its row in pbs when already shown, else its pbs2
						// index, which is replaced below once the line is added to pbs.
						if (keys2.get(parts[2]) != null) {
							int i = keys2.get(parts[2]);
							int realPos;
							if (keys.get(parts[2]) != null) {
								realPos = keys.get(parts[2]);
							} else {
								realPos = keys2.get(parts[2]);
							}
							ProductBean pn = pbs2.get(i);
							if (re.isCheckAccPp()) { // 判断是否检查品牌信息
								// 条码扫描比对内存中的品牌信息
								if (parts[1] == null || "".equals(parts[1])) {
									// These brand rejections return before the count is raised,
									// and unlike unknown codes they neither beep nor set isSound.
									showErrorDialog("二维码中不存在恒远编码为：" + pn.getAccId() + "的品牌信息！");
									return;
								}
								// The line's accPp may hold several comma-separated values and the
								// scanned one must equal one exactly: scanned X against "X,Y"
								// passes, against "XY" fails.
								String[] accPpArr = pn.getAccPp().split(",");
								boolean accPpOk = false;
								// 判断品牌名称是否一致
								for (String s : accPpArr) {
									if (parts[1].equals(s)) {
										accPpOk = true;
										break;
									}
								}
								if (!accPpOk) {
									showErrorDialog("恒远编码为：" + pn.getAccId() + "的品牌与二维码中的品牌不一致！");
									return;
								}
							}
							// The existing line's count rises by one, for example 2 to 3, and pb
							// is discarded.
							bn = false;
							pos = realPos;
							int size = pn.getCheckAmount() + 1;
							pn.setCheckAmount(size);
						}
						// An accId not in the order is appended to pbs2 as a new line and indexed
						// in keys2.
						if (bn) {
							ToastUtil.showToast("扫到一个捡货码为" + parts[3] + "新的SKU", SjRukuActivity.this);
							pb.setIsNew(true);
							pbs2.add(pb);
							pos = pbs2.size() - 1;
							keys2.put(parts[2], pos);
						}
						// First scan of this accId on screen: the pbs2 object itself is appended
						// to pbs and pos becomes its row there. Example: order lines A at 0 and B
						// at 1, pbs empty; scanning B raises B to 1 and makes pbs [B] with B at 0
						// in keys; scanning B again raises it to 2 and keeps pos 0.
						if (keys.get(parts[2]) == null) {
							pbs.add(pbs2.get(keys2.get(parts[2])));
							int pos2 = pbs.size() - 1;
							keys.put(parts[2], pos2);
							pos = pos2;
						}
						playOkBeepSound();
						mSum.setText("" + pbs.size());
						// The adapter highlights pos, and the scroll is posted so it runs after
						// the current event, once the list has taken the changed data.
						pdAdapter.setPostion(pos);
						pdAdapter.notifyDataSetChanged();
						mlist.post(new myRunnable(pos));
					}
				}
			}
		}
	}

	/**
	 * Carries one row index to scroll to; posted through mlist so it runs on the UI thread.
	 */
	class myRunnable implements Runnable {
		private int num;

		public myRunnable(int num) {
			this.num = num;
		}

		@Override
		public void run() {
			mlist.smoothScrollToPosition(num);
		}
	}

	/**
	 * 退出提示
	 */
	public void showExitDialog() {
		// Confirming only finishes the activity; no request is sent.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("是否返回!").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						SjRukuActivity.this.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create().show();
	}

	private void playOkBeepSound() {
		// Plays once (loop 0) at full volume.
		soundpool.play(paysoundid, 1, 1, 0, 0, 1);
	}

	private void playBeepSound() {
		// Loop -1 repeats until the pool is paused, which the error dialog's onCancel does.
		soundpool.play(soundid, 1, 1, 0, -1, 1);
	}

	/**
	 * Reloads the order by id and user; scanOrder uses isError to choose between replacing the
	 * local lines and only refreshing oldAmount.
	 */
	public void sdyanzheng() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		GxMoblieClient.getIntance(this).post(Contants.QUERY_URL, params, scanOrder, this);
	}

	ResponseHandlerInterface scanOrder = new BaseJsonHttpResponseHandler<TorderResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		protected TorderResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawJsonData, new TypeToken<TorderResponse>() {
			}.getType());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, TorderResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) { // 一次成功获得最新单据数据
					// After a RESULT_ERROR5 submit only oldAmount is copied onto lines shown in
					// pbs, so scanned counts survive; returned lines not in keys are skipped.
					if (isError) {
						ArrayList<ProductBean> detail = response.getOrderDetail();
						int num = detail.size();
						for (int i = 0; i < num; i++) {
							int oldc = detail.get(i).getOldAmount();
							String id = detail.get(i).getAccId();
							if (keys.get(id) != null) {
								int positon = keys.get(id);
								pbs.get(positon).setOldAmount(oldc);
							}
						}
					} else {
						// 获取当前单据详情条目信息
						pbs2.clear();
						// Lists and maps are cleared in place, since the adapter and any aliases
						// hold these same objects; server lines replace local ones, new scanned
						// lines included, and pbs stays empty unless it is pbs2, which addAll
						// refills.
						pbs.clear();
						pbs2.addAll(response.getOrderDetail());
						keys2.clear();
						keys.clear();
						int num = pbs2.size();
						for (int i = 0; i < num; i++) {
							ProductBean pb = pbs2.get(i);
							keys2.put(pb.getAccId(), i);
						}
						// Shows 0 after a normal reload, or the full line count when pbs is pbs2.
						mSum.setText("" + pbs.size());
					}
					pdAdapter.notifyDataSetChanged();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", SjRukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！", SjRukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", SjRukuActivity.this);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonResponse,
				TorderResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", SjRukuActivity.this);
		}
	};

	/**
	 * 入库完成
	 */
	public void showFinishDialog() {
		// Confirming posts the finish request directly; no upload is made first.
		new AlertDialog.Builder(this).setTitle("提示！").setMessage("是否结束对此单的工作！")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						finishOrder();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * Sends order id, user id and the current submitFlag; finish_order handles the reply.
	 */
	public void finishOrder() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		params.put(Contants.SUBMITFLAG, submitFlag);
		GxMoblieClient.getIntance(this).post(Contants.UPDATE_DONE_URL, params, finish_order, this);
	}

	/**
	 * RESULT_OK and RESULT_ERROR10 close the screen, RESULT_ERROR2 asks for a stock-in
	 * confirmation request, RESULT_ERROR5 and RESULT_ERROR6 show a dialog whose confirm closes the
	 * screen, and any other code only shows a toast.
	 */
	ResponseHandlerInterface finish_order = new BaseJsonHttpResponseHandler<NorResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		protected NorResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawJsonData, new TypeToken<NorResponse>() {
			}.getType());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, NorResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) { // 完成
					finish();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) { // 先进行入库确认
					showOk_finish();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR5)) {
					showFinishErrorDialog("提示", "实际入库数与计划数不一致,请到ERP端操作");
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR10)) {
					finish();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR6)) { // 以下人员还在操作此单
					showFinishErrorDialog("以下人员还在操作此单", response.getMessage());
				} else {
					ToastUtil.showToast("网络异常------！", SjRukuActivity.this);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonResponse,
				NorResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常------！", SjRukuActivity.this);
		}
	};

	/**
	 * 内外部入库确认
	 * 
	 */
	public void showOk_finish() {
		new AlertDialog.Builder(this).setTitle("提示！").setMessage("是否对此单进行入库确认！").setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						ok_finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create().show();
	}

	/**
	 * Posts order and user id to INNER_OUTER; ok_order closes the screen on RESULT_OK or
	 * RESULT_ERROR4 and otherwise only shows the server's message.
	 */
	public void ok_finish() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		GxMoblieClient.getIntance(this).post(Contants.INNER_OUTER, params, ok_order, this);
	}

	ResponseHandlerInterface ok_order = new BaseJsonHttpResponseHandler<NorResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		protected NorResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawJsonData, new TypeToken<NorResponse>() {
			}.getType());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, NorResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					ToastUtil.showToast(response.getMessage(), SjRukuActivity.this);
					finish();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR4)) {
					ToastUtil.showToast(response.getMessage(), SjRukuActivity.this);
					finish();
				} else {
					ToastUtil.showToast(response.getMessage(), SjRukuActivity.this);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonResponse,
				NorResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast(getResources().getString(R.string.error_network), SjRukuActivity.this);
		}
	};

	/**
	 * Not cancelable, so its confirm button is the only way out, and it finishes the activity; the
	 * onCancel listener does nothing.
	 */
	public void showFinishErrorDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				finish();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		}).setCancelable(false).create().show();
	}

	/**
	 * 输入货位号
	 */
	private void showCwDialog(final ProductBean pn, boolean ischeck, final int postion) {
		// 隐藏弹出框，不提交条码
		unregisterReceiver(mReciver);
		// The receiver was unregistered above and cwDialogShow is already true, so onPause skips
		// its own unregister; every button ends in cancel(), whose onCancel registers a new
		// receiver and clears the flag.
		View view = getLayoutInflater().inflate(R.layout.dialog_item_view, null);
		final EditText er = (EditText) view.findViewById(R.id.dialog_edt);
		new AlertDialog.Builder(this).setTitle("输入货位").setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Text is trimmed, so input of only spaces counts as empty.
				String cw = er.getText().toString().trim();
				// Empty input closes the dialog through cancel and leaves the location unchanged.
				if (cw.length() > 0) {
					if (re.isNeedLocationManager()) {
						String[] locatorsSplitByFullWidthComma = cw.split("，");
						String[] locatorsSplitByHalfWidthComma = cw.split(",");
						if (locatorsSplitByFullWidthComma.length > locatorsSplitByHalfWidthComma.length) {
						}
					}
					closeDialog(dialog);
					// The location is set on the line object shared with pbs2, and the row is
					// highlighted and scrolled into view.
					pn.setPosition(cw);
					pdAdapter.setPostion(postion);
					pdAdapter.notifyDataSetChanged();
					mlist.post(new myRunnable(postion));
					dialog.cancel();
				} else {
					closeDialog(dialog);
					dialog.cancel();
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				closeDialog(dialog);
				dialog.cancel();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Runs for every button, since each calls cancel(); the new registration pairs
				// with the unregister done when the dialog opened, and autoPause stops any beep
				// still playing.
				cwDialogShow = false;
				regeditBrocast();
				soundpool.autoPause();
			}
		}).setCancelable(false).create().show();

	}

}
