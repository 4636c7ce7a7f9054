/*
 * Lets the user type or scan an order number and opens the screen that matches the order. A
 * scanner broadcast fills the input field and gives a vibration and a beep. The OK button then
 * takes one of two paths. An order that starts with "A" goes to a single stock-detail request. Any
 * other order runs a chain: a version check (update, updateRi), then a paged sync of account data
 * into the local database (updateData, updateDataRi, handler), then the order lookup
 * (scan_OrderId, scanOrder), which opens an activity chosen by the order's flag. A failure in the
 * check or the sync still falls through to the lookup, and orderId and requestKey are shared by
 * every step.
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
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.neusoft.kz.MainViewActivity;
import com.neusoft.kz.R;
import com.neusoft.kz.activity.aliactivity.ACheckInfoActivity;
import com.neusoft.kz.bean.AConfirmOrderBean;
import com.neusoft.kz.db.DBUtil;
import com.neusoft.kz.net.GxMoblieClient;
import com.neusoft.kz.response.ApkVersion;
import com.neusoft.kz.response.ConfirmOrderResponse;
import com.neusoft.kz.response.PrepareScanOrderDetailResponse;
import com.neusoft.kz.response.UpdateDateResponse;
import com.neusoft.kz.service.UpdateService;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.DataManager;
import com.neusoft.kz.utils.HttpUtils;
import com.neusoft.kz.utils.LogUtils;
import com.neusoft.kz.utils.SharedPreferencesUtil;
import com.neusoft.kz.utils.ToastUtil;
import com.neusoft.kz.utils.Utils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the inherited onLoading, dismissDialog, showToast and printLogIntoFile for its dialogs,
 * messages and logging. onClick is reached because initView registers this activity as the
 * button's click listener.
 */
public class MainHomeActivity extends MainViewActivity {

	/**
	 * The order the current chain works on. onClick sets it from the input, and rukuOrder replaces
	 * it with the id of the order the server creates, before the lookup runs again.
	 */
	private String orderId;
	public static final String TAG = "MainHomeActivity";
	private MyBroadcastReciver mReciver;
	private ScanManager mScanManager;
	private Vibrator vibrator;
	private EditText mInput;
	private Button mOk;

	/**
	 * Built once per OK press in update() and sent with updateData and scan_OrderId. All requests
	 * and log lines of one press therefore carry the same key, which is only rebuilt on the next
	 * press.
	 */
	private String requestKey;

	/**
	 * Replaced by the parsed server reply in submitData before it is passed to ACheckInfoActivity.
	 */
	public AConfirmOrderBean mAConfirmOrderBean = new AConfirmOrderBean();

	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main_view);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.scan_);

		// The scanner object is made once per activity instance. onPause only stops decoding and
		// never drops it, so the settings here hold across pause and resume.
		mScanManager = new ScanManager();
		mScanManager.switchOutputMode(0);
		mScanManager.setOutputParameter(3, 0);
		mScanManager.setPropertyInts(new int[] { 0x502 }, new int[] { 1 });

		initView();

	}

	private void initView() {
		mInput = (EditText) findViewById(R.id.input);
		mOk = (Button) findViewById(R.id.ok_);
		mOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_:
			String input = mInput.getText().toString().trim();
			// An empty or blank entry does nothing. This check also keeps substring(0, 1) below
			// from failing on an empty string.
			if (input.length() > 0) {
				// The loading dialog stays up until a response handler further along the chain
				// calls dismissDialog.
				onLoading("");
				orderId = input;
				// Only the first character is tested, and the test is case-sensitive. For example,
				// "A1024" goes to submitData, while "a1024" or "B1024" start the update chain.
				if (orderId.substring(0, 1).contains("A")) {
					submitData(orderId);
				} else {
					update();
				}
			}
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void checkAndPrepareScanOrderDetail() {
		RequestParams params = new RequestParams();
		params.put(Contants.VERSION_ID, Utils.getSoftwareVersion(this));
		String time = SharedPreferencesUtil.getInstance(this).getStringValue(
				Contants.UPDATE_TIME);
		params.put(Contants.UPDATE_TIME, time);
		params.put(Contants.ORDERID, orderId);
		params.put(Contants.USERID, DataManager.getIntance(this).getUserId());
		printLogIntoFile("Begin ThreeInOne:" + "params=" + params.toString()
				+ ";" + "currentTime=" + System.currentTimeMillis());
		GxMoblieClient.getIntance(this).post(
				Contants.CHECKVERSION_NEWACCINFO_GETORDERDETAIL, params,
				checkAndPrepareScanOrderDetailRi, this);

	}

	/**
	 * Asks the server to make a new order from the current one. It is reached only from the
	 * confirm button of the dialog that showErrorDialog shows with isflag set to true.
	 */
	private void d_ruku() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, orderId);
		params.put(Contants.USERID, DataManager.getIntance(this).getUserId());
		GxMoblieClient.getIntance(this).post(Contants.ADD_PRE, params, rukuOrder, this);
	}

    /** The last update time of the batch being stored; it is kept once the batch is stored. */
    private String batchTime;

