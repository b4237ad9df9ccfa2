/*
 * Lets the user pick one entry from a category list stored in preferences and one of five periods,
 * then downloads a matching record list over HTTP and opens Seznam with it. onCreate loads the
 * category arrays chosen by cislokn and builds the two single-choice dialogs. onResume reads the
 * sort code, shows a one-time hint and schedules the bottom panel to slide in. The search button
 * runs CistSeznam, whose background call to ctiseznam fills Pole_seznam.itemlistk and sets chyba.
 * onPostExecute then reads chyba on the UI thread. acislok, aobdobik and razeni_id carry the
 * current choices from the dialogs into the request.
 */
package caldario.smartkatalog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import caldario.smartkatalog2.util.SimpleGestureFilter;

public class Novinky extends Activity implements SimpleGestureFilter.SimpleGestureListener
{
	/**
	 * Static so the static adjustTextSize can read display density; cti and ctiseznam also use it
	 * for strings, so onCreate must have set it before any of them runs.
	 */
	public static Context ctx;
	private ArrayList<Druhy> itemlist = null;
	public AlertDialog.Builder builder,builderob;
	public AlertDialog coprohledat,coobdobi;
	/**
	 * druhyk and cislok are parallel: index i holds the shown label and the id sent as the dd
	 * parameter for the same entry.
	 */
	public String[] druhyk;
	public String[] cislok;
	public String[] knihyk;
	/**
	 * obdobik holds labels and obdobid the matching day counts, five entries each; aobdobik starts
	 * at "7", which is obdobid[0], the entry the period dialog preselects.
	 */
	public String[] obdobik,obdobid;
	public Typeface ttf;
	public TextView tmessage,tprohledavat2,prohledavat2,tobdobi2,obdobi2;
	public Button btnn;
	public String acislok="";
	public String aobdobik="7";
	public String aknihovna="";
	/**
	 * Chooses which stored set is used: 1 reads textp, idp, prohledavat_id and razeni_kod, any
	 * other value reads the variants ending in 2; it stays 1 only when the intent has no extras.
	 */
	public int cislokn=1;
	/**
	 * Written by ctiseznam on the background thread, either "OK" or a message;
	 * CistSeznam.onPostExecute treats any text containing "OK" as success.
	 */
	public String chyba="";
	public String razeni_id="";
	/**
	 * Holds the one-shot reveal of the bottom panel; every path that leaves the screen or starts a
	 * search cancels it, so the panel is not animated afterwards.
	 */
	public Timer timer =null;
	public Dialog cekejd,dialogo;
	public SimpleGestureFilter detector;
	/**
	 * -1 marks that the last choice has not yet been read from preferences; onCreate replaces it
	 * with the stored index or 0.
	 */
	public int posledni_vyber=-1;
	public int posledni_vyber2=-1;
	public int prohledavat=-1,vyska;
	public ImageView pomoc;
	public RelativeLayout sk2_hl_n=null;
	public Button vyhledat_nov=null;
	/**
	 * Byte counts taken by ZmerDataStart and subtracted by ZmerDataKonec to get the traffic of one
	 * download.
	 */
	public long mStartRX,mStartTX;
	
