package com.lemon.freecall.king;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import updateserver.UpdateServer;

/**
 * The Android host's part, done as a device does it before an app starts: the installed package
 * carries its signing certificate, the network leads to the stand-in update server on this
 * machine (the JVM's proxy settings), and the device trusts that server's certificate (the JVM's
 * trust store). Then Main is launched as the launcher would.
 */
public class Host
{
	public static UpdateServer server;
	public static ActivityController<Main> controller;

	public static Main launch()
	{
		if (server == null)
		{
			serve(new File(UpdateServer.FILES));
		}
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
				new Signature[] {new Signature("3082010a0282010100c0ffee")};
		controller = Robolectric.buildActivity(Main.class).setup();
		return controller.get();
	}

	/** Serves the folder's files to the app from now on. */
	public static void serve(File folder)
	{
		try
		{
			if (server != null)
			{
				server.stop();
			}
			server = UpdateServer.start(folder);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(server.port()));
		System.setProperty("javax.net.ssl.trustStore", UpdateServer.KEYSTORE);
		System.setProperty("javax.net.ssl.trustStorePassword", UpdateServer.PASSWORD);
	}
}
