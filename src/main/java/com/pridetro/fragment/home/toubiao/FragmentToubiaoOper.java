/*
 * Shows a bid screen for one item and submits the user's bid. initView fills the header from the
 * fragment arguments and the cached account balance, and wires the confirm button, which checks
 * the amount and trade password before commit sends a Volley POST. The button stays disabled from
 * a valid tap until the success or error listener runs. A response that
 * HttpUtil.handleBaseResponse accepts returns the user to the previous screen.
 */
package com.pridetro.fragment.home.toubiao;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.EntityAccount;
import com.pridetro.entity.EntityToubiao;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class FragmentToubiaoOper extends BaseSubFragment {
	Activity activity;
	private View view;
	private EntityToubiao toubiao;
	private TextView name, account, weiWanCheng, minToubiao;
	private ImageView icon;
	private EditText money, pwd;
	private Button btnTouzi;   //确认投标

	public FragmentToubiaoOper() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = CommonUtil.getRootFragment(this).getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field and reused when the fragment's view is recreated,
		// so initView and its listeners run once per instance. The else branch detaches the cached
		// view from its old parent so it can be returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_home_toubiao_oper,  container, false);
			initView();
		} else {
			removeFromParent(view);
		}
		return view;
	}

	@Override
	public void initTitle() {
		mActivity.setTitle("投标");
		mActivity.setLeftIcon(R.drawable.icon_back);
		mActivity.setOnLeftClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
	}

	private void initView() {
		icon = (ImageView) view.findViewById(R.id.icon);
		name = (TextView) view.findViewById(R.id.title);
		account = (TextView) view.findViewById(R.id.tv_yu_e);
		weiWanCheng = (TextView) view.findViewById(R.id.tv_weiwancheng);
		minToubiao = (TextView) view.findViewById(R.id.tv_min_toubiao);
		money = (EditText) view.findViewById(R.id.et_money);
		pwd = (EditText) view.findViewById(R.id.et_pwd);
		btnTouzi = (Button) view.findViewById(R.id.btn_touzi);
		
		btnTouzi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A blank or whitespace-only field gets an error and nothing is sent, and the
				// amount is checked before the password. Only when both are filled is the button
				// disabled, so a second tap cannot queue another bid while the first is pending.
				if("".equals(money.getText().toString().trim())){
					money.setError("请输入投标金额");
				}else if("".equals(pwd.getText().toString().trim())){
					pwd.setError("请输入交易密码");
				}else{
					btnTouzi.setEnabled(false);
					commit();
				}
			}

		});
		
		// The caller must supply arguments with ICON_ID, Name, WeiWanCheng and MinTouBiao for this
		// header, plus NID, which commit reads later.
		icon.setImageResource(getArguments().getInt("ICON_ID"));
		name.setText(getArguments().getString("Name"));
		weiWanCheng.setText(getArguments().getString("WeiWanCheng"));
		minToubiao.setText(getArguments().getString("MinTouBiao"));
		
		EntityAccount accountInfo = MyApplication.getAccount(mActivity);
		// With no cached account, the balance view keeps its layout text.
		if(accountInfo != null) {
			account.setText(accountInfo.balance);
		}
	}
	
	private void commit() {
		RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
		if (queue != null) {
			String uid = MyApplication.getUid(mActivity);
			// The URL carries uid, the item's NID and the amount exactly as typed. The click
			// handler trimmed the amount only for its empty check, so surrounding spaces are sent.
			String url = HttpUrls.getToubiaoCommitUrl(uid, getArguments().getString("NID"), money.getText().toString());
			StringRequest request = new StringRequest(Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The button is re-enabled before the response is judged, so the user
							// can retry after a rejected bid.
							btnTouzi.setEnabled(true);
							if(HttpUtil.handleBaseResponse(mActivity, response)) {
								back();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							btnTouzi.setEnabled(true);
							HttpUtil.showErrorResponseDialog(mActivity, error);
						}
					}) {
				// The trade password goes in the POST form body rather than in the URL.
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("paypassword", pwd.getText().toString());
					return params;
				}
			};
			queue.add(request);
			queue.start();
		}
	}
}
