package com.lemon.freecall.king;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The Android host's part, done as a device does it before an app starts: the installed package
 * carries its signing certificate. Then Main is launched as the launcher would.
 */
public class Host
{
	public static Main launch()
	{
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
				new Signature[] {new Signature("3082010a0282010100c0ffee")};
		return Robolectric.buildActivity(Main.class).setup().get();
	}
}
