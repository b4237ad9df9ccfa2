/*
 * Shows extra details about one catalogue record, fetched by ISBN from a remote script: a cover
 * image, an average rating, an annotation, reader reviews and a backlink. onCreate reads the
 * record's fields from the launching intent and wires the header buttons to the sibling detail
 * screens and the rating screen. It then starts CistObalky, whose background step calls ctiobalky;
 * that method downloads the reply and hands it to CistZObalkyKnih, which fills obalky_kniha and
 * obalky_hodnoceni. Back on the UI thread, those results become Obalky_suma rows, and the cover is
 * fetched by CistPNG before ListAdaptor is attached, so the cover row can show png.
 */
package caldario.smartkatalog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.net.Uri;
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

/**
 * Handles swipes through SimpleGestureFilter; only a right swipe does anything.
 */
public class Detailo extends ListActivity implements SimpleGestureFilter.SimpleGestureListener {
	public Dialog cekejd, dialogo;
	public AlertDialog.Builder builder ;
	public AlertDialog coprohledat;
	public Typeface ttf;
	public Typeface ttft;
	public SimpleGestureFilter detector;
	public Drawable obalka;
	public ImageView obalk;
	public int vyska;
	public ListAdaptor adaptor = null;
	/**
	 * Byte-counter baselines written by ZmerDataStart and subtracted in ZmerDataKonec.
	 */
	public long mStartRX;
	public long mStartTX;
	public TextView tmessage;
	public String hlavninazev, hlavniautor, zkonta, rcis, exemplare, rezervovat, 	obal, prohledavat, knihyk[];
	public LinearLayout ll;

	public ImageButton btn1o, btn2o, btn3o;
    public Button btnrs;

	/**
	 * Defaults that apply only when the activity starts without intent extras.
	 */
	public String cislo = "279779";
	public String typ = "KN";
	public String aknihovna = "";
	/**
	 * A value of 1 selects the "hla_ident" preference in onCreate; any other value selects
	 * "hla2_ident".
	 */
	public int cislokn = 1;
	public String odkud = "";
	public TextView neniobal = null;
	public String isbn = "";
	
	/**
	 * These objects are replaced, not cleared, by ctiobalky and CistZObalkyKnih on the background
	 * thread, and they are read afterwards in onPostExecute.
	 */
	public Obalky_kniha obalky_kniha = new Obalky_kniha();
	public ArrayList<Obalky_hodnoceni> obalky_hodnoceni = new ArrayList<Obalky_hodnoceni>();
	public ArrayList<Obalky_suma> obalky_suma = new ArrayList<Obalky_suma>();

	public ImageView obalo3 = null;
	
    /**
     * Decoded cover image. It stays null until CistPNG finishes, or stays null if the download
     * fails, and then the cover row shows no image.
     */
    public BitmapDrawable png = null;
    
    public RatingBar hodnoceni = null;
    public TextView oznte = null;
    /**
     * Filled from the reply's book_id and passed to Hodnoceni; it stays empty if the lookup has
     * not finished or returned none.
     */
    public String bookid = "";
    /**
     * Base context set in onCreate; the tasks use it to read string resources.
     */
    public Context ctx = null;

