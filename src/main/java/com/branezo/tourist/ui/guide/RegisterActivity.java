/*
 * Runs a two-step guide registration screen: the entered ID number is first checked with
 * WebserviceImpl.isExit, then name, password and that same ID are sent with register. The step
 * field decides which call a tap on reg_sure makes, and each successful server reply moves it
 * forward and swaps the visible panel. The ID read in the first step is kept in idCard for the
 * second. When registration succeeds, the manager ID and password value are saved and
 * GuideMainActivity opens after one second.
 */
package com.branezo.tourist.ui.guide;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.ContentDialog;

import okhttp3.Call;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private ImageView header_back, reg_exit_1, reg_exit_2;
	private TextView reg_verification_tv, reg_register_tv, reg_complete_tv,
			reg_register_yes;
	private RelativeLayout reg_certificate_layout;
	private LinearLayout reg_certificate_ll, reg_register_ll;
	private EditText reg_certificate_number_ed, reg_id_number_et,
			reg_name_et, reg_password_et;
	private Button reg_sure;
	/**
	 * 0 before the ID check, 1 once the server accepts the ID, 2 after registration; registerStep
	 * does nothing for 2.
	 */
	private int step = 0;
	private ContentDialog dialog;
	/**
	 * Holds the ID exactly as typed in step 0, untrimmed, and is reused by the register call in
	 * step 1.
	 */
	private String idCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tourregister);
		init();
	}

	/**
	 * Several views get this listener, but onClick handles only header_back and reg_sure, so taps
	 * on the others have no effect.
	 */
	private void init() {
		header_back = (ImageView) findViewById(R.id.header_back);
		reg_verification_tv = (TextView) findViewById(R.id.reg_verification_tv);
		reg_register_tv = (TextView) findViewById(R.id.reg_register_tv);
		reg_complete_tv = (TextView) findViewById(R.id.reg_complete_tv);
		reg_certificate_layout = (RelativeLayout) findViewById(R.id.reg_certificate_layout);
		reg_certificate_ll = (LinearLayout) findViewById(R.id.reg_certificate_ll);
		reg_register_ll = (LinearLayout) findViewById(R.id.reg_register_ll);
		reg_exit_1 = (ImageView) findViewById(R.id.reg_exit_1);
		reg_exit_2 = (ImageView) findViewById(R.id.reg_exit_2);
		reg_certificate_number_ed = (EditText) findViewById(R.id.reg_certificate_number_ed);
		reg_id_number_et = (EditText) findViewById(R.id.reg_id_number_et);
		reg_name_et = (EditText) findViewById(R.id.reg_name_et);
		reg_password_et = (EditText) findViewById(R.id.reg_password_et);
		reg_register_yes = (TextView) findViewById(R.id.reg_register_yes);
		reg_sure = (Button) findViewById(R.id.reg_sure);
		header_back.setOnClickListener(this);
		reg_verification_tv.setOnClickListener(this);
		reg_register_tv.setOnClickListener(this);
		reg_complete_tv.setOnClickListener(this);
		reg_certificate_layout.setOnClickListener(this);
		reg_certificate_ll.setOnClickListener(this);
		reg_register_ll.setOnClickListener(this);
		reg_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			exit();
			break;
		// A new error dialog is built on every tap before the request so the checkIdCard callbacks
		// can show it; registerUser never shows it.
		case R.id.reg_sure:
			dialog = new ContentDialog(RegisterActivity.this, "错误提示",
					"经查证您不是导游\n请选择正确的用户类型注册", false);
			registerStep();
			break;
		}
	}

	private void registerStep() {
		if (step == 0) {
			checkIdCard();
		} else if (step == 1) {
			registerUser();
		}
	}

	// 检查身份证号码
	private void checkIdCard() {
		// The ID is not trimmed, so input made only of spaces passes the empty check and is sent.
		idCard = reg_id_number_et.getText().toString();
		if (!idCard.equals("") && idCard != null) {
			// Each result and error branch below dismisses this progress dialog, so it never stays
			// on screen.
			progressDialog.show();
			WebserviceImpl webservice = new WebserviceImpl();
			webservice.isExit(idCard, new WebService.HttpResponseListener() {

				@Override
				public void onResult(String result) {
					try {
						JSONObject json = new JSONObject(result);
						// A reply whose status is anything other than "success" shows the error
						// dialog; a reply with no status key throws, and the catch block only
						// hides the progress dialog.
						if (json.get("status").equals("success")) {
							Toast.makeText(RegisterActivity.this, "注册第一步完成",
									Toast.LENGTH_SHORT).show();
							reg_certificate_ll.setVisibility(View.GONE);
							reg_register_ll.setVisibility(View.VISIBLE);
							reg_register_tv
									.setBackgroundResource(R.mipmap.nav_yes);
							reg_register_tv.setTextColor(getResources()
									.getColor(R.color.dodgerblue));
							reg_exit_1
									.setBackgroundResource(R.mipmap.exit_yes);
							// From now on a tap on reg_sure calls registerUser instead of
							// checkIdCard.
							step = 1;
						} else {
							dialog.show();
						}
						progressDialog.dismiss();
					} catch (Exception e) {
						progressDialog.dismiss();
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Call call, Exception e) {
					// A network failure is shown with the same error dialog as a rejected ID.
					progressDialog.dismiss();
					dialog.show();
				}
			});
		} else {
			Toast.makeText(RegisterActivity.this, "请输入身份证号",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 注册
	private void registerUser() {
		// Both fields are trimmed, so whitespace-only input counts as empty and only the toast
		// below appears.
		String userName = reg_name_et.getText().toString().trim();
		String passWord = reg_password_et.getText().toString().trim();
		if (!userName.equals("") && userName != null && !passWord.equals("")
				&& passWord != null) {
			progressDialog.show();
			WebserviceImpl webserviceRegister = new WebserviceImpl();
			webserviceRegister.register(userName, passWord, idCard,
					new WebService.HttpResponseListener() {

						@Override
						public void onResult(String result) {
							try {
								JSONObject json = new JSONObject(result);
								if (json.getString("status").equals("success")) {
									// The manager ID is stored on the application object here and
									// in preferences under "guide_managerId" further down.
									MyApplication myApp = (MyApplication) getApplication();
									myApp.setManagerId(json
											.getString("managerId"));
									Toast.makeText(RegisterActivity.this,
											"注册第二步完成", Toast.LENGTH_SHORT)
											.show();
									reg_certificate_ll
											.setVisibility(View.GONE);
									reg_register_ll.setVisibility(View.GONE);
									reg_register_yes
											.setVisibility(View.VISIBLE);
									reg_complete_tv
											.setBackgroundResource(R.mipmap.nav_yes);
									reg_complete_tv.setTextColor(getResources()
											.getColor(R.color.dodgerblue));
									reg_exit_2
											.setBackgroundResource(R.mipmap.exit_yes);
									reg_sure.setVisibility(View.GONE);
									step = 2;
									SharedPreferencesUtil.setParameter(
											"guide_managerId",
											json.getString("managerId"));
									// Stores the result of StringUtils.sha256 on the trimmed
									// password rather than the typed text.
									SharedPreferencesUtil.setParameter("GuidePassword", StringUtils.sha256(passWord));
									SharedPreferencesUtil.setParameter(
											Constant.IsFirstTour, false);
									// The one-second delay leaves the completed-step view on
									// screen before GuideMainActivity opens and this activity
									// finishes.
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											goToOtherClass(GuideMainActivity.class);
											finish();
										}
									}, 1000);
									progressDialog.dismiss();
								} else {
									// Shows the server's msg text; if msg is missing, getString
									// throws and only the progress dialog is hidden.
									Toast.makeText(RegisterActivity.this,
											json.getString("msg"),
											Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
								progressDialog.dismiss();
							}
						}

						@Override
						public void onError(Call call, Exception e) {
							// Register network errors only hide the progress dialog, and step
							// stays 1 so the user can tap again.
							progressDialog.dismiss();
						}
					});
		} else {
			// Shown when either the name or the password is empty.
			Toast.makeText(RegisterActivity.this, "请输入完整信息",
					Toast.LENGTH_SHORT).show();
		}
	}

}
