/*
 * Adapts a list of Section objects to an ExpandableListView. Each Section is a group row with its
 * icon and title, and each of its SectionItems is a child row showing the item's title. Counts and
 * rows are read from the list on every call, so the adapter follows later changes to that same
 * list object. Ids are plain positions and declared unstable, and every child can be selected.
 */
package com.brinorix.odesk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the sections of the sliding menu as groups and their items as children
 *
 */
public class SectionListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<Section> sectionList;

	public SectionListAdapter(Context context, List<Section> sectionList) {
		this.context = context;
		this.sectionList = sectionList;
	}

	@Override
	public int getGroupCount() {
		return sectionList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return sectionList.get(groupPosition).getSectionItems().size();
	}

	@Override
	public Section getGroup(int groupPosition) {
		return sectionList.get(groupPosition);
	}

	@Override
	public SectionItem getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getSectionItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are positions, so they change whenever sections are inserted or removed.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in each group, so they are unique only together with the group
		// id, and hasStableIds returning false tells the list not to rely on them across changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A convertView handed back by the list is refilled rather than inflated again, so every
		// field of the row must be set below on each call.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.slidingmenu_sectionview, parent, false);
		// getIdentifier returns 0 when no drawable in this package has the section's icon name.
		Section oSection = getGroup(groupPosition);
		// the section's icon names its drawable
		int icon = context.getResources().getIdentifier(oSection.getIcon(), "drawable", context.getPackageName());
		((ImageView) convertView.findViewById(R.id.slidingmenu_section_icon)).setImageResource(icon);
		((TextView) convertView.findViewById(R.id.slidingmenu_section_title)).setText(oSection.getTitle());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.slidingmenu_sectionitem, parent, false);
		((TextView) convertView.findViewById(R.id.slidingmenu_sectionitem_label)).setText(getChild(groupPosition, childPosition).getTitle());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