/**
 * Created on the thread that builds the activity, so messages run on that thread.
 * DBUtil.inserttable receives this handler. With what 0, the batch time is saved and the next
 * batch is requested, which repeats until the server returns an empty list. For example, two
 * batches lead to insert, 0, updateData, insert, 0, updateData, an empty list, and then
 * scan_OrderId.
 */
private Handler handler=new Handler(){  
        
        public void handleMessage(Message msg) {  
        switch(msg.what){  
            case 0:  
                // The time must be stored before updateData reads UPDATE_TIME. Otherwise the next
                // request would ask for the same batch again and the loop would not move forward.
                SharedPreferencesUtil.getInstance(MainHomeActivity.this).putValue(Contants.UPDATE_TIME, batchTime);
                updateData();  
                break;  
            case 1:
                // The batch was not stored: the order goes on as after a failed sync.
                scan_OrderId();
                break;
            }  
            super.handleMessage(msg);  
        }  
    };  
  
    private SoundPool soundpool = null;  
    /** 扫描提示音 */  
    private int paysoundid;
    
    
    @SuppressWarnings("deprecation")
    @Override  
    protected void onResume() {  
        super.onResume();  
        regeditBrocast();  
         vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);  
          
        printLogIntoFile("MainHomeActivity load soundPool");
        // One stream at a time on the notification stream. The sound id that load returns is kept
        // in paysoundid for playOkBeepSound.
        soundpool = new SoundPool(1,AudioManager.STREAM_NOTIFICATION,100);  
      paysoundid= soundpool.load("/etc/Scan_new.ogg", 1);  
    }  
  
    private void regeditBrocast() {  
        IntentFilter intentFilter=new IntentFilter();  
        // Only this scanner broadcast action is received, and only while the activity is resumed.
        intentFilter.addAction("urovo.rcv.message");  
        mReciver=new MyBroadcastReciver();  
        registerReceiver(mReciver, intentFilter);  
    }  
  
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled;
        switch (item.getItemId()) {  
        case android.R.id.home:  
            finish();
            handled=true;  
            break;   
        default:  
            handled=super.onOptionsItemSelected(item);  
        }
        return handled;  
    }
    
    @SuppressWarnings("deprecation")
	public void scan_OrderId(){
		RequestParams params=new RequestParams();
		params.put(Contants.ORDERID, orderId);
		params.put(Contants.USERID,DataManager.getIntance(this).getUserId());
		params.put(Contants.REQUEST_KEY, requestKey);
		GxMoblieClient.getIntance(this).post(Contants.CONFIRM_URL, params, scanOrder, this);
	
    }
  
    @Override  
    protected void onPause() {  
        // Stopping decode here keeps the scanner from reading while the screen is not in front.
        super.onPause();  
        if (mScanManager != null) {  
            mScanManager.stopDecode();  
        }  
        // Must match the registration in onResume. Android throws if a receiver that is not
        // registered gets unregistered.
        unregisterReceiver(mReciver);  
        // onResume makes a new one.
        if (soundpool != null) {
            soundpool.release();
        }
    }  
  
    /** 
     * 播放提示 声音 
     */  
    private void playOkBeepSound() {  
        // Plays once at full left and right volume, with no loop and at normal rate. It uses the
        // pool and id loaded in onResume.
        soundpool.play(paysoundid, 1, 1, 0, 0, 1);  
    }  
    
	/**
	 * Turns each scanner broadcast into text in the input field. It does not press OK, so the user
	 * still starts the lookup.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{  
        
        @Override  
        public void onReceive(Context context, Intent intent) {  
             String action = intent.getAction();
            printLogIntoFile("MainHomeActivity want to play sound");
            if (action.equals("urovo.rcv.message")) {  
                // Zero delay, then 150 ms of vibration. The repeat index -1 means the pattern
                // plays once.
                long[] pattern = {0,150}; 
                vibrator.vibrate(pattern, -1);  
                printLogIntoFile("play sound");
                playOkBeepSound();  
                  
                byte[] barocode = intent.getByteArrayExtra("barocode");  
                int barocodelen = intent.getIntExtra("length", 0);  
                // Only the first "length" bytes are decoded, with the platform's default charset.
                // If "length" is absent, it defaults to 0 and the field becomes empty.
                String barcodeStr = new String(barocode, 0, barocodelen);  
                mInput.setText(barcodeStr);
            }  
        }  
    }  

	/**
	 * Parses the bundled reply and handles its three parts in order: a new version stops
	 * everything, otherwise the new records are stored, and then the order is dispatched as in
	 * scanOrder.
	 */
	private ResponseHandlerInterface checkAndPrepareScanOrderDetailRi = new BaseJsonHttpResponseHandler<PrepareScanOrderDetailResponse>() {

		@Override
		protected PrepareScanOrderDetailResponse parseResponse(
				String rawJsonData, boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawJsonData,
					new TypeToken<PrepareScanOrderDetailResponse>() {
					}.getType());
		}

		@Override
		public void onSuccess(
				int statusCode,
				Header[] headers,
				String rawJsonResponse,
				PrepareScanOrderDetailResponse prepareScanOrderDetailResponse) {
			printLogIntoFile("End ThreeInOne OK:currentTime="
					+ System.currentTimeMillis());
			if (prepareScanOrderDetailResponse != null) {
				ApkVersion apkVersion = prepareScanOrderDetailResponse
						.getApkVersion();
				// A result code of OK with a non-empty URL starts the download through toUpdate.
				// The loading dialog is not dismissed on this path.
				if (apkVersion.getCode()
						.equalsIgnoreCase(Contants.RESULT_OK)
						&& apkVersion.getUrl() != null
						&& apkVersion.getUrl().length() > 0) {
					ToastUtil.showToast("版本需升级！自动下载。。", MainHomeActivity.this);
					toUpdate(apkVersion.getUrl());
				} else {
					UpdateDateResponse updateDataResponse = prepareScanOrderDetailResponse
							.getNewAccInfo();
					if (updateDataResponse != null
							&& updateDataResponse.getCode().equalsIgnoreCase(
									Contants.RESULT_OK)
							&& updateDataResponse.getAccInfos() != null
							&& updateDataResponse.getCount() > 0) {
						// The handler keeps the time once the batch is stored, then asks for the
						// rest through updateData, which ends in the order lookup.
						batchTime = updateDataResponse.getLastUpdateTime();
						DBUtil.getInstance(MainHomeActivity.this).inserttable(
								updateDataResponse.getAccInfos(), handler);
						// When the server reports more records than it sent, the order is not
						// dispatched here. The handler path keeps syncing and ends in
						// scan_OrderId. When the counts match, the batch is stored and the order
						// below is dispatched at once.
						if (updateDataResponse.getCount() != updateDataResponse
								.getAccInfos().size()) {
							return;
						}
					}
					// Reached when nothing more needs syncing from this reply, so the dialog is
					// closed before a screen opens or a message shows.
					dismissDialog();
					ConfirmOrderResponse confirmOrderResponse = prepareScanOrderDetailResponse
							.getOrder();
					if (confirmOrderResponse != null) {
						if (confirmOrderResponse.getCode().equalsIgnoreCase(
								Contants.RESULT_OK)) {
							Intent intent = null;
							// Maps the order flag to a screen in the same way as scanOrder. Flags
							// that are not listed open CheckInfoActivity, as flags 13 and 14 do.
							switch (confirmOrderResponse.getFlag()) {
							case 1:
							case 2:
							case 7:// 盘点
								intent = new Intent(MainHomeActivity.this,
										PandianZpActivity.class);
								intent.putExtra(Contants.INTENT_DATA,
										confirmOrderResponse);
								startActivity(intent);
								break;
							case 10:
								intent = new Intent(MainHomeActivity.this,
										WcRukuInfoActivity.class);
								intent.putExtra(Contants.INTENT_DATA,
										confirmOrderResponse);
								startActivity(intent);
								break;
							case 11:
							case 12:
								intent = new Intent(MainHomeActivity.this,
										ComboInfoActivity.class);
								intent.putExtra(Contants.INTENT_DATA,
										confirmOrderResponse);
								startActivity(intent);
								break;
							case 13:
							case 14:
								intent = new Intent(MainHomeActivity.this,
										CheckInfoActivity.class);
								intent.putExtra(Contants.INTENT_DATA,
										confirmOrderResponse);
								startActivity(intent);
								break;
							case 15:
							case 16:
							case 17:
								intent = new Intent(MainHomeActivity.this,
										PandianZpPhActivity.class);
								intent.putExtra(Contants.INTENT_DATA,
										confirmOrderResponse);
								startActivity(intent);
								break;
							default:
								intent = new Intent(MainHomeActivity.this,
										CheckInfoActivity.class);
								intent.putExtra(Contants.INTENT_DATA,
										confirmOrderResponse);
								startActivity(intent);
								break;
							}
						} else if (confirmOrderResponse.getCode()
								.equalsIgnoreCase(Contants.RESULT_ERROR1)) {
							ToastUtil.showToast("此单已提交！", MainHomeActivity.this);
						} else if (confirmOrderResponse.getCode()
								.equalsIgnoreCase(Contants.RESULT_ERROR2)) {
							ToastUtil.showToast("此单不存在或此单已结束！",
									MainHomeActivity.this);
						} else if (confirmOrderResponse.getCode()
								.equalsIgnoreCase(Contants.RESULT_ERROR3)) {
							ToastUtil.showToast("网络异常！", MainHomeActivity.this);
						} else if (confirmOrderResponse.getCode()
								.equalsIgnoreCase(Contants.RESULT_ERROR4)) {
							// The dz_error string is filled with the server message, and the
							// dialog only closes.
							showErrorDialog(String.format(
									getString(R.string.dz_error),
									confirmOrderResponse.getMessage()), false);
						} else if (confirmOrderResponse.getCode()
								.equalsIgnoreCase(Contants.RESULT_ERROR6)) {
							// The dialog's confirm button calls d_ruku, which can create a new
							// order and look it up again.
							showErrorDialog("是否做成此出库单的预入库单!", true);
						} else if (confirmOrderResponse.getCode()
								.equalsIgnoreCase(Contants.RESULT_ERROR7)) {
							ToastUtil.showToast("无PDA端权限操作！",
									MainHomeActivity.this);
						} else if (confirmOrderResponse.getCode()
								.equalsIgnoreCase(Contants.RESULT_ERROR8)) {
							ToastUtil.showToast("此单所属仓库不在您的可操作仓库范围!",
									MainHomeActivity.this);
						} else if (confirmOrderResponse.getCode()
								.equalsIgnoreCase(Contants.RESULT_ERROR9)) {
							ToastUtil
									.showToast("此单没有销售确认或者已经完结的销售单，不可进行出库！",
											MainHomeActivity.this);
						} else if (confirmOrderResponse.getCode()
								.equalsIgnoreCase(Contants.RESULT_ERROR13)) {
							ToastUtil.showToast("此单已经完结的铺货单，不可进行出库!",
									MainHomeActivity.this);
						} else if (confirmOrderResponse.getCode()
								.equalsIgnoreCase(Contants.RESULT_ERROR14)) {
							ToastUtil.showToast("此单已经完结的铺货退回单，不可进行入库!",
									MainHomeActivity.this);
						}
					}
				}
			}
		}

		@Override
		public void onFailure(
				int statusCode,
				Header[] headers,
				Throwable throwable,
				String rawJsonData,
				PrepareScanOrderDetailResponse prepareScanOrderDetailResponse) {
			// The dialog is closed and a network message is shown. Unlike the separate chain, this
			// request does not fall back to another step.
			dismissDialog();
			ToastUtil.showToast("网络异常！", MainHomeActivity.this);
			printLogIntoFile("End ThreeInOne NG:currentTime="
					+ System.currentTimeMillis());
		}
	};

	/**
	 * Handles the reply to d_ruku. On success it takes the new order id and runs the normal lookup
	 * for it, and each error code gets its own message.
	 */
	ResponseHandlerInterface rukuOrder = new BaseJsonHttpResponseHandler<ConfirmOrderResponse>() {

		@Override
		protected ConfirmOrderResponse parseResponse(String rawJsonData,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawJsonData,
					new TypeToken<ConfirmOrderResponse>() {}.getType());
		}

		@Override
		public void onStart() {
			// Reopens the loading dialog, because the dialog that led here has already closed it.
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData,
				ConfirmOrderResponse response) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", MainHomeActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, ConfirmOrderResponse response) {
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// orderId must change before scan_OrderId runs, because that request reads the
					// field.
					orderId = response.getOrderId();
					scan_OrderId();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("后台异常！", MainHomeActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不是出库单,无法生成预入库单！",
							MainHomeActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("此单不是正式出库单，无法生成预入库单！",
							MainHomeActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR4)) {
					ToastUtil.showToast("此单你无权限操作！", MainHomeActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR5)) {
					ToastUtil.showToast("此单不存在！", MainHomeActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR6)) {
					ToastUtil.showToast("此单已生成多个预入库单,请到ERP端扫描即将作业的预入库单！",
							MainHomeActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR7)) {
					ToastUtil.showToast("此单已完结,无法生成预入库单！",
							MainHomeActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR8)) {
					ToastUtil.showToast("此单有部分商品无货位号,请到ERP端生成预入库单！",
							MainHomeActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR9)) {
					ToastUtil.showToast("无PDA端操作权限！", MainHomeActivity.this);
				}
			}
		}

	};
	/**
	 * The last step of the chain for orders that do not start with "A". It closes the loading
	 * dialog and either opens the matching screen or explains the result code.
	 */
	ResponseHandlerInterface scanOrder=new BaseJsonHttpResponseHandler<ConfirmOrderResponse>() {
		
		@Override
		protected ConfirmOrderResponse parseResponse(String rawJsonData,boolean isFailure) throws Throwable {
			Gson gson=new Gson();
			return gson.fromJson(rawJsonData, new TypeToken<ConfirmOrderResponse>(){}.getType());
		}
		
		@Override
		public void onStart() {
			printLogIntoFile("confirmOrder start:"+System.currentTimeMillis()+"\n"+requestKey);
			// The sync step has just called dismissDialog, so the dialog is shown again for the
			// lookup.
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData,
				ConfirmOrderResponse response) {
			printLogIntoFile("confirmOrder fail:"+System.currentTimeMillis()+"\n"+requestKey);
			dismissDialog();
			ToastUtil.showToast("网络异常！", MainHomeActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, ConfirmOrderResponse response) {
			printLogIntoFile("confirmOrder success:"+System.currentTimeMillis()+"\n"+requestKey);
			dismissDialog();
			if(response!=null){
				Intent intent=null;
				if(response.getCode().equalsIgnoreCase(Contants.RESULT_OK)){
					// For example, flag 7 opens PandianZpActivity, flag 10 opens
					// WcRukuInfoActivity, flag 12 opens ComboInfoActivity and flag 16 opens
					// PandianZpPhActivity. Every screen gets the whole response as INTENT_DATA.
					switch (response.getFlag()) {
					case 1:
					case 2:
					case 7:// 盘点
						intent = new Intent(MainHomeActivity.this, PandianZpActivity.class);
						intent.putExtra(Contants.INTENT_DATA, response);
						startActivity(intent);
						break;
					case 10:
						intent = new Intent(MainHomeActivity.this, WcRukuInfoActivity.class);
						intent.putExtra(Contants.INTENT_DATA, response);
						startActivity(intent);
						break;
					case 11:
					case 12:
						intent = new Intent(MainHomeActivity.this, ComboInfoActivity.class);
						intent.putExtra(Contants.INTENT_DATA, response);
						startActivity(intent);
						break;
					case 13:
					case 14:
						intent = new Intent(MainHomeActivity.this, CheckInfoActivity.class);
						intent.putExtra(Contants.INTENT_DATA, response);
						startActivity(intent);
						break;
					case 15:
					case 16:
					case 17:
						intent = new Intent(MainHomeActivity.this, PandianZpPhActivity.class);
						intent.putExtra(Contants.INTENT_DATA, response);
						startActivity(intent);
						break;
					// Any other flag, such as 3 or 20, is shown in CheckInfoActivity.
					default:
						intent = new Intent(MainHomeActivity.this, CheckInfoActivity.class);
						intent.putExtra(Contants.INTENT_DATA, response);
						startActivity(intent);
						break;
					}
				}else if(response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR1)){
					ToastUtil.showToast("此单已提交！",MainHomeActivity.this);
				}else if(response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)){
					ToastUtil.showToast("此单不存在或此单已结束！",MainHomeActivity.this);
				}else if(response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR3)){
					ToastUtil.showToast("网络异常！",MainHomeActivity.this);
				}else if(response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR4)){
					 showErrorDialog(String.format(getString(R.string.dz_error),response.getMessage()),false);
				}	else if(response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR6)){
					// This is the only result code whose dialog leads to further work, through
					// d_ruku.
					showErrorDialog("是否做成此出库单的预入库单!",true);
				}else if(response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR7)){
					ToastUtil.showToast("无PDA端权限操作！", MainHomeActivity.this);
				}else if(response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR8)){
					ToastUtil.showToast("此单所属仓库不在您的可操作仓库范围!", MainHomeActivity.this);
				}else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR9)) {
					ToastUtil.showToast("此单没有销售确认或者已经完结的销售单，不可进行出库！", MainHomeActivity.this);
				}
				else if(response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR13)){
					ToastUtil.showToast("此单已经完结的铺货单，不可进行出库!", MainHomeActivity.this);
				}else if(response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR14)){
					ToastUtil.showToast("此单已经完结的铺货退回单，不可进行入库!", MainHomeActivity.this);
				}
			}
		}
	};

	/**
	 * Shows a dialog that cannot be cancelled. With isflag set to true, confirm runs d_ruku and
	 * cancel only closes it. With isflag set to false, there is a single button that only closes
	 * it.
	 */
	public void showErrorDialog(String message,boolean isflag) {
		if(isflag){
			new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					d_ruku();
				}
			}).setNegativeButton("取消", null)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {}
			})
			.setCancelable(false)
			.create().show();
		}else{
			new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {}
			})
			.setCancelable(false)
			.create().show();
		}
	}

	@SuppressWarnings("deprecation")
	public void update() {
		RequestParams params = new RequestParams();
		params.put(Contants.VERSION_ID, Utils.getSoftwareVersion(this));
		// For example, order "B12" from user "7" gives "Order:B12 Time:<millis> User:7".
		requestKey="Order:"+orderId+" Time:"+System.currentTimeMillis()+" User:"+DataManager.getIntance(this).getUserId();
		params.put(Contants.REQUEST_KEY, requestKey);
		// Unlike the other posts in this activity, this one passes a fifth argument of 3000.
		GxMoblieClient.getIntance(this).post(Contants.UPDATE_URL, params, updateRi,this,3000);
		
	}
	
	
	/**
	 * Whatever the version check returns, except a download URL, the chain goes on to updateData.
	 * A failure, a null reply or a code other than OK all lead to the same place.
	 */
	ResponseHandlerInterface updateRi = new BaseJsonHttpResponseHandler<ApkVersion>(){
		@Override
		public void onStart() {
			printLogIntoFile("update start:"+System.currentTimeMillis()+"\n"+requestKey);
			printLogIntoFile("network status:"+isNetworkConnected());
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData, ApkVersion response) {
			printLogIntoFile("update fail:"+System.currentTimeMillis()+"\n"+requestKey);
			updateData();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, ApkVersion response) {
			printLogIntoFile("update success:"+System.currentTimeMillis()+"\n"+requestKey);
			if(response!=null){
				if(response.getCode().equalsIgnoreCase(Contants.RESULT_OK)){
					if(response.getUrl()!=null&&response.getUrl().length()>0){
						ToastUtil.showToast("版本需升级！自动下载。。",MainHomeActivity.this);
						// The chain stops here. The sync and the lookup are skipped while the
						// update service fetches the new version.
						toUpdate(response.getUrl());
					}else{
						updateData();
					}
				}else{
					updateData();
				}
			}else{
				updateData();
			}
		}

		@Override
		protected ApkVersion parseResponse(String rawJsonData, boolean isFailure)
				throws Throwable {
			Gson gson=new Gson();
			return gson.fromJson(rawJsonData, new TypeToken<ApkVersion>(){}.getType());
		}
		
	};
	
	/**
	 * Starts UpdateService with the download URL as the "url" extra. Any exception from stopping
	 * or starting the service is ignored.
	 */
	private void toUpdate(String url) {
		try {
			Intent i = new Intent("android.intent.action.RUN");
			i.setClass(MainHomeActivity.this, UpdateService.class);
			i.putExtra("url", url);
			// Stopping first means a service that is already running is started again with this
			// intent.
			stopService(i);
			startService(i);
		} catch (Exception e) {
		}
	}
	
	@SuppressWarnings("deprecation")
	public void updateData() {
		RequestParams p = new RequestParams();
		String time = SharedPreferencesUtil.getInstance(this).getStringValue(Contants.UPDATE_TIME);
		p.put(Contants.UPDATE_TIME, time);
		p.put(Contants.REQUEST_KEY, requestKey);
		GxMoblieClient.getIntance(this).post(Contants.UPDATE_DATA, p, updateDataRi,this);
	}
	
	/**
	 * A non-empty list is handed to the database together with handler, which decides the next
	 * step. An empty list, a code other than OK, a null reply or a failure goes straight to the
	 * lookup.
	 */
	ResponseHandlerInterface updateDataRi = new BaseJsonHttpResponseHandler<UpdateDateResponse>(){
		@Override
		public void onStart() {
			printLogIntoFile("updateData start:"+System.currentTimeMillis()+"\n"+requestKey);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData, UpdateDateResponse response) {
			printLogIntoFile("updateData fail:"+System.currentTimeMillis()+"\n"+requestKey);
			scan_OrderId();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, UpdateDateResponse response) {
			printLogIntoFile("updateData success:"+System.currentTimeMillis()+"\n"+requestKey);
			// The dialog is closed even while syncing goes on. The next scanOrder.onStart shows it
			// again.
			dismissDialog();
			if (response != null
					&& response.getCode().equalsIgnoreCase(Contants.RESULT_OK)){
				// For example, a reply of 50 records is stored and batchTime is kept until handler
				// saves it. A reply of 0 records ends the sync.
				if(response.getAccInfos().size()>0){
					batchTime = response.getLastUpdateTime();
					DBUtil.getInstance(MainHomeActivity.this).inserttable(response.getAccInfos(),handler);
				}else{
					scan_OrderId();
					
				}
			}else{
				scan_OrderId();
			}
			
		}

		@Override
		protected UpdateDateResponse parseResponse(String rawJsonData,
				boolean isFailure) throws Throwable {
			Gson gson=new Gson();
			return gson.fromJson(rawJsonData, new TypeToken<UpdateDateResponse>(){}.getType());
						
		}
		
	};
	/**
	 * Looks up an order that starts with "A" in one request, outside the version and sync chain.
	 * The user id sent here comes from stored preferences, not from DataManager.
	 */
	private void submitData(String busId) {
		String userId = SharedPreferencesUtil.getInstance(this).getStringValue(Contants.NAME_ID);
		String userName = DataManager.getIntance(this).getUsername();
		RequestParams params = new RequestParams();
		params.put("busId", busId);
		params.put("userId", userId);
		params.put("userName", userName);
		
		// Goes through HttpUtils to a fixed address rather than through GxMoblieClient and a
		// Contants key.
		HttpUtils.post(true,"http://tms.example/pda/stock/getStockDetail",params,new AsyncHttpResponseHandler() {
					public void onStart() {
						super.onStart();
					};

					public void onFinish() {
						super.onFinish();
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						dismissDialog();
						String responseResult = new String(responseBody);
						LogUtils.d(TAG, responseResult.toString());
						try {
							JSONObject jsonObject = new JSONObject(responseResult);
							String code = jsonObject.optString("code");
							String message = jsonObject.optString("message");
							// This reply marks success with code "0" instead of
							// Contants.RESULT_OK. Any other code shows the server's message.
							if ("0".equalsIgnoreCase(code)) {
								Gson gson = new Gson();
								mAConfirmOrderBean = gson.fromJson(responseResult, AConfirmOrderBean.class);
								LogUtils.d(TAG, mAConfirmOrderBean.toString());
								Intent intent = new Intent(MainHomeActivity.this,  ACheckInfoActivity.class);
								intent.putExtra(Contants.INTENT_DATA,mAConfirmOrderBean);
								startActivity(intent);
							} else {
								showToast(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LogUtils.d(TAG, e.toString());
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						dismissDialog();
						LogUtils.d(TAG, error.getMessage());
						showToast(error.getMessage());
					}
		});

	}}
