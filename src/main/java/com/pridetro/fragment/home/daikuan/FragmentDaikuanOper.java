/*
 * Builds a loan request form that shows the signed-in account's real name and phone, a loan-term
 * spinner filled from a string array, and two linked province and city spinners loaded from the
 * server. On the first view creation, initView wires the widgets and calls requestProvinces. Its
 * response fills pList, cList and both adapters. Picking a province empties cList and calls
 * requestCitys with that province's id, which refills cList in place. commit uses the spinners'
 * selected positions as indexes into pList and cList, checks the three text fields, sends
 * everything as one GET request and keeps the button disabled until a response or error arrives.
 */
package com.pridetro.fragment.home.daikuan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.EntityAccount;
import com.pridetro.entity.EntityArea;
import com.pridetro.entity.EntityAreaList;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.adapter.SpinnerAdapter;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ParseJson;

import java.util.ArrayList;
import java.util.List;

public class FragmentDaikuanOper extends BaseSubFragment
{
    /**
     * Inflated root is kept across onCreateView calls, so the widgets, listeners and loaded lists
     * are built once and survive the view being recreated.
     */
    private View view;
    
    private TextView tvRealName;
    
    private TextView tvPhone;
    
    private Spinner spinnerP,spinnerC;
    
    private EditText etMoney,etUseto,etDesc;
    
    /**
     * Loan-term spinner; its selected position plus one is sent as the period.
     */
    private Spinner spinner;
    
    /**
     * Re-read on every onCreateView and may be null, in which case the name and phone labels stay
     * empty.
     */
    private EntityAccount account;
    
    private Button btnCommit;
    
    private SpinnerAdapter adapter;
    
    private SpinnerAdapter pAdapter,cAdapter;
    
    /**
     * Province entities in the same order as the names given to pAdapter, so a spinnerP position
     * indexes straight into this list.
     */
    private List<EntityArea> pList;
    
    /**
     * City entities matching cAdapter's names; requestCitys refills this same list object rather
     * than assigning a new one, unless it was null.
     */
    private List<EntityArea> cList;
    
