/*
 * Binds call-info items into list rows: each row, inflated from item_make, shows the item's order
 * code in tv_name.
 */
package cn.com.pelribex.cy7call.ui.main;

import android.content.Context;

import android.support.transition2.R;
import cn.com.pelribex.cy7call.base.adapter.BaseListAdapter;
import cn.com.pelribex.cy7call.base.adapter.ViewHolder;
import cn.com.pelribex.cy7call.http.bean.request.CallInfoResponse;

import java.util.List;

public class MakeOrderAdapter extends BaseListAdapter<CallInfoResponse.Item> {

    public MakeOrderAdapter(Context context, List<CallInfoResponse.Item> data) {
        super(context, data);
    }

    @Override
    protected void convert(ViewHolder viewHolder, CallInfoResponse.Item item) {
        viewHolder.setText(R.id.tv_name, item.getOrderCode());
    }

    @Override
    protected int getLayoutId() {
        // This layout is the only difference from TakeOrderAdapter.
        return R.layout.item_make;
    }
}
