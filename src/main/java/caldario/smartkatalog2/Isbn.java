/*
 * Lets the user type or scan an ISBN, queries a remote catalogue for the chosen library, parses
 * the line-based reply into Knihy items in the shared Pole_seznam.itemlistk, and then opens Seznam
 * to list them. On resume, a 500 ms timer starts the barcode scanner through IntentIntegrator
 * unless Pole_seznam.isbn is already set, and a 1000 ms timer slides the bottom panel in; both
 * post their work back to the UI thread. A search runs in CistSeznam: it shows the wait dialog,
 * calls ctiseznam in the background, then branches on the shared chyba field. Each request's
 * traffic is added to running byte totals in the default shared preferences.
 */
package caldario.smartkatalog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import caldario.smartkatalog2.util.SimpleGestureFilter;

public class Isbn extends Activity implements
		SimpleGestureFilter.SimpleGestureListener {
	/**
	 * Set in onCreate and read by ctiseznam and by the static adjustTextSize, so both need
	 * onCreate to have run first.
	 */
	public static Context ctx;
	public String acislok = "";
	public String aknihovna = "";

	/**
	 * Starts at 1 but is overwritten from the extras, where Bundle.getInt yields 0 for a missing
	 * key; it is passed on to Hlavni and Seznam.
	 */
	public int cislokn = 1;
	/**
	 * Written by ctiseznam on the background thread and read in onPostExecute; "OK" means success,
	 * any other value is the message shown to the user.
	 */
	public String chyba = "";
	/**
	 * Delay before the automatic scan; it is set to null when cancelled, so Sejmout can tell that
	 * a tap on the field stopped it.
	 */
	public Timer timer;
	/**
	 * Delay before the bottom panel slides in; every path that leaves or scans cancels it.
	 */
	public Timer timer2 = null;

	public RelativeLayout sk2_hl_i = null;
	public Button vyhledat_isb = null;

	public SimpleGestureFilter detector;

	public String[] druhyk;
	public String[] knihyk;
	public String[] cislok;

	public Dialog cekejd;
	public Dialog dialogo;
	public Dialog dialogm;
	public LinearLayout jednoisbn;
	public TextView aknihovnai;
	public TextView tisbn1;
	public EditText isbn1;
	public TextView tmessage;
	public Typeface ttf;
	public AlertDialog.Builder builder;
	public AlertDialog coprohledat;
	public ImageView pomoc;
	public Button btni;
	public Drawable dr;
	public Bitmap bitmap;
	public int vyska;
	/**
	 * Baseline byte counters for this app's uid, captured by ZmerDataStart.
	 */
	public long mStartRX;
	public long mStartTX;

	/**
	 * If the platform reports either counter as UNSUPPORTED, both baselines become zero.
	 */
	public void ZmerDataStart() {
		mStartRX = TrafficStats.getUidRxBytes(android.os.Process.myUid());
		mStartTX = TrafficStats.getUidTxBytes(android.os.Process.myUid());
		if (mStartRX == TrafficStats.UNSUPPORTED
				|| mStartTX == TrafficStats.UNSUPPORTED) {
			mStartRX = 0;
			mStartTX = 0;
		}
	}

	/**
	 * Adds the traffic since ZmerDataStart to the stored totals, e.g. a start rx of 1000 and an
	 * end rx of 1500 adds 500 to "rx". The counters cover the whole uid, so other traffic of the
	 * app in between is counted too.
	 */
	public void ZmerDataKonec() {
		long mEndRX = TrafficStats.getUidRxBytes(android.os.Process.myUid());
		long mEndTX = TrafficStats.getUidTxBytes(android.os.Process.myUid());
		mEndRX = mEndRX - mStartRX;
		mEndTX = mEndTX - mStartTX;
		if (mEndRX == TrafficStats.UNSUPPORTED
				|| mEndTX == TrafficStats.UNSUPPORTED) {
			mEndRX = 0;
			mEndTX = 0;
		}
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		long sumarx = settings.getLong("rx", 0);
		long sumatx = settings.getLong("tx", 0);
		SharedPreferences.Editor editor = settings.edit();
		sumarx += mEndRX;
		sumatx += mEndTX;
		editor.putLong("rx", sumarx);
		editor.putLong("tx", sumatx);
		editor.commit();

	}

	/**
	 * The wait dialog is cancelable, so Back dismisses it while the request keeps running; its
	 * text is set at the end of onCreate.
	 */
	public void Udelejcekej() {
		cekejd = new Dialog(this);
		cekejd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cekejd.setContentView(R.layout.cekej);
		tmessage = (TextView) cekejd.findViewById(R.id.tmessage);
		tmessage.setTypeface(ttf);
		cekejd.setCancelable(true);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		// Must precede the use of tmessage at the end of onCreate, which this dialog creates.
		Udelejcekej();
		ctx = getBaseContext();
		builder = new AlertDialog.Builder(this);
		if (extras != null) {
			aknihovna = extras.getString("aknihovna");
			cislokn = extras.getInt("cislokn");
		}
		// Clears the shared result list so earlier results are not shown again.
		Pole_seznam.itemlistk = new ArrayList<Knihy>();
		ttf = Typeface.createFromAsset(getApplicationContext().getAssets(),
				"fonts/Roboto-Light.ttf");
		setContentView(R.layout.activity_isbn);
		if (Pole_seznam.Orientace.equals("V")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		dr = getResources().getDrawable(R.drawable.poz_isbn);
		bitmap = ((BitmapDrawable) dr).getBitmap();
		aknihovnai = (TextView) findViewById(R.id.aknihovnai);

		// Without the portrait lock the title text doubles: getTextSize is in pixels, and dividing
		// by density gives a value that setTextSize reads as sp, e.g. 24 px at density 2 gives 12,
		// doubled to 24 sp, which is about 48 px.
		if (!Pole_seznam.Orientace.equals("V")) {
			float scale = getBaseContext().getResources().getDisplayMetrics().density;
			aknihovnai.setTextSize((aknihovnai.getTextSize() / scale) * 2);
		}

		aknihovnai.setTypeface(ttf);
		aknihovnai.setText(Pole_seznam.aknihovna);

		// Detect touched area
		detector = new SimpleGestureFilter(this, this);
		sk2_hl_i = (RelativeLayout) findViewById(R.id.sk2_hl_i);
		vyhledat_isb = (Button) findViewById(R.id.vyhledat_isb);

		btni = (Button) findViewById(R.id.btni);
		btni.setTypeface(ttf);
		// Posted so that it runs after layout, when the button has a real size. The icon becomes a
		// square of height minus 20 px, and the label must fit in the width minus the icon minus a
		// quarter of the width, e.g. 400x100 leaves 400-80-100=220 px.
		btni.post(new Runnable() {
			public void run() {
				vyska = btni.getHeight() - 20;
				Drawable d = new BitmapDrawable(getResources(),
						Bitmap.createScaledBitmap(bitmap, 200, 200, true));
				d.setBounds(0, 0, vyska, vyska);
				btni.setCompoundDrawables(d, null, null, null);

				btni.invalidate();
				String tst = ctx.getResources().getString(R.string.a_jednoduche_1);
				Paint nova = Isbn.adjustTextSize(tst, btni.getPaint(), btni.getTextSize(), tst.length(),btni.getWidth() - vyska-(btni.getWidth()/4), btni.getHeight(), true);
				btni.setTextSize(TypedValue.COMPLEX_UNIT_PX, nova.getTextSize());
			}
		});
		btni.setOnClickListener(NaHlavni);
		vyhledat_isb.setOnClickListener(Btnocl);

		tisbn1 = (TextView) findViewById(R.id.tisbn1);
		tisbn1.setTypeface(ttf);
		isbn1 = (EditText) findViewById(R.id.isbn1);
		isbn1.setTypeface(ttf);
		// The field aligns left while being edited and right otherwise.
		isbn1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isbn1.setGravity(Gravity.LEFT | Gravity.BOTTOM);
				} else {
					isbn1.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
				}
				isbn1.invalidate();
			}
		});
		// Tapping the field stops the pending automatic scan.
		isbn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}

		});
		ImageButton btni1 = (ImageButton) findViewById(R.id.btni1);
		btni1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isbn1.setText("");
				isbn1.requestFocus();

			}

		});

		tmessage.setText(R.string.stahuji_1);

	}

	/**
	 * TimerTask runs on the timer's own thread, so the UI work is posted to the main thread.
	 */
	private void TimerMethod() {
		this.runOnUiThread(Sejmout);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pole_seznam.Kill closes this screen as soon as it comes back to the front.
		if (Pole_seznam.Kill) {
			if (timer2 != null) {
				timer2.cancel();
				timer2 = null;
			}
			finish();
		} else {
			aknihovnai.setText(Pole_seznam.aknihovna);
			// pomoc
			if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
					"Hint_dalsi", false)) {
				SharedPreferences.Editor ed = PreferenceManager
						.getDefaultSharedPreferences(this).edit();
				ed.putBoolean("Hint_dalsi", true);
				ed.commit();
				pomoc = (ImageView) findViewById(R.id.pokr4);
				if (Hlavni.lng.equals("sk")) {
					pomoc.setImageResource(R.drawable.pokrsk);
				}
				pomoc.setVisibility(View.VISIBLE);
				pomoc.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						pomoc.setVisibility(View.INVISIBLE);

					}
				});
			} else {
				// SejmiKod sets Pole_seznam.isbn to true, so returning from the scanner does not
				// start another scan.
				if (Pole_seznam.isbn == false) {
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod();
						}
					}, 500);
				}

				// The panel slides in only while it is hidden, one second after resume.
				if (sk2_hl_i.getVisibility() == View.GONE) {
					sk2_hl_i.setVisibility(View.GONE);
					timer2 = new Timer();
					timer2.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod2();
						}
					}, 1000);
				}
			}
		}
	}

	/**
	 * Cancels timer2 so it cannot fire again, then animates the panel in.
	 */
	private Runnable ZmenText = new Runnable() {
		public void run() {
			if (timer2 != null) {
				timer2.cancel();
				timer2.purge();
				timer2 = null;
			}

			ZdolaBtn();
		}
	};

	private Runnable Sejmout = new Runnable() {
		public void run() {
			// A tap on the field after the timer fired has cancelled the scan.
			if (timer == null) return;
			timer.cancel();
			timer = null;
			SejmiKod();
		}
	};

	private void TimerMethod2() {
		this.runOnUiThread(ZmenText);
	}

	/**
	 * The panel is made visible as the slide animation starts.
	 */
	private void ZdolaBtn() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.btnzdola);
		sk2_hl_i.startAnimation(anim);
		sk2_hl_i.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens Hlavni in a fresh task and cancels both timers, so neither fires on this finished
	 * activity.
	 */
	private View.OnClickListener NaHlavni = new View.OnClickListener() {
		public void onClick(View v) {
			Intent MyIntent = new Intent(getBaseContext(), Hlavni.class);
			MyIntent.putExtra("cislokn", cislokn);
			MyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivityForResult(MyIntent, 0);
			setResult(RESULT_OK, MyIntent);
			overridePendingTransition(R.anim.zleva, R.anim.doprava);
			if (timer2 != null) {
				timer2.cancel();
				timer2.purge();
				timer2 = null;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			finish();
		}
	};

	/**
	 * A search runs only for a non-empty field; the result list is replaced first.
	 */
	private View.OnClickListener Btnocl = new View.OnClickListener() {
		public void onClick(View v) {
			Pole_seznam.itemlistk = null;
			Pole_seznam.itemlistk = new ArrayList<Knihy>();
			if (!isbn1.getText().toString().equals("")) {
				new CistSeznam().execute();
			}
		}
	};

	/**
	 * Back goes to Hlavni with the same cislokn and finishes; the event is still passed on to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent MyIntent = new Intent(getBaseContext(), Hlavni.class);
			MyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			MyIntent.putExtra("cislokn", cislokn);
			startActivityForResult(MyIntent, 0);
			if (timer2 != null) {
				timer2.cancel();
				timer2 = null;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {
		switch (direction) {
		default:
			break;
		}
	}

	@Override
	public void onDoubleTap() {
		SejmiKod();
	}

	/**
	 * Clears the field, stops the panel timer and marks the scan as started before launching the
	 * scanner; its result arrives in onActivityResult.
	 */
	public void SejmiKod() {
		isbn1.setText("");
		if (timer2 != null) {
			timer2.cancel();
			timer2.purge();
			timer2 = null;
		}
		Pole_seznam.isbn = true;
		IntentIntegrator iIntegrator = new IntentIntegrator(this);
		iIntegrator.initiateScan();
	}

	protected void onActivityResult(int intentRequestCode, int resultCode,
			Intent intent) {
		switch (intentRequestCode) {
		// Only results under the scanner's request code are read as scans; activities started here
		// with code 0 are not handled.
		case IntentIntegrator.REQUEST_CODE:
			// A cancelled scan leaves the field and list as they were.
			if (resultCode != RESULT_CANCELED) {
				// The scanned text replaces the field and a search starts on a fresh list, just as
				// the search button would do.
				IntentResult scanningResult = IntentIntegrator
						.parseActivityResult(intentRequestCode, resultCode,
								intent);
				if (scanningResult != null) {
					String scanContent = scanningResult.getContents();
					isbn1.setText(scanContent);
					Pole_seznam.itemlistk = null;
					Pole_seznam.itemlistk = new ArrayList<Knihy>();
					new CistSeznam().execute();
				}
			}
			break;
		}
	}

	/**
	 * The positive button opens the scanner app's store page; the negative one only closes the
	 * dialog.
	 */
	public void OznamM(String chyba) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(chyba)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_6,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri
										.parse("market://details?id=com.google.zxing.client.android"));
								startActivity(intent);

							}
						})
				.setNegativeButton(R.string.dialog_4,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * readLine drops line breaks, so the whole reply becomes one string. A failed request leaves s
	 * empty or partial, which the length check below reports.
	 */
	public void ctiseznam(String Rss, ArrayList<Knihy> list) {
		StringTokenizer st;
		String s = "";
		InputStream is = null;

		ZmerDataStart();
		try {
			URL u = new URL(Rss);
			u.openConnection();

			BufferedReader dis = new BufferedReader(new InputStreamReader(
					is = u.openStream()));
			String kus;
			while ((kus = dis.readLine()) != null) {
				s = s.concat(kus);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {

				is.close();
			} catch (Exception ex) {
			}
		}
		// Traffic is recorded even when the request failed.
		ZmerDataKonec();
		// Records are separated by "<BR>" and fields by "|", e.g. "K|A|N|C|2001|3|7<BR>..." gives
		// one record per "@".
		s = s.replace("<BR>", "@");
		s = s.replace("\n", "");
		s = s.replace("\r", "");
		// pokud se stane že je tam hodnota sloupce prázdná (i více za sebou, i poslední)
		s = s.replace("||", "| |").replace("||", "| |");
		st = new StringTokenizer(s, "@");
		chyba = "OK";
		// A fixed marker in the reply selects message chyba_8; a reply under 10 characters selects
		// chyba_9, which takes precedence.
		if (s.contains("SERVER MIMO"))
			chyba = ctx.getResources().getString(R.string.chyba_8);
		if (s.isEmpty() || s.length() < 10) {
			chyba = ctx.getResources().getString(R.string.chyba_9);
		}
		if (chyba.contains("OK")) {

			knihyk = new String[st.countTokens()];
			while (st.hasMoreTokens()) {
				// The added space lets a record that ends in "|" still yield its last field, which
				// trim turns into "". Fields are read in this order, and any after the seventh are
				// ignored.
				StringTokenizer st2 = new StringTokenizer(st.nextToken() + " ", "|");
				Knihy currentitem = new Knihy();
				currentitem.typkn = st2.nextToken().trim();
				currentitem.autor = st2.nextToken().trim();
				currentitem.nazev = st2.nextToken().trim();
				currentitem.castp = st2.nextToken().trim();
				currentitem.rokvy = st2.nextToken().trim();
				currentitem.pocet = st2.nextToken().trim();
				currentitem.cislo = st2.nextToken().trim();
				list.add(currentitem);
			}
		}

	}

	/**
	 * With konec set, OK kills the whole process.
	 */
	public void Oznam(String chyba, final boolean konec) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(chyba)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (konec) {
							android.os.Process
									.killProcess(android.os.Process.myPid());
						}

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * With konec set, the button also stops the panel timer and finishes the activity;
	 * onPostExecute passes false, so the user stays on this screen.
	 */
	public void Oznamd(String text, final boolean konec) {
		dialogo = new Dialog(this);
		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogo.setContentView(R.layout.oznam);
		TextView otitle = (TextView) dialogo.findViewById(R.id.otitle);
		otitle.setTypeface(ttf);
		TextView omessage = (TextView) dialogo.findViewById(R.id.omessage);
		omessage.setTypeface(ttf);
		omessage.setText(text);
		Button obutton = (Button) dialogo.findViewById(R.id.obutton);
		obutton.setTypeface(ttf);
		obutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogo.dismiss();
				dialogo = null;
				if (konec) {
					if (timer2 != null) {
						timer2.cancel();
						timer2 = null;
					}
					finish();
				}
			}
		});

		dialogo.setCancelable(true);
		dialogo.show();
	}

	/**
	 * The first button opens the scanner app's store page, and the second only closes the dialog.
	 */
	public void Oznamm() {
		dialogm = new Dialog(this);
		dialogm.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogm.setContentView(R.layout.oznamm);
		TextView otitle = (TextView) dialogm.findViewById(R.id.mtitle);
		otitle.setTypeface(ttf);
		TextView omessage = (TextView) dialogm.findViewById(R.id.mmessage);
		omessage.setTypeface(ttf);
		Button obutton = (Button) dialogm.findViewById(R.id.mbutton1);
		obutton.setTypeface(ttf);
		Button obutton2 = (Button) dialogm.findViewById(R.id.mbutton2);
		obutton2.setTypeface(ttf);
		obutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogm.dismiss();
				dialogm = null;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("market://details?id=com.google.zxing.client.android"));
				startActivity(intent);
			}
		});
		obutton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogm.dismiss();
				dialogm = null;
			}
		});

		dialogm.setCancelable(true);
		dialogm.show();
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the wait
	 * dialog is shown before the request and hidden after it.
	 */
	private class CistSeznam extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Spaces in the library id and the ISBN become commas, e.g. "978 80" becomes "978,80",
			// and only the ISBN part is URL-encoded; the field is read from the background thread.
			String volani = ("http://katalog.example/smartkatalog/nacti_k2b.php?url="
					+ aknihovna + "&typ=12&is=").replace(" ", ",")
					+ Uri.encode(isbn1.getText().toString().replace(" ", ","));
			ctiseznam(volani, Pole_seznam.itemlistk);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			cekejd.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Seznam reads the parsed items from the shared Pole_seznam.itemlistk; "I" marks this
			// screen as the source.
			if (chyba.contains("OK")) {
				Intent MyIntent = new Intent(getBaseContext(), Seznam.class);
				MyIntent.putExtra("aknihovna", aknihovna);
				MyIntent.putExtra("odkud", "I");
				MyIntent.putExtra("cislokn", cislokn);
				startActivityForResult(MyIntent, 0);
				setResult(RESULT_OK, MyIntent);
				cekejd.hide();
			} else {
				cekejd.hide();
				Oznamd(chyba, false);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}



	/**
	 * Mutates and returns the given Paint. It first steps the size down by 10 from asize+500 until
	 * the text fits the width, then caps it by screen density and by height. For example, with a
	 * fit at 90 on a high-density screen, the cap of 50 applies, and a height of 100 leaves it at
	 * 50.
	 */
	public static Paint adjustTextSize(String text, Paint paint, float asize,
			int numCharacters, int widthPixels, int heightPixels, boolean kont) {
		float newSize = asize + 500;
		float width = 1000;
		// The start width of 1000 means that for widthPixels of 1000 or more the loop never runs
		// and the paint keeps its current size.
		while (width > widthPixels)
		{
			newSize -= 10;
			paint.setTextSize(newSize);
			width = paint.measureText(text);
		}
		float maxv = paint.getTextSize();
		// For densities not listed, the cap is the fitted size, so nothing changes.
		switch (Pole_seznam.bodu) {
		case DisplayMetrics.DENSITY_LOW:
			maxv = 30;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			maxv = 40;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			maxv = 50;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			maxv = 60;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			maxv = 70;
			break;
		}
		if (paint.getTextSize() > maxv) {
			paint.setTextSize(maxv);
		}
		// The cap, not the current size, is compared with the height, e.g. a cap of 60 and a
		// height of 50 set the size to 40.
		if (maxv > heightPixels) {
			paint.setTextSize(heightPixels - 10);
		}
		// The scale multiplies both sides, so this compares the text size directly with
		// heightPixels.
		float scale = ctx.getResources().getDisplayMetrics().density;
		float kontr = (heightPixels * scale);
		float actua = paint.getTextSize();
		actua = actua * scale;
		if (kont && (actua > kontr)) {
			paint.setTextSize(kontr / scale);
		}
		return paint;
	}

}
