/*
 * Shows the SKUs bound to one locator and lets the user bind a new SKU by scanning or typing it,
 * unbind the SKU of a row, or open the detail page for a row's SKU. The first list comes from
 * intent extras in setMyContentView, and later resumes reload it from the server. Every request
 * posts through GxMoblieClient and is answered by one of four handler fields, and the list
 * handlers replace skuLocatorDetails and count and then call refreshListView. Binding runs from
 * the scan dialog to a SKU lookup with searchMode 0, then to the add confirmation, then to the
 * bind request. A row click uses the same lookup with searchMode 1 and opens the detail page
 * instead.
 */
package com.neusoft.kz.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.neusoft.kz.MainViewActivity;
import com.neusoft.kz.R;
import com.neusoft.kz.bean.ProductBean;
import com.neusoft.kz.db.DBUtil;
import com.neusoft.kz.net.GxMoblieClient;
import com.neusoft.kz.response.LocatorSkuListResponse;
import com.neusoft.kz.response.SkuLocatorDetail;
import com.neusoft.kz.response.SkuLocatorListResponse;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.DataManager;
import com.neusoft.kz.utils.DialogUtil;
import com.neusoft.kz.utils.ToastUtil;
import com.neusoft.view.ConfirmAddDialog;
import com.neusoft.view.ConfirmDeleteDialog;
import com.neusoft.view.ScanDialog;

import org.apache.http.Header;

/**
 * 库位操作管理页
 */
