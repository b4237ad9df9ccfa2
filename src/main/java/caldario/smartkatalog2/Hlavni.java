/*
 * Runs the catalogue's home screen for one of up to two stored libraries, picked by the cislokn
 * extra. It also downloads the lists that the settings screen Nastaveni needs. onCreate reads the
 * extras and prepares the font and a first-run handler. onResume and onConfigurationChanged
 * rebuild the layout with Definice, which wires five buttons that each open another screen, and
 * then call ZjistiKnihovnu, which reads the selected library from default preferences.
 * VyberKnihovny, reached from the menu or when no library URL is stored, either opens Nastaveni at
 * once or starts a chain of AsyncTasks that download search fields and sort orders first. Most
 * state lives in static fields, so each new instance started by a swipe or header tap sees what
 * the previous one stored.
 */
package caldario.smartkatalog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import caldario.smartkatalog2.util.SimpleGestureFilter;

public class Hlavni extends Activity implements SimpleGestureFilter.SimpleGestureListener {

	/**
	 * Baseline byte counters written by ZmerDataStart and subtracted by ZmerDataKonec, so those
	 * two calls must bracket one download.
	 */
	public long			mStartRX			= 0;
	public long			mStartTX			= 0;
	
	/**
	 * Static base context set in onCreate. The static adjustTextSize reads the display density
	 * through it, so onCreate must run before any text is fitted.
	 */
	public static Context	ctx;
	public ImageView	pomoc;
	public int			vyska;
	public Point		size;
	public Dialog       cekejd;
	public TextView		tmessage;
	public Button 		btn1,btn2,btn3,btn4,btn5;
	/**
	 * Catalogue URL passed to every screen a button opens. ZjistiKnihovnu replaces this default
	 * with the stored URL of the selected library.
	 */
	public String 		aknihovna="http://www.knihovna.example/clavius/l.dll?";
	/**
	 * Set by the download helpers to a resource message when a response is empty or contains one
	 * of the marker phrases.
	 */
	public String 		chyba="";
	/**
	 * True while the first-run path is active. VyberKnihovny and CistSeznamKnihoven then open
	 * Nastaveni with empty lists instead of running the download chain.
	 */
	public Boolean 		prvni=false;
    /**
     * Which stored library this instance shows, 1 or 2. It comes from the cislokn extra and stays
     * 1 when no extras arrive.
     */
    public int 			cislokn=1;
    /**
     * Back-press count for the double-press exit: 0 means no press is pending, 1 means one press
     * within the last five seconds.
     */
    public int 			citac=0;
    /**
     * prouk is the timer that resets citac five seconds after the first back press.
     */
    public Timer		prouk=null,prekreslit=null; 
    public String       nadpis = ""; 
    public Dialog       dialogo;
    public String 		Prg = "caldario.smartkatalog2";
    public Typeface 	ttf;
    public static LinearLayout 	nadpiss;
    public static TextView 		nadpis1,nadpis2;
    /**
     * Created in onCreate on the main thread, so a message sent to it runs the first-run settings
     * launch on the UI thread.
     */
    public Handler 		prvni_nastaveni = null;
    /**
     * Static lists shared with other screens. Each is replaced by a new empty list before a
     * download appends to it, so readers never see stale entries mixed with new ones.
     */
    public static ArrayList<Knihovny> itemlistsk=null;
	public static ArrayList<Razeni>razeni1=null,razeni2=null;
	public static ArrayList<Prohledavat>prohledavat1=null,prohledavat2=null;
	public static String razeni_kod="", prohledavat_kod="";
	public static int razeni_id=-1,prohledavat_id=-1;
	/**
	 * hla is the selected library's display name, and hla1 and hla2 are the stored URLs of
	 * libraries 1 and 2. An empty hla2 means only one library is stored, which disables swiping
	 * and the header switch.
	 */
	public static String hla="",hla1="",hla2="",nadpisk="",sautor="",snazev="";
	/**
	 * Set when library 1 has no stored URL. The next onResume then shows the blocking notice
	 * instead of reading the library.
	 */
	public static Boolean prvnik=false;
	/**
	 * Language code sent with the sort-order downloads: "sk" on a Slovak locale, "cs" for every
	 * other locale.
	 */
	public static String lng="cs";
	
    /**
     * Records this app's received and sent byte counters as a baseline. If the platform reports
     * either counter as unsupported, both baselines become 0, so the later delta is the full
     * counter value.
     */
    public void ZmerDataStart() {
    	mStartRX = TrafficStats.getUidRxBytes(android.os.Process.myUid());
		mStartTX = TrafficStats.getUidTxBytes(android.os.Process.myUid());
		if (mStartRX == TrafficStats.UNSUPPORTED || mStartTX == TrafficStats.UNSUPPORTED) {
			mStartRX=0;
			mStartTX=0;
		}
    }
    
