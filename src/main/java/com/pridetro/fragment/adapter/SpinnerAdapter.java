package com.pridetro.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.pridetro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 下拉框适配器：每项是一个文字标签。
 * setData 之后自行刷新，调用方不再调用 notifyDataSetChanged()。
 */
public class SpinnerAdapter extends BaseAdapter {

	private Context context;
	private List<String> data = new ArrayList<String>();

	public SpinnerAdapter(Context context) {
		this.context = context;
	}

	public void setData(String[] items) {
		setData(items == null ? null : Arrays.asList(items));
	}

	public void setData(List<String> items) {
		// 复制一份，调用方之后改动自己的列表不会影响这里
		data = new ArrayList<String>();
		if (items != null) {
			data.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * 返回标签文字：调用方用 getSelectedItem().toString() 取值
	 */
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.custom_spinner_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.itemText);
		text.setText(data.get(position));
		return convertView;
	}
}
