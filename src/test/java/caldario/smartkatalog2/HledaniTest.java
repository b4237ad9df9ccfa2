/*
 * Robolectric tests of the search screens, run against the local gateway process that
 * Hostitel.katalog starts. Setup saves library 1 only, the sort code NA, a value under cis, and
 * seven search scopes in the SMARTkatalog2 file, in the idp_/textp_ layout that KatalogTest
 * expects the settings screen to write. Each test opens a search screen through Hostitel.zHlavni,
 * fills in fields, waits for the bottom panel and presses search. It then follows the started
 * activities from Seznam to Detailk. Rows are compared as Hostitel.seznam renders them: the
 * visible texts of a row joined by " / ".
 */
package caldario.smartkatalog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HledaniTest {

	@Before
	public void pripravit() {
		Hostitel.zacni();
		Hostitel.knihovny("Praha (Městská knihovna)", HlavniTest.PRAHA, null, null);
		Hostitel.prefs().edit().putString("razeni_kod", "NA").putString("cis", "12345").commit();
		// the stand-in's search scopes, saved as the settings screen saves them for library 1
		String[][] rozsahy = { { "0", "Celý katalog" }, { "KN", "Knihy" }, { "ZK", "Zvukové knihy" }, { "CD", "Hudba" },
				{ "DV", "Filmy" }, { "PE", "Časopisy" }, { "MP", "Mapy" } };
		// The scope table is a count under idp_size and textp_size plus one idp_i/textp_i pair per
		// index. Index 2 therefore holds the scope that a saved prohledavat_id of 2 selects in
		// ulozenyRozsahSeHledaBezVyberu.
		android.content.SharedPreferences.Editor ed = RuntimeEnvironment.getApplication().getSharedPreferences("SMARTkatalog2", 0).edit();
		ed.putInt("idp_size", rozsahy.length).putInt("textp_size", rozsahy.length);
		for (int i = 0; i < rozsahy.length; i++) ed.putString("idp_" + i, rozsahy[i][0]).putString("textp_" + i, rozsahy[i][1]);
		ed.commit();
	}

	/**
	 * Replaces the whole text, so a second call on the same field overwrites it rather than
	 * appending.
	 */
	static void napis(Activity a, int pole, String text) {
		((EditText) a.findViewById(pole)).setText(text);
	}

	@Test
	public void jednoducheHledani() {
		Jednoduche j = Hostitel.zHlavni(R.id.btn1);
		Hostitel.panel(j, R.id.sk2_hl_j);
		// An empty form is expected to be refused with notice chyba_7, read at once with no wait,
		// so the check happens on the click itself.
		j.findViewById(R.id.vyhledat_jed).performClick();
		assertEquals(j.getString(R.string.chyba_7), Hostitel.oznameni());
		Hostitel.potvrd();
		// A two-character author is expected to be refused with chyba_6, also at once.
		napis(j, R.id.autor2, "Ča");
		j.findViewById(R.id.vyhledat_jed).performClick();
		assertEquals(j.getString(R.string.chyba_6), Hostitel.oznameni());
		Hostitel.potvrd();
		// btnj1 is expected to clear the author field, so the next query starts from the topic
		// alone.
		j.findViewById(R.id.btnj1).performClick();
		assertEquals("", ((EditText) j.findViewById(R.id.autor2)).getText().toString());
		// A topic alone passes the form checks, but notice chyba_9 arrives only later. The notice
		// is polled for rather than read at once.
		napis(j, R.id.tema2, "kuchařka");
		j.findViewById(R.id.vyhledat_jed).performClick();
		Hostitel.az(() -> Hostitel.oznameni() != null);
		assertEquals(j.getString(R.string.chyba_9), Hostitel.oznameni());
		Hostitel.potvrd();

		// btnj3 has no check of its own. The author-plus-title search that follows must give
		// exactly two matching records, and the result list names its origin in btnrs.
		j.findViewById(R.id.btnj3).performClick();
		napis(j, R.id.autor2, "Čapek");
		napis(j, R.id.nazev2, "válka");
		j.findViewById(R.id.vyhledat_jed).performClick();
		Seznam s = Hostitel.cekejNa(j);
		assertEquals(Arrays.asList("Čapek, Karel / 1936 / 4x / Válka s mloky", "Čapek, Karel / 2015 / 2x / Válka s mloky (audiokniha)"),
				Hostitel.seznam(s));
		assertEquals("Jednoduché hledání", ((TextView) s.findViewById(R.id.btnrs)).getText().toString());
	}

	@Test
	public void rozsireneHledaniVeZvolenemRozsahu() {
		Rozsirene r = Hostitel.zHlavni(R.id.btn2);
		// The scope selector starts on the first saved scope. Picking a row from its list dialog
		// must rewrite the selector's text.
		assertEquals("Celý katalog", ((TextView) r.findViewById(R.id.prohledavat1)).getText().toString());
		r.findViewById(R.id.prohledavat1).performClick();
		Hostitel.vyber("Zvukové knihy");
		assertEquals("Zvukové knihy", ((TextView) r.findViewById(R.id.prohledavat1)).getText().toString());
		// Free text with a one-character signature is refused with chyba_6, the same notice as a
		// too-short author. After btnr4 the same search must go through and return the two records
		// of the chosen scope.
		napis(r, R.id.libovolne1, "satira");
		napis(r, R.id.signatura1, "Z");
		Hostitel.panel(r, R.id.sk2_hl_r);
		r.findViewById(R.id.vyhledat_roz).performClick();
		assertEquals(r.getString(R.string.chyba_6), Hostitel.oznameni());
		Hostitel.potvrd();
		r.findViewById(R.id.btnr4).performClick();
		r.findViewById(R.id.vyhledat_roz).performClick();
		Seznam s = Hostitel.cekejNa(r);
		assertEquals(Arrays.asList("Hašek, Jaroslav / 2012 / 1x / Švejk (audiokniha)", "Čapek, Karel / 2015 / 2x / Válka s mloky (audiokniha)"),
				Hostitel.seznam(s));
		assertEquals("Rozšířené hledání", ((TextView) s.findViewById(R.id.btnrs)).getText().toString());
	}

	@Test
	public void novinkyZaObdobi() {
		Novinky n = Hostitel.zHlavni(R.id.btn3);
		// The period selector defaults to its seven-day entry. The expected rows run down by the
		// count column (three 3x, four 2x, one 1x), and alphabetically by title within each count.
		assertEquals("posledních 7 dní", ((TextView) n.findViewById(R.id.obdobi2)).getText().toString());
		n.findViewById(R.id.obdobi2).performClick();
		Hostitel.vyber("posledních 14 dní");
		n.findViewById(R.id.prohledavat2).performClick();
		Hostitel.vyber("Knihy");
		Hostitel.panel(n, R.id.sk2_hl_n);
		n.findViewById(R.id.vyhledat_nov).performClick();
		Seznam s = Hostitel.cekejNa(n);
		assertEquals(Arrays.asList("Čapek, Karel / 1933 / 3x / Dášeňka čili život štěněte", "Hrabal, Bohumil / 1965 / 3x / Ostře sledované vlaky",
				"Neruda, Jan / 1878 / 3x / Povídky malostranské", "Hrabal, Bohumil / 1976 / 2x / Příliš hlučná samota",
				"Čapek, Karel / 1920 / 2x / R.U.R.", "Topol, Jáchym / 1994 / 2x / Sestra", "Seifert, Jaroslav / 1981 / 2x / Všecky krásy světa",
				"Havel, Václav / 1963 / 1x / Zahradní slavnost"), Hostitel.seznam(s));
	}

	@Test
	public void ulozenyRozsahSeHledaBezVyberu() {
		// A saved prohledavat_id of 2 must preselect rozsahy[2] on both the extended and the news
		// screen without opening any dialog. Both searches then expect the same single record.
		Hostitel.prefs().edit().putInt("prohledavat_id", 2).commit();
		Rozsirene r = Hostitel.zHlavni(R.id.btn2);
		assertEquals("Zvukové knihy", ((TextView) r.findViewById(R.id.prohledavat1)).getText().toString());
		napis(r, R.id.nazev1, "mloky");
		Hostitel.panel(r, R.id.sk2_hl_r);
		r.findViewById(R.id.vyhledat_roz).performClick();
		List<String> audiokniha = Arrays.asList("Čapek, Karel / 2015 / 2x / Válka s mloky (audiokniha)");
		assertEquals(audiokniha, Hostitel.seznam(Hostitel.cekejNa(r)));

		Novinky n = Hostitel.zHlavni(R.id.btn3);
		assertEquals("Zvukové knihy", ((TextView) n.findViewById(R.id.prohledavat2)).getText().toString());
		n.findViewById(R.id.obdobi2).performClick();
		Hostitel.vyber("posledních 30 dní");
		Hostitel.panel(n, R.id.sk2_hl_n);
		n.findViewById(R.id.vyhledat_nov).performClick();
		assertEquals(audiokniha, Hostitel.seznam(Hostitel.cekejNa(n)));
	}

	@Test
	public void zaznamBezAutoraRokuACteni() {
		// With cis blanked, the record has no author or year. Hostitel.seznam skips empty and
		// invisible texts, so the expected row is just the count and the title with no empty
		// slots.
		Hostitel.prefs().edit().putString("cis", "").commit();
		List<String> zpravodaj = Arrays.asList("1x / Zpravodaj městské knihovny");
		Jednoduche j = Hostitel.zHlavni(R.id.btn1);
		napis(j, R.id.nazev2, "zpravodaj");
		j.findViewById(R.id.vyhledat_jed).performClick();
		assertEquals(zpravodaj, Hostitel.seznam(Hostitel.cekejNa(j)));
		Rozsirene r = Hostitel.zHlavni(R.id.btn2);
		napis(r, R.id.nazev1, "zpravodaj");
		r.findViewById(R.id.vyhledat_roz).performClick();
		assertEquals(zpravodaj, Hostitel.seznam(Hostitel.cekejNa(r)));
		Hostitel.prefs().edit().putBoolean("Hint_dalsi", true).commit();
		// The field is clicked before it is typed into, as in isbnNapsaneINasnimane's typed path.
		// The ISBN search must find the same record as the title searches.
		Isbn i = Hostitel.zHlavni(R.id.btn4);
		i.findViewById(R.id.isbn1).performClick();
		napis(i, R.id.isbn1, "977-1210-2960-09");
		i.findViewById(R.id.vyhledat_isb).performClick();
		assertEquals(zpravodaj, Hostitel.seznam(Hostitel.cekejNa(i)));
		Novinky n = Hostitel.zHlavni(R.id.btn3);
		n.findViewById(R.id.obdobi2).performClick();
		Hostitel.vyber("posledních 90 dní");
		n.findViewById(R.id.prohledavat2).performClick();
		Hostitel.vyber("Časopisy");
		// The news list for 90 days with the sixth scope must put the record that has an author
		// and year before the bare one.
		n.findViewById(R.id.vyhledat_nov).performClick();
		assertEquals(Arrays.asList("Redakce ABC / 2024 / 3x / ABC", zpravodaj.get(0)), Hostitel.seznam(Hostitel.cekejNa(n)));
	}

	/** The barcode scanner is another app: it is registered for the SCAN intent that IntentIntegrator sends. */
	static void skener() {
		// The registration lets the package manager resolve the SCAN action with the default
		// category to this package. The test later expects the scan intent to carry the same
		// package name.
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.google.zxing.client.android";
		ri.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		Intent scan = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(scan, ri);
	}

	@Test
	public void isbnNapsaneINasnimane() {
		skener();
		Hostitel.prefs().edit().putBoolean("Hint_dalsi", true).commit();
		Isbn i = Hostitel.zHlavni(R.id.btn4);
		i.findViewById(R.id.isbn1).performClick();
		napis(i, R.id.isbn1, "978-80-204-1444-5");
		Hostitel.panel(i, R.id.sk2_hl_i);
		// With Hint_dalsi set and an ISBN typed, opening the screen must not start the scanner by
		// itself.
		assertNull(shadowOf(i).peekNextStartedActivityForResult());
		i.findViewById(R.id.vyhledat_isb).performClick();
		Seznam s = Hostitel.cekejNa(i);
		assertEquals(Arrays.asList("Hrabal, Bohumil / 1965 / 3x / Ostře sledované vlaky"), Hostitel.seznam(s));
		assertEquals("Hledání podle ISBN", ((TextView) s.findViewById(R.id.btnrs)).getText().toString());

		// Pole_seznam.isbn is static, so clearing it affects every later Isbn screen. The next
		// screen is expected to start the scan by itself, and that start is polled for.
		Pole_seznam.isbn = false;
		Isbn i2 = Hostitel.zHlavni(R.id.btn4);
		Hostitel.az(() -> shadowOf(i2).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult sken = shadowOf(i2).getNextStartedActivityForResult();
		assertEquals(IntentIntegrator.REQUEST_CODE, sken.requestCode);
		assertEquals("com.google.zxing.client.android", sken.intent.getPackage());
		// Robolectric records a for-result start in both queues. Taking it from the plain queue as
		// well keeps the later assertNull on that queue meaningful.
		assertEquals(sken.intent, shadowOf(i2).getNextStartedActivity());
		// A cancelled scan must leave the field empty and start nothing. pockej gives any
		// follow-up 300 ms to appear.
		shadowOf(i2).receiveResult(sken.intent, Activity.RESULT_CANCELED, null);
		Hostitel.pockej(300);
		assertEquals("", ((EditText) i2.findViewById(R.id.isbn1)).getText().toString());
		assertNull(shadowOf(i2).peekNextStartedActivity());

		// onDoubleTap is called directly, without gesture detection, and must start the scan
		// again.
		i2.onDoubleTap();
		sken = shadowOf(i2).getNextStartedActivityForResult();
		assertEquals(sken.intent, shadowOf(i2).getNextStartedActivity());
		// A successful result carries the code in SCAN_RESULT. The code must land in the field and
		// start the search with no further click.
		shadowOf(i2).receiveResult(sken.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "9788072071112").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
		assertEquals("9788072071112", ((EditText) i2.findViewById(R.id.isbn1)).getText().toString());
		s = Hostitel.cekejNa(i2);
		assertEquals(Arrays.asList("Čapek, Karel / 1920 / 2x / R.U.R."), Hostitel.seznam(s));
	}

	@Test
	public void seznamPoStrankachOtevreZaznam() {
		// pcz = 2 gives pages of two records. With five matches the pages are 1-2, 3-4 and 5-5,
		// and each link names the range of the page it leads to.
		Hostitel.prefs().edit().putString("pcz", "2").commit();
		Jednoduche j = Hostitel.zHlavni(R.id.btn1);
		napis(j, R.id.autor2, "Čapek");
		Hostitel.panel(j, R.id.sk2_hl_j);
		j.findViewById(R.id.vyhledat_jed).performClick();
		Seznam s = Hostitel.cekejNa(j);
		assertEquals(Arrays.asList("Čapek, Karel / 1933 / 3x / Dášeňka čili život štěněte", "Čapek, Karel / 1924 / 3x / Krakatit",
				"Další strana (3-4 z 5) ..."), Hostitel.seznam(s));
		// The list stays usable after a record is opened: rows of s are clicked again once the
		// detail exists.
		Hostitel.radek(s, "Krakatit").findViewById(R.id.snazev).performClick();
		Detailk krakatit = Hostitel.cekejNa(s);
		krakatit.findViewById(R.id.btn3d).performClick();
		assertEquals("80-7203-456-X", shadowOf(krakatit).getNextStartedActivity().getStringExtra("isbn"));
		// radek idles the looper before searching, so the second click finds the link row the
		// first click rebuilt. Two clicks reach page 5-5, which shows a link back to 3-4 and the
		// fifth record.
		Hostitel.radek(s, "Další strana").findViewById(R.id.snazev).performClick();
		Hostitel.radek(s, "Další strana").findViewById(R.id.snazev).performClick();
		assertEquals(Arrays.asList("Předchozí strana (3-4 z 5) ...", "Čapek, Karel / 2015 / 2x / Válka s mloky (audiokniha)"), Hostitel.seznam(s));
		// One step back returns to the middle page 3-4, which has links on both sides: back to 1-2
		// and forward to 5-5.
		Hostitel.radek(s, "Předchozí strana").findViewById(R.id.snazev).performClick();
		assertEquals(Arrays.asList("Předchozí strana (1-2 z 5) ...", "Čapek, Karel / 1920 / 2x / R.U.R.",
				"Čapek, Karel / 1936 / 4x / Válka s mloky", "Další strana (5-5 z 5) ..."), Hostitel.seznam(s));

		// The year selects the 1936 record. The detail rows then read label / value, in the order
		// asserted.
		Hostitel.radek(s, "1936").findViewById(R.id.snazev).performClick();
		Detailk d = Hostitel.cekejNa(s);
		assertEquals(Arrays.asList("Hlavní autor / Čapek, Karel", "Název / Válka s mloky", "Téma / Satira", "Rok vydání / 1936",
				"ISBN / 80-7203-123-4", "Signatura / C 123",
				"Anotace / Satirický román o objevu mloků, kteří se naučí pracovat a nakonec ohrozí lidstvo."), Hostitel.seznam(d));
		// Back on the list finishes only the list; the simple-search screen that started it stays
		// alive.
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
		assertTrue(!j.isFinishing());
	}

	/** The detail of "Válka s mloky", opened from a simple search as a reader would. */
	static Detailk valkaSMloky() {
		Jednoduche j = Hostitel.zHlavni(R.id.btn1);
		napis(j, R.id.nazev2, "mloky");
		Hostitel.panel(j, R.id.sk2_hl_j);
		j.findViewById(R.id.vyhledat_jed).performClick();
		Seznam s = Hostitel.cekejNa(j);
		// Chosen by its year text, because the title text also matches the 2015 record.
		Hostitel.radek(s, "1936").findViewById(R.id.snazev).performClick();
		return Hostitel.cekejNa(s);
	}

	@Test
	public void detailVedeNaExemplareObalkuASouvisejiciZaznamy() {
		Detailk d = valkaSMloky();
		// btn2d is expected to hand over the holdings as one string, with rows ended by <BR> and
		// fields split by |, together with the ISBN.
		d.findViewById(R.id.btn2d).performClick();
		Intent ex = shadowOf(d).getNextStartedActivity();
		assertEquals(Detaile.class.getName(), ex.getComponent().getClassName());
		assertEquals("Ústřední knihovna|3|2|1<BR>Pobočka Sever|1|1|0<BR>", ex.getStringExtra("exemplare"));
		assertEquals("80-7203-123-4", ex.getStringExtra("isbn"));

		// A fresh detail for each button keeps that screen's started-activity queue holding only
		// the intent of that button.
		d = valkaSMloky();
		d.findViewById(R.id.btn3d).performClick();
		Intent ob = shadowOf(d).getNextStartedActivity();
		assertEquals(Detailo.class.getName(), ob.getComponent().getClassName());
		assertEquals("1001", ob.getStringExtra("cislo"));

		d = valkaSMloky();
		ListView lv = d.getListView();
		// Row 3 (the year) is built by reusing row 2's view as convertView, so the adapter must
		// rebind a reused row. Clicking the year value must then start nothing within 300 ms.
		View rok = lv.getAdapter().getView(3, lv.getAdapter().getView(2, null, lv), lv);
		rok.findViewById(R.id.detailk_obsah).performClick();
		Hostitel.pockej(300);
		assertNull(shadowOf(d).peekNextStartedActivity());
		// The topic row must start a related-records search and finish the detail. The results
		// hold every record that shares that topic.
		Hostitel.radek(d, "Satira").findViewById(R.id.detailk_obsah).performClick();
		Seznam s = Hostitel.cekejNa(d);
		assertTrue(d.isFinishing());
		assertEquals(Arrays.asList("Čapek, Karel / 1936 / 4x / Válka s mloky", "Čapek, Karel / 2015 / 2x / Válka s mloky (audiokniha)",
				"Hašek, Jaroslav / 1923 / 4x / Osudy dobrého vojáka Švejka za světové války", "Hašek, Jaroslav / 2012 / 1x / Švejk (audiokniha)"),
				Hostitel.seznam(s));
		assertEquals("Související záznamy", ((TextView) s.findViewById(R.id.btnrs)).getText().toString());
	}

	@Test
	public void sdileniZaznamu() {
		Detailk d = valkaSMloky();
		// The return value is discarded; the call only builds each row's view once before the menu
		// item is clicked.
		Hostitel.seznam(d);
		shadowOf(d).clickMenuItem(R.id.sdil);
		Intent chooser = shadowOf(d).getNextStartedActivity();
		// Sharing goes through a chooser that wraps an ACTION_SEND intent. Its text puts each
		// label on its own line above the value.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent sdilej = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sdilej.getAction());
		String text = sdilej.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Název:\nVálka s mloky"));
		assertTrue(text, text.contains("Autor:\nČapek, Karel"));
		assertTrue(text, text.contains("Anotace:\nSatirický román"));
	}
}
