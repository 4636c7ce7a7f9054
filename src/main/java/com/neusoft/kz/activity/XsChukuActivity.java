/*
 * Runs the scan-out screen for one order received in the launching Intent, counting each scanned
 * item against the order's lines. Barcode broadcasts reach MyBroadcastReciver, which resolves the
 * scan to an accId, may offer a replacement line through showConvert, and then calls showAccId to
 * raise that line's checkAmount. The full order sits in pbs2/keys2; the shown subset sits in
 * pbs/keys, and both hold the same ProductBean objects. The update button posts non-zero counts
 * and then re-queries the order, and the ok button runs a check, done and confirm request chain.
 * onResume opens the scanner, registers the receiver and builds the SoundPool; onPause undoes
 * these steps.
 */
package com.neusoft.kz.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import com.neusoft.kz.adapter.DialogFinishXSAdapter;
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
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class XsChukuActivity extends MainViewActivity {
	private Button mFiBtn;
	private EditText mScan;
	private TextView mSum;
	
	private ListView mlist;
	private Button mUpdate;

	/**
	 * Bound to pbs for the whole activity, so pbs is only ever changed in place and never
	 * replaced.
	 */
	private ChukuAdapter pdAdapter;

	/**
	 * Lines shown on screen, in the order each was first counted; it starts empty unless initData
	 * makes it the same list as pbs2.
	 */
	private ArrayList<ProductBean> pbs;
	/**
	 * Full order detail; its ProductBean objects are the same ones put into pbs, so a count set
	 * through pbs2 also shows in the list.
	 */
	private ArrayList<ProductBean> pbs2;

	/**
	 * Maps accId to its index in pbs, and keys2 maps accId to its index in pbs2; if an accId
	 * repeats, keys2 keeps the later index.
	 */
	private HashMap<String, Integer> keys;
	private HashMap<String, Integer> keys2;
	private TorderResponse re;
	private ScanManager mScanManager;
	private MyBroadcastReciver mReciver;
	/**
	 * True while the sync confirm dialog holds the receiver unregistered; onPause and onResume then
	 * leave it to the dialog's cancel listener.
	 */
	private boolean isReceiverOff = false;
	private Vibrator vibrator;
	/**
	 * Timestamp string sent with the submit, done and confirm requests; it is renewed after a sync
	 * that returns RESULT_OK or RESULT_ERROR10.
	 */
	private String submitFlag;
	/**
	 * Stays 0 until the user answers the first replacement prompt, then becomes 1.
	 */
	private int flagFirst;  
	private SoundPool soundpool = null;
	private int soundid;
	private int paysoundid;
	/**
	 * True while the looping error beep plays; while it is set, a new scan only restarts the beep
	 * and its content is ignored.
	 */
	private boolean isSound = false;
	/**
	 * Set when a submit returns RESULT_ERROR5; the error dialog's OK then re-queries, and
	 * scanOrder only refreshes oldAmount instead of resetting counts.
	 */
	private boolean isError = false;
	/**
	 * Remembers the user's answer per scanned accId: "1" means counted against the replacement
	 * line, "2" means counted as scanned.
	 */
	private Map<String,String> accIdnext = new HashMap<String, String>();
	/**
	 * Fields of the current scan in a fixed order: name, brand (accPp), accId, orderNum.
	 */
	private String[] str2;
	/**
	 * accId the scan is counted against if a replacement is accepted; it defaults to the scanned
	 * accId.
	 */
	private String accId2;
	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chuku_view);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.chuku);
		// The first submitFlag is taken when the screen is built.
		submitFlag = String.valueOf(System.currentTimeMillis());
		initData();
		initView();
	}

	private void initData() {
		 re = (TorderResponse) getIntent().getSerializableExtra(
				Contants.INTENT_DATA);
		pbs2=re.getOrderDetail();
		pbs=new ArrayList<ProductBean>();
		keys = new HashMap<String, Integer>(2048);
		keys2 = new HashMap<String, Integer>(2048);
		int num = pbs2.size();
		// Indexes every order line by accId so scans can be found without searching the list.
		for (int i = 0; i < num; i++) {
			ProductBean pb = pbs2.get(i);
			keys2.put(pb.getAccId(), i);

		}
		// When hideControls contains 1601, pbs and keys become the same objects as pbs2 and keys2,
		// so every line shows from the start and showAccId never appends.
		if(hideControls!=null&&hideControls.contains(1601)){
			pbs=pbs2;
			keys=keys2;
		}	
		pdAdapter = new ChukuAdapter(this, pbs);
	}

	private void initView() {
		mScan = (EditText) findViewById(R.id.scan_);
		mlist = (ListView) findViewById(R.id.addView);
		mUpdate = (Button) findViewById(R.id.update_);
		mSum = (TextView) findViewById(R.id.s_num);
		mUpdate.setOnClickListener(this);
		mFiBtn = (Button) findViewById(R.id.ok_);
		mFiBtn.setOnClickListener(this);
		mlist.setAdapter(pdAdapter);
		// The sum counts lines in pbs, not scanned pieces.
		mSum.setText(pbs.size() + "");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.pandian_menu_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Both menu entries pass the original order object to the next screen.
		case R.id.menu_next:
			Intent intent = new Intent(this, PandianInfoActivity.class);
			intent.putExtra(Contants.INTENT_DATA, re);
			startActivity(intent);
			break;
		case R.id.menu_next1:
			Intent intent1 = new Intent(this, HistoryListActivity.class);
			intent1.putExtra(Contants.INTENT_DATA, re);
			startActivity(intent1);
			break;
		case android.R.id.home:
			showExitDialog();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_:
			// Starts the finish chain: check_inner, then a confirm dialog, then sdyanzheng1, and
			// on RESULT_ERROR2 showOk_finish and ok_finish.
			checkInnerOuterAmount();
			break;
		// Refuses to sync while any line is over its planned amount; if pbs is empty nothing
		// happens.
		case R.id.update_:
			mScan.requestFocus();
			pdAdapter.notifyDataSetChanged();
			if (pbs.size() > 0) {
				String msg = null;
				int pos = -1;
				boolean isfalg = false;
				int num = pbs.size();
				// Stops at the first over-count line, which is highlighted and scrolled to.
				for (int i = 0; i < num; i++) {
					ProductBean pn = pbs.get(i);
					if (pn.getCheckAmount() > pn.getOldAmount()) {
						msg = "拣货码为：" + pn.getOrderNum() + "实际数量超出应出数量！";
						pos = i;
						isfalg = true;
						break;
					}
				}

				if (isfalg) {
					ToastUtil.showToast(msg, this);
					pdAdapter.setPostion(pos);
					pdAdapter.setFlag(true);
					pdAdapter.notifyDataSetInvalidated();
					// Posted so the scroll runs after the invalidated list has been laid out
					// again.
					mlist.post(new myRunnable(pos));
				} else {
					final ArrayList<ProductBean> upPb = new ArrayList<ProductBean>();

					int size = pbs.size();
					for (int i = 0; i < size; i++) {
						ProductBean pn = pbs.get(i);
						// Only counted lines are sent; for counts 2, 0 and 1 two lines go into the
						// request.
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
		default:
			break;
		}
	}

	/**
	 * Scrolls the list to the stored position when run.
	 */
	class myRunnable implements Runnable {
		private int num;

		public myRunnable(int i) {
			num = i;
		}

		@Override
		public void run() {
			mlist.smoothScrollToPosition(num);
		}
	}

	public void showOKDialog(final ArrayList<ProductBean> upPb) {
		// Scans are shut off while the confirm is open; both buttons call cancel, which fires the
		// cancel listener that registers the receiver again, and back cannot close the dialog.
		this.unregisterReceiver(mReciver);
		isReceiverOff = true;
		new AlertDialog.Builder(this)
				.setTitle("同步确认！")
				.setMessage("是否同步数据？")
				.setPositiveButton("同步",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								// pdian adds flag and submitFlag before posting this request.
								PdDanRequest pr = new PdDanRequest();
								pr.setOrderId(re.getOrderId());
								pr.setOrderDetail(upPb);
								pr.setUserId(re.getUserId());
								pdian(pr);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setCancelable(false)
				.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						isReceiverOff = false;
						regeditBrocast();
					}
				})
				.create().show();
	}
	/**
	 * OK calls cancel, so the cancel listener always stops the looping beep; with isError set, OK
	 * also re-queries the order so that planned amounts refresh.
	 */
	public void showErrorDialog(String message) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						if(isError){
							sdyanzheng();
						}
					}
				}).setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						isSound=false;
						soundpool.autoPause();
					}
				}).setCancelable(false)
				.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new ScanManager is created and opened on every resume.
		initScan();
		// Skipped while the sync confirm has the receiver off, because its cancel listener
		// registers it.
		if (!isReceiverOff) {
			regeditBrocast();
		}
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		printLogIntoFile("XsChukuActivity load soundPool");
		// A new SoundPool is built on every resume, released in onPause, and plays one stream at a
		// time. Loading the sounds is asynchronous, so a play right after resume may be silent.
		soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
		soundid = soundpool.load(this, R.raw.beep, 1);
		paysoundid = soundpool.load("/etc/Scan_new.ogg", 1);
	}

	private void initScan() {
		mScanManager = new ScanManager();
		// Opens the scanner and sets its output mode and properties with the values shown.
		mScanManager.openScanner();
		mScanManager.switchOutputMode(0);
		mScanManager.setOutputParameter(3, 0);
		mScanManager.setPropertyInts(new int[] { 1282 }, new int[] { 1 });
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		if (mScanManager != null) {
			// Decoding stops, but the scanner object is replaced on the next resume.
			mScanManager.stopDecode();
		}
		// Pairs with the registration made in onResume; while the sync confirm dialog is open the
		// receiver is already unregistered.
		if (!isReceiverOff) {
			this.unregisterReceiver(mReciver);
		}
		// The pool is released on every pause, so playing must wait until onResume has built a new
		// one.
		soundpool.release();
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Contants.BRACOD_CONTEXT)) {
				long[] pattern = { 0, 150 };
				// One vibration of 150 ms; a repeat index of -1 means the pattern is not repeated.
				vibrator.vibrate(pattern, -1);
				mScan.setText("");
				if (isSound) {
					playBeepSound();
				} else {
					byte[] barocode = intent.getByteArrayExtra("barocode");
					int barocodelen = intent.getIntExtra("length", 0);
					// Decodes the first length bytes with the platform default charset.
					String scantxt = new String(barocode, 0, barocodelen);
					boolean isBarCode = false;
					boolean isBarCodeOk = false;
					 // Text with spaces is taken as space-separated fields; for example "NameA
					 // BrandB ACC1 ORD9" gives str2 = [NameA, BrandB, ACC1, ORD9].
					 str2 = scantxt.split(" ");
					if (!scantxt.contains(" ")) {
						isBarCode = true;
						// Text without spaces is a plain barcode; if the database knows it, str2
						// is rebuilt in the same field order.
						ProductBean productBean = DBUtil.getInstance(XsChukuActivity.this).getAccInfoByBarCode(scantxt, 1);
						if (productBean != null) {
							isBarCodeOk = true;
							str2 = new String[] { productBean.getAccName(),
									productBean.getAccPp(),
									productBean.getAccId(),
									productBean.getOrderNum() };
						}
					}
					// The scan is rejected if the barcode is unknown, or if the split text lacks any
					// of the four fields, or if its accId is absent from the local database.
					if (!isBarCodeOk && (str2.length <= 3 || !DBUtil.getInstance(XsChukuActivity.this).queryId(str2[2]))) {
						playBeepSound();
						isSound = true;
						// Plain barcodes and text scans get different rejection messages.
						if (isBarCode) {
							showErrorDialog(getString(R.string.bar_code_san_not_support));
						}else{
							showErrorDialog(getString(R.string.nor_sp));
						}
					} else {
						// Built only to fill the not-in-order message.
						final ProductBean pb = new ProductBean();
						pb.setOrderNum(str2[3]);
						pb.setAccName(str2[0]);
						accId2 = str2[2];
						// Gathers every comma-separated accIdOld value from all lines, which are
						// ids that may stand in for another line.
						List<String> list2 = new ArrayList<String>();
						for (ProductBean pn : pbs2) {
							if (pn.getAccIdOld() != ""
									&& pn.getAccIdOld() != null) {
								String[] accIds = pn.getAccIdOld().split(",");
								for (String accId : accIds) {
									list2.add(accId);
								}
							}
						}
						// Rejects an accId that is neither a line of this order nor any line's
						// accIdOld entry.
						if (keys2.get(str2[2]) == null&&!list2.contains(str2[2])) {
							playBeepSound();
							showErrorDialog(String.format(
									getString(R.string.not_sp),
									pb.getOrderNum(), pb.getAccName()));
							isSound = true;
						} else {
							// accIds that are lines of the order themselves.
							List<String> list = new ArrayList<String>();
							for (ProductBean bean : pbs2) {
								list.add(bean.getAccId());
							}

							// For each line listing the scanned id in accIdOld, accId2 becomes
							// that line. If the scanned id is also a line, the prompt appears only
							// when one more count would exceed its oldAmount; otherwise it appears
							// on every match. It is skipped once the user has answered for this
							// id. For example, line X with accIdOld "A,B" and scan B, where B is
							// not a line, prompts to replace B with X.
							for (ProductBean pn : pbs2) {
								if (pn.getAccIdOld() != ""
										&& pn.getAccIdOld() != null) {
									String[] accIds = pn.getAccIdOld().split(",");
									for (String accId : accIds) {
										if (list.contains(accId)) {
											if (accId.equals(str2[2])) {
												// Safe to unbox because list holds only accIds that
												// are keys of keys2.
												int i = keys2.get(accId);
												ProductBean pn2 = pbs2.get(i);
												int size = pn2.getCheckAmount() + 1;
												if (size > pn2.getOldAmount()) {
													accId2 = pn.getAccId();
													if (flagFirst == 0|| !accIdnext.containsKey(str2[2])) {
														showConvert("扫描编码"+ str2[2] + "是否替换为"+ pn.getAccId());
														return;
													} 
												}
											}
										} else {
											if (accId.equals(str2[2])) {
												accId2 = pn.getAccId();
												if (flagFirst == 0|| !accIdnext.containsKey(str2[2])) {
													showConvert("扫描编码"+ str2[2] + "是否替换为"+ pn.getAccId());
													return;
												}
											}

										}
									}
								}
							}
							// A remembered "1" counts against accId2 as set by the loop above;
							// otherwise, and on the first scan with no prompt, the scanned id is
							// counted.
							if(accIdnext.get(str2[2])!=null&&accIdnext.get(str2[2]).equals("1")){
								showAccId(accId2);
							}else{
								showAccId(str2[2]);
							}
			
						}
					}

				}
			}

		}

	}

	/**
	 * 按备件编码累加拣货数量
	 * @param accId 实际计数的备件编码
	 */
	public void showAccId(String accId) {
		// Built from the scanned fields before str2[2] is overwritten, and used only for the
		// not-found message.
		ProductBean pb = new ProductBean();
		pb.setAccId(str2[2]);
		pb.setOrderNum(str2[3]);
		pb.setCheckAmount(1);
		pb.setAccName(str2[0]);
		pb.setAccPp(str2[1]);
		boolean isflag = true;
		int pos = -1;
		// From here on, str2[2] is the accId being counted, so lookups use the replacement line
		// when one was chosen.
		str2[2] = accId;
		printLogIntoFile( "XsChukuActivity want to play sound1");
		if (keys2.get(str2[2]) != null) {
			int i = keys2.get(str2[2]);
			// The highlight position is the index in pbs if the line is already shown; otherwise
			// the index in pbs2 is used until the append below sets it.
			if (keys.get(str2[2]) != null) {
				pos = keys.get(str2[2]);
			} else {
				pos = keys2.get(str2[2]);
			}
			ProductBean pn = pbs2.get(i);
			int size = pn.getCheckAmount() + 1;
			// One more count may not exceed the planned amount; with oldAmount 3 and checkAmount 3
			// the scan is rejected and the count stays 3.
			if (size > pn.getOldAmount()) {
				playBeepSound();
				isSound = true;
				showErrorDialog("拣货码为：" + pn.getOrderNum() + "实际数量超出应出数量！");
				return;
			} else {
				printLogIntoFile( "XsChukuActivity not to play sound1");
				// When the order requires a brand check, the scanned brand must equal one of the
				// line's comma-separated accPp values; for example "B2" passes against "B1,B2". A
				// scan with no brand is rejected, and these two errors play no beep.
				if (re.isCheckAccPp()) {
					if (!(str2[1] == null || "".equals(str2[1]))) {
						String[] accPpArr = pn.getAccPp().split(",");
						boolean accPpOk = false;
						for (String s : accPpArr) {
							if (str2[1].equals(s)) {
								accPpOk = true;
								break;
							}
						}
						if (!accPpOk) {
							showErrorDialog("恒远编码为：" + pn.getAccId() + "的品牌与二维码中的品牌不一致！");
							return;
						}
					} else {
						showErrorDialog("二维码中不存在恒远编码为：" + pn.getAccId() + "的品牌信息！");
						return;
					}
				}
				// Written to the shared object, so pbs and pbs2 both see the new count.
				pn.setCheckAmount(size);
				isflag = false;
			}
		}
		printLogIntoFile( "XsChukuActivity want to play sound2");
		if (isflag) {
			playBeepSound();
			showErrorDialog(String.format(getString(R.string.not_sp),pb.getOrderNum(), pb.getAccName()));
			isSound = true;
			
		} else {

			// A line's first count appends it to pbs and records its index in keys.
			if (keys.get(str2[2]) == null) {
				pbs.add(pbs2.get(keys2.get(str2[2])));
				pos = pbs.size() - 1;
				keys.put(str2[2], pos);
			}
			// Plays the success sound, then updates the sum, the highlight and the scroll
			// position.
			playOkBeepSound();
			mSum.setText(pbs.size() + "");
			pdAdapter.setPostion(pos);
			pdAdapter.notifyDataSetChanged();
			mlist.post(new myRunnable(pos));

		}

	}
	
	/**
	 * Starts the looping beep and waits for an answer; back cannot close it.
	 */
	public void showConvert(String message) {
		playBeepSound();
		isSound = true;
		new AlertDialog.Builder(this).setTitle("警告！").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						flagFirst  = 1;
						// The answer is recorded under the scanned id before showAccId overwrites
						// str2[2].
						accIdnext.put(str2[2], "1");
						// The prompt's beep stops before the scan is counted, so an error dialog
						// that showAccId opens keeps its own.
						isSound = false;
						soundpool.autoPause();
						// Yes counts the scan against the replacement line in accId2.
						showAccId(accId2);
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						flagFirst  = 1;
						accIdnext.put(str2[2], "2");
						isSound = false;
						soundpool.autoPause();
						// No counts the scan under the scanned id.
						showAccId(str2[2]);
					}
				}).setCancelable(false).create().show();
	}

	private void regeditBrocast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.BRACOD_CONTEXT);
		// A new receiver is made on each registration; mReciver always points to the latest one,
		// which is the one that onPause and showOKDialog unregister.
		mReciver = new MyBroadcastReciver();
		this.registerReceiver(mReciver, intentFilter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the same exit confirm as the home button.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showExitDialog() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("是否返回!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						finish();
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}
	private void playOkBeepSound() {
		printLogIntoFile( "XsChukuActivity playOkBeep");
		// Plays once: loop 0, full volume, normal rate.
		soundpool.play(paysoundid, 1.0F, 1.0F, 0, 0, 1.0F);
	}
	private void playBeepSound() {
		printLogIntoFile( "XsChukuActivity playBeep");
		// 循环播放，直到对话框关闭时 autoPause
		soundpool.play
		(soundid, 1.0F, 1.0F, 0, -1, 1.0F);
}
	/**
	 * Handles the submit response from pdian. RESULT_OK and RESULT_ERROR10 renew submitFlag, clear
	 * isError and reload the order, which resets all counts. RESULT_ERROR5 sets isError and shows
	 * the server message. Other listed codes show a toast, and unlisted codes do nothing.
	 */
	ResponseHandlerInterface loginRi = new BaseJsonHttpResponseHandler<LoginResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				LoginResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					submitFlag = String.valueOf(System.currentTimeMillis());
					ToastUtil.showToast("同步成功，正在获取最新数据！", XsChukuActivity.this);
					isError = false;
					sdyanzheng();
					
				} else if (response.getCode()
						.equalsIgnoreCase(Contants.RESULT_ERROR1)) {

					ToastUtil.showToast("此单已提交！", XsChukuActivity.this);
				} else if (response.getCode()
						.equalsIgnoreCase(Contants.RESULT_ERROR2)) {

					ToastUtil.showToast("此单不存在或无权限操作此单！", XsChukuActivity.this);
				} else if (response.getCode()
						.equalsIgnoreCase(Contants.RESULT_ERROR3)) {

					ToastUtil.showToast("网络异常！", XsChukuActivity.this);
				} else if (response.getCode()
						.equalsIgnoreCase(Contants.RESULT_ERROR5)) {
					isError = true;
					 showErrorDialog(response.getMessage());
				}else if (response.getCode()
						.equalsIgnoreCase(Contants.RESULT_ERROR9)) {
					ToastUtil.showToast("此单没有销售确认或者已经完结的销售单，不可进行出库!", XsChukuActivity.this);
				}else if (response.getCode()
						.equalsIgnoreCase(Contants.RESULT_ERROR10)) {
					ToastUtil.showToast("同步成功，正在获取最新数据！", XsChukuActivity.this);
					submitFlag = String.valueOf(System.currentTimeMillis());
					isError = false;
					sdyanzheng();
				}
				
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, LoginResponse arg4) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", XsChukuActivity.this);
		}

		@Override
		protected LoginResponse parseResponse(String rawJsonData, boolean arg1)
				throws Throwable {
			// Parses the raw body with Gson into the response type.
			Gson gson = new Gson();
			return gson.fromJson(rawJsonData, new TypeToken<LoginResponse>() {
			}.getType());
		}
	};

	public void pdian(PdDanRequest pr) {
		// Adds the order's flag and the current submitFlag, then sends the request as JSON under
		// Contants.T_ORDER and logs the payload.
		pr.setFlag(re.getFlag());
		pr.setSubmitFlag(submitFlag);
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		String gsonstr = gson.toJson(pr);
		Log.e("up", gsonstr);
		params.put(Contants.T_ORDER, gsonstr);
		GxMoblieClient.getIntance(this).post(Contants.SUBMIT_URL, params,
				loginRi, this);
	}

	/**
	 * Reloads the order; the result is handled by scanOrder.
	 */
	public void sdyanzheng() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		GxMoblieClient.getIntance(this).post(Contants.QUERY_URL, params,
				scanOrder, this);
	}

	ResponseHandlerInterface scanOrder = new BaseJsonHttpResponseHandler<TorderResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				TorderResponse response) {
			dismissDialog();
				if (response != null) {
					if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
						// After a RESULT_ERROR5 submit, only the planned amounts of lines already
						// in pbs are updated by accId, and counts are kept.
						if(isError){
							ArrayList<ProductBean> pb3 = response.getOrderDetail();
							int num = pb3.size();
							for (int i = 0; i < num; i++) {
								int oldc = pb3.get(i).getOldAmount();
								Log.e("error-1",  oldc+"");
								String id = pb3.get(i).getAccId();
								if(keys.get(id)!=null){
									int positon = keys.get(id);
									pbs.get(positon).setOldAmount(oldc);
								}
							}
							
						}else{
							// Otherwise everything is rebuilt in place so the adapter keeps its
							// list. pbs ends empty and the sum shows 0, unless pbs and keys are
							// the same objects as pbs2 and keys2, in which case the whole order
							// shows again.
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
							mSum.setText(pbs.size() + "");
						}
						pdAdapter.notifyDataSetChanged();
					} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR1)) {

						ToastUtil.showToast("此单已提交！", XsChukuActivity.this);
					} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {

						ToastUtil.showToast("此单不存在或无权限操作此单！", XsChukuActivity.this);
					} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR3)) {

						ToastUtil.showToast("网络异常！", XsChukuActivity.this);
					}
				}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, TorderResponse arg4) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", XsChukuActivity.this);
		}

		@Override
		protected TorderResponse parseResponse(String rawJsonData, boolean arg1)
				throws Throwable {
			Log.e("-er-", rawJsonData);
			Gson gson = new Gson();
			return gson.fromJson(rawJsonData, new TypeToken<TorderResponse>() {
			}.getType());
		}
	};
	/**
	 * Plain confirm used when the check returns no lines; it leads to the same done request as
	 * showFinishInfoDialog.
	 */
	public void showFinishDialog() {
    	new AlertDialog.Builder(this).setTitle("提示！").setMessage("是否结束对此单的工作！").setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				sdyanzheng1();
			}
		}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create().show();
    }
	/**
	 * Posts the done request with submitFlag; the result is handled by scanOrder1.
	 */
	public void sdyanzheng1() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		params.put(Contants.SUBMITFLAG, submitFlag);
		GxMoblieClient.getIntance(this).post(Contants.UPDATE_DONE_URL, params,scanOrder1, this);
	}
	
	/**
	 * RESULT_OK and RESULT_ERROR10 close the screen. RESULT_ERROR2 asks for the scan-out confirm.
	 * RESULT_ERROR5 and RESULT_ERROR6 show a dialog whose OK closes the screen. Any other code
	 * shows a toast.
	 */
	ResponseHandlerInterface scanOrder1 = new BaseJsonHttpResponseHandler<NorResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				NorResponse response) {
			dismissDialog();
				if (response != null) {
					if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
						finish();
					} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {
						showOk_finish();
					} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR5)) {
						showFinishErrorDialog("提示", "实际出库数与计划数不一致,请到ERP端操作");
					} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR6)) {
						showFinishErrorDialog("以下人员还在操作此单",response.getMessage());
					}else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR10)) {
						finish();
					} else {
						ToastUtil.showToast("网络异常------！", XsChukuActivity.this);
					}
				}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, NorResponse arg4) {
			dismissDialog();
			ToastUtil.showToast("网络异常------！", XsChukuActivity.this);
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
	  * Confirm leads to ok_finish; cancel closes the screen without it.
	  */
	 public void showOk_finish() {
	    	new AlertDialog.Builder(this).setTitle("提示！").setMessage("是否对此单进行出库确认！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					ok_finish();
				}
			}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					finish();
				}
			}).create().show();
	    }
	 
	 /**
	  * Final confirm request, with submitFlag; handled by ok_order.
	  */
	 public void ok_finish() {
			RequestParams params = new RequestParams();
			params.put(Contants.ORDERID, re.getOrderId());
			params.put(Contants.USERID, re.getUserId());
			params.put(Contants.SUBMITFLAG, submitFlag);
			GxMoblieClient.getIntance(this).post(Contants.INNER_OUTER, params,ok_order, this);
		}
		
		/**
		 * RESULT_OK and RESULT_ERROR4 show the server message and close the screen; other codes
		 * only show the message.
		 */
		ResponseHandlerInterface ok_order = new BaseJsonHttpResponseHandler<NorResponse>() {

			@Override
			public void onStart() {
				onLoading("");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2,
					NorResponse response) {
				dismissDialog();
				if (response != null) {
					if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
						ToastUtil.showToast(response.getMessage(), XsChukuActivity.this);
						finish();
					} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR4)) {
						ToastUtil.showToast(response.getMessage(), XsChukuActivity.this);
						finish();
					} else {
						ToastUtil.showToast(response.getMessage(), XsChukuActivity.this);
					}
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					String arg3, NorResponse arg4) {
				dismissDialog();
				ToastUtil.showToast(getResources().getString(R.string.error_network), XsChukuActivity.this);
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
		 * Cannot be closed with back; OK always closes the screen.
		 */
		public void showFinishErrorDialog(String title, String message) {
			new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					finish();
				}
			}).setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			}).setCancelable(false)
			.create().show();

		}
		
		/**
		 * First request of the finish chain; the result is handled by check_inner.
		 */
		private void checkInnerOuterAmount(){
			RequestParams params = new RequestParams();
			params.put(Contants.ORDERID, re.getOrderId());
			params.put(Contants.USERID, re.getUserId());
			GxMoblieClient.getIntance(this).post(Contants.CHECK_INNER, params,check_inner, this);
		}
		
		/**
		 * On RESULT_OK, a non-empty detail list opens the list dialog and an empty one opens the
		 * plain confirm; other codes do nothing, and a null response shows a toast.
		 */
		ResponseHandlerInterface check_inner = new BaseJsonHttpResponseHandler<HistoryResponse>() {

			@Override
			public void onStart() {
				onLoading("");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2,
					HistoryResponse response) {
				dismissDialog();
				if (response != null) {
					if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
						if(response.getOrderDetail()!=null&&response.getOrderDetail().size()>0){
							showFinishInfoDialog(response.getOrderDetail());
						}else{
							showFinishDialog();
						}
					}
				}else{
					ToastUtil.showToast("服务器异常,请联系管理员！", XsChukuActivity.this);
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					String arg3, HistoryResponse arg4) {
				dismissDialog();
				ToastUtil.showToast(getResources().getString(R.string.error_network), XsChukuActivity.this);
			}

			@Override
			protected HistoryResponse parseResponse(String rawJsonData, boolean arg1)
					throws Throwable {
				Gson gson = new Gson();
				return gson.fromJson(rawJsonData, new TypeToken<HistoryResponse>() {
				}.getType());
			}
		};
		/**
		 * The parameter hides the pbs field; only the server's lines are shown, and confirm goes
		 * on to sdyanzheng1.
		 */
		public void showFinishInfoDialog(ArrayList<ProductBean> pbs) {
			View view = this.getLayoutInflater().inflate(R.layout.dialog_view_item_xs, null);
			ListView mlistview = (ListView) view.findViewById(R.id.addView);
			DialogFinishXSAdapter adapter = new DialogFinishXSAdapter(this, pbs);
			mlistview.setAdapter(adapter);
			
	    	new AlertDialog.Builder(this).setTitle("警告！").setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					sdyanzheng1();
				}
			}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).setCancelable(false)
			.create().show();
		}
}
