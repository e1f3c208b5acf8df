package cn.com.dordaren.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Vector;

/**
 * Base adapter for a list of T; subclasses supply getView. A null list counts 0 items, and
 * getItem then returns the position itself.
 */
public abstract class LListAdapter<T> extends BaseAdapter {
	protected Context mContext = null;
	protected LayoutInflater mInflater = null;
	protected List<T> mList = null;

	public LListAdapter(Context context, List<T> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = data;
	}

	public List<T> getList() {
		return mList;
	}

	public void setList(Vector<T> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
