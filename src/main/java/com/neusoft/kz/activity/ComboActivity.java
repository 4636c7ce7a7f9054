/*
 * Drives a barcode-scan checking screen for one order. The order's lines arrive in the intent, and
 * each scan broadcast from the device scanner is matched to a line by item id and raises that
 * line's checked count. Results go to the server through GxMoblieClient, with one response handler
 * per request. Two lists share the same bean objects: productBeans2 holds every order line and
 * productBeans holds the shown lines, while keys2 and keys map item id to the index in each.
 * Dialogs unregister the scan receiver and set isReciverOff, so onPause and onResume leave it
 * alone until the dialog's cancel listener registers it again.
 */
package com.neusoft.kz.activity;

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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.neusoft.kz.MainViewActivity;
import com.neusoft.kz.R;
import com.neusoft.kz.adapter.ComboAdapter;
import com.neusoft.kz.adapter.DialogFinishAdapter;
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

import org.apache.http.Header;

/**
 * 点货单页面
 * */
public class ComboActivity extends MainViewActivity implements ComboAdapter.Callback{
	/**
	 * Built in code by the init*Btn methods and added to the bottomBtn bar in initView.
	 */
	private Button okBtn, updateBtn,toDisComboBtn;
	private ListView mListView;// 拣选单商品list
	private ArrayList<ProductBean> productBeans2;// 拣选单商品list
	private ArrayList<ProductBean> productBeans;// 点货单商品list
	/**
	 * keys2 is filled from productBeans2 when the order loads; keys gains an entry the first time
	 * an item is accepted, pointing at its row in productBeans.
	 */
	private HashMap<String, Integer> keys, keys2;// 商品编码在productBeans和productBeans2中的位置
	/**
	 * Its orderId and userId go into every request; collectionF overwrites its detail and samount
	 * before moving on.
	 */
	private TorderResponse re; // 点货单
	private ComboAdapter comboAdapter;
	/**
	 * Set when a sync is refused with RESULT_ERROR5; closing that error dialog then reloads the
	 * order, and scanOrder only refreshes expected amounts of shown rows instead of replacing the
	 * lists.
	 */
	private boolean isError = false;
	private ScanManager mScanManager;
	private MyBroadcastReciver mReciver;
	private boolean isReciverOff = false;// 对话框打开时已注销扫描广播，由对话框关闭时重新注册
	private Vibrator vibrator;// 震动，
	/**
	 * Fields of the last scan, in the order name, brand, item id, order number; showAccId
	 * overwrites the item id slot with the id it applies.
	 */
	private String[] str2;
	/**
	 * True while the looping error beep plays; scans then only beep again. An error dialog or a
	 * replacement choice clears it.
	 */
	private boolean isSound = false;
	private SoundPool soundpool = null;
	private int soundid;
	private int paysoundid;
	/**
	 * Sent with sync, finish and stock-in requests; the same value is reused until a sync returns
	 * RESULT_OK or RESULT_ERROR10, which renews it.
	 */
	private String submitFlag;
	/**
	 * Read from the intent with isFlag; together they choose whether initData builds the list or
	 * moves on, which labels initView shows, and which query sdyanzheng posts.
	 */
	private boolean isFromMain=false;
	private int isFlag=0;//是不是复盘到合并复盘
	private TextView comOrDiscomNumTag;
	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_combo_view);
		this.submitFlag = String.valueOf(System.currentTimeMillis());
		// 放置屏幕一直处于开的状态
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 添加ActionBar返回箭头
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// initData must run first: initView hands the list the comboAdapter that initData builds.
		initData();
		initView();
	}
/***
 * 
 * 布局初始化
 * */
	private void initView() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.bottomBtn);
		mListView=(ListView) findViewById(R.id.addView);
		mListView.setAdapter(comboAdapter);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1.0f);
		// One LayoutParams object with weight 1 and a 5dp margin on every side is shared by all
		// three buttons.
		int margin = Utils.convertDpToPixel(this, 5f);
		params.setMargins(margin, margin, margin, margin);
		initOkBtn(params);
		initUpdateBtn(params);
		initToDisComboBtn(params);
		comOrDiscomNumTag=(TextView) findViewById(R.id.comOrDiscomNum_tab);
		// Same test as in initData: the page that moves straight on gets the toCombo and
		// comboNum_tab labels, the other the toDisCombo and discomboNum_tab labels.
		if(!isFromMain && isFlag != 1){
			toDisComboBtn.setText(R.string.toCombo);
			comOrDiscomNumTag.setText(R.string.comboNum_tab);
		}else{
			toDisComboBtn.setText(R.string.toDisCombo);
			comOrDiscomNumTag.setText(R.string.discomboNum_tab);
		}
		// Order in the bar: finish, next stage, sync.
		linearLayout.addView(okBtn);
		linearLayout.addView(toDisComboBtn);
		linearLayout.addView(updateBtn);	}

	/**
	 * Its text is set later in initView, depending on the page mode.
	 */
	private void initToDisComboBtn(LayoutParams params) {
		toDisComboBtn = new Button(this);
		toDisComboBtn.setLayoutParams(params);
		// onClick switches on this ButtonView tag, so every view given this listener needs one.
		toDisComboBtn.setTag(ButtonView.TO_DISCOMBO_BTN);
		toDisComboBtn.setBackgroundResource(R.drawable.btn_selector_n);
		toDisComboBtn.setTextColor(getResources().getColor(R.color.white));
		toDisComboBtn.setOnClickListener(this);
	}

	private void initUpdateBtn(LayoutParams params) {
		updateBtn = new Button(this);
		updateBtn.setLayoutParams(params);
		updateBtn.setTag(ButtonView.UPDATE_BTN);
		updateBtn.setBackgroundResource(R.drawable.btn_selector_n);
		updateBtn.setText(R.string._tb);
		updateBtn.setId(R.id.update_);
		updateBtn.setTextColor(getResources().getColor(R.color.white));
		updateBtn.setOnClickListener(this);

	}

	private void initOkBtn(LayoutParams params) {
		okBtn = new Button(this);
		okBtn.setLayoutParams(params);
		okBtn.setTag(ButtonView.OK_BTN);
		okBtn.setBackgroundResource(R.drawable.btn_selector_n);
		okBtn.setText(R.string.jishu_p);
		okBtn.setTextColor(getResources().getColor(R.color.white));
		okBtn.setOnClickListener(this);
	}
