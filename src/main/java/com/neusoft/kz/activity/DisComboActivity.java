/*
 * Runs the scanning screen for one order: the order's detail rows form a plan list, and each
 * accepted scan from the device's barcode broadcast raises one row's checked count after checks on
 * plan, substitutes, amount and brand. The adapter shows a second list, filled with rows as they
 * are scanned unless it is the plan list itself; each list has a map from item code to row index.
 * The bottom buttons sync counts, end the order or request assembly, each through an asynchronous
 * post whose handler field reads the reply code. While an error is pending, isSound turns scans
 * into beeps; input dialogs unregister the receiver until their cancel listener registers it
 * again.
 */
package com.neusoft.kz.activity;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.neusoft.kz.MainViewActivity;
import com.neusoft.kz.R;
import com.neusoft.kz.adapter.DialogFinishAdapter;
import com.neusoft.kz.adapter.DisComboAdapter;
import com.neusoft.kz.adapter.SjRukuDialogFinishAdapter;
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
import com.neusoft.kz.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Implements the adapter's Callback so a row's button reaches click(); the three bottom buttons
 * share onClick and are told apart by the ButtonView tag each carries.
 */
public class DisComboActivity extends MainViewActivity implements
		DisComboAdapter.Callback {

	/**
	 * Tags set on the bottom buttons; onClick switches on the tag, so a new button needs both a
	 * constant here and a case there.
	 */
	public static enum ButtonView {
		OK_BTN, UPDATE_BTN, TO_COMBO_BTN
	}

	/**
	 * 是否补滴
	 */
	private boolean isError = false;

	/**
	 * Fetched on each resume; the receiver uses it for a short buzz on every scan broadcast.
	 */
	private Vibrator vibrator;
	/**
	 * True while an error or substitute prompt is pending: the receiver then only beeps again and
	 * never reads the scan, which also keeps str2 unchanged until the dialog is answered.
	 * showErrorDialog's cancel listener and showConvert's buttons reset it.
	 */
	private boolean isSound = false;
	private ListView mListView;
	/**
	 * 是否是从主页面过来的,如果为true则是从主页面,否则从收货列表过来的
	 */
	private boolean isFromMain;
	private Button okBtn;
	private Button toComboBtn;
	private Button updateBtn;
	private TextView sjOrsl;

	/**
	 * Rows shown by the adapter, holding the same objects as productBeans2. When hideControls
	 * contains 1606, or when the order is neither from the main screen nor isFlag 2, it is
	 * productBeans2 itself.
	 */
	private ArrayList<ProductBean> productBeans;
	/**
	 * Plan rows of the order; checked counts and storage slots are written onto these objects.
	 */
	private ArrayList<ProductBean> productBeans2;
	/**
	 * Item code to index in productBeans; it is the same map as keys2 whenever the two lists are
	 * the same list.
	 */
	private HashMap<String, Integer> keys;
	/**
	 * Item code to index in productBeans2. A code that appears twice in the detail keeps only its
	 * last index, since put overwrites.
	 */
	private HashMap<String, Integer> keys2;
	private DisComboAdapter disComboAdapter;

	private ScanManager mScanManager;
	/**
	 * Created in onResume and released in onPause, so sounds play only between the two.
	 */
	private SoundPool soundpool = null;
	/**
	 * The error beep, played looping until a dialog calls autoPause.
	 */
	private int soundid;
	/**
	 * The scan-ok sound, played once per accepted scan.
	 */
	private int paysoundid;

	/**
	 * Fields of the last scan as name, brand, item code, order number; a plain barcode found in
	 * the database is rebuilt into this same order. showAccId overwrites index 2 with the code it
	 * actually counts.
	 */
	private String[] str2;
	/**
	 * Only the latest receiver instance is kept, so each register must be matched by one
	 * unregister before the next register; isReciverOff keeps onPause, onResume and the dialogs in
	 * step.
	 */
	private MyBroadcastReciver mReciver;
	/**
	 * 对话框打开时已注销扫描广播,由对话框关闭时重新注册
	 */
	private boolean isReciverOff = false;
	/**
	 * 是否调到下一个界面,如果为2,调到捡货,否则调到滴滚
	 */
	private int isFlag;

	/**
	 * Keyed by the code as scanned, before substitution; entries last for the activity's life, so
	 * each code is asked about once.
	 */
	private Map<String, String> accIdnext = new HashMap<String, String>(); // 记录扫描编码是否选择替换(1替换,2不替换)

	/**
	 * Set to 1 together with the first accIdnext entry and never reset.
	 */
	private int flagFirst; // 是否已出现过替换提示

	/**
	 * Set to the scanned code on each scan and moved to the plan item that lists it as a
	 * substitute when the substitute rules apply.
	 */
	private String accId2; // 记录替换后的商品编码

	/**
	 * Timestamp string sent with sync and finish requests; a new one is made only when the server
	 * accepts a sync, so a repeated submit after a failure carries the same value.
	 */
	private String submitFlag;

	/**
	 * The order passed in through the intent; collectionF later replaces its detail rows and set
	 * count.
	 */
	private TorderResponse torderResponse;

	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discombo_view);
		submitFlag = String.valueOf(System.currentTimeMillis());
		// 设置常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// initData must run first: it builds the adapter that initView attaches to the list view.
		initData();
		initView();
	}

	/**
	 * Sent after the OK button's confirmation with the order, the user and the current submitFlag;
	 * finish_order reads the reply.
	 */
	public void finishOrder() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, torderResponse.getOrderId());
		params.put(Contants.USERID, torderResponse.getUserId());
		params.put(Contants.SUBMITFLAG, submitFlag);
		GxMoblieClient.getIntance(this).post(Contants.UPDATE_DONE_URL, params,
				finish_order, this);

	}

	/**
	 * 继续点击事件
	 */
	@Override
	public void click(View v) {
		// The tag holds the row index in productBeans, the shown list, so the slot dialog edits
		// that row's object.
		int index = (Integer) v.getTag();
		ProductBean pp = productBeans.get(index);
		showCwDialog(pp, false, index);
	}

	@Override
	public void onClick(View v) {
		ButtonView bv = (ButtonView) v.getTag();
		switch (bv) {
		// 结束
		case OK_BTN:
			// Asks before ending; only the positive button sends the request.
			new AlertDialog.Builder(this)
					.setTitle("提示！")
					.setMessage("是否结束对此单的工作！")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int whichButton) {
									dialog.cancel();
									finishOrder();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.cancel();
								}
							}).create().show();

			break;
		case UPDATE_BTN:
			disComboAdapter.notifyDataSetChanged();
			// Nothing happens when the plan has no rows.
			if (productBeans2.size() > 0) {

				int pos = -1;
				// 判断滴滚数量不能大于订货数
				int len = productBeans2.size();
				boolean isOverAmount = false;
				// Stops at the first row whose count exceeds its plan amount, e.g. checked 4
				// against a plan of 3, and remembers that row for marking.
				for (int i = 0; i < len; i++) {
					ProductBean pb = productBeans2.get(i);
					if (pb.getCheckAmount() > pb.getOldAmount()) {
						ToastUtil.showToast("拣货码为：" + pb.getOrderNum()
								+ "实际数量超出计划数量！", this);
						isOverAmount = true;
						pos = i;
						break;
					}
				}
				// The flagged row is highlighted and scrolled to, and nothing is sent.
				if (isOverAmount) {
					disComboAdapter.setPosition(pos);
					disComboAdapter.setFlag(true);
					disComboAdapter.notifyDataSetInvalidated();
					mListView.post(new myRunnable(pos));
					return;
				}
				// Only rows with a nonzero count are submitted; if every count is zero there is
				// nothing to sync.
				ArrayList<ProductBean> productBeansList = new ArrayList<ProductBean>();
				for (ProductBean productBean : productBeans2) {
					if (productBean.getCheckAmount() != 0) {
						productBeansList.add(productBean);
					}
				}
				if (productBeansList.size() == 0) {
					ToastUtil.showToast("没有需要同步的数据", DisComboActivity.this);
					return;
				}
				// Orders not from the main screen need a storage slot on every plan row, including
				// rows never scanned, before any sync.
				if (!isFromMain) {
					for (ProductBean pb : productBeans2) {
						if (pb.getPosition() == null
								|| pb.getPosition().equals("")) {
							showCWAlertDialog();
							return;
						}
					}
				}

				// The confirmation dialog sends productBeansList through syncData.
				showOKDialog(productBeansList);
			}

			break;
		case TO_COMBO_BTN:
			// Asks the server to assemble; collectionF decides what follows from the reply.
			collectionFinish(torderResponse.getOrderId(),
					torderResponse.getUserId(), isFromMain);
			break;
		}
	}

	/**
	 * Only informs; the sync stays blocked until every row has a slot.
	 */
	public void showCWAlertDialog() {
		new AlertDialog.Builder(this).setTitle("提示！")
				.setMessage("仍有仓位没有设置，请设置仓位！")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * 执行滴滚组装
	 */
	public void collectionFinish(String orderId, String userId,
			boolean ismainpage) {
		// Sends isFromMain as 1 or 2; collectionF later branches on the isFromMain value the reply
		// carries.
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, orderId);
		params.put(Contants.USERID, userId);
		if (ismainpage) {
			params.put("isFromMain", 1);
		} else {
			params.put("isFromMain", 2);
		}
		GxMoblieClient.getIntance(this).post(Contants.COLLECTION_FINISH_URL,
				params, collectionF, this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The order must be in the extras; every request on this screen reads its order and user
		// from it.
		torderResponse = (TorderResponse) getIntent().getSerializableExtra(
				Contants.INTENT_DATA);

		isFromMain = getIntent().getBooleanExtra("isFromMain", false);

		isFlag = getIntent().getIntExtra("isFlag", 0);
		// The local lists, maps and adapter are filled only when isFlag is 2 or the order came from
		// the main screen. Otherwise the next screen is requested at once, and until it opens, or
		// if the server refuses, this one shows an empty list.
		if (isFlag == 2

				|| isFromMain) {

			productBeans = new ArrayList<ProductBean>();
			keys = new HashMap<String, Integer>(2048);

			productBeans2 = torderResponse.getOrderDetail();
			keys2 = new HashMap<String, Integer>(2048);

			// Indexes each plan row by item code so a scan finds its row without a search.
			int len = productBeans2.size();
			for (int i = 0; i < len; i++) {
				ProductBean pb = productBeans2.get(i);
				keys2.put(pb.getAccId(), i);
			}

			// With the inherited hideControls holding 1606, the shown list and its map are the
			// plan ones, so every plan row is shown from the start and scans never append rows.
			if (hideControls != null && hideControls.contains(1606)) {
				productBeans = productBeans2;
				keys = keys2;
			}

			disComboAdapter = new DisComboAdapter(this, productBeans, this);
		} else {
			// One empty list and one map serve under both names, so anything added through either
			// name appears under both.
			productBeans = productBeans2 = new ArrayList<ProductBean>();
			keys = keys2 = new HashMap<String, Integer>();
			disComboAdapter = new DisComboAdapter(this, productBeans, this);
			// tiaozhuan's handler opens the next screen and closes this one.
			tiaozhuan(torderResponse.getOrderId(), torderResponse.getUserId());
		}
	}

	private void initView() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.bottomBtn);
		mListView = (ListView) findViewById(R.id.addView);
		mListView.setAdapter(disComboAdapter);

		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		int marginNum = Utils.convertDpToPixel(this, 5);
		params.setMargins(marginNum, marginNum, marginNum, marginNum);

		initOkBtn(params);
		initUpdateBtn(params);
		initToComboBtn(params);
		sjOrsl = (TextView) findViewById(R.id.sjOrsl);
		// Uses the same flags initData used: the toDisCombo and sj_sl texts appear only when the
		// order is not from the main screen and isFlag is not 2.
		if (!isFromMain && isFlag != 2) {
			toComboBtn.setText(R.string.toDisCombo);
			sjOrsl.setText(R.string.sj_sl);
		} else {
			toComboBtn.setText(R.string.toCombo);
			sjOrsl.setText(R.string.sj_sl1);
		}

		// Buttons appear in the bar in this order: OK, to-combo, update.
		linearLayout.addView(okBtn);
		linearLayout.addView(toComboBtn);
		linearLayout.addView(updateBtn);
	}

	private void initOkBtn(android.widget.LinearLayout.LayoutParams params) {
		okBtn = new Button(this);
		okBtn.setLayoutParams(params);
		okBtn.setTag(ButtonView.OK_BTN);

		okBtn.setBackgroundResource(R.drawable.btn_selector_n);
		okBtn.setText(R.string.jishu_p);
		okBtn.setTextColor(getResources().getColor(
				R.color.white));
		okBtn.setOnClickListener(this);
	}

	private void initUpdateBtn(android.widget.LinearLayout.LayoutParams params) {
		updateBtn = new Button(this);
		updateBtn.setLayoutParams(params);
		updateBtn.setTag(ButtonView.UPDATE_BTN);

		updateBtn.setBackgroundResource(R.drawable.btn_selector_n);
		updateBtn.setText(R.string._tb);
		updateBtn.setId(R.id.update_);
		updateBtn.setTextColor(getResources().getColor(
				R.color.white));
		updateBtn.setOnClickListener(this);
	}

	private void initToComboBtn(android.widget.LinearLayout.LayoutParams params) {
		toComboBtn = new Button(this);
		toComboBtn.setLayoutParams(params);
		toComboBtn.setTag(ButtonView.TO_COMBO_BTN);

		toComboBtn.setBackgroundResource(R.drawable.btn_selector_n);
		toComboBtn.setTextColor(getResources().getColor(
				R.color.white));

		toComboBtn.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pandian_menu_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isTrue = true;
		Intent intent;
		switch (item.getItemId()) {
		// 应用程序内部返回箭头
		case android.R.id.home:
			// The action bar's up arrow asks before leaving.
			showExitDialog();
			break;
		// 盘点信息
		case R.id.menu_next:
			intent = new Intent(this, PandianInfoActivity.class);
			intent.putExtra(Contants.INTENT_DATA, torderResponse);
			startActivity(intent);
			break;
		case R.id.menu_next1:
			intent = new Intent(this, HistoryListActivity.class);
			intent.putExtra(Contants.INTENT_DATA, torderResponse);
			startActivity(intent);
			break;
		default:
			isTrue = super.onOptionsItemSelected(item);
			break;
		}
		return isTrue;
	}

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

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();

	}

	/**
	 * Unregisters the receiver before showing; every close path calls cancel(), so the
	 * OnCancelListener is what registers it again.
	 */
	public void showOKDialog(final ArrayList<ProductBean> upPb) {
		unregisterReceiver(mReciver);
		isReciverOff = true;
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_tb_view, null);
		EditText er = (EditText) view.findViewById(R.id.dialog_edt);

		new AlertDialog.Builder(this)
				.setTitle("同步确认！")
				.setView(view)
				.setPositiveButton("同步", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						try {
							// If the reflective lookup fails, the exception is only printed and
							// the sync still goes ahead.
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为true，使对话框可以被关闭
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// cancel() runs the OnCancelListener, which registers the receiver again
						// before the request is built and sent.
						dialog.cancel();
						PdDanRequest pr = new PdDanRequest();
						pr.setOrderId(torderResponse.getOrderId());
						// The request carries the list built in onClick, only rows with a nonzero
						// count.
						pr.setOrderDetail(upPb);
						pr.setUserId(torderResponse.getUserId());
						syncData(pr);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {

			// Non-cancelable, so back and outside touches don't close it; only the buttons, which
			// call cancel(), reach this listener.
			@Override
			public void onCancel(DialogInterface dialog) {
				isReciverOff = false;
				regeditBrocast();
			}
		}).create().show();
	}

	/**
	 * Lists rows whose count differs from plan together with the server's set count; the receiver
	 * stays registered while it is open.
	 */
	public void showCOMBODialog(final ArrayList<ProductBean> upPb,
								final ArrayList<ProductBean> oldPb) {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.collection_view_item, null);
		ListView mlistview = (ListView) view.findViewById(R.id.addView);

		TextView textView = (TextView) view
				.findViewById(R.id.collectionUseableAmount);
		textView.setText("最多可组装" + torderResponse.getSamount()
				+ "套,确认把多余的放回仓库吗?");

		SjRukuDialogFinishAdapter adapter = new SjRukuDialogFinishAdapter(this,
				oldPb);
		mlistview.setAdapter(adapter);

		new AlertDialog.Builder(this)
				.setTitle("警告！")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Confirming requests the next screen; the dialog closes on its own after
						// the click.
						tiaozhuan(torderResponse.getOrderId(),
								torderResponse.getUserId());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * 跳转到组装界面
	 *
	 * @param orderId
	 * @param userId
	 */
	public void tiaozhuan(String orderId, String userId) {
		// ruleAmount is the set count from torderResponse, which collectionF may just have
		// replaced.
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, orderId);
		params.put(Contants.USERID, userId);
		params.put("ruleAmount", torderResponse.getSamount());
		GxMoblieClient.getIntance(this).post(Contants.QUERY_NEXT_URL, params,
				tiaozhuan, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 激光开始

		initScan();
		// A dialog that holds the receiver off registers it again when it closes.
		if (!isReciverOff) {
			regeditBrocast();
		}
		// A new SoundPool is made on every resume because onPause releases the previous one.
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		// With at most one stream, a new sound replaces the one still playing. Released in onPause.
		soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
		// 播放的是声音文件
		soundid = soundpool.load(this, R.raw.beep, 1);
		// 扫描成功的声音
		paysoundid = soundpool.load("/etc/Scan_new.ogg", 1);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Skipped while a dialog holds the receiver off, since unregistering a receiver that is
		// not registered throws.
		if (!isReciverOff) {
			unregisterReceiver(mReciver);
		}
		// onResume makes a new pool.
		soundpool.release();
	}

	/**
	 * Called on each resume, creating and opening a new ScanManager every time.
	 */
	private void initScan() {
		// 定义扫描管理
		mScanManager = new ScanManager();
		// 打开扫描口
		mScanManager.openScanner();
		// 设置扫描管理扫描结果输出模式
		mScanManager.switchOutputMode(0);
		mScanManager.setOutputParameter(3, 0);
		mScanManager.setPropertyInts(new int[] { 1282 }, new int[] { 1 });
	}

	/**
	 * 重新获取单据的最新数据
	 *
	 */
	public void sdyanzheng() {
		// Reloads the order from QUERY_URL for orders from the main screen and from QUERY_NEXT_URL
		// otherwise; scanOrder rebuilds or only patches the lists depending on isError.
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, torderResponse.getOrderId());
		params.put(Contants.USERID, torderResponse.getUserId());

		if (isFromMain) {
			GxMoblieClient.getIntance(this).post(Contants.QUERY_URL, params,
					scanOrder, this);
		} else {
			GxMoblieClient.getIntance(this).post(Contants.QUERY_NEXT_URL,
					params, scanOrder, this);
		}
	}

	/**
	 * Counts one unit of accId, which is the scanned code or the item it stands in for. It reads
	 * the other fields from str2, so it must run after the receiver has filled str2.
	 */
	public void showAccId(String accId) {
		boolean isflag = true;
		int pos = -1;
		// Built from the fields as scanned, before index 2 is replaced, so a not-in-plan message
		// names what was actually read.
		ProductBean pb = new ProductBean();
		pb.setAccId(str2[2]);
		pb.setOrderNum(str2[3]);
		pb.setCheckAmount(1);
		pb.setAccName(str2[0]);
		pb.setAccPp(str2[1]);

		str2[2] = accId;
		// 说明扫描的产品有效
		if (keys2.get(str2[2]) != null) {
			// Index of the plan row; realPos is where that row sits in the shown list.
			int poss = keys2.get(str2[2]);
			int realPos;
			// 如果计划中存在,,就算实际没有,也会添加到实际列表中,所以就存在重复添加的问题
			if (keys.get(str2[2]) != null) {

				realPos = keys.get(str2[2]);
			} else {

				// Fallback for a row not yet shown; pos is then replaced by the new index when the
				// row is appended below.
				realPos = keys2.get(str2[2]);
			}
			ProductBean pn = productBeans2.get(poss);

			// Example: plan 3 with 3 already checked gives 4, above 3, so the scan is refused with
			// a looping beep and the count stays at 3.
			int size = pn.getCheckAmount() + 1;
			if (size > pn.getOldAmount()) {
				playBeepSound();
				isSound = true;
				showErrorDialog("拣货码为：" + pn.getOrderNum() + "实际数量超出应出数量！");
				return;
			}
			// 校验品牌
			if (torderResponse.isCheckAccPp()) {
				// The scanned brand must equal one of the plan row's comma-separated brands, e.g.
				// scan A against plan A,B passes; an empty scanned brand is refused.
				boolean accPpOk = false;
				if (str2[1] == null || "".equals(str2[1])) {
					showErrorDialog("二维码中不存在示例编码为：" + pn.getAccId() + "的品牌信息！");
					return;
				} else {
					String[] accPpArr = pn.getAccPp().split(",");
					for (String s : accPpArr) {
						if (str2[1].equals(s)) {
							accPpOk = true;
							break;
						}
					}
					if (!accPpOk) {
						showErrorDialog("示例编码为：" + pn.getAccId() + "的品牌与二维码中的品牌不一致！");
						return;
					}
				}
			}
			// The count is written only after every check has passed, so a refused scan changes
			// nothing.
			pn.setCheckAmount(size);
			isflag = false;
			pos = realPos;

		}
		// 计划中不存在
		if (isflag) {
			playBeepSound();
			showErrorDialog(String.format(getString(R.string.not_sp),
					pb.getOrderNum(), pb.getAccName()));
			isSound = true;
		} else {
			// The first scan of a plan row appends that same row object to the shown list and
			// records its index, e.g. with 2 rows shown the new one gets index 2.
			if (keys.get(str2[2]) == null) {

				productBeans.add(productBeans2.get(keys2.get(str2[2])));

				int poss = productBeans.size() - 1;

				keys.put(str2[2], poss);
				pos = poss;
			}

			// One ok sound, then the row is marked and scrolled into view.
			playOkBeepSound();

			disComboAdapter.setPosition(pos);
			disComboAdapter.notifyDataSetChanged();
			mListView.post(new myRunnable(pos));
		}
	}

	/**
	 * 扫描编码存在替代物时提示是否替换
	 */
	public void showConvert(String message) {
		// Starts the looping beep and sets isSound so further scans are ignored until a choice is
		// made.
		playBeepSound();
		isSound = true;
		new AlertDialog.Builder(this).setTitle("警告！").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						flagFirst = 1;
						// The choice is stored under the code as scanned, before showAccId
						// overwrites str2[2].
						accIdnext.put(str2[2], "1");
						isSound = false;
						// Stops the looping beep before counting.
						soundpool.autoPause();
						// showAccId then checks the substitute's plan row; a refusal there opens
						// the error dialog.
						showAccId(accId2); // 替换为替代物编码
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						flagFirst = 1;
						accIdnext.put(str2[2], "2");
						isSound = false;
						soundpool.autoPause();
						// Counts the scanned code itself; a code that is only a substitute ends in
						// the not-in-plan error.
						showAccId(str2[2]);
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * Makes a new receiver each time and keeps it in mReciver for the next unregister.
	 */
	private void regeditBrocast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.BRACOD_CONTEXT);
		mReciver = new MyBroadcastReciver();
		registerReceiver(mReciver, intentFilter);
	}

	/**
	 * 接受条形码返回的广播
	 *
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Contants.BRACOD_CONTEXT)) {
				// 震动提示
				long[] pattern = {0, 150};
				// A 150 ms buzz with no delay and no repeat on every broadcast, even one that is
				// then ignored.
				vibrator.vibrate(pattern, -1);

				// A pending error keeps the scan from being read; the looping beep is restarted
				// instead.
				if (isSound) {
					playBeepSound();
				} else {
					// 获得条形码
					byte[] barocode = intent.getByteArrayExtra("barocode");
					// 获得条形码长度
					int barocodelen = intent.getIntExtra("length", 0);

					// Decodes the given byte count with the platform default charset; fields are
					// then split on single spaces.
					String scantxt = new String(barocode, 0, barocodelen);
					boolean isBarCode = false;
					boolean isBarCodeOk = false;
					str2 = scantxt.split(" ");
					//判断条码是否合法
					if (!scantxt.contains(" ")) {
						// A scan without spaces is looked up as a barcode in the local database; a
						// hit is rebuilt into the four-field layout of str2.
						isBarCode = true;
						//按条码扫描
						ProductBean productBean = DBUtil.getInstance(DisComboActivity.this).getAccInfoByBarCode(scantxt, 1);
						if (productBean != null) {
							isBarCodeOk = true;
							str2 = new String[]{productBean.getAccName(), productBean.getAccPp(), productBean.getAccId(), productBean.getOrderNum()};
						}
					}
					// A scan is rejected when the barcode lookup failed and it has three or fewer
					// fields, or when its item code is unknown to the local database. The message
					// differs for plain barcodes and field scans.
					if (!isBarCodeOk && (str2.length <= 3
							|| !DBUtil.getInstance(DisComboActivity.this)
							.queryId(str2[2]))) {
						// Because the length test comes before queryId, str2[2] is read only for
						// scans with four or more fields.
						playBeepSound();
						isSound = true;
						if (isBarCode) {
							showErrorDialog(getString(R.string.bar_code_san_not_support));
						} else {
							showErrorDialog(getString(R.string.nor_sp));
						}
						return;
					}

					ProductBean pb = new ProductBean();
					pb.setOrderNum(str2[3]);
					pb.setAccName(str2[0]);
					// Starts as the scanned code; the substitute loop below may point it at
					// another plan item.
					accId2 = str2[2];

					// Gathers every substitute code listed by any plan row from its
					// comma-separated accIdOld.
					List<String> list2 = new ArrayList<String>();
					for (ProductBean pn : productBeans2) {
						if (pn.getAccIdOld() != "" && pn.getAccIdOld() != null) {
							String[] accIdArr2 = pn.getAccIdOld().split(",");
							for (String str : accIdArr2) {
								list2.add(str);
							}
						}
					}

					// 说明计划中的对不上
					if (keys2.get(str2[2]) == null && !list2.contains(str2[2])) {
						// Neither a plan code nor any row's substitute: refused with the looping
						// beep.
						playBeepSound();
						showErrorDialog(String.format(getString(R.string.not_sp),
								pb.getOrderNum(), pb.getAccName()));
						isSound = true;
					} else {
						// Codes of all plan rows, used to tell substitutes that are themselves
						// planned from those that are not.
						List<String> list = new ArrayList<String>();
						for (ProductBean bean : productBeans2) {
							list.add(bean.getAccId());
						}
						/**
						 * 当扫描的编码有替代物时,如果扫描出来数量超出最大应收数,
						 * 则将替代物的名称提出来显示在提示框里面， 当不超的时候把扫描的商品名称显示在框里
						 */
						for (ProductBean pn : productBeans2) {
							// 如果替代物不为空，说明有替代物
							if (pn.getAccIdOld() != "" && pn.getAccIdOld() != null) {
								String[] accIdArr = pn.getAccIdOld().split(",");
								// 遍历替代物
								for (String str : accIdArr) {
									// 如果替代物在计划量列表里
									if (list.contains(str)) {
										// 如果扫描出现的编码等于替代物编码
										if (str.equals(str2[2])) {
											// The substitute is itself planned: a prompt appears
											// only when one more unit would exceed its own plan,
											// e.g. 2 checked of a plan of 2.
											int position = keys2.get(str);
											ProductBean pn2 = productBeans2
													.get(position);
											int size = pn2.getCheckAmount() + 1;
											// 如果实际数量超出应出数 就给accId2进行赋值//
											// 把替代物名称显示在提示框里
											if (size > pn2.getOldAmount()) {
												accId2 = pn.getAccId();
												// Prompts once per scanned code; once a choice is
												// stored the loop goes on and the stored choice
												// decides below.
												if (flagFirst == 0 || !accIdnext.containsKey(str2[2])) {
													showConvert("扫描编码"
															+ str2[2]
															+ "是否替换为"
															+ pn.getAccId());
													// Counting is left to showConvert's buttons.
													return;
												}
											}
										}
									} else {
										// 如果替代物不在计划量列表里,但是扫描出来的在替代物里面
										// 同样展示提示框
										if (str.equals(str2[2])) {
											// An unplanned substitute always points accId2 at the
											// row listing it and prompts on its first scan.
											accId2 = pn.getAccId();
											if (flagFirst == 0 || !accIdnext.containsKey(str2[2])) {
												showConvert("扫描编码"
														+ str2[2]
														+ "是否替换为"
														+ pn.getAccId());
												return;
											}
										}
									}
								}
							}
						}
						// Choice 1 counts the listing item; no choice or choice 2 counts the code
						// as scanned. If several rows list the code, accId2 holds the last row
						// that matched in the loop.
						if (accIdnext.get(str2[2]) != null
								&& accIdnext.get(str2[2]).equals("1")) {
							showAccId(accId2);
						} else {
							showAccId(str2[2]);
						}
					}
				}
			}
		}
	}

	/**
	 * 错误提示对话框
	 */
	public void showErrorDialog(String message) {
		// Confirm calls cancel(), so the cancel listener clears isSound and stops the beep on this
		// path too; while isError is set it also reloads the order.
		new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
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

	private void playOkBeepSound() {

		soundpool.play(paysoundid, 1, 1, 0, 0, 1);

	}

	/**
	 * Loop count -1 repeats until autoPause, which the dialogs call when they close.
	 */
	private void playBeepSound() {

		soundpool.play(soundid, 1, 1, 0, -1, 1);

	}

	/**
	 * 商品对比盘点确认之后执行
	 *
	 * @param pr
	 */
	public void syncData(PdDanRequest pr) {
		// Adds the order's flag and the current submitFlag, then sends the whole request as one
		// JSON form field; loginRi reads the reply.
		pr.setFlag(torderResponse.getFlag());
		pr.setSubmitFlag(submitFlag);
		RequestParams params = new RequestParams();
		com.google.gson.Gson gson = new com.google.gson.Gson();
		String gsonstr = gson.toJson(pr);
		params.put(Contants.T_ORDER, gsonstr);
		GxMoblieClient.getIntance(this).post(Contants.SUBMIT_URL, params,
				loginRi, this);
	}

	/**
	 * 结束对话框
	 *
	 * @param pbs
	 */
	public void showFinishInfoDialog(ArrayList<ProductBean> pbs) {
		// Lists the rows the server returned; confirming sends the end-of-work request.
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_view_item, null);
		ListView mlistview = (ListView) view.findViewById(R.id.addView);

		DialogFinishAdapter adapter = new DialogFinishAdapter(this, pbs);
		mlistview.setAdapter(adapter);

		new AlertDialog.Builder(this)
				.setTitle("警告！")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						sdyanzheng1();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setCancelable(false).create().show();
	}

	public void sdyanzheng1() {

		// Same request as finishOrder but answered by scanOrder1.
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, torderResponse.getOrderId());
		params.put(Contants.USERID, torderResponse.getUserId());
		params.put(Contants.SUBMITFLAG, submitFlag);

		GxMoblieClient.getIntance(this).post(Contants.UPDATE_DONE_URL, params,
				scanOrder1, this);
	}

	/**
	 * 同步数据返回对象
	 */
	ResponseHandlerInterface loginRi = new BaseJsonHttpResponseHandler<LoginResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  Throwable throwable, String rawData,
							  LoginResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", DisComboActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  String rawData, LoginResponse response) {
			dismissDialog();
			if (response != null) {
				// OK and RESULT_ERROR10 both count as success: a new submitFlag, isError cleared
				// and a full reload.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					submitFlag = String.valueOf(System.currentTimeMillis());
					ToastUtil.showToast("同步成功，正在获取最新数据！", DisComboActivity.this);
					isError = false;
					sdyanzheng();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", DisComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！", DisComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", DisComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR5)) {
					// Enters the supplementary mode: the error dialog's confirm reloads only plan
					// amounts and keeps the counts, so more can be scanned and synced again.
					isError = true;
					showErrorDialog(response.getMessage());
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR9)) {
					ToastUtil.showToast("此单没有销售确认或者已经完结的销售单，不可进行出库!",
							DisComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR10)) {
					ToastUtil.showToast("同步成功，正在获取最新数据！", DisComboActivity.this);
					submitFlag = String.valueOf(System.currentTimeMillis());
					isError = false;
					sdyanzheng();
				}
			}
		}

		@Override
		protected LoginResponse parseResponse(String rawData, boolean isFailure)
				throws Throwable {
			com.google.gson.Gson gson = new com.google.gson.Gson();
			return gson.fromJson(rawData,
					new TypeToken<LoginResponse>() {
					}.getType());
		}
	};

	/**
	 * 结束前检查单据明细的返回对象
	 */
	ResponseHandlerInterface check_inner = new BaseJsonHttpResponseHandler<HistoryResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  Throwable throwable, String rawData,
							  HistoryResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常------！", DisComboActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  String rawData, HistoryResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					if (response.getOrderDetail() != null
							&& response.getOrderDetail().size() > 0) {
						showFinishInfoDialog(response.getOrderDetail());
					} else {
						showFinishDialog();
					}
				}
			} else {
				ToastUtil.showToast("网络异常------！", DisComboActivity.this);
			}
		}

		@Override
		protected HistoryResponse parseResponse(String rawData, boolean isFailure)
				throws Throwable {
			com.google.gson.Gson gson = new com.google.gson.Gson();
			return gson.fromJson(rawData,
					new TypeToken<HistoryResponse>() {
					}.getType());
		}
	};

	/**
	 * 结束单据工作的返回对象
	 */
	ResponseHandlerInterface scanOrder1 = new BaseJsonHttpResponseHandler<NorResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  Throwable throwable, String rawData,
							  NorResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常------！", DisComboActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  String rawData, NorResponse response) {
			dismissDialog();
			if (response != null) {
				// Handles the same codes as finish_order; only the RESULT_ERROR5 message differs.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					finish();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					showOk_finish();

				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR5)) {
					showFinishErrorDialog("提示",
							"实际出库数与计划数不一致,请到ERP端操作");

				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR10)) {
					finish();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR6)) {
					showFinishErrorDialog("以下人员还在操作此单",
							response.getMessage());

				} else {
					ToastUtil.showToast("网络异常------！", DisComboActivity.this);
				}
			}
		}

		@Override
		protected NorResponse parseResponse(String rawData, boolean isFailure)
				throws Throwable {
			com.google.gson.Gson gson = new com.google.gson.Gson();
			return gson.fromJson(rawData,
					new TypeToken<NorResponse>() {
					}.getType());
		}
	};

	/**
	 * Reached when collectionF gets RESULT_ERROR12 for an order not from the main screen; only the
	 * negative button goes on to showOk_finish.
	 */
	public void showOk_bad() {
		new AlertDialog.Builder(this)
				.setTitle("提示！")
				.setMessage("坏件数与计划数一致,是否去ERP端修改")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						showOk_finish();
					}
				}).create().show();
	}

	/**
	 * Confirming sends ok_finish; the negative button only closes.
	 */
	public void showOk_finish() {
		new AlertDialog.Builder(this)
				.setTitle("提示！")
				.setMessage("是否对此单进行入库确认！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						ok_finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}

	/**
	 * Sends order, user and submitFlag to INNER_OUTER; ok_order reads the reply.
	 */
	public void ok_finish() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, torderResponse.getOrderId());
		params.put(Contants.USERID, torderResponse.getUserId());
		params.put(Contants.SUBMITFLAG, submitFlag);
		GxMoblieClient.getIntance(this).post(Contants.INNER_OUTER, params,
				ok_order, this);
	}

	/**
	 * 完成按钮点击执行
	 */
	ResponseHandlerInterface finish_order = new BaseJsonHttpResponseHandler<NorResponse>() {
		// Answers finishOrder. A null body is dropped without a message; unknown codes show the
		// network toast; RESULT_ERROR5 and RESULT_ERROR6 show a dialog that closes the screen when
		// confirmed.
		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  Throwable throwable, String rawData,
							  NorResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常------！", DisComboActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  String rawData, NorResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					finish();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					showOk_finish();

				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR5)) {
					showFinishErrorDialog("提示",
							"实际入库数与计划数不一致,请到ERP端操作");
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR10)) {
					finish();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR6)) {
					showFinishErrorDialog("以下人员还在操作此单",
							response.getMessage());

				} else {
					ToastUtil.showToast("网络异常------！", DisComboActivity.this);
				}
			}
		}

		@Override
		protected NorResponse parseResponse(String rawData, boolean isFailure)
				throws Throwable {
			com.google.gson.Gson gson = new com.google.gson.Gson();
			return gson.fromJson(rawData,
					new TypeToken<NorResponse>() {
					}.getType());
		}
	};

	/**
	 * Confirming sends sdyanzheng1.
	 */
	public void showFinishDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提示！")
				.setMessage("是否结束对此单的工作！")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						sdyanzheng1();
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
	 * Confirming closes the whole screen; the cancel listener does nothing.
	 */
	public void showFinishErrorDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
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
	 * 重新获取单据数据的返回对象
	 */
	ResponseHandlerInterface scanOrder = new BaseJsonHttpResponseHandler<TorderResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  Throwable throwable, String rawData,
							  TorderResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", DisComboActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  String rawData, TorderResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {

					// 补滴时只更新计划数量
					if (isError) {
						// In isError mode only oldAmount is copied onto shown rows matched by item
						// code; counts and shown rows stay as they are, and codes not shown are
						// skipped.
						ArrayList<ProductBean> pb3 = response.getOrderDetail();
						int pb3Len = pb3.size();
						for (int i = 0; i < pb3Len; i++) {
							int oldc = pb3.get(i).getOldAmount();
							Log.e("error-1", oldc + "");
							String id = pb3.get(i).getAccId();

							if (keys.get(id) != null) {
								int positon = keys.get(id);
								productBeans.get(positon).setOldAmount(oldc);
							}

						}
					} else {

						// 更新
						productBeans2.clear();
						// When both names share a list, clearing twice is harmless and the addAll
						// below refills both; otherwise the shown list stays empty until rows are
						// scanned again.
						productBeans.clear();

						productBeans2.addAll(response.getOrderDetail());

						keys2.clear();
						// keys is cleared too, so the next scan of any row appends it afresh to
						// the shown list.
						keys.clear();
						int len = productBeans2.size();
						for (int i = 0; i < len; i++) {
							ProductBean pb = productBeans2.get(i);
							keys2.put(pb.getAccId(), i);
						}
					}

					// One adapter refresh serves both paths.
					disComboAdapter.notifyDataSetChanged();

				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", DisComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！", DisComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", DisComboActivity.this);
				}
			}
		}

		@Override
		protected TorderResponse parseResponse(String rawData, boolean isFailure)
				throws Throwable {
			Log.e("-er-", rawData);
			com.google.gson.Gson gson = new com.google.gson.Gson();
			return gson.fromJson(rawData,
					new TypeToken<TorderResponse>() {
					}.getType());
		}
	};

	/**
	 * 调往下个界面的对象
	 */
	ResponseHandlerInterface tiaozhuan = new BaseJsonHttpResponseHandler<TorderResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  Throwable throwable, String rawData,
							  TorderResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", DisComboActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  String rawData, TorderResponse response) {

			dismissDialog();
			if (response != null) {
				// Opens the next screen with the reply as its order, isFromMain false and isFlag
				// 1, then closes this one.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					Intent intent = new Intent(DisComboActivity.this,
							ComboActivity.class);
					intent.putExtra(Contants.INTENT_DATA, response);
					intent.putExtra("isFromMain", false);
					intent.putExtra("isFlag", 1);
					startActivity(intent);
					finish();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", DisComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！", DisComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", DisComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR4)) {
					// Shows the server's message in an error dialog, which also stops any beep
					// when closed.
					showErrorDialog(String.format(getString(R.string.dz_error),
							response.getMessage()));
				}
			}
		}

		@Override
		protected TorderResponse parseResponse(String rawData, boolean isFailure)
				throws Throwable {
			Log.e("---", rawData);
			com.google.gson.Gson gson = new com.google.gson.Gson();
			return gson.fromJson(rawData,
					new TypeToken<TorderResponse>() {
					}.getType());
		}
	};


	/**
	 * Answers collectionFinish. On OK or RESULT_ERROR12, a reply isFromMain of 1 refreshes
	 * torderResponse and compares counts in yanzPDA; otherwise OK goes to the entry confirmation
	 * and RESULT_ERROR12 to showOk_bad.
	 */
	ResponseHandlerInterface collectionF = new BaseJsonHttpResponseHandler<TorderResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  Throwable throwable, String rawData,
							  TorderResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", DisComboActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  String rawData, TorderResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					if (response.getIsFromMain() == 1) {
						torderResponse.setOrderDetail(response.getOrderDetail());
						torderResponse.setSamount(response.getSamount());
						yanzPDA();
					} else {
						showOk_finish();
					}
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", DisComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！",
							DisComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", DisComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR11)) {
					ToastUtil.showToast(response.getMessage(),
							DisComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR12)) {
					if (response.getIsFromMain() == 1) {
						torderResponse.setOrderDetail(response.getOrderDetail());
						torderResponse.setSamount(response.getSamount());
						yanzPDA();
					} else {
						showOk_bad();
					}

				}
			}
		}

		/**
		 * 对比实际数量与计划数量,有差异则弹出提示,否则跳转到组装界面
		 *
		 **/
		private void yanzPDA() {
			// With an empty detail nothing further happens. Example: plan 5 with 3 checked puts
			// the row in oldPb, so the warning dialog shows first; when every count equals its
			// plan the next screen is requested at once.
			if (torderResponse.getOrderDetail().size() > 0) {
				ArrayList<ProductBean> upPb = new ArrayList<ProductBean>();

				ArrayList<ProductBean> oldPb = new ArrayList<ProductBean>();
				int size2 = torderResponse.getOrderDetail().size();
				for (int i = 0; i < size2; i++) {
					ProductBean pn = torderResponse.getOrderDetail().get(i);

					if (pn.getCheckAmount() != 0) {
						upPb.add(pn);
					}

					if (pn.getCheckAmount() != pn.getOldAmount()) {

						oldPb.add(pn);
					}

				}
				if (oldPb.size() > 0) {

					showCOMBODialog(upPb, oldPb);
					return;
				}
				tiaozhuan(torderResponse.getOrderId(),
						torderResponse.getUserId());
			}
		}

		@Override
		protected TorderResponse parseResponse(String rawData, boolean isFailure)
				throws Throwable {
			Log.e("-er-", rawData);
			com.google.gson.Gson gson = new com.google.gson.Gson();
			return gson.fromJson(rawData,
					new TypeToken<TorderResponse>() {
					}.getType());
		}
	};

	ResponseHandlerInterface ok_order = new BaseJsonHttpResponseHandler<NorResponse>() {
		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  Throwable throwable, String rawData,
							  NorResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast(getResources().getString(R.string.error_network),
					DisComboActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  String rawData, NorResponse response) {
			dismissDialog();
			if (response != null) {
				// OK and RESULT_ERROR4 toast the server message and close the screen; other codes
				// only toast it.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					ToastUtil.showToast(response.getMessage(),
							DisComboActivity.this);
					finish();

				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR4)) {
					ToastUtil.showToast(response.getMessage(),
							DisComboActivity.this);
					finish();
				} else {
					ToastUtil.showToast(response.getMessage(),
							DisComboActivity.this);
				}
			}

		}

		@Override
		protected NorResponse parseResponse(String rawData, boolean isFailure)
				throws Throwable {
			com.google.gson.Gson gson = new com.google.gson.Gson();
			return gson.fromJson(rawData,
					new TypeToken<NorResponse>() {
					}.getType());
		}
	};

	/**
	 * 填写仓位信息
	 */
	public void showCwDialog(ProductBean pn, boolean ischeck, int postion) {
		// Unregisters the receiver while the slot is typed; the cancel listener registers it again
		// and stops any beep.
		unregisterReceiver(mReciver);
		isReciverOff = true;
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_item_view, null);
		final EditText er = (EditText) view.findViewById(R.id.dialog_edt);

		new AlertDialog.Builder(this)
				.setTitle("输入仓位")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Input of only spaces counts as empty.
						String cw = er.getText().toString().trim();
						if (cw.length() > 0) {

							try {
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// 将mShowing变量设为true，使对话框可以被关闭
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The slot goes on the row object, which is also the plan row, so the
							// slot check in onClick sees it.
							pn.setPosition(cw);

							disComboAdapter.setPosition(postion);
							disComboAdapter.notifyDataSetChanged();
							mListView.post(new myRunnable(postion));
							// cancel() after the flag is restored lets the dialog close and runs
							// the cancel listener.
							dialog.cancel();

						} else {

							try {
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// 将mShowing变量设为false，使对话框保持显示
								field.set(dialog, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// AlertDialog closes itself after a button click, so with the flag
							// cleared it stays up showing this error until a slot is typed or the
							// user cancels.
							er.setError("请输入仓位");
						}

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty position left the dialog kept open; closeDialog lets cancel()
						// close it.
						closeDialog(dialog);
						dialog.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isReciverOff = false;
				regeditBrocast();
				soundpool.autoPause();
			}
		}).setCancelable(false).create().show();
	}

	/**
	 * Carries a row index for a scroll posted to the list view, so the scroll runs after the
	 * current adapter update has been handled.
	 */
	class myRunnable implements Runnable {

		private int num; // 要移动到的位置

		public myRunnable(int position) {
			this.num = position;
		}

		public void run() {

			mListView.smoothScrollToPosition(this.num); // 以平滑的方式定位到当前行！！

		}
	}

}
