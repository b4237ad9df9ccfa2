/*
 * Test-side helpers shared by the Robolectric tests. They fake the phone's connectivity, run the
 * catalogue gateway as a separate JVM reached through Java proxy properties, and turn the app's
 * activity requests into live activities. Reading helpers flatten view trees and dialogs to text,
 * so tests compare rows as plain strings. Waiting helpers pump the main looper while background
 * work runs in real time. zacni must run before each test: it resets the app's static flags and
 * restores the network and proxy state that other helpers change.
 */
package caldario.smartkatalog2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The phone's part in the tests: network state, starting the activities the app asks for, reading screens. */
public class Hostitel {

	/** A phone online with the stand-in running, and the app's process-wide state as after a fresh start. */
	public static void zacni() {
		// These statics outlive any single activity, so without this reset a test that leaves them
		// set would leak its state into the next test.
		Hlavni.prvnik = false;
		Pole_seznam.Kill = false;
		sit(true);
		katalog();
		vypadek(false);
	}

	/** Drops the line to the gateway (true), so every request fails as on a lost connection, or restores it. */
	public static void vypadek(boolean ano) {
		// Port 1 makes every proxied request fail to connect. Restoring reads back the port that
		// katalog stored, so katalog must have run first, because System.setProperty rejects a
		// null value.
		for (String s : new String[] { "http", "https" }) System.setProperty(s + ".proxyPort", ano ? "1" : System.getProperty("katalog.port"));
	}

	/** The app's default preferences. */
	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Library 1 (and 2 when given) saved as the settings screen saves them: "place (library)", URL, id. */
	public static void knihovny(String hla, String url, String hla2, String url2) {
		SharedPreferences.Editor ed = prefs().edit().putString("hla", hla).putString("hla_url", url);
		// A null hla2 writes no second library, and url2 is then ignored.
		if (hla2 != null) ed.putString("hla2", hla2).putString("hla2_url", url2);
		ed.commit();
	}

	/** The visible rows of a list screen, each row's texts joined by " / ". */
	public static List<String> seznam(android.app.ListActivity a) {
		ListView lv = a.getListView();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(texty(lv.getAdapter().getView(i, null, lv)).replace("\n", " / "));
		return out;
	}

