package caldario.smartkatalog2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The phone's part in the tests: network state, starting the activities the app asks for, reading screens. */
public class Hostitel {

	/** Names the phone's networks (Wi-Fi, mobile) as the platform does and connects or disconnects them all. */
	public static void sit(boolean pripojeno) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(ni, "mTypeName", ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
			shadowOf(ni).setConnectionStatus(pripojeno);
		}
	}

	/** Lets the main looper run what is due, for at most the given real milliseconds of background work. */
	public static void pockej(long ms) {
		long konec = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
		} while (System.currentTimeMillis() < konec);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates, starts and shows the activity that the given one asked for, as the phone would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T dalsi(Activity z) {
		Intent i = shadowOf(z).getNextStartedActivity();
		if (i == null) return null;
		try {
			Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
			return Robolectric.buildActivity(c, i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts visible in a view tree, one per line. */
	public static String texty(View v) {
		List<String> out = new ArrayList<String>();
		sbirej(v, out);
		return String.join("\n", out);
	}

	private static void sbirej(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sbirej(((ViewGroup) v).getChildAt(i), out);
	}

	/** The screen as a person sees it: the activity's texts, and the dialog on top of it, if any. */
	public static String obrazovka(Activity a) {
		String s = a.getClass().getSimpleName() + ":\n" + texty(a.getWindow().getDecorView());
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) s += "\n[dialog]\n" + texty(d.getWindow().getDecorView());
		return s;
	}
}
