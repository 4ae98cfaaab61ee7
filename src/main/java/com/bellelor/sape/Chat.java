/*
 * Shows a grid of emoji categories loaded from the server and, depending on the shared SAPE mode,
 * either opens a category or sends its message. onCreate registers the tap handler, then requests
 * emoji.php and fills listary from the response's "emoji" array before binding it to the grid
 * through CatAdapter. In mode "I", a tap on an entry whose subcat is "N" starts Happy with that
 * entry's name and image; in any other mode it calls sendMessage. sendMessage sends the message
 * with ids, date, time and location, and on success plays the notification sound and shows a
 * toast.
 */
package com.bellelor.sape;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class Chat extends Activity{
	GridView gridView;
	/**
	 * Backs the grid adapter. Taps index it by position, so its order must match what the adapter
	 * shows.
	 */
	ArrayList<ModelCat> listary = new ArrayList<ModelCat>();
	CatAdapter adapter;
	/**
	 * Set by sendMessage just before the request URL is built.
	 */
	String formattedDate,localTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subcat);
		gridView=(GridView)findViewById(R.id.gridview);
		

		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// In mode "I" a tap opens the category; otherwise it sends the category's message
				if(SAPE.mode.matches("I"))
				{
					// Only acts when the list holds entries.
					if(!listary.isEmpty()&listary.size()>=1)
					{
						if(listary.get(position).subcat.equals("N"))
						{
							Intent intent=new Intent(Chat.this, Happy.class);
							String name=listary.get(position).catname;
							String url=listary.get(position).imgcat;
							intent.putExtra("category",name);
							intent.putExtra("image",url);
							startActivity(intent);	
							
						}
						else
						{
				
				  		  // Entries whose subcat is not "N" reopen this screen, passing catid as
				  		  // the "id" extra.
				  		  Intent i1=new Intent(  Chat.this,Chat.class);
				  		 i1.putExtra("id",listary.get(position).catid);
				  		startActivity(i1);
				
							
						}
					
					}
				}
				else
				{
					if(!listary.isEmpty()&listary.size()>=1)
					{
						if(listary.get(position).subcat.equals("N"))
						{							
							sendMessage(listary.get(position).message,listary.get(position).catid);
						}
						else
						{
				
				  		  Intent i1=new Intent(  Chat.this,Chat.class);
				  		 i1.putExtra("id",listary.get(position).catid);
				  		startActivity(i1);
				
							
						}
					
					}
				}
				
			}
		});
		
		
			// The tap handler reads this field on each tap, so it uses the list filled below
			// rather than the one created at declaration.
			listary=new ArrayList<ModelCat>();
			
			FetchData downloadata = new FetchData(Chat.this);
			
			downloadata.response = new FetchListener()
			{

				@Override
				public void fetchFinish(String str) 
				{
					
					try
					{
							  // A missing "status" or "emoji" key or malformed JSON ends in the
							  // catch, which shows the same toast as a non-"S" status.
							  JSONObject jobj = new JSONObject(str);
							              
			            	  String status=jobj.getString("status");
			            	  
							 if(status.equals("S"))
							{
								  
								JSONArray catarry = jobj.getJSONArray("emoji");
                           
								for (int i= 0; i < catarry.length(); i++) 
								{
									ModelCat mc= new ModelCat();
									JSONObject el = catarry.getJSONObject(i);
									mc.setCatid(el.getString("catId"));
									mc.setCatname(el.getString("categoryName"));	
									mc.setMessage(el.getString("catMessage"));
									mc.setImgcat(el.getString("catImg"));
									// Every fetched entry gets subcat "N", so a tap opens Happy in
									// mode "I" and sends the message in other modes.
									mc.setSubcat("N");
						       		listary.add(mc);
                           
								}
						      
                            	// The adapter is built after the loop so it wraps the complete
                            	// list.
                            	adapter=new CatAdapter(Chat.this,listary);
                            	gridView.setAdapter(adapter);
                            	adapter.notifyDataSetChanged();
								
							}
							else
							{
								
								Toast.makeText(Chat.this, "Something went wrong", Toast.LENGTH_LONG).show(); 
							}
					    }
					  catch(Exception e)
					  {
							  e.printStackTrace();
							  Toast.makeText(Chat.this, "Something went wrong", Toast.LENGTH_LONG).show();
					   }
			 	}
				
			};
			downloadata.execute(SAPE.api+"emoji.php");
}
	
	public void sendMessage(final String message,final String caID) 
	{
		 // Both formats read one Calendar instance so the date and time match; with the 24-hour
		 // HH:mm pattern, 9:05 pm becomes "21:05".
		 Calendar c = Calendar.getInstance();
		 System.out.println("Current time => " + c.getTime());

		 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		  formattedDate = df.format(c.getTime());
		

		 SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		  localTime = sdf.format(c.getTime());
		FetchData downloadata = new FetchData(Chat.this);
		
		downloadata.response = new FetchListener()
		{
			
			public void fetchFinish(String str) 
			{
				Log.d("deewa ",str);
				try
				{
				JSONObject	jobj = new JSONObject(str);
				String status=	jobj.getString("status");
				// Any status other than "S" gives no feedback to the user.
				if(status.equals("S"))
				{
					// A sound failure is caught on its own so the confirmation toast still
					// appears.
					try 
					{
						Uri notification = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						Ringtone r = RingtoneManager.getRingtone(
								getApplicationContext(), notification);
						r.play();
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
					LinearLayout l1 = new LinearLayout(Chat.this);
					l1.setBackgroundColor(Color.GREEN);
					
					l1.setPadding(20, 20, 20, 20);
					TextView tv1 = new TextView(Chat.this);
					tv1.setTextColor(Color.RED);
					tv1.setTextSize(15);
					tv1.setGravity(Gravity.CENTER_VERTICAL);
					tv1.setText("Message sent successfully");
					l1.addView(tv1);
					
					// The toast uses a custom view with green padding and red text, placed 150
					// pixels above the bottom edge.
					Toast toast = new Toast(Chat.this);
					toast.setView(l1);
			    	toast.setGravity(Gravity.BOTTOM, 0, 150);
					toast.show();

				}
	
				}
				catch (Exception e) 
				{
				e.printStackTrace();
				Toast.makeText(Chat.this, "Something went wrong", Toast.LENGTH_LONG).show();
				}
				}
		};
		
		try 
		{
		// Only the message is URL-encoded; the ids, date, time and coordinates are appended as
		// plain strings. If encoding throws, the catch below skips the request entirely.
		downloadata.execute(SAPE.api+"send_reciveMessage.php?adminID="+SAPE.admin_id+
				"&userID="+SAPE.user_id+"&message="+URLEncoder.encode(message, "UTF-8")+"&date="
	+formattedDate+"&time="+localTime+"&send=1&catID="+caID+"&lat="+SAPE.latvalue+"&long="+SAPE.longvalue);
		}
		catch(Exception e )
		{
			e.printStackTrace();
		}
	}
}
