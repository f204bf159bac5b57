/*
 * Menu screen with three buttons, each opening a password screen in place of this one inside the
 * setpwd_layout container. Both change buttons open FragmentAccountInfoModifyPwd with a title and
 * a type ("login" or "transaction"), and the find button opens FragmentAccountInfoFindOperPwd with
 * no arguments. Each replacement goes on the back stack, so popping it returns to this menu.
 */
package com.pridetro.fragment.account.info;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.pridetro.R;
import com.pridetro.fragment.BaseSubFragment;

public class FragmentAccountInfoSetPwd extends BaseSubFragment implements View.OnClickListener {

	private FragmentTransaction transaction;
	
	private View view;
	private ImageView iconImage;
	@Override
	public void onResume() {
		super.onResume();

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		System.out.println("dzb account home onCreateView");
		// The view is built once; the button listeners are attached only then.
		if(view==null) {
			view = inflater.inflate(R.layout.fragment_account_info_set_pwd, container, false);
			
			view.findViewById(R.id.btn_login_pwd).setOnClickListener(this);
			view.findViewById(R.id.btn_oper_pwd).setOnClickListener(this);
			view.findViewById(R.id.btn_find_oper_pwd).setOnClickListener(this);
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
			mActivity.setTitle("密码设置");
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
		 // A click from any other view leaves fragment null, so no transaction is started.
		 BaseSubFragment fragment = null;
			Bundle bundle = null;
			switch(v.getId()) {
				case R.id.btn_login_pwd:
					fragment = new FragmentAccountInfoModifyPwd();
					bundle = new Bundle();
					bundle.putString("TitleName", "修改登录密码");
					bundle.putString("type", "login");
					break;
				case R.id.btn_oper_pwd:
					fragment = new FragmentAccountInfoModifyPwd();
					bundle = new Bundle();
					bundle.putString("TitleName", "修改交易密码");
					bundle.putString("type", "transaction");
					break;
				case R.id.btn_find_oper_pwd:
					fragment = new FragmentAccountInfoFindOperPwd();
					break;
			}
			if(fragment!=null) {
				transaction = mFragmentManager.beginTransaction();
				// Only the two modify-password screens get a bundle, which their initTitle and
				// onClick need.
				if(bundle!=null) {
					fragment.setArguments(bundle);
				}
				transaction.replace(R.id.setpwd_layout, fragment);
				// A null back-stack name is used, and popBackStack in FragmentSetPwdHome undoes
				// this replace, bringing the menu back.
				transaction.addToBackStack(null);
				transaction.commit();
			}
	    }
}
