/*
 * Holds a list footer row that shows either a loading spinner or a tappable error message.
 * setError switches to the error state. clear switches back to the spinner and removes the error's
 * click listener, so a previous retry action cannot fire on a reused row.
 */
package com.synezo.fooldreamlib.custom;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synezo.fooldreamlib.GetResource;

public class FootViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout rltFooter;
    private ProgressBar progressBar;
    private TextView tvError;

    public FootViewHolder(View view) {
        super(view);
        rltFooter = (RelativeLayout) view.findViewById(GetResource.getIdResId("rltFooter"));
        progressBar = (ProgressBar) view.findViewById(GetResource.getIdResId("progressBar"));
        tvError = (TextView) view.findViewById(GetResource.getIdResId("tvError"));
    }

    public void setBackground(int color) {
        rltFooter.setBackgroundColor(color);
    }

    public void setError(String errorMessage, View.OnClickListener onClickListener) {
        progressBar.setVisibility(View.GONE);
        tvError.setVisibility(View.VISIBLE);
        tvError.setText(errorMessage);
        // A null listener leaves the error text with no click handler.
        tvError.setOnClickListener(onClickListener);
    }

    public void clear() {
        progressBar.setVisibility(View.VISIBLE);
        tvError.setVisibility(View.GONE);
        tvError.setOnClickListener(null);
    }

}
