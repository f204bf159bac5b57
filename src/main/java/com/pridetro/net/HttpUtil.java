/*
 * Guards network calls made from activities: it checks connectivity and shows an error dialog when
 * offline, hands out the application's request queue, and shows, hides and reports through the
 * activity's progress bar and dialogs. A caller gets a queue, which is null when the request must
 * not go ahead. When the request ends, the caller passes the result to handleBaseResponse or an
 * error dialog method, which hides the bar that the getter showed.
 */
package com.pridetro.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.example.pridetro.BaseActivity;
import com.example.pridetro.MyApplication;
import com.pridetro.entity.BaseEntity;
import com.pridetro.entity.EntityAccount;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ParseJson;

public class HttpUtil {
    /**
     * Status code a parsed BaseEntity must carry for handleBaseResponse to return true; any other
     * code still shows the server's message.
     */
    public static final int HTTP_REQUEST_OK = 1;

    /**
     * 判断网络连接是否有效,无效时弹出对话框提示
     * @param context   上下文
     * @return  是否有效
     */
    public static boolean isConnect(Context context){
        return isConnect(context, false);
    }

    /**
     * 判断网络连接是否有效
     * @param context   上下文
     * @param isExitApp true退出系统
     * @return  是否有效
     */
    public static boolean isConnect(Context context, final boolean isExitApp){
        // Stays false unless there is an active network reported as connected; a null context
        // throws inside the try and is caught, so false is returned with no dialog.
        boolean isOk = false;
        try{
            ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivity != null){
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if(info != null && info.isConnected()){
                    if(info.getState() == NetworkInfo.State.CONNECTED){
                        isOk = true;
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if(context != null && !isOk){
            new AlertDialog.Builder(context).setTitle("网络错误")
                    .setMessage("网络连接失败，请设置网络后重试")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Only the two-argument call with true ends the process; the
                                    // one-argument overload passes false, so OK just closes the
                                    // dialog.
                                    if (isExitApp) {
                                        android.os.Process.killProcess(android.os.Process
                                                .myPid());
                                        System.exit(0);
                                    }
                                }
                            }).show();
        }
        return isOk;
    }

    public static void requestMessage(final Activity activity){

    }
    public static RequestQueue getRequestQueue(Activity activity){
        return getRequestQueue(activity, false);
    }
    /**
     * 获取请求队列
     * @param activity        上下文
     * @param isNeedLogin 需要登录
     * @return  请求队列
     */
    public static RequestQueue getRequestQueue(Activity activity, boolean isNeedLogin){
        RequestQueue requestQueue = null;
        // Returns null when there is no activity or no connection (isConnect has already shown its
        // dialog), or when no account is stored and login is required, where a login prompt is
        // shown instead.
        if(activity != null && isConnect(activity)){
            EntityAccount account = MyApplication.getAccount(activity);
            if(account == null && isNeedLogin){
                CommonUtil.showLoginDialog(activity, "会话失效，请重新登录");
            }else{
                // Every call returns the application's one queue, and the progress bar is shown only
                // when a queue is actually returned.
                requestQueue = MyApplication.getRequestQueue(activity);
                if(activity instanceof BaseActivity){
                    ((BaseActivity)activity).showProgressBar();
                }
            }
        }
        return requestQueue;
    }
    /**
     * 获取请求队列
     * @param activity  上下文
     * @param stack 设置http stack
     * @return  请求队列
     */
    public static RequestQueue getRequestQueue(Activity activity, HttpStack stack){
        RequestQueue requestQueue = null;
        if(activity != null && isConnect(activity)){
            // Unlike the login-aware overload, this makes no account check and shows the bar
            // before fetching the queue built with the given stack.
            if(activity instanceof BaseActivity){
                ((BaseActivity)activity).showProgressBar();
            }
            requestQueue = MyApplication.getRequestQueue(activity, stack);
        }
        return requestQueue;
    }
    /**
     * 解析错误
     * @param activity  上下文
     */
    public static void showErrorParseDialog(Activity activity){
        // Pairs with the showProgressBar call in the queue getters; only BaseActivity instances
        // have a bar to hide.
        if(activity instanceof BaseActivity){
            ((BaseActivity)activity).hideProgressBar();
        }
        CommonUtil.showDialog(activity, "解析出错");
    }
    /**
     * 响应错误
     * @param activity  上下文
     * @param ex    错误异常
     */
    public static void showErrorResponseDialog(Activity activity, VolleyError ex){
        if(activity instanceof BaseActivity){
            ((BaseActivity)activity).hideProgressBar();
        }
        CommonUtil.showDialog(activity, ex.toString());
    }
    /**
     * 处理响应（包含信息为BaseEntity）
     * @param activity  上下文
     * @param s response
     */
    public static boolean handleBaseResponse(Activity activity, String s){
        boolean isOk = false;
        if(activity instanceof BaseActivity){
            ((BaseActivity)activity).hideProgressBar();
        }
        // A null parse result counts as a parse error. Otherwise the message is shown whatever the
        // code: code 1 with msg "ok" returns true and shows "ok", code 0 returns false and still
        // shows its msg, and a blank msg shows nothing.
        BaseEntity result = ParseJson.json2Object(s, BaseEntity.class);
        if(result == null){
            showErrorParseDialog(activity);
        }else{
            if(result.code == HTTP_REQUEST_OK)
                isOk = true;
            CommonUtil.showDialog(activity, result.msg);
        }
        return isOk;
    }
}
