package com.neusoft.kz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.neusoft.kz.MainViewActivity;
import com.neusoft.kz.R;
import com.neusoft.kz.db.DBUtil;
import com.neusoft.kz.net.GxMoblieClient;
import com.neusoft.kz.response.ApkVersion;
import com.neusoft.kz.response.UpdateDateResponse;
import com.neusoft.kz.service.UpdateService;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.SharedPreferencesUtil;
import com.neusoft.kz.utils.ToastUtil;
import com.neusoft.kz.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

/**
 * 
 * {欢迎界面}
 * 
 */
public class WelcomeActivity extends MainViewActivity {

    /** The last update time of the batch being stored; it is kept once the batch is stored. */
    private String batchTime;

    /**
     * Message 0 is sent by the table insert after the account data is stored; the batch's time is
     * kept and another incremental sync follows until the server returns no more accounts. Any
     * other message means the batch was not stored: the sync ends as a failed one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                SharedPreferencesUtil.getInstance(WelcomeActivity.this)
                        .putValue(Contants.UPDATE_TIME, batchTime);
                updateData();
            } else {
                ToastUtil.showToast("数据同步失败！", WelcomeActivity.this);
                tologin();
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void setMyContentView(Bundle savedInstanceState) {
        getActionBar().hide();
        setContentView(R.layout.activity_welcome_view);
        // The version check runs first; every outcome except a download URL falls through to the
        // data sync.
        update();
    }

    @Override
    public void onClick(View v) {

    }

    public void update() {
        onLoading("");
        RequestParams params = new RequestParams();
        params.put(Contants.VERSION_ID, Utils.getSoftwareVersion(this));
        GxMoblieClient.getIntance(WelcomeActivity.this).post(
                Contants.UPDATE_URL, params, updateRi, this);
    }

    public void tologin() {
        dismissDialog();
        Intent it = new Intent(WelcomeActivity.this, LoginActivity.class);
        startActivity(it);
        finish();
    }

    public void updateData() {
        RequestParams p = new RequestParams();
        String time = SharedPreferencesUtil.getInstance(WelcomeActivity.this)
                .getStringValue(Contants.UPDATE_TIME);
        // The stored time may be null on first start; the string concatenation keeps the log call
        // from failing.
        Log.e("time", time + "");
        p.put(Contants.UPDATE_TIME, time);
        GxMoblieClient.getIntance(WelcomeActivity.this).post(
                Contants.UPDATE_DATA, p, updateDataRi, this);
    }

    ResponseHandlerInterface updateDataRi = new BaseJsonHttpResponseHandler<UpdateDateResponse>() {

        @Override
        public void onStart() {
            onLoading("");
        }

        // A failed sync is shown and login follows; the next start asks again from the same time.
        @Override
        public void onFailure(int arg0, Header[] arg1, Throwable arg2,
                String arg3, UpdateDateResponse arg4) {
            ToastUtil.showToast(getString(R.string.error_network), WelcomeActivity.this);
            tologin();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, String arg2,
                UpdateDateResponse response) {
            dismissDialog();
            // A non-OK code or null body is a failed sync: it is shown and login follows.
            if (response != null
                    && response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
                // A non-empty batch is inserted, and its update time is stored once it is in the
                // database, so the next request asks only for newer records; an empty batch means
                // the local data is current and login proceeds.
                if (response.getAccInfos() != null && response.getAccInfos().size() > 0) {
                    batchTime = response.getLastUpdateTime();
                    DBUtil.getInstance(WelcomeActivity.this).inserttable(
                            response.getAccInfos(), WelcomeActivity.this.handler);
                } else {
                    tologin();
                }

            } else {
                ToastUtil.showToast("数据同步失败！", WelcomeActivity.this);
                tologin();
            }
        }

        @Override
        protected UpdateDateResponse parseResponse(String rawJsonData, boolean arg1)
                throws Throwable {
            Log.e("-----", rawJsonData);
            Gson gson = new Gson();
            return gson.fromJson(rawJsonData,
                    new TypeToken<UpdateDateResponse>() {
                    }.getType());
        }
    };

    ResponseHandlerInterface updateRi = new BaseJsonHttpResponseHandler<ApkVersion>() {

        @Override
        public void onStart() {
        }

        // A failed version check must not block startup, so it goes straight to the data sync.
        @Override
        public void onFailure(int arg0, Header[] arg1, Throwable arg2,
                String arg3, ApkVersion arg4) {
            updateData();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, String arg2,
                ApkVersion response) {
            if (response != null) {
                if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
                    // A non-empty URL means a newer build exists; the sync and login are skipped
                    // while the service downloads it.
                    if (response.getUrl() != null && response.getUrl().length() > 0) {
                        ToastUtil.showToast("版本需升级！自动下载。。", WelcomeActivity.this);
                        toUpdate(response.getUrl());
                    } else {
                        updateData();
                    }
                } else {
                    updateData();
                }
            } else {
                updateData();
            }

        }

        @Override
        protected ApkVersion parseResponse(String rawJsonData, boolean arg1)
                throws Throwable {
            Gson gson = new Gson();
            return gson.fromJson(rawJsonData,
                    new TypeToken<ApkVersion>() {
                    }.getType());
        }
    };

    // 版本更新
    private void toUpdate(String url) {
        try {
            Intent it = new Intent("android.intent.action.RUN");
            it.setClass(WelcomeActivity.this, UpdateService.class);
            it.putExtra("url", url);
            // Stopping first makes a running download service restart with the new URL rather than
            // keep an earlier one.
            stopService(it);
            startService(it);
        } catch (Exception e) {
        }
    }

    /**
     * Back exits the whole process instead of just this screen, after the analytics session is
     * closed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            MobclickAgent.onKillProcess(this); // 结束应用程序时调用。

            finish();
            System.exit(0);
            return true;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }
}
