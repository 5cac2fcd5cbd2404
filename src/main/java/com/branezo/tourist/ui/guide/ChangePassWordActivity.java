/*
 * Lets a signed-in user change their password for one of four account kinds, chosen by an int
 * intent extra. onCreate reads that kind and calls init, which sets up the back button and the
 * confirm button. On confirm, the three trimmed inputs are checked for presence, a length of 6 to
 * 18 and a match. The old password is then compared with the value saved in SharedPreferences
 * under the key for that kind. Only then is that kind's web-service update called; its listener
 * shows the server message and, on success, stores the SHA-256 of the new password under the same
 * key and closes the screen.
 */
package com.branezo.tourist.ui.guide;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.util.EmptyUtils;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;

import okhttp3.Call;

// 修改密码
public class ChangePassWordActivity extends BaseActivity {
	// 密码 修改
	private EditText old_password, new_password, re_new_password; // 旧密码，新密码，重复密码
	/**
	 * Both are filled in init from the application object. managerId is sent as the account id to
	 * all four update calls, while type is passed only to the company call.
	 */
	private String managerId, type;

	/**
	 * 用户类型：
	 * 导游：tourist
	 * 公司：company
	 * 执法人员：police
	 * 主管端：manager
	 */
	private int type_change = TYPE_TOURIST;
	/**
	 * These are the values of the "type" int extra read in onCreate. Each one picks both the
	 * update endpoint and the SharedPreferences key (GuidePassword, CompanyPassword,
	 * PolicePassword, ManagerPassword). Any other value matches no branch on confirm, so valid
	 * input then leads to no request and no message.
	 */
	public static final int TYPE_TOURIST =0,TYPE_COMPANY = 1,TYPE_POLICE = 2,TYPE_MANAGER=3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		// A missing extra falls back to TYPE_TOURIST, so a caller that passes nothing gets the
		// guide flow.
		type_change= getIntent().getIntExtra("type",TYPE_TOURIST);
		init();
	}

	private void init() {
		this.managerId = ((MyApplication) getApplication()).getManagerId(); // 获取用户的id
		this.type = ((MyApplication) getApplication()).getType(); // 获取用户类型

		// 返回按钮
		findViewById(R.id.header_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The keyboard is closed first, using the decor view's window token, and
						// then the screen is left through exit().
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// 得到InputMethodManager的实例
						imm.hideSoftInputFromWindow(getWindow().getDecorView()
								.getWindowToken(), 0);
						exit();
					}
				});
		((TextView) findViewById(R.id.header_title)).setText("修改密码");

		// 修改密码
		old_password = (EditText) findViewById(R.id.old_password);
		new_password = (EditText) findViewById(R.id.new_password);
		re_new_password = (EditText) findViewById(R.id.re_new_password);
		findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 得到InputMethodManager的实例
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				// Any exception thrown while validating or starting a request is only printed, so
				// the user sees no message in that case.
				try {
					// Inputs are trimmed before every check, so surrounding spaces never count
					// toward the length: "  abc  " is 3 characters and fails the 6 to 18 rule.
					String old_password_text = old_password.getText().toString().trim();
					String new_password_text = new_password.getText().toString().trim();
					String re_new_password_text = re_new_password.getText().toString().trim();
					// All checks must pass together. When one fails, the else-if chain below
					// reports the first problem in this order: empty old, empty new, empty repeat,
					// mismatch, and only then length. Example: old "abc" with new and repeat both
					// "abcdef" are all non-empty and match, so the chain falls through to the 6 to
					// 18 message.
					if (EmptyUtils.isNotEmpty(old_password_text) && EmptyUtils.isNotEmpty(new_password_text)
							&& EmptyUtils.isNotEmpty(re_new_password_text)
							&& matchChange(old_password_text)&& matchChange(new_password_text)
							&& matchChange(re_new_password_text)
							&& new_password_text.equals(re_new_password_text)) {
						if(type_change == TYPE_TOURIST){
							// The old password is checked locally against what is stored under
							// this key, and the server request starts only if that check passes.
							if (isOldPassword(old_password_text, "GuidePassword")) {
								WebserviceImpl webservice = new WebserviceImpl();
								webservice.updatePassword(managerId,
										old_password_text, new_password_text,
										re_new_password_text,
										new WebService.HttpResponseListener() {

											@Override
											public void onResult(String result) {
												JSONObject jsonObject = JSONObject
														.parseObject(result);
												// Only this branch wraps the status check in
												// try/catch. A reply without a status makes
												// getString return null and the equals call throw,
												// which shows the generic error toast instead.
												try {
													if (jsonObject.getString(
															"status").equals(
															"success")) {
														Toast.makeText(
																ChangePassWordActivity.this,
																jsonObject.getString("msg"),
																Toast.LENGTH_SHORT)
																.show();
														// Saving the digest of the new password keeps the
														// stored value in step with the server, so a later
														// change on this device is compared against the new
														// password in isOldPassword.
														SharedPreferencesUtil.setParameter("GuidePassword", StringUtils.sha256(new_password_text));
														finish();
													} else {
														Toast.makeText(
																ChangePassWordActivity.this,
																jsonObject.getString("msg"),
																Toast.LENGTH_SHORT)
																.show();
													}
												} catch (Exception e) {
													Toast.makeText(ChangePassWordActivity.this, "密码修改出错!",
															Toast.LENGTH_SHORT).show();
												}
											}

											@Override
											public void onError(Call call, Exception e) {
												Toast.makeText(
														ChangePassWordActivity.this,
														"系统验证错误",
														Toast.LENGTH_SHORT)
														.show();
											}
										});
							} else {
								Toast.makeText(ChangePassWordActivity.this,
										"请检查原密码是否正确",
										Toast.LENGTH_SHORT).show();
							}
						}else if(type_change ==TYPE_COMPANY){
							if (isOldPassword(old_password_text, "CompanyPassword")) {
								WebserviceImpl webservice = new WebserviceImpl();
								// The company endpoint is the only one that also receives the user
								// type from the application object.
								webservice.businessUpdatePassword(managerId,
										old_password_text, new_password_text,
										re_new_password_text,
										type,
										new WebService.HttpResponseListener() {

											@Override
											public void onResult(String result) {
												JSONObject jsonObject = JSONObject
														.parseObject(result);
												// Putting the constant first lets a missing status
												// simply go to the failure branch instead of
												// throwing.
												if ("success".equals(jsonObject.getString("status"))) {
													Toast.makeText(
															ChangePassWordActivity.this,
															jsonObject
																	.getString("msg"),
															Toast.LENGTH_SHORT)
															.show();
													SharedPreferencesUtil.setParameter("CompanyPassword", StringUtils.sha256(new_password_text));
													finish();
												} else {
													Toast.makeText(
															ChangePassWordActivity.this,
															jsonObject
																	.getString("msg"),
															Toast.LENGTH_SHORT)
															.show();
													// In this branch a failed response also closes the
													// screen, after the server message is shown.
													finish();
												}
											}

											@Override
											public void onError(Call call, Exception e) {
												Toast.makeText(
														ChangePassWordActivity.this,
														"系统验证错误",
														Toast.LENGTH_SHORT)
														.show();
											}
										});

							} else {
								Toast.makeText(ChangePassWordActivity.this,
										"请检查原密码是否正确",
										Toast.LENGTH_SHORT).show();
							}
						}else if(type_change ==TYPE_POLICE) {
							if (isOldPassword(old_password_text, "PolicePassword")) {
								WebserviceImpl webservice = new WebserviceImpl();
								webservice.lawUpdatePassword(managerId,
										old_password_text, new_password_text,
										re_new_password_text,
										new WebService.HttpResponseListener() {

											@Override
											public void onResult(String result) {
												JSONObject jsonObject = JSONObject
														.parseObject(result);
												if ("success".equals(jsonObject.getString("status"))) {
													Toast.makeText(
															ChangePassWordActivity.this,
															jsonObject
																	.getString("msg"),
															Toast.LENGTH_SHORT)
															.show();
													SharedPreferencesUtil.setParameter("PolicePassword", StringUtils.sha256(new_password_text));
													finish();
												} else {
													Toast.makeText(
															ChangePassWordActivity.this,
															jsonObject
																	.getString("msg"),
															Toast.LENGTH_SHORT)
															.show();
												}
											}

											@Override
											public void onError(Call call, Exception e) {
												Toast.makeText(
														ChangePassWordActivity.this,
														"系统验证错误",
														Toast.LENGTH_SHORT)
														.show();
											}
										});
							} else {
								Toast.makeText(ChangePassWordActivity.this,
										"请检查原密码是否正确",
										Toast.LENGTH_SHORT).show();
							}
						}else if(type_change ==TYPE_MANAGER) {
							if (isOldPassword(old_password_text, "ManagerPassword")) {
								WebserviceImpl webservice = new WebserviceImpl();
								webservice.managerUpdatePwd(managerId,
										old_password_text, new_password_text,
										re_new_password_text,
										new WebService.HttpResponseListener() {

											@Override
											public void onResult(String result) {
												JSONObject jsonObject = JSONObject
														.parseObject(result);
												// The manager endpoint's reply is read from the
												// "state" field, not "status" as in the other
												// branches.
												if ("success".equals(jsonObject.getString("state"))) {
													Toast.makeText(
															ChangePassWordActivity.this,
															jsonObject
																	.getString("msg"),
															Toast.LENGTH_SHORT)
															.show();
													SharedPreferencesUtil.setParameter("ManagerPassword", StringUtils.sha256(new_password_text));
													finish();
												} else {
													Toast.makeText(
															ChangePassWordActivity.this,
															jsonObject
																	.getString("msg"),
															Toast.LENGTH_SHORT)
															.show();
												}
											}

											@Override
											public void onError(Call call, Exception e) {
												Toast.makeText(
														ChangePassWordActivity.this,
														"系统验证错误",
														Toast.LENGTH_SHORT)
														.show();
											}
										});
							} else {
								Toast.makeText(ChangePassWordActivity.this,
										"请检查原密码是否正确",
										Toast.LENGTH_SHORT).show();
							}
						}

					} else if (EmptyUtils.isEmpty(old_password_text)) {
						Toast.makeText(ChangePassWordActivity.this,
								"旧密码不能为空", Toast.LENGTH_SHORT).show();
					} else if (EmptyUtils.isEmpty(new_password_text)) {
						Toast.makeText(ChangePassWordActivity.this,
								"新密码不能为空", Toast.LENGTH_SHORT).show();
					} else if (EmptyUtils.isEmpty(re_new_password_text)) {
						Toast.makeText(ChangePassWordActivity.this,
								"重复密码不能为空", Toast.LENGTH_SHORT).show();
					} else if (!new_password_text.equals(re_new_password_text)) {
						Toast.makeText(ChangePassWordActivity.this,
								"请确认密码是否一致", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ChangePassWordActivity.this,
								"密码长度为6-18位", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/** 原密码是否与登录时保存的一致：保存的是摘要，旧版本保存的明文也认
	 */
	private boolean isOldPassword(String text, String key) {
		// key is one of the four per-kind preference names, and the same key is rewritten with the
		// new digest after a successful change.
		String saved = SharedPreferencesUtil.getStringData(key);
		return StringUtils.sha256(text).equals(saved) || text.equals(saved);
	}
	/** 判断密码的长度是否为6-18位
	 */
	private boolean matchChange(String text){
		// Accepts lengths 6 through 18 inclusive: 5 characters fail the first test and 19 fail the
		// second.
		if(text.length()>5&&text.length()<19){
			return true;
		}else{
			return false;
		}

	}
	/**
	 * Shows error as a toast and throws a plain Exception when content is null or empty, so a
	 * caller can stop at the first missing field by catching it.
	 */
	public void checkNull(String content, String error)
			throws Exception {
		if (content == null || content.equals("")) {
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			throw new Exception();
		}
	}
}
