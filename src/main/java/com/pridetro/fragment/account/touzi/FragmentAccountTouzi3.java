/*
 * Shows the user's investments as a list. refreshView fetches them by uid with a Volley GET and
 * keeps the parsed entries in the list field. The inner MyAdapter renders that field with the
 * listview_item_touzi_2 row layout, adding status and progress columns. The root view and
 * empty-state views are kept from the first inflate, and the adapter is attached in
 * onActivityCreated. Each response decides whether the list or the empty view is visible.
 * refreshView depends on onActivityCreated having run and on a BaseActivity host, because its
 * callbacks use listView, adapter and hideProgressBar.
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
 * 账户中心 - 投资 - 招标中
 * 
 */
public class FragmentAccountTouzi3 extends Fragment {
	private View view;
	/**
	 * Written only by a response with code 1 and read by every adapter call. It stays null before
	 * that.
	 */
	private List<EntityTouzi> list;
	private Activity activity;
	private ListView listView;
	private MyAdapter adapter;
	private View emptyview;
	private TextView emptytextview;

	public FragmentAccountTouzi3() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set again each time the view is created. It is the Context for the request queue, the
		// uid and the toasts.
		activity = CommonUtil.getRootFragment(this).getActivity();
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_listview, container,
					false);
			emptyview = view.findViewById(R.id.empty_bigview);
			emptytextview = (TextView) view.findViewById(R.id.empty_view);
		} else {
			// A view returned earlier may still be attached to its previous parent. Re-adding it
			// there would throw, so it is detached before reuse.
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
			String url = HttpUrls.getAccountTouziZhaobiaozhong(uid);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Method.GET, url, null, new Response.Listener<JSONObject>() {

						// Runs on the main thread. The progress bar is hidden before any branch so
						// that success and failure both clear it.
						@Override
						public void onResponse(JSONObject result) {
							((BaseActivity)activity).hideProgressBar();
							if (result != null) {
								EntityTouziList entityResult = ParseJson.json2Object(result.toString(), EntityTouziList.class);
								// A null parse result or a code other than 1 hides the list and
								// shows the reason in the empty view. The list field keeps its
								// previous entries.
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
									// result shows the empty view with 暂无数据 in place of the
									// old rows.
									list = entityResult.list;
									if(list != null && list.size() > 0){
										emptyview.setVisibility(View.GONE);
										listView.setVisibility(View.VISIBLE);
										// The adapter reads list directly, so this call alone
										// makes the ListView pick up the replacement entries.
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
							// Only a toast is shown. The list and empty view stay as they were
							// before the request.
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
			// Yields 0 while list is null, so getView is not reached before data arrives.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Only called with positions below getCount, which are within list.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			ViewHolder holder;
			// First use of a row inflates the layout and caches its views in a ViewHolder tag.
			// Later reuses read the holder back and only rebind the data.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.listview_item_touzi_2, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.qixian = (TextView) convertView
						.findViewById(R.id.tv_qixian);
				holder.money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.lilv = (TextView) convertView.findViewById(R.id.tv_lilv);
				holder.status = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.progress = (TextView) convertView
						.findViewById(R.id.tv_progress);
				holder.borrower = (TextView) convertView
						.findViewById(R.id.tv_jiekuanzhe);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EntityTouzi data = list.get(position);
			// A null entry skips binding, so a reused row keeps its previous text and icon.
			if (data != null) {
				String type = data.type;
				// The literal is compared first, so a null type falls through safely. Only 个, 企,
				// che and fang have their own icons, and every other value shows icon_xin.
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

				// The title comes from bName. All fields are shown exactly as received, with no
				// units or formatting.
				holder.name.setText(data.bName);
				holder.qixian.setText(data.period);
				holder.money.setText(data.money);
				holder.lilv.setText(data.apr);
				holder.status.setText(data.status);
				holder.progress.setText(data.progress);
				holder.borrower.setText(data.borrower);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView qixian;
			TextView money;
			TextView lilv;
			TextView status;
			TextView progress;
			TextView borrower;
		}
	}

}
