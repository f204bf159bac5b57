/*
 * Keeps at most one progress dialog on screen through a single static reference, replaced on each
 * show and cleared on cancel.
 */
package com.pridetro.util;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {
    private static ProgressDialog progressDialog;
    public static void showProgressDialog(Context context){
        showProgressDialog(context,"网络请求中...请稍后...");
    }
    public static void showProgressDialog(Context context,String content){
        // Closing any earlier dialog first keeps it from being left unreachable.
        cancelProgressDialog();
        progressDialog = ProgressDialog.show(context, "", content);
    }
    public static void cancelProgressDialog(){
        if(progressDialog!=null){
            progressDialog.cancel();
            progressDialog=null;
        }
    }
}
