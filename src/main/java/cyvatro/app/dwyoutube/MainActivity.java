/*
 * The home screen: if no network is active it shows an alert and a static layout; otherwise it
 * builds four action-bar tabs. Each tab's listener replaces the whole content view by tab
 * position, wiring playlist buttons, a WebView or static pages. onStart runs CyvaTroProcessing,
 * which fetches a JSON message in the background and writes it into txtPromote if that view is on
 * screen. The exit menu item asks for confirmation through createAlert.
 */
package cyvatro.app.dwyoutube;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements ActionBar.TabListener{
	
	private ActionBar actionBar;
	boolean bool;
	SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Array order fixes each tab's position, which onTabSelected uses to choose content;
     * reordering entries changes what each tab shows.
     */
    private String[] tabs = {"HOME", //ID:0
    						 "Clip on Demand", //ID:1,
    						 "Facebook", //ID:2,
    						 "About App"}; //ID:3
    
    @SuppressWarnings("deprecation")
    
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                            
                super.onCreate(savedInstanceState);                          
                // Set before any content view, so every layout below is shown fullscreen.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);                            
                            
                // Offline: the alert has only an OK button with okFinish false, so OK just closes
                // it, leaving alert_connection on screen with no tabs; onStart still starts the
                // news fetch.
                if(!uOnline()){
                	createAlert("กรุณาเปิดการใช้งาน Internet ก่อนการใช้งาน Application นี้ !!",false,false);
                	setContentView(R.layout.alert_connection);
                }else{
                                	
                	actionBar = getSupportActionBar();
                	actionBar.setHomeButtonEnabled(true);
                	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);  
                	
                	
                	// The first tab added to an empty bar becomes selected, which fires
                	// onTabSelected for position 0 and shows activity_main.
                	for(String tab_name : tabs){
                		actionBar.addTab(actionBar.newTab()
	                			.setText(tab_name)
	                			.setTabListener(
	                		                new ActionBar.TabListener(){
	                		                    
	                		                   @Override
	                		                    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft){ }
	                		                    
	                		                   @Override
	                		                    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft){	         
	                		                							                		                    	
	                		                    	// Positions follow the order of tabs.
	                		                    	if(tab.getPosition() == 0){		                		                    	
	                		                    		// Each selection replaces the whole content view, so
	                		                    		// the button listeners are attached again every time
	                		                    		// this tab is chosen.
	                		                    		setContentView(R.layout.activity_main);
	                		                    		TextView myText = (TextView)findViewById(R.id.txtPromote);
	                		                    		// The selected state is what lets a TextView marquee
	                		                    		// scroll, if the layout sets marquee ellipsizing.
	                		                    		myText.setSelected(true);
	                		                			ImageButton btndw = (ImageButton)findViewById(R.id.btnDW);
	                		                			ImageButton btnphp = (ImageButton)findViewById(R.id.btnPHP);
	                		                			ImageButton btndemand = (ImageButton)findViewById(R.id.btnOnDemand);
	                		                			ImageButton btnother = (ImageButton)findViewById(R.id.btnOther);
	                		                
	                		                			// Each string is parsed by ActivityYoutube into the
	                		                			// index that picks its heading and playlist: "0" for
	                		                			// the first, through "3".
	                		                			btndw.setOnClickListener(new ListClick("0"));
	                		                			btnphp.setOnClickListener(new ListClick("1"));
	                		                			btndemand.setOnClickListener(new ListClick("2"));
	                		                			btnother.setOnClickListener(new ListClick("3"));	                		                			
	                		                			
	                		                    	}else if(tab.getPosition() == 1){
	                		                
	                		                    		setContentView(R.layout.content_ondemand);

	                		                    	}else if(tab.getPosition() == 2){
	                						        				                						        						            					            				            					            				            	
	                		                    		setContentView(R.layout.content_facebook);
	                						            	WebView webView = (WebView)findViewById(R.id.webFB);
	                						            	webView.getSettings().setJavaScriptEnabled(true); 		          						            	  
	                						            	// Links tapped in the page load in this same
	                						            	// WebView.
	                						            	webView.setWebViewClient(new MyWebViewClient());            
	                						            	webView.getSettings().setJavaScriptEnabled(true); 
	                						        		webView.loadUrl("https://www.facebook.com/examplepage"); 
	                		                    		
	                		                    	} else if(tab.getPosition() == 3){
	                		                    	
	                		                    		setContentView(R.layout.content_about);
	                		                    	}
	                		                    }
	                		               
	                		               	@Override 
	                						public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft){ }
	                						}));                		                					                		
                	} 
 
	        	} 
	    }
	    
		@Override
		public void onStart(){
			super.onStart();

			// onStart runs on every return to this screen, e.g. after closing the playlist screen,
			// so the fetch and its progress dialog repeat each time.
			String url = "http://www.samplesite.example/news-for-android-app.php";
			//get News display
			CyvaTroProcessing callNews = new CyvaTroProcessing(url);
	        // A new task is built each time because an AsyncTask instance can be executed only
	        // once.
	        callNews.execute(MainActivity.this);
		}
		
		public void onTabReselected(android.app.ActionBar.Tab tab,
				FragmentTransaction ft) {
			
		}
	
		@Override
		public boolean onCreateOptionsMenu(Menu menu){
		      
		    getMenuInflater().inflate(R.menu.action_bar,menu);
		    return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item){
			// Two buttons with okFinish true: the positive one finishes this activity; the
			// negative one calls blankFunc, which does nothing, and the dialog closes.
			if(item.getItemId() == R.id.exitOption){
				createAlert("คุณต้องการปิด SampleSite.example on Youtube ?",true,true);
			}
			// Called even after the exit item is handled, so the result comes from the superclass.
			return super.onOptionsItemSelected(item);
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
		{
			
		}
		
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
		{
			
		}
		
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
		{
			
		}
		
		//Fragment object
		public static class PlaceholderFragment extends Fragment{

			private static final String ARG_SECTION_NUMBER = "section_number";
			
			/**
			 * Stores a 1-based section number: getItem(0) creates a fragment with section_number
			 * 1.
			 */
			public static PlaceholderFragment newInstance(int sectionNumber){
				PlaceholderFragment fragment = new PlaceholderFragment();
				Bundle args = new Bundle();
				args.putInt(ARG_SECTION_NUMBER, sectionNumber);
				fragment.setArguments(args);
				return fragment;
			}
		} 
		
		public class SectionsPagerAdapter extends FragmentPagerAdapter{
			
			public SectionsPagerAdapter(FragmentManager fm){
				super(fm);
			}

			@Override
			public Fragment getItem(int position) {
				return PlaceholderFragment.newInstance(position+1);
			}
			
			@Override
			public int getCount() {
				// Number of total pages
				return 3;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				Locale l = Locale.getDefault();  
				// Positions 0 to 2 map to three title strings in the default locale's upper case;
				// any other position returns null.
				switch(position){
					case 0:
						return getString(R.string.title_section1).toUpperCase(l);
					case 1:
						return getString(R.string.title_section2).toUpperCase(l);
					case 2:
						return getString(R.string.title_section3).toUpperCase(l);
				}
				return null;
			}
		}
		
	    /**
	     * True only when an active network exists and is connected or connecting; no active
	     * network returns false.
	     */
	    protected boolean uOnline(){
	    	ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    	if(netInfo != null && netInfo.isConnectedOrConnecting()){
	    		return true;
	    	}	    	
	    	return false;
	    }
	    
	    /**
	     * btn adds the negative button, and okFinish decides whether the positive button finishes
	     * the activity; okFinish is final because the anonymous listener captures it.
	     */
	    protected final void createAlert(String message,boolean btn,final boolean okFinish){
	    	AlertDialog.Builder alert = new AlertDialog.Builder(this);	    	
	    	alert.setMessage(message);
	    	alert.setTitle("SampleSite.example Alert");
	    	alert.setPositiveButton("ตกลง",new DialogInterface.OnClickListener(){
	    			
	    			@Override
	    			public void onClick(DialogInterface dialog,int which){
	    				closeApp(okFinish);
	    			}
	    	});
	    	if(btn){
	    		alert.setNegativeButton("ไม่ตกลง",new DialogInterface.OnClickListener(){
	    			
	    			@Override
	    			public void onClick(DialogInterface dialog,int which){
	    				blankFunc();
	    			}
	    		});    		
	    	}	    	
	    	alert.show();	    	
	    }	
	    
	    private void closeApp(boolean ok){
	    	if(ok){
	    		finish();
	    	}
	    }
	    private void blankFunc(){}
	    
	    /**
	     * Shared by every CyvaTroProcessing run; each onPreExecute replaces it with a new dialog.
	     */
	    protected ProgressDialog pgDialog;
	    class CyvaTroProcessing extends AsyncTask<Context, Integer, String>{

	    	protected String url;
	    	protected String data;
	    	
	    	public CyvaTroProcessing(String u){
	    		this.url = u;
	    	}
	    	
	    	
		    
		    protected void onPreExecute(){
		    	super.onPreExecute();
		    	
		    	pgDialog = new ProgressDialog(MainActivity.this);
		    	pgDialog.setIndeterminate(false);
		    	pgDialog.setMessage("Loading......");
		    	pgDialog.setTitle("SampleSite.example Android Application");
		    	pgDialog.setCancelable(true);
		    	pgDialog.show();            	
		    }		    

		    protected String doInBackground(Context...params) {		        
		    	// Stored in the field, which onPostExecute parses instead of its result argument;
		    	// both hold the same value.
		    	data = callCyvaTro(url);
		    	return data;
		    }
		    
		    protected void onProgressUpdate(Integer...values){
		    	super.onProgressUpdate(values);
		    }
		    
		    /**
		     * The reply must be a JSON object with a "msg" string. On "false", "" or a missing
		     * key, the catch leaves the text as it was. txtPromote is looked up in whichever
		     * layout is current when the reply arrives, and is left alone when that layout lacks it.
		     */
		    protected void onPostExecute(String result){
		    	super.onPostExecute(result);
		    	
				try{
					JSONObject json = new JSONObject(data);
					TextView t = (TextView)findViewById(R.id.txtPromote);
					if(t != null){
						t.setText (json.getString("msg"));
						t.setSelected(true);
					}
			    } catch (JSONException e) {
			        e.printStackTrace();
			    }						 		    	
		    	// Runs whether parsing succeeded or not.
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
		    private String callCyvaTro(String newsURL){
		    	String data = "false";
		    	InputStream in;
		    	try{		    		
		    		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    		StrictMode.setThreadPolicy(policy);
		    		
		    		URL url = new URL(newsURL);
		    		HttpURLConnection con = (HttpURLConnection)url.openConnection();
		    		in = con.getInputStream();
		    		data = readStream(in);
		    	}catch(Exception err){
		    		err.printStackTrace();
		    	}
		    	return data;
		    }
		    
		    /**
		     * Joins lines with no separator and returns "" on IOException; closing the reader also
		     * closes the stream passed in.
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
