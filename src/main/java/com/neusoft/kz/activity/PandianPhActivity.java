/*
 * Runs a scanning screen over the order details carried in the starting intent: each scan
 * broadcast is matched to a row by product id and adds one to that row's check amount. Rows are
 * indexed once in keys, which maps product id to list position, so a scan finds its row without a
 * search. The sync button posts the rows with non-zero counts as JSON. When the server accepts, it
 * subtracts exactly the counts that were sent, leaving later scans for the next sync. The finish
 * button posts a done request and closes the screen on acceptance. The scanner, receiver and sound
 * pool are created in onResume and released in onPause, so they exist only while the screen is in
 * front.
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

public class PandianPhActivity extends MainViewActivity {

	/**
	 * Rows shown in the list, copied from the order details; positions in this list are what keys
	 * and sent refer to.
	 */
	private ArrayList<ProductBean> pbs;
	private TorderResponse tr;
	private ListView mlist;
	private PandianAdapter pdAdapter;
	private EditText mScan;
	private Button mFiBtn;
	private Button mUpdate;
	private Vibrator vibrator;
	private ScanManager mScanManager;
	private MyBroadcastReciver mReciver;
	private TextView mSum;
	/**
	 * Time-based token sent with each sync and with the finish request; it is set at creation and
	 * replaced after each accepted sync, so all requests between two accepted syncs share one
	 * value.
	 */
	private String submitFlag;
	// The count of each row of pbs that the sync in flight carries.
	private int[] sent;
	/**
	 * True while an error beep loops after a failed scan; while set, every new scan only replays
	 * the beep and is not counted, until the error dialog is closed.
	 */
	private boolean isSound = false;
	private SoundPool soundpool = null;
	private int soundid;
	private int paysoundid;
	/**
	 * Maps product id to its row in pbs. If two rows share an id, the later row overwrites the
	 * earlier entry, so scans go to that row only.
	 */
	private HashMap<String, Integer> keys;

	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pandian_view);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.pandian);
		submitFlag = String.valueOf(System.currentTimeMillis());
		// initData must run before initView, which attaches the adapter that initData builds and
		// shows the size of pbs.
		initData();
		initView();
	}

	private void initScan() {
		mScanManager = new ScanManager();
		mScanManager.openScanner();
		mScanManager.switchOutputMode(0);
		// 3==A holding four zero "00", press key "ENTER" on the keyboard to
		// send the scan results
		mScanManager.setOutputParameter(3, 0);
		// 1:ENABLE, 1==ENABLE,2==DISABLE
		mScanManager.setPropertyInts(new int[] { 1282 }, new int[] { 1 });
	}

	/**
	 * Initializes the data
	 * 
	 */
	private void initData() {
		// Requires the order under INTENT_DATA; tr is dereferenced right after.
		tr = (TorderResponse) getIntent().getSerializableExtra(
				Contants.INTENT_DATA);
		pbs = new ArrayList<ProductBean>();
		keys = new HashMap<String, Integer>(2048);
		// An order without details leaves pbs and keys empty, so every parsed scan is reported as
		// an unknown product.
		if (tr.getOrderDetail() != null && tr.getOrderDetail().size() > 0) {
			pbs.addAll(tr.getOrderDetail());

			int num = pbs.size();

			for (int i = 0; i < num; i++) {
				ProductBean pb = pbs.get(i);
				// 缓存----->>>>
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
		// Shows the number of rows, not a sum of counts; scans add no rows, so this value stays
		// the same.
		mSum.setText("" + pbs.size());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pandian_menu_item, menu);
		return true;
	}

	/**
	 * Both menu entries pass the same order object to the next screen; home asks before leaving,
	 * as the back key does.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rs = true;
		switch (item.getItemId()) {
		case R.id.menu_next:
			Intent intent = new Intent(this, PandianInfoActivity.class);
			intent.putExtra(Contants.INTENT_DATA, tr);
			startActivity(intent);
			break;

		case R.id.menu_next1:
			Intent intent1 = new Intent(this, HistoryListActivity.class);
			intent1.putExtra(Contants.INTENT_DATA, tr);
			startActivity(intent1);
			break;

		case android.R.id.home:
			showExitDialog();
			break;
		default:
			rs = super.onOptionsItemSelected(item);
			break;
		}
		return rs;
	}

	protected void onResume() {
		super.onResume();
		// Scanner, receiver and sounds are rebuilt on each resume because onPause releases them; a
		// released SoundPool cannot be used again.
		initScan();
		// 注册广播
		regeditBrocast();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
		// 错误提示音
		soundid = soundpool.load(this, R.raw.beep, 1);
		// 扫描成功提示音
		paysoundid = soundpool.load("/etc/Scan_new.ogg", 1);

	}

	protected void onPause() {
		super.onPause();
		if (mScanManager != null) {
			mScanManager.stopDecode();
		}

		// 注销广播
		unregisterReceiver(mReciver);
		soundpool.release();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rs = true;
		// Back is consumed and replaced by the exit confirmation; other keys get the default
		// handling.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			showExitDialog();
		} else
			rs = super.onKeyDown(keyCode, event);
		return rs;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_:
			showFinishDialog();
			break;
		case R.id.update_:
			// Focus returns to the scan field. Only rows with a non-zero count go into the
			// request, and an empty pbs sends nothing at all.
			mScan.requestFocus();
			pdAdapter.notifyDataSetChanged();
			if (pbs.size() > 0) {
				ArrayList<ProductBean> upPb = new ArrayList<ProductBean>();
				int num = pbs.size();
				for (int i = 0; i < num; i++) {
					ProductBean pn = pbs.get(i);
					if (pn.getCheckAmount() != 0) {
						upPb.add(pn);
					}

				}
				// Nothing scanned since the last accepted sync: warn and send nothing.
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
	 * 提交盘点单
	 * 
	 */
	public void pdian(PdDanRequest pr) {
		// Copies the order flag and the current submitFlag into the request, serializes it under
		// T_ORDER and posts it; the submit handler takes the reply.
		pr.setFlag(tr.getFlag());
		pr.setSubmitFlag(submitFlag);
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		String gsonstr = gson.toJson(pr);
		params.put(Contants.T_ORDER, gsonstr);
		// The counts this request carries, by row of pbs; a success takes off only these, so
		// scans made while it is sent stay to be sent next time.
		sent = new int[pbs.size()];
		// The rows come from pbs, so indexOf locates each one; rows left out keep 0 in sent and
		// lose nothing on success.
		for (ProductBean pn : pr.getOrderDetail()) {
			sent[pbs.indexOf(pn)] = pn.getCheckAmount();
		}
		GxMoblieClient.getIntance(this).post(Contants.SUBMIT_URL, params,
				submit, this);

	}

	/**
	 * Shows a loading view when the post starts and removes it on any reply. Only RESULT_OK and
	 * RESULT_ERROR10 change the counts; other codes just show a message and keep counts and
	 * submitFlag as they were.
	 */
	ResponseHandlerInterface submit = new BaseJsonHttpResponseHandler<LoginResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				LoginResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", PandianPhActivity.this);

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, LoginResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// A new submitFlag starts the next batch.
					submitFlag = String.valueOf(System.currentTimeMillis());
					ToastUtil.showToast("同步成功", PandianPhActivity.this);
					// The sent counts come off after an accepted sync. The next sync then sends
					// only items scanned since this one was built.
					int num = pbs.size();
					for (int i = 0; i < num; i++) {
						// Example: a row sent with 3 that gets 2 more scans before the reply holds
						// 5, and ends at 5 - 3 = 2.
						pbs.get(i).setCheckAmount(pbs.get(i).getCheckAmount() - sent[i]);
					}
					mSum.setText(pbs.size() + "");
					pdAdapter.notifyDataSetChanged();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", PandianPhActivity.this);

				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！",
							PandianPhActivity.this);

				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", PandianPhActivity.this);

				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR10)) {
					ToastUtil.showToast("同步成功", PandianPhActivity.this);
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
		protected LoginResponse parseResponse(String rawJsonData,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			// Gson maps the raw JSON body onto LoginResponse, which the handler then hands to
			// onSuccess or onFailure.
			return gson.fromJson(rawJsonData,
					new TypeToken<LoginResponse>() {
					}.getType());
		}
	};

	private void regeditBrocast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.BRACOD_CONTEXT);
		mReciver = new MyBroadcastReciver();
		registerReceiver(mReciver, intentFilter);
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and may touch the views
	 * and the adapter directly.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Contants.BRACOD_CONTEXT)) {
				// 震动150毫秒
				long[] pattern = { 0, 150 };
				vibrator.vibrate(pattern, -1);

				mScan.setText("");

				if (isSound) {
					playBeepSound();
				} else {
					// Only the first length bytes hold the scan, decoded with the platform default
					// charset; a missing length gives 0 and an empty text.
					byte[] barocode = intent.getByteArrayExtra("barocode");
					int barocodelen = intent.getIntExtra("length", 0);
					String scantxt = new String(barocode, 0, barocodelen);
					// 暴风雨-71:17:110C 2 902342 88
					// 润沃-4.55 清热止咳洗液 98-2.35 648
					String[] parts = scantxt.split(" ");
					ProductBean productBean = null;
					// 条形码从数据库匹配商品信息
					boolean isBarCode = false;// 是否是条形码
					boolean isBarCodeOk = false;// 条形码是否匹配全面
					// Text without a space is taken as a barcode and looked up in the local
					// database. A match fills parts in the same order as the spaced form, so both
					// paths share the code below. An unmatched barcode leaves parts with one
					// element and ends in the barcode error.
					if (!scantxt.contains(" ")) {// 条行码
						isBarCode = true;
						productBean = DBUtil.getInstance(PandianPhActivity.this)
								.getAccInfoByBarCode(scantxt, 1);
						if (productBean != null) {
							isBarCodeOk = true;
							parts = new String[4];
							parts[0] = productBean.getAccName();
							parts[1] = productBean.getAccPp();
							parts[2] = productBean.getAccId();
							parts[3] = productBean.getOrderNum();
						}
					}
					// A scan is counted when the barcode matched a product, or when the split text
					// has at least four parts with a numeric third part, which is taken as the
					// product id.
					if (isBarCodeOk || parts.length > 3
							&& Utils.isNumeric(parts[2])) {
						// Example: "A B 123 9" gives name A, brand B, id 123 and order number 9,
						// while "A B x 9" fails the numeric test. pb itself is used only for the
						// unknown-product message.
						ProductBean pb = new ProductBean();
						pb.setAccId(parts[2]);
						pb.setOrderNum(parts[3]);
						pb.setCheckAmount(1);
						pb.setAccName(parts[0]);
						pb.setAccPp(parts[1]);

						boolean notInList = true;
						int size;
						ProductBean pn;
						int pos = -1;

						// The new count is computed here but stored only after the brand check
						// passes.
						if (keys.get(parts[2]) != null) {
							notInList = false;
							int i = keys.get(parts[2]);
							pn = pbs.get(i);

							size = pn.getCheckAmount() + 1;

							pos = i;

							// When the order asks for a brand check, the scanned brand must equal
							// one of the comma-separated brands on the row: row brands X,Y accept
							// Y and reject Z. A failed check shows an error without the looping
							// beep and leaves the count unchanged.
							if (tr.isCheckAccPp()) {
								if (parts[1] == null || "".equals(parts[1])) {
									showErrorDialog("二维码中不存在康众编码为："
											+ pn.getAccId() + "的品牌信息！");
									return;
								}
								String[] accPpArr = pn.getAccPp().split(",");
								boolean accPpOk = false;
								for (String s : accPpArr) {
									if (parts[1].equals(s)) {
										accPpOk = true;
										break;
									}
								}
								if (!accPpOk) {
									showErrorDialog("康众编码为："
											+ pn.getAccId()
											+ "的品牌与二维码中的品牌不一致！");
									return;
								}
							}
							pn.setCheckAmount(size);

						}

						mSum.setText(pbs.size() + "");
						// Unknown id: the error beep loops, and isSound blocks further scans until
						// the dialog is closed.
						if (notInList) {
							// 提示无此商品
							playBeepSound();
							isSound = true;
							showErrorDialog(String.format(
									getString(R.string.not_sp),
									pb.getOrderNum(), pb.getAccName()));

						} else {
							playOkBeepSound(); // 提示数量加1
							// Marks the row in the adapter, redraws, then scrolls that row to the
							// top.
							pdAdapter.setPostion(pos);
							pdAdapter.notifyDataSetChanged();
							mlist.post(new myRunnable(pos));
						}

					} else {
						// Unparsable text gets the same looping beep, with a message chosen by
						// whether it came in as a barcode.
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
	 * Confirming closes the screen without syncing, so unsynced counts are not sent.
	 */
	public void showExitDialog() {
		new AlertDialog.Builder(PandianPhActivity.this)
				.setTitle("提示").setMessage("是否返回!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						PandianPhActivity.this.finish();

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * Any close of this dialog clears isSound and pauses the sounds, which stops the looping beep.
	 * That includes its own button, because cancel() fires the cancel listener. Back and outside
	 * touches cannot dismiss it.
	 */
	public void showErrorDialog(String message) {

		new AlertDialog.Builder(PandianPhActivity.this)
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
						isSound = false;
						soundpool.autoPause();
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * The sync request carries the order id, user id, sub-order id and the rows picked in onClick;
	 * cancelling sends nothing.
	 */
	public void showOKDialog(final ArrayList<ProductBean> upPb) {
		new AlertDialog.Builder(PandianPhActivity.this)
				.setTitle("同步确认！")
				.setPositiveButton("同步", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						PdDanRequest pr = new PdDanRequest();
						pr.setOrderId(tr.getOrderId());
						pr.setOrderDetail(upPb);
						pr.setUserId(tr.getUserId());
						pr.setSubOrderId(tr.getSubOrderId());
						pdian(pr);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				}).create().show();
	}

	public void showFinishDialog() {
		new AlertDialog.Builder(PandianPhActivity.this)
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

	/**
	 * 是否把此盘点单标记为结束.
	 * 
	 */
	public void sdyanzheng() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, tr.getOrderId());
		params.put(Contants.USERID, tr.getUserId());
		params.put(Contants.SUBMITFLAG, submitFlag);
		params.put(Contants.FINISHFLAG, 0);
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
				NorResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常------！", PandianPhActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, NorResponse response) {
			dismissDialog();

			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK))
					finish();
				else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR10)) {
					finish();
				} else
					ToastUtil.showToast("网络异常------！", PandianPhActivity.this);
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
	 * Posted to the list so the scroll runs after the redraw requested just before it; it brings
	 * the given row to the top.
	 */
	class myRunnable implements Runnable {
		private int num;

		public myRunnable(int position) {
			num = position;
		}

		@Override
		public void run() {
			mlist.smoothScrollToPositionFromTop(num, 0);
		}
	}

	/**
	 * 循环播放错误提示音
	 */
	private void playBeepSound() {
		// Loop count -1 repeats the beep until the pool is paused, which the cancel listener in
		// showErrorDialog does.
		soundpool.play(soundid, 1.0f, 1.0f, 0, -1, 1);
	}

	private void playOkBeepSound() {
		// Loop count 0 plays the success sound once.
		soundpool.play(paysoundid, 1.0f, 1.0f, 0, 0, 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

}
