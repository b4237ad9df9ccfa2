/*
 * A screen on which a library user rates a book with stars and a comment, using the card number
 * and PIN stored for one of two cards. onCreate reads the book's details from the intent extras
 * and the card from SharedPreferences, then fills the form. If a card number is stored, it starts
 * CtiMeHodnoceni, a typ=504 request that loads the earlier rating and comment into the form. The
 * send button checks the fields and starts ZapisMeHodnoceni, a typ=503 request that sends the new
 * values. Both tasks write their results into vysledekz and stare_hodnoceni on the background
 * thread and read them back in onPostExecute on the UI thread, where Oznamd shows the message.
 */
package caldario.smartkatalog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

import caldario.smartkatalog2.util.SimpleGestureFilter;

/**
 * Registers as the gesture listener of its own SimpleGestureFilter, but onSwipe and onDoubleTap do
 * nothing, so gestures change nothing on this screen.
 */
public class Hodnoceni extends Activity implements SimpleGestureFilter.SimpleGestureListener {
	
	public SimpleGestureFilter detector;
   	
	public String cislo = "279779";
	public String typ = "KN";
	public String aknihovna = "";
	/**
	 * Chooses the stored card: 1 reads the keys "cis", "pin" and "hla_ident", and any other value
	 * reads "cis2", "pin2" and "hla2_ident". If extras exist but lack this key, Bundle.getInt
	 * yields 0, so the second card is used.
	 */
	public int cislokn = 1;
	public String zkonta = "";
	public String rcis = "";
	public String odkud = "";
	
	public Typeface ttf;
	public Typeface ttft;
	public Context ctx;	
	
	public TextView neniobal = null; 
	public String isbn = "";
	
	public Obalky_kniha obalky_kniha = new Obalky_kniha();
	public ArrayList <Obalky_hodnoceni> obalky_hodnoceni = new ArrayList <Obalky_hodnoceni>();
	public ArrayList <Obalky_suma> obalky_suma = new ArrayList <Obalky_suma>();
		
	public ImageView obalo3 = null;
	public BitmapDrawable png = null;
	
	public Drawable obalka;
	public int vyska;
	
	public String hlavninazev;
	public String hlavniautor;
	public String rezervovat;
	public String exemplare;
	public String obal;
  	
   	public long mStartRX = 0;
   	public long mStartTX = 0;

   	public String prohledavat; 
   	
   	public RatingBar mhodnoceni = null;
   	public EditText dhesloh = null;
   	public EditText dcisloh = null;
   	public EditText mujkoment = null;
   	
   	public String bookid = "";
   	   
   	public Button btnrs;
   	public ImageButton btn1o;
   	public ImageButton btn2o;
   	public ImageButton btn3o; 	

   	public Dialog cekejd;
   	public TextView tmessage;
   	public Dialog dialogo;
   	   	
   	public LinearLayout ll;
   	
   	public AlertDialog.Builder builder;
   	
   	public ImageView obalk;
   	public AlertDialog coprohledat;
   	public String [] knihyk;
   	
   	/**
   	 * Identifier read from preferences and sent as the idk parameter in both requests.
   	 */
   	public String identknih = "";
   	/**
   	 * Message set on the background thread by Zapis or Cteni and shown by the tasks'
   	 * onPostExecute. In CtiMeHodnoceni an empty value means the reply can be parsed.
   	 */
   	public String vysledekz = "";
   	
   	/**
   	 * Raw reply of the typ=504 read request, kept so that onPostExecute can split it into rating
   	 * and comment.
   	 */
   	public String stare_hodnoceni = ""; 
   	
