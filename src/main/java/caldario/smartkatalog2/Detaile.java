/*
 * Shows the branch holdings of one catalog record passed in the launching Intent, as a list with
 * one row per branch, and lets the user reserve the item or add it to a reading plan. onCreate
 * parses the "exemplare" and "rezervovat" extras into the row list and a reservability flag, and
 * ListAdaptor draws the rows with reserve and plan buttons. A reserve click runs CistOdRezervaci,
 * which loads the branch choices into nazod and kodod, then Zobraz asks for credentials and a
 * branch, and RezervujId sends the request. A plan click runs DoPlan, then OverCtenar checks the
 * reader, and ZapisPlan appends the record to arrays kept in SharedPreferences. The background
 * tasks hand their outcome to onPostExecute through the shared chyba field, and every network read
 * adds its traffic to running totals.
 */
package caldario.smartkatalog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import caldario.smartkatalog2.util.SimpleGestureFilter;

/**
 * Listens for gestures through SimpleGestureFilter, which dispatchTouchEvent feeds with every
 * touch; only a right swipe has an effect.
 */
public class Detaile extends ListActivity implements SimpleGestureFilter.SimpleGestureListener {

	public ImageButton btn1e;

	public ImageButton btn2e;

	public ImageButton btn3e;

	/**
	 * Created at the end of onCreate over itemliste, which already holds every parsed branch row
	 * by then.
	 */
	public ListAdaptor adaptor = null;
	private ArrayList<Exemplare> itemliste = null;

	public SimpleGestureFilter detector;
	/**
	 * Record number sent onward to the other detail screens, set as the tag of every reserve
	 * button, and stored by ZapisPlan; the launching extras replace this default.
	 */
	public String cislo = "279779";
	public String typ = "KN";
	public String aknihovna = "";
	public String hlavninazev = "";
	public String rezervovat = "";
	public String obal = "";
	public String exemplare = "";
	/**
	 * Becomes "A" when the first "|" field of the rezervovat extra is exactly "Y", otherwise stays
	 * "N"; ListAdaptor shows reserve buttons only for "A".
	 */
	public String moznarez = "";
	/**
	 * Selects which stored login is used: 1 reads the "cis"/"pin" preferences, any other value
	 * reads "cis2"/"pin2". It also suffixes the plan array keys, so each value keeps its own plan.
	 */
	public int cislokn = 1;

	public Typeface ttf;
	public Typeface ttft;

	public AlertDialog coprohledat;
	public AlertDialog.Builder builder;
	public String prohledavat;
	public Dialog dialog;
	public Dialog dialogp;
	public Dialog dialogo;
	public Dialog cekejd;
	public TextView tmessage;
	public String zkonta = "";
	public String hlavniautor = "";
	public Button btnrs;
	public String id_knihy = "";
	public EditText dcislo;
	public EditText pcislo;
	public EditText dheslo;
	public EditText pheslo;
	public View btn;
	public int vyska;
	public LinearLayout ll;
	/**
	 * Result handed from a background task to its onPostExecute. "OK" means success; anything else
	 * is a message string shown to the user with Oznamd.
	 */
	public String chyba = "";
	public String acis = "";
	public String apin = "";
	public String aodd = "";
	public String rcis = "";
	/**
	 * Parallel arrays filled by ctiradky: nazod holds branch names for the radio buttons and kodod
	 * the matching codes sent as "od". Entries past the last reservable branch are empty strings.
	 */
	public String[] knihyk;
	public String[] nazod;
	public String[] kodod;
	public String odkud = "";
	public Context ctx = null;
	public String isbn = "";
	/**
	 * metody měřící přenesená data
	 */
	public long mStartRX;

