/*
 * Shows the header of one order passed in through the intent and lets the user either go on to
 * ARuChukuActivity or back out. Backing out, by the cancel button or the action bar's up arrow,
 * first asks the server to cancel the freeze on that order and closes the screen only when the
 * reply's code is "0". The order bean is read once in init and is the shared state the click
 * handlers use. A second flow runs through sdyanzheng, which builds a request key and posts the
 * order to the query URL. The scanOrder handler then reads the JSON reply and, on success, opens
 * one of several inbound or outbound activities chosen by the reply's flag and finishes this one.
 */
package com.neusoft.kz.activity.aliactivity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.neusoft.kz.MainViewActivity;
import com.neusoft.kz.R;
import com.neusoft.kz.activity.ChukuActivity;
import com.neusoft.kz.activity.PhChukuActivity;
import com.neusoft.kz.activity.PhRukuActivity;
import com.neusoft.kz.activity.RukuActivity;
import com.neusoft.kz.activity.SjRukuActivity;
import com.neusoft.kz.activity.WcRukuActivity;
import com.neusoft.kz.activity.XsChukuActivity;
import com.neusoft.kz.bean.AConfirmOrderBean;
import com.neusoft.kz.net.GxMoblieClient;
import com.neusoft.kz.response.TorderResponse;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.DataManager;
import com.neusoft.kz.utils.HttpUtils;
import com.neusoft.kz.utils.LogUtils;
import com.neusoft.kz.utils.SharedPreferencesUtil;
import com.neusoft.kz.utils.ToastUtil;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ACheckInfoActivity extends MainViewActivity {
    public static final String TAG = "ACheckInfoActivity";
    /**
     * Value labels filled in init, in order: user name, order id, out storage, in storage, SKU
     * amount, amount, creator, flag name.
     */
    private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;

    private AConfirmOrderBean mAConfirmOrderBean;

    /**
     * Caption labels whose text switches between inbound and outbound wording depending on the
     * order flag.
     */
    private TextView tt1, tt2, tt3;

    /**
     * Set by sdyanzheng before each post and read by every scanOrder callback's log line, so it
     * ties together the start, fail and success entries of one request.
     */
    private String requestKey;

    /**
     * Order matters: views must be looked up before init writes to them, and listeners are
     * attached last.
     */
    @Override
    public void setMyContentView(Bundle bundle) {
        setContentView(R.layout.activity_checkinfo_view);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.xinx);
        findViews();
        init();
        addListener();
    }

    private void findViews() {
        tv1 = (TextView) this.findViewById(R.id.tv1);
        tv2 = (TextView) this.findViewById(R.id.tv2);
        tv3 = (TextView) this.findViewById(R.id.tv3);
        tv4 = (TextView) this.findViewById(R.id.tv4);
        tv5 = (TextView) this.findViewById(R.id.tv5);
        tv6 = (TextView) this.findViewById(R.id.tv6);
        tv7 = (TextView) this.findViewById(R.id.tv7);
        tv8 = (TextView) this.findViewById(R.id.tv8);
        tt1 = (TextView) this.findViewById(R.id.tt1);
        tt2 = (TextView) this.findViewById(R.id.tt2);
        tt3 = (TextView) this.findViewById(R.id.tt3);
    }

    private void init() {
        // Expects the caller to have put an AConfirmOrderBean under INTENT_DATA; from here on it
        // is used as non-null.
        mAConfirmOrderBean = (AConfirmOrderBean) getIntent().getSerializableExtra(
                Contants.INTENT_DATA);
        LogUtils.d(TAG, mAConfirmOrderBean.toString());

        tv1.setText(DataManager.getIntance(this).getUsername());
        tv2.setText(mAConfirmOrderBean.orderId);
        tv3.setText(mAConfirmOrderBean.outStorage);
        tv4.setText(mAConfirmOrderBean.inStorage);
        // Numbers go through String.valueOf because TextView.setText(int) would treat them as a
        // string resource id.
        tv5.setText(String.valueOf(mAConfirmOrderBean.skuAmount));
        tv6.setText(String.valueOf(mAConfirmOrderBean.amount));
        tv7.setText(mAConfirmOrderBean.creater);
        tv8.setText(mAConfirmOrderBean.flagName);

        // Flags below 20 get inbound captions and 20 and above get outbound ones; e.g. flag 14
        // shows the inbound order number caption, flag 20 the outbound one.
        if (mAConfirmOrderBean.flag < 20) {
            tt1.setText("入库单号:");
            tt2.setText(R.string.fahuof);
            tt3.setText(R.string.rkc);
        } else {
            tt1.setText("出库单号:");
            tt2.setText(R.string.chucang);
            tt3.setText(R.string.shouhuof);
        }
    }

    private void addListener() {
        this.findViewById(R.id.cancel_).setOnClickListener(this);
        this.findViewById(R.id.ok_).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isReturn = false;

        switch (item.getItemId()) {
            // The up arrow does not finish directly; cancelFreeze closes the screen only after the
            // server confirms, so on an error reply the user stays here.
            case android.R.id.home:
                cancelFreeze(mAConfirmOrderBean.orderId);
                isReturn = true;
                break;
            default:
                isReturn = super.onOptionsItemSelected(item);
                break;
        }
        return isReturn;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_:
                cancelFreeze(mAConfirmOrderBean.orderId);
                break;
            // Continues to ARuChukuActivity with the same bean; this screen stays on the back
            // stack and no freeze is cancelled.
            case R.id.ok_:
            /*-----------------点了按钮之后-----------------*/
                Intent intent = new Intent(ACheckInfoActivity.this, ARuChukuActivity.class);
                intent.putExtra(Contants.INTENT_DATA, mAConfirmOrderBean);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Reply handler for the post made in sdyanzheng; parseResponse turns the body into a
     * TorderResponse that the other callbacks receive.
     */
    ResponseHandlerInterface scanOrder = new BaseJsonHttpResponseHandler<TorderResponse>() {

        @Override
        public void onStart() {
            printLogIntoFile("scan order start:" + System.currentTimeMillis() + "\n" + requestKey);
            // Paired with dismissDialog in both onFailure and onSuccess.
            onLoading("");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                String rawJsonData, TorderResponse response) {
            printLogIntoFile("scan order fail:" + System.currentTimeMillis() + "\n" + requestKey);
            dismissDialog();
            ToastUtil.showToast("网络异常！", ACheckInfoActivity.this);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                TorderResponse response) {
            printLogIntoFile("scan order success:" + System.currentTimeMillis() + "\n"
                    + requestKey);
            dismissDialog();
            // A null response, or a code matching none of the cases below, gives the user no
            // feedback.
            if (null != response) {
                if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
                    // The flag picks the next screen: 3 WcRukuActivity, 4 SjRukuActivity, 5 or 8
                    // RukuActivity, 6 ChukuActivity, 9 XsChukuActivity, 13 PhChukuActivity, 14
                    // PhRukuActivity; each gets the whole response and this activity finishes. Any
                    // other flag, e.g. 7, does nothing and leaves this screen open.
                    int flag = response.getFlag();
                    if (flag == 3) {
                        Intent intent = new Intent(ACheckInfoActivity.this, WcRukuActivity.class);
                        intent.putExtra(Contants.INTENT_DATA, response);
                        startActivity(intent);
                        finish();
                    } else if (flag == 4) {
                        Intent intent = new Intent(ACheckInfoActivity.this, SjRukuActivity.class);
                        intent.putExtra(Contants.INTENT_DATA, response);
                        startActivity(intent);
                        finish();
                    } else if (flag == 5 || flag == 8) {
                        Intent intent = new Intent(ACheckInfoActivity.this, RukuActivity.class);
                        intent.putExtra(Contants.INTENT_DATA, response);
                        startActivity(intent);
                        finish();
                    } else if (flag == 6) {
                        Intent intent = new Intent(ACheckInfoActivity.this, ChukuActivity.class);
                        intent.putExtra(Contants.INTENT_DATA, response);
                        startActivity(intent);
                        finish();
                    } else if (flag == 9) {
                        Intent intent = new Intent(ACheckInfoActivity.this, XsChukuActivity.class);
                        intent.putExtra(Contants.INTENT_DATA, response);
                        startActivity(intent);
                        finish();
                    } else if (flag == 13) {
                        Intent intent = new Intent(ACheckInfoActivity.this, PhChukuActivity.class);
                        intent.putExtra(Contants.INTENT_DATA, response);
                        startActivity(intent);
                        finish();
                    } else if (flag == 14) {
                        Intent intent = new Intent(ACheckInfoActivity.this, PhRukuActivity.class);
                        intent.putExtra(Contants.INTENT_DATA, response);
                        startActivity(intent);
                        finish();
                    }
                } else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR1)) {
                    ToastUtil.showToast("此单已提交！", ACheckInfoActivity.this);
                } else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2)) {
                    ToastUtil.showToast("此单不存在或无权限操作此单！", ACheckInfoActivity.this);
                } else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR3)) {
                    ToastUtil.showToast("网络异常！", ACheckInfoActivity.this);
                } else if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR4)) {
                    // The server message is inserted into the dz_error format string and shown in
                    // a dialog the user must confirm.
                    showErrorDialog(String.format(getString(R.string.dz_error), response.getMessage()));
                }
            }
        }

        // Called with the raw body for both successful and failed replies; the TypeToken gives
        // Gson the target type to build.
        @Override
        protected TorderResponse parseResponse(String rawJsonData, boolean isFailure)
                throws Throwable {
            Log.e("---", rawJsonData);
            Gson gson = new Gson();
            Type listType = new TypeToken<TorderResponse>() {
            }.getType();
            return gson.fromJson(rawJsonData, listType);
        }
    };

    /**
     * Posts the order id and the given user id to QUERY_URL with scanOrder as handler. The key has
     * the form "Order:<order> Time:<millis> User:<id>", where the id comes from DataManager and
     * need not match the userId argument. It is assigned before the post because scanOrder's
     * onStart already logs it.
     */
    public void sdyanzheng(String order, String userId) {
        requestKey = "Order:" + order + " Time:" + System.currentTimeMillis() + " User:"
                + DataManager.getIntance(this).getUserId();
        RequestParams params = new RequestParams();
        params.put(Contants.ORDERID, order);
        params.put(Contants.USERID, userId);
        params.put(Contants.REQUEST_KEY, requestKey);
        GxMoblieClient.getIntance(this).post(Contants.QUERY_URL, params, scanOrder, this);
    }

    /**
     * The dialog is not cancelable, so back presses and outside touches are ignored; the listeners
     * are empty, so the OK button only closes it.
     */
    public void showErrorDialog(String msg) {
        new AlertDialog.Builder(ACheckInfoActivity.this).setTitle("提示").setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * 取消冻结（busId， userId）
     */
    private void cancelFreeze(String busId) {
        // The user id comes from shared preferences under NAME_ID, not from DataManager as in
        // sdyanzheng.
        String userId = SharedPreferencesUtil.getInstance(this).getStringValue(
                Contants.NAME_ID);
        RequestParams params = new RequestParams();
        params.put("busId", busId);
        params.put("userId", userId);
        // Asks the server to release the freeze on this order; both ways of leaving the screen go
        // through here.
        HttpUtils.post(true, "http://tms.logistics.example/pda/stock/cancelFreeze", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        onLoading("");
                    }

                    @Override
                    public void onFinish() {
                        // The loading indicator is dismissed in onSuccess and onFailure rather
                        // than here.
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        dismissDialog();
                        // Decoded with the platform default charset.
                        String responseResult = new String(responseBody);
                        LogUtils.d(TAG, responseResult.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(responseResult);
                            String code = jsonObject.optString("code");
                            String message = jsonObject.optString("message");
                            // Code "0" means the freeze was released, so the screen closes; any
                            // other code keeps the screen open and toasts the server's message.
                            if ("0".equalsIgnoreCase(code)) {
                                finish();
                            } else {
                                showToast(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtils.d(TAG, e.toString());
                            showToast(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        dismissDialog();
                        // A transport failure also leaves the screen open, so the user can try to
                        // leave again.
                        LogUtils.d(TAG, error.getMessage());
                        showToast(error.getMessage());
                    }
                });
    }
}
