/*
 * Pairs a row of text tabs in a horizontal scroll strip with pages in a ViewPager, and slides a
 * coloured bar under the selected tab. addView adds a page and its tab together, so tab and page
 * indices stay equal. A tab click only moves the pager; the pager's page-selected callback then
 * runs setSelect, which resets every tab colour, highlights the chosen one, scrolls the strip,
 * animates the bar and calls the listener. Tabs are either sized to their text or given a fixed
 * width set through setTabSize, which must be called before tabs are added.
 */
package com.synezo.fooldreamlib.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synezo.fooldreamlib.CommonValue;
import com.synezo.fooldreamlib.GetResource;

import java.util.ArrayList;

public class MultipleSlideView extends RelativeLayout {
	private Context context;

	private RelativeLayout rltMultipleSlideTabBar;
	private HorizontalScrollView horizontalScrollView;
	private LinearLayout llMultipleSlideTab;
	private ViewPager viewPager;

	/**
	 * -1 means tabs fit their text; any other value is the number of equal-width tabs across
	 * CommonValue.width.
	 */
	private int size = -1;

	private ArrayList<TextView> textviews;
	private ArrayList<Integer> textviewWidths;
	private ArrayList<View> views;
	/**
	 * Position of the selected tab, stored by moveScrollView and read by getIndex.
	 */
	private int index = 0;

	/**
	 * x the bar was last animated to; the next animation starts from it.
	 */
	private int oldPosition = 0;

