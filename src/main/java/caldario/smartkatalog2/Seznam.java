/*
 * Shows a catalog result list from Pole_seznam.itemlistk in pages of pocetz records, with "-" and
 * "+" pseudo-rows that step to the previous or next page. onCreate copies the shared list into
 * itemlistk and sets up the header button. onResume builds the current page with Nakopirujod,
 * scrolls back to the last tapped record and installs a new ListAdaptor. Tapping a title either
 * changes the page or runs CistDetail, which downloads and parses the record detail into
 * Pole_seznam.itemlistd off the UI thread and then opens Detailk. ZmerDataStart and ZmerDataKonec
 * bracket each download to add its byte counts to running totals in shared preferences.
 */
package caldario.smartkatalog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import caldario.smartkatalog2.util.SimpleGestureFilter;

import org.junit.Assert;

public class Seznam extends ListActivity implements SimpleGestureFilter.SimpleGestureListener {
	
	/**
	 * Record number of the last tapped title; CistDetail sends it as the request id and passes it
	 * on to Detailk.
	 */
	public String cdetail = "";
	public String aknihovna = "";
	public String odkud = "";
	/**
	 * Taken from the intent and handed on unchanged to Hlavni and Detailk; stays 1 without extras.
	 */
	public int cislokn = 1;
	public String tema;
	public int zdroj = 0; 
	/**
	 * Zero-based page index; the page starts at record pozicelist * pocetz.
	 */
	public int pozicelist = 0;
	/**
	 * Page size; onCreate replaces the default 20 with the "pcz" preference.
	 */
	public int pocetz  = 20; 
	/**
	 * Number of the last tapped record, or "" for none; used to highlight its row and to scroll
	 * back to it in onResume.
	 */
	public String poslednic = "";
	public ListView listview = null;
	public int pozice = 0;
	/**
	 * Static row view that is currently highlighted; the click handler resets it to white before
	 * another row is marked.
	 */
	public static View  posledniv = null; 
	public TextView aknihovnask;
	/**
	 * Static base context that adjustTextSize and ctidetail use for resources and density, so both
	 * need onCreate to have run first.
	 */
	public static Context ctx;
	public String typ;
	public String prohledavat;
	public String libovolne;
	public String autor;
	public String nazev;
	public Typeface ttf,ttft;
	public AlertDialog coprohledat;
	public SimpleGestureFilter detector;
	public String exemplare;
	/**
	 * Square icon size in pixels, set to the button height minus 20 once the button is laid out.
	 */
	public int vyska;
	public Button btnrs ;
	public String rezervovat;
	public String obal;
	/**
	 * Per-UID byte counters captured by ZmerDataStart and subtracted in ZmerDataKonec.
	 */
	public long mStartRX;
	public long mStartTX;
	public String signatura;
	public AlertDialog.Builder builder;
	public Dialog cekejd;
	public TextView tmessage;
	public Dialog dialogo;
	/**
	 * hlavniautor and hlavninazev are filled by ctidetail and sent to Detailk.
	 */
	public String hlavniautor;
	public String hlavninazev;
	/**
	 * Current page plus its "-"/"+" pseudo-rows; Nakopirujod replaces it and the adaptor is always
	 * built on it.
	 */
	public ArrayList<Knihy> itemlistdil;
	private ArrayList<Knihy> itemlist = null;
	/**
	 * The activity's own list of all records, filled by Nakopirujcele and paged by Nakopirujod.
	 */
	public ArrayList<Knihy> itemlistk = null;
	private ListAdaptor adaptor = null;
	