    /**
     * 
     * 实现 onCreateView，用于加载 fragment对应的布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Refreshed on every call, but initView runs only on first inflation, so the name and
        // phone labels are set from the account read at that time.
        account = MyApplication.getAccount(mActivity);
        if (view == null)
        {
            view = inflater.inflate(R.layout.fragment_home_daikuan_oper, container, false);
            initView();
        }
        else
        {
            // A reused view may still be attached to the previous container, and a view can have
            // only one parent, so it is detached before being returned again.
            removeFromParent(view);
        }
        
        return view;
    }
    
    /**
     * 
     * 实现initTitle方法，定定制化头部
     */
    @Override
    public void initTitle()
    {
        // Requires arguments carrying a "Title" string; getArguments() returning null would throw
        // here.
        mActivity.setTitle(getArguments().getString("Title"));
        mActivity.setLeftIcon(R.drawable.icon_back);
        mActivity.setOnLeftClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                back();
            }
        });
        
        mActivity.setRightVisibility(View.INVISIBLE);
    }
    
    private void initView()
    {
        tvRealName = (TextView)view.findViewById(R.id.tv_realname);
        tvPhone = (TextView)view.findViewById(R.id.tv_phone);
        spinnerP = (Spinner)view.findViewById(R.id.bt_province);
        spinnerC = (Spinner)view.findViewById(R.id.bt_city);
        etMoney = (EditText)view.findViewById(R.id.et_jiekuanjine);
        etUseto = (EditText)view.findViewById(R.id.et_yongtu);
        etDesc = (EditText)view.findViewById(R.id.et_shuoming);
        spinner = (Spinner)view.findViewById(R.id.btn_qixian);
        
        adapter = new SpinnerAdapter(mActivity);
        // Options come from the deadline array in resource order; the first entry maps to period
        // "1" in commit.
        adapter.setData(getResources().getStringArray(R.array.arry_deadline));
        spinner.setAdapter(adapter);
        
        if (account != null)
        {
            tvRealName.setText(account.realName);
            tvPhone.setText(account.phone);
        }
        
        btnCommit = (Button)view.findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                commit();
            }
        });
        
        pAdapter = new SpinnerAdapter(mActivity);
        cAdapter = new SpinnerAdapter(mActivity);
        
        spinnerP.setAdapter(pAdapter);
        spinnerC.setAdapter(cAdapter);
        
        spinnerP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // pList is null until the province response arrives, so selection events fired
                // before then request nothing.
                if(pList != null && pList.get(position) != null) {
                    if(cList != null) {
                        // Emptying cList right away makes commit reject the form with the region
                        // prompt while the new city list is still loading, instead of indexing
                        // cities of the old province.
                        cList.clear();
                        cAdapter.notifyDataSetChanged();
                    }
                    requestCitys(pList.get(position).id);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        
        // Provinces are requested only here, so they load once per inflated view, not on every
        // onCreateView.
        requestProvinces();
    }
    
    // 获取省
    private void requestProvinces()
    {
        // If no queue is available, no request is made and both region spinners stay empty.
        RequestQueue rQueue = HttpUtil.getRequestQueue(mActivity);
        if (rQueue != null)
        {
            String uid = MyApplication.getUid(mActivity);
            final String url = HttpUrls.getBorrowProvinceUrl(uid);
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    mActivity.hideProgressBar();
                    if (response != null)
                    {
                        // A null result means the body could not be mapped to EntityAreaList.
                        EntityAreaList areaList = ParseJson.json2Object(response.toString(), EntityAreaList.class);
                        if (areaList == null) {
                            Toast.makeText(getActivity(), "解析为空", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Only code 1 counts as success; any other code shows the server's msg in
                        // a dialog.
                        if(areaList.code != 1) {
                            CommonUtil.showDialog(mActivity, areaList.msg);
                            return ;
                        }
                        // The province response carries both the province list and an initial city
                        // list, so both spinners fill from this single call.
                        pList = areaList.plist;
                        List<String> provinceNames = new ArrayList<String>();
                        if(pList != null) {
                            for(EntityArea entityArea : pList) {
                                provinceNames.add(entityArea.name);
                            }
                        }
                        pAdapter.setData(provinceNames);
                        
                        cList = areaList.clist;
                        List<String> cityNames = new ArrayList<String>();
                        if(cList != null) {
                            for(EntityArea entityArea : cList) {
                                cityNames.add(entityArea.name);
                            }
                        }
                        cAdapter.setData(cityNames);
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "返回结果为空", Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    mActivity.hideProgressBar();
                    HttpUtil.showErrorResponseDialog(mActivity, error);
                }
            });
            rQueue.add(request);
            // The queue is started after adding the request.
            rQueue.start();
        }
    }
    
    // 获取城市
    private void requestCitys(String pid)
    {
        RequestQueue rQueue = HttpUtil.getRequestQueue(mActivity);
        if (rQueue != null)
        {
            String uid = MyApplication.getUid(mActivity);
            final String url = HttpUrls.getBorrowCityUrl(uid, pid);
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    mActivity.hideProgressBar();
                    if (response != null)
                    {
                        EntityAreaList areaList = ParseJson.json2Object(response.toString(), EntityAreaList.class);
                        if (areaList == null) {
                            Toast.makeText(getActivity(), "解析为null", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if(areaList.code != 1) {
                            Toast.makeText(getActivity(), areaList.msg, Toast.LENGTH_LONG).show();
                            return ;
                        }
                        // cList can be null when the province response had no clist, so it is
                        // created here before the clear and addAll below.
                        if(cList == null) {
                            cList = new ArrayList<EntityArea>();
                        }
                        // Clearing and refilling in place replaces the cities of any earlier
                        // province; a response with no clist leaves cList empty, which commit then
                        // rejects.
                        cList.clear();
                        if(areaList.clist != null) {
                            cList.addAll(areaList.clist);
                        }
                        List<String> cityNames = new ArrayList<String>();
                        if(cList != null) {
                            for(EntityArea entityArea : cList) {
                                cityNames.add(entityArea.name);
                            }
                        }
                        cAdapter.setData(cityNames);
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "返回结果为null", Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    mActivity.hideProgressBar();
                    // City failures show the raw error text as a toast, while province failures go
                    // through the shared error dialog.
                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                }
            });
            rQueue.add(request);
            rQueue.start();
        }
    }
    
    private void commit()
    {
        String money = etMoney.getText().toString().trim();
        String useto = etUseto.getText().toString().trim();
        String desc = etDesc.getText().toString().trim();
        // No region can be chosen while either list is missing or empty, so the form stops here
        // before any index lookup.
        if(pList == null || pList.size() == 0 || cList == null || cList.size() == 0) {
            CommonUtil.showDialog(mActivity, "请选择所在地区");
            return ;
        }
        // Assumes each spinner's position still matches its list order; both adapters are always
        // filled from these lists in the same order.
        String pId = pList.get(spinnerP.getSelectedItemPosition()).id;
        String cId = cList.get(spinnerC.getSelectedItemPosition()).id;
        // Only the first empty field gets an error. For example, if money and use are both blank,
        // only etMoney is marked and nothing is sent.
        if("".equals(money)) {
            etMoney.setError("请输入借款金额");
        } else
        if("".equals(useto)) {
            etUseto.setError("请输入借款用途");
        } else
        if("".equals(desc)) {
            etDesc.setError("请输入担保说明");
        } else {
            RequestQueue rQueue = HttpUtil.getRequestQueue(mActivity);
            if (rQueue != null)
            {
                // Disabling the button prevents duplicate submissions; both listeners below
                // re-enable it and restore the label.
                btnCommit.setEnabled(false);
                btnCommit.setText("提交中...");
                String uid = MyApplication.getUid(mActivity);
                // Position is zero-based, so selecting the third term (position 2) sends period
                // "3".
                String period = (spinner.getSelectedItemPosition() + 1) + "";
                // The borrow type comes from the "type" fragment argument, so it must be set by
                // whoever opens this fragment.
                String bType = getArguments().getString("type");
                final String url = HttpUrls.getBorrowUrl(uid, period, money, desc, useto, bType, pId, cId);
                StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        btnCommit.setEnabled(true);
                        btnCommit.setText("提交");
                        // Success and server-side error codes are both left to the shared
                        // base-response handler.
                        HttpUtil.handleBaseResponse(mActivity, response);
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        btnCommit.setEnabled(true);
                        btnCommit.setText("提交");
                        HttpUtil.showErrorResponseDialog(mActivity, error);
                    }
                });
                rQueue.add(request);
            }
        }
    }
}
