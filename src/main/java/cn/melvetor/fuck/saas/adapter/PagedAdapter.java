package cn.melvetor.fuck.saas.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import cn.melvetor.fuck.saas.R;
import cn.melvetor.fuck.saas.util.CommonUtil;

/**
 * Adapter基类
 * 实现分页加载，搜索过滤等等基础功能
 */
public abstract class PagedAdapter<T> extends BaseAdapter implements Filterable
{
	Activity activity;
	/**
	 * 原始列表
	 * 用于在过滤中全量匹配
	 */
	ArrayList<T> allItems;
	ArrayList<T> items;

	private boolean loading;
	private int total;
	private int pageCount;
	int nextPage = 1;

	PagedAdapter<T>.SearchFilter filter;

	PagedAdapter(Activity act)
	{
		items = new ArrayList<>();
		activity = act;
	}

	private int getTotal()
	{
		return total;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public T getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return getItem(position).hashCode();
	}

	/**
	 * 重置适配器内数据
	 * 
	 * @param count 实际可以加载的个数
	 */
	synchronized void reset(int count)
	{
		total = count;
		// Pages hold 100 rows, so the count is rounded up: 250 gives 3 pages, 200 gives 2, 0 gives
		// 0.
		pageCount = count / 100 + (count % 100 > 0 ? 1 : 0);
		nextPage = 1;
		items.clear();
		if (allItems != null)
		{
			allItems.clear();
			// A reload shows the full list again, also while a filter was showing a part of it.
			items = allItems;
		}
	}

	/**
	 * 添加数据
	 * Rows go to the full list once there is one; a filtered part that is shown stays as it is.
	 */
	synchronized void addItem(T item)
	{
		(allItems != null ? allItems : items).add(item);
	}

	abstract void loadPage(boolean init);

	/**
	 * 加载更多
	 * 由getView调用，接近列表末尾时加载下一页
	 * 
	 * @param index
	 *            当前视图使用的项下标
	 */
	synchronized void loadMoreIfNeeded(int index)
	{
		// Returns straight away while a request is in flight, so one scroll cannot start several
		// loads of the same page.
		if (loading) return;//正在加载
		// nextPage is the page to fetch next; past the last page there is nothing more.
		if (nextPage > pageCount) return;//没有更多
		// Loading starts once the shown row is within 10 of the end of allItems; with 100 rows
		// loaded, index 90 triggers it. allItems must already be set here.
		if (index < allItems.size() - 10) return;//未到加载时机
		if (allItems.size() < getTotal())
		{
			// Stays true until the subclass calls setLoading(false) after a page arrives or fails.
			loading = true;
			loadPage(false);
		}
	}

	void setLoading(boolean state)
	{
		loading = state;
	}

	/**
	 * A failed load frees the next one and says so on the loading label, which is still shown
	 * when the first page failed.
	 */
	void loadFailed()
	{
		setLoading(false);
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				((TextView) activity.findViewById(R.id.tvContentLoading)).setText(R.string.toast_get_data_fail);
			}
		});
	}

	/**
	 * 过滤器基类，负责发布过滤结果
	 */
	abstract class SearchFilter extends Filter
	{
		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint,
				FilterResults results)
		{
			// The filter result becomes the shown list; for an empty constraint that is allItems
			// itself.
			items = (ArrayList<T>) results.values;
			if (CommonUtil.isEmpty(constraint))
			{
				notifyDataSetInvalidated();
				return;
			}
			notifyDataSetChanged();
		}
	}
}