	/**
	 * Snapshots this app's received and sent byte totals; if the platform reports them as
	 * unsupported, both become 0 so the later subtraction still has a defined base.
	 */
	public void ZmerDataStart()
	{
		mStartRX=TrafficStats.getUidRxBytes(android.os.Process.myUid());
		mStartTX=TrafficStats.getUidTxBytes(android.os.Process.myUid());
		if (mStartRX==TrafficStats.UNSUPPORTED || mStartTX==TrafficStats.UNSUPPORTED) {mStartRX=0;mStartTX=0;}
	}
	/**
	 * Adds the traffic since ZmerDataStart to running totals kept under rx and tx. For example, a
	 * start of 1000 and an end of 1500 received bytes adds 500. When counting is unsupported, the
	 * end value is -1, and -1 minus the zeroed start equals UNSUPPORTED again, so nothing is
	 * added.
	 */
	public void ZmerDataKonec()
	{
		 long mEndRX = TrafficStats.getUidRxBytes(android.os.Process.myUid()) - mStartRX;
		 long mEndTX = TrafficStats.getUidTxBytes(android.os.Process.myUid()) - mStartTX;
		 if (mEndRX==TrafficStats.UNSUPPORTED || mEndTX==TrafficStats.UNSUPPORTED) {mEndRX=0;mEndTX=0;}
		 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		 long sumarx=sp.getLong("rx", 0);
		 long sumatx=sp.getLong("tx", 0);
		 Editor ed = sp.edit();
		 sumarx=sumarx+mEndRX;sumatx=sumatx+mEndTX;
		 ed.putLong("rx",sumarx);
		 ed.putLong("tx",sumatx);
		 ed.commit();
	}

	/**
	 * Builds the wait dialog once per activity; onCreate calls it first because tmessage is set
	 * later in onCreate and both tasks show this dialog.
	 */
	public void Udelejcekej()
	{
		cekejd=new Dialog(this);
		cekejd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cekejd.setContentView(R.layout.cekej);
		tmessage=(TextView)cekejd.findViewById(R.id.tmessage);
		tmessage.setTypeface(ttf);
		cekejd.setCancelable(true);
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
		if(extras !=null)
		 {
			 aknihovna= extras.getString("aknihovna");
			 // getInt returns 0 when the extras lack this key, which selects the second stored
			 // set.
			 cislokn= extras.getInt("cislokn");
		 }
        Udelejcekej();
        ctx = getBaseContext();
        builder = new AlertDialog.Builder(this);
        builderob = new AlertDialog.Builder(this);
        obdobik = new String[5];
        obdobid = new String[5];
        obdobik[0] =ctx.getResources().getString(R.string.a_novinky_5);
        obdobik[1] =ctx.getResources().getString(R.string.a_novinky_6);
        obdobik[2] =ctx.getResources().getString(R.string.a_novinky_7);
        obdobik[3] =ctx.getResources().getString(R.string.a_novinky_8);
        obdobik[4] =ctx.getResources().getString(R.string.a_novinky_9);
        obdobid[0] ="7";
        obdobid[1] ="14";
        obdobid[2] ="30";
        obdobid[3] ="60";
        obdobid[4] ="90";
 		itemlist = new ArrayList<Druhy>();
        ttf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");
        setContentView(R.layout.activity_novinky);
 		if (Pole_seznam.Orientace.equals("V")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
 		
 		TextView aknihovnan = (TextView) findViewById(R.id.aknihovnan);
        // getTextSize is in pixels and setTextSize takes scaled units, so dividing by density and
        // doubling doubles the size: at density 2 a 14 px label gives 14 units, about 28 px.
        if (!Pole_seznam.Orientace.equals("V")) {final float scale = getBaseContext().getResources().getDisplayMetrics().density;aknihovnan.setTextSize(aknihovnan.getTextSize()/scale*2);}
        
		aknihovnan.setTypeface(ttf);
		aknihovnan.setText(Pole_seznam.aknihovna);
        detector = new SimpleGestureFilter(this,this);
        sk2_hl_n= (RelativeLayout) findViewById(R.id.sk2_hl_n);
        vyhledat_nov = (Button) findViewById(R.id.vyhledat_nov);

		btnn=(Button) findViewById(R.id.btnn);
		btnn.setTypeface(ttf);
	    // Posted so that it runs after layout, when getHeight and getWidth return the measured
	    // size instead of 0.
	    btnn.post(new Runnable()
	    {
	        @Override
	        public void run()
	        {
	        	
	        	// The icon is scaled to a 200 px square bitmap, then drawn in a square of button
	        	// height minus 20.
	        	int Bm=(200);
	        	vyska=btnn.getHeight()-20;
	    		Drawable dr = getResources().getDrawable(R.drawable.poz_novin);
	    		Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
	    		Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap,Bm,Bm, true));
	    		d.setBounds(0,0, vyska, vyska);
	    		btnn.setCompoundDrawables(d,null,null,null);
	    		final String tst=ctx.getResources().getString(R.string.a_jednoduche_1);
	    		// The text gets the width left after the icon and a quarter of the button. For
	    		// example, a width of 400 and a vyska of 80 leave 400-80-100 = 220 px.
	    		final Paint paint=adjustTextSize(tst, btnn.getPaint(), btnn.getTextSize(), tst.length(), btnn.getWidth()-vyska-btnn.getWidth()/4, btnn.getHeight(),true);
	    		btnn.setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
	        }
	    });
        btnn.setOnClickListener(NaHlavni);
        vyhledat_nov.setOnClickListener(Btnocl);
        
