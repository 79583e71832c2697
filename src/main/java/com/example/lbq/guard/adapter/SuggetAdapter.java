package com.example.lbq.guard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.lbq.guard.bean.SuggetBean;

import java.util.List;

public class SuggetAdapter extends BaseAdapter {
    private Context mContext;
    private List<SuggetBean> mList;

    public SuggetAdapter(Context context, List<SuggetBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        SuggetBean bean = mList.get(position);
        textView.setText(bean.getItemName_tv() + ":" + bean.getSugget());
        return textView;
    }
}
