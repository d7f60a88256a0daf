// Stands in for hongyang's TagAdapter (com.zhy.view.flowlayout, com.hyman:flowlayout-lib), which no registry
// serves here. Own code written from the app's calls: the tags' data, the view for each tag, and
// notifyDataChanged(), which makes the TagFlowLayout it is set on rebuild its tags.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class TagAdapter<T> {
    private final List<? extends T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;

    interface OnDataChangedListener {
        void onChanged();
    }

    /** The list is kept, not copied: changes to it show after {@link #notifyDataChanged()}. */
    public TagAdapter(List<? extends T> datas) {
        mTagDatas = datas != null ? datas : new ArrayList<T>();
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    int getCount() {
        return mTagDatas.size();
    }

    T getItem(int position) {
        return mTagDatas.get(position);
    }

    public void notifyDataChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
