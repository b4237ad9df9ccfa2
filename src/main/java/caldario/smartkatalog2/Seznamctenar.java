/*
 * Shows a list of account entries held in the shared Konto.itemlistk and lets the user act on
 * them: mark loans for renewal and send them, cancel an entry that has a cancel number, or open an
 * entry's detail. Each network action runs in an AsyncTask. The task shows the shared wait dialog,
 * builds a request URL from the activity's fields, and calls a cti* method. That method reads the
 * whole reply, records the traffic it used in preferences, and parses the reply into lists or into
 * the shared chyba status. onPostExecute then reads chyba on the UI thread to pick a message and
 * rebuild the adapter. The renew button appears five seconds after resume, and only when a loan is
 * present.
 */
package caldario.smartkatalog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import caldario.smartkatalog2.util.SimpleGestureFilter;

/**
 * Every touch is passed to a SimpleGestureFilter, but the swipe and double-tap callbacks do
 * nothing. The public fields pass state between click listeners, worker threads and onPostExecute,
 * so a task must read them only after the listener that fills them has run.
 */
public class Seznamctenar extends ListActivity implements SimpleGestureFilter.SimpleGestureListener {
	/**
	 * Built in onResume only when odkud is "C", and again after a successful reload or cancel. In
	 * every other case setListAdapter receives whatever this field already holds, which may be
	 * null.
	 */
	private ListAdaptor adaptor = null;
	public SimpleGestureFilter detector;
	public Dialog dialogo;
	public Dialog cekejd;
	public TextView tmessage;
	/**
	 * Ident of the entry whose title was tapped last; CistDetail reads it for the request and for
	 * the Detailk extras.
	 */
	public String cdetail = "";
	public String aknihovna = "";
	public String odkud = "";
	/**
	 * Replaced from the extras in onCreate. Bundle.getInt returns 0 when the key is missing, so 1
	 * stays only when there are no extras at all.
	 */
	public int cislokn = 1;
	/**
	 * rcis and rpin go URL-encoded into the renew, list and cancel requests; vdnu and vtyp go
	 * unencoded into the list request.
	 */
	public String rcis = "";
	public String rpin = "";
	public String vdnu = "";
	public String vtyp = "";
	/**
	 * Status text written on a worker thread by ctiseznam, ctizrus and ctiprodluz. Any value
	 * containing "OK" counts as success; anything else is a message shown to the user as it is.
	 */
	public String chyba = "";
	/**
	 * The cislor of the row whose cancel button was pressed, read by Zrus for the request and to
	 * find the row to remove.
	 */
	String corusit = "";
	public int vyska;
	public AlertDialog coprohledat;
	public AlertDialog.Builder builder;
	
	// data pro detailk
	public String exemplare;
	/**
	 * Filled by ctidetail from the header of the detail reply, then passed to Detailk as extras.
	 */
	public String obal;
	public String rezervovat;
	public String hlavninazev;
	public String prohledavat;
    public String autor;
    public String nazev;
    public String typ;
    public String signatura;
    public String libovolne;
    public String tema;
    /**
     * Row view currently highlighted, so the next tap can reset it to white before highlighting
     * the new row.
     */
    public View posledniv = null;
    public String poslednic = "";
    public Button btnrc;
    public Button btnrca;
    /**
     * True when any entry has a non-empty vypujcka. Only then does onResume hide the renew button
     * and start the timer that shows it again.
     */
    public Boolean jsouvypujcky = false;
    /**
     * Static so the static adjustTextSize and the parsers running on worker threads can reach
     * resources. It is set in onCreate, before any task can start.
     */
    public static Context ctx;
	public Typeface ttf;
	public Typeface ttft;
	public TextView upozorni;
	/**
	 * One-shot five-second timer. It is null whenever no timer is pending, which is what the renew
	 * click checks before cancelling.
	 */
	public Timer timer = null;
	/**
	 * Both are built by the renew click just before Prodluz runs, which reads them as the pk and
	 * seznam parameters.
	 */
	public String pocetknih = "";
	public String seznam = "";
	
    /**
     * Per-uid byte counters captured by ZmerDataStart, used by ZmerDataKonec as the baseline.
     */
    public long mStartRX;	
    public long mStartTX;
    
    /**
     * Must run before ZmerDataKonec around each download, since the end call subtracts these
     * values. When the platform cannot report per-uid traffic, both baselines become 0.
     */
    public void ZmerDataStart(){
    	mStartRX = TrafficStats.getUidRxBytes(android.os.Process.myUid());
    	mStartTX = TrafficStats.getUidTxBytes(android.os.Process.myUid());
    	if(mStartRX == TrafficStats.UNSUPPORTED || mStartTX == TrafficStats.UNSUPPORTED) {
    		mStartRX = 0;
    		mStartTX = 0;
    	};
    }	
		
