/*
 * Part of the stand-in for the Zeemote controller library: keeps each controller's last connection
 * URI in the app's SharedPreferences.
 */
package com.zeemote.zc;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

public class AndroidApplicationStorage implements IStorage {
	private final SharedPreferences preferences;

	private AndroidApplicationStorage(Context context) {
		preferences = context.getSharedPreferences("zeemote", Context.MODE_PRIVATE);
	}

	public static IStorage getStorage(Context context) {
		return new AndroidApplicationStorage(context);
	}

	@Override
	public IStreamConnector getLastStreamConnector(int controllerId) {
		final String uri = preferences.getString("connector" + controllerId, null);
		return uri == null ? null : () -> uri;
	}

	@Override
	public void setLastStreamConnector(int controllerId, IStreamConnector connector) {
		String uri = null;
		try {
			uri = connector == null ? null : connector.getUri();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null value removes the key.
		preferences.edit().putString("connector" + controllerId, uri).apply();
	}
}
