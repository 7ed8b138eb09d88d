package com.ralvivex.beginner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): boots the app under Robolectric as Android does, follows the
 * screens it opens for a new user, skips the instruction video, then prints the home screen's texts
 * and writes its screenshot to target/home-screen.png. Only the host's part is done here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		// The Application named in the manifest is created by Robolectric before this runs.
		Application app = RuntimeEnvironment.getApplication();
		// The Play Store's billing service, as a phone would have it, is the stand-in here.
		TestSupport.registerBilling();

		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		while (intent != null)
		{
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(screen, intent).setup().get();
			TestSupport.idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing())
			{
				clickSkip(dialog.getWindow().getDecorView());
				TestSupport.idle();
			}
			// The system's own screens, such as the permission request, are not followed.
			do
			{
				intent = shadowOf(activity).getNextStartedActivity();
			}
			while (intent != null && intent.getComponent() == null);
		}

		View root = activity.getWindow().getDecorView();
		System.out.println("Home screen: " + activity.getClass().getSimpleName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/home-screen.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void clickSkip(View view)
	{
		if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase("Skip"))
		{
			view.performClick();
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				clickSkip(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void printTexts(View view)
	{
		if (!view.isShown())
		{
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
