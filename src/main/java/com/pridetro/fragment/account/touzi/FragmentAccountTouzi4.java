/*
 * Shows a list of EntityTouzi records fetched for the current uid. refreshView sends a GET
 * request, parses the JSON reply into an EntityTouziList and stores its list in the shared field
 * that MyAdapter reads for both row count and row contents. A failed parse, a code other than 1,
 * or an empty list hides the ListView and shows an empty view with a message instead. The inflated
 * view is kept across view recreation. refreshView relies on onCreateView and onActivityCreated
 * having run first, since it uses activity, the empty views and the adapter they set.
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
 * 自动投标
 */
public class FragmentAccountTouzi4 extends Fragment {
	/**
	 * Taken from the root fragment's activity in onCreateView; it supplies the request queue, the
	 * uid and the toasts, and is cast to BaseActivity to hide the progress bar.
	 */
	private Activity activity;
	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Replaced wholesale by each successful response; MyAdapter reads it directly, so
	 * notifyDataSetChanged has to follow any change to it.
	 */
	private List<EntityTouzi> list;

	private View emptyview;
	private TextView emptytextview;

	/**
	 * Kept after the first inflate so that later onCreateView calls return the same view tree with
	 * its contents.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Uses the root fragment's activity rather than this fragment's own; onResponse later
		// casts it to BaseActivity.
		activity = CommonUtil.getRootFragment(this).getActivity();
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_listview, container,
					false);
			emptyview = view.findViewById(R.id.empty_bigview);
			emptytextview = (TextView) view.findViewById(R.id.empty_view);
		} else {
			// A cached view may still be attached to the container from an earlier creation, and
			// Android refuses to add a view that already has a parent, so it is detached first.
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

		// Runs after onCreateView, so the cached view is already inflated here.
		listView = (ListView) view.findViewById(R.id.listview);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Call only after onActivityCreated: the response handler uses adapter, listView and the empty
	 * views set up by the earlier callbacks.
	 */
	public void refreshView() {
		RequestQueue queue = HttpUtil.getRequestQueue(activity);
		if (queue != null) {
			String uid = MyApplication.getUid(activity);
			String url = HttpUrls.getAccountTouziAutoToubiao(uid);
			JsonObjectRequest request = new JsonObjectRequest(Method.GET, url,
					null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							((BaseActivity) activity).hideProgressBar();
							if (response != null) {
								// A null result means the body could not be mapped to
								// EntityTouziList. Code 1 is the only value treated as success,
								// and any other code shows the server's msg instead.
								EntityTouziList result = ParseJson.json2Object(
										response.toString(),
										EntityTouziList.class);
								if (result == null) {
									emptyview.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
									emptytextview.setText("数据格式错误");
									return;
								} else if (result.code != 1) {
									emptyview.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
									emptytextview.setText(result.msg);
									return;
								}
								list = result.list;
								// A null or empty list shows the empty view with 暂无数据 in place
								// of the old rows.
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
							} else {
								// A null body only shows a toast, leaving the current rows or
								// empty view as they were.
								Toast.makeText(activity, "返回结果为null",
										Toast.LENGTH_LONG).show();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							((BaseActivity) activity).hideProgressBar();
							// Network and HTTP errors likewise only toast; the previously shown
							// rows stay in place.
							Toast.makeText(activity, error.toString(),
									Toast.LENGTH_LONG).show();
						}
					});

			queue.add(request);
			queue.start();
		}
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while list is still null, so the ListView draws no rows before the first
			// response arrives.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated once and its child views are cached in a ViewHolder stored as
			// the tag. Recycled rows fetch that holder instead of repeating findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.listview_item_touzi_2, null);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.qixian = (TextView) convertView
						.findViewById(R.id.tv_qixian);
				viewHolder.money = (TextView) convertView
						.findViewById(R.id.tv_money);
				viewHolder.lilv = (TextView) convertView
						.findViewById(R.id.tv_lilv);
				viewHolder.status = (TextView) convertView
						.findViewById(R.id.tv_status);
				viewHolder.progress = (TextView) convertView
						.findViewById(R.id.tv_progress);
				viewHolder.borrower = (TextView) convertView
						.findViewById(R.id.tv_jiekuanzhe);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			EntityTouzi entity = list.get(position);
			if (entity != null) {
				// The type picks the row icon: for example "che" gives icon_che, while a null or
				// unmatched type falls through to icon_xin.
				String type = entity.type;
				if ("个".equals(type)) {
					viewHolder.icon.setImageResource(R.drawable.icon_ge);
				} else if ("企".equals(type)) {
					viewHolder.icon.setImageResource(R.drawable.icon_qi);
				} else if ("che".equals(type)) {
					viewHolder.icon.setImageResource(R.drawable.icon_che);
				} else if ("fang".equals(type)) {
					viewHolder.icon.setImageResource(R.drawable.icon_fang);
				} else {
					viewHolder.icon.setImageResource(R.drawable.icon_xin);
				}
				viewHolder.name.setText(entity.name);
				viewHolder.qixian.setText(entity.period);
				viewHolder.money.setText(entity.money);
				viewHolder.lilv.setText(entity.apr);
				viewHolder.status.setText(entity.status);
				viewHolder.progress.setText(entity.progress);
				viewHolder.borrower.setText(entity.borrower);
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
