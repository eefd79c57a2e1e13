/*
 * Feeds a ListView from a list of RedPacketMoney. The count and the items come straight from that
 * list, and each row's id is the record's stored id. getView fills an item_record row, reused or
 * newly inflated, with the source name and the formatted creation time.
 */
package com.dalsanex.quicklygrab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.model.RedPacketMoney;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Rows of red-packet records: the source name and the time. It reads the very list it is given.
 */
public class RecordAdapter extends BaseAdapter {
    private final List<RedPacketMoney> mDatas;
    private final Context mContext;
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    public RecordAdapter(List<RedPacketMoney> datas, Context context) {
        this.mDatas = datas;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public RedPacketMoney getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The stored row id, which stays 0 for a record that was never saved through DbHelper.
        return mDatas.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when the list has no recycled one to reuse; a reused row has both
        // texts overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record, parent, false);
        }
        RedPacketMoney item = mDatas.get(position);
        ((TextView) convertView.findViewById(R.id.tv_who)).setText(item.getWho());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(
                item.getCreateTime() == null ? "" : mFormat.format(item.getCreateTime()));
        return convertView;
    }
}
