package com.example.flashlight.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal wheel. It shows VISIBLE_ITEMS item views from its adapter with the current item
 * selected in the middle; a drag of one item's width moves it by one item. A cyclic wheel wraps
 * past the ends, otherwise the index is clamped.
 */
public class AbstractWheel extends LinearLayout {

    private static final int VISIBLE_ITEMS = 5;

    private ArrayWheelAdapter<?> viewAdapter;
    private int currentItem = 0;
    private boolean cyclic = false;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private float lastX;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }
    };

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Without an adapter the index is only stored. With one, it is wrapped (cyclic) or clamped,
     * and a different value rebuilds the views and calls the changing listeners.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            currentItem = index;
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        if (index != currentItem) {
            currentItem = index;
            rebuildItems();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this);
            }
        }
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuildItems();
    }

    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        this.viewAdapter = viewAdapter;
        viewAdapter.registerDataSetObserver(dataObserver);
        rebuildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * Lays out the items around the current one; places past the ends of a non-cyclic wheel stay
     * empty.
     */
    private void rebuildItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            int index = currentItem + offset;
            View view;
            if (cyclic && count > 0) {
                view = viewAdapter.getItem(((index % count) + count) % count, this);
            } else if (index >= 0 && index < count) {
                view = viewAdapter.getItem(index, this);
            } else {
                view = new View(getContext());
            }
            view.setSelected(offset == 0);
            view.setAlpha(offset == 0 ? 1.0f : 0.5f);
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // One step per item width dragged; dragging left brings the next item to the middle.
                // The up event counts its own position too, and there is no settling afterwards.
                float itemWidth = Math.max(1, getWidth() / VISIBLE_ITEMS);
                float dx = event.getX() - lastX;
                while (Math.abs(dx) >= itemWidth) {
                    setCurrentItem(currentItem + (dx < 0 ? 1 : -1));
                    lastX += dx < 0 ? -itemWidth : itemWidth;
                    dx = event.getX() - lastX;
                }
                break;
        }
        return true;
    }

}
