/*
 * Runs one stocktaking session for an order: barcode broadcasts from the device scanner become
 * per-product counts in pbs, which the list shows. Each scan is parsed, checked against the local
 * database and the confirmed SKUs, then merged into its row through keys. The update button
 * gathers the rows with a nonzero count, asks for a location code, and posts them as JSON together
 * with submitFlag. An accepted reply subtracts exactly what was sent. onResume opens the scanner,
 * the receiver and the sound pool, and onPause tears them down, so scans arrive only while the
 * screen is in front.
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
import com.neusoft.kz.adapter.PandianSeAdapter;
import com.neusoft.kz.bean.ProductBean;
import com.neusoft.kz.db.DBUtil;
import com.neusoft.kz.net.GxMoblieClient;
import com.neusoft.kz.request.PdDanRequest;
import com.neusoft.kz.response.LoginResponse;
import com.neusoft.kz.response.NorResponse;
import com.neusoft.kz.response.TorderResponse;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class PandianPhSeActivity extends MainViewActivity {

	private EditText mScan;
	private ListView mlist;
	private Button mUpdate;

	private Button mFiBtn;
	private TextView mSum;
	
	/**
	 * Location field of the sync dialog; showOKDialog replaces it on every call, so the positive
	 * button reads the field of the dialog it belongs to.
	 */
	private EditText er;

	private ArrayList<ProductBean> pbs;

	private HashMap<String, Integer> keys;
	/**
	 * Ids of SKUs already confirmed on the order, each stored as both key and value; only presence
	 * is checked, and a scan of any of them is refused.
	 */
	private HashMap<String, String> oldkeys;

	private PandianSeAdapter pdAdapter;
	private Vibrator vibrator;
	/**
	 * Token sent with every sync and finish request; it is renewed from the clock when the screen
	 * is set up and after each accepted sync. Being static, it is shared by every instance of this
	 * activity.
	 */
	private static String submitFlag;
	// The count of each row of pbs that the sync in flight carries.
	private int[] sent;

	/**
	 * Order taken from the intent; it supplies the flag, order id, user id and confirmed SKU list
	 * for every request.
	 */
	private TorderResponse tr;
	/**
	 * True while the error beep loops; during that time a scan broadcast only vibrates and replays
	 * the beep instead of being read, until the error dialog is cancelled.
	 */
	private boolean isSound = false;

	private SoundPool soundpool = null;
	private int soundid;
	private int paysoundid;

	private ScanManager mScanManager;
	private MyBroadcastReciver mReciver;

	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pandianse_view);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		submitFlag = String.valueOf(System.currentTimeMillis());
		bar.setTitle(R.string.pandian);

		// initData must run first, because initView binds the list to pdAdapter and reads pbs,
		// both of which initData creates.
		initData();
		initView();

	}

	private void initScan() {
		mScanManager = new ScanManager();
		mScanManager.openScanner();
		// Opens the scanner on every resume and applies the output settings and property values
		// exactly as given.
		mScanManager.switchOutputMode(0);
		mScanManager.setOutputParameter(3, 0);
		int[] idbuf = new int[] { 1282 };
		int[] value_buf = new int[] { 1 };
		mScanManager.setPropertyInts(idbuf, value_buf);
	}

	private void initData() {
		tr = (TorderResponse) getIntent().getSerializableExtra(
				Contants.INTENT_DATA);

		pbs = new ArrayList<ProductBean>();
		// keys maps a product id to its row in pbs. The two must change together, otherwise a
		// stale index points past the end of the list.
		keys = new HashMap<String, Integer>(2048);
		oldkeys = new HashMap<String, String>(2048);

		// 已经被确认的SKU
		if (tr.getConfirmedSkuList() != null
				&& tr.getConfirmedSkuList().size() > 0) {
			ArrayList<String> strs = tr.getConfirmedSkuList();
			int num = strs.size();
			for (int i = 0; i < num; i++) {
				oldkeys.put(strs.get(i), strs.get(i));
			}
		}
		pdAdapter = new PandianSeAdapter(this, pbs);
	}

	private void initView() {
		View v  = getLayoutInflater().inflate(
				R.layout.dialog_item_view, null);
		er = (EditText) v
		.findViewById(R.id.dialog_edt);
		
		mScan = (EditText) findViewById(R.id.scan_);
		mlist = (ListView) findViewById(R.id.addView);
		mUpdate = (Button) findViewById(R.id.update_);
		mSum = (TextView) findViewById(R.id.s_num);

		mFiBtn = (Button) findViewById(R.id.ok_);
		mFiBtn.setOnClickListener(PandianPhSeActivity.this);
		mUpdate.setOnClickListener(PandianPhSeActivity.this);
		mlist.setAdapter(pdAdapter);
		// Starts at 0, since pbs is still empty here.
		mSum.setText("" + pbs.size());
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
		// Both menu items put focus back on the scan field before opening another screen with the
		// same order.
		case R.id.menu_next:
			mScan.setFocusable(true);
			mScan.setFocusableInTouchMode(true);
			mScan.requestFocus();
			mScan.setCursorVisible(true);
			Intent intent = new Intent(this, PandianInfoActivity.class);
			intent.putExtra(Contants.INTENT_DATA, tr);
			startActivity(intent);
			break;
		case R.id.menu_next1:
			mScan.setFocusable(true);
			mScan.setFocusableInTouchMode(true);
			mScan.requestFocus();
			mScan.setCursorVisible(true);
			Intent intent1 = new Intent(this, HistoryListActivity.class);
			intent1.putExtra(Contants.INTENT_DATA, tr);
			startActivity(intent1);
			break;
		// Home asks before leaving, the same as the back key.
		case android.R.id.home:

			showExitDialog();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is handled only on ACTION_DOWN and is consumed; every other key or action goes to
		// the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				showExitDialog();
				result = true;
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

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.update_:
			mScan.requestFocus();
			pdAdapter.notifyDataSetChanged();
			// With an empty pbs nothing happens and no toast is shown; rows with count 0 are never
			// sent.
			if (pbs.size() > 0) {
				ArrayList<ProductBean> upPb = new ArrayList<ProductBean>();
				int num = pbs.size();
				for (int i = 0; i < num; i++) {
					ProductBean pn = pbs.get(i);
					if ((pn.getCheckAmount()) != 0) {
						upPb.add(pn);
					}
				}
				if (upPb.size() == 0) {
					ToastUtil.showToast("没有需要同步的数据", PandianPhSeActivity.this);
					return;
				}
				showOKDialog(upPb);

			}
			break;
		case R.id.ok_:
			showFinishDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Stamps the request with the order flag and the current token, serializes the whole request
	 * to JSON under T_ORDER, records the sent counts, then posts to SUBMIT_URL with the submit
	 * handler.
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
			// indexOf finds the row by equals; upPb holds the same objects taken from pbs.
			// Example: pbs A(3), B(1), C(2) with all rows sent gives sent [3,1,2].
			sent[pbs.indexOf(pn)] = pn.getCheckAmount();
		}

		GxMoblieClient.getIntance(PandianPhSeActivity.this).post(
				Contants.SUBMIT_URL, params, submit, PandianPhSeActivity.this);

	}

	/**
	 * After an accepted sync: takes the counts it carried off pbs, drops the rows left at zero and
	 * points keys at the rows that stay.
	 */
	private void clearSent() {
		// Walks backwards so remove(i) never shifts a row not yet visited. Example: pbs A(5),
		// B(1), C(2) with sent [3,1,2], where A got two more scans in flight: C drops to 0 and is
		// removed, B drops to 0 and is removed, and A stays at 2. Rows appended after the request
		// lie past sent.length and are kept untouched.
		for (int i = sent.length - 1; i >= 0; i--) {
			ProductBean pn = pbs.get(i);
			pn.setCheckAmount(pn.getCheckAmount() - sent[i]);
			if (pn.getCheckAmount() == 0) {
				pbs.remove(i);
			}
		}
		// Removals shift indices, so keys is rebuilt from the surviving rows; after the example
		// above it is {A:0}.
		keys.clear();
		for (int i = 0; i < pbs.size(); i++) {
			keys.put(pbs.get(i).getAccId(), i);
		}
	}

	/**
	 * Handles the sync result. RESULT_OK and RESULT_ERROR10 both clear what the request carried and
	 * start a new submit token, so neither leaves rows to be sent twice.
	 */
	ResponseHandlerInterface submit = new BaseJsonHttpResponseHandler<LoginResponse>() {

		@Override
		public void onStart() {
			// Shows the progress dialog; each outcome below dismisses it.
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData,
				LoginResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", PandianPhSeActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, LoginResponse response) {

			dismissDialog();
			// A null body changes nothing, so the same rows stay ready to be sent again.
			if (response == null) {
				return;

			}
			// Codes are compared case-insensitively.
			if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
				submitFlag = String.valueOf(System.currentTimeMillis());
				ToastUtil.showToast("同步成功", PandianPhSeActivity.this);
				clearSent();
				mSum.setText("" + pbs.size());
				pdAdapter.notifyDataSetChanged();
				
			} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR1)) {
				// The codes below only inform the user; pbs and the token stay unchanged, so a
				// retry resends the same counts under the same token.
				ToastUtil.showToast("此单已提交！", PandianPhSeActivity.this);
			} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {
				ToastUtil.showToast("此单不存在或无权限操作此单！", PandianPhSeActivity.this);
			} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR3)) {
				ToastUtil.showToast("网络异常！", PandianPhSeActivity.this);

			} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR10)) {
				ToastUtil.showToast("同步成功", PandianPhSeActivity.this);
				submitFlag = String.valueOf(System.currentTimeMillis());
				clearSent();
				mSum.setText("" + pbs.size());
				pdAdapter.notifyDataSetChanged();
			} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR11)) {

				// The message lists the affected SKUs. Closing this dialog also pauses the sound
				// pool and clears isSound.
				showErrorDialog("以下sku:" + response.getMessage() + "已删除,不能入库");
			}

		}

		@Override
		protected LoginResponse parseResponse(String rawJsonData,
				boolean isFailure) throws Throwable {
			// Parses the raw body with Gson into the declared type, for both success and failure
			// bodies.
			Gson gson = new Gson();
			return gson.fromJson(rawJsonData,
					new TypeToken<LoginResponse>() {
					}.getType());

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		initScan();
		regeditBrocast();
		// Vibrator, scanner, receiver and sound pool are all acquired on every resume, matching
		// their release in onPause.
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// One stream, so a new play() can cut off the sound already playing. A new pool is built
		// on every resume and onPause releases it.
		soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
		// soundid is the looping error beep; paysoundid is the accept sound, loaded from a file on
		// the device and played once.
		soundid = soundpool.load(this, R.raw.beep, 1);
		paysoundid = soundpool.load("/etc/Scan_new.ogg", 1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mScanManager != null) {
			mScanManager.stopDecode();
		}
		// Unregisters the receiver made in onResume, so there is one registration per resume.
		unregisterReceiver(mReciver);
		soundpool.release();
	}

	private void regeditBrocast() {
		IntentFilter intentFilter = new IntentFilter();
		// Only BRACOD_CONTEXT is acted on in onReceive; the function-button action reaches it but
		// falls through.
		intentFilter.addAction(Contants.BRACOD_CONTEXT);
		intentFilter.addAction(Contants.BRACOD_FUNCTION_BUTTON_DOWN);
		mReciver = new MyBroadcastReciver();
		registerReceiver(mReciver, intentFilter);
	}

	/**
	 * Confirming only finishes the screen; counts still in pbs are not synced.
	 */
	public void showExitDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("是否返回!")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								PandianPhSeActivity.this.finish();
							}

						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();

		dialog.show();
	}

	public void showErrorDialog(String message) {

		// Not cancelable from outside, so only the button closes it. That button's cancel fires
		// onCancel, which stops the looping beep and clears isSound, re-enabling scan parsing.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定",

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						soundpool.autoPause();
						isSound = false;
					}
				}).setCancelable(false).create();
		dialog.show();

	}

	/**
	 * Asks for a location code of 1 to 11 characters after trimming. A valid code becomes the
	 * request subject, alongside the order id, user id and the rows in upPb, and the request goes
	 * to pdian.
	 */
	public void showOKDialog(final ArrayList<ProductBean> upPb) {

		View v  = getLayoutInflater().inflate(
				R.layout.dialog_item_view, null);
		er = (EditText) v
		.findViewById(R.id.dialog_edt);
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("同步确认！")
				.setView(v)
				
				.setPositiveButton("同步",

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String str = er.getText().toString().trim();
						// Example: "A-01" (length 4) passes; a 12-character code stays in the
						// dialog with the too-long error, and an empty one gets the please-enter
						// error.
						if(str.length()==0 ||  str.length()>11){
							// Marking the dialog as not showing keeps it open on invalid input
							try {
		                        Field field = dialog.getClass().getSuperclass().getDeclaredField(
		                                "mShowing");
		                        field.setAccessible(true);
		                        field.set(dialog, false);
		                    } catch (Exception e) {
		                        e.printStackTrace();
		                    }
							if(str.length()==0)
								er.setError("请输入货位号！");
							else
								er.setError("仓位长度过长！");
							return;
						
						}else{
							try {
		                        Field field = dialog.getClass().getSuperclass().getDeclaredField(
		                                "mShowing");
		                        field.setAccessible(true);
		                        // Valid input restores mShowing to true, so the cancel below
		                        // really dismisses the dialog.
		                        field.set(dialog, true);
		                    } catch (Exception e) {
		                        e.printStackTrace();
		                    }
						}
						dialog.cancel();
						PdDanRequest pr = new PdDanRequest();
						pr.setOrderId(tr.getOrderId());
						// upPb holds the same objects as pbs, which lets pdian map each one back
						// to its row.
						pr.setOrderDetail(upPb);
						pr.setUserId(tr.getUserId());
						pr.setSubject(str);
						pdian(pr);
					}
				}).setNegativeButton("取消",

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// A refused location may have left mShowing false; closeDialog sets it
						// back, so the dialog really closes.
						closeDialog(dialog);
						dialog.cancel();
					}
				}).setCancelable(false)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Returns focus to the scan field however the dialog closes.
						mScan.requestFocus();
					}
				}).create();
		dialog.show();

	}

	public void showFinishDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("提示！")
				.setMessage("是否结束对此单的工作！")
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								// Confirming sends the finish request; the screen closes only if
								// the server accepts it.
								sdyanzheng();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
		dialog.show();

	}

	ResponseHandlerInterface scanOrder = new BaseJsonHttpResponseHandler<NorResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData,
				NorResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常------！", PandianPhSeActivity.this);

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, NorResponse response) {

			dismissDialog();
			if (response == null) {
				return;
			}
			// RESULT_OK and RESULT_ERROR10 both close the screen; any other code shows a toast and
			// stays, and a null body does nothing.
			if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
				finish();
			} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR10)) {
				finish();
			} else {
				ToastUtil.showToast("网络异常------！", PandianPhSeActivity.this);
			}
		}

		@Override
		protected NorResponse parseResponse(String rawJsonData, boolean isFailure)
				throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawJsonData,
					new TypeToken<NorResponse>() {
					}.getType());
		}
	};

	/**
	 * Posts the order id, user id, current token and finish flag 0 to UPDATE_DONE_URL; counts
	 * still pending in pbs are not included.
	 */
	public void sdyanzheng() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, tr.getOrderId());
		params.put(Contants.USERID, tr.getUserId());
		params.put(Contants.SUBMITFLAG, submitFlag);
		params.put(Contants.FINISHFLAG, 0);

		GxMoblieClient.getIntance(PandianPhSeActivity.this).post(
				Contants.UPDATE_DONE_URL, params, scanOrder,
				PandianPhSeActivity.this);

	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Contants.BRACOD_CONTEXT)) {
				// Every scan clears the field and vibrates once for 150 ms: the pattern has no
				// delay, 150 ms on, and -1 means no repeat.
				mScan.setText("");
				long[] pattern = { 0, 150 };
				vibrator.vibrate(pattern, -1);
				// While the error beep is looping, a scan only restarts the beep and is otherwise
				// ignored.
				if (isSound) {
					playBeepSound();

				} else {
					byte[] barocode = intent.getByteArrayExtra("barocode");
					if (barocode == null) {
						return;
					}
					int barocodelen = intent.getIntExtra("length", 0);
					// A negative length or one longer than the array falls back to the whole
					// array; for example, length 20 with 16 bytes reads 16.
					if (barocodelen < 0 || barocodelen > barocode.length) {
						barocodelen = barocode.length;
					}
					String scantxt = new String(barocode, 0, barocodelen);
					boolean isBarCode = false;
					boolean isBarCodeOk = false;
					// Text containing a space is split into name, brand, id and order number at
					// indices 0 to 3. Text without a space is treated as a barcode and looked up
					// locally; a hit fills the same four fields.
					String[] str = scantxt.split(" ");
					if (!scantxt.contains(" ")) {
						isBarCode = true;
						ProductBean productBean = DBUtil.getInstance(
								PandianPhSeActivity.this).getAccInfoByBarCode(
								scantxt, 1);
						if (productBean != null) {
							isBarCodeOk = true;
							str = new String[4];
							str[0] = productBean.getAccName();
							str[1] = productBean.getAccPp();
							str[2] = productBean.getAccId();
							str[3] = productBean.getOrderNum();
						}
					}
					// Rejects a barcode with no match; a spaced text with three or fewer fields,
					// such as "Name Brand Id"; or an id the database query rejects. Rejection
					// starts the looping beep and picks the barcode message or the generic one.
					if ((!isBarCodeOk && (str.length <= 3 || !DBUtil
							.getInstance(PandianPhSeActivity.this).queryId(str[2])))) {
						playBeepSound();
						isSound = true;
						if (isBarCode)
							showErrorDialog(getString(R.string.bar_code_san_not_support));
						else
							showErrorDialog(getString(R.string.nor_sp));
					} else {
						ProductBean pb = new ProductBean();
						pb.setAccId(str[2]);
						pb.setOrderNum(str[3]);
						pb.setCheckAmount(1);
						pb.setAccName(str[0]);
						pb.setAccPp(str[1]);

						boolean isNewKey = true;
						int pos = -1;
						// An already confirmed SKU is refused before any count changes.
						if (oldkeys.get(str[2]) != null) {
							playBeepSound();
							isSound = true;
							showErrorDialog("此商品已经被确认！");
							return;
						}
						// A known id adds one to its existing row; a new id is appended with count
						// 1 and its index is stored in keys.
						if (keys.get(str[2]) != null) {
							isNewKey = false;
							int i = keys.get(str[2]);
							ProductBean pn = pbs.get(i);
							int size = pn.getCheckAmount() + 1;
							pn.setCheckAmount(size);
							pos = i;
						}
						if (isNewKey) {
							pbs.add(pb);
							pos = (pbs.size() - 1);
							keys.put(str[2], pos);
						}
						playOkBeepSound();
						mSum.setText("" + pbs.size());
						pdAdapter.setPostion(pos);
						pdAdapter.notifyDataSetChanged();
						// Posted to the list so the scroll runs after the adapter refresh has laid
						// out the new row.
						mlist.post(new myRunnable(pos));

					}

				}

			}
		}

	}

	/**
	 * Scrolls the list so that row num sits at the top.
	 */
	class myRunnable implements Runnable {
		private int num;

		public myRunnable(int num) {
			super();
			this.num = num;
		}

		@Override
		public void run() {
			mlist.smoothScrollToPositionFromTop(num, 0);
		}
	}

	private void playBeepSound() {
		// Loop -1 repeats until the pool is paused or released, which is why the error dialog's
		// cancel pauses it; playOkBeepSound uses loop 0 and plays once.
		soundpool.play(soundid, 1, 1, 0, -1, 1);
	}

	private void playOkBeepSound() {
		soundpool.play(paysoundid, 1, 1, 0, 0, 1);
	}

}
