/*
 * Shows extra details for one catalogue record as a list that cannot be clicked: a cover preview,
 * an average rating, a short annotation and dated reader comments. onCreate reads the record's
 * identifiers from the launching intent and starts CistObalky with the ISBN. The background step
 * downloads and parses the JSON reply into obalky_kniha and obalky_hodnoceni, then fetches the
 * cover image into obalka. On the UI thread, onPostExecute turns those into Obalky_suma rows, and
 * ListAdaptor picks each row's widget from the row's type letter. Two buttons and a right swipe
 * leave for other screens, passing on the same extras and finishing this activity.
 */
package caldario.smartkatalog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import caldario.smartkatalog2.util.SimpleGestureFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Detailo2 extends ListActivity implements SimpleGestureFilter.SimpleGestureListener {

	/**
	 * Built anew in onPostExecute each time the download finishes; until then the list has no
	 * adapter.
	 */
	public ListAdaptor adaptor = null;
	public AlertDialog coprohledat;
	/**
	 * This default holds only when the activity starts without extras; with extras it is
	 * overwritten, and becomes null if that key is absent.
	 */
	public String cislo = "279779";
	public String typ = "KN";
	public String aknihovna = "";
	public String hlavninazev;
	public String hlavniautor;
	public String rezervovat;
	public String obal;
	public int cislokn = 1;
	public String zkonta = "";
	public String rcis = "";
	public String odkud = "";
	public String exemplare;
	public TextView neniobal = null;
	public ImageButton btn1o;
	public ImageButton btn2o;
	public ImageButton btn3o;
	public String isbn = "";
	public Button btnrs;
	public AlertDialog.Builder builder;
	/**
	 * Replaced on the background thread by ctiobalky and CistZObalkyKnih, then read by
	 * onPostExecute, which AsyncTask runs after doInBackground has returned.
	 */
	public Obalky_kniha obalky_kniha = new Obalky_kniha();
	public ArrayList<Obalky_hodnoceni> obalky_hodnoceni = new ArrayList<Obalky_hodnoceni>();
	/**
	 * Backing list of the adapter: onPostExecute clears and refills it, and ListAdaptor holds this
	 * same list.
	 */
	public ArrayList<Obalky_suma> obalky_suma = new ArrayList<Obalky_suma>();
	public Typeface ttf;
	public long mStartRX;
	public long mStartTX;
	public Typeface ttft;
	public String[] knihyk;
	public Dialog cekejd;
	public int vyska;
	public TextView tmessage;
	public SimpleGestureFilter detector;
	public ImageView obalk;
	public LinearLayout ll;
	/**
	 * Written by the background task and read by getView for the cover row; null when there is no
	 * cover URL or the download fails.
	 */
	public Drawable obalka;
	public String prohledavat;

	// Remembers the app's traffic counters at the start of a measurement
	public void ZmerDataStart() {
		mStartRX = TrafficStats.getUidRxBytes(android.os.Process.myUid());
		mStartTX = TrafficStats.getUidTxBytes(android.os.Process.myUid());
		// When the platform cannot count traffic per UID, the baseline is set to zero.
		if (mStartRX == TrafficStats.UNSUPPORTED
				|| mStartTX == TrafficStats.UNSUPPORTED) {
			mStartRX = 0;
			mStartTX = 0;
		}
	}

	// Adds the traffic used since ZmerDataStart to the totals kept in preferences
	public void ZmerDataKonec() {
		long rx = TrafficStats.getUidRxBytes(android.os.Process.myUid())
				- mStartRX;
		long tx = TrafficStats.getUidTxBytes(android.os.Process.myUid())
				- mStartTX;
		if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
			rx = 0;
			tx = 0;
		}
		// Totals build up across calls under the keys rx and tx; commit writes them before
		// returning.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		long sumarx = prefs.getLong("rx", 0);
		long sumatx = prefs.getLong("tx", 0);
		SharedPreferences.Editor editor = prefs.edit();
		sumarx = sumarx + rx;
		sumatx = sumatx + tx;
		editor.putLong("rx", sumarx);
		editor.putLong("tx", sumatx);
		editor.commit();
	}

	/**
	 * Builds an untitled, cancelable wait dialog without showing it; ttf must already be loaded,
	 * which onCreate does before calling this.
	 */
	public void Udelejcekej() {
		cekejd = new Dialog(this);
		cekejd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cekejd.setContentView(R.layout.cekej);
		tmessage = (TextView) cekejd.findViewById(R.id.tmessage);
		tmessage.setTypeface(ttf);
		cekejd.setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailo2);
		// Portrait is locked only when the shared setting is V; otherwise the system chooses the
		// orientation.
		if (Pole_seznam.Orientace.equals("V")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		ttf = Typeface.createFromAsset(getApplicationContext().getAssets(),
				"fonts/Roboto-Light.ttf");
		detector = new SimpleGestureFilter(this, this);
		Bundle extras = getIntent().getExtras();
		Udelejcekej();
		builder = new AlertDialog.Builder(this);
		// With extras present, every field below is replaced, and getString gives null for any
		// missing key.
		if (extras != null) {
			odkud = extras.getString("odkud");
			cislokn = extras.getInt("cislokn");
			aknihovna = extras.getString("aknihovna");
			cislo = extras.getString("cislo");
			hlavninazev = extras.getString("hlavninazev");
			hlavniautor = extras.getString("hlavniautor");
			rezervovat = extras.getString("rezervovat");
			obal = extras.getString("obal");
			exemplare = extras.getString("exemplare");
			zkonta = extras.getString("zkonta");
			rcis = extras.getString("rcis");
			isbn = extras.getString("isbn");

		}

		TextView aknihovnado = (TextView) findViewById(R.id.aknihovnado);
		// getTextSize returns pixels while setTextSize takes sp, so dividing by density and
		// doubling doubles the size; for example, 24 px at density 2 becomes 24 sp.
		if (!Pole_seznam.Orientace.equals("V")) {
			float logicalDensity = getBaseContext().getResources()
					.getDisplayMetrics().density;
			aknihovnado.setTextSize(aknihovnado.getTextSize() /
					logicalDensity * 2);
		}
		aknihovnado.setTypeface(ttf);

		aknihovnado.setText(Pole_seznam.aknihovna);
		btn1o = (ImageButton) findViewById(R.id.btn1o);
		// Both buttons pass every extra on to the other detail screen and finish this one, so the
		// detail views replace each other instead of stacking up.
		btn1o.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent MyIntent = new Intent(getBaseContext(), Detailk.class);
				MyIntent.putExtra("odkud", odkud);
				MyIntent.putExtra("aknihovna", aknihovna);
				MyIntent.putExtra("cislokn", cislokn);
				MyIntent.putExtra("hlavniautor", hlavniautor);
				MyIntent.putExtra("obal", obal);
				MyIntent.putExtra("cislo", cislo);
				MyIntent.putExtra("exemplare", exemplare);
				MyIntent.putExtra("rezervovat", rezervovat);
				MyIntent.putExtra("hlavninazev", hlavninazev);
				MyIntent.putExtra("zkonta", zkonta);
				MyIntent.putExtra("rcis", rcis);
				MyIntent.putExtra("isbn", isbn);
				startActivityForResult(MyIntent, 0);
				setResult(RESULT_OK, MyIntent);
				finish();
			}
		});
		btn2o = (ImageButton) findViewById(R.id.btn2o);
		btn2o.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent MyIntent = new Intent(getBaseContext(), Detaile.class);
				MyIntent.putExtra("odkud", odkud);
				MyIntent.putExtra("aknihovna", aknihovna);
				MyIntent.putExtra("cislokn", cislokn);
				MyIntent.putExtra("obal", obal);
				MyIntent.putExtra("cislo", cislo);
				MyIntent.putExtra("exemplare", exemplare);
				MyIntent.putExtra("rezervovat", rezervovat);
				MyIntent.putExtra("hlavninazev", hlavninazev);
				MyIntent.putExtra("hlavniautor", hlavniautor);
				MyIntent.putExtra("zkonta", zkonta);
				MyIntent.putExtra("rcis", rcis);
				MyIntent.putExtra("isbn", isbn);
				startActivityForResult(MyIntent, 0);
				setResult(RESULT_OK, MyIntent);
				finish();
			}

		});
		btn3o = (ImageButton) findViewById(R.id.btn3o);

		ttf = Typeface.createFromAsset(getApplicationContext().getAssets(),
				"fonts/Roboto-Light.ttf");
		ttft = Typeface.createFromAsset(getApplicationContext().getAssets(),
				"fonts/Roboto-Thin.ttf");

		// isbn comes from the extras; if none arrived it is the empty string, and the request is
		// sent with an empty isbn parameter.
		new CistObalky().execute(isbn);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Every touch goes to the gesture filter first and is still dispatched normally, so swipes
		// are seen even over rows and buttons.
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {
		switch (direction) {

		// Only a right swipe acts: it returns to the main screen with the same cislokn, and the
		// two flags clear the whole task so that screen is left alone; other directions are
		// ignored.
		case SimpleGestureFilter.SWIPE_RIGHT:
			Intent MyIntent = new Intent(getBaseContext(), Hlavni.class);
			MyIntent.putExtra("cislokn", cislokn);
			MyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivityForResult(MyIntent, 0);
			setResult(RESULT_OK, MyIntent);
			overridePendingTransition(R.anim.zleva, R.anim.doprava);
			finish();
			break;
		}
	}

	@Override
	public void onDoubleTap() {
	}

	// Downloads the book's data and parses it when the answer is usable
	public void ctiobalky(String Rss) {
		// Lines are joined with no separator, which does not matter for JSON; any failure replaces
		// the text with the marker chyba.
		String s = "";
		InputStream is = null;
		try {
			URL u = new URL(Rss);
			u.openConnection();

			BufferedReader dis = new BufferedReader(new InputStreamReader(
					is = u.openStream()));

			String kus = null;
			while ((kus = dis.readLine()) != null) {
				s = s.concat(kus);
			}
		} catch (Exception e) {
			s = "chyba";
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception squish) {
			}
		}

		// Reset before the check, so a failed or empty reply leaves fresh default objects rather
		// than the previous record's data.
		obalky_kniha = new Obalky_kniha();
		obalky_hodnoceni = new ArrayList<Obalky_hodnoceni>();
		// This is a substring test: a body that contains [] or chyba anywhere is not parsed.
		if (!s.contains("chyba") && !s.contains("[]")) {
			CistZObalkyKnih(s);
		}
	}

	public void CistZObalkyKnih(String resultjson) {
		JSONObject jObject = null;
		try {
			jObject = new JSONObject(resultjson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// a reply that is no JSON object leaves the defaults
		if (jObject == null) return;

		obalky_kniha = new Obalky_kniha();
		obalky_hodnoceni = new ArrayList<Obalky_hodnoceni>();
		try {
			// Keys are read in order, and a missing or mistyped key throws, caught below; fields
			// read before it keep their values and later ones keep their defaults. The three
			// optional keys are copied only when present and not JSON null.
			obalky_kniha.isbn = jObject.getString("isbn");
			obalky_kniha.rating_sum = jObject.getInt("rating_sum");
			obalky_kniha.rating_count = jObject.getInt("rating_count");
			if (!jObject.isNull("cover_medium_url")) {
				obalky_kniha.cover_medium_url = jObject
						.getString("cover_medium_url");
			}
			if (!jObject.isNull("annotation_source")) {
				obalky_kniha.annotation_source = jObject
						.getString("annotation_source");
			}
			if (!jObject.isNull("annotation_html")) {
				obalky_kniha.annotation_html = jObject
						.getString("annotation_html");
			}

			JSONArray reviews = jObject.getJSONArray("reviews");

			// Each review gets the book's ISBN and is added in the order the reply lists them.
			if (reviews.length() > 0) {
				obalky_kniha.reviews = true;
				Obalky_hodnoceni oh;
				for (int i = 0; i < reviews.length(); i++) {

					JSONObject hodn = reviews.getJSONObject(i);

					oh = new Obalky_hodnoceni();
					oh.isbn = obalky_kniha.isbn;
					oh.html_text = hodn.getString("html_text");
					oh.library_name = hodn.getString("library_name");
					oh.rating = hodn.getString("rating");

					// The pattern has no time zone, so the time is read in the device's default
					// zone; a date that fails to parse leaves created null.
					DateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss");
					Date date = null;
					try {
						date = format.parse(hodn.getString("created"));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					oh.created = date;
					obalky_hodnoceni.add(oh);
				}
				// Set only after every review has been parsed; if one throws, the loop is left and
				// this count is not updated.
				obalky_kniha.reviews_count = obalky_hodnoceni.size();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null for an empty URL or for any failure while fetching or decoding, and the cover
	 * row then shows no image.
	 */
	public Drawable cti(String Rss) {
		Drawable d = null;
		if (!Rss.equals("")) {
			try {
				InputStream content = (InputStream) new URL(Rss).getContent();

				d = Drawable.createFromStream(content, "src name");
			} catch (Exception e) {
			}
		}
		return d;
	}

	public class CistObalky extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// The ISBN is appended exactly as given, without URL encoding.
			String volani = "http://www.catalog.example/smartkatalog/nacti_k2b.php?typ=501&isbn="
					+ params[0];
			ctiobalky(volani);
			// the cover is fetched here, off the UI thread; the list row only shows it
			obalka = cti(obalky_kniha.cover_medium_url);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Rows are rebuilt only when there is something to show: an annotation, a review, a
			// cover, or a rating count above zero. Otherwise obalky_suma keeps its previous
			// contents, which are empty on the first run.
			if (!(obalky_kniha.annotation_html.equals("")
					&& obalky_kniha.reviews == false && obalky_kniha.cover_medium_url
					.equals("")) || obalky_kniha.rating_count != 0) {
				obalky_suma.clear();
				Obalky_suma os;

				// Rows come in the order cover, rating, annotation, then comments, each tagged
				// with the letter that getView switches on.
				if (!obalky_kniha.cover_medium_url.equals("")) {
					os = new Obalky_suma();
					os.titul = "Náhled obálky";
					os.obsah = obalky_kniha.cover_medium_url;
					os.typ = "O";
					obalky_suma.add(os);
				}

				if (obalky_kniha.rating_count != 0) {
					os = new Obalky_suma();
					// The rating sum is divided by the count and halved; for example, a sum of 36
					// over 4 ratings gives 4.50. String.format uses the default locale, so the
					// decimal separator may be a comma, which getView turns back into a dot.
					os.titul = "Hodnocení: "
							+ String.format("%.2f",
									(((float) obalky_kniha.rating_sum)
											/ obalky_kniha.rating_count / 2));
					os.obsah = String
							.format("%.2f",
									(((float) obalky_kniha.rating_sum)
											/ obalky_kniha.rating_count / 2));
					os.typ = "H";
					obalky_suma.add(os);
				}

				if (!obalky_kniha.annotation_html.equals("")) {
					os = new Obalky_suma();
					os.titul = "Stručný obsah knihy";
					os.obsah = obalky_kniha.annotation_html;
					os.typ = "T";
					obalky_suma.add(os);
				}

				// One row per parsed review, titled with its creation date as day.month.year.
				for (int i = 0; i < obalky_kniha.reviews_count; i++) {
					os = new Obalky_suma();
					os.titul = "Komentář "
							+ new SimpleDateFormat("dd.MM.yyyy")
									.format(obalky_hodnoceni.get(i).created);
					os.obsah = obalky_hodnoceni.get(i).html_text;
					os.typ = "K";
					obalky_suma.add(os);
				}
			}
			// The adapter is set even when no rows were built, which shows an empty list.
			adaptor = new ListAdaptor(Detailo2.this, R.layout.detailo_radek,
					obalky_suma);
			setListAdapter(adaptor);
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	private class ListAdaptor extends ArrayAdapter<Obalky_suma> {

		private List<Obalky_suma> objects = null;

		public ListAdaptor(Context context, int textviewid,
				List<Obalky_suma> objects) {
			super(context, textviewid, objects);
			// Keeps the caller's list itself, so later clear and add calls on obalky_suma are what
			// the rows show.
			this.objects = objects;
		}

		@Override
		public int getCount() {
			return ((null != objects) ? objects.size() : 0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Obalky_suma getItem(int position) {
			return ((null != objects) ? objects.get(position) : null);
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows are for display only, so none can be clicked or selected.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (null == view) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent, so the row's own layout parameters are not taken from
				// the list.
				view = vi.inflate(R.layout.detailo_radek, null);
			}

			Obalky_suma data = objects.get(position);
			if (null != data) {
				TextView detailo_nadpis = (TextView) view
						.findViewById(R.id.detailo_nadpis);
				detailo_nadpis.setText(data.titul);
				detailo_nadpis.setTypeface(ttf);
				TextView detailo_obsah = (TextView) view
						.findViewById(R.id.detailo_obsah);
				detailo_obsah.setTypeface(ttf);
				// All three content widgets are hidden first because a recycled row may still
				// carry another row's state; the type letter then shows exactly one.
				detailo_obsah.setVisibility(View.GONE);
				ImageView obalo2 = (ImageView) view.findViewById(R.id.obalo2);
				obalo2.setVisibility(View.GONE);
				RatingBar hodnoceni = (RatingBar) view
						.findViewById(R.id.hodnoceni);
				hodnoceni.setVisibility(View.GONE);

				if (data.typ.equals("T") || data.typ.equals("K")) {
					detailo_obsah.setVisibility(View.VISIBLE);
					detailo_obsah.setText(data.obsah);
				}

				if (data.typ.equals("H")) {
					hodnoceni.setVisibility(View.VISIBLE);
					// RatingBar needs a number with a dot, so a locale comma from onPostExecute is
					// swapped out; for example, 4,50 becomes 4.5 stars.
					hodnoceni.setRating(Float.valueOf(data.obsah.replace(",", ".")));
				}

				if (data.typ.equals("O")) {
					obalo2.setVisibility(View.VISIBLE);
					// Shows the drawable loaded in the background; a null obalka leaves the image
					// empty.
					obalo2.setImageDrawable(obalka);
				}
			}
			return view;
		}
	}
}
