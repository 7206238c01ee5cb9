/*
 * Runs a traceroute by spawning one ping process per TTL, one TTL at a time, and reports the hops
 * to the Unity Main Camera object as one underscore-joined string through SetTracertResult.
 * executeTraceroute resets the shared state and starts an ExecutePingAsyncTask. When a task
 * finishes, it either chains the next one with currentTtl raised by one or, once marked cancelled,
 * sends the accumulated result. All tasks of a run read and write the outer fields, so overlapping
 * runs on one instance would mix their state. Each ping also starts a TimeOutAsyncTask that posts
 * a 30-second callback able to cancel a task.
 */
package com.quadania.bob;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;

public class Tracert  
{
    private int hopCount; 
    private int currentTtl;
    private String host;
    private String result;
    private float replyTime;
    private String targetAddress;
    private Handler timeoutHandler;
    /**
     * Static, so each new timeout removes the one tracked before it, across every instance.
     */
    private static Runnable timeoutRunnable;

    public Tracert()
    {
    }
        
    private String parseHopAddress(String output) 
    {
    	if(output.contains("From")){
    		output = output.substring(output.indexOf("From")+5);
    		if(!output.contains("(")){
    			output = output.substring(0, (output.indexOf("\n")));    				
				
    			String split =" ";
				if(output.contains(":")){
					split=":";
				}
				
				output = output.substring(0, output.indexOf(split));
    		}
    		else{
    			output = output.substring(output.indexOf("(")+1, output.indexOf(")"));
    		}
    	}
    	
    	else {
			output = output.substring(output.indexOf("(")+1, output.indexOf(")"));
		}
    	
        return output;
    }
    
    private String parsePingAddress(String output)
    {
       String retOut = "";
       if(output.contains("PING"))
       {
    	   retOut = output.substring(output.indexOf("(")+1, output.indexOf(")"));
       }
       return retOut;
    }
    
    /**
     * For "time=12.3 ms" it returns "12.3", the text between time= and the next space.
     */
    private String parseReplyTime(String output) 
    {
        String retOut = "";
    	if(output.contains("time="))
    	{
    		retOut = output.substring(output.indexOf("time=")+5);
    		retOut = retOut.substring(0, retOut.indexOf(" "));
    	} 
    	
    	return retOut;
    }
    
    /**
     * Restarts at TTL 1 with an empty result; maxSpan is the last TTL tried.
     */
    public void executeTraceroute(String host,int maxSpan)
    {
		currentTtl =1;
		hopCount =0;
		this.host=host;
		this.result="";
		ExecutePingAsyncTask execPingAT = new ExecutePingAsyncTask(maxSpan);
		execPingAT.execute(new Void[0]);
    }
    
    public boolean hasConnectivity() 
    {
    	// 不检测网络状态，始终返回true
    	return true;
    }
    
    private class ExecutePingAsyncTask extends AsyncTask<Void, Void, String> 
    {      
    	private int  maxSpan;
    	private boolean cancelled;
    	
        public ExecutePingAsyncTask(int maxSpan) 
        {
        	this.maxSpan = maxSpan;
        }
        
        @SuppressLint("NewApi")
		private String runPing(String host) throws IOException 
        {
    		// Used only for logging; the process gets the argument array below, where "--" keeps a
    		// host starting with '-' from being read as an option.
    		String command = String.format("ping -c 1 -t %d ", currentTtl);
    		Log.d("Tracert", "tracert"+command + host);
    		long lStart = System.nanoTime();
    		replyTime = 0;
    		// Started before the process so that its timer also covers a ping that blocks.
    		TimeOutAsyncTask timeoutTimer = new TimeOutAsyncTask(this,currentTtl);
    		timeoutTimer.execute(new Void[0]);
    		
    		String[] commandArgs = { "ping", "-c", "1", "-t", String.valueOf(currentTtl), "--", host };
    		Process process = Runtime.getRuntime().exec(commandArgs);
    		BufferedReader inputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));          
            		
    		String line="";
    		String output="";
    		
    		// Reading runs until ping exits. replyTime keeps the milliseconds to the last
    		// From/from line, e.g. 12,500,000 ns gives 12.5, and stays 0 if no such line appears.
    		while ((line = inputReader.readLine()) != null) 
    		{
    			output += line + "\n";  
    			if(line.contains("From") || line.contains("from"))
				{
					long lEnd = System.nanoTime();
					replyTime = (float)(lEnd - lStart) / 1000000;
				}
    		}
    		
    		process.destroy();
    		
