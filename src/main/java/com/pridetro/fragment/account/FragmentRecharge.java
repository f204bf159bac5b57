/*
 * Shows the static recharge layout with no data of its own, inflating it once and reusing the
 * cached view on later creations. initTitle sets the title, makes the left button go back and
 * hides the right one, and onResume clears FragmentAccount's shared isRoot flag.
 */
package com.pridetro.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.pridetro.R;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentAccount;

/**
 * 充值
 * 
 */
public class FragmentRecharge extends BaseSubFragment {
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (view == null) {
			view = inflater.inflate(R.layout.fragment_recharge, container,
					false);
		} else {
			removeFromParent(view);
		}

		return view;
	}

	@Override
	public void initTitle() {
		// Without a host activity the title bar is left as it is.
		if (mActivity == null) {
			System.out.println("Fragment activity is null");
			return;
		}

		mActivity.setTitle("充值");
		mActivity.setLeftIsBack();
		mActivity.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		mActivity.setRightVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentAccount.getInstance().isRoot = false;
	}

}
