/*
 * Wraps a SeekBar between min and max labels, with add and subtract buttons that move the progress
 * by one step. A step's size in progress units comes from max, min and stepSize. setMax, setMin
 * and setStepSize feed only the button arithmetic, while setMaxValue and setMinValue only change
 * the label text. These values should be set before the buttons are used. The SeekbarLayout
 * styleable is obtained but no value is read from it. Progress is fixed to a 0–100 range only when
 * the view is created with attributes.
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

@SuppressLint("NewApi") public class SeekBarLayout extends LinearLayout implements View.OnClickListener {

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
	 * stepSize is the divisor in onClick's integer division, so it must stay nonzero.
	 */
	private int stepSize=1;

	public SeekBarLayout(Context context) {
		super(context);
		init(context);
	}

	public SeekBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrs = attrs;
		init(context);
	}

	public SeekBarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.attrs = attrs;
		init(context);
	}

	private AttributeSet attrs;

	private void init(Context context) {
		this.context = context;

		setClickable(true);

		view = View.inflate(context, R.layout.widget_seek_bar, null);

		tvMaxValue = (TextView) view.findViewById(R.id.tv_max);
		tvMinValue = (TextView) view.findViewById(R.id.tv_min);
		seekbar = (SeekBar) view.findViewById(R.id.seekbar);

		btnAdd = (ImageView) view.findViewById(R.id.btn_add);
		btnSub = (ImageView) view.findViewById(R.id.btn_sub);
		
		btnAdd.setOnClickListener(this);
		btnSub.setOnClickListener(this);

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.SeekbarLayout); 
			// The SeekBar's max is set to 100 only on the XML path. Code-only construction keeps
			// the SeekBar's own max.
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
			// Worked example: max=10, min=0, stepSize=2 gives cha=10, fen=5 and pp=20. From
			// progress 0, np=20 and x=21. From 21, np=41, 41%20=1, so x=41.
			int cha = max - min;
			
			// fen is an integer division. Progress per step (pp) is only finite when max-min is at
			// least stepSize.
			int fen = cha /stepSize;
			float pp = (float) (100.0 / fen);
			
			float np = progress + pp;
			// np is rounded down to a multiple of pp and then 1 is added, so stepped positions sit
			// just above each multiple.
			float x = np - np%pp + 1.0f;
			if (x < 0) {
				x = 0;
			}
			// The cast truncates x, and setProgress clamps the value to the SeekBar's range.
			seekbar.setProgress((int)x);
		}
			break;
		case R.id.btn_sub: {
			int progress = seekbar.getProgress();
			int cha = max - min;
			int fen = cha /stepSize;
			float pp = (float) (100.0 / fen);
			
			// Continuing the example: from 41, np = 41 - 1 - 20 = 20, so x=21. From 21, np = 21 -
			// 1 - 20 = 0, so x=0.
			float np = progress - progress%pp - pp;
			// The +1 offset is added only when the result is above zero, so stepping down can
			// reach exactly 0.
			float x = np>0?np + 1.0f:np;
			if (x < 0) {
				x = 0;
			}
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
		// This changes only the label. The step arithmetic uses the value given to setMax.
		this.tvMaxValue.setText(max+"");
	}
	
	public void setMinValue(int min) {
		this.tvMinValue.setText(min+"");
	}
	
	public void setStepSize(int stepsize) {
		this.stepSize=stepsize;
	}
	
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
		// The listener also receives the changes made by the add and subtract buttons, because
		// they call setProgress.
		this.seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
	}

}
