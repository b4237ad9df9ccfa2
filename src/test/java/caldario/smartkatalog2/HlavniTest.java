/*
 * Robolectric tests of the main screen. Each starts from the state that Hostitel.zacni sets up,
 * with two libraries saved. The tests build Hlavni and drive it with clicks, synthesized swipes,
 * menu items and key events. They then check which activity it asks for next and with which
 * extras. Hostitel.dalsi turns each request into the next live activity, so a chain of screens can
 * be followed and inspected.
 */
package caldario.smartkatalog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HlavniTest {

	static final String PRAHA = "http://www.knihovna.example/clavius/l.dll?";
	static final String BRNO = "http://www.katalog.example/clavius/l.dll?";

	@Before
	public void pripravit() {
		Hostitel.zacni();
		Hostitel.knihovny("Praha (Městská knihovna)", PRAHA, "Brno (Knihovna Jiřího Mahena)", BRNO);
	}

	static String nadpis(Hlavni h) {
		// The assertions compare against the saved name, so the two title views together must
		// rebuild it with one space between them.
		return ((TextView) h.findViewById(R.id.nadpis1)).getText() + " " + ((TextView) h.findViewById(R.id.nadpis2)).getText();
	}

	/** A quick horizontal swipe across the screen, as a finger makes it. */
	static void tahni(Hlavni h, float z, float kam) {
		long t = SystemClock.uptimeMillis();
		// All events share the down time t. The four moves split the path into equal quarters; 20
		// to 300 passes 90, 160, 230 and 300. The up lands 50 ms after the down, so the swipe
		// covers 280 pixels in 50 ms.
		h.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, z, 300, 0));
		for (int i = 1; i <= 4; i++)
			h.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, z + (kam - z) * i / 4, 300, 0));
		h.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, kam, 300, 0));
	}

	@Test
	public void nadpisITahPrepinajiKnihovny() {
		Hlavni h1 = Robolectric.buildActivity(Hlavni.class).setup().get();
		assertEquals("Praha (Městská knihovna)", nadpis(h1));
		h1.findViewById(R.id.nadpis).performClick();
		Hlavni h2 = Hostitel.dalsi(h1);
		assertTrue(h1.isFinishing());
		assertEquals("Brno (Knihovna Jiřího Mahena)", nadpis(h2));
		assertEquals(2, h2.cislokn);

		// On the second library a left-to-right swipe must start nothing. Right-to-left goes back
		// to the first library, and left-to-right from there reaches the second again.
		tahni(h2, 20, 300);
		assertNull(shadowOf(h2).peekNextStartedActivity());
		tahni(h2, 300, 20);
		Hlavni zpet = Hostitel.dalsi(h2);
		assertEquals("Praha (Městská knihovna)", nadpis(zpet));
		tahni(zpet, 20, 300);
		assertEquals("Brno (Knihovna Jiřího Mahena)", nadpis((Hlavni) Hostitel.dalsi(zpet)));
	}

	@Test
	public void nabidkaOtevreVyberKnihovnySeSeznamy() {
		Hlavni h = Robolectric.buildActivity(Hlavni.class).setup().get();
		shadowOf(h).clickMenuItem(R.id.nasta);
		// The start is awaited by polling rather than checked at once, which allows it to come
		// from posted or background work.
		Hostitel.az(() -> shadowOf(h).peekNextStartedActivity() != null);
		assertEquals(Nastaveni.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, Hlavni.razeni1.size());
		assertEquals("Název", Hlavni.razeni2.get(1).text);
		assertEquals(7, Hlavni.prohledavat1.size());
		assertEquals(7, Hlavni.prohledavat2.size());
	}

	@Test
	public void tlacitkaOteviraFunkceKnihovny() {
		Class<?>[] cile = { Jednoduche.class, Rozsirene.class, Novinky.class, Isbn.class, Konto.class };
		int[] tlacitka = { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5 };
		for (int i = 0; i < 5; i++) {
			// Each pass builds a fresh Hlavni for library 2, because every button press is
			// expected to finish the screen it came from.
			Intent z = new Intent().putExtra("cislokn", 2).putExtra("nadpis", "Brno (Knihovna Jiřího Mahena)");
			Hlavni h = Robolectric.buildActivity(Hlavni.class, z).setup().get();
			h.findViewById(tlacitka[i]).performClick();
			Intent cil = shadowOf(h).getNextStartedActivity();
			assertEquals(cile[i].getName(), cil.getComponent().getClassName());
			assertEquals(BRNO, cil.getStringExtra("aknihovna"));
			assertEquals(2, cil.getIntExtra("cislokn", 0));
			assertTrue(h.isFinishing());
		}
	}

	@Test
	public void bezSiteNabidneVyberWifi() {
		// With all networks disconnected, the third button must show notice chyba_3 instead of
		// starting a screen. Confirming the notice asks for the Wi-Fi picker and leaves the main
		// screen open.
		Hostitel.sit(false);
		Hlavni h = Robolectric.buildActivity(Hlavni.class).setup().get();
		h.findViewById(R.id.btn3).performClick();
		assertEquals(h.getString(R.string.chyba_3), Hostitel.oznameni());
		Hostitel.potvrd();
		assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(h).getNextStartedActivity().getAction());
		assertTrue(!h.isFinishing());
	}

	@Test
	public void dvojiZpetDoPetiSekundUkonciAplikaci() {
		Hlavni h = Robolectric.buildActivity(Hlavni.class).setup().get();
		// Both presses come at once, so the second falls inside the screen's window. The first
		// press only shows the dialog_5 toast. The second finishes the screen and raises the
		// static Pole_seznam.Kill, which zacni clears before every test.
		h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(h.getString(R.string.dialog_5), ShadowToast.getTextOfLatestToast());
		assertTrue(!h.isFinishing());
		h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(h.isFinishing());
		assertTrue(Pole_seznam.Kill);
		assertNotNull(h);
	}
}
