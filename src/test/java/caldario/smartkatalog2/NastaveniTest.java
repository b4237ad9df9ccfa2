/*
 * Tests the settings screen, a PreferenceActivity that Hlavni opens when no library is stored. A
 * library is picked in a list dialog, reached from the whole list, a part of the name or the
 * nearest location. The screen then restarts with the name, URL, identifier, sort order and search
 * scope saved in the default preferences. prvniSpusteni produces the first screen, and zeSeznamu
 * and zvol choose a library. nastav and napis change the other preferences. Helpers that cause a
 * restart return the new instance, and callers must use it from then on. Location comes from
 * Robolectric's shadow LocationManager.
 */
package caldario.smartkatalog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NastaveniTest {

	/**
	 * Kept so that a test can restart and resume the main screen after the settings have finished.
	 */
	ActivityController<Hlavni> hlavni;

	@Before
	public void pripravit() {
		Hostitel.zacni();
	}

	/** First start: Hlavni, finding no library, opens the settings screen over itself. */
	PreferenceActivity prvniSpusteni() {
		// setup takes Hlavni through create, start and resume; Hlavni starts the settings at once,
		// and pause and stop put it behind them.
		hlavni = Robolectric.buildActivity(Hlavni.class).setup();
		PreferenceActivity n = Hostitel.dalsi(hlavni.get());
		hlavni.pause().stop();
		return n;
	}

	/** Picks a library in the list dialog, then waits for its sort orders and scopes and the restarted screen. */
	PreferenceActivity zvol(PreferenceActivity n, String knihovna) {
		// The library list loads asynchronously, so the row is awaited before it is selected.
		Hostitel.az(() -> Hostitel.radky().contains(knihovna));
		Hostitel.vyber(knihovna);
		// The choice makes the settings restart; waiting for that start request ensures
		// Hostitel.dalsi has an activity to return.
		Hostitel.az(() -> shadowOf(n).peekNextStartedActivity() != null);
		return Hostitel.dalsi(n);
	}

	/** Chooses library 1 or 2 (preference hla or hla2) from the whole list. */
	PreferenceActivity zeSeznamu(PreferenceActivity n, String klic, String knihovna) {
		Hostitel.klikni(n, klic);
		// "Všechny knihovny" is the first dialog's mode that lists every library with no name or
		// location filter.
		Hostitel.vyber("Všechny knihovny");
		return zvol(n, knihovna);
	}

	/** The phone's network location: allowed to the app and switched on. */
	static void zapniPolohu() {
		// Both the permission and an enabled network provider are set up. Tests that pick the
		// nearest library call this first. bezPolohyDoDvacetiSekundUkazeChybu does not, and gets
		// chyba_1.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(lokace()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	static LocationManager lokace() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** A fix from the network location provider, as the phone reports it. */
	static void poloha(double sirka, double delka) {
		Location poloha = new Location(LocationManager.NETWORK_PROVIDER);
		poloha.setLatitude(sirka);
		poloha.setLongitude(delka);
		// The fix is stamped with the current time; simulateLocation hands it to listeners
		// registered on the shadow manager.
		poloha.setTime(System.currentTimeMillis());
		shadowOf(lokace()).simulateLocation(poloha);
	}

	/** Picks a row of a preference's choice dialog; the screen restarts with the new value. */
	PreferenceActivity nastav(PreferenceActivity n, String klic, String polozka) {
		Hostitel.klikni(n, klic);
		Hostitel.vyber(polozka);
		// Each choice restarts the preference screen, so the returned instance replaces n.
		return Hostitel.dalsi(n);
	}

	/** Types into an EditTextPreference's dialog and confirms it. */
	void napis(PreferenceActivity n, String klic, String text) {
		Hostitel.klikni(n, klic);
		EditTextPreference p = (EditTextPreference) n.findPreference(klic);
		p.getEditText().setText(text);
		((AlertDialog) p.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Hostitel.pockej(0);
	}

	@Test
	public void prvniVyberKnihovnyVratiHlavniObrazovkuSJejimNazvem() {
		PreferenceActivity n = prvniSpusteni();
		n = zeSeznamu(n, "hla", "Brno (Knihovna Jiřího Mahena)");
		// Once a library is chosen, the static Hlavni.prvnik is false and Brno's identifier "2" is
		// saved.
		assertFalse(Hlavni.prvnik);
		assertEquals("2", Hostitel.prefs().getString("hla_ident", ""));
		n.finish();
		// After the settings finish, Hlavni splits the saved name at the parenthesis: "Brno" goes
		// into nadpis1 and "(Knihovna Jiřího Mahena)" into nadpis2.
		hlavni.restart().resume();
		Hostitel.pockej(0);
		assertEquals("Brno", ((TextView) hlavni.get().findViewById(R.id.nadpis1)).getText().toString());
		assertEquals("(Knihovna Jiřího Mahena)", ((TextView) hlavni.get().findViewById(R.id.nadpis2)).getText().toString());
		assertNull(Hostitel.oznameni());
	}

	@Test
	public void navratBezVyberuUkonciAplikaci() {
		PreferenceActivity n = prvniSpusteni();
		n.finish();
		// Returning without a library makes Hlavni show chyba_4, and confirming it kills the
		// process.
		hlavni.restart().resume();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.chyba_4), Hostitel.oznameni());
		Hostitel.potvrd();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void knihovnaPodleCastiNazvu() {
		PreferenceActivity n = prvniSpusteni();
		Hostitel.klikni(n, "hla");
		Hostitel.vyber("Podle části názvu");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming an empty name search closes the dialog. After 300 ms the latest dialog is
		// still that one, so no list was opened.
		Hostitel.tlacitko(DialogInterface.BUTTON_POSITIVE);
		Hostitel.pockej(300);
		assertFalse(d.isShowing());
		assertEquals(d, ShadowAlertDialog.getLatestAlertDialog());

		Hostitel.klikni(n, "hla");
		Hostitel.vyber("Podle části názvu");
		d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("olomouc");
		Hostitel.tlacitko(DialogInterface.BUTTON_POSITIVE);
		Hostitel.az(() -> Hostitel.radky().contains("Olomouc (Knihovna města Olomouce)"));
		assertEquals(Arrays.asList("Olomouc (Knihovna města Olomouce)"), Hostitel.radky());
		n = zvol(n, "Olomouc (Knihovna města Olomouce)");
		SharedPreferences sp = Hostitel.prefs();
		assertEquals("http://www.library.example/clavius/l.dll?", sp.getString("hla_url", ""));
		assertEquals("3", sp.getString("hla_ident", ""));
		assertEquals("Olomouc (Knihovna města Olomouce)", n.findPreference("hla").getSummary().toString());
	}

	@Test
	public void nejblizsiKnihovnaPodlePolohy() {
		zapniPolohu();
		PreferenceActivity n = prvniSpusteni();
		Hostitel.klikni(n, "hla");
		Hostitel.vyber("Nejbližší podle polohy");
		// A fix at 48.71, 21.25 puts Košice first in the list and already checked at position 0.
		poloha(48.71, 21.25);
		Hostitel.az(() -> Hostitel.radky().contains("Košice (Verejná knižnica Jána Bocatia)"));
		assertEquals("Košice (Verejná knižnica Jána Bocatia)", Hostitel.radky().get(0));
		assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		n = zvol(n, "Košice (Verejná knižnica Jána Bocatia)");
		assertEquals("5", Hostitel.prefs().getString("hla_ident", ""));
		assertEquals("http://www.smartkatalog.example/clavius/l.dll?", Hostitel.prefs().getString("hla_url", ""));
	}

	@Test
	public void druhaKnihovnaPodlePolohyAPodleNazvu() {
		zapniPolohu();
		PreferenceActivity n = zeSeznamu(prvniSpusteni(), "hla", "Praha (Městská knihovna)");
		Hostitel.klikni(n, "hla2");
		Hostitel.vyber("Nejbližší podle polohy");
		// For library 2, a fix at 49.59, 17.25 picks Olomouc; then "brn" by name replaces it with
		// Brno, while library 1 stays Praha.
		poloha(49.59, 17.25);
		n = zvol(n, "Olomouc (Knihovna města Olomouce)");
		assertEquals("Olomouc (Knihovna města Olomouce)", Hostitel.prefs().getString("hla2", ""));
		assertEquals("3", Hostitel.prefs().getString("hla2_ident", ""));

		Hostitel.klikni(n, "hla2");
		Hostitel.vyber("Podle části názvu");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("brn");
		Hostitel.tlacitko(DialogInterface.BUTTON_POSITIVE);
		n = zvol(n, "Brno (Knihovna Jiřího Mahena)");
		assertEquals("http://www.katalog.example/clavius/l.dll?", Hostitel.prefs().getString("hla2_url", ""));
		assertEquals("2", Hostitel.prefs().getString("hla2_ident", ""));
		assertEquals("Praha (Městská knihovna)", n.findPreference("hla").getSummary().toString());
	}

	@Test
	public void knihovnaSeUloziIKdyzRazeniAOblastiNeprijdou() {
		PreferenceActivity n = prvniSpusteni();
		// Each row gives a preference key, a library and a key suffix: "" for library 1, "2" for
		// library 2. The list loads normally, but the outage starts before the choice, so the sort
		// and scope requests fail. The library is still saved, and razeni…_kod and prohledavat…
		// are stored as empty strings rather than left out. The default "?" would show if they
		// were missing; instead "" + "" = "".
		for (String[] k : new String[][] { { "hla", "Praha (Městská knihovna)", "" }, { "hla2", "Brno (Knihovna Jiřího Mahena)", "2" } }) {
			Hostitel.vypadek(false);
			Hostitel.klikni(n, k[0]);
			Hostitel.vyber("Všechny knihovny");
			Hostitel.az(() -> Hostitel.radky().contains(k[1]));
			Hostitel.vypadek(true);
			n = zvol(n, k[1]);
			SharedPreferences sp = Hostitel.prefs();
			assertEquals(k[1], sp.getString(k[0], ""));
			assertEquals("", sp.getString("razeni" + k[2] + "_kod", "?") + sp.getString("prohledavat" + k[2], "?"));
		}
	}

	@Test
	public void bezPolohyDoDvacetiSekundUkazeChybu() {
		PreferenceActivity n = prvniSpusteni();
		Hostitel.klikni(n, "hla");
		Hostitel.vyber("Nejbližší podle polohy");
		// Waits 20.5 s with no fix, just past the twenty seconds in the test name, and expects
		// chyba_1 with hla still empty.
		Hostitel.pockej(20500);
		assertEquals(n.getString(R.string.chyba_1), Hostitel.oznameni());
		assertEquals("", Hostitel.prefs().getString("hla", ""));
	}

	@Test
	public void druhaKnihovnaAzPoPrvniAFiltrSeznamu() {
		PreferenceActivity n = prvniSpusteni();
		Hostitel.klikni(n, "hla2");
		// Choosing library 2 before library 1 is refused with chyba_2.
		assertEquals(n.getString(R.string.chyba_2), Hostitel.oznameni());
		Hostitel.potvrd();

		n = zeSeznamu(n, "hla", "Praha (Městská knihovna)");
		// "Jen knihovny na Slovensku" is stored as filtr_id 2. The list for hla2 then holds only
		// Bratislava and Košice. Bratislava's defaults are sort code AU and the scope "Celý
		// katalog".
		n = nastav(n, "filtr", "Jen knihovny na Slovensku");
		assertEquals(2, Hostitel.prefs().getInt("filtr_id", 0));
		assertEquals("Jen knihovny na Slovensku", n.findPreference("filtr").getSummary().toString());

		Hostitel.klikni(n, "hla2");
		Hostitel.vyber("Všechny knihovny");
		Hostitel.az(() -> Hostitel.radky().contains("Bratislava (Mestská knižnica)"));
		assertEquals(Arrays.asList("Bratislava (Mestská knižnica)", "Košice (Verejná knižnica Jána Bocatia)"), Hostitel.radky());
		n = zvol(n, "Bratislava (Mestská knižnica)");
		SharedPreferences sp = Hostitel.prefs();
		assertEquals("Bratislava (Mestská knižnica)", sp.getString("hla2", ""));
		assertEquals("http://www.catalog.example/clavius/l.dll?", sp.getString("hla2_url", ""));
		assertEquals("4", sp.getString("hla2_ident", ""));
		assertEquals("AU", sp.getString("razeni2_kod", ""));
		assertEquals("Celý katalog", n.findPreference("prohledavat2").getSummary().toString());
		assertEquals("Praha (Městská knihovna)", sp.getString("hla", ""));
	}

	@Test
	public void razeniAProhledavaniObouKnihoven() {
		PreferenceActivity n = prvniSpusteni();
		n = zeSeznamu(n, "hla", "Praha (Městská knihovna)");
		n = zeSeznamu(n, "hla2", "Brno (Knihovna Jiřího Mahena)");

		// Each choice is stored as a code and a list index. For example, "Název" gives razeni_kod
		// NA and razeni_id 1, "Knihy" gives KN and 1, and "Filmy" gives DV and 4.
		n = nastav(n, "razeni", "Název");
		n = nastav(n, "prohledavat", "Knihy");
		n = nastav(n, "razeni2", "Rok vydání (nejnovější)");
		n = nastav(n, "prohledavat2", "Filmy");
		SharedPreferences sp = Hostitel.prefs();
		assertEquals("NA", sp.getString("razeni_kod", ""));
		assertEquals(1, sp.getInt("razeni_id", -1));
		assertEquals("KN", sp.getString("prohledavat_kod", ""));
		assertEquals(1, sp.getInt("prohledavat_id", -1));
		assertEquals("RO", sp.getString("razeni2_kod", ""));
		assertEquals("DV", sp.getString("prohledavat2_kod", ""));
		assertEquals(4, sp.getInt("prohledavat2_id", -1));
		assertEquals("Název", n.findPreference("razeni").getSummary().toString());
		assertEquals("Filmy", n.findPreference("prohledavat2").getSummary().toString());
	}

	@Test
	public void pocetNaStrankuPrukazAHeslo() {
		PreferenceActivity n = prvniSpusteni();
		// Each pair is typed text and the stored result. 75 and 12345678901, which is too large
		// for an int, become 50. 0, empty and -3 become 20, and 35 is kept. The input is passed as
		// the assert message so a failure names its case.
		String[][] pripady = { { "75", "50" }, { "0", "20" }, { "", "20" }, { "-3", "20" }, { "12345678901", "50" }, { "35", "35" } };
		for (String[] p : pripady) {
			napis(n, "pcz", p[0]);
			assertEquals(p[0], p[1], Hostitel.prefs().getString("pcz", ""));
			n = Hostitel.dalsi(n);
		}
		assertEquals("Na stránce se zobrazí 35 záznamů (1 až 50)", n.findPreference("pcz").getSummary().toString());
		napis(n, "cis", "12345");
		napis(n, "pin", "1111");
		napis(n, "cis2", "55555");
		napis(n, "pin2", "5555");
		SharedPreferences sp = Hostitel.prefs();
		assertEquals("12345 1111 55555 5555", sp.getString("cis", "") + " " + sp.getString("pin", "") + " "
				+ sp.getString("cis2", "") + " " + sp.getString("pin2", ""));
	}

	@Test
	public void pocitadloDatUkazeAVynulujePrenos() {
		// rx and tx are byte counters stored as longs. The smaz summary shows them, and confirming
		// its dialog sets both to 0.
		Hostitel.prefs().edit().putLong("rx", 1024).putLong("tx", 560).commit();
		PreferenceActivity n = prvniSpusteni();
		assertEquals("Staženo: 1024 B, odesláno: 560 B. Klepnutím vynulujete.", n.findPreference("smaz").getSummary().toString());
		Hostitel.klikni(n, "smaz");
		Hostitel.tlacitko(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, Hostitel.prefs().getLong("rx", -1));
		assertEquals(0, Hostitel.prefs().getLong("tx", -1));
		n = Hostitel.dalsi(n);
		assertEquals("Staženo: 0 B, odesláno: 0 B. Klepnutím vynulujete.", n.findPreference("smaz").getSummary().toString());
	}
}
