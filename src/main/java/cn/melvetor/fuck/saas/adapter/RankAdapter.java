/*
 * Shows the school's points ranking, loading 100 students per page from point/rank on a background
 * thread. The constructor starts the first page. getView binds each UserInfo and then calls
 * loadMoreIfNeeded, which fetches further pages as the user nears the end. Rows are added on the
 * UI thread through reset and addItem, and no search is offered.
 */
package cn.melvetor.fuck.saas.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import cn.melvetor.fuck.saas.R;
import cn.melvetor.fuck.saas.model.UserInfo;
import cn.melvetor.fuck.saas.util.ApiClient;
import cn.melvetor.fuck.saas.util.CommonUtil;
import cn.melvetor.fuck.saas.util.FileLogger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class RankAdapter extends PagedAdapter<UserInfo>
{

	public RankAdapter(Activity activity){
		super(activity);
		// The list stays empty until the first page arrives on the UI thread.
		loadPage(true);//首次加载
	}
	/**
	 * Returning null means this list offers no search.
	 */
	@Override
	public Filter getFilter()
	{
		//RankAdapter无需过滤功能
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RankViewHolder holder;
		UserInfo item = getItem(position);
		if (convertView == null)
		{
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.point_rank_user_item,
					null);
			holder = new RankViewHolder();
			holder.rankIndex = convertView.findViewById(R.id.tvRankIndex);
			holder.userInfo = convertView.findViewById(R.id.tvUserInfo);
			holder.className = convertView.findViewById(R.id.tvClassName);
			holder.pointCount = convertView.findViewById(R.id.tvPointCount);
			convertView.setTag(holder);
		}
		else
		{
			holder = (RankViewHolder) convertView.getTag();
		}
		holder.rankIndex.setText(item.getRank());
		holder.userInfo.setText(String.format("%s--%s",
				item.getName(),
				item.getGender()));
		holder.className.setText(item.getClassName());
		holder.pointCount.setText(item.getPoints());
		// Binding a position within 10 rows of the end of the full list can start the next page.
		loadMoreIfNeeded(position);//加载更多
		return convertView;
	}

	/**
	 * 条目的ViewHolder
	 * 缓存视图可减少findviewbyid的调用
	 */
	class RankViewHolder
	{
		TextView rankIndex;
		TextView userInfo;
		TextView className;
		TextView pointCount;
	}

	@Override
	synchronized void loadPage(final boolean first)
	{
		// The request runs off the UI thread; the lock is held only while the thread is started.
		new Thread(new Runnable(){
				@Override
				public void run()
				{
					try{
						// The token and school id come from CommonUtil's shared fields; the first
						// load asks for page 1 and later loads ask for nextPage.
						JSONObject result = JSON.parseObject(ApiClient.request(String.format("point/rank?page_size=100&token=%s&school_id=%d&page_no=%d",
										CommonUtil.token,
										CommonUtil.schoolId,
										first ?1: nextPage)));
						// Any code other than 20000 ends the load as failed.
						if (result.getIntValue("code") != 20000)
						{
							loadFailed();
							return;
						}
						final JSONObject data = result.getJSONObject("data");
						// A missing list raises an exception here, which the catch below logs and
						// ends the load as failed.
						final JSONArray array = data.getJSONArray("list");
						// The size is read on the worker thread and captured as a final value for
						// the UI runnable.
						final int total = array.size();
						// The rows change on the UI thread, where the list and its notifications are.
						activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// A fresh load sets the total and the page count from count
									// and clears old rows; for example, count 100 gives exactly 1
									// page.
									if (nextPage == 1||first)
									{
										reset(data.getIntValue("count"));
									}
									for (int i = 0; i < total; ++i)
									{
										JSONObject json = array.getJSONObject(i);
										// Each UserInfo is built from student_name, gender,
										// class_name, point and rank, in that order.
										addItem(new UserInfo(json.getString("student_name"),
												json.getString("gender"),
												json.getString("class_name"),
												json.getString("point"),
												json.getString("rank")));
									}
									// loadMoreIfNeeded measures allItems against the total to
									// decide whether more pages remain.
									allItems = items;//原始数据，过滤时使用
									// Clears the flag set in loadMoreIfNeeded, and nextPage moves
									// on to the following page.
									setLoading(false);
									++nextPage;
									if (first)
									{
										// Only the first load hides the loading label and shows
										// the list.
										activity.findViewById(R.id.tvContentLoading).setVisibility(View.GONE);
										activity.findViewById(R.id.listContentData).setVisibility(View.VISIBLE);
									}
									notifyDataSetChanged();
								}
							});
					}catch (Exception e){
						FileLogger.log(e.toString());
						loadFailed();
					}
				}
		}).start();
	}
	
}
