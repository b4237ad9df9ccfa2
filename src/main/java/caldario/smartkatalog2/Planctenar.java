/*
 * Shows the stored reading plan for one account number and lets the user open or delete its
 * entries. CistPlan reads four parallel string arrays (numbers, titles, dates, authors) from the
 * "SMARTkatalog2" preferences, under keys ending in cislokn, into the static itemlistp, which
 * ListAdaptor then displays. Tapping a title puts its number in cdetail and runs CistDetail, which
 * fetches the record over HTTP through ctidetail, fills Pole_seznam.itemlistd and the detail
 * fields, then opens Detailk. The delete button calls SmazvPlanu, which rewrites all four arrays
 * without that index and reloads the list. Bytes transferred during each fetch are added to
 * running totals in the default preferences.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import caldario.smartkatalog2.util.SimpleGestureFilter;

public class Planctenar extends ListActivity implements SimpleGestureFilter.SimpleGestureListener {

	/**
	 * Rebuilt from preferences on every CistPlan run and handed to the adapter, so row positions
	 * match the indexes of the stored arrays.
	 */
	public static ArrayList<Planctenare> itemlistp=null;
	private ListAdaptor adaptor = null;

	/**
	 * ctidetail fills exemplare, rezervovat, obal and hlavninazev from the detail response, and
	 * CistDetail passes them on to Detailk; cdetail holds the plan number of the tapped row.
	 */
	public String exemplare, rezervovat, obal,hlavninazev,cdetail="", tema ,typ ,libovolne ,autor ,nazev,prohledavat,signatura;
	public long mStartRX,  mStartTX;
	/**
	 * Taken from the intent extras when present; cislokn picks which account's arrays are read and
	 * written, and stays 1 when there are no extras.
	 */
	public String aknihovna="",odkud="";
	public int cislokn=1;
	public  AlertDialog coprohledat;
	/**
	 * Set in onCreate; the static adjustTextSize and the background parsing in ctidetail read
	 * resources through it.
	 */
	public static Context ctx;
	public SimpleGestureFilter detector;
	public Dialog dialogo,cekejd;
	public TextView tmessage;
	/**
	 * Icon edge length in pixels, equal to the button height minus 20, computed only once layout
	 * has run.
	 */
	public int vyska;
	public Button btnpc;
	public AlertDialog.Builder builder;
	
	public Typeface ttf;
	public Typeface ttft;

	/**
	 * Records the app's traffic counters as a baseline for ZmerDataKonec; if the platform reports
	 * them as unsupported, the baseline becomes 0.
	 */
	public void ZmerDataStart(){
	     mStartRX = TrafficStats.getUidRxBytes(android.os.Process.myUid());
	     mStartTX = TrafficStats.getUidTxBytes(android.os.Process.myUid());
	   		 if (mStartRX == TrafficStats.UNSUPPORTED || mStartTX == TrafficStats.UNSUPPORTED) {
	       		 	   mStartRX=0;
	       		 	   mStartTX=0;

	     		}
	}
	
	
	public void ZmerDataKonec(){ 
		  long rxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid()) - mStartRX;
		  long txBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid()) - mStartTX;
		 	// The difference is taken before the check: with an unsupported counter the baseline
		 	// is 0 and the reading is UNSUPPORTED (-1), so the difference is -1, matches
		 	// UNSUPPORTED and is set to 0.
		 	if(rxBytes == TrafficStats.UNSUPPORTED || txBytes == TrafficStats.UNSUPPORTED){ 
				  rxBytes=0;
				  txBytes=0;
	     }	
      // Totals go to the default preferences under "rx" and "tx", a store separate from the
      // "SMARTkatalog2" file used for the plan arrays.
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
      long sumarx=preferences.getLong("rx", 0);
      long sumatx=preferences.getLong("tx", 0);
      SharedPreferences.Editor editor = preferences.edit();
      sumarx=sumarx+rxBytes;
      sumatx=sumatx+txBytes;
      editor.putLong("rx", sumarx);
      editor.putLong("tx", sumatx);
      editor.commit();
	}


	/**
	 * Creates the single wait dialog; onResume and both tasks show it and change its message
	 * through tmessage, so it must exist before onResume runs.
	 */
	public void Udelejcekej(){
		
		cekejd = new Dialog(this); 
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
		Udelejcekej();
		
		builder = new AlertDialog.Builder(this);
		
		if(extras !=null)
		{	 
		 aknihovna = extras.getString("aknihovna");
		 odkud = extras.getString("odkud");
		 cislokn = extras.getInt("cislokn");
		}		
		
		 ttf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");
		 ttft = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Thin.ttf");
		 
		setContentView(R.layout.activity_planctenar);
		ctx=getBaseContext();
		
		// "V" locks the screen to portrait; in any other mode the heading text is doubled instead.
		if (Pole_seznam.Orientace.equals("V")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		
		TextView aknihovnap = (TextView) findViewById(R.id.aknihovnap);
		if (!Pole_seznam.Orientace.equals("V")) {
			float scale = getBaseContext().getResources().getDisplayMetrics().density;
			// getTextSize returns pixels and setTextSize(float) takes sp, so dividing by density
			// converts first: 20 px at density 2 gives 10, which is then set as 20 sp.
			float textSize = aknihovnap.getTextSize()/scale;
			aknihovnap.setTextSize(textSize * 2);;
		}
		aknihovnap.setTypeface(ttf);
		aknihovnap.setText(Pole_seznam.aknihovna);
		detector = new SimpleGestureFilter(this, this);
		
		btnpc=(Button) findViewById(R.id.btnpc);
		btnpc.setTypeface(ttf);
		// The button is disabled here and only decorated in the posted block below.
		btnpc.setEnabled(false);
		// Posted so that it runs after layout, when the button's height and width are known. The
		// drawable is rescaled to 200x200 and then drawn in a vyska-sized square. Text is fitted
		// to the width left after the icon and a quarter of the width: a 400x100 button gives
		// vyska 80 and 400-80-100 = 220 px.
		btnpc.post(new Runnable() {
		public void run() {
			 vyska = btnpc.getHeight() - 20;
			 Drawable dr =  Planctenar.this.getResources().getDrawable(R.drawable.poz_cten);
			 Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
			 btnpc.setText(R.string.a_planctenar_1);
			 Drawable d = new BitmapDrawable(Planctenar.this.getResources(), Bitmap.createScaledBitmap(bitmap, 200,200, true));
			 d.setBounds(0,0,vyska,vyska);
			 
			 btnpc.setCompoundDrawables(d, null, null, null);
			 	// The size is measured on the string a_jednoduche_1, not on the text the button
			 	// actually shows.
			 	String tst=ctx.getResources().getString(R.string.a_jednoduche_1);
			 	Paint paint = adjustTextSize(tst, btnpc.getPaint(),btnpc.getTextSize(), tst.length(), btnpc.getWidth()-vyska-btnpc.getWidth()/4, btnpc.getHeight(),true);
	 			btnpc.setTextSize(TypedValue.COMPLEX_UNIT_PX,paint.getTextSize());
	 			
		}});
		
		
		
		
	}
	
	
	@Override
	public void onResume() {
	    super.onResume();
	    // When the shared Kill flag is set the activity closes; otherwise the plan is reloaded
	    // from preferences on every resume, so changes made elsewhere show up.
	    if (Pole_seznam.Kill)
	    	finish();
	    else {
	    	tmessage.setText(R.string.a_planctenar_2); 
	    	cekejd.show();
	    	new CistPlan().execute();
	    }
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Every touch goes to the gesture filter first, so swipes are seen even over list rows;
		// normal dispatch still decides the return value.
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {
		switch (direction) {

		// Only a right swipe is handled; it returns to Hlavni in a fresh task, keeping the account
		// number.
		case SimpleGestureFilter.SWIPE_RIGHT:
			Intent MyIntent = new Intent(getBaseContext(), Hlavni.class);
			MyIntent.putExtra("cislokn",cislokn);
			MyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivityForResult(MyIntent, 0);
			setResult(RESULT_OK, MyIntent);
			overridePendingTransition(R.anim.zleva, R.anim.doprava);
			finish();
			break;
		}
	}

	@Override
	public void onDoubleTap() {

	}

	/**
	 * Reads the whole response into one string, joining lines without separators. "#####"
	 * separates sections: the first is the detail body, and the next four fill exemplare,
	 * rezervovat, obal and hlavninazev. The body is then split into rows of display items that are
	 * appended to radek. If the request fails, the body becomes the marker below and only an error
	 * item is added.
	 */
	public void ctidetail(String Rss, ArrayList<Polozky> radek) {
		String result = "";
		URL u;

		ZmerDataStart();
		try {
			u = new URL(Rss);
			u.openConnection();
			BufferedReader dis = new BufferedReader(new InputStreamReader(
					u.openStream()));
			String kus;

			while ((kus = dis.readLine()) != null) {

				result = result.concat(kus);
			}
			dis.close();

		} catch (Exception e) {
			e.printStackTrace();
			// A failed request turns into this marker, which the check below turns into a single
			// error item.
			result = "stala chyba";
		}
		ZmerDataKonec();

		result = result.replace("#####", "~");
		StringTokenizer rdetail = new StringTokenizer(result, "~");
		// missing parts of a short or failed response are left empty
		result = rdetail.hasMoreTokens() ? rdetail.nextToken() : "";
		
		
		exemplare = rdetail.hasMoreTokens() ? rdetail.nextToken().trim() : "";
		rezervovat = rdetail.hasMoreTokens() ? rdetail.nextToken().trim() : "";
		obal = rdetail.hasMoreTokens() ? rdetail.nextToken().replace("<BR>", "").trim() : "";
		hlavninazev = rdetail.hasMoreTokens() ? rdetail.nextToken().replace("<BR>", "").trim() : "";

		// Rows in the body are separated by "<BR>"; inside a row "|" splits heading from content.
		// Turning "||" into "| |" keeps an empty field as a blank token, so "a||b" yields three
		// tokens and fails the two-token check below.
		result = result.replace("<BR>", "@");
		result = result.replace("\n", "");
		result = result.replace("\r", "");
		result = result.replace("||", "| |");

		StringTokenizer st = new StringTokenizer(result, "@");

		// An error or an empty body produces exactly one item with an empty heading and the
		// chyba_5 text.
		if (result.contains("stala chyba") || result.length()==0 ) {
			Polozky currentitem = new Polozky();
			currentitem.nadpis = "";
			currentitem.obsahr = ctx.getResources().getString(R.string.chyba_5) ;

			radek.add(currentitem);
			return;
		}


		while (st.hasMoreTokens()) {
			StringTokenizer st2 = new StringTokenizer(st.nextToken(), "|");

			// Rows that do not split into exactly a heading and a content part are dropped, and so
			// are rows whose heading contains the a_planctenar_4 text.
			if (st2.countTokens() == 2) {
				Polozky currentitem = new Polozky();

				String nadpis = st2.nextToken().trim();
				String hle=ctx.getResources().getString(R.string.a_planctenar_4) ;
				if (nadpis.contains(hle))
					continue;
				currentitem.nadpis = nadpis;

				String obsah = st2.nextToken().trim();
				
				// "<#>" splits content into link target, text and, when there is one, a tail whose
				// first word is appended to the link after "|".
				obsah = obsah.replace("<#>", "@");
				StringTokenizer or = new StringTokenizer(obsah, "@");
				if (or.countTokens() > 0) {
					if (or.countTokens() > 1) {
						// For example, "<>123<#>Title<#>45 more" gives odkaz "123|45" and obsahr
						// "Title"; a content part with no "<#>" gives an empty odkaz.
						currentitem.odkaz = or.nextToken().replace("<>", "").trim();
						currentitem.obsahr = or.nextToken()
								.replace("<B>", "").replace("</B>", "").trim();
						if (or.hasMoreTokens()) {
							String kl = new StringTokenizer(or.nextToken(), " ")
									.nextToken();
							currentitem.odkaz = currentitem.odkaz + "|"
									+ kl.replace("</>", "").trim();
						}
					} else {
						currentitem.odkaz = "";
						currentitem.obsahr = or.nextToken()
								.replace("<B>", "").replace("</B>", "").trim();
					}

					// "<$>" separates lines of content; they are joined with "\n\r", and blank
					// lines after the first are dropped.
					obsah = currentitem.obsahr.replace("<$>", "@");
					or = new StringTokenizer(obsah, "@");
					obsah = or.nextToken();
					while (or.hasMoreTokens()) {
						String nobsah = or.nextToken().trim();
						if (nobsah.length() != 0)
							obsah = obsah + "\n\r" + nobsah;
					}
					currentitem.obsahr = obsah;

					radek.add(currentitem);

				}

			}// konec if nadpis

		}

		
	}
	
	/**
	 * Removes entry smazat from each of the four arrays of the current account and then reloads
	 * the list. An array with exactly one entry is deleted outright, whatever the index. Otherwise
	 * the entries are copied in order without that index: ["a","b","c"] with smazat 1 becomes
	 * ["a","c"]. smazat must be a valid index into each array.
	 */
	private void SmazvPlanu(int smazat){
		String [] cislaplan=loadArray("cislaplan"+cislokn,getBaseContext());
		String [] nazevplan=loadArray("nazevplan"+cislokn,getBaseContext());
		String [] datumplan=loadArray("datumplan"+cislokn,getBaseContext());
		String [] autorplan=loadArray("autorplan"+cislokn,getBaseContext());
		
		if (cislaplan!=null) 
				if (cislaplan.length!=1) {
		 		 	String temp[]=new String[cislaplan.length-1];
		 		 	int ii=0;
		 		 	for (int i=0;i < cislaplan.length;i++)
		 		 		if (i != smazat) {
		 		 			temp[ii]=cislaplan[i];
		 		 			ii++;
		 		 		}
		 		 		
		 		 	saveArray(temp,"cislaplan"+cislokn,getBaseContext());
		 		 	
		        } else deleteArray("cislaplan"+cislokn,getBaseContext());

		if (nazevplan!=null) 
				if (nazevplan.length!=1) {
					String temp[]=new String[nazevplan.length-1];
		 		 	int ii=0;
		 		 	for (int i=0;i < nazevplan.length;i++)
		 		 		if (i != smazat) {
		 		 			temp[ii]=nazevplan[i];
		 		 			ii++;
		 		 		}
		 		 	saveArray(temp,"nazevplan"+cislokn,getBaseContext());
		        } else deleteArray("nazevplan"+cislokn,getBaseContext());

		if (datumplan!=null) 
			if (datumplan.length!=1) {
				String temp[]=new String[datumplan.length-1];
	 		 	int ii=0;
	 		 	for (int i=0;i < datumplan.length;i++)
	 		 		if (i != smazat) {
	 		 			temp[ii]=datumplan[i];
	 		 			ii++;
	 		 		}
	 		 	saveArray(temp,"datumplan"+cislokn,getBaseContext());
	        } else deleteArray("datumplan"+cislokn,getBaseContext());
		if (autorplan!=null) 
			if (autorplan.length!=1) {
				String temp[]=new String[autorplan.length-1];
	 		 	int ii=0;
	 		 	for (int i=0;i < autorplan.length;i++)
	 		 		if ( i !=  smazat ) {
	 		 			temp[ii]=autorplan[i];
	 		 			ii++;
	 		 		}
	 		 	saveArray(temp,"autorplan"+cislokn,getBaseContext());
	        } else deleteArray("autorplan"+cislokn,getBaseContext());

		new CistPlan().execute();
		
	}
	
	
	
	/**
	 * Arrays are stored as name_size plus one name_i key per entry. A missing size gives an empty
	 * array, never null, and a missing entry comes back as null.
	 */
	public String [] loadArray (String arrayName,Context mContext) {   
		 
		SharedPreferences prefs = mContext.getSharedPreferences("SMARTkatalog2", Context.MODE_PRIVATE);   
		int size = prefs.getInt(arrayName + "_size", 0); 
		String [] array = new String[size];
	   for(int i=0;i<size; i++)
	    array[i]= prefs.getString(arrayName + "_" + i, null);    
	   return array;
	   
	}

	
	/**
	 * Removes each entry key and then the size key, committing each removal separately; it always
	 * returns true.
	 */
	public boolean deleteArray (String arrayName,Context mContext) {   
		 
		SharedPreferences prefs = mContext.getSharedPreferences("SMARTkatalog2", Context.MODE_PRIVATE);   
		int size = prefs.getInt(arrayName + "_size", 0); 
		   for(int i=0;i<size; i++)
		    prefs.edit().remove(arrayName + "_" + i).commit();    

		 prefs.edit().remove(arrayName + "_size").commit();    
		
		   return true;
		   
		}
	

	/**
	 * Writes the size and every entry in one commit. Keys left over from a longer earlier array
	 * remain stored but are never read, because loadArray stops at the size.
	 */
	public boolean saveArray(String array[], String arrayName,Context mContext) {   
		   
		SharedPreferences prefs = mContext.getSharedPreferences("SMARTkatalog2", Context.MODE_PRIVATE);   
		   
		SharedPreferences.Editor editor = prefs.edit();   
		editor.putInt(arrayName +"_size", array.length);   
		   
		for(int i=0;i<array.length;i++)    
		 editor.putString(arrayName + "_" + i, array[i]);   
		return editor.commit();   
		 
	}
	
	
	
	
	
	 /**
	  * Custom notice dialog; when konec is true, pressing its button also closes the activity.
	  */
	 public void Oznamd(String chyba,boolean konec) {
			dialogo = new Dialog(this); 
			dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			dialogo.setContentView(R.layout.oznam);
			
			TextView otitle=(TextView)dialogo.findViewById(R.id.otitle);
			otitle.setTypeface(ttf);
			
			TextView omessage=(TextView)dialogo.findViewById(R.id.omessage);
			omessage.setTypeface(ttf);
			omessage.setText(chyba);
			
			Button obutton=(Button)dialogo.findViewById(R.id.obutton);
			obutton.setTypeface(ttf);
			obutton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					dialogo.dismiss();
					dialogo=null;
					if (konec) 
					 finish();
				}
			  });
			dialogo.setCancelable(true);
			dialogo.show(); 
			
		}

		/**
		 * AlertDialog version of Oznamd that cannot be cancelled, so the user has to press OK.
		 */
		public void Oznam(String chyba,boolean konec) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
 
			builder.setMessage(chyba)
			       .setCancelable(false)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   if (konec)
			        		   finish();
			           }
			       });
	
			AlertDialog alert = builder.create();
			alert.show();
		}
		
	
	/**
	 * Fits text to widthPixels by shrinking from asize+500 in 10 px steps. width starts at
	 * 1000, so when widthPixels is 1000 or more the paint keeps its incoming size. With asize 20
	 * the first size tried is 510 px.
	 */
	public static Paint adjustTextSize(String text,
			Paint paint, float asize, int numCharacters, int widthPixels, int heightPixels, boolean kont) {

		
		float width;
		float newSize = asize+500 ;

		width = 1000 ;
	
		// our strategy will be to shrink the font size by 10 pixels until
		// it fits, could be a lengthy process for very large fonts

		while (width > widthPixels  ) {
			// just assume the starting size is way too big and that we won't
			// hit 1000
			newSize -= 10;
			paint.setTextSize(newSize);
			width = paint.measureText(text);
		}
		
		// After fitting to the width, the size is capped by screen density from Pole_seznam.bodu;
		// at any other density the fitted size is kept.
		float maxv=paint.getTextSize(); 

		switch (Pole_seznam.bodu) {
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

		if (paint.getTextSize()>maxv)
			paint.setTextSize(maxv);
		// If the cap is larger than the height, the size becomes height minus 10: an XHIGH cap of
		// 60 with a 50 px height gives 40.
		if (maxv>heightPixels) {
			 paint.setTextSize(heightPixels-10);
			 maxv=heightPixels-10;
		}
		float 		scale = ctx.getResources().getDisplayMetrics().density;
		
		// Both sides are multiplied by the same density, so this is the same as comparing the size
		// with heightPixels; when kont is set, a 120 px size in a 100 px height becomes 100.
		float kontr=heightPixels*scale;
		float actua=paint.getTextSize()*scale;
		if (kont && actua>kontr   )
			 paint.setTextSize(kontr/scale);

		return paint;
	}


	/**
	 * Builds itemlistp from the stored arrays off the main thread; titles, dates or authors
	 * missing for an index are left as "". On the main thread it then sets a new adapter, or, when
	 * the plan is empty, shows chyba_14 and closes the activity once the user confirms.
	 */
	private class CistPlan extends AsyncTask<Void, Void, Void> {

		protected void onCancelled() {
			super.onCancelled();

		}

		protected void onPreExecute() {
			// The dialog may already be visible from onResume; showing it again does no harm.
			cekejd.show();
			super.onPreExecute();

		}

		protected Void doInBackground(Void... params) {
			 
			 String [] cislaplan=loadArray("cislaplan"+cislokn,getBaseContext());
			 itemlistp=null;
			 itemlistp=new ArrayList<Planctenare>();
			 
			 if (cislaplan!=null) {
				 String [] nazevplan=loadArray("nazevplan"+cislokn,getBaseContext());
				 String [] datumplan=loadArray("datumplan"+cislokn,getBaseContext());
				 String [] autorplan=loadArray("autorplan"+cislokn,getBaseContext());
				 
				 for (int i=0;i<cislaplan.length;i++) {
					 Planctenare pc=new Planctenare();
					 pc.cislo=cislaplan[i];
					 pc.nazev="";
					 pc.datum="";
					 pc.autor="";
					 
					 if (nazevplan!=null)
						 if (nazevplan.length>i) 
							 pc.nazev=nazevplan[i];
					 
					 if (datumplan!=null)
						 if (datumplan.length>i) 
							 pc.datum=datumplan[i];
					 
					 if (autorplan!=null)
						 if (autorplan.length>i) 
							 pc.autor=autorplan[i];
					 
					itemlistp.add(pc);
				 }
				 
			 }
			 
			 
			
				
			return null;
		}

		protected void onPostExecute(Void result) {
			
			cekejd.hide();
			if (itemlistp.size()==0) {
				String ozn=ctx.getResources().getString(R.string.chyba_14);
				Oznamd(ozn,true);
				adaptor = null;
			}
			else {
				 adaptor=new ListAdaptor(Planctenar.this, R.layout.konto,itemlistp);
			     setListAdapter(adaptor);
			}
			super.onPostExecute(result);

		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

		}
	}
	
	
	
	/**
	 * Fetches the detail for cdetail in the background and then opens Detailk with the parsed
	 * fields. The list in Pole_seznam.itemlistd is replaced by the click handler before each run,
	 * so items do not pile up across taps.
	 */
	private class CistDetail extends AsyncTask<Void, Void, Void>  {

		protected void onCancelled() {
			super.onCancelled();

		}

		protected void onPreExecute() {
			tmessage.setText(R.string.stahuji_1);
			cekejd.show(); 
			super.onPreExecute();

		}

		protected Void doInBackground(Void... params) {
			 String volani="http://katalog.example/smartkatalog/nacti_k2b.php?url="+aknihovna+"&typ=7&id="+cdetail;
			 // Spaces in the request address, for instance in the library or the record number,
			 // are replaced by commas.
			 volani=volani.replace(" ", ",");  
	
			 ctidetail(volani, Pole_seznam.itemlistd);
				
				
			return null;
		}

		protected void onPostExecute(Void result) {
				Intent MyIntent = new Intent(getBaseContext(), Detailk.class);
				
				MyIntent.putExtra("cislo", cdetail);
				MyIntent.putExtra("aknihovna", aknihovna);
				MyIntent.putExtra("exemplare", exemplare);
				MyIntent.putExtra("obal", obal);
				MyIntent.putExtra("rezervovat", rezervovat);
				MyIntent.putExtra("hlavninazev", hlavninazev);
				MyIntent.putExtra("cislokn",cislokn);
				MyIntent.putExtra("zkonta", "p");
				
				// With NO_HISTORY, Detailk is not kept on the back stack after the user leaves it;
				// "p" in zkonta marks that it was opened from the plan.
				MyIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivityForResult(MyIntent, 0);
				setResult(RESULT_OK, MyIntent);
				cekejd.hide();

			super.onPostExecute(result);

		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

		}
	}

	


	/**
	 * Rows are not selectable (isEnabled returns false); only the title and the delete button
	 * respond, each through its own listener.
	 */
	private class ListAdaptor extends ArrayAdapter<Planctenare> {
		private List<Planctenare> objects = null;
		
		public ListAdaptor(Context context, int textviewid,
				List<Planctenare> objects) {
			super(context, textviewid, objects);

			this.objects = objects;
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
		public boolean isEnabled(int position) {

           return false;
		    
		}
		
		
		@Override
		public Planctenare getItem(int position) {
			return ((objects != null) ? objects.get(position) : null);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
				View view = convertView;

				// Reuses recycled rows; because every field is set again below, a reused row keeps
				// no data from its previous entry.
				if (view == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = vi.inflate(R.layout.konto,null);
				}

			
				final Planctenare data =  objects.get(position);
				TextView view1=(TextView) view.findViewById(R.id.lajna);
				

				if (data != null)
				{ 
						TextView ccekar = (TextView) view.findViewById(R.id.ccekar);
						ccekar.setTypeface(ttf);
						// The shared konto layout has fields that this screen does not use, so
						// they are hidden here.
						ccekar.setVisibility(View.GONE);
						
						TextView cstav = (TextView) view.findViewById(R.id.cstav);
						cstav.setTypeface(ttf);
						
						TextView cod = (TextView) view.findViewById(R.id.cod);
						cod.setTypeface(ttf);
						
						TextView cdo = (TextView) view.findViewById(R.id.cdo);
						cdo.setTypeface(ttf);
						
				
						TextView cnazev = (TextView) view.findViewById(R.id.cnazev);
						cnazev.setTypeface(ttf);
						// The tag carries the plan number to the click handler, which puts it in
						// cdetail for CistDetail.
						cnazev.setTag(data.cislo);
						
						TextView  codd=(TextView) view.findViewById(R.id.coddeleni);
					    codd.setVisibility(View.GONE);
					    

					    cnazev.setBackgroundResource(R.drawable.tlacitko);
					    cnazev.setTextColor(Color.WHITE);
					    
					    
					    cnazev.setOnClickListener(new OnClickListener() {
							
							public void onClick(View v) {
								cdetail=(String) v.getTag();
								Pole_seznam.itemlistd=new ArrayList<Polozky>();
								new CistDetail().execute();
							}
						  });
					  
					    Button czrusit;
					    
					    czrusit=(Button) view.findViewById(R.id.czrusit);
					    czrusit.setVisibility(View.VISIBLE);
					    // The position is used as the index into the stored arrays, which is valid
					    // because itemlistp is built from them in the same order.
					    czrusit.setTag(position);
					    
					    czrusit.setOnClickListener(new OnClickListener() {
							
							public void onClick(View v) {
								int vymaz=(Integer) v.getTag();
								SmazvPlanu(vymaz);
							}
						  });
					    			    
					    // The status text is fixed, the date goes in cdo, and cod is cleared; the
					    // author is not displayed.
					    cstav.setText(R.string.a_planctenar_3);
						cdo.setText( data.datum);
					    cod.setText("");
						cnazev.setText( data.nazev);

						
				}
				return view;
		}
	}

	


}
