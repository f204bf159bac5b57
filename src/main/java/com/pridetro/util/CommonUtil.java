/*
 * Static dialog and validation helpers: a mobile-number format check, a login prompt that opens
 * LoginActivity, a walk up to the top-level Fragment, and a plain OK message dialog that HttpUtil
 * uses for server messages and errors.
 */
package com.pridetro.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.example.pridetro.LoginActivity;

public class CommonUtil {
    /**
     * 验证手机格式
     * 1开头，第二位为3、5、7、8之一，共11位数字
     */
    public static boolean isMobileNO(String mobiles) {
        /*
        [1] 第一位为数字1
            [3578] 第二位可以为3、5、7、8其中之一
        \d{9} 其他位置为0...9的数字9位，共11位
        */
        String telRegex = "[1][3578]\\d{9}";
        // Null and empty both return false before matching; matches needs the whole string to fit,
        // so "13812345678" passes but "+8613812345678" fails.
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }

    public static void showLoginDialog(final Context context, String hint){
        new AlertDialog.Builder(context).setMessage(hint)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                }).setNegativeButton("取消",null).show();
    }

    /**
     * 获取根Fragment
     * @param fragment  当前fragment
     * @return  根fragment
     */
    public static Fragment getRootFragment(Fragment fragment){
        // The argument must not be null; a fragment with no parent is its own root, otherwise
        // getParentFragment is followed until it returns null.
        Fragment root = fragment;
        fragment = fragment.getParentFragment();
        while(fragment != null){
            root = fragment;
            fragment = fragment.getParentFragment();
        }
        return root;
    }

    /**
     * 显示提示对话框
     * @param context 上下文
     * @param msg   提示
     */
    public static void showDialog(Context context, String msg){
        // Null or whitespace-only messages show nothing, so callers may pass unchecked text.
        if(msg != null && !msg.trim().equals(""))
            new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定",new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    dialog.dismiss();
                }
            }).show();
    }
}
