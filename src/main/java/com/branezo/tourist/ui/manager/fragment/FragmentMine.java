/*
 * Shows the signed-in manager's profile and handles the two actions on that screen. When the view
 * is created, the widgets are bound and the profile is requested with the manager id held by the
 * application object. The result fills the text fields, using "未知" for any blank value, and loads
 * the photo through ImageLoader. onResume requests the profile again, so the first display sends
 * two requests. Tapping the password row opens ChangePassWordActivity in manager mode, and the
 * exit button blanks the stored manager id and finishes the host activity.
 */
package com.branezo.tourist.ui.manager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.ui.guide.ChangePassWordActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.Call;

public class FragmentMine extends BaseFragment implements View.OnClickListener {

	private View view;
	private Button btn_exit_login_manager;
	private RoundedImageView manager_mine_head_image;
	private TextView manager_mine_name, manager_mine_company, manager_mine_ID,
			manager_mine_phone, manager_mine_email;
	private LinearLayout manager_mine_ll_pwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without attaching it, because the fragment framework adds the
		// returned view to the container itself.
		view = inflater.inflate(R.layout.frame_manager_mine_layout, container,
				false);
		// init must run before setData, because the response callback writes into the view fields
		// that init binds.
		init();
		setData();
		return view;
	}

	/**
	 * Looks up each widget from the inflated view and registers this fragment as click listener
	 * for the exit button and the password row only.
	 */
	private void init() {
		btn_exit_login_manager = (Button) view
				.findViewById(R.id.btn_exit_login_manager);
		btn_exit_login_manager.setOnClickListener(this);

		manager_mine_head_image = (RoundedImageView) view
				.findViewById(R.id.manager_mine_head_image);
		manager_mine_name = (TextView) view
				.findViewById(R.id.manager_mine_name);
		manager_mine_company = (TextView) view
				.findViewById(R.id.manager_mine_company);
		manager_mine_ID = (TextView) view.findViewById(R.id.manager_mine_ID);
		manager_mine_phone = (TextView) view
				.findViewById(R.id.manager_mine_phone);
		manager_mine_email = (TextView) view
				.findViewById(R.id.manager_mine_email);

		manager_mine_ll_pwd = (LinearLayout) view
				.findViewById(R.id.manager_mine_ll_pwd);
		manager_mine_ll_pwd.setOnClickListener(this);
	}

	/**
	 * Issues a managerMine request for the current manager id and fills the profile views from the
	 * JSON result, or shows a toast on error.
	 */
	private void setData() {
		WebserviceImpl webservice = new WebserviceImpl();
		String managerId = ((MyApplication) getActivity().getApplication())
				.getManagerId();
		webservice
				.managerMine(managerId, new WebService.HttpResponseListener() {
					@Override
					public void onResult(String result) {
						LogUtil.e(result);
						JSONObject jsonObject = JSONObject.parseObject(result);
						// One set of display options is used for all states: the fail icon stands
						// in while loading, when the URL is empty, and when loading fails; the
						// image is cached in memory and on disk.
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageOnFail(R.mipmap.fail_icon) // 加载失败时的图片
								.showImageForEmptyUri(R.mipmap.fail_icon) // 没有图片资源时的默认图片
								.showImageOnLoading(R.mipmap.fail_icon)
								.cacheInMemory(true).cacheOnDisk(true).build();
						String photo = jsonObject.getString("photo");
						ImageLoader.getInstance().displayImage(
								photo,
								manager_mine_head_image, options);

						// The response's name field goes to the company view, and linkName (below)
						// goes to the name view.
						String name = Utils.isnotNull(jsonObject
								.getString("name")) ? jsonObject
								.getString("name") : "未知";
						manager_mine_company.setText(name);

						String linkName = Utils.isnotNull(jsonObject
								.getString("linkName")) ? jsonObject
								.getString("linkName") : "未知";
						manager_mine_name.setText(linkName);

						// Each text field repeats one rule: if Utils.isnotNull rejects the value,
						// "未知" is shown instead.
						String account = Utils.isnotNull(jsonObject
								.getString("account")) ? jsonObject
								.getString("account") : "未知";
						manager_mine_ID.setText(account);
						String phone = Utils.isnotNull(jsonObject
								.getString("phone")) ? jsonObject
								.getString("phone") : "未知";
						manager_mine_phone.setText(phone);
						String email = Utils.isnotNull(jsonObject
								.getString("email")) ? jsonObject
								.getString("email") : "未知";
						manager_mine_email.setText(email);
					}

					@Override
					public void onError(Call call, Exception e) {
						// Only a toast is shown on failure; the views keep whatever they showed
						// before.
						Toast.makeText(getActivity(), "数据加载出错，请稍后重试", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the profile shows changes made elsewhere, such as after
		// returning from the password screen.
		setData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manager_mine_ll_pwd:
			LogUtil.e("我的密码点击");
			Intent intent = new Intent(getActivity(),
					ChangePassWordActivity.class);
			// TYPE_MANAGER tells ChangePassWordActivity which kind of account is changing its
			// password.
			intent.putExtra("type", ChangePassWordActivity.TYPE_MANAGER);
			goToOther(intent);
			break;
		case R.id.btn_exit_login_manager:
			// Writing an empty string under manager_managerId blanks the saved manager id before
			// the activity is closed.
			SharedPreferencesUtil.setParameter("manager_managerId", "");
			getActivity().finish();
			break;
		default:
			break;
		}
	}

}
