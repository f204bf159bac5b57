/*
 * Shows a credit-card summary screen and sends its buttons on to follow-up screens. onCreateView
 * inflates the layout once and keeps it, and onResume fetches the summary again each time the
 * screen comes into view. The three request methods each send a Volley GET whose callbacks parse
 * the JSON reply and then do one of three things: fill the views, show the server message in a
 * dialog, or put another fragment in the home container and add it to the back stack. The parsed
 * summary in visa is shared state: the apply and withdraw actions do nothing until a summary
 * response has been parsed. Every callback hides the progress bar and then stops early if the
 * fragment is no longer attached.
 */
package com.pridetro.fragment.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.example.pridetro.widget.PreferenceLayout2;
import com.pridetro.entity.EntityVisa;
import com.pridetro.entity.EntityVisaApply;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentHome;
import com.pridetro.fragment.FragmentWebDetail;
import com.pridetro.fragment.home.visa.FragmentRecommendVisa;
import com.pridetro.fragment.home.visa.FragmentVisaAuth;
import com.pridetro.fragment.home.visa.FragmentVisaBorrow;
import com.pridetro.fragment.home.visa.FragmentVisaRepayment;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ParseJson;
import com.pridetro.util.PreferenceUtil;
import com.pridetro.util.StringUtil;

/**
 * Handles its own clicks, so one onClick switch on view id serves all five tappable views wired up
 * in onCreateView.
 */
public class FragmentHomeVisa extends BaseSubFragment implements OnClickListener {

    private TextView		tvAppAmount;
    private TextView		tvBorrowAccount;
    private TextView		tvEndDate;
    private TextView		tvEndMoney;
    /**
     * Shows the late-repayment text; its color and the visibility of imgYuqi depend on
     * lateRepayStatus.
     */
    private TextView		tvYuqi;
    private ImageView		imgYuqi;

    private PreferenceLayout2 plVisa;

    /**
     * Cached root view, so the widget fields below stay bound to the same views when the fragment
     * comes back from the back stack.
     */
    private View			view;

    /**
     * Last parsed summary response; it stays null until a reply parses, and it is replaced on
     * every refresh even when that reply has a non-1 code.
     */
    private EntityVisa		visa;

