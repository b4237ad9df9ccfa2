/*
 * Shows the cover image for one catalogue record and offers navigation to two sibling detail
 * screens. onCreate copies the record's data from the launching intent's extras into fields,
 * builds a wait dialog and starts CistKnihovnu, whose background step calls cti to download the
 * cover. It first tries a URL built from aknihovna plus obal, then an ISBN cover lookup on a
 * public web service. onPostExecute puts the result in the image view and shows a "no cover" label
 * when the image is absent or tiny. ZmerDataStart must run before ZmerDataKonec, which subtracts
 * the baselines the first one stores.
 */
package caldario.smartkatalog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;

import caldario.smartkatalog2.util.SimpleGestureFilter;

public class Detailo_ori extends Activity implements SimpleGestureFilter.SimpleGestureListener {
	/**
	 * Filled from intent extras in onCreate and forwarded unchanged to the next screen by the two
	 * buttons.
	 */
	public String hlavniautor, hlavninazev, rezervovat, obal, exemplare, prohledavat;
	public String zkonta = "", rcis = "", isbn = "";
	public ImageView obalk;
	public SimpleGestureFilter detector;
	/**
	 * Byte-count baselines written by ZmerDataStart and read by ZmerDataKonec.
	 */
	public long mStartRX, mStartTX;
	public LinearLayout ll;
	public ImageButton btn1o, btn2o, btn3o;
	public Typeface ttf, ttft;
	public Button btnrs;
	public int vyska;
	public Dialog cekejd;
	public TextView tmessage;
	public AlertDialog.Builder builder;
	public AlertDialog coprohledat;

	public String[] knihyk;
	/**
	 * Default kept only when the intent has no extras; otherwise replaced by the "cislo" extra,
	 * which is null if that key is missing.
	 */
	public String cislo = "279779";
	public String typ = "KN";
	public String aknihovna = "";
	public int cislokn = 1;
	public String odkud="";
	/**
	 * Written by cti on the background thread and read in onPostExecute; stays null when both
	 * download attempts fail.
	 */
	public Drawable obalka;
	public TextView neniobal = null;
	
	/**
	 * Stores the app UID's cumulative received and sent byte totals as a baseline; if either total
	 * is unsupported, both baselines become zero.
	 */
	public void ZmerDataStart() {
		mStartRX = TrafficStats.getUidRxBytes(android.os.Process.myUid());
		mStartTX = TrafficStats.getUidTxBytes(android.os.Process.myUid());
		if (mStartRX == TrafficStats.UNSUPPORTED || mStartTX == TrafficStats.UNSUPPORTED) {
			mStartRX = 0;
			mStartTX = 0;
		}
	}

	/**
	 * Adds the bytes moved since the baseline to running totals kept under "rx" and "tx" in the
	 * default preferences; for example, a baseline of 1000 and a current count of 1500 add 500.
	 */
	public void ZmerDataKonec() {
		long mEndRX = TrafficStats.getUidRxBytes(android.os.Process.myUid())
				- mStartRX;
		long mEndTX = TrafficStats.getUidTxBytes(android.os.Process.myUid())
				- mStartTX;
		// With zero baselines the difference equals UNSUPPORTED exactly when the current count is
		// unsupported, so nothing is added then.
		if (mEndRX == TrafficStats.UNSUPPORTED
				|| mEndTX == TrafficStats.UNSUPPORTED) {
			mEndRX = 0;
			mEndTX = 0;
		}

		SharedPreferences ldjs = PreferenceManager
				.getDefaultSharedPreferences(this);
		long sumarx = ldjs.getLong("rx", 0);
		long sumatx = ldjs.getLong("tx", 0);
		SharedPreferences.Editor editor;

		editor = ldjs.edit();
		sumarx = sumarx + mEndRX;
		sumatx = sumatx + mEndTX;
		editor.putLong("rx", sumarx);
		editor.putLong("tx", sumatx);
		// commit writes synchronously, so the totals are stored before the method returns.
		editor.commit();
	}