	/**
	 * Looks up the enrichment data in the background, then builds the list rows and the header
	 * rating on the UI thread.
	 */
	public class CistObalky extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
        	// The ISBN from the intent is appended to the query as it is.
        	String url="http://www.knihovna.example/smartkatalog/nacti_k2b.php?typ=501&isbn="+params[0];
        	ctiobalky(url);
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
        	// Rows are rebuilt only when the reply had something to show; otherwise obalky_suma
        	// keeps its earlier contents, which are empty on first load.
        	if(!obalky_kniha.annotation_html.equals("") || obalky_kniha.reviews || !obalky_kniha.cover_medium_url.equals("") || obalky_kniha.rating_count != 0){
        		obalky_suma.clear();
				// Rows are added in a fixed order: cover, annotation, reviews, backlink. The
				// rating goes to the header, not into the list.
				if(!obalky_kniha.cover_medium_url.equals("")){
					Obalky_suma os = new Obalky_suma();
					os.titul = ctx.getResources().getString(R.string.a_detailo2_5);
					os.obsah = obalky_kniha.cover_medium_url;
					os.typ = "O";
					obalky_suma.add(os);
				}

				if(obalky_kniha.rating_count != 0){
                    Obalky_suma os = new Obalky_suma();
					// The cast applies to rating_sum, so the divisions are done in floating point.
					// For example, a sum of 160 over 2 ratings gives 80, then 8, then 4.00.
					os.titul = ctx.getResources().getString(R.string.a_detailo2_1)+" "+String.format("%.2f", ((float) obalky_kniha.rating_sum/obalky_kniha.rating_count/10/2));
					os.obsah = String.format("%.2f", ((float) obalky_kniha.rating_sum/obalky_kniha.rating_count/10/2));
					os.typ = "H";
					oznte.setText(os.titul);
					// String.format follows the default locale and may write "4,00". The replace
					// turns it into "4.00" so Float.valueOf can parse it.
					hodnoceni.setRating(Float.valueOf(os.obsah.replace(",", ".")));
				}
				// An empty book_id keeps the bookid from any earlier lookup.
				if(!obalky_kniha.book_id.equals("")){
					bookid = obalky_kniha.book_id;
				}

				if(!obalky_kniha.annotation_html.equals("")){
					Obalky_suma os = new Obalky_suma();
					os.titul = ctx.getResources().getString(R.string.a_detailo2_6);
					os.obsah = obalky_kniha.annotation_html;
					os.typ = "T";
					obalky_suma.add(os);
				}

                // reviews_count was set to the size of obalky_hodnoceni, so get(i) stays in range.
                for(int i = 0; i < obalky_kniha.reviews_count; i++) {
					Obalky_suma os = new Obalky_suma();
                    os.titul = ctx.getResources().getString(R.string.a_detailo2_2)+" "+new SimpleDateFormat("dd.MM.yyyy").format(obalky_hodnoceni.get(i).created);
                    os.obsah = obalky_hodnoceni.get(i).html_text;
                    os.typ = "K";
                    obalky_suma.add(os);	                                
				}

				if(!obalky_kniha.backlink_url.equals("")){
					Obalky_suma os = new Obalky_suma();
					os.titul = ctx.getResources().getString(R.string.a_detailo2_4);
					os.obsah = obalky_kniha.backlink_url;
					os.typ = "A";
					obalky_suma.add(os);
				}
			}
			// When there is a cover, setting the adapter waits for CistPNG, so the cover row is
			// bound only after png is loaded.
			if(!obalky_kniha.cover_medium_url.equals("")){
				new CistPNG().execute(obalky_kniha.cover_medium_url);
			}else{
		      	adaptor = new ListAdaptor(Detailo.this, R.layout.detailo_radek, obalky_suma);
		    	setListAdapter(adaptor);
			}	
			
