/*
 * Composite control that inflates a layout holding an image and a text button and sends clicks on
 * either one to a single listener. setImageDrawable and setButtonText each make their child
 * visible before filling it. setColorFilter only tints the image and does not change its
 * visibility.
 */
package com.synezo.fooldreamlib.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synezo.fooldreamlib.GetResource;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class CustomImageButton extends RelativeLayout {

    private ImageView ivCustomImageButton;

    private Button btnCustomImageButton;

    private OnImageButtonClickListener onImageButtonClickListener;

    public CustomImageButton(Context context) {
        super(context);
        init(context);
    }

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        // Inflated without a parent and then added as this layout's only child. The later lookups
        // search that inflated tree.
        RelativeLayout imageButton = (RelativeLayout) LayoutInflater.from(context).inflate(GetResource.getLayoutResId("synezo_image_button"), null);
        this.addView(imageButton);
        ivCustomImageButton = (ImageView) imageButton.findViewById(GetResource.getIdResId("ivCustomImageButton"));
        ivCustomImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the clicked child's grandparent rather than the child
                // itself. Both children pass the same kind of view up, so callers cannot tell
                // which one was tapped. A null listener makes the tap a no-op.
                if (onImageButtonClickListener != null) onImageButtonClickListener.onClick((View) view.getParent().getParent());
            }
        });

        btnCustomImageButton = (Button) imageButton.findViewById(GetResource.getIdResId("btnCustomImageButton"));
        btnCustomImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onImageButtonClickListener != null) onImageButtonClickListener.onClick((View) view.getParent().getParent());
            }
        });
    }

    // Forces the image visible even if the layout hides it by default.
    public void setImageDrawable(Drawable drawable)
    {
        ivCustomImageButton.setVisibility(VISIBLE);
        ivCustomImageButton.setImageDrawable(drawable);
    }

    public void setColorFilter(int color)
    {
        ivCustomImageButton.setColorFilter(color);
    }

    // Forces the button visible before setting its text.
    public void setButtonText(String text)
    {
        btnCustomImageButton.setVisibility(VISIBLE);
        btnCustomImageButton.setText(text);
    }

    public void setOnImageButtonClickListener(OnImageButtonClickListener onImageButtonClickListener) {
        this.onImageButtonClickListener = onImageButtonClickListener;
    }

    public interface OnImageButtonClickListener
    {
        void onClick(View v);
    }

}