	/**
	 * Builds a cancelable, untitled wait dialog; ttf must already be set because the message view
	 * uses it.
	 */
	public void Udelejcekej()
    {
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
		setContentView(R.layout.activity_detailo);
		if (Pole_seznam.Orientace.equals("V")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		ttf = Typeface.createFromAsset(getApplicationContext().getAssets(),
				"fonts/Roboto-Light.ttf");

		detector = new SimpleGestureFilter(this, this);
		Bundle extras = getIntent().getExtras();
		// Placed after ttf is created, since the dialog's text view takes that typeface.
		Udelejcekej();
		
		builder = new AlertDialog.Builder(this);
		
		// getString yields null and getInt yields 0 for any key the intent lacks.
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
		
		neniobal = (TextView) findViewById(R.id.neniobal);
		neniobal.setVisibility(View.GONE);
		neniobal.setTypeface(ttf);
		
		TextView aknihovnado = (TextView) findViewById(R.id.aknihovnado);
		// Doubles the label size outside portrait mode: getTextSize returns pixels, so 32 px at
		// density 2.0 becomes 16, then 32, passed to setTextSize.
		if (!Pole_seznam.Orientace.equals("V")) {
			float density = getBaseContext().getResources()
					.getDisplayMetrics().density;
			float siz = aknihovnado.getTextSize();
			siz = siz / density;
			siz = siz * 2;
			aknihovnado.setTextSize(siz);
		}
		aknihovnado.setTypeface(ttf);
		// Displays the static Pole_seznam value, not the "aknihovna" extra.
		aknihovnado.setText(Pole_seznam.aknihovna);
		
		btn1o = (ImageButton) findViewById(R.id.btn1o);
		btn1o.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// pokud Deotail knihy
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
				// Hands every record field to the next screen, then finishes so this screen drops
				// out of the back stack.
				startActivityForResult(MyIntent, 0);
				setResult(RESULT_OK, MyIntent);
				finish();
			}
		});
		
		btn2o = (ImageButton) findViewById(R.id.btn2o);
		btn2o.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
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
				// Same hand-off as the first button, targeting Detaile with the same set of
				// extras.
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

		// Started last because onPreExecute and onPostExecute use the dialog and views set up
		// above.
		new CistKnihovnu().execute();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Finishes, and still passes the key to the superclass.
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Call onTouchEvent of SimpleGestureFilter class
		this.detector.onTouchEvent(me);
		// Feeds every touch to the gesture filter before normal dispatch, so swipes over child
		// views are still seen.
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {
		switch (direction) {

		case SimpleGestureFilter.SWIPE_RIGHT:
			// back to the main screen
			Intent MyIntent = new Intent(getBaseContext(), Hlavni.class);
			// Only the library number is passed; the flags clear the task so Hlavni becomes its
			// root.
			MyIntent.putExtra("cislokn", cislokn);
			MyIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivityForResult(MyIntent, 0);
			setResult(RESULT_OK, MyIntent);
			overridePendingTransition(R.anim.zleva, R.anim.doprava);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDoubleTap() {
	}

	/**
	 * Skips an empty URL; any exception is swallowed and leaves obalka unchanged, while a
	 * completed stream read overwrites obalka with whatever createFromStream returns.
	 */
	public void cti(String Rss) {
		if (!Rss.equals("")) {
			try {
				URL url = new URL(Rss);
				Object content = url.getContent();
				InputStream is = (InputStream) content;
				Drawable d = Drawable.createFromStream(is, "src name");
				is.close();
				obalka = d;

			} catch (Exception ex) {
			}
		}
	}
	
	private class CistKnihovnu extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params)  {
			StringTokenizer ak=new StringTokenizer(aknihovna,"/");
			String kus1="",kus2="",kus3="",kus4="";
			
			kus1=ak.nextToken();
			if (ak.hasMoreTokens()) kus2=ak.nextToken();
			if (ak.hasMoreTokens()) kus3=ak.nextToken();
			if (ak.hasMoreTokens()) kus4=ak.nextToken();
			
			String sloz=kus1+"//"+kus2+"/";
			if (!kus3.equals("")&&!kus3.contains("dll")) sloz=sloz+kus3+"/";
			if (!kus4.equals("")&&!kus4.contains("dll")) sloz=sloz+kus4+"/";
			
			String volani=sloz+""+obal;
			cti (volani);
      		// The ISBN lookup runs only when the first attempt left no image.
      		if (obalka==null) {
      			cti ("http://www.obalkyknih.cz/api/cover?isbn="+isbn+"&type=icon&keywords=");
      		}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download, so the wait dialog is visible while cti
			// blocks the background thread.
			tmessage.setText(R.string.stahuji_1);
			cekejd.show();
			
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The label is shown if the view has no drawable, if the bounds are exactly 1 px wide,
			// or if the intrinsic height is under 30 px. The last two checks are guarded by obalka
			// because getDrawable stays null when null was set.
			obalk = (ImageView) findViewById(R.id.obalk);
			obalk.setImageDrawable(obalka);
      		
      		if (obalk.getDrawable()==null) {
      			neniobal.setText (R.string.a_detailo_1);
      			neniobal.setVisibility(View.VISIBLE);
      		}
      		if (obalka!=null) {
      			if (obalk.getDrawable().getBounds().width()==1) {
        			neniobal.setText (R.string.a_detailo_1);
        			neniobal.setVisibility(View.VISIBLE);
        		}
      		}
      		if (obalka!=null) {
      			if (obalk.getDrawable().getIntrinsicHeight()<30) {
        			neniobal.setText (R.string.a_detailo_1);
        			neniobal.setVisibility(View.VISIBLE);
        		}
      		}
			// hide keeps the dialog object for reuse instead of dismissing it.
			cekejd.hide();
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		
	}
	
}
