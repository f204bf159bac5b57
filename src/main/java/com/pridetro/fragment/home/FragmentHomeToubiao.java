/*
 * Sub-screen of the home tab that holds three child pages in a ViewPager, switched by three header
 * tabs or by swiping. selectTab keeps the tab highlight in step with the page and asks that page's
 * fragment to refresh; both tab clicks and page-change callbacks go through it. The view and the
 * pager are built once and reused when the fragment comes back from the back stack. The title bar
 * gives a back action and, for logged-in users, a button that opens FragmentToubiaoAuto.
 */
package com.pridetro.fragment.home;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentHome;
import com.pridetro.fragment.adapter.MyFragmentPagerAdapter;
import com.pridetro.fragment.home.toubiao.FragmentToubiao1;
import com.pridetro.fragment.home.toubiao.FragmentToubiao2;
import com.pridetro.fragment.home.toubiao.FragmentToubiao3;
import com.pridetro.fragment.home.toubiao.FragmentToubiaoAuto;

import java.util.ArrayList;
import java.util.List;

public class FragmentHomeToubiao extends BaseSubFragment implements
        View.OnClickListener {

    private ViewPager viewPager;
    private MyFragmentPagerAdapter pagerAdapter;
    private View view;
    private FragmentToubiao1 fragment1;
    private FragmentToubiao2 fragment2;
    private FragmentToubiao3 fragment3;
    private TextView guid1;
    private TextView guid2;
    private TextView guid3;

    @Override
    public void onResume() {
        super.onResume();
        // Tells the home container that it is not at its root screen; the main home screen sets
        // this back to true.
        FragmentHome.getInstance().isRoot = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initView runs only on first inflation, so the three page fragments and the adapter are
        // made once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home_toubiao, container,
                    false);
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
        mActivity.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        mActivity.setRightTitle("设置自动投标");
        mActivity.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Nothing happens unless hasLogin returns true.
            	if(MyApplication.hasLogin(mActivity)){
            		// 设置自动投标界面
                    getChildFragmentManager().beginTransaction();
                    // The settings screen replaces the whole home container through the parent
                    // manager and is added to the back stack.
                    FragmentTransaction transaction = mFragmentManager
                            .beginTransaction();
                    FragmentToubiaoAuto auto = new FragmentToubiaoAuto();
                    transaction.replace(R.id.home_layout, auto);
                    transaction.addToBackStack(null);
                    transaction.commit();
            	}
            }
        });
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
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The order of this list fixes page indexes 0 to 2, which onClick and selectTab rely on.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragment1 = new FragmentToubiao1();
        fragments.add(fragment1);
        fragment2 = new FragmentToubiao2();
        fragments.add(fragment2);
        fragment3 = new FragmentToubiao3();
        fragments.add(fragment3);

        // The child fragment manager makes the pages children of this fragment rather than of the
        // activity.
        pagerAdapter = new MyFragmentPagerAdapter(
                getChildFragmentManager(), fragments);
        viewPager.setOnPageChangeListener(new MyOnpagerChangeListener());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // refreshView on the first page is posted to run 200 ms later rather than during initView;
        // guid1 is selected at once, so the highlight shows before that.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectTab(0);
            }
        },200);
        guid1.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // A tab click sets the page and calls selectTab directly; if the page actually changes,
        // onPageSelected calls selectTab again, so one click can refresh a page twice.
        switch (v.getId()) {
        case R.id.tv_guid1:
        	viewPager.setCurrentItem(0);
        	selectTab(0);
            break;
        case R.id.tv_guid2:
        	viewPager.setCurrentItem(1);
        	selectTab(1);
            break;
        case R.id.tv_guid3:
        	viewPager.setCurrentItem(2);
        	selectTab(2);
            break;
        }
    }

    /**
     * Index 0 to 2 selects exactly one tab and refreshes only its fragment; any other index
     * changes nothing.
     */
    private void selectTab(int index) {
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
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // A swipe reaches selectTab only through this callback, which keeps the tabs in step
            // with the pager.
            selectTab(position);
            System.out.println("dzb viewpager Selected: " + position);
        }

    }
}
