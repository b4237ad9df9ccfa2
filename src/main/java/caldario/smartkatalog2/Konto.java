/*
 * Shows a form where a library reader enters a card number and PIN and picks a loan type and
 * period, then queries the catalogue server and opens a result screen. The field values and the
 * chosen codes (vdnu, vtyp) are read by a background AsyncTask. That task builds a GET request and
 * hands it to ctiseznam or ctiVysledekO. Those methods leave their verdict in chyba, which
 * onPostExecute reads back on the UI thread. A Timer started in onResume polls the two fields and
 * slides in the search panel once both are filled. Every request is bracketed by
 * ZmerDataStart/ZmerDataKonec, which add this app's network bytes to running totals in the default
 * preferences.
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
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import caldario.smartkatalog2.util.SimpleGestureFilter;

/**
 * Touch events are passed to SimpleGestureFilter through dispatchTouchEvent, but onDoubleTap and
 * onSwipe do nothing, so gestures currently have no effect on this screen.
 */
public class Konto extends Activity implements SimpleGestureFilter.SimpleGestureListener  {
	/**
	 * Set to the base context in onCreate and used by the static adjustTextSize and by both
	 * response parsers to load string resources, so none of them may run before onCreate.
	 */
	public static Context ctx;
	public String atyp="", aobdobi="", aknihovna="";
	/**
	 * cislokn chooses which stored card pair is loaded: 1 means keys "cis"/"pin", and anything
	 * else means "cis2"/"pin2". If extras exist but lack the key, Bundle.getInt yields 0 and the
	 * second pair is used. vyska is the square icon size derived from the button height.
	 */
	public int cislokn=1, vyska;
	public TextView cislo5, tcislo5, tpin5, pin5, obdobi5, tobdobi5, ttyp5, typ5, tmessage, upozorni;
	/**
	 * vdnu and vtyp are the period and type codes sent to the server. Their defaults "0" and "1"
	 * match the first entry of each choice dialog.
	 */
	public String cis="", pin="", vdnu="0", vtyp="1";
	public SimpleGestureFilter detector;
	/**
	 * Verdict of the last parse. It is "OK" on success, otherwise a user-facing error message from
	 * resources; onPostExecute shows it through Oznamd.
	 */
	public String chyba="OK";
	public Dialog dialogo, cekejd;
	public String[] cislok, druhyk, obdobi, obdobid, typ;
	/**
	 * Only non-null while polling the input fields; every path that leaves the screen or starts a
	 * search cancels it and sets it back to null.
	 */
	public Timer timer=null;
	public RelativeLayout sk2_hl_k=null;
	public Button vyhledat_kon=null, btnk;
	public AlertDialog.Builder builderob,builderty;
	public AlertDialog coobdobi, ctyp;
	public Typeface ttf;
	/**
	 * Baselines of the per-UID receive and transmit counters, taken just before a request.
	 */
	public long mStartRX;
	public long mStartTX;
	public ImageView pomoc;
	/**
	 * Replaced by a fresh list before each CistSeznam run and filled by ctiseznam on the
	 * background thread.
	 */
	public static ArrayList<Kontoctenare> itemlistk = null;

    /**
     * Takes the per-UID byte counters as baselines. If the platform reports UNSUPPORTED for
     * either, both baselines become 0.
     */
    public void ZmerDataStart() {
    	mStartRX=TrafficStats.getUidRxBytes(android.os.Process.myUid());
		mStartTX=TrafficStats.getUidTxBytes(android.os.Process.myUid());
		if (mStartRX==TrafficStats.UNSUPPORTED || mStartTX==TrafficStats.UNSUPPORTED) {
			mStartRX=0;
			mStartTX=0;
		}
    }
    