	/**
	 * mStartRX and mStartTX hold this app's byte counters when a download starts, so ZmerDataKonec
	 * can add only the difference to the stored totals.
	 */
	public long mStartTX;

	
	

	
	/**
	 * Must be called before each download; a counter the platform cannot supply becomes 0.
	 */
	public void ZmerDataStart()  {
		mStartRX = TrafficStats.getUidRxBytes(android.os.Process.myUid());
	    mStartTX  = TrafficStats.getUidTxBytes(android.os.Process.myUid());
	    if (mStartRX == TrafficStats.UNSUPPORTED || mStartTX == TrafficStats.UNSUPPORTED) {
	       mStartRX =0;
	       mStartTX =0;
	    } 
	}
	
	
	/**
	 * Adds the bytes moved since ZmerDataStart to the running "rx" and "tx" totals in the default
	 * SharedPreferences. Example: start 1000 received, now 1500, stored 200 gives a stored value
	 * of 700.
	 */
	public void ZmerDataKonec()  {
	    long rxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid()) - mStartRX;
	    long txBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid()) - mStartTX;
	    // A difference equal to UNSUPPORTED is counted as zero, so that value is never added to
	    // the totals.
	    if (rxBytes == TrafficStats.UNSUPPORTED || txBytes == TrafficStats.UNSUPPORTED) {
	     rxBytes = 0;
	     txBytes = 0;
	    }    
	    
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		long sumarx = sp.getLong("rx",0);
		long sumatx = sp.getLong("tx",0);
		SharedPreferences.Editor ed = sp.edit();
		sumarx = sumarx + rxBytes;
		sumatx = sumatx + txBytes;
		ed.putLong("rx", sumarx); 
		ed.putLong("tx", sumatx);
		ed.commit();

	}
	
	
	
	
	
	
	/**
	 * Připraví dialog čekání se zprávou
	 */
	public void Udelejcekej() {
		// Builds the waiting dialog once; the tasks only change the tmessage text and show or hide
		// it, so this must run before any task starts.
		cekejd=new Dialog(Detaile.this);
        cekejd.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        cekejd.setContentView(R.layout.cekej);
        tmessage = (TextView) cekejd.findViewById(R.id.tmessage);
		tmessage.setTypeface(ttf);	
		cekejd.setCancelable(true);//nastavení false -nebude reagovat na tlačítko zpět
           	
	}
	
	
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detaile);
		// Kept so the background parsers can load string resources into chyba while they run.
		ctx=getBaseContext();
		 // Portrait is forced only when the shared orientation setting is "V"; otherwise the
		 // screen follows the device.
		 if (Pole_seznam.Orientace.equals("V")){	
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 }
		//Přihlášení detektoru doteků
		this.detector = new SimpleGestureFilter(this, this);
		//získání čísla knihovny z parametru
		Bundle extras = getIntent().getExtras();
		// Runs before the extras are read because tmessage is needed later in onCreate.
		Udelejcekej();
		builder = new AlertDialog.Builder(this);
		// With no extras every field keeps its default, such as cislo "279779" and an empty
		// exemplare, which yields an empty list.
		if (extras != null) {
			odkud = extras.getString("odkud");
			cislokn = extras.getInt("cislokn");
			aknihovna = extras.getString("aknihovna");
			cislo = extras.getString("cislo");
			hlavninazev = extras.getString("hlavninazev");
			rezervovat = extras.getString("rezervovat");
			hlavniautor = extras.getString("hlavniautor");
			obal = extras.getString("obal");
			exemplare = extras.getString("exemplare");
			zkonta = extras.getString("zkonta");
			rcis = extras.getString("rcis");
			isbn=extras.getString("isbn");

		}

	
		TextView aknihovnade = (TextView) findViewById(R.id.aknihovnade);
		 // Outside "V" mode the library name doubles: the pixel size is divided by density to get
		 // dp, then times 2 is set in sp. Example: 24 px at density 2 gives 12, so 24 sp.
		 if (!Pole_seznam.Orientace.equals("V")){
				float vs=aknihovnade.getTextSize();
				float dd=getBaseContext().getResources().getDisplayMetrics().density;
				
				aknihovnade.setTextSize((vs/dd)*2);
					
		 }
		
		aknihovnade.setTypeface(ttf);
		aknihovnade.setText(Pole_seznam.aknihovna);

		// Passes every record field on to Detailk and finishes this screen, so only the newly
		// started screen remains.
		btn1e = (ImageButton) findViewById(R.id.btn1e);
		btn1e.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent MyIntent = new Intent(getBaseContext(), Detailk.class);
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
		// btn2e is looked up but has no click handler here.
		btn2e = (ImageButton) findViewById(R.id.btn2e);
			
		
		btn3e = (ImageButton) findViewById(R.id.btn3e);
		btn3e.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent MyIntent;
				if (isbn.equals("")){
					MyIntent = new Intent(getBaseContext(), Detailo_ori.class);
				}else{
				    MyIntent = new Intent(getBaseContext(), Detailo.class);
				}	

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
				// The second put with the same key replaces this empty value, so the target always
				// receives the real isbn.
				MyIntent.putExtra("isbn", "");
				MyIntent.putExtra("isbn", isbn);
				startActivityForResult(MyIntent, 0);
				setResult(RESULT_OK, MyIntent);
				finish();
			}
		});
   if (isbn.equals("")){
	   btn3e.setImageResource(R.drawable.obal);
	   
   }
        
		
		
		
		
		// Both fonts are loaded only here, after the earlier setTypeface calls in this method and
		// in Udelejcekej have already run.
		ttf = Typeface.createFromAsset(getApplicationContext().getAssets(),
				"fonts/Roboto-Light.ttf");
		ttft = Typeface.createFromAsset(getApplicationContext().getAssets(),
				"fonts/Roboto-Thin.ttf");
		
		
		tmessage.setText(R.string.stahuji_1);
 		// Each row in exemplare ends with "<BR>", and its fields are split by "|". Example:
 		// "Main|5|3|2<BR>Side|1|1|0" gives two rows, and Side has "0" free copies.
 		itemliste = new ArrayList<Exemplare>();
		// Vytvořím adaptér

		Exemplare data;
		// řádky exemplářů oddělené <BR>, položky v řádku oddělené |
		String exemp=exemplare.replace("<BR>", "@");
		StringTokenizer ee = new StringTokenizer(exemp,"@");
		while (ee.hasMoreTokens()) {
		   String radeke=ee.nextToken();
		   StringTokenizer pp = new StringTokenizer(radeke,"|");
		   data = new Exemplare();
		   // Every row must hold four fields in the order branch, total, lent, free;
		   // StringTokenizer throws on a shorter row, and extra fields are ignored.
		   data.pobocka = pp.nextToken(); 
		   data.celkem = pp.nextToken();
           data.pujcene = pp.nextToken();
           data.volne = pp.nextToken();
		   itemliste.add(data);
		}
		// Finito adapteru
		moznarez="N";
	    String rezer =rezervovat.replace("<BR>", "");
	    StringTokenizer rr = new StringTokenizer(rezer,"|");
        // An empty rezervovat string leaves moznarez at "N".
        if (rr.hasMoreTokens()) {
      	    String ano= rr.nextToken();
      	    if (ano.equals("Y"))
      	    moznarez="A";
        }
	   // Ctu z adaptéru
	   adaptor = new ListAdaptor(this, R.layout.detaile_radek, itemliste);
	   setListAdapter(adaptor);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and still passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * The detector sees each touch first, and the superclass then delivers it to the views as
	 * usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Call our SimpleGestureFilter implementation, then the superclass
		// implementation:
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {

		switch (direction) {

		// A right swipe returns to Hlavni in a fresh task with cislokn, and the transition is
		// overridden right after the start so the swipe-in animation plays.
		case SimpleGestureFilter.SWIPE_RIGHT: {
			Intent MyIntent = new Intent(getBaseContext(), Hlavni.class);
			MyIntent.putExtra("cislokn", cislokn);
			MyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivityForResult(MyIntent, 0);

			setResult(RESULT_OK, MyIntent);

			overridePendingTransition(R.anim.zleva, R.anim.doprava);
			finish();
		}
			break;

		default:
			break;

		}
	}

	/**
	 * Double taps are left without an action.
	 */
	@Override
	public void onDoubleTap() {
	}

	
	
	/////////////
	// Načtení oddělení pro rezervaci
	/////////////
	
	private class CistOdRezervaci extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			// Request type 10 asks the catalog script for the branches of id_knihy; spaces become
			// commas, which is the only escaping done to the library value.
			String volani = "http://katalog.example/smartkatalog/nacti_k2b.php?url="
					+ aknihovna + "&typ=10&id="+ id_knihy;

			volani = volani.replace(" ", ",");
			ctiradky(volani);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			tmessage.setText(R.string.a_detaile_1);
			cekejd.show();
			super.onPreExecute();
		}

		/**
		 * Without an error, Zobraz opens the reservation dialog with the branches ctiradky just
		 * loaded; otherwise chyba is shown.
		 */
		protected void onPostExecute(Void result) {
	    	
			 if (chyba.contains("OK") )
	    	 {
	    		 cekejd.hide();
	             Zobraz();
	    	 }else{
	    		 cekejd.hide();
	    		 Oznamd(chyba,false);
	    	 }

			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}

	
	
	private class RezervujId extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			// Request type 11 sends the reservation. The reader number and PIN are URL-encoded,
			// while the branch code aodd and id_knihy are added as they are.
			String volani = "https://katalog.example/smartkatalog/nacti_k2b.php?url="
					+ aknihovna + "&typ=11&id="+ id_knihy +"&cc="+URLEncoder.encode(acis)+"&rc="+URLEncoder.encode(apin)+"&od="+aodd;

			volani = volani.replace(" ", ",");
			ctiVysledekR(volani);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			tmessage.setText(R.string.a_detaile_2);
			cekejd.show();
			super.onPreExecute();
		}

		/**
		 * On success a fixed confirmation is shown; otherwise chyba holds the text chosen by
		 * ctiVysledekR.
		 */
		protected void onPostExecute(Void result) {
	    	
			 if (chyba.contains("OK") )
			 {
		       cekejd.hide();
			   Oznamd(ctx.getResources().getString(R.string.a_detaile_3),false);
			 }else{
		       cekejd.hide();
	    	   Oznamd(chyba,false);
	         }

			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}
	

	
	
	 /**
	  * Stores the record number for both reservation requests and starts the branch lookup; it
	  * returns true in every case.
	  */
	 public boolean Rezervuj(String cislok) {
	       id_knihy=cislok;
		   new CistOdRezervaci().execute();
		   return true;
	   }
	
	
	
	

	 /**
	  * Builds the reservation dialog. It needs kodod and nazod from ctiradky and prefills the
	  * login kept for cislokn.
	  */
	 public void Zobraz(){
		   String cis;
		   String pin;
		// načtu přihlašovací údaje
		   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		   // Empty strings are used when no login is stored, so the fields start blank.
		   if (cislokn==1)
		   {	
		   cis=prefs.getString("cis","");
		   pin=prefs.getString("pin","");
		   }else{
		   cis=prefs.getString("cis2","");
		   pin=prefs.getString("pin2","");
		   }	  
		   dialog=new Dialog(Detaile.this);
		   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		   dialog.setContentView(R.layout.rezerve);
		   
		   TextView cctnr = (TextView) dialog.findViewById(R.id.cctnr);
 		   cctnr.setTypeface(ttf);
		   TextView pctnr = (TextView) dialog.findViewById(R.id.pctnr);
 		   pctnr.setTypeface(ttf);
 		   
		   dheslo = (EditText) dialog.findViewById(R.id.dheslo);
		   dheslo.setTypeface(ttf);
		   dheslo.setText(pin);
		   dcislo = (EditText) dialog.findViewById(R.id.dcislo);
		   dcislo.setTypeface(ttf);
		   dcislo.setText(cis);
		   dheslo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            public void onFocusChange(View v, boolean hasFocus) {
	                if (hasFocus) {
	                	dheslo.setGravity(android.view.Gravity.LEFT | android.view.Gravity.BOTTOM);
	                } else {
	                	dheslo.setGravity(android.view.Gravity.RIGHT | android.view.Gravity.BOTTOM);
	                }
	                dheslo.invalidate();

	            }
	        });	
		   dcislo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            public void onFocusChange(View v, boolean hasFocus) {
	                if (hasFocus) {
	                	dcislo.setGravity(android.view.Gravity.LEFT | android.view.Gravity.BOTTOM);
	                } else {
	                	dcislo.setGravity(android.view.Gravity.RIGHT | android.view.Gravity.BOTTOM);
	                }
	                dcislo.invalidate();
	            }
	        });	
		    TextView rezet = (TextView) dialog.findViewById(R.id.rezet);
		    rezet.setTypeface(ttf);
		    TextView rezek = (TextView) dialog.findViewById(R.id.rezek);
		    rezek.setTypeface(ttf);
		    rezek.setText(hlavninazev);
		    // The layout has nine radio buttons, r1 to r9, resolved by name. All are hidden and
		    // cleared first, and at most the first nine kodod entries are offered.
		    for(int i=1;i<10;i++) {
		    String nazevr="r"+String.valueOf(i);    
		    int id = getResources().getIdentifier(nazevr, "id", getBaseContext().getPackageName());
	        RadioButton rr=(RadioButton) dialog.findViewById(id);
	        rr.setVisibility(View.GONE);
	        rr.setChecked(false);
	        rr.setTypeface(ttf);
	        // Button i shows entry i-1 only when it exists and its code is not empty. A single
	        // branch is checked in advance, so the user can reserve without picking one.
	        if (i<=kodod.length) {
	          if (!kodod[i-1].equals("")){
	        	if (kodod.length==1)  
	        	{  rr.setChecked(true); }
	            rr.setVisibility(View.VISIBLE);
	            rr.setText(nazod[i-1]);
	            rr.setTag(i-1);
	          }
	         }
		    }
		
		    final Button drezervace = (Button) dialog.findViewById(R.id.drezervace);
		    drezervace.setTypeface(ttf);
		    drezervace.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finds the first checked radio button; its position is the index into kodod,
					// and -1 means no branch was chosen.
					int odd=-1;
					for(int i=1;i<10;i++) {
				      String nazevr="r"+String.valueOf(i); 
				      int id = getResources().getIdentifier(nazevr, "id", getBaseContext().getPackageName());
				      RadioButton rr = (RadioButton)dialog.findViewById(id);
				      if (rr.isChecked()) {
					     odd=i-1;break;}
				      }			

				      
				      // Each missing input opens its own message, so up to three can appear, and
				      // the request is sent only when all three checks pass.
				      Boolean ok=true;
				      if (odd==-1) {Oznamd(ctx.getResources().getString(R.string.a_detaile_4),false);ok=false;}
				      if (dcislo.getText().toString().equals("")) {Oznamd(ctx.getResources().getString(R.string.a_detaile_5),false);ok=false;}
					  if (dheslo.getText().toString().equals("")) {Oznamd(ctx.getResources().getString(R.string.a_detaile_6),false);ok=false;}
					  if (ok){
					   acis = dcislo.getText().toString().trim();
					   apin = dheslo.getText().toString().trim();
					   
					   // The reader number and PIN are trimmed and kept in fields because
					   // RezervujId reads acis, apin and aodd later on its worker thread.
					   aodd=kodod[odd];
					   // Provedu
					   new RezervujId().execute();
					   }

					  // The dialog closes after valid and invalid input alike, so a retry starts
					  // again with the reserve button.
					  dialog.dismiss();dialog=null;
			    }
  		 	 });	
		 	
		 	
		   Button dstorno = (Button) dialog.findViewById(R.id.dstorno);
		   dstorno.setTypeface(ttf);
	       dstorno.setOnClickListener(new OnClickListener() {
		        	 @Override
		             public void onClick(View v) {
		    		      dialog.dismiss();dialog=null;
		             }
	       });
		   dialog.setCancelable(true);
		   dialog.show();
           return;
	}
	 
	/**
	 * Builds the reading-plan dialog with the same login prefill as Zobraz. Its confirm button
	 * starts OverCtenar, which reads pcislo and pheslo directly, so those fields must exist when
	 * it runs.
	 */
	public void DoPlan(){
		   String cis;
		   String pin;
		// načtu přihlašovací údaje
		   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		   if (cislokn==1)
		   {	
		   cis=prefs.getString("cis","");
		   pin=prefs.getString("pin","");
		   }else{
		   cis=prefs.getString("cis2","");
		   pin=prefs.getString("pin2","");
		   }
		   
		   dialogp=new Dialog(Detaile.this);
		   dialogp.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		   dialogp.setContentView(R.layout.plan);
		   
		   TextView cctnp = (TextView) dialogp.findViewById(R.id.cctnp);
 		   cctnp.setTypeface(ttf);
		   TextView pctnp = (TextView) dialogp.findViewById(R.id.pctnp);
 		   pctnp.setTypeface(ttf);
 		   
		   pheslo = (EditText) dialogp.findViewById(R.id.pheslo);
		   pheslo.setTypeface(ttf);
		   pheslo.setText(pin);
		   pcislo = (EditText) dialogp.findViewById(R.id.pcislo);
		   pcislo.setTypeface(ttf);
		   pcislo.setText(cis);
		   
		   pheslo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            public void onFocusChange(View v, boolean hasFocus) {
	                if (hasFocus) {
	                	pheslo.setGravity(android.view.Gravity.LEFT | android.view.Gravity.BOTTOM);
	                } else {
	                	pheslo.setGravity(android.view.Gravity.RIGHT | android.view.Gravity.BOTTOM);
	                }
	                pheslo.invalidate();

	            }
	        });	
		   pcislo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            public void onFocusChange(View v, boolean hasFocus) {
	                if (hasFocus) {
	                	pcislo.setGravity(android.view.Gravity.LEFT | android.view.Gravity.BOTTOM);
	                } else {
	                	pcislo.setGravity(android.view.Gravity.RIGHT | android.view.Gravity.BOTTOM);
	                }
	                pcislo.invalidate();
	            }
	        });	
		    TextView plant = (TextView) dialogp.findViewById(R.id.plant);
		    plant.setTypeface(ttf);
		    TextView plank = (TextView) dialogp.findViewById(R.id.plank);
		    plank.setTypeface(ttf);
		    plank.setText(hlavninazev);
  
		    Button pplan = (Button) dialogp.findViewById(R.id.pplan);
		    pplan.setTypeface(ttf);
		    pplan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 // Provedu
					   new OverCtenar().execute();
					  dialogp.dismiss();dialogp=null;
			    }
			 	 });	
			 
		   Button pstorno = (Button) dialogp.findViewById(R.id.pstorno);
		   pstorno.setTypeface(ttf);
	       pstorno.setOnClickListener(new OnClickListener() {
		        	 @Override
		             public void onClick(View v) {
		    		      dialogp.dismiss();dialogp=null;
		             }
	       });
		   dialogp.setCancelable(true);
		   dialogp.show();
           return;
	}
	
	/**
	 * Appends this record to four parallel arrays kept under keys suffixed with cislokn, so one
	 * index always links number, author, title and date. Example: two stored entries become three,
	 * and the new values sit at index 2.
	 */
	public void ZapisPlan(View v){
		
		   // A null result means nothing is stored yet, so a one-element array is started.
		   String [] cislaplan = loadArray("cislaplan"+cislokn, getBaseContext());
		   String [] cislaplan2=null;
	       if(cislaplan!=null){
	 	   cislaplan2 = new String[cislaplan.length+1];
	  	    System.arraycopy(cislaplan, 0, cislaplan2, 0, cislaplan.length);
	  	}else{
	 		cislaplan2 = new String[1];
	 	}
	    cislaplan2[cislaplan2.length - 1] = cislo;
	    saveArray(cislaplan2,"cislaplan"+cislokn, getBaseContext());
		
	    
	    String [] autorplan = loadArray("autorplan"+cislokn, getBaseContext());
	    String [] autorplan2=null;
	    if(autorplan!=null){
	 	   autorplan2 = new String[autorplan.length+1];
	  	    System.arraycopy(autorplan, 0, autorplan2, 0, autorplan.length);
	  	}else{
	        autorplan2 = new String[1];
	 	}
	    autorplan2[autorplan2.length - 1] = hlavniautor;
	    saveArray(autorplan2,"autorplan"+cislokn, getBaseContext());
	    
	    
	    String [] nazevplan = loadArray("nazevplan"+cislokn, getBaseContext());
	    String [] nazevplan2=null;
	    if(nazevplan!=null){
	 	   nazevplan2 = new String[nazevplan.length+1];
	  	    System.arraycopy(nazevplan, 0, nazevplan2, 0, nazevplan.length);
	  	}else{
	 		nazevplan2 = new String[1];
	 	}
	    nazevplan2[nazevplan2.length - 1] =hlavninazev;
	    saveArray(nazevplan2,"nazevplan"+cislokn, getBaseContext());
	    String [] datumplan = loadArray("datumplan"+cislokn, getBaseContext());
	    String [] datumplan2=null;
	    if(datumplan!=null){
	 	   datumplan2 = new String[datumplan.length+1];
	  	    System.arraycopy(datumplan, 0, datumplan2, 0, datumplan.length);
	  	}else{
	 		datumplan2 = new String[1];
	 	}
	    // The date is saved as text in the form "dd. MM. yyyy" using the device's default locale
	    // and time zone.
	    SimpleDateFormat newDateFormat = new SimpleDateFormat ("dd. MM. yyyy"); 
	    Date now = new Date(); 
	    String formattedDate = newDateFormat.format(now);
	    
	    datumplan2[datumplan2.length - 1] = formattedDate;
	    saveArray(datumplan2,"datumplan"+cislokn, getBaseContext());
	    
	    
	    // v is the plan button saved in btn by the row's click handler; it is disabled and
	    // relabelled so the same record cannot be added twice from this row.
	    Button sb =(Button)  v;
	    sb.setText(R.string.a_planctenar_3);
	    sb.setEnabled(false);
	}
	
	
	
	
	
	 
	 /////////////
		// Načtení oddělení, kde lze rezervovat
		/////////////

	 public void ctiradky(String Rss) {

			// Downloads the branch list, joining all lines without separators, then fills nazod
			// and kodod and sets chyba. If the download fails, s stays empty and the result is the
			// "no branch" message.
			String s = "";
			InputStream is = null;
			ZmerDataStart();
			try {
				URL u = new URL(Rss);
				u.openConnection();
				BufferedReader dis = new BufferedReader(new InputStreamReader(is = u
						.openStream()));
				String kus;

				while ((kus = dis.readLine()) != null) {
					s = s.concat(kus);
				}

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				// When openStream fails, is is still null, and the resulting exception is caught
				// and ignored here.
				try {
					is.close();
				} catch (Exception squish) {
				}
			}
			
			ZmerDataKonec();
			// opravy konce radku
			s = s.replace("<BR>", "@");
			s = s.replace("\n", "");
			s = s.replace("\r", "");
			s = s.replace("||", "| |");
			s=s.replace("\uFEFF","");
		    s=	s.trim();
			StringTokenizer st = new StringTokenizer(s, "@");

            // Both arrays are sized by the total record count, including the rows that are later
            // skipped.
            nazod = new String[st.countTokens()];
            kodod = new String[st.countTokens()];
            if (nazod.length > 0) {
	          nazod[0]="";
	          kodod[0]="";
            }
		    // A reply containing "SERVER MIMO" sets chyba to the error text and leaves both arrays
		    // as empty strings.
		    chyba="OK";
	        if (s.contains("SERVER MIMO"))
	        {
        	  chyba=ctx.getResources().getString(R.string.chyba_8);
	        }

	        int ii = 0;
	        if (chyba.equals("OK"))
	        {
			  while (st.hasMoreTokens()) {
					StringTokenizer st2 = new StringTokenizer(st.nextToken(), "|");
					// Each record needs code|flag|name; rows with fewer fields are skipped. Only
					// flag "Y" is kept, packed from index 0. Example: "K1|Y|Main@K2|N|Side" gives
					// kodod ["K1",""].
					if (st2.countTokens() < 3) continue;
					String kod=st2.nextToken().trim();
					String an=st2.nextToken().trim();
					String naz=st2.nextToken().trim();
					if (an.equals("Y")){
						nazod[ii] =	naz;
						kodod[ii] = kod;
						ii=ii+1;
					 }
			  }
			  // The remaining slots get empty strings, which Zobraz reads as "no branch here".
			  if (ii<kodod.length)
			  {
				  for(int i=ii;i<kodod.length;i++)
				  {
					  nazod[i] = "";
					  kodod[i] = "";
				  }
			  }
			}   
			// An ordinary reply with no "Y" row turns into the no-reservable-branch message.
			if (ii==0 && chyba.equals("OK")){chyba=ctx.getResources().getString(R.string.a_detaile_7);}
	        return;
				
		}
	 
	 ///////////// Pro výsledek rezervace
			public void ctiVysledekR(String Rss) {

				// Reads the reservation reply and maps it to chyba. The reply is upper-cased
				// before the tests, so a test string with lower-case letters can never match.
				String s = "";
				InputStream is = null;
				ZmerDataStart();
				try {
					URL u = new URL(Rss);
					u.openConnection();
					BufferedReader dis = new BufferedReader(new InputStreamReader(is = u
							.openStream()));
					String kus;

					while ((kus = dis.readLine()) != null) {
						s = s.concat(kus);
					}

				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					try {
						is.close();
					} catch (Exception squish) {
					}
				}
				ZmerDataKonec();
				
				s = s.replace("\n", "");
				s = s.replace("\r", "");
				s=s.replace("\uFEFF","");
				s=	s.trim();
				// "KK" only marks "nothing matched yet". The tests run in order and the last match
				// wins, so a reply that matches test_4 always ends as "OK".
				chyba="KK";
				if (s.toUpperCase().contains(ctx.getResources().getString(R.string.test_1)))
				{
				      chyba=ctx.getResources().getString(R.string.a_detaile_8);
			    }   
				if (s.toUpperCase().contains(ctx.getResources().getString(R.string.test_2)))
				{
				      chyba=ctx.getResources().getString(R.string.a_detaile_9);
				}   
				if (s.toUpperCase().contains(ctx.getResources().getString(R.string.test_3)))
				{
				      chyba=ctx.getResources().getString(R.string.a_detaile_10);
				}   
				if (s.toUpperCase().contains(ctx.getResources().getString(R.string.test_4)))
				{
				      chyba="OK";
				}   
				// A reply that matches none of the tests, including an empty one, gets the general
				// failure message.
				if (chyba.equals("KK")){chyba=ctx.getResources().getString(R.string.a_detaile_11);}
		        return;
					
		}
	 
	 
	 ///////////// Pro výsledek plán čtenáře 
			public void ctiVysledekO(String Rss) {

				// Checks the reader's login for the plan. Any non-empty reply without the two
				// marker strings counts as success.
				String s = "";
				InputStream is = null;
				ZmerDataStart();
				try {
					URL u = new URL(Rss);
					u.openConnection();
					BufferedReader dis = new BufferedReader(new InputStreamReader(is = u
							.openStream()));
					String kus;

					while ((kus = dis.readLine()) != null) {
						s = s.concat(kus);
					}

				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					try {
						is.close();
					} catch (Exception squish) {
					}
				}
				ZmerDataKonec();
				
				s = s.replace("\n", "");
				s = s.replace("\r", "");
				s=s.replace("\uFEFF","");
				s=	s.trim();
				
			    //Čtu výsledek
				chyba="OK";
				// When a reply contains both markers, the later message wins.
				if (s.toUpperCase().contains("SERVER MIMO"))
	            {
	              chyba=ctx.getResources().getString(R.string.a_detaile_8);
	            }
				if (s.toUpperCase().contains("DAJE NESOUHLAS"))
				{
				      chyba=ctx.getResources().getString(R.string.a_detaile_13);
				}
				// No reply at all: the server was not reached, so the reader is not verified.
				if (s.isEmpty())
				{
				      chyba=ctx.getResources().getString(R.string.a_detaile_8);
				}
		        return;
					
		}
			

	 
    //////////////////////////////////
    // Metody pro uložení a získaní pole
    //////////////////////////////////

	 public boolean saveArray(String[] array, String arrayName, Context mContext) {  
	        // Stores the array under "SMARTkatalog2" as "<name>_size" and "<name>_<i>". A shorter
	        // save leaves old higher entries in place, but loadArray never reads past the size.
	        SharedPreferences prefs = mContext.getSharedPreferences("SMARTkatalog2", Context.MODE_PRIVATE);   
	        SharedPreferences.Editor editor = prefs.edit();  
	        editor.putInt(arrayName + "_size", array.length);  
	        for(int i=0;i<array.length;i++)  
	            editor.putString(arrayName + "_" + i, array[i]);  
	        return editor.commit();  
	    }  

	 
		public String[] loadArray(String arrayName, Context mContext) {  
	        SharedPreferences prefs = mContext.getSharedPreferences("SMARTkatalog2", Context.MODE_PRIVATE);   
	        // The absence of element 0 signals "nothing stored", so an array saved with zero
	        // elements also loads as null.
	        if(prefs.getString(arrayName + "_" + 0, null)== null)
	           return null;
	        else
	        {
	        	 int size = prefs.getInt(arrayName + "_size", 0);   
	            String array[] = new String[size];   
	             for(int i=0;i<size;i++)   
	                array[i] = prefs.getString(arrayName + "_" + i, null);   
	             return array;  
	        }
	        
	    }  
	
	 
	/**
	 * With konec true, pressing OK ends the whole process instead of just closing the dialog.
	 */
	public void Oznam(String chyba,final boolean konec)
	 {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	      builder.setMessage(chyba)
	           .setCancelable(false)
	           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	        	     if (konec){
	        	       android.os.Process.killProcess(android.os.Process.myPid());
	        	     }
	               }
	           });
	           AlertDialog alert = builder.create();
	           alert.show();
	              	           
	 }
	 
