/*
 * Runs the receiving screen for one order. The order arrives in the starting intent. Each scanner
 * broadcast is matched against the order's lines and raises that line's counted amount. Counted
 * lines are synced to the server, which answers by requerying the order. Scans reach the activity
 * through a receiver that is registered on resume and removed on pause or while the sync question
 * is open. Confirming the receipt first runs a server check, then sends a finish or confirm
 * request whose answer may close the screen.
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
import com.neusoft.kz.adapter.DialogFinishAdapter;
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

import org.apache.http.Header;

public class PhRukuActivity extends MainViewActivity {
	private ListView mlist;
	private EditText mScan;
	private Button mUpdate;
	private ScanManager mScanManager;
	private TextView mSum;
	/**
	 * The order passed in by the starting activity; its orderId and userId go into every request,
	 * and its flag and isCheckAccPp shape submits and scan checks.
	 */
	private TorderResponse re;
	/**
	 * Timestamp string sent with the submit, finish and confirm requests; it is renewed only after
	 * the server accepts a sync (RESULT_OK or RESULT_ERROR10), so a repeated post of the same sync
	 * carries the same value.
	 */
	private String submitFlag;
	private Button mFiBtn;
	private SoundPool soundpool = null;
	private int soundid;
	private int paysoundid;
	private Vibrator vibrator;
	private ChukuAdapter  pdAdapter;
	/**
	 * accId to row in pbs, for lines already shown; it is the same map as keys2 when pbs shares
	 * pbs2.
	 */
	private HashMap<String, Integer> keys;
	/**
	 * accId to index in pbs2, covering every line of the order; rebuilt whenever pbs2 is reloaded.
	 */
	private HashMap<String, Integer> keys2;
	/**
	 * Every line of the order; scans raise checkAmount on these bean objects.
	 */
	private ArrayList<ProductBean> pbs2;
	/**
	 * Lines shown in the list and counted by mSum; grows as new accIds are scanned unless it is
	 * the same list as pbs2.
	 */
	private ArrayList<ProductBean> pbs;
	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_puruku_view);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.ruku);
		// A fresh value for each opening of the screen, set before any sync can be posted.
		submitFlag= String.valueOf(System.currentTimeMillis());
		// initData must run first: initView hands the adapter built there to the list.
		initData();
		initView();
	}
	/**
	 * 数据初始化
	 */
	private void initData() {
		re=(TorderResponse)getIntent().getSerializableExtra(Contants.INTENT_DATA);
		pbs2=re.getOrderDetail();
		pbs=new ArrayList<ProductBean>();
		keys=new HashMap<String, Integer>(2048);
		keys2=new HashMap<String, Integer>(2048);
		int num=pbs2.size();
		 // Indexes every order line by accId; a duplicate accId keeps the later index.
		 for (int i=0;i<num;i++) {
			 ProductBean pb=pbs2.get(i);
			 keys2.put(pb.getAccId(), i);
		 }
		 // With 1607 listed in hideControls, the shown list and its map are the full-order objects
		 // themselves, so every line appears at once and scans never append; otherwise the list
		 // starts empty and fills as lines are scanned.
		 if (hideControls!=null&&hideControls.contains(1607)) {
			 pbs=pbs2;
			 keys=keys2;
		 }
		 pdAdapter=new ChukuAdapter(this, pbs);
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		mScan=(EditText)findViewById(R.id.scan_);
		mlist=(ListView)findViewById(R.id.addView);
		mUpdate=(Button)findViewById(R.id.update_);
		mSum=(TextView)findViewById(R.id.s_num);
		mUpdate.setOnClickListener(this);
		mFiBtn=(Button)findViewById(R.id.ok_);
		mFiBtn.setOnClickListener(this);
		mlist.setAdapter(pdAdapter);
		// Starts at 0, or at the number of order lines when pbs shares pbs2.
		mSum.setText(""+pbs.size());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pandian_menu_item, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not handled here go to the superclass, and its result is returned.
		boolean handled=true;
		switch (item.getItemId()) {
	        case android.R.id.home:
	        	showExitDialog();
	        	break;
	        // Both next items hand the same order object to the next screen.
	        case R.id.menu_next:
	        	Intent intent=new Intent(this,PandianInfoActivity.class);
	        	intent.putExtra(Contants.INTENT_DATA, re);
	        	startActivity(intent);
	        	break;
	        case R.id.menu_next1:
	        	Intent intent1=new Intent(this,HistoryListActivity.class);
	        	intent1.putExtra(Contants.INTENT_DATA, re);
	        	startActivity(intent1);
	        	break;
	        	default:
	        		handled=super.onOptionsItemSelected(item);
	        		break;
       }
		return handled;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Confirmation starts with a server-side check; the dialogs chained from its answer decide
		// which request follows.
		case R.id.ok_://入库确认
			checkInnerOuterAmount();
			break;
		case R.id.update_://同步
			mScan.requestFocus();
			pdAdapter.notifyDataSetChanged();
			ArrayList<ProductBean> upPb;
			if (pbs.size()>0) {
				int pos=-1;
				int num=pbs.size();
				boolean isfalg=false;
				// Stops at the first line whose count exceeds its planned amount; e.g. checkAmount
				// 5 with oldAmount 4 blocks the whole sync and marks that row.
				for (int i=0;i<num;i++) {
					ProductBean pn=pbs.get(i);
					if (pn.getCheckAmount()>pn.getOldAmount()) {
						ToastUtil.showToast("拣货码为："+pn.getOrderNum()+"实际数量超出应入数量！", PhRukuActivity.this);
						isfalg=true;
						pos=i;
						break;
					}
				}
				if (isfalg) {
					pdAdapter.setPostion(pos);
					pdAdapter.setFlag(true);
					pdAdapter.notifyDataSetInvalidated();
					// Posted to the list so the scroll runs after the invalidated list is laid out
					// again.
					mlist.post(new myRunnable(pos));
				}else {
					upPb=new ArrayList<ProductBean>();
					int size2=pbs.size();
					// Only lines with a nonzero count are sent; when every count is zero nothing
					// is posted. An empty pbs makes the button do nothing beyond refocusing and
					// refreshing.
					for (int i=0;i<size2;i++) {
						ProductBean pn=pbs.get(i);
						if (pn.getCheckAmount()!=0) {
							upPb.add(pn);
						}
					}
					if (upPb.size()==0) {
						ToastUtil.showToast("没有需要同步的数据", PhRukuActivity.this);
					}else {
						showOKDialog(upPb);
					}
				}
			}
			break;

		default:
			break;
		}
	}
	/**
	    * 定位ListView的某个Item
	    *
	    */
	   class  myRunnable implements Runnable{
		   private int num;
		   public  myRunnable(int i){
			   num=i;
		   }
		public void run() {
	        mlist.smoothScrollToPosition(num);
		}
	}
	/**
	 * Holds the scan receiver off while the question is open, so scans cannot change counts behind
	 * it. Both buttons call cancel, which fires the cancel listener that clears okDialogShow and
	 * registers a fresh receiver; setCancelable(false) only blocks the back key and outside
	 * touches.
	 */
	public void showOKDialog(final ArrayList<ProductBean> upPb){
		unregisterReceiver(mReciver);
		okDialogShow=true;
		new AlertDialog.Builder(PhRukuActivity.this)
		.setTitle("同步确认！")
		.setMessage("是否同步数据？")
		.setPositiveButton("同步", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				// upPb holds the same bean objects as pbs, so the counts sent are the ones on
				// screen.
				PdDanRequest pr=new PdDanRequest();
				pr.setOrderId(re.getOrderId());
				pr.setOrderDetail(upPb);
				pr.setUserId(re.getUserId());
				pdian(pr);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		})
		.setCancelable(false)
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				okDialogShow=false;
				regeditBrocast();
			}
		})
		.create().show();
	}
	/**
	 * True while a scan error dialog is up; scans then only replay the beep and are otherwise
	 * ignored. Cleared by that dialog's cancel listener.
	 */
	private boolean isSound=false;
	/**
	 * True after a submit answered with RESULT_ERROR5; the next requery then refreshes planned
	 * amounts instead of reloading the order.
	 */
	private boolean isError=false;
	/**
	 * True while the sync question holds the scan receiver off; onPause and onResume then leave
	 * the receiver to that dialog.
	 */
	private boolean okDialogShow=false;
	/**
	 * 错误提示对话框
	 * @param message
	 */
	public void showErrorDialog(String message) {	
		// Confirm cancels the dialog, whose cancel listener stops the looping error beep and lets
		// scans through again; after a RESULT_ERROR5 submit it also requeries the order.
		new AlertDialog.Builder(PhRukuActivity.this)
		.setTitle("提示")
		.setMessage(message)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				if (isError) {
					sdyanzheng();
				}
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isSound=false;
				soundpool.autoPause();
			}
		})
		.setCancelable(false)
		.create().show();
	}
	/**
	 * The scanner, receiver and sounds are set up on every resume because onPause stops decoding
	 * and unregisters the receiver (unless the sync question holds it off) and releases the sounds.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initScan();
		if (!okDialogShow) {
			regeditBrocast();
		}
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		// A new pool on each resume, since onPause releases the previous one and its sound ids
		// with it.
		soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100); // int maxStreams,
		soundid = soundpool.load(this, R.raw.beep, 1);
		paysoundid=soundpool.load("/etc/Scan_new.ogg", 1);
	}
	/**
	 * 扫描初始化
	 */
	private void initScan() {
		// A new scanner handle on each resume; the numeric settings are passed to it as given.
		mScanManager = new ScanManager();
		mScanManager.openScanner();
		mScanManager.switchOutputMode(0);
		mScanManager.setOutputParameter(3, 0);
		mScanManager.setPropertyInts(new int[]{1282}, new int[]{1});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mScanManager != null) {
			mScanManager.stopDecode();
		}
		// The sync question already unregistered the receiver, and unregistering a receiver that
		// is not registered throws.
		if (!okDialogShow) {
			unregisterReceiver(mReciver);
		}
		soundpool.release();
	}
	private MyBroadcastReciver mReciver;
	/**
	 * Each call creates a new receiver and overwrites mReciver, so the previous one must already
	 * be unregistered or it can no longer be removed.
	 */
	private void regeditBrocast(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.BRACOD_CONTEXT);
		mReciver = new MyBroadcastReciver();
		registerReceiver(mReciver, intentFilter);
	}
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Contants.BRACOD_CONTEXT)) {
				// One 150 ms vibration with no delay; repeat index -1 means it does not repeat.
				long[] pattern = {0, 150};
				vibrator.vibrate(pattern,-1);
				mScan.setText("");
				if (isSound) {
					playBeepSound();
				} else {
					byte[] barocode = intent.getByteArrayExtra("barocode");
					int barocodelen = intent.getIntExtra("length", 0);
					// Only the first length bytes are decoded, in the platform default charset; a
					// missing length extra gives an empty string.
					String scantxt = new String(barocode, 0, barocodelen);
					// A space-separated payload is read as name, brand, accId, orderNum; e.g. "N B
					// 1001 X9" puts accId 1001 in parts[2].
					String[] parts=scantxt.split(" ");
					ProductBean pd = new ProductBean();
					boolean isBarCode = false;
					boolean isBarCodeOk = false;
					// A payload without spaces is treated as a barcode and looked up in the local
					// database; a hit rebuilds parts in the same four-field order.
					if(!scantxt.contains(" ")){
						isBarCode = true;
						ProductBean productBean = DBUtil.getInstance(PhRukuActivity.this).getAccInfoByBarCode(scantxt, 1);
						if (productBean != null) {
							isBarCodeOk = true;
							parts=new String[4];
							parts[0] = productBean.getAccName();
							parts[1] = productBean.getAccPp();
							parts[2] = productBean.getAccId();
							parts[3] = productBean.getOrderNum();
						}
					}
					// Space-separated codes need more than three fields and a known accId in
					// parts[2]. Only barcodes that the lookup resolved skip this check.
					if ((isBarCodeOk) || ((parts.length > 3) && DBUtil.getInstance(PhRukuActivity.this).queryId(parts[2]))) {						
						pd.setAccId(parts[2]);
						pd.setOrderNum(parts[3]);
						pd.setCheckAmount(1);
						pd.setAccName(parts[0]);
						pd.setAccPp(parts[1]);
						boolean isflag=true;
						int pos=-1;
						// Only accIds present in the order are counted. pos is the row in the
						// shown list; it falls back to the pbs2 index until the line is appended
						// below.
						if (keys2.get(parts[2])!=null) {
							int i=keys2.get(parts[2]);
							if (keys.get(parts[2])!=null) {
								pos=keys.get(parts[2]);
							} else {
								pos = keys2.get(parts[2]);
							}
							ProductBean pn=pbs2.get(i);
							// Limit check: with oldAmount 3 and checkAmount already 3, size 4 is
							// rejected and the count stays 3.
							int size=pn.getCheckAmount()+1;
							if (size>pn.getOldAmount()) {
								playBeepSound();
								isSound=true;
								showErrorDialog("拣货码为："+pn.getOrderNum()+"实际数量超出应出数量！");
								return;
							}
							// When the order requires a brand check, the payload's brand must
							// equal one of the line's comma-separated brands; e.g. "B" passes
							// against "A,B".
							if (re.isCheckAccPp()) {
								if(parts[1]==null||"".equals(parts[1])){
									showErrorDialog("二维码中不存在恒通编码为："+pn.getAccId()+"的品牌信息！");
									return;
								}
								String[] accPpArr=pn.getAccPp().split(",");
								boolean accPpOk=false;
								for (String s:accPpArr){
									if(parts[1].equals(s)){
										accPpOk=true;
										break;
									}
								}
								if(!accPpOk){
									showErrorDialog("恒通编码为："+pn.getAccId()+"的品牌与二维码中的品牌不一致！");
									return;
								}
							}

							// The count is written only after every check passes, so a rejected
							// scan changes nothing.
							pn.setCheckAmount(size);
							isflag=false;
						}
						// isflag stays true only when the accId is not a line of this order.
						if (isflag) {
							playBeepSound();
							showErrorDialog(String.format(getString(R.string.not_sp),pd.getOrderNum(),pd.getAccName()));
							isSound=true;
						} else {
							// First scan of a line not yet shown: the order's own bean is appended
							// and its row recorded, so later scans hit the same object. This is
							// skipped when pbs shares pbs2, since keys then already holds every
							// accId.
							if (keys.get(parts[2])==null) {
								pbs.add(pbs2.get(keys2.get(parts[2])));
								pos=pbs.size()-1;
								keys.put(parts[2],pos);
							}
							playOkBeepSound();
							mSum.setText(""+pbs.size());
							pdAdapter.setPostion(pos);
							pdAdapter.notifyDataSetChanged();
							mlist.post(new myRunnable(pos));
						}
					} else {
						playBeepSound();
						isSound=true;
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=true;
		// Back is consumed and routed to the same exit question as the home button.
		if((event.getAction() == KeyEvent.ACTION_DOWN)&&(event.getKeyCode()==KeyEvent.KEYCODE_BACK)){
			showExitDialog();
		}else{
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	/**
	 * 返回提示对话框
	 */
	public void showExitDialog() {
			new AlertDialog.Builder(PhRukuActivity.this)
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
			})
			.create().show();
	}
	// 扫描成功的声音提示
		private void playOkBeepSound() {
			// Plays once (loop 0).
			soundpool.play(paysoundid, 1, 1, 0, 0, 1);// int soundID, float leftVolume,float
														// rightVolume, int
														// priority, int loop,
														// float rate
		}
	// 有错误的声音提示（循环播放）
		private void playBeepSound() {
			// Loop -1 repeats until the pool is paused, which the error dialog's cancel listener
			// does.
			soundpool.play(soundid, 1, 1, 0, -1, 1);// int soundID, float leftVolume,float
													// rightVolume, int priority,
													// int loop, float rate
		}
	/**
	 * Handles the sync submit. RESULT_OK and RESULT_ERROR10 both renew submitFlag and reload the
	 * order. RESULT_ERROR5 shows the server message and, on confirm, refreshes only planned
	 * amounts. Other listed codes only toast, and unlisted codes show nothing beyond
	 * dismissDialog.
	 */
	ResponseHandlerInterface  loginRi=new BaseJsonHttpResponseHandler<LoginResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				LoginResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", PhRukuActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, LoginResponse response) {
			dismissDialog();
			if (response!=null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					submitFlag= String.valueOf(System.currentTimeMillis());
					ToastUtil.showToast("同步成功，正在获取最新数据！", PhRukuActivity.this);
					isError=false;
					sdyanzheng();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", PhRukuActivity.this);
				}else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！", PhRukuActivity.this);
				}else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", PhRukuActivity.this);
				}else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR5)) {
					isError=true;
					showErrorDialog(response.getMessage());
				}else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR14)) {
					ToastUtil.showToast("此单已经完结的铺货退回单，不可进行入库!", PhRukuActivity.this);
				}else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR10)) {
					ToastUtil.showToast("同步成功，正在获取最新数据！", PhRukuActivity.this);
					submitFlag= String.valueOf(System.currentTimeMillis());
					isError=false;
					sdyanzheng();
				}
			}
		}

		@Override
		protected LoginResponse parseResponse(String responseString,
				boolean isFailure) throws Throwable {
			Gson gson=new Gson();
			return gson.fromJson(responseString, new TypeToken<LoginResponse>(){}.getType());
		}
	};
	/**
	 * 上传数据
	 * @param pr
	 */
	public void pdian(PdDanRequest pr) {
		// The order's flag and the current submitFlag are added here, so every submit carries
		// them; the whole request goes as one JSON string under T_ORDER.
		pr.setFlag(re.getFlag());
		pr.setSubmitFlag(submitFlag);
		RequestParams params=new RequestParams();
		Gson gson=new Gson();
		String gsonstr=gson.toJson(pr);
		Log.e("up",gsonstr);
		params.put(Contants.T_ORDER,gsonstr);
		GxMoblieClient.getIntance(this).post(Contants.SUBMIT_URL,params,loginRi,this);
	}
	ResponseHandlerInterface scanOrder=new BaseJsonHttpResponseHandler<TorderResponse>() {
		@Override
		public void onStart() {
			onLoading("");
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				TorderResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", PhRukuActivity.this);
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, TorderResponse response) {
			dismissDialog();
			if (response!=null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// After a RESULT_ERROR5 submit only oldAmount is refreshed, and only for lines
					// already shown; counts and rows stay.
					if (isError) {
						ArrayList<ProductBean> pb3=response.getOrderDetail();
						int num=pb3.size();
						for (int i=0;i<num;i++) {
							int oldc=pb3.get(i).getOldAmount();
							Log.e("error-1", ""+oldc);
							String id=pb3.get(i).getAccId();
							if (keys.get(id)!=null) {
								int positon=keys.get(id);
								pbs.get(positon).setOldAmount(oldc);
							}
						}
					} else {
						// Otherwise the order is reloaded: both lists are emptied and refilled in
						// place and both maps rebuilt, so counts become whatever the server
						// returns. When pbs shares pbs2 the refill restores every row; otherwise
						// the shown list stays empty and mSum shows 0.
						pbs2.clear();
						pbs.clear();
						pbs2.addAll(response.getOrderDetail());
						keys2.clear();
						keys.clear();
						int num=pbs2.size();
						 for (int i=0;i<num;i++) {
							 ProductBean pb=pbs2.get(i);
							 keys2.put(pb.getAccId(), i);
						 }
						mSum.setText(""+pbs.size());
					}
					pdAdapter.notifyDataSetChanged();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", PhRukuActivity.this);
				}else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！", PhRukuActivity.this);
				}else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", PhRukuActivity.this);
				}
			}
		}
		@Override
		protected TorderResponse parseResponse(String responseString,
				boolean isFailure) throws Throwable {
			Log.e("-er-",responseString);
			Gson gson=new Gson();
			return gson.fromJson(responseString, new TypeToken<TorderResponse>(){}.getType());
		}
		
	};
	/**
	 * 查询最新数据
	 */
	public void sdyanzheng() {
		// Sends only the order and user ids; the handler picks a full reload or an amount refresh
		// from isError.
		RequestParams params=new RequestParams();
		params.put(Contants.ORDERID,re.getOrderId());
		params.put(Contants.USERID,re.getUserId());
		GxMoblieClient.getIntance(this).post(Contants.QUERY_URL,params,scanOrder,this);
	}
	/**
	 * Both answers send a finish request, differing only in finishFlag: "0" on confirm, "1" on
	 * cancel.
	 */
	public void showFinishDialog() {
		new AlertDialog.Builder(PhRukuActivity.this)
		.setTitle("提示！")
		.setMessage("是否进行入库确认！")
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				sdyanzheng1("0");
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				sdyanzheng1("1");
			}
		})
		.create().show();
}
	/**
	 * 提交完结
	 * @param finishFlag
	 */
	public void sdyanzheng1(String finishFlag) {
		// Carries the current submitFlag with the order and user ids; the answer goes to
		// scanOrder1.
		RequestParams params=new RequestParams();
		params.put(Contants.ORDERID,re.getOrderId());
		params.put(Contants.USERID,re.getUserId());
		params.put(Contants.SUBMITFLAG,submitFlag);
		params.put(Contants.FINISHFLAG,finishFlag);
		GxMoblieClient.getIntance(this).post(Contants.UPDATE_DONE_URL,params,scanOrder1,this);
	}
	/**
	 * Confirm runs ok_finish; cancel closes the screen without any request.
	 */
	public void showOk_finish(){
		new AlertDialog.Builder(PhRukuActivity.this)
		.setTitle("提示！")
		.setMessage("是否对此单进行入库确认！")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				ok_finish();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finish();
			}
		})
		.create().show();
	}

	/**
	 * Handles the finish request. Success closes the screen. RESULT_ERROR5, 6, 7 and 10 show a
	 * dialog whose confirm also closes it. RESULT_ERROR2 leaves the screen as is, and any other
	 * code shows a network toast.
	 */
	ResponseHandlerInterface scanOrder1=new BaseJsonHttpResponseHandler<NorResponse>() {
		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				NorResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常------！", PhRukuActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, NorResponse response) {
			dismissDialog();
			if (response!=null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					ToastUtil.showToast("操作成功！", PhRukuActivity.this);
					finish();
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {
					// 此状态不做处理
				}else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR5)) {
					showFinishErrorDialog("提示","实际入库数与计划数不一致,请到ERP端操作");
				}else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR6)) {
					showFinishErrorDialog("以下人员还在操作此单",response.getMessage());
				}else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR7)) {
					showFinishErrorDialog("提示","实际入库数与计划数不一致");
				}else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR10)) {
					showFinishErrorDialog("提示",response.getMessage());
				}else {
					ToastUtil.showToast("网络异常------！", PhRukuActivity.this);
				}
			}
		}

		@Override
		protected NorResponse parseResponse(String responseString,
				boolean isFailure) throws Throwable {
			Gson gson=new Gson();
			return gson.fromJson(responseString, new TypeToken<NorResponse>(){}.getType());
		}
	};
	/**
	 * 确认入库
	 */
	public void ok_finish() {
		// Confirm request with order, user and submitFlag; its answer goes to ok_order.
		RequestParams params=new RequestParams();
		params.put(Contants.ORDERID,re.getOrderId());
		params.put(Contants.USERID,re.getUserId());
		params.put(Contants.SUBMITFLAG,submitFlag);
		GxMoblieClient.getIntance(this).post(Contants.INNER_OUTER,params,ok_order,this);
	}
	/**
	 * RESULT_OK and RESULT_ERROR4 show the server message and close the screen; other codes show
	 * the message and stay.
	 */
	ResponseHandlerInterface ok_order=new BaseJsonHttpResponseHandler<NorResponse>() {
		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				NorResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast(getResources().getString(R.string.error_network), PhRukuActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, NorResponse response) {
			dismissDialog();
			if (response!=null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					ToastUtil.showToast(response.getMessage(), PhRukuActivity.this);
					finish();
				}else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR4)){
					ToastUtil.showToast(response.getMessage(), PhRukuActivity.this);
					finish();
				}else {
					ToastUtil.showToast(response.getMessage(), PhRukuActivity.this);
				}
			}
		}

		@Override
		protected NorResponse parseResponse(String responseString,
				boolean isFailure) throws Throwable {
			Gson gson=new Gson();
			return gson.fromJson(responseString, new TypeToken<NorResponse>(){}.getType());
		}
	};
	/**
	 * 添加完结后提示框
	 * @param title
	 * @param strMessage
	 */
	public void showFinishErrorDialog(String title,String strMessage) {
		// Not cancelable, so the only way out is confirm, which closes the activity; the cancel
		// listener does nothing.
		new AlertDialog.Builder(PhRukuActivity.this)
		.setTitle(title)
		.setMessage(strMessage)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				finish();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {

			}
		})
		.setCancelable(false)
		.create()
		.show();
	}
