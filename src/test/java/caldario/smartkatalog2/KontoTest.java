/*
 * Drives the reader-account screen Konto against the catalogue prepared in setup, checking the
 * loans and reservations list, renewals, cancelled reservations, the reading plan and the error
 * messages. Each test stores a card and PIN in the default preferences, opens Konto from the main
 * screen and presses search. It then checks the activity Konto starts: Seznamctenar for loans and
 * reservations, Planctenar for the plan, and Detailk for a record. The card number picks the
 * account: 12345 has a mixed history, 33333 has nothing, 44444 has renewable loans and two
 * reservations, and 66666 uses the PIN "a&b 1". The helpers are static so other tests can reuse
 * them.
 */
package caldario.smartkatalog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KontoTest {

	/**
	 * Runs before every test, so each one starts from Hostitel.zacni's state with the Prague
	 * library passed to Hostitel.knihovny.
	 */
	@Before
	public void pripravit() {
		Hostitel.zacni();
		Hostitel.knihovny("Praha (Městská knihovna)", HlavniTest.PRAHA, null, null);
	}

	/** Konto from the main screen's fifth button, for a card and PIN saved in the settings. */
	static Konto konto(String karta, String pin) {
		// Uses commit, not apply, so the card and PIN are written before Konto is built and reads
		// them; the card then shows in cislo5.
		Hostitel.prefs().edit().putString("cis", karta).putString("pin", pin).commit();
		Konto k = Hostitel.zHlavni(R.id.btn5);
		Hostitel.panel(k, R.id.sk2_hl_k);
		return k;
	}

	/**
	 * Picks a row in typ5's choice list and, only when obdobi is given, a row in obdobi5's list; a
	 * null obdobi leaves the current period as it is.
	 */
	static void hledej(Konto k, String typ, String obdobi) {
		k.findViewById(R.id.typ5).performClick();
		Hostitel.vyber(typ);
		if (obdobi != null) {
			k.findViewById(R.id.obdobi5).performClick();
			Hostitel.vyber(obdobi);
		}
		k.findViewById(R.id.vyhledat_kon).performClick();
	}

	/**
	 * Delegates to ObalkaTest.den, so dates come out as dd.MM.yyyy counted from today; for
	 * example, den(-20) is the date twenty days ago.
	 */
	static String den(int posun) {
		return ObalkaTest.den(posun);
	}

	@Test
	public void vypujckyARezervaceCtenare() {
		Konto k = konto("12345", "1111");
		assertEquals("12345", ((TextView) k.findViewById(R.id.cislo5)).getText().toString());
		k.findViewById(R.id.btnk2).performClick();
		k.findViewById(R.id.vyhledat_kon).performClick();
		// chyba_10 is asserted at once after btnk2, whereas the wrong PIN 9999 below gets chyba_11
		// only through Hostitel.az, after the catalogue has answered.
		assertEquals(k.getString(R.string.chyba_10), Hostitel.oznameni());
		Hostitel.potvrd();
		((TextView) k.findViewById(R.id.pin5)).setText("9999");
		k.findViewById(R.id.vyhledat_kon).performClick();
		Hostitel.az(() -> k.getString(R.string.chyba_11).equals(Hostitel.oznameni()));
		Hostitel.potvrd();

		((TextView) k.findViewById(R.id.pin5)).setText("1111");
		hledej(k, "Výpůjčky i rezervace", "posledních 100 dní");
		Seznamctenar s = Hostitel.cekejNa(k);
		// Each row is its item's texts joined by " / ". Running loans end with Prodloužit.
		// Babička, due den(-10), and the returned Kytice have no Prodloužit. Both reservations end
		// with Zrušit.
		assertEquals(Arrays.asList(
				"Vypůjčeno / " + den(-20) + " / " + den(10) + " / Válka s mloky / Ústřední knihovna / Prodloužit",
				"Vypůjčeno / " + den(-25) + " / " + den(5) + " / Osudy dobrého vojáka Švejka za světové války / Pobočka Sever / Prodloužit",
				"Vypůjčeno / " + den(-40) + " / " + den(-10) + " / Babička / Ústřední knihovna",
				"Vráceno / " + den(-80) + " / " + den(-55) + " / Kytice / Pobočka Jih",
				"Rezervováno / " + den(-3) + " / Krakatit / Ústřední knihovna / Zrušit",
				"Připraveno k vyzvednutí / " + den(-10) + " / Staré pověsti české / Pobočka Jih / Rezervace čeká na vyzvednutí / Zrušit"),
				Hostitel.seznam(s));
		assertEquals(View.VISIBLE, s.findViewById(R.id.upozorni).getVisibility());

		// Tapping a title opens Detailk for that record, whose list has a "Název / Babička" row.
		Hostitel.radek(s, "Babička").findViewById(R.id.cnazev).performClick();
		Detailk d = Hostitel.cekejNa(s);
		assertTrue(Hostitel.seznam(d).contains("Název / Babička"));
	}

	@Test
	public void prazdneKonto() {
		Konto k = konto("33333", "3333");
		// An account with no loans or reservations gives chyba_12 and opens no list.
		k.findViewById(R.id.vyhledat_kon).performClick();
		Hostitel.az(() -> k.getString(R.string.chyba_12).equals(Hostitel.oznameni()));
	}

	@Test
	public void hesloSeZnakyAdresy() {
		// The PIN holds an ampersand and a space, which have special meaning in a URL query; the
		// login still works and the single loan R.U.R. is listed.
		Konto k = konto("66666", "a&b 1");
		k.findViewById(R.id.vyhledat_kon).performClick();
		Seznamctenar s = Hostitel.cekejNa(k);
		assertEquals(Arrays.asList("Vypůjčeno / " + den(-5) + " / " + den(25) + " / R.U.R. / Ústřední knihovna / Prodloužit"), Hostitel.seznam(s));
		s.findViewById(R.id.btnrca).performClick();
		Hostitel.az(() -> s.getString(R.string.a_seznamctenar_5).equals(Hostitel.oznameni()));
		Hostitel.potvrd();
		// Asking this account for its reading plan gives chyba_14, the message an emptied plan
		// also gives in planCteniZKonta.
		hledej(k, "Plán četby", null);
		Planctenar p = Hostitel.cekejNa(k);
		Hostitel.az(() -> p.getString(R.string.chyba_14).equals(Hostitel.oznameni()));
	}

	@Test
	public void vypadekSpojeniVKontu() {
		Konto k = konto("12345", "1111");
		hledej(k, "Výpůjčky i rezervace", "posledních 100 dní");
		Seznamctenar s = Hostitel.cekejNa(k);
		// The outage starts only after the list has loaded. From then on, cancelling gives
		// chyba_16, the detail list holds only the chyba_5 row and the plan search gives chyba_8.
		Hostitel.vypadek(true);
		Hostitel.radek(s, "Krakatit").findViewById(R.id.czrusit).performClick();
		Hostitel.az(() -> s.getString(R.string.chyba_16).equals(Hostitel.oznameni()));
		Hostitel.potvrd();
		Hostitel.radek(s, "Babička").findViewById(R.id.cnazev).performClick();
		Detailk d = Hostitel.cekejNa(s);
		assertEquals(Arrays.asList(s.getString(R.string.chyba_5)), Hostitel.seznam(d));
		hledej(k, "Plán četby", null);
		Hostitel.az(() -> k.getString(R.string.chyba_8).equals(Hostitel.oznameni()));
	}

	static void zaskrtni(Seznamctenar s, String nazev, boolean ano) {
		CheckBox c = (CheckBox) Hostitel.radek(s, nazev).findViewById(R.id.prodluz);
		// Clicks only when the state differs, so asking for the current state leaves the checkbox
		// alone instead of toggling it.
		if (c.isChecked() != ano) c.performClick();
	}

	@Test
	public void prodlouzeniVypujcek() {
		Konto k = konto("44444", "4444");
		k.findViewById(R.id.vyhledat_kon).performClick();
		Seznamctenar s = Hostitel.cekejNa(k);
		// btnrca is awaited because it shows only after the list has loaded.
		Hostitel.az(() -> s.findViewById(R.id.btnrca).getVisibility() == View.VISIBLE);
		zaskrtni(s, "Žert", false);
		zaskrtni(s, "Zbabělci", false);
		// Both loans start checked. With both unchecked there is nothing to renew, and chyba_15
		// appears without a request.
		s.findViewById(R.id.btnrca).performClick();
		assertEquals(s.getString(R.string.chyba_15), Hostitel.oznameni());
		Hostitel.potvrd();

		zaskrtni(s, "Žert", true);
		s.findViewById(R.id.btnrca).performClick();
		Hostitel.az(() -> s.getString(R.string.a_seznamctenar_5).equals(Hostitel.oznameni()));
		// Once Žert is renewed, the first row carries a due date 45 days ahead and Žert's checkbox
		// is GONE.
		Hostitel.az(() -> Hostitel.seznam(s).get(0).contains(den(45)));
		assertEquals(View.GONE, Hostitel.radek(s, "Žert").findViewById(R.id.prodluz).getVisibility());

		// A second Konto for the same account loads the list again. With Žert unchecked, only
		// Zbabělci is renewed, and the answer is chyba_19.
		Seznamctenar s2 = Hostitel.cekejNa(zpet(konto("44444", "4444")));
		Hostitel.az(() -> s2.findViewById(R.id.btnrca).getVisibility() == View.VISIBLE);
		zaskrtni(s2, "Žert", false);
		s2.findViewById(R.id.btnrca).performClick();
		Hostitel.az(() -> s2.getString(R.string.chyba_19).equals(Hostitel.oznameni()));
	}

	@Test
	public void zruseniRezervace() {
		Konto k = konto("44444", "4444");
		hledej(k, "Rezervace", null);
		Seznamctenar s = Hostitel.cekejNa(k);
		// Account 44444 has two reservations, Sestra and Příliš hlučná samota; cancelling one
		// leaves one row.
		assertEquals(2, Hostitel.seznam(s).size());
		Hostitel.radek(s, "Sestra").findViewById(R.id.czrusit).performClick();
		Hostitel.az(() -> s.getString(R.string.a_seznamctenar_4).equals(Hostitel.oznameni()));
		assertEquals(1, Hostitel.seznam(s).size());

		// A second list cancels Příliš hlučná samota. Cancelling the same reservation from the
		// older list s then gives chyba_16, because it no longer exists.
		Konto k2 = konto("44444", "4444");
		hledej(k2, "Rezervace", null);
		Seznamctenar jinde = Hostitel.cekejNa(k2);
		Hostitel.radek(jinde, "Příliš hlučná samota").findViewById(R.id.czrusit).performClick();
		Hostitel.az(() -> s.getString(R.string.a_seznamctenar_4).equals(Hostitel.oznameni()));
		Hostitel.potvrd();
		Hostitel.radek(s, "Příliš hlučná samota").findViewById(R.id.czrusit).performClick();
		Hostitel.az(() -> s.getString(R.string.chyba_16).equals(Hostitel.oznameni()));
	}

	@Test
	public void planCteniZKonta() {
		// The plan lives in the "SMARTkatalog2" preferences as parallel arrays. For each key,
		// key_size holds the count and key_0, key_1 hold the items. Index 0 is therefore record
		// 1004, Babička, 01. 12. 2026, Němcová.
		SharedPreferences.Editor pole = RuntimeEnvironment.getApplication().getSharedPreferences("SMARTkatalog2", 0).edit();
		String[][] plan = { { "cislaplan1", "1004", "1011" }, { "nazevplan1", "Babička", "Máj" }, { "datumplan1", "01. 12. 2026", "05. 12. 2026" },
				{ "autorplan1", "Němcová, Božena", "Mácha, Karel Hynek" } };
		for (String[] p : plan) pole.putInt(p[0] + "_size", 2).putString(p[0] + "_0", p[1]).putString(p[0] + "_1", p[2]);
		pole.commit();
		// PIN 0000 is refused with chyba_13 before any plan is shown; re-entering 1111 and
		// searching opens Planctenar.
		Konto k = konto("12345", "0000");
		hledej(k, "Plán četby", null);
		Hostitel.az(() -> k.getString(R.string.chyba_13).equals(Hostitel.oznameni()));
		Hostitel.potvrd();
		((TextView) k.findViewById(R.id.pin5)).setText("1111");
		k.findViewById(R.id.vyhledat_kon).performClick();
		Planctenar p = Hostitel.cekejNa(k);
		Hostitel.az(() -> p.getListAdapter() != null);
		assertEquals(Arrays.asList("V plánu četby / 01. 12. 2026 / Babička / Zrušit", "V plánu četby / 05. 12. 2026 / Máj / Zrušit"), Hostitel.seznam(p));

		Hostitel.radek(p, "Babička").findViewById(R.id.czrusit).performClick();
		Hostitel.az(() -> p.getListAdapter().getCount() == 1);
		assertEquals(Arrays.asList("V plánu četby / 05. 12. 2026 / Máj / Zrušit"), Hostitel.seznam(p));

		Hostitel.radek(p, "Máj").findViewById(R.id.cnazev).performClick();
		Detailk d = Hostitel.cekejNa(p);
		assertTrue(Hostitel.seznam(d).contains("Název / Máj"));

		// Cancelling the last entry empties the plan. A fresh search from the same Konto opens a
		// Planctenar that shows chyba_14 and finishes once the message is confirmed.
		Hostitel.radek(p, "Máj").findViewById(R.id.czrusit).performClick();
		p.finish();
		Planctenar prazdny = Hostitel.cekejNa(zpet(k));
		Hostitel.az(() -> prazdny.getString(R.string.chyba_14).equals(Hostitel.oznameni()));
		Hostitel.potvrd();
		assertTrue(prazdny.isFinishing());
	}

	/**
	 * Presses search again on a Konto that is already open and returns it, so the caller can take
	 * the next activity it starts.
	 */
	static Konto zpet(Konto k) {
		k.findViewById(R.id.vyhledat_kon).performClick();
		return k;
	}
}
