/*
 * Title bar control with an optional icon and text on the right. It is configured from the Bar
 * styleable attributes or through setters, and a tap anywhere on the bar goes to one listener. The
 * attribute constructor reads values into fields, then init inflates the layout, looks up the
 * child views and applies each field that still differs from its unset marker. The context-only
 * constructor reads no attributes, so nothing is applied at build time.
 */
package com.synezo.fooldreamlib.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synezo.fooldreamlib.GetResource;

@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class GroupBar extends RelativeLayout
{
	private RelativeLayout rltGroupBar;
	
	private TextView tvGroupBarTitle;
	
	private ImageView ivGroupBarIcon;

	private TextView tvGroupBarRightText;
	
	private OnButtonClickListener onButtonClickListener;

	// -1 marks "not set". A color attribute equal to -1, which is opaque white (0xFFFFFFFF), is
	// therefore treated as unset and never applied.
	private int height = -1;

	private int background = -1;

	private int titleColor = -1;

	private int rightIcon = -1;

	private int rightIconWidth = -1;

	private int rightIconHeight = -1;

	private String title;
	
	public GroupBar(Context context)
	{
		super(context);

		init(context);
	}
	
	public GroupBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Every attribute must be read before init runs, because init only applies values that are
		// already in the fields.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, GetResource.getStyleableArray("Bar"));
		height = typedArray.getDimensionPixelSize(GetResource.getStyleableId("Bar", "height"), -1);
		background = typedArray.getColor(GetResource.getStyleableId("Bar", "bar_background"), -1);
		title = typedArray.getString(GetResource.getStyleableId("Bar", "title"));
		titleColor = typedArray.getColor(GetResource.getStyleableId("Bar", "title_color"), -1);
		rightIcon = typedArray.getResourceId(GetResource.getStyleableId("Bar", "right_button_icon"), -1);
		rightIconWidth = typedArray.getDimensionPixelSize(GetResource.getStyleableId("Bar", "right_button_width"), -1);
		rightIconHeight = typedArray.getDimensionPixelSize(GetResource.getStyleableId("Bar", "right_button_height"), -1);
		typedArray.recycle();

		init(context);
	}
	
	private void init(Context context)
	{
		RelativeLayout groupBar = (RelativeLayout) LayoutInflater.from(context).inflate(GetResource.getLayoutResId("synezo_group_bar"), null);
		this.addView(groupBar);

		rltGroupBar = (RelativeLayout) groupBar.findViewById(GetResource.getIdResId("rltGroupBar"));
		tvGroupBarTitle = (TextView) groupBar.findViewById(GetResource.getIdResId("tvGroupBarTitle"));
		ivGroupBarIcon = (ImageView) groupBar.findViewById(GetResource.getIdResId("ivGroupBarIcon"));
		tvGroupBarRightText = (TextView) groupBar.findViewById(GetResource.getIdResId("tvGroupBarRightText"));

		if (height != -1) setGroupHeight(height);
		if (background != -1) setGroupBackground(background);
		// A missing or empty title leaves the layout's own title text in place.
		if (title != null && !title.equals("")) setTitle(title);
		if (titleColor != -1) setTitleColor(titleColor);
		// Setting the icon makes it visible. A bar built with no icon attribute keeps whatever
		// visibility the layout gives it.
		if (rightIcon != -1) setRightImage(rightIcon);
		if (rightIconWidth != -1) setRightImageWidth(rightIconWidth);
		if (rightIconHeight != -1) setRightImageHeight(rightIconHeight);

		rltGroupBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener receives the inner bar view, not this GroupBar.
				if (onButtonClickListener != null) onButtonClickListener.onClick(v);
			}

		});

	}

	public void setGroupHeight(int height)
	{
		// Edits the child's existing layout params in place. During init the new value is picked
		// up at the first layout pass.
		rltGroupBar.getLayoutParams().height = height;
	}

	public void setGroupBackground(int background)
	{
		rltGroupBar.setBackgroundColor(background);
	}

	public void setTitle(int title){
		tvGroupBarTitle.setText(title);
	}

	public void setTitle(String title){
		tvGroupBarTitle.setText(title);
	}

	public void setTitle(Spanned spanned){
		tvGroupBarTitle.setText(spanned);
	}
	
	// Converts to a plain String, so any styling from a Spanned title is lost.
	public String getTitle(){
		return tvGroupBarTitle.getText().toString();
	}

	public void setTitleColor(int color)
	{
		tvGroupBarTitle.setTextColor(color);
	}
	
	// The id is a drawable resource. The icon is made visible before the image is loaded.
	public void setRightImage(int id){
		setButtonVisibility(VISIBLE);
		ivGroupBarIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), id));
	}

	public void setRightImageWidth(int width)
	{
		ivGroupBarIcon.getLayoutParams().width = width;
	}

	public void setRightImageHeight(int height) {
		ivGroupBarIcon.getLayoutParams().height = height;
	}

	public void setButtonVisibility(int visibility){
		ivGroupBarIcon.setVisibility(visibility);
	}

	// The id is a string resource. Both right-text setters also make the text visible.
	public void setRightText(int id){
		tvGroupBarRightText.setText(id);
		setRightTextVisibility(VISIBLE);
	}

	public void setRightText(String title){
		tvGroupBarRightText.setText(title);
		setRightTextVisibility(VISIBLE);
	}
	
	public void setRightTextColor(int color)
	{
		tvGroupBarRightText.setTextColor(color);
	}

	public void setRightTextVisibility(int visibility){
		tvGroupBarRightText.setVisibility(visibility);
	}

	public void setRightImageWidthAndHeight(int width, int height)
	{
		setRightImageWidth(width);
		setRightImageHeight(height);
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}

	public interface OnButtonClickListener
	{
		void onClick(View v);
	}

}
