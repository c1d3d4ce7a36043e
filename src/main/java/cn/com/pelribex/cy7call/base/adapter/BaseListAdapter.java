/*
 * Generic ListView adapter over a list of items. getView gets a holder for the row layout from
 * getLayoutId, reusing the recycled row when there is one, and passes the holder and the item to
 * convert.
 */
package cn.com.pelribex.cy7call.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter whose rows come from one layout, filled by convert.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    /**
     * The list passed in is kept and changed in place by replaceData, so it must be a mutable
     * list.
     */
    protected List<T> data;

    public BaseListAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Replaces all rows with the given list.
     */
    public void replaceData(List<T> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, getLayoutId());
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    protected abstract void convert(ViewHolder viewHolder, T item);

    protected abstract int getLayoutId();
}
