/*
 * Shows the saved real name and ID number from preferences as read-only text, with no click
 * actions. It clears the shared isRoot flag only when opened with the "fun" argument set to
 * "account".
 */
package com.pridetro.fragment.account.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.pridetro.R;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentAccount;
import com.pridetro.util.PreferenceUtil;

public class FragmentAccountInfoAuthRealname extends BaseSubFragment implements OnClickListener {
	
	private View view;
	
	@Override
	public void onResume() {
		super.onResume();
		Bundle bundle = getArguments();
		// Without that argument, for example when another screen opens this one, the flag is left
		// unchanged.
		if (bundle != null && "account".equals(bundle.getString("fun"))) {
			FragmentAccount.getInstance().isRoot = false;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("dzb account home onCreateView");
		if (view == null){
			view = inflater.inflate(R.layout.fragment_account_info_auth_realname, container, false);
			((TextView) view.findViewById(R.id.tv_realname)).setText(PreferenceUtil.getString(mActivity, "realname", ""));
			((TextView) view.findViewById(R.id.tv_id)).setText(PreferenceUtil.getString(mActivity, "card_id", ""));
		} else {
			// The reused view is detached from its old parent before being returned.
			removeFromParent(view);
		}
		return view;
	}
	
	@Override
	public void initTitle() {
		if (mActivity == null){
			System.out.println("Fragment activity is null");
		} else {
			mActivity.setTitle("实名认证");
			mActivity.setLeftIcon(R.drawable.icon_back);
			mActivity.setOnLeftClickListener(new OnClickListener() {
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
		// No cases are handled, so a click has no effect.
		switch (v.getId()) {
		default:
			break;
		}
	}
}
