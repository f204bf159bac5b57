/*
 * Lets the user view and edit automatic bidding settings. initView binds the widgets, fills the
 * four spinners from the rate and deadline arrays, shows the cached balance and starts
 * getAutoData. The response is parsed into the shared auto field, and on code 1 fillData copies
 * its flags and ranges into the checkboxes, spinners and text fields. On save, onClick checks the
 * amounts and the order of each spinner pair before saveData writes the form back into auto and
 * sends it by GET, with the button disabled until a callback re-enables it. The rules link and the
 * ranking button open new fragments in the current tab's container.
 */
package com.pridetro.fragment.home.toubiao;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.EntityAccount;
import com.pridetro.entity.EntityToubiaoAuto;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentAccount;
import com.pridetro.fragment.FragmentWebDetail;
import com.pridetro.fragment.adapter.SpinnerAdapter;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ParseJson;

/**
 * 自动投标设定页
 *
 */
public class FragmentToubiaoAuto extends BaseSubFragment implements View.OnClickListener {
	
	/**
	 * qixian1 and qixian2 hold arry_deadline entries, and lilv1 and lilv2 hold arry_rate entries;
	 * in each pair the first is the lower bound and the second the upper, and onClick rejects a
	 * lower position above the upper one.
	 */
	private Spinner qixian1, qixian2, lilv1, lilv2;
	private SpinnerAdapter adapterLilv1, adapterLilv2;
	private SpinnerAdapter adapterQixian1, adapterQixian2;
	/**
	 * Kept across onCreateView calls so entered values and loaded settings are still there when
	 * the page is shown again from the back stack.
	 */
	private View view;
	private CheckBox autoSwitch;
	private CheckBox cb1, cb2, cb3;		// 自动投标类型，各种投标
	private TextView tvAccount;
	private EditText etBorrowOut;		// 可借出金额
	private EditText etBaoliu;			// 金额保留设置
	private Button btnSave;				// 保存
	/**
	 * Set by getAutoData from the server answer, read by fillData, and overwritten field by field
	 * and sent by saveData; null until a response parses.
	 */
	private EntityToubiaoAuto auto;		// 自动投标配置实体类
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated and loaded only once; on later calls the same view is detached
		// from its old parent first, because a view can belong to only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_home_toubiao_auto, container, false);
			initView();
		} else {
			removeFromParent(view);
		}
		return view;
	}
	
	
	@Override
	public void initTitle() {
		
		// When opened with the argument fun set to "account", FragmentAccount's isRoot flag is
		// cleared.
		Bundle bundle = getArguments();
		if (bundle != null) {
			String fun = bundle.getString("fun");
			if ("account".equals(fun)) {
				FragmentAccount.getInstance().isRoot = false;
			}
		}
		
		mActivity.setTitle("自动投标设定");
		mActivity.setLeftIcon(R.drawable.icon_back);
		mActivity.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		
		mActivity.setRightTitle("查看排名");
		mActivity.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// The ranking page goes into home_layout on tab 0 and into account_layout on any
				// other tab, and is put on the back stack so back returns here.
				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				FragmentAutoInventSort fragment = new FragmentAutoInventSort();
				if (mActivity.tabHost.getCurrentTab() == 0) {
					transaction.replace(R.id.home_layout, fragment);
				} else {
					transaction.replace(R.id.account_layout, fragment);
				}
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
	}
	
	private void initView() {
		
		qixian1 = (Spinner) view.findViewById(R.id.btn_qixian_1);
		qixian2 = (Spinner) view.findViewById(R.id.btn_qixian_2);
		lilv1 = (Spinner) view.findViewById(R.id.btn_lilv_1);
		lilv2 = (Spinner) view.findViewById(R.id.btn_lilv_2);
		
		// 初始化适配器
		adapterLilv1 = new SpinnerAdapter(mActivity);
		adapterLilv2 = new SpinnerAdapter(mActivity);
		adapterQixian1 = new SpinnerAdapter(mActivity);
		adapterQixian2 = new SpinnerAdapter(mActivity);
		adapterLilv1.setData(getResources().getStringArray(R.array.arry_rate));
		adapterLilv2.setData(getResources().getStringArray(R.array.arry_rate));
		adapterQixian1.setData(getResources().getStringArray(R.array.arry_deadline));
		adapterQixian2.setData(getResources().getStringArray(R.array.arry_deadline));
		
		qixian1.setAdapter(adapterQixian1);
		qixian2.setAdapter(adapterQixian2);
		lilv1.setAdapter(adapterLilv1);
		lilv2.setAdapter(adapterLilv2);
		// Upper-bound spinners start at their last entry, so with N entries the default range is
		// position 0 to N-1, the whole list.
		qixian2.setSelection(adapterQixian1.getCount() - 1);
		lilv2.setSelection(adapterLilv2.getCount() - 1);
		
		
		autoSwitch = (CheckBox) view.findViewById(R.id.cb_start);
		cb1 = (CheckBox) view.findViewById(R.id.cb_1);
		cb2 = (CheckBox) view.findViewById(R.id.cb_2);
		cb3 = (CheckBox) view.findViewById(R.id.cb_3);
		tvAccount = (TextView) view.findViewById(R.id.tv_yue);
		etBorrowOut = (EditText) view.findViewById(R.id.et_jiechu);
		etBaoliu = (EditText) view.findViewById(R.id.et_baoliu);
		btnSave = (Button) view.findViewById(R.id.btn_save);
		view.findViewById(R.id.invent_ruler).setOnClickListener(this);
		btnSave.setOnClickListener(this);
		
		// The balance comes from the account cached in MyApplication; with no cached account the
		// label keeps its layout text.
		EntityAccount account = MyApplication.getAccount(mActivity);
		if (account != null) {
			tvAccount.setText(account.balance + "元");
		}
		
		// Started only after every widget is bound, because fillData writes into them when the
		// answer arrives.
		getAutoData();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.invent_ruler:
				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				FragmentWebDetail fragment = new FragmentWebDetail("file:///android_asset/inventruler.html", "自动投标规则", true, false);
				if (mActivity.tabHost.getCurrentTab() == 0) {
					transaction.replace(R.id.home_layout, fragment);
				} else {
					transaction.replace(R.id.account_layout, fragment);
				}
				transaction.addToBackStack(null);
				transaction.commit();
				break;
			case R.id.btn_save:	// 提交按钮
				String borrowOut = etBorrowOut.getText().toString().trim();
				String baoliu = etBaoliu.getText().toString().trim();
				
				// 判断可借出金额
				try {
					// The amount must parse and lie in [0, 100000): "99999.5" passes, "100000"
					// fails, and an empty field throws NumberFormatException and gets the input
					// error; each break leaves the switch without saving.
					if (Float.parseFloat(borrowOut) < 0 || Float.parseFloat(borrowOut) >= 100000) {
						etBorrowOut.setError("借出金额不能大于100000");
						break;
					}
				} catch (NumberFormatException e) {
					etBorrowOut.setError("借出金额输入有误");
					break;
				}
				
				// 判断保留金额
				try {
					// The reserved amount only has to parse as a number; no range is checked.
					Float.parseFloat(baoliu);
				} catch (NumberFormatException e) {
					etBaoliu.setError("保留金额输入有误");
					break;
				}
				
				// 判断期限和利率选择
				if (qixian1.getSelectedItemPosition() > qixian2.getSelectedItemPosition()) {
					CommonUtil.showDialog(mActivity, "借出期限设定有误");
					break;
				}
				if (lilv1.getSelectedItemPosition() > lilv2.getSelectedItemPosition()) {
					CommonUtil.showDialog(mActivity, "利率选项设定有误");
					break;
				}
				
				saveData();
				break;

			default:
				break;
		}
	}
	
	// 从服务器取回自动投标配置信息
	private void getAutoData() {
		// With no queue nothing is sent and the form keeps its defaults.
		RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
		if (queue != null) {
			String uid = MyApplication.getUid(mActivity);
			String url = HttpUrls.getToubiaoAutoUrl(uid);
			StringRequest request = new StringRequest(Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					
					mActivity.hideProgressBar();
					// The parse result replaces auto, so a failed parse leaves it null and
					// saveData then builds a new entity.
					auto = ParseJson.json2Object(response, EntityToubiaoAuto.class);
					if (auto == null) {
						CommonUtil.showDialog(mActivity, "获取数据失败");
					} else {
						if (auto.code == 1) {
							fillData();
						} else {
							CommonUtil.showDialog(mActivity, auto.msg);
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					HttpUtil.showErrorResponseDialog(mActivity, error);
				}
			});
			queue.add(request);
			queue.start();
		}
	}
	
	private void fillData() {
		
		// Only the exact string "1" checks a box; "0", an empty string or null all uncheck it.
		if ("1".equals(auto.status)) {
			autoSwitch.setChecked(true);
		} else {
			autoSwitch.setChecked(false);
		}
		if ("1".equals(auto.credit_status)) {
			cb1.setChecked(true);
		} else {
			cb1.setChecked(false);
		}
		if ("1".equals(auto.vouch_status)) {
			cb2.setChecked(true);
		} else {
			cb2.setChecked(false);
		}
		if ("1".equals(auto.app_status)) {
			cb3.setChecked(true);
		} else {
			cb3.setChecked(false);
		}
		
		try {
			// Stored month counts are one more than the spinner position: "3" selects position 2.
			// Values out of range, such as "0", keep the default, and null or non-numeric text is
			// caught.
			int n = Integer.parseInt(auto.timelimit_month_first); 
			if (n - 1 >= 0 && n - 1 < adapterQixian1.getCount()) {
				qixian1.setSelection(n - 1);
			}
		} catch (Exception e) {}
		// Each value is read on its own, so one that is empty or not a number leaves only its own
		// spinner as it was.
		try {
			int n = Integer.parseInt(auto.timelimit_month_last);
			if (n - 1 >= 0 && n - 1 < adapterQixian2.getCount()) {
				qixian2.setSelection(n - 1);
			}
		} catch (Exception e) {}
		try {
			int n = Integer.parseInt(auto.apr_first);
			// Rate position 0 stands for a stored value of 15: "18" selects position 3, and
			// anything below 15 or past the list is ignored.
			if (n - 15 >= 0 && n - 15 < adapterLilv1.getCount()) {
				lilv1.setSelection(n - 15);
			}
		} catch (Exception e) {}
		try {
			int n = Integer.parseInt(auto.apr_last);
			if (n - 15 >= 0 && n - 15 < adapterLilv2.getCount()) {
				lilv2.setSelection(n - 15);
			}
		} catch (Exception e) {}
		
		etBorrowOut.setText(auto.tender_account);
		etBaoliu.setText(auto.account_min);
	}
	
	/**
	 * 保存投标配置信息到服务器
	 */
	private void saveData() {
		
		RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
		if (queue != null) {
			
			// The button stays disabled until the success or error callback runs, so a second tap
			// cannot send another request meanwhile.
			btnSave.setEnabled(false);
			btnSave.setText("提交中...");
			
			String uid = MyApplication.getUid(mActivity);
			// This writes into the entity loaded by getAutoData; when that load failed, the
			// settings are saved as new ones, from the form alone.
			if (auto == null) {
				auto = new EntityToubiaoAuto();
			}
			auto.tender_account = etBorrowOut.getText().toString().trim();
			auto.account_min = etBaoliu.getText().toString().trim();
			// Saved values are the entry text with the "%" or "个月" suffix removed, so an entry
			// such as "18%" is sent as "18".
			auto.apr_first = lilv1.getSelectedItem().toString().replace("%", "");
			auto.apr_last = lilv2.getSelectedItem().toString().replace("%", "");
			auto.timelimit_month_first = qixian1.getSelectedItem().toString().replace("个月", "");
			auto.timelimit_month_last = qixian2.getSelectedItem().toString().replace("个月", "");
			
			// status is sent as "1" or "0", while the three type flags are sent as "1" or an empty
			// string; fillData reads anything but "1" as unchecked, so both forms load back the
			// same way.
			if (autoSwitch.isChecked()) {
				auto.status = "1";
			} else {
				auto.status = "0";
			}
			
			if (cb1.isChecked()) {
				auto.credit_status = "1";
			} else {
				auto.credit_status = "";
			}
			
			if (cb2.isChecked()) {
				auto.vouch_status = "1";
			} else {
				auto.vouch_status = "";
			}
			
			if (cb3.isChecked()) {
				auto.app_status = "1";
			} else {
				auto.app_status = "";
			}
			
			// A null id is sent as an empty string; an entity loaded from the server keeps its own
			// id.
			if (auto.id == null) {
				auto.id = "";
			}
			
			// Every setting travels inside the GET URL built by HttpUrls from uid and the entity.
			String url = HttpUrls.getToubiaoAutoSaveUrl(uid, auto);
			StringRequest request = new StringRequest(Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					
					// Both callbacks restore the button before the result is handled, so a failure
					// never leaves it disabled.
					btnSave.setEnabled(true);
					btnSave.setText("保存");
					HttpUtil.handleBaseResponse(mActivity, response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					
					btnSave.setEnabled(true);
					btnSave.setText("保存");
					HttpUtil.showErrorResponseDialog(mActivity, error);
				}
			});
			queue.add(request);
			queue.start();
		}
	}
}
