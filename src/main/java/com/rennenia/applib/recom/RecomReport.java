/*
 * Posts one summary of a recommendation run to a stats endpoint on a background thread. The
 * constructor takes the run's figures and the ranked apps, and send() executes the task.
 * doInBackground turns them into a single JSON object sent as the form field report. The server's
 * reply is read to its end and then dropped, so nothing here depends on it.
 */
package com.rennenia.applib.recom;

import android.os.AsyncTask;

import com.rennenia.applib.utils.WebUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecomReport extends AsyncTask<Void, Void, Void> {
	
	private final String report_link = "https://stats.vendor.example/mobile/recom_report.php";
	private static String USER_AGENT = "APPLIB/APPS 4 YOU";
	
	private int method;
	private int found_to_rank;
	private int found_not_installed;
	private long duration;
	private float maxRelev;
	private float avgRelev;
	private float minRelev;
	
	private LinkedList<AppRank> appRank = new LinkedList<AppRank>();
	
	/**
	 * Stores the list reference as given, so the list should not be changed until the background
	 * task has iterated it.
	 */
	public RecomReport(
			int method,
			int found_to_rank,
			int found_not_installed,
			long duration,
			float maxRelev,
			float avgRelev,
			float minRelev,
			LinkedList<AppRank> appRanks) {
		
		this.method = method;
		this.found_to_rank = found_to_rank;
		this.found_not_installed = found_not_installed;
		this.duration = duration;
		this.maxRelev = maxRelev;
		this.avgRelev = avgRelev;
		this.minRelev = minRelev;
		this.appRank = appRanks;
	}
	
	/**
	 * Unlike ActionReport.send, this executes unconditionally, and a second call on the same
	 * instance throws because an AsyncTask runs only once.
	 */
	public void send() {
		
		this.execute();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		try {
			
			JSONObject jObj = new JSONObject();
			JSONObject mainObj = new JSONObject();
			
			JSONArray arr = new JSONArray();

			mainObj.put("Method", method);
			mainObj.put("Matching", found_to_rank);
			mainObj.put("NotInstalled", found_not_installed);
			mainObj.put("MinRelev", minRelev);
			mainObj.put("AvgRelev", avgRelev);
			mainObj.put("MaxRelev", maxRelev);
			mainObj.put("Duration", duration);
			
			// A null or empty list leaves out the AppsRanks key entirely rather than sending an
			// empty array, while the seven summary fields above are always sent.
			if(appRank != null && appRank.size() > 0) {

				for(AppRank ap : appRank) {
	
					JSONObject iObj = new JSONObject();
						
					iObj.put("AppId", ap.appId);
					iObj.put("Rank", ap.rank);
					// MatchCnt is the number of entries in the app's concepts collection, e.g. 3
					// entries gives 3.
					iObj.put("MatchCnt", ap.concepts.size());
					
					arr.put(iObj);
				}
				
				mainObj.put("AppsRanks", arr);
			}			
			
			jObj.put("report", mainObj);
			
			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("report", jObj.toString());
			
			
			InputStream is = WebUtils.getPOSTStream(report_link, USER_AGENT, postParams);
			
			if (is != null) {
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
	 
				String line = null;
	            
				// The finally closes the stream even if a read throws, and that IOException still
				// reaches the catch below.
				try {
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
				} finally {
					is.close();
				}
			}
		}
		catch(JSONException jse) {
			jse.printStackTrace();
		}
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch(IOException ie) {
			ie.printStackTrace();
		}
		
		return null;
	}
}