    /**
     * Reused for every navigation; each use begins a new transaction, so no transaction is carried
     * over between clicks.
     */
    private FragmentTransaction		transaction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and its listeners attached only the first time; later calls hand
        // back the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home_visa, container, false);
            tvAppAmount = (TextView) view.findViewById(R.id.tv_app_amount);
            tvBorrowAccount = (TextView) view.findViewById(R.id.tv_borrow_account);
            tvYuqi = (TextView) view.findViewById(R.id.tv_yuqi);
            imgYuqi = (ImageView) view.findViewById(R.id.img_yuqi);
            tvEndDate = (TextView) view.findViewById(R.id.tv_end_time);
            tvEndMoney = (TextView) view.findViewById(R.id.end_account);
            plVisa = (PreferenceLayout2) view.findViewById(R.id.f_visa_visa);
            plVisa.setOnClickListener(this);
            view.findViewById(R.id.f_visa_tixian).setOnClickListener(this);
            view.findViewById(R.id.btn_huankuan).setOnClickListener(this);
            view.findViewById(R.id.btn_shenqing).setOnClickListener(this);
            view.findViewById(R.id.f_visa_share).setOnClickListener(this);
        } else {
            // The cached view may still have a parent from its last display, and an Android View
            // cannot be added to a second parent, so it is detached before being returned.
            removeFromParent(view);
        }
        return view;
    }

    @Override
    public void initTitle() {
        mActivity.setTitle("我的信用卡");
        mActivity.setLeftIcon(R.drawable.icon_back);
        mActivity.setOnLeftClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Hides the right title-bar control while keeping its space in the layout, because
        // INVISIBLE is used rather than GONE.
        mActivity.setRightVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the isRoot flag on the shared FragmentHome instance while this screen is showing.
        FragmentHome.getInstance().isRoot = false;
        // Runs on every resume, including the return from any child screen opened below, so
        // amounts changed there are reloaded.
        requestData();
        mActivity.setNavigationHiden(false);
        mActivity.setBottomBarHiden(false);
    }

    @Override
    public void onClick(View v) {
        // Each navigating case replaces the content of home_layout and adds the step to the back
        // stack, so Back returns here and onResume fetches again.
        switch (v.getId()) {
        case R.id.btn_huankuan:
            FragmentVisaRepayment repayment = new FragmentVisaRepayment();
            transaction = mFragmentManager.beginTransaction();
            transaction.replace(R.id.home_layout, repayment);
            transaction.addToBackStack(null);
            transaction.commit();
            break;

        case R.id.btn_shenqing:
            FragmentWebDetail fragment = new FragmentWebDetail("http://www.app-host.example/app/credithelp.php", "申请指南", true, true);
            transaction = mFragmentManager.beginTransaction();
            transaction.replace(R.id.home_layout, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
            break;
        // The apply, withdraw and share actions go ahead only when hasLogin returns true for the
        // current activity.
        case R.id.f_visa_visa:
            if (MyApplication.hasLogin(getActivity())) {
                requestApplyVisa();
            }
            break;
        case R.id.f_visa_tixian:
            if (MyApplication.hasLogin(getActivity())) {
                requestApplyWithdrawal();
            }
            break;
        case R.id.f_visa_share:
            if (MyApplication.hasLogin(getActivity())) {
                FragmentRecommendVisa appshare = new FragmentRecommendVisa();
                transaction = mFragmentManager.beginTransaction();
                transaction.replace(R.id.home_layout, appshare);
                transaction.addToBackStack(null);
                transaction.commit();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Fetches the summary for the stored uid and, on code 1, fills every summary field from it;
     * other codes show the server message instead.
     */
    private void requestData() {
        RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
        if (queue != null) {
            String uid = MyApplication.getUid(mActivity);
            String url = HttpUrls.getVisaUrl(uid);
            StringRequest request = new StringRequest(Method.GET, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    mActivity.hideProgressBar();
                    // An answer that arrives after the screen was left is dropped.
                    if (!isAdded()) {
                        return;
                    }
                    if (response != null) {
                        // Assigned before the code check, so a failed reply still becomes the visa
                        // that the apply and withdraw actions rely on.
                        visa = ParseJson.json2Object(response.toString(), EntityVisa.class);
                        if (visa == null) {
                            Toast.makeText(getActivity(), "解析为null", Toast.LENGTH_LONG).show();
                        } else if (visa.code != 1) {
                            CommonUtil.showDialog(mActivity, visa.msg);
                        } else {
                            tvAppAmount.setText(visa.appAmount);
                            tvBorrowAccount.setText(visa.borrowAccount);
                            // The apply row keeps its layout title unless the server sends a
                            // non-empty applyText.
                            if (StringUtil.isNotEmpty(visa.applyText)) {
                                plVisa.setTitle(visa.applyText);
                            }
                            tvEndDate.setText(visa.endTime);
                            tvEndMoney.setText(visa.endAccount);
                            tvYuqi.setText(visa.lateRepayContents);
                            // Only the exact string "0" counts as not late: "0" hides the warning
                            // icon and colors the text green, while "1", an empty string or null
                            // show the icon and color the text red.
                            if ("0".equals(visa.lateRepayStatus)) {
                                imgYuqi.setVisibility(View.INVISIBLE);
                                tvYuqi.setTextColor(Color.GREEN);
                            } else {
                                imgYuqi.setVisibility(View.VISIBLE);
                                tvYuqi.setTextColor(Color.RED);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "返回结果为null", Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    mActivity.hideProgressBar();
                    if (!isAdded()) {
                        return;
                    }
                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                }
            });
            // The request is added and then the queue is started, so the request runs even if the
            // queue from HttpUtil was not yet started.
            queue.add(request);
            queue.start();
        }
    }

    /**
     * Asks the server whether the user may apply; on code 1 it shows the returned message and
     * opens the auth screen.
     */
    private void requestApplyVisa() {
        // With no parsed summary yet, the click does nothing at all, not even a message.
        if (visa != null) {
            RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
            if (queue != null) {
                String uid = MyApplication.getUid(mActivity);
                // The operation type defaults to "needbefore2". Only applyState "0" switches it to
                // "needbefore"; for example, an applyState of "1" or null keeps "needbefore2".
                String optype = "needbefore2";
                if ("0".equals(visa.applyState)) {
                    optype = "needbefore";
                }
                String url = HttpUrls.getVisaVisa(uid, optype);
                StringRequest request = new StringRequest(Method.GET, url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        mActivity.hideProgressBar();
                        if (!isAdded()) {
                            return;
                        }
                        if (response != null) {
                            EntityVisaApply apply = ParseJson.json2Object(response.toString(), EntityVisaApply.class);
                            if (apply == null) {
                                Toast.makeText(getActivity(), "解析为null", Toast.LENGTH_LONG).show();
                            } else if (apply.code == 1) {
                                CommonUtil.showDialog(mActivity, apply.msg);
                                FragmentVisaAuth auth = new FragmentVisaAuth();
                                transaction = mFragmentManager.beginTransaction();
                                transaction.replace(R.id.home_layout, auth);
                                transaction.addToBackStack(null);
                                transaction.commit();
                            } else {
                                CommonUtil.showDialog(mActivity, apply.msg);
                            }
                        } else {
                            Toast.makeText(getActivity(), "返回结果为null", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mActivity.hideProgressBar();
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                queue.add(request);
                queue.start();
            }
        }
    }

    /**
     * Asks the server whether a withdrawal may start; the result depends on needsub in the reply,
     * not on its code field.
     */
    private void requestApplyWithdrawal() {
        // Like the apply action, this is a silent no-op until a summary reply has been parsed.
        if (visa != null) {
            RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
            if (queue != null) {
                String uid = MyApplication.getUid(mActivity);
                String url = HttpUrls.getVisaWithdrawal(uid);
                StringRequest request = new StringRequest(Method.GET, url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        mActivity.hideProgressBar();
                        if (!isAdded()) {
                            return;
                        }
                        if (response != null) {
                            EntityVisaApply apply = ParseJson.json2Object(response.toString(), EntityVisaApply.class);
                            if (apply == null) {
                                Toast.makeText(getActivity(), "解析出错", Toast.LENGTH_LONG).show();
                            } else {
                                // The null check comes first so that a reply without needsub falls
                                // to the message-only branch instead of throwing.
                                if (apply.needsub != null && apply.needsub.equals("1")) {
                                    // The returned amount is written both to the in-memory account
                                    // and to preferences under "credit_limit", so both hold the
                                    // same value before the borrow screen opens.
                                    MyApplication.getAccount(mActivity).credit_limit = apply.ammunt;
                                    PreferenceUtil.saveString(mActivity, "credit_limit", apply.ammunt);
                                    CommonUtil.showDialog(mActivity, apply.msg);
                                    FragmentVisaBorrow borrow = new FragmentVisaBorrow();
                                    transaction = mFragmentManager.beginTransaction();
                                    transaction.replace(R.id.home_layout, borrow);
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                } else {
                                    CommonUtil.showDialog(mActivity, apply.msg);
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), "返回结果为null", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mActivity.hideProgressBar();
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                queue.add(request);
                queue.start();
            }
        }
    }
}
