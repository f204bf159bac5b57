/*
 * Hosts three tabs (home, account, more) in a FragmentTabHost, registers a WeChat API handle on
 * creation and offers three share methods that send WeChat requests through it. The arrays
 * arrFragments, imgIds and nameIds are parallel and indexed by tab position, and each tab's tag is
 * its name string. Switching to the account tab while not logged in snaps back to tab 0. A back
 * press is offered first to the current tab's fragment; otherwise the user must press again within
 * 2.5 seconds to leave, which also sets MyApplication.locked.
 */
package com.example.pridetro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.pridetro.fragment.FragmentAccount;
import com.pridetro.fragment.FragmentHome;
import com.pridetro.fragment.FragmentMore;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

public class MainActivity extends BaseActivity {
	private LayoutInflater inflater;

	/**
	 * Order must match imgIds, nameIds and the cases in onBackPressed, which map positions 0, 1
	 * and 2 to Home, Account and More.
	 */
	private Class[] arrFragments = { FragmentHome.class, FragmentAccount.class, FragmentMore.class };

	private int[] imgIds = new int[] { R.drawable.icon_home, R.drawable.icon_account,
			R.drawable.icon_more, };
	private int[] nameIds = new int[] { R.string.tab_home, R.string.tab_account,
			R.string.tab_more, };
	/**
	 * Time of the last back press that showed the exit hint; 0 means none, so the first press
	 * after launch or a tab change only warns.
	 */
	private long exitTime = 0;

	// IWXAPI 微信接口api
	public static IWXAPI api;
	//APP_ID 替换为你的应用从官方网站申请到的合法appID
	private static final String APP_ID = "YOUR_WX_APP_ID";
	/**
	 * api is static and replaced on each onCreateView, so shares use the handle from the most
	 * recently created MainActivity.
	 */
	private void regToWx() {
	   api = WXAPIFactory.createWXAPI(this, APP_ID, true);
	    //注册到微信
	   api.registerApp(APP_ID);
	}

	/**
	 * Set to 1 by sendappmsg and to 0 by the two recommend shares; public static so other code can
	 * read which kind of share was sent last.
	 */
	public static int sharetag=0;

	@Override
	protected void onCreateView() {
		super.onCreateView();
		setContent(R.layout.activity_main);
		
		regToWx();
		initView();
	}

	
	private String buildTransaction(final String type) {
		// For example, type "webpage" at time 12345 ms gives "webpage12345"; a null type gives
		// just "12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type+System.currentTimeMillis();
	}
	
	
	/**
	 * 分享应用到朋友圈
	 */
	@Override
    public void sendappmsg(){
		// 初始化一个WXWebpageObject对象,webpageUrl为分享的url地址
		WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.loanapp.example/wap/needmoney.php";
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "手机信用卡,有了我,小额借款不求人,随时随地有钱用!";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share);
        msg.setThumbImage(thumb);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
      //transaction字段用于唯一标识一个请求
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // WXSceneTimeline posts to Moments, while sendRecommendmsgSession uses WXSceneSession to
        // send to a chat.
        req.scene =SendMessageToWX.Req.WXSceneTimeline;
        // 调用api接口发送数据到微信
        api.sendReq(req);
        sharetag=1;
    }
    
	/**
	 * 分享朋友圈
	 */
	@Override
	public void sendRecommendmsgTimeLine(){
		// 初始化一个WXWebpageObject对象,webpageUrl为分享的url地址
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.loanapp.example/wap/needmoney.php";
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "200元红包，速领：注册速可贷，推荐人填我手机号，就送200元";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share);
		msg.setThumbImage(thumb);
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		//transaction字段用于唯一标识一个请求
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene =SendMessageToWX.Req.WXSceneTimeline;
		// 调用api接口发送数据到微信
		api.sendReq(req);
		sharetag=0;
	}
	/**
	 * 分享好友
	 */
	@Override
	public void sendRecommendmsgSession(){
		// Unlike the two webpage shares, this sends an app-extend object with a title and
		// description and no link.
		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.extInfo = "this is ext info";
		final WXMediaMessage msg = new WXMediaMessage();
		msg.title="200元红包，速领：";
		msg.description="注册速可贷，推荐人填我手机号，就送200元";
		msg.mediaObject = appdata;
		final Bitmap b = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_share);
		msg.setThumbImage(b);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("appmsg");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;

		api.sendReq(req);
		sharetag=0;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the last child fragment of each top-level fragment, skipping empty
		// child lists and null entries.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			List<Fragment> childFragments = fragment.getChildFragmentManager().getFragments();
			if (childFragments != null && childFragments.size()>0) {
				Fragment f=childFragments.get(childFragments.size()-1);
				if(f!=null){
					f.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	private void initView() {
		inflater = LayoutInflater.from(this);
		// 实例化TabHost对象，得到TabHost
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Resetting the timer means a back press just after a tab switch only shows the
				// hint.
				exitTime = 0;
				// Tab tags are the tab name strings, so this matches only when
				// R.string.tab_account equals this text; hasLogin also opens LoginActivity when it
				// returns false.
				if ("我的账户".equals(tabId)) {
					if (!MyApplication.hasLogin(MainActivity.this)) {
						tabHost.setCurrentTab(0);
					}
				}

			}
		});
		int count = arrFragments.length;
		for (int i = 0; i < count; i++) {
			// 给每个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(nameIds[i]))
					.setIndicator(getTabView(i));
			// 将Tab按钮添加进Tab选项卡中
			tabHost.addTab(tabSpec, arrFragments[i], null);
		}
	}

	public void hideTabhost() {
		tabHost.setVisibility(View.GONE);
	}

	public void showTabhost() {
		tabHost.setVisibility(View.VISIBLE);
	}

	/*
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabView(int index) {
		// Inflated without a parent; the tab host attaches it as the indicator.
		View view = inflater.inflate(R.layout.item_tab, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		imageView.setImageResource(imgIds[index]);

		TextView textView = (TextView) view.findViewById(R.id.name);
		textView.setText(getString(nameIds[index]));
		return view;
	}

	@Override
	public void onBackPressed() {
		// Each fragment's back() returns true when it handled the press itself, for example by
		// popping its own content.
		int position = tabHost.getCurrentTab();
		boolean back = false;
		switch (position) {
		case 0:
			back = FragmentHome.getInstance().back();
			break;
		case 1:
			back = FragmentAccount.getInstance().back();
			break;
		case 2:
			back = FragmentMore.getInstance().back();
			break;
		}

		if (!back){
			if (isLeave()) {
				// Sets the app-wide lock flag before super finishes the activity.
				MyApplication.locked=true;
				super.onBackPressed();
			}
		}
	}

	/*
	 * 是否退出程序
	 */
	private boolean isLeave() {
		boolean isLeave = false;
		// Example: exitTime 0, press at 10000 ms warns and stores 10000; a press at 11500 (1500 ms
		// later) leaves, but one at 13000 (3000 ms later) warns again.
		if ((System.currentTimeMillis() - exitTime) > 2500) {
			Toast.makeText(this, "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			isLeave = true;
		}
		return isLeave;
	}
}
