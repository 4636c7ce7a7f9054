/*
 * Shows one SKU's storage locators and lets the user add a locator, move the SKU to another
 * locator, or remove it, by scanning or typing a locator code. setMyContentView fills the header
 * and the first list from intent extras. The add button, or a row's popup, sets state and
 * updateLocator and then opens a ScanDialog. A scanned code arrives as a broadcast and is handed
 * to UIHandler as a message; typed text arrives through textInputComplete. Both are checked
 * against the current list before an add or update confirmation appears. A confirmed action posts
 * a request whose handler either replaces innerSpareDetails with the server's list and redraws the
 * ListView, or shows the server's message.
 */
package com.neusoft.kz.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.neusoft.kz.MainViewActivity;
import com.neusoft.kz.R;
import com.neusoft.kz.net.GxMoblieClient;
import com.neusoft.kz.response.SkuLocatorDetail;
import com.neusoft.kz.response.SkuLocatorListResponse;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.DataManager;
import com.neusoft.kz.utils.DialogUtil;
import com.neusoft.kz.utils.MyActivityManager;
import com.neusoft.kz.utils.ToastUtil;
import com.neusoft.view.ConfirmAddDialog;
import com.neusoft.view.ConfirmDeleteDialog;
import com.neusoft.view.ConfirmUpdateDialog;
import com.neusoft.view.ScanDialog;

import org.apache.http.Header;