	/**
	 * Stores the current per-UID counters as a baseline; if either is unsupported, both baselines
	 * become 0.
	 */
	public void ZmerDataStart() {
		 mStartRX = TrafficStats.getUidRxBytes(android.os.Process.myUid());
		 mStartTX = TrafficStats.getUidTxBytes(android.os.Process.myUid());
		    if (mStartRX == TrafficStats.UNSUPPORTED ||
		    		 mStartTX ==TrafficStats.UNSUPPORTED) {
		       mStartRX = 0;
		       mStartTX = 0;
		    }
		    
	}
	/**
	 * Measures the bytes received and sent since ZmerDataStart; if either difference equals
	 * TrafficStats.UNSUPPORTED, both are counted as 0.
	 */
	public void ZmerDataKonec() {
		long rxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid()) - mStartRX;
		long txBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid()) - mStartTX;
		 if (rxBytes == TrafficStats.UNSUPPORTED ||
				 txBytes == TrafficStats.UNSUPPORTED) {
		    rxBytes = 0;
		     txBytes = 0;
		 }
		 
  // Adds this download to the cumulative "rx" and "tx" totals, e.g. a stored rx of 1000 plus 250
  // new bytes is saved as 1250; commit writes synchronously.
  SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
  
   long sumarx = sharedPrefs.getLong("rx", 0);
   long sumatx = sharedPrefs.getLong("tx", 0);
			 
  SharedPreferences.Editor editor = sharedPrefs.edit();
    sumarx = sumarx + rxBytes;
    sumatx = sumatx + txBytes;
    editor.putLong("rx", sumarx);
    editor.putLong("tx", sumatx);
    editor.commit();
    
	}
	
	/**
	 * Builds the waiting dialog and its tmessage view; it must run before onResume, which sets
	 * tmessage text, so onCreate calls it first. Being cancelable, it can be dismissed with back.
	 */
	public void Udelejcekej() {
		cekejd = new Dialog(this);
		cekejd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cekejd.setContentView(R.layout.cekej);
		tmessage = (TextView) cekejd.findViewById(R.id.tmessage);
		tmessage.setTypeface(ttf);
		cekejd.setCancelable(true);
	}
	
	
	
	/**
	 * Reads the optional extras, loads the page size and fonts, lays out the header and button,
	 * and copies the shared record list; paging and the adaptor are left to onResume.
	 */
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Bundle extras = getIntent().getExtras();
	    Udelejcekej();
	    builder = new AlertDialog.Builder(this);
	    // Without extras, aknihovna, odkud and cislokn keep their defaults "", "" and 1.
	    if (!(extras == null))
        { aknihovna = extras.getString("aknihovna");
     	  odkud=extras.getString("odkud");
     	  cislokn=extras.getInt("cislokn");
        };
		  SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		   String pocetz2 = sharedPrefs.getString("pcz", "20").trim();

	    // The preference must be a decimal integer, because Integer.valueOf throws otherwise.
	    pocetz = Integer.valueOf(pocetz2);
	   	itemlist = new ArrayList<Knihy>();
	     ttf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");
	     ttft = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Thin.ttf");

         
	     
	    setContentView(R.layout.activity_seznam);
		ctx = getBaseContext();

		// Orientation "V" locks the screen to portrait; in any other mode the header text is
		// enlarged instead.
		if (Pole_seznam.Orientace.equals("V"))
        { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ;} 
		
		
		aknihovnask = (TextView) findViewById(R.id.aknihovnask);
		
		if(!Pole_seznam.Orientace.equals("V")) 
		 { float scale = getBaseContext().getResources().getDisplayMetrics().density;
	      aknihovnask.setTextSize((aknihovnask.getTextSize()/scale)*2);
		 }
		aknihovnask.setTypeface(ttf);
		aknihovnask.setText(Pole_seznam.aknihovna);
		
		detector = new SimpleGestureFilter(this,this);
		btnrs = (Button) findViewById(R.id.btnrs);
		btnrs.setTypeface(ttf);
		btnrs.setEnabled(false);
		// Posted so that it runs after layout, when getHeight and getWidth return measured sizes
		// rather than 0.
		btnrs.post(new Runnable() {
		 @Override
		  public void run() {
			  Bitmap bitmap = null;
		  
		      vyska = btnrs.getHeight() -20;
		      if (odkud.equals("R"))
				 {Drawable dr = getResources().getDrawable(R.drawable.poz_rozsi, null);
			      bitmap = ((BitmapDrawable) dr).getBitmap();
			      btnrs.setText(R.string.a_rozsirene_1);   
				 }
		      if (odkud.equals("J"))
				 {Drawable dr = getResources().getDrawable(R.drawable.poz_jedno, null);
			      bitmap = ((BitmapDrawable) dr).getBitmap();
			      btnrs.setText(R.string.a_jednoduche_1);   
				 }
		      if (odkud.equals("N"))
				 {Drawable dr = getResources().getDrawable(R.drawable.poz_novin, null);
			      bitmap = ((BitmapDrawable) dr).getBitmap();
			      btnrs.setText(R.string.a_novinky_1);   
				 }
		      if (odkud.equals("I"))
				 {Drawable dr = getResources().getDrawable(R.drawable.poz_isbn, null);
			      bitmap = ((BitmapDrawable) dr).getBitmap();
			      btnrs.setText(R.string.a_isbn_1);   
				 }
		      if (odkud.equals("K"))
				 {Drawable dr = getResources().getDrawable(R.drawable.poz_isbn, null);
			      bitmap = ((BitmapDrawable) dr).getBitmap();
			      btnrs.setText(R.string.a_seznam_1);   
				 }
			       
			      // The bitmap is scaled to 200x200, but the bounds make it draw as a vyska by
			      // vyska square.
			      Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 200, 200, true));
			      d.setBounds(0, 0, vyska, vyska);
			      btnrs.setCompoundDrawables(d,null, null, null);  
			
			   // The size is fitted to the a_jednoduche_1 text whatever label is shown, so every
			   // variant gets the same size. The width allowed is the button minus the icon minus
			   // a quarter, e.g. 800 - 80 - 200 = 520 px.
			   String tst = ctx.getResources().getString(R.string.a_jednoduche_1);
	           Paint hm = adjustTextSize(tst,btnrs.getPaint(),btnrs.getTextSize(), tst.length(), (btnrs.getWidth() - vyska - (btnrs.getWidth()/4)),btnrs.getHeight(),true);
				 btnrs.setTextSize(TypedValue.COMPLEX_UNIT_PX, hm.getTextSize()); 
			  
		  } });
		btnrs.setOnClickListener(NaHlavni);
	
		// Copies the shared list so that later page rebuilds work on this activity's own
		// itemlistk.
		Nakopirujcele(Pole_seznam.itemlistk);
	}
	  
	/**
	 * Back clears Pole_seznam.isbn and finishes the activity; the event is still passed to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	     case KeyEvent.KEYCODE_BACK:
	    	 Pole_seznam.isbn = false;	   
	    	this.finish();
	   break;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	 /**
	  * When Pole_seznam.Kill is set, the activity closes. Otherwise it rebuilds the current page
	  * and adaptor, so a return from Detailk shows the same page again.
	  */
	 @Override
	  public void onResume() {
	
	  super.onResume(); 
	  if (Pole_seznam.Kill == true)
	     {this.finish();}
      else
          {aknihovnask.setText(Pole_seznam.aknihovna);
           tmessage.setText(R.string.stahuji_1);
      	   Nakopirujod(pozicelist, itemlistk,pocetz);		
      	   listview = getListView();
      	   pozice = 0;
      	   // Looks for the last tapped record in the page, pseudo-row included, so the index
      	   // matches the list position; if it is not found or is at 0, no scroll happens.
      	   if (!poslednic.equals("")) 
          {for (int i = 0; i < itemlistdil.size(); i++) 
      	     {Knihy currentitem = itemlistdil.get(i);
      	      if(currentitem.cislo.equals(poslednic))
      	       { pozice = i;}
             }
          }
           adaptor = new ListAdaptor(this,R.layout.zaznam,itemlistdil);
           setListAdapter(adaptor);
    
           if (pozice > 0)
            {  setSelection(pozice);
         
            }
          }
	 };

	 
	  /**
	   * Opens Hlavni as the root of a new task; NEW_TASK with CLEAR_TASK removes the existing back
	   * stack, and this activity then finishes.
	   */
	  private android.view.View.OnClickListener NaHlavni = new View.OnClickListener()
	   {
	        public void onClick(View v)
	     {
	            // NACIST HLAVNI     
	          Intent MyIntent = new Intent(Seznam.this.getBaseContext(), Hlavni.class);
	          MyIntent.putExtra( "cislokn", cislokn );
	          MyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	          Seznam.this.startActivity(MyIntent); 
	          overridePendingTransition(R.anim.dopravahlavni, R.anim.zlevahlavni);
	          finish();
	     }
	    }; 
	
	 /**
	  * Builds itemlistdil as one page of szn with pseudo-rows. For 45 records, okolik 20 and page
	  * 1: odz 20, doz 40, a "-" row labelled "1-20 z 45", records 20..39, then a "+" row "41-45 z
	  * 45". On page 2 doz is capped to 45, the "-" row reads "21-40 z 45", and there is no "+"
	  * row.
	  */
	 public void Nakopirujod(int pozicelist, ArrayList<Knihy> szn,int okolik)
	 {itemlistdil=null;
	  itemlistdil = new ArrayList<Knihy>();
	  int odz = pozicelist * okolik;
	  int doz = odz + okolik;
	  if ( doz > szn.size()) doz = szn.size();
	   // Only pages after the first get a "-" row. Its pocet "0" hides the count and its empty
	   // typkn falls back to the plain "kod" icon in getView.
	   if (odz > 0)
	     {Knihy currentitem = new Knihy();
          currentitem.cislo = "-";
          currentitem.autor = "";
          String cisla = String.valueOf(odz - okolik +1) + "-" ;
          cisla = cisla + String.valueOf(odz - 1 + 1);
          cisla = cisla + " z " + String.valueOf(szn.size());
          currentitem.nazev =  cisla;
          currentitem.rokvy = "";
          currentitem.pocet = "0";
          currentitem.typkn = "";
          itemlistdil.add( currentitem );
	     }
	  
	  for(int i = odz; i < doz; i++)
	 {Knihy currentitem = szn.get(i);
      itemlistdil.add( currentitem );
      }
	 if ( doz < szn.size())
	 {Knihy currentitem = new Knihy();
	  currentitem.cislo = "+";
	  currentitem.autor = "";
	  String cisla = String.valueOf(doz+1) + "-" ;
	  // This doz change only shapes the "+" label, with the end of the next page capped at the
	  // list size; the record loop has already run.
	  doz = doz + okolik;
	  if ( doz > szn.size()) doz = szn.size();
	  cisla = cisla + String.valueOf(doz);
	  cisla = cisla + " z " + String.valueOf(szn.size());
	  currentitem.nazev =  cisla;
	  currentitem.rokvy = "";
	  currentitem.pocet = "0";
	  currentitem.typkn = "";
	  itemlistdil.add( currentitem );
	 }}	
	 
	 /**
	  * Makes a new list that holds the same Knihy objects as vstup, not copies of them.
	  */
	 public void Nakopirujcele(ArrayList<Knihy> vstup)
	 {
		 itemlistk=null;
		 itemlistk = new ArrayList<Knihy>();
		 Knihy currentitem;
		 for(int i = 0; i < vstup.size(); i++)
			 { currentitem = new Knihy();
		       currentitem = vstup.get(i);
		       itemlistk.add( currentitem );
			 }
	 }
	
		/**
		 * Every touch goes to the gesture filter before normal dispatch; the swipe and double-tap
		 * callbacks below do nothing.
		 */
		@Override
	   public boolean dispatchTouchEvent(MotionEvent me){
		this.detector.onTouchEvent(me);
	    return super.dispatchTouchEvent(me);
	    }
	
	@Override
	public void onDoubleTap() {	}
	
	@Override
	public void onSwipe(int direction) {
		switch (direction) {}
	
	}
	
    /**
     * Returns the drawable resource id for a name, or 0 if there is none; a null argument raises
     * an AssertionError.
     */
    public static int getDrawable(Context context, String name)
    {
        Assert.assertNotNull(context);
        Assert.assertNotNull(name);
        
        return context.getResources().getIdentifier(name, 
                "drawable", context.getPackageName());
    }
    /**
     * Downloads the detail text from Rss and turns it into Polozky rows in list, setting
     * exemplare, rezervovat, obal, hlavninazev and hlavniautor along the way. Any error ends as a
     * single row holding the chyba_5 message.
     */
    public void ctidetail(String Rss,ArrayList<Polozky> list) {
    	
    	   
    		  String s = "";
    		  hlavniautor = "";
    		  InputStream is = null;
    	      
    		  ZmerDataStart();
    		  try
    		  {
    			  URL u = new URL(Rss);
    	          u.openConnection();
    	          // readLine drops line breaks, so the lines are joined end to end; if an
    	          // exception occurs, the stack trace is printed and parsing goes on with whatever
    	          // text was read.
    	          BufferedReader dis = new BufferedReader(new InputStreamReader(is = u.openStream()));
    	          String kus;
    	          while((kus=dis.readLine())!=null)
    	          {s+=kus;}  
    		  } 
    		  catch (Exception e)
    		  { e.printStackTrace();} 
    		  finally 
    		  {
    			 try {is.close(); }
    			 catch (Exception e){}
    		  }
    		  ZmerDataKonec(); 
    		   list.clear();
    		   
    		   // "#####" separates sections. StringTokenizer skips empty tokens, so the body and
    		   // the next four fields must all be present, or the fields are cleared and only the
    		   // error row is added.
    		   s = s.replace("#####", "@");
    		   
    		   StringTokenizer rdetail = new StringTokenizer(s,"@");

    		   if (rdetail.countTokens() < 5)
    		    {exemplare = "";
    		     rezervovat = "";
    		     obal = "";
    		     hlavninazev = "";
    		     Polozky currentitem = new Polozky();
    		     currentitem.nadpis = "";
    		     currentitem.obsahr = ctx.getResources().getString(R.string.chyba_5);
    		     list.add(currentitem);
    		     return;
    		    }

    		    s = rdetail.nextToken();
    		    exemplare = rdetail.nextToken().trim();
    		    rezervovat = rdetail.nextToken().trim();
    		    obal = rdetail.nextToken().replace("<BR>", "").trim();
    		    hlavninazev = rdetail.nextToken().replace("<BR>", "").trim(); 
    		    
    		    
    		 // In the body, "<BR>" ends each entry of the form "heading|content"; CR and LF are
    		 // removed.
    		 s=s.replace("<BR>", "@");
    		 s=s.replace("\n", "");
    		 s=s.replace("\r", "");
    		  
    		 // Consecutive delimiters would merge in StringTokenizer, so an empty field is padded
    		 // to a space and still counts as a token.
    		 s=s.replace("||", "| |");
    		 
    		 StringTokenizer st = new StringTokenizer(s,"@");
    		 if (s.contains("stala chyba")||(s.length() == 0)) 
    		  {Polozky currentitem = new Polozky();
    	       currentitem.nadpis = "";
    	       currentitem.obsahr = ctx.getResources().getString(R.string.chyba_5);
    	       list.add(currentitem); 
    	       return;
    		  }  
    		 
    		 String nadpis="";
    		 String ozn="";
    		 while(st.hasMoreTokens())
   	        {
    			StringTokenizer st2 = new StringTokenizer(st.nextToken(),"|");
    			
    			
    			   // Only entries with exactly a heading and content are used; headings that
    			   // contain the a_seznam_4 text are skipped.
    			   if (st2.countTokens() == 2)
    				   {  
    					   nadpis = st2.nextToken().trim();
    			           ozn = ctx.getResources().getString(R.string.a_seznam_4);	 
    				       if (nadpis.contains(ozn)) 
    				       {}
    				      else 
    				      { 
    				    	 String obsah = st2.nextToken().trim();
    				       // "<$>" separates values; one is appended so that content without it
    				       // still yields one piece.
    				       if (!(obsah.contains("<$>")))
    				         obsah=obsah + "<$>";   
    				      obsah = obsah.replace("<$>", "|");
    				      StringTokenizer kusy = new StringTokenizer(obsah,"|");
    				      
    				      String obsah1="";
    				      while(kusy.hasMoreTokens())
        				    { obsah1=kusy.nextToken(); 
    				         // A piece with "</>" holds several subentries. Each may be
    				         // "link<#>text<#>extra", where the extra part is appended to odkaz
    				         // after "|", and <B> tags are stripped from the text.
    				         if (obsah1.contains("</>"))
    				         { 
    				           obsah1= obsah1.replace("</>", "@");
    				           obsah1= obsah1.replace(" - ", "");
    				           obsah1= obsah1.replace("<>", "");
    				           
    				           StringTokenizer oro = new StringTokenizer(obsah1,"@");
      				           while(oro.hasMoreTokens())
    				        {
       				           Polozky currentitem = new Polozky();   
    	   				        currentitem.nadpis = nadpis;
    	   						// The heading goes only on the first row of an entry; the rows
    	   						// after it get an empty heading.
    	   						nadpis = "";
      				           String slovo = oro.nextToken().trim();
    	   				        {
      				           if (slovo.contains("<#>"))
     	   				    { 
     	   				       StringTokenizer casti  = new StringTokenizer(slovo.replace("<#>", "|"),"|");
     	   				        currentitem.odkaz = casti.hasMoreTokens() ? casti.nextToken() : "";
     	   				        currentitem.obsahr = casti.hasMoreTokens() ? casti.nextToken().replace("<B>", "").replace("</B>", "").trim() : "";
     	   				        if  (casti.hasMoreTokens())
     	   				        currentitem.odkaz = currentitem.odkaz +"|" +casti.nextToken();
       				         }
   	   				         else 
   	   				        {currentitem.obsahr = slovo.trim().replace("<B>", "").replace("</B>", "").trim();
   	   					       currentitem.odkaz = "";
   	   					    } 
     	   				       // hlavniautor takes the whole raw piece, not the cleaned text, of
     	   				       // the first row whose heading contains "autor".
     	   				       if (currentitem.nadpis.contains("autor")&&hlavniautor.equals(""))
  				             hlavniautor  = obsah1;  
     	   				      list.add(currentitem); 
  				    	  
      				           }}}  
    				         else {
    				           Polozky currentitem1 = new Polozky();   
    				           currentitem1.nadpis = nadpis;
    				           nadpis = "";
    				           currentitem1.odkaz = "";
    				            currentitem1.obsahr = obsah1.replace("<B>", "").replace("</B>", "").trim();
    				            if (currentitem1.nadpis.contains("autor")&&hlavniautor.equals(""))
    				            hlavniautor  = obsah1;  
    				            // Plain pieces are added only when their text is not empty after
    				            // stripping tags.
    				            if (!(currentitem1.obsahr.equals("")))
    				              {list.add(currentitem1); }
       				           }
    				          }
    				}}}
    			 	 	
		   	
    	 }

 	/**
 	 * onPreExecute shows the waiting dialog on the UI thread; doInBackground downloads into
 	 * Pole_seznam.itemlistd, and the click handler replaces that list before execute.
 	 */
 	private class CistDetail extends AsyncTask<Void, Void, Void> 
	 {   
	     @Override     protected Void doInBackground(Void... params)     {
	    	 
	    	 // The request URL carries aknihovna and the record id, and any spaces are turned into
	    	 // commas.
	    	 String volani = "http://catalog.example/smartkatalog/nacti_k2b.php?url=" + aknihovna + "&typ=7&id=" + cdetail;
	    	 volani = volani.replace(" ", ","); 
	    	    ctidetail(volani, Pole_seznam.itemlistd);
	          
	       return null;     } 
	     @Override     protected void onCancelled()     {
	       super.onCancelled();     }
	   
	     @Override     protected void onPreExecute() {
	    	 cekejd.show();
	    	 super.onPreExecute();
	       }   
	     
       /**
        * Runs on the UI thread after the download. It opens Detailk with the parsed values,
        * passing "zkonta" as "n" and "rcis" as "", sets RESULT_OK with the same intent, and hides
        * the dialog.
        */
       @Override     protected void onPostExecute(final Void result) {
    	
    	   Intent MyIntent = new Intent(Seznam.this.getBaseContext(), Detailk.class);
 		    MyIntent.putExtra( "cislo", cdetail );
 		    MyIntent.putExtra( "aknihovna", aknihovna );
 		    MyIntent.putExtra( "exemplare", exemplare );
 		    MyIntent.putExtra( "obal", obal );
 		    MyIntent.putExtra( "rezervovat", rezervovat );
 		    MyIntent.putExtra( "hlavninazev", hlavninazev );
 		    MyIntent.putExtra( "hlavniautor", hlavniautor );
 		    MyIntent.putExtra( "cislokn", cislokn );
 		    MyIntent.putExtra( "zkonta", "n" );
 		    MyIntent.putExtra( "odkud", odkud );
 		    MyIntent.putExtra( "rcis", "" );
 		    
 		    startActivityForResult(MyIntent,0);
 		    Seznam.this.setResult(RESULT_OK,MyIntent);
    	   
 		   cekejd.hide();
           super.onPostExecute(result);
       }  
   
	     @Override     protected void onProgressUpdate(Void... values)     {
					 super.onProgressUpdate(values);     } 
	     }

    
	 /**
	  * Changes and returns the given paint. Starting from asize + 500, it lowers the size in steps
	  * of 10 until the text fits widthPixels; the loop never runs when widthPixels is 1000 or
	  * more. It then caps the size by density bucket and by height. Example: a fit of 48 under an
	  * XHIGH cap of 60 and a height of 100 stays 48.
	  */
	 static public Paint adjustTextSize(String text,Paint paint, float asize, int numCharacters, int widthPixels, int heightPixels, boolean kont) 
   	{
	   	  float newSize = asize+500;  
	   	  float width = 1000;
	   	  float maxv = 0;
	   	   
	    	while(width > widthPixels)
	      	    { newSize = newSize - 10 ;
	      	      paint.setTextSize(newSize);
	          	  width = paint.measureText(text);
	      		}
	    	
	    	 maxv=paint.getTextSize();
			   // A known density bucket sets a cap of 30 to 70; any other density keeps the fitted
			   // size as the cap.
			   switch (Pole_seznam.bodu)
	            { case DisplayMetrics.DENSITY_LOW:    maxv = 30; break;
	              case DisplayMetrics.DENSITY_MEDIUM:    maxv = 40; break;
	              case DisplayMetrics.DENSITY_HIGH:    maxv = 50; break;
	              case DisplayMetrics.DENSITY_XHIGH:    maxv = 60; break;
	              case DisplayMetrics.DENSITY_XXHIGH:    maxv = 70; break;
	              default: break;  
	            }
	    	if(paint.getTextSize() > maxv) paint.setTextSize(maxv);
	    	
	    	// A cap taller than the view lowers the size to the height minus 10.
	    	if (maxv > heightPixels) {paint.setTextSize(heightPixels-10); maxv = heightPixels-10;}
	    	 final float  scale = ctx.getResources().getDisplayMetrics().density;	
	    	 // Both sides are multiplied by density, so with kont set this amounts to clamping the
	    	 // size to heightPixels.
	    	 float kontr = heightPixels*scale;
	    	 
	    	 float actua = paint.getTextSize();
	    	 actua = actua * scale;
	    	 if (kont && (actua > kontr)) paint.setTextSize(kontr/scale);
	   	return paint;
   	}
	 	
	 /**
	  * Adapter over one page list that binds Knihy rows; it disables row clicks so that only the
	  * title view reacts.
	  */
	 private class ListAdaptor extends ArrayAdapter<Knihy>
		 {
		     private List<Knihy> objects = null;
		 
		   
		 	   	
		     public ListAdaptor(Context context, int textviewid,  List<Knihy> objects) {
		         super(context, textviewid,  objects);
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
		    
		     /**
		      * Rows cannot be selected or clicked as a whole; the snazev click listener in getView
		      * handles all navigation.
		      */
		     @Override
		       public boolean isEnabled(int position) {
		        return false;
		      }
		 
		    @Override
		     public Knihy getItem(int position) {
		         return ((null != objects) ? objects.get(position) : null);
		     }
		 
		     /**
		      * Recycled views keep their old state, so the background colour and the visibilities
		      * are reset on every bind before the last tapped record and the pseudo-rows are
		      * styled.
		      */
		     @Override
		     public View getView(int position, View convertView, ViewGroup parent) {
		        
		       View view = convertView;
		 
		         if (null == view) {
		             LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		             view = vi.inflate(R.layout.zaznam, null);
		         }
		 
		         final Knihy data = objects.get(position);
		 
		         TextView view1 = (TextView) view.findViewById(R.id.lajna);
		                
		         
			          // Populate the text boxes.
			         if (null != data) {
			         
			        	 
			        	 TextView sautor = (TextView) view.findViewById(R.id.sautor);
			        	 sautor.setTypeface(ttf);
			        	 
			        	 TextView srok = (TextView) view.findViewById(R.id.srok);
			        	 srok.setTypeface(ttf);
			        	
			        	 final TextView snazev = (TextView) view.findViewById(R.id.snazev);
			        	 snazev.setTypeface(ttf);
			        	 // The tag keeps the record number and the row view so the shared click
			        	 // logic knows which row was tapped.
			        	 Dotagu dotagu = new Dotagu();
			        	 dotagu.cdetail = data.cislo;
			        	 dotagu.vview = view;
			        	 snazev.setTag(dotagu);    
			        	 snazev.setBackgroundResource(R.drawable.tlacitko);
			        	 snazev.setTextColor(Color.WHITE);
			        	 view.setBackgroundColor(Color.parseColor("#ffffffff"));
			        	
			        	 if (poslednic.equals(data.cislo))
			        	  { view.setBackgroundColor(Color.parseColor("#ffD9E7A1"));
			        	    posledniv=view;	  }  
			        	 
			        	 snazev.setOnClickListener(new  Button.OnClickListener()
			      	   {
			      	        // Highlights the tapped row. "-" and "+" move one page and rebuild the
			      	        // adaptor on the new itemlistdil; any other number starts a fresh
			      	        // itemlistd and runs CistDetail.
			      	        public void onClick(View v)
			      	     {
			      	    	 
			            Dotagu dotagu = (Dotagu) v.getTag();
			      	    cdetail = dotagu.cdetail;
			      	    
			      	    if (!(posledniv == null))
			             {posledniv.setBackgroundColor(Color.parseColor("#ffffffff"));}
			      	    posledniv = dotagu.vview;
			      	    poslednic = cdetail; 
			      	    posledniv.setBackgroundColor(Color.parseColor("#ffD9E7A1"));
			      		if (cdetail.equals("-")) {pozicelist = pozicelist - 1;
		  		    	Nakopirujod(pozicelist, itemlistk,pocetz);
		  		    	adaptor.clear(); setListAdapter(adaptor);adaptor = null;
		  		     	adaptor = new ListAdaptor(Seznam.this,R.layout.zaznam,itemlistdil);
		  		     	setListAdapter(adaptor); }
	  	
		  		   else {if (cdetail.equals("+")) {pozicelist = pozicelist + 1;
		  		    	Nakopirujod(pozicelist, itemlistk,pocetz);
		  		    	adaptor.clear(); setListAdapter(adaptor);adaptor = null;
		  		     	adaptor = new ListAdaptor(Seznam.this,R.layout.zaznam,itemlistdil);
		  		     	setListAdapter(adaptor);
		  			  } else {Pole_seznam.itemlistd=new ArrayList<Polozky>();
			     	                new CistDetail().execute();} }
		  		        }
			      	        
			        	 });
			        	 
			        	 
			        	 ImageButton typknihy = (ImageButton) view.findViewById(R.id.typknihy2);
			        	 TextView spocet = (TextView) view.findViewById(R.id.spocet);
			        	 spocet.setTypeface(ttf);
			        	 
			        	  sautor.setText(data.autor);
			        	  srok.setText(data.rokvy);
			        	  snazev.setText(data.nazev);
			        	  // pocet must be integer text; a count of 0 or less shows nothing.
			        	  if (Integer.valueOf(data.pocet) >0)
			        		 {  spocet.setText(data.pocet + "x"); }
			        	  else{ spocet.setText("");}
			        	  String typk = "kod";
			         	     if (data.typkn.length() > 0)
			        	  {   typk = data.typkn.toLowerCase().replace("\uFEFF","").substring(0, 2);
			                  typk = "kod" + typk;  }  
			    	          zdroj = getDrawable(getContext(),typk);
			    	          typknihy.setImageResource(zdroj);
			    	          
			    	          snazev.setGravity(Gravity.LEFT);
			    	          typknihy.setVisibility(View.VISIBLE);sautor.setVisibility(View.VISIBLE);srok.setVisibility(View.VISIBLE);spocet.setVisibility(View.VISIBLE);
			    	    
			    	          // Pseudo-rows hide the icon, author, year and count and show a
			    	          // centred label such as the a_seznam_2 text followed by "(1-20 z 45)
			    	          // ...".
			    	          if (data.cislo.equals("-")) {
			    	          String ozn = ctx.getResources().getString(R.string.a_seznam_2);
			    		     
			    	          snazev.setText(ozn + " (" + data.nazev + ") " + "...");
			    	          snazev.setGravity(Gravity.CENTER);
			    	          typknihy.setVisibility(View.GONE);sautor.setVisibility(View.GONE);srok.setVisibility(View.GONE);spocet.setVisibility(View.GONE);
			    	          }  
			    	          if (data.cislo.equals("+")) {
			    			    String ozn = ctx.getResources().getString(R.string.a_seznam_3);
			    	          snazev.setText(ozn +  " (" + data.nazev + ") " + "...");
			    	          snazev.setGravity(Gravity.CENTER);
			    	          typknihy.setVisibility(View.GONE);sautor.setVisibility(View.GONE);srok.setVisibility(View.GONE);spocet.setVisibility(View.GONE);
			    	          }
			    	       }
		 
		         return view;
		   
		         }
		 
		 }
	}
