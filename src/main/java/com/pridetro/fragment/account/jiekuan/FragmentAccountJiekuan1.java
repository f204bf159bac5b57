/*
 * Shows a one-screen summary of the signed-in user's borrowing record. onCreateView inflates the
 * layout once and returns the same cached view on later calls. onActivityCreated binds the ten
 * TextViews. refreshView sends a Volley GET keyed by the uid, parses the JSON into
 * EntityBorrowRecord and writes formatted amounts into those TextViews. refreshView therefore
 * needs onCreateView to have set activity and onActivityCreated to have bound the fields first.
 * The host activity must be a BaseActivity, because both callbacks cast it to hide the progress
 * bar.
 */
package com.pridetro.fragment.account.jiekuan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.pridetro.BaseActivity;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.EntityBorrowRecord;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ParseJson;

import org.json.JSONObject;

public class FragmentAccountJiekuan1 extends Fragment {
    private View view;
    /**
     * Bound by initView and written only by the success branch of refreshView's response listener;
     * they stay null until onActivityCreated has run.
     */
    private TextView total, number, fabuzhong, daichanghuan, yichanghuan, yuqicishu, yuqifakuan, leijijiekuan, leijilixi, jiekuanlilv;
    private EntityBorrowRecord record;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Taken from the root fragment so that a nested instance still reaches the host activity
        // used for the queue, the uid and hideProgressBar.
        activity = CommonUtil.getRootFragment(this).getActivity();

        // The inflated view is kept across onCreateView calls. A View can have only one parent, so
        // a reused view is first removed from its old parent before it is returned for the new
        // container.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_account_jiekuan_record, container, false);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so view is already inflated when the TextViews are looked up.
        initView();
    }

    private void initView() {
        total = (TextView) view.findViewById(R.id.tv_total);
        number = (TextView) view.findViewById(R.id.tv_total_num);
        fabuzhong = (TextView) view.findViewById(R.id.tv_fabuzhong);
        daichanghuan = (TextView) view.findViewById(R.id.tv_daichanghuan);
        yichanghuan = (TextView) view.findViewById(R.id.tv_yichanghuan);
        yuqicishu = (TextView) view.findViewById(R.id.tv_yuqicishu);
        yuqifakuan = (TextView) view.findViewById(R.id.tv_yuqifakuan);
        leijijiekuan = (TextView) view.findViewById(R.id.tv_leijijiekuan);
        leijilixi = (TextView) view.findViewById(R.id.tv_leijilixi);
        jiekuanlilv = (TextView) view.findViewById(R.id.tv_jiekuanlilv);
    }

    public void refreshView() {

        // With no queue nothing is sent and no callback runs, so hideProgressBar is not called
        // from here.
        RequestQueue queue = HttpUtil.getRequestQueue(activity);
        if (queue != null) {
            String uid = MyApplication.getUid(activity);
            String url = HttpUrls.getAccountBorrowRecord(uid);

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            ((BaseActivity) activity).hideProgressBar();
                            if (response != null) {
                                record = ParseJson.json2Object(response.toString(), EntityBorrowRecord.class);
                                if (record == null) {
                                    Toast.makeText(getActivity(), "结果为null", Toast.LENGTH_LONG).show();
                                } else {
                                    // Only code 1 counts as success; any other code leaves the old
                                    // values on screen and shows the server's msg in a toast.
                                    if (record.code != 1) {
                                        Toast.makeText(getActivity(), "失败：" + record.msg, Toast.LENGTH_LONG).show();
                                    } else {
                                        total.setText(record.repayTotal + "元");
                                        number.setText(record.count);
                                        // Amount and count are joined as ¥amount/count标, e.g.
                                        // releasingLoan 5000 and rtimes 2 give ¥5000/2标; the next
                                        // two lines use the same form with 期.
                                        fabuzhong.setText("¥" + record.releasingLoan + "/" + record.rtimes + "标");
                                        daichanghuan.setText("¥" + record.repaying + "/" + record.wait_repay_times + "期");
                                        yichanghuan.setText("¥" + record.repaid + "/" + record.has_repay_times + "期");
                                        yuqicishu.setText(record.overdueNumber + "次");
                                        yuqifakuan.setText("¥" + record.overdueMoney);

                                        leijijiekuan.setText("¥" + record.totalBorrow);
                                        leijilixi.setText("¥" + record.totalInterest);
                                        jiekuanlilv.setText(record.totalBorrowRate + "%");
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), "返回结果为null", Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ((BaseActivity) activity).hideProgressBar();
                            // Network or HTTP failures show the VolleyError text and leave the
                            // fields unchanged.
                            Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
            );
            queue.add(jsonRequest);
            queue.start();
        }
    }
}
