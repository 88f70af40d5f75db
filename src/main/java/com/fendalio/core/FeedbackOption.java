package com.fendalio.core;

/**
 * One feedback type from the main resources: the key is sent to the feedback API as type=, the
 * name is what the user picks.
 */
public class FeedbackOption {

	private String tag;
	private String name;

	public FeedbackOption(String tag, String name) {
		this.tag = tag;
		this.name = name;
	}

	public String getTag() {
		return tag;
	}

	public String getName() {
		return name;
	}
}
