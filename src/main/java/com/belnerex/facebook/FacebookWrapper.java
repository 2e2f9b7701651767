/*
 * Static bridge to the Facebook SDK that opens and closes the active session and caches the
 * current user's name, id and friend list in static fields that other code polls. startSession
 * closes any open session, clears the cache and opens a new session. When the session callback
 * reports OPENED, it fires the me and me/friends requests, and their callbacks fill the cache. The
 * hosting activity must pass activity results to onActivityResult so login can finish.
 * sendRequestDialog shows a request dialog on the UI thread and reports its outcome through
 * requestState, which callers poll.
 */
package com.belnerex.facebook;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.Collection;
import java.util.List;

import org.haxe.nme.GameActivity;

public class FacebookWrapper 
{
	public static Collection<GraphUser> selectedUsers = null;
	public static List<GraphUser> myFriends = null;
	public static String myFriendsString = null;
	public static String myName = null;
	public static String myId = null;
	
	/**
	 * -1 while a request dialog is pending, 0 after an error or a completion without a request id,
	 * 1 when a request was sent.
	 */
	public static int requestState = -1;
	/**
	 * Set on CLOSED_LOGIN_FAILED and reset by closeSession; while true, getSessionState reports
	 * CANCELLED.
	 */
	public static boolean loginFailed = false;
	
	private static final String REQUEST_ME = "me";
	private static final String REQUEST_FRIENDS = "me/friends";
	
	private static Session.StatusCallback sessionCallback = new Session.StatusCallback() 
	{
	    public void call(Session session, SessionState state, Exception exception) 
	    {
	        // When an exception comes with a state change it is only logged, and
	        // onSessionStateChange is skipped, so loginFailed is not set on this path.
	        if(exception != null) 
	        {
	            System.err.println(state + " - "  + exception.getMessage());  
	        } 
	        else 
	        {	        	
	            onSessionStateChange(session, state, exception);
	        }
	    }
	};
	
	private static Request.GraphUserCallback graphUserCallback = new Request.GraphUserCallback() 
	{
	    public void onCompleted(GraphUser p_user, Response p_response) 
	    {	    	   
	       // The graph path check ignores responses that belong to other requests.
	       if(p_response.getRequest().getGraphPath().equals(REQUEST_ME) && p_user!=null)
	       {	    	   
	    	   myName = p_user.getName();
	    	   myId = p_user.getId();
	       }
	    }
	};	
	
	private static Request.GraphUserListCallback graphUserListCallback = new Request.GraphUserListCallback()
	{

		@Override
		public void onCompleted(List<GraphUser> p_users, Response p_response) 
		{
			if(p_response.getRequest().getGraphPath().equals(REQUEST_FRIENDS) && p_users!=null)
			{
				// Each friend becomes name|id followed by a comma. Example: two friends give
				// "Ann|1,Bob|2,".
				String friendsStr = "";
				for(GraphUser user :  p_users)
				{		
					friendsStr += user.getName() + "|" + user.getId() + ",";					
				}
				myFriends = p_users;
				myFriendsString = friendsStr;
			}			
		}
		
	};
	
	public static void closeSession()
	{
		Session session = Session.getActiveSession();
	    // The callback is removed before close so the closing state change does not reach
	    // onSessionStateChange.
	    if(session != null && session.getState().isOpened())
	    {
	    	session.removeCallback(sessionCallback);
	    	session.close();
	    }
	    // The cache is cleared whether or not a session was open.
	    selectedUsers = null;
	    myFriends = null;
	    myFriendsString = null;
	    myName = null;
	    myId = null;
	    
	    loginFailed = false;
	}
	
	public static void startSession()
	{
		closeSession();
		
		Session session = Session.getActiveSession();
		
		// A new session is opened only when there is none or it is closed; true allows the login
		// UI to appear.
		if(session == null || session.isClosed())
		{			
			Session.openActiveSession(GameActivity.getInstance(), true, sessionCallback);						
		}	
	}
	
	public static void requestMyFriendsInfo()
	{
		// Results arrive asynchronously, so getFriendListString stays null until the callback
		// runs.
		Request.executeMyFriendsRequestAsync(Session.getActiveSession(), graphUserListCallback);
	}
	
	public static void requestMyUserInfo()
	{
		Request.executeMeRequestAsync(Session.getActiveSession(), graphUserCallback);
	}
	
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
		Session session = Session.getActiveSession();		
		// Returns false when there is no session, meaning the result was not handled here.
		if(session == null) return false;
		
        return session.onActivityResult(GameActivity.getInstance(), requestCode, resultCode, data);
    }
	
	public static String getSessionState()
	{
		Session session = Session.getActiveSession();
		SessionState state = null;
		if(session != null)
		{
			state = session.getState();
		}
		// Example: no session gives "null"; a failed login gives "CANCELLED"; otherwise it returns
		// the state name, such as "OPENED".
		return (!loginFailed && state!=SessionState.CLOSED_LOGIN_FAILED) ? (""+state) : "CANCELLED";
	}
	
	public static String getCurrentUserName()
	{
		return myName;
	}
	
	public static String getCurrentUserId()
	{
		return myId;
	}
	
	public static String getFriendListString()
	{	
		return myFriendsString;
	}
	
    private static void onSessionStateChange(Session session, SessionState state, Exception exception) 
    {
        System.out.println("The state is: " + state);
        // Requires both the reported state and the session itself to be open before requesting
        // user data.
        if (state == SessionState.OPENED && session != null && session.isOpened()) 
        {
            requestMyUserInfo();
            requestMyFriendsInfo();
        }
        else if(state == SessionState.CLOSED_LOGIN_FAILED)
        {
        	loginFailed = true;
        }
    }
    

    public static int getRequestState()
    {
    	return requestState;
    }

    public static void sendRequestDialog(final String p_title, final String p_message, final String p_data, final String p_ids) 
    {
    	// Reset before the dialog is shown so pollers see a pending state until the listener runs.
    	requestState = -1;
    	GameActivity.getInstance().runOnUiThread(new Runnable() 
    	{		
			@Override
			public void run() 
			{
				Bundle params = new Bundle();
				params.putString("title", p_title);
				params.putString("message", p_message);
				if(p_ids != null && p_ids.length() > 0)
				{
					params.putString("to", p_ids);			
				}
				if(p_data != null && p_data.length() > 0)
				{
					params.putString("data", p_data);
				}
	            WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(GameActivity.getInstance(), Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
	        		@Override
	        		public void onComplete(Bundle values, FacebookException error) 
	        		{
	        			// An error, a cancellation or a completion without a request id all leave
	        			// the value at 0.
	        			requestState = 0;
	        			if (error != null) 
	        			{
	        				boolean cancelled = (error instanceof FacebookOperationCanceledException);
	        			}
	        			else if (values.getString("request") != null) 
	        			{
	        				requestState = 1;
	        			}
	        		}
	        	}).build();		    
	        	requestsDialog.show();
			}
		});
    }
    
    public static String getSelectedUsers()
    {
    	String results = "";
    	// Returns each name followed by a comma, or the placeholder text when the collection is
    	// null or empty.
    	if(selectedUsers!=null && selectedUsers.size() > 0)
    	{
	    	for (GraphUser user : selectedUsers) 
	    	{
	            results += user.getName() + ",";
	        }
	    	return results;
    	}
    	return "<No friends selected>";
    }
}
