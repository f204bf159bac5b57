package com.example.pridetro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.example.pridetro.R;

/**
 * ViewFlow的圆点指示器：每页一个圆点，当前页的圆点随滑动移动。
 * 样式取自R.styleable.CircleFlowIndicator，不设属性时为灰色空心圆点和蓝色实心当前点，居中显示。
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private static final int STYLE_STROKE = 0;

	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private float mActiveRadius;
	private float mCircleSeparation;
	private boolean mCentered;
	private int mFadeOut;

	private ViewFlow mViewFlow;
	private int mCurrentPosition;
	private int mCurrentScroll;
	private boolean mScrolled;
	private int mFlowWidth;
	private int mMeasuredCount = -1;

	private final Runnable mFader = new Runnable() {
		@Override
		public void run() {
			setAlpha(0f);
		}
	};

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		mActiveRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, mRadius);
		mCircleSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation,
				2 * mRadius + 6 * density);
		mCentered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, true);
		mFadeOut = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		initPaint(mPaintInactive, a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0xFF999999),
				a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE), density);
		initPaint(mPaintActive, a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFF2B7BD6),
				a.getInt(R.styleable.CircleFlowIndicator_activeType, 1), density);
		a.recycle();
	}

	private static void initPaint(Paint paint, int color, int type, float density) {
		paint.setColor(color);
		paint.setStyle(type == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
		paint.setStrokeWidth(density);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		mFlowWidth = view.getWidth();
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldH, int oldV) {
		mCurrentScroll = h;
		mScrolled = true;
		mFlowWidth = mViewFlow == null ? 0 : mViewFlow.getWidth();
		showThenFade();
	}

	@Override
	public void onSwitched(View view, int position) {
		mCurrentPosition = position;
		mScrolled = false;
		if (getCount() != mMeasuredCount) {
			requestLayout();
		}
		showThenFade();
	}

	private void showThenFade() {
		if (mFadeOut > 0) {
			setAlpha(1f);
			removeCallbacks(mFader);
			postDelayed(mFader, mFadeOut);
		}
		invalidate();
	}

	private int getCount() {
		return mViewFlow == null ? 0 : mViewFlow.getViewsCount();
	}

	private float getMaxRadius() {
		return Math.max(mRadius, mActiveRadius) + 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mMeasuredCount = getCount();
		float maxRadius = getMaxRadius();
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + 2 * maxRadius
				+ Math.max(0, mMeasuredCount - 1) * mCircleSeparation);
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * maxRadius);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float maxRadius = getMaxRadius();
		float left = getPaddingLeft();
		if (mCentered) {
			left = (getWidth() - (count - 1) * mCircleSeparation - 2 * maxRadius) / 2;
		}
		float x0 = left + maxRadius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x0 + i * mCircleSeparation, cy, mRadius, mPaintInactive);
		}
		float position = mCurrentPosition;
		if (mScrolled && mFlowWidth > 0) {
			// 循环时滚动量可能超出[0, (count-1)*宽]，取模；在最后一页和第一页之间时取较近的一端
			position = ((float) mCurrentScroll / mFlowWidth) % count;
			if (position < 0) {
				position += count;
			}
			if (position > count - 1) {
				position = position - (count - 1) < 0.5f ? count - 1 : 0;
			}
		}
		canvas.drawCircle(x0 + position * mCircleSeparation, cy, mActiveRadius, mPaintActive);
	}
}