		tprohledavat2=(TextView) findViewById(R.id.tprohledavat2);
		tprohledavat2.setTypeface(ttf);
		prohledavat2=(TextView) findViewById(R.id.prohledavat2);
		prohledavat2.setTypeface(ttf);
		
		tobdobi2=(TextView) findViewById(R.id.tobdobi2);
		tobdobi2.setTypeface(ttf);
		obdobi2=(TextView) findViewById(R.id.obdobi2);
		obdobi2.setTypeface(ttf);
		// The dialog is created from builder on each click, so choices that CistKnihovnu later
		// sets on builder take effect.
		prohledavat2.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			coprohledat = builder.create();
			coprohledat.show();
		}
		});
		obdobi2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				coobdobi = builderob.create();
				coobdobi.show();
			}
			});
		tmessage.setText(R.string.stahuji_1);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored arrays must hold at least prohledavat+1 entries, because the line after this
		// block indexes them directly.
		if (cislokn==1)
		{
			if (posledni_vyber==-1) posledni_vyber=prefs.getInt("prohledavat_id",0);
			druhyk=loadArray("textp",this);
			cislok=loadArray("idp",this);
			prohledavat=posledni_vyber;
		}
		else
		{
			if (posledni_vyber2==-1) posledni_vyber2=prefs.getInt("prohledavat2_id",0);
			druhyk=loadArray("textp2",this);
			cislok=loadArray("idp2",this);
			prohledavat=posledni_vyber2;
		}
		prohledavat2.setText(druhyk[prohledavat]);
		acislok=cislok[prohledavat];
		builder.setTitle(R.string.a_novinky_3);
		// The handler records the picked index in the variable that belongs to the current
		// cislokn, keeping both lists' choices apart.
		builder.setSingleChoiceItems(druhyk, prohledavat, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int item)
				{
					prohledavat2.setText(druhyk[item]);
					acislok=cislok[item];
					if (cislokn==1) posledni_vyber=item;
					else posledni_vyber2=item;
					prohledavat2.invalidate();
					coprohledat.dismiss();
					}
				});
		builderob.setTitle(R.string.a_novinky_4);
		// Index 0 here must stay in step with the initial aobdobik of "7".
		obdobi2.setText(obdobik[0]);
		builderob.setSingleChoiceItems(obdobik, 0, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int item)
			{
				obdobi2.setText(obdobik[item]);
				aobdobik=obdobid[item];
				obdobi2.invalidate();
				coobdobi.dismiss();
				}
			});
	}        
    @Override
    public void onResume(){
        super.onResume();
        // Pole_seznam.Kill lets other screens make this activity close as soon as it returns to
        // the front.
        if (Pole_seznam.Kill) finish();
        else
        {
        	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
 	    	if (cislokn==1) razeni_id=sp.getString("razeni_kod", "");
 	    	 else razeni_id=sp.getString("razeni2_kod", "");

        	   SharedPreferences prefm = PreferenceManager.getDefaultSharedPreferences(this);
        	   // The flag is stored before the hint is shown, so the hint appears at most once per
        	   // installation, and a tap hides it.
        	   if (!(prefm.getBoolean("Hint_dalsi", false)))
        	   {

        		    SharedPreferences sprefm = PreferenceManager.getDefaultSharedPreferences(this);
        	        Editor peditm = sprefm.edit();
        		    peditm.putBoolean("Hint_dalsi", true);
        		    peditm.commit();

        	        pomoc = (ImageView) findViewById(R.id.pokr3);
        		    if (Hlavni.lng.equals("sk")) pomoc.setImageResource(R.drawable.pokrsk);
        		    
        		    pomoc.setVisibility(View.VISIBLE);

        		    pomoc.setOnClickListener(new OnClickListener() {
        		      @Override
        		      public void onClick(View v) {
        		        pomoc.setVisibility(View.INVISIBLE);
        		      }
        		    });

        	   }
        	
        	
        	 // The panel starts hidden; after 1000 ms the timer thread calls TimerMethod, which
        	 // posts ZmenText to the UI thread because only that thread may touch views.
        	 if (sk2_hl_n.getVisibility()==View.GONE) 
        	 {
        		 sk2_hl_n.setVisibility(View.GONE);
            	 timer =new Timer();
            	 this.timer.schedule(new TimerTask() {
         			@Override
         			public void run() {
         				TimerMethod();
         			}
         		}, 1000);
        	 }
        }
    }    

	private Runnable ZmenText = new Runnable() {
		public void run() {
 			// The timer is spent once it has fired, so it is cancelled and cleared before the
 			// panel is shown.
 			if (timer != null) {timer.cancel();timer=null;}
 		    ZdolaBtn();
		       }
		};
		
	private void TimerMethod() {
 		  this.runOnUiThread(ZmenText);
		}
		
	/**
	 * Plays the btnzdola animation and makes the panel visible at the same time.
	 */
	private void ZdolaBtn()
	{
		Animation alphaAnim = AnimationUtils.loadAnimation(this, R.anim.btnzdola) ;
		sk2_hl_n.startAnimation(alphaAnim);
		sk2_hl_n.setVisibility(View.VISIBLE);
	}

	private void DoluBtn()
	{
		Animation alphaAnim = AnimationUtils.loadAnimation(this, R.anim.btndolu) ;
		sk2_hl_n.startAnimation(alphaAnim);
 		sk2_hl_n.setVisibility(View.GONE);
	}

	
	   public boolean onKeyDown(int keyCode, KeyEvent event)
	   {
	        switch (keyCode)
	        {
	        // Back restarts Hlavni in a fresh task that replaces the current one, passes cislokn,
	        // and finishes this screen.
	        case KeyEvent.KEYCODE_BACK:
					Intent MyIntent = new Intent(getBaseContext(), Hlavni.class);
					MyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					MyIntent.putExtra("cislokn",cislokn);
					startActivityForResult(MyIntent, 0);
					finish();
					break;
	        }
	        return super.onKeyDown(keyCode, event);
	    }

	@Override
	  public boolean dispatchTouchEvent(MotionEvent me){
	    // Every touch goes to the gesture detector first and is then dispatched as usual, so
	    // swipes are seen without stealing clicks.
	    this.detector.onTouchEvent(me);
	    return super.dispatchTouchEvent(me);
	  }

	@Override
	  public void onSwipe(int direction) {
	    switch (direction) {
	        case SimpleGestureFilter.SWIPE_LEFT : 
	            break;
	        case SimpleGestureFilter.SWIPE_UP    : 
	            break;
	    }
	  }
	  @Override
	  public void onDoubleTap() {
	  }
	
	
	
	// externi prikazy
	
	public void cti(String Rss,ArrayList<Druhy> list) {
	    // The response is joined into one string with line breaks dropped; after a failure s holds
	    // whatever was read, possibly nothing.
	    String s = "";
	    InputStream is = null;
	    ZmerDataStart();
		try {
	        URL u = new URL(Rss);
            u.openConnection();
			BufferedReader dis = new BufferedReader(new InputStreamReader(is = u.openStream()));
			String kus;
			    while ((kus = dis.readLine()) != null)
			       s = s.concat(kus);
		} catch (Exception e) {
			e.printStackTrace();
        }
         finally {
          try{
         // If openStream failed, is is still null, and the empty catch absorbs that case as well.
         is.close();
         }
          catch (Exception e) {
         }
	    }
		ZmerDataKonec();
		
 	    // Records are separated by <BR> and fields by |; for example "5|Books<BR>7|Films" yields
 	    // two records.
 	    s=s.replace("<BR>","@").replace("\n", "").replace("\r", "");
	    StringTokenizer st = new StringTokenizer(s, "@"); // vyber typu
	    // An error reply or an empty one leaves a single placeholder label with an empty id, so
	    // the dialog still has one entry.
	    if (s.contains("stala chyba") || (s.length()==0))
	    {
	      druhyk = new String[1];
		  cislok = new String[1];
	      druhyk[0]=ctx.getResources().getString(R.string.chyba_5);
	      cislok[0]="";
	      acislok = "";
	      return;
	    }

	    druhyk = new String[st.countTokens()];
	    cislok = new String[st.countTokens()];
	    int citacd=0;
	    StringTokenizer st2;

	    while(st.hasMoreTokens()) {
	    		st2 = new StringTokenizer(st.nextToken(), "|");
	    		final Druhy currentitem = new Druhy();
	    		// Each record must hold at least an id and a label; further fields are ignored.
	    		currentitem.cislo = st2.nextToken().trim();
			    currentitem.text = st2.nextToken().trim();
				{
					druhyk[citacd]=currentitem.text;
					cislok[citacd]=currentitem.cislo;
					citacd++;
				}
				list.add(currentitem);
			}
	    // The first entry becomes the current id, matching the preselected index 0 in
	    // CistKnihovnu.
	    acislok=cislok[0];
}   
	private class CistKnihovnu extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params)
		{
			cti("http://203.0.113.18/smartkatalog/nacti_k2b.php?url="+aknihovna+"&typ=2",itemlist);
			return null;
		}
		@Override
	     protected void onCancelled() {
	        super.onCancelled();
	     }
		
		  @Override
	      protected void onPreExecute() {
	    		// Runs on the UI thread before the download, so the wait dialog is visible while
	    		// cti blocks the background thread.
	    		cekejd.show();
	              super.onPreExecute();
	      }

		  @Override
	      protected void onPostExecute(Void result) {
	    	  // Rebuilds both dialogs from the fresh arrays with index 0 preselected, then hides
	    	  // the wait dialog.
	    	  prohledavat2.setText(druhyk[0]);
				builder.setTitle(R.string.a_novinky_3);
				builder.setSingleChoiceItems(druhyk, 0, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int item)
						{
							prohledavat2.setText(druhyk[item]);
							acislok=cislok[item];
							prohledavat2.invalidate();
							coprohledat.dismiss();
							}
						});
				builderob.setTitle(R.string.a_novinky_4);
				obdobi2.setText(obdobik[0]);
				builderob.setSingleChoiceItems(obdobik, 0, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int item)
						{
							obdobi2.setText(obdobik[item]);
							aobdobik=obdobid[item];
							obdobi2.invalidate();
							coobdobi.dismiss();
							}
						});
					cekejd.hide();

	             super.onPostExecute(result);
	      }
		  @Override
	      protected void onProgressUpdate(Void... values) {
	        super.onProgressUpdate(values);
	      }
	      }

	/**
	 * Opens Hlavni in a new cleared task with cislokn and a custom transition, stops the pending
	 * panel timer and finishes.
	 */
	private OnClickListener NaHlavni = new OnClickListener() 
	{
		public void onClick(View v) 
			{
				Intent MyIntent = new Intent(getBaseContext(), Hlavni.class);
				MyIntent.putExtra("cislokn",cislokn);
				MyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivityForResult(MyIntent, 0);
				setResult(RESULT_OK, MyIntent);
				overridePendingTransition(R.anim.zleva,R.anim.doprava);
	 		 	if (timer != null) {timer.cancel();timer.purge();timer=null;}
 				finish();
				}
		};


	/**
	 * Cancels the panel timer and gives ctiseznam a new empty shared list before the download
	 * starts.
	 */
	private OnClickListener Btnocl = new OnClickListener()
	{
		  public void onClick(View v) {
	 		 	if (timer != null) {timer.cancel();timer=null;}
		  		Pole_seznam.itemlistk=null;
		  		Pole_seznam.itemlistk = new ArrayList<Knihy>();
		  		new CistSeznam().execute();
		  	}
		};

