/*
 * Shows an HTML ranking page, by default a bundled asset, in a WebView and fills it with the
 * user's auto-bid ranking values from the server. onCreateView loads urlstring and installs a
 * WebViewClient whose onPageFinished calls getData. getData fetches the ranking, replaces every
 * missing order field with a quoted empty JavaScript string, and passes all thirteen values to the
 * page's setInitValue through one javascript: URL. The setters for title, URL, single-page mode
 * and full-screen mode are read in onCreateView and initTitle, so they take effect only if called
 * before the fragment is shown.
 */
package com.pridetro.fragment.home.toubiao;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.EntityToubiaoSort;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentHome;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ParseJson;

public class FragmentAutoInventSort extends BaseSubFragment implements View.OnClickListener
{
    private WebView webView;
    
    private View view;
    
    /**
     * Default page; setUrlstring replaces it, and the replacement must define setInitValue for the
     * ranking values to appear.
     */
    private String urlstring = "file:///android_asset/inventranking.html";
    
    /**
     * A null or empty title makes onCreateView install a WebChromeClient that uses the page's own
     * title instead.
     */
    private String title = "自动投标排名";
    
    /**
     * When true, the layout's bottomnav strip is hidden.
     */
    private boolean isSinglePage = true;
    
    /**
     * When true, initTitle hides the activity's bottom bar, and onPause shows it again.
     */
    private boolean isFullScreen = false;
    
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
     * Returns the two-character JavaScript literal '' for null or empty input so each argument
     * slot in setInitValue stays filled. For example, a null order3 gives
     * setInitValue(a,b,'',...). Non-empty values are passed unchanged and unquoted.
     */
    private String nullString(String str) {
        if(str == null || str.length() == 0) {
            return "''";
        }
        return str;
    }
    
    private void getData() {
        RequestQueue rQueue = HttpUtil.getRequestQueue(mActivity);
        if (rQueue != null)
        {
            String uid = MyApplication.getUid(mActivity);
            final String url = HttpUrls.getToubiaoSort(uid);
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    mActivity.hideProgressBar();
                    // A null parse result, for example when the body does not match
                    // EntityToubiaoSort, shows a generic failure dialog.
                    EntityToubiaoSort toubiao = ParseJson.json2Object(response, EntityToubiaoSort.class);
                    if (toubiao == null)
                    {
                        CommonUtil.showDialog(mActivity, "获取数据失败");
                    }
                    else
                    {
                        // Only code 1 is treated as success; any other code shows the server's
                        // msg.
                        if (toubiao.code == 1)
                        {
                            toubiao.order1 = nullString(toubiao.order1);
                            toubiao.order2 = nullString(toubiao.order2);
                            toubiao.order3 = nullString(toubiao.order3);
                            toubiao.order4 = nullString(toubiao.order4);
                            toubiao.order5 = nullString(toubiao.order5);
                            toubiao.order6 = nullString(toubiao.order6);
                            toubiao.order7 = nullString(toubiao.order7);
                            toubiao.order8 = nullString(toubiao.order8);
                            toubiao.order9 = nullString(toubiao.order9);
                            toubiao.order10 = nullString(toubiao.order10);
                            toubiao.order11 = nullString(toubiao.order11);
                            toubiao.order12 = nullString(toubiao.order12);
                            toubiao.order_app = nullString(toubiao.order_app);
                            // The values are joined into a single javascript: URL, so each one is
                            // evaluated as a JavaScript expression in the order order1 through
                            // order12, then order_app.
                            webView.loadUrl("javascript:setInitValue(" + toubiao.order1 + "," + toubiao.order2 + "," + toubiao.order3
                                + "," + toubiao.order4 + "," + toubiao.order5 + "," + toubiao.order6 + "," + toubiao.order7 + "," + toubiao.order8
                                + "," + toubiao.order9 + "," + toubiao.order10 + "," + toubiao.order11 + "," + toubiao.order12 + "," + toubiao.order_app + ")");
                        }
                        else
                        {
                            CommonUtil.showDialog(mActivity, toubiao.msg);
                        }
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    HttpUtil.showErrorResponseDialog(mActivity, error);
                }
            });
            rQueue.add(request);
            rQueue.start();
        }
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
        }
        else
        {
            removeFromParent(view);
        }
        // Looked up on every call, even when the view is reused, so the settings, clients and page
        // load below are applied again each time.
        webView = (WebView)view.findViewById(R.id.webview);
        if (title == null || title.length() == 0)
        {
            WebChromeClient wvcc = new WebChromeClient()
            {
                @Override
                public void onReceivedTitle(WebView view, String title)
                {
                    super.onReceivedTitle(view, title);
                    mActivity.setTitle(title);
                }
            };
            webView.setWebChromeClient(wvcc);
        }
        
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on, or the javascript: URL call in getData and the page's own script
        // do nothing.
        webSettings.setJavaScriptEnabled(true);
        
        // The layout's left control steps back through WebView history; it is separate from the
        // activity's left button set in initTitle.
        view.findViewById(R.id.left).setOnClickListener(this);

        if (isSinglePage)
        {
            view.findViewById(R.id.bottomnav).setVisibility(View.GONE);
        }
        // 排名在页面加载完成后再取，页面的 setInitValue 那时才有定义
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Runs after every finished page load, including pages reached through goBack, so
                // the ranking is fetched again each time.
                getData();
            }
        });
        webView.loadUrl(urlstring);
        return view;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Sets the home fragment's isRoot flag to false while this page is visible.
        FragmentHome.getInstance().isRoot = false;
        mActivity.setRightVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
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
        
        if (isFullScreen)
        {
            // Hiding the bottom bar here is undone in onPause, so full-screen mode lasts only
            // while the fragment is in front.
            mActivity.setBottomBarHiden(true);
        }
        // The activity's left button leaves the fragment through back(), while the in-page left
        // control only moves back in the WebView.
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
                // goBack only moves within the WebView's history; with no earlier page it has no
                // effect.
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
