/*
 * Builds a title bar by inflating a layout that holds a title text and two CustomImageButtons,
 * then offers setters for the bar's height, colour, title and buttons. The attribute constructor
 * copies the "Bar" styleable values into fields, with -1 or null meaning "not given". init then
 * applies only the given ones after it has found the child views, so those fields must be filled
 * before init runs. Clicks on either button go to a single OnButtonClickListener, tagged
 * LeftButton or RightButton. Giving a button an image or text also makes it visible.
 */
package com.synezo.fooldreamlib.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synezo.fooldreamlib.GetResource;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class TitleBar extends RelativeLayout {
    // These values are passed as the "which" argument of OnButtonClickListener.onClick, so one
    // listener can tell the two buttons apart.
    public static final int LeftButton = 0;
    public static final int RightButton = 1;

    private RelativeLayout rltTitleBar;
    private TextView tvTitleBarTitle;
    private CustomImageButton cibTitleBarLeftButton;
    private CustomImageButton cibTitleBarRightButton;

    // -1 (or null for the two strings) marks an attribute that was absent from XML; init skips
    // every field left at that value.
    private int height = -1;
    private int background = -1;
    private String title;
    private int titleColor = -1;
    private int leftButtonIcon = -1;
    private int leftButtonWidth = -1;
    private int leftButtonHeight = -1;
    private String rightButtonText;
    private int rightButtonIcon = -1;
    private int rightButtonWidth = -1;
    private int rightButtonHeight = -1;

    private OnButtonClickListener onButtonClickListener;

    // Code-only constructor: every field keeps its -1/null default, so init applies nothing beyond
    // what the inflated layout already defines.
    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    public TitleBar(Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Both the styleable array and each attribute index are looked up by name through
        // GetResource rather than through compile-time R constants.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, GetResource.getStyleableArray("Bar"));
        //noinspection ResourceType
        height = typedArray.getDimensionPixelSize(GetResource.getStyleableId("Bar", "height"), -1);
        //noinspection ResourceType
        background = typedArray.getColor(GetResource.getStyleableId("Bar", "bar_background"), -1);
        //noinspection ResourceType
        title = typedArray.getString(GetResource.getStyleableId("Bar", "title"));
        //noinspection ResourceType
        titleColor = typedArray.getColor(GetResource.getStyleableId("Bar", "title_color"), -1);
        //noinspection ResourceType
        leftButtonIcon = typedArray.getResourceId(GetResource.getStyleableId("Bar", "left_button_icon"), -1);
        //noinspection ResourceType
        leftButtonWidth = typedArray.getDimensionPixelSize(GetResource.getStyleableId("Bar", "left_button_width"), -1);
        //noinspection ResourceType
        leftButtonHeight = typedArray.getDimensionPixelSize(GetResource.getStyleableId("Bar", "left_button_height"), -1);
        //noinspection ResourceType
        rightButtonText = typedArray.getString(GetResource.getStyleableId("Bar", "right_button_text"));
        //noinspection ResourceType
        rightButtonIcon = typedArray.getResourceId(GetResource.getStyleableId("Bar", "right_button_icon"), -1);
        //noinspection ResourceType
        rightButtonWidth = typedArray.getDimensionPixelSize(GetResource.getStyleableId("Bar", "right_button_width"), -1);
        //noinspection ResourceType
        rightButtonHeight = typedArray.getDimensionPixelSize(GetResource.getStyleableId("Bar", "right_button_height"), -1);
        // Recycled before init; from here on only the copied fields are read.
        typedArray.recycle();
        init(context);
    }

    private void init(Context context) {
        // Inflated with a null parent, so the root's own layout_ attributes in the XML are
        // ignored. addView then attaches it with this RelativeLayout's default layout params.
        @SuppressLint("InflateParams") RelativeLayout titleBar = (RelativeLayout) LayoutInflater.from(context).inflate(GetResource.getLayoutResId("synezo_title_bar"), null);
        addView(titleBar);

        rltTitleBar = (RelativeLayout) titleBar.findViewById(GetResource.getIdResId("rltTitleBar"));
        tvTitleBarTitle = (TextView) titleBar.findViewById(GetResource.getIdResId("tvTitleBarTitle"));

        cibTitleBarLeftButton = (CustomImageButton) titleBar.findViewById(GetResource.getIdResId("cibTitleBarLeftButton"));
        // The callback reads the listener field at click time. A listener set after construction
        // therefore still receives clicks, and with none set the clicks are dropped.
        cibTitleBarLeftButton.setOnImageButtonClickListener(new CustomImageButton.OnImageButtonClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onClick(v, LeftButton);
                }
            }
        });

        cibTitleBarRightButton = (CustomImageButton) titleBar.findViewById(GetResource.getIdResId("cibTitleBarRightButton"));
        cibTitleBarRightButton.setOnImageButtonClickListener(new CustomImageButton.OnImageButtonClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onClick(v, RightButton);
                }
            }
        });

        // These must run after the findViewById calls above, because every setter writes to those
        // child views. They run before the first layout, so layout-param changes take effect
        // without a relayout request.
        if (height != -1) {
            setTitleHeight(height);
        }
        if (background != -1) {
            setTitleBackground(background);
        }
        // An empty title is treated like a missing one and leaves the layout's text unchanged.
        if (title != null && !title.equals("")) {
            setTitle(title);
        }
        if (titleColor != -1) {
            setTitleColor(titleColor);
        }
        if (leftButtonIcon != -1) {
            setImageLeftButton(leftButtonIcon);
        }
        if (leftButtonWidth != -1) {
            setLeftButtonWidth(leftButtonWidth);
        }
        if (leftButtonHeight != -1) {
            setLeftButtonHeight(leftButtonHeight);
        }
        if (rightButtonText != null && !rightButtonText.equals("")) {
            setTextRightButton(rightButtonText);
        }
        if (rightButtonIcon != -1) {
            setImageRightButton(rightButtonIcon);
        }
        if (rightButtonWidth != -1) {
            setRightButtonWidth(rightButtonWidth);
        }
        if (rightButtonHeight != -1) {
            setRightButtonHeight(rightButtonHeight);
        }
    }

    // Edits the existing layout params in place and requests no layout. If it is called after the
    // bar has been laid out, the new height appears only at the next layout pass.
    public void setTitleHeight(int height) {
        rltTitleBar.getLayoutParams().height = height;
    }

    public void setTitleBackground(int color) {
        rltTitleBar.setBackgroundColor(color);
    }

    public void setTitle(int stringRes) {
        tvTitleBarTitle.setText(stringRes);
    }

    public void setTitle(String title) {
        tvTitleBarTitle.setText(title);
    }

    // Reads back the displayed text, so it reflects whichever setTitle overload ran last.
    public String getTitle() {
        return tvTitleBarTitle.getText().toString();
    }

    public void setTitleColor(int color) {
        tvTitleBarTitle.setTextColor(color);
    }

    // Resolves the resource, then delegates to the Drawable overload, which also makes the button
    // visible.
    public void setImageLeftButton(int drawableRes) {
        setImageLeftButton(ContextCompat.getDrawable(getContext(), drawableRes));
    }

    public void setImageLeftButton(Drawable drawable) {
        setLeftButtonVisibility(View.VISIBLE);
        cibTitleBarLeftButton.setImageDrawable(drawable);
    }

    public void setImageLeftButtonColorFilter(int colorInt) {
        cibTitleBarLeftButton.setColorFilter(colorInt);
    }

    // Like setTitleHeight, this mutates the params in place; the same holds for the other width
    // and height setters below.
    public void setLeftButtonWidth(int width) {
        cibTitleBarLeftButton.getLayoutParams().width = width;
    }

    public void setLeftButtonHeight(int height) {
        cibTitleBarLeftButton.getLayoutParams().height = height;
    }

    // Takes View.VISIBLE, INVISIBLE or GONE. setImageLeftButton calls this with VISIBLE, so an
    // image always reveals a hidden button.
    public void setLeftButtonVisibility(int visibility) {
        cibTitleBarLeftButton.setVisibility(visibility);
    }

    public void setLeftButtonWidthAndHeight(int width, int height) {
        setLeftButtonWidth(width);
        setLeftButtonHeight(height);
    }

    // Public entry point for the right button's text. The String overload is private, so outside
    // callers must pass a string resource id.
    public void setTextRightButton(int stringRes) {
        setTextRightButton(getContext().getString(stringRes));
    }

    private void setTextRightButton(String text) {
        setRightButtonVisibility(View.VISIBLE);
        cibTitleBarRightButton.setButtonText(text);

    }

    // Public entry point for the right button's image; as with the text, the Drawable overload is
    // private.
    public void setImageRightButton(int drawableRes) {
        setImageRightButton(ContextCompat.getDrawable(getContext(), drawableRes));
    }

    private void setImageRightButton(Drawable drawable) {
        setRightButtonVisibility(View.VISIBLE);
        cibTitleBarRightButton.setImageDrawable(drawable);
    }

    public void setImageRightButtonColorFilter(int colorInt) {
        cibTitleBarRightButton.setColorFilter(colorInt);
    }

    public void setRightButtonWidth(int width) {
        cibTitleBarRightButton.getLayoutParams().width = width;
    }

    public void setRightButtonHeight(int height) {
        cibTitleBarRightButton.getLayoutParams().height = height;
    }

    public void setRightButtonVisibility(int visibility) {
        cibTitleBarRightButton.setVisibility(visibility);
    }

    public void setRightButtonWidthAndHeight(int width, int height) {
        setRightButtonWidth(width);
        setRightButtonHeight(height);
    }

    // Replaces any earlier listener; passing null stops forwarding clicks.
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    // which is LeftButton (0) or RightButton (1).
    public interface OnButtonClickListener {
        void onClick(View v, int which);
    }
}
