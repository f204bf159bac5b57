/*
 * Lists investment records for the current user. refreshView requests them by uid through Volley
 * and stores the parsed entries in the list field, and MyAdapter reads that field directly to draw
 * each row. The fragment keeps its inflated view and the empty-state views from the first
 * onCreateView. It creates and attaches the adapter in onActivityCreated and switches between the
 * list and the empty view based on each response. refreshView must run after onActivityCreated,
 * because its handler uses listView and adapter, and the host must be a BaseActivity for the
 * progress-bar call.
 */
package com.pridetro.fragment.account.touzi;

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
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.pridetro.BaseActivity;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.EntityTouzi;
import com.pridetro.entity.EntityTouziList;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ParseJson;

import java.util.List;

import org.json.JSONObject;

/**
 * 账户中心 - 投资 - 回收中
 * 
 */
public class FragmentAccountTouzi2 extends Fragment {
	private View view;
	/**
	 * Shared by the response handler, which replaces it, and MyAdapter, which reads it on every
	 * call. It is null until the first response with code 1.
	 */
	private List<EntityTouzi> list;
	private Activity activity;
	private ListView listView;
	private MyAdapter adapter;
	private View emptyview;
	private TextView emptytextview;

	public FragmentAccountTouzi2() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reassigned on every onCreateView. The empty-state views below are looked up only on the
		// first inflate and then reused along with the cached view.
		activity = CommonUtil.getRootFragment(this).getActivity();
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_listview, container,
					false);
			emptyview = view.findViewById(R.id.empty_bigview);
			emptytextview = (TextView) view.findViewById(R.id.empty_view);
		} else {
			// The cached view may still sit in its old container. It must be removed there first,
			// because a View can have only one parent.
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
		initView();
	}

	private void initView() {
		listView = (ListView) view.findViewById(R.id.listview);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	public void refreshView() {

		RequestQueue requestQueue = HttpUtil.getRequestQueue(activity);

		if (requestQueue != null) {
			String uid = MyApplication.getUid(activity);
			String url = HttpUrls.getAccountTouziHuishouzhong(uid);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Method.GET, url, null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject result) {
							((BaseActivity)activity).hideProgressBar();
							if (result != null) {
								EntityTouziList entityResult = ParseJson.json2Object(result.toString(), EntityTouziList.class);
								// A parse failure and a code other than 1 both hide the list and
								// put a message in the empty view. Neither touches the list field,
								// so the adapter still holds the earlier entries.
								if(entityResult == null){
									emptyview.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
									emptytextview.setText("数据格式错误");
								}else if(entityResult.code != 1){
									emptyview.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
									emptytextview.setText(entityResult.msg);
								}else{
									// list is replaced before the size check. An empty or null
									// list shows the empty view with 暂无数据 in place of the old
									// rows.
									list = entityResult.list;
									if(list != null && list.size() > 0){
										emptyview.setVisibility(View.GONE);
										listView.setVisibility(View.VISIBLE);
										// The adapter keeps no copy of its own, so this call is
										// what makes it re-read getCount from the new list. The
										// same call in the else branch clears the old rows, since
										// the count drops to 0 for an empty or null list.
										adapter.notifyDataSetChanged();
									}else{
										emptyview.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
										emptytextview.setText("暂无数据");
										adapter.notifyDataSetChanged();
									}
								}
								
							} else {
								Toast.makeText(activity, "返回结果为null",
										Toast.LENGTH_LONG).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							((BaseActivity)activity).hideProgressBar();
							// Errors such as timeouts or failed connections are only toasted. The
							// list and empty-view visibility are left as they were.
							Toast.makeText(activity, error.toString(),
									Toast.LENGTH_LONG).show();
						}
					});
			requestQueue.add(jsonObjectRequest);
			requestQueue.start();
		}
	}


	// --------------- ListView adapter -----------------------
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 while list is null, so the ListView can be bound before any data arrives
			// without calling getView.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so an id does not stay with an entry once the list
			// is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			ViewHolder holder;
			// A new row is inflated and its child views are cached in a ViewHolder stored as the
			// tag. Recycled rows fetch that holder and skip the findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.listview_item_touzi_1, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.qixian = (TextView) convertView
						.findViewById(R.id.tv_qixian);
				holder.money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.lilv = (TextView) convertView.findViewById(R.id.tv_lilv);
				holder.yishou = (TextView) convertView
						.findViewById(R.id.tv_yishou);
				holder.borrower = (TextView) convertView
						.findViewById(R.id.tv_jiekuanzhe);
				holder.hksj = (TextView) convertView.findViewById(R.id.tv_hksj);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EntityTouzi data = list.get(position);
			// A null entry leaves a recycled row showing whatever it held before.
			if (data != null) {
				String type = data.type;
				// Calling equals on the literal keeps a null type from throwing. 个, 企, che and
				// fang each pick their own icon, and any other value, null included, falls to
				// icon_xin.
				if ("个".equals(type)) {
					holder.icon.setImageResource(R.drawable.icon_ge);
				} else if ("企".equals(type)) {
					holder.icon.setImageResource(R.drawable.icon_qi);
				} else if ("che".equals(type)) {
					holder.icon.setImageResource(R.drawable.icon_che);
				} else if ("fang".equals(type)) {
					holder.icon.setImageResource(R.drawable.icon_fang);
				} else {
					holder.icon.setImageResource(R.drawable.icon_xin);
				}

				// The fields are set as the server sent them, with no formatting or units added.
				holder.name.setText(data.name);
				holder.qixian.setText(data.period);
				holder.money.setText(data.money);
				holder.lilv.setText(data.apr);
				holder.yishou.setText(data.yishou);
				holder.borrower.setText(data.borrower);
				holder.hksj.setText(data.repay_next_time);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView qixian;
			TextView money;
			TextView lilv;
			TextView yishou;
			TextView borrower;
			TextView hksj;
		}
	}

}
