/*
 * Hosts two child pages, FragmentDaikuanQi and FragmentDaikuanFang, in a ViewPager under two tab
 * labels. It keeps the labels' selected state matched to the current page whichever way the page
 * changes. Tapping a label calls selectTab and moves the pager, while a swipe reaches selectTab
 * through the page-change listener. The view is inflated once and reused. onActivityCreated finds
 * the labels before calling initViewPager, which selects the first one.
 */
package com.pridetro.fragment.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.pridetro.R;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentHome;
import com.pridetro.fragment.adapter.MyFragmentPagerAdapter;
import com.pridetro.fragment.home.daikuan.FragmentDaikuanFang;
import com.pridetro.fragment.home.daikuan.FragmentDaikuanQi;

import java.util.ArrayList;
import java.util.List;

public class FragmentHomeDaikuan extends BaseSubFragment implements
		View.OnClickListener {
	/**
	 * Cached across onCreateView calls and passed to removeFromParent before it is returned again.
	 */
	private View view;
	private ViewPager viewPager;
	private MyFragmentPagerAdapter pagerAdapter;
	private List<Fragment> fragments;

	private TextView guid1;
	private TextView guid2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_home_daikuan, container,
					false);
		} else {
			removeFromParent(view);
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Marks the shared FragmentHome instance as not being at its root page while this screen
		// is showing.
		FragmentHome.getInstance().isRoot = false;
	}

	@Override
	public void initTitle() {
		mActivity.setTitle("轻松贷款");
		mActivity.setLeftIcon(R.drawable.icon_back);
		// The left icon becomes a back arrow that calls back(), and the right-hand title button is
		// hidden.
		mActivity.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		mActivity.setRightVisibility(View.INVISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The labels are looked up before initViewPager, which calls guid1.setSelected.
		guid1 = (TextView) view.findViewById(R.id.tv_guid1);
		guid2 = (TextView) view.findViewById(R.id.tv_guid2);

		guid1.setOnClickListener(this);
		guid2.setOnClickListener(this);

		initViewPager();
	}

	/**
	 * 初始化viewPager
	 */
	private void initViewPager() {
		// Start and end times bracket the pager setup, and the elapsed milliseconds are printed to
		// standard output.
		long startTime = System.currentTimeMillis();
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		fragments = new ArrayList<Fragment>();
		Fragment f1 = new FragmentDaikuanQi();// 企业贷款
		fragments.add(f1);
		Fragment f2 = new FragmentDaikuanFang(); // 房产贷款
		fragments.add(f2);
		// The child fragment manager scopes both pages to this fragment rather than to the
		// activity.
		pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(),
				fragments);
		viewPager.setOnPageChangeListener(new MyOnpagerChangeListener());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);// 设置显示的哪个界面
		// guid1 is selected directly, so the first tab shows as active without waiting for a page
		// event.
		guid1.setSelected(true);
		long endTime = System.currentTimeMillis();
		System.out.println("dzb time:" + (endTime - startTime));
	}

	@Override
	public void onClick(View v) {
		// Each label id maps to a page index; selectTab updates the labels and setCurrentItem
		// moves the pager to that page.
		switch (v.getId()) {
		case R.id.tv_guid1:
			selectTab(0);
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
	 * 更新tab状态
	 * 
	 * @param index
	 *            选择的tab
	 */
	private void selectTab(int index) {
		// Sets only the two label states; any other index leaves both labels unchanged.
		switch (index) {
		case 0:
			guid1.setSelected(true);
			guid2.setSelected(false);
			break;
		case 1:
			guid1.setSelected(false);
			guid2.setSelected(true);
			break;
		default:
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
		public void onPageSelected(int index) {
			// Swipes arrive here with the new page index, so the labels follow the pager just as
			// they do for taps.
			selectTab(index);
			System.out.println("dzb viewpager Selected: " + index);
		}
	}

}
