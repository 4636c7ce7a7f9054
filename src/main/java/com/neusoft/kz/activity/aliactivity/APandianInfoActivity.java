/*
 * Loads the lines of one stock-count order, named by the busId intent extra, from the server and
 * shows each line as a ProductBean in a list. init binds an initially empty list to the adapter
 * and starts the query. On a reply with code "0" the whole body is parsed into an
 * AConfirmOrderBean, and refreshUI copies its orderDetail entries into that same list and notifies
 * the adapter.
 */
package com.neusoft.kz.activity.aliactivity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.neusoft.kz.MainViewActivity;
import com.neusoft.kz.R;
import com.neusoft.kz.adapter.PandianInfoAdapter;
import com.neusoft.kz.bean.AConfirmOrderBean;
import com.neusoft.kz.bean.ProductBean;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.HttpUtils;
import com.neusoft.kz.utils.LogUtils;
import com.neusoft.kz.utils.SharedPreferencesUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 盘点详情页面
 */
public class APandianInfoActivity extends MainViewActivity {
    public static final String TAG = "APandianInfoActivity";

    private ListView mlist;

    /**
     * The adapter holds this same instance, so items are added to it in place rather than by
     * replacing the field.
     */
    private ArrayList<ProductBean> pbs;

    private PandianInfoAdapter pAdapter;

    private AConfirmOrderBean mAConfirmOrderBean;
    /**
     * Order key taken from the "busId" intent extra in init and sent as the query's busId
     * parameter.
     */
    private String busId;

    @Override
    public void setMyContentView(Bundle bundle) {
        setContentView(R.layout.activity_pandian_info_view);
        ActionBar actionBar = getActionBar();
        actionBar.setTitle("汇总详细");
        actionBar.setDisplayHomeAsUpEnabled(true);

        findViews();
        init();
        addListener();
    }

    private void findViews() {
        mlist = (ListView) this.findViewById(R.id.listView);
    }

    private void init() {
        busId = getIntent().getStringExtra("busId");
        pbs = new ArrayList<ProductBean>();
        // The adapter is attached before the query starts, so the reply only needs to fill pbs and
        // notify.
        pAdapter = new PandianInfoAdapter(this, pbs);
        mlist.setAdapter(pAdapter);

        queryDoneDetail(busId);
    }

    private void addListener() {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isReturn = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Unlike the check screen, leaving here just finishes; nothing is unfrozen on the
                // server.
                finish();
                isReturn = true;
                break;
            default:
                isReturn = super.onOptionsItemSelected(item);
                break;
        }
        return isReturn;
    }

    private void refreshUI() {
        // Appends without clearing, so a second call would show every line twice; the only caller
        // runs once per successful query. Each detail keeps its acc id, name, ordered count and
        // checked amount.
        for (AConfirmOrderBean.OrderDetail o : mAConfirmOrderBean.orderDetail) {
            ProductBean product = new ProductBean();
            product.setAccId(o.accId);
            product.setAccName(o.accName);
            product.setOrderNum(o.orderNum);
            product.setCheckAmount(o.checkAmount);
            pbs.add(product);
        }
        pAdapter.notifyDataSetChanged();
    }

    /**
     * 查询盘点单的明细
     */
    private void queryDoneDetail(String busId) {
        // The user id comes from shared preferences under NAME_ID.
        String userId = SharedPreferencesUtil.getInstance(this).getStringValue(
                Contants.NAME_ID);
        RequestParams params = new RequestParams();
        params.put("busId", busId);
        params.put("userId", userId);
        HttpUtils.post(true, "http://tms.logistics.example/pda/stock/queryDoneDetail", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        onLoading("");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        dismissDialog();
                        String responseResult = new String(responseBody);
                        LogUtils.d(TAG, responseResult.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(responseResult);
                            String code = jsonObject.optString("code");
                            String message = jsonObject.optString("message");
                            // Only replies with code "0" are mapped; the same JSON is read twice,
                            // first as a JSONObject for code and message, then whole by Gson.
                            if ("0".equalsIgnoreCase(code)) {
                                Gson gson = new Gson();
                                mAConfirmOrderBean = gson.fromJson(responseResult,
                                        AConfirmOrderBean.class);
                                LogUtils.d(TAG, mAConfirmOrderBean.toString());
                                refreshUI();
                            } else {
                                // Error replies leave the list empty and toast the server's
                                // message.
                                showToast(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtils.d(TAG, e.toString());
                            showToast(e.getMessage());
                        }
                    }

                    // Network failures toast the error message and leave the list empty.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        dismissDialog();
                        LogUtils.d(TAG, error.getMessage());
                        showToast(error.getMessage());
                    }
                });
    }
}
