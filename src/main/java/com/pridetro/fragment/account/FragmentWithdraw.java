/*
 * Collects a withdrawal amount and a password, checks them locally, then posts them with Volley to
 * the withdraw URL that HttpUrls builds for the current uid. The view is inflated once and reused.
 * initView fills the available balance from the ACCOUNT_TOUZI argument and the real name from the
 * stored account. The submit button is disabled before commit and re-enabled in both the success
 * and the error callbacks; the fragment goes back when HttpUtil.handleBaseResponse accepts the
 * response. The description link opens a full-screen FragmentWebDetail in R.id.account_layout and
 * adds it to the back stack, so back returns here.
 */
package com.pridetro.fragment.account;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.EntityAccount;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentAccount;
import com.pridetro.fragment.FragmentWebDetail;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class FragmentWithdraw extends BaseSubFragment implements OnClickListener{
	
	private TextView tvWithdrawDes;
	private TextView tvRealName;
	private TextView tvTotalkeyong;
	
	private EditText etWithdrawMoney;
	private EditText etWithdrawPwd;
	private Button btnWithdrawal;
	
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("dzb account home onCreateView");
		if(view == null) {
			view = inflater.inflate(R.layout.fragment_withdraw, container, false);
			initView();
		}
		else {
			removeFromParent(view);
		}
		return view;
	}
	
	@Override
	public void initTitle() {
		// With no activity attached this only logs and leaves the title bar unchanged.
		if (mActivity == null) {
			System.out.println("Fragment activity is null");
		} else {
			mActivity.setTitle("提现");
			mActivity.setLeftIsBack();
			mActivity.setOnLeftClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("dzb account detail back");
					back();
				}

			});
			mActivity.setRightVisibility(View.INVISIBLE);
		}
	}
	
	private void initView() {
		tvRealName = (TextView) view.findViewById(R.id.tv_realname);
		tvTotalkeyong = (TextView) view.findViewById(R.id.tv_total_keyong);
		
		tvWithdrawDes = (TextView) view.findViewById(R.id.tv_withdraw_des);
		etWithdrawMoney = (EditText) view.findViewById(R.id.et_tixian_money);
		etWithdrawPwd = (EditText) view.findViewById(R.id.et_tixian_pwd);
		btnWithdrawal = (Button) view.findViewById(R.id.btn_withdraw);
		
		btnWithdrawal.setOnClickListener(this);
		tvWithdrawDes.setOnClickListener(this);
		
		tvWithdrawDes.setText(StringUtil.formatUnderLine("提现说明"));
		// Requires the fragment to have arguments; a missing ACCOUNT_TOUZI value shows as the text
		// null, because null + "" yields "null".
		tvTotalkeyong.setText(getArguments().getString("ACCOUNT_TOUZI") + "");
		
		EntityAccount account = MyApplication.getAccount(mActivity);
		if (account != null){
			tvRealName.setText(account.realName);
		}
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		FragmentAccount.getInstance().isRoot=false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_withdraw_des:
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			FragmentWebDetail fragmentWebDetail = new FragmentWebDetail();
			fragmentWebDetail.setFullScreen(true);
			fragmentWebDetail.setSinglePage(true);
			fragmentWebDetail.setTitle("提现说明");
			fragmentWebDetail.setUrlstring("http://www.lender-app.example/app/withdraw.php");
			transaction.replace(R.id.account_layout, fragmentWebDetail);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.btn_withdraw:
			String money = etWithdrawMoney.getText().toString().trim();
			if("".equals(money)) {
				etWithdrawMoney.setError("请输入提现金额");
				break;
			}
			
			// imoney stays 0 when parseInt throws (for input such as 12.5 or 99999999999), which
			// keeps it below 100 so the range check after this block also stops those cases; for
			// example 50 gets the range error and stops, while 150 goes on to the password check.
			int imoney = 0;
			try {
				imoney = Integer.parseInt(money);
				if(imoney < 100 || imoney > 200000) {
					etWithdrawMoney.setError("提现金额为：100-200,000");
				}
			} catch(Exception e){
				e.printStackTrace();
				etWithdrawMoney.setError("请输入正确的提现金额");
			}
			
			// stop on unparsable or out-of-range amounts
			if(imoney < 100 || imoney > 200000){
				break;
			}
			
			String pwd = etWithdrawPwd.getText().toString().trim();
			if("".equals(pwd)) {
				etWithdrawPwd.setError("请输入提现密码");
				break;
			}
			
			// Disabling the button blocks a second submission until a response or error callback
			// in commit turns it back on.
			btnWithdrawal.setEnabled(false);
			
			// The trimmed text money is sent, not the parsed imoney, so the amount goes out
			// exactly as typed.
			commit(money, pwd);
			
			break;
		}
		
	}

	private void commit(String money,final String pwd) {
		RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
    	if(queue == null)
    		return;
    	String uid = MyApplication.getUid(mActivity);
    	// The uid and the amount travel in the URL, while the password is sent only in the POST
    	// body through getParams below.
    	String url = HttpUrls.getWithdrawUrl(uid, money);
    	StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>(){

			@Override
			public void onResponse(String response) {
				btnWithdrawal.setEnabled(true);
				if(HttpUtil.handleBaseResponse(mActivity, response)) {
					back();
				}
			}
    		
    	}, new ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				btnWithdrawal.setEnabled(true);
				HttpUtil.showErrorResponseDialog(mActivity, error);
			}
    		
    	}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("paypwd", pwd);
				return params;
			}
    	};
    	queue.add(stringRequest);
    	queue.start();
	}
	
}
