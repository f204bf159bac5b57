/*
 * Lists the user's loans that are being repaid and lets the user repay one by tapping its row.
 * refreshView loads the rows with a Volley GET, stores them in list and switches between the
 * ListView and an empty view carrying a message; MyAdapter draws each entry of that same list. A
 * tap opens a confirmation dialog, and 确定 calls repay. repay runs a blocking HttpManager request
 * on a new thread and posts the result to a Handler on the main thread. That Handler closes the
 * progress dialog, shows the server's message and, on success, calls refreshView again so the list
 * is reloaded.
 */
package com.pridetro.fragment.account.jiekuan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.pridetro.BaseActivity;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.BaseEntity;
import com.pridetro.entity.EntityRepaymentBorrow;
import com.pridetro.entity.EntityRepaymentBorrowList;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.DialogUtil;
import com.pridetro.util.HttpManager;
import com.pridetro.util.ParseJson;

import java.util.List;

import org.json.JSONObject;

public class FragmentAccountJiekuan2 extends Fragment {
    private View view;
    private ListView listView;
    private MyAdapter adapter;
    /**
     * Set only by a successful refreshView response; it may be null before the first load or when
     * the server sends no list, which MyAdapter.getCount treats as zero rows.
     */
    private List<EntityRepaymentBorrow> list;
    private View emptyview;
    private TextView emptytextview;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root fragment's activity is kept for the queue, the uid and the BaseActivity cast in
        // both Volley listeners.
        activity = CommonUtil.getRootFragment(this).getActivity();
        // Inflation and initView happen only the first time; later calls reuse the cached view and
        // its bound widgets, detaching it from the old parent since a View may have only one
        // parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_listview, container, false);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        return view;
    }

    private void initView() {
        emptyview = view.findViewById(R.id.empty_bigview);
        emptytextview = (TextView) view.findViewById(R.id.empty_view);

        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    final int position, long id) {
                // The dialog captures position, and repay looks it up in list only when 确定 is
                // pressed, so the row is read from whatever list holds at that moment.
                new AlertDialog.Builder(getActivity()).setTitle("您确定要还款么？").setMessage("还款处理时间较长，请不要关闭程序")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        repay(position);
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });
    }

    /**
     * Must run on the main thread: the Handler below is built without a Looper and binds to the
     * calling thread's Looper, which is how its handleMessage runs on the UI thread.
     */
    private void repay(int positoin) {
        Handler hander = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DialogUtil.cancelProgressDialog();
                // what is 1 only when the worker got a non-null string. A body that does not
                // parse shows the format message; a refusal shows the server's msg.
                if (msg.what == 1) {
                    BaseEntity result = ParseJson.json2Object((String) msg.obj, BaseEntity.class);
                    if (result != null && result.code == 1) {
                        CommonUtil.showDialog(getActivity(), result.msg);
                        // A successful repayment reloads the list so the rows match the server
                        // after the repayment.
                        refreshView();
                    } else if (result != null) {
                        CommonUtil.showDialog(getActivity(), result.msg);
                    } else {
                        CommonUtil.showDialog(getActivity(), "请检查数据格式");
                    }
                } else {
                    CommonUtil.showDialog(getActivity(), "网络连接失败");
                }
            }
        };
        String uid = MyApplication.getUid(getActivity());
        EntityRepaymentBorrow erb = list.get(positoin);
        // The repay URL is built from the uid and the chosen row's id and nid.
        final String urlstr = HttpUrls.getBorrowRepayUrl(uid, erb.id, erb.nid);
        // The progress dialog opens before the worker starts and is cancelled first thing in
        // handleMessage, on both the success and the failure path.
        DialogUtil.showProgressDialog(getActivity());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpManager hm = new HttpManager(urlstr, getActivity(), hander);
                // This is a blocking call, which is why it runs off the main thread; a null result
                // is sent as what 0 and shown as a connection failure.
                String result = hm.submitReqForString(null);
                Message msg = new Message();
                msg.obj = result;
                if (result != null) {
                    msg.what = 1;
                } else {
                    msg.what = 0;
                }
                // sendMessage hands the result to the Handler's thread, so all dialog and list
                // updates happen on the main thread.
                hander.sendMessage(msg);
            }
        }).start();
    }

    public void refreshView() {

        RequestQueue queue = HttpUtil.getRequestQueue(activity);
        if (queue != null) {
            String uid = MyApplication.getUid(activity);
            String url = HttpUrls.getAccountBorrowHuankuanzhong(uid);

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            ((BaseActivity) activity).hideProgressBar();
                            // A null response, an unparseable body and a Volley error all show the
                            // empty view with 数据格式错误; only a parsed reply with a code other than 1
                            // shows the server's msg instead.
                            if (response != null) {
                                EntityRepaymentBorrowList result = ParseJson.json2Object(response.toString(), EntityRepaymentBorrowList.class);
                                if (result == null) {
                                    emptyview.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                    emptytextview.setText("数据格式错误");
                                } else {
                                    if (result.code != 1) {
                                        emptyview.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                        emptytextview.setText(result.msg);
                                    } else {
                                        // The field is replaced before notifyDataSetChanged
                                        // because MyAdapter reads list directly rather than
                                        // keeping its own copy.
                                        list = result.list;
                                        // A successful but empty or null list shows the empty
                                        // view with 暂无数据 in place of the old rows.
                                        if (list != null && list.size() > 0) {
                                            emptyview.setVisibility(View.GONE);
                                            listView.setVisibility(View.VISIBLE);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            emptyview.setVisibility(View.VISIBLE);
                                            listView.setVisibility(View.GONE);
                                            emptytextview.setText("暂无数据");
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            } else {
                                emptyview.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                emptytextview.setText("数据格式错误");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ((BaseActivity) activity).hideProgressBar();
                            emptyview.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            emptytextview.setText("数据格式错误");
                        }
                    });
            queue.add(jsonRequest);
            queue.start();
        }
    }

    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView can be drawn before the first response
            // arrives.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a fresh row gets a ViewHolder stored as its tag, and a recycled
            // row reuses that holder, so the findViewById lookups run once per row view.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.listview_item_jiekuan_1, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.money = (TextView) convertView.findViewById(R.id.tv_total);
                holder.yuqi = (TextView) convertView.findViewById(R.id.tv_latadays);
                holder.repayDate = (TextView) convertView.findViewById(R.id.tv_date);
                holder.qishu = (TextView) convertView.findViewById(R.id.tv_qishu);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            EntityRepaymentBorrow data = list.get(position);
            // A null entry leaves the recycled row's previous contents in place.
            if (data != null) {
                // Both locals read typeCode, so that one field is matched against the codes and
                // the single characters alike, e.g. typeCode che or 车 both select icon_che.
                String type = data.typeCode;
                String typeN = data.typeCode;
                // The default icon is set first so a recycled row whose type matches no branch
                // shows icon_xin rather than the previous row's icon.
                holder.icon.setImageResource(R.drawable.icon_xin);
                if ("qi".equals(type) || "企".equals(typeN)) {
                    holder.icon.setImageResource(R.drawable.icon_qi);
                } else if ("che".equals(type) || "车".equals(typeN)) {
                    holder.icon.setImageResource(R.drawable.icon_che);
                } else if ("ge".equals(type) || "个".equals(typeN)) {
                    holder.icon.setImageResource(R.drawable.icon_ge);
                } else if ("fang".equals(type) || "房".equals(typeN)) {
                    holder.icon.setImageResource(R.drawable.icon_fang);
                } else if ("xin".equals(type) || "信".equals(typeN)) {
                    holder.icon.setImageResource(R.drawable.icon_xin);
                }


                holder.name.setText(data.name);
                holder.money.setText(data.money);
                holder.yuqi.setText(data.overdueDays);
                holder.repayDate.setText(data.repayTime);
                // The period is wrapped as 第n期, e.g. period 3 gives 第3期.
                holder.qishu.setText("第" + data.period + "期");
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name, money, yuqi, repayDate, qishu;
        }
    }
}