public class SkuLocatorDetailActivity extends MainViewActivity implements
		ScanDialog.ScanDialogListener {
	/**
	 * The SKU's current locator codes, read by the list adapter through getData; set from the
	 * intent, then replaced by the list that each successful add, update or delete returns.
	 */
	private String[] innerSpareDetails = null;
	private SkuLocatorDetail skuLocatorDetail = null;
	private ConfirmAddDialog confirmAddDialog;
	private ScanDialog scanDialog;
	private ConfirmUpdateDialog confirmUpdateDialog;
	private ConfirmDeleteDialog confirmDeleteDialog;
	/**
	 * A fresh receiver is built by each openScanDialog; register and unregister calls must pass
	 * this same instance.
	 */
	private MyBroadcastReceiver mReceiver = null;
	private UIHandler uiHandler;
	private SoundPool soundpool = null;
	private int paysoundid; // 声音id
	private ListView lv = null;
	private Vibrator vibrator;
	private int state; // SKU 货位管理的状态 0 -- 添加货位的状态 1--更改货位或者删除货位的状态
	private String updateLocator; // 需要更新或者删除的货位
	/**
	 * Scan-dialog state recorded by onStateChangedButtonClick just before it switches states;
	 * stateChanged reads it to decide whether the receiver must be removed.
	 */
	private int scanDialogLastState;

	/**
	 * Handler for the add request; the update and delete handlers differ only in their success
	 * toast. Gson parses the body into SkuLocatorListResponse; a non-empty message is shown in a
	 * dialog and leaves the list untouched, while an absent or empty message counts as success.
	 */
	private ResponseHandlerInterface addSkuToLocationRi = new BaseJsonHttpResponseHandler<SkuLocatorListResponse>() {
		@Override
		public void onStart() {
			// Paired with dismissDialog in both onSuccess and onFailure, so the loading state ends
			// on either outcome.
			onLoading("");
		}

		@Override
		protected SkuLocatorListResponse parseResponse(
				String rawJsonResponse, boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(rawJsonResponse, new TypeToken<SkuLocatorListResponse>() {
			}.getType());
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData,
				SkuLocatorListResponse response) {
			ToastUtil.showToast("网络异常！", SkuLocatorDetailActivity.this);
			dismissDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, SkuLocatorListResponse locatorList) {
			dismissDialog();
			if (locatorList.getMessage() != null
					&& !locatorList.getMessage().isEmpty()) {
				DialogUtil.showDialog(locatorList.getMessage(),
						SkuLocatorDetailActivity.this);
			} else {
				ToastUtil.showToast("添加成功",
						SkuLocatorDetailActivity.this);
				// The server returns the SKU's whole locator list, so it replaces the local array
				// rather than being merged; clearing updateLocator ends the pending operation.
				innerSpareDetails = locatorList.getLocationCodeList();
				updateLocator = null;
				refreshListView();
			}
		}
	};

	/**
	 * Same flow as the add handler, for moving the SKU from updateLocator to a new locator.
	 */
	private ResponseHandlerInterface updateSkuToLocationRi = new BaseJsonHttpResponseHandler<SkuLocatorListResponse>() {
		@Override
		public void onStart() {
			onLoading("");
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
				SkuLocatorListResponse locatorList) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", SkuLocatorDetailActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, SkuLocatorListResponse locatorList) {
			dismissDialog();
			if (locatorList.getMessage() != null
					&& !locatorList.getMessage().isEmpty()) {
				DialogUtil.showDialog(locatorList.getMessage(),
						SkuLocatorDetailActivity.this);
			} else {
				ToastUtil.showToast("更新成功！",
						SkuLocatorDetailActivity.this);
				innerSpareDetails = locatorList.getLocationCodeList();
				updateLocator = null;
				refreshListView();
			}
		}

	};

	/**
	 * Same flow as the add handler, for removing the SKU from updateLocator.
	 */
	private ResponseHandlerInterface deleteSkuFromLocationRi = new BaseJsonHttpResponseHandler<SkuLocatorListResponse>() {
		@Override
		public void onStart() {
			onLoading("");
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
				SkuLocatorListResponse locatorList) {
			dismissDialog();
			ToastUtil.showToast("网络异常！", SkuLocatorDetailActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, SkuLocatorListResponse locatorList) {
			dismissDialog();
			if (locatorList.getMessage() != null
					&& !locatorList.getMessage().isEmpty()) {
				DialogUtil.showDialog(locatorList.getMessage(),
						SkuLocatorDetailActivity.this);
			} else {
				ToastUtil.showToast("删除成功！",
						SkuLocatorDetailActivity.this);
				innerSpareDetails = locatorList.getLocationCodeList();
				updateLocator = null;
				refreshListView();
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched on every resume; MyBroadcastReceiver uses it for the scan vibration.
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		printLogIntoFile("MainHomeActivity load soundPool");
		if(soundpool == null){
			// Created only once, with its sound, and reused across resumes; onDestroy releases it.
			soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
			// The id returned here is what playOkBeepSound plays; the pool above allows one stream
			// at a time on the notification stream.
			paysoundid = soundpool.load("/etc/Scan_new.ogg", 1);
		}	
	}

	@Override
	protected void onDestroy() {
		// The null check covers an activity destroyed before onResume ever created the pool.
		if (soundpool != null) {
			soundpool.release();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_locator:
			// state decides whether UIHandler and textInputComplete open the add or the update
			// confirmation once a code is scanned or typed.
			state = Contants.STATE_ADD;
			openScanDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		// The LOCATORINFOS extra is read as Object[] and converted to String[]; SKUINFO must be
		// present, because its getters are called below without a null check.
		innerSpareDetails = formatData((Object[]) getIntent().getSerializableExtra(Contants.LOCATORINFOS));
		skuLocatorDetail = (SkuLocatorDetail) getIntent().getSerializableExtra(
				Contants.SKUINFO);
		setContentView(R.layout.activity_sku_locator_detail_view);
		String editInput = (String) getIntent().getSerializableExtra(
				Contants.EDITINPUT);
		initCustomActionBar(R.string.locator_management_title);
		EditText commodityTitle = (EditText) findViewById(R.id.sku_detail_input);
		commodityTitle.setText(editInput);
		commodityTitle.setFocusable(false); // 设置输入框不可获得焦点
		TextView skuSupplier = (TextView) findViewById(R.id.sku_detail_supplier);
		skuSupplier.setText(skuLocatorDetail.getAllFirstLetterBand() + " "
				+ skuLocatorDetail.getCyAccNo());
		TextView skuName = (TextView) findViewById(R.id.sku_detail_name);
		skuName.setText(skuLocatorDetail.getNickName());
		Button addSkuIntoLocatorButton = (Button) findViewById(R.id.btn_add_locator);
		addSkuIntoLocatorButton.setOnClickListener(this);
		TextView skuAmount = (TextView) findViewById(R.id.sku_amount);
		// %d needs getAmount to return an integral value; otherwise String.format throws
		// IllegalFormatConversionException.
		skuAmount.setText(String.format("%d", skuLocatorDetail.getAmount()));
		// lv must be assigned before refreshListView, which uses it in both branches.
		lv = (ListView) findViewById(R.id.sku_locator_list);
		refreshListView();
		// Created on the main thread, so the handler binds to that thread's looper and
		// handleMessage runs where dialogs can be shown.
		uiHandler = new UIHandler();
	}
	
	/**
	 * 将Object[] 转换成String[]
	 * @param data
	 * @return
	 */
	private String[] formatData(Object[] data) {
		// A null array gives an empty one, so callers never get null. Every element must be a
		// String or the cast throws ClassCastException; {"A-01","B-02"} becomes the same two
		// strings.
		String[] ss;
		if(data != null) {
			ss = new String[data.length];
			for (int i = 0; i < data.length; i++) {
				ss[i] = (String)data[i];
			}
		} else {
			ss = new String[0];
		}
		return ss;
	}

	/**
	 * 在底部显示popupwindow 操作
	 * @param locator 需要更新的货位
	 */
	private void showPopupWindow(String locator) {
		// Kept in updateLocator because updateSkuToLocation, deleteSkuFromLocation and
		// openConfirmUpdateDialog read the field rather than taking the locator as an argument.
		updateLocator = locator;
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.manage_locator_popup_window, null);
		// 创建一个PopupWindow
		// 参数1:是我们自定义的布局
		// 参数2:弹出窗口的宽
		// 参数3:弹出窗口的高
		final PopupWindow window = new PopupWindow(view,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		// Focusable so the popup receives key events such as Back.
		window.setFocusable(true);
		// 设置背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);
		Button exchangeToAnotherLocator = (Button) view
				.findViewById(R.id.exchange_to_another_locator);
		exchangeToAnotherLocator.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Switching to update state sends the next scanned or typed code to
				// openConfirmUpdateDialog.
				state = Contants.STATE_UPDATE;
				openScanDialog();
				window.dismiss();
			}
		});
		Button deleteSkuFromLocator = (Button) view
				.findViewById(R.id.delete_delete_sku_from_locator);
		deleteSkuFromLocator.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The delete request later reads updateLocator, which already equals this locator
				// from the start of showPopupWindow.
				openDeleteConfirmDialog(locator);
				window.dismiss();
			}
		});
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// 设置背景颜色变化
				WindowManager.LayoutParams params = MyActivityManager.getScreenManager()
						.currentActivity().getWindow().getAttributes();
				// Restores full opacity on dismissal, undoing the dimming applied before the popup
				// is shown.
				params.alpha = 1f;
				MyActivityManager.getScreenManager().currentActivity()
						.getWindow().setAttributes(params);
			}
		});
		// show on the bottom
		// 设置背景颜色变暗
		WindowManager.LayoutParams params = MyActivityManager.getScreenManager()
				.currentActivity().getWindow().getAttributes();
		// Dims the foreground activity's window to 70% opacity while the popup is open.
		params.alpha = 0.7f;
		MyActivityManager.getScreenManager().currentActivity().getWindow()
				.setAttributes(params);
		// Placed at the bottom of the add button's window with no offset.
		window.showAtLocation((View) findViewById(R.id.btn_add_locator), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 返回当前SKU的货位列表
	 * 
	 * @return 货位列表
	 */
	private String[] getData() {
		return innerSpareDetails;
	}

	/**
	 * 访问网络，将SKU添加到货位
	 * 
	 * @param position
	 */
	private void addSkuIntoLocator(final String position) {
		updateLocator = position;
		// The add, update and delete requests share these fields: position, the SKU's accId, type
		// 0, and the user and department from DataManager.
		RequestParams params = new RequestParams();
		params.put("position", position);
		params.put("accId", skuLocatorDetail.getAccinfoId());
		params.put("type", 0);
		params.put("userId", DataManager.getIntance(this).getUserId());
		params.put("departmentId", DataManager.getIntance(this)
				.getDepartmentId());
		GxMoblieClient.getIntance(this).post(Contants.ADD_SKU_TO_LOCATION, params,
				addSkuToLocationRi, this);
	}

	/**
	 * 访问网络更新对应SKU货位
	 * 
	 * @param newPosition
	 */
	private void updateSkuToLocation(String newPosition) {
		RequestParams params = new RequestParams();
		params.put("position", newPosition);
		// updateLocator must already hold the locator picked in the popup; it is sent as the old
		// position being replaced.
		params.put("oldposition", updateLocator);
		params.put("accId", skuLocatorDetail.getAccinfoId());
		params.put("type", 0);
		params.put("userId", DataManager.getIntance(this).getUserId());
		params.put("departmentId", DataManager.getIntance(this)
				.getDepartmentId());
		GxMoblieClient.getIntance(this).post(Contants.UPDATE_SKU_TO_LOCATION, params,
				updateSkuToLocationRi, this);

	}

	/**
	 * 访问网络，删除货位
	 */
	private void deleteSkuFromLocation() {
		RequestParams params = new RequestParams();
		// The position deleted is updateLocator, set by showPopupWindow.
		params.put("position", updateLocator);
		params.put("accId", skuLocatorDetail.getAccinfoId());
		params.put("type", 0);
		params.put("userId", DataManager.getIntance(this).getUserId());
		params.put("departmentId", DataManager.getIntance(this)
				.getDepartmentId());
		GxMoblieClient.getIntance(this).post(Contants.DELETE_SKU_FROM_LOCATION,
				params, deleteSkuFromLocationRi, this);
	}

	private void openScanDialog() {
		// Any scan dialog still showing is closed before the new one is created and its receiver
		// registered.
		ScanDialog.Builder dialogBuilder = new ScanDialog.Builder(this, Contants.DIALOG_LOCATOR_TYPE);
		mReceiver = new MyBroadcastReceiver();
		dialogBuilder.setScanDialogListener(this);
		dismissScanDialog();
		scanDialog = dialogBuilder.create();
		scanDialog.registerBroadcastReceiver(mReceiver);
		// Back or a touch outside closes the dialog without dismissScanDialog, so its receiver
		// goes here.
		scanDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (((ScanDialog) dialog).getState() == Contants.DIALOG_SCAN_STATE) {
					((ScanDialog) dialog).unregisterBroadcastReceiver(mReceiver);
				}
				// Clearing the field makes later dismissScanDialog calls skip this closed dialog.
				scanDialog = null;
			}
		});
		scanDialog.show();
	}
	
	private void openConfirmAddDialog(final String newLocator) {
		// SKU text for the dialog: nickname, brand letters and account number, separated by
		// spaces.
		String skuInfo = skuLocatorDetail.getNickName() + " "
				+ skuLocatorDetail.getAllFirstLetterBand() + " "
				+ skuLocatorDetail.getCyAccNo();
		SpannableStringBuilder sbLocator = new SpannableStringBuilder(
				getString(R.string.dialog_add_locator, newLocator));
		StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
		// Bolds the locator on the assumption that the formatted text places it after three
		// characters; for "A-01-02" (length 7) the span covers indices 3 to 10.
		sbLocator.setSpan(bss, 3, newLocator.length() + 3,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		ConfirmAddDialog.Builder builder = new ConfirmAddDialog.Builder(this);
		confirmAddDialog = builder
				.setSkuInfo(
						getString(R.string.dialog_update_sku_info,
								skuInfo))
				.setLocator(sbLocator)
				.setPositiveButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The request is sent before the dialog is dismissed; the response handler
						// refreshes the list later.
						addSkuIntoLocator(newLocator);
						dismissConfirmAddDialog();
					}
				})
				.setNegativeButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dismissConfirmAddDialog();
					}
				}).create();
		confirmAddDialog.show();
	}
	
	
	private void openConfirmUpdateDialog(final String newLocator) {
		String skuInfo = skuLocatorDetail.getNickName() + " "
				+ skuLocatorDetail.getAllFirstLetterBand() + " "
				+ skuLocatorDetail.getCyAccNo();
		SpannableStringBuilder sbOldLocator = new SpannableStringBuilder(
				getString(R.string.dialog_old_locator, updateLocator));
		SpannableStringBuilder sbNewLocator = new SpannableStringBuilder(
				getString(R.string.dialog_new_locator, newLocator));
		StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
		// In the old-locator text the code starts after one character, in the new-locator text
		// after three; old "A1" spans 1 to 3 and new "B22" spans 3 to 6. One StyleSpan instance is
		// attached to both builders.
		sbOldLocator.setSpan(bss, 1, updateLocator.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		sbNewLocator.setSpan(bss, 3, newLocator.length() + 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		ConfirmUpdateDialog.Builder builder = new ConfirmUpdateDialog.Builder(this);
		confirmUpdateDialog = builder
				.setSkuInfo(getString(R.string.dialog_update_sku_info, skuInfo))
				.setOldLocator(sbOldLocator)
				.setNewLocator(sbNewLocator)
				.setPositiveButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						updateSkuToLocation(newLocator);
						dismissConfirmUpdateDialog();
					}
				})
				.setNegativeButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dismissConfirmUpdateDialog();
					}
				}).create();
		confirmUpdateDialog.show();
	}
	
	private void openDeleteConfirmDialog(final String locatorId) {
		SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.dialog_delete_confirm, locatorId));
		StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
		// Uses the same three-character offset as the add dialog; the delete request sends
		// updateLocator, which equals locatorId when reached from the popup.
		sb.setSpan(bss, 3, locatorId.length() + 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		ConfirmDeleteDialog.Builder builder = new ConfirmDeleteDialog.Builder(this);
		builder.setSkuDetail(skuLocatorDetail.getAllFirstLetterBand() + " "
				+ skuLocatorDetail.getCyAccNo())
				.setSkuName(skuLocatorDetail.getNickName())
				.setMessage(sb)
				.setPositiveButton(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteSkuFromLocation();
								dismissConfirmDeleteDialog();
							}
						})
				.setNegativeButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dismissConfirmDeleteDialog();
					}
				});
		confirmDeleteDialog = builder.create();
		confirmDeleteDialog.show();
	}
	
	/**
	 * 播放扫描提示音
	 */
	private void playOkBeepSound() {
		// Full left and right volume, priority 0, no loop, normal rate; relies on onResume having
		// created soundpool.
		soundpool.play(paysoundid, 1,1,  0, 0, 1);
	}
	
	private void dismissScanDialog() {
		if (scanDialog != null && scanDialog.isShowing()) {
			// The receiver is unregistered only in scan state, matching stateChanged, which
			// removes it when the dialog leaves scan state.
			if(scanDialog.getState() == Contants.DIALOG_SCAN_STATE) {
				scanDialog.unregisterBroadcastReceiver(mReceiver);
			} 
			scanDialog.dismiss();
			scanDialog = null;
		}
	}
	
	private void dismissConfirmAddDialog() {
		// Each dismiss helper acts only on a showing dialog and then drops the reference, so a
		// second call, or a call before any dialog exists, does nothing.
		if (confirmAddDialog != null && confirmAddDialog.isShowing()) {
			confirmAddDialog.dismiss();
			confirmAddDialog = null;
		}
	}
	
	private void dismissConfirmDeleteDialog() {
		if (confirmDeleteDialog != null && confirmDeleteDialog.isShowing()) {
			confirmDeleteDialog.dismiss();
			confirmDeleteDialog = null;
		}
	}
	private void dismissConfirmUpdateDialog() {
		if (confirmUpdateDialog != null && confirmUpdateDialog.isShowing()) {
			confirmUpdateDialog.dismiss();
			confirmUpdateDialog = null;
		}
	}
	
	/**
	 * 检查输入的货位是否与之前的货位不同
	 * @param newLocator
	 * @return true 不同 false 相同
	 */
	private boolean checkNewLocator(String newLocator) {
		// Returns true when the code is not yet in the list: with {"A1","B2"}, "B2" gives false
		// and "C3" gives true; a null or empty list gives true. The match is exact and
		// case-sensitive.
		boolean res = true;
		if (innerSpareDetails != null) {
			for (String locator : innerSpareDetails) {
				if (locator.equals(newLocator)) {
					res = false;
					break;
				}	
			}
		}
		return res;
	}
	
	private void refreshListView() {
		// The list and its count, shown as e.g. "（3）", are visible only for a non-empty array; a
		// null or empty array shows the no-content view instead.
		if(innerSpareDetails != null && innerSpareDetails.length > 0) {
			TextView locatorCount = (TextView) findViewById(R.id.sku_locator_count);
			locatorCount.setText("（" + innerSpareDetails.length + "）");
			// A new adapter is set on each refresh; it reads innerSpareDetails through getData
			// when rows are drawn.
			lv.setAdapter(new SkuLocatorDetailAdapter(this));
			TextView textView = (TextView)findViewById(R.id.no_content);
			textView.setVisibility(View.GONE);
			LinearLayout layout = (LinearLayout)findViewById(R.id.sku_locator_count_layout);
			layout.setVisibility(View.VISIBLE);
			lv.setVisibility(View.VISIBLE);
		} else {
			LinearLayout layout = (LinearLayout)findViewById(R.id.sku_locator_count_layout);
			layout.setVisibility(View.GONE);
			lv.setVisibility(View.GONE);
			TextView textView = (TextView)findViewById(R.id.no_content);
			textView.setVisibility(View.VISIBLE);
		}
	}
		
	/**
	 * Each row shows one entry of innerSpareDetails; getItem and getItemId return placeholders, so
	 * no usable item comes back through the list's item APIs.
	 */
	private class SkuLocatorDetailAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SkuLocatorDetailAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// refreshListView installs this adapter only for a non-empty array, so getData is
			// non-null when it is installed.
			return getData().length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final SkuLocatorDetailViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.sku_locator_list_item, null);
				holder = new SkuLocatorDetailViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.locator_name);
				holder.bt = (Button) convertView
						.findViewById(R.id.exchange_locator_button);
				convertView.setTag(holder);
			} else {
				// Recycled rows reuse the views cached in the tag instead of looking them up
				// again.
				holder = (SkuLocatorDetailViewHolder) convertView.getTag();
			}
			holder.text.setText(getData()[position]);
			// The listener is replaced on every bind, so a recycled row opens the popup for its
			// current position, not the one it was first built for.
			holder.bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopupWindow(getData()[position]);
				}
			});
			return convertView;
		}
	}

	final class SkuLocatorDetailViewHolder {
		public TextView text;
		public Button bt;
	}

	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Closes the scan dialog first, so the confirmation dialog opened next is the only one
			// on screen.
			dismissScanDialog();
			// 获取扫描到的货位
			String newLocator = (String)msg.obj;
			// Duplicate codes are rejected for both add and update.
			if (checkNewLocator(newLocator)) {
				if (state == Contants.STATE_ADD) {
					openConfirmAddDialog(newLocator);
				} else {
					openConfirmUpdateDialog(newLocator);
				}
			} else {
				// 扫描新货位与之前货位一致，不能更新
				ToastUtil.showToast("输入货位与之前货位相同，不能更新！", SkuLocatorDetailActivity.this);
			}
		}
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("urovo.rcv.message")) {
				// 设置震动
				long[] pattern = { 0, 150 }; // OFF / ON / OFF / ON...
				// Pattern {0,150}: start at once and vibrate for 150 ms; repeat index -1 plays it
				// once.
				vibrator.vibrate(pattern, -1);
				playOkBeepSound();
				byte[] barocode = intent.getByteArrayExtra("barocode");
				int barocodelen = intent.getIntExtra("length", 0);
				// Only the first length bytes are decoded, using the platform default charset; a
				// missing length extra gives 0 and so an empty string.
				String newLocator = new String(barocode, 0, barocodelen);
				// 在消息中传送扫描信息，由UIHandler 更新界面
				Message msg = uiHandler.obtainMessage(1, newLocator);
				// Hands the code to UIHandler instead of opening dialogs inside onReceive.
				uiHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void stateChanged(int state) {
		// Entering scan state registers the receiver so scanned codes are delivered.
		if(state == Contants.DIALOG_SCAN_STATE) {
			scanDialog.registerBroadcastReceiver(mReceiver);
		} else {
			// The receiver is removed only when the state being left was scan; a switch between
			// two other states leaves it alone.
			if(scanDialogLastState == Contants.DIALOG_SCAN_STATE) {
				scanDialog.unregisterBroadcastReceiver(mReceiver);
			}
		}
	}

	@Override
	public void textInputComplete(String inputText) {
		// Typed input follows the same path as a scanned code in UIHandler: close the dialog,
		// reject duplicates, then confirm add or update according to state.
		dismissScanDialog();
		if (checkNewLocator(inputText)) {
			if (state == Contants.STATE_ADD) {
				openConfirmAddDialog(inputText);
			} else {
				openConfirmUpdateDialog(inputText);
			}
		} else {
			// 扫描新货位与之前货位一致，不能更新
			ToastUtil.showToast("输入货位与之前货位相同，不能更新！", SkuLocatorDetailActivity.this);
		}
	}

	@Override
	public void onCloseButtonClick() {
		dismissScanDialog();
	}

	@Override
	public void onStateChangedButtonClick() {
		// Recorded before the switch so stateChanged can see which state is being left.
		scanDialogLastState = scanDialog.getState();
		// Toggles between scan and text; any other state is left unchanged.
		if(scanDialog.getState() == Contants.DIALOG_SCAN_STATE) {
			scanDialog.setState(Contants.DIALOG_TEXT_STATE);
		} else if(scanDialog.getState() == Contants.DIALOG_TEXT_STATE) {
			scanDialog.setState(Contants.DIALOG_SCAN_STATE);
		}
	}
}
