/*
 * Runs a stock-count screen for one order passed in through the intent. The order's detail rows
 * fill the list, and each scanner broadcast either adds one to the matching row's count or opens
 * an error dialog with a looping beep. The update button gathers rows with a nonzero count and,
 * after confirmation, posts them as JSON; a post the server accepts subtracts exactly the counts
 * that were sent. The finish button posts the order id, user id and submitFlag, and ends the
 * activity when the server accepts. pbs, keys and sent are shared by the scan receiver and the
 * response handlers, and all three are indexed by row position.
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
import com.neusoft.kz.adapter.PandianAdapter;
import com.neusoft.kz.bean.ProductBean;
import com.neusoft.kz.db.DBUtil;
import com.neusoft.kz.net.GxMoblieClient;
import com.neusoft.kz.request.PdDanRequest;
import com.neusoft.kz.response.LoginResponse;
import com.neusoft.kz.response.NorResponse;
import com.neusoft.kz.response.TorderResponse;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.ToastUtil;
import com.neusoft.kz.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class PandianActivity extends MainViewActivity {

	private ScanManager mScanManager;
	private MyBroadcastReciver mReciver;
	private ListView mlist;
	private PandianAdapter pdAdapter;
	/**
	 * Rows of the order in the order they arrived. Their positions are the values stored in keys
	 * and the indices of sent, and no rows are added or removed after initData.
	 */
	private ArrayList<ProductBean> pbs;
	private EditText mScan;
	private Button mUpdate;
	private Button mFiBtn;
	private TextView mSum;
	private TorderResponse tr;
	/**
	 * Sent with every sync and with the finish request. It is renewed only after the server
	 * accepts a sync (RESULT_OK or RESULT_ERROR10), so a sync retried after a failure carries the
	 * same value.
	 */
	private String submitFlag;
	/** The count of each row of pbs that the sync in flight carries. */
	private int[] sent;

	@Override
	public void setMyContentView(Bundle savedInstanceState) {

		setContentView(R.layout.activity_pandian_view);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.pandian);
		submitFlag = String.valueOf(System.currentTimeMillis());
		initData();
		initView();
	}

	private void initScan() {

		mScanManager = new ScanManager();
		// A new ScanManager is created and opened on every resume, while onPause only stops
		// decoding on it.
		mScanManager.openScanner();
		mScanManager.switchOutputMode(0);
		mScanManager.setOutputParameter(3, 0);
		mScanManager.setPropertyInts(new int[] { 1282 }, new int[] { 1 });
	}

	private void initData() {

		tr = (TorderResponse) getIntent().getSerializableExtra(
				Contants.INTENT_DATA);
		pbs = new ArrayList<ProductBean>();
		// Maps accId to its row in pbs; if an accId appears twice, the later row wins because put
		// overwrites.
		keys = new HashMap<String, Integer>(2048);
		// A null or empty detail list leaves pbs and keys empty, so every parsed scan is then
		// reported as an unknown item.
		if (tr.getOrderDetail() != null && tr.getOrderDetail().size() > 0) {
			pbs.addAll(tr.getOrderDetail());
			int num = pbs.size();
			for (int i = 0; i < num; i++) {
				ProductBean pb = pbs.get(i);
				keys.put(pb.getAccId(), i);
			}
		}
		pdAdapter = new PandianAdapter(this, pbs);
	}

	private void initView() {

		mScan = (EditText) findViewById(R.id.scan_);
		mlist = (ListView) findViewById(R.id.addView);
		mUpdate = (Button) findViewById(R.id.update_);
		mSum = (TextView) findViewById(R.id.s_num);
		mFiBtn = (Button) findViewById(R.id.ok_);
		mFiBtn.setOnClickListener(this);
		mUpdate.setOnClickListener(this);
		mlist.setAdapter(pdAdapter);
		// Shows the number of rows, not the sum of counted amounts; scans and syncs rewrite the
		// same value.
		mSum.setText(pbs.size() + "");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pandian_menu_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent intent;
		switch (id) {
		case android.R.id.home:
			showExitDialog();
			break;
		case R.id.menu_next1:
			Intent intent1 = new Intent(this, HistoryListActivity.class);
			intent1.putExtra(Contants.INTENT_DATA, tr);
			startActivity(intent1);
			break;
		// No INTENT_NAME extra is added, so PandianInfoActivity shows the summary for the whole
		// order rather than one batch.
		case R.id.menu_next:
			intent = new Intent(this, PandianInfoActivity.class);
			intent.putExtra(Contants.INTENT_DATA, tr);
			startActivity(intent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The scanner, receiver and sounds are set up on every resume because onPause stops
		// decoding, unregisters the receiver and releases the sounds.
		initScan();
		regeditBrocast();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Rebuilt on each resume because onPause releases the previous pool, and the sound ids
		// below come from this new pool.
		soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
		soundid = soundpool.load(this, R.raw.beep, 1);
		// Loaded from a device file path rather than app resources; playOkBeepSound uses it for
		// accepted scans, while soundid is the looping error beep.
		paysoundid = soundpool.load("/etc/Scan_new.ogg", 1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mScanManager != null) {
			mScanManager.stopDecode();
		}
		unregisterReceiver(mReciver);
		soundpool.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key asks for confirmation instead of closing the screen, the same as the action
		// bar's home button.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ok_:
			showFinishDialog();
			break;
		case R.id.update_:
			mScan.requestFocus();
			pdAdapter.notifyDataSetChanged();
			// Only rows scanned since the last accepted sync (nonzero count) are sent. If none
			// qualify, a toast is shown and the break leaves the switch before any dialog opens.
			if (pbs.size() > 0) {
				ArrayList<ProductBean> upPb = new ArrayList<ProductBean>();
				int num = pbs.size();
				for (int i = 0; i < num; i++) {
					ProductBean pn = pbs.get(i);
					if (pn.getCheckAmount() != 0) {
						upPb.add(pn);
					}
				}
				if (upPb.size() == 0) {
					ToastUtil.showToast("没有需要同步的数据", this);
					break;
				}
				showOKDialog(upPb);
			}
			break;
		}

	}

	/**
	 * Adds the order flag and the current submitFlag to the request, serializes it with Gson under
	 * T_ORDER, records the sent counts and posts; the submit handler then applies the result.
	 */
	public void pdian(PdDanRequest pr) {
		pr.setFlag(tr.getFlag());
		pr.setSubmitFlag(submitFlag);
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		String gsonstr = gson.toJson(pr);
		params.put(Contants.T_ORDER, gsonstr);
		// The counts this request carries, by row of pbs; a success takes off only these, so
		// scans made while it is sent stay to be sent next time.
		sent = new int[pbs.size()];
		for (ProductBean pn : pr.getOrderDetail()) {
			// The rows of the request come from pbs, so indexOf gives a position for each. For
			// example, rows 0 and 2 with counts 3 and 1, out of three rows, give sent = {3, 0, 1}.
			sent[pbs.indexOf(pn)] = pn.getCheckAmount();
		}
		GxMoblieClient.getIntance(this).post(Contants.SUBMIT_URL, params,
				submit, this);
	}

	/**
	 * Handles the sync response. A network failure keeps every count and submitFlag unchanged, so
	 * the same rows can be sent again.
	 */
	ResponseHandlerInterface submit = new BaseJsonHttpResponseHandler<LoginResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, LoginResponse arg4) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", PandianActivity.this);
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				LoginResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					submitFlag = String.valueOf(System.currentTimeMillis());
					ToastUtil.showToast("同步成功", PandianActivity.this);
					// Example: a row sent with 3 that is scanned twice more while the post is out
					// goes from 5 to 2.
					int num = pbs.size();
					for (int i = 0; i < num; i++) {
						// The uploaded counts come off after an accepted upload, so every upload
						// carries only the scans made since the last one.
						pbs.get(i).setCheckAmount(pbs.get(i).getCheckAmount() - sent[i]);
					}
					mSum.setText(pbs.size() + "");
					pdAdapter.notifyDataSetChanged();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", PandianActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！", PandianActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", PandianActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR10)) {
					ToastUtil.showToast("同步成功", PandianActivity.this);
					submitFlag = String.valueOf(System.currentTimeMillis());
					int num = pbs.size();
					for (int i = 0; i < num; i++) {
						pbs.get(i).setCheckAmount(pbs.get(i).getCheckAmount() - sent[i]);
					}
					mSum.setText(pbs.size() + "");
					pdAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected LoginResponse parseResponse(String rawJsonData, boolean arg1)
				throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawJsonData, new TypeToken<LoginResponse>() {
			}.getType());
		}
	};

	/**
	 * Registered on each resume and unregistered in onPause, so scans are only received while the
	 * screen is in front.
	 */
	private void regeditBrocast() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.BRACOD_CONTEXT);
		mReciver = new MyBroadcastReciver();
		registerReceiver(mReciver, intentFilter);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			boolean isBarCode = false;
			boolean isBarCodeOk = false;

			// Labelled block: each break scan leaves the whole scan handling at once.
			scan : if (action.equals(Contants.BRACOD_CONTEXT)) {
				long[] pattern = { 0, 150 };
				vibrator.vibrate(pattern, -1);
				mScan.setText("");
				// While an error dialog is open, isSound is true, so each scan only restarts the
				// looping beep and is otherwise ignored until that dialog is cancelled.
				if (isSound) {
					playBeepSound();
					break scan;
				}

				byte[] barocode = intent.getByteArrayExtra("barocode");
				if (barocode == null) {
					break scan;
				}
				int barocodelen = intent.getIntExtra("length", 0);
				// Keeps the length inside the array; for example, a reported length of 20 with a
				// 12-byte array reads 12 bytes, and a negative length reads none.
				barocodelen = Math.max(0, Math.min(barocodelen, barocode.length));
				// Decoded with the platform default charset.
				String scantxt = new String(barocode, 0, barocodelen);

				// The text form needs at least four space-separated fields: name, brand, accId and
				// order number. For example, "Pad X 1001 A7" gives accId "1001".
				String[] parts = scantxt.split(" ");
				// barcode code
				if (!scantxt.contains(" ")) {
					isBarCode = true;
					// Text with no space is treated as a barcode and looked up in the local
					// database. A hit supplies the same four fields in the same order as the text
					// form.
					ProductBean productBean = DBUtil.getInstance(
							PandianActivity.this).getAccInfoByBarCode(scantxt,
							1);
					if (productBean != null) {
						isBarCodeOk = true;
						parts = new String[] { productBean.getAccName(),
								productBean.getAccPp(),
								productBean.getAccId(),
								productBean.getOrderNum() };
					}
				}
				if (!isBarCodeOk) {
					// white space
					if (parts.length <= 3 || !Utils.isNumeric(parts[2])) {

						playBeepSound();
						isSound = true;

						if (isBarCode) {
							showErrorDialog(getString(R.string.bar_code_san_not_support));
						} else {
							showErrorDialog(getString(R.string.nor_sp));
						}
						break scan;
					}

				}

				// Used only for the unknown-item message; it is never added to pbs.
				ProductBean pb = new ProductBean();
				pb.setAccId(parts[2]);
				pb.setOrderNum(parts[3]);
				pb.setCheckAmount(1);
				pb.setAccName(parts[0]);
				pb.setAccPp(parts[1]);

				boolean isNewItem = true;
				int pos = -1;
				// For a known accId, the row's count goes up by one, but only after the brand
				// check passes when the order requires that check.
				if (keys.get(parts[2]) != null) {
					isNewItem = false;
					int i = keys.get(parts[2]);
					ProductBean pn = pbs.get(i);
					int size = pn.getCheckAmount() + 1;
					pos = i;

					if (tr.isCheckAccPp()) {
						if (parts[1] == null || "".equals(parts[1])) {
							showErrorDialog("二维码中不存在康众编码为：" + pn.getAccId()
									+ "的品牌信息！");

							// This return skips the count, sound, list refresh and scroll.
							return;
						}
						// The row's brands are a comma-separated list matched case-sensitively;
						// for example, "A,B" accepts a scanned brand "B" but not "b".
						String[] pps = pn.getAccPp().split(",");
						boolean eq = false;
						for (String string : pps) {
							if (parts[1].equals(string)) {
								eq = true;
								break;
							}
						}

						if (!eq) {
							showErrorDialog("康众编码为：" + pn.getAccId()
									+ "的品牌与二维码中的品牌不一致！");

							return;
						}
					}
					pn.setCheckAmount(size);
				}
				mSum.setText(pbs.size() + "");
				// An unknown item starts the looping error beep and sets isSound, so later scans
				// are held back until the dialog is dismissed.
				if (isNewItem) {
					playBeepSound();
					isSound = true;
					showErrorDialog(String.format(getString(R.string.not_sp),
							pb.getOrderNum(), pb.getAccName()));
				} else {
					playOkBeepSound();
					// Highlights the counted row. The scroll is posted so that it runs after this
					// handler returns, once the list has taken the refresh.
					pdAdapter.setPostion(pos);
					pdAdapter.notifyDataSetChanged();
					mlist.post(new myRunnable(pos));
				}
				break scan;
			}
		}
	}

	public void showExitDialog() {

		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("是否返回!")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								PandianActivity.this.finish();
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
	}

	/**
	 * Not cancelable, so only the OK button closes it. Its cancel() fires onCancel, which clears
	 * isSound and pauses the looping beep.
	 */
	public void showErrorDialog(String msg) {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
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

	/**
	 * The confirmed rows are captured, and the request is built from them only when the user
	 * chooses to sync.
	 */
	public void showOKDialog(final ArrayList<ProductBean> upPb) {

		new AlertDialog.Builder(this)
				.setTitle("同步确认！")
				.setPositiveButton("同步",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								PdDanRequest pr = new PdDanRequest();
								pr.setOrderId(tr.getOrderId());
								pr.setOrderDetail(upPb);
								pr.setUserId(tr.getUserId());
								pr.setSubOrderId(tr.getSubOrderId());
								pdian(pr);
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).setCancelable(false)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				}).create().show();
	}

	public void showFinishDialog() {

		new AlertDialog.Builder(this)
				.setTitle("提示！")
				.setMessage("是否结束对此单的工作！")
				.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								sdyanzheng();
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
	}

	/**
	 * Sends only the order id, user id and current submitFlag; counts not yet synced are not part
	 * of this request.
	 */
	public void sdyanzheng() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, tr.getOrderId());
		params.put(Contants.USERID, tr.getUserId());
		params.put(Contants.SUBMITFLAG, submitFlag);
		GxMoblieClient.getIntance(this).post(Contants.UPDATE_DONE_URL, params,
				scanOrder, this);
	}

	ResponseHandlerInterface scanOrder = new BaseJsonHttpResponseHandler<NorResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, NorResponse arg4) {
			dismissDialog();
			ToastUtil.showToast("网络异常------！", PandianActivity.this);
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				NorResponse response) {
			dismissDialog();
			// OK or RESULT_ERROR10 closes the screen, any other code shows a toast, and a null
			// response only dismisses the loading dialog.
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					finish();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR10)) {
					finish();
				} else {
					ToastUtil.showToast("网络异常------！", PandianActivity.this);
				}
			}
		}

		@Override
		protected NorResponse parseResponse(String rawJsonData, boolean arg1)
				throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawJsonData, new TypeToken<NorResponse>() {
			}.getType());
		}
	};

	/**
	 * Becomes true when an error beep starts and false when its dialog is cancelled.
	 */
	private boolean isSound = false;
	private SoundPool soundpool = null;
	private int soundid;
	private int paysoundid;
	private Vibrator vibrator;
	private HashMap<String, Integer> keys;

	// error beep, loops until the error dialog is cancelled
	private void playBeepSound() {
		soundpool.play(soundid, 1, 1, 0, -1, 1);
	}

	// scan voice
	private void playOkBeepSound() {
		soundpool.play(paysoundid, 1, 1, 0, 0, 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class myRunnable implements Runnable {

		private int num;

		public myRunnable(int i) {
			num = i;
		}

		@Override
		public void run() {
			// Brings the counted row to the top of the list.
			mlist.smoothScrollToPositionFromTop(num, 0);
		}
	}
}
