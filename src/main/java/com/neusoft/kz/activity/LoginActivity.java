/*
 * Runs the login screen: it checks the typed user name and password, posts them as a JSON login
 * request, and reacts to the server's reply. A tap on the login button goes to login(), which
 * builds a LoginRequest and hands it to GxMoblieClient together with the loginRi handler. On a
 * success code, loginRi copies the user and department details and the location flag into
 * DataManager and SharedPreferencesUtil, then opens LoginMainActivity, which reads those values
 * back. Any other result ends in a toast. onResume sets the server address in DataManager before
 * any request can be sent.
 */
package com.neusoft.kz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.neusoft.kz.MainViewActivity;
import com.neusoft.kz.R;
import com.neusoft.kz.net.GxMoblieClient;
import com.neusoft.kz.request.LoginRequest;
import com.neusoft.kz.response.LoginResponse;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.DataManager;
import com.neusoft.kz.utils.MD5Util;
import com.neusoft.kz.utils.SharedPreferencesUtil;
import com.neusoft.kz.utils.ToastUtil;
import com.neusoft.kz.utils.Utils;

import org.apache.http.Header;

public class LoginActivity extends MainViewActivity {
	private EditText mUser, mPass;
	private Button mLogin;
	private TextView tx,mVeri;
	/**
	 * Counts taps on the tx label; it is reset only when the settings screen opens.
	 */
	private int clickCount = 0;

	@Override
	public void setMyContentView(Bundle savedInstanceState) {	
		getActionBar().hide();
		setContentView(R.layout.activity_login_view);	
		initView();
	}

	private void initView() {
		mUser = (EditText) findViewById(R.id.username);
		mPass = (EditText) findViewById(R.id.password);
		mLogin = (Button) findViewById(R.id.login_btn);
		tx=(TextView) findViewById(R.id.tx);
		mVeri=(TextView) findViewById(R.id.veri);
		mVeri.setText(Utils.getSoftwareVersion(this));
		tx.setOnClickListener(this);
		mLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx:
			clickCount++;
			// Opens the HTTP settings screen on the eleventh tap: taps one to ten only raise the
			// count, tap eleven makes it 11, which is more than 10, so it resets to 0 and starts
			// HttpSettingActivity.
			if (clickCount>10)
			{
				clickCount=0;
				Intent intent = new Intent(LoginActivity.this,HttpSettingActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.login_btn:
			String user = mUser.getText().toString().trim();
			String pass = mPass.getText().toString().trim();
			// Both inputs are trimmed first, so input made only of spaces counts as empty and no
			// request is sent.
			if (user.length()==0)
			{
				ToastUtil.showToast("请输入用户名！", LoginActivity.this);
			}else if(pass.length()==0)
			{
				ToastUtil.showToast("请输入密码！", LoginActivity.this);
			}
			else {
				login(user, pass);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 登录操作.
	 * @param user 用户名
	 * @param password 密码
	 */
	public void login(String user,String password)
	{
		LoginRequest lr = new LoginRequest();
		// The user id is stored before the request goes out, so it is kept even if the login then
		// fails.
		DataManager.getIntance(LoginActivity.this).setUserId(user);
		SharedPreferencesUtil.getInstance(LoginActivity.this).putValue(Contants.NAME_ID, user);
		lr.setUserId(user);
		// Only the value returned by MD5Util.toMD5 is put in the request, never the password as
		// typed.
		lr.setPassword(MD5Util.toMD5(password));
		Gson gson = new Gson();
		String gsonstr = gson.toJson(lr);
		RequestParams params = new RequestParams();
		// The whole request travels as a single form parameter whose value is the Gson JSON text.
		params.put(Contants.LOGIN_REQUEST, gsonstr);
		GxMoblieClient.getIntance(LoginActivity.this).post(Contants.LOGIN_URL, params, loginRi, LoginActivity.this);
	}
	/**
	 * Receives the result of the request sent by login(): parseResponse turns the body into a
	 * LoginResponse with Gson, and the loading dialog shown in onStart is closed in both onSuccess
	 * and onFailure.
	 */
	ResponseHandlerInterface loginRi = new BaseJsonHttpResponseHandler<LoginResponse>() {

		@Override
		public void onStart() {
			LoginActivity.this.onLoading("");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
				LoginResponse errorResponse) {
			LoginActivity.this.dismissDialog();
			ToastUtil.showToast(getResources().getString(R.string.error_network), LoginActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawResponse, LoginResponse response) {
			LoginActivity.this.dismissDialog();
			// A null response is reported to the user as a network error, just like a failed
			// request.
			if (response!=null)
			{
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {	
					DataManager.getIntance(LoginActivity.this).setUsername(response.getUserId());
					// The hide-controls value goes into a static field of MainViewActivity, so
					// every screen built on that class can read it.
					MainViewActivity.hideControls=response.getHideControls();
					SharedPreferencesUtil.getInstance(LoginActivity.this).putValue(Contants.NAME, response.getUserId());
					SharedPreferencesUtil.getInstance(LoginActivity.this).putValue(Contants.NAME_PU, response.getDeparmentName());
					DataManager.getIntance(LoginActivity.this).setDepartmentName(response.getDeparmentName());
					// The department id and the location flag are only written when the server
					// sends them; when they are missing, their setters are not called.
					if (response.getDepartmentId() != null) {
						SharedPreferencesUtil.getInstance(LoginActivity.this).putValue(Contants.DEPARTMENT_ID, response.getDepartmentId());
						DataManager.getIntance(LoginActivity.this).setDepartmentId(response.getDepartmentId());
					}
					if (response.getNeedLocationManager() != null) {
						SharedPreferencesUtil.getInstance(LoginActivity.this).putValue(Contants.NEED_LOCATION_MANAGER, response.getNeedLocationManager().booleanValue());
						DataManager.getIntance(LoginActivity.this).setNeedLocationManager(response.getNeedLocationManager());
					}
					Intent intent = new Intent(LoginActivity.this,LoginMainActivity.class);
					startActivity(intent);
				}else{
					// A code that is not OK and matches none of these three error codes shows no
					// message.
					if (response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR1))
					{
						ToastUtil.showToast("用户名或密码错误！", LoginActivity.this);
					}else if(response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR2))
					{
						ToastUtil.showToast("该账户已在其他设备登录！", LoginActivity.this);
					}else if(response.getCode().equalsIgnoreCase(Contants.RESULT_ERROR3))
					{
						ToastUtil.showToast("登录失败！", LoginActivity.this);
					}
				}
			}else {
				ToastUtil.showToast("网络异常！", LoginActivity.this);
			}
			
		}

		@Override
		protected LoginResponse parseResponse(String responseString, boolean isFailure) throws Throwable {
			Gson gson = new Gson();
			return gson.fromJson(responseString, new TypeToken<LoginResponse>() {
			}.getType());
		}
	};
	@Override
	protected void onResume() {
		// An empty or missing saved "ip" falls back to the app_ip resource, and DataManager gets
		// the address before super.onResume runs.
		String tempIP = SharedPreferencesUtil.getInstance(this).getStringValue("ip");
		if ((tempIP == null) || (tempIP.length() == 0)) {
			tempIP = getString(R.string.app_ip);
		}
		DataManager.getIntance(this).setIp(tempIP);
		super.onResume();
	}
}