/***
 * 
 * 初始化数据
 * 1 从前一页面中获取复盘单和是否合并过来的标志
 * 2 不是合并过来的，查询拆复盘数据并跳转；否则在布局中放入复盘数据
 * */
	private void initData() {
		re = (TorderResponse) getIntent().getSerializableExtra(
				Contants.INTENT_DATA);
		isFromMain=getIntent().getBooleanExtra("isFromMain", false);
		isFlag=getIntent().getIntExtra("isFlag", 0);
		
		// Without isFromMain and with isFlag other than 1, the page does not build its list. It
		// asks the server for the next stage, and the tiaozhuan callback opens DisComboActivity
		// and finishes this one. Until then, or if the server refuses, the page shows an empty
		// list, so a scan finds no line and a sync has nothing to send.
		if (isFlag != 1 && !isFromMain) {	
			// Both names share one empty list and one empty map, so a change through either name
			// is seen through both.
			productBeans = productBeans2 = new ArrayList<ProductBean>();
			keys = keys2 = new HashMap<String, Integer>();
			comboAdapter = new ComboAdapter(ComboActivity.this, productBeans, ComboActivity.this);
			tiaozhuan(re.getOrderId(),re.getUserId());
		} else {
			productBeans = new ArrayList<ProductBean>();
			productBeans2 = re.getOrderDetail();
			// 2048 is only the starting capacity.
			keys = new HashMap<String, Integer>(2048);
			keys2 = new HashMap<String, Integer>(2048);
			int num = productBeans2.size();
			ProductBean pb = new ProductBean();
			// Maps each item id to its index in the order list; a repeated id keeps the later
			// index.
			for (int i = 0; i < num; i++) {
				pb = productBeans2.get(i);
				keys2.put(pb.getAccId(), i);
			}
			// When hideControls contains 1606, the shown list is the whole order list and the maps
			// are one object, so every line is visible before scanning. Otherwise the shown list
			// starts empty and fills as items are accepted.
			if (hideControls != null && hideControls.contains(1606)) {
				productBeans = productBeans2;
				keys = keys2;
			}
			comboAdapter = new ComboAdapter(ComboActivity.this,
					productBeans, ComboActivity.this);
		}
	}

	@Override
	public void click(View v) {
		// The adapter tags the row with its index in productBeans. Beans are shared, so a location
		// set here also lands on the order line that sync sends.
		int index = (Integer) v.getTag();
		showCwDialog(productBeans.get(index), false, index);
	}

	public void showCwDialog(final ProductBean pn, final boolean ischeck,
			final int postion) {
		// The scan receiver is unregistered while the location dialog is open, so scans cannot
		// change rows underneath it. The dialog's cancel listener registers it again; meanwhile
		// isReciverOff keeps onPause and onResume off it.
		unregisterReceiver(mReciver);
		isReciverOff = true;
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.dialog_item_view, null);
		final EditText er = (EditText) view.findViewById(R.id.dialog_edt);
		new AlertDialog.Builder(this)
				.setTitle("输入仓位")
				.setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String cw = er.getText().toString().trim();
								// Setting the Dialog's private mShowing by reflection decides
								// whether the dismiss AlertDialog runs after a button click takes
								// effect. True lets it close; false keeps the dialog open so the
								// field error shows. Reflection failures are only printed.
								if (cw.length() > 0) {
									try {
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
									pn.setPosition(cw);
									// Highlights the edited row, and scrolls to it once the list
									// has redrawn.
									comboAdapter.setPosition(postion);
									comboAdapter.notifyDataSetChanged();
									mListView.post(new myRunnable(postion));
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
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// An empty entry left the dialog kept open; closeDialog lets
								// cancel() close it.
								closeDialog(dialog);
								dialog.cancel();
							}
						})
				.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Re-registering here covers both buttons, since each ends in cancel().
						isReciverOff = false;
						regeditBrocast();
						// Stops a looping beep, if one is playing.
						soundpool.autoPause();
					}
				}).setCancelable(false).create().show();
	}

	@Override
	public void onClick(View v) {
		
		ButtonView tag = (ButtonView) v.getTag();
		switch (tag) {
		case OK_BTN:
				new AlertDialog.Builder(this)
				.setTitle("提示！")
				.setMessage("是否结束对此单的工作！")
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
									dialog.cancel();
									// finishOrder posts UPDATE_DONE_URL. finish_order then closes
									// the page, asks for stock-in confirmation, or shows why it
									// cannot.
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
			comboAdapter.notifyDataSetChanged();
			// With no order lines, the sync button does nothing.
			if (productBeans2.size() > 0) {
				boolean isOverAmount = false;// 是否需要跳转到拣货数量多了的哪条数据
				int pos = -1;
				int num = productBeans2.size();
				ProductBean product = new ProductBean();
				// The first line whose count passes its expected amount, for example checkAmount 5
				// against oldAmount 4, stops the search. The list highlights and scrolls to it,
				// and nothing is sent.
				for (int i = 0; i < num; i++) {
					product = productBeans2.get(i);
					if (product.getCheckAmount() > product.getOldAmount()) {
						pos = i;
						isOverAmount = true;
						ToastUtil.showToast("拣货码为："
								+ product.getOrderNum() + "实际数量超出应出数量！",
								ComboActivity.this);
						break;
					}
				}
				if (isOverAmount) {// 跳转到拣货数量多了的哪条数据
					comboAdapter.setPosition(pos);
					comboAdapter.setFlag(true);
					comboAdapter.notifyDataSetInvalidated();// 刷新表格数据
					mListView.post(new myRunnable(pos));// 列表滚动到该条数据的位置
				} else {// 数量均对，判断是否需要同步
					
					// Only lines with a nonzero count are sent.
					ArrayList<ProductBean> productBeansList= new ArrayList<ProductBean>();// 判断是否有数据添加到需要同步的list
					for(int i=0,size=productBeans2.size();i<size;i++){
						ProductBean productBean=productBeans2.get(i);
						if(productBean.getCheckAmount()!=0){
							productBeansList.add(productBean);
						}
					}
					if(productBeansList.size()==0){
						 ToastUtil.showToast("没有需要同步的数据", ComboActivity.this);
					}else{
				        // Unless isFromMain, every order line needs a location before sync,
				        // scanned or not. The first missing one shows a reminder and stops the
				        // sync.
				        if(!isFromMain){
				        	for (ProductBean pb : productBeans2) {
							if (pb.getPosition() == null
									|| pb.getPosition().equals("")) {
								showCWAlertDialog();
								return;
							}}
				        }
					    showOKDialog(productBeansList);
					}
					
				}
			}

			break;
		case TO_DISCOMBO_BTN:// 跳转到拆复盘
			collectionFinish(re.getOrderId(),re.getUserId(),isFromMain);
			break;
		}
	}

	public void showCWAlertDialog() {
		new AlertDialog.Builder(this).setTitle("提示！")
				.setMessage("仍有仓位没有设置，请设置仓位！")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create().show();

	}

	/**
	 * Sends isFromMain as 1 when true and 2 when false; collectionF handles the reply.
	 */
	public void collectionFinish(String orderId,String userId, boolean isFromMain){
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, orderId);
		params.put(Contants.USERID, userId);
		if(isFromMain){
			params.put("isFromMain",1);
		}else{
			params.put("isFromMain",2);
		}
		GxMoblieClient.getIntance(this).post(Contants.COLLECTION_FINISH_URL, params,
				collectionF, this);
	
	}
	/**
	 * Lists the oldPb lines under a mismatch warning; confirming moves to the next stage through
	 * tiaozhuan, and cancel stays on the page.
	 */
	public void showCOMBODialog(final ArrayList<ProductBean> upPb,final ArrayList<ProductBean> oldPb){
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(
				R.layout.collection_view_item, null);
		ListView mlistview = (ListView) view
				.findViewById(R.id.addView);
		TextView tv=(TextView) view.findViewById(R.id.collectionUseableAmount);
		tv.setText("与预计拆装数不符,确定拆装吗?");
		SjRukuDialogFinishAdapter adapter = new SjRukuDialogFinishAdapter(
				this, oldPb);
		mlistview.setAdapter(adapter);
		new AlertDialog.Builder(this)
				.setTitle("警告！")
				.setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								tiaozhuan(re.getOrderId(),re.getUserId());
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).setCancelable(false).create()
				.show();
		
	}
	/**
	 * ruleAmount is re's samount, which collectionF refreshes before it calls here.
	 */
	public void tiaozhuan(String orderId,String userId){
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, orderId);
		params.put(Contants.USERID, userId);
		params.put("ruleAmount", re.getSamount());
		GxMoblieClient.getIntance(this).post(Contants.QUERY_NEXT_URL, params,
				tiaozhuan, this);
	}
	/**
	 * Carries the current submitFlag; replies go to finish_order.
	 */
	public void finishOrder() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		params.put(Contants.SUBMITFLAG, submitFlag);
		GxMoblieClient.getIntance(this).post(Contants.UPDATE_DONE_URL, params,
				finish_order, this);
	}

	/**
	 * Sends isFromMain as a boolean, unlike the overload above that sends 1 or 2; replies go to
	 * collection_finish.
	 */
	public void collectionFinish() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		params.put(Contants.SUBMITFLAG, submitFlag);
		params.put(Contants.ISFROMMAIN, isFromMain);
		GxMoblieClient.getIntance(this).post(Contants.COLLECTION_FINISH_URL, params,
				collection_finish, this);
	}

	/**
	 * Confirming ends the order through sdyanzheng1.
	 */
	public void showFinishInfoDialog(final ArrayList<ProductBean> pbs) {
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater
				.inflate(R.layout.dialog_view_item, null);
		ListView mlistview = (ListView) view
				.findViewById(R.id.addView);
		DialogFinishAdapter adapter = new DialogFinishAdapter(
				this, pbs);
		mlistview.setAdapter(adapter);
		new AlertDialog.Builder(this)
				.setTitle("警告！")
				.setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								sdyanzheng1();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).setCancelable(false).create()
				.show();
	}

	/**
	 * Holds the scan receiver off like showCwDialog does, and its cancel listener registers it
	 * again.
	 */
	public void showOKDialog(final ArrayList<ProductBean> upPb) {
		unregisterReceiver(mReciver);// 注销广播
		isReciverOff = true;
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.dialog_tb_view, null);
		new AlertDialog.Builder(this)
				.setTitle("同步确认！")
				.setView(view)
				.setPositiveButton("同步",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// mShowing is set to true so that cancel() really closes the
								// dialog.
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.cancel();
								// Carries only the counted lines passed in, plus order and user
								// id; pdian adds the flag and submitFlag.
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
						}).setCancelable(false)
				.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						isReciverOff = false;
						regeditBrocast();
					}
				}).create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new ScanManager is made and opened on every resume.
		initScan();
		// A dialog that holds the receiver off registers it again when it closes.
		if (!isReciverOff) {
			regeditBrocast();
		}
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// The pool plays one stream at a time, so a new sound cuts off the one already playing. It
		// is rebuilt on every resume and released in onPause.
		soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
		soundid = soundpool.load(this, R.raw.beep, 1);
		// The second sound is loaded from a file path on the device and played for accepted scans.
		paysoundid = soundpool.load("/etc/Scan_new.ogg", 1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering a receiver that a dialog already removed would throw
		// IllegalArgumentException, hence the flag check.
		if (!isReciverOff) {
			unregisterReceiver(mReciver);
		}
		// onResume makes a new pool.
		soundpool.release();
	}
	/***
	 * 
	 * 驱动扫描
	 * */
	private void initScan() {
		mScanManager = new ScanManager();
		mScanManager.openScanner();
		mScanManager.switchOutputMode(0);
		mScanManager.setOutputParameter(3, 0);
		mScanManager.setPropertyInts(new int[] { 1282 }, new int[] { 1 });
	}

	/**
	 * Applies one scan to the order line whose item id is accId. The bean built from str2 serves
	 * only the not-on-order message, so it keeps the scanned order number and name even when accId
	 * is a replacement. The line's count rises by one unless that passes oldAmount or the brand
	 * check fails; each failure shows a dialog and counts nothing.
	 */
	public void showAccId(String accId) {
		ProductBean pb = new ProductBean();
		pb.setAccId(str2[2]);
		pb.setOrderNum(str2[3]);
		pb.setCheckAmount(1);
		pb.setAccName(str2[0]);
		pb.setAccPp(str2[1]);
		boolean isflag = true;
		int pos = -1;
		// From here str2[2] holds the id being applied, so the lookups below use it.
		str2[2] = accId;
		if(keys2.get(str2[2]) != null){
			int i=keys2.get(str2[2]);
			int realPos;
			// This is the row in the shown list. For an item not shown yet it falls back to the
			// order index, and the append below then replaces pos with the new row.
			if (keys.get(str2[2]) != null) {
				 realPos=keys.get(str2[2]);
			}else{
				 realPos=keys2.get(str2[2]);
			}
			ProductBean pn=productBeans2.get(i);
			int size=pn.getCheckAmount();
			size=size+1;
			// Example: oldAmount 3 with checkAmount already 3 gives size 4, over the limit. The
			// looping beep starts and nothing is counted.
			if(size>pn.getOldAmount()){
				playBeepSound();
				isSound = true;
				showErrorDialog("拣货码为：" + pn.getOrderNum() + "实际数量超出应出数量！");
				return;
			}
			// With brand checking on, the scanned brand must equal one entry of the line's
			// comma-separated list. For example, "A,B" accepts a scanned "B" but refuses "C" or an
			// empty brand.
			if(re.isCheckAccPp()){
				if(str2[1]==null || "".equals(str2[1])){
					showErrorDialog("二维码中不存在恒远编码为："
							+ pn.getAccId() + "的品牌信息！");
					return;
				}else{
					String[] accPpArr=pn.getAccPp().split(",");
					boolean accPpOk=false;
					for(String s:accPpArr){
						if(str2[1].equals(s)){
							accPpOk=true;
							break;
						}
					}
					if(!accPpOk){
						showErrorDialog("恒远编码为："
								+ pn.getAccId() + "的品牌与二维码中的品牌不一致！");
						return;
					}
				}
			}
			pn.setCheckAmount(size);
			pos=realPos;
			isflag=false;
		}
	if (isflag) {
		playBeepSound();
		showErrorDialog(String.format(getString(R.string.not_sp  ), pb.getOrderNum(),
				pb.getAccName()));
		isSound = true;
	} else {
		// The first accepted scan of an item appends its shared bean to the shown list and records
		// the row.
		if (keys.get(str2[2]) == null) {
			productBeans.add(productBeans2.get(keys2.get(str2[2])));// 添加到productBeans里
			pos = productBeans.size() - 1;
			keys.put(str2[2], pos);
		}
		playOkBeepSound();
		comboAdapter.setPosition(pos);
		comboAdapter.notifyDataSetChanged();
		// Posting defers the scroll until the list has applied the data change.
		mListView.post(new myRunnable(pos));
	}
	}
	private int flagFirst;
	/**
	 * For each scanned id, the choice made in showConvert: "1" applies the replacement id and "2"
	 * keeps the scanned id. flagFirst becomes 1 after the first choice; both are checked before
	 * asking again.
	 */
	private HashMap<String, String> accIdnext = new HashMap<String, String>();
	/**
	 * Id a confirmed replacement applies, taken from the order line whose old id list holds the
	 * scan; it starts as the scanned id.
	 */
	private String accId2;

	/**
	 * Asks whether a scan of an old id should count on the line that lists it. The beep loops and
	 * isSound blocks further scans until a choice is made. The choice is stored under the scanned
	 * id, so later scans of that id skip the question.
	 */
	public void showConvert(String message) {
		playBeepSound();
		isSound = true;
		new AlertDialog.Builder(this).setTitle("警告！").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						flagFirst = 1;
						// str2[2] still holds the scanned id here, because scans only beep while
						// isSound is set.
						accIdnext.put(str2[2], "1");
						isSound = false;
						soundpool.autoPause();
						showAccId(accId2);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						flagFirst = 1;
						accIdnext.put(str2[2], "2");
						isSound = false;
						soundpool.autoPause();
						showAccId(str2[2]);
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * Each call makes a new receiver; mReciver always holds the last one registered, which the
	 * unregister calls rely on.
	 */
	private void regeditBrocast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.BRACOD_CONTEXT);
		mReciver = new MyBroadcastReciver();
		registerReceiver(mReciver, intentFilter);
	}

	/**
	 * Confirming ends the order through sdyanzheng1, whose reply goes to scanOrder1.
	 */
	public void showFinishDialog() {
		new AlertDialog.Builder(this).setTitle("提示！").setMessage("是否结束对此单的工作！")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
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

	// 结束此单工作接口
	public void sdyanzheng1() {
		// Same request as finishOrder, but handled by scanOrder1, which differs from finish_order
		// in its RESULT_ERROR5 message text.
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		params.put(Contants.SUBMITFLAG, submitFlag);
		GxMoblieClient.getIntance(this).post(Contants.UPDATE_DONE_URL, params, scanOrder1,
				this);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Contants.BRACOD_CONTEXT)) {
				// Vibrates for 150 ms at once; -1 means no repeat.
				long[] pattern = { 0, 150 };
				vibrator.vibrate(pattern, -1);
				// While an error beep loops, a scan only beeps again and is not read.
				if (isSound) {
					playBeepSound();
				} else {
					byte[] barocode = intent.getByteArrayExtra("barocode");
					int barocodelen = intent.getIntExtra("length", 0);
					// Decodes the first length bytes with the platform default charset.
					String scantxt = new String(barocode, 0, barocodelen);
					boolean isBarCode=false;
					boolean isBarCodeOk = false;
					// A scan containing spaces is read as name, brand, item id, order number. A
					// scan without spaces is a barcode looked up in the local database; if found,
					// its fields fill str2 in the same order.
					str2 = scantxt.split(" ");
					if(!scantxt.contains(" ")){
						isBarCode=true;
						ProductBean productBean=DBUtil.getInstance(ComboActivity.this).getAccInfoByBarCode(scantxt, 1);
						if(productBean != null){
							str2=new String[4];
							str2[0] = productBean.getAccName();;
							str2[1] = productBean.getAccPp();
							str2[2] = productBean.getAccId();
							str2[3] = productBean.getOrderNum();
							isBarCodeOk = true;
						}
					}
					// A spaced code needs all four fields (str2[3] is read below), and its accId
					// must be known to the local database.
					if (isBarCodeOk || (str2.length > 3 && DBUtil.getInstance(ComboActivity.this).queryId(str2[2]))) {
						ProductBean pb = new ProductBean();
						pb.setOrderNum(str2[3]);
						pb.setAccName(str2[0]);
						accId2 = str2[2];
						List<String> list2 = new ArrayList<String>();
						// 判断oldAccIds是否有数据
						for (ProductBean pn : productBeans2) {
							if (pn.getAccIdOld() != "" && pn.getAccIdOld() != null) {
								String[] accIds = pn.getAccIdOld().split(",");
								for (String accId : accIds) {
									list2.add(accId);
								}
							}
						}
						// Example: an id that is neither a line's item id nor in any old id list
						// shows the not-on-order error and starts the looping beep.
						if (keys2.get(str2[2]) == null && !list2.contains(str2[2])) {
							playBeepSound();
							showErrorDialog(String.format(getString(R.string.not_sp), pb.getOrderNum(),
									pb.getAccName()));
							isSound = true;
						} else {
							List<String> list = new ArrayList<String>();
							for (ProductBean bean : productBeans2) {
								list.add(bean.getAccId());
							}
							// For each old id equal to the scan: if it is itself an order line,
							// the question is asked only when that line is full, for example count
							// 2 of 2. If it is not an order line, the question is always asked.
							// Either way it is skipped once flagFirst is 1 and accIdnext holds a
							// choice for this id.
							for (ProductBean pn : productBeans2) {
								if (pn.getAccIdOld() != "" && pn.getAccIdOld() != null) {
									String[] accIds = pn.getAccIdOld().split(",");
									for (String accId : accIds) {
										if (list.contains(accId)) {
											if (accId.equals(str2[2])) {
												int i = keys2.get(accId);// 表格中的商品位置
												ProductBean pn2 = productBeans2.get(i);
												int size = pn2.getCheckAmount() + 1;
												if (size > pn2.getOldAmount()) {
													accId2 = pn.getAccId();
													if (flagFirst == 1 && accIdnext.containsKey(str2[2])) {
													} else {
														showConvert("扫描编码" + str2[2] + "是否替换为" + pn.getAccId());
														return;
													}
												}
											}
										} else {
											if (accId.equals(str2[2])) {
												accId2 = pn.getAccId();
												// 该编码还没有做过替换选择时才提示
												if (flagFirst == 1&&accIdnext.containsKey(str2[2])) {
												} else {
													showConvert("扫描编码" + str2[2] + "是否替换为" + pn.getAccId());
													return;
												}
											}
										}
									}
								}
							}
							// A stored "1" sends the scan to the replacement in accId2; otherwise
							// the scanned id itself is counted.
							if (accIdnext.get(str2[2]) != null && accIdnext.get(str2[2]).equals("1")) {
								showAccId(accId2);
							} else {
								showAccId(str2[2]);
							}
						}
					} else {
						playBeepSound();
						isSound = true;
						// A barcode not found locally gets its own message. A spaced code that is
						// too short or unknown to the database gets nor_sp.
						if (isBarCode) {
							showErrorDialog( getString(R.string.bar_code_san_not_support));
						} else {
							showErrorDialog(getString(R.string.nor_sp  ));
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pandian_menu_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:// 按左上角返回箭头后触发
			// The back arrow asks before closing the page.
			showExitDialog();
			break;
		case R.id.menu_next:// 按标题栏菜单项后触发
			// Both menu entries open another page with the same order object.
			Intent intent = new Intent(ComboActivity.this,
					PandianInfoActivity.class);
			intent.putExtra(Contants.INTENT_DATA, re);
			startActivity(intent);
			break;
		case R.id.menu_next1:// 按标题栏菜单项后触发
			Intent intent1 = new Intent(ComboActivity.this,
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

	public static enum ButtonView {
		OK_BTN, UPDATE_BTN,TO_DISCOMBO_BTN;
	}
/**
 * 复盘单
 * */
	public void pdian(PdDanRequest pr) {
		// Adds the order's flag and the current submitFlag, then sends the whole request as one
		// JSON form field.
		pr.setFlag(re.getFlag());
		pr.setSubmitFlag(submitFlag);
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		String gsonstr = gson.toJson(pr);
		params.put(Contants.T_ORDER, gsonstr);
		GxMoblieClient.getIntance(this).post(Contants.SUBMIT_URL, params, loginRi,
				this);
	}

	/**
	 * Reloads the order, from QUERY_URL when isFromMain and QUERY_NEXT_URL otherwise; scanOrder
	 * applies the reply.
	 */
	public void sdyanzheng() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		if(isFromMain){
			GxMoblieClient.getIntance(this).post(Contants.QUERY_URL, params, scanOrder,
					this);
		}else{
			GxMoblieClient.getIntance(this).post(Contants.QUERY_NEXT_URL, params, scanOrder,
					this);
		}
		
	}

	private void playOkBeepSound() {
		// Loop 0 plays the sound once.
		soundpool.play(paysoundid, 1, 1, 0, 0, 1);
	}

	private void playBeepSound() {
		// Loop -1 repeats until autoPause or release stops it.
		soundpool.play(soundid, 1, 1, 0, -1, 1);
	}

	public void showErrorDialog(String message) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						// After a RESULT_ERROR5 sync refusal, closing the dialog reloads the order
						// in amounts-only mode.
						if (isError) {
							sdyanzheng();
						}
					}
				}).setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// cancel() from the OK button also fires this listener, so the beep stops
						// however the dialog closes.
						isSound = false;
						soundpool.autoPause();
					}
				}).setCancelable(false).create().show();
	}

	public void showOk_finish() {
		new AlertDialog.Builder(this).setTitle("提示！").setMessage("是否对此单进行入库确认！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming posts the stock-in request; cancel closes the page instead.
						dialog.cancel();
						ok_finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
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
		// Sends only the first line's location, so it needs at least one line; an empty list
		// throws IndexOutOfBoundsException.
		params.put("position", productBeans2.get(0).getPosition());
		GxMoblieClient.getIntance(this).post(Contants.INNER_OUTER, params, ok_order, this);
	}

	/**
	 * 完成点货单后返回的结果
	 * @param title
	 * @param msg
	 */
	public void showFinishErrorDialog(String title,String msg) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						finish();
					}
				}).setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * Holds a row index for a posted smooth scroll.
	 */
	class myRunnable implements Runnable {
		private int num;

		public myRunnable(int i) {
			this.num = i;
		}

		@Override
		public void run() {
			mListView.smoothScrollToPosition(num);
		}

	}

	/**
	 * 结束此单工作回调
	 * */
	ResponseHandlerInterface finish_order = new BaseJsonHttpResponseHandler<NorResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
				NorResponse errorResponse) {
			dismissDialog();ToastUtil.showToast("网络异常------！", ComboActivity.this);

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString, NorResponse response) {

			dismissDialog();
			// A null parse result leaves the page as it is, apart from the loading dialog closing.
			if (response != null) {
				// RESULT_OK and RESULT_ERROR10 close the page. RESULT_ERROR2 asks for stock-in.
				// RESULT_ERROR5 and RESULT_ERROR6 show a blocking message whose OK closes the
				// page. Any other code only toasts.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					finish();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {
					showOk_finish();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR5)) {
					showFinishErrorDialog("提示", "实际入库数与计划数不一致,请到ERP端操作");
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR10)) {
					finish();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR6)) {
					showFinishErrorDialog("以下人员还在操作此单", response.getMessage());
				} else {
					ToastUtil.showToast("网络异常------！", ComboActivity.this);
				}
			}
		}

		@Override
		protected NorResponse parseResponse(String responseString, boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(responseString, new TypeToken<NorResponse>() {
			}.getType());
		}
	};

	// 更新点货单入库正常状态回调
	ResponseHandlerInterface scanOrder = new BaseJsonHttpResponseHandler<TorderResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
				TorderResponse errorResponse) {
			dismissDialog();ToastUtil.showToast("网络异常！", ComboActivity.this);

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString, TorderResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// After a refused sync, only expected amounts of shown rows are updated,
					// matched by item id; checked counts and rows are kept.
					if(isError){
						ArrayList<ProductBean> pb3 = response.getOrderDetail();
						int num = pb3.size();			
						for (int i = 0; i < num; i++) {
							int oldc = pb3.get(i).getOldAmount();
							Log.e("error-1", oldc + "");
							String id=pb3.get(i).getAccId();
							if(keys.get(id)!=null){
								int positon = keys.get(id);
								productBeans.get(positon).setOldAmount(oldc);
							}
						}
					}else{
						// Otherwise both lists and maps are emptied and rebuilt from the reply, so
						// the shown list restarts empty. When the two names share one list, clear
						// followed by addAll fills both.
						productBeans2.clear();
						productBeans.clear();
						productBeans2.addAll(response.getOrderDetail());
						keys2.clear();
						keys.clear();
						int num = productBeans2.size();
						ProductBean pb = new ProductBean();
						for (int i = 0; i < num; i++) {
							pb = productBeans2.get(i);
							keys2.put(pb.getAccId(), i);
						}
					}
					comboAdapter.notifyDataSetChanged();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", ComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！", ComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", ComboActivity.this);
				}
			}
									
		}

		@Override
		protected TorderResponse parseResponse(String responseString, boolean isFailure) throws Throwable {
			Log.e("-er-",responseString);
			Gson gson = new Gson();
			return gson.fromJson(responseString, new TypeToken<TorderResponse>() {
			}.getType());
		}
	};
	/**
	 * 入库确认回调
	 * */
	ResponseHandlerInterface ok_order = new BaseJsonHttpResponseHandler<NorResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
				NorResponse errorResponse) {
			dismissDialog();ToastUtil.showToast(getResources().getString(R.string.error_network), ComboActivity.this);

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString, NorResponse response) {
			dismissDialog();
			if (response != null) {
				// RESULT_OK and RESULT_ERROR4 both toast the server message and close; other codes
				// toast it and stay on the page.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					ToastUtil.showToast(response.getMessage(), ComboActivity.this);

					finish();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR4)) {
					ToastUtil.showToast(response.getMessage(), ComboActivity.this);
					finish();
				} else {
					ToastUtil.showToast(response.getMessage(), ComboActivity.this);
				}
			}
		}

		@Override
		protected NorResponse parseResponse(String responseString, boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(responseString, new TypeToken<NorResponse>() {
			}.getType());
		}
	};
	/**
	 * 结束此单工作回调
	 * */
	ResponseHandlerInterface scanOrder1 = new BaseJsonHttpResponseHandler<NorResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
				NorResponse errorResponse) {
			dismissDialog();ToastUtil.showToast("网络异常------！", ComboActivity.this);

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString, NorResponse response) {

			dismissDialog();
			if (response != null) {
				// Same code handling as finish_order.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					finish();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {
					showOk_finish();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR5)) {
					showFinishErrorDialog("提示", "实际出库数与计划数不一致,请到ERP端操作");
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR6)) {
					showFinishErrorDialog("以下人员还在操作此单", response.getMessage());
				}else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR10)) {
					finish();
				}  else {
					ToastUtil.showToast("网络异常------！", ComboActivity.this);
				}
			}
		}

		@Override
		protected NorResponse parseResponse(String responseString, boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(responseString, new TypeToken<NorResponse>() {
			}.getType());
		}
	};

	/**
	 * 复盘单同步回调
	 * */
	ResponseHandlerInterface loginRi = new BaseJsonHttpResponseHandler<LoginResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
				LoginResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常！",
					ComboActivity.this);

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString, LoginResponse response) {

			dismissDialog();
			if (response != null) {
				// RESULT_OK and RESULT_ERROR10 both renew submitFlag, clear isError and reload the
				// order.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					submitFlag = String.valueOf(System.currentTimeMillis());
					ToastUtil.showToast("同步成功，正在获取最新数据！",
							ComboActivity.this);
					isError = false;
					sdyanzheng();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", ComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！",
							ComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", ComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR5)) {
					// isError is set before the dialog, so closing it reloads in amounts-only
					// mode.
					isError = true;
					showErrorDialog(response.getMessage());
				}else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR9)) {
					ToastUtil.showToast("此单没有销售确认或者已经完结的销售单，不可进行出库!", ComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR10)) {
					ToastUtil.showToast("同步成功，正在获取最新数据！",
							ComboActivity.this);
					submitFlag = String.valueOf(System.currentTimeMillis());
					isError = false;
					sdyanzheng();
				}
			}
		}

		@Override
		protected LoginResponse parseResponse(String responseString, boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(responseString, new TypeToken<LoginResponse>() {
			}.getType());
		}
	};
	/**
	 * 入库列表
	 * */
	ResponseHandlerInterface check_inner = new BaseJsonHttpResponseHandler<HistoryResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
				HistoryResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常------！",
					ComboActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString, HistoryResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// A non-empty detail list shows the warning list first; otherwise a plain
					// confirmation appears. Both end in sdyanzheng1. Non-OK codes do nothing.
					if (response.getOrderDetail() != null && response.getOrderDetail().size() > 0) {
						showFinishInfoDialog(response.getOrderDetail());
					} else {
						showFinishDialog();
					}
				}
			} else {
				ToastUtil.showToast("网络异常------！",
						ComboActivity.this);
			}
		}

		@Override
		protected HistoryResponse parseResponse(String responseString, boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(responseString, new TypeToken<HistoryResponse>() {
			}.getType());
		}
	};
	/**
	 * 提交复盘单接口后回调
	 * */
	ResponseHandlerInterface collection_finish = new BaseJsonHttpResponseHandler<HistoryResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
							  HistoryResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常------！",ComboActivity.this);

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString, HistoryResponse response) {

			dismissDialog();
			if (response != null) {
				// RESULT_OK and RESULT_ERROR10 close the page; RESULT_ERROR2 asks for stock-in;
				// RESULT_ERROR5 and RESULT_ERROR6 block with a message; others toast.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					finish();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {
					showOk_finish();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR5)) {
					showFinishErrorDialog("提示", "实际扫描数与计划数不一致,请到ERP端操作");
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR6)) {
					showFinishErrorDialog("以下人员还在操作此单", response.getMessage());
				}else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR10)) {
					finish();
				}  else {
					ToastUtil.showToast("网络异常------！", ComboActivity.this);
				}
			}
		}

		@Override
		protected HistoryResponse parseResponse(String responseString, boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(responseString, new TypeToken<HistoryResponse>() {
			}.getType());
		}
	};
	/**
	 * 
	 * 提交点货单跳转到拆复盘回调
	 * 
	 * */
	ResponseHandlerInterface tiaozhuan = new BaseJsonHttpResponseHandler<TorderResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
				TorderResponse errorResponse) {
			dismissDialog();ToastUtil.showToast("网络异常！", ComboActivity.this);

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString, TorderResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// Opens the next stage with isFromMain false and isFlag 2, and finishes this
					// page so Back does not return to it.
					Intent intent = new Intent(ComboActivity.this, DisComboActivity.class);
					intent.putExtra(Contants.INTENT_DATA,response);
					intent.putExtra("isFromMain",false);
					intent.putExtra("isFlag",2);
					startActivity(intent);
					finish();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", ComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！",ComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", ComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR4)) {
					// The server message is shown inside the dz_error format string.
					showErrorDialog(String.format(ComboActivity.this.getString(R.string.dz_error),response.getMessage()));
				}
			}
		}

		@Override
		protected TorderResponse parseResponse(String responseString, boolean isFailure) throws Throwable {
			Log.e("---",responseString);
			Gson gson = new Gson();
			return gson.fromJson(responseString, new TypeToken<TorderResponse>() {
			}.getType());
		}
	};
	/**
	 * 提交点货单回调
	 * 
	 * */
	ResponseHandlerInterface collectionF = new BaseJsonHttpResponseHandler<TorderResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
				TorderResponse errorResponse) {
			dismissDialog();ToastUtil.showToast("网络异常！", ComboActivity.this);

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString, TorderResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// When the reply's isFromMain is 1, its detail and samount are copied into re,
					// so tiaozhuan sends the new samount; otherwise stock-in confirmation is
					// asked.
					if(response.getIsFromMain()==1){
						re.setOrderDetail(response.getOrderDetail());
						re.setSamount(response.getSamount());
						yanzPDA();
					}else{
						showOk_finish();
					}
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", ComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！",ComboActivity.this);
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", ComboActivity.this);
				}else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR11)) {
					ToastUtil.showToast(response.getMessage(), ComboActivity.this);
				}
			}
		}
		// If any line has a nonzero expected amount, those lines are listed for confirmation
		// before moving on; otherwise it moves on directly. An empty detail does nothing.
		private void yanzPDA() {
			if(re.getOrderDetail().size()>0){
				ArrayList<ProductBean> upPb=new ArrayList<ProductBean>();
				ArrayList<ProductBean> oldPb=new ArrayList<ProductBean>();
				int size=re.getOrderDetail().size();
				for(int i=0;i<size;i++){
					ProductBean pn=re.getOrderDetail().get(i);
					if(pn.getOldAmount()!=0){
						oldPb.add(pn);
					}
				}
				if(oldPb.size()>0){
					showCOMBODialog(upPb,oldPb);
				}else{
					tiaozhuan(re.getOrderId(),re.getUserId());
				}
			}
		}
		@Override
		protected TorderResponse parseResponse(String responseString, boolean isFailure) throws Throwable {
			Log.e("-er-",responseString);
			Gson gson = new Gson();
			return gson.fromJson(responseString, new TypeToken<TorderResponse>() {
			}.getType());
		}
	};
}
