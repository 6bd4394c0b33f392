/*
 * Shows the user's submitted business records of one business type in a list that can be searched,
 * fetching them 100 at a time from Reports/StudentSearch on a background thread. The constructor
 * starts the first fetch. getView binds each Feedback row and then calls loadMoreIfNeeded, which
 * calls loadPage(false) for the next page when the user nears the end. Parsed rows are added on
 * the UI thread through reset and addItem. The first successful page hides the loading label and
 * shows the list and the search box, and BusinessFilter searches allItems, the full list.
 */
package cn.melvetor.fuck.saas.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import cn.melvetor.fuck.saas.R;
import cn.melvetor.fuck.saas.model.Feedback;
import cn.melvetor.fuck.saas.util.ApiClient;
import cn.melvetor.fuck.saas.util.CommonUtil;
import cn.melvetor.fuck.saas.util.FileLogger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 业务记录列表Adapter
 */
public class BusinessAdapter extends PagedAdapter<Feedback>
{
	/**
	 * Sent as business_type with every page request; it is set once in the constructor and never
	 * changed.
	 */
	private String businessType;

	public BusinessAdapter(Activity activity, String businessType)
	{
		super(activity);
		this.businessType = businessType;
		// The list stays empty until the background fetch posts its rows to the UI thread.
		loadPage(true);//首次加载
	}

	@Override
	public Filter getFilter()
	{
		if (filter == null)
		{
			// Created on first use and kept in the base class's filter field, so every later call
			// returns the same filter.
			filter = new BusinessFilter(this);
		}
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		BusinessViewHolder holder;
		// position indexes items, which holds only the matching rows while a search is active.
		Feedback item = getItem(position);//获取视图中的Item
		//使用缓存的ViewHolder
		if (convertView == null)
		{
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.business_item,
					null);
			holder = new BusinessViewHolder();
			// The four views are looked up once per inflated row and found again later through the
			// tag.
			holder.contentOne = convertView.findViewById(R.id.tvContentOne);
			holder.contentTwo = convertView.findViewById(R.id.tvContentTwo);
			holder.contentThree = convertView.findViewById(R.id.tvContentThree);
			holder.contentFour = convertView.findViewById(R.id.tvContentFour);
			convertView.setTag(holder);
		}
		else
		{
			holder = (BusinessViewHolder) convertView.getTag();
		}
		//绑定视图数据
		holder.contentOne.setText(String.format("%s\n--%s",
				item.getItem(0, 0),
				item.getItem(0, 1)));
		// Like the first block, the second and third show getItem(n, 0) and, on the next line
		// after "--", getItem(n, 1) of the Feedback.
		holder.contentTwo.setText(String.format("%s\n--%s",
				item.getItem(1, 0),
				item.getItem(1, 1)));
		holder.contentThree.setText(String.format("%s\n--%s",
				item.getItem(2, 0),
				item.getItem(2, 1)));
		holder.contentFour.setText(String.format("状态：%s  得分：%s分  提交时间：%s",
				item.getAuditStatus(),
				item.getEvaluation(),
				item.getSubmitTime()));
		// With 100 rows loaded, binding position 90 or higher can start the next page.
		loadMoreIfNeeded(position);//加载更多
		return convertView;
	}

	/**
	 * 条目的ViewHolder
	 * 缓存视图可减少findviewbyid的调用
	 */
	class BusinessViewHolder
	{
		TextView contentOne;
		TextView contentTwo;
		TextView contentThree;
		TextView contentFour;
	}

	/**
	 * 重写loadPage,
	 * 参数是是否为初次加载
	 */
	@Override
	public synchronized void loadPage(final boolean first)
	{
		// The fetch runs off the UI thread; the method's lock is held only while the thread is
		// started.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The first load asks for page 1 and later loads ask for nextPage; page_size=100
				// matches the 100-row pages that reset uses to count pages.
				try
				{
					//接口调用
					JSONObject result = JSON.parseObject(ApiClient.request(String.format("Reports/StudentSearch?page_size=100&token=%s&school_id=%d&business_type=%s&page_no=%d&order=create_time.desc",
							CommonUtil.token,
							CommonUtil.schoolId,
							businessType,
							first ? 1 : nextPage)));
					// Any code other than 20000 ends the load as failed, leaving the rows as they are.
					if (result.getIntValue("code") != 20000)
					{
						loadFailed();
						return;
					}
					// data carries count, the total number of rows, and list, the rows of this
					// page.
					final JSONObject data = result.getJSONObject("data");
					final JSONArray array = data.getJSONArray("list");
					// The rows change on the UI thread, where the list and its notifications are.
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// A fresh load resets the total and the page count and clears old
							// rows; for example, count 250 gives 250/100 + 1 = 3 pages.
							if (nextPage == 1/*重置*/|| first/*初次加载*/)
							{
								reset(data.getIntValue("count"));
							}
							//没有更多
							if (array == null)
							{
								((TextView) activity.findViewById(R.id.tvContentLoading)).setText(activity.getString(R.string.text_content_loading_finish));
								// The loading flag and nextPage are left unchanged on this path.
								return;
							}
							int total = array.size();
							for (int i = 0; i < total; ++i)
							{
								JSONObject json = array.getJSONObject(i);
								// Each Feedback is built from score, mark_state, create_time and
								// content, in that order.
								addItem(new Feedback(json.getString("score"),
										json.getString("mark_state"),
										json.getString("create_time"),
										json.getString("content")));
							}
							// Set once from the first page; later rows are added to it, while a filter
							// may show a part of it.
							if (allItems == null) allItems = items;//原始数据，过滤时使用
							// Clears the flag that loadMoreIfNeeded set, so the next page can be
							// requested.
							setLoading(false);
							// After the third of 3 pages, nextPage becomes 4, which is more than
							// pageCount, so loadMoreIfNeeded stops fetching.
							++nextPage;
							if (first)
							{
								// Only the first load swaps the loading label for the list and the
								// search box.
								activity.findViewById(R.id.tvContentLoading).setVisibility(View.GONE);
								activity.findViewById(R.id.listBusinessContent).setVisibility(View.VISIBLE);
								activity.findViewById(R.id.edtBusinessFilter).setVisibility(View.VISIBLE);
							}
							notifyDataSetChanged();
						}
					});
				} catch (Exception e)
				{
					// Errors are logged and end the load as failed; rows already loaded stay as they are.
					FileLogger.log(e.toString());
					loadFailed();
				}
			}
		}).start();
	}
}