public class LocatorActivity extends MainViewActivity implements
		ScanDialog.ScanDialogListener {

	private String locatorId = null; // 库位码
	/**
	 * The rows the adapter shows. Each successful list response replaces the whole array; it is
	 * never changed in place.
	 */
	private SkuLocatorDetail[] skuLocatorDetails = null;
	private ScanDialog scanDialog; // 添加商品扫码提示框
	private ConfirmDeleteDialog confirmDeleteDialog; // 确认删除对话框
	private ConfirmAddDialog confirmAddDialog; // 确认添加对话框
	/**
	 * The accId of the row whose delete button was pressed last. deleteSkuFromLocation reads it
	 * once the user confirms.
	 */
	private String operateAccId; // 操作的accId
	/**
	 * The scan dialog's state before its latest change. stateChanged uses it to tell whether the
	 * receiver is registered, and the lookup handler uses it to restore the dialog after a failed
	 * lookup.
	 */
	private int scanDialogLastState; // 添加扫码框类型
	/**
	 * Boxed, so refreshListView treats a missing value (null) the same as zero.
	 */
	private Integer count; // 查询基本信息得到的sku总条目
	/**
	 * 0 means a SKU lookup came from the scan dialog and leads to the add confirmation. 1 means it
	 * came from a list row and opens the detail page.
	 */
	private int searchMode = 0; // 查询模式
	private boolean isMax = false;
	/**
	 * True from setMyContentView until the end of the next onResume, so that resume skips a second
	 * server query for data the extras already gave.
	 */
	private boolean isInit = false;
	/**
	 * openScanDialog creates a new one each time. The dialog holds it registered only while it is
	 * in scan state.
	 */
	private MyBroadcastReceiver mReceiver = null; // 广播接受对象
	private SoundPool soundpool = null;
	/**
	 * The sound id returned by load, which play needs.
	 */
	private int paysoundid; // 语音提示对象
	private Vibrator vibrator; // 震动对象
	private ListView lv = null; // 库位商品列表视图

	@Override
	protected void onResume() {
		// 初始化列表
		super.onResume();
		if (!isInit) {
			// Skipped on the first resume after setMyContentView. Every later resume reloads the
			// locator's SKU list from the server.
			queryLocatorInfoByLocatorId(locatorId);
		}

		// 载入声音文件
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		printLogIntoFile("MainHomeActivity load soundPool");
		// The pool and its sound are loaded once and reused; onDestroy releases them.
		if (soundpool == null) {
			// At most one stream plays at once, and the sound is loaded from a fixed file path.
			soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
			paysoundid = soundpool.load("/etc/Scan_new.ogg", 1);
		}
		// Cleared so that every later resume reloads the list.
		isInit = false;
	}

	@Override
	protected void onDestroy() {
		if (soundpool != null) {
			soundpool.release();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the add button is routed here.
		switch (v.getId()) {
		case R.id.btn_add_sku:
			openScanDialog();
			break;
		}
	}

	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		isInit = true;
		locatorId = (String) getIntent().getSerializableExtra(
				Contants.LOCATORID);
		// formatData casts the serializable array element by element. A missing extra gives an
		// empty array instead of null.
		skuLocatorDetails = formatData((Object[]) getIntent()
				.getSerializableExtra(Contants.SKUINFOS));
		// Needs the IS_MAX extra, because unboxing a missing value throws.
		isMax = (Boolean) getIntent().getSerializableExtra(Contants.IS_MAX);
		setContentView(R.layout.activity_locator_view);
		initCustomActionBar(R.string.locator_management_title); // 设置actionBar menu
		EditText commodityTitle = (EditText) findViewById(R.id.locator_detail_input);
		commodityTitle.setText((String) getIntent().getSerializableExtra(Contants.EDITINPUT));
		count = (Integer) getIntent().getSerializableExtra(Contants.SKU_COUNT);
		Button addSkuIntoLocator = (Button) findViewById(R.id.btn_add_sku);
		addSkuIntoLocator.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.locator_sku_list);
		// The first display uses only the intent data, with no request made.
		refreshListView();
	}

	private SkuLocatorDetail[] getData() {
		return skuLocatorDetails;
	}

	/**
	 * Any element that is not a SkuLocatorDetail throws ClassCastException. For example, an
	 * Object[] holding 3 details becomes a typed array of 3 in the same order.
	 */
	private SkuLocatorDetail[] formatData(Object[] data) {
		SkuLocatorDetail[] formatData;
		if (data == null) {
			formatData = new SkuLocatorDetail[0];
		} else {
			formatData = new SkuLocatorDetail[data.length];
			for (int i = 0; i < data.length; i++) {
				formatData[i] = (SkuLocatorDetail) data[i];
			}
		}
		return formatData;
	}

	/**
	 * Handles the bind response. A non-empty message counts as a refusal and is shown in a dialog;
	 * otherwise the returned list and count replace the current ones.
	 */
	private ResponseHandlerInterface addSkuToLocationRi = new BaseJsonHttpResponseHandler<LocatorSkuListResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		protected LocatorSkuListResponse parseResponse(String responseString,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(responseString,
					new TypeToken<LocatorSkuListResponse>() {
					}.getType());
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String message,
				LocatorSkuListResponse locatorSkuListResponse) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", LocatorActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString,
				LocatorSkuListResponse locatorSkuListResponse) {
			dismissDialog();
			// A null or empty message is the only success signal this handler checks.
			if (locatorSkuListResponse.getMessage() != null
					&& !locatorSkuListResponse.getMessage().isEmpty()) {
				DialogUtil.showDialog(locatorSkuListResponse.getMessage(),
						LocatorActivity.this);
			} else {
				ToastUtil.showToast("添加成功！", LocatorActivity.this);
				// 添加成功，刷新页面信息
				skuLocatorDetails = locatorSkuListResponse.getSkuList();
				count = locatorSkuListResponse.getCount();
				refreshListView();

			}
		}
	};

	/**
	 * Handles the unbind response with the same rule as the bind handler: a message means a
	 * refusal, and no message means the returned list replaces the current one.
	 */
	private ResponseHandlerInterface deleteSkuFromLocationRi = new BaseJsonHttpResponseHandler<LocatorSkuListResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		protected LocatorSkuListResponse parseResponse(String responseString,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(responseString,
					new TypeToken<LocatorSkuListResponse>() {
					}.getType());
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String message,
				LocatorSkuListResponse data) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", LocatorActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, LocatorSkuListResponse convertedData) {
			dismissDialog();
			if (convertedData.getMessage() != null
					&& !convertedData.getMessage().isEmpty()) {
				DialogUtil.showDialog(convertedData.getMessage(),
						LocatorActivity.this);
			} else {
				ToastUtil.showToast("删除成功！", LocatorActivity.this);
				// 删除成功，刷新页面信息
				skuLocatorDetails = convertedData.getSkuList();
				count = convertedData.getCount();
				refreshListView();
			}
		}
	};

	/**
	 * Handles the reload by locator code that onResume starts.
	 */
	private ResponseHandlerInterface searchSKUFromLocationCodeRi = new BaseJsonHttpResponseHandler<LocatorSkuListResponse>() {

		@Override
		public void onStart() {
			onLoading("");
		}

		@Override
		protected LocatorSkuListResponse parseResponse(String rawJsonData,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawJsonData,
					new TypeToken<LocatorSkuListResponse>() {
					}.getType());
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData,
				LocatorSkuListResponse skuList) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", LocatorActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, LocatorSkuListResponse response) {
			dismissDialog();
			// 查询成功，刷新页面
			if (response != null && response.getMax() && response.getMessage() != null) {
				
				ToastUtil.showToast(response.getMessage(), LocatorActivity.this);
				
			} else {
				// A null response or null list becomes an empty array with count 0, so
				// refreshListView shows the empty-state view.
				if (response != null && response.getSkuList() != null) {
					skuLocatorDetails = response.getSkuList();
					count = response.getCount();
				} else {
					skuLocatorDetails = new SkuLocatorDetail[] {};
					count = 0;
				}

				refreshListView();

			}
		}
	};

	/**
	 * Handles the lookup of one SKU by accId. Its behaviour at start and on success depends on
	 * searchMode, so callers set searchMode before querySkuLocatorInfoBySkuId.
	 */
	private ResponseHandlerInterface searchLocationCodeFromSKURi = new BaseJsonHttpResponseHandler<SkuLocatorListResponse>() {

		@Override
		public void onStart() {
			// In scan-dialog mode the dialog shows the loading state. Its current state is saved
			// first so a failed lookup can put it back.
			if (searchMode == 0) {
				scanDialogLastState = scanDialog.getState();
				scanDialog.setState(Contants.DIALOG_LOADING_STATE);
			} else {
				onLoading("");
			}
		}

		@Override
		protected SkuLocatorListResponse parseResponse(String rawJsonData,
				boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawJsonData,
					new TypeToken<SkuLocatorListResponse>() {
					}.getType());
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData,
				SkuLocatorListResponse locationCodeList) {
			// 列表点击查询时没有扫码框
			if (scanDialog != null) {
				// The current and saved states are swapped rather than just restored. For example,
				// saved scan and current loading become current scan and saved loading.
				int tempState = scanDialogLastState;
				scanDialogLastState = scanDialog.getState();
				scanDialog.setState(tempState);
			}
			dismissDialog();
			ToastUtil.showToast("网络异常！", LocatorActivity.this);

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse,
				SkuLocatorListResponse response) {
			// 根据AccId查询库位码成功
			if (response != null && response.getSkuList() != null
					&& response.getSkuList().length > 0) {
				// Only the first SKU in the result is used.
				if (searchMode == 0) {
					dismissScanDialog();
					// The scan dialog is closed first, which also unregisters its receiver, before
					// the confirmation opens.
					openConfirmAddDialog(response.getSkuList()[0]);

				} else {
					dismissDialog();
					// Passes the SKU's locator codes and its first detail to the detail page.
					toSkuLocatorDetailActivity(
							response.getLocationCodeList(),
							response.getSkuList()[0]);
				}
			} else {
				// An empty result restores the dialog the same way a network failure does.
				if (scanDialog != null) {
					int tempState = scanDialogLastState;
					scanDialogLastState = scanDialog.getState();
					scanDialog.setState(tempState);
				}
				dismissDialog();
				ToastUtil
						.showToast("输入信息错误，不是一个sku！", LocatorActivity.this);

			}

		}
	};


	private void openDeleteConfirmDialog(SkuLocatorDetail skuLocatorDetail) {

		// Bolds the locator id inside the confirm text. The span starts at offset 3 and runs for
		// locatorId.length() characters; for example, a 5-character id bolds offsets 3 to 8.
		// locatorId must not be null.
		SpannableStringBuilder sb = new SpannableStringBuilder(
				getString(R.string.dialog_delete_confirm, locatorId));
		StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
		sb.setSpan(bss, 3, locatorId.length() + 3,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		ConfirmDeleteDialog.Builder builder = new ConfirmDeleteDialog.Builder(
				this);
		builder.setSkuDetail(
				skuLocatorDetail.getAllFirstLetterBand() + " "
						+ skuLocatorDetail.getCyAccNo())
				.setSkuName(skuLocatorDetail.getNickName())
				.setMessage(sb)
				.setPositiveButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Unbinds operateAccId, which the row's delete button set before opening
						// this dialog.
						deleteSkuFromLocation();
						dismissConfirmDeleteDialog();
					}
				})
				.setNegativeButton(new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dismissConfirmDeleteDialog();
					}
				});
		confirmDeleteDialog = builder.create();
		confirmDeleteDialog.show();

	}

	private void openScanDialog() {
		ScanDialog.Builder dialogBuilder = new ScanDialog.Builder(this, Contants.DIALOG_SKU_TYPE);

		mReceiver = new MyBroadcastReceiver();
		dialogBuilder.setScanDialogListener(this);
		dismissScanDialog();
		scanDialog = dialogBuilder.create();
		// Registered when the dialog is created. From then on stateChanged adds or removes the
		// receiver as the dialog leaves or enters scan state.
		scanDialog.registerBroadcastReceiver(mReceiver);
		// Back or a touch outside closes the dialog without dismissScanDialog, so its receiver
		// goes here.
		scanDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Unregisters only in scan state, which is the only state where the receiver is
				// registered.
				if (((ScanDialog) dialog).getState() == Contants.DIALOG_SCAN_STATE) {
					((ScanDialog) dialog).unregisterBroadcastReceiver(mReceiver);
				}
				// Cleared so later dismiss and state calls skip a dialog that has been cancelled.
				scanDialog = null;
			}
		});
		scanDialog.show();
	}

	private void openConfirmAddDialog(final SkuLocatorDetail skuLocatorDetail) {
		String skuInfo = skuLocatorDetail.getNickName() + " "
				+ skuLocatorDetail.getAllFirstLetterBand() + " "
				+ skuLocatorDetail.getCyAccNo();
		// The locator id gets the same bold span at offset 3 as in the delete confirmation.
		SpannableStringBuilder sbLocator = new SpannableStringBuilder(
				getString(R.string.dialog_add_locator, locatorId));
		StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
		sbLocator.setSpan(bss, 3, locatorId.length() + 3,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		ConfirmAddDialog.Builder builder = new ConfirmAddDialog.Builder(this);
		confirmAddDialog = builder
				.setSkuInfo(getString(R.string.dialog_update_sku_info, skuInfo))
				.setLocator(sbLocator)
				.setPositiveButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Binds the accId of the SKU found by the lookup, not the raw scanned
						// text.
						addSkuIntoLocator(skuLocatorDetail.getAccinfoId());
						dismissConfirmAddDialog();

					}
				})
				.setNegativeButton(new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dismissConfirmAddDialog();

					}
				}).create();
		confirmAddDialog.show();
	}

	// 添加SKU与库位绑定
	private void addSkuIntoLocator(String accId) {
		// Sends the locator, the accId, type 1, and the user and department from DataManager.
		// addSkuToLocationRi handles the reply.
		RequestParams params = new RequestParams();
		params.put("position", locatorId);
		params.put("accId", accId);
		params.put("type", 1);
		params.put("userId", DataManager.getIntance(this).getUserId());
		params.put("departmentId",
				DataManager.getIntance(this).getDepartmentId());
		GxMoblieClient.getIntance(this).post(Contants.ADD_SKU_TO_LOCATION,
				params, addSkuToLocationRi, this);
	}

	// 库位解绑sku操作，删除操作
	private void deleteSkuFromLocation() {
		// Uses the same parameters as the bind request, but the accId comes from operateAccId.
		RequestParams params = new RequestParams();
		params.put("position", locatorId);
		params.put("accId", operateAccId);
		params.put("type", 1);
		params.put("userId", DataManager.getIntance(this).getUserId());
		params.put("departmentId",
				DataManager.getIntance(this).getDepartmentId());
		GxMoblieClient.getIntance(this).post(Contants.DELETE_SKU_FROM_LOCATION,
				params, deleteSkuFromLocationRi, this);
	}

	// 通过SKU接口查询得到库位码集合
	private void querySkuLocatorInfoBySkuId(String accId) {
		// Sends only the accId and department. searchLocationCodeFromSKURi handles the reply.
		RequestParams params = new RequestParams();
		params.put("accId", accId);
		params.put("departmentId",
				DataManager.getIntance(this).getDepartmentId());
		GxMoblieClient.getIntance(this).post(Contants.SEARCH_LOCATION_CODE_FROM_SKU,
				params, searchLocationCodeFromSKURi, this);
	}

	// 通过库位码查询得到sku集合
	private void queryLocatorInfoByLocatorId(String locatorId) {
		// The parameter hides the field of the same name, so callers pass the id explicitly.
		RequestParams params = new RequestParams();
		params.put("position", locatorId);
		params.put("departmentId",
				DataManager.getIntance(this).getDepartmentId());
		GxMoblieClient.getIntance(this).post(Contants.SEARCH_SKU_FROM_LOCATION_CODE,
				params, searchSKUFromLocationCodeRi, this);
	}

	private void playOkBeepSound() {
		// Plays at full left and right volume, priority 0, no loop and normal rate. The pool must
		// already be loaded, which onResume does.
		soundpool.play(paysoundid, 1, 1, 0, 0, 1);
	}

	private void dismissScanDialog() {
		// Does nothing unless the dialog is showing. The receiver is unregistered only in scan
		// state, and then the field is cleared.
		if (scanDialog != null && scanDialog.isShowing()) {
			if (scanDialog.getState() == Contants.DIALOG_SCAN_STATE) {
				scanDialog.unregisterBroadcastReceiver(mReceiver);
			}
			scanDialog.dismiss();
			scanDialog = null;
		}
	}

	private void dismissConfirmDeleteDialog() {
		if (confirmDeleteDialog != null && confirmDeleteDialog.isShowing()) {
			confirmDeleteDialog.dismiss();
			confirmDeleteDialog = null;
		}
	}

	private void dismissConfirmAddDialog() {
		if (confirmAddDialog != null && confirmAddDialog.isShowing()) {
			confirmAddDialog.dismiss();
			confirmAddDialog = null;
		}
	}

	private void refreshListView() {
		// What shows depends on count, not on the array. For example, count 3 shows the header
		// "（3）" and the list, while null or 0 shows only no_content.
		if (count != null && count > 0) {
			TextView locatorCount = (TextView) findViewById(R.id.locator_sku_count);
			locatorCount.setText("（" + count + "）");
			
			// A fresh adapter on each refresh makes the list re-read the current skuLocatorDetails
			// through getData.
			lv.setAdapter(new LocatorSkuDetailAdapter(this));
			LinearLayout layout = (LinearLayout) findViewById(R.id.locator_sku_count_layout);
			layout.setVisibility(View.VISIBLE);
			lv.setVisibility(View.VISIBLE);
			TextView textView = (TextView) findViewById(R.id.no_content);
			textView.setVisibility(View.GONE);
		} else {
			TextView textView = (TextView) findViewById(R.id.no_content);
			textView.setVisibility(View.VISIBLE);
			LinearLayout layout = (LinearLayout) findViewById(R.id.locator_sku_count_layout);
			layout.setVisibility(View.GONE);
			lv.setVisibility(View.GONE);
		}

	}

	/**
	 * Checks every row for a matching accId. A null list makes any id count as new, and newAccId
	 * itself must not be null.
	 */
	private boolean checkNewAccId(String newAccId) {
		boolean isNew = true;
		if (skuLocatorDetails != null) {
			for (SkuLocatorDetail skuLocatorDetail : skuLocatorDetails) {
				if (newAccId.equals(skuLocatorDetail.getAccinfoId())) {
					isNew = false;
					break;
				}
			}
		}
		return isNew;
	}

	@Override
	public void stateChanged(int state) {
		if (state == Contants.DIALOG_SCAN_STATE) { // 切换到扫码模式
			// Entering scan state always registers the receiver again.
			scanDialog.registerBroadcastReceiver(mReceiver);
		} else {
			// When leaving scan state, the receiver is unregistered only if the previous state was
			// scan. This depends on scanDialogLastState being updated before setState.
			if (scanDialogLastState == Contants.DIALOG_SCAN_STATE) { // 上次状态为扫码模式
				scanDialog.unregisterBroadcastReceiver(mReceiver);
			}
		}
	}

	@Override
	public void textInputComplete(String inputText) {
		// Typed input is used directly as an accId, with no local database check.
		if (checkNewAccId(inputText)) {
			searchMode = 0;
			querySkuLocatorInfoBySkuId(inputText);
		} else {
			ToastUtil.showToast("输入商品与之前商品相同，不能更新！", this);
		}

	}

	@Override
	public void onCloseButtonClick() {
		dismissScanDialog();
	}

	@Override
	public void onStateChangedButtonClick() {
		// Saved before toggling so stateChanged can see the state being left. Any state other than
		// scan or text is left unchanged.
		scanDialogLastState = scanDialog.getState();
		if (scanDialog.getState() == Contants.DIALOG_SCAN_STATE) {
			scanDialog.setState(Contants.DIALOG_TEXT_STATE);
		} else if (scanDialog.getState() == Contants.DIALOG_TEXT_STATE) {
			scanDialog.setState(Contants.DIALOG_SCAN_STATE);
		}
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this broadcast action is handled; all others are ignored.
			if (intent.getAction().equals("urovo.rcv.message")) {
				long[] pattern = { 0, 150 };
				vibrator.vibrate(pattern, -1); // 扫描成功后震动
				playOkBeepSound(); // 扫描成功后声音提示

				// 接收广播数据并存储
				byte[] barcode = intent.getByteArrayExtra("barocode");
				int barcodelen = intent.getIntExtra("length", 0);
				String barcodeContent = new String(barcode, 0, barcodelen);
				// Text with spaces is read as space-separated fields with the accId third. Text
				// without spaces is treated as a product barcode.
				String[] skuInfos = barcodeContent.split(" ");
				boolean isBarCodeOk = false;
				boolean isBarCode = false;
				if (!barcodeContent.contains(" ")) {
					isBarCode = true;
					// A barcode is looked up in the local database by DBUtil.
					ProductBean productBean = DBUtil.getInstance(LocatorActivity.this).getAccInfoByBarCode(barcodeContent, 1);
					if (productBean != null) {
						isBarCodeOk = true;
						// Rebuilt with the accId at index 2, so both paths use skuInfos[2].
						skuInfos = new String[] { productBean.getAccName(), productBean.getAccPp(), productBean.getAccId(), productBean.getOrderNum() };
					}
				}

				// 检查扫描得到的sku条码，并传给服务器
				if (isBarCodeOk || (skuInfos.length > 2 && DBUtil.getInstance(LocatorActivity.this).queryId(skuInfos[2]))) {
					if (checkNewAccId(skuInfos[2])) {
						searchMode = 0;
						querySkuLocatorInfoBySkuId(skuInfos[2]);
					} else {
						ToastUtil.showToast("输入商品与之前商品相同，不能更新！", LocatorActivity.this);
					}
				} else {
					// A barcode with no database match gets a different message from malformed
					// spaced text.
					if (isBarCode) {
						ToastUtil.showToast(LocatorActivity.this.getString(R.string.bar_code_san_not_support), LocatorActivity.this);
					} else {
						ToastUtil.showToast("条码不是sku条码！", LocatorActivity.this);
					}
				}
			}
		}
	}

	/**
	 * Binds one row per element of skuLocatorDetails. The buttons in each row start a delete or a
	 * detail lookup.
	 */
	private class LocatorSkuDetailAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public LocatorSkuDetailAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// refreshListView sets this adapter only when count is positive.
			return getData().length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LocatorSkuDetailViewHolder holder;
			// Inflates and caches the child views only for new rows. Recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.locator_sku_list_item,
						null);
				holder = new LocatorSkuDetailViewHolder();
				holder.skuName = (TextView) convertView
						.findViewById(R.id.sku_name);
				holder.skuDetail = (TextView) convertView
						.findViewById(R.id.sku_detail);
				holder.bt = (Button) convertView
						.findViewById(R.id.delete_sku_button);
				holder.skuAmount = (TextView) convertView
						.findViewById(R.id.sku_amount);
				holder.itemInfo = (RelativeLayout) convertView
						.findViewById(R.id.sku_list_item_info);
				convertView.setTag(holder);
			} else {
				holder = (LocatorSkuDetailViewHolder) convertView.getTag();
			}
			holder.skuName.setText(getData()[position].getNickName());
			holder.skuDetail
					.setText(getData()[position].getAllFirstLetterBand() + " "
							+ getData()[position].getCyAccNo());
			// The listeners are set again on every bind so a recycled row acts on its new
			// position.
			holder.bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the array when the button is clicked, so it uses whatever list is
					// current at that moment.
					operateAccId = skuLocatorDetails[position].getAccinfoId();
					openDeleteConfirmDialog(skuLocatorDetails[position]);
				}
			});
			holder.skuAmount.setText(String.format("%d", getData()[position]
					.getAmount()));
			holder.itemInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Mode 1 makes the lookup open the detail page instead of the add
					// confirmation.
					searchMode = 1;
					querySkuLocatorInfoBySkuId(skuLocatorDetails[position]
							.getAccinfoId()); // 进入库位信息页面
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the child views of one row so getView avoids calling findViewById again.
	 */
	private final class LocatorSkuDetailViewHolder {
		TextView skuName;
		TextView skuDetail;
		Button bt;
		TextView skuAmount;
		RelativeLayout itemInfo;
	}

	private void toSkuLocatorDetailActivity(String[] positions, SkuLocatorDetail detail) {
		Intent intent = new Intent(this, SkuLocatorDetailActivity.class);
		intent.putExtra(Contants.LOCATORINFOS, positions);
		intent.putExtra(Contants.SKUINFO, detail);
		// Uses the same EDITINPUT key that this activity reads for its own input box, here filled
		// with the SKU's accId.
		intent.putExtra(Contants.EDITINPUT, detail.getAccinfoId());
		startActivity(intent);
	}

}
