package com.rennenia.applib.recom;

import java.util.List;

/**
 * An app's rank in a recommendation run, with the concepts that matched it.
 */
public class AppRank {

	public String AppId;
	public float rank;
	public List<String> contepts;

	public AppRank(String AppId, float rank, List<String> contepts) {
		this.AppId = AppId;
		this.rank = rank;
		this.contepts = contepts;
	}
}
