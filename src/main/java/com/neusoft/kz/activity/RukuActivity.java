/*
 * Drives scanning of goods against one order taken from the starting intent. Scanner broadcasts
 * are parsed into name, brand, accId and orderNum, matched against the order's detail rows and
 * counted, and the counted rows are then submitted and the order closed through a chain of server
 * calls. The full order sits in pbs2, with keys2 mapping each accId to its index, while pbs and
 * keys hold the rows scanned so far in scan order. Under some order flags the two pairs are the
 * same objects. Scanning and dialogs share str2, the last scan's fields, and isSound, which holds
 * off new scans while an error beep loops. Submitting runs update button, scynData, showOKDialog,
 * pdian; closing runs finish button, check_inner, sdyanzheng1 and possibly ok_finish.
 */
package com.neusoft.kz.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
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
import com.neusoft.kz.adapter.DialogFinishAdapter;
import com.neusoft.kz.adapter.RuKuAdapter;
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

public class RukuActivity extends MainViewActivity {
	private Button mUpdate, mFiBtn;
	/**
	 * Shows the row count of pbs; it is refreshed after each append or full reload.
	 */
	private TextView mSum;
	/**
	 * The order from the starting intent; it supplies the order and user ids for every request,
	 * the flags checked in initData and showAccId, and pbs2 through getOrderDetail.
	 */
	private TorderResponse re;
	private ScanManager mScanManager;
	private EditText mScan;
	private ListView mlist;
	private RuKuAdapter pdAdapter;
	/**
	 * pbs2 holds every detail row of the order and pbs the rows scanned so far, in scan order; the
	 * adapter shows pbs, so a row appears on screen only once appended.
	 */
	private ArrayList<ProductBean> pbs2, pbs;
	/**
	 * Fields of the last accepted scan: index 0 name, 1 brand, 2 accId, 3 orderNum, the order the
	 * barcode path also builds. showAccId overwrites index 2 with the code it actually counts.
	 */
	private String[] str2;
	private MyBroadcastReciver mReciver;
	private Vibrator vibrator;
	private SoundPool soundpool = null;
	/**
	 * Ids from the current sound pool: soundid is the looping error beep, paysoundid the one-shot
	 * success sound.
	 */
	private int soundid,paysoundid;
	/**
	 * isSound is true while the error beep loops; the receiver then only replays the beep and
	 * ignores the scan until a dialog's cancel path clears it. isError is set when a submit
	 * returns RESULT_ERROR5 and makes the next reload refresh only expected amounts.
	 */
	private boolean isSound = false, isError = false;
	/**
	 * True while the location dialog holds the scan receiver off. onPause and onResume then leave
	 * the receiver to that dialog, which registers it again when it closes.
	 */
	private boolean cwDialogShow = false;
	/**
	 * Token sent with each submit and with the done request; a new one is made after every submit
	 * the server accepts.
	 */
	private String submitFlag;
	/**
	 * Becomes 1 once any choice is made in showConvert; while it is 0 every replacement prompts.
	 */
	private int flagFirst;
	/**
	 * Code counted if the user accepts a replacement; starts as the scanned code and is moved by
	 * the receiver to the replacing row's accId.
	 */
	private String accId2;
	/**
	 * Per scanned code, the user's replacement choice: "1" counts accId2 instead, "2" counts the
	 * scanned code. A recorded choice suppresses later prompts for that code.
	 */
	private Map<String, String> accIdnext = new HashMap<String, String>();
	/**
	 * keys maps accId to index in pbs, keys2 accId to index in pbs2; each map must be rebuilt
	 * whenever its list is refilled, as scanOrder does.
	 */
	private HashMap<String, Integer> keys;
	private HashMap<String, Integer> keys2;


	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_ruku_view);
		// 作用为让activity处于高亮状态
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ActionBar bar = this.getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.ruku);
		// First submit token; pdian and sdyanzheng1 send it.
		submitFlag=String.valueOf(System.currentTimeMillis());
		// initData must run first, because initView reads pbs and pdAdapter, which initData
		// creates.
		initData();
		initView();
	}

	/**
	 * Opens a new ScanManager on each onResume and applies fixed output and property settings;
	 * onPause stops decoding on it.
	 */
	private void initScan() {
		mScanManager = new ScanManager();
		mScanManager.openScanner();

		mScanManager.switchOutputMode(0);
		mScanManager.setOutputParameter(3, 0);

		mScanManager
				.setPropertyInts(new int[] { 1282 }, new int[] { 1 });
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pandian_menu_item, menu);
		return true;
	}

	/**
	 * Home asks before leaving, like the back key; the two menu entries open other screens with
	 * the same order object.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			showExitDialog();
			flag = true;
			break;
		case R.id.menu_next1:
			Intent intent1 = new Intent(this, HistoryListActivity.class);
			intent1.putExtra(Contants.INTENT_DATA, re);
			startActivity(intent1);
			break;
		case R.id.menu_next:
			Intent intent = new Intent(this, PandianInfoActivity.class);
			intent.putExtra(Contants.INTENT_DATA, re);
			startActivity(intent);
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}

		return flag;
	}

	private void initData() {

		// The intent must carry a TorderResponse; without it re is null and the next call throws.
		re = (TorderResponse) getIntent().getSerializableExtra(
				Contants.INTENT_DATA);
		pbs2 = re.getOrderDetail();
		pbs=new ArrayList<ProductBean>();
		keys=new HashMap<String, Integer>(2048);
		keys2=new HashMap<String, Integer>(2048);
		// If two rows share an accId, the later index wins, so only that row is reachable by scan.
		for (int i = 0, num = pbs2.size(); i < num; i++) {
			ProductBean pb = pbs2.get(i);
			keys2.put(pb.getAccId(), i);
		}
		
		// With the 1604 entry in hideControls, order flag 8 or badFlag 1, pbs and keys become the
		// same objects as pbs2 and keys2. Every row is then visible from the start, and the
		// appends in showAccId are skipped because keys already holds every code.
		if(hideControls!=null&&(hideControls.contains(1604)||re.getFlag() == 8||re.getBadFlag()==1)){
			pbs=pbs2;
			keys=keys2;
		}

		pdAdapter = new RuKuAdapter(this, pbs, re.getType(), re.isNeedLocationManager());
	}

	private void initView() {
		mScan = (EditText) findViewById(R.id.scan_);
		mlist = (ListView) findViewById(R.id.addView);
		mUpdate = (Button) findViewById(R.id.update_);
		mUpdate.setOnClickListener(this);
		mFiBtn = (Button) findViewById(R.id.ok_);
		mFiBtn.setOnClickListener(this);
		mSum = (TextView) findViewById(R.id.s_num);
		// Zero unless initData made pbs the full order.
		mSum.setText("" + pbs.size());
		mlist.setAdapter(pdAdapter);
	}

	public void showAccId(String accId) {
		boolean bn = true;
		int pos = -1;
		// pb is built from the scan before index 2 is replaced, so the not-in-order message names
		// what was scanned rather than a replacement code.
		ProductBean pb = new ProductBean();
		pb.setAccId(str2[2]);
		pb.setOrderNum(str2[3]);
		pb.setCheckAmount(1);
		pb.setAccName(str2[0]);
		pb.setAccPp(str2[1]);
		// From here on no is the code being counted, which may be accId2 rather than the scanned
		// code.
		str2[2] = accId;
		String no = str2[2];
		printLogIntoFile("RukuAcitvity want to play sound");
		// Only codes in the order are counted. realPos prefers the row's index in pbs and falls
		// back to its pbs2 index; that fallback is replaced at the end once the row is appended.
		if (keys2.get(no) != null) {
			int i=keys2.get(no);
			int realPos;
			if (keys.get(no)!=null){
				realPos=keys.get(no); 
			}else{
				realPos=keys2.get(no);
			}
			ProductBean pn = pbs2.get(i);
			pos=realPos;
			printLogIntoFile("RukuAcitvity want to play sound1");
			// A row with no location must get one first. The dialog counts the scan itself, so
			// this path returns; it gets the row's pbs index, or pbs.size(), the index the row
			// will take when appended.
			if (pn.getPosition() == null || pn.getPosition().length() == 0) {
				// 显示仓位填写
				showCwDialog(pn, false,keys.get(no) != null ? pos : pbs.size());
				return;
			} else {
				bn = false;
				// Example: oldAmount 3 and checkAmount 3 give size 4, so the scan is refused with
				// the looping beep and checkAmount stays 3.
				int size = pn.getCheckAmount() + 1;
				if (size > pn.getOldAmount()) {
					playBeepSound();
					isSound = true;
					showErrorDialog("拣货码为：" + pn.getOrderNum() + "实际数量超出应入数量！");
					return;
				} else {
					// 检查二维码中的品牌和接口获取的品牌是否一致
					if (re.isCheckAccPp()) {
						// Brands are comma separated: with getAccPp "X,Y", a scanned brand Y
						// passes and Z is refused, and an empty scanned brand is refused before
						// the loop. These refusals do not set isSound.
						boolean accPpOk=false;
						if (str2[1] == null || "".equals(str2[1])) {
							showErrorDialog("二维码中不存在康众编码为："+pn.getAccId()+"的品牌信息！");
							return;
						} else {
							String[] accPpArr=pn.getAccPp().split(",");
							for(String s:accPpArr) {
								if(str2[1].equals(s)) {
									accPpOk=true;
									break;
								}
							}
						}
						if(!accPpOk) {
							showErrorDialog("康众编码为："+pn.getAccId()+"的品牌与二维码中的品牌不一致！");
							return;
						}					
					}
					pn.setCheckAmount(size);					
				}
			}
		}
		printLogIntoFile("RukuAcitvity want to play sound2");
		// bn stays true only when the code is not in the order.
		if (bn) {
			showErrorDialog(String.format(getString(R.string.not_sp),pb.getOrderNum(),pb.getAccName()));
			playBeepSound();
			isSound = true;
		} else {
			// First count of a row outside full-order mode: it is appended and its index recorded.
			// Example: a row at pbs2 index 5, scanned first into an empty pbs, ends with pos 0,
			// not the earlier 5.
			if (keys.get(no) == null){
				pbs.add(pbs2.get(keys2.get((no))));
				pos=pbs.size()-1;
				keys.put(no, pos);
			}
			playOkBeepSound();
			mSum.setText("" + pbs.size());
			pdAdapter.setPostion(pos);
			pdAdapter.notifyDataSetChanged();
			// Posted so the scroll runs on a later pass of the UI thread, after the adapter change
			// above.
			mlist.post(new myRunnable(pos));
		}
	}
	

	/**
	 * Scrolls the list to the given adapter position when run.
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
	 * Asks whether a scanned code should be counted as another row's code, with the error beep
	 * looping. Either button records the choice under the scanned code, stops the beep and counts
	 * at once: OK counts accId2, Cancel the scanned code.
	 */
	public void showConvert(String message) {
		printLogIntoFile("RukuAcitvity want to play sound when showConvert");
		playBeepSound();
		isSound = true;
		new AlertDialog.Builder(this)
				.setTitle("警告！")
				.setMessage(message)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								flagFirst = 1;
								accIdnext.put(str2[2], "1");
								isSound = false;
								soundpool.autoPause();
								showAccId(accId2);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								flagFirst = 1;
								accIdnext.put(str2[2], "2");
								isSound = false;
								soundpool.autoPause();
								showAccId(str2[2]);
							}
						}).setCancelable(false).create().show();
	}

	/**
	 * Creates and registers a new receiver on each call; each call must be matched by one
	 * unregister, in onPause or showCwDialog, before the next.
	 */
	private void regeditBrocast() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.BRACOD_CONTEXT);
		mReciver = new MyBroadcastReciver();
		registerReceiver(mReciver, intentFilter);
	}

	/**
	 * Not cancelable; OK cancels it, which runs the cancel listener that clears isSound and pauses
	 * the beep. After a RESULT_ERROR5 submit, OK also reloads the order so expected amounts are
	 * refreshed.
	 */
	public void showErrorDialog(String message) {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();		
			                     if(isError){			           		
			                    	 sdyanzheng();
			                     }

							}
						}).setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						isSound = false;
						soundpool.autoPause();
					}
				}).setCancelable(false).create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_:
			mScan.requestFocus();
			pdAdapter.notifyDataSetChanged();
			// Submitting is refused while any scanned row exceeds its expected amount: the first
			// such row is flagged, highlighted and scrolled to. An empty pbs does nothing.
			if (pbs.size() > 0) {
				int pos = -1;
				boolean isfalg = false;
				for (int i = 0, num = pbs.size(); i < num; i++) {
					ProductBean pn = pbs.get(i);
					if (pn.getCheckAmount() > pn.getOldAmount()) {
						ToastUtil
								.showToast("拣货码为：" + pn.getOrderNum() + "实际数量超出应入数量！", this);
						pos = i;
						isfalg = true;
						break;
					}
				}
				if (isfalg) {
					pdAdapter.setFlag(true);
					pdAdapter.setPostion(pos);
					pdAdapter.notifyDataSetInvalidated();
					mlist.post(new myRunnable(pos));
				} else {
					scynData();
				}
			}
			break;
		case R.id.ok_:
			checkInnerOuterAmount();//检查金额是否相同
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks the server to check the order before closing; check_inner decides which confirmation
	 * follows.
	 */
	private void checkInnerOuterAmount(){
		RequestParams params=new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		GxMoblieClient.getIntance(this).post(Contants.CHECK_INNER, params, check_inner, RukuActivity.this);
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
			ToastUtil.showToast("网络异常------！", RukuActivity.this);
		}

		@Override
		protected HistoryResponse parseResponse(String responseBody,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(responseBody,
					new TypeToken<HistoryResponse>() {
					}.getType());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, HistoryResponse response) {
			dismissDialog();
			if (response != null) {
				// Rows in an OK reply are listed for the user to confirm before closing, and an
				// empty list goes to the plain confirmation. Other codes are ignored.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// 成功
					if (response.getOrderDetail() != null
							&& response.getOrderDetail().size() > 0) {
						showFinishInfoDialog(response.getOrderDetail());
					} else {
						showFinishDialog();
					}
				} 
			}else{
				ToastUtil.showToast("网络异常------！", RukuActivity.this);
			}
		}
		
	};
	
	/**
	 * The parameter shadows the field pbs; the dialog only lists the given rows. OK requests
	 * closing the order, Cancel changes nothing.
	 */
	public void showFinishInfoDialog(ArrayList<ProductBean> pbs) {
		View view = getLayoutInflater().inflate(R.layout.dialog_view_item, null);
		ListView mlistview = (ListView) view.findViewById(R.id.addView);
		final DialogFinishAdapter adapter = new DialogFinishAdapter(this, pbs);
		mlistview.setAdapter(adapter);
		new AlertDialog.Builder(this)
				.setTitle("警告！")
				.setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								sdyanzheng1();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).setCancelable(false).create().show();
	}
	
	

	/**
	 * Validates before submit: every scanned row needs a location, and the first one without is
	 * highlighted. Rows with checkAmount 0 are left out, and if none remain nothing is sent.
	 */
	private void scynData() {
		if (pbs.size() > 0) {
			int pos = -1;
			boolean isfalg = false;
			for (int i = 0, num = pbs.size(); i < num; i++) {
				ProductBean pn = pbs.get(i);
				if (pn.getPosition() == null || pn.getPosition().length() == 0) {
					ToastUtil.showToast("拣货码为：" + pn.getOrderNum() + "仓位不能为空！",
							this);
					pos = i;
					isfalg = true;
					break;
				}
			}
			if (isfalg) {
				pdAdapter.setPostion(pos);
				pdAdapter.notifyDataSetInvalidated();
				mlist.post(new myRunnable(pos));
			} else {
				ArrayList<ProductBean> upPb = new ArrayList<ProductBean>();
				for (int i = 0, size = pbs.size(); i < size; i++) {
					ProductBean pn = pbs.get(i);
					if (pn.getCheckAmount() != 0) {
						upPb.add(pn);
					}
				}
				if (upPb.size() == 0) {
					ToastUtil.showToast("没有需要同步的数据", this);
				} else {
					showOKDialog(upPb);
				}
			}
		}
	}

	/**
	 * Sends the batch as one JSON string under T_ORDER, carrying the order flag and the current
	 * submitFlag; loginRi handles the reply.
	 */
	public void pdian(PdDanRequest pr) {
		pr.setFlag(re.getFlag());
		pr.setSubmitFlag(submitFlag);
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		String gsonstr = gson.toJson(pr);
		params.put(Contants.T_ORDER, gsonstr);
		GxMoblieClient.getIntance(this).post(Contants.SUBMIT_URL, params, loginRi, this);

	}

	/**
	 * Takes the scanner receiver off and starts the looping beep while a location is entered, so
	 * no scan can count rows meanwhile. Each close path goes through cancel, whose listener
	 * registers the receiver again, clears cwDialogShow and pauses the beep. With ischeck false
	 * the location is set on the existing row and the scan counted; with true pn is appended as a
	 * new row.
	 */
	public void showCwDialog(final ProductBean pn, final boolean ischeck,final int postion) {
		printLogIntoFile("RukuAcitvity want to play sound when showCwDialog");
		playBeepSound();
		unregisterReceiver(mReciver);
		cwDialogShow = true;
		View view = getLayoutInflater().inflate(R.layout.dialog_item_view, null);
		final EditText er = (EditText) view.findViewById(R.id.dialog_edt);
		new AlertDialog.Builder(this)
				.setTitle("输入仓位")
				.setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// An empty or blank entry sets nothing; the dialog closes through
								// cancel, as on the other paths.
								String cw = er.getText().toString().trim();
								if (cw.length() > 0) {
									if (re.isNeedLocationManager()&&(re.getType()==3 || re.getType()==4)) { // 开启多仓位时
										String[] locatorsSplitByFullWidthComma = cw.split("，");
										String[] locatorsSplitByHalfWidthComma = cw.split(",");
										if (locatorsSplitByFullWidthComma.length > locatorsSplitByHalfWidthComma.length) { // 如果将多个仓位用全角"，"隔开了
										}
									}
									closeDialog(dialog);
									dialog.cancel();
									pn.setPosition(cw);

									// postion is the index the row has or will get in pbs,
									// computed by showAccId, so it names the same row after the
									// append.
									if (!ischeck) {
										int size = pn.getCheckAmount() + 1;
										pn.setCheckAmount(size);
										
										// str2[2] still holds the code showAccId used to find pn
										// in pbs2.
										if (keys.get(str2[2])==null){
											pbs.add(pbs2.get(keys2.get(str2[2])));
											int pos=pbs.size()-1;
											keys.put(str2[2], pos);
										}
										
										pdAdapter.setPostion(postion);
										pdAdapter.notifyDataSetChanged();
										mlist.post(new myRunnable(postion));
									} else {
										pn.setIsNew(true);//设置为新仓位
										pbs.add(pn);
										int pos = pbs.size() - 1;
										keys.put(pn.getAccId(), pos);
										mSum.setText("" + pbs.size());
										pdAdapter.setPostion(pos);
										pdAdapter.notifyDataSetChanged();
										mlist.post(new myRunnable(pos));
									}									

								} else {
									closeDialog(dialog);										
									dialog.cancel();
									er.setError("请输入仓位");
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cwDialogShow = false;
						regeditBrocast();
						soundpool.autoPause();
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * Confirmation before sending upPb with the order and user ids from re.
	 */
	public void showOKDialog(final ArrayList<ProductBean> upPb) {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确认同步？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								PdDanRequest pr = new PdDanRequest();
								pr.setOrderId(re.getOrderId());
								pr.setOrderDetail(upPb);
								pr.setUserId(re.getUserId());
								pdian(pr);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
	}

	/**
	 * The back key asks before leaving instead of finishing at once; other keys get the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * The scanner, the receiver and the sound pool are all set up here and not in onCreate, so
	 * they come back after every pause. The receiver is unregistered in onPause to keep the
	 * registrations paired, and the sound pool is released there. While the location dialog holds
	 * the receiver off, both leave the receiver to that dialog.
	 */
	protected void onResume() {
		super.onResume();
		initScan();
		if (!cwDialogShow) {
			regeditBrocast();
		}
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		// Recreated on every resume because onPause releases it; the ids loaded below belong to
		// this instance.
		soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
		printLogIntoFile("RukuAcitvity load soundpool");
		soundid =soundpool.load(this,
				R.raw.beep,1);
		paysoundid = soundpool.load("/etc/Scan_new.ogg", 1);
	}

	/**
	 * Stops decoding and releases the sound pool; soundid and paysoundid stay unusable until
	 * onResume loads them again.
	 */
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
	 * Shared by the home button and the back key; OK finishes the activity.
	 */
	public void showExitDialog() {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("是否返回!")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								finish();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * Handles scanner broadcasts: each one vibrates and clears the input field, then either
	 * replays the beep while isSound holds or parses the scan and routes it to counting or to an
	 * error.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals(Contants.BRACOD_CONTEXT)) {
				// Vibrates once for 150 ms; -1 means no repeat.
				long[] pattern = { 0, 150 };
				vibrator.vibrate(pattern, -1);
				mScan.setText("");
				if (isSound) {
					playBeepSound();
				} else {
					// The text is the first length bytes of the barocode extra, decoded with the
					// platform default charset.
					byte[] barocode = intent.getByteArrayExtra("barocode");
					int barocodelen = intent.getIntExtra("length", 0);
					String scantxt = new String(barocode, 0, barocodelen);
					boolean isBarCode=false;
					boolean isBarCodeOk=false;
					// Space-separated QR text fills str2 directly; text without a space is looked
					// up as a barcode instead.
					str2 = scantxt.split(" ");
					if(!scantxt.contains(" ")) { //支持条形码扫描类型
						isBarCode=true;
						//在数据库中查询存储的拣货码、品牌、康众编码
						ProductBean productBean = DBUtil.getInstance(RukuActivity.this).getAccInfoByBarCode(scantxt,1);
						// An unknown barcode leaves isBarCodeOk false and ends at the
						// barcode-not-supported message.
						if(productBean != null) {
							isBarCodeOk=true;
							str2 = new String[] {
								//商品名称，品牌，康众编码，拣货码
								productBean.getAccName(),productBean.getAccPp(),productBean.getAccId(),productBean.getOrderNum()
							};
						}						
					}
					// QR text needs at least four fields, and its accId must exist in the local
					// database. Otherwise the scan is rejected with a message for a barcode or for
					// a QR code.
					if (isBarCodeOk || (str2.length > 3 && DBUtil.getInstance(RukuActivity.this).queryId(str2[2]))) {
						ProductBean pb = new ProductBean();
						pb.setOrderNum(str2[3]);
						pb.setAccName(str2[0]);
						accId2 = str2[2];
						// list2 gathers every old code of every order row, taken from the
						// comma-separated getAccIdOld values.
						List<String> list2 = new ArrayList<String>();
						for (ProductBean pn : pbs2) {
							if (pn.getAccIdOld() != ""&& pn.getAccIdOld() != null) {
								String[] accIds = pn.getAccIdOld().split(",");
								for (String accId : accIds)
									list2.add(accId);
							}
						}
						// A code is handled if it is a current accId or any row's old code.
						if (keys2.get(str2[2]) != null
								|| list2.contains(str2[2])) {
							List<String> list = new ArrayList<String>();
							for (ProductBean bean : pbs2) {
								list.add(bean.getAccId());
							}
							// Looks for a row listing the scanned code as old. If that code still
							// names a row of its own, replacement is offered only when that row is
							// already full; if it names no row, replacement is always offered. The
							// prompt shows only while no choice is recorded for the code, since
							// flagFirst and accIdnext are set together.
							for (ProductBean pn : pbs2) {
								if (pn.getAccIdOld() != ""&& pn.getAccIdOld() != null) {
									String[] accIds = pn.getAccIdOld().split(",");
									for (String accId : accIds) {
										if (list.contains(accId)) {
											if (accId.equals(str2[2])) {
												int i=keys2.get(accId);
												ProductBean pn2 = pbs2.get(i);
												int size = pn2.getCheckAmount() + 1;
												if (size > pn2.getOldAmount()) {
													accId2 = pn.getAccId();
													if (flagFirst == 0 || !accIdnext.containsKey(str2[2])) {
														showConvert("扫描编码" + str2[2] + "是否替换为" + pn.getAccId());
														return;
													}
												}
											}
										} else {
											if (accId.equals(str2[2])) {
												accId2 = pn.getAccId();
												if (flagFirst == 0 || !accIdnext.containsKey(str2[2])) {
													showConvert("扫描编码" + str2[2] + "是否替换为" + pn.getAccId());
													return;
												}

											}
										}
									}

								}
							}
							// A recorded "1" counts accId2, which the loop set to the replacing
							// row; otherwise the scanned code is counted. Example: row B has
							// getAccIdOld "A,C" and no row has accId A; scanning A sets accId2 to
							// B and prompts, and after OK later scans of A count B directly.
							if (accIdnext.get(str2[2]) != null && accIdnext.get(str2[2]).equals("1")) {
								showAccId(accId2);
							} else {
								showAccId(str2[2]);
							}

						}else{
							// The code passed the database check but is not in this order.
							playBeepSound();
							showErrorDialog(String.format(getString(R.string.not_sp),pb.getOrderNum(),pb.getAccName()));
							isSound = true;							
						}

					} else {
						// Rejected scan: QR text with too few fields, an accId unknown to the
						// database, or an unknown barcode; the beep loops until the dialog closes.
						playBeepSound();
						isSound = true;
						if(isBarCode) {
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
	 * Plays the success sound once, with loop 0.
	 */
	private void playOkBeepSound() {
		printLogIntoFile("RukuAcitvity play ok beep sound");
		soundpool.play(paysoundid, 1, 1, 0, 0, 1);
	}
	
	/**
	 * Loop -1 repeats the beep until a dialog's cancel path calls autoPause or onPause releases
	 * the pool; callers set isSound or unregister the receiver so new scans wait until then.
	 */
	private void playBeepSound() {
		printLogIntoFile("RukuAcitvity play beep sound");
		soundpool.play(soundid, 1,
				1, 0, -1, 1);
	}

	/**
	 * Reply to a submit. OK and RESULT_ERROR10 are both taken as accepted: a new submitFlag is
	 * made and the order reloaded in full. RESULT_ERROR5 sets isError and shows the server's
	 * message, whose OK reloads only expected amounts. Codes not listed here are ignored.
	 */
	ResponseHandlerInterface loginRi = new BaseJsonHttpResponseHandler<LoginResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				LoginResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", RukuActivity.this);
		}

		@Override
		protected LoginResponse parseResponse(String responseBody,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(responseBody, new TypeToken<LoginResponse>() {
			}.getType());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, LoginResponse response) {
			dismissDialog();
			if (response != null) {

				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					ToastUtil.showToast("同步成功，正在获取最新数据！", RukuActivity.this);
					submitFlag=String.valueOf(System.currentTimeMillis());
					isError=false;
					sdyanzheng();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", RukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！", RukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR3)) {
					ToastUtil.showToast("网络异常！", RukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR5)) {
					isError=true;
					showErrorDialog(response.getMessage());
				}else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR9)) {
					ToastUtil.showToast("此单没有销售确认或者已经完结的销售单，不可进行入库!", RukuActivity.this);
				}else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR10)) {
					ToastUtil.showToast("同步成功，正在获取最新数据！", RukuActivity.this);
					submitFlag=String.valueOf(System.currentTimeMillis());
					isError=false;
					sdyanzheng();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR16)) {
					ToastUtil.showToast(response.getMessage(), RukuActivity.this);
				}
			}
		}
	};

	/**
	 * Reloads the order; scanOrder applies the reply according to isError.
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
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				TorderResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast(getResources().getString(R.string.error_network),
					RukuActivity.this);
		}

		@Override
		protected TorderResponse parseResponse(String responseBody,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(responseBody,
					new TypeToken<TorderResponse>() {
					}.getType());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, TorderResponse response) {

			dismissDialog();
			if (response != null) {

				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// 成功
					if (isError){
						ArrayList<ProductBean> pb3=response.getOrderDetail();
						for(int i=0,num=pb3.size();i<num;i++){
							int oldc=pb3.get(i).getOldAmount();				
							String id=pb3.get(i).getAccId();
							if (keys2.get(id)!=null){
								int positon=keys2.get(id);
								pbs2.get(positon).setOldAmount(oldc);
							}
						}
					}else{
						// Otherwise both lists and both maps are emptied and pbs2 refilled from
						// the reply, so pbs starts empty again. In full-order mode pbs is pbs2 and
						// keys is keys2, so both come back holding the whole order.
						pbs2.clear();
						pbs.clear();
						pbs2.addAll(response.getOrderDetail());

						keys2.clear();
						keys.clear();
						for (int i = 0, num = pbs2.size(); i < num; i++) {
							ProductBean pb = pbs2.get(i);
							keys2.put(pb.getAccId(), i);
						}

						mSum.setText("" + pbs.size());
					}

					
					pdAdapter.notifyDataSetChanged();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR1)) {
					ToastUtil.showToast("此单已提交！", RukuActivity.this);

				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					ToastUtil.showToast("此单不存在或无权限操作此单！", RukuActivity.this);
				}else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR3)) {					
					ToastUtil.showToast("网络异常！", RukuActivity.this);
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR11)) {
					showErrorDialog("以下sku:"+response.getMessage()+"已删除,不能入库");
				}
			}
		}

	};

	/**
	 * Plain confirmation used when check_inner returns no rows; OK requests closing.
	 */
	public void showFinishDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提示！")
				.setMessage("是否结束对此单的工作！")
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								sdyanzheng1();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
	}

	/**
	 * Asks the server to mark the order done, sending the current submitFlag; scanOrder1 handles
	 * the reply.
	 */
	public void sdyanzheng1() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		params.put(Contants.SUBMITFLAG, submitFlag);
		GxMoblieClient.getIntance(this).post(Contants.UPDATE_DONE_URL, params,
				scanOrder1, this);
	}

	ResponseHandlerInterface scanOrder1 = new BaseJsonHttpResponseHandler<NorResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				NorResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast(getResources().getString(R.string.error_network),
					RukuActivity.this);
		}

		@Override
		protected NorResponse parseResponse(String responseBody,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(responseBody,
					new TypeToken<NorResponse>() {
					}.getType());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, NorResponse response) {
			dismissDialog();
			if (response != null) {

				// OK and RESULT_ERROR10 leave the screen, RESULT_ERROR2 offers a second
				// confirmation, and RESULT_ERROR5 and RESULT_ERROR6 show a message that finishes
				// on OK. Any other code shows a network toast, and a null reply does nothing.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					finish();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR2)) {
					showOk_finish();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR5)) {					
					showFinishErrorDialog("提示", "实际入库数与计划数不一致,请到ERP端操作");
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR6)) {
					showFinishErrorDialog("以下人员还在操作此单",response.getMessage());
				}else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR10)) {
					finish();
				} else {
					ToastUtil.showToast("网络异常------！", RukuActivity.this);
				}
			}
		}
	};

	/**
	 * Cancel finishes at once; Confirm sends ok_finish, and the screen closes only if that reply
	 * is OK or RESULT_ERROR4.
	 */
	public void showOk_finish() {
		new AlertDialog.Builder(this)
				.setTitle("提示！")
				.setMessage("是否对此单进行入库确认！")
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								ok_finish();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								finish();
							}
						}).create().show();
	}

	public void ok_finish() {
		RequestParams params = new RequestParams();
		params.put(Contants.ORDERID, re.getOrderId());
		params.put(Contants.USERID, re.getUserId());
		GxMoblieClient.getIntance(this).post(Contants.INNER_OUTER, params,
				ok_order, this);
	}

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
			ToastUtil.showToast(getResources().getString(R.string.error_network),
					RukuActivity.this);
		}

		@Override
		protected NorResponse parseResponse(String responseBody,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(responseBody,
					new TypeToken<NorResponse>() {
					}.getType());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, NorResponse response) {
			dismissDialog();
			if (response != null) {

				// OK and RESULT_ERROR4 show the server's message and finish; RESULT_ERROR11 lists
				// deleted SKUs and stays; any other code only shows the message.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					ToastUtil.showToast(response.getMessage(), RukuActivity.this);
					finish();
				} else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR4)) {
					ToastUtil.showToast(response.getMessage(), RukuActivity.this);
					finish();
				}else if (response.getCode().equalsIgnoreCase(
						Contants.RESULT_ERROR11)) {
					showErrorDialog("以下sku:"+response.getMessage()+"已删除,不能入库");
				}else {
					ToastUtil.showToast(response.getMessage(), RukuActivity.this);
				}
			}
		}
	};

	/**
	 * Not cancelable, so OK is the only way out, and it finishes the activity.
	 */
	public void showFinishErrorDialog(String title, String message) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								finish();
							}
						})
				.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						
					}
				}).setCancelable(false).create().show();
	}
}
