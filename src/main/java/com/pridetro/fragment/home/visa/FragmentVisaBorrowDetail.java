/*
 * Builds a repayment schedule for one borrow on the device, with no network call, from the
 * "account" and "period" arguments, and shows it as a list of date and amount rows. The view is
 * inflated once and then reused. initTitle sets up the title bar and then runs compute, which
 * fills paydetailarray and tells MyAdapter to redraw.
 */
package com.pridetro.fragment.home.visa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pridetro.R;
import com.pridetro.fragment.BaseSubFragment;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragmentVisaBorrowDetail extends BaseSubFragment {

	private View view;
	private ListView listView;

	
	/**
	 * Backing rows for MyAdapter; compute appends to this list and the adapter reads it by
	 * position.
	 */
	private List<EntityDetail> paydetailarray = new ArrayList<EntityDetail>();
	private MyAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing the cached view keeps its adapter and rows; removeFromParent detaches it from
		// its old container before it is returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_listview2, container,
					false);
			listView = (ListView) view.findViewById(R.id.listview);
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
		} else
			removeFromParent(view);

		return view;
	}

	@Override
	public void initTitle() {
		mActivity.setTitle("还款明细");
		mActivity.setLeftIsBack();
		mActivity.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		mActivity.setRightVisibility(View.INVISIBLE);
		compute();
	}

	/**
	 * If either argument is missing (default -1) or not positive, no rows are built. Row i falls i
	 * months after today, starting with the current month at i = 0.
	 */
	private void compute() {
		int account = getArguments().getInt("account", -1);
		int period = getArguments().getInt("period", -1);
		if (account > 0 && period > 0) {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DATE);
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMaximumFractionDigits(2);
			for (int i = 0; i < period; i++) {
				int tempY = year;
				int m = month + i;
				// Months past 12 roll into later years. For example, current month 11 with i = 3
				// gives m = 14, which becomes m = 2 in the next year.
				while (m > 12) {
					m -= 12;
					tempY += 1;
				}

				// The row keeps today's day of month but is clamped. Day 31 becomes 30 in April,
				// June, September and November. In February any day past 28 becomes 29 when the
				// year is divisible by 4, else 28.
				int d = day;
				if ((m == 4 || m == 6 || m == 9 || m == 11)
						&& d == 31)
					d = 30;
				if (m == 2 && d > 28) {
					if ((tempY % 4) == 0)
						d = 29;
					else
						d = 28;
				}

				EntityDetail detail = new EntityDetail();
				detail.date = tempY + "年" + m + "月" + d + "日";

				// Every row gets the same amount: principal plus 2% per period of the term, split
				// evenly and rounded to cents. For example, account 1000 and period 3 give 1000 ×
				// 1.06 / 3 = 353.333…, stored as 353.33.
				double perPeriod = Math
						.round(account * (1 + 0.02 * period) / period * 100) / 100.0;
				// nf shows at most two fraction digits and groups digits by the default locale.
				detail.money = nf.format(perPeriod) + "元";
				
				paydetailarray.add(detail);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private class EntityDetail {
		public String date;
		public String money;
		public String lixi;
	}
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return paydetailarray == null ? 0 : paydetailarray.size();
		}

		@Override
		public Object getItem(int position) {
			return paydetailarray == null ? null : paydetailarray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mActivity, R.layout.listview_item_repay_detail, null);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.money = (TextView) convertView.findViewById(R.id.money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EntityDetail item = paydetailarray.get(position);
			if (item != null) {
				holder.date.setText(item.date);
				holder.money.setText(item.money);
			}
			return convertView;
		}

		class ViewHolder {
			public TextView date;
			public TextView money;
		}
	}
}
