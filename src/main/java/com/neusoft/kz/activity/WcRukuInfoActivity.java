/*
 * Shows a confirmation screen for the order that arrives in the launching intent, filling its
 * labels from that order and from the logged-in user's name. When the user confirms, the order and
 * user IDs are posted to the query endpoint, and the reply comes back through scanOrder. An OK
 * reply with flag 3 or 10 opens WcRukuActivity with that reply and closes this screen. Known error
 * codes show a toast or a dialog instead. cr is set in setMyContentView and read later by onClick,
 * so the intent must carry a ConfirmOrderResponse under Contants.INTENT_DATA.
 */
package com.neusoft.kz.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.neusoft.kz.MainViewActivity;
import com.neusoft.kz.R;
import com.neusoft.kz.net.GxMoblieClient;
import com.neusoft.kz.response.ConfirmOrderResponse;
import com.neusoft.kz.response.TorderResponse;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.DataManager;
import com.neusoft.kz.utils.ToastUtil;

import org.apache.http.Header;

/**
 * 
 * {单据信息确认}
 * 
 */
public class WcRukuInfoActivity extends MainViewActivity {

    private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;
    private TextView tt1, tt2, tt3;
    /**
     * Order taken from the intent. It is the source of both the displayed values and the IDs sent
     * on confirm.
     */
    private ConfirmOrderResponse cr;

    @Override
    public void setMyContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_checkinfo_wc_view);
        // If the extra is missing, cr is null and the getFlag call below throws before any label
        // is filled.
        cr = (ConfirmOrderResponse) getIntent().getSerializableExtra(
                Contants.INTENT_DATA);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.xinx);
        findViewById(R.id.cancel_).setOnClickListener(this);
        findViewById(R.id.ok_).setOnClickListener(this);
        Button bt = (Button) findViewById(R.id.fu_p);
        bt.setClickable(false);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv5 = (TextView) findViewById(R.id.tv5);
        tv6 = (TextView) findViewById(R.id.tv6);
        tv7 = (TextView) findViewById(R.id.tv7);
        tv8 = (TextView) findViewById(R.id.tv8);
        tt1 = (TextView) findViewById(R.id.tt1);
        tt2 = (TextView) findViewById(R.id.tt2);
        tt3 = (TextView) findViewById(R.id.tt3);
        // Only flag 10 renames three headings and fills tv3/tv4 with the out and in storage. For
        // other flags those views keep what the layout gives them.
        if (cr.getFlag() == 10) {
            tt1.setText(R.string.rkdanhao);
            tt2.setText(R.string.fahuof);
            tt3.setText(R.string.rkc);
            tv3.setText(cr.getOutStorage());
            tv4.setText(cr.getInStorage());
        }
        tv1.setText(DataManager.getIntance(WcRukuInfoActivity.this)
                .getUsername());
        tv2.setText(cr.getOrderId());
        tv5.setText(String.valueOf(cr.getSkuAmount()));
        tv6.setText(String.valueOf(cr.getAmount()));
        tv7.setText(cr.getCreater());

        // The flag picks the order-type label. A flag with no case here, such as 7, leaves tv8 as
        // the layout has it.
        switch (cr.getFlag()) {
        case 3:
            tv8.setText(R.string.wc_rk);
            break;
        case 4:
            tv8.setText(R.string.sj_rk);
            break;
        case 5:
            tv8.setText(R.string.ck_rk);
            break;
        case 6:
            tv8.setText(R.string.ck_ck);
            break;
        case 8:
            tv8.setText(R.string.xs_rk);
            break;
        case 10:
            tv8.setText(R.string.wc_cp);
            break;
        }
    }

    /**
     * The home arrow enabled in setMyContentView just closes the screen without any request.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel_:
            finish();
            break;
        case R.id.ok_:
        case R.id.fu_p:
            // Both buttons send the IDs held in cr, not text read from the views, so edits to the
            // labels cannot change the request.
            sdyanzheng(cr.getOrderId(), cr.getUserId());
            break;
        default:
            break;
        }
    }

    /**
     * Posts the order and user IDs to Contants.QUERY_URL. The outcome is handled only by
     * scanOrder's callbacks.
     */
    public void sdyanzheng(String orderid, String userId) {
        RequestParams queryP = new RequestParams();
        queryP.put(Contants.ORDERID, orderid);
        queryP.put(Contants.USERID, userId);
        GxMoblieClient.getIntance(WcRukuInfoActivity.this).post(
                Contants.QUERY_URL, queryP, scanOrder, this);
    }

    /**
     * Parses the reply into a TorderResponse and routes on its code: OK may open the next screen,
     * and each known error code gets its own message.
     */
    ResponseHandlerInterface scanOrder = new BaseJsonHttpResponseHandler<TorderResponse>() {

        @Override
        public void onStart() {
            // Shows the loading dialog for the request. Both onFailure and onSuccess dismiss it
            // before reporting.
            onLoading("");
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, Throwable arg2,
                String arg3, TorderResponse arg4) {
            dismissDialog();
            ToastUtil.showToast("网络异常！", WcRukuInfoActivity.this);
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, String arg2,
                TorderResponse respon) {
            dismissDialog();

            // A null parsed body is dismissed silently, so the user sees no message.
            if (null != respon) {
                if (respon.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
                    int flag = respon.getFlag();
                    // An OK reply with any other flag, for example 5, does nothing and leaves this
                    // screen open.
                    if (flag == 3 || flag == 10) {
                        Intent it = new Intent(WcRukuInfoActivity.this,
                                WcRukuActivity.class);
                        it.putExtra(Contants.INTENT_DATA, respon);
                        startActivity(it);
                        // Closing this screen means Back from WcRukuActivity does not return to
                        // the confirmation.
                        WcRukuInfoActivity.this.finish();
                    }
                } else if (respon.getCode().equalsIgnoreCase(
                        Contants.RESULT_ERROR1)) {
                    ToastUtil.showToast("此单已提交！", WcRukuInfoActivity.this);
                } else if (respon.getCode().equalsIgnoreCase(
                        Contants.RESULT_ERROR2)) {
                    ToastUtil.showToast("此单不存在或无权限操作此单！", WcRukuInfoActivity.this);
                } else if (respon.getCode().equalsIgnoreCase(
                        Contants.RESULT_ERROR3)) {
                    ToastUtil.showToast("网络异常！", WcRukuInfoActivity.this);
                } else if (respon.getCode().equalsIgnoreCase(
                        Contants.RESULT_ERROR4)) {
                    // Inserts the server's message into the dz_error template. A code matching
                    // none of these branches shows nothing.
                    showErrorDialog(String.format(
                            WcRukuInfoActivity.this.getString(R.string.dz_error),
                            respon.getMessage()));
                }
            }

        }

        @Override
        protected TorderResponse parseResponse(String rawJson, boolean arg1)
                throws Throwable {
            Gson gson = new Gson();
            // Uses a TypeToken of the plain response class, which gives the same result as passing
            // the class itself.
            return gson.fromJson(rawJson,
                    new TypeToken<TorderResponse>() {
                    }.getType());
        }
    };

    /**
     * The dialog is not cancelable and its button listener is empty, so pressing OK only dismisses
     * it and the user stays on this screen.
     */
    public void showErrorDialog(String meg) {
        new AlertDialog.Builder(WcRukuInfoActivity.this)
                .setTitle("提示")
                .setMessage(meg)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {

                            }
                        })
                .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface arg0) {
                            }
                        }).setCancelable(false).create().show();
    }
}
