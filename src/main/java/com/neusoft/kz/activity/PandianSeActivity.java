/*
 * Runs a stock-count screen for the order passed in the intent: each hardware scan, received as a
 * broadcast, becomes a row in pbs or adds one to the count of an existing row, and keys finds that
 * row by accId. Scans of SKUs already confirmed on the order, or of unknown codes, start a looping
 * beep and open an error dialog instead. The sync button sends every row with a nonzero count,
 * plus a location typed or scanned into a dialog, to the server. An accepted sync subtracts only
 * what was sent. The finish button reports the order done and closes the screen when the server
 * accepts.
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
import com.neusoft.kz.adapter.PandianSeAdapter;
import com.neusoft.kz.bean.ProductBean;
import com.neusoft.kz.db.DBUtil;
import com.neusoft.kz.net.GxMoblieClient;
import com.neusoft.kz.request.PdDanRequest;
import com.neusoft.kz.response.LoginResponse;
import com.neusoft.kz.response.NorResponse;
import com.neusoft.kz.response.TorderResponse;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.DataManager;
import com.neusoft.kz.utils.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class PandianSeActivity extends MainViewActivity {

	/**
	 * True while an error beep loops; while it is set, a scan only vibrates and beeps again and
	 * its text is ignored, until the error dialog is cancelled.
	 */
	private boolean isSound = false;
	private Vibrator vibrator;
	private ScanManager mScanManager;
	private MyBroadcastReciver mReciver;
	private SoundPool soundpool = null;
	private int soundid;
	private int paysoundid;

	private Button mFiBtn;
	private Button mUpdate;
	private TextView mSum;
	private EditText mScan;
	/**
	 * Location field of the sync dialog; each showOKDialog replaces it, and the receiver writes
	 * scans into it while that dialog is open.
	 */
	private EditText er;
	private ListView mlist;

	private ArrayList<ProductBean> pbs;
	private HashMap<String, Integer> keys;
	/**
	 * Used as a set of SKU ids already confirmed on this order; scanning one of them is refused.
	 */
	private HashMap<String, String> oldkeys;
	private PandianSeAdapter pdAdapter;

	private TorderResponse tr;
	/**
	 * Static, so it is shared by every instance; it goes with both the sync and the done request
	 * and is renewed after each accepted sync.
	 */
	private static String submitFlag;
	// The count of each row of pbs that the sync in flight carries.
	private int[] sent;
	private AlertDialog okDialog;

	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pandianse_view);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		submitFlag = String.valueOf(System.currentTimeMillis());
		ab.setTitle(R.string.pandian);
		initData();
		initView();
	}

	/**
	 * Builds a new ScanManager on every resume, resets its parameters and opens it; onPause stops
	 * decoding on the same instance.
	 */
	private void initScan() {
		mScanManager = new ScanManager();
		mScanManager.resetScannerParameters();
		mScanManager.openScanner();
		mScanManager.switchOutputMode(0);
		mScanManager.setOutputParameter(3, 0);
		mScanManager.setPropertyInts(new int[] { 0x500 + 2 }, new int[] { 1 });
	}

	private void initData() {
		tr = (TorderResponse) getIntent().getSerializableExtra(
				Contants.INTENT_DATA);
		pbs = new ArrayList<ProductBean>();
		// keys maps an accId to its index in pbs. Entries are appended, and a sync that removes
		// rows rebuilds keys with them, so the stored indexes stay valid. Changing one without the
		// other would point later scans at the wrong row or past the end of the list.
		keys = new HashMap<String, Integer>(2048);
		oldkeys = new HashMap<String, String>(2048);
		// The order's confirmed SKU list may be null or empty, which leaves oldkeys empty and lets
		// every SKU be scanned.
		if (tr.getConfirmedSkuList() != null
				&& tr.getConfirmedSkuList().size() > 0) {
			ArrayList<String> strs = tr.getConfirmedSkuList();
			for (int i = 0, num = strs.size(); i < num; i++) {
				oldkeys.put(strs.get(i), strs.get(i));
			}
		}
		pdAdapter = new PandianSeAdapter(this, pbs);

	}

	private void initView() {
		// Taken from a layout that is never shown, so er is not null before the first sync dialog
		// replaces it.
		er = (EditText) getLayoutInflater().inflate(R.layout.dialog_item_view,
				null).findViewById(R.id.dialog_edt);
		mScan = (EditText) findViewById(R.id.scan_);
		mlist = (ListView) findViewById(R.id.addView);
		mUpdate = (Button) findViewById(R.id.update_);
		mSum = (TextView) findViewById(R.id.s_num);
		mFiBtn = (Button) findViewById(R.id.ok_);
		mFiBtn.setOnClickListener(this);
		mUpdate.setOnClickListener(this);
		mlist.setAdapter(pdAdapter);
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
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			showExitDialog();
			break;
		case R.id.menu_next:
			// Both menu entries give focus back to the scan field first, then open another screen
			// with the same order.
			mScan.setFocusable(true);
			mScan.setFocusableInTouchMode(true);
			mScan.requestFocus();
			mScan.setCursorVisible(true);
			Intent it = new Intent(this, PandianInfoActivity.class);
			it.putExtra(Contants.INTENT_DATA, tr);
			startActivity(it);
			break;
		case R.id.menu_next1:
			mScan.setFocusable(true);
			mScan.setFocusableInTouchMode(true);
			mScan.requestFocus();
			mScan.setCursorVisible(true);
			Intent it1 = new Intent(this, HistoryListActivity.class);
			it1.putExtra(Contants.INTENT_DATA, tr);
			startActivity(it1);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// A back press on key down opens the exit dialog and returns true, so the activity is not
		// closed without confirmation.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				flag = true;
				showExitDialog();
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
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
			// With an empty pbs nothing happens; otherwise only rows with a nonzero count are
			// offered, and if none remain a toast is shown instead of the dialog.
			if (pbs.size() > 0) {
				ArrayList<ProductBean> upPb = new ArrayList<ProductBean>();
				for (int i = 0, num = pbs.size(); i < num; i++) {
					ProductBean pn = pbs.get(i);
					if (pn.getCheckAmount() != 0) {
						upPb.add(pn);
					}
				}
				if (upPb.size() == 0) {
					ToastUtil.showToast("没有需要同步的数据", this);
					return;
				}
				showOKDialog(upPb);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the order flag and the current submitFlag, sends the request as one JSON form field,
	 * and records which counts it carries so the handler can subtract exactly those.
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
		// The detail rows are objects taken from pbs, so indexOf finds their rows; the sent array
		// is as long as pbs was at send time.
		for (ProductBean pn : pr.getOrderDetail()) {
			sent[pbs.indexOf(pn)] = pn.getCheckAmount();
		}
		GxMoblieClient.getIntance(this).post(Contants.SUBMIT_URL, params,
				submit, this);
	}

	/**
	 * After an accepted sync: takes the counts it carried off pbs, drops the rows left at zero and
	 * points keys at the rows that stay.
	 */
	private void clearSent() {
		// Walks from the end, so removing row i leaves the unvisited lower indexes in place.
		// Example: counts [3,1] with sent [2,1] give row 1 at zero, which is removed, and row 0 at
		// 1, which stays. Rows appended after the send lie past sent.length and are left alone.
		for (int i = sent.length - 1; i >= 0; i--) {
			ProductBean pn = pbs.get(i);
			pn.setCheckAmount(pn.getCheckAmount() - sent[i]);
			if (pn.getCheckAmount() == 0) {
				pbs.remove(i);
			}
		}
		// After removals the old indexes are stale, so keys is rebuilt from the rows as they now
		// stand.
		keys.clear();
		for (int i = 0; i < pbs.size(); i++) {
			keys.put(pbs.get(i).getAccId(), i);
		}
	}

	/**
	 * Handles the sync reply; a null parsed response is ignored after the loading dialog is
	 * closed, and a failure only shows a toast, leaving every count in pbs.
	 */
	ResponseHandlerInterface submit = new BaseJsonHttpResponseHandler<LoginResponse>() {
		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				LoginResponse response) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", PandianSeActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, LoginResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// A new flag marks the start of the next batch. The sent counts come off pbs,
					// and keys and the counter follow, so only the scans made since are left.
					submitFlag = String.valueOf(System.currentTimeMillis());
					ToastUtil.showToast("同步成功", PandianSeActivity.this);
					clearSent();
					mSum.setText("" + pbs.size());
					pdAdapter.notifyDataSetChanged();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", PandianSeActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					ToastUtil
							.showToast("此单不存在或无权限操作此单！", PandianSeActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", PandianSeActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR10)) {
					ToastUtil.showToast("同步成功", PandianSeActivity.this);
					submitFlag = String.valueOf(System.currentTimeMillis());
					clearSent();
					mSum.setText("" + pbs.size());
					pdAdapter.notifyDataSetChanged();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR11)) {
					showErrorDialog("以下sku:" + response.getMessage() + "已删除,不能入库");
				}
			}
		}

		@Override
		protected LoginResponse parseResponse(String responseString,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(responseString,
					new TypeToken<LoginResponse>() {
					}.getType());
		}
	};

	// 完成
	public void sdyanzheng() {
		// Reports the order as done with the current submitFlag; the handler closes the activity
		// once the server accepts.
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
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				NorResponse response) {
			dismissDialog();
			ToastUtil.showToast("网络异常------！", PandianSeActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, NorResponse response) {
			dismissDialog();
			if (response != null) {
				// RESULT_OK and RESULT_ERROR10 both close the screen; any other code only shows a
				// toast and the user stays on the order.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					finish();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR10)) {
					finish();
				} else {
					ToastUtil.showToast("网络异常------！", PandianSeActivity.this);
				}
			}
		}

		@Override
		protected NorResponse parseResponse(String responseString,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(responseString,
					new TypeToken<NorResponse>() {
					}.getType());
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		initScan();
		regeditBrocast();
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		// A new SoundPool is built on each resume and released in onPause. The "pay" sound comes
		// from a fixed file path on the device.
		soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
		soundid = soundpool.load(this, R.raw.beep, 1);
		paysoundid = soundpool.load("/etc/Scan_new.ogg", 1);
	}

	@Override
	protected void onPause() {
		// Undoes what onResume set up: stops decoding, unregisters the receiver and releases the
		// sound pool, which the next resume builds again.
		super.onPause();
		if (mScanManager != null) {
			mScanManager.stopDecode();
		}
		unregisterReceiver(mReciver);
		soundpool.release();
	}

	private void regeditBrocast() {
		// Listens for the decoded-barcode action and the function-button action; onReceive acts
		// only on the first.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.BRACOD_CONTEXT);
		intentFilter.addAction(Contants.BRACOD_FUNCTION_BUTTON_DOWN);
		mReciver = new MyBroadcastReciver();
		registerReceiver(mReciver, intentFilter);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every decoded scan clears the scan field and vibrates for 150 ms before anything
			// else is done.
			if (action.equals(Contants.BRACOD_CONTEXT)) {
				mScan.setText("");
				long[] pattern = { 0, 150 };
				vibrator.vibrate(pattern, -1);
				if (isSound) {
					playBeepSound();
				} else {
					// The barcode bytes come with a length, and only that many bytes are turned
					// into text.
					byte[] barocode = intent.getByteArrayExtra("barocode");
					int barocodelen = intent.getIntExtra("length", 0);
					String scantxt = new String(barocode, 0, barocodelen);
					// While the sync dialog is open, a scan is taken as a location for it and
					// never counted.
					if (okDialog != null && okDialog.isShowing()) {
						DataManager dm = DataManager.getIntance(context);
						String departmentId = dm.getDepartmentId();
						// For department id "0012" the location must match a letter, two digits,
						// then two digits and two more, such as A12-34-56; anything else starts
						// the error beep and dialog.
						if ("0012".equals(departmentId)
								&& !scantxt
										.matches("([A-Z][0-9][0-9]-)([0-9][0-9])-([0-9][0-9])")) {
							playBeepSound();
							isSound = true;
							showErrorDialog(getString(R.string.hint_locator_format_error));
						} else if (er != null) {
							er.setText(scantxt);
						}
						return;
					} else {
						// Text with spaces is split into name, brand, accId and order number. Text
						// without a space is looked up as a barcode and, if found, rebuilt into
						// the same four fields.
						String[] str = scantxt.split(" ");
						boolean isBarCode = false;
						boolean isBarCodeOk = false;
						if (!scantxt.contains(" ")) {
							isBarCode = true;
							ProductBean productBean = DBUtil.getInstance(
									PandianSeActivity.this).getAccInfoByBarCode(
									scantxt, 1);
							if (productBean != null) {
								isBarCodeOk = true;
								str = new String[] { productBean.getAccName(),
										productBean.getAccPp(),
										productBean.getAccId(),
										productBean.getOrderNum() };
							}
						}
						// Refused when the barcode lookup failed and the text has fewer than four
						// fields or its accId (field 2) is not in the database. Text without a
						// space whose lookup failed always ends here, with the barcode message.
						if (!isBarCodeOk
								&& (str.length <= 3 || !DBUtil.getInstance(
										PandianSeActivity.this).queryId(str[2]))) {
							playBeepSound();
							isSound = true;
							if (isBarCode) {
								showErrorDialog(getString(R.string.bar_code_san_not_support));
							} else {
								showErrorDialog(getString(R.string.nor_sp));
							}
						} else {
							ProductBean pb = new ProductBean();
							pb.setAccId(str[2]);
							pb.setOrderNum(str[3]);
							pb.setCheckAmount(1);
							pb.setAccName(str[0]);
							pb.setAccPp(str[1]);
							boolean isNewItem = true;
							int pos = -1;
							// SKUs already confirmed on the order are refused and not counted.
							if (oldkeys.get(str[2]) != null) {
								playBeepSound();
								isSound = true;
								showErrorDialog("此商品已经被确认！");

							} else {
								// A known accId adds one to its row. Example: a row at 4 becomes 5
								// and stays at the same index.
								if (keys.get(str[2]) != null) {
									isNewItem = false;
									int i = keys.get(str[2]);
									ProductBean pn = pbs.get(i);
									int size = pn.getCheckAmount() + 1;
									pn.setCheckAmount(size);
									pos = i;
								}
								// A new accId is appended and keys points at the last index, so
								// pbs and keys grow together.
								if (isNewItem) {
									pbs.add(pb);
									pos = pbs.size() - 1;
									keys.put(str[2], pos);
								}
								playOkBeepSound();
								mSum.setText("" + pbs.size());
								pdAdapter.setPostion(pos);
								pdAdapter.notifyDataSetChanged();
								// Posted to the list, so the scroll runs after this broadcast has
								// been handled and the adapter change has been made.
								mlist.post(new myRunnable(pos));
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Scrolls the list so the given row sits at the top.
	 */
	class myRunnable implements Runnable {
		private int num;

		public myRunnable(int i) {
			num = i;
		}

		@Override
		public void run() {
			mlist.smoothScrollToPositionFromTop(num, 0);
		}
	}

	/**
	 * Closes the screen only on confirmation; unsent counts are not saved here.
	 */
	public void showExitDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("是否返回!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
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

	/**
	 * Not cancelable, so only its button closes it; that cancel pauses the looping beep and clears
	 * isSound, letting scans be handled again.
	 */
	public void showErrorDialog(String message) {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						soundpool.autoPause();
						isSound = false;
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * The location field is bound to this dialog's own view, so er always points at the field now
	 * shown. The dialog cannot be closed by back or by touching outside it.
	 */
	public void showOKDialog(final ArrayList<ProductBean> upPb) {
		View view = getLayoutInflater().inflate(R.layout.dialog_item_view,
				null);
		er = (EditText) view.findViewById(R.id.dialog_edt);
		okDialog = new AlertDialog.Builder(this)
				.setTitle("同步确认！")
				.setView(view)
				.setPositiveButton("同步",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String str = er.getText().toString().trim();
								// A location of 1 to 11 characters after trimming is accepted; an
								// empty one and a longer one get separate errors.
								if (str.length() != 0 && str.length() <= 11) {
									try {
										// Sets the Dialog flag back to true, so the close after a
										// refused attempt really dismisses it.
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
									dialog.cancel();
									PdDanRequest pr = new PdDanRequest();
									pr.setOrderId(tr.getOrderId());
									pr.setOrderDetail(upPb);
									pr.setUserId(tr.getUserId());
									pr.setSubject(str);
									pdian(pr);
								} else {
									// keep the dialog open while the input is invalid
									try {
										// With mShowing false, the dismiss that follows a button
										// click sees the dialog as not shown and does nothing, so
										// it stays on screen.
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (str.length() == 0) {
										er.setError("请输入货位号！");
									} else {
										er.setError("仓位长度过长！");
									}
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A refused location may have left mShowing false; closeDialog sets it
						// back, so the dialog really closes.
						closeDialog(dialog);
						dialog.cancel();
					}
				}).setCancelable(false)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Closing the dialog either way puts focus back on the scan field.
						mScan.requestFocus();
					};
				}).create();
		okDialog.show();
	}

	/**
	 * Confirming sends the done request; the screen closes only when the server accepts it.
	 */
	public void showFinishDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提示！")
				.setMessage("是否结束对此单的工作！")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						sdyanzheng();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	private void playBeepSound() {
		// A loop count of -1 repeats the beep until the error dialog's cancel pauses the pool.
		soundpool.play(soundid, 1, 1, 0, -1, 1);
	}

	private void playOkBeepSound() {
		// Plays the success sound once, with no loop.
		soundpool.play(paysoundid, 1, 1, 0, 0, 1);
	}

}
