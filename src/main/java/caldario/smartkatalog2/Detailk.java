/*
 * Shows one catalogue record as a list of heading and value rows taken from the shared
 * Pole_seznam.itemlistd. From here the user can open the Detaile, Detailo or Detailo_ori screens,
 * share the record as text, swipe right back to Hlavni, or follow a linked value. A tap on a
 * linked value stores its "slov|klic" tag in odkaz and runs CistSeznam. Its background step calls
 * ctiseznam to download and parse a book list into Pole_seznam.itemlistk, then starts Seznam and
 * finishes this screen. Binding the rows also fills isbn, anotac, Hlavni.snazev and Hlavni.sautor,
 * which the buttons and shareText read later. Bytes used by each download are added to running
 * totals in the default shared preferences.
 */
package caldario.smartkatalog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;

import caldario.smartkatalog2.util.SimpleGestureFilter;

public class Detailk extends ListActivity implements SimpleGestureFilter.SimpleGestureListener{

	public LinearLayout ll;
	public SimpleGestureFilter detector;
	public ListAdaptor adaptor = null;
	/**
	 * cislo keeps this default only when the intent has no extras. With extras, each key read in
	 * onCreate overwrites its field, and a missing key leaves null. typ is never reassigned here.
	 */
	public String cislo = "279779", typ = "KN", aknihovna = "", hlavninazev = "";
	public String hlavniautor = "", rezervovat = "", obal = "";
	public String exemplare = "";
	public int cislokn = 1; 
	/**
	 * The ListAdaptor constructor clears anotac, and anotac is set again only when an annotation
	 * row is bound.
	 */
	public String zkonta = "", rcis = "", anotac = "";
	public String odkud = "";
	public Typeface ttf, ttft;
	/**
	 * After a download this array is sized to the record count, or it holds the single error
	 * message.
	 */
	public String[] knihyk; 
	public Context ctx = null;
	public String isbn = "";
	/**
	 * odkaz holds the tag of the link row that was tapped last, in the form "slov|klic", which
	 * CistSeznam splits.
	 */
	public String odkaz;
	public Dialog cekejd;
	public String prohledavat;
	public AlertDialog coprohledat;
	public AlertDialog.Builder builder;
	public TextView tmessage;
	public int vyska;
	/**
	 * Baseline byte counters for this app's uid, captured by ZmerDataStart.
	 */
	public long mStartRX;
    public long mStartTX;
    public Timer timer = null;
    public ImageButton btn1d, btn2d, btn3d;
    public Button btnrs;
    
	
	/**
	 * When the platform reports UNSUPPORTED, both baselines become 0. ZmerDataKonec then gets
	 * UNSUPPORTED minus 0 and adds nothing.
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
     * Adds the bytes moved since ZmerDataStart to the totals stored under "rx" and "tx". For
     * example, a stored 5000 plus 1200 new received bytes gives 6200.
     */
    public void ZmerDataKonec() {
    	 
        long rxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid()) - mStartRX;
        long txBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid()) - mStartTX;
        if (rxBytes == TrafficStats.UNSUPPORTED || txBytes == TrafficStats.UNSUPPORTED) {
        	rxBytes = 0;
        	txBytes = 0;
        } 

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        long sumarx = preferences.getLong("rx", 0);
        long sumatx = preferences.getLong("tx", 0);
        SharedPreferences.Editor editor = preferences.edit();
        sumarx = sumarx + rxBytes;
        sumatx = sumatx + txBytes;
        editor.putLong("rx", sumarx);
        editor.putLong("tx", sumatx);
        editor.commit();
    }
    
    /**
     * Builds the waiting dialog but does not show it. CistSeznam sets its text, shows it and hides
     * it.
     */
    public void Udelejcekej () { // stahuji seznam
    	cekejd = new Dialog(Detailk.this);
    	cekejd.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	cekejd.setContentView(R.layout.cekej);
    	tmessage = (TextView) cekejd.findViewById(R.id.tmessage);
    	tmessage.setTypeface(ttf);
    	cekejd.setCancelable(true);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailk);
		ctx = getBaseContext();
		// Mode "V" locks this screen to portrait.
		if (Pole_seznam.Orientace.equals("V")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
    	detector = new SimpleGestureFilter(this, this);
		Bundle extras = getIntent().getExtras();
		Udelejcekej ();
		builder = new AlertDialog.Builder(this);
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
		}
		TextView  aknihovnadk = (TextView) findViewById(R.id.aknihovnadk);
		// Outside mode "V" the library name is drawn at twice its size. getTextSize returns
		// pixels, and dividing by density gives the value that setTextSize reads as sp. For
		// example, 30 px at density 2.0 gives 15, which doubles to 30.
		if (Pole_seznam.Orientace.equals("V") == false) {
			float scale = getBaseContext().getResources().getDisplayMetrics().density;
			aknihovnadk.setTextSize((aknihovnadk.getTextSize() / scale) * 2);
		}
		aknihovnadk.setTypeface(ttf);
		aknihovnadk.setText(Pole_seznam.aknihovna);
		btn1d = (ImageButton) findViewById(R.id.btn1d);
	    btn2d = (ImageButton) findViewById(R.id.btn2d);
	    
	    // Passes the record data on, including the current isbn, and finishes this screen so the
	    // detail screens replace one another. setResult hands the same intent to this activity's
	    // caller.
	    btn2d.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent MyIntent = new Intent(getBaseContext(), Detaile.class);
				MyIntent.putExtra("odkud", odkud);
				MyIntent.putExtra("aknihovna", aknihovna);
				MyIntent.putExtra("cislokn", cislokn);
				MyIntent.putExtra("hlavniautor",hlavniautor);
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
	    btn3d = (ImageButton) findViewById(R.id.btn3d);
	    btn3d.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

		    	Intent MyIntent;
				// With no ISBN the Detailo_ori screen opens, and otherwise Detailo.
				if (isbn.equals("")) {
					MyIntent = new Intent(getBaseContext(), Detailo_ori.class);
				} else {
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
				MyIntent.putExtra("isbn", isbn);
				startActivityForResult(MyIntent, 0);
				setResult(RESULT_OK, MyIntent); 
				finish();
			}
		});
		ttf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");
		ttft = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Thin.ttf");		
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event)  { 
	    // Back finishes the screen, and the key still goes on to the superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
	    	finish();
	    }
	    return super.onKeyDown(keyCode, event);    
	}
	
	/**
	 * Each touch goes to the gesture filter first, so swipes are recognised, and is then
	 * dispatched as usual so the list and buttons still work.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent me){
	    // Call onTouchEvent of SimpleGestureFilter class
	 this.detector.onTouchEvent(me);
	    return super.dispatchTouchEvent(me);
	}			
	
	
	
	@Override
	public void onResume () {
		super.onResume();
		// When Pole_seznam.Kill is set, the screen closes instead of showing the record.
		if (Pole_seznam.Kill == false) {
	    	isbn="";
	    	// Only the first row whose heading contains "ISBN", in any letter case, is used.
	    	for (int ip = 0; ip < Pole_seznam.itemlistd.size(); ip++) {
	    		String  katznaka = Pole_seznam.itemlistd.get(ip).nadpis.toUpperCase();
	    		if ( katznaka.contains("ISBN")) { 
	    			isbn = Html.fromHtml(Pole_seznam.itemlistd.get(ip).obsahr).toString();
	    			String isbnu="";
	    			// ponechat jen cislice, pomlcky a kontrolni znak X
	        		for (int is = 0; is < isbn.length(); is++) {
	        			// Keeps digits, hyphens and X in either case. A character that is not a
	        			// digit makes Integer.valueOf throw, and it is dropped. For example,
	        			// "80-85 (brož.)" becomes "80-85".
	        			if (isbn.substring(is, is+1).equals("-") || isbn.substring(is, is+1).equalsIgnoreCase("X")) {
	        				isbnu = isbnu + isbn.substring(is, is+1);
	        			} else {
	        				try {
	        					Integer.valueOf(isbn.substring(is, is+1));
	        					isbnu = isbnu + isbn.substring(is, is+1);
	        				} catch (Exception e) {
	        		            e.printStackTrace();            
	        		        }
	        			}
	        		}
	        		isbn = isbnu;
	    			break;
	    		}
	    	}
		    // A record without an ISBN gets the plain cover image on the third button.
		    if (isbn.equals("")) {
		    	btn3d.setImageResource(R.drawable.obal);
		    }
		    // A new adapter is built on each resume. This clears anotac and rebinds the rows,
		    // which sets isbn, anotac and the Hlavni title and author again.
		    adaptor = new ListAdaptor(this, R.layout.detailk_radek, Pole_seznam.itemlistd);
			setListAdapter(adaptor);
		} else {
			finish();
		}
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt from R.menu.sdilet each time it is prepared.
		MenuInflater inflater = getMenuInflater();
		menu.clear();
		inflater.inflate(R.menu.sdilet, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	        // Only the share item has an action, but every item is reported as handled.
	        switch (item.getItemId()) {
	        case R.id.sdil:
	        	shareText();
	           break;
	        }
	        return true;
	}
	
	/**
	 * Binds Polozky rows to detailk_radek views. While binding, it also copies the ISBN,
	 * annotation, title and author into fields that other code reads.
	 */
	private class ListAdaptor extends ArrayAdapter<Polozky> {

		private List<Polozky> objects = null;

		public ListAdaptor(Context context, int textviewid, List<Polozky> objects) {
			super(context, textviewid, objects);
	        this.objects = objects;
	        anotac = "";
		}

		@Override
		public int getCount() {
			return ((objects != null) ? objects.size() : 0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Polozky getItem(int position) {
			return ((objects != null) ? objects.get(position) : null);
		}
		
		/**
		 * Rows are disabled, so the list itself ignores taps. Link rows react through the click
		 * listener on their value text instead.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.detailk_radek, null);
			}

			Polozky data = objects.get(position);
			
       		TextView lajna = (TextView) view.findViewById(R.id.lajna);
			
			if (data != null) {
		        	TextView detailk_nadpis = (TextView) view.findViewById(R.id.detailk_nadpis);
		        	detailk_nadpis.setTypeface(ttf);
		        	TextView detailk_obsah = (TextView) view.findViewById(R.id.detailk_obsah);
		        	detailk_obsah.setTypeface(ttf);
		        	detailk_nadpis.setText(data.nadpis);
		        	// Both visibility states are set because a recycled view may come from a row
		        	// of the other kind.
		        	if (data.nadpis.equals("")) {
		        		detailk_nadpis.setVisibility(View.GONE);
		        	}
		        	if (!data.nadpis.equals("")) {
		        		detailk_nadpis.setVisibility(View.VISIBLE);
		        	}
		        			        	
		        	// Filtered the same way as in onResume. Any later-bound row whose heading
		        	// contains "ISBN" overwrites isbn.
		        	if (data.nadpis.toUpperCase().contains("ISBN")) { 
		    	    	isbn = Html.fromHtml(data.obsahr).toString();
		        		String isbnu="";
		        		for (int is = 0; is < isbn.length(); is++) {
		        			if (isbn.substring(is, is+1).equals("-") || isbn.substring(is, is+1).equalsIgnoreCase("X")) {
		        				isbnu = isbnu + isbn.substring(is, is+1);
		        			} else {
		        				try {
		        					Integer.valueOf(isbn.substring(is, is+1));
		        					isbnu = isbnu + isbn.substring(is, is+1);
		        				} catch (Exception e) {
		        		            e.printStackTrace();            
		        		        }
		        			}
		        		}
		        		isbn = isbnu;
		        	}
		        	
		        	// The match is case-sensitive. The annotation is left-aligned and kept for
		        	// sharing, and every other value is right-aligned.
		        	if (data.nadpis.contains("Anotac")) { 
		    	    	anotac = Html.fromHtml(data.obsahr).toString();
		    	    	detailk_obsah.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		    	    } else {
		    	    	detailk_obsah.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		    	    }
		        	
		        	// The title heading is "Název", or "Názov" when Hlavni.lng is "sk".
		        	String ttext = "Název";
					if (Hlavni.lng.equals("sk")) {
						ttext="Názov";
					}
		        	if (data.nadpis.contains(ttext)) { 
		    	    	Hlavni.snazev = Html.fromHtml(data.obsahr).toString();
		    	    }
		        	
		        	if (data.nadpis.contains("autor")) { 
		    	    	Hlavni.sautor = Html.fromHtml(data.obsahr).toString();
		    	    }
		        	// Raw HTML containing an anchor gets LinkMovementMethod so that taps on the
		        	// link work.
		        	if (data.obsahr.contains("A href=")) {
		        		detailk_obsah.setMovementMethod(LinkMovementMethod.getInstance());
		        	}
		        	detailk_obsah.setText(Html.fromHtml(data.obsahr));
		        	// A row with a non-empty odkaz is styled as a button. Its tap clears the
		        	// shared list and starts CistSeznam. The else branch resets every property so
		        	// a recycled view doesn't keep them.
		        	if (!data.odkaz.equals("")) {
		        		detailk_obsah.setBackgroundResource(R.drawable.tlacitko);
	        			detailk_obsah.setTextColor(Color.WHITE);
		    	    	detailk_obsah.setTag(data.odkaz);
		        		detailk_obsah.setOnClickListener(new View.OnClickListener() {
	        				public void onClick(View v) {
					    		Pole_seznam.itemlistk = null;
					    		Pole_seznam.itemlistk = new ArrayList<Knihy>();
	        			    	odkaz = (String) v.getTag();
	        				    new CistSeznam().execute();		
	        			   }	
		        		});
		        	} else {
		        		detailk_obsah.setBackgroundResource(0);
	        			detailk_obsah.setTextColor(Color.BLACK);
	        			// a recycled link row keeps no link
	        			detailk_obsah.setTag(null);
	        			detailk_obsah.setOnClickListener(null);
		        	}
			}
			return view;
	    }
	}	
	private void TimerMethod(){

    	// The timer runs off the UI thread, so the share is moved onto the UI thread.
    	runOnUiThread(Pokracovat);
	}	
	private Runnable Pokracovat = new Runnable(){

		@Override
		public void run() {
					// timer must be set when this runs. It is cancelled and cleared before the
					// share.
					timer.cancel();
					timer = null;
					shareText();
		}
	};
	
    private void shareText() {  
      // The annotation section is added only when an annotation row has been bound.
      String jeano = "";
      if (!anotac.equals("")) {
    	  jeano = "\n\n"+ctx.getResources().getString(R.string.a_sdileni_2)+":\n"+anotac;  
      }
      // Text layout: the heading Hlavni.nadpisk, then the author Hlavni.sautor, then the
      // a_sdileni_3 label with hlavninazev, then the optional annotation. Each part is separated
      // by a blank line.
      String sdo = Hlavni.nadpisk+"\n\n"+"Autor:\n"+Hlavni.sautor+"\n\n"+
    	ctx.getResources().getString(R.string.a_sdileni_3)+":\n"+hlavninazev+jeano;
      Intent share = new Intent(Intent.ACTION_SEND);  
      share.setType("text/plain");  
      share.putExtra(Intent.EXTRA_SUBJECT,new String("SMARTkatalog"));
      share.putExtra(Intent.EXTRA_TEXT,sdo);  
      startActivity(Intent.createChooser(share, ctx.getResources().getString(R.string.a_sdileni_1)) );  
    }
    
    
    
	@Override
	public void onSwipe(int direction) {
		// Only a right swipe has an action. It opens Hlavni in a new, cleared task, so Hlavni
		// starts on a fresh back stack.
		switch (direction) {
	        case SimpleGestureFilter.SWIPE_RIGHT: // navrat na hlavni obrazovku
	        	Intent MyIntent = new Intent(getBaseContext(), Hlavni.class);
	        	MyIntent.putExtra("cislokn", cislokn);
	        	MyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        	startActivity(MyIntent);
	        	overridePendingTransition(R.anim.zleva, R.anim.doprava );
		    	finish();
	        	break;
	        default :
	        	break;
		}
	}

	@Override
	public void onDoubleTap() {
		
	}

    
    /**
     * Downloads the whole response and joins the lines with no separator. It then splits records
     * on "<BR>" and fields on "|", and appends one Knihy per record to seznam. It runs on the
     * background thread of CistSeznam.
     */
    public void ctiseznam (String Rss, ArrayList<Knihy> seznam) {
    	String s = "";
    	InputStream is = null;
    	ZmerDataStart();
        try {
            URL u = new URL(Rss);
            u.openConnection();
            BufferedReader dis = new BufferedReader (new InputStreamReader(is = u.openStream()));

            String kus;
            while((kus = dis.readLine()) != null) {
	            s = s.concat(kus);
	        }


        } catch (Exception e) {
            e.printStackTrace();            
        } finally {
    		try {
    			is.close();
            } catch (Exception ee) {}
        }
        ZmerDataKonec();
		// "<BR>" becomes "@", the record separator. "@" cannot be a separator inside a field.
		s = s.replace("<BR>", "@").replace("\n", "").replace("\r", "");
    	// StringTokenizer skips empty tokens, so an empty field would shift the later columns.
    	// "a||c" becomes "a| |c", which yields "a", "" after trim, and "c"; a second pass covers
    	// runs of empty fields, and a space added to each record an empty last one.
    	s = s.replace("||", "| |").replace("||", "| |");
    	StringTokenizer st = new StringTokenizer(s, "@");
    	// A response containing "stala chyba" is treated as an error reply. knihyk gets one
    	// localised message and seznam gets nothing.
    	if (s.contains("stala chyba")) {
    		knihyk = new String[1];
    		knihyk[0] = ctx.getResources().getString(R.string.chyba_5);
    	} else {
	    	// An empty response gives zero tokens and adds no records.
	    	knihyk = new String[st.countTokens()];
			while(st.hasMoreTokens()) {
				StringTokenizer st2 = new StringTokenizer(st.nextToken() + " ", "|");
				Knihy currentitem = new Knihy();
				// Fields come in a fixed order. A record with fewer than seven fields makes
				// nextToken throw NoSuchElementException out of ctiseznam, and fields after the
				// seventh are ignored. For example, "KN|A|T||2001|3|42<BR>" gives typkn "KN",
				// castp "" and cislo "42".
				currentitem.typkn = st2.nextToken().trim();
				currentitem.autor = st2.nextToken().trim();
				currentitem.nazev = st2.nextToken().trim();
				currentitem.castp = st2.nextToken().trim();
				currentitem.rokvy = st2.nextToken().trim();
				currentitem.pocet = st2.nextToken().trim();
    			currentitem.cislo = st2.nextToken().trim();
				seznam.add(currentitem);
			}
    	}
    }
    
    /**
     * Downloads the list behind a tapped link while the waiting dialog is shown, then moves on to
     * Seznam.
     */
    private class CistSeznam extends AsyncTask<Void, Void, Void> {
    											@Override
    											protected Void doInBackground(Void... params) {
    												// odkaz needs at least two "|"-separated parts, the
    												// word and then the key, or nextToken throws.
    												StringTokenizer st = new StringTokenizer(odkaz, "|");
    										    	String slov = st.nextToken();
    										    	String klic = st.nextToken();
    										    	final String volani = "http://catalog.example/smartkatalog/nacti_k2b.php?url="+aknihovna
									    		    			    		+"&typ=8&kl="+klic+"&sl="+slov;
					    							// The result always goes into a fresh list, even
					    							// though the click handler already reset it.
					    							Pole_seznam.itemlistk = null;
					    							Pole_seznam.itemlistk = new ArrayList<Knihy>();
			    									ctiseznam(volani, Pole_seznam.itemlistk);
    												return null;
    											}
 
    	@Override
		protected void onCancelled() {
			super.onCancelled();
		}
    	
    	@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download starts.
			tmessage.setText(R.string.stahuji_1);
			cekejd.show();
			super.onPreExecute();
		}
    	
		@Override
    	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
			cekejd.hide();
			Intent MyIntent = new Intent(getBaseContext(), Seznam.class);
			MyIntent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			MyIntent.putExtra("aknihovna", aknihovna);
			MyIntent.putExtra("odkud", "K");
			MyIntent.putExtra("cislokn", cislokn);
			startActivityForResult(MyIntent, 0);
			setResult(RESULT_OK, MyIntent); 
			finish();
    	}	

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

        }
}