	private int text_default_color;
	private int text_select_color;
	private OnTextClickListener onTextClickListener;

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the tab's index, set in addTab, and equals the page index.
			int tag = (int) v.getTag();
			viewPager.setCurrentItem(tag);
		}
	};

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			setSelect(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private class SlidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The page view itself is returned as the key, which is why isViewFromObject compares by
		 * identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void finishUpdate(View container) {
		}

	}

	private SlidePagerAdapter slidePagerAdapter;

	public MultipleSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, GetResource.getStyleableArray("MultipleSlideView"));
		// Colours are read here, before init, because init paints the bar with text_select_color;
		// the one-argument constructor leaves both at 0.
		text_default_color = typedArray.getColor(GetResource.getStyleableId("MultipleSlideView", "text_default_color"), 0);
		text_select_color = typedArray.getColor(GetResource.getStyleableId("MultipleSlideView", "text_select_color"), 0);
		typedArray.recycle();
		init(context);
	}

	public MultipleSlideView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		RelativeLayout multipleSlide = (RelativeLayout) LayoutInflater.from(context).inflate(GetResource.getLayoutResId("synezo_multiple_slide"), null);
		addView(multipleSlide);

		views = new ArrayList<View>();
		textviews = new ArrayList<TextView>();
		textviewWidths = new ArrayList<Integer>();
		horizontalScrollView = (HorizontalScrollView) multipleSlide.findViewById(GetResource.getIdResId("horizontalScrollView"));
		llMultipleSlideTab = (LinearLayout) multipleSlide.findViewById(GetResource.getIdResId("llMultipleSlideTab"));
		rltMultipleSlideTabBar = (RelativeLayout) multipleSlide.findViewById(GetResource.getIdResId("rltMultipleSlideTabBar"));
		LineView lineView = (LineView) multipleSlide.findViewById(GetResource.getIdResId("lineView"));
		lineView.setLineValue(1);

		viewPager = (ViewPager) multipleSlide.findViewById(GetResource.getIdResId("viewPager"));
		viewPager.addOnPageChangeListener(onPageChangeListener);
		slidePagerAdapter = new SlidePagerAdapter();
		viewPager.setAdapter(slidePagerAdapter);

		rltMultipleSlideTabBar.setBackgroundColor(text_select_color);
	}

	public void setTabSize(int value) {
		this.size = value;
	}

	public void addView(View view, String title) {
		views.add(view);
		addTab(title);
		slidePagerAdapter.notifyDataSetChanged();
		// The first tab is coloured here because adding pages does not go through setSelect.
		if (views.size() == 1) {
			setTextSelect(textviews.get(0));
		}
	}

	private void addTab(String text) {
		// value is the strip's layout height and drives padding and bar width, so the strip needs
		// a pixel height; MATCH_PARENT and WRAP_CONTENT are negative constants.
		int value = llMultipleSlideTab.getLayoutParams().height;
		final TextView textView = new TextView(context);
		textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		if (size == -1) {
			if (textviews.size() == 0) {
				textView.setPadding(value / 2, 0, value / 2, 0);
			} else {
				textView.setPadding(value / 4, 0, value / 2, 0);
			}

			// Text width is known only after layout, so it is measured in a posted task; widths
			// are appended in the order the tasks run, and getIndex looks them up by tab index.
			textView.post(new Runnable() {

				@Override
				public void run() {
					if (textView.getLayout() != null) {
						// 获取行数
						int lineCount = textView.getLayout().getLineCount();
						if (lineCount > 0) {
							// 获取文字宽度
							int value = llMultipleSlideTab.getLayoutParams().height;
							int charWidth = (int) textView.getLayout().getLineWidth(0);
							textviewWidths.add(charWidth);

							if (textviewWidths.size() == 1) {
								// Example: a height of 80 and text 100 wide gives a bar width of
								// 40 + 100 + 40 = 180, the first tab's width.
								rltMultipleSlideTabBar.getLayoutParams().width = value / 2 + charWidth + value / 2;
								rltMultipleSlideTabBar.setLayoutParams(rltMultipleSlideTabBar.getLayoutParams());
							}
						}
					}
				}
			});
		} else {
			// Example: with CommonValue.width 1080 and size 4, each tab and the bar are 270 wide.
			int width = CommonValue.width / size;
			textView.getLayoutParams().width = width;
			textView.setGravity(Gravity.CENTER);
			rltMultipleSlideTabBar.getLayoutParams().width = width;
			rltMultipleSlideTabBar.setLayoutParams(rltMultipleSlideTabBar.getLayoutParams());
		}

		textView.setText(text);
		textView.getLayoutParams().height = value;
		textView.setGravity(Gravity.CENTER);
		// Tagged before being added to textviews, so the tag equals this tab's index there.
		textView.setTag(textviews.size());
		textView.setOnClickListener(onClickListener);
		textView.setTextSize(16);
		textView.setTextColor(text_default_color);
		textView.setIncludeFontPadding(false);

		textviews.add(textView);
		llMultipleSlideTab.addView(textView);
	}

	private void moveScrollView(int position) {
		float newPosition = textviews.get(position).getX();
		// Tabs left of half of CommonValue.width keep the strip at its start; others are scrolled
		// to the strip's left edge.
		if (newPosition < CommonValue.width / 2) {
			horizontalScrollView.setScrollX(0);
		} else {
			horizontalScrollView.setScrollX((int) newPosition);
		}
		index = position;
	}

	private void startAnimation(int position) {
		int nowPosition = (int) textviews.get(position).getX();
		// The animation only moves where the bar is drawn; fillAfter holds it at the end point,
		// and oldPosition stores that point so the next animation starts where this one ended.
		TranslateAnimation translateAnimation = new TranslateAnimation(oldPosition, nowPosition, 0, 0);
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(500);
		rltMultipleSlideTabBar.startAnimation(translateAnimation);
		oldPosition = nowPosition;
	}

	/**
	 * Applies to tabs added later and to the reset in setSelect.
	 */
	public void setTextDefaultColor(int value) {
		text_default_color = value;
	}

	/**
	 * Used for the next selection; the bar keeps the colour init gave it.
	 */
	public void setTextSelectColor(int value) {
		text_select_color = value;
	}

	private void setTextSelect(TextView textView) {
		textView.setTextColor(text_select_color);
	}

	private void setTextDefault(TextView textView) {
		textView.setTextColor(text_default_color);
	}

	/**
	 * 
	 * 点击了哪个tab，进行tab选中时的相关操作
	 * 
	 * 
	 * 
	 * @param select
	 *            点击的tab的index
	 * 
	 * @param textView
	 *            点击的tab的textview
	 * 
	 */

	private void selectTab(int select, TextView textView) {
		moveScrollView(select);
		startAnimation(select);
		setTextSelect(textView);

		if (onTextClickListener != null) {
			onTextClickListener.onClick();
		}
	}

	/**
	 * Runs for each page change, whether from a tab click, a swipe or a direct call; every tab is
	 * reset first so only the chosen one stays highlighted.
	 */
	public void setSelect(int select) {
		if (textviews.size() == 0) {
			return;
		}

		for (TextView textView : textviews) {
			setTextDefault(textView);
		}
		selectTab(select, textviews.get(select));
	}

	/**
	 * Besides returning the index, this resizes the bar for text-sized tabs. The first and last
	 * tabs add half the height on each side, middle tabs, like their padding, a quarter on the left
	 * and a half on the right.
	 */
	public int getIndex() {
		if (textviewWidths.size() != 0) {
			if (size == -1) {
				int value = llMultipleSlideTab.getLayoutParams().height;
				if (index == 0) {
					// Example: a strip height of 80 and a middle tab 100 wide give 100 + 20 + 40 =
					// 160; with fixed-width tabs the bar is left as it is.
					rltMultipleSlideTabBar.getLayoutParams().width = textviewWidths.get(index) + value / 2 + value / 2;
				} else if (index == textviewWidths.size() - 1) {
					rltMultipleSlideTabBar.getLayoutParams().width = textviewWidths.get(index) + value / 2 + value / 2;
				} else {
					rltMultipleSlideTabBar.getLayoutParams().width = textviewWidths.get(index) + value / 4 + value / 2;
				}
				rltMultipleSlideTabBar.setLayoutParams(rltMultipleSlideTabBar.getLayoutParams());
			}
		}

		return index;
	}

	/**
	 * 
	 * 自定义tab被点击时的回调函数
	 * 
	 * 
	 * 
	 */

	public interface OnTextClickListener {
		/**
		 * Called on every selection, with no index; getIndex gives the selected tab.
		 */
		public void onClick();
	}

	public void setOnTextClickListener(OnTextClickListener onTextClickListener) {
		this.onTextClickListener = onTextClickListener;
	}
}
