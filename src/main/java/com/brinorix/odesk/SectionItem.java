package com.brinorix.odesk;

/**
 * An entry of the sliding menu: the activity it opens and the extra (name, value) it passes
 *
 */
public class SectionItem {
	private String title;
	private Class<?> activity;
	private String name;
	private String value;

	/**
	 * Any argument may be null here; the getters hand back exactly what was passed.
	 */
	public SectionItem(String title, Class<?> activity, String name, String value) {
		this.title = title;
		this.activity = activity;
		this.name = name;
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public Class<?> getActivity() {
		return activity;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
