/*
 * Hosts three loan-list pages in a ViewPager, with three tab labels above it, and keeps the
 * selected label and the visible page in step. Tab taps and page swipes both go through selectTab,
 * which marks one label selected and asks that page's fragment to refresh. The pages are created
 * once, in tab order, along with the cached view and are managed by the child fragment manager. On
 * resume it clears FragmentAccount's shared isRoot flag.
 */
package com.pridetro.fragment.account;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.pridetro.R;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentAccount;
import com.pridetro.fragment.account.jiekuan.FragmentAccountJiekuan1;
import com.pridetro.fragment.account.jiekuan.FragmentAccountJiekuan2;
import com.pridetro.fragment.account.jiekuan.FragmentAccountJiekuan3;
import com.pridetro.fragment.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的借款
 * 
 * 
 */
public class FragmentAccountJiekuan extends BaseSubFragment implements
		View.OnClickListener {
	private View view;
	private ViewPager viewPager;
	private TextView guid1, guid2, guid3;
	private MyFragmentPagerAdapter pagerAdapter;
	private FragmentAccountJiekuan3 fragment3;
	private FragmentAccountJiekuan2 fragment2;
	private FragmentAccountJiekuan1 fragment1;
	/**
	 * Same order as the tabs: index 0 is fragment1, 1 is fragment2, 2 is fragment3, and selectTab
	 * relies on this.
	 */
	private List<Fragment> fragments;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_account_jiekuan,
					container, false);
			// Called only on first inflation, so the pager and its child fragments are built once
			// and stay with the cached view.
			initView();
		} else {
			removeFromParent(view);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentAccount.getInstance().isRoot = false;
	}

	@Override
	public void initTitle() {
		mActivity.setTitle("我的借款");
		mActivity.setLeftIcon(R.drawable.icon_back);
		mActivity.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		mActivity.setRightVisibility(View.INVISIBLE);
	}

	private void initView() {
		guid1 = (TextView) view.findViewById(R.id.tv_guid1);
		guid2 = (TextView) view.findViewById(R.id.tv_guid2);
		guid3 = (TextView) view.findViewById(R.id.tv_guid3);
		guid1.setOnClickListener(this);
		guid2.setOnClickListener(this);
		guid3.setOnClickListener(this);

		initViewPager();
	}

	private void initViewPager() {
		long t1 = System.currentTimeMillis();
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		fragments = new ArrayList<Fragment>();
		fragment1 = new FragmentAccountJiekuan1();
		fragments.add(fragment1);

		fragment2 = new FragmentAccountJiekuan2();
		fragments.add(fragment2);

		fragment3 = new FragmentAccountJiekuan3();
		fragments.add(fragment3);
		// The child fragment manager ties the pages to this fragment rather than to the activity.
		pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(),
				fragments);
		viewPager.setOnPageChangeListener(new MyOnpagerChangeListener());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// Marks the first label straight away, so the tabs do not all show unselected during the
		// 200 ms wait below.
		guid1.setSelected(true);
		// Page 0 is already current, so setCurrentItem(0) reports no page change and the listener
		// never refreshes the first tab. The first refresh is posted here instead and runs 200 ms
		// later on the main thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				selectTab(0);
			}
		}, 200);

		long t2 = System.currentTimeMillis();
		System.out.println("dzb time:" + (t2 - t1));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_guid1:
			selectTab(0);
			// selectTab runs before the pager moves; moving to a different page also reaches
			// selectTab through onPageSelected.
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_guid2:
			selectTab(1);
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_guid3:
			selectTab(2);
			viewPager.setCurrentItem(2);
			break;
		case R.id.tv_guid4:
			selectTab(3);
			viewPager.setCurrentItem(3);
			break;

		default:
			break;
		}
	}

	/**
	 * 选中指定tab，刷新这个tab
	 * 
	 * @param index
	 */
	private void selectTab(int index) {
		// An index other than 0, 1 or 2 matches no case and leaves labels and pages untouched.
		switch (index) {
		case 0:
			guid1.setSelected(true);
			guid2.setSelected(false);
			guid3.setSelected(false);
			fragment1.refreshView();
			break;
		case 1:
			guid1.setSelected(false);
			guid2.setSelected(true);
			guid3.setSelected(false);
			fragment2.refreshView();
			break;
		case 2:
			guid1.setSelected(false);
			guid2.setSelected(false);
			guid3.setSelected(true);
			fragment3.refreshView();
			break;
		}
	}

	public class MyOnpagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
			System.out.println("dzb viewpager Selected: " + position);
		}
	}

}
