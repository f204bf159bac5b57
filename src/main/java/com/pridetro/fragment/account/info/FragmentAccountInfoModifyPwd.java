/*
 * One form that changes either the login password or the transaction password, chosen by the
 * fragment arguments. initTitle reads "TitleName" and onClick reads "type", so the arguments must
 * be set before the fragment is shown, as FragmentAccountInfoSetPwd does. After local checks, the
 * old and new passwords are POSTed to a URL built from the stored account uid and the mapped type.
 * Both callbacks restore the commit button, and a result code of 1 closes the screen.
 */
package com.pridetro.fragment.account.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.BaseEntity;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentAccount;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ParseJson;

import java.util.HashMap;
import java.util.Map;

public class FragmentAccountInfoModifyPwd extends BaseSubFragment implements View.OnClickListener {
	
	private View view;
	
	private EditText etOldPwd, etNewPwd, etConfirmPwd;
	private Button btnCommit;
	
	@Override
	public void onResume() {
		super.onResume();
		FragmentAccount.getInstance().isRoot = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		System.out.println("dzb account home onCreateView");
		// The view and its fields are created once and reused on later calls.
		if(view==null) {
			view = inflater.inflate(R.layout.fragment_account_info_modify_pwd, container, false);
			etOldPwd = (EditText)view.findViewById(R.id.et_old_pwd);
			etNewPwd = (EditText)view.findViewById(R.id.et_new_pwd);
			etConfirmPwd = (EditText)view.findViewById(R.id.et_confirm_pwd);
			btnCommit = (Button)view.findViewById(R.id.bt_commit);
			btnCommit.setOnClickListener(this);
		}
		else {
			removeFromParent(view);
		}

		return view;
	}

	@Override
	public void initTitle() {
		if (mActivity == null) {
			System.out.println("Fragment activity is null");
		}
		else {
			// getArguments() must be non-null here; the title text comes straight from the
			// caller's bundle.
			String title = getArguments().getString("TitleName");
			mActivity.setTitle(title);
			mActivity.setLeftIcon(R.drawable.icon_back);
			mActivity.setOnLeftClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					back();
				}
			});
			mActivity.setRightVisibility(View.INVISIBLE);
		}
	}
	 
	 @Override
	    public void onClick(View v) {
	        switch (v.getId()) {
				case R.id.bt_commit: {
					// The passwords are final so the anonymous request's getParams can capture
					// them.
					final String oldPwd,newPwd;
					String confirmPwd;
					oldPwd = etOldPwd.getText().toString();
					newPwd = etNewPwd.getText().toString();
					confirmPwd = etConfirmPwd.getText().toString();
					
					// The checks run in order, and each failure breaks out before any request: old
					// non-empty, new non-empty, confirm non-empty, new equals confirm, new at
					// least 6 characters. No value is trimmed.
					if("".equals(oldPwd)) {
						etOldPwd.setError("请输入原始登录密码");
						break;
					}
					if("".equals(newPwd)) {
						etNewPwd.setError("请输入新登录密码");
						break;
					}
					if("".equals(confirmPwd)) {
						etConfirmPwd.setError("请输入确认登录密码");
						break;
					}
					if(!newPwd.equals(confirmPwd)) {
						CommonUtil.showDialog(mActivity,"输入的新密码不一致");
						break;
					}
					if(newPwd.length()<6) {
						CommonUtil.showDialog(mActivity,"密码长度至少为6位");
						break;
					}
					// The button stays disabled with the in-progress text until a callback calls
					// resetBtn.
					btnCommit.setEnabled(false);
					btnCommit.setText("提交中...");
					@SuppressWarnings("static-access")
					RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
					if(queue!=null) {
						// "login" stays "login" and "transaction" becomes "pay". Any other value,
						// or null, is passed on unchanged.
						String type = getArguments().getString("type");
						if("login".equals(type)) {
							type = "login";
						}
						else if("transaction".equals(type)) {
							type = "pay";
						}
						// Requires a stored account, since uid is read from it directly.
						String url = HttpUrls.getUpdataPwdUrl(MyApplication.getAccount(mActivity).uid,type);
						 StringRequest request = new StringRequest(Request.Method.POST, url,
				                new Response.Listener<String>() {
	
				                    @Override
				                    public void onResponse(String response) {
				                    	// The button is restored first, so every response path
				                    	// re-enables it; on code 1 the screen goes back and the
				                    	// message is still shown.
				                    	resetBtn();
				                        BaseEntity result = ParseJson.json2Object(response, BaseEntity.class);
				    					if(result==null) {
				    						CommonUtil.showDialog(mActivity,"解析出错");
				    					}
				    					else {
				    						if(result.code==1) {
				    							back();
				    						}
				    						CommonUtil.showDialog(mActivity,result.msg);
				    					}
				                    }
				                },
				                new Response.ErrorListener() {
				                    @Override
				                    public void onErrorResponse(VolleyError error) {
				                    	resetBtn();
				                    	CommonUtil.showDialog(mActivity,error.toString());
				                    }
				                }) {
							@Override
							protected Map<String, String> getParams() {
								Map<String, String> params = new HashMap<String, String>();
								params.put("oldpwd", oldPwd);
								params.put("newpwd", newPwd);
								return params;
							}
						};
						 queue.add(request);
						 queue.start();
					}
					break;
				}
				default:
					break;
			}
	    }
	    
	    private void resetBtn() {
	    	 btnCommit.setEnabled(true);
			 btnCommit.setText("确定");
	    }
	
}