    /**
     * Builds a cancelable waiting dialog without a title. It applies ttf to the message, so it
     * must run after ttf is loaded; onCreate calls it only after creating the font.
     */
    public void Udelejcekej (){
    	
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
    	
    	setContentView(R.layout.hodnoceni);
    	
    	ctx = this.getBaseContext();
    	
    	// Only the value "V" locks the screen to portrait; any other value leaves the orientation
    	// to the system.
    	if (Pole_seznam.Orientace.equals("V")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        ttf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");   	

        detector = new SimpleGestureFilter(this,this);
 
        Bundle extras = getIntent().getExtras();
        
        Udelejcekej();
        
        builder = new AlertDialog.Builder(this);
          
          if(extras !=null) 
          {
        	  	aknihovna = extras.getString("aknihovna");
        	  	bookid = extras.getString("bookid");
        	  	
        	  	cislokn = extras.getInt("cislokn"); 
        	  	
        	  	cislo = extras.getString("cislo");
        	  	
        	  	hlavninazev = extras.getString("hlavninazev");
        	  	rezervovat = extras.getString("rezervovat");
        	  	
        	  	hlavniautor = extras.getString("hlavniautor");
        	  	obal = extras.getString("obal");
        	  	exemplare = extras.getString("exemplare");
        	  	zkonta = extras.getString("zkonta");
        	  	rcis = extras.getString("rcis");
        	  	
        	  	isbn = extras.getString("isbn");
          }
          
        // Empty strings are the defaults, so a card that was never saved leaves both fields blank
        // and skips the initial read at the end of onCreate.
        SharedPreferences mujpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        String cis = "";
        String pin = "";
        
        if (cislokn==1){
         cis = mujpreferences.getString("cis", "");; 	
         pin = mujpreferences.getString("pin", "");;
        } else{
        	
          cis = mujpreferences.getString("cis2", "");; 	
          pin = mujpreferences.getString("pin2", "");;
        	
        }
        	  	
        if (cislokn==1){
        	identknih = mujpreferences.getString("hla_ident", ""); 
        } else{
        	identknih = mujpreferences.getString("hla2_ident", ""); 
        }
    	
    	mhodnoceni = (RatingBar) findViewById(R.id.mhodnoceni);
    	
    	TextView rezet = (TextView) findViewById(R.id.rezet);
    	rezet.setTypeface(ttf);
    	
    	TextView rezek = (TextView) findViewById(R.id.rezek);
    	rezek.setTypeface(ttf);
    	rezek.setText(hlavninazev);
    	    	    	
    	Button hodnoceniul = (Button) findViewById(R.id.hodnoceniul);
    	hodnoceniul.setTypeface(ttf);
    	
    	Button hodnocenist = (Button) findViewById(R.id.hodnocenist);
    	hodnocenist.setTypeface(ttf);
    	
    	TextView pctnhod = (TextView) findViewById(R.id.pctnhod);
    	pctnhod.setTypeface(ttf);
    	
    	dhesloh = (EditText) findViewById(R.id.dhesloh);
    	dhesloh.setTypeface(ttf);
    	// The PIN goes into dhesloh and the card number into dcisloh; the send handler reads them
    	// back under the same pairing.
    	dhesloh.setText(pin);
    	
    	TextView cctnhod = (TextView) findViewById(R.id.cctnhod);
    	cctnhod.setTypeface(ttf);
    	
    	dcisloh = (EditText) findViewById(R.id.dcisloh);
    	dcisloh.setTypeface(ttf);
    	dcisloh.setText(cis);    			
    	
    	TextView oznhodn = (TextView) findViewById(R.id.oznhodn);
    	oznhodn.setTypeface(ttf);
    	
    	TextView oznkom = (TextView) findViewById(R.id.oznkom);
    	oznkom.setTypeface(ttf);
    	
    	mujkoment = (EditText) findViewById(R.id.mujkoment);
    	mujkoment.setTypeface(ttf);
    	
    	mujkoment.requestFocus();
    
    	// Each failed check opens its own notice with konec=false, so the screen stays open. With
    	// both card fields empty, two notices appear stacked. A rating or a comment alone is
    	// enough; only zero stars with an empty comment is rejected.
    	hodnoceniul.setOnClickListener(new View.OnClickListener() {
	          @Override
	        public void onClick(View v) {
	          	        		
	          	boolean ok = true;

	        	if (dcisloh.getText().toString().equals("")) {
	        	 	ok = false;
	        		
	        		Oznamd(ctx.getResources().getString(R.string.a_detaile_5), false);
	        	}

	        	if (dhesloh.getText().toString().equals("")) {
	        	 	ok = false;

	        		Oznamd(ctx.getResources().getString(R.string.a_detaile_6), false);
	        	}
	          	
	        	if (mujkoment.getText().toString().equals("") && mhodnoceni.getRating()==0){
	        	 	ok = false;

	        		Oznamd(ctx.getResources().getString(R.string.hodnoceni_8), false);
	        	}
	          	
	        	if (ok){   

	        		String akod  = identknih;
	        		// The float rating is sent as text, so three and a half stars becomes "3.5".
	        		String ahod = String.valueOf(mhodnoceni.getRating());
	        		String akom = mujkoment.getText().toString();

	        		String acis = dcisloh.getText().toString().trim();
	        		String apin = dhesloh.getText().toString().trim();
	        		
	        		// ZapisMeHodnoceni reads this array by position: 0 book id, 1 card number, 2
	        		// PIN, 3 rating, 4 comment, 5 library identifier.
	        		new ZapisMeHodnoceni().execute(new String[]{bookid, acis, apin, ahod, akom, akod});
        		
	        	}

	        }
	        });
    	
    	hodnocenist.setOnClickListener(new View.OnClickListener() {
            @Override
          public void onClick(View v) {
        		// Leaves the screen without sending anything.
        		finish();
          }
          });
 
    	ttf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");   	
    	    	
    	// The check uses the stored card number, not the edited field, so the earlier rating is
    	// loaded only for a card that was saved in preferences.
    	if (!cis.equals("")){

    		String akod = identknih;
    		String acis = dcisloh.getText().toString().trim();
    		String apin = dhesloh.getText().toString().trim();
    		
    		// Order expected by CtiMeHodnoceni: identifier, book id, card number.
    		new CtiMeHodnoceni().execute(new String[]{akod, bookid, cis});
    		
    	}
    
    }    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key is still passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
      	  
      	  finish();

        }
        return super.onKeyDown(keyCode, event);
    }    
       	
    @Override
    public boolean dispatchTouchEvent(MotionEvent me){ 
      	// Call onTouchEvent of SimpleGestureFilter class
       	 this.detector.onTouchEvent(me);
       	 
       	 // The gesture filter sees every touch first; normal dispatch then continues, so the
       	 // form's views still get their events.
       	 return super.dispatchTouchEvent(me);  
   }
 
    @Override
	public void onSwipe(int direction) {
		 
		switch (direction) {
		}
				
	}    

    @Override
	public void onDoubleTap() {
			
	}   
    
    // Sends the rating and comment with the typ 503 request and reads the reply's markers
    public void Zapis(String Rss, String hodnoceni, String komentar) {
    	
    	
        // Only the comment is URL-encoded; the rating text such as "3.5" is appended as is. The
        // request is sent before the empty-input check below.
        String s = Stahni(Rss + "&hod=" + hodnoceni + "&kom=" + URLEncoder.encode(komentar));
        
          // If no marker matches, vysledekz keeps whatever value it already held.
          if (hodnoceni.equals("0") && komentar.equals("")){
        	  s = "HODNOCENI";
          }
        
        // The markers are tested in sequence and each match overwrites the earlier one. A reply
        // containing both "HODNOCENI" and "PRIDAL" therefore shows hodnoceni_12.
        if (s.contains("HODNOCENI")){
      	  vysledekz = ctx.getResources().getString(R.string.hodnoceni_14);
        }

        // This is also the text Stahni returns on any exception, so a network failure lands here.
        if (s.contains("chyba in")){
      	  vysledekz = ctx.getResources().getString(R.string.hodnoceni_13);
        }
        
        if (s.contains("SERVER MIMO")){
      	  vysledekz = ctx.getResources().getString(R.string.hodnoceni_9);
        }
        
        if (s.contains("CHYBA PIN")){
      	  vysledekz = ctx.getResources().getString(R.string.hodnoceni_10);
        }
        
        if (s.contains("PREPSAL")){
        	vysledekz = ctx.getResources().getString(R.string.hodnoceni_11);
        }               
        
        if (s.contains("PRIDAL")){
        	vysledekz = ctx.getResources().getString(R.string.hodnoceni_12);
        }        
        
        return;
    	
    }
   
    /** The reply to a request, its lines joined; any failure gives the "chyba in" marker. */
    public String Stahni(String Rss) {
    	
        // Lines are joined without separators: a reply of "8|" and "pekne" on two lines becomes
        // "8|pekne".
        String s = "";        
        
        try {
           URL u = new URL(Rss);
           u.openConnection();
           BufferedReader dis = new BufferedReader(new InputStreamReader(u.openStream()));
            
           String kus;
           while ((kus = dis.readLine()) != null) {
        	   s = s.concat(kus);
        	   
           }
           dis.close();
           
        } catch (Exception e) {
           e.printStackTrace();
           // Any exception, including a malformed URL, replaces whatever text had already been
           // read.
           s = "chyba in";
        }
        return s;
    }
    
    public void Cteni(String Rss) {
    	
    	
        String s = Stahni(Rss);
        
        
        // Cleared before the checks, so a reply with no error marker leaves it empty, and
        // onPostExecute treats that as success.
        vysledekz = "";
        
        if (s.contains("chyba in")){
      	  vysledekz = ctx.getResources().getString(R.string.hodnoceni_13);
        }
        
        if (s.contains("SERVER MIMO")){
      	  vysledekz = ctx.getResources().getString(R.string.hodnoceni_9);
        }
        
        if (s.contains("CHYBA PIN")){
      	  vysledekz = ctx.getResources().getString(R.string.hodnoceni_10);
        }
        
        // Stored even when an error marker matched; it is parsed only when vysledekz is empty.
        stare_hodnoceni = s; 
        
    	
    }    
    
    
    /**
     * Background read of the earlier rating. Its parameters are the identifier, the book id and
     * the card number.
     */
    public class CtiMeHodnoceni extends AsyncTask<String, Void, Void> {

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

        	// A screen already left shows no notice.
        	if (isFinishing()) return;
        	if (!vysledekz.equals("")){
        		
        		Oznamd(vysledekz, true);
        		
    		} else {
    			
    			// server answer: rating|comment
    			StringTokenizer st = new StringTokenizer(stare_hodnoceni.replace("||","| |"),"|");
    			// Turning "||" into "| |" keeps an empty comment as a token of one space, which
    			// trim clears. For example, "8||" gives the tokens "8" and " ", which is four
    			// stars and no comment.
    			String hodno = st.nextToken();
    			String komen = st.nextToken();
    			
            	
            	// The server's value is halved for the star bar: "7" becomes 3.5 stars.
            	Float hodnoc = (Float.valueOf(hodno)) /2;
            	
    			mujkoment.setText(komen.trim());
    			mhodnoceni.setRating(hodnoc);
            	
            }    
        	
        	super.onPostExecute(result);
                        
        }    
        
        @Override
        protected Void doInBackground(String... params) {
    	
        	// The card number is URL-encoded; the library value and both ids are inserted as they
        	// are. The PIN is not sent in this request.
        	String volani = "https://www.library.example/smartkatalog/nacti_k2b.php?url="+aknihovna+"&typ=504&book_id="+params[1]+"&idk="+params[0]+"&cc="+URLEncoder.encode(params[2]);        		                
			Cteni(volani);
    			
                
         return null;
        	
			
      }
      
      @Override
      protected void onProgressUpdate(Void... values) {
          super.onProgressUpdate(values);
      }
    }	
    
    /**
     * Background send of the rating. It takes the six-element array built by the send button.
     */
    public class ZapisMeHodnoceni extends AsyncTask<String, Void, Void> {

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
    	            		        
    		// The notice is shown with konec=true for every outcome, including errors, so closing
    		// it also closes the screen.
    		Oznamd(vysledekz, true);
    		
    		super.onPostExecute(result);
            	                 
        }    
        
        @Override
        protected Void doInBackground(String... params) {
    	
        	// The card number travels as cc and the PIN as rc, both URL-encoded. The isbn field
        	// from the extras is appended without encoding.
        	String volani = "https://www.library.example/smartkatalog/nacti_k2b.php?url="+aknihovna+"&typ=503&book_id="+params[0]+"&idk="+params[5]+"&cc="+URLEncoder.encode(params[1])+"&rc="+URLEncoder.encode(params[2])+"&is="+isbn;        		                
                String hodnoceni = params[3];
                String komentar = params[4];
                
                Zapis(volani, hodnoceni, komentar);
    			
                
            return null;
        	
			
      }
      
      @Override
      protected void onProgressUpdate(Void... values) {
          super.onProgressUpdate(values);
      }
    }	   
    
    /**
     * Shows text in a notice built from the oznam layout. When konec is true, pressing its button
     * also finishes the activity.
     */
    public void Oznamd(String text, final boolean konec){
    	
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
	     // Each notice's button closes its own dialog, also when several notices are open.
	     final Dialog tento = dialogo;
	     obutton.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {      
	        	  tento.dismiss();
	        	  dialogo = null;
	        	  if (konec) finish();
	          }
	      }); 
	        	
	      // Not cancelable, so the back key and outside taps leave the notice open and only its
	      // button closes it.
	      dialogo.setCancelable(false);
          dialogo.show();
    	
    }	   

}
