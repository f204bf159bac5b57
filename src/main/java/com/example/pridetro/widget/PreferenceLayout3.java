/*
 * Builds a clickable settings row from preference_layout_3 and configures it the same way as the
 * other PreferenceLayout rows. That covers the left icon, the right widget image, the title, the
 * subtitle and the divider, read from the PreferenceLayout styleable. The inflated view becomes
 * this layout's only child. The setters then change the icon, text and widget in place.
 */
package com.example.pridetro.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.pridetro.R;

public class PreferenceLayout3 extends LinearLayout {

	private Context context;
	private View view;
	private TextView title, subTitle;
	private ImageView widget;
	private ImageView icon;
	private View diliver;

	public PreferenceLayout3(Context context) {
		super(context);
		init(context);
	}

	public PreferenceLayout3(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attrs is set before init reads it. Code-only construction leaves it null and skips the
		// attribute block.
		this.attrs = attrs;
		init(context);
	}

	@SuppressLint("NewApi")
	public PreferenceLayout3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.attrs = attrs;
		init(context);
	}

	private AttributeSet attrs;

	private void init(Context context) {
		this.context = context;

		setClickable(true);

		view = View.inflate(context, R.layout.preference_layout_3, null);

		icon = (ImageView) view.findViewById(R.id.icon);
		title = (TextView) view.findViewById(R.id.title);
		subTitle = (TextView) view.findViewById(R.id.subtitle);
		widget = (ImageView) view.findViewById(R.id.widget);
		diliver = view.findViewById(R.id.diliver);

		// Without attributes, the row shows whatever preference_layout_3 itself declares.
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.PreferenceLayout);

			// 设置图标显示或隐藏
			int iconvisonlity = typedArray.getInt(R.styleable.PreferenceLayout_icon_visible, 1);
			// icon_visible defaults to 1, and only 0 hides the icon completely.
			if (iconvisonlity == 0) {
				icon.setVisibility(View.GONE);
			} else {
				icon.setVisibility(View.VISIBLE);
				// -1 is the sentinel for a missing icon_left.
				int iconId = typedArray.getResourceId(R.styleable.PreferenceLayout_icon_left, -1);

				if (iconId != -1) {
					icon.setImageResource(iconId);
				} else {
					// INVISIBLE keeps the icon's space, whereas GONE (icon_visible set to 0) removes
					// it.
					icon.setVisibility(View.INVISIBLE);
				}

			}

			// 设置右侧控件显示或隐藏
			int buttonvisonlity = typedArray.getInt(R.styleable.PreferenceLayout_widget_visible, 1);
			// widget_visible defaults to 1. A value of 0 removes the widget, and otherwise the
			// widget image or arrow_right is shown.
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
			// If there is no title attribute, the inflated text stays.
			if (titleString != null) {

				title.setText(titleString);
			}

			// 设置子标题的显示
			String subTitleString = typedArray.getString(R.styleable.PreferenceLayout_subtitle);
			// Blank subtitles are hidden. For example, " " trims to "" and the view becomes GONE.
			if (subTitleString != null && !"".equals(subTitleString.trim())) {
				subTitle.setVisibility(View.VISIBLE);
				subTitle.setText(subTitleString);
			} else {
				subTitle.setVisibility(View.GONE);
			}

			// 设置分割线的显示
			int diliverVisonlity = typedArray.getInt(R.styleable.PreferenceLayout_diliver, 0);
			// The diliver default is 0, which keeps the divider hidden unless it is set.
			if (diliverVisonlity == 0) {
				diliver.setVisibility(View.GONE);
			} else {
				diliver.setVisibility(View.VISIBLE);
			}

			// Recycled only after all reads are finished.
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
		// This always shows the subtitle, even for empty text, unlike the XML check.
		this.subTitle.setText(text);
		this.subTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置图标显示或隐藏
	 */
	public void setIconVisibility(int visibility) {
		icon.setVisibility(visibility);
	}

	/**
	 * 设置图标
	 */
	public void setLeftIcon(Bitmap bitmap) {
		icon.setImageBitmap(bitmap);
	}

	/**
	 * 获取图标
	 */
	public ImageView getLeftIcon() {
		// Returns the inflated ImageView itself for direct changes by the caller.
		return icon;
	}

	/**
	 * 设置控件显示或隐藏
	 */
	public void setWidgetVisibility(int visibility) {
		widget.setVisibility(visibility);
	}
}
