package com.rennenia.applib.recom;

/**
 * One entry of the action log that ActionReport sends.
 */
public class Action {

	public int method;
	public String action;
	public String packageName;

	public Action(int method, String action, String packageName) {
		this.method = method;
		this.action = action;
		this.packageName = packageName;
	}
}
