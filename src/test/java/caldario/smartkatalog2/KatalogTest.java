/*
 * Follows a first start with no saved library: the main screen is expected to open settings by
 * itself. Choosing the hla preference there leads through two list dialogs to the library list,
 * which is loaded from the gateway. Picking a library must save its name, URL and default sort and
 * scope in the default preferences, and its scope table in the SMARTkatalog2 file. Settings must
 * then start again with summaries that show the choices.
 */
package caldario.smartkatalog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KatalogTest {

	@Before
	public void pripravit() {
		Hostitel.zacni();
	}

	@Test
	public void nastaveniNabidneKnihovnyKataloguAVybranouUlozi() {
		Hlavni hlavni = Robolectric.buildActivity(Hlavni.class).setup().get();
		PreferenceActivity nastaveni = Hostitel.dalsi(hlavni);
		Hostitel.klikni(nastaveni, "hla");
		Hostitel.vyber("Všechny knihovny");
		// The second list fills from the network, so the test polls until a known entry appears
		// before comparing the whole list.
		Hostitel.az(() -> Hostitel.radky().contains("Praha (Městská knihovna)"));
		assertEquals(Arrays.asList("Praha (Městská knihovna)", "Brno (Knihovna Jiřího Mahena)", "Olomouc (Knihovna města Olomouce)",
				"Bratislava (Mestská knižnica)", "Košice (Verejná knižnica Jána Bocatia)"), Hostitel.radky());

		Hostitel.vyber("Praha (Městská knihovna)");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The saves are followed by a new start of settings; waiting for that start means every
		// value is written before it is read.
		Hostitel.az(() -> shadowOf(nastaveni).peekNextStartedActivity() != null);
		assertEquals("Praha (Městská knihovna)", sp.getString("hla", ""));
		assertEquals("http://www.knihovna.example/clavius/l.dll?", sp.getString("hla_url", ""));
		assertEquals("AU", sp.getString("razeni_kod", ""));
		assertEquals("Autor", sp.getString("razeni", ""));
		assertEquals("0", sp.getString("prohledavat_kod", ""));
		assertEquals("Celý katalog", sp.getString("prohledavat", ""));
		SharedPreferences pole = RuntimeEnvironment.getApplication().getSharedPreferences("SMARTkatalog2", 0);
		// Seven scopes, with index 5 holding the same text that HledaniTest's setup writes at that
		// index.
		assertEquals(7, pole.getInt("idp_size", 0));
		assertEquals("Časopisy", pole.getString("textp_5", ""));

		PreferenceActivity znovu = Hostitel.dalsi(nastaveni);
		assertEquals("Praha (Městská knihovna)", znovu.findPreference("hla").getSummary().toString());
		assertEquals("Autor", znovu.findPreference("razeni").getSummary().toString());
		assertEquals("Celý katalog", znovu.findPreference("prohledavat").getSummary().toString());
		// prvnik, which zacni clears, must still be false after the whole flow.
		assertTrue(!Hlavni.prvnik);
	}
}