    		// Empty output throws so that doInBackground yields an empty hop string.
    		if (output.equals("")) 
            {
                throw new IllegalArgumentException();
            }
    		else if(currentTtl ==1 )
    		{
    			// Only TTL 1 records the target IP; later hops are compared with it to detect
    			// arrival.
    			targetAddress = parsePingAddress(output);
    		}
    	
    		return output;
        }

        @Override
        protected String doInBackground(Void... params) 
        {
        	try
        	{
        		String pingResult = runPing(host);      
            
        		String hop= parseHopAddress(pingResult);
        		String hopResult;
                
        		// 100% loss without "exceed" means no router answered at this TTL, reported as
        		// hop_*, where hop is the header's target address.
        		if(pingResult.contains("100%") && !pingResult.contains("exceed"))
        		{
        			hopResult = hop + "_*";
        		}
        		else
        		{		
        			// The last hop uses the ping's own time= value where it has one (a TTL-exceeded
        			// reply has none), while earlier hops use the measured wall time.
        			String timeRes =Float.toString(currentTtl==maxSpan && pingResult.contains("time=") ? Float.parseFloat(parseReplyTime(pingResult)) : replyTime);
        			hopResult = hop + "_"+timeRes;
        		}
                    
        		// A lookup failure throws here, so the whole hop becomes an empty string.
        		InetAddress inetAddress = InetAddress.getByName(hop);
				inetAddress.getHostName();
                inetAddress.getCanonicalHostName();
                 
                // Once cancelled, onPostExecute appends this hop's string and sends the result
                // instead of starting the next TTL.
                if(hop.equals(targetAddress)|| currentTtl==maxSpan)
        		{
                	setCancelled(true); //to the end
        		}
                 
                Log.d("Tracert", "Tracert doInBackground:"+hopResult);
                return hopResult;
            }
        	catch(Exception ex)
        	{
        		// When not cancelled, an empty string starts no further TTL, and this path sends
        		// no SetTracertResult.
        		return "";
        	}
        }
         
        @Override
        protected void onPostExecute(String resultStr) 
        {
        	 if(!cancelled)
        	 {
        		try
        		{
        			if(!"".equals(resultStr))
        			{
        				result += (resultStr+"_");
        				Log.d("Tracert", "Tracert Execute:"+resultStr);
        				if(currentTtl<maxSpan)
                    	{
        					currentTtl++;
        					ExecutePingAsyncTask pingTask = new ExecutePingAsyncTask(maxSpan);
        					pingTask.execute(new Void[0]);
                    	}
        				
        			}  
        			 
        			// Counts the tasks that reach this branch; the timeout runnable compares its
        			// TTL with this count.
        			hopCount++;
        		}
        		catch(Exception ex)
        		{
        		}          
        	 }
        	
        	else
        	{
        		if(!"".equals(resultStr))
        		{
        			// The final hop is still added before the whole string is sent.
        			result += (resultStr+"_");
        		}
        		Log.d("Tracert", "Tracert Finish:"+result);
                UnityPlayer.UnitySendMessage("Main Camera","SetTracertResult",result);
        	}
     
        	super.onPostExecute(resultStr);
        }

		public void setCancelled(boolean b) 
        {
			cancelled = b;
        }

    }
    
    /**
     * doInBackground does nothing; the work happens in onPostExecute, on the main thread, so the
     * Handler created there uses that thread's looper.
     */
    private class TimeOutAsyncTask extends AsyncTask<Void, Void, Void> 
    {
    	private ExecutePingAsyncTask pingTask;
    	private int pingTtl;
    	
    	public TimeOutAsyncTask(ExecutePingAsyncTask pingTask,int ttl)
		{
    		this.pingTask =pingTask;
    		this.pingTtl = ttl;
		}
    	
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			return null;
		}
		
		@Override
        protected void onPostExecute(Void result) 
        {			
			if(timeoutHandler==null)
			{
				timeoutHandler = new Handler();
			}
			
			if(timeoutRunnable!=null)
			{
				timeoutHandler.removeCallbacks(timeoutRunnable);
			}
			
			timeoutRunnable = new Runnable()
			{
				@Override
				public void run() 
				{
					// Runs after 30 s and marks and cancels the ping task only if hopCount equals
					// that task's TTL at that moment.
					if(pingTask!=null && pingTtl==hopCount )
					{
						pingTask.setCancelled(true);
						pingTask.cancel(true);
					}
				}
			};
			 
			timeoutHandler.postDelayed(timeoutRunnable, 30000);           
            super.onPostExecute(result);
        }
	}
}
