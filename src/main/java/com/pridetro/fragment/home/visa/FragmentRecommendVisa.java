package com.pridetro.fragment.home.visa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.example.pridetro.R;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentHome;

/**
 * 手机信用卡分享页：分享到微信朋友圈，分享成功后获取信用额度（sendappmsg）
 */
public class FragmentRecommendVisa extends BaseSubFragment implements OnClickListener{
	
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view == null) {
			view = inflater.inflate(R.layout.fragment_recommend_visa, container, false);
			view.findViewById(R.id.close).setOnClickListener(this);
			view.findViewById(R.id.share).setOnClickListener(this);
		}
		else {
			removeFromParent(view);
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FragmentHome.getInstance().isRoot = false;
		mActivity.setBottomBarHiden(true);
		mActivity.setNavigationHiden(true);
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.close:
			back();
			break;
		case R.id.share:
			mActivity.sendappmsg();
			break;
		}
	}
    
}