private class CistSeznam extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params)
		{
			// The request carries the library, the day count, the chosen id and the sort code;
			// every space is then turned into a comma, so an id "1 2" is sent as "1,2".
			String volani="http://www.katalog.example/smartkatalog/nacti_k2b.php?url="+aknihovna+"&typ=5&pd="+aobdobik+"&dd="+acislok+"&or="+razeni_id;
			volani=volani.replace(" ", ",");
			ctiseznam(volani,Pole_seznam.itemlistk);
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
	    	  // Only on success is Seznam opened with the library, the origin marker "N" and
	    	  // cislokn; otherwise the message in chyba is shown.
	    	  if (chyba.contains("OK"))
	    	  {
				Intent MyIntent = new Intent(getBaseContext(), Seznam.class);
				MyIntent.putExtra("aknihovna",aknihovna);
				MyIntent.putExtra("odkud","N");
				MyIntent.putExtra("cislokn",cislokn);
		        startActivityForResult(MyIntent, 0);
				setResult(RESULT_OK, MyIntent);
				cekejd.hide();
	    	  }
	    	  else
	    	  {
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

public void ctiseznam(String Rss,ArrayList<Knihy> list) {
	    String s = "";
	    InputStream is = null;
	    
	    ZmerDataStart();
		try {
	        URL u = new URL(Rss);
            u.openConnection();
			BufferedReader dis = new BufferedReader(new InputStreamReader(is = u.openStream()));
			String kus;
			    while ((kus = dis.readLine()) != null)
			       s = s.concat(kus);
		} catch (Exception e) {
			e.printStackTrace();
        }
         finally {
          try{
         is.close();
         }
          catch (Exception e) {
         }
	    }
		ZmerDataKonec();
		
 	   
	   // StringTokenizer skips empty fields, so "||" becomes "| |" to keep them. One pass does not
	   // reach overlapping pairs, hence two passes: "a|||b" becomes "a| ||b", then "a| | |b".
	   // Double quotes are removed.
	   s=s.replace("<BR>","@").replace("\n", "").replace("\r","").replace("||","| |").replace("||","| |").replace("\"","");
	    StringTokenizer st = new StringTokenizer(s, "@"); // vyber typu
	    // Each check overrides the one before, so a reply shorter than 10 characters reports
	    // chyba_9 even when it also says SERVER MIMO.
	    chyba="OK";
	    if (s.contains("SERVER MIMO")) chyba=ctx.getResources().getString(R.string.chyba_8);
	    if (s.isEmpty() || (s.length()<10)) chyba=ctx.getResources().getString(R.string.chyba_9);
	    if (!(chyba.contains("OK"))) return;
	    knihyk = new String[st.countTokens()];
		StringTokenizer st2;
	    	 while(st.hasMoreTokens()) {

	    		    // The added space turns an empty last field into a token, so "a|b|" still
	    		    // gives three tokens; trim then empties it.
	    		    st2 = new StringTokenizer(st.nextToken() + " ", "|");
	    		    // a record with fewer than seven fields is no record
	    		    if (st2.countTokens() < 7) continue;
	    		    final Knihy currentitem = new Knihy();
				    currentitem.typkn = st2.nextToken().trim();// typ dokumentu
				    currentitem.autor = st2.nextToken().trim();
				    currentitem.nazev= st2.nextToken().trim();
				    currentitem.castp= st2.nextToken().trim();
				    currentitem.rokvy= st2.nextToken().trim();
				    currentitem.pocet= st2.nextToken().trim();
				    currentitem.cislo= st2.nextToken().trim();
				    list.add(currentitem);}
}
  
  /**
   * Reads an array stored as a count under name_size and items under name_0, name_1 and so on; a
   * missing count gives an empty array, a missing item gives null.
   */
  public String[] loadArray(String arrayName, Context mContext) {
       SharedPreferences prefs = mContext.getSharedPreferences("SMARTkatalog2", Context.MODE_PRIVATE);
       int size = prefs.getInt(arrayName + "_size", 0);
       String array[] = new String[size];
        for(int i=0;i<size;i++)
       {
        array[i] =prefs.getString(arrayName + "_" + i, null);
       }
   return array;
	}

/**
 * Shows a message in the custom layout; when konec is true, pressing its button also finishes the
 * activity.
 */
public void Oznamd(String text,final boolean konec) {
    dialogo=new Dialog(this);
    dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialogo.setContentView(R.layout.oznam);
    TextView otitle = (TextView) dialogo.findViewById(R.id.otitle);
	otitle.setTypeface(ttf);
    TextView omessage=(TextView) dialogo.findViewById(R.id.omessage);
	omessage.setTypeface(ttf);
	omessage.setText(text);
	Button obutton = (Button) dialogo.findViewById(R.id.obutton);
	obutton.setTypeface(ttf);
	obutton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				dialogo.dismiss();dialogo=null;if (konec) finish();
				}});
	dialogo.setCancelable(true);
	dialogo.show();
}

