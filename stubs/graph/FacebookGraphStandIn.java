// Stand-in for Facebook's Graph API, which can't be reached here: it answers the SDK's own HttpURLConnection
// calls to https URLs in this JVM, GET me (id, name) and GET me/friends (a data list of id and name) as JSON,
// for the user and friends it is given; any other path gets a Graph error.
package graph;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLStreamHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookGraphStandIn extends URLStreamHandler
{
	private static JSONObject me;
	private static JSONObject myFriends;

	/** Registers the stand-in for https once per JVM and serves the user and friends: id, name, then id, name of each friend. */
	public static synchronized void serve(String id, String name, String... friendIdsAndNames) throws JSONException
	{
		if (me == null) URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new FacebookGraphStandIn() : null);
		me = new JSONObject().put("id", id).put("name", name);
		JSONArray friends = new JSONArray();
		for (int i = 0; i + 1 < friendIdsAndNames.length; i += 2)
		{
			friends.put(new JSONObject().put("id", friendIdsAndNames[i]).put("name", friendIdsAndNames[i + 1]));
		}
		myFriends = new JSONObject().put("data", friends);
	}

	@Override
	protected HttpURLConnection openConnection(URL url)
	{
		return new HttpURLConnection(url)
		{
			private final String path = url.getPath().replaceFirst("^/v[0-9.]+/", "");
			private final JSONObject answer = path.equals("me") ? me : path.equals("me/friends") ? myFriends : null;

			@Override
			public int getResponseCode()
			{
				return answer != null ? HTTP_OK : HTTP_NOT_FOUND;
			}

			@Override
			public InputStream getInputStream()
			{
				String body = answer != null ? answer.toString()
					: "{\"error\":{\"message\":\"Unknown path: " + path + "\",\"type\":\"GraphMethodException\",\"code\":100}}";
				return new ByteArrayInputStream(body.getBytes());
			}

			@Override
			public InputStream getErrorStream()
			{
				return getInputStream();
			}

			@Override
			public void connect()
			{
				connected = true;
			}

			@Override
			public void disconnect()
			{
			}

			@Override
			public boolean usingProxy()
			{
				return false;
			}
		};
	}
}
