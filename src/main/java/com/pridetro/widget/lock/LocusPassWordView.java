/*
 * A touch view that records a gesture over nine points and compares it with one saved in its own
 * preferences. A touch down clears the trail and starts a new gesture. Each move adds every point
 * whose hit range contains the current sample or an earlier batched one. Lifting the finger either
 * reports the digit string to the listener or, below four points, marks the trail as an error.
 * onDraw reads the same selected list and error flag, so the trail stays visible until
 * clearPassword or the next touch down.
 */
package com.pridetro.widget.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码：3×3个点均匀铺满控件的宽高，按经过的顺序把点的序号（0~8，从左上角按行数起）
 * 连成密码字符串，如"0125"。手势保存在单独的SharedPreferences文件中，退出登录清除应用偏好时不受影响。
 */
public class LocusPassWordView extends View {

	private static final String PREFS_NAME = "locus_password";
	private static final String KEY_PASSWORD = "password";
	private static final int PASSWORD_MIN_LENGTH = 4;

	private static final int COLOR_NORMAL = 0xFFB8B8B8;
	private static final int COLOR_SELECTED = 0xFF2B7BD6;
	private static final int COLOR_ERROR = 0xFFFF7F00;

	public interface OnOperationListener {
		void onStart();

		void onComplete(String password);

		void onError();
	}

	/**
	 * Holds the points in the order they were first touched. hitTest makes sure each index appears
	 * at most once.
	 */
	private OnOperationListener mListener;
	private final List<Integer> mSelected = new ArrayList<Integer>();
	private boolean mTouching;
	private boolean mError;
	private float mMoveX, mMoveY;
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LocusPassWordView(Context context) {
		this(context, null);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mCirclePaint.setStrokeWidth(2 * density);
		mLinePaint.setStrokeWidth(4 * density);
		mLinePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 是否还没有设置手势密码 */
	public static boolean isPasswordEmpty(Context context) {
		return getPreferences(context).getString(KEY_PASSWORD, "").length() == 0;
	}

	/** 保存手势密码，传""则清除 */
	public void resetPassWord(String password) {
		SharedPreferences.Editor editor = getPreferences(getContext()).edit();
		if (password == null || password.length() == 0) {
			editor.remove(KEY_PASSWORD);
		} else {
			editor.putString(KEY_PASSWORD, password);
		}
		editor.commit();
	}

	/** 与保存的手势密码比较 */
	public boolean verifyPassword(String password) {
		String saved = getPreferences(getContext()).getString(KEY_PASSWORD, "");
		// An empty saved value never matches, so when no gesture is set every input fails,
		// including an empty one. A null input also fails, through equals.
		return saved.length() > 0 && saved.equals(password);
	}

	public int getPasswordMinLength() {
		return PASSWORD_MIN_LENGTH;
	}

	public void setOnOperationListener(OnOperationListener listener) {
		mListener = listener;
	}

	/** 清除画出的轨迹 */
	public void clearPassword() {
		mSelected.clear();
		mError = false;
		mTouching = false;
		invalidate();
	}

	private float getCenterX(int index) {
		// Columns and rows sit at 1/6, 3/6 and 5/6 of the size. On a 600×600 view, index 5 (row 1,
		// column 2) is at x = 600·5/6 = 500 and y = 600·3/6 = 300.
		return getWidth() * (2 * (index % 3) + 1) / 6f;
	}

	private float getCenterY(int index) {
		return getHeight() * (2 * (index / 3) + 1) / 6f;
	}

	private float getRadius() {
		// On that 600-pixel square the radius is 60 and hitTest's range is 90. Neighbouring points
		// are 200 apart, so two hit ranges never overlap on a square view.
		return Math.min(getWidth(), getHeight()) / 10f;
	}

	// 落在某点半径的1.5倍以内算选中该点
	private void hitTest(float x, float y) {
		float range = getRadius() * 1.5f;
		for (int i = 0; i < 9; i++) {
			float dx = x - getCenterX(i);
			float dy = y - getCenterY(i);
			// Points already selected are skipped, so crossing a point a second time keeps its
			// first place in the order.
			if (dx * dx + dy * dy <= range * range && !mSelected.contains(i)) {
				mSelected.add(i);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// 非固定尺寸的一边取与另一边相等，尽量成正方形
		int side = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? height
				: MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width
				: Math.min(width, height);
		// A side with an exact size keeps it; any other side takes side. For example, an exact
		// width of 600 with an unspecified height gives 600×600, and two at-most sizes of 600 and
		// 900 also give 600×600.
		setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : side,
				MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height : side);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the gesture once the finger moves.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			mSelected.clear();
			mError = false;
			mTouching = true;
			if (mListener != null) {
				mListener.onStart();
			}
			hitTest(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// One move event can carry several samples. Testing each historical sample keeps a
			// fast swipe from jumping over a point that lies between two events.
			for (int i = 0; i < event.getHistorySize(); i++) {
				hitTest(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			hitTest(x, y);
			break;
		case MotionEvent.ACTION_UP:
			hitTest(x, y);
			mTouching = false;
			// A gesture shorter than the minimum is never turned into a string. For example, 0,1,2
			// gives onError, while 0,1,2,5 gives onComplete("0125").
			if (mSelected.size() >= PASSWORD_MIN_LENGTH) {
				StringBuilder password = new StringBuilder();
				for (int index : mSelected) {
					password.append(index);
				}
				if (mListener != null) {
					mListener.onComplete(password.toString());
				}
			} else {
				mError = true;
				if (mListener != null) {
					mListener.onError();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPassword();
			break;
		}
		// The position is saved for every action so that onDraw's loose line ends at the finger.
		// Returning true keeps the later moves and the up event coming to this view.
		mMoveX = x;
		mMoveY = y;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = getRadius();
		int activeColor = mError ? COLOR_ERROR : COLOR_SELECTED;
		// 连线
		mLinePaint.setColor(activeColor);
		// setColor also sets the alpha from the colour, so the transparency has to be applied
		// after it.
		mLinePaint.setAlpha(160);
		for (int i = 1; i < mSelected.size(); i++) {
			int from = mSelected.get(i - 1);
			int to = mSelected.get(i);
			canvas.drawLine(getCenterX(from), getCenterY(from), getCenterX(to), getCenterY(to), mLinePaint);
		}
		// The loose line is drawn only while the finger is down, from the last chosen point to the
		// finger.
		if (mTouching && !mSelected.isEmpty()) {
			int last = mSelected.get(mSelected.size() - 1);
			canvas.drawLine(getCenterX(last), getCenterY(last), mMoveX, mMoveY, mLinePaint);
		}
		// 圆圈：选中的画成彩色圆环加实心圆点
		for (int i = 0; i < 9; i++) {
			boolean selected = mSelected.contains(i);
			mCirclePaint.setColor(selected ? activeColor : COLOR_NORMAL);
			mCirclePaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(getCenterX(i), getCenterY(i), radius, mCirclePaint);
			if (selected) {
				mCirclePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(getCenterX(i), getCenterY(i), radius / 3, mCirclePaint);
			}
		}
	}
}
