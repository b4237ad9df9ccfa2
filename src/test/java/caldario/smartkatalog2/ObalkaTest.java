/*
 * Tests the cover screens reached from a record's detail. Detailo lists the cover, annotation,
 * reviews and a book page link under a reader rating. Detailo_ori shows a cover taken from the
 * library's address for records without an ISBN, or the neniobal text when there is none. obalka
 * searches a title through Jednoduche, opens its Detailk and presses the cover tab.
 */
package caldario.smartkatalog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/** The cover screens; covers decode to real pixels only in native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObalkaTest {

	@Before
	public void pripravit() {
		Hostitel.zacni();
		Hostitel.knihovny("Praha (Městská knihovna)", HlavniTest.PRAHA, null, null);
	}

	/**
	 * Adds posun days to today, carrying over month and year ends through Calendar.add, and
	 * formats the result as dd.MM.yyyy; den(-30) is thirty days ago.
	 */
	static String den(int posun) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, posun);
		return new SimpleDateFormat("dd.MM.yyyy").format(c.getTime());
	}

	@Test
	public void obalkaAnotaceARecenze() {
		Detailk d = HledaniTest.valkaSMloky();
		d.findViewById(R.id.btn3d).performClick();
		Detailo o = Hostitel.dalsi(d);
		// The list fills after the cover data arrives, so the test waits for a non-empty adapter.
		Hostitel.az(() -> o.getListView().getAdapter() != null && o.getListView().getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("Obálka", "Anotace / Satirický román o objevu mloků, kteří se naučí pracovat a nakonec ohrozí lidstvo.",
				"Recenze ze dne " + den(-30) + " / Stále aktuální varování, čte se jedním dechem.",
				"Recenze ze dne " + den(-12) + " / Chytrá satira, místy trochu dlouhá.", "Stránka knihy"), Hostitel.seznam(o));
		assertTrue(((TextView) o.findViewById(R.id.oznte)).getText().toString().startsWith("Hodnocení čtenářů: 4"));
		assertTrue(((RatingBar) o.findViewById(R.id.hodnoceni)).getRating() >= 4);
		ImageView obalka = (ImageView) Hostitel.radek(o, "Obálka").findViewById(R.id.obalo2);
		// The cover row's bitmap is 120 px wide, which is checkable only because native graphics
		// decodes the real image.
		assertEquals(120, ((BitmapDrawable) obalka.getDrawable()).getBitmap().getWidth());

		ListView lv = o.getListView();
		// Builds the annotation row by passing the book page row as convertView. The adapter must
		// rebind the recycled view, so tapping the annotation starts no activity.
		View anotace = lv.getAdapter().getView(1, lv.getAdapter().getView(4, null, lv), lv);
		anotace.findViewById(R.id.detailo_obsah).performClick();
		assertNull(shadowOf(o).peekNextStartedActivity());
		Hostitel.radek(o, "Stránka knihy").findViewById(R.id.detailo_obsah).performClick();
		// The "Stránka knihy" row opens an ACTION_VIEW intent for the record's page.
		Intent web = shadowOf(o).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.knihovna.example/kniha/1001", web.getDataString());
	}

	@Test
	public void knihaKterouSluzbaObalekNezna() {
		Detailo o = obalka("Zpravodaj městské knihovny");
		Hostitel.az(() -> o.getListAdapter() != null);
		// A record the cover service does not know gives an adapter with zero rows, not a missing
		// one.
		assertEquals(0, o.getListAdapter().getCount());
	}

	/** Opens the detail of a record found by its title, then its cover tab (Detailo, or Detailo_ori without an ISBN). */
	static <T extends android.app.Activity> T obalka(String nazev) {
		Jednoduche j = Hostitel.zHlavni(R.id.btn1);
		HledaniTest.napis(j, R.id.nazev2, nazev);
		Hostitel.panel(j, R.id.sk2_hl_j);
		j.findViewById(R.id.vyhledat_jed).performClick();
		Seznam s = Hostitel.cekejNa(j);
		Hostitel.radek(s, nazev).findViewById(R.id.snazev).performClick();
		Detailk d = Hostitel.cekejNa(s);
		d.findViewById(R.id.btn3d).performClick();
		return Hostitel.dalsi(d);
	}

	@Test
	public void obalkaBezIsbnZAdresyKnihovny() {
		Detailo_ori o = obalka("Povídky malostranské");
		Hostitel.az(() -> ((ImageView) o.findViewById(R.id.obalk)).getDrawable() != null);
		// A found cover is 180 px high and neniobal is GONE; for "Zahradní slavnost" neniobal
		// becomes visible with a_detailo_1.
		assertEquals(180, ((ImageView) o.findViewById(R.id.obalk)).getDrawable().getIntrinsicHeight());
		assertEquals(View.GONE, o.findViewById(R.id.neniobal).getVisibility());

		Detailo_ori bez = obalka("Zahradní slavnost");
		Hostitel.az(() -> bez.findViewById(R.id.neniobal).getVisibility() == View.VISIBLE);
		assertEquals(bez.getString(R.string.a_detailo_1), ((TextView) bez.findViewById(R.id.neniobal)).getText().toString());
		assertNotNull(bez);
	}
}
