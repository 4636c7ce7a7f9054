/*
 * Edits the two server addresses the app uses and saves them. On open, the first field is filled
 * from DataManager. The second field comes from DataManager only when the auto-config flag is set,
 * and otherwise from a string resource. Saving trims both values, writes them to shared
 * preferences and DataManager, sets the flag and closes the screen.
 */
package com.neusoft.kz.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.neusoft.kz.MainViewActivity;
import com.neusoft.kz.R;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.DataManager;
import com.neusoft.kz.utils.SharedPreferencesUtil;
import com.neusoft.kz.utils.ToastUtil;

public class HttpSettingActivity extends MainViewActivity {
	private EditText ipEditText;
	private Button okButton;
	private EditText phIpEditText;

	@Override
	public void setMyContentView(Bundle savedInstanceState) {
		setContentView(R.layout.http_setting_view);
		ActionBar bar = getActionBar();
		bar.setTitle("网络设置");
		bar.setDisplayHomeAsUpEnabled(true);
		okButton = (Button) findViewById(R.id.ok_lg);
		ipEditText = (EditText) findViewById(R.id.ip_edittext);
		phIpEditText = (EditText) findViewById(R.id.ip_ph_edittext);

		okButton.setOnClickListener(this);

		String ip = DataManager.getIntance(this).getIp();
		ipEditText.setText(ip);

		String phIp = "";
		// save() sets this flag to true, so after the first save the second field shows the stored
		// address instead of the resource default.
		boolean isAutoConfig = SharedPreferencesUtil.getInstance(getBaseContext()).getBooleanValue(Contants.IS_AUTO_IP_CONFIG);
		if (isAutoConfig) {
			phIp = DataManager.getIntance(this).getPhIp();
		} else {
			phIp = getString(R.string.app_ip_ph);
		}

		phIpEditText.setText(phIp);

	}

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
		// Only the OK button is registered with this listener, so other ids fall through
		// unchanged.
		switch (v.getId()) {
			case R.id.ok_lg:
				save();
				break;

			default:
				break;
		}

	}

	private void save() {
		// 保存数据
		String ip = ipEditText.getText().toString().trim();
		// Each address is written both to preferences and to DataManager, so the value read back
		// from DataManager on the next open matches what was saved.
		SharedPreferencesUtil.getInstance(this).putValue("ip", ip);
		DataManager.getIntance(this).setIp(ip);

		String phIp = phIpEditText.getText().toString().trim();
		SharedPreferencesUtil.getInstance(this).putValue("phIp", phIp);
		// 保存完直接替换ip
		SharedPreferencesUtil.getInstance(this).putValue(Contants.IS_AUTO_IP_CONFIG, true);
		DataManager.getIntance(this).setPhIp(phIp);

		ToastUtil.showToast("设置已保存", this);
		finish();
	}
}