    /**
     * Adds the bytes used since ZmerDataStart to the "rx"/"tx" totals in the default preferences.
     * With zero baselines an unsupported counter still yields UNSUPPORTED (-1 minus 0 = -1), so
     * the check below catches it and nothing is added.
     */
    public void ZmerDataKonec() {
    	long rxdata, txdata;
    	rxdata=TrafficStats.getUidRxBytes(android.os.Process.myUid())-mStartRX;
		txdata=TrafficStats.getUidTxBytes(android.os.Process.myUid())-mStartTX;
		if (rxdata==TrafficStats.UNSUPPORTED || txdata==TrafficStats.UNSUPPORTED) {
			rxdata=0;
			txdata=0;
		}
		SharedPreferences nast = PreferenceManager.getDefaultSharedPreferences(this);
    	long sumarx=nast.getLong("rx", 0);
		long sumatx=nast.getLong("tx", 0);
		SharedPreferences.Editor editor = nast.edit();
		
		sumarx=sumarx+rxdata;
		sumatx=sumatx+txdata;
		
		editor.putLong("rx", sumarx);
		editor.putLong("tx", sumatx);
		// commit writes synchronously; this method is only reached from the parsers, which run
		// inside doInBackground.
		editor.commit();
    }
	
	/**
	 * Builds the reusable wait dialog and binds tmessage. It must run before anything sets
	 * tmessage's text, which is why onCreate calls it first.
	 */
	public void Udelejcekej() {
		cekejd= new Dialog(Konto.this);
		cekejd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cekejd.setContentView(R.layout.cekej);
		tmessage=(TextView)cekejd.findViewById(R.id.tmessage); 
		tmessage.setTypeface(ttf);
		cekejd.setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if(extras!=null)
		{		
			aknihovna = extras.getString("aknihovna");
			cislokn = extras.getInt("cislokn");
		}
		Udelejcekej();
		
		ctx=this.getBaseContext();

		builderty  = new AlertDialog.Builder(this);
		builderob  = new AlertDialog.Builder(this);
		// Index order in both arrays is what the choice listeners below translate into vdnu and
		// vtyp codes.
		obdobi = new String[3];
		typ = new String[4];

		obdobi[0] = ctx.getResources().getString(R.string.a_konto_7);
		obdobi[1] = ctx.getResources().getString(R.string.a_konto_8);
		obdobi[2] = ctx.getResources().getString(R.string.a_konto_9);

		typ[0] = ctx.getResources().getString(R.string.a_konto_10);
		typ[1] = ctx.getResources().getString(R.string.a_konto_11);
		typ[2] = ctx.getResources().getString(R.string.a_konto_12);
		typ[3] = ctx.getResources().getString(R.string.a_konto_13);
		ttf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");
		
	  	setContentView(R.layout.activity_konto); 
	  	// "V" locks the screen to portrait. Otherwise the title text is doubled: a 48 px size at
	  	// density 3.0 becomes 48/3*2 = 32 scaled units.
	  	if (Pole_seznam.Orientace.equals("V")) {
	  		
	  		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  	}

	  	TextView aknihovnak= (TextView)findViewById(R.id.aknihovnak);
	  		if (! Pole_seznam.Orientace.equals("V")) {
	  			float scale = getBaseContext().getResources().getDisplayMetrics().density;
	     			aknihovnak.setTextSize((aknihovnak.getTextSize()/scale)*2);
	     		}

	  	aknihovnak.setTypeface(ttf);
	  	aknihovnak.setText(Pole_seznam.aknihovna);
	  	detector = new SimpleGestureFilter(this,this);
	  	sk2_hl_k = (RelativeLayout)findViewById(R.id.sk2_hl_k);
	  	vyhledat_kon = (Button)findViewById(R.id.vyhledat_kon);
	    btnk=(Button)findViewById(R.id.btnk);
	    btnk.setTypeface(ttf);
	    // Posted so that it runs after layout, when getHeight and getWidth are non-zero. Example:
	    // a 800x120 button gives an icon of 100 px and leaves 800-100-200 = 500 px for the label.
	    btnk.post(new Runnable() {
	          @Override
	          public void run() {
	        	  vyska = btnk.getHeight()-20;
	        	  Drawable dr = getResources().getDrawable(R.drawable.poz_cten);
	        	  Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
	        	  // The bitmap is rescaled to 200x200 first; setBounds then draws it at vyska x
	        	  // vyska.
	        	  Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 200, 200, true));
	        	  d.setBounds(0,0,vyska,vyska);
	        	  btnk.setCompoundDrawables(d,null,null,null);
	        	  
	        	  String tst=ctx.getResources().getString(R.string.a_jednoduche_1);
	        	  Paint paint =adjustTextSize(tst,btnk.getPaint(),btnk.getTextSize(), tst.length(),
	        			  btnk.getWidth()-vyska-btnk.getWidth()/4,
	        			  btnk.getHeight(),true);
	        	  btnk.setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
	          }
	        });
	    btnk.setOnClickListener(NaHlavni);
		vyhledat_kon.setOnClickListener(Btnocl);
		
		tcislo5=(TextView)findViewById(R.id.tcislo5);
		tcislo5.setTypeface(ttf);
		cislo5=(TextView)findViewById(R.id.cislo5);
		cislo5.setTypeface(ttf);
		
		tpin5=(TextView)findViewById(R.id.tpin5);
		tpin5.setTypeface(ttf);
		pin5=(TextView)findViewById(R.id.pin5);
		pin5.setTypeface(ttf);
		ImageButton btnk1 = (ImageButton)findViewById(R.id.btnk1);
		btnk1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cislo5.setText("");
				cislo5.requestFocus();
			}
		});
		ImageButton btnk2 = (ImageButton)findViewById(R.id.btnk2);
		btnk2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pin5.setText("");
				pin5.requestFocus();
			}
		});
		
		// The field is left-aligned while being edited and right-aligned otherwise; pin5 below
		// does the same.
		cislo5.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) cislo5.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				else cislo5.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
				cislo5.invalidate();
				
			}
		});
		
		pin5.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) pin5.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				else pin5.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
				pin5.invalidate();
				
			}
		});
		
		tobdobi5=(TextView)findViewById(R.id.tobdobi5);
		tobdobi5.setTypeface(ttf);
		obdobi5=(TextView)findViewById(R.id.obdobi5);
		obdobi5.setTypeface(ttf);
		ttyp5=(TextView)findViewById(R.id.ttyp5);
		ttyp5.setTypeface(ttf);
		typ5=(TextView)findViewById(R.id.typ5);
		typ5.setTypeface(ttf);
		// A new dialog is created from builderty on every tap. The builder's items and listener
		// are set later in onCreate, before any tap can happen.
		typ5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ctyp = builderty.create();
				ctyp.show();
				
			}
		});
		obdobi5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				coobdobi= builderob.create();
				coobdobi.show();
				
			}
		});
		// Default wait text for CistSeznam; OverCtenar replaces it with its own message.
		tmessage.setText(R.string.stahuji_1);
	    
	    SharedPreferences nast = PreferenceManager.getDefaultSharedPreferences(this);   
	    if (cislokn==1) {
	    	cis = nast.getString("cis", "");
		    pin = nast.getString("pin", "");
	    }
	    else {
		    cis = nast.getString("cis2", "");
		    pin = nast.getString("pin2", "");
		    }
		cislo5.setText(cis);
		pin5.setText(pin);

		obdobi5.setText(obdobi[0]);
		
		// With no stored card number, focus goes to that field and the soft keyboard is opened.
		if (cis.equals("")) {
			cislo5.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		
		builderob.setTitle(R.string.a_konto_4);
	    // Maps the chosen period to the dd code: item 0 gives "0", item 1 gives "100", item 2
	    // gives "9999".
	    builderob.setSingleChoiceItems(obdobi, 0, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int item) {
	        	obdobi5.setText(obdobi[item]);
	        	aobdobi=obdobi[item];
	        	switch(item){
	        	case 0:
	        		vdnu="0";
	        		break;
	        	case 1:
	        		vdnu="100";
	        		break;
	        	case 2:
	        		vdnu="9999";
	        		break;
	        }
	        	obdobi5.invalidate();
	    		coobdobi.dismiss();
	        }
	    }
    );
	    
		builderty.setTitle(R.string.a_konto_3);
		typ5.setText(typ[0]);
	    		    
		// Maps the chosen type to the tk code: items 0-3 give "1", "2", "3" and "9". Items 2 and 3
		// force the period to the last entry ("9999") and lock it. Items 0 and 1 unlock it but
		// keep the current vdnu. For example, picking item 2 and then item 0 leaves vdnu at
		// "9999". Code "9" later routes the search to OverCtenar instead of CistSeznam.
		builderty.setSingleChoiceItems(typ, 0, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int item) {
	        		typ5.setText(typ[item]);
		        	atyp=typ[item];
		        	switch(item){
		        	case 0:
		        		vtyp="1";
		        		obdobi5.setEnabled(true);
		        		break;
		        	case 1:
		        		vtyp="2";
		        		obdobi5.setEnabled(true);
		        		break;
		        	case 2:
		        		vtyp="3";
		        		obdobi5.setText(obdobi[2]);
		        		vdnu="9999";
		        		obdobi5.setEnabled(false);
		        		break;
		        	case 3:
		        		vtyp="9";
		        		obdobi5.setText(obdobi[2]);
		        		vdnu="9999";
		        		obdobi5.setEnabled(false);
		        		break;
		        	}
	        		typ5.invalidate();
	        		ctyp.dismiss();
	        	}
	        }
	    );
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the app-wide kill flag is set, the timer is stopped and this screen closes at once.
		if (Pole_seznam.Kill) {
			if (timer!=null) {
				timer.cancel();
				timer.purge();
				timer=null;
			}
			finish();
		}
		else {
			// Pro pomoc
				    SharedPreferences nast = PreferenceManager.getDefaultSharedPreferences(this);   
				    // The help overlay appears only the first time. The flag is saved before the
				    // overlay is shown, so it will not appear again even if the user never taps
				    // it.
				    if (!nast.getBoolean("Hint_dalsi", false)) {
				      SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
				      ed.putBoolean("Hint_dalsi", true);
				      ed.commit();
			          pomoc =(ImageView) findViewById(R.id.pokr5);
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
			// Polling starts after 3 s, or 1 s when both fields are already filled, and then
			// repeats every second.
			int intrv=3000;
			if (cislo5.getText().toString().length()>0 && pin5.getText().toString().length()>0) {intrv=1000;}
			// Polling is only needed while the search panel is still hidden.
			if (sk2_hl_k.getVisibility()==View.GONE) {
				sk2_hl_k.setVisibility(View.GONE);
				// A timer from an earlier visit is stopped before the new one polls.
				if (timer!=null) timer.cancel();
				timer= new Timer();
				timer.schedule(new TimerTask() {
			        @Override
			        public void run() {
			          TimerMethod();
			        }
			        }, intrv, 1000);
			}
		}
	}

	/**
	 * Runs on the Timer thread. It hands control to the UI thread only once both fields hold text,
	 * so polling continues until the user has filled them.
	 */
	private void TimerMethod() {
    	    if (cislo5.getText().toString().length()>0 && pin5.getText().toString().length()>0) {
    	    	this.runOnUiThread(ZmenText);
    	    	}
    	  }
		/**
		 * The timer is cleared before ZdolaBtn is called, so ZdolaBtn takes its animation branch
		 * from here.
		 */
		private Runnable ZmenText = new Runnable() {
			  @Override
			  public void run() {
					if (timer!=null) {
						timer.cancel();
						timer.purge();
						timer=null;
					}
			    	ZdolaBtn();
			    }
		};

	
	/**
	 * If a timer is still live, it is only cancelled and the panel is not shown. The panel slides
	 * in only when the timer is already null.
	 */
	private void ZdolaBtn() {
		if (timer!=null) {
			timer.cancel();
			timer.purge();
			timer=null;
			}
		else {
		     Animation anim = AnimationUtils.loadAnimation(this, R.anim.btnzdola);
		     sk2_hl_k.startAnimation(anim);
		     sk2_hl_k.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Returns to Hlavni in a fresh task, passing cislokn so the same card slot stays selected. It
	 * stops polling before this screen finishes.
	 */
	private OnClickListener NaHlavni = new OnClickListener() {
		@Override
		public void onClick(View v) {
	        Intent MyIntent = new Intent(Konto.this.getBaseContext(), Hlavni.class);
	        MyIntent.putExtra("cislokn", cislokn);
	        MyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	       Konto.this.startActivityForResult(MyIntent, 0);
	       Konto.this.setResult(RESULT_OK, MyIntent);
	       Konto.this.overridePendingTransition(R.anim.zleva, R.anim.doprava);
	       if (timer!=null) {
	       		timer.cancel();
	       		timer.purge();
	       		timer=null;
	       	}
	       Konto.this.finish();
	    	}
		};
		
	/**
	 * Stops polling first. An empty card or PIN shows chyba_10 and sends nothing. Type code "9"
	 * runs the reader check (OverCtenar); any other code starts a list search with a fresh
	 * itemlistk.
	 */
	private OnClickListener Btnocl = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timer!=null) {
		    		timer.cancel();
		    		timer.purge();
		    		timer=null;
		    	}
 				if (cislo5.getText().toString().length()==0 || pin5.getText().toString().length()==0) {
 					String ozn= ctx.getResources().getString(R.string.chyba_10);
					Oznamd(ozn, false);
				}else{
						if (!vtyp.equals("9")) {
					      	itemlistk = null;
					      	itemlistk= new ArrayList<Kontoctenare>();
					      	new CistSeznam().execute(); 
						}
				else {
					new OverCtenar().execute(); 					
				}
			}

		}
	};
    		
	private class CistSeznam extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {							    		
		        	// The fields are URL-encoded, so they carry "+" for spaces. The final replace
		        	// therefore only affects raw parts such as aknihovna: a value "a b" is sent as
		        	// "a,b".
		        	String vyhl ="https://www.library-server.example/smartkatalog/nacti_k2b.php?url="+ aknihovna +"&typ=9";
		        	vyhl=vyhl+"&dd="+ vdnu+ "&cc="+ URLEncoder.encode(cislo5.getText().toString()) + "&rc="+ URLEncoder.encode(pin5.getText().toString()) +"&tk="+vtyp;
		        	vyhl=vyhl.replace(" ", ",");
   		        	ctiseznam(vyhl, itemlistk);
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
		protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
	
			@Override
		protected void onPostExecute(Void result) {
			// chyba is exactly "OK" when ctiseznam found no problem. The entered card, PIN and
			// both codes go to Seznamctenar. hide() keeps the wait dialog so it can be shown again
			// for the next search.
			if (chyba.contains("OK")) {
		        Intent MyIntent = new Intent(Konto.this.getBaseContext(), Seznamctenar.class);
		        MyIntent.putExtra("aknihovna", aknihovna);
		        MyIntent.putExtra("odkud", "C");
		        MyIntent.putExtra("cislokn", cislokn);
		        MyIntent.putExtra("rcis", cislo5.getText().toString());
		        MyIntent.putExtra("rpin", pin5.getText().toString());
		        MyIntent.putExtra("vdnu", vdnu);
		        MyIntent.putExtra("vtyp", vtyp);
		        Konto.this.startActivityForResult(MyIntent, 0);
		        Konto.this.setResult(RESULT_OK, MyIntent);
		        cekejd.hide();
			}
				else {
					cekejd.hide();
					Oznamd(chyba, false); 
				}
			super.onPostExecute(result);
		}
	}
	
	private class OverCtenar extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {							    		
		        	// Unlike CistSeznam, this request sends only the card and PIN, without the
		        	// period or type codes.
		        	String vyhl ="https://www.library-server.example/smartkatalog/nacti_k2b.php?url="+ aknihovna +"&typ=9";
		        	vyhl=vyhl+"&cc="+ URLEncoder.encode(cislo5.getText().toString()) + "&rc="+ URLEncoder.encode(pin5.getText().toString());
		        	vyhl=vyhl.replace(" ", ",");
   		        	ctiVysledekO(vyhl);
	 			return null;
			}

		@Override
		protected void onCancelled() {
				super.onCancelled();
			}

			@Override
		protected void onPreExecute() {
				tmessage.setText(R.string.a_konto_14);
				cekejd.show();
				super.onPreExecute();
			}
		
			@Override
		protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
	
			@Override
		protected void onPostExecute(Void result) {
			// On success Planctenar is opened with only the library and card slot; the card and
			// PIN are not passed on.
			if (chyba.contains("OK")) {
		        Intent MyIntent = new Intent(Konto.this.getBaseContext(), Planctenar.class);
		        MyIntent.putExtra("aknihovna", aknihovna);
		        MyIntent.putExtra("odkud", "C");
		        MyIntent.putExtra("cislokn", cislokn);
		        Konto.this.startActivityForResult(MyIntent, 0);
		        Konto.this.setResult(RESULT_OK, MyIntent);
		        cekejd.hide();
			}
				else {
					cekejd.hide();
					Oznamd(chyba, false); 
				}
			super.onPostExecute(result);
		}
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back goes to Hlavni in a cleared task and stops polling before finishing. The key
			// event is still handed to super afterwards.
			if (keyCode == KeyEvent.KEYCODE_BACK){  					
						Intent MyIntent = new Intent(Konto.this.getBaseContext(), Hlavni.class);
						MyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						MyIntent.putExtra("cislokn", cislokn);
			            Konto.this.startActivityForResult(MyIntent, 0);
			            if (timer!=null) {
			            	timer.cancel();
			            	timer.purge();
			            	timer=null;
			            }
			            Konto.this.finish();
   	}
			
			return super.onKeyDown(keyCode, event);
			}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent me){
        // Call onTouchEvent of SimpleGestureFilter class
         this.detector.onTouchEvent(me);
         return super.dispatchTouchEvent(me);
     }

	@Override
	public void onDoubleTap() {		
	}

	@Override
	public void onSwipe(int direction) {
		switch (direction) {
		default:
			return;
		}
	}
	
	/**
	 * Downloads the whole reply, joins its lines without separators and fills list with one
	 * Kontoctenare per record. A failed download leaves s empty, which ends in chyba_12.
	 */
	public void ctiseznam(String Rss, ArrayList<Kontoctenare> list) {
	
    	String s 	= "";
    	InputStream is = null;
    	
		ZmerDataStart();
        try {
        	URL u = new URL(Rss);
            u.openConnection();
            BufferedReader dis = new BufferedReader(new InputStreamReader(is = u.openStream()));
            String kus;
         
            while ((kus = dis.readLine()) != null) {
            	s=s.concat(kus);	
            }
         
        } catch (Exception e) {
            e.printStackTrace();
         
        } finally {
            if (is != null) {
                try {
                    is.close();
                }
                 catch (Exception e) {
                }
            }
        }
        
		ZmerDataKonec();
       		
        // "<BR>" becomes the record separator "@". "||" is padded to "| |" because StringTokenizer
        // skips empty tokens, which would shift later columns. Example: "A||B" gives the fields
        // "A", "" (after trim) and "B".
        s=s.replace("<BR>", "@").replace("\n", "").replace("\r", "").replace("||", "| |").trim();
        StringTokenizer st = new StringTokenizer(s,"@");
        chyba="OK";
        
        // Later checks overwrite earlier ones, so an empty or short reply (under 10 characters)
        // always reports chyba_12. Any error stops parsing and leaves list empty.
        if (s.contains(ctx.getResources().getString(R.string.test_1))) {
        	chyba=ctx.getResources().getString(R.string.chyba_8);
        	
        }
        if (s.contains(ctx.getResources().getString(R.string.test_3))) {
        	chyba=ctx.getResources().getString(R.string.chyba_11);
        	
        }
        if (s.isEmpty() || s.length()<10) {
        	chyba=ctx.getResources().getString(R.string.chyba_12);
        }
        if (!chyba.equals("OK")) return;
        
        // Each record must have at least ten "|"-separated fields; with fewer, nextToken throws
        // NoSuchElementException, which nothing here catches. An optional eleventh field fills
        // vypujcka, where "0" is stored as "".
        while (st.hasMoreTokens()) {
		      StringTokenizer st2 = new StringTokenizer(st.nextToken(),"|");
		      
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
		      currentitem.oddeleni = st2.nextToken().trim();
		      if (st2.hasMoreTokens()) {
		    	  	currentitem.vypujcka = st2.nextToken().trim();
		    	  	if (currentitem.vypujcka.equals("0")) 		  	currentitem.vypujcka = "";
			      	}
		      list.add(currentitem);
        	}
	}

	/**
	 * Only checks whether the reader is accepted and sets chyba; nothing is parsed into a list.
	 * The byte-order mark is stripped, and the reply is upper-cased before comparing with the test
	 * strings. The test_3 match here reports chyba_13 rather than chyba_11.
	 */
	public void ctiVysledekO(String Rss) {
					
    	String s 	= "";
    	InputStream is = null;
    	
		ZmerDataStart();
        try {
        	URL u = new URL(Rss);
            u.openConnection();
            BufferedReader dis = new BufferedReader(new InputStreamReader(is = u.openStream()));
            String kus;
         
            while ((kus = dis.readLine()) != null) {
            	s=s.concat(kus);	
            }
         
        } catch (Exception e) {
            e.printStackTrace();
         
        } finally {
            if (is != null) {
                try {
                    is.close();
                }
                 catch (Exception e) {
                }
            }
        }
        
		ZmerDataKonec();
    
      
		s=s.replace("\n", "").replace("\r", "").replace("\ufeff", "").trim();
		chyba = "OK";
		
		if (s.toUpperCase().contains(ctx.getResources().getString(R.string.test_1))) {
        	chyba=ctx.getResources().getString(R.string.chyba_8);
        	
        	}
        if (s.toUpperCase().contains(ctx.getResources().getString(R.string.test_3))) {
        	chyba=ctx.getResources().getString(R.string.chyba_13);
        	
        	}
        // No reply at all: the server was not reached, so the reader is not verified.
        if (s.isEmpty()) {
        	chyba=ctx.getResources().getString(R.string.chyba_8);
        	}
}

		/**
		 * Reads an array saved as "<name>_size" plus "<name>_0", "<name>_1", … from the
		 * "SMARTkatalog2" preferences file. A missing size gives an empty array; a missing entry
		 * stays null.
		 */
		public String[] loadArray(String arrayName, Context mContext)
	{
		SharedPreferences prefs = mContext.getSharedPreferences("SMARTkatalog2", Context.MODE_PRIVATE);
		int size = prefs.getInt(arrayName + "_size", 0);
		String array[] = new String[size];
	
		for (int i = 0; i < size; i++) {
			array[i] = prefs.getString(arrayName + "_" + i, null);}
		return array;
	}

	/**
	 * Modal message with one button. With konec true, the button also stops polling and closes the
	 * screen. Cancelling with back only closes the dialog.
	 */
	public void Oznamd (String chyba, final boolean konec) {
		dialogo= new Dialog(Konto.this);
		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogo.setContentView(R.layout.oznam);
		TextView otitle=(TextView)dialogo.findViewById(R.id.otitle); 
		otitle.setTypeface(ttf);
		TextView omessage=(TextView)dialogo.findViewById(R.id.omessage); 
		omessage.setTypeface(ttf);
		omessage.setText(chyba);
		Button obutton= (Button) dialogo.findViewById(R.id.obutton);
		obutton.setTypeface(ttf);
		obutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogo.dismiss();
				dialogo=null;
				if (konec) {
		        	if (timer!=null) {
		        		timer.cancel();
		        		timer.purge();
		        		timer=null;
		        		}
					Konto.this.finish();
				}

			}
		});
		dialogo.setCancelable(true);
		dialogo.show();
	}
	
	/**
	 * Non-cancelable alert; when konec is true, OK ends the whole app process. konec is copied to
	 * a final local so the listener can use it.
	 */
	public void Oznam (String chyba, boolean konec) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Konto.this);
		final boolean endx=konec;
        builder.setMessage(chyba)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            	if (endx) {
                            		int PID = android.os.Process.myPid();
			                 		android.os.Process.killProcess(PID);
                            	}
                            }
                        });
        
        	AlertDialog alert = builder.create();
        	alert.show();
    }

    /**
     * Changes and returns the passed Paint. Starting 500 above asize, the size drops by 10 until
     * the measured width fits widthPixels; if widthPixels is 1000 or more, that loop never runs.
     * The result is then capped by the density table, and by the height. Example: asize 40 starts
     * at 540, then tries 530, 520, and so on.
     */
    public static Paint adjustTextSize(String text, Paint paint,
			float asize,int numCharacters,int widthPixels,int heightPixels,boolean kont) {
		//start with the max size
			float newSize=asize+500;
			float width=1000;
			
			while(width >widthPixels)
			{  //decrease the text size
				newSize=newSize-10;
				paint.setTextSize(newSize);
			    width = paint.measureText(text);
			}
		
			
			float maxv=paint.getTextSize();
			// Densities not listed leave maxv at the fitted size, so only the height limits below
			// apply.
			switch(Pole_seznam.bodu){
	          case DisplayMetrics.DENSITY_LOW:
	         	 maxv=30;
	         	 break;
	          case DisplayMetrics.DENSITY_MEDIUM:
		         	 maxv=40;
		         	 break;
	         case DisplayMetrics.DENSITY_HIGH:
	        	 maxv=50;
	        	 break;
	         case DisplayMetrics.DENSITY_XHIGH:
	        	 maxv=60;
	        	 break;
	         case DisplayMetrics.DENSITY_XXHIGH:
	        	 maxv=70;
	        	 break;
	          }
			if (paint.getTextSize() > maxv) { paint.setTextSize(maxv); }
			// Example: maxv 60 with a height of 50 sets the size to 40, whatever the fitted size
			// was.
			if (maxv > heightPixels) {
				paint.setTextSize(heightPixels-10); 
			}
			
			 // Both sides are multiplied by the same density, so this test is simply size >
			 // heightPixels, clamping the size to the height.
			 float scale = ctx.getResources().getDisplayMetrics().density;
			 float kontr = heightPixels * scale;
			 float actua = paint.getTextSize();
			 actua=actua*scale;
			 if (kont && actua>kontr) { 
				 paint.setTextSize(kontr/scale);
			 }
			return paint;
		}

    /**
     * POSTs urlParameters as a form body and returns the reply with '\r' after each line, or null
     * on any exception; the connection is always disconnected.
     */
    public static String CtiSeznam2(String targetURL, String urlParameters)
      {
           HttpURLConnection connection = null;
          
          try {
            // Create connection
            URL url = new URL(targetURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
               "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", "" +
               Integer.toString(urlParameters.getBytes().length));
            connection.setRequestProperty("Content-Language", "cs-CZ");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream (
                connection.getOutputStream());
            // writeBytes sends only the low byte of each char, so urlParameters is expected to be
            // ASCII, for example already URL-encoded; the Content-Length above counts
            // default-charset bytes.
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();

            //Get Response
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            while((line = rd.readLine()) != null) {
              response.append(line);
              response.append('\r');
              }
            rd.close();
            return response.toString();

          } catch (Exception e) {

            e.printStackTrace();
            return null;

          } finally {

            if(connection != null) {
              connection.disconnect();
	          }
	        }
      }
}