			super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
           super.onProgressUpdate(values);
        }
	}

    /**
     * Downloads the cover image into png, then attaches the list adapter.
     */
    public class CistPNG extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
        	// The cover URL is passed to the same script as a parameter instead of being fetched
        	// directly.
        	String url="http://www.knihovna.example/smartkatalog/nacti_k2b.php?typ=502&imag="+params[0];
	        png = cti(url);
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
	      	// The adapter is built here, after png is assigned, so the first bind of the cover row
	      	// already has the image.
	      	adaptor = new ListAdaptor(Detailo.this, R.layout.detailo_radek, obalky_suma);
	    	setListAdapter(adaptor);
			super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
           super.onProgressUpdate(values);
        }
	}

	/**
	 * Records this app's received and sent byte counters as the baseline. If the platform reports
	 * UNSUPPORTED, the baseline is 0.
	 */
	public void ZmerDataStart() {
		mStartRX = TrafficStats.getUidRxBytes(android.os.Process.myUid());
		mStartTX = TrafficStats.getUidTxBytes(android.os.Process.myUid());
		if (mStartRX == TrafficStats.UNSUPPORTED || mStartTX == TrafficStats.UNSUPPORTED ) {
			mStartRX = 0;
			mStartTX = 0;
		}
	}

	/**
	 * Adds the bytes used since ZmerDataStart to the running "rx" and "tx" totals kept in default
	 * preferences. For example, a baseline of 1000 and a current count of 1500 add 500 to "rx".
	 */
	public void ZmerDataKonec() {
		long mEndRX = TrafficStats.getUidRxBytes(android.os.Process.myUid()) - mStartRX;
		long mEndTX = TrafficStats.getUidTxBytes(android.os.Process.myUid()) - mStartTX;

		if (mEndRX == TrafficStats.UNSUPPORTED || mEndTX == TrafficStats.UNSUPPORTED ) {
			mEndRX = 0;
			mEndTX = 0;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		long sumarx = prefs.getLong("rx", 0);
		long sumatx = prefs.getLong("tx", 0);
		SharedPreferences.Editor editor = prefs.edit();
		sumarx = sumarx + mEndRX;
		sumatx = sumatx + mEndTX;
		editor.putLong("rx", sumarx);
		editor.putLong("tx", sumatx);
		editor.commit();
	}

	/**
	 * Builds a titleless, cancelable wait dialog and keeps its message view in tmessage; this
	 * method does not show it.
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
	 * Reads the record from the extras, picks the library identifier, wires the header, and
	 * finally starts the lookup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailo2);
        ctx = getBaseContext();

        // The value "V" locks the screen to portrait; any other value leaves the orientation free.
        if (Pole_seznam.Orientace.equals("V")) {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

    	ttf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");

		detector = new SimpleGestureFilter(this,this);

		Bundle extras = getIntent().getExtras();

		Udelejcekej();
    	
    	builder = new AlertDialog.Builder(this);

		// Without extras, the field defaults above stay in force.
		if (extras != null){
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

    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(cislokn == 1){
			identknih = prefs.getString("hla_ident", "");
		}else{
			identknih = prefs.getString("hla2_ident", "");
		}

        hodnoceni = (RatingBar) findViewById(R.id.hodnoceni);
        oznte = (TextView) findViewById(R.id.oznte);
        oznte.setTypeface(ttf);

        TextView aknihovnado = (TextView) findViewById(R.id.aknihovnado2);

		// getTextSize returns pixels, but setTextSize takes scaled units. Dividing by density and
		// doubling therefore doubles the size: 20 px at density 2 becomes 20 sp.
		if(!Pole_seznam.Orientace.equals("V")){
			float scale = getBaseContext().getResources().getDisplayMetrics().density;
			aknihovnado.setTextSize(aknihovnado.getTextSize()/scale*2);
		}

		aknihovnado.setTypeface(ttf);
		aknihovnado.setText(Pole_seznam.aknihovna);
		btn1o = (ImageButton) findViewById(R.id.btn1o2);
		// Forwards every record field to Detailk and finishes, so the tab replaces this screen
		// instead of stacking on it.
		btn1o.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
				Intent MyIntent = new Intent(getBaseContext(), Detailk.class);
				MyIntent.putExtra("odkud", odkud);
				MyIntent.putExtra("aknihovna", aknihovna);
				MyIntent.putExtra("cislokn", cislokn);
				MyIntent.putExtra("hlavniautor", hlavniautor);
				MyIntent.putExtra("obal",obal);
				MyIntent.putExtra("cislo", cislo);
				MyIntent.putExtra("exemplare", exemplare);
				MyIntent.putExtra("rezervovat", rezervovat);
				MyIntent.putExtra("hlavninazev", hlavninazev);
				MyIntent.putExtra("zkonta", zkonta);
				MyIntent.putExtra("rcis", rcis);
				MyIntent.putExtra("isbn", isbn);
				startActivityForResult(MyIntent, 0);
				setResult(Activity.RESULT_OK, MyIntent);
    			finish();				
		     }
		});
		btn2o = (ImageButton) findViewById(R.id.btn2o2);
		// Same hand-off as the first button, but to Detaile.
		btn2o.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
				Intent MyIntent = new Intent(getBaseContext(), Detaile.class);
				MyIntent.putExtra("odkud", odkud);
				MyIntent.putExtra("aknihovna", aknihovna);
				MyIntent.putExtra("cislokn", cislokn);
				MyIntent.putExtra("obal",obal);
				MyIntent.putExtra("cislo", cislo);
				MyIntent.putExtra("exemplare", exemplare);
				MyIntent.putExtra("rezervovat", rezervovat);
				MyIntent.putExtra("hlavninazev", hlavninazev);
				MyIntent.putExtra("hlavniautor", hlavniautor);
				MyIntent.putExtra("zkonta", zkonta);
				MyIntent.putExtra("rcis", rcis);
				MyIntent.putExtra("isbn", isbn);
				startActivityForResult(MyIntent, 0);
				setResult(Activity.RESULT_OK, MyIntent);
    			finish();				
		     }
		});
		btn3o = (ImageButton)findViewById(R.id.btn3o2);
		// The rating row in the header opens the reader's own rating of this book.
		findViewById(R.id.rhodnoceni).setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
				// Unlike the tab buttons, this does not finish, so Back returns here. bookid may
				// still be empty if CistObalky has not finished.
				Intent MyIntent = new Intent(getBaseContext(), Hodnoceni.class);
				MyIntent.putExtra("aknihovna", aknihovna);
				MyIntent.putExtra("bookid", bookid);
				MyIntent.putExtra("cislokn", cislokn);
				MyIntent.putExtra("cislo", cislo);
				MyIntent.putExtra("hlavninazev", hlavninazev);
				MyIntent.putExtra("rezervovat", rezervovat);
				MyIntent.putExtra("hlavniautor", hlavniautor);
				MyIntent.putExtra("obal", obal);
				MyIntent.putExtra("exemplare", exemplare);
				MyIntent.putExtra("zkonta", zkonta);
				MyIntent.putExtra("rcis", rcis);
				MyIntent.putExtra("isbn", isbn);
				startActivity(MyIntent);
		     }
		});
        ttf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");
        ttft = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Thin.ttf");

		// Started last because onPostExecute writes into hodnoceni and oznte, which must already
		// be looked up.
		new CistObalky().execute(isbn);

	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Every touch goes to the gesture detector before normal dispatch, so swipes are caught even
     * over list rows.
     */
    @Override 
    public boolean dispatchTouchEvent(MotionEvent me){
        // Call onTouchEvent of SimpleGestureFilter class
         this.detector.onTouchEvent(me);
         return super.dispatchTouchEvent(me);
    }

    @Override
    public void onSwipe(int direction) {
     switch (direction) {
     case SimpleGestureFilter.SWIPE_RIGHT:    
			Intent MyIntent = new Intent(getBaseContext(), Hlavni.class);
			MyIntent.putExtra("cislokn", cislokn);
			MyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivityForResult(MyIntent, 0);
			setResult(Activity.RESULT_OK, MyIntent);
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
	 * Reads the whole reply line by line, joining the lines without separators. Any failure stores
	 * the "chyba" marker, which skips parsing.
	 */
	public void ctiobalky(String Rss) {
		String s = "";
		InputStream  is = null ;
		try 
		{ 
			URL u = new URL(Rss);
			u.openConnection();
			BufferedReader  dis = new BufferedReader(new InputStreamReader(is = u.openStream()));

			String kus ;     
			while ((kus = dis.readLine()) != null) 
			{
				s = s.concat(kus);
			}
		} 
		catch (Exception e) 
		{
			s = "chyba";
			e.printStackTrace();
		}

		finally 
		{ 
			// is is still null if the URL or the connection failed; the empty catch absorbs the
			// resulting exception.
			try { is.close(); } catch (Exception squish) { }
		}
		// The results are reset before parsing, so a failed lookup never shows data from an
		// earlier one.
		obalky_kniha = new Obalky_kniha();
		obalky_hodnoceni = new ArrayList<Obalky_hodnoceni>();
		if(!s.equals("chyba")){
			CistZObalkyKnih(s);
		}
	}

	/**
	 * Expects a JSON array and uses only its first object.
	 */
	public void CistZObalkyKnih(String resultjson) {
			JSONObject jObject = null;
			try {
				JSONArray ary = new JSONArray(resultjson);
				jObject = ary.getJSONObject(0);
			} catch (JSONException e) {
				e.printStackTrace(); 
			}
			// an empty array or a reply that is no JSON leaves the defaults ctiobalky has set
			if (jObject == null) return;

			obalky_kniha = new Obalky_kniha();
			obalky_hodnoceni = new ArrayList<Obalky_hodnoceni>();
			try {
				// These keys are required. A missing one throws, keeping the fields already set
				// and skipping the rest; for example, a missing "reviews" leaves reviews false and
				// reviews_count 0.
				obalky_kniha.isbn = jObject.getJSONObject("bibinfo").getString("isbn");
				obalky_kniha.rating_sum = jObject.getInt("rating_sum");
				obalky_kniha.rating_count = jObject.getInt("rating_count");
				obalky_kniha.backlink_url = jObject.getString("backlink_url");
				obalky_kniha.book_id = jObject.getString("book_id");

				// Optional keys are checked with isNull, so null or absent values keep the empty
				// defaults that onPostExecute tests for.
				if(!jObject.isNull("cover_medium_url")){
					obalky_kniha.cover_medium_url = jObject.getString("cover_medium_url");
				}

				if(!jObject.isNull("annotation")){
					obalky_kniha.annotation_source = jObject.getJSONObject("annotation").getString("source");
					obalky_kniha.annotation_html = jObject.getJSONObject("annotation").getString("html");
				}

                JSONArray reviews = jObject.getJSONArray("reviews");

                if(reviews.length() > 0){
                	obalky_kniha.reviews = true;
					for(int i = 0; i < reviews.length(); i++) {
						JSONObject hodn = reviews.getJSONObject(i);
						Obalky_hodnoceni oh = new Obalky_hodnoceni();
						oh.isbn = obalky_kniha.isbn;
						oh.html_text = hodn.getString("html_text");
						oh.library_name = hodn.getString("library_name");

						if(!hodn.isNull("rating")){
							oh.rating = hodn.getString("rating");
						}
						
						// A created value not in this pattern leaves the review's date null.
						DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						Date date = null;
						try {
							date = format.parse(hodn.getString("created"));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						oh.created = date;
						obalky_hodnoceni.add(oh);
					}
					obalky_kniha.reviews_count = obalky_hodnoceni.size();
                }
			} catch (JSONException e) {
				e.printStackTrace(); 
			}
	}

    /**
     * Returns null for an empty URL or on any failure, including a stream that does not decode to
     * a BitmapDrawable.
     */
    public BitmapDrawable cti(String url){
        BitmapDrawable d = null;
	    if(!url.equals("")){
	        try {
	            InputStream is = (InputStream) new URL(url).getContent();
	            d = (BitmapDrawable) Drawable.createFromStream(is, "src");
	            is.close();
	        } catch (Exception e) {
	        }
	    }

    	return d;
    }

	/**
	 * Shows a titleless message dialog. When konec is true, pressing its button also finishes the
	 * activity; cancelling with Back does not.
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
			 @Override
			 public void onClick(View v) {
				dialogo.dismiss();
		 		dialogo = null;
		 		if(konec){
		 			finish();
		 		}

			 }

		});
		dialogo.setCancelable(true);
		dialogo.show();
	}

	/**
	 * Binds Obalky_suma rows; each row's typ decides which parts are visible.
	 */
	private class ListAdaptor extends ArrayAdapter<Obalky_suma> {
		private List<Obalky_suma> objects = null;
 
		public ListAdaptor(Context context, int textviewid,	List<Obalky_suma> objects) {
			super(context, textviewid, objects);
			this.objects = objects;
		}
 
		@Override
		public int getCount() {
			// A null list counts as empty instead of throwing.
			return ((objects != null) ? objects.size() : 0);
		}
 
		@Override
		public long getItemId(int position) {
			return position;
		}
 
		@Override
		public Obalky_suma getItem(int position) {
			return ((objects != null) ? objects.get(position) : null);
		}
 
		@Override
		public boolean isEnabled(int position) {
		   // All rows are disabled, so list clicks do nothing; the link row relies on its own
		   // click listener.
		   return false;
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views keep the state of their last row, so every part is reset below before
			// the row's type is applied.
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.detailo_radek, null);
			}
			Obalky_suma data = objects.get(position);
			if (data != null) {
				TextView detailo_nadpis = (TextView) view.findViewById(R.id.detailo_nadpis);
				detailo_nadpis.setText(data.titul);
				detailo_nadpis.setTypeface(ttf);
				detailo_nadpis.setVisibility(View.VISIBLE);
				final TextView detailo_obsah = (TextView) view.findViewById(R.id.detailo_obsah);
				detailo_obsah.setTypeface(ttf);
				// Content and image start hidden. "T" (annotation) and "K" (review) show the text,
				// "A" shows a link button, and "O" shows the cover.
				detailo_obsah.setVisibility(View.GONE);
				final ImageView obalo3 = (ImageView) view.findViewById(R.id.obalo2);
				obalo3.setVisibility(View.GONE);
				if(data.typ.equals("T") || data.typ.equals("K")){
					detailo_obsah.setVisibility(View.VISIBLE);
					detailo_obsah.setText(data.obsah);
					detailo_obsah.setBackgroundColor(Color.WHITE);
					// a recycled link row leaves neither its white text nor its link behind
					detailo_obsah.setTextColor(Color.BLACK);
					detailo_obsah.setOnClickListener(null);
				}
				if(data.typ.equals("A")){
					detailo_nadpis.setVisibility(View.GONE);
					detailo_obsah.setVisibility(View.VISIBLE);
					detailo_obsah.setText(R.string.a_detailo2_4);
					detailo_obsah.setBackgroundResource(R.drawable.tlacitko);
					detailo_obsah.setTextColor(Color.WHITE);
					// The URL travels in the view's tag, and the listener reads it back from the
					// clicked view.
					detailo_obsah.setTag(data.obsah);
					detailo_obsah.setOnClickListener(new View.OnClickListener() {
					     @Override
					     public void onClick(View v) {
							String odkaz = (String)v.getTag();
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(odkaz));
							startActivity(i);
					     }
					});
				}
				if(data.typ.equals("O")){
					obalo3.setVisibility(View.VISIBLE);
		           	// png may still be null here, which leaves the image empty.
		           	obalo3.setImageDrawable(png);
					detailo_obsah.setBackgroundColor(Color.WHITE);
				}
			}
			return view;	
		}
	}
	
	/**
	 * Set in onCreate from "hla_ident" or "hla2_ident". Its initializer runs at construction,
	 * before onCreate, so the preference value always wins.
	 */
	public String identknih = "";

}