/**入库确认前检查*/
	private void checkInnerOuterAmount(){
		// Pre-confirm check with order and user ids; its answer goes to check_inner.
		RequestParams params=new RequestParams();
		params.put(Contants.ORDERID,re.getOrderId());
		params.put(Contants.USERID,re.getUserId());
		GxMoblieClient.getIntance(this).post(Contants.CHECK_INNER,params,check_inner,this);
	}
	ResponseHandlerInterface check_inner=new BaseJsonHttpResponseHandler<HistoryResponse>() {
		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				HistoryResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast(getResources().getString(R.string.error_network), PhRukuActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, HistoryResponse response) {
			dismissDialog();
			if (response!=null) {
				// A nonempty detail list is shown as a warning before finishing; an empty or
				// missing one goes straight to the finish question. Non-OK codes show nothing.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					if (response.getOrderDetail()!=null&&response.getOrderDetail().size()>0) {
						showFinishInfoDialog(response.getOrderDetail());
					} else {
						showFinishDialog();
					}
				}
			}
		}

		@Override
		protected HistoryResponse parseResponse(String responseString,
				boolean isFailure) throws Throwable {
			Gson gson=new Gson();
			return gson.fromJson(responseString, new TypeToken<HistoryResponse>(){}.getType());
		}
	};
	/**
	 * The parameter hides the pbs field; these are the lines the check returned, not the shown
	 * ones. Confirm sends finishFlag "1"; cancel only closes the dialog.
	 */
	public void showFinishInfoDialog(ArrayList<ProductBean> pbs) {
	View view =getLayoutInflater().inflate(R.layout.dialog_view_item,null);
	ListView mlistview=(ListView)view.findViewById(R.id.addView);
	DialogFinishAdapter adapter=new DialogFinishAdapter(this, pbs);
	mlistview.setAdapter(adapter);
	new AlertDialog.Builder(PhRukuActivity.this)
	.setTitle("警告！")
	.setView(view)
	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.cancel();
			sdyanzheng1("1");
		}
	})
	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	})
	.setCancelable(false)
	.create().show();
}
}
