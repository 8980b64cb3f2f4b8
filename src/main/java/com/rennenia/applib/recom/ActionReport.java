/*
 * Sends the locally stored action reports to a stats endpoint in the background and clears them
 * once the server confirms. The constructor loads the pending actions from A4UDatabase. send()
 * starts the task only when there is at least one action. doInBackground builds the JSON, posts
 * it, and deletes the stored reports only if the reply carries result 1; any other reply or error
 * keeps them for a later try.
 */
package com.rennenia.applib.recom;

import android.content.Context;
import android.os.AsyncTask;

import com.rennenia.applib.a4u.A4UDatabase;
import com.rennenia.applib.utils.WebUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionReport extends AsyncTask<Void, Void, Void> {
	
	private Context mContext;
	private final String report_link = "https://stats.vendor.example/mobile/action_report.php";
	private static String USER_AGENT = "APPLIB/APPS 4 YOU";
	private Action[] actions; 
	
	public ActionReport(Context context) {
		mContext = context;
		actions = A4UDatabase.getActionReport(context);
	}
	
	/**
	 * An AsyncTask runs only once, so call this at most once per instance; with no pending actions
	 * it does nothing.
	 */
	public void send() {
		if(actions != null && actions.length > 0) {
			this.execute();
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		try {
			
			JSONObject jObj = new JSONObject();
			JSONObject mainObj = new JSONObject();
			
			JSONArray arr = new JSONArray();
			
			if(actions != null && actions.length > 0) {
				for(Action a : actions) {
					JSONObject iObj = new JSONObject();
					
					iObj.put("Method", a.method);
					iObj.put("Action", a.action);
					iObj.put("Package", a.packageName);
					
					arr.put(iObj);
						
				}
				
				mainObj.put("actions", arr);
			}
			
			jObj.put("report", mainObj);
			
			HashMap<String, String> postParams = new HashMap<String, String>();
			// The whole document goes as one form field, shaped as
			// {"report":{"actions":[{"Method","Action","Package"}]}}.
			postParams.put("report", jObj.toString());
			
			
			InputStream is = WebUtils.getPOSTStream(report_link, USER_AGENT, postParams);
			
			if (is != null) {
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
	 
				String line = null;
	            
				try {
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
				} finally {
					is.close();
				}
	            
				JSONObject jObjR = new JSONObject(sb.toString());
	            
				// A null stream, a missing result key or a result other than 1 leaves the stored
				// reports in place.
				if(jObjR.has("result")) {
	            				
					int res = jObjR.getInt("result");
		            
					if(res == 1) {
						A4UDatabase.clearReports(mContext);
					}
				}
			}
		}
		catch(JSONException jse) {
			jse.printStackTrace();
		}
		catch(IOException ie) {
			ie.printStackTrace();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
