/*
 * Checks startup: the Titulsk splash hands over to Hlavni on a timer. Hlavni with a stored library
 * shows its split name and five buttons. Hlavni with no library opens Nastaveni holding every
 * preference key the app uses.
 */
package caldario.smartkatalog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpusteniTest {

	@Before
	public void pripravit() {
		Hostitel.zacni();
	}

	@Test
	public void titulkaPoTrechSekundachPredaHlavniObrazovce() {
		Activity titul = Robolectric.buildActivity(Titulsk.class).setup().get();
		assertEquals("Vaše knihovna", ((TextView) titul.findViewById(R.id.vkvk)).getText().toString());
		// Waits 3300 ms, past the three seconds in the test name, after which Titulsk has started
		// Hlavni and is finishing.
		Hostitel.pockej(3300);
		Intent dalsi = shadowOf(titul).getNextStartedActivity();
		assertEquals(Hlavni.class.getName(), dalsi.getComponent().getClassName());
		assertTrue(titul.isFinishing());
	}

	@Test
	public void hlavniUkazeUlozenouKnihovnuAPetTlacitek() {
		// Only the name and URL are stored; Hlavni shows "Praha" and "(Městská knihovna)" from the
		// name alone.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("hla", "Praha (Městská knihovna)")
				.putString("hla_url", "http://www.knihovna.example/clavius/l.dll?").commit();
		Hlavni hlavni = Robolectric.buildActivity(Hlavni.class).setup().get();
		Hostitel.pockej(100);
		assertEquals("Praha", ((TextView) hlavni.findViewById(R.id.nadpis1)).getText().toString());
		assertEquals("(Městská knihovna)", ((TextView) hlavni.findViewById(R.id.nadpis2)).getText().toString());
		for (int id : new int[] { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5 }) {
			Button b = (Button) hlavni.findViewById(id);
			assertEquals(View.VISIBLE, b.getVisibility());
			assertTrue(b.getText().length() > 0);
			// Index 0 of getCompoundDrawables is the left drawable, so each button must carry an
			// icon on that side.
			assertNotNull(b.getCompoundDrawables()[0]);
		}
		// With a library stored, Hlavni starts nothing else.
		assertEquals(null, shadowOf(hlavni).getNextStartedActivity());
	}

	@Test
	public void bezKnihovnyOtevreHlavniNastaveni() {
		Hlavni hlavni = Robolectric.buildActivity(Hlavni.class).setup().get();
		Hostitel.pockej(100);
		Activity nastaveni = Hostitel.dalsi(hlavni);
		assertTrue(nastaveni instanceof Nastaveni);
		PreferenceActivity p = (PreferenceActivity) nastaveni;
		for (String klic : new String[] { "hla", "hla2", "razeni", "razeni2", "prohledavat", "prohledavat2", "filtr", "pcz", "smaz", "cis", "pin", "cis2", "pin2" })
			assertNotNull(klic, p.findPreference(klic));
		String obrazovka = Hostitel.obrazovka(nastaveni);
		assertTrue(obrazovka, obrazovka.contains("Knihovna"));
		// With nothing typed yet, pcz defaults to 20 records per page.
		assertEquals("Na stránce se zobrazí 20 záznamů (1 až 50)", p.findPreference("pcz").getSummary().toString());
	}
}
