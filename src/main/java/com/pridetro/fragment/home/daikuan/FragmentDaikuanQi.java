package com.pridetro.fragment.home.daikuan;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.fragment.SubFragment;
import com.pridetro.util.CommonUtil;

/**
 * 企业贷款：产品介绍页，轻松贷款的分页之一，点"立即申请"进入借款申请表
 */
public class FragmentDaikuanQi extends SubFragment {

	private final int layoutId;
	private final String title, type;

	public FragmentDaikuanQi() {
		this(R.layout.fragment_home_daikuan_qi, "企业贷款", "qi");
	}

	/** 其他贷款产品页：各自的布局，申请表的标题和借款类型 */
	protected FragmentDaikuanQi(int layoutId, String title, String type) {
		this.layoutId = layoutId;
		this.title = title;
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(layoutId, container,
				false);
		view.findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 未登录时 hasLogin 会打开登录界面
				if (MyApplication.hasLogin(getActivity())) {
					// 申请表放进根 fragment 的 home_layout，而不是本页所在的 ViewPager
					FragmentManager mFragmentManager = CommonUtil
							.getRootFragment(FragmentDaikuanQi.this)
							.getChildFragmentManager();
					FragmentTransaction transaction = mFragmentManager
							.beginTransaction();
					FragmentDaikuanOper oper = new FragmentDaikuanOper();
					Bundle bundle = new Bundle();
					bundle.putString("Title", title);
					bundle.putString("type", type);
					oper.setArguments(bundle);
					transaction.replace(R.id.home_layout, oper);
					transaction.addToBackStack(null);
					transaction.commit();
				}
			}
		});
		return view;
	}
}
