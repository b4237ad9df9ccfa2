/*
 * Tests the holdings screen Detaile of "Válka s mloky". It covers the per-branch counts and tab
 * buttons, the reservation dialog, adding the record to the reading plan and the Hodnoceni rating
 * screen. Setup stores reader 22222 with PIN 2222, which prefill the dialogs. Each static helper
 * opens a fresh chain from HledaniTest.valkaSMloky, so one test can reopen screens and see what
 * earlier steps saved.
 */
package caldario.smartkatalog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ZaznamTest {

	@Before
	public void pripravit() {
		Hostitel.zacni();
		Hostitel.knihovny("Praha (Městská knihovna)", HlavniTest.PRAHA, null, null);
		// The card and PIN prefill dcislo and dheslo in the reservation dialog and pcislo in the
		// plan dialog.
		Hostitel.prefs().edit().putString("cis", "22222").putString("pin", "2222").putString("hla_ident", "1").commit();
	}

	/** The holdings of "Válka s mloky", opened from its detail. */
	static Detaile exemplare() {
		Detailk d = HledaniTest.valkaSMloky();
		d.findViewById(R.id.btn2d).performClick();
		return Hostitel.dalsi(d);
	}

	static View tlacitko(Detaile e, String pobocka, int id) {
		return Hostitel.radek(e, pobocka).findViewById(id);
	}

	@Test
	public void exemplarePoPobockachAZalozky() {
		Detaile e = exemplare();
		// Rezervovat appears only for Pobočka Sever, which has 0 free copies. Ústřední knihovna,
		// with 1 free, offers only "Do plánu četby".
		assertEquals(Arrays.asList("Ústřední knihovna / Celkem / 3 / Půjčeno / 2 / Volné / 1 / Do plánu četby",
				"Pobočka Sever / Celkem / 1 / Půjčeno / 1 / Volné / 0 / Rezervovat / Do plánu četby"), Hostitel.seznam(e));
		e.findViewById(R.id.btn1e).performClick();
		assertEquals(Detailk.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		e = exemplare();
		e.findViewById(R.id.btn3e).performClick();
		Intent obalka = shadowOf(e).getNextStartedActivity();
		assertEquals(Detailo.class.getName(), obalka.getComponent().getClassName());
		// The cover tab passes the record's ISBN as the "isbn" extra.
		assertEquals("80-7203-123-4", obalka.getStringExtra("isbn"));
	}

	/** Opens the reservation dialog from the branch without a free copy. */
	static Dialog rezervace(Detaile e) {
		tlacitko(e, "Pobočka Sever", R.id.btnrezerve).performClick();
		// The dialog appears after an asynchronous step, so the test waits for its drezervace
		// button.
		Hostitel.az(() -> ShadowDialog.getLatestDialog().findViewById(R.id.drezervace) != null);
		return ShadowDialog.getLatestDialog();
	}

	static void odesli(Dialog d) {
		d.findViewById(R.id.drezervace).performClick();
	}

	@Test
	public void rezervaceNaOddeleni() {
		Detaile e = exemplare();
		Dialog d = rezervace(e);
		assertEquals("Válka s mloky", ((TextView) d.findViewById(R.id.rezek)).getText().toString());
		assertEquals("22222", ((EditText) d.findViewById(R.id.dcislo)).getText().toString());
		assertEquals("2222", ((EditText) d.findViewById(R.id.dheslo)).getText().toString());
		assertEquals("Ústřední knihovna", ((RadioButton) d.findViewById(R.id.r1)).getText().toString());
		assertEquals("Pobočka Sever", ((RadioButton) d.findViewById(R.id.r2)).getText().toString());
		// The radio buttons are filled from the record's branches; with two branches, r3 stays
		// GONE.
		assertEquals(View.GONE, d.findViewById(R.id.r3).getVisibility());
		// No branch is chosen yet, so a_detaile_4 appears at once. The same happens with an empty
		// card, which gives a_detaile_5.
		odesli(d);
		assertEquals(e.getString(R.string.a_detaile_4), Hostitel.oznameni());

		d = rezervace(e);
		((RadioButton) d.findViewById(R.id.r2)).setChecked(true);
		((EditText) d.findViewById(R.id.dcislo)).setText("");
		odesli(d);
		assertEquals(e.getString(R.string.a_detaile_5), Hostitel.oznameni());

		d = rezervace(e);
		((RadioButton) d.findViewById(R.id.r2)).setChecked(true);
		((EditText) d.findViewById(R.id.dheslo)).setText("9999");
		// A wrong password yields a_detaile_10 from the catalogue. A valid request gives
		// a_detaile_3, and repeating the same reservation then gives a_detaile_9.
		odesli(d);
		Hostitel.az(() -> e.getString(R.string.a_detaile_10).equals(Hostitel.oznameni()));

		d = rezervace(e);
		((RadioButton) d.findViewById(R.id.r2)).setChecked(true);
		odesli(d);
		Hostitel.az(() -> e.getString(R.string.a_detaile_3).equals(Hostitel.oznameni()));

		d = rezervace(e);
		((RadioButton) d.findViewById(R.id.r2)).setChecked(true);
		odesli(d);
		Hostitel.az(() -> e.getString(R.string.a_detaile_9).equals(Hostitel.oznameni()));
	}

	@Test
	public void zaznamDoPlanuCtenare() {
		Detaile e = exemplare();
		Button plan = (Button) tlacitko(e, "Ústřední knihovna", R.id.btnplan);
		plan.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("22222", ((EditText) d.findViewById(R.id.pcislo)).getText().toString());
		((EditText) d.findViewById(R.id.pheslo)).setText("0000");
		d.findViewById(R.id.pplan).performClick();
		Hostitel.az(() -> e.getString(R.string.a_detaile_13).equals(Hostitel.oznameni()));
		SharedPreferences pole = RuntimeEnvironment.getApplication().getSharedPreferences("SMARTkatalog2", 0);
		assertEquals(0, pole.getInt("cislaplan1_size", 0));
		assertTrue(plan.isEnabled());

		// The retry uses the prefilled PIN 2222. It stores record 1001 at index 0 and disables the
		// button, relabelled "V plánu četby".
		plan.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pplan).performClick();
		Hostitel.az(() -> !plan.isEnabled());
		assertEquals("V plánu četby", plan.getText().toString());
		assertEquals("1001", pole.getString("cislaplan1_0", ""));
		assertEquals("Válka s mloky", pole.getString("nazevplan1_0", ""));
		// A new Detaile reads the stored plan, so the button of every branch row, including
		// Pobočka Sever's, starts disabled.
		Detaile znovu = exemplare();
		assertFalse(tlacitko(znovu, "Pobočka Sever", R.id.btnplan).isEnabled());
		assertEquals("V plánu četby", ((Button) tlacitko(znovu, "Pobočka Sever", R.id.btnplan)).getText().toString());
	}

	@Test
	public void rezervaceAPlanSHeslemSeZnakyAdresy() {
		// The PIN with an ampersand and a space also works for reserving and for adding to the
		// plan.
		Hostitel.prefs().edit().putString("cis", "66666").putString("pin", "a&b 1").commit();
		Detaile e = exemplare();
		Dialog d = rezervace(e);
		((RadioButton) d.findViewById(R.id.r2)).setChecked(true);
		odesli(d);
		Hostitel.az(() -> e.getString(R.string.a_detaile_3).equals(Hostitel.oznameni()));
		Hostitel.potvrd();
		Button plan = (Button) tlacitko(e, "Ústřední knihovna", R.id.btnplan);
		plan.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pplan).performClick();
		Hostitel.az(() -> !plan.isEnabled());
	}

	/** Hodnoceni as Detailo's rating row opens it for "Válka s mloky". */
	static Hodnoceni hodnoceni() {
		Detailk d = HledaniTest.valkaSMloky();
		d.findViewById(R.id.btn3d).performClick();
		Detailo o = Hostitel.dalsi(d);
		// bookid stays empty until Detailo has loaded, so the rating row is pressed only
		// afterwards.
		Hostitel.az(() -> !o.bookid.equals(""));
		o.findViewById(R.id.rhodnoceni).performClick();
		Hodnoceni h = Hostitel.dalsi(o);
		return h;
	}

	static void odesli(Hodnoceni h, float hvezdy, String komentar) {
		((RatingBar) h.findViewById(R.id.mhodnoceni)).setRating(hvezdy);
		((EditText) h.findViewById(R.id.mujkoment)).setText(komentar);
		h.findViewById(R.id.hodnoceniul).performClick();
	}

	@Test
	public void hodnoceniKnihy() {
		// Account 12345 has an earlier rating of 4 stars with a comment, which Hodnoceni loads
		// into its fields.
		Hostitel.prefs().edit().putString("cis", "12345").putString("pin", "1111").commit();
		Hodnoceni h = hodnoceni();
		Hostitel.az(() -> ((EditText) h.findViewById(R.id.mujkoment)).getText().length() > 0);
		assertEquals("Oblíbená kniha z gymnázia.", ((EditText) h.findViewById(R.id.mujkoment)).getText().toString());
		assertEquals(4.0f, ((RatingBar) h.findViewById(R.id.mhodnoceni)).getRating(), 0.01);
		assertEquals("Válka s mloky", ((TextView) h.findViewById(R.id.rezek)).getText().toString());

		((EditText) h.findViewById(R.id.dcisloh)).setText("");
		((EditText) h.findViewById(R.id.dhesloh)).setText("");
		// An empty card, an empty password and zero stars give hodnoceni_8 without a request;
		// three confirmations leave no message open.
		odesli(h, 0, "");
		assertEquals(h.getString(R.string.hodnoceni_8), Hostitel.oznameni());
		for (int i = 0; i < 3; i++) Hostitel.potvrd();
		assertNull(Hostitel.oznameni());
		((EditText) h.findViewById(R.id.dcisloh)).setText("12345");
		((EditText) h.findViewById(R.id.dhesloh)).setText("0000");
		// PIN 0000 gives hodnoceni_10, and confirming it finishes the screen.
		odesli(h, 3, "");
		Hostitel.az(() -> h.getString(R.string.hodnoceni_10).equals(Hostitel.oznameni()));
		Hostitel.potvrd();
		assertTrue(h.isFinishing());

		Hodnoceni h2 = hodnoceni();
		// A valid rating of 3.5 stars with a comment gives hodnoceni_11.
		odesli(h2, 3.5f, "Po letech znovu");
		Hostitel.az(() -> h2.getString(R.string.hodnoceni_11).equals(Hostitel.oznameni()));

		Hostitel.prefs().edit().putString("cis", "33333").putString("pin", "3333").commit();
		// Account 33333 has no earlier rating, so the comment stays empty and sending gives
		// hodnoceni_12.
		Hodnoceni h3 = hodnoceni();
		Hostitel.pockej(500);
		assertEquals("", ((EditText) h3.findViewById(R.id.mujkoment)).getText().toString());
		odesli(h3, 5, "Výborná");
		Hostitel.az(() -> h3.getString(R.string.hodnoceni_12).equals(Hostitel.oznameni()));

		Hostitel.prefs().edit().putString("cis", "12345").putString("pin", "1111").commit();
		// Reopening as 12345 shows "Po letech znovu" and 3.5 stars, so the rating sent earlier was
		// saved.
		Hodnoceni znovu = hodnoceni();
		Hostitel.az(() -> ((EditText) znovu.findViewById(R.id.mujkoment)).getText().toString().equals("Po letech znovu"));
		assertEquals(3.5f, ((RatingBar) znovu.findViewById(R.id.mhodnoceni)).getRating(), 0.01);
	}
}