//Oznamovací dialog
	public void Oznamd(String text,final boolean konec) {
	        // Each call builds a new dialog and replaces dialogo. When konec is true, the OK
	        // button also finishes the activity.
	        dialogo=new Dialog(Detaile.this);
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
	        	 @Override
	             public void onClick(View v) {
	        		   dialogo.dismiss();dialogo=null;
	        		   if (konec) {finish();}
	             }
	        });
	        dialogo.setCancelable(true);
	        dialogo.show();
	        return;
	      
	 }
	 
	
	// -------------------------------------------------------------------------------------
	// --- nyní je zde třída ListAdaptor
	// -------------------------------------------------------------------------------------
	private class ListAdaptor extends ArrayAdapter<Exemplare> {

		// Declare Variables
		private List<Exemplare> objects = null;

		// Konstruktor
		public ListAdaptor(Context context, int textviewid,
				List<Exemplare> objects) {

			// The list is also kept locally, so getCount and getItem work with exactly the same
			// rows.
			super(context, textviewid, objects);
			this.objects = objects;
		}

		@Override
		public int getCount() {

			// A null list counts as empty, so no rows are drawn.
			return ((objects != null) ? objects.size() : 0);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public Exemplare getItem(int position) {

			return ((objects != null) ? objects.get(position) : null);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so every visibility, enabled state and label below is set again
			// on each call instead of relying on the view's earlier state.
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.detaile_radek, null);
			}

			Exemplare data = objects.get(position);
			if (data != null) {
		
				TextView detaile_nadpis = (TextView) view.findViewById(R.id.detaile_nadpis);
				detaile_nadpis.setTypeface(ttf);
				TextView celkemh = (TextView) view.findViewById(R.id.celkemh);
				TextView celkemt = (TextView) view.findViewById(R.id.celkemt);
				celkemh.setTypeface(ttf);
				celkemt.setTypeface(ttf);
				TextView pujcenoh = (TextView) view.findViewById(R.id.pujcenoh);
				TextView pujcenot = (TextView) view.findViewById(R.id.pujcenot);
				pujcenoh.setTypeface(ttf);
				pujcenot.setTypeface(ttf);
				TextView volneh = (TextView) view.findViewById(R.id.volneh);
				TextView volnet = (TextView) view.findViewById(R.id.volnet);
				volneh.setTypeface(ttf);
				volnet.setTypeface(ttf);
				detaile_nadpis.setText(data.pobocka);
				celkemh.setText(data.celkem);
				pujcenoh.setText(data.pujcene);
				volneh.setText(data.volne);
				
				Button btnrezerve=(Button) view
						.findViewById(R.id.btnrezerve);
				btnrezerve.setTypeface(ttf);
				// The tag is the record number cislo, the same for every row; the branch is chosen
				// later in the reservation dialog.
				btnrezerve.setTag(cislo);
				btnrezerve.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						String id = (String) v.getTag();
						Rezervuj(id);
					}
				});
				// Reserve shows only when the record can be reserved and this branch has exactly
				// "0" free copies; a value such as " 0" keeps it hidden.
				btnrezerve.setVisibility(View.GONE);
				if (moznarez.equals("A")) 
				{   if (data.volne.equals("0")) 
				    {
				
				    btnrezerve.setVisibility(View.VISIBLE);
				    }	
				}
				
				
				Button btnplan = (Button) view
						.findViewById(R.id.btnplan);
				btnplan.setTypeface(ttf);
				// The clicked button is saved in btn so ZapisPlan can disable it after OverCtenar
				// succeeds.
				btnplan.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						btn=v; // předám si tlačítko
						DoPlan();						
					}
				});
				btnplan.setVisibility(View.VISIBLE);
				btnplan.setEnabled(true);
				btnplan.setText(R.string.a_planctenar_9);
				// The plan button starts enabled and is disabled only when cislo already appears
				// in the stored plan list for the current cislokn.
				String [] cislaplan = loadArray("cislaplan"+cislokn, getBaseContext());
				
			    if(cislaplan!=null){
					for(int iz=0;iz<cislaplan.length;iz++)
					{
					 if (cislo.equals(cislaplan[iz])){
						 btnplan.setEnabled(false);
						 btnplan.setText(R.string.a_planctenar_3);
					  }
					}
			    }
			  }

			return view;
		}

		/**
		 * Returning false makes the rows themselves unclickable, while the buttons inside each row
		 * still get their clicks.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

	}
	
	
	
	
	/////////////
	// Pro plán
	/////////////
	
	private class OverCtenar extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			// Request type 9 checks the reader number and password read straight from the plan
			// dialog fields, both URL-encoded.
			String volani = "https://katalog.example/smartkatalog/nacti_k2b.php?url="
					+ aknihovna + "&typ=9&cc=" + URLEncoder.encode(pcislo.getText().toString())
					+ "&rc=" + URLEncoder.encode(pheslo.getText().toString());
			volani = volani.replace(" ", ",");
			ctiVysledekO(volani);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			tmessage.setText(R.string.a_detaile_12);
			cekejd.show();
			super.onPreExecute();
		}

		protected void onPostExecute(Void result) {
			
			 // On success the record is written to the plan through the button saved in btn,
			 // without a confirmation message; a failure shows chyba.
			 if (chyba.contains("OK") )
			 {
				 // Uložím knihu do plánu čtenáře
				 ZapisPlan(btn);
				 cekejd.hide();	 
			 }else{
		       cekejd.hide();
	    	   Oznamd(chyba,false);
	         }

			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}

	
	
	
	
}
