/*
 * Shows one video playlist chosen by the "type" extra, an index from 0 to 3 that picks both the
 * heading and the playlist id. A background task fetches the playlist's JSON feed, and
 * onPostExecute turns each item into a string map for a SimpleAdapter. Tapping a row opens that
 * item's mobile player URL with ACTION_VIEW. Shared state is typeList, read by the task, and
 * listVDO, built by the task and read by the click listener. pgDialog is shown before the fetch
 * and dismissed when it finishes or is cancelled.
 */
package cyvatro.app.dwyoutube;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityYoutube extends ActionBarActivity {

	/**
	 * Created in onPreExecute and dismissed in onPostExecute or onCancelled.
	 */
	private ProgressDialog pgDialog;
	/**
	 * Valid values are 0 to 3, because the same index is used into strTitle and arrPlayList;
	 * anything else throws ArrayIndexOutOfBoundsException.
	 */
	private Integer typeList;
	private ListView lv1;
	/**
	 * Stays null until onPostExecute runs; row position equals list index, so the click listener
	 * can look rows up by position.
	 */
	private ArrayList<HashMap<String,String>> listVDO;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		        	    
	    setContentView(R.layout.activity_youtube);
	    
	   	Intent it = getIntent();	  
	   	// A missing or non-numeric extra makes parseInt throw, and the activity fails on start;
	   	// for example "2" gives 2, the title "Clip on Demand" and the third playlist id.
	   	typeList = Integer.parseInt(it.getStringExtra("type"));
	    Log.i("Type List",typeList+"");
	   	String[] strTitle = {"Dreamweaver Database","PHP Web Programming","Clip on Demand","Other Clip"};
	   	TextView t = (TextView)findViewById(R.id.txtYoutubeTitle);
	   	t.setText(strTitle[typeList]);
	   	
	    lv1 = (ListView)findViewById(R.id.listYoutube);
        YoutubeProcessing callUTube = new YoutubeProcessing();
        // execute returns at once; the list is filled later on the UI thread by onPostExecute.
        callUTube.execute(ActivityYoutube.this);
                         
        // Rows only exist once onPostExecute has set the adapter, and it assigns listVDO before
        // that, so any click finds the list filled.
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            	String strURL = listVDO.get(position).get("urlClip");               	            
            	
            	Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
            	startActivity(it);
            	
            }
        });    
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_youtube, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menuBack) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Inner class, so it reads typeList and writes pgDialog, listVDO and lv1 of the enclosing
	 * activity.
	 */
	class YoutubeProcessing extends AsyncTask<Context, Integer, String>{

			protected String dataYoutube;
	   
		    protected void onPreExecute(){
		    	super.onPreExecute();		    	
		    	pgDialog = new ProgressDialog(ActivityYoutube.this);
		    	pgDialog.setMessage("กำลังโหลดข้อมูล..กรุณารอสักครู่..");
		    	pgDialog.setIndeterminate(false);
		    	// A cancelable dialog can be dismissed with Back while the task keeps running.
		    	pgDialog.setCancelable(true);
		    	pgDialog.show();            	
		    }
		    
		    @Override
		    protected String doInBackground(Context...params) {
		    	// Order must match strTitle in onCreate, since both are indexed by typeList.
		    	String[] arrPlayList = {
		    		"PLa_tCnxsTD5I_7YJdpVk5P1a8ET594PUa",
		    		"PLa_tCnxsTD5JGyziMOsWwF_A5zOYAiP-6",
		    		"PLa_tCnxsTD5KGjSyQdMeMVNLHq1UKRDdF",
		    		"PLa_tCnxsTD5L9EByPhs4r6QlrDLn7FJxc"
		    	};
		        
		    	//URL
		    	String url = "https://gdata.youtube.com/feeds/api/playlists/"+arrPlayList[typeList]+"?v=2&alt=jsonc";				
		        // On any network failure this is the string "false", which fails JSON parsing and
		        // leads to the error toast.
		        dataYoutube = callYoutube(url);
		        
		        return dataYoutube;
		    }
		    
		    protected void onProgressUpdate(Integer...values){
		    	super.onProgressUpdate(values);
		    }
		    
		    protected void onPostExecute(String result){
		    	super.onPostExecute(result);
		    	
		    	listVDO = new ArrayList<HashMap<String,String>>();
		    	// Paired by index with arrToId, e.g. "duration" goes to durationClip; "imgURL" and
		    	// "urlClip" are kept in each map but bound to no view.
		    	String[] arrFrom = {"img","title","duration","vCount"};
		    	int[] arrToId = {R.id.imgView,R.id.titleClip,R.id.durationClip,R.id.txtVCount};	    	
				SimpleAdapter mapAdapter;	
				try{
					// Expects {"data":{"items":[{"video":{...}}]}}; any missing key or wrong type
					// throws JSONException and ends the loop.
					JSONObject jsObj = new JSONObject(dataYoutube).getJSONObject("data");
					JSONArray arrItem = jsObj.getJSONArray("items");	
					
					int[] arrImg = {R.drawable.list_1,R.drawable.list_2,R.drawable.list_3};
					Random random = new Random();
					
			    	for(int i=0;i<arrItem.length();i++){  
			    	
			    		HashMap<String,String> listMAP = new HashMap<String,String>();
			    		
			    		// Picks 0, 1 or 2, so each row gets one of three local drawables; the
			    		// fetched thumbnail URL is stored but not displayed.
			    		int imgIndex = random.nextInt(3);
			      		JSONObject objVDO = arrItem.getJSONObject(i).getJSONObject("video");
			      		
			      		String imgURL = objVDO.getJSONObject("thumbnail").getString("sqDefault");			      		
			    		String title = objVDO.getString("title");
			    		String urlClip = objVDO.getJSONObject("player").getString("mobile");
			    		String vCount = objVDO.getString("viewCount");
			    		// Shown as whole minutes by integer division: 125 gives 2, and anything
			    		// under 60 gives 0.
			    		Integer duration = objVDO.getInt("duration"); 
			    		
			    		listMAP.put("imgURL", imgURL);
			    		listMAP.put("title", title);
			    		listMAP.put("urlClip", urlClip);
			    		listMAP.put("vCount", "ผู้ชม : "+vCount+", ");
			    		listMAP.put("duration", "ความยาว : "+(duration/60)+" นาที");
			    		// The drawable id is stored as text; SimpleAdapter parses it back to a
			    		// resource id when binding an ImageView.
			    		listMAP.put("img", Integer.toString(arrImg[imgIndex]));
			    		
			    		listVDO.add(listMAP);
					}
			    	
			    	mapAdapter = new SimpleAdapter(ActivityYoutube.this,
			    			listVDO,
			    			R.layout.view_list_youtube,
			    			arrFrom,
			    			arrToId);
			    	lv1.setAdapter(mapAdapter);
			    	     
				}catch(JSONException err){
					// Maps added before the failure stay in listVDO, but the adapter is never set,
					// so the list stays empty.
					err.printStackTrace();
					Toast.makeText(ActivityYoutube.this, "Youtube Error !!", Toast.LENGTH_SHORT).show();
				}						
		    	// Runs after both success and parse failure.
		    	pgDialog.dismiss();		    	
		    }
		    
		    protected void onCancelled(){
		    	super.onCancelled();
		    	pgDialog.dismiss();
		    }

		    /**
		     * Returns the response body, or "false" if any exception occurs while connecting or
		     * reading.
		     */
		    private String callYoutube(String utubeURL){
		    	String data = "false";
		    	InputStream in;
		    	try{		    		
		    		// Applies only to the calling thread, here the background thread.
		    		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    		StrictMode.setThreadPolicy(policy);
		    		
		    		URL url = new URL(utubeURL);
		    		// Default request method is GET.
		    		HttpURLConnection con = (HttpURLConnection)url.openConnection();
		    		in = con.getInputStream();
		    		data = readStream(in);
		    	}catch(Exception err){
		    		err.printStackTrace();
		    	}
		    	return data;
		    }
		    
		    /**
		     * Joins lines with no separator, since readLine drops line breaks; JSON still parses.
		     * Returns "" on IOException. Closing the reader also closes the stream passed in.
		     */
		    private String readStream(InputStream in){
				
				String strResult="";
				BufferedReader buffreader = null;
				try{
					buffreader = new BufferedReader(new InputStreamReader(in));
					String strLine = null;
					while((strLine = buffreader.readLine()) != null){
						strResult += strLine;
					}
					return strResult;
				}catch(IOException err){
					err.printStackTrace();
				}finally{
					if (buffreader != null){
						try{
							buffreader.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				}
				return "";
		    }		    
	}
}
