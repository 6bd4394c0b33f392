/*
 * Matches the typed text against each Tag's description and label and returns the matching rows.
 * The base SearchFilter then shows them.
 */
package cn.melvetor.fuck.saas.adapter;

import java.util.ArrayList;

import cn.melvetor.fuck.saas.model.Tag;
import cn.melvetor.fuck.saas.util.CommonUtil;

class SchoolFilter extends PagedAdapter<Tag>.SearchFilter
{
		final SchoolAdapter adapter;
		SchoolFilter(SchoolAdapter adapter){
			adapter.super();
			this.adapter=adapter;
		}
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults results = new FilterResults();
			ArrayList<Tag> data;
			if (CommonUtil.isEmpty(constraint))
			{
				// Empty text returns the full list, so every school is shown again.
				data = adapter.allItems;
			}
			else
			{
				data = new ArrayList<>();
				for (Tag item : adapter.allItems)
				{
					// A school is kept if either field contains the text.
					if (!item.getDescription().contains(constraint)
							&& !item.getLabel().contains(constraint)) continue;
					data.add(item);
				}
			}
			results.count = data.size();
			results.values = data;
			return results;
		}
	}