	/** The row of a list screen whose texts contain the given text: the one on screen, else a new one. */
	public static View radek(android.app.ListActivity a, String text) {
		ListView lv = a.getListView();
		// Idling first lets a pending rebuild of the list land before its children are searched. A
		// row on screen is preferred so the click reaches a view the list really holds; a detached
		// fresh row is the fallback.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < lv.getChildCount(); i++)
			if (texty(lv.getChildAt(i)).contains(text)) return lv.getChildAt(i);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (texty(v).contains(text)) return v;
		}
		throw new AssertionError("no row with " + text + " in " + seznam(a));
	}

	/** Opens the app's main screen for the saved library and presses one of its five buttons. */
	public static <T extends Activity> T zHlavni(int tlacitko) {
		Hlavni h = Robolectric.buildActivity(Hlavni.class).setup().get();
		h.findViewById(tlacitko).performClick();
		// The cast to T is unchecked, so a caller that expects the wrong screen type fails with
		// ClassCastException at its assignment.
		return dalsi(h);
	}

	/** Waits for the screen's bottom panel with the search button to slide in. */
	public static void panel(Activity a, int panel) {
		// If the layout lacks the id, findViewById returns null and the poll throws
		// NullPointerException instead of timing out.
		az(() -> a.findViewById(panel).getVisibility() == View.VISIBLE);
	}

	/** Waits until the activity starts another one, then creates that one as the phone would. */
	public static <T extends Activity> T cekejNa(Activity a) {
		az(() -> shadowOf(a).peekNextStartedActivity() != null);
		return dalsi(a);
	}

	/** The notice dialog (layout oznam) on top, if one shows. */
	static Dialog oznam() {
		List<Dialog> d = ShadowDialog.getShownDialogs();
		// Searches from the newest dialog down and skips dismissed ones and those without
		// omessage. A list or alert dialog shown later therefore does not hide the notice.
		for (int i = d.size() - 1; i >= 0; i--)
			if (d.get(i).isShowing() && d.get(i).findViewById(R.id.omessage) != null) return d.get(i);
		return null;
	}

	/** The text of the notice dialog on top. */
	public static String oznameni() {
		Dialog d = oznam();
		return d == null ? null : ((TextView) d.findViewById(R.id.omessage)).getText().toString();
	}

	/** Presses the button of the notice dialog on top. */
	public static void potvrd() {
		// Throws NullPointerException when no notice is showing. Idling afterwards runs whatever
		// the click posted.
		oznam().findViewById(R.id.obutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Names the phone's networks (Wi-Fi, mobile) as the platform does and connects or disconnects them all. */
	public static void sit(boolean pripojeno) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network gets the same status, so there is no state with only one of Wi-Fi or
		// mobile connected.
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(ni, "mTypeName", ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
			shadowOf(ni).setConnectionStatus(pripojeno);
		}
	}

	/**
	 * Starts the catalogue gateway stand-in (stubs/Katalog.java) once per JVM and points Java's
	 * proxy settings and trust store at it, so every host the app names reaches it.
	 */
	public static synchronized void katalog() {
		// The proxy port doubles as the started flag. Once it is set in this JVM, later calls
		// return at once, so the gateway starts only once even across test classes.
		if (System.getProperty("http.proxyPort") != null) return;
		try {
			String java = new File(System.getProperty("java.home"), "bin/java").getPath();
			// The source file is launched directly, so no compile step is needed. stderr goes to a
			// file so an unread pipe cannot fill up and stall the process.
			Process p = new ProcessBuilder(java, "-Djava.awt.headless=true", "stubs/Katalog.java", "0", "stubs/katalog.txt", "target/katalog")
					.redirectError(new File("target/katalog.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			// Blocks until the gateway prints its first line. Fields 1 and 2 of that
			// space-separated line are taken as the port and the trust store path. If the process
			// ends first, readLine returns null and the resulting NullPointerException becomes the
			// AssertionError below.
			String[] ready = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine().split(" ");
			System.setProperty("katalog.port", ready[1]);
			for (String s : new String[] { "http", "https" }) {
				System.setProperty(s + ".proxyHost", "127.0.0.1");
				System.setProperty(s + ".proxyPort", ready[1]);
			}
			// An empty non-proxy list replaces the JDK default, so no host, not even a local one,
			// bypasses the proxy.
			System.setProperty("http.nonProxyHosts", "");
			System.setProperty("javax.net.ssl.trustStore", ready[2]);
			System.setProperty("javax.net.ssl.trustStorePassword", "katalog");
			// As on Android, URL.getContent() of an image hands over its bytes (the JDK would decode them with AWT).
			URLConnection.setContentHandlerFactory(typ -> !typ.startsWith("image/") ? null : new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws java.io.IOException {
					return c.getInputStream();
				}
			});
		} catch (Exception e) {
			throw new AssertionError("stubs/Katalog.java did not start", e);
		}
	}

	/** Lets the main looper and the app's background work run until the condition holds (at most 10 s). */
	public static void az(BooleanSupplier podminka) {
		// Wall-clock time is used because background threads run in real time while the main
		// looper advances only when idled. Each round runs the looper through pockej.
		long konec = System.currentTimeMillis() + 10000;
		while (!podminka.getAsBoolean()) {
			if (System.currentTimeMillis() > konec) throw new AssertionError("the app did not get there in 10 s");
			pockej(50);
		}
	}

	/** Clicks a preference of a settings screen, as a tap on its row would. */
	public static void klikni(PreferenceActivity a, String klic) {
		ListView lv = a.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) == a.findPreference(klic)) {
				// Matching is by identity with the Preference object. The item click is sent with
				// a null view, as the list's click listener receives it.
				lv.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no preference " + klic);
	}

	/** Picks a row of the list dialog on top. */
	public static void vyber(String polozka) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView lv = d.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i).toString().equals(polozka)) {
				// Matches on the item's toString, so the whole label must be equal. Idling then
				// runs what the item listener posted.
				shadowOf(d).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no row " + polozka + " in the dialog");
	}

	/** Presses a button (DialogInterface.BUTTON_…) of the alert dialog on top. */
	public static void tlacitko(int ktere) {
		// Throws NullPointerException when no alert dialog exists or it lacks the requested
		// button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(ktere).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows of the list dialog on top. */
	public static List<String> radky() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		List<String> out = new ArrayList<String>();
		// An alert without a list gives an empty result. With no alert at all, the null cast
		// passes and getListView throws.
		if (d.getListView() == null) return out;
		for (int i = 0; i < d.getListView().getAdapter().getCount(); i++) out.add(d.getListView().getAdapter().getItem(i).toString());
		return out;
	}

	/** Lets the main looper run what is due, for at most the given real milliseconds of background work. */
	public static void pockej(long ms) {
		// Even for ms = 0 one idle-and-sleep round runs, and a final idle catches work posted
		// during the last sleep. pockej(300) makes about fifteen 20 ms rounds. An interrupt
		// returns at once and skips that final idle.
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
		// Nothing was started, so there is nothing to build.
		if (i == null) return null;
		ShadowActivity.IntentForResult r = shadowOf(z).peekNextStartedActivityForResult();
		// A for-result start lands in both queues. Dropping the matching for-result entry keeps a
		// later peekNextStartedActivityForResult from seeing an intent already handled.
		// filterEquals ignores extras.
		if (r != null && r.intent.filterEquals(i)) shadowOf(z).getNextStartedActivityForResult();
		try {
			// An intent with no explicit component, such as an action-only one, throws
			// NullPointerException here.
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
		// An invisible or gone view is skipped together with its whole subtree, and empty texts
		// are dropped, so a missing field leaves no empty slot between separators.
		if (v == null || v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sbirej(((ViewGroup) v).getChildAt(i), out);
	}

	/** The screen as a person sees it: the activity's texts, and the dialog on top of it, if any. */
	public static String obrazovka(Activity a) {
		String s = a.getClass().getSimpleName() + ":\n" + texty(a.getWindow().getDecorView());
		// Only the latest dialog counts, and only while it is showing.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) s += "\n[dialog]\n" + texty(d.getWindow().getDecorView());
		return s;
	}
}
