/*
 * Provides the same stepped seek bar as SeekBarLayout, but inflated from widget_seek_bar_money
 * with its bar at id seekbarm. The add and subtract buttons move the progress by
 * 100/((max-min)/stepSize) units. setMax, setMin and setStepSize drive that arithmetic, while
 * setMaxValue and setMinValue only set the label text. The 0–100 progress range is applied only
 * when attributes are present.
 */
package com.example.pridetro.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.pridetro.R;

@SuppressLint("NewApi") public class SeekBarLayoutMoney extends LinearLayout implements View.OnClickListener {

	private Context context;
	private View view;
	private ImageView btnAdd;
	private ImageView btnSub;
	private SeekBar seekbar;
	private TextView tvMaxValue;
	private TextView tvMinValue;

	private int max;
	private int min;
	/**
	 * This is an integer divisor in onClick and must not be 0.
	 */
	private int stepSize=1;

	public SeekBarLayoutMoney(Context context) {
		super(context);
		init(context);
	}

	public SeekBarLayoutMoney(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrs = attrs;
		init(context);
	}

	public SeekBarLayoutMoney(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.attrs = attrs;
		init(context);
	}

	private AttributeSet attrs;

	private void init(Context context) {
		this.context = context;

		setClickable(true);

		view = View.inflate(context, R.layout.widget_seek_bar_money, null);

		tvMaxValue = (TextView) view.findViewById(R.id.tv_max);
		tvMinValue = (TextView) view.findViewById(R.id.tv_min);
		seekbar = (SeekBar) view.findViewById(R.id.seekbarm);

		btnAdd = (ImageView) view.findViewById(R.id.btn_add);
		btnSub = (ImageView) view.findViewById(R.id.btn_sub);
		
		btnAdd.setOnClickListener(this);
		btnSub.setOnClickListener(this);

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.SeekbarLayout); 
			// On the XML path progress runs from 0 to 100. Otherwise the SeekBar keeps the max
			// from its layout.
			seekbar.setMax(100);

			typedArray.recycle();
		}

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(view, lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add: {
			int progress = seekbar.getProgress();
			// Example: max=1000, min=0, stepSize=100 gives fen=10 and pp=10. From 0, np=10 and
			// x=11. From 11, np=21, 21%10=1, so x=21.
			int cha = max - min;
			
			int fen = cha /stepSize;
			float pp = (float) (100.0 / fen);
			
			float np = progress + pp;
			// The target is snapped down to a multiple of pp and then raised by 1.
			float x = np - np%pp + 1.0f;
			if (x < 0) {
				x = 0;
			}
			seekbar.setProgress((int)x);
		}
			break;
		case R.id.btn_sub: {
			int progress = seekbar.getProgress();
			int cha = max - min;
			// If max-min is smaller than stepSize, fen is 0 and the step is not finite.
			int fen = cha /stepSize;
			float pp = (float) (100.0 / fen);
			
			// Continuing the example: from 21, np = 21 - 1 - 10 = 10, so x=11. From 11, np = 11 -
			// 1 - 10 = 0, so x=0.
			float np = progress - progress%pp - pp;
			float x = np>0?np + 1.0f:np;
			if (x < 0) {
				x = 0;
			}
			// Truncated to an int, then clamped by setProgress to the SeekBar's range.
			seekbar.setProgress((int)x);
		}
			break;
		default:
			break;
		}
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setMin(int min) {
		this.min = min;
	}
	
	public void setMaxValue(int max) {
		// This sets only the displayed text and does not affect the step calculation.
		this.tvMaxValue.setText(max+"");
	}
	
	public void setMinValue(int min) {
		this.tvMinValue.setText(min+"");
	}
	
	public void setStepSize(int stepsize) {
		this.stepSize=stepsize;
	}
	
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
		// The listener fires for user drags and also for the button-driven setProgress calls.
		this.seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
	}

}
