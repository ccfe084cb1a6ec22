package com.lemon.freecall.king;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app on this machine's Android host (see README): Main is launched with the network
 * led to the stand-in update server, the 2-second timer runs, and the screen is saved to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Main main = Host.launch();
		for (int i = 0; i < 100 && main.lemonManage.tv_content.getText().length() == 0; i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		Bitmap bitmap = Bitmap.createBitmap(main.screenWidth, main.screenHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(main.getWindow().getDecorView(), canvas, main.screenWidth, main.screenHeight, main);
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			if (dialog.isShowing())
			{
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				draw(dialog.getWindow().getDecorView(), canvas, params.width, params.height, main);
			}
		}
		File out = new File("target/screen.png");
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Saved the screen to " + out.getAbsolutePath());
	}

	/** Draws a window centred on the screen; a window without a set size takes what its content needs. */
	private static void draw(View view, Canvas canvas, int width, int height, Main main)
	{
		view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
						: View.MeasureSpec.makeMeasureSpec(main.screenWidth * 9 / 10, View.MeasureSpec.EXACTLY),
				height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
						: View.MeasureSpec.makeMeasureSpec(main.screenHeight, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		int left = (main.screenWidth - view.getMeasuredWidth()) / 2;
		int top = (main.screenHeight - view.getMeasuredHeight()) / 2;
		canvas.translate(left, top);
		view.draw(canvas);
		canvas.translate(-left, -top);
	}
}
