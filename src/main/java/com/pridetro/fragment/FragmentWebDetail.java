package com.pridetro.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.pridetro.R;
import com.pridetro.util.CommonUtil;

/**
 * 网页详情：在所在的标签页里用 WebView 显示一个网页
 * （公告详情、帮助中心、申请指南、借款协议、提现说明、首页广告等）。
 */
public class FragmentWebDetail extends BaseSubFragment implements View.OnClickListener
{
	private WebView webView;
	
	private View view;
	
	private String urlstring;
	
	// 为空时用网页自己的标题
	private String title;
	
	// 单页：隐藏底部的后退/前进栏
	private boolean isSinglePage = true;
	
	// 全屏：离开本页之前隐藏底部的标签栏
	private boolean isFullScreen = false;
	
	public FragmentWebDetail()
	{
	}
	
	public FragmentWebDetail(String urlstring, String title, boolean isFullScreen, boolean isSinglePage)
	{
		this.urlstring = urlstring;
		this.title = title;
		this.isFullScreen = isFullScreen;
		this.isSinglePage = isSinglePage;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public void setUrlstring(String urlstring)
	{
		this.urlstring = urlstring;
	}
	
	public void setSinglePage(boolean isSinglePage)
	{
		this.isSinglePage = isSinglePage;
	}
	
	public void setFullScreen(boolean isFullScreen)
	{
		this.isFullScreen = isFullScreen;
	}
	
	/**
	 * 
	 * 实现 onCreateView，用于加载 fragment对应的布局
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (view == null)
		{
			view = inflater.inflate(R.layout.fragment_webview, container, false);
			webView = (WebView)view.findViewById(R.id.webview);
			if (title == null || title.length() == 0)
			{
				WebChromeClient wvcc = new WebChromeClient()
				{
					@Override
					public void onReceivedTitle(WebView view, String title)
					{
						super.onReceivedTitle(view, title);
						// 已离开本页时不改标题栏
						if (isResumed())
						{
							mActivity.setTitle(title);
						}
					}
				};
				webView.setWebChromeClient(wvcc);
			}
			// 页面内的链接在本 WebView 中打开，后退/前进才有历史可走
			webView.setWebViewClient(new WebViewClient());
			
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			
			view.findViewById(R.id.left).setOnClickListener(this);
			view.findViewById(R.id.right).setOnClickListener(this);
			
			if (isSinglePage)
			{
				view.findViewById(R.id.bottomnav).setVisibility(View.GONE);
			}
			if (urlstring != null)
			{
				webView.loadUrl(urlstring);
			}
		}
		else
		{
			removeFromParent(view);
		}
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// 本页可在首页、我的账户、更多三个标签里打开：所在标签的根不再是当前页
		Fragment root = CommonUtil.getRootFragment(this);
		if (root instanceof FragmentHome)
		{
			((FragmentHome)root).isRoot = false;
		}
		else if (root instanceof FragmentAccount)
		{
			((FragmentAccount)root).isRoot = false;
		}
		else if (root instanceof FragmentMore)
		{
			((FragmentMore)root).isRoot = false;
		}
		mActivity.setRightVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// 恢复底部导航栏
		mActivity.setBottomBarHiden(false);
	}
	
	/**
	 * 
	 * 实现initTitle方法，定定制化头部
	 */
	@Override
	public void initTitle()
	{
		if (title != null && title.length() > 0)
		{
			mActivity.setTitle(title);
		}
		else
		{
			// 网页标题还没到时先清掉上一页的标题
			mActivity.setTitle(webView.getTitle());
		}
		
		if (isFullScreen)
		{
			mActivity.setBottomBarHiden(true);
		}
		mActivity.setLeftIsBack();
		mActivity.setOnLeftClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				back();
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.left:
				webView.goBack();
				break;
			case R.id.right:
				webView.goForward();
				break;
			default:
				break;
		}
	}
}