    // Adds the traffic since ZmerDataStart() to the stored totals
    public void ZmerDataKonec() {
    	// Current counter minus baseline is the traffic of one download. For example, 15000
    	// received now against 12000 at start adds 3000 to the stored rx total.
    	long rxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid()) - mStartRX;
		long txBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid()) - mStartTX;
		if (rxBytes == TrafficStats.UNSUPPORTED || txBytes == TrafficStats.UNSUPPORTED) {
			rxBytes=0;
			txBytes=0;
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		long sumarx=preferences.getLong("rx",0);
		long sumatx=preferences.getLong("tx",0);
		SharedPreferences.Editor editor = preferences.edit();
		sumarx=sumarx+rxBytes;
		sumatx=sumatx+txBytes;
		editor.putLong("rx", sumarx);
		editor.putLong("tx", sumatx);
		editor.commit();
    }
    
	/**
	 * Builds the cancelable wait dialog that each download task shows in onPreExecute and hides in
	 * onPostExecute. tmessage is its text view, so this must run before any task starts; Definice
	 * calls it for that reason.
	 */
	public void Udelejcekej()
	{
		cekejd = new Dialog(this );
        cekejd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cekejd.setContentView(R.layout.cekej);
        tmessage = (TextView) cekejd.findViewById( R.id.tmessage);
        tmessage.setTypeface(ttf);
        cekejd.setCancelable(true);
	}
	
    /**
     * Only reads extras, locale, font and orientation lock and creates the handler. Views are
     * bound later in onResume, because Definice runs after each setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras();
    	// A plain launch has no extras and keeps library 1. A restart from a swipe or header tap
    	// passes the library number and title.
    	if (extras != null) {
    		cislokn= extras.getInt("cislokn");
    		nadpis=extras.getString("nadpis");
    	}
        ctx = getBaseContext();
        
        Pole_seznam.AppName=getApplicationName(ctx);
        Pole_seznam.country = Locale.getDefault().getDisplayCountry();
		if (Locale.getDefault().getLanguage().equals("sk")) {
			lng = "sk";
		} else {
			lng = "cs";
		}
		
    	ttf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");
    	
        setContentView(R.layout.activity_hlavni);
		
        // A stored orientation of "V" locks the screen to portrait. With any other value the
        // screen follows the device.
        if (Pole_seznam.Orientace.equals("V")) this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Pole_seznam.isbn=false;
        Pole_seznam.Kill=false;    
		// Resets the four static sort and search lists to empty and opens Nastaveni. VyberKnihovny
		// sends here on the first run instead of downloading anything.
		prvni_nastaveni=new Handler(){ 
			@Override public void handleMessage(Message msg){ 
				prvni=false; 
				razeni1=new ArrayList<Razeni>();
				prohledavat1=new ArrayList<Prohledavat>();
				razeni2=new ArrayList<Razeni>();
				prohledavat2=new ArrayList<Prohledavat>();
				Intent MyIntent = new Intent(getBaseContext(), Nastaveni.class);
				MyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(MyIntent, 0);
				setResult(RESULT_OK, MyIntent);
			}
		};			
    } 
    
    /**
     * Binds views and listeners for the layout just set, so it must follow every setContentView;
     * otherwise the fields would still point at views of the replaced layout. Sizes are applied in
     * posted runnables because widths and heights are known only after the layout pass.
     */
    public void Definice()
    {
        nadpiss = (LinearLayout) findViewById(R.id.nadpis);
        nadpiss.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
				// With a second library stored, a tap on library 1's header opens library 2. From
				// library 2, or with only one library, a tap opens library 1 unless it is already
				// shown. Each branch starts a new instance and finishes this one.
				if (!hla2.equals("") && cislokn != 2) {
					Intent MyIntent = new Intent(getBaseContext(), Hlavni.class);
					MyIntent.putExtra("cislokn", 2);
					MyIntent.putExtra("nadpis", hla2);
					startActivityForResult(MyIntent, 0);
					setResult(RESULT_OK, MyIntent);
					overridePendingTransition( R.anim.zleva, R.anim.doprava );
					finish();
				} else if  (cislokn != 1) {
					Intent MyIntent = new Intent(getBaseContext(), Hlavni.class);
					MyIntent.putExtra("cislokn", 1);
					MyIntent.putExtra("nadpis", hla);
					startActivityForResult(MyIntent, 0);
					setResult(RESULT_OK, MyIntent);
					overridePendingTransition( R.anim.doleva, R.anim.zprava );
					finish();
				}
			}
         });
        // The gesture filter receives every touch through dispatchTouchEvent and calls onSwipe on
        // this activity.
        detector = new SimpleGestureFilter(this,this);
    	Udelejcekej();
    	
    	btn1 = (Button) findViewById(R.id.btn1);
		btn1.setTypeface(ttf);
		btn2 = (Button) findViewById(R.id.btn2);
		btn2.setTypeface(ttf);
		btn3 = (Button) findViewById(R.id.btn3);
		btn3.setTypeface(ttf);
		btn4 = (Button) findViewById(R.id.btn4);
		btn4.setTypeface(ttf);
		btn5 = (Button) findViewById(R.id.btn5);
		btn5.setTypeface(ttf);
		
		nadpis1 = (TextView) findViewById(R.id.nadpis1);
		nadpis1.setTypeface(ttf);
		nadpis2 = (TextView) findViewById(R.id.nadpis2);
		nadpis2.setTypeface(ttf);
		 
        // Both header lines are fitted from nadpis2's text and size against the full header width,
        // each capped by its own height.
        nadpis1.post(new Runnable() { public void run() {
	        	Paint text = adjustTextSize(nadpis2.getText().toString(),nadpis1.getPaint(),nadpis2.getTextSize(),nadpis2.getText().toString().length(),nadpiss.getWidth(),nadpis1.getHeight(),true);
	        	nadpis1.setTextSize(TypedValue.COMPLEX_UNIT_PX,text.getTextSize());
	        }
	    });
		nadpis2.post(new Runnable() { public void run() {
	        	Paint text = adjustTextSize(nadpis2.getText().toString(),nadpis2.getPaint(),nadpis2.getTextSize(),nadpis2.getText().toString().length(),nadpiss.getWidth(),nadpis2.getHeight(),true);
	        	nadpis2.setTextSize(TypedValue.COMPLEX_UNIT_PX,text.getTextSize());
	        }
	    });
		
        // Each button runnable sets and then reads the shared vyska in one pass on the UI thread.
        // Button height minus 20 gives the icon's side: a 120-pixel button gets a 100-pixel square
        // icon.
        btn1.post(new Runnable() { public void run() { vyska=btn1.getHeight();vyska=vyska-20;
        	Drawable dr = getResources().getDrawable(R.drawable.poz_jedno);
        	Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
        	// The icon bitmap is first scaled to 200 by 200 pixels. setBounds then draws it into
        	// the vyska square.
        	Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap,200,200, true));
        	d.setBounds(0, 0, vyska,vyska);
        	btn1.setCompoundDrawables(d, null, null, null);
        	// The text gets the button width minus the icon and a sixth of the width, halved in
        	// landscape. Width 600 and vyska 100 give 600-100-100 = 400 pixels, or 200 in
        	// landscape.
        	int sire=btn1.getWidth()-vyska-btn1.getWidth()/6;
        	sire=sire/getScreenOrientation();
        	Paint text = adjustTextSize(btn1.getText().toString(),btn1.getPaint(),btn1.getTextSize(),btn1.getText().toString().length(),sire,btn1.getHeight(),true);
        	btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX,text.getTextSize());
        }
        });
        
        btn1.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
            	// With no network connection, the Wi-Fi notice is shown and the screen stays.
            	// Otherwise the next screen receives the catalogue URL and library number, and
            	// this activity finishes.
            	if (!TestServer.haveNetworkConnection(ctx)) {
					String ozn=ctx.getResources().getString(R.string.chyba_3);
		    		Oznamdi(ozn);
				} else {
	        		Intent MyIntent = new Intent(getBaseContext(), Jednoduche.class);
	        		MyIntent.putExtra("aknihovna", aknihovna);
	        		MyIntent.putExtra("cislokn", cislokn);
	        		startActivityForResult(MyIntent, 0);
	        		setResult(RESULT_OK, MyIntent);
	        		finish();
				}
            }
        });
        
        btn2.post(new Runnable() { public void run() { vyska=btn2.getHeight();vyska=vyska-20;
        	Drawable dr = getResources().getDrawable(R.drawable.poz_rozsi);
        	Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
        	Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap,200,200, true));
        	d.setBounds(0, 0, vyska,vyska);
        	btn2.setCompoundDrawables(d, null, null, null);
        	// Buttons 2 to 5 fit btn1's label against btn1's width and height, so all five get the
        	// size computed for btn1's text.
        	int sire=btn1.getWidth()-vyska-btn1.getWidth()/6;
        	sire=sire/getScreenOrientation();
        	Paint text = adjustTextSize(btn1.getText().toString(),btn1.getPaint(),btn1.getTextSize(),btn1.getText().toString().length(),sire,btn1.getHeight(),true);
        	btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX,text.getTextSize());
        }
        });
        
        btn2.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		// Same network check and hand-off as btn1, leading to Rozsirene.
        		if (!TestServer.haveNetworkConnection(ctx)) {
					String ozn=ctx.getResources().getString(R.string.chyba_3);
		    		Oznamdi(ozn);
				} else {
	        		Intent MyIntent = new Intent(getBaseContext(), Rozsirene.class);
	        		MyIntent.putExtra("aknihovna", aknihovna);
	        		MyIntent.putExtra("cislokn", cislokn);
	        		startActivityForResult(MyIntent, 0);
	        		setResult(RESULT_OK, MyIntent);
	        		finish();
				}
            }
        });
        
        btn3.post(new Runnable() { public void run() { vyska=btn3.getHeight();vyska=vyska-20;
        	Drawable dr = getResources().getDrawable(R.drawable.poz_novin);
        	Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
        	Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap,200,200, true));
        	d.setBounds(0, 0, vyska,vyska);
        	btn3.setCompoundDrawables(d, null, null, null);
        	int sire=btn1.getWidth()-vyska-btn1.getWidth()/6;
        	sire=sire/getScreenOrientation();
        	Paint text = adjustTextSize(btn1.getText().toString(),btn1.getPaint(),btn1.getTextSize(),btn1.getText().toString().length(),sire,btn1.getHeight(),true);
        	btn3.setTextSize(TypedValue.COMPLEX_UNIT_PX,text.getTextSize());
        }
        });
        
        btn3.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		// Same network check and hand-off as btn1, leading to Novinky.
        		if (!TestServer.haveNetworkConnection(ctx)) {
					String ozn=ctx.getResources().getString(R.string.chyba_3);
		    		Oznamdi(ozn);
				} else {
	        		Intent MyIntent = new Intent(getBaseContext(), Novinky.class);
	        		MyIntent.putExtra("aknihovna", aknihovna);
	        		MyIntent.putExtra("cislokn", cislokn);
	        		startActivityForResult(MyIntent, 0);
	        		setResult(RESULT_OK, MyIntent);
	        		finish();
				}
            }
        });
        
        btn4.post(new Runnable() { public void run() { vyska=btn4.getHeight();vyska=vyska-20;
        	Drawable dr = getResources().getDrawable(R.drawable.poz_isbn);
        	Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
        	Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap,200,200, true));
        	d.setBounds(0, 0, vyska,vyska);
        	btn4.setCompoundDrawables(d, null, null, null);
        	int sire=btn1.getWidth()-vyska-btn1.getWidth()/6;
        	sire=sire/getScreenOrientation();
        	Paint text = adjustTextSize(btn1.getText().toString(),btn1.getPaint(),btn1.getTextSize(),btn1.getText().toString().length(),sire,btn1.getHeight(),true);
        	btn4.setTextSize(TypedValue.COMPLEX_UNIT_PX,text.getTextSize());
        }
        });
        
        btn4.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		// Same network check and hand-off as btn1, leading to Isbn.
        		if (!TestServer.haveNetworkConnection(ctx)) {
					String ozn=ctx.getResources().getString(R.string.chyba_3);
		    		Oznamdi(ozn);
				} else {
	        		Intent MyIntent = new Intent(getBaseContext(), Isbn.class);
	        		MyIntent.putExtra("aknihovna", aknihovna);
	        		MyIntent.putExtra("cislokn", cislokn);
	        		startActivityForResult(MyIntent, 0);
	        		setResult(RESULT_OK, MyIntent);
	        		finish();
				}
            }
        });
        
        btn5.post(new Runnable() { public void run() { vyska=btn5.getHeight();vyska=vyska-20;
        	Drawable dr = getResources().getDrawable(R.drawable.poz_cten);
        	Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
        	Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap,200,200, true));
        	d.setBounds(0, 0, vyska,vyska);
        	btn5.setCompoundDrawables(d, null, null, null);
        	int sire=btn1.getWidth()-vyska-btn1.getWidth()/6;
        	sire=sire/getScreenOrientation();
        	Paint text = adjustTextSize(btn1.getText().toString(),btn1.getPaint(),btn1.getTextSize(),btn1.getText().toString().length(),sire,btn1.getHeight(),true);
        	btn5.setTextSize(TypedValue.COMPLEX_UNIT_PX,text.getTextSize());
        }
        });

        btn5.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		// Same network check and hand-off as btn1, leading to Konto.
        		if (!TestServer.haveNetworkConnection(ctx)) {
					String ozn=ctx.getResources().getString(R.string.chyba_3);
		    		Oznamdi(ozn);
				} else {
	        		Intent MyIntent = new Intent(getBaseContext(), Konto.class);
	        		MyIntent.putExtra("aknihovna", aknihovna);
	        		MyIntent.putExtra("cislokn", cislokn);
	        		startActivityForResult(MyIntent, 0);
	        		setResult(RESULT_OK, MyIntent);
	        		finish();
				}
            }
        });
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A change to either orientation replaces the layout and reruns Definice and
		// ZjistiKnihovnu. This refits the buttons to the new width and switches the header between
		// its one-line landscape and two-line portrait forms.
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			super.onConfigurationChanged(newConfig);
			try {
				// Thread.sleep here blocks the UI thread for half a second before the layout is
				// rebuilt.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			setContentView(R.layout.activity_hlavni);
			Definice();
			ZjistiKnihovnu();
		} else {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				super.onConfigurationChanged(newConfig);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				setContentView(R.layout.activity_hlavni);
				Definice();
				ZjistiKnihovnu();
			}
		}
	}
       
    @Override
    public void onResume() {
    	super.onResume();
    	try {
			// Also blocks the UI thread for half a second. The layout is then rebuilt on every
			// resume, including the first one after onCreate.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	setContentView(R.layout.activity_hlavni);
		Definice();
    	// prvnik is static and is set only by ZjistiKnihovnu when library 1 has no URL. A later
    	// resume therefore shows the notice built with konec true, and its button ends the
    	// process.
    	if (prvnik) {
    		String ozn=ctx.getResources().getString(R.string.chyba_4);
    		Oznamd(ozn,true);
    	} else {
	        ZjistiKnihovnu();
    	}
    } 
 
    public void ZjistiKnihovnu()
    {
		// sp is kept in a field, so other code in this class can read the same preferences after
		// this call.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		hla1=sp.getString("hla_url","");
		hla2=sp.getString("hla2_url","");

		// Library 1 reads keys without a suffix and library 2 reads keys with "2". Both branches
		// set the global sort and search codes and ids, which default to 0 when missing.
		if (cislokn==1) {
			String vurl=sp.getString("hla_url","");
			hla=sp.getString("hla","");
			razeni_kod=sp.getString("razeni_kod", "");
			prohledavat_kod=sp.getString("prohledavat_kod", "");
			razeni_id=sp.getInt("razeni_id",0);
			prohledavat_id=sp.getInt("prohledavat_id",0);
			
			if (hla.length()!=0) {
				// stored name has the form "library (place)"
				StringTokenizer hhla = new StringTokenizer(hla,"(");
				String nk=hhla.nextToken().trim();
				nadpis2.setVisibility(View.VISIBLE);
				nadpis1.setText(nk);
				nadpisk=nk;
				// The name must contain "(" after its first part, or this second nextToken throws
				// NoSuchElementException. For "A (B)", nadpis1 shows "A", nadpis2 shows "(B)" and
				// nadpisk becomes "A (B)".
				nk=hhla.nextToken().trim();
				nadpisk=nadpisk+" ("+nk;			
				nadpis2.setText("("+nk);
				// In landscape the whole stored name goes on the second line and the first line is
				// blanked.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					nadpis1.setText("");
					nadpis2.setText(hla);
				}
				Pole_seznam.aknihovna=hla;
			}
			
			// An empty library 1 URL starts the first-run path. prvni sends VyberKnihovny to the
			// settings handler, and prvnik makes the next onResume show the notice.
			if (vurl.equals("")) {
				 prvni=true;			 
				 prvnik=true;
	    		 VyberKnihovny();
			} else {
				aknihovna=vurl;
				// The help overlay appears once. The flag is committed before the overlay is
				// shown, so it never reappears even if the user does not tap it away.
				if (!sp.getBoolean("Hint_hlavni", false)) {
					SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
					ed.putBoolean("Hint_hlavni",true);
					ed.commit();
					pomoc = (ImageView) findViewById(R.id.prep1);
					if (lng.equals("sk")) pomoc.setImageResource(R.drawable.prepsk);
					pomoc.setVisibility(View.VISIBLE);
					pomoc.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							pomoc.setVisibility(View.INVISIBLE);
						}
					});
				}
			}
		} else {
			// Library 2's URL is used as stored. Unlike library 1, an empty value here does not
			// start the first-run path.
			aknihovna=sp.getString("hla2_url","");
			hla=sp.getString("hla2","");
			razeni_kod=sp.getString("razeni2_kod", "");
			prohledavat_kod=sp.getString("prohledavat2_kod", "");
			razeni_id=sp.getInt("razeni2_id",0);
			prohledavat_id=sp.getInt("prohledavat2_id",0);
			
			if (hla.length()!=0) {
				StringTokenizer hhla = new StringTokenizer(hla,"(");
				String nk=hhla.nextToken().trim();
				nadpis2.setVisibility(View.VISIBLE);
				nadpis1.setText(nk);
				nadpisk=nk;
				nk=hhla.nextToken().trim();
				nadpisk=nadpisk+" ("+nk;			
				nadpis2.setText("("+nk);
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					nadpis1.setText("");
					nadpis2.setText(hla);
				}
				Pole_seznam.aknihovna=hla;
			}
		}
    }
    
	// Back has to be pressed twice within 5 seconds to leave the app
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the first delivery of a back press counts. Auto-repeats from a held key and all
		// other keys go to the default handling.
		boolean ret=true;
		if ((keyCode==KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount()==0)) { 
			if (citac==0) {
	    		Toast.makeText(this, R.string.dialog_5, Toast.LENGTH_SHORT).show();
        		prouk = new Timer();
        		prouk.schedule(new vymazu(), 5000);
        		citac++;        
        		return ret;
    		}
    		if ((citac>0)&&( keyCode==KeyEvent.KEYCODE_BACK)) {
    			prouk.cancel();
    			prouk.purge();
    			prouk = null;
    			// Pole_seznam.Kill is raised before finish, so code elsewhere that reads it can
    			// tell the app is being left.
    			Pole_seznam.Kill=true;
    			finish();
    			return ret;
    		}
		}
    	ret=super.onKeyDown(keyCode, event);
    	return ret;
    }

	/**
	 * Runs on the Timer's own thread after 5000 ms. It resets citac, so the next back press shows
	 * the toast again instead of exiting.
	 */
	class vymazu extends TimerTask {
		public void run() {
			citac=0;
			prouk.cancel();
		}
	}
    public SimpleGestureFilter detector;

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Each touch goes to the gesture filter first and then on to the views as usual, so swipes
		// are detected even when they start on a button.
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override 
    public void onSwipe(int direction) {
		// Swiping does nothing unless a second library is stored. A left swipe opens library 1 and
		// a right swipe opens library 2.
		if (!hla2.equals("")) {
			switch (direction) {
				case SimpleGestureFilter.SWIPE_LEFT: 
					if (cislokn != 1) {
						Intent MyIntent = new Intent(getBaseContext(), Hlavni.class);
						MyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						MyIntent.putExtra("cislokn", 1);
						MyIntent.putExtra("nadpis", hla);
						startActivityForResult(MyIntent, 0);
						setResult(RESULT_OK, MyIntent);
						overridePendingTransition( R.anim.zprava, R.anim.doleva );
						finish();
					}
					break;
				case SimpleGestureFilter.SWIPE_RIGHT: 
					if (!hla2.equals("")) {
						if (cislokn != 2) {
							Intent MyIntent = new Intent(getBaseContext(), Hlavni.class);
							MyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							MyIntent.putExtra("cislokn", 2);
							MyIntent.putExtra("nadpis", hla2);
							startActivityForResult(MyIntent, 0);
							setResult(RESULT_OK, MyIntent);
							overridePendingTransition( R.anim.zleva, R.anim.doprava );
							finish();
						}
					}
					break;
			}
		}
	}

	@Override 
	public void onDoubleTap() {
	}

	public SharedPreferences sp;
	
	private void getPrefs() {
		SharedPreferences prefs = 
		PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // The menu is cleared and inflated again each time it is about to show, so it never holds
	    // duplicate items.
	    MenuInflater inflater = getMenuInflater();
	    menu.clear();
	    inflater.inflate(R.menu.hlmenus, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the settings item does anything. The method reports every item as handled.
		if (item.getItemId() == R.id.nasta) { 
			VyberKnihovny();
		} 
		return true;
	}

	/**
	 * Seeds itemlistsk with three heading rows, each with id "0" and empty address fields. With
	 * prvni unset it then starts the chain: CistProhledavat1, CistProhledavat2 if hla2 is set,
	 * CistRazeni1, CistRazeni2 if hla2 is set, and finally Nastaveni. On the first run it posts to
	 * prvni_nastaveni instead.
	 */
	private void VyberKnihovny() {
		if (!TestServer.haveNetworkConnection(ctx)) {
			String ozn=ctx.getResources().getString(R.string.chyba_3);
    		Oznamdi(ozn);
    	} else {
			itemlistsk=new ArrayList<Knihovny>();
			Knihovny currentitemp = new Knihovny();
			String ret = getResources().getString(R.string.hla_7);
			currentitemp.misto = ret;
			currentitemp.knihovna = "";
			currentitemp.ulice = "";
			currentitemp.psc = "";
			currentitemp.url = "";
			currentitemp.lat = "";
			currentitemp.lon = "";
			currentitemp.id = "0";
			itemlistsk.add(currentitemp);
			
			Knihovny currentitemp1 = new Knihovny();
			ret = getResources().getString(R.string.hla_8);
			currentitemp1.misto = ret;
			currentitemp1.knihovna = "";
			currentitemp1.ulice = "";
			currentitemp1.psc = "";
			currentitemp1.url = "";
			currentitemp1.lat = "";
			currentitemp1.lon = "";
			currentitemp1.id = "0";
			itemlistsk.add(currentitemp1);
			
			Knihovny currentitemp2 = new Knihovny();
			ret = getResources().getString(R.string.hla_9);
			currentitemp2.misto = ret;
			currentitemp2.knihovna = "";
			currentitemp2.ulice = "";
			currentitemp2.psc = "";
			currentitemp2.url = "";
			currentitemp2.lat = "";
			currentitemp2.lon = "";
			currentitemp2.id = "0";
			itemlistsk.add(currentitemp2);
			// Hides the wait dialog in case an earlier task left it open before the next step
			// starts.
			cekejd.hide();
			if (!prvni) new CistProhledavat1().execute();
			else {
				prvni_nastaveni.sendEmptyMessage(0);
			}
    	}
	}
	
	/**
	 * Downloads the library list on a worker thread and appends a heading row and then one
	 * Knihovny per record. Lines are joined with no separator, so only "<BR>" marks record
	 * boundaries, turned into "@" below. Each record needs eight "|" fields in the order read;
	 * StringTokenizer skips empty fields, so "a||c" yields two tokens, and any record short of
	 * eight throws NoSuchElementException.
	 */
	public void ctiseznamk(String Rss,ArrayList<Knihovny> list){
	    String s = "";
	    InputStream is = null;
	    ZmerDataStart();
	    try {
	    	URL u = new URL(Rss);
    		URLConnection conn = u.openConnection();
    		BufferedReader dis = new BufferedReader(new InputStreamReader(is = u.openStream()));
    		String kus;
    		while ((kus = dis.readLine()) != null) {
    			s = s.concat(kus);
    		}
	    }
	    catch(Exception e) { e.printStackTrace(); }
	    finally {
		    // If the URL never opened, is is still null, and the exception from close is swallowed
		    // here.
		    try { is.close(); } 
		    catch(Exception e) { }
	    }
	    // Traffic is recorded even when the download failed, so the stored totals grow by whatever
	    // bytes were moved.
	    ZmerDataKonec();
	    s=s.replace("<BR>", "@");s=s.replace("\n", "");s=s.replace("\r", "");
	    StringTokenizer st = new StringTokenizer(s, "@");
		// An empty body, as left by a failed download, or a body with either marker phrase leaves
		// the list untouched and sets chyba instead.
		if (!s.contains("stala chyba")&&!s.contains("mimo provoz")&&(s.length()!=0)) {
			Knihovny currentitemp = new Knihovny();
			String ret = getResources().getString(R.string.hla_10);
			currentitemp.misto = ret;
			currentitemp.knihovna = "";
			currentitemp.ulice = "";
			currentitemp.psc = "";
			currentitemp.url = "";
			currentitemp.lat = "";
			currentitemp.lon = "";
			currentitemp.id = "0";
			list.add(currentitemp);
			while (st.hasMoreTokens()) {
				StringTokenizer st2 = new StringTokenizer(st.nextToken(), "|");
				Knihovny currentitem = new Knihovny();
				currentitem.misto = st2.nextToken().trim();
				currentitem.knihovna = st2.nextToken().trim();
				currentitem.ulice = st2.nextToken().trim();
				currentitem.psc = st2.nextToken().trim();
				currentitem.url = st2.nextToken().trim();
				currentitem.lat = st2.nextToken().trim();
				currentitem.lon = st2.nextToken().trim();
				currentitem.id = st2.nextToken().trim();
				list.add(currentitem);
			}
		} else { chyba=getResources().getString(R.string.chyba_5); }
	}
	
	/**
	 * Same download and record splitting as ctiseznamk, but no heading row is added. Each record
	 * needs two fields, id then text, so "3|Title<BR>5|Author" gives two entries.
	 */
	public void ctiprohledavat(String Rss,ArrayList<Prohledavat> list){
	    String s = "";
	    InputStream is = null;
	    ZmerDataStart();
	    try {
	    	URL u = new URL(Rss);
    		URLConnection conn = u.openConnection();
    		BufferedReader dis = new BufferedReader(new InputStreamReader(is = u.openStream()));
    		String kus;
    		while ((kus = dis.readLine()) != null) {
    			s = s.concat(kus);
    		}
	    }
	    catch(Exception e) { e.printStackTrace(); }
	    finally {
		    try { is.close(); } 
		    catch(Exception e) { }
	    }
	    ZmerDataKonec();
	    s=s.replace("<BR>", "@");s=s.replace("\n", "");s=s.replace("\r", "");
	    StringTokenizer st = new StringTokenizer(s, "@");
		if (!s.contains("stala chyba")&&!s.contains("mimo provoz")&&(s.length()!=0)) {
			while (st.hasMoreTokens()) {
				StringTokenizer st2 = new StringTokenizer(st.nextToken(), "|");
				Prohledavat currentitem = new Prohledavat();
				currentitem.id = st2.nextToken().trim();
				currentitem.text = st2.nextToken().trim();
				list.add(currentitem);
			}
		} else { chyba=getResources().getString(R.string.chyba_5); }
	}

	/**
	 * Same format and error handling as ctiprohledavat, filling sort-order entries with id and
	 * text.
	 */
	public void ctirazeni(String Rss,ArrayList<Razeni> list){
	    String s = "";
	    ZmerDataStart();
	    try {
	    	URL u = new URL(Rss);
    		URLConnection conn = u.openConnection();
    		BufferedReader dis = new BufferedReader(new InputStreamReader(u.openStream()));
    		String kus;
    		while ((kus = dis.readLine()) != null) {
    			s = s.concat(kus);
    		}
    		dis.close();
	    }
	    catch(Exception e) { e.printStackTrace(); }
	    ZmerDataKonec();
	    s=s.replace("<BR>", "@");s=s.replace("\n", "");s=s.replace("\r", "");
	    StringTokenizer st = new StringTokenizer(s, "@");
		if (!s.contains("stala chyba")&&!s.contains("mimo provoz")&&(s.length()!=0)) {
			while (st.hasMoreTokens()) {
				StringTokenizer st2 = new StringTokenizer(st.nextToken(), "|");
				Razeni currentitem = new Razeni();
				currentitem.id = st2.nextToken().trim();
				currentitem.text = st2.nextToken().trim();
				list.add(currentitem);
			}
		} else { chyba=getResources().getString(R.string.chyba_5); }
	}
	
	/**
	 * Reads an array stored as a size under name_size and entries under name_0, name_1 and so on
	 * in the "SMARTkatalog2" preferences. A missing size gives an empty array, and a missing entry
	 * becomes null.
	 */
	public String [] loadArray(String arrayName, Context mContext) 
	{
	    SharedPreferences prefs = mContext.getSharedPreferences("SMARTkatalog2", Context.MODE_PRIVATE);
	    int size = prefs.getInt(arrayName + "_size", 0);
	    String array[] = new String[size];
	    for(int i=0;i<size;i++)
	    	array[i] = prefs.getString(arrayName + "_" + i, null);
	    return array;
	}

	// Shrinks the paint's text size until the text fits the width, then caps it by screen density and height
	public static Paint adjustTextSize(String text,Paint paint, float asize, int numCharacters, int widthPixels,int heightPixels, boolean kont) {
	    // Starts 500 above the hint and steps down by 10 until the measured width fits. With
	    // asize 40, the first size measured is 530. numCharacters is not read.
	    float newSize = asize + 500.0f;
	    float width = 1000.0f;
	    
	    // With empty text measureText returns 0, so the loop stops after one step, at asize plus
	    // 490.
	    while (width > widthPixels) {
	    	newSize = newSize - 10.0f;
	        paint.setTextSize(newSize);
	        width = paint.measureText(text);
	    }
		    
	    // Without a matching density the cap equals the fitted size; otherwise it runs from 30 for
	    // low to 70 for extra-extra-high density.
	    float maxv=paint.getTextSize();
	    switch (Pole_seznam.bodu) {
	    case DisplayMetrics.DENSITY_LOW : maxv=30; break;
	    case DisplayMetrics.DENSITY_MEDIUM : maxv=40; break;
	    case DisplayMetrics.DENSITY_HIGH : maxv=50; break;
	    case DisplayMetrics.DENSITY_XHIGH : maxv=60; break;
	    case DisplayMetrics.DENSITY_XXHIGH : maxv=70; break;
	    default : break;
	    }
	    if (paint.getTextSize()>maxv) paint.setTextSize(maxv);
	    // This compares the cap, not the fitted size. At medium density with heightPixels 35, the
	    // cap of 40 exceeds it, so the size becomes 25 even if the fitted size was 20.
	    if (maxv>heightPixels) {
	    	paint.setTextSize(heightPixels-10);
	    }
	    // Both sides are multiplied by the same density, so with kont set this caps the size at
	    // heightPixels; 50 against a height of 45 becomes 45.
	    float scale = ctx.getResources().getDisplayMetrics().density;
	    float kontr=heightPixels*scale;
	    float actua=paint.getTextSize();
	    actua=actua*scale;
	    if (kont) {
	    	if (actua>kontr) paint.setTextSize(kontr/scale);
	    }
	    return paint;
	}
	
	/**
	 * Shows a notice that only its button can close. With konec set, the button kills this
	 * process, so the app ends instead of returning to the screen.
	 */
	public void Oznamd(String text, final boolean konec) {
	    dialogo = new Dialog(this);
	    dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialogo.setCancelable(false);
	    dialogo.setCanceledOnTouchOutside(false);
	    dialogo.setContentView(R.layout.oznam);
	    TextView otitle = (TextView) dialogo.findViewById(R.id.otitle);
	    otitle.setTypeface(ttf);
	    TextView omessage = (TextView) dialogo.findViewById(R.id.omessage);
	    omessage.setTypeface(ttf);
	    omessage.setText(text);
	    Button obutton = (Button)dialogo.findViewById(R.id.obutton);
	    obutton.setTypeface(ttf);
	    obutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogo.dismiss();
				dialogo=null;
				if (konec) {
					android.os.Process.killProcess(android.os.Process.myPid());
					finish();
				}
			}		
		});
	    dialogo.show();		
	}

	/**
	 * Network notice whose button opens the system Wi-Fi picker and then closes. It shares the
	 * dialogo field with Oznamd, so a second notice replaces the reference to the first.
	 */
	public void Oznamdi(String text) {
	    dialogo = new Dialog(this);
	    dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialogo.setCancelable(false);
	    dialogo.setCanceledOnTouchOutside(false);
	    dialogo.setContentView(R.layout.oznam);
	    TextView otitle = (TextView) dialogo.findViewById(R.id.otitle);
	    otitle.setTypeface(ttf);
	    TextView omessage = (TextView) dialogo.findViewById(R.id.omessage);
	    omessage.setTypeface(ttf);
	    omessage.setText(text);
	    Button obutton = (Button)dialogo.findViewById(R.id.obutton);
	    obutton.setTypeface(ttf);
	    obutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
	        	startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
	        	dialogo.dismiss();
	        	dialogo=null;
			}		
		});
	    dialogo.show();		
	}
	
    /**
     * Returns 1 when the display is taller than wide and 2 otherwise, including a square display.
     * The button sizing divides the text width by this value.
     */
    public int getScreenOrientation(){
        Display getOrient = getWindowManager().getDefaultDisplay();
        int orientation = 1;
        if(getOrient.getWidth()<getOrient.getHeight()){
            orientation = 1;
        }else{
            orientation = 2;
        }
        return orientation;
    }
    
	/**
	 * Returns the label from the app's manifest resource, which onCreate stores as the app name.
	 */
	public static String getApplicationName(Context context) {
		int stringId = context.getApplicationInfo().labelRes;
		return context.getString(stringId);
	}

	/**
	 * Text view that shrinks its text size toward minTextSize until the text fits the width it is
	 * given. It refits when the text changes, when its width changes and on every measure.
	 */
	public class TextFitTextView extends TextView {
		private final static float DEFAULT_MIN_TEXT_SIZE = 10f;
		private final static float DEFAULT_MAX_TEXT_SIZE = 20f;
		private Paint testPaint;
		private float maxTextSize;
		private float minTextSize;
		private int iterations;
		
		public TextFitTextView(Context context) {
			super(context);
			initialise();
		}

		public TextFitTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialise();
		}

		/**
		 * testPaint copies the view's paint, so measurements use the same typeface. A starting
		 * size below 11 is replaced by the default maximum of 20, and the minimum is always 10.
		 */
		private void initialise() {
			testPaint = new Paint();
			testPaint.set(this.getPaint());
			maxTextSize = this.getTextSize();
			if (maxTextSize < DEFAULT_MIN_TEXT_SIZE + 1f)
				maxTextSize = DEFAULT_MAX_TEXT_SIZE;
			minTextSize = DEFAULT_MIN_TEXT_SIZE;
		}

		/**
		 * Measures against the width minus padding, starting at maxTextSize. With 20 and 10,
		 * factor starts at ~10/2 = -5, giving 15; then ~(-5)/2 = 2, giving 17; then -1, giving 16.
		 * After that the step settles between 0 and -1, so the size drops by one every second pass
		 * until the text fits or reaches the minimum.
		 */
		private void refitText(String text, int textWidth) {
			if (textWidth > 0) {
				int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
				int trySize = (int) maxTextSize;
				int factor = ~(trySize - (int) minTextSize) / 2;
				iterations = 0;
				testPaint.setTextSize(trySize);
				while ((trySize > minTextSize)
						&& (testPaint.measureText(text) > availableWidth)) {
					trySize += factor;
					if (factor == 0)
						factor = -1;
					else
						factor = ~factor / 2;
					// Going at or below the minimum stops the search at exactly minTextSize, even
					// if the text still overflows.
					if (trySize <= minTextSize) {
						trySize = (int) minTextSize;
						break;
					}
					testPaint.setTextSize(trySize);
					iterations++;
				}
				this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
			}
		}

		@Override
		protected void onTextChanged(CharSequence text, int start,int before, int trySize) {
			// getWidth is 0 before the first layout, and refitText ignores a non-positive width,
			// so early text changes are fitted later by onSizeChanged or onMeasure.
			refitText(text.toString(), getWidth());
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			if (w != oldw) {
				refitText(this.getText().toString(), w);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The view takes the full size of its measure specs whatever the text needs, after
			// fitting the text to the spec width.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
			int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
			refitText(this.getText().toString(), parentWidth);
			this.setMeasuredDimension(parentWidth, parentHeight);
		}

		public float getMinTextSize() {
			return minTextSize;
		}

		public void setMinTextSize(int minTextSize) {
			this.minTextSize = minTextSize;
		}

		public float getMaxTextSize() {
			return maxTextSize;
		}

		public void setMaxTextSize(int maxTextSize) {
			this.maxTextSize = maxTextSize;
		}
	}
	
	/**
	 * Downloads the library list into a fresh itemlistsk. It then continues like VyberKnihovny:
	 * the download chain normally, or on the first run it clears prvni and opens Nastaveni with
	 * empty sort and search lists.
	 */
	private class CistSeznamKnihoven extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			itemlistsk=new ArrayList<Knihovny>();
			ctiseznamk("http://www.knihovna.example/smartkatalog/nacti_k2b.php?&typ=1",itemlistsk);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			tmessage.setText(R.string.stahuji_1);
			cekejd.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			cekejd.hide();
			if (!prvni) {
				new CistProhledavat1().execute();
			} else {
	    		prvni=false;
				razeni1=new ArrayList<Razeni>();
				prohledavat1=new ArrayList<Prohledavat>();
				razeni2=new ArrayList<Razeni>();
				prohledavat2=new ArrayList<Prohledavat>();
	        	Intent MyIntent = new Intent(getBaseContext(), Nastaveni.class);
				MyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	startActivityForResult(MyIntent, 0);
				setResult(RESULT_OK, MyIntent);
			}
				super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * First step of the chain: fetches search fields for library 1's URL (typ=2). It goes on to
	 * library 2's search fields when hla2 is set, and to library 1's sort orders otherwise.
	 */
	private class CistProhledavat1 extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			prohledavat1=new ArrayList<Prohledavat>();
			ctiprohledavat("http://www.knihovna.example/smartkatalog/nacti_k2b.php?url="+hla1+"&typ=2",prohledavat1);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			tmessage.setText(R.string.stahuji_1);
			cekejd.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			cekejd.hide();
			if (!hla2.equals("")) {
				new CistProhledavat2().execute();
			} else {
				new CistRazeni1().execute();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Fetches library 2's search fields, then always continues with library 1's sort orders.
	 */
	private class CistProhledavat2 extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			prohledavat2=new ArrayList<Prohledavat>();
			ctiprohledavat("http://www.knihovna.example/smartkatalog/nacti_k2b.php?url="+hla2+"&typ=2",prohledavat2);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			tmessage.setText(R.string.stahuji_1);
			cekejd.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			cekejd.hide();
			new CistRazeni1().execute();
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Fetches library 1's sort orders (typ=4) in the current language. With a second library it
	 * continues to CistRazeni2; without one the chain ends here by opening Nastaveni.
	 */
	private class CistRazeni1 extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			razeni1=new ArrayList<Razeni>();
			ctirazeni("http://www.knihovna.example/smartkatalog/nacti_k2b.php?url="+hla1+"&typ=4&lng="+lng,razeni1);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	
		@Override
		protected void onPreExecute() {
			tmessage.setText(R.string.stahuji_1);
			cekejd.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			cekejd.hide();
			if (!hla2.equals("")) {
				new CistRazeni2().execute();
			} else {
	        	Intent MyIntent = new Intent(getBaseContext(), Nastaveni.class);
				MyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	startActivityForResult(MyIntent, 0);
				setResult(RESULT_OK, MyIntent);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Last step when two libraries are stored: fetches library 2's sort orders and opens
	 * Nastaveni.
	 */
	private class CistRazeni2 extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			razeni2=new ArrayList<Razeni>();
			ctirazeni("http://www.knihovna.example/smartkatalog/nacti_k2b.php?url="+hla2+"&typ=4&lng="+lng,razeni2);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	
		@Override
		protected void onPreExecute() {
			tmessage.setText(R.string.stahuji_1);
			cekejd.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
        	// Nastaveni is started before the wait dialog is hidden. Both happen in the same
        	// UI-thread callback, so the dialog is gone before this activity can draw again.
        	Intent MyIntent = new Intent(getBaseContext(), Nastaveni.class);
			MyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivityForResult(MyIntent, 0);
			setResult(RESULT_OK, MyIntent);
			cekejd.hide();
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

}
