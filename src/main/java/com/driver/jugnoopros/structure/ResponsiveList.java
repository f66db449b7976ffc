/*
 * ArrayList that calls an optional listener after single-element adds and removes, passing true
 * for an add and false for a removal; bulk methods such as addAll, clear or set are inherited
 * unchanged and send no update.
 */
package com.driver.jugnoopros.structure;

import java.util.ArrayList;

public class ResponsiveList<T> extends ArrayList<T> {

    public interface Listener{
        public void onUpdate(boolean added);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void add(int index, T object) {
        super.add(index, object);
        if(listener != null)listener.onUpdate(true);
    }

    @Override
    public boolean add(T object) {
        boolean isAdded = super.add(object);
        if(listener != null)listener.onUpdate(true);
        return isAdded;
    }

    @Override
    public boolean remove(Object object) {
        boolean isRemoved = super.remove(object);
        // Notifies only when an element was actually removed.
        if(isRemoved && listener != null)listener.onUpdate(false);
        return isRemoved;
    }

    @Override
    public T remove(int index) {
        T object = super.remove(index);
        if(listener != null)listener.onUpdate(false);
        return object;
    }
}
