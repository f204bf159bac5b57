/*
 * Root page of the more tab: it shows two buttons and replaces the tab's container with either the
 * notice list or a help web page, putting the change on the back stack so the back key returns
 * here. It reuses one inflated view when it is recreated, and it marks the tab as being at its
 * root each time it resumes.
 */
package com.pridetro.fragment.more;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.pridetro.R;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentMore;
import com.pridetro.fragment.FragmentWebDetail;
import com.pridetro.net.HttpUrls;

/**
 * @description 更多（标签页的首页）
 */
public class FragmentMoreHome extends BaseSubFragment implements View.OnClickListener {
	private FragmentTransaction transaction;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once and then kept. On later calls the kept view goes through
		// removeFromParent before it is returned, because Android throws when a view that still
		// has a parent is added again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_more_home, container, false);
			view.findViewById(R.id.btn_notice).setOnClickListener(this);
			view.findViewById(R.id.btn_help).setOnClickListener(this);
		} else {
			removeFromParent(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 回到本页即回到标签的根，子页面（如系统公告）把它设成了 false
		FragmentMore.getInstance().isRoot = true;
	}

	@Override
	public void initTitle() {
		mActivity.setTitle("更多");
		mActivity.setLeftVisibility(View.INVISIBLE);
		mActivity.setRightVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		BaseSubFragment fm = null;
		switch (v.getId()) {
		case R.id.btn_notice:// 系统公告
			fm = new FragmentMoreNotice();
			break;
		case R.id.btn_help:// 帮助中心
			fm = new FragmentWebDetail(HttpUrls.ServerAddress_helpcenter, "帮助中心", true, true);
			break;
		default:
			break;
		}
		// An unknown id leaves fm null, so nothing happens. The back stack entry makes the back
		// key return to this page, which runs onResume and sets isRoot back to true.
		if (fm != null) {
			transaction = mFragmentManager.beginTransaction();
			transaction.replace(R.id.more_layout, fm);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}
}
