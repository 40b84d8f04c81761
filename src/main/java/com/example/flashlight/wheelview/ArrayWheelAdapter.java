/*
 * Turns an array into wheel item views and passes on data changes. Each getItem call inflates a
 * fresh view of the item layout and fills its text view. notifyDataChangedEvent calls every
 * registered observer, which makes AbstractWheel rebuild its items. Both layout ids must be set
 * before the first view is requested, because they start at zero.
 */
package com.example.flashlight.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies AbstractWheel with one view per array item: the item layout, with String.valueOf(item)
 * in its text view.
 */
public class ArrayWheelAdapter<T> {

    private final Context context;
    private final T[] items;
    private int itemResource;
    private int itemTextResource;
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public int getItemsCount() {
        return items.length;
    }

    /**
     * No view is reused: a wheel calls this for each visible place on every rebuild, so each call
     * inflates a new view. The index must lie in 0 to count-1.
     */
    View getItem(int index, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(itemResource, parent, false);
        TextView textView = view.findViewById(itemTextResource);
        textView.setText(String.valueOf(items[index]));
        return view;
    }

    void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    /**
     * Tells the wheels showing this adapter to rebuild their item views.
     */
    public void notifyDataChangedEvent() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }

}
