/*
 * Searches the full Feedback list on the Filter's worker thread for rows whose submit time or
 * audit status contains the typed text. The base SearchFilter then publishes the result as the
 * shown rows.
 */
package cn.melvetor.fuck.saas.adapter;

import java.util.ArrayList;

import cn.melvetor.fuck.saas.model.Feedback;
import cn.melvetor.fuck.saas.util.CommonUtil;

class BusinessFilter extends PagedAdapter<Feedback>.SearchFilter
{
		final BusinessAdapter adapter;

		BusinessFilter(BusinessAdapter adapter){
			// Binds the inner SearchFilter to this adapter, so publishResults replaces this
			// adapter's items.
			adapter.super();
			this.adapter=adapter;
		}
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults results = new FilterResults();
			ArrayList<Feedback> data;
			if (CommonUtil.isEmpty(constraint))
			{
				// Empty text returns the full list itself, so every row is shown again.
				data = adapter.allItems;
			}
			else
			{
				data = new ArrayList<>();
				//按提交时间或状态匹配
				// Held like addItem, as pages are added on the UI thread while this runs on another.
				synchronized (adapter)
				{
					for (Feedback item : adapter.allItems)
					{
						// A row is kept if either field contains the text.
						if (!item.getSubmitTime().contains(constraint)
								&& !item.getAuditStatus().contains(constraint)) continue;
						data.add(item);
					}
				}
			}
			results.count = data.size();
			results.values = data;
			return results;
		}
	}
