package com.rennenia.applib.recom;

import java.util.List;

/**
 * An app's rank in a recommendation run, with the concepts that matched it.
 */
public class AppRank {

	public String appId;
	public float rank;
	public List<String> concepts;

	public AppRank(String appId, float rank, List<String> concepts) {
		this.appId = appId;
		this.rank = rank;
		this.concepts = concepts;
	}
}