/**
 * Shows a non-cancelable alert; when konec is true, OK ends the whole process instead of only this
 * screen.
 */
public void Oznam(String chyba,final boolean konec) {
 	 final AlertDialog.Builder builder = new AlertDialog.Builder(this);
 	 builder.setMessage(chyba)
 	        .setCancelable(false)
 	        .setPositiveButton("OK", 
 	             new DialogInterface.OnClickListener() {
 	                 public void onClick(DialogInterface dialog, int id)
 	                     {
 	                	 if (konec) android.os.Process.killProcess(android.os.Process.myPid());
 	                	 }
 	                 }
 	         );

 	AlertDialog alert = builder.create();
 	alert.show();}

/**
 * Fits text to a box by shrinking from asize+500 in steps of 10 until measureText fits
 * widthPixels. Because width starts at 1000, a box 1000 px or wider skips the loop and keeps the
 * paint's current size. It mutates and returns the given paint, and numCharacters is not read.
 */
public static Paint adjustTextSize(String text, Paint paint, float asize,int numCharacters, int widthPixels,int heightPixels, boolean kont) {
    float newSize = asize + 500;
    float width = 1000;
    for (; width > widthPixels; width=paint.measureText(text))
    {
    	newSize =newSize -10f;paint.setTextSize(newSize);
    }
    float maxv=paint.getTextSize();
    // Caps the size by the density bucket in Pole_seznam.bodu, from 30 for low to 70 for
    // extra-extra-high; any other bucket gets no cap.
    switch (Pole_seznam.bodu) {
    case DisplayMetrics.DENSITY_LOW: maxv=30f;break;
    case DisplayMetrics.DENSITY_MEDIUM: maxv=40f;break;
    case DisplayMetrics.DENSITY_HIGH: maxv=50f;break;
    case DisplayMetrics.DENSITY_XHIGH: maxv=60f;break;
    case DisplayMetrics.DENSITY_XXHIGH: maxv=70f;break;
	}
    if (paint.getTextSize()>maxv) paint.setTextSize(maxv);
	if (maxv>heightPixels)
    {
    	paint.setTextSize(heightPixels-10);
    }
    final float scale = ctx.getResources().getDisplayMetrics().density;
    // Both sides are multiplied by the same scale, so this amounts to limiting the size to
    // heightPixels when kont is true.
    float kontr=(heightPixels)*scale;
    float actua=paint.getTextSize();
    actua=actua*scale;
    if (kont && actua>kontr) paint.setTextSize(kontr/scale);
    return paint;
}
}
