/*
 * Robolectric tests of FacebookWrapper's session, user, friend-list and request-dialog results,
 * driven through the Facebook SDK's LoginActivity and dialog WebViews. Graph requests are answered
 * by FacebookGraphStandIn with user 7 "Tess" and friends 1 "Ann" and 2 "Bob". The login helper
 * starts MainActivity and asks the wrapper for a session. It then builds the started
 * LoginActivity, feeds its page a redirect and returns its result to MainActivity. The play helper
 * feeds later redirects to whichever dialog was shown last.
 */
package com.belnerex.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belnerex.terribleteeth.MainActivity;
import com.belnerex.terribleteeth.MainActivityTest;
import com.facebook.LoginActivity;
import com.facebook.Session;

import graph.FacebookGraphStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookWrapperTest
{
	/**
	 * Login success redirect carrying an access token in the fragment, valid for 3600 seconds.
	 */
	private static final String SUCCESS = "fbconnect://success#access_token=token&expires_in=3600";

	@BeforeClass
	public static void serveGraph() throws Exception
	{
		// Arguments are the user's id and name, then id/name pairs, one pair per friend.
		FacebookGraphStandIn.serve("7", "Tess", "1", "Ann", "2", "Bob");
	}

	/** The SDK keeps its token cache across tests: each test logs in anew. */
	@Before
	public void forgetTheCachedToken()
	{
		if (Session.getActiveSession() != null) Session.getActiveSession().closeAndClearTokenInformation();
	}

	@AfterClass
	public static void removeUnpacked()
	{
		MainActivityTest.removeUnpacked();
	}

	@Test
	public void cancelledLoginGivesCancelled() throws Exception
	{
		login("fbconnect://cancel");
		assertEquals("CANCELLED", FacebookWrapper.getSessionState());
	}

	@Test
	public void loginOpensTheSessionAndFetchesUserAndFriends() throws Exception
	{
		login(SUCCESS);
		assertEquals("OPENED", FacebookWrapper.getSessionState());
		assertEquals("Tess", FacebookWrapper.getCurrentUserName());
		assertEquals("7", FacebookWrapper.getCurrentUserId());
		// Each friend appears as name|id followed by a comma, in the order the graph returned
		// them, so the list ends with a trailing comma.
		assertEquals("Ann|1,Bob|2,", FacebookWrapper.getFriendListString());
	}

	@Test
	public void requestDialogGivesTheRequestState() throws Exception
	{
		login(SUCCESS);
		FacebookWrapper.sendRequestDialog("Teeth", "Brush with me", "level=3", "1,2");
		// The request state is -1 while the dialog is open, 1 after a success redirect and 0 after
		// a cancel.
		assertEquals(-1, FacebookWrapper.getRequestState());
		String page = shadowOf(latestPage()).getLastLoadedUrl();
		// The dialog URL carries each argument percent-encoded: "level=3" becomes level%3D3 and
		// "1,2" becomes 1%2C2.
		assertTrue(page, page.contains("dialog/apprequests") && page.contains("message=Brush%20with%20me")
			&& page.contains("title=Teeth") && page.contains("data=level%3D3") && page.contains("to=1%2C2"));
		play("fbconnect://success?request=99&to%5B0%5D=1");
		assertEquals(1, FacebookWrapper.getRequestState());

		// A second dialog with null data and recipients still opens; cancelling it turns the state
		// to 0.
		FacebookWrapper.sendRequestDialog("Teeth", "Brush with me", null, null);
		play("fbconnect://cancel");
		assertEquals(0, FacebookWrapper.getRequestState());
	}

	@Test
	public void selectedUsersGivesTheirNames() throws Exception
	{
		login(SUCCESS);
		assertEquals("<No friends selected>", FacebookWrapper.getSelectedUsers());
		// selectedUsers is assigned directly; selecting every friend gives their names joined with
		// trailing commas.
		FacebookWrapper.selectedUsers = FacebookWrapper.myFriends;
		assertEquals("Ann,Bob,", FacebookWrapper.getSelectedUsers());
	}

	@Test
	public void closeSessionClosesAndClearsTheUserAndFriends() throws Exception
	{
		login(SUCCESS);
		FacebookWrapper.selectedUsers = FacebookWrapper.myFriends;
		FacebookWrapper.closeSession();
		assertEquals("CLOSED", FacebookWrapper.getSessionState());
		assertNull(FacebookWrapper.getCurrentUserName());
		assertNull(FacebookWrapper.getCurrentUserId());
		assertNull(FacebookWrapper.getFriendListString());
		assertEquals("<No friends selected>", FacebookWrapper.getSelectedUsers());
	}

	/** Starts a session, plays Facebook's login page with the given redirect and hands its result to MainActivity. */
	private static void login(String redirect) throws Exception
	{
		MainActivity activity = MainActivityTest.start();
		FacebookWrapper.startSession();
		// Robolectric records the activity started for result without launching it, so the test
		// builds LoginActivity itself from that intent.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent);
		// Makes LoginActivity report MainActivity's package as its caller, as if MainActivity had
		// started it for result.
		shadowOf(login.get()).setCallingPackage(activity.getPackageName());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		login.setup();
		play(redirect);
		// Delivers the LoginActivity's result code and intent to MainActivity as its activity
		// result.
		shadowOf(activity).receiveResult(intent, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
		// A cancelled login fetches nothing, so the wait ends at once; otherwise it waits for the
		// user id and friend list. The && binds tighter than ||, so both of those must be present.
		MainActivityTest.waitFor(() -> redirect.contains("cancel")
			|| FacebookWrapper.getFriendListString() != null && FacebookWrapper.getCurrentUserId() != null);
	}

	/** Plays the page of the Facebook dialog last shown: it redirects to the given URL. */
	private static void play(String url)
	{
		WebView page = latestPage();
		// Calling the page's WebViewClient with the redirect URL acts as if the page had navigated
		// there. Idling the main looper then runs the callbacks this posts.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebView latestPage()
	{
		// The decor view of the most recently shown dialog is searched for its WebView.
		return webViewIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static WebView webViewIn(View view)
	{
		if (view instanceof WebView) return (WebView) view;
		// Depth-first search in child order: it returns the first WebView found, or null when the
		// view is not a group or holds none.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}
}
