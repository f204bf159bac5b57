/*
 * Builds a clickable settings row from preference_layout_2, which has no left icon. It reads the
 * shared PreferenceLayout styleable for the widget image, the title, the subtitle and the divider.
 * It also reads pixel sizes and colors for the title and subtitle. The resulting view is added as
 * the only child. Its setSubTitle applies the same blank-text rule as the XML path, so a blank
 * subtitle is hidden.
 */
package com.example.pridetro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.pridetro.R;

public class PreferenceLayout2 extends LinearLayout {

	private Context context;
	private View view;
	private TextView title, subTitle;
	private TextView diliver;
	private ImageView widget;


	public PreferenceLayout2(Context context) {
		super(context);
		init(context);
	}

	public PreferenceLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stored before init because init reads the field. The one-argument constructor leaves it
		// null, so no attributes are applied.
		this.attrs = attrs;
		init(context);
	}

	public PreferenceLayout2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.attrs = attrs;
		init(context);
	}

	private AttributeSet attrs;

	private void init(Context context) {
		this.context = context;

		setClickable(true);

		view = View.inflate(context, R.layout.preference_layout_2, null);

		title = (TextView) view.findViewById(R.id.title);
		subTitle = (TextView) view.findViewById(R.id.subtitle);
		widget = (ImageView) view.findViewById(R.id.widget);
		// In this layout the divider is looked up as a TextView.
		diliver = (TextView) view.findViewById(R.id.diliver);
		
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.PreferenceLayout);
			
			// 设置右侧控件显示或隐藏
			int buttonvisonlity = typedArray.getInt(R.styleable.PreferenceLayout_widget_visible, 1);
			// widget_visible defaults to 1. Only 0 removes the widget, and any other value shows
			// it with the widget image or arrow_right.
			if (buttonvisonlity == 0) {
				widget.setVisibility(View.GONE);
			} else {

				widget.setVisibility(View.VISIBLE);
				int iconId = typedArray.getResourceId(R.styleable.PreferenceLayout_widget,
						R.drawable.arrow_right);
				widget.setImageResource(iconId);
			}

			// 设置标题的显示
			String titleString = typedArray.getString(R.styleable.PreferenceLayout_title);
			// An absent title attribute keeps the layout's own text.
			if (titleString != null) {

				title.setText(titleString);
			}
			
			//设置标题的大小
							float titleSize=typedArray.getDimension(R.styleable.PreferenceLayout_title_size, -1);
							// getDimension returns pixels, so COMPLEX_UNIT_PX stops setTextSize
							// from scaling the value a second time as sp. The -1 default marks a
							// missing attribute.
							if (titleSize!=-1) {
								title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
							}
							
							//设置标题的颜色
							int titleColor=typedArray.getColor(R.styleable.PreferenceLayout_title_color, -1);
							// hasValue is checked instead of comparing with -1, because -1 is a
							// real color (0xFFFFFFFF, opaque white) that the XML could supply.
							if (typedArray.hasValue(R.styleable.PreferenceLayout_title_color)) {
								title.setTextColor(titleColor);
							}

			// 设置子标题的显示
			String subTitleString = typedArray.getString(R.styleable.PreferenceLayout_subtitle);
			// Null, empty or whitespace-only subtitles are hidden, not shown as blank lines.
			if (subTitleString != null && !"".equals(subTitleString.trim())) {
				subTitle.setVisibility(View.VISIBLE);
				subTitle.setText(subTitleString);
			} else {
				subTitle.setVisibility(View.GONE);
			}

			// 设置子标题的大小
			float subtitleSize=typedArray.getDimension(R.styleable.PreferenceLayout_subtitle_size, -1);
					// Uses the same pixel convention and -1 sentinel as the title size.
					if (subtitleSize!=-1) {
							subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize);
						 }
				// 设置子标题的颜色
				int subtitleColor=typedArray.getColor(R.styleable.PreferenceLayout_subtitle_color, -1);
				// Uses hasValue for the same reason as the title color: -1 could be a requested
				// color.
				if (typedArray.hasValue(R.styleable.PreferenceLayout_subtitle_color)) {
					subTitle.setTextColor(subtitleColor);
				}
				
				// 设置分割线的显示
				int diliverVisonlity = typedArray.getInt(R.styleable.PreferenceLayout_diliver, 0);
				// The divider is hidden unless the diliver attribute is nonzero, and its default
				// is 0.
				if (diliverVisonlity == 0) {
					diliver.setVisibility(View.GONE);
				} else {
					diliver.setVisibility(View.VISIBLE);
				}

			// Must follow the last attribute read, because the TypedArray cannot be used after
			// recycle.
			typedArray.recycle();
		}

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		addView(view, lp);

	}

	/**
	 * 设置标题
	 */
	public void setTitle(String text) {
		this.title.setText(text);
	}

	/**
	 * 设置子标题
	 */
	public void setSubTitle(String text) {
		// Follows the XML rule. For example, null or "   " hides the subtitle, and anything else
		// is shown with that text.
		if (text != null && !"".equals(text.trim())) {
			subTitle.setVisibility(View.VISIBLE);
			subTitle.setText(text);
		} else {
			subTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置控件显示或隐藏
	 */
	public void setWidgetVisibility(int visibility) {
		widget.setVisibility(visibility);
	}
}
