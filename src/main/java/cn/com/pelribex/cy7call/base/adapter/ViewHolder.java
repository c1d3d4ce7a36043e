/*
 * Inflates a row layout once, stores itself in the row's tag, and returns that same holder when
 * the row is recycled.
 */
package cn.com.pelribex.cy7call.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds one row view, kept in its tag so a recycled row is reused.
 */
public class ViewHolder {

    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // On reuse, layoutId is ignored and the tag must hold a ViewHolder, or the cast fails.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public ViewHolder setText(int viewId, String text) {
        // The view is looked up on every call; returning this lets calls be chained.
        TextView textView = convertView.findViewById(viewId);
        textView.setText(text);
        return this;
    }
}
