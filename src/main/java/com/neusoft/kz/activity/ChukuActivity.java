/*
 * Runs an order picking screen that counts scanned products against the order passed in the
 * intent, then syncs the counts to the server and closes or confirms the order. Scanner broadcasts
 * reach MyBroadcastReciver. It matches a QR text of four space-separated fields, or a barcode
 * found in the local database, against the order lines, offers a substitute code when one applies,
 * and passes the final code to showAccId for counting. The full order is held in pbs2 and indexed
 * by keys2, and the scanned lines in pbs and keys. The update button sends scanned lines through
 * pdian and reloads through sdyanzheng. The OK button chains checkInnerOuterAmount, sdyanzheng1
 * and ok_finish, with dialogs between the steps. onResume opens the scanner, registers the
 * receiver and builds the SoundPool, and onPause undoes this.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
import com.neusoft.kz.adapter.DialogRemarkAdapter;
import com.neusoft.kz.bean.ProductBean;
import com.neusoft.kz.db.DBUtil;
import com.neusoft.kz.net.GxMoblieClient;
import com.neusoft.kz.request.PdDanRequest;
import com.neusoft.kz.response.HistoryResponse;
import com.neusoft.kz.response.LoginResponse;
import com.neusoft.kz.response.NorResponse;
import com.neusoft.kz.response.TorderResponse;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.LogUtils;
import com.neusoft.kz.utils.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ChukuActivity extends MainViewActivity {
	private EditText mScan;
	private ScanManager mScanManager;
	private ListView mlist;
	private TextView mSum;
	private Button mUpdate, mFiBtn;
	private ChukuAdapter pdAdapter;
	/**
	 * pbs holds the lines scanned so far and is the list the adapter shows; pbs2 holds every line
	 * of the order. showAccId adds the same ProductBean objects from pbs2 to pbs, so a count
	 * raised on one is seen in both.
	 */
	private ArrayList<ProductBean> pbs, pbs2;
	private HashMap<String, Integer> keys;// key商品编码，value该编码在列表中的位置
	/**
	 * Maps each order line's product code to its index in pbs2; it is rebuilt whenever pbs2 is
	 * reloaded.
	 */
	private HashMap<String, Integer> keys2;
	/**
	 * Order received from the launching intent; its id and user id go into every request.
	 */
	private TorderResponse re;

	private SoundPool soundpool = null;
	private int soundid;
	private int paysoundid;
	private Vibrator vibrator;
	/**
	 * True while a looping error beep plays; the receiver then drops new scans and only beeps
	 * again. Cancelling an error dialog clears it.
	 */
	private boolean isSound = false;
	private MyBroadcastReciver mReciver;
	/**
	 * True while the box-number dialog holds the scan receiver unregistered. onPause and onResume
	 * then leave the receiver to the dialog, which registers it again when it closes.
	 */
	private boolean isReceiverOff = false;
	/**
	 * Timestamp string sent with submit, close and confirm requests, and renewed after each
	 * accepted sync, so every sync batch carries a new value.
	 */
	private String submitFlag;

	/**
	 * Set when the server rejects a sync with RESULT_ERROR5. The next order reload then refreshes
	 * only the planned amounts and keeps the local counts.
	 */
	private boolean isError = false;
	/**
	 * Fields of the current scan in the order name, brand, product code, pick code; showAccId may
	 * overwrite index 2 with the code that is counted.
	 */
	private String[] str2;
	// 换码相关
	private int flagFirst;
	/**
	 * Code that a substitution prompt offers in place of the scanned code; the receiver resets it
	 * to the scanned code on each scan.
	 */
	private String accId2;
	/**
	 * Per scanned code, the operator's answer to the substitution prompt: "1" uses the substitute
	 * and "2" keeps the scanned code. Once an answer is stored, that code is not prompted again.
	 */
	private Map<String, String> accIdnext = new HashMap<String, String>();
	/**
	 * Lines the server reports in the inner/outer check; ok_finish sends them, with their remarks,
	 * when the order is confirmed.
	 */
	private ArrayList<ProductBean> cancelProducts;

	private static final String TAG = "ChukuActivity";

	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chuku_view);
		// activity显示时屏幕保持常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.chuku);
		// Gives the first sync batch its marker, for example the millisecond time the screen
		// opened.
		submitFlag = String.valueOf(System.currentTimeMillis());
		initData();
		initView();
	}

	private void initData() {
		re = (TorderResponse) getIntent().getSerializableExtra(
				Contants.INTENT_DATA);
		// In the shared case below, pbs and keys become the same objects as pbs2 and keys2, so the
		// whole order is listed from the start and every scan updates it in place.
		pbs2 = re.getOrderDetail();
		pbs = new ArrayList<ProductBean>();
		keys = new HashMap<String, Integer>(2048);
		keys2 = new HashMap<String, Integer>(2048);
		int num = pbs2.size();
		for (int i = 0; i < num; i++) {
			ProductBean pb = pbs2.get(i);
			keys2.put(pb.getAccId(), i);
		}
		// Sharing applies when hideControls contains 1603 or the order's bad flag is 1; otherwise
		// the scanned list starts empty.
		if (hideControls != null
				&& (hideControls.contains(1603)
						|| re.getBadFlag() == 1)) {
			pbs = pbs2;
			keys = keys2;
		}
		pdAdapter = new ChukuAdapter(this, pbs);
	}

	private void initView() {
		mScan = (EditText) this.findViewById(R.id.scan_);
		mlist = (ListView) this.findViewById(R.id.addView);
		mUpdate = (Button) findViewById(R.id.update_);
		mSum = (TextView) findViewById(R.id.s_num);
		mUpdate.setOnClickListener(this);
		mFiBtn = (Button) findViewById(R.id.ok_);
		mFiBtn.setOnClickListener(this);
		mlist.setAdapter(pdAdapter);
		// The count shows how many lines are listed, not the total quantity scanned.
		mSum.setText("" + pbs.size());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pandian_menu_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		Intent intent;
		switch (item.getItemId()) {
		case android.R.id.home:
			showExitDialog();
			break;
		case R.id.menu_next:
			intent = new Intent(ChukuActivity.this, PandianInfoActivity.class);
			intent.putExtra(Contants.INTENT_DATA, re);
			startActivity(intent);
			break;
		case R.id.menu_next1:
			intent = new Intent(ChukuActivity.this, HistoryListActivity.class);
			intent.putExtra(Contants.INTENT_DATA, re);
			startActivity(intent);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sync first refuses any line whose count exceeds its planned amount. For example, a count
		// of 5 against 4 highlights that line and scrolls to it. Otherwise only lines with a
		// nonzero count are sent. Nothing happens when no line has been scanned.
		case R.id.update_:
			mScan.requestFocus();
			pdAdapter.notifyDataSetChanged();
			int pos = -1;
			if (pbs.size() > 0) {

				int num = pbs.size();
				boolean isfalg = false;
				for (int i = 0; i < num; i++) {
					ProductBean pn = pbs.get(i);
					if (pn.getCheckAmount() > pn.getOldAmount()) {
						ToastUtil.showToast("拣货码为：" + pn.getOrderNum() + "实际数量超出应出数量！", this);
						pos = i;
						isfalg = true;
						break;
					}
				}
				if (isfalg) {
					pdAdapter.setPostion(pos);
					pdAdapter.setFlag(true);
					pdAdapter.notifyDataSetInvalidated();
					// Posted so the scroll runs after the list has been invalidated.
					mlist.post(new myRunnable(pos));
					return;
				} else {

					final ArrayList<ProductBean> upPb = new ArrayList<ProductBean>();
					int size = pbs.size();
					for (int i = 0; i < size; i++) {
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

			}

			break;
		// Closing the order starts with the server check for inner and outer amounts; check_inner
		// decides which dialog follows.
		case R.id.ok_:
			checkInnerOuterAmount();
			break;
		default:
			break;
		}
	}

	public void showOKDialog(final ArrayList<ProductBean> upPb) {
		// The scan receiver stays off while the box number is typed, so scans cannot change the
		// counts being sent.
		unregisterReceiver(mReciver);
		isReceiverOff = true;
		View view = getLayoutInflater().inflate(
				R.layout.dialog_item_view, null);
		final EditText er = (EditText) view.findViewById(R.id.dialog_edt);
		er.setHint("请输入装箱号");
		er.requestFocus();
		new AlertDialog.Builder(this)
				.setTitle("同步确认！")
				.setView(view)
				.setPositiveButton("同步",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String str = er.getText().toString().trim();
								// The box number must be 1 to 20 characters after trimming. For
								// example, 21 characters shows the length error and the dialog
								// stays open.
								if (str.length() != 0 && str.length() <= 20) {

									try {
										// Setting the private mShowing field of the dialog's
										// superclass to true lets cancel close the dialog; setting
										// it to false below makes the button's close do nothing,
										// so the dialog stays open to show the error.
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Cancelling also runs the cancel listener, which registers
									// the receiver again, whether the batch is sent or the
									// operator backs out.
									dialog.cancel();
									// 提交盘点单
									PdDanRequest pr = new PdDanRequest();
									pr.setOrderId(re.getOrderId());
									pr.setOrderDetail(upPb);// filter的pb
									pr.setUserId(re.getUserId());
									pr.setSubject(str);
									// Sends only the filtered lines, tagged with the typed box
									// number.
									pdian(pr);
								} else {
									try {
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
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
					 		@Override
							public void onCancel(DialogInterface dialog) {
								isReceiverOff = false;
								regeditBrocast();
							}
						}).create().show();
	}

	/**
	 * 弹出提示框
	 * 
	 * @param message
	 */
	public void showErrorDialog(String message) {
		// Error dialog shared by scan errors and server errors; it cannot be dismissed without
		// pressing OK.
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								// After a RESULT_ERROR5 rejection, OK reloads the order so the
								// planned amounts match the server's.
								if (isError) {
									sdyanzheng();
								}
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						isSound = false;
						// Stops the looping beep started by playBeepSound.
						soundpool.autoPause();
					}
				}).setCancelable(false).create().show();
	}

	protected void onResume() {
		super.onResume();
		// Each resume opens the scanner again, because onPause stops decoding.
		initScan();
		if (!isReceiverOff) {
			regeditBrocast();
		}
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// One stream at a time, so a new beep replaces a playing one.
		soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
		printLogIntoFile("ChukuAcitvity load soundpool");
		soundid = soundpool.load(this, R.raw.beep, 1);
		// The success sound is loaded from a file on the device, the error beep from the app's raw
		// resources.
		paysoundid = soundpool.load("/etc/Scan_new.ogg", 1);
	}

	private void initScan() {
		mScanManager = new ScanManager();// 扫描实例化
		mScanManager.openScanner();// 打开扫描引擎
		mScanManager.switchOutputMode(0);// 开启广播
		mScanManager.setOutputParameter(3, 0);
		int[] property = { 1282 };
		int[] value = { 1 };
		mScanManager.setPropertyInts(property, value);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mScanManager != null) {
			// Decoding stops while the screen is not in front; the scanner object is recreated in
			// onResume.
			mScanManager.stopDecode();
		}
		// Paired with the registration in onResume, so no scans are handled while the screen is
		// not in front. While the box-number dialog is open the receiver is already unregistered.
		if (!isReceiverOff) {
			unregisterReceiver(mReciver);
		}
		// onResume creates a new SoundPool.
		soundpool.release();
	}

	/**
	 * 处理二位码
	 * 
	 * @param accId
	 */
	public void showAccId(String accId) {
		// pb keeps the fields as scanned, before str2[2] is overwritten, and is used only for the
		// message when the code is not in the order.
		ProductBean pb = new ProductBean();
		pb.setAccId(str2[2]);
		pb.setOrderNum(str2[3]);
		pb.setCheckAmount(1);
		pb.setAccName(str2[0]);
		pb.setAccPp(str2[1]);
		boolean isflag = true;
		int pos = -1;
		// From here str2[2] is the code being counted, which may be a substitute chosen in
		// showConvert.
		str2[2] = accId;
		// 盘点
		printLogIntoFile("ChukuAcitvity want to play sound");
		if (keys2.get(str2[2]) != null) {
			int i = keys2.get(str2[2]);
			// Position in the scanned list if the product was already added,
			// otherwise its position in the full order list.
			if (keys.get(str2[2]) != null)
				pos = keys.get(str2[2]);
			else
				pos = keys2.get(str2[2]);
			// Counting works on the pbs2 object; pbs holds the same object once it has been
			// scanned.
			ProductBean pn = pbs2.get(i);
			int size = pn.getCheckAmount() + 1;
			// 超出应出数量
			if (size > pn.getOldAmount()) {
				playBeepSound();
				isSound = true;
				showErrorDialog("拣货码为：" + pn.getOrderNum() + "实际数量超出应出数量！");
				return;
			}
			// 条形码校验品牌
			printLogIntoFile("ChukuAcitvity want to play sound1");
			if (re.isCheckAccPp()) {
				if (str2[1] == null || "".equals(str2[1])) {
					showErrorDialog("二维码中不存在示例编码为：" + pn.getAccId() + "的品牌信息！");
					return;
				} else {
					// Planned brands are comma-separated; for "A,B", a scanned brand of "B" passes
					// and "C" is refused.
					String[] accPps = pn.getAccPp().split(",");
					boolean checkAccPp = false;
					for (String accPp : accPps) {
						if (str2[1].equals(accPp)) {
							checkAccPp = true;
							break;
						}
					}
					if (!checkAccPp) {
						showErrorDialog("示例编码为：" + pn.getAccId() + "的品牌与二维码中的品牌不一致！");
						return;
					}
				}
			}
			pn.setCheckAmount(size);
			isflag = false;
		}
		printLogIntoFile("ChukuAcitvity want to play sound2");
		if (isflag) {
			// 不在此单中的产品扫描提示
			playBeepSound();
			this.showErrorDialog(String.format(getString(R.string.not_sp),
					pb.getOrderNum(), pb.getAccName()));
			isSound = true;
		} else {
			// 首次扫描的产品加入已扫描列表
			if (keys.get(str2[2]) == null) {
				// First scan of a line: it is appended and its new index is stored in keys,
				// replacing the pbs2 index chosen above.
				pbs.add(pbs2.get(keys2.get(str2[2])));
				pos = pbs.size() - 1;
				keys.put(str2[2], pos);
			}
			playOkBeepSound();
			mSum.setText("" + pbs.size());
			pdAdapter.setPostion(pos);
			pdAdapter.notifyDataSetChanged();
			// Scrolls to the counted line after the refresh.
			mlist.post(new myRunnable(pos));
		}
	}

	/**
	 * 多款产品提示转换
	 * 
	 * @param message
	 */
	public void showConvert(String message) {
		// Starts the looping beep, so scans made while the prompt is open are ignored.
		playBeepSound();
		isSound = true;
		new AlertDialog.Builder(this)
				.setTitle("警告！")
				.setMessage(message)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Stores the answer before counting, so later scans of the same
								// code skip the prompt and use this choice.
								flagFirst = 1;
								accIdnext.put(str2[2], "1");
								// The prompt's beep stops before the scan is counted, so an error
								// dialog that showAccId opens keeps its own.
								isSound = false;
								soundpool.autoPause();
								// 顶替扫描的商品编码
								showAccId(accId2);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								flagFirst = 1;
								accIdnext.put(str2[2], "2");
								isSound = false;
								soundpool.autoPause();
								// 采用扫描的商品编码
								showAccId(str2[2]);
							}
						}).setCancelable(false).create().show();
	}

	/**
	 * 注册扫码使用的广播
	 */
	private void regeditBrocast() {
		// A new receiver is created for each registration, and mReciver always holds the latest
		// one, which is the one onPause and showOKDialog unregister.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.BRACOD_CONTEXT);
		mReciver = new MyBroadcastReciver();
		registerReceiver(mReciver, intentFilter);
	}

	/**
	 * 注册物理按键返回
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key-down always opens the exit dialog; every other key and event goes to the
		// default handling.
		boolean handled = true;
		// Back always asks for confirmation before leaving.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				showExitDialog();
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 点击返回时弹出的提示框
	 */
	public void showExitDialog() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("是否返回!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						finish();
					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	private void playOkBeepSound() {
		printLogIntoFile("ChukuAcitvity play ok beep sound");
		soundpool.play(paysoundid, 1.0f, 1.0f, 0, 0, 1.0f);
	}

	private void playBeepSound() {
		printLogIntoFile("ChukuAcitvity play beep sound");
		// A loop value of -1 repeats the beep until autoPause is called; the success sound above
		// plays once.
		soundpool.play(soundid, 1.0f, 1.0f, 0, -1, 1.0f);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Contants.BRACOD_CONTEXT)) {
				// 震动
				long[] pattern = { 0, 150 }; // OFF/ON/OFF/ON/OFF...
				vibrator.vibrate(pattern, -1);
				mScan.setText("");
				if (isSound) {
					playBeepSound();
				} else {
					byte[] barocode = intent.getByteArrayExtra("barocode");
					int barocodelen = intent.getIntExtra("length", 0);
					// Only the first length bytes of the extra are the scanned text.
					String scantxt = new String(barocode, 0, barocodelen);
					boolean isBarCode = false;
					boolean isBarCodeOk = false;
					// 名称|品牌|商品编码|拣货码，以空格分隔
					str2 = scantxt.split(" ");
					// Text without a space is treated as a barcode and resolved through the local
					// database into the same four fields as a QR scan.
					if (!scantxt.contains(" ")) {
						isBarCode = true;
						ProductBean productBean = DBUtil.getInstance(
								ChukuActivity.this).getAccInfoByBarCode(
								scantxt, 1);
						if (productBean != null) {
							isBarCodeOk = true;
							str2 = new String[] { productBean.getAccName(),
									productBean.getAccPp(),
									productBean.getAccId(),
									productBean.getOrderNum() };
						}
					}
					// A QR scan needs all four fields, and its code must exist in the local
					// database.
					if (isBarCodeOk || str2.length > 3 && DBUtil.getInstance(ChukuActivity.this).queryId(str2[2])) {
						ProductBean pb = new ProductBean();
						pb.setOrderNum(str2[3]);
						pb.setAccName(str2[0]);
						accId2 = str2[2];
						// 单品判断
						List<String> accIdOlds = new ArrayList<String>();
						// Gathers every substitute code listed in any line's comma-separated
						// AccIdOld.
						for (ProductBean pn : pbs2) {
							if (pn.getAccIdOld() != ""
									&& pn.getAccIdOld() != null) {
								String[] singleAccIds = pn.getAccIdOld().split(
										",");
								for (String acc : singleAccIds) {
									accIdOlds.add(acc);
								}
							}
						}
						// Codes that are neither an order line nor a listed substitute are refused
						// with the not-in-order error.
						if (keys2.get(str2[2]) == null
								&& !accIdOlds.contains(str2[2])) {
							// 不在此单中的产品扫描提示
							playBeepSound();
							showErrorDialog(String.format(
									getString(R.string.not_sp),
									pb.getOrderNum(), pb.getAccName()));
							isSound = true;
						} else {
							// 此单中所有产品编码
							List<String> accIdOlds2 = new ArrayList<String>();

							for (Iterator<ProductBean> iterator = pbs2.iterator(); iterator
									.hasNext();) {
								ProductBean bean = iterator
										.next();
								accIdOlds2.add(bean.getAccId());
							}

							// 遍历需要顶替的产品
							for (ProductBean pn2 : pbs2) {
								if (pn2.getAccIdOld() != ""
										&& pn2.getAccIdOld() != null) {
									// 获取顶替的产品编码
									String[] singleAccIds = pn2
											.getAccIdOld().split(",");
									for (String acc : singleAccIds) {
										if (accIdOlds2.contains(acc)) {
											// A substitute that is also an order line is offered
											// for redirection only once its own line is full. For
											// example, if P is planned 2 and counted 2, scanning P
											// asks whether to count it as the line that lists P;
											// with only 1 counted, P counts for itself.
											if (acc.equals(str2[2])) {
												int i2 = keys2.get(acc);
												ProductBean pb2 = pbs2
														.get(i2);
												// 查出现有拣货数量
												int size2 = pb2
														.getCheckAmount() + 1;
												if (size2 > pb2
														.getOldAmount()) {
													accId2 = pn2
															.getAccId();
													if (flagFirst == 0
															|| !accIdnext
																	.containsKey(str2[2])) {
														showConvert("扫描编码"
																+ str2[2]
																+ "是否替换为"
																+ pn2.getAccId());
														return;
													}
												}
											}
										} else if (acc.equals(str2[2])) {
											accId2 = pn2.getAccId();
											if (flagFirst == 0
													|| !accIdnext
															.containsKey(str2[2])) {
												showConvert("扫描编码"
														+ str2[2]
														+ "是否替换为"
														+ pn2
																.getAccId());
												return;
											}
										}
									}
								}
							}

							// Without a prompt, a stored answer of "1" counts accId2, the
							// substitute found in the loop; otherwise the scanned code is counted.
							if (accIdnext.get(str2[2]) != null
									&& accIdnext.get(str2[2]).equals("1"))
								showAccId(accId2);
							else
								showAccId(str2[2]);
						}
					} else {
						playBeepSound();
						isSound = true;
						// The message says whether a barcode was not found or a QR text was not
						// recognized.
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

	// //////////////////////////////////////////////////////////////////////////////////
	// 网络连接
	// //////////////////////////////////////////////////////////////////////////////////
	/**
	 * 提交盘点单
	 * 
	 * @param pr
	 */
	public void pdian(PdDanRequest pr) {
		// The whole request, including the order flag and the current batch marker, is sent as a
		// single JSON string under T_ORDER.
		pr.setFlag(re.getFlag());
		pr.setSubmitFlag(submitFlag);
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		String gsonstr = gson.toJson(pr);
		params.put(Contants.T_ORDER, gsonstr);
		GxMoblieClient.getIntance(this).post(Contants.SUBMIT_URL, params,
				loginRi, this);
	}

	/**
	 * Reloads the order; scanOrder either resets the screen or refreshes only planned amounts,
	 * depending on isError.
	 */
	public void sdyanzheng() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		GxMoblieClient.getIntance(this).post(Contants.QUERY_URL, params,
				scanOrder, this);
	}

	public void showFinishDialog() {
		// Shown when the check finds no cancelled lines; confirming asks the server to mark the
		// work done.
		new AlertDialog.Builder(this).setTitle("提示！").setMessage("是否结束对此单的工作！")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						sdyanzheng1();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * Shown when the server reports that counts differ from the plan. "出库确认" still confirms the
	 * outbound, and "工作结束" leaves without confirming.
	 */
	public void showChuKuDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提示！")
				.setMessage("实际出库数与计划数不一致\n是否仍进行出库确认?")
				.setPositiveButton("出库确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								ok_finish(true);
							}
						})
				.setNegativeButton("工作结束",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								finish();
							}
						}).create().show();
	}

	/**
	 * Asks the server to end the work on this order; scanOrder1 picks the next step from the reply
	 * code.
	 */
	public void sdyanzheng1() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		params.put(Contants.SUBMITFLAG, submitFlag);
		GxMoblieClient.getIntance(this).post(Contants.UPDATE_DONE_URL, params,
				scanOrder1, this);
	}

	/**
	 * Cancelling this confirmation also leaves the screen.
	 */
	public void showOk_finish() {
		new AlertDialog.Builder(this).setTitle("提示！")
				.setMessage("是否对此单进行出库确认！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						ok_finish(true);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				}).create().show();
	}

	/**
	 * 结束出入库拣货单
	 */
	public void ok_finish(boolean isCheck) {
		// With isCheck true and cancelled lines present, the remark dialog opens first and calls
		// back with false. The lines and their remarks are then sent as JSON; with no cancelled
		// lines the field is an empty string.
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		params.put(Contants.SUBMITFLAG, submitFlag);

		Gson gson = new Gson();
		String cancelInfos = "";
		if (cancelProducts != null && cancelProducts.size() > 0) {
			if (isCheck && !cancelProducts.isEmpty()) {
				showRemarkDialog(cancelProducts);
				return;
			}

			cancelInfos = gson.toJson(cancelProducts);
		}

		params.put(Contants.CANCELINFOS, cancelInfos);
		GxMoblieClient.getIntance(this).post(Contants.INNER_OUTER, params,
				ok_order, this);
	}

	/**
	 * First step of the OK button; check_inner decides whether cancelled lines must be shown
	 * first.
	 */
	private void checkInnerOuterAmount() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		GxMoblieClient.getIntance(this).post(Contants.CHECK_INNER, params,
				check_inner, this);
	}

	/**
	 * 提交接口的response
	 */
	ResponseHandlerInterface loginRi = new BaseJsonHttpResponseHandler<LoginResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawResponse,
				LoginResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", ChukuActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, LoginResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// An accepted batch gets a new marker, clears the error mode and reloads the
					// order, which empties the scanned list.
					submitFlag = String.valueOf(System.currentTimeMillis());
					ToastUtil.showToast("同步成功，正在获取最新数据！", ChukuActivity.this);
					isError = false;
					sdyanzheng();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", ChukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					ToastUtil
							.showToast("此单不存在或无权限操作此单！", ChukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", ChukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR5)) {
					// In error mode, closing the message reloads planned amounts only.
					isError = true;
					showErrorDialog(response.getMessage());
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR9)) {
					ToastUtil.showToast("此单没有销售确认或者已经完结的销售单，不可进行出库!",
							ChukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR13)) {
					ToastUtil.showToast("此单已经完结的铺货单，不可进行出库!",
							ChukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR14)) {
					ToastUtil.showToast("此单已经完结的铺货退回单，不可进行入库!",
							ChukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR10)) {
					ToastUtil.showToast("同步成功，正在获取最新数据！", ChukuActivity.this);
					submitFlag = String.valueOf(System.currentTimeMillis());
					isError = false;
					sdyanzheng();
				}
			}
		}

		@Override
		protected LoginResponse parseResponse(String rawResponse,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawResponse,
					new TypeToken<LoginResponse>() {
					}.getType());
		}
	};

	/**
	 * 验证码扫码查询接口
	 */
	ResponseHandlerInterface scanOrder = new BaseJsonHttpResponseHandler<TorderResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawResponse,
				TorderResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", ChukuActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, TorderResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// In error mode, each reloaded line updates the planned amount of its scanned
					// entry; counts and order lines are kept.
					if (isError) {
						ArrayList<ProductBean> pb3 = response.getOrderDetail();
						int num = pb3.size();
						for (int i = 0; i < num; i++) {
							int oldc = pb3.get(i).getOldAmount();// 原数量
							Log.e("error-1", oldc + "");
							int i1 = -1;
							String id = pb3.get(i).getAccId();
							if (keys.get(id) != null) {// 已扫描列表中存在该产品，则更新其原数量。不存在则不操作。
								i1 = keys.get(id);// 在已扫描列表中位置
								pbs.get(i1).setOldAmount(oldc);// 赋与原数量
							}
						}
					} else {
						// Lists and maps are changed in place, not replaced. pbs2 is cleared
						// before pbs and filled after both are cleared, so in the shared case the
						// scanned list ends up holding the whole reloaded order, and keys, being
						// keys2, is rebuilt with it.
						pbs2.clear();
						pbs.clear();
						pbs2.addAll(response.getOrderDetail());
						keys2.clear();
						keys.clear();
						int num = pbs2.size();
						for (int i = 0; i < num; i++) {
							ProductBean pb = pbs2.get(i);
							keys2.put(pb.getAccId(), i);
						}
						mSum.setText("" + pbs.size());
					}
					pdAdapter.notifyDataSetChanged();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", ChukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					ToastUtil
							.showToast("此单不存在或无权限操作此单！", ChukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", ChukuActivity.this);
				}
			}
		}

		@Override
		protected TorderResponse parseResponse(String rawResponse,
				boolean isFailure) throws Throwable {
			Log.e("-er-", rawResponse);
			Gson gson = new Gson();
			return gson.fromJson(rawResponse,
					new TypeToken<TorderResponse>() {
					}.getType());
		}
	};
	/**
	 * 验证码同步接口
	 */
	ResponseHandlerInterface scanOrder1 = new BaseJsonHttpResponseHandler<NorResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawResponse,
				NorResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常------！", ChukuActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, NorResponse response) {
			dismissDialog();
			if (response != null) {
				// RESULT_OK and RESULT_ERROR10 both close the screen. RESULT_ERROR2 asks for
				// outbound confirmation, RESULT_ERROR5 reports a count mismatch, and RESULT_ERROR6
				// lists who is still working on the order.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					finish();// 结束此单后跳转
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					showOk_finish();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR5)) {
					showChuKuDialog();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR6)) {
					showFinishErrorDialog("以下人员还在操作此单",
							response.getMessage());
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR10)) {
					finish();
				} else {
					ToastUtil.showToast("网络异常------！", ChukuActivity.this);
				}
			}
		}

		@Override
		protected NorResponse parseResponse(String rawResponse,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawResponse,
					new TypeToken<NorResponse>() {
					}.getType());
		}
	};
	/**
	 * 结束出入库拣货单接口
	 */
	ResponseHandlerInterface ok_order = new BaseJsonHttpResponseHandler<NorResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawResponse,
				NorResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast(getResources().getString(R.string.error_network),
					ChukuActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, NorResponse response) {
			dismissDialog();
			if (response != null) {
				// Both success and the internal-transfer reply close the screen; any other code
				// shows the server's message and stays.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					ToastUtil.showToast(response.getMessage(),
							ChukuActivity.this);
					finish();// 结束此单后跳转
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR4)) {
					ToastUtil.showToast("此单出库类型为内部调拨单，请到ERP端操作!",
							ChukuActivity.this);
					finish();
				} else {
					ToastUtil.showToast(response.getMessage(),
							ChukuActivity.this);
				}
			}
		}

		@Override
		protected NorResponse parseResponse(String rawResponse,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawResponse,
					new TypeToken<NorResponse>() {
					}.getType());
		}
	};

	/**
	 * Scroll task posted to the list, holding the target row.
	 */
	class myRunnable implements Runnable {
		private int num;

		public myRunnable(int position) {
			num = position;
		}

		@Override
		public void run() {
			mlist.smoothScrollToPosition(num);
		}

	}

	ResponseHandlerInterface check_inner = new BaseJsonHttpResponseHandler<HistoryResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawResponse,
				HistoryResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast(getResources().getString(R.string.error_network),
					ChukuActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, HistoryResponse response) {
			dismissDialog();
			if (response != null) {
				// Each successful check replaces cancelProducts. When the list is empty, the plain
				// finish dialog opens; other codes are ignored.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					cancelProducts = new ArrayList<ProductBean>();
					if (response.getOrderDetail() != null
							&& response.getOrderDetail().size() > 0) {
						cancelProducts.addAll(response.getOrderDetail());
						showFinishInfoDialog(response.getOrderDetail());
					} else {
						showFinishDialog();
					}
				}
			} else {
				ToastUtil.showToast("服务器异常,请联系管理员！", ChukuActivity.this);
			}
		}

		@Override
		protected HistoryResponse parseResponse(String rawResponse,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawResponse,
					new TypeToken<HistoryResponse>() {
					}.getType());
		}
	};

	/**
	 * Cannot be cancelled; OK always leaves the screen.
	 */
	public void showFinishErrorDialog(String title, String message) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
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

	/**
	 * The parameter hides the pbs field; the dialog lists the reported lines, and OK continues to
	 * sdyanzheng1.
	 */
	public void showFinishInfoDialog(ArrayList<ProductBean> pbs) {
		View view = getLayoutInflater().inflate(
				R.layout.dialog_view_item, null);
		ListView mlistview = (ListView) view.findViewById(R.id.addView);
		DialogFinishAdapter adapter = new DialogFinishAdapter(this, pbs);
		mlistview.setAdapter(adapter);
		new AlertDialog.Builder(this).setTitle("警告！")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						sdyanzheng1();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * Last spinner position, kept across dialogs and applied to the adapter when the single-remark
	 * option is chosen.
	 */
	private int mMorePosition = 0;

	/**
	 * list is cancelProducts, passed from ok_finish, so a remark set here is the one that is sent.
	 */
	private void showRemarkDialog(final ArrayList<ProductBean> list) {
		View view = getLayoutInflater().inflate(
				R.layout.dialog_remark, null);
		RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg);
		final LinearLayout ll_single = (LinearLayout) view.findViewById(R.id.ll_single);
		final ListView mlistview = (ListView) view.findViewById(R.id.addView);
		final LinearLayout ll_more = (LinearLayout) view.findViewById(R.id.ll_more);
		Spinner spinnerMore = (Spinner) view.findViewById(R.id.spinner_more);
		final String[] remarks = getResources().getStringArray(R.array.chuku_remark);
		final DialogRemarkAdapter adapter = new DialogRemarkAdapter(this, list);
		mlistview.setAdapter(adapter);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb1) {
					ll_single.setVisibility(View.VISIBLE);
					ll_more.setVisibility(View.GONE);
					adapter.setSingleRemark(mMorePosition);

				} else if (checkedId == R.id.rb2) {
					ll_single.setVisibility(View.GONE);
					ll_more.setVisibility(View.VISIBLE);
				}
			}
		});
		spinnerMore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mMorePosition = position;
				LogUtils.d(TAG, "position=" + position + "  " + remarks[position]);
				// A spinner choice writes the same remark on every listed line.
				for (ProductBean bean: list){
					bean.setRemark(remarks[position]);
				}
				Log.d(TAG, list.toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		new AlertDialog.Builder(this)
				.setTitle("请您填写消单原因！")
				.setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								Log.d(TAG, list.toString());
								// Every line needs a remark that is not empty and not "请选择";
								// otherwise the dialog is held open and a toast is shown.
								for (int i = 0; i < cancelProducts.size(); i++) {
									LogUtils.d(TAG, "Remark=" + cancelProducts.toString());
									LogUtils.d(TAG, "Remark=" + cancelProducts.get(i).getRemark());
									if (TextUtils.isEmpty(cancelProducts.get(i)
											.getRemark()) || cancelProducts.get(i).getRemark().equalsIgnoreCase("请选择")) {
										preventDismissDialog(dialog);
										showToast("请选择消单原因！");
										return;
									}
								}
								dismissDialog(dialog);
								// Sends the confirmation with remarks; passing false skips this
								// dialog.
								ok_finish(false);
								dialog.cancel();
							}
						}).setCancelable(false)
				.create().show();
	}

	/**
	 * 阻止对话框关闭
	 * @param dialog
	 */
	private void preventDismissDialog(DialogInterface dialog) {
		// Clearing mShowing makes the button's automatic close do nothing.
		try {
			Field field = dialog.getClass()
					.getSuperclass().getDeclaredField(
							"mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets mShowing back to true so dismiss closes the dialog; reflection errors are ignored.
	 */
	private void dismissDialog(DialogInterface dialog) {
		// 做过处理后，关闭对话框
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
		}
		dialog.dismiss();
	}

}
