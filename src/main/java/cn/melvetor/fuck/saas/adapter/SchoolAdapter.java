/*
 * Lists every school from login/schoolmap, fetched in one request and grouped by city, and lets
 * the user pick one. Tapping a row stores that school's code and label in CommonUtil's shared
 * fields, sets result 200 and finishes the activity. SchoolFilter narrows the list as the user
 * types. Rows are added on the worker thread, and only the notification and the view changes run
 * on the UI thread; getView never calls loadMoreIfNeeded.
 */
package cn.melvetor.fuck.saas.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import cn.melvetor.fuck.saas.R;
import cn.melvetor.fuck.saas.model.Tag;
import cn.melvetor.fuck.saas.util.ApiClient;
import cn.melvetor.fuck.saas.util.CommonUtil;
import cn.melvetor.fuck.saas.util.FileLogger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 学校列表适配器
 */
public class SchoolAdapter extends PagedAdapter<Tag> implements View.OnClickListener
{
	public SchoolAdapter(Activity activity)
	{
		super(activity);
		loadPage(true);//首次加载
	}

	@Override
	public Filter getFilter()
	{
		if (filter == null)
		{
			// Created on first use and reused on later calls.
			filter = new SchoolFilter(this);
		}
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView schoolName;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.school_item,
					null);
			// The tag holds the TextView itself, and this adapter listens for clicks on the row.
			schoolName = convertView.findViewById(R.id.tvSchoolName);
			convertView.setOnClickListener(this);
			convertView.setTag(schoolName);
		}
		else
		{
			schoolName = (TextView) convertView.getTag();
		}
		schoolName.setText(getItem(position).getLabel());
		// R.string.app_name serves only as a tag key; a recycled row gets its current position
		// written here on each bind.
		convertView.setTag(R.string.app_name, position);//保存position,点击事件需要
		return convertView;
	}

	@Override
	public void onClick(View view)
	{
		// The position indexes items, the list that is shown, so while a search is active the pick
		// matches the visible row.
		Tag school = getItem((int)view.getTag(R.string.app_name));
		CommonUtil.schoolId = school.getCode();
		CommonUtil.schoolName = school.getLabel();
		// The caller receives result code 200.
		activity.setResult(200);
		activity.finish();
	}

	/**学校列表无需分页加载，一次取回全部数据*/
	@Override
	void loadPage(final boolean first)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The response's data is an array of cities, each with a name and a list of
					// schools.
					JSONObject result = JSON.parseObject(ApiClient.request("login/schoolmap"));
					JSONArray datas = result.getJSONArray("data");
					int total = datas.size();
					for (int i = 0; i < total; ++i)
					{
						JSONObject j = datas.getJSONObject(i);
						String city = j.getString("name");
						JSONArray data = j.getJSONArray("list");
						// A city without a list sets the finish text and is skipped; the label
						// is hidden once the other cities are in.
						if (data == null)
						{
							activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									((TextView) activity.findViewById(R.id.tvContentLoading)).setText(activity.getString(R.string.text_content_loading_finish));
								}
							});
							continue;
						}
						int subTotal = data.size();
						for (int j1 = 0; j1 < subTotal; ++j1)
						{
							j = data.getJSONObject(j1);
							// school_id is parsed as an int, so a non-numeric id throws and the
							// catch ends the load as failed.
							addItem(new Tag(Integer.parseInt(j.getString("school_id")),
									j.getString("school_name"),
									city));
						}
					}
					// allItems is the full list that SchoolFilter searches.
					allItems = items;//原始数据，过滤时使用
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// The first load hides the loading label and shows the search box and
							// the list.
							if(first){
								activity.findViewById(R.id.tvContentLoading).setVisibility(View.GONE);
								activity.findViewById(R.id.edtSchoolSearch).setVisibility(View.VISIBLE);
								activity.findViewById(R.id.listSchoolList).setVisibility(View.VISIBLE);
							}
							notifyDataSetChanged();
						}
					});
				}
				catch (Exception e)
				{
					FileLogger.log(e.toString());
					loadFailed();
				}
			}
		}).start();
	}
}
