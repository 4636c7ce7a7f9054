/*
 * Drives a scanning screen for one order. The order passed in the intent is indexed by accId, and
 * each scanner broadcast is parsed into name, brand, accId and order number. A scan either raises
 * the matching row's count or appends a new row, and rows then appear in a display list that the
 * adapter renders. Before upload, every displayed row needs a storage position typed into a
 * dialog, and only rows with a nonzero count are posted. A successful upload reloads the order
 * from the server, and finishing posts a done request that may lead to a second confirmation
 * request. The flags isSound, isError and cwDialogShow carry state between the scan receiver, the
 * dialogs and the HTTP handlers.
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
import com.neusoft.kz.adapter.WcRuKuAdapter;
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

/**
 * Serves as the adapter's Callback, so a row tap reaches click. It also receives button clicks
 * through onClick, because initView passes this as their listener.
 */
public class WcRukuActivity extends MainViewActivity implements WcRuKuAdapter.Callback {

	private ListView mlist;

	private Button mFiBtn;
	private Button mUpdate;
	private EditText mScan;
	private TextView mSum;
	private ScanManager mScanManager;
	private MyBroadcastReciver mReciver;
	/**
	 * Holds every row of the order plus rows created by scans for accIds the order lacks;
	 * orderIndex gives each accId's position here.
	 */
	private ArrayList<ProductBean> orderDetailList;
	/**
	 * Holds the rows shown in the list, in the order they were first scanned, as the same objects
	 * held in orderDetailList. When hideControls contains 1605 it is the very same list object.
	 */
	private ArrayList<ProductBean> displayList;
	private Vibrator vibrator;
	private SoundPool soundpool = null;
	private int soundid;
	private int paysoundid;
	private WcRuKuAdapter pdAdapter;
	/**
	 * Maps accId to its index in orderDetailList and is rebuilt after each full reload so indexes
	 * stay valid. If the order holds duplicate accIds, the later index wins, because put
	 * overwrites.
	 */
	private HashMap<String, Integer> orderIndex;
	/**
	 * Maps accId to its index in displayList; a null lookup is how the receiver learns that a row
	 * is not shown yet.
	 */
	private HashMap<String, Integer> displayIndex;
	/**
	 * Set after a scan the receiver cannot match, while the looping error beep plays. Until the
	 * error dialog is cancelled, every scan only beeps again and is otherwise ignored.
	 */
	private boolean isSound = false;
	/**
	 * Set when a sync returns RESULT_ERROR5. The next reload then only refreshes old amounts of
	 * displayed rows instead of replacing the lists, and the error dialog's OK button starts that
	 * reload.
	 */
	private boolean isError = false;
	/**
	 * True while the storage-position dialog holds the scan receiver off; onPause and onResume
	 * then leave the receiver to that dialog.
	 */
	private boolean cwDialogShow = false;

	/**
	 * Order passed in by the caller; it supplies the order and user ids, the flag sent with syncs,
	 * and the brand-check and location switches.
	 */
	private TorderResponse orderResponse;
	/**
	 * Millisecond timestamp string sent with each sync and with the finish request. It is renewed
	 * on create and after each successful sync (RESULT_OK or RESULT_ERROR10), so repeated posts
	 * between successes share one value.
	 */
	private String submitFlag;

