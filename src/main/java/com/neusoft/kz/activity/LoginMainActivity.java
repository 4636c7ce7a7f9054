/*
 * Shows the menu that follows a successful login: the user name and department name from
 * DataManager, plus buttons that lead on to other screens. Each button first writes a server
 * address into DataManager and then starts its screen, so that screen gets whichever address its
 * button chose. The location-management button is shown only when DataManager says the location
 * manager is needed.
 */
package com.neusoft.kz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.neusoft.kz.MainViewActivity;
import com.neusoft.kz.R;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.DataManager;
import com.neusoft.kz.utils.SharedPreferencesUtil;

public class LoginMainActivity extends MainViewActivity {
	private TextView mTitle,mJg;
	@Override
	public void setMyContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_loginmain_view);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mTitle=(TextView) findViewById(R.id.name);
        mJg=(TextView) findViewById(R.id.txt);
        mTitle.setText(DataManager.getIntance(LoginMainActivity.this).getUsername());
    	mJg.setText(DataManager.getIntance(LoginMainActivity.this).getDepartmentName());
		findViewById(R.id.scan_).setOnClickListener(this);
		findViewById(R.id.scan_sp).setOnClickListener(this);
		// When the flag is false, the locator button is hidden and never gets a listener, so its
		// click case cannot run.
		if (DataManager.getIntance(LoginMainActivity.this).isNeedLocationManager()) {
			findViewById(R.id.scan_locator).setOnClickListener(this);
		} else {
			findViewById(R.id.scan_locator).setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_:
			// The default screen uses the saved "ip" preference, or the app_ip resource when none
			// is saved.
			String tempIP = SharedPreferencesUtil.getInstance(getBaseContext()).getStringValue("ip");
			if ((tempIP == null) || (tempIP.length() == 0)) {
				tempIP = getString(R.string.app_ip);
			}
			DataManager.getIntance(LoginMainActivity.this).setIp(tempIP);
			Intent intent = new Intent(LoginMainActivity.this, MainHomeActivity.class);
			startActivity(intent);
			break;
		case R.id.scan_sp:
			String tempphIP = SharedPreferencesUtil.getInstance(getBaseContext()).getStringValue("phIp");
			boolean isManual = SharedPreferencesUtil.getInstance(getBaseContext()).getBooleanValue(Contants.IS_AUTO_IP_CONFIG);
			// The saved "phIp" is used only when it is non-empty and the IS_AUTO_IP_CONFIG flag is
			// true; in every other case the app_ip_ph resource is used.
			if ((tempphIP == null) || (tempphIP.length() == 0) || (isManual == false)) {
				tempphIP = getString(R.string.app_ip_ph);
			}
			DataManager.getIntance(LoginMainActivity.this).setIp(tempphIP);
			Intent intent1 = new Intent(LoginMainActivity.this, MainHomeActivity.class);
			startActivity(intent1);
			break;
		case R.id.scan_locator:
			String preferenceUrl = SharedPreferencesUtil.getInstance(getBaseContext()).getStringValue("ip");
			if ((preferenceUrl == null) || (preferenceUrl.length() == 0)) {
				preferenceUrl = getString(R.string.app_ip);
			}
			DataManager.getIntance(LoginMainActivity.this).setIp(preferenceUrl);
			Intent intentManagement = new Intent(this, LocatorManagementActivity.class);
			startActivity(intentManagement);
		default:
			break;
		}

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 点击标题栏返回按钮
		case android.R.id.home:
			// The action bar's up button, turned on in setMyContentView, closes this screen.
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
