/*
 * Activity for a simple catalogue search by author, title and topic. onCreate builds the wait
 * dialog and the form, and onResume loads the sort code and cc value for the chosen library and,
 * after a one-second timer, slides the sk2_hl_j layout in. The search button checks the three
 * fields and starts CistSeznam, whose background step builds the query URL and calls ctiseznam to
 * download and parse the reply into Pole_seznam.itemlistk while counting the bytes used. ctiseznam
 * leaves its verdict in chyba, and onPostExecute reads it to open Seznam or show the error through
 * Oznamd.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import caldario.smartkatalog2.util.SimpleGestureFilter;

/**
 * Zobrazí dialog pro zadání vyhledání v seznamu
 */
public class Jednoduche extends Activity implements
		SimpleGestureFilter.SimpleGestureListener {

	public Typeface ttf;
	public EditText autor2, tema2, nazev2;
	public TextView tautor2, ttema2, tnazev2;
	public Button btnj;
	public SimpleGestureFilter detector;
	public int vyska;
	public String chyba;
	public String razeni_id;
	public String[] cislok;
	public String[] knihyk;
	public String[] druhyk;

	public String acislok = "";
	public String aknihovna = "";
	/**
	 * Stays 1 unless the starting intent carries extras, in which case the "cislokn" extra
	 * replaces it.
	 */
	public int cislokn = 1;// číslo knihovny

	/**
	 * Static, set in onCreate; adjustTextSize and ctiseznam read resources and density through it,
	 * so both need onCreate to have run first.
	 */
	public static Context ctx;

	// datová komunikace
	public long mStartRX = 0;
	public long mStartTX = 0;
	
	public AlertDialog.Builder builder;
	public AlertDialog coprohledat;

	public Dialog cekejd;
	public TextView tmessage;
	public Dialog dialogo;
	
	/**
	 * Non-null only while the one-second delay scheduled in onResume is pending; every exit path
	 * cancels, purges and clears it so the delayed UI change cannot fire on a finished activity.
	 */
	public Timer timer=null;
	public RelativeLayout sk2_hl_j=null;
	public Button vyhledat_jed=null;
	
	public ImageView pomoc;
	public String cislocc="";

	/**
	 * Takes a baseline of this app's received and sent byte counters; if the platform reports
	 * either as UNSUPPORTED, both baselines drop to 0.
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
	 * Adds the bytes used since ZmerDataStart to the running totals "rx" and "tx" in the default
	 * preferences. Example: baseline rx 5000, counter now 7500, stored "rx" 100000, so 102500 is
	 * written. If the counters are unsupported, the baseline is 0 and the counter returns
	 * UNSUPPORTED, so the difference equals UNSUPPORTED and nothing is added.
	 */
	public void ZmerDataKonec() {
		long rxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid())
				- mStartRX;
		long txBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid())
				- mStartTX;

		if (rxBytes == TrafficStats.UNSUPPORTED
				|| txBytes == TrafficStats.UNSUPPORTED) {
			rxBytes = 0;
			txBytes = 0;
		}

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		long sumarx = preferences.getLong("rx", 0);
		long sumatx = preferences.getLong("tx", 0);

		SharedPreferences.Editor editor = preferences.edit();

		sumarx += rxBytes;
		sumatx += txBytes;

		editor.putLong("rx", sumarx);
		editor.putLong("tx", sumatx);
		// commit writes synchronously, so the totals are on disk before ctiseznam goes on to
		// parse.
		editor.commit();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		
		

		// Builds the wait dialog before the layout; tmessage must exist for the setText at the end
		// of onCreate, and cekejd for CistSeznam.onPreExecute.
		Udelejcekej();

		ctx = getBaseContext();
		
		builder = new AlertDialog.Builder(this);

		if (extras != null) { // předání budiž uzpůsobeno
			// Bundle.getInt yields 0 when the key is missing, and onResume treats any value other
			// than 1 as the second library.
			cislokn = extras.getInt("cislokn"); // číslo knihovny 1 v první 2 v
												// druhé
			aknihovna = extras.getString("aknihovna");
		}

		// Clears the shared result list on entry so an earlier search cannot show through.
		Pole_seznam.itemlistk = new ArrayList<Knihy>();
		ttf = Typeface.createFromAsset(getApplicationContext().getAssets(),
				"fonts/Roboto-Light.ttf");
		setContentView(R.layout.activity_jednoduche);
		if (Pole_seznam.Orientace.equals("V")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		TextView aknihovnaj = (TextView) findViewById(R.id.aknihovnaj);
		// Outside "V" mode the heading doubles: pixel size divided by density gives the sp value,
		// since setTextSize(float) takes sp. Example: 24 px at density 1.5 gives 16, and 32 sp is
		// set.
		if (!Pole_seznam.Orientace.equals("V")) {
			float scale = ctx.getResources().getDisplayMetrics().density;
			float tj = aknihovnaj.getTextSize() / scale;
			aknihovnaj.setTextSize(tj * 2);
		}
		aknihovnaj.setTypeface(ttf);
		aknihovnaj.setText(Pole_seznam.aknihovna);

		// Detect touched area
		detector = new SimpleGestureFilter(this, this);
		
		sk2_hl_j = (RelativeLayout)findViewById(R.id.sk2_hl_j);
		vyhledat_jed = (Button)findViewById(R.id.vyhledat_jed);
		
		// zpět
		btnj = (Button) findViewById(R.id.btnj);
		btnj.setTypeface(ttf);
		// změřím výšku stisku a vypočtu nejvýhodnější velikost
		btnj.post(new Runnable() {
			@Override
			public void run() {
				vyska = btnj.getHeight(); // Here you'll have the height value
				// The icon is a square 20 px smaller than the button height.
				vyska -= 20;
				Drawable dr = getResources().getDrawable(R.drawable.poz_jedno);
				Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
				Drawable d = new BitmapDrawable(getResources(),
						Bitmap.createScaledBitmap(bitmap, 200, 200, true));
				d.setBounds(0, 0, vyska, vyska);
				btnj.setCompoundDrawables(d, null, null, null);
				String tst = "jednoduché vyhledání";
				// Text width budget is the button width less the icon and a quarter of the width.
				// Example: width 400, vyska 80 gives 400 - 80 - 100 = 220 px.
				Paint npaint = Jednoduche.adjustTextSize(tst, btnj.getPaint(),
						btnj.getTextSize(), tst.length(), btnj.getWidth()
								- vyska - (btnj.getWidth() / 4), btnj
								.getHeight(), true);
				// PX unit because adjustTextSize returns a Paint whose size is in pixels.
				btnj.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						npaint.getTextSize());

			}
		});

		btnj.setOnClickListener(NaHlavni);
		
		vyhledat_jed.setOnClickListener(Btnocl);


		// zadání autor
		tautor2 = (TextView) findViewById(R.id.tautor2);
		tautor2.setTypeface(ttf);

		autor2 = (EditText) findViewById(R.id.autor2);
		autor2.setTypeface(ttf);

		// Each of the three fields aligns its text left while it has focus and right otherwise;
		// nazev2 and tema2 repeat this below.
		autor2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public	void onFocusChange(View v, boolean hasFocus) {

				if(hasFocus) {
					autor2.setGravity(Gravity.LEFT | Gravity.BOTTOM);
				} else {
					autor2.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
				}
				autor2.invalidate();
			}
		});
		// zadání název
		tnazev2 = (TextView) findViewById(R.id.tnazev2);
		tnazev2.setTypeface(ttf);

		nazev2 = (EditText) findViewById(R.id.nazev2);
		nazev2.setTypeface(ttf);

		nazev2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public	void onFocusChange(View v, boolean hasFocus) {

				if(hasFocus) {
					nazev2.setGravity(Gravity.LEFT | Gravity.BOTTOM);
				} else {
					nazev2.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
				}
				nazev2.invalidate();
			}
		});
		// zadání téma
		ttema2 = (TextView) findViewById(R.id.ttema2);
		ttema2.setTypeface(ttf);
		tema2 = (EditText) findViewById(R.id.tema2);
		tema2.setTypeface(ttf);

		tema2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public	void onFocusChange(View v, boolean hasFocus) {

				if(hasFocus) {
					tema2.setGravity(Gravity.LEFT | Gravity.BOTTOM);
				} else {
					tema2.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
				}
				tema2.invalidate();
			}
		});

		
		autor2.requestFocus();
		
		// Together with the focus request on autor2, opens the keyboard on the author field at
		// start.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);		
		
		// The btnj1, btnj2 and btnj3 buttons each empty one field and give it focus.
		ImageButton btnj1 = (ImageButton) findViewById(R.id.btnj1);
		btnj1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				autor2.setText("");
				autor2.requestFocus();
			}
		});

		ImageButton btnj2 = (ImageButton) findViewById(R.id.btnj2);
		btnj2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				nazev2.setText("");
				nazev2.requestFocus();
			}
		});

		ImageButton btnj3 = (ImageButton) findViewById(R.id.btnj3);
		btnj3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tema2.setText("");
				tema2.requestFocus();
			}
		});

		
		tmessage.setText(R.string.stahuji_1);

	}

	
	
	
	@Override
	public void onResume() {

		super.onResume();

		// Pole_seznam.Kill set elsewhere makes this activity close as soon as it returns to the
		// front, cancelling the pending timer first.
		if(Pole_seznam.Kill) {
			if(timer!=null) {
				timer.cancel();
				timer.purge();
				timer=null;
			}			finish();
			return;
		}			

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
	
		// Library 1 uses the keys razeni_kod and cis; any other number uses razeni2_kod and cis2.
		// Both values go into the query URL as "or" and "cc", and default to empty.
		if(cislokn==1) {
			razeni_id=sp.getString("razeni_kod","");
			cislocc=sp.getString("cis","");
		} else {
			razeni_id=sp.getString("razeni2_kod","");
			cislocc=sp.getString("cis2","");
		}
		// kontrola hintu
        boolean vyp_hint = sp.getBoolean("Hint_dalsi", false);
        // The flag is stored before the hint image appears, so the hint shows on one resume only.
        if (!vyp_hint) {
                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this)
                                .edit();
                ed.putBoolean("Hint_dalsi", true);
                ed.commit();
                pomoc = (ImageView) findViewById(R.id.pokr1);
                if (Hlavni.lng.equals("sk")) {
                        pomoc.setImageResource(R.drawable.pokrsk);
                }
                pomoc.setVisibility(View.VISIBLE);
                pomoc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                                pomoc.setVisibility(View.INVISIBLE);
                        }
                });
        }

		btnj.setText(R.string.a_jednoduche_1);
		// Schedules the slide-in only while the layout is hidden, so a resume with the layout
		// already visible does not animate it again.
		if(sk2_hl_j.getVisibility() == View.GONE) {
			sk2_hl_j.setVisibility(View.GONE);
			timer = new Timer();
			timer.schedule(new TimerTask() {
			 @Override
			  public void run() {
			   TimerMethod();
			    }
			 }, 1000);
		}
		
	}
	
	/**
	 * Runs on the timer's thread, so the view change is handed over to the UI thread.
	 */
	private void TimerMethod()
	{
	   //This method is called directly by the timer
	   //and runs in the same thread as the timer.

	   //We call the method that will work with the UI
	   //through the runOnUiThread method.
	   this.runOnUiThread(ZmenText);
	}
	
	/**
	 * Starts the slide-in animation and makes the layout visible; DoluBtn below is the reverse.
	 */
	private void ZdolaBtn() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.btnzdola);
		sk2_hl_j.startAnimation(anim);
		sk2_hl_j.setVisibility(View.VISIBLE);
	}
	
	private void DoluBtn() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.btndolu);
		sk2_hl_j.startAnimation(anim);
		sk2_hl_j.setVisibility(View.GONE);
	}
	
	/*************************************************************************/
	/*
	 * Událost dotyků displeje
	 */
	
	private OnClickListener Btnocl = new OnClickListener() {
		// Cancels the pending slide-in, then validates: all three fields empty shows chyba_7, and
		// any non-empty field shorter than 3 characters shows chyba_6. Example: author "Ab" with
		// title and topic empty fails with chyba_6; author "Abc" alone passes and starts the
		// search.
		public void onClick(View v) {
			if(timer!=null) {
				timer.cancel();
				timer.purge();
				timer=null;
			}
			if(autor2.getText().toString().length() + tema2.getText().toString().length() +
					nazev2.getText().toString().length()==0) {
				String ozn=ctx.getResources().getString(R.string.chyba_7);
					Oznamd(ozn,false);				
			} else if(
					(autor2.getText().toString().length()<3 && autor2.getText().toString().length()>0) ||
					(tema2.getText().toString().length()<3 && tema2.getText().toString().length()>0) ||
					(nazev2.getText().toString().length()<3 && nazev2.getText().toString().length()>0)
					) {
				String ozn=ctx.getResources().getString(R.string.chyba_6);
				Oznamd(ozn,false);				
			} else {
				// A new list for each search, so results from an earlier search are not mixed in.
				Pole_seznam.itemlistk=null;
				Pole_seznam.itemlistk = new ArrayList<Knihy>();
				new CistSeznam().execute();
			}
		}
	};


	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reopens Hlavni in a cleared task with the same library number and finishes this
		// activity; the key event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent MyIntent = new Intent(getBaseContext(), Hlavni.class);
			MyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			MyIntent.putExtra("cislokn", cislokn); // které číslo knihovny
			startActivityForResult(MyIntent, 0);
			if(timer!=null) {
				timer.cancel();
				timer.purge();
				timer=null;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// gestures
	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Call onTouchEvent of SimpleGestureFilter class
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {
		// Every swipe direction is ignored.
		switch (direction) {
		default:
			return;
		}
	}

	@Override
	public void onDoubleTap() {
	}

	
	//Odstraněno <BR> a ukládám do listu objekt=název
	public void ctiseznam(String Rss, ArrayList<Knihy> list) {

		URL u = null; // The connection object
		String s = "";

		InputStream is = null;
		BufferedReader dis;
		String kus;

		 ZmerDataStart();
		 try{// Create a URL we want to load some xml-data from.
			u = new URL(Rss);
			u.openConnection();

			is = u.openStream();
			dis = new BufferedReader(new InputStreamReader(is));

			// Lines are joined without a separator, so records are split by the "<BR>" marker
			// only.
			while ((kus = dis.readLine()) != null) {
				s = s.concat(kus);
			}
		  }catch (Exception e) {
		  		e.printStackTrace();
		  }
		  finally {
		      try { is.close(); } catch (Exception e) {}
		  }
		 // Counted even when the download failed, so partial traffic is still added to the totals.
		 ZmerDataKonec();

		// StringTokenizer skips empty tokens, so "a||b" becomes "a| |b" (twice, for runs of empty
		// fields), and a space ends each record. After trim an empty field keeps its place.
		s = s.replace("<BR>", "@").replace("\n", "").replace("\r", "")
				.replace("||", "| |").replace("||", "| |");
		// Each "@" token is one record, formerly ended by <BR>.
		StringTokenizer st = new StringTokenizer(s, "@");

		chyba = "OK";
		if(s.contains("SERVER MIMO")) {
			chyba=ctx.getResources().getString(R.string.chyba_8);
		}
		// Checked after the "SERVER MIMO" test, so a reply shorter than 10 characters reports
		// chyba_9 even if it contains that marker.
		if(s.isEmpty() || s.length()<10 ) {
			chyba=ctx.getResources().getString(R.string.chyba_9);
		}

		if (chyba.contains("OK")) {
			knihyk = new String[st.countTokens()];
			while (st.hasMoreTokens()) {
				// The appended space lets a trailing empty field still form a token. Example:
				// "K|Novák|Kniha||1999|2|123|" becomes "K|Novák|Kniha| |1999|2|123| ", which
				// splits into eight tokens with castp and cetl empty after trim. A record with
				// fewer than eight fields makes nextToken throw NoSuchElementException.
				StringTokenizer st2 = new StringTokenizer(st.nextToken() + " ",
						"|");
				Knihy currentitem = new Knihy();
				currentitem.typkn = st2.nextToken().trim();
				currentitem.autor = st2.nextToken().trim();
				currentitem.nazev = st2.nextToken().trim();
				currentitem.castp = st2.nextToken().trim();
				currentitem.rokvy = st2.nextToken().trim();
				currentitem.pocet = st2.nextToken().trim();
				currentitem.cislo = st2.nextToken().trim();

				currentitem.cetl = st2.nextToken().trim();

				list.add(currentitem);
			}
		}
	}

	
	/************************************************************************/
	/********************* Async task - seznam knih ***************************/
	private class CistSeznam extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// The three fields go through URLEncoder, which turns spaces into "+"; the replace
			// below then changes spaces that remain in aknihovna, razeni_id or cislocc into
			// commas.
			String volani = "http://www.katalog.example/smartkatalog/nacti_k2b.php?url="+aknihovna+"&typ=3&au="+URLEncoder.encode(autor2.getText().toString())+"&na=" +URLEncoder.encode(nazev2.getText().toString()) + "&te=" + URLEncoder.encode(tema2.getText().toString()) + "&or="+razeni_id+"&cc="+cislocc;
			volani=volani.replace(" ",",");
			// Fills the shared list and sets chyba, which onPostExecute reads once this step has
			// finished.
			ctiseznam(volani, Pole_seznam.itemlistk);
			return null;
		}
		
		@Override
		protected	void onCancelled () {
			super.onCancelled();
		
		}
		
		@Override
		protected	void onPreExecute () {
			// Shown on the UI thread before the download starts; it is hidden, not dismissed, so
			// the same dialog serves every search.
			cekejd.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
				// On "OK" the results stay in Pole_seznam.itemlistk and Seznam is opened with the
				// same library and the source marker "J"; otherwise the error text from ctiseznam
				// is shown.
				if (chyba.contains("OK")) {
					
					Intent MyIntent = new Intent(getBaseContext(),
					Seznam.class);
					MyIntent.putExtra("aknihovna", aknihovna);
					MyIntent.putExtra("odkud", "J");
					MyIntent.putExtra("cislokn", cislokn); // knihovna 1 nebo 2
	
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
	   * Runs once on the UI thread: clears the single-shot timer, then slides the layout in.
	   */
	  private Runnable ZmenText = new Runnable() {
		    public void run() {
		    	if(timer!=null) {
		    		timer.cancel();
		    		timer.purge();
		    		timer=null;
		    	}
		           ZdolaBtn();
		    }
		};
		


	
	/* Oznam události */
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
		obutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogo.dismiss();
				dialogo=null;
				if(konec) {
					if(timer!=null) {
						timer.cancel();
						timer.purge();
						timer=null;
					}					
					finish();
				}

			}
		});
		dialogo.setCancelable(true);
		dialogo.show();

	}
	/**
	 * Builds the wait dialog once per onCreate; it is cancelable, so back can close it while a
	 * search runs.
	 */
	public void Udelejcekej() {
		cekejd = new Dialog(this);

		cekejd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cekejd.setContentView(R.layout.cekej);
		tmessage = (TextView) cekejd.findViewById(R.id.tmessage);
		tmessage.setTypeface(ttf);

		cekejd.setCancelable(true);
	}

	/* konec oznam */

	private OnClickListener NaHlavni = new OnClickListener() {
		public void onClick(View v) {
			Intent MyIntent = new Intent(getBaseContext(), Hlavni.class);
			MyIntent.putExtra("cislokn", cislokn);
			MyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivityForResult(MyIntent, 0);
			setResult(RESULT_OK, MyIntent);
			overridePendingTransition(R.anim.zleva, R.anim.doprava);
			if(timer!=null) {
				timer.cancel();
				timer.purge();
				timer=null;
			}			
			Jednoduche.this.finish();
		}
	};

	
	/**
	 * Plain alert whose OK button ends the whole process when konec is true.
	 */
	public void Oznam(String chyba, final boolean konec) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(chyba).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(konec) {
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Changes and returns the given Paint. The size starts at asize + 500 and drops by 10 until
	 * the text fits widthPixels. It is then capped by a per-density limit, lowered to heightPixels
	 * - 10 if that limit exceeds the height, and, with kont, kept no larger than heightPixels.
	 * Example: asize 40, text fits at 60 px, high density caps at 50, and height 80 leaves 50.
	 */
	public static Paint adjustTextSize(String text, Paint paint, float asize,
			int numCharacters, int widthPixels, int heightPixels, boolean kont) {
		float newSize = asize + 500;
		// If widthPixels is 1000 or more the loop never runs and the paint keeps its current size.
		float width = 1000;

		while (width > widthPixels) {
			newSize -= 10;
			paint.setTextSize(newSize);
			width = paint.measureText(text);
		}
		float maxv = paint.getTextSize();

		// A density outside these five cases leaves maxv at the fitted size, so no density cap
		// applies.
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

		// muže být příliš velké
		if (paint.getTextSize() > maxv) {
			paint.setTextSize(maxv);
		}
		// Muže být delší než wysota
		if (maxv > heightPixels) {
			paint.setTextSize(heightPixels - 10);
			maxv = heightPixels - 10;
		}
		// kontrola max velikosti
		float scale = ctx.getResources().getDisplayMetrics().density;
		float kontr = heightPixels * scale;
		float actua = paint.getTextSize();
		actua = actua * scale;
		if (kont) {
			// Both sides are scaled by the same density, so this clamps the size to heightPixels.
			if (actua > kontr) {
				paint.setTextSize(kontr / scale);
			}
		}

		return paint;
	}

}