	/**
	 * Keeps the screen on while scanning. It builds data before views because initView reads
	 * displayList and pdAdapter, which initData creates.
	 */
	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wcruku_view);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.ruku);
		submitFlag = String.valueOf(System.currentTimeMillis());
		initData();
		initView();
	}

	/**
	 * Opens the device scanner and applies the output and property settings this screen uses; it
	 * is called on every onResume, while onPause only stops decoding.
	 */
	private void initScan() {
		mScanManager = new ScanManager();
		mScanManager.openScanner();
		mScanManager.switchOutputMode(0);
		mScanManager.setOutputParameter(3,
				0);
		int[] idbuf = new int[] { 1282 };
		mScanManager.setPropertyInts(idbuf, new int[] { 1 });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pandian_menu_item, menu);
		return true;
	}

	/**
	 * Both menu entries open another screen carrying the same order object; the home arrow goes
	 * through the exit confirmation, like the back key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_next:
			Intent intent = new Intent(this, PandianInfoActivity.class);
			intent.putExtra(Contants.INTENT_DATA, orderResponse);
			startActivity(intent);
			break;
		case R.id.menu_next1:
			Intent intent1 = new Intent(this, HistoryListActivity.class);
			intent1.putExtra(Contants.INTENT_DATA, orderResponse);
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

	/**
	 * Requires the intent to carry a TorderResponse whose detail list can be read. It indexes
	 * every order row by accId and by default starts with an empty display list, so rows appear
	 * only once scanned.
	 */
	private void initData() {
		orderResponse = (TorderResponse) getIntent().getSerializableExtra(
				Contants.INTENT_DATA);
		displayList = new ArrayList<ProductBean>();
		displayIndex = new HashMap<String, Integer>(2048);
		orderIndex = new HashMap<String, Integer>(2048);
		orderDetailList = orderResponse.getOrderDetail();
		int num = orderDetailList.size();
		for (int i = 0; i < num; i++) {
			ProductBean pb = orderDetailList.get(i);
			orderIndex.put(pb.getAccId(), i);
		}
		// with this control hidden, the whole order is shown from the start
		if (hideControls != null && hideControls.contains(1605)) {
			// Because the list and the map are aliased, a new scanned row added to orderDetailList
			// shows up in displayList too. displayIndex then already holds that accId, so the
			// receiver never appends the row a second time.
			displayList = orderDetailList;
			displayIndex = orderIndex;
		}
		// The adapter is built over displayList; every later change in this class mutates that
		// list in place and then calls notifyDataSetChanged.
		pdAdapter = new WcRuKuAdapter(this, displayList, this);
	}

	private void initView() {
		mScan = (EditText) findViewById(R.id.scan_);
		mlist = (ListView) findViewById(R.id.addView);
		mUpdate = (Button) findViewById(R.id.update_);
		mUpdate.setOnClickListener(this);
		mFiBtn = (Button) findViewById(R.id.ok_);
		mFiBtn.setOnClickListener(this);
		mSum = (TextView) findViewById(R.id.s_num);
		// The counter shows the number of displayed rows, not the sum of scanned amounts.
		mSum.setText("" + displayList.size());
		mlist.setAdapter(pdAdapter);
	}

	/**
	 * Creates a new receiver on each call; the field then refers to the newest one, which is the
	 * one onPause and showCwDialog unregister.
	 */
	private void regeditBrocast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.BRACOD_CONTEXT);
		mReciver = new MyBroadcastReciver();
		registerReceiver(mReciver, intentFilter);
	}

	/**
	 * Row taps from the adapter carry the row's displayList index as the view tag, which must be
	 * an Integer for this cast.
	 */
	@Override
	public void click(View v) {
		int index = (Integer) v.getTag();
		showCwDialog(displayList.get(index), false, index);
	}

	/**
	 * Shows a blocking message whose OK button cancels the dialog, so the cancel listener stops
	 * the looping beep and clears isSound. When isError is set, OK also reloads the order to
	 * refresh old amounts.
	 */
	public void showErrorDialog(String message) {
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						if(isError){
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

	/**
	 * For the sync button, the check runs over displayed rows: any row with a null or empty
	 * position shows the alert and stops. Nothing is posted until every shown row has a position,
	 * even rows whose count is zero.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_:
			showFinishDialog();
			break;
		case R.id.update_:
			mScan.requestFocus();
			pdAdapter.notifyDataSetChanged();
			for (ProductBean pb : displayList) {
				if (pb.getPosition() == null || pb.getPosition().equals("")) {
					showCWAlertDialog();
					return;
				}
			}
			scynData();
			break;
		default:
			break;
		}
	}

	/**
	 * Collects rows whose checkAmount is nonzero; for example, displayed counts 0, 2 and 1 give
	 * two rows to upload. An empty display list does nothing and shows no message, while all-zero
	 * counts show a toast.
	 */
	private void scynData() {
		if (displayList.size() > 0) {
			ArrayList<ProductBean> upPb = new ArrayList<ProductBean>();
			int size = displayList.size();
			for (int i = 0; i < size; i++) {
				ProductBean pn = displayList.get(i);
				if (pn.getCheckAmount() != 0) {
					upPb.add(pn);
				}
			}
			if (upPb.size() == 0) {
				ToastUtil.showToast("没有需要同步的数据", this);
			} else
				showOKDialog(upPb);
		}
	}

	/**
	 * Handles the sync post. RESULT_OK and RESULT_ERROR10 are treated alike: a new submitFlag,
	 * isError cleared and a full reload through sdyanzheng. Codes that match no branch are ignored
	 * without a message.
	 */
	ResponseHandlerInterface syncwcruku = new BaseJsonHttpResponseHandler<LoginResponse>() {
		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				LoginResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", WcRukuActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, LoginResponse response) {
			dismissDialog();
			// A null parsed body ends handling right after the loading dialog is closed.
			if (response == null)
				return;
			if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
				ToastUtil.showToast("同步成功，正在获取最新数据！", WcRukuActivity.this);
				submitFlag = String.valueOf(System.currentTimeMillis());
				isError = false;
				sdyanzheng();

			} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR1)) {
				ToastUtil.showToast("此单已提交！", WcRukuActivity.this);
			} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {
				ToastUtil.showToast("此单不存在或无权限操作此单！", WcRukuActivity.this);
			} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR3)) {
				ToastUtil.showToast("网络异常！", WcRukuActivity.this);
			} else if(response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR5)){
				// isError is set before the dialog opens, so pressing OK there reloads only the
				// old amounts of displayed rows.
				isError = true;
				showErrorDialog(response.getMessage());
			}else if(response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR9)){
				ToastUtil.showToast("此单没有销售确认或者已经完结的销售单，不可进行入库!", WcRukuActivity.this);
			}else if(response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR10)){
				// Same handling as RESULT_OK.
				ToastUtil.showToast("同步成功，正在获取最新数据！", WcRukuActivity.this);
				submitFlag = String.valueOf(System.currentTimeMillis());
				isError = false;
				sdyanzheng();
			}else if(response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR11)){
				// ERROR11 and ERROR15 leave isError as it was, so OK on these dialogs reloads only
				// if an earlier ERROR5 is still unresolved.
				showErrorDialog("以下sku:"+response.getMessage()+"已删除,不能入库");
			}else if(response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR15)){
				showErrorDialog("以下sku:"+response.getMessage()+"采购类型和主单采购类型不一致,不能入库，请把它们扫描数置为0！");
			}else if(response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR16)){
				ToastUtil.showLongTimeToast(response.getMessage(), WcRukuActivity.this);
			}
		}

		@Override
		protected LoginResponse parseResponse(String rawJson, boolean isFailure)
				throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawJson,
					new TypeToken<LoginResponse>() {
					}.getType());
		}
	};

	/**
	 * Stamps the request with the order's flag and the current submitFlag, serialises the whole
	 * request to one JSON string and posts it as a single form field; syncwcruku receives the
	 * reply.
	 */
	public void WcRukuSync(PdDanRequest pr) {
		pr.setFlag(orderResponse.getFlag());
		pr.setSubmitFlag(submitFlag);
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		String gsonstr = gson.toJson(pr);
		params.put(Contants.T_ORDER, gsonstr);
		GxMoblieClient.getIntance(this).post(Contants.SUBMIT_URL, params,
				syncwcruku, this);
	}

	/**
	 * The rows passed in are the same objects as the displayed rows, so the posted amounts are
	 * whatever those rows hold when OK is pressed.
	 */
	public void showOKDialog(final ArrayList<ProductBean> upPb) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确认同步？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						PdDanRequest pr = new PdDanRequest();
						pr.setOrderId(orderResponse.getOrderId());
						pr.setOrderDetail(upPb);
						pr.setUserId(orderResponse.getUserId());
						WcRukuSync(pr);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * Consumes the back key on its down event and routes it to the exit confirmation; other keys
	 * fall through.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
		// The scanner, the receiver and the sound pool are created again on every resume. onPause
		// stops decoding, unregisters the receiver and releases the sound pool, so registration and
		// unregistration must stay paired across these two methods; while the storage-position
		// dialog holds the receiver off, both leave it to that dialog.
		initScan();
		if (!cwDialogShow) {
			regeditBrocast();
		}
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Allows a single stream, so the pool plays at most one of its two sounds at a time.
		soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
		soundid = soundpool.load(this, R.raw.beep, 1);
		// Loads the success sound from a fixed device path rather than from app resources.
		paysoundid = soundpool.load("/etc/Scan_new.ogg", 1);
	}

	/**
	 * Mirrors onResume. Because the sound pool is released, onResume must create it and load both
	 * sounds again before either play method can work.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mScanManager != null) {
			mScanManager.stopDecode();
		}
		if (!cwDialogShow) {
			unregisterReceiver(mReciver);
		}
		soundpool.release();
	}

	/**
	 * Only OK closes the screen; counts not yet synced are not posted on the way out.
	 */
	public void showExitDialog() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("是否返回!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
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

	/**
	 * Handles each scan broadcast on the main thread. It vibrates and clears the scan field, then
	 * either beeps again while an error is pending or parses the scan and updates the lists.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Contants.BRACOD_CONTEXT)) {
				// The pattern starts at once and vibrates for 150 ms; -1 means it does not repeat.
				long[] paterns = { 0, 150 };
				vibrator.vibrate(paterns, -1);
				mScan.setText("");
				if (isSound) {
					playBeepSound();
				} else {
					// Decodes only the first length bytes with the platform default charset; a
					// missing length extra gives an empty string.
					byte[] barocode = intent.getByteArrayExtra("barocode");
					int barocodelen = intent.getIntExtra("length", 0);
					String scantxt = new String(barocode, 0, barocodelen);
					// Scan text is space-separated as name, brand, accId and order number; for
					// example "N B A1 5" gives parts[2] = "A1".
					String[] parts = scantxt.split(" ");
					boolean isBarCode = false;
					boolean isBarCodeOk = false;
					// a plain bar code carries no spaces; look the product up locally
					if (!scantxt.contains(" ")) {
						isBarCode = true;
						ProductBean productBean = DBUtil.getInstance(
								WcRukuActivity.this).getAccInfoByBarCode(
								scantxt, 1);
						if (productBean != null) {
							isBarCodeOk = true;
							// A bar-code hit becomes the same four fields a text scan provides, so
							// the code below handles both alike.
							parts = new String[4];
							parts[0] = productBean.getAccName();
							parts[1] = productBean.getAccPp();
							parts[2] = productBean.getAccId();
							parts[3] = productBean.getOrderNum();
						}
					}

					// The scan is rejected when a bar code was not found locally and the text has
					// no order number field (three parts or fewer) or an accId unknown to the local
					// database.
					if (!isBarCodeOk
							&& (parts.length <= 3
									|| !DBUtil.getInstance(WcRukuActivity.this)
											.queryId(parts[2]))) {
						// The error beep loops from here, and bar-code misses and text misses get
						// different messages.
						playBeepSound();
						isSound = true;
						if (isBarCode) {
							showErrorDialog(getString(R.string.bar_code_san_not_support));
						} else {
							showErrorDialog(getString(R.string.nor_sp));
						}
					} else {
						// This row is used only if the accId is new to the order, and it starts at
						// count 1.
						ProductBean pb = new ProductBean();
						pb.setAccId(parts[2]);
						pb.setOrderNum(parts[3]);
						pb.setCheckAmount(1);
						pb.setAccName(parts[0]);
						pb.setAccPp(parts[1]);
						int pos = -1;
						boolean bn = true;
						// For a known accId, when the order requires brand checks, the scanned
						// brand must equal one entry of the row's comma-separated list. For
						// example, "B1,B2" accepts "B2" but not "b2". A failed check returns
						// without counting or the success sound.
						if (orderIndex.get(parts[2]) != null) {
							int i = orderIndex.get(parts[2]);
							ProductBean pn = orderDetailList.get(i);
							if (orderResponse.isCheckAccPp()) {
								if (parts[1] == null || "".equals(parts[1])) {
									showErrorDialog("二维码中不存在鼎新编码为："
											+ pn.getAccId() + "的品牌信息！");
									return;
								}
								boolean accPpOk = false;
								String[] accPpArr = pn.getAccPp().split(",");
								for (String s : accPpArr) {
									if (parts[1].equals(s)) {
										accPpOk = true;
										break;
									}
								}
								if (!accPpOk) {
									showErrorDialog("鼎新编码为："
											+ pn.getAccId()
											+ "的品牌与二维码中的品牌不一致！");
									return;
								}
							}
							// The order row's count rises by one, for example from 2 to 3, and no
							// new row is created.
							pos = i;
							bn = false;
							int amount = pn.getCheckAmount() + 1;
							pn.setCheckAmount(amount);
						}
						// A new accId is appended to the order with isNew set and is indexed; it
						// skips the brand check.
						if (bn) {
							pb.setIsNew(true);
							orderDetailList.add(pb);
							pos = orderDetailList.size() - 1;
							orderIndex.put(parts[2], pos);
						}
						// A row joins the display list only on its first scan; later scans find it
						// in displayIndex and only its count changes.
						if (displayIndex.get(parts[2]) == null) {
							displayList.add(orderDetailList.get(orderIndex
									.get(parts[2])));
							int pos1 = displayList.size() - 1;
							displayIndex.put(parts[2], pos1);
						}
						// pos ends as the display index, which the adapter highlights and the list
						// scrolls to.
						pos = displayIndex.get(parts[2]);
						playOkBeepSound();
						mSum.setText("" + displayList.size());
						pdAdapter.setPostion(pos);
						pdAdapter.notifyDataSetChanged();
						// The scroll is posted to the list's queue, so it runs after this handler
						// returns.
						mlist.post(new myRunnable(pos));

					}
				}
			}
		}
	}

	/**
	 * Plays the success sound once at full volume (loop 0).
	 */
	private void playOkBeepSound() {
		soundpool.play(paysoundid, 1, 1, 0, 0, 1);
	}

	/**
	 * Plays the error beep with loop -1, which repeats until stopped; the dialogs' cancel
	 * listeners stop it through autoPause.
	 */
	private void playBeepSound() {
		soundpool.play(soundid, 1f, 1f, 0, -1, 1f);
	}

	/**
	 * Reloads the order by order and user id; scanOrder uses isError to choose between a full
	 * reset and an old-amount refresh.
	 */
	public void sdyanzheng() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, orderResponse.getOrderId());
		params.put(Contants.USERID, orderResponse.getUserId());
		GxMoblieClient.getIntance(this).post(Contants.QUERY_URL, params,
				scanOrder, this);
	}

	ResponseHandlerInterface scanOrder = new BaseJsonHttpResponseHandler<TorderResponse>() {
		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				TorderResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", WcRukuActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, TorderResponse response) {
			dismissDialog();
			if (response == null)
				return;
			if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
				// After an ERROR5 sync, only the old amounts of rows already shown are copied from
				// the server rows by accId. Counts, positions and rows not shown stay as they are.
				if(isError){
					ArrayList<ProductBean> pb3 = response.getOrderDetail();
					int num = pb3.size();
					for (int i = 0; i < num; i++) {
						int oldc = pb3.get(i).getOldAmount();
						Log.e("error-1",oldc+"");
						String id = pb3.get(i).getAccId();
						if(displayIndex.get(id)!=null){
							int position = displayIndex.get(id);
							displayList.get(position).setOldAmount(oldc);
						}
					}
				}else{
					// On a full reload the lists are cleared in place and the maps are rebuilt.
					// The display list stays empty, so the counter reads 0, unless the lists are
					// aliased, in which case the refilled list is shown.
					orderDetailList.clear();
					displayList.clear();
					orderDetailList.addAll(response.getOrderDetail());
					orderIndex.clear();
					displayIndex.clear();
					int num = orderDetailList.size();
					for (int i = 0; i < num; i++) {
						ProductBean pb = orderDetailList.get(i);
						orderIndex.put(pb.getAccId(), i);
					}
					mSum.setText("" + displayList.size());
				}
				pdAdapter.notifyDataSetChanged();
			} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR1)) {
				ToastUtil.showToast("此单已提交！", WcRukuActivity.this);
			} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {
				ToastUtil.showToast("此单不存在或无权限操作此单！", WcRukuActivity.this);
			} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR3)) {
				ToastUtil.showToast("网络异常！", WcRukuActivity.this);
			}
		}

		@Override
		protected TorderResponse parseResponse(String rawJson, boolean isFailure)
				throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawJson,
					new TypeToken<TorderResponse>() {
					}.getType());
		}
	};

	/**
	 * Asks for confirmation before finishOrder; cancelling leaves the screen as it was.
	 */
	public void showFinishDialog() {
		new AlertDialog.Builder(this).setTitle("提示！")
				.setMessage("是否结束对此单的工作！")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						finishOrder();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * Posts the done request with the current submitFlag; finish_order reads the result.
	 */
	public void finishOrder() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, orderResponse.getOrderId());
		params.put(Contants.USERID, orderResponse.getUserId());
		params.put(Contants.SUBMITFLAG, submitFlag);
		GxMoblieClient.getIntance(this).post(Contants.UPDATE_DONE_URL, params,
				finish_order, this);
	}

	/**
	 * RESULT_OK and RESULT_ERROR10 close the screen, and RESULT_ERROR2 asks for a second
	 * confirmation that leads to ok_finish. ERROR5 and ERROR6 show a dialog whose OK closes the
	 * screen, and any other code only shows a toast.
	 */
	ResponseHandlerInterface finish_order = new BaseJsonHttpResponseHandler<NorResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				NorResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常------！", WcRukuActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, NorResponse response) {
			dismissDialog();
			if (response == null)
				return;
			if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
				finish();
			} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {
				showOk_finish();
			} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR5)) {
				showFinishErrorDialog("提示", "实际入库数与计划数不一致,请到ERP端操作");
			} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR6)) {
				showFinishErrorDialog("以下人员还在操作此单",
						response.getMessage());
			} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR10)) {
				finish();
			}else {
				ToastUtil.showToast("网络异常------！", WcRukuActivity.this);
			}
		}

		@Override
		protected NorResponse parseResponse(String rawJson, boolean isFailure)
				throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawJson,
					new TypeToken<NorResponse>() {
					}.getType());
		}
	};

	/**
	 * Second confirmation; only OK posts ok_finish.
	 */
	public void showOk_finish() {
		new AlertDialog.Builder(this).setTitle("提示！")
				.setMessage("是否对此单进行入库确认！")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						ok_finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * Posts to INNER_OUTER with only the order and user ids, without submitFlag.
	 */
	public void ok_finish() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, orderResponse.getOrderId());
		params.put(Contants.USERID, orderResponse.getUserId());
		GxMoblieClient.getIntance(this).post(Contants.INNER_OUTER, params,
				ok_order, this);
	}

	/**
	 * Shows the server message in every case; RESULT_OK and RESULT_ERROR4 also close the screen.
	 */
	ResponseHandlerInterface ok_order = new BaseJsonHttpResponseHandler<NorResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				NorResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast(
					getResources().getString(R.string.error_network),
					WcRukuActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, NorResponse response) {
			dismissDialog();
			if (response == null)
				return;
			if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
				ToastUtil.showToast(response.getMessage(), WcRukuActivity.this);
				finish();
			} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR4)) {
				ToastUtil.showToast(response.getMessage(), WcRukuActivity.this);
				finish();
			} else {
				ToastUtil.showToast(response.getMessage(), WcRukuActivity.this);
			}
		}

		@Override
		protected NorResponse parseResponse(String rawJson, boolean isFailure)
				throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawJson,
					new TypeToken<NorResponse>() {
					}.getType());
		}
	};

	/**
	 * The dialog cannot be cancelled and has one button, so the screen closes once the message is
	 * acknowledged; the cancel listener does nothing.
	 */
	public void showFinishErrorDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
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
	 * Asks for a storage position for one displayed row. The receiver is removed first so scans
	 * cannot change the lists while the dialog is open. Both buttons end in cancel, so the cancel
	 * listener clears the flag and registers a new receiver.
	 */
	public void showCwDialog(final ProductBean pn, boolean ischeck,
			final int postion) {
		unregisterReceiver(mReciver);
		cwDialogShow = true;

		View view = getLayoutInflater().inflate(R.layout.dialog_item_view,
				null);
		final EditText er = (EditText) view.findViewById(R.id.dialog_edt);
		new AlertDialog.Builder(this).setTitle("输入仓位").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The position is trimmed, so a blank entry counts as empty.
						String cw = er.getText().toString().trim();
						if (cw.length() > 0) {
							if (orderResponse.isNeedLocationManager()) {
								String[] locatorsSplitByFullWidthComma = cw.split("，");
								String[] locatorsSplitByHalfWidthComma = cw.split(",");
								if (locatorsSplitByFullWidthComma.length > locatorsSplitByHalfWidthComma.length) {
								}
							}
							// the mShowing flag decides whether the dialog may close on this click
							try {
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The position is set on the row object shared with orderDetailList,
							// so the sync check in onClick sees it.
							pn.setPosition(cw);
							pdAdapter.setPostion(postion);
							pdAdapter.notifyDataSetChanged();
							mlist.post(new myRunnable(postion));
							// Cancelling runs the cancel listener, which registers the scanner
							// receiver again.
							dialog.cancel();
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
							er.setError("请输入仓位");
						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Clearing the flag hands receiver handling back to onPause and onResume;
						// the new receiver replaces the one removed when the dialog opened.
						cwDialogShow = false;
						regeditBrocast();
						soundpool.autoPause();
					}
				}).setCancelable(false).create().show();

	}

	/**
	 * Holds the display index that the posted scroll moves to when it runs.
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

	/**
	 * Shown by the sync button when a displayed row lacks a position; it only informs, and nothing
	 * is posted.
	 */
	public void showCWAlertDialog() {
		new AlertDialog.Builder(this).setTitle("提示！").setMessage("仍有仓位没有设置，请设置仓位！")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create().show();
	}
}
