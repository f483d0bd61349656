/*
 * Wraps a vertical RecyclerView inside a pull-to-refresh layout and turns its scroll, bind and
 * attach events into calls on one OnNewListViewListener. setData must run before the list scrolls
 * or is notified, because the scroll listener and notifyDataSetChanged both use the adapter it
 * creates. The adapter builds each row's holder by reflection from a class name. While
 * isShowLoadMore is true and the list is not empty, it appends one footer row. Paging is driven by
 * two flags the caller owns: onLoadMore fires when the last row comes into view, unless isLoading
 * is set or a refresh is showing.
 */
package com.synezo.fooldreamlib.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.synezo.fooldreamlib.GetResource;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class NewListView extends RelativeLayout {
    /**
     * Kept for the adapter, which inflates cell and footer layouts from it.
     */
    private Context context;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RecyclerViewAdapter recyclerViewAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Written only by the caller through setIsLoading and never cleared here, so once true it
     * blocks load-more until the caller resets it.
     */
    private boolean isLoading = false;
    /**
     * The adapter reads this on every count and view-type query, as does the scroll check, so
     * flipping it decides at once whether the footer row exists.
     */
    private boolean isShowLoadMore = true;

    private OnNewListViewListener onNewListViewListener;

    public interface OnNewListViewListener {
        void onRefresh();

        void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

        void onLoadMore();

        void onViewAttached(View view);

        void onViewDetached(View view);
    }

    public NewListView(Context context) {
        super(context);
        init(context);
    }

    public NewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // Inflated without a parent and then added, so this RelativeLayout's one child is the
        // refresh layout, and the RecyclerView is looked up inside it.
        swipeRefreshLayout = (SwipeRefreshLayout) LayoutInflater.from(context).inflate(GetResource.getLayoutResId("synezo_newlistview"), null);
        addView(swipeRefreshLayout);

        // Only a user's pull reaches this listener; setRefreshing, as used by startRefresh, shows
        // the spinner without calling onRefresh.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onNewListViewListener != null) {
                    onNewListViewListener.onRefresh();
                }
            }
        });

        recyclerView = (RecyclerView) swipeRefreshLayout.findViewById(GetResource.getIdResId("recyclerView"));
        linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // True when the last adapter position is on screen: with 10 items and the footer,
                // getItemCount is 11, and the check passes once position 10 is visible. onScrolled
                // fires on each scroll step, so without setIsLoading(true) every further step at
                // the end calls onLoadMore again.
                if (linearLayoutManager.findLastVisibleItemPosition() + 1 == recyclerViewAdapter.getItemCount()) {
                    // No load-more request is made while a pull refresh is running; the rows,
                    // footer included, stay as they are.
                    if (!swipeRefreshLayout.isRefreshing()) {
                        if (!isLoading && isShowLoadMore) {
                            if (onNewListViewListener != null) {
                                onNewListViewListener.onLoadMore();
                            }
                        }
                    }
                }
            }
        });
        // Forwards each row, footer included, to the listener as it is attached to or detached
        // from the window.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (onNewListViewListener != null) {
                    onNewListViewListener.onViewAttached(view);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if (onNewListViewListener != null) {
                    onNewListViewListener.onViewDetached(view);
                }
            }
        });

    }

    /**
     * The list is kept by reference, so later changes to it show after notifyDataSetChanged.
     * cellId is a layout resource, and className must name a ViewHolder subclass with a public
     * (View) constructor.
     */
    public void setData(int cellId, ArrayList lists, String className) {
        recyclerViewAdapter = new RecyclerViewAdapter(cellId, lists, className);
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    public void hideRefresh() {
        // Turns off the pull gesture; no method here turns it back on.
        swipeRefreshLayout.setEnabled(false);
    }

    public void startRefresh() {
        // The change is posted with a 1 ms delay on this view's message queue, so it runs after
        // the current call returns. A startRefresh followed by stopRefresh still ends with the
        // spinner off, because the posts run in order.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 1);
    }

    /**
     * Ending the refresh also lets the scroll check request load-more again, since it skips that
     * while refreshing.
     */
    public void stopRefresh() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1);
    }

    public void setIsShowLoadMore(boolean is) {
        isShowLoadMore = is;
    }

    public boolean isShowLoadMore() {
        return isShowLoadMore;
    }

    /**
     * The caller sets this true before fetching a page and false after, so one visit to the end of
     * the list yields one onLoadMore.
     */
    public void setIsLoading(boolean is) {
        isLoading = is;
    }

    //刷新整个列表数据
    public void notifyDataSetChanged() {
        recyclerViewAdapter.notifyDataSetChanged();
    }


    public void setOnNewListViewListener(OnNewListViewListener onNewListViewListener) {
        this.onNewListViewListener = onNewListViewListener;
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int TYPE_ITEM = 0;
        /**
         * Footer type, 1; given only to the last position while isShowLoadMore is true.
         */
        private final int TYPE_FOOTER = TYPE_ITEM + 1;
        private int cellId;
        private ArrayList lists;
        private String className;

        private RecyclerViewAdapter(int cellId, ArrayList lists, String className) {
            this.cellId = cellId;
            this.lists = lists;
            this.className = className;
        }

        @Override
        public int getItemCount() {
            int result = 0;
            if (lists != null) {
                if (isShowLoadMore) {
                    // An empty list gets no footer: 0 items give 0 rows, while 10 items give 11,
                    // with the footer at position 10. A null list gives 0 either way.
                    result = lists.size() == 0 ? 0 : lists.size() + 1;
                } else {
                    result = lists.size();
                }
            }
            return result;
        }

        @Override
        public int getItemViewType(int position) {

            // Only the last position can be the footer, and only while isShowLoadMore is true;
            // otherwise every position, the last included, is an item.
            if (position + 1 == getItemCount()) {
                if (isShowLoadMore) {
                    return TYPE_FOOTER;
                } else {
                    return TYPE_ITEM;
                }
            }
            return TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            if (viewType == TYPE_ITEM) {
                // Inflated against the RecyclerView for layout parameters but not attached;
                // RecyclerView attaches the row itself.
                View itemView = LayoutInflater.from(context).inflate(cellId, parent, false);
                try {
                    // the cell's ViewHolder class is created by name through its (View) constructor
                    Constructor<?> constructor = Class.forName(className).getConstructor(View.class);
                    viewHolder = (RecyclerView.ViewHolder) constructor.newInstance(itemView);
                } catch (Exception e) {
                    // getConstructor finds only public constructors, so a missing, non-public or
                    // throwing constructor, or an unknown class name, ends up here. A nested class
                    // must be given in binary form, Outer$Inner.
                    throw new IllegalArgumentException("no ViewHolder " + className + "(View)", e);
                }
            } else if (viewType == TYPE_FOOTER) {
                View footView = LayoutInflater.from(context).inflate(GetResource.getLayoutResId("synezo_newlistview_footer"), parent, false);
                viewHolder = new FootViewHolder(footView);
            }
            // Any other view type would return null, but getItemViewType only gives the two above.
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (onNewListViewListener != null) {
                // Also called for the footer, at position lists.size(), so the listener must check
                // the holder's type before indexing the list.
                onNewListViewListener.onBindViewHolder(holder, position);
            }
        }
    }
}
