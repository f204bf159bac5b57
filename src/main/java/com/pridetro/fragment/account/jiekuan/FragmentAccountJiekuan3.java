/*
 * Lists the user's loans that are still open for bids, for display only. onCreateView inflates the
 * shared list layout once and binds the empty view. onActivityCreated binds the ListView and
 * attaches a new MyAdapter. refreshView fetches the rows with a Volley GET, stores them in list
 * and toggles between the ListView and the empty view. MyAdapter reads the same list field on
 * every draw, and refreshView relies on both lifecycle steps having run because its listeners
 * write to emptyview, emptytextview and listView.
 */
package com.pridetro.fragment.account.jiekuan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pridetro.entity.EntityTenderingBorrow;
import com.pridetro.entity.EntityTenderingBorrowList;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ParseJson;

import java.util.List;

import org.json.JSONObject;

public class FragmentAccountJiekuan3 extends Fragment {
    private View view;
    private ListView listView;
    private MyAdapter adapter;
    /**
     * Null until a successful response arrives; getCount treats null as zero rows.
     */
    private List<EntityTenderingBorrow> list;
    private View emptyview;
    private TextView emptytextview;
    private Activity activity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Host activity for the queue, the uid and the BaseActivity cast in both listeners.
        activity = CommonUtil.getRootFragment(this).getActivity();
        // Only the first call inflates and binds the empty view; later calls reuse the cached view
        // and detach it from its old parent, since a View may have only one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_listview, container, false);
            emptyview = view.findViewById(R.id.empty_bigview);
            emptytextview = (TextView) view.findViewById(R.id.empty_view);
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
        // Runs each time the activity is created, so a new adapter replaces the old one. The new
        // adapter reads the list field that survives, so previously loaded rows show again without
        // a new request.
        initView();
    }

    /**
     * Called after view has been inflated; no item click listener is set, so the rows only display
     * data.
     */
    private void initView() {
        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
    }

    public void refreshView() {

        // With no queue nothing is sent and neither listener runs.
        RequestQueue queue = HttpUtil.getRequestQueue(activity);
        if (queue != null) {
            String uid = MyApplication.getUid(activity);
            String url = HttpUrls.getAccountBorrowZhaobiaozhong(uid);

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            ((BaseActivity)activity).hideProgressBar();
                            // A null response, a parse failure and a Volley error all show 数据格式错误
                            // in the empty view; only a reply with a code other than 1 shows the
                            // server's msg.
                            if (response != null) {
                                EntityTenderingBorrowList result = ParseJson.json2Object(response.toString(), EntityTenderingBorrowList.class);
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
                            ((BaseActivity)activity).hideProgressBar();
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
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Called only for positions below getCount, which is zero while list is null.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row stores its ViewHolder as the tag; a recycled row reuses it, so the
            // findViewById lookups run once per row view.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.listview_item_jiekuan_2, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.money = (TextView) convertView.findViewById(R.id.account);
                holder.style = (TextView) convertView.findViewById(R.id.borrow_style);
                holder.rate = (TextView) convertView.findViewById(R.id.rate);
                holder.period = (TextView) convertView.findViewById(R.id.borrow_period);
                holder.progress = (TextView) convertView.findViewById(R.id.progress);
                holder.date = (TextView) convertView.findViewById(R.id.date);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A null entry leaves the recycled row showing its previous values.
            EntityTenderingBorrow data = list.get(position);
            if (data != null) {
                // type is matched against codes such as qi, and typeName against single characters
                // such as 企. A match on either field picks the icon and earlier branches win, so
                // type ge with typeName 企 gives icon_qi.
                String type = data.type;
                String typeN = data.typeName;
                // Reset to icon_xin first so a recycled row with an unmatched type does not keep
                // the previous row's icon.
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
                holder.style.setText(data.style);
                // pulishData goes to the date view and deadline to the period view.
                holder.date.setText(data.pulishData);
                holder.period.setText(data.deadline);
                holder.rate.setText(data.rate);
                holder.progress.setText(data.progress);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name, money, style, rate, period, progress, date;
        }
    }
}