    /**
     * Adds the bytes used since ZmerDataStart to the running totals "rx" and "tx" in the default
     * preferences. For example, start RX 10000 and end RX 14500 adds 4500 to "rx".
     */
    public void ZmerDataKonec(){
    	long mStopRX;
    	long mStopTX;
    	mStopRX = TrafficStats.getUidRxBytes(android.os.Process.myUid()) - mStartRX;
    	mStopTX = TrafficStats.getUidTxBytes(android.os.Process.myUid()) - mStartTX;
    	// When the counters are unsupported, the end reading minus a 0 baseline still equals
    	// UNSUPPORTED, so this catches it and adds nothing.
    	if(mStopRX == TrafficStats.UNSUPPORTED || mStopTX == TrafficStats.UNSUPPORTED) {
    		mStopRX = 0;
    		mStopTX = 0;
    	};
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        
        long sumarx = sharedPref.getLong("rx", 0);
        long sumatx = sharedPref.getLong("tx", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        sumarx = sumarx + mStopRX;
        sumatx = sumatx + mStopTX;
        editor.putLong("rx", sumarx);
        editor.putLong("tx", sumatx);
        // commit writes synchronously. That is acceptable here because every caller runs inside
        // doInBackground.
        editor.commit();
    }
	   
    /**
     * Builds the single wait dialog that every task shows in onPreExecute and hides in
     * onPostExecute. Its message is set in onResume.
     */
    public void Udelejcekej(){
    	cekejd = new Dialog(Seznamctenar.this);
    	cekejd.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	cekejd.setContentView(R.layout.cekej);	
    	tmessage = (TextView) cekejd.findViewById(R.id.tmessage);
		tmessage.setTypeface(ttf);
		cekejd.setCancelable(true);
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
    	// Extras carry the request parameters; without extras, the field defaults above stay in
    	// place.
    	Bundle extras = getIntent().getExtras();
	    Udelejcekej();
	    builder = new AlertDialog.Builder(this);
	    
    	if (extras != null) {
    		aknihovna = extras.getString("aknihovna");
    		odkud = extras.getString("odkud");
    		cislokn = extras.getInt("cislokn");
    		rcis = extras.getString("rcis");
    		rpin = extras.getString("rpin");
    		vdnu = extras.getString("vdnu");
    		vtyp = extras.getString("vtyp");
    	};
		ttf = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/Roboto-Light.ttf"); 
		ttft = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/Roboto-Thin.ttf");

	    setContentView(R.layout.activity_seznamctenar);
	    ctx = getBaseContext();
	    if(Pole_seznam.Orientace.equals("V")) {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);};

	    TextView aknihovnasc = (TextView) findViewById(R.id.aknihovnasc);
	    upozorni = (TextView) findViewById(R.id.upozorni);
	    // Outside portrait mode, the text is doubled. getTextSize is in pixels and dividing by
	    // density gives a value that setTextSize treats as sp. For example, 24 px at density 2
	    // becomes 12 and then 24 sp.
	    if(!Pole_seznam.Orientace.equals("V")){
		    float scale = getBaseContext().getResources().getDisplayMetrics().density;
		    aknihovnasc.setTextSize((aknihovnasc.getTextSize() / scale) * 2);
		    upozorni.setTextSize((upozorni.getTextSize() / scale) * 2);	    	
	    };
	    
	    aknihovnasc.setTypeface(ttf);
	    aknihovnasc.setText(Pole_seznam.aknihovna);
	    
	    upozorni.setTypeface(ttf);
	    upozorni.setVisibility(View.GONE);
	   
	    detector = new SimpleGestureFilter(this,this);
	    
	    btnrc = (Button)findViewById(R.id.btnrc);
	    btnrc.setTypeface(ttf);
	    btnrc.setEnabled(false);
	    
	    btnrca = (Button)findViewById(R.id.btnrca);
	    btnrca.setTypeface(ttf);
	    btnrca.setOnClickListener(Btnrcl);
	           
	    // Posted so it runs after layout, when the button has a real width and height to size the
	    // icon and text from.
	    btnrc.post(new Runnable() {
            @Override
            public void run() {
 		        // The icon is 20 px shorter than the button. For example, a 120 px button gets a
 		        // 100×100 px icon, scaled first to a 200×200 bitmap and then drawn in those
 		        // bounds.
 		        vyska = btnrc.getHeight() - 20;
	  	    	Drawable dr = getResources().getDrawable(R.drawable.poz_cten);
    	    	Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
    	    	btnrc.setText(R.string.a_konto_1);
    	    	Drawable d = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(bitmap,200, 200, true));
    	    	d.setBounds(0,0,vyska,vyska);
    	    	btnrc.setCompoundDrawables(d,null,null,null);

    	    	String tst = ctx.getResources().getString(R.string.a_jednoduche_1);
    	    	
    			// The text must fit the width left after the icon and a quarter of the button. For
    			// example, width 800 and icon 100 leave 800-100-200 = 500 px.
    			Paint paint = adjustTextSize(tst, btnrc.getPaint(), btnrc.getTextSize(), tst.length(), 
    					btnrc.getWidth()-vyska-(btnrc.getWidth()/4), btnrc.getHeight(), true);
    			
		        btnrc.setTextSize(TypedValue.COMPLEX_UNIT_PX,paint.getTextSize());
		        // Both buttons share the fitted size; the second is made narrower than the first
		        // by the icon plus 30 px.
		        btnrca.setTextSize(TypedValue.COMPLEX_UNIT_PX,paint.getTextSize());
		        btnrca.setWidth(btnrc.getWidth()-(vyska+30));		       
           }
        });
	    btnrc.setOnClickListener(NaHlavni);
	}
	       
	
    @Override
    public void onResume() {
        super.onResume();
	   	if(Pole_seznam.Kill) {
	   		finish();	   		
	   	} else {
    	tmessage.setText(R.string.stahuji_1);
    	if(odkud.equals("C")){
    	 	 upozorni.setVisibility(View.GONE);
    	   	adaptor = new ListAdaptor(Seznamctenar.this,R.layout.konto, Konto.itemlistk);
    	};
    	
			jsouvypujcky = false;
			for(int ii=0;ii< Konto.itemlistk.size();ii++){
				if(!Konto.itemlistk.get(ii).vypujcka.equals("")) {jsouvypujcky = true;};
			};
    	setListAdapter(adaptor);

		// With loans present, the renew button stays hidden for five seconds and is then revealed
		// with an animation by ZmenText.
		if(jsouvypujcky){
			btnrca.setVisibility(View.GONE); 	
    		timer = new Timer();
    		timer.schedule(new TimerTask() {         
    			@Override
    			public void run() {
    				TimerMethod();
    			}
    		}, 5000);			
		};
	   	};
    };	

    
	/**
	 * The Timer fires on its own thread, so the view change is handed to the UI thread.
	 */
	private void TimerMethod()
	{
	    runOnUiThread(ZmenText);
	}

	
	/**
	 * Clears the timer before showing the button so that a later renew click finds nothing to
	 * cancel.
	 */
	private Runnable ZmenText = new Runnable(){
	  public void run() {
	   	timer.cancel();
		timer = null;
	   	ZpravaBtn();
	  }
	};
	
	
 	/**
 	 * The button is animated and made visible in the same step, so it never appears without the
 	 * animation.
 	 */
 	private void ZpravaBtn() {
		Animation anim = AnimationUtils.loadAnimation(this,R.anim.btnzprava);
	 	btnrca.startAnimation(anim);
	  	btnrca.setVisibility(View.VISIBLE); 
	}

		
    @Override
    public boolean dispatchTouchEvent(MotionEvent me){
    	this.detector.onTouchEvent(me);
    	return super.dispatchTouchEvent(me);
    }	
	
    
	@Override
	public void onSwipe(int direction) {
		switch (direction) {
		case SimpleGestureFilter.SWIPE_LEFT:
			break;
		case SimpleGestureFilter.SWIPE_RIGHT:
			break;
		case SimpleGestureFilter.SWIPE_UP:
			break;
		case SimpleGestureFilter.SWIPE_DOWN:
			break;

		}
	}
	
	
	@Override
	public void onDoubleTap() {
	}		
	
	
    /**
     * Opens Hlavni in a cleared task, passing cislokn along, and finishes this activity.
     */
    private OnClickListener NaHlavni = new OnClickListener() {
    	public void onClick(View v){ 
    		
    		Intent MyIntent = new Intent(getBaseContext(), Hlavni.class);
    		MyIntent.putExtra("cislokn", cislokn);
    		MyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
       		startActivityForResult(MyIntent, 0);
    		setResult(Activity.RESULT_OK,MyIntent);
 	        overridePendingTransition(R.anim.zleva, R.anim.doprava);
    		finish();
    	};
    };
	
    /**
     * Collects the loans whose checkbox set prodluz to "A" and sends them through Prodluz. If none
     * are marked, it shows chyba_15 instead.
     */
    private OnClickListener Btnrcl = new OnClickListener() {
    	public void onClick(View v){ 

    		// Stops a pending reveal so the button's visibility is not changed while the request
    		// runs.
    		if(timer != null) {timer.cancel(); timer = null;};
   		  
    		Boolean oznac = false;
    		
    		for(int ii=0;ii< Konto.itemlistk.size();ii++){
    			if(!Konto.itemlistk.get(ii).vypujcka.equals("") && Konto.itemlistk.get(ii).prodluz.equals("A")){oznac = true;};
    		};
    			
    		if (oznac) { 	
    				int pocetk = 0;
    				seznam = "";
    				
    				// Numbers the marked loans from 1 in list order. For example, marked loans
    				// "V1" and "V2" give seznam "1*V1|2*V2" and pocetknih "2".
    				for(int ii=0;ii< Konto.itemlistk.size();ii++){
    					if (!Konto.itemlistk.get(ii).vypujcka.equals("") && Konto.itemlistk.get(ii).prodluz.equals("A")){
    						pocetk++;   					
    						if(seznam.length()==0) {
    							seznam = String.valueOf(pocetk) + "*" + Konto.itemlistk.get(ii).vypujcka;
    						} else {
    							seznam = seznam + "|" + String.valueOf(pocetk) + "*" +  Konto.itemlistk.get(ii).vypujcka;
    						};

    					};
    				};

    				pocetknih = String.valueOf(pocetk);
    				
    				
    				new Prodluz().execute();
    			} else {
    				
    				String ozn = ctx.getResources().getString(R.string.chyba_15);
    				
    					Oznamd(ozn,false);
    			};
    	};
    };
    
	    
    /**
     * Sends the renewal request built from seznam and pocetknih. Success or failure, it shows a
     * message and then reloads the whole list with CistSeznam.
     */
    private class Prodluz extends AsyncTask<Void, Void, Void>{
  		
        @Override
         protected Void doInBackground(Void... params) {
 
           String Rss = "https://www.smartkatalog.example/smartkatalog/nacti_k2b.php?url="+aknihovna+"&typ=14&cc="+URLEncoder.encode(rcis)+"&rc="+URLEncoder.encode(rpin)+"&pk="+pocetknih+"&seznam="+seznam;
           // Every space in the assembled URL, including any in aknihovna or seznam, becomes a
           // comma.
           Rss = Rss.replace(" ", ",");
           ctiprodluz(Rss);
        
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
    		 if (chyba.contains("OK")){

    			cekejd.hide();
    			String ozn = ctx.getResources().getString(R.string.a_seznamctenar_5);
  			    Oznamd(ozn,false);
    			new CistSeznam().execute();
    		 } else {
    			 cekejd.hide();
 			    Oznamd(chyba,false);
    			 new CistSeznam().execute();
    		 };
    		  
    		 super.onPostExecute(result);
         }
 
         @Override
         protected void onProgressUpdate(Void... values) {
             super.onProgressUpdate(values);
         }
     }	    

    
    /**
     * Downloads one entry's detail and appends its rows to list as Polozky items. The reply's
     * header fields are stored in exemplare, rezervovat, obal and hlavninazev for CistDetail.
     */
    public void ctidetail(String Rss, ArrayList<Polozky> list){
        String s = "";
        InputStream is = null;
        
        ZmerDataStart();
     	try{
    		URL u = new URL(Rss);
    		@SuppressWarnings("unused")
			URLConnection uc = u.openConnection();
    		BufferedReader dis = new BufferedReader(new InputStreamReader(is = u.openStream()));
    		
    		String kus;
    		while((kus=dis.readLine())!=null) {
    			
    			s = s.concat(kus);
    		};     	  			
    	} 
        catch (Exception e){e.printStackTrace();} 
        finally
        {
        	try{is.close();}catch(Exception ignore){}
        };
        
        ZmerDataKonec();
        
        // "#####" marks the header separators. It is turned into "@" so one tokenizer splits the
        // body from the four header fields. StringTokenizer skips empty tokens, so an empty header
        // field shifts the ones after it.
        s  = s.replace("#####", "@");
        StringTokenizer rdetail = new StringTokenizer(s, "@");

        // A failed or short reply keeps its text, which the check below turns into the chyba_5 row.
        if (rdetail.countTokens() > 4) {
        s = rdetail.nextToken();
        exemplare = rdetail.nextToken().trim();
        rezervovat = rdetail.nextToken().trim();
        obal = rdetail.nextToken().replace("<BR>", "").trim();
        hlavninazev = rdetail.nextToken().replace("<BR>", "").trim();
        }
        
        // After the header split, "<BR>" separates rows. Line breaks are removed so rows are only
        // split at those markers.
        s = s.replace("<BR>","@");
        s = s.replace("\n","");
        s = s.replace("\r","");
        // StringTokenizer merges adjacent delimiters, so an empty field would disappear. For
        // example, "A||B" becomes "A| |B" and still yields three tokens.
        s = s.replace("||", "| |");

        StringTokenizer st = new StringTokenizer(s, "@");
        
        // An empty reply, or one containing the marker text, becomes a single row with no heading
        // and chyba_5 as its text.
        if(s.contains("stala chyba") || (s.length()==0)){

        	Polozky currentitem = new Polozky();
        	currentitem.nadpis = "";
        	currentitem.obsahr = ctx.getResources().getString(R.string.chyba_5);
        
        	list.add(currentitem);
        	
        } else {
        	while (st.hasMoreTokens()) {
        		StringTokenizer st2 = new StringTokenizer(st.nextToken(), "|");
        		// Only rows with exactly heading and content are kept. Rows whose heading contains
        		// a_seznamctenar_3 are also skipped.
        		if(st2.countTokens()==2) {

        			String nadpis = st2.nextToken().trim();
        			String hle = ctx.getResources().getString(R.string.a_seznamctenar_3);
        			
        			if(!nadpis.contains(hle)) {
        				Polozky currentitem = new Polozky();

        				currentitem.nadpis = nadpis;
        				String obsah = st2.nextToken().trim();
        				// "<#>" splits content into link and text. For example,
        				// "<>X<#><B>T</B><#>k more" gives odkaz "X|k" and obsahr "T"; only the
        				// first word of the third part is appended.
        				obsah = obsah.replace("<#>", "@");
        				StringTokenizer or = new StringTokenizer(obsah,"@");
        				if(or.countTokens()>0){
        					if(or.countTokens()>1){
        						currentitem.odkaz = or.nextToken().replace("<>", "").trim();
        						currentitem.obsahr = or.nextToken().replace("<B>", "").replace("</B>", "").trim();
        						if (or.hasMoreTokens()) {
        						String kl = new StringTokenizer(or.nextToken()," ").nextToken();
        						currentitem.odkaz = currentitem.odkaz + "|" + kl.replace("</>", "").trim();
        						}
        					} else {
        						currentitem.odkaz = "";
        						currentitem.obsahr = or.nextToken().replace("<B>", "").replace("</B>", "").trim();
        					};

        					// "<$>" separates lines. They are rejoined with "\n\r" and blank
        					// pieces are dropped, so "a<$> <$>b" becomes "a\n\rb".
        					obsah = currentitem.obsahr.replace("<$>", "@");
        					or = new StringTokenizer(obsah,"@");
        					obsah = or.nextToken();
        					while(or.hasMoreTokens()){
        						String nobsah = or.nextToken().trim();
        						if(nobsah.length()!=0){
        							obsah = obsah + "\n\r" + nobsah;
        						};
        					};
   		 			        currentitem.obsahr = obsah;

   		 			        list.add(currentitem);
        				};
        			};
        		};
        	};
        };
    };
	    
    
    /**
     * Fetches the tapped entry's detail into Pole_seznam.itemlistd, which the tap cleared, then
     * opens Detailk with the header fields as extras. NO_HISTORY keeps Detailk off the back stack.
     */
    private class CistDetail extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
           String  Rss = "http://www.smartkatalog.example/smartkatalog/nacti_k2b.php?url="+aknihovna+"&typ=7&id="+cdetail;
           Rss = Rss.replace(" ", ",");
           ctidetail(Rss,Pole_seznam.itemlistd);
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

            Intent MyIntent = new Intent(getBaseContext(), Detailk.class);
        	MyIntent.putExtra("cislo", cdetail);
        	MyIntent.putExtra("aknihovna", aknihovna);
        	MyIntent.putExtra("exemplare", exemplare);
        	MyIntent.putExtra("obal", obal);
        	MyIntent.putExtra("rezervovat", rezervovat);
        	MyIntent.putExtra("hlavninazev", hlavninazev);
        	MyIntent.putExtra("cislokn", cislokn);
        	MyIntent.putExtra("zkonta", "a");
        	MyIntent.putExtra("rcis", rcis);
        	
        	

        	MyIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        	startActivityForResult(MyIntent, 0);
        	setResult(Activity.RESULT_OK,MyIntent);
       	    cekejd.hide();

            super.onPostExecute(result);
        }
 
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        
    }
	    
    
    /**
     * Reloads the account list. A fresh Konto.itemlistk replaces the old one before parsing, so a
     * failed reply leaves it empty rather than stale.
     */
    private class CistSeznam extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

           String Rss = "https://www.smartkatalog.example/smartkatalog/nacti_k2b.php?url="+aknihovna+"&typ=9&dd="+vdnu+"&cc="+URLEncoder.encode(rcis)+"&rc="+URLEncoder.encode(rpin)+"&tk="+vtyp;
           Rss = Rss.replace(" ", ",");
           Konto.itemlistk = null;
           Konto.itemlistk = new ArrayList<Kontoctenare>();
           ctiseznam(Rss,Konto.itemlistk);
        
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

         	// The renew button is hidden after every reload. ctiseznam sets vypujcka to "" for
         	// each entry, so reloaded rows have no checkbox to mark.
         	btnrca.setVisibility(View.GONE); 
        	
         	if(chyba.contains("OK")){

         		adaptor = null;
               	adaptor = new ListAdaptor(Seznamctenar.this,R.layout.konto, Konto.itemlistk);          
        		setListAdapter(adaptor);
       		 	cekejd.hide();
        	} else {
       		 	cekejd.hide();
        		Oznamd(chyba,false);
        	};
        	super.onPostExecute(result);
    
        }
 
        @Override
        protected void onProgressUpdate(Void... values) {
        	super.onProgressUpdate(values);
        }
    }
	    
    
    /**
     * Downloads the account list and, when the reply passes the checks, parses one Kontoctenare
     * per "<BR>"-separated record. Status goes to chyba: each later check overrides an earlier
     * one, so a reply shorter than 10 characters always ends as chyba_12.
     */
    public void ctiseznam(String Rss, ArrayList<Kontoctenare> list){
        String s = "";
        InputStream is = null;
        
        ZmerDataStart();
        
     	try{
    		URL u = new URL(Rss);
    		@SuppressWarnings("unused")
			URLConnection uc = u.openConnection();
    		BufferedReader dis = new BufferedReader(new InputStreamReader(is = u.openStream()));
    		
    		String kus;
    		while((kus=dis.readLine())!=null) {
    			
    			s = s.concat(kus);
    		};     	  			
    	} 
        catch (Exception e){e.printStackTrace();} 
        finally
        {
        	try{is.close();}catch(Exception ignore){}
        };
        
        ZmerDataKonec();
        s = s.replace("<BR>","@");
        s = s.replace("\n","");
        s = s.replace("\r","");
        s = s.replace("||", "| |");
        s = s.trim();
        
        StringTokenizer st = new StringTokenizer(s, "@");
		
        chyba = "OK";
		if(s.contains("SERVER MIMO")){
			chyba = ctx.getResources().getString(R.string.chyba_8);
		};
		
		if(s.contains("DAJE NESOUHLAS")){
			chyba = ctx.getResources().getString(R.string.chyba_11);
		};
		
		if(s.isEmpty() || s.length() < 10){
			chyba =  ctx.getResources().getString(R.string.chyba_12);
		};

        if(chyba.equals("OK")) {
            // Each record is expected to carry ten |-separated fields in this order. nextToken
            // throws NoSuchElementException when a record has fewer.
            while (st.hasMoreTokens()) {
                StringTokenizer st2 = new StringTokenizer(st.nextToken(), "|");
                            	
                Kontoctenare currentitem = new Kontoctenare();
                currentitem.priznak = st2.nextToken().trim();
                currentitem.oddata = st2.nextToken().trim();
                currentitem.dodata = st2.nextToken().trim();
                currentitem.typ = st2.nextToken().trim();
                currentitem.cislo = st2.nextToken().trim();
                currentitem.nazev = st2.nextToken().trim();
                currentitem.ident = st2.nextToken().trim();
                currentitem.cislor = st2.nextToken().trim();
                currentitem.ceka = st2.nextToken().trim();
                currentitem.oddeleni =  st2.nextToken().trim();
                currentitem.vypujcka = "";
            	
                list.add(currentitem);
            };
        };
    };
	    
    
    /**
     * Adapter over the shared entry list. isEnabled is false for every row, so the list ignores
     * row taps and all interaction goes through the title, checkbox and cancel button inside each
     * row.
     */
    private class ListAdaptor extends ArrayAdapter<Kontoctenare>{
		private List<Kontoctenare> objects = null;
	    	   
        public ListAdaptor(Context context, int textviewid, List<Kontoctenare> objects){
            super(context, textviewid, objects);
            this.objects = objects;
            };
    	        
            @Override
             public int getCount() {
             // A null list is shown as empty rather than failing.
             return ((objects != null) ? objects.size() : 0);
            };
                	
            @Override
            public long getItemId(int position){
            return position;
            }
            
            @Override
            public boolean isEnabled(int position){
            return false;
            }
            
            @Override
            public Kontoctenare getItem(int position)
            {
            return ((objects != null) ? objects.get(position) : null);
            }
    	    
            @Override
            public View getView(int position, View convertView, ViewGroup parent){
            View view = convertView;
            // Recycled row views keep old state, so each widget's visibility and listeners below
            // are set again on every call.
            if(view == null){
            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.konto, null);}
            
            Kontoctenare data = objects.get(position);
            TextView view1 = (TextView) view.findViewById(R.id.lajna);
            
            if(data != null){
            	
            final CheckBox prodluz = (CheckBox) view.findViewById(R.id.prodluz);	
            // Only loans get a checkbox. Its tag holds the row position, and the listener writes
            // "A" or "N" into that entry's prodluz, which the renew click later reads.
            if (!data.vypujcka.equals("")){
            	prodluz.setTag(position);
            	prodluz.setOnClickListener(new View.OnClickListener() {
            	     public void onClick(View v) {
            	    	int pozice = (Integer) v.getTag();
						final CheckBox ch = (CheckBox) v;
						if (ch.isChecked()) {
							Konto.itemlistk.get(pozice).prodluz = "A";
						} else {
							Konto.itemlistk.get(pozice).prodluz = "N";
						};
            	    } 
            	});
            	
            	prodluz.setVisibility(View.VISIBLE); 
            } else {
            	prodluz.setVisibility(View.GONE);	
            };
            
            TextView cstav = (TextView) view.findViewById(R.id.cstav);
            cstav.setTypeface(ttf);
            TextView cod = (TextView) view.findViewById(R.id.cod);
            cod.setTypeface(ttf);
       	    TextView cdo = (TextView) view.findViewById(R.id.cdo);
            cdo.setTypeface(ttf);
            TextView cnazev = (TextView) view.findViewById(R.id.cnazev);
            cnazev.setTypeface(ttf);
            TextView coddeleni = (TextView) view.findViewById(R.id.coddeleni);
            coddeleni.setTypeface(ttf);
            TextView ccekar = (TextView) view.findViewById(R.id.ccekar);
            ccekar.setTypeface(ttf);
            ccekar.setVisibility(View.GONE);
            
            // The tag carries both the entry ident and its row view, so the click listener can
            // load the detail and move the highlight.
            Dotagu dotagu = new Dotagu();
            dotagu.cdetail = data.ident;
            dotagu.vview = view;
            cnazev.setTag(dotagu);
            cnazev.setBackgroundResource(R.drawable.tlacitko);
            cnazev.setTextColor(Color.WHITE);
            
            // Restores the highlight on the row whose number matches poslednic when the list is
            // redrawn.
            if (poslednic.equals(data.cislo)) {
            	view.setBackgroundColor(Color.parseColor("#ffD9E7A1"));
            	posledniv = view;};
            
            cnazev.setOnClickListener(new View.OnClickListener() {
            	@Override
                   public void onClick(View view) {
                    	// Resets the previous highlight, highlights this row and remembers it. It
                    	// then clears the detail list before CistDetail fills it.
                    	Dotagu dotagu =new Dotagu();
                    	dotagu = (Dotagu) view.getTag();
                    	cdetail = dotagu.cdetail;
                    	if (posledniv != null) {posledniv.setBackgroundColor(Color.parseColor("#ffffffff"));};
                    	View vv = dotagu.vview;
                    	posledniv = vv;
                    	poslednic = cdetail;
                    	vv.setBackgroundColor(Color.parseColor("#ffD9E7A1"));
               	 	
                    	Pole_seznam.itemlistd = new ArrayList<Polozky>();
                   	 	new CistDetail().execute();
               }
            });

            final Button czrusit = (Button) view.findViewById(R.id.czrusit);
            
       		// The cancel button is shown only for entries with a cislor. Its tag carries that
       		// number to Zrus.
       		czrusit.setTag(data.cislor);	
           	if (!data.cislor.equals("")) {
           		czrusit.setVisibility(View.VISIBLE);
           	} else {
           		czrusit.setVisibility(View.GONE);	
           	};
           		
           	czrusit.setOnClickListener(new View.OnClickListener() {			
           		@Override
                public void onClick(View v) {
           		
                	corusit =  (String) v.getTag();
                	new Zrus().execute();
           		
				}
			});	  	
           	
            cstav.setText(data.typ);
            cod.setText(data.oddata);
            coddeleni.setText(data.oddeleni);
            // "01.01.1900" is shown as an empty end date.
            if(data.dodata.equals("01.01.1900")) {
            	cdo.setText("");
            }
            else {
            	cdo.setText(data.dodata);
            };
            cnazev.setText(data.nazev);        
            
            // An entry with ceka "R" shows the activity-level warning and an alternate title
            // background. The warning stays visible until onResume hides it again.
            if(data.ceka.equals("R")){
            	upozorni.setVisibility(View.VISIBLE);
            	cnazev.setBackgroundResource(R.drawable.tlacitkozv);
            	ccekar.setVisibility(View.VISIBLE);
            	
        	};            	
            }
            return view;
            };
    };
	    
    
    /**
     * Sends a cancel request for corusit. On success it removes the first matching entry from the
     * shared list and rebuilds the adapter, without reloading from the server.
     */
    private class Zrus extends AsyncTask<Void, Void, Void>{
  		
        @Override
         protected Void doInBackground(Void... params) {

           // The rr parameter is "|", the cancel number and "=1", with rcis URL-encoded as in the
           // other requests.
           String Rss = "https://www.smartkatalog.example/smartkatalog/nacti_k2b.php?url="+aknihovna+"&typ=13&cc="+URLEncoder.encode(rcis)+"&rr=|"+corusit+"=1";
           Rss = Rss.replace(" ", ",");
           ctizrus(Rss);
        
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
    		 if (chyba.contains("OK")){

    			cekejd.hide();
    			
    			String ozn = ctx.getResources().getString(R.string.a_seznamctenar_4);
    			    Oznamd(ozn,false);
    			    
    			    for(int i =0; i<Konto.itemlistk.size(); i++){
    			    	
    			    	if(Konto.itemlistk.get(i).cislor == corusit){
    			    		 Konto.itemlistk.remove(i);
    			    		 break;
    			    	};

    			    };
    			    adaptor = null;
                   	adaptor = new ListAdaptor(Seznamctenar.this,R.layout.konto, Konto.itemlistk);          
            		setListAdapter(adaptor);
    			    
    		 } else {
    			 
    			 cekejd.hide();
    			    Oznamd(chyba,false);
    		 };
    		 
    		 super.onPostExecute(result);
       		 cekejd.hide();

    		 super.onPostExecute(result);
         }
 
         @Override
         protected void onProgressUpdate(Void... values) {
             super.onProgressUpdate(values);
         }
     }	    
	    
    /**
     * Interprets the cancel reply. "KK" means "not yet decided". A marker text sets chyba_8.
     * Otherwise a first |-field other than "0" means success, and anything else ends as chyba_16.
     * For example, "1|x" gives "OK", while "0|x" or an empty reply gives chyba_16.
     */
    public void ctizrus(String Rss){
       String s = "";
       InputStream is = null;
        
       ZmerDataStart();
     	try{
    		URL u = new URL(Rss);
    		@SuppressWarnings("unused")
			URLConnection uc = u.openConnection();
    		BufferedReader dis = new BufferedReader(new InputStreamReader(is = u.openStream()));
    		
    		String kus;
    		while((kus=dis.readLine())!=null) {
    			s = s.concat(kus);
    		};     	  			
    	} 
        catch (Exception e){e.printStackTrace();} 
        finally
        {
        	try{is.close();}catch(Exception ignore){}
        };
        
       ZmerDataKonec();
        s = s.replace("\n","");
        s = s.replace("\r","");
        s = s.replace("||", "| |");
        // Removes a leading byte-order mark so the first field compares exactly.
        s = s.replace("\uFEFF", "");
        s = s.trim();
        
    	chyba = "KK";

    		if(s.toUpperCase().contains("SERVER MIMO")){
    			chyba = ctx.getResources().getString(R.string.chyba_8);
    		};

    	
    	StringTokenizer vv = new StringTokenizer(s, "|");
        // An empty reply has no tokens and is treated as "0", the failure value.
        String vysledek = vv.hasMoreTokens() ? vv.nextToken() : "0";

    	if(!vysledek.equals("0") && chyba.equals("KK")){chyba = "OK";};

    	if (chyba.equals("KK")){
        	chyba = ctx.getResources().getString(R.string.chyba_16);
        };
        
    };

    
	/**
	 * Shows a message in a custom dialog that is built anew on each call. Pressing its button
	 * dismisses it and, when konec is true, also finishes the activity.
	 */
	public void Oznamd(String text, final boolean konec){
		
		dialogo = new Dialog(Seznamctenar.this);
		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogo.setContentView(R.layout.oznam);		
		TextView otitle = (TextView) dialogo.findViewById(R.id.otitle);
		otitle.setTypeface(ttf);
		TextView omessage = (TextView) dialogo.findViewById(R.id.omessage);
		omessage.setTypeface(ttf);
		omessage.setText(text);
		Button obutton = (Button) dialogo.findViewById(R.id.obutton);
		obutton.setTypeface(ttf);
		obutton.setOnClickListener(new android.view.View.OnClickListener() {
		public void onClick(View v) {
			dialogo.dismiss();
			dialogo = null;
			if(konec){finish();};
		}});;
		
		dialogo.setCancelable(true);
		dialogo.show();
	};	 

    /**
     * Non-cancelable system dialog variant; only its OK button closes it, and konec decides
     * whether the activity finishes too.
     */
    public void Oznam(String chyba, final boolean konec){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(chyba)
               .setCancelable(false)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   		public void onClick(final DialogInterface dialog,final int id) {
                   			if(konec){finish();};
                   		};
                   });

        AlertDialog alert = builder.create();
        alert.show();
        
        
    };

	/**
	 * Changes the given Paint in place and returns it. The onCreate caller passes the button's own
	 * paint, so the button's size changes directly. Starting 500 above asize, the size drops by 10
	 * until the text fits widthPixels. When widthPixels is 1000 or more, the loop never runs and
	 * the size stays unchanged.
	 */
	public static Paint adjustTextSize(String text, Paint paint, float asize, int numCharacters, int widthPixels, int heightPixels, boolean kont) {
		
		float newSize = asize + 500;
   		float width = 1000;
		
		while (width > widthPixels)
		{
			newSize = newSize - 10;
			paint.setTextSize(newSize);
			width = paint.measureText(text);    		
		};
		
		
    	// The fitted size is the default cap. Known densities replace it with a fixed cap, for
    	// example 50 for DENSITY_HIGH.
    	float maxv = paint.getTextSize();
		
    	
    	
		switch (Pole_seznam.bodu) {
        	case DisplayMetrics.DENSITY_LOW: maxv = 30; break;		
        	case DisplayMetrics.DENSITY_MEDIUM: maxv = 40; break;		
        	case DisplayMetrics.DENSITY_HIGH: maxv = 50; break;		
        	case DisplayMetrics.DENSITY_XHIGH: maxv = 60; break;		
        	case DisplayMetrics.DENSITY_XXHIGH: maxv = 70; break;		

		};
		
		if (paint.getTextSize()>maxv) {paint.setTextSize(maxv);};

		//moc velke pismo
		if (maxv>heightPixels) {
			paint.setTextSize(heightPixels-10); 
			maxv = heightPixels-10;
		};

		// Both sides are multiplied by the same density, so this is a plain check that the size is
		// not above heightPixels.
		float scale = ctx.getResources().getDisplayMetrics().density;
		float kontr = heightPixels*scale;
		
		float actua = paint.getTextSize();
		actua = actua*scale;
		if(kont) {if (actua>kontr){paint.setTextSize(kontr/scale);};};
		
		return paint;

};
	    
    /**
     * Interprets the renewal reply. chyba starts as chyba_17, and each matching test string
     * overrides what came before: test_5 gives "OK", test_6 gives chyba_18, test_7 gives chyba_19,
     * and test_1 gives chyba_8. test_6 and test_1 are matched against the upper-cased reply.
     */
    public void ctiprodluz(String Rss){
        String s = "";
        InputStream is = null;
        
        ZmerDataStart();
     	try{
    		URL u = new URL(Rss);
    		@SuppressWarnings("unused")
			URLConnection uc = u.openConnection();
    		BufferedReader dis = new BufferedReader(new InputStreamReader(is = u.openStream()));
    		
    		String kus;
    		while((kus=dis.readLine())!=null) {
    			s = s.concat(kus);
    		};     	  			
    	} 
        catch (Exception e){e.printStackTrace();} 
        finally
        {
        	try{is.close();}catch(Exception ignore){}
        };
        
        ZmerDataKonec();
        s = s.replace("\n","");
        s = s.replace("\r","");
        s = s.replace("\uFEFF", "");
        s = s.trim();

        chyba = ctx.getResources().getString(R.string.chyba_17);
        
        if(s.contains(ctx.getResources().getString(R.string.test_5))) {chyba = "OK";};
        	
        if(s.toUpperCase().contains(ctx.getResources().getString(R.string.test_6))) {chyba = ctx.getResources().getString(R.string.chyba_18);};
        
        if(s.contains(ctx.getResources().getString(R.string.test_7))) {chyba = ctx.getResources().getString(R.string.chyba_19);};
            
        if(s.toUpperCase().contains(ctx.getResources().getString(R.string.test_1))) {chyba = ctx.getResources().getString(R.string.chyba_8);};
            
   
    };
	    
    
    
}
