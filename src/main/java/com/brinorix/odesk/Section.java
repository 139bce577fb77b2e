package com.brinorix.odesk;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the sliding menu: a title, the name of its icon drawable and its items
 *
 */
public class Section {
	private String title;
	private String icon;
	/**
	 * Items keep the order they were added in, and the menu shows them in that order.
	 */
	private List<SectionItem> sectionItems = new ArrayList<SectionItem>();

	public Section(String title, String icon) {
		this.title = title;
		this.icon = icon;
	}

	public void addSectionItem(String title, String icon, Class<?> activity, String name, String value) {
		sectionItems.add(new SectionItem(title, activity, name, value));
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public List<SectionItem> getSectionItems() {
		return sectionItems;
	}
}
