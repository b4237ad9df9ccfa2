/*
 * Settings screen where the user picks up to two catalogue sources and, for each, a sort order and
 * a search field, plus a filter and a numeric limit from 1 to 50, all kept in shared preferences.
 * Sources come from a remote list that is fetched in full, filtered by part of a name, or looked
 * up near the device's network location. Choosing a source clears its dependent keys and starts a
 * chain of background tasks: the source's sort orders download first, then its search fields, the
 * first of each is stored as the default, and the screen restarts. Fields such as jaka_k, ck, nurl
 * and itemlistsk carry state between the dialogs and those tasks, so each task reads values set
 * just before it starts. The screen also totals the app's traffic for the full-list download and
 * lets the user reset that total.
 */
package caldario.smartkatalog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class Nastaveni extends PreferenceActivity {
	/**
	 * Per-UID byte counters that ZmerDataStart reads before a download. ZmerDataKonec subtracts
	 * them from fresh readings to get the bytes of that download alone. Both are zero when the
	 * platform reports the counters as unsupported.
	 */
	public long mStartRX;
	public long mStartTX;
	public AlertDialog alert;
	public Dialog dialogo;
	public TextView tmessage;
	public String nurl;
	public String nurl2;
	/**
	 * Labels of the list shown by the current single-choice dialog. Click handlers index into it
	 * with the chosen position, so it has to keep the contents that dialog was built from while
	 * the dialog is open.
	 */
	public String [] knih;
	public String [] razeni;
	public String [] prohledavat;
	public String [] filtrovat;
	public ArrayList<Knihovny> itemlistsk= null;
	/**
	 * Chosen positions of the first and second source, as indexes into the list the choosing
	 * dialog showed; -1 means nothing is chosen. Vsechny1, Vsechny2 and CistBlizkou compare a
	 * click with them to tell a new choice from a repeat of the current one.
	 */
	public int hla_id = -1;
	public int hla2_id = -1;
	public int razeni_id = -1;
	public int razeni2_id = -1;
	public int prohledavat_id = -1;
	public int prohledavat2_id = -1;
	/**
	 * Index of the filter choice, 0 to 2. Besides being stored, it is sent as the lng parameter of
	 * both source-list requests.
	 */
	public int filtr_id = 0;
	/**
	 * Selects the names under which ctirazeni and ctiprohledavat mirror their arrays: 1 for the
	 * first source, 2 for the second. It is set before the CistRazeni1 or CistRazeni2 chain
	 * starts.
	 */
	public int ck = 1;
	private LocationManager locmgr = null;
	private LocationListener onLocationChange = null;
	private TimerTask myTimerTask = null;
    private Timer timer= null;
	private Handler handler = null;
	public Typeface ttf;
	/**
	 * Coordinates of the last network fix as text, put straight into the nearby-list URL.
	 * Vypni_DejLokaci sets both to "0" when no fix arrives in time.
	 */
	private String latit = "";
	private String longt = "";
	/**
	 * Preselected row of the nearby list for each source. ctiblizkou fills it from the first row
	 * of the response, and CistBlizkou replaces it with the row whose label equals the stored
	 * choice.
	 */
	public int hla_bl = 0;
	public int hla2_bl = 0;
	/**
	 * Which source the current pick is for: "H" means the first (hla keys), any other value the
	 * second (hla2 keys). Typy1 sets "H", Typy2 sets "V", and the background tasks read it after
	 * they finish.
	 */
	public String jaka_k = "H";
	public Preference myPref = null;
	public Preference myPref2 = null;
	public String chyba = "";
	public Dialog cekejd;
	/**
	 * Stored labels of the two chosen sources, empty when none is chosen. The second source can
	 * only be picked once ahla is non-empty.
	 */
	public String ahla = "";
	public String ahla2 = "";
	public Preference myPref_r = null;
	public Preference myPref_r2 = null;
	public Preference myPref_p = null;
	public Preference myPref_p2 = null;
	public Preference myPref_pcz = null;
	public Preference myPref_smaz = null;
	public Preference myPref_fil = null;
	/**
	 * Request type and extra query text for CistSeznamKnihoven. "1" with no extra text lists
	 * everything; "116" with "&ca=" and the encoded name part narrows the list.
	 */
	public String TypVK = "1";
	public String KusNazvu = "";
	public Context ctx = null;
	public String Priznak_zeme = "";
	public String lng = "cs";
	public String plng = "1";

	/**
	 * Takes a snapshot of the UID's received and sent byte counters before a download. If either
	 * counter is unsupported, both snapshots become 0.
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
	 * Adds the bytes moved since ZmerDataStart to running totals kept under "rx" and "tx" in the
	 * default preferences; the reset item's summary displays these totals. Example: a snapshot of
	 * 1000 received bytes and a reading of 1500 add 500 to "rx". It must follow ZmerDataStart on
	 * the same object, because it reads the snapshot fields.
	 */
	public void ZmerDataKonec() {
			long rxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid()) - mStartRX;
			long txBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid()) - mStartTX;
		    if (rxBytes == TrafficStats.UNSUPPORTED || txBytes == TrafficStats.UNSUPPORTED) {
		        rxBytes = 0;
		        txBytes = 0;
		    }
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			long sumarx = prefs.getLong("rx",0);
			long sumatx = prefs.getLong("tx",0);
		    SharedPreferences.Editor pref = prefs.edit();
		    sumarx += rxBytes;
		    sumatx += txBytes;
		    pref.putLong("rx", sumarx);
		    pref.putLong("tx", sumatx);
		    pref.commit();
	}

	/**
	 * Builds the cancellable wait dialog once and keeps its text view in tmessage. onCreate calls
	 * it before anything that can show the dialog, because every background task sets tmessage and
	 * shows cekejd in onPreExecute.
	 */
	public void Udelejcekej() {
	   	cekejd = new Dialog(this);
	   	cekejd.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   	cekejd.setContentView(R.layout.cekej);
		tmessage = (TextView)cekejd.findViewById(R.id.tmessage);
		tmessage.setTypeface(ttf);
		cekejd.setCancelable(true);
	}

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       Priznak_zeme = Pole_seznam.country;
       addPreferencesFromResource(R.xml.nastaveni);
       Udelejcekej();
	   // The base context kept here is used later only to load the chyba_2 text.
	   ctx = getBaseContext();
	   ttf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");
	   // An orientation of "V" in the shared Pole_seznam state locks this screen to portrait.
	   if (Pole_seznam.Orientace.equals("V")) {
		   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	   }
		// A Slovak default locale selects "sk", any other locale "cs". lng is appended as the lng
		// parameter of the sort-order requests.
		Locale loc = Locale.getDefault();
		if (loc.getLanguage().equals("sk")) {
			lng = "sk";
			plng = "2";
		}
		else {
			lng = "cs";
			plng = "1";
		}
	   // NactiNast looks items up by key with findPreference, so the preferences must already be
	   // added above.
	   NactiNast();
    }
    /**
     * Binds every preference item: each stored text becomes the summary, each stored position goes
     * into its *_id field, and a click handler is attached. Each list handler follows one pattern.
     * It builds labels from a shared Hlavni list and shows a single-choice dialog preselected at
     * the stored position. On a pick it commits the code, text and index under the item's key
     * prefix, then relaunches this screen and finishes it, so all summaries are read afresh.
     */
    private void NactiNast() {
        myPref_r = findPreference("hla");
        // The screen is forced to portrait while no first source is stored.
        if (myPref_r.getSharedPreferences().getString("hla", "").equals("")) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        TypHledani();
        myPref_r = findPreference("razeni");
        myPref_r.setSummary(myPref_r.getSharedPreferences().getString("razeni", ""));
        razeni_id = myPref_r.getSharedPreferences().getInt("razeni_id", -1);
        myPref_r.setOnPreferenceClickListener(new OnPreferenceClickListener() {
    		@Override
    		public boolean onPreferenceClick(Preference arg0) {
    			AlertDialog.Builder builder = new AlertDialog.Builder(Nastaveni.this);
    			builder.setTitle(R.string.razeni_4);
    			// Labels are rebuilt from Hlavni.razeni1 on each click, so the dialog shows
    			// whatever the last CistRazeni1 download left there. The stored razeni_id is only
    			// a position in that list.
    			razeni = new String[Hlavni.razeni1.size()];
    			for (int i = 0; i < Hlavni.razeni1.size(); i++) {
    				Razeni ak = Hlavni.razeni1.get(i);
    				razeni[i] = ak.text;
    			}
    		    builder.setSingleChoiceItems(razeni, razeni_id, new DialogInterface.OnClickListener() {
    		        @SuppressWarnings("deprecation")
    				public void onClick(DialogInterface dialog, int which) {
    		        	Editor ed = myPref_r.getSharedPreferences().edit();
    		        	Razeni ak = Hlavni.razeni1.get(which);
    		        	// The code goes under razeni_kod and the label under razeni; razeni_id
    		        	// keeps the position for preselection next time.
    		        	ed.putString("razeni_kod", ak.id);
    		        	ed.putString("razeni", razeni[which]);
    		        	ed.putInt("razeni_id", which);
    		        	ed.commit();
    		        	// The new intent starts before finish, so the screen reopens with the
    		        	// committed values.
    		        	startActivity(getIntent());
    		            alert.dismiss();
    		            finish();    		        	
    		        }
    		    });
    		    alert = builder.create();
    		    alert.show();
    			return true;
    		}
    	});
        myPref_r2 = findPreference("razeni2");
        myPref_r2.setSummary(myPref_r2.getSharedPreferences().getString("razeni2", ""));
        razeni2_id = myPref_r2.getSharedPreferences().getInt("razeni2_id", -1);
        myPref_r2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
    		@Override
    		public boolean onPreferenceClick(Preference arg0) {
    			AlertDialog.Builder builder = new AlertDialog.Builder(Nastaveni.this);
    			builder.setTitle(R.string.razeni_4);
    			// Same scheme as the first sort order, using Hlavni.razeni2 and the razeni2 keys.
    			razeni = new String[Hlavni.razeni2.size()];
    			for (int i = 0; i < Hlavni.razeni2.size(); i++) {
    				Razeni ak = Hlavni.razeni2.get(i);
    				razeni[i] = ak.text;
    			}
    		    builder.setSingleChoiceItems(razeni, razeni2_id, new DialogInterface.OnClickListener() {
    		        @SuppressWarnings("deprecation")
    				public void onClick(DialogInterface dialog, int which) {
    		        	Editor ed = myPref_r2.getSharedPreferences().edit();
    		        	Razeni ak = Hlavni.razeni2.get(which);
    		        	ed.putString("razeni2_kod", ak.id);
    		        	ed.putString("razeni2", razeni[which]);
    		        	ed.putInt("razeni2_id", which);
    		        	ed.commit();
    		        	startActivity(getIntent());
    		            alert.dismiss();
    		            finish();    		        	
    		        }
    		    });
    		    alert = builder.create();
    		    alert.show();
    			return true;
    		}
    	});
        myPref_p = findPreference("prohledavat");
        myPref_p.setSummary(myPref_p.getSharedPreferences().getString("prohledavat", ""));
        prohledavat_id = myPref_p.getSharedPreferences().getInt("prohledavat_id", -1);
        myPref_p.setOnPreferenceClickListener(new OnPreferenceClickListener() {
    		@Override
    		public boolean onPreferenceClick(Preference arg0) {
    			AlertDialog.Builder builder = new AlertDialog.Builder(Nastaveni.this);
    			builder.setTitle(R.string.prohledavat_4);
    			// Search fields for the first source come from Hlavni.prohledavat1, which
    			// CistProhledavat1 fills.
    			prohledavat = new String[Hlavni.prohledavat1.size()];
    			for (int i = 0; i < Hlavni.prohledavat1.size(); i++) {
    				Prohledavat ak = Hlavni.prohledavat1.get(i);
    				prohledavat[i] = ak.text;
    			}
    		    builder.setSingleChoiceItems(prohledavat, prohledavat_id, new DialogInterface.OnClickListener() {
    		        @SuppressWarnings("deprecation")
    				public void onClick(DialogInterface dialog, int which) {
    		        	Editor ed = myPref_p.getSharedPreferences().edit();
    		        	Prohledavat ak = Hlavni.prohledavat1.get(which);
    		        	ed.putString("prohledavat_kod", ak.id);
    		        	ed.putString("prohledavat", prohledavat[which]);
    		        	ed.putInt("prohledavat_id", which);
    		        	ed.commit();
    		        	startActivity(getIntent());
    		            alert.dismiss();
    		            finish();    		        	
    		        }
    		    });
    		    alert = builder.create();
    		    alert.show();
    			return true;
    		}
    	});
        myPref_p2 = findPreference("prohledavat2");
        myPref_p2.setSummary(myPref_p2.getSharedPreferences().getString("prohledavat2", ""));
        prohledavat2_id = myPref_p2.getSharedPreferences().getInt("prohledavat2_id", -1);
        myPref_p2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
    		@Override
    		public boolean onPreferenceClick(Preference arg0) {
    			AlertDialog.Builder builder = new AlertDialog.Builder(Nastaveni.this);
    			builder.setTitle(R.string.prohledavat_4);
    			// Same scheme for the second source, using Hlavni.prohledavat2 and the
    			// prohledavat2 keys.
    			prohledavat = new String[Hlavni.prohledavat2.size()];
    			for (int i = 0; i < Hlavni.prohledavat2.size(); i++) {
    				Prohledavat ak = Hlavni.prohledavat2.get(i);
    				prohledavat[i] = ak.text;
    			}
    		    builder.setSingleChoiceItems(prohledavat, prohledavat2_id, new DialogInterface.OnClickListener() {
    		        @SuppressWarnings("deprecation")
    				public void onClick(DialogInterface dialog, int which) {
    		        	Editor ed = myPref_p2.getSharedPreferences().edit();
    		        	Prohledavat ak = Hlavni.prohledavat2.get(which);
    		        	ed.putString("prohledavat2_kod", ak.id);
    		        	ed.putString("prohledavat2", prohledavat[which]);
    		        	ed.putInt("prohledavat2_id", which);
    		        	ed.commit();
    		        	startActivity(getIntent());
    		            alert.dismiss();
    		            finish();    		        	
    		        }
    		    });
    		    alert = builder.create();
    		    alert.show();
    			return true;
    		}
    	});
        myPref_fil = findPreference("filtr");
        // Without a stored filter, the summary shows the first option's text, which matches the
        // default filtr_id of 0.
        myPref_fil.setSummary(myPref_fil.getSharedPreferences().getString("filtr", getResources().getString(R.string.fil_4)));
        filtr_id = myPref_fil.getSharedPreferences().getInt("filtr_id", 0);
        myPref_fil.setOnPreferenceClickListener(new OnPreferenceClickListener() {
    		@Override
    		public boolean onPreferenceClick(Preference arg0) {
    			AlertDialog.Builder builder = new AlertDialog.Builder(Nastaveni.this);
    			builder.setTitle(R.string.fil_3);
    			// The filter has three fixed choices taken from resources. The chosen index is
    			// stored and kept in filtr_id, which later goes out with source-list requests.
    			filtrovat = new String[3];
    			filtrovat[0] = getResources().getString(R.string.fil_4);
    			filtrovat[1] = getResources().getString(R.string.fil_5);
    			filtrovat[2] = getResources().getString(R.string.fil_6);
    		    builder.setSingleChoiceItems(filtrovat, filtr_id, new DialogInterface.OnClickListener() {
    		        @SuppressWarnings("deprecation")
    				public void onClick(DialogInterface dialog, int which) {
    					Editor ed = myPref_fil.getSharedPreferences().edit();
    					ed.putString("filtr", filtrovat[which]);
    					ed.putInt("filtr_id", which);
    					ed.commit();
    		        	startActivity(getIntent());
    		            alert.dismiss();
    		            finish();    		        	
    		        }
    		    });
    		    alert = builder.create();
    		    alert.show();
    			return true;
    		}
    	});
        myPref_pcz = findPreference("pcz");
        String pokolika = getResources().getString(R.string.pcz_2);
        // Every "20" in the summary template is replaced by the stored value, which defaults to
        // "20". Example: with "35" stored, each "20" in the text reads "35".
        pokolika = pokolika.replace("20", myPref_pcz.getSharedPreferences().getString("pcz", "20"));
        myPref_pcz.setSummary(pokolika);
        myPref_pcz.setOnPreferenceChangeListener
	    (new Preference.OnPreferenceChangeListener() {
	        @SuppressWarnings("deprecation")
			@Override
	        public boolean onPreferenceChange(Preference preference, Object newValue) {
		        // Returning true lets the item save the typed value itself; returning false
		        // rejects it, leaving only the value this editor wrote. Examples: blank or "abc"
		        // become "0" and store "20"; "-5" stores "20"; "75" or "12345678901" store "50";
		        // "30" returns true and is kept. The screen is relaunched in every case, which
		        // refreshes the summary.
		        boolean ok = true;
		        Editor ed = myPref_pcz.getSharedPreferences().edit();
	        	if (newValue.toString().trim().length() == 0) {
	        		newValue = "0";
	        	}
	        	// Digits beyond the int range count as above 50, anything else that is no number as blank.
	        	if (!newValue.toString().trim().matches("-?0*\\d{1,9}")) {
	        		newValue = newValue.toString().trim().matches("\\d+") ? "51" : "0";
	        	}
	        	if (Integer.valueOf(newValue.toString().trim()) == 0) {
	        		ed.putString("pcz", "20");
	        		ed.commit();
	        		ok = false;
	        	}
	        	if (Integer.valueOf(newValue.toString().trim()) < 0) {
	        		ed.putString("pcz", "20");
	        		ed.commit();
	        		ok = false;
	        	}
	        	if (Integer.valueOf(newValue.toString().trim()) > 50) {
	        		ed.putString("pcz", "50");
	        		ed.commit();
	        		ok = false;
	        	}
	    		startActivity(getIntent());
	   			finish();
                return ok;
            }
        }
        );
        myPref_smaz = findPreference("smaz");
        // The summary shows the running totals kept by ZmerDataKonec, put into the resource text
        // by replacing its zero placeholders.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long sumarx = prefs.getLong("rx",0);
        long sumatx = prefs.getLong("tx",0);
        String preneseno = getResources().getString(R.string.smaz_1);
        preneseno = preneseno.replace("eno: 0", "eno: " + String.valueOf(sumarx));
        // The sent total goes in through its own "áno: 0" anchor, so a zero digit in the received
        // total stays as it is.
        preneseno = preneseno.replace("áno: 0", "áno: " + String.valueOf(sumatx));
        myPref_smaz.setSummary(preneseno);
        myPref_smaz.setOnPreferenceClickListener(new OnPreferenceClickListener() {
    		public boolean onPreferenceClick(Preference arg0) {
    			boolean psave1 = false;
				// Only the item keyed "smaz" asks for confirmation through Dotaz; a true return
				// marks the click as handled.
				if (arg0.getKey().equals("smaz")) {
					psave1 = true;
					Dotaz();
				}
    			return psave1;
    		}
    	});

	}

    /**
     * Downloads Rss into one string, splits it into rows and turns each row into a Razeni appended
     * to list. Ids and texts are also mirrored into two arrays, saved under names picked by ck.
     * Lines are joined without separators, and a failed download leaves the buffer empty. An empty
     * response, or one containing either of the two checked markers, returns before anything is
     * added or saved. Example: "1|A<BR>2|B" gives two items and, with ck 1, saves idr_size 2,
     * idr_0 "1", idr_1 "2", textr_0 "A", textr_1 "B".
     */
    public void ctirazeni(String Rss, ArrayList<Razeni> list) {

    	String Vazby = "@";

		StringBuilder buf = new StringBuilder();
		InputStream is = null;
		try {
			URL u = new URL(Rss);
			URLConnection conn = u.openConnection();
			BufferedReader dis = new BufferedReader(
					new InputStreamReader(is = u.openStream()));
			String kus;
			 while ((kus = dis.readLine()) != null) {
				 buf.append(kus);
			 }
		 } catch (Exception e) {
		 e.printStackTrace();
		 } finally {
		 try { is.close(); } catch (Exception squish) {}
		 }
		 String data = buf.toString();

		// Rows are separated by <BR>, fields within a row by |
		data = data.replace("<BR>", Vazby);
		// Because @ is the row delimiter, any @ already present in the data also ends a row.
		data = data.replace("\n", "");
		data = data.replace("\r", "");
		data = data.replace("\uFEFF", "");
		StringTokenizer st = new StringTokenizer(data, Vazby);
		if (data.contains("stala chyba") || data.contains("mimo provoz") || data.length() == 0) {
			return;
		}
		int citacd = 0;
 	    // The arrays are sized from the row count before the loop consumes tokens, so they have
 	    // exactly one slot per row. Each row needs at least two non-empty |-separated fields.
 	    // StringTokenizer skips empty fields, and nextToken throws NoSuchElementException when no
 	    // field remains.
 	    String [] idr = new String[st.countTokens()];
 	    String [] textr = new String[st.countTokens()];
		while (st.hasMoreTokens()) {
			StringTokenizer st2 = new StringTokenizer(st.nextToken(), "|");
			Razeni currentitem = new Razeni();
			currentitem.id = (st2.nextToken()).trim();
			currentitem.text = (st2.nextToken()).trim();
	 	    idr[citacd] = currentitem.id;
	 	    textr[citacd] = currentitem.text;
 	    	citacd += 1;
			list.add(currentitem); 
		}
 	    // ck chooses the stored names: 1 writes idr/textr, 2 writes idr2/textr2, and any other
 	    // value saves nothing.
 	    if (ck ==1) {
		    saveArray(idr, "idr", this);
		    saveArray(textr, "textr", this);
 	    }
 	    if (ck ==2) {
		    saveArray(idr, "idr2", this);
		    saveArray(textr, "textr2", this);
 	    }

    }

    @Override
    public void onResume() {
      super.onResume();
      // Pole_seznam.Kill is a shared flag. While it is set, this screen closes each time it comes
      // to the front.
      if (Pole_seznam.Kill) {
    	  finish();
      }
    }

    /**
     * Same download, split and marker checks as ctirazeni, producing Prohledavat items. Ids and
     * texts are mirrored under idp/textp for ck 1 or under idp2/textp2 for ck 2.
     */
    public void ctiprohledavat(String Rss, ArrayList<Prohledavat> list) {

    	String Vazby = "@";

		StringBuilder buf = new StringBuilder();
		InputStream is = null;
		try {
			URL u = new URL(Rss);
			URLConnection conn = u.openConnection();
			BufferedReader dis = new BufferedReader(
					new InputStreamReader(is = u.openStream()));
			String kus;
			 while ((kus = dis.readLine()) != null) {
				 buf.append(kus);
			 }
		 } catch (Exception e) {
		 e.printStackTrace();
		 } finally {
		 try { is.close(); } catch (Exception squish) {}
		 }
		 String data = buf.toString();

		data = data.replace("<BR>", Vazby);
		data = data.replace("\n", "");
		data = data.replace("\r", "");
		data = data.replace("\uFEFF", "");
		StringTokenizer st = new StringTokenizer(data, Vazby);
		if (data.contains("stala chyba") || data.contains("mimo provoz") || data.length() == 0) {
			return;
		}
		int citacd = 0;
 	    String [] idp = new String[st.countTokens()];
 	    String [] textp = new String[st.countTokens()];
		while (st.hasMoreTokens()) {
			StringTokenizer st2 = new StringTokenizer(st.nextToken(), "|");
			Prohledavat currentitem = new Prohledavat();
			currentitem.id = (st2.nextToken()).trim();
			currentitem.text = (st2.nextToken()).trim();
	 	    idp[citacd] = currentitem.id;
	 	    textp[citacd] = currentitem.text;
 	    	citacd += 1;
			list.add(currentitem); 
		}
 	    if (ck ==1) {
		    saveArray(idp, "idp", this);
		    saveArray(textp, "textp", this);
 	    }
 	    if (ck ==2) {
		    saveArray(idp, "idp2", this);
		    saveArray(textp, "textp2", this);
 	    }
    }
	

    /**
     * Writes the array's length under name_size and each element under name_index, in the private
     * "SMARTkatalog2" preferences file rather than the default one, and returns whether the commit
     * succeeded. Example: {"x","y"} named "idr" gives idr_size 2, idr_0 "x", idr_1 "y". Entries
     * left from a longer earlier array stay, but they fall beyond the stored size.
     */
    public boolean saveArray(String[] array, String arrayName, Context mContext)  
    {
        SharedPreferences prefs = mContext.getSharedPreferences("SMARTkatalog2", Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = prefs.edit(); 
        editor.putInt(arrayName +"_size", array.length); 
        for(int i=0;i<array.length;i++) 
            editor.putString(arrayName + "_" + i, array[i]); 
        return editor.commit(); 
    }

    /**
     * Reverses saveArray. It reads name_size (0 when absent, which gives an empty array) and fills
     * each slot, using null for any missing element.
     */
    public String[] loadArray(String arrayName, Context mContext) 
    {	
        SharedPreferences prefs = mContext.getSharedPreferences("SMARTkatalog2", Context.MODE_PRIVATE); 
        int size = prefs.getInt(arrayName + "_size", 0); 
        String array[] = new String[size];
        for(int i=0;i<size;i++) 
            array[i] = prefs.getString(arrayName + "_" + i, null);
        return array; 
    }

    /**
     * Registers a network-provider listener with no minimum time and a 10000 m minimum distance.
     * The first fix cancels the 20-second timeout, unregisters the listener, keeps the coordinates
     * as text and starts CistBlizkou. The timer must exist before this runs, because the listener
     * cancels it. Any exception from the registration is swallowed, and the timeout alone then
     * ends the wait.
     */
    private void DejLokaci() {
        locmgr = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        onLocationChange=new LocationListener() {
        	
    		@Override
    		public void onLocationChanged(Location loc) {
        		timer.cancel();
        		locmgr.removeUpdates(onLocationChange);						
        		latit = String.valueOf(loc.getLatitude());
        		longt = String.valueOf(loc.getLongitude());
        		new CistBlizkou().execute();
    		}
    		@Override
    		public void onProviderDisabled(String provider){}

    		@Override
    		public void onProviderEnabled(String provider){}

    		@Override
    		public void onStatusChanged(String provider, int status, 
    				Bundle extras){}
    		};
	    	try{
	    		locmgr.requestLocationUpdates
	        			(LocationManager.NETWORK_PROVIDER, 0, 10000.0f, onLocationChange);
	    	}catch(Exception exp) {
	    		
	    	}

    }

    public void WriteLoc() {}

    public void ReadLoc() {}

    /**
     * Timeout path for the location wait, run on the main thread through the handler. It stops the
     * timer and the listener, sets both coordinates to "0", closes the wait dialog and shows the
     * chyba_1 message without closing the screen.
     */
    public void Vypni_DejLokaci() {
		timer.cancel();
		locmgr.removeUpdates(onLocationChange);
		onLocationChange = null;
		latit = "0";
		longt = "0";
		WriteLoc();
		cekejd.dismiss();
		String ozn = getResources().getString(R.string.chyba_1);
		Oznamd(ozn, false);
	}

	/**
	 * Shows a message in the custom oznam layout in the app font. Its button closes the dialog
	 * and, when konec is true, also finishes this screen; cancelling the dialog with back skips
	 * that finish.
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
	    	public void onClick(View v) {
	    		dialogo.dismiss();
	    		dialogo = null;
	    		if (konec) {
	    			finish();
	    		}
	    	}
	    });
		dialogo.setCancelable(true);
		dialogo.show();
	}

    /**
     * Plain alert that cannot be cancelled. Its OK button ends the whole process when konec is
     * true; otherwise it only closes the alert.
     */
    public void Oznam(String chyba, final boolean konec) {
 	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(chyba)
	           .setCancelable(false)
	           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   if (konec) {
		        		   android.os.Process.killProcess(android.os.Process.myPid());
	            	   }
	               }
	           });
	    AlertDialog alert = builder.create();
	    alert.show();
	}

    /**
     * Parses the nearby-list response into the itemlistsk field rather than a parameter, so
     * CistBlizkou must create a fresh list before the call. The jaka argument picks whether hla_bl
     * or hla2_bl receives the position row.
     */
    public void ctiblizkou(String Rss, String jaka) {

    	String Vazby = "@";

		StringBuilder buf = new StringBuilder();
		InputStream is = null;
		try {
			URL u = new URL(Rss);
			URLConnection conn = u.openConnection();
			BufferedReader dis = new BufferedReader(
					new InputStreamReader(is = u.openStream()));
			String kus;
			 while ((kus = dis.readLine()) != null) {
				 buf.append(kus);
			 }
		 } catch (Exception e) {
		 e.printStackTrace();
		 } finally {
		 try { is.close(); } catch (Exception squish) {}
		 }
		 String data = buf.toString();

		data = data.replace("<BR>", Vazby);
		data = data.replace("\n", "");
		data = data.replace("\r", "");
		data = data.replace("\uFEFF", "");
		StringTokenizer st = new StringTokenizer(data, Vazby);
		if (data.contains("stala chyba") || data.contains("mimo provoz") || data.length() == 0) {
			return;
		}
		// The first row holds the position of the nearest library
		if (st.hasMoreTokens()) {
			// The first row is a single number, the position of the nearest library among the rows
			// that follow. It is stored in hla_bl or hla2_bl depending on the list, and the
			// matching *_id is reset to -1, so every row of the new list can be chosen.
			String pozice = st.nextToken();
			// The position row must hold an integer, because Integer.valueOf throws
			// NumberFormatException on anything else.
			if (jaka.equals("H")) {
				hla_id = -1;
				hla_bl = Integer.valueOf(pozice); 	
			}else {
				hla2_id = -1;
				hla2_bl = Integer.valueOf(pozice); 	
			}
		}
		// Each following row needs eight non-empty |-separated fields, assigned in order to misto,
		// knihovna, ulice, psc, url, lat, lon and id. A row with fewer fields throws
		// NoSuchElementException from nextToken.
		while (st.hasMoreTokens()) {
			StringTokenizer st2 = new StringTokenizer(st.nextToken(), "|");
			Knihovny currentitem = new Knihovny();
			currentitem.misto = (st2.nextToken()).trim();
			currentitem.knihovna = (st2.nextToken()).trim();
			currentitem.ulice = (st2.nextToken()).trim();
			currentitem.psc = (st2.nextToken()).trim();
			currentitem.url = (st2.nextToken()).trim();
			currentitem.lat = (st2.nextToken()).trim();
			currentitem.lon = (st2.nextToken()).trim();
			currentitem.id = (st2.nextToken()).trim();
			itemlistsk.add(currentitem); 
		}

    }
    /**
     * Downloads the full or filtered source list into list. The download sits between
     * ZmerDataStart and ZmerDataKonec, so its bytes are added to the traffic totals even when it
     * fails. Unlike ctiblizkou, there is no position row. Each row is parsed in its own try, so a
     * row with too few fields is skipped and the rest still load.
     */
    public void ctiseznamk(String Rss, ArrayList<Knihovny> list) {

    	String Vazby = "@";

		StringBuilder buf = new StringBuilder();
		InputStream is = null;
		ZmerDataStart();
		try {
			URL u = new URL(Rss);
			URLConnection conn = u.openConnection();
			BufferedReader dis = new BufferedReader(
					new InputStreamReader(is = u.openStream()));
			String kus;
			 while ((kus = dis.readLine()) != null) {
				 buf.append(kus);
			 }
		 } catch (Exception e) {
		 e.printStackTrace();
		 } finally {
		 try { is.close(); } catch (Exception squish) {}
		 }
		 String data = buf.toString();
			ZmerDataKonec();
		data = data.replace("<BR>", Vazby);
		data = data.replace("\n", "");
		data = data.replace("\r", "");
		StringTokenizer st = new StringTokenizer(data, Vazby);
		if (data.contains("stala chyba") || data.contains("mimo provoz") || data.length() == 0) {
			return;
		}
			while (st.hasMoreTokens()) {
				try {
					StringTokenizer st2 = new StringTokenizer(st.nextToken(), "|");
					Knihovny currentitem = new Knihovny();
					currentitem.misto = (st2.nextToken()).trim();
					currentitem.knihovna = (st2.nextToken()).trim();
					currentitem.ulice = (st2.nextToken()).trim();
					currentitem.psc = (st2.nextToken()).trim();
					currentitem.url = (st2.nextToken()).trim();
					currentitem.lat = (st2.nextToken()).trim();
					currentitem.lon = (st2.nextToken()).trim();
					currentitem.id = (st2.nextToken()).trim();
					list.add(currentitem); 
				} catch (Exception e) {
				}
			}

    }
    /**
     * Rebinds the two source items. It sets summaries and titles from the stored labels, reloads
     * ahla/ahla2 and the stored positions, and makes a click open the Typy1 or Typy2 choice
     * dialog. Until a first source is stored, the second item refuses with the chyba_2 message.
     */
    public void TypHledani() {
        myPref = findPreference("hla");
        ahla = myPref.getSharedPreferences().getString("hla", "");
        myPref.setSummary(myPref.getSharedPreferences().getString("hla", ""));
        // A stored label switches the title to the hla_5 text.
        if (myPref.getSharedPreferences().getString("hla", "").length() != 0 )
            myPref.setTitle(R.string.hla_5);
        hla_id = myPref.getSharedPreferences().getInt("hla_id", -1);
    	myPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
    		public boolean onPreferenceClick(Preference preference) {
    			Typy1();
    			return true;
    		}
    	});
        myPref2 = findPreference("hla2");
        ahla2 = myPref.getSharedPreferences().getString("hla2", "");
        myPref2.setSummary(myPref2.getSharedPreferences().getString("hla2", ""));
        if (myPref2.getSharedPreferences().getString("hla2", "").length() != 0 )
            myPref2.setTitle(R.string.hla_5);
        hla2_id = myPref2.getSharedPreferences().getInt("hla2_id", -1);
    	myPref2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
    		public boolean onPreferenceClick(Preference preference) {
    			if (ahla.equals("")) {
    	   			String ozn = ctx.getResources().getString(R.string.chyba_2);
    	   			Oznamd(ozn, false);
    			}else {
        			Typy2();
    			}
    			return true;
    		}
    	});
    	
    }
    
    /**
     * Shows the entries of Hlavni.itemlistsk and, when a first source is stored, adds that label
     * as an extra last row, preselected. Rows 0, 1 and 2 start the nearby search, the name-part
     * search and the full list; a click on the preselected row only closes the dialog. Example:
     * with three entries and ahla set, knih has four rows and hla_id is 3. Without a stored label,
     * hla_id stays 0 unless a row matches.
     */
    public void Typy1() {
		   AlertDialog.Builder builder = new AlertDialog.Builder(Nastaveni.this);
		   builder.setTitle(R.string.hla_6);
		   int plus = 0;
		   if (ahla.length() !=0) { plus = 1;}
		   knih = new String[Hlavni.itemlistsk.size() + plus];
		   hla_id = 0;
		   for (int i = 0; i < Hlavni.itemlistsk.size(); i++) {
				Knihovny ak = Hlavni.itemlistsk.get(i);
				knih[i] = ak.misto;
				if (ak.knihovna.length() > 0) {
					knih[i] = knih[i] + " (" + ak.knihovna + ")"; 
					if (knih[i].equals(ahla)) {
						hla_id = i;
					}
				}
			}
		   if (ahla.length() !=0) { 
				knih[knih.length-1] = ahla;
				hla_id = knih.length-1;
		   }
		    builder.setSingleChoiceItems(knih, hla_id, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// Row 0 shows the wait dialog, arms a 20-second timer and then asks for a
	        	// location. The timer's task runs on the timer thread, so it posts Vypni_DejLokaci
	        	// to the main thread through handler. The timer is created before DejLokaci, so
	        	// the listener can cancel it.
	        	if (which == 0) {
	        		jaka_k = "H";
	    	        tmessage.setText(R.string.stahuji_1);
	    	        cekejd.show();
	    			handler = new Handler();
	    	        myTimerTask = new TimerTask() {
	    	            @Override
	    	            public void run() {
	    	                handler.post(new Runnable() {
	    	                    public void run() {
	    	    	        		Vypni_DejLokaci();
	    	                    }
	    	                });
	    	            }};
	    	        timer = new Timer();
	    	        timer.schedule(myTimerTask, 20000);
	            	DejLokaci();
	            	alert.dismiss();
	            	alert = null;
	        	}else if (which == 1) {
	        		jaka_k = "H";
	            	CastNazvu();
	  	            alert.dismiss();
	  	            alert = null;
	        	}else if (which == 2) {
	        		jaka_k = "H";
	        		// Type "1" with no name part requests the whole list. CistSeznamKnihoven then
	        		// opens Vsechny1, because jaka_k is "H".
	        		TypVK = "1";
	        		KusNazvu = "";
	            	new CistSeznamKnihoven().execute();
		            alert.dismiss();
		            alert = null;
	        	} else if (which == hla_id) {
		            alert.dismiss();
		            alert = null;
	        	}
	        }
	    });
	    alert = builder.create();
	    alert.show();
    }
    /**
     * Counterpart of Typy1 for the second source. jaka_k becomes "V", so the later tasks write the
     * hla2 keys, and the stored second label is the extra last row. Row 3 closes the dialog
     * without further action.
     */
    public void Typy2() {
		   AlertDialog.Builder builder = new AlertDialog.Builder(Nastaveni.this);
		   builder.setTitle(R.string.hla_6);
		   int plus = 0;
		   if (ahla2.length() != 0) { plus = 1; }
		   knih = new String[Hlavni.itemlistsk.size() + plus];
		   hla2_id = 0;
		   for (int i = 0; i < Hlavni.itemlistsk.size(); i++) {
				Knihovny ak = Hlavni.itemlistsk.get(i);
				knih[i] = ak.misto;
				if (ak.knihovna.length() > 0) {
					knih[i] = knih[i] + " (" + ak.knihovna + ")"; 
					if (knih[i].equals(ahla2)) {
						hla2_id = i;
					}
				}
			}
		   if (ahla2.length() !=0) { 
				knih[knih.length-1] = ahla2;
				hla2_id = knih.length-1;
		   }
		    builder.setSingleChoiceItems(knih, hla2_id, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	if (which == 0) {
	        		jaka_k = "V";
	    	        tmessage.setText(R.string.stahuji_1);
	    	        cekejd.show();
	    			handler = new Handler();
	    	        myTimerTask = new TimerTask() {
	    	            @Override
	    	            public void run() {
	    	                handler.post(new Runnable() {
	    	                    public void run() {
	    	    	        		Vypni_DejLokaci();
	    	                    }
	    	                });
	    	            }};
	    	        timer = new Timer();
	    	        timer.schedule(myTimerTask, 20000);
	            	DejLokaci();
	            	alert.dismiss();
	            	alert = null;
	        	}else if (which == 1) {
	        		jaka_k = "V";
	  	            CastNazvu();
	  	            alert.dismiss();
	  	            alert = null;
	        	}else if (which == 2) {
	        		jaka_k = "V";
	        		TypVK = "1";
	        		KusNazvu = "";
	            	new CistSeznamKnihoven().execute();
		            alert.dismiss();
		            alert = null;
	        	} else if (which == 3) {
		            alert.dismiss();
		            alert = null;
	        	}
	        }
	    });
	    alert = builder.create();
	    alert.show();
    }

    /**
     * Same binding as TypHledani, except that clicks open the downloaded list in Vsechny1 and
     * Vsechny2 directly. There is no choice of search type and no check for a first source.
     */
    public void VsechnyKnihovny() {
        myPref = findPreference("hla");
        ahla = myPref.getSharedPreferences().getString("hla", "");
        myPref.setSummary(myPref.getSharedPreferences().getString("hla", ""));
        if (myPref.getSharedPreferences().getString("hla", "").length() != 0 )
            myPref.setTitle(R.string.hla_5);
        hla_id = myPref.getSharedPreferences().getInt("hla_id", -1);
    	myPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
    		public boolean onPreferenceClick(Preference preference) {
    			Vsechny1();
    			return true;
    		}
    	});
        myPref2 = findPreference("hla2");
        ahla2 = myPref.getSharedPreferences().getString("hla2", "");
        myPref2.setSummary(myPref2.getSharedPreferences().getString("hla2", ""));
        if (myPref2.getSharedPreferences().getString("hla2", "").length() != 0 )
            myPref2.setTitle(R.string.hla_5);
        hla2_id = myPref2.getSharedPreferences().getInt("hla2_id", -1);
    	myPref2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
    		public boolean onPreferenceClick(Preference preference) {
    			Vsechny2();
    			return true;
    		}
    	});
    }
    /**
     * Lists every entry of itemlistsk, preselecting the row whose label equals the stored first
     * source, or no row (-1) when nothing matches. A different pick stores the label, url, ident
     * and position and blanks the dependent sort and search keys, so codes of the old source are
     * not kept. It then records nurl and ck 1 and starts CistRazeni1, which chains to
     * CistProhledavat1 and a restart.
     */
    public void Vsechny1() {
	   AlertDialog.Builder builder = new AlertDialog.Builder(Nastaveni.this);
	   builder.setTitle(R.string.hla_4);
	   knih = new String[itemlistsk.size()];
	   hla_id = -1;
	   for (int i = 0; i < itemlistsk.size(); i++) {
			Knihovny ak = itemlistsk.get(i);
			knih[i] = ak.misto;
			// Only entries with a non-empty knihovna get the "misto (knihovna)" label, and only
			// those labels can match the stored choice. Example: misto "Brno" with knihovna
			// "Central" reads "Brno (Central)".
			if (ak.knihovna.length() > 0) {
				knih[i] = knih[i] + " (" + ak.knihovna + ")"; 
				if (knih[i].equals(ahla)) {
					hla_id = i;
				}
			}
		}
	    builder.setSingleChoiceItems(knih, hla_id, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	if (which != hla_id) {
            	Editor ed = myPref.getSharedPreferences().edit();
            	ed.putString("hla", knih[which]);
            	Knihovny ak = itemlistsk.get(which);
            	ed.putString("hla_url", ak.url);
            	ed.putString("hla_ident", ak.id);
            	ed.putInt("hla_id", which);
            	ed.putString("razeni_kod", "");
	        	ed.putString("razeni", "");
	        	ed.putInt("razeni_id", 0);
	        	ed.putString("prohledavat_kod", "");
	        	ed.putString("prohledavat", "");
	        	ed.putInt("prohledavat_id", 0);
            	ed.commit();
    			Hlavni.prvnik = false;
    			nurl = ak.url;
                alert.dismiss();
                alert = null;
    	        tmessage.setText(R.string.stahuji_1);
    	        ck = 1;
            	new CistRazeni1().execute();
        	}else {
	            alert.dismiss();
	            alert = null;
        	}

        }
    });
    alert = builder.create();
    alert.show();
	
}
    /**
     * Same as Vsechny1 for the second source. It writes the hla2, razeni2 and prohledavat2 keys,
     * stores nurl2 and ck 2, and starts CistRazeni2.
     */
    public void Vsechny2() {
	   AlertDialog.Builder builder = new AlertDialog.Builder(Nastaveni.this);
	   builder.setTitle(R.string.hla_4);
	   hla2_id = -1;
	   knih = new String[itemlistsk.size()];
	   for (int i = 0; i < itemlistsk.size(); i++) {
			Knihovny ak = itemlistsk.get(i);
			knih[i] = ak.misto;
			if (ak.knihovna.length() > 0) {
				knih[i] = knih[i] + " (" + ak.knihovna + ")"; 
				if (knih[i].equals(ahla2)) {
					hla2_id = i;
				}
			}
		}
	    builder.setSingleChoiceItems(knih, hla2_id, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	if (which != hla2_id) {
            	Editor ed = myPref2.getSharedPreferences().edit();
            	ed.putString("hla2", knih[which]);
            	Knihovny ak = itemlistsk.get(which);
            	ed.putString("hla2_url", ak.url);
            	ed.putString("hla2_ident", ak.id);
            	ed.putInt("hla2_id", which);
            	ed.putString("razeni2_kod", "");
	        	ed.putString("razeni2", "");
	        	ed.putInt("razeni2_id", 0);
	        	ed.putString("prohledavat2_kod", "");
	        	ed.putString("prohledavat2", "");
	        	ed.putInt("prohledavat2_id", 0);
            	ed.commit();

	        	nurl2 = ak.url;
    	        tmessage.setText(R.string.stahuji_1);
    	        ck = 2;
            	new CistRazeni2().execute();
        	}else {
	            alert.dismiss();
	            alert = null;
        	}

        }
    });
    alert = builder.create();
    alert.show();
	
}

    /**
     * Asks before clearing the traffic totals. Confirming writes 0 to "rx" and "tx" and relaunches
     * the screen, which rebuilds the summary; declining just closes the dialog.
     */
    public void Dotaz() {
   	    AlertDialog.Builder builder = new AlertDialog.Builder(Nastaveni.this);
	    builder.setMessage(R.string.smaz_3)
	           .setCancelable(true)
	           .setPositiveButton(R.string.dialog_1, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
        	    	myPref_r.getSharedPreferences().edit().putLong("rx", 0).commit();
        	    	myPref_r.getSharedPreferences().edit().putLong("tx", 0).commit();
    	    		startActivity(getIntent());
    	    		finish();
	            	   
	               }
	           }).setNegativeButton(R.string.dialog_2, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	               }
	           });
	    AlertDialog alert = builder.create();
	    alert.show();
    }

    /**
     * Asks for part of a name. Blank input closes the dialog without a request. Otherwise TypVK
     * becomes "116", KusNazvu becomes the URL-encoded text after "&ca=", and CistSeznamKnihoven
     * runs. Example: "Nove Mesto" gives "&ca=Nove+Mesto". jaka_k must already be set by Typy1 or
     * Typy2, because the task's result opens the list for that source.
     */
    public void CastNazvu() {
		AlertDialog.Builder castn = new AlertDialog.Builder(Nastaveni.this);
		castn.setTitle(R.string.pomoc_1);
		final EditText input = new EditText(Nastaveni.this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		castn.setView(input);
        castn.setPositiveButton(R.string.dialog_3, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	KusNazvu = input.getText().toString().trim();
            	if (KusNazvu.length() == 0) {
                    dialog.cancel();
                    dialog.dismiss();
            	}else {
            		TypVK = "116";
        			KusNazvu = "&ca="+URLEncoder.encode(KusNazvu);
            		new CistSeznamKnihoven().execute();
                    dialog.cancel();
                    dialog.dismiss();
            	}
            }
         });
        castn.setNegativeButton(R.string.dialog_4, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        castn.show();
		}

    
	/**
	 * Fetches sources near the last fix and shows them for the source named by jaka_k.
	 * doInBackground replaces itemlistsk before ctiblizkou appends to it, and onPostExecute runs
	 * on the main thread to build the dialog.
	 */
	private class CistBlizkou extends AsyncTask<Void,Void,Void>{
        protected Void doInBackground(Void... arg0) {
        	itemlistsk= null;
        	itemlistsk = new ArrayList<Knihovny>();
        	if (jaka_k.equals("H")) {
        		// The request sends filtr_id as lng, type 115 and the two coordinates. Both
        		// branches send the same request; jaka_k only changes which fields ctiblizkou
        		// fills.
        		ctiblizkou("http://www.library.example/smartkatalog/nacti_k2b.php?url=http://www.library.example/clavius/l.dll?&lng="+filtr_id+"&typ=115&lat="+latit+"&lon="+longt, jaka_k);
        	}else {
        		ctiblizkou("http://www.library.example/smartkatalog/nacti_k2b.php?url=http://www.library.example/clavius/l.dll?&lng="+filtr_id+"&typ=115&lat="+latit+"&lon="+longt, jaka_k);        		
        	}
          return null;
        }

        @Override
        protected void onCancelled() {
                super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
    		 // The wait dialog may already be showing from the location request; showing it again
    		 // keeps it up during the download.
    		 tmessage.setText(R.string.stahuji_1);
    		 cekejd.show();
             super.onPreExecute();
        }

        @SuppressWarnings("deprecation")
		@Override
        protected void onPostExecute(final Void unused) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(Nastaveni.this);
        	builder.setTitle(R.string.hla_4);
        	knih = new String[itemlistsk.size()];
        	for (int i = 0; i < itemlistsk.size(); i++) {
        		Knihovny ak = itemlistsk.get(i);
        		knih[i] = ak.misto;
        		if (ak.knihovna.length() > 0) {
        			knih[i] = knih[i] + " (" + ak.knihovna + ")";
        			if (jaka_k.equals("H")) {
        				if (knih[i].equals(ahla)) {
        					hla_bl = i;
        				}
        			}else {
        				if (knih[i].equals(ahla2)) {
        					hla2_bl = i;
        				}
        			}
        		}
        	}
    		// Preselection uses the server's position unless a row equals the stored label.
    		// Example: a position row of 4 with the stored label at row 2 preselects row 2.
    		int novap = 0;
        	if (jaka_k.equals("H")) { novap = hla_bl ;	}else { novap = hla2_bl ;	}
        	builder.setSingleChoiceItems(knih, novap, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			int puvodni = 0;
        			// ctiblizkou reset hla_id or hla2_id to -1, so every row differs from it and
        			// any pick is saved as a new source.
        			if (jaka_k.equals("H")) { puvodni =	hla_id;	}else {	puvodni = hla2_id; }
        			if (which != puvodni ) {
        				// Both branches commit through myPref's preferences. ahla or ahla2 is
        				// updated in memory too, so a later Typy dialog shows the new label.
        				Editor ed = myPref.getSharedPreferences().edit();
        				Knihovny ak = itemlistsk.get(which);
        				if (jaka_k.equals("H")) {
        					ed.putString("hla", knih[which]);
        					ahla = knih[which];
        					ed.putString("hla_url", ak.url);
        					ed.putString("hla_ident", ak.id);		
        					ed.putInt("hla_id", which);
        					ed.putString("razeni_kod", "");
        					ed.putString("razeni", "");
        					ed.putInt("razeni_id", 0);
        					ed.putString("prohledavat_kod", "");
        					ed.putString("prohledavat", "");
        					ed.putInt("prohledavat_id", 0);
        					ed.commit();
	    					Hlavni.prvnik = false;
        					nurl = ak.url;
        					ck = 1;
        					alert.dismiss();
        					alert = null;
        					tmessage.setText(R.string.stahuji_1);
        					new CistRazeni1().execute();
        				}else {
        					ed.putString("hla2", knih[which]);
        					ahla2 = knih[which];
        					ed.putString("hla2_url", ak.url);
        					ed.putString("hla2_ident", ak.id);
        					ed.putInt("hla2_id", which);
        					ed.putString("razeni2_kod", "");
        					ed.putString("razeni2", "");
        					ed.putInt("razeni2_id", 0);
        					ed.putString("prohledavat2_kod", "");
        					ed.putString("prohledavat2", "");
        					ed.putInt("prohledavat2_id", 0);
        					ed.commit();
        					nurl2 = ak.url;
        					ck = 2;
        					alert.dismiss();
        					alert = null;
        					tmessage.setText(R.string.stahuji_1);
        					new CistRazeni2().execute();
        				}
        			}else {
        				alert.dismiss();
        				alert = null;
        			}
        		}
        	});
        	alert = builder.create();
        	alert.show();
            // The wait dialog shown in onPreExecute closes only once the list dialog is up.
            cekejd.dismiss();
            super.onPostExecute(unused);
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
                super.onProgressUpdate(values);
        }
	}
	/**
	 * Runs NactiNast from doInBackground; the other callbacks only call their superclass.
	 */
	private class CistNastaveni extends AsyncTask<Void,Void,Void>{
        protected Void doInBackground(Void... arg0) {
        	NactiNast();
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
        protected void onPostExecute(final Void unused) {
            super.onPostExecute(unused);
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
                super.onProgressUpdate(values);
        }
	}

    /**
     * Last step of the first-source chain that CistRazeni1 starts. The search-field list is
     * requested as type 2 of the source at nurl and written into a fresh Hlavni.prohledavat1,
     * where the dialog in NactiNast finds it after the relaunch.
     */
    private class CistProhledavat1 extends AsyncTask<Void,Void,Void>{
        protected Void doInBackground(Void... arg0) {
        	// A new list is assigned before the download, so a failed request leaves it empty and
        	// the check in onPostExecute skips the default.
        	Hlavni.prohledavat1 = new ArrayList<Prohledavat>();
        	ctiprohledavat("http://www.library.example/smartkatalog/nacti_k2b.php?url=" + nurl + "&typ=2", Hlavni.prohledavat1);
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
        protected void onPostExecute(final Void unused) {
        	Editor ed = PreferenceManager.getDefaultSharedPreferences(Nastaveni.this).edit();
        	Prohledavat ak = new Prohledavat();
        	// The first search field, if any came, becomes the default. The screen then restarts to
        	// show the new summaries.
        	if (!Hlavni.prohledavat1.isEmpty()) {
        	ak = Hlavni.prohledavat1.get(0);
        	ed.putString("prohledavat_kod", ak.id);
        	ed.putString("prohledavat", ak.text);
        	ed.putInt("prohledavat_id", 0);
        	ed.commit();
        	}
        	cekejd.dismiss();
			startActivity(getIntent());
			finish();
            super.onPostExecute(unused);
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
                super.onProgressUpdate(values);
        }
	}

    /**
     * Same as CistProhledavat1, using nurl2, Hlavni.prohledavat2 and the prohledavat2 keys.
     */
    private class CistProhledavat2 extends AsyncTask<Void,Void,Void>{
        protected Void doInBackground(Void... arg0) {
        	Hlavni.prohledavat2 = new ArrayList<Prohledavat>();
        	ctiprohledavat("http://www.library.example/smartkatalog/nacti_k2b.php?url=" + nurl2 + "&typ=2", Hlavni.prohledavat2);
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
        protected void onPostExecute(final Void unused) {
        	Editor ed = PreferenceManager.getDefaultSharedPreferences(Nastaveni.this).edit();
        	Prohledavat ak = new Prohledavat();
        	// With an empty download nothing is committed, so the keys blanked by the earlier pick
        	// stay empty.
        	if (!Hlavni.prohledavat2.isEmpty()) {
        	ak = Hlavni.prohledavat2.get(0);
        	ed.putString("prohledavat2_kod", ak.id);
        	ed.putString("prohledavat2", ak.text);
        	ed.putInt("prohledavat2_id", 0);
        	ed.commit();
        	}
        	cekejd.dismiss();
			startActivity(getIntent());
			finish();
            super.onPostExecute(unused);
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
                super.onProgressUpdate(values);
        }
	}

    /**
     * First step of the chain. It requests type 4 with lng for the source at nurl into a fresh
     * Hlavni.razeni1; ck is 1 by then, so ctirazeni mirrors the result under idr/textr.
     */
    private class CistRazeni1 extends AsyncTask<Void,Void,Void>{
        protected Void doInBackground(Void... arg0) {
        	Hlavni.razeni1 = new ArrayList<Razeni>();
        	ctirazeni("http://www.library.example/smartkatalog/nacti_k2b.php?url=" + nurl + "&typ=4&lng=" + lng, Hlavni.razeni1);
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
        protected void onPostExecute(final Void unused) {
            // The first downloaded sort order, if any came, becomes the default. The chain then
            // continues to the search-field list, and only that last task restarts the screen.
            cekejd.dismiss();
        	Editor ed = PreferenceManager.getDefaultSharedPreferences(Nastaveni.this).edit();
        	Razeni ak = new Razeni();
        	if (!Hlavni.razeni1.isEmpty()) {
        	ak = Hlavni.razeni1.get(0);
        	ed.putString("razeni_kod", ak.id);
        	ed.putString("razeni", ak.text);
        	ed.putInt("razeni_id", 0);
        	ed.commit();
        	}
        	new CistProhledavat1().execute();
            super.onPostExecute(unused);
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
                super.onProgressUpdate(values);
        }
	}

    /**
     * Second-source counterpart, using nurl2, Hlavni.razeni2, ck 2 and the razeni2 keys, and
     * continuing to CistProhledavat2.
     */
    private class CistRazeni2 extends AsyncTask<Void,Void,Void>{
        protected Void doInBackground(Void... arg0) {
        	Hlavni.razeni2 = new ArrayList<Razeni>();
        	ctirazeni("http://www.library.example/smartkatalog/nacti_k2b.php?url=" + nurl2 + "&typ=4&lng=" + lng, Hlavni.razeni2);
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
        protected void onPostExecute(final Void unused) {
            cekejd.dismiss();
        	Editor ed = PreferenceManager.getDefaultSharedPreferences(Nastaveni.this).edit();
        	Razeni ak = new Razeni();
        	if (!Hlavni.razeni2.isEmpty()) {
        	ak = Hlavni.razeni2.get(0);
        	ed.putString("razeni2_kod", ak.id);
        	ed.putString("razeni2", ak.text);
        	ed.putInt("razeni2_id", 0);
        	ed.commit();
        	}
        	new CistProhledavat2().execute();
            super.onPostExecute(unused);
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
                super.onProgressUpdate(values);
        }
	}

    /**
     * Downloads the full or name-filtered list into a fresh itemlistsk. Example: filtr_id 1, TypVK
     * "116" and KusNazvu "&ca=Brno" put "&lng=1&typ=116&ca=Brno" after the script's question mark.
     */
    private class CistSeznamKnihoven extends AsyncTask<Void,Void,Void>{
        protected Void doInBackground(Void... arg0) {
         	itemlistsk = new ArrayList<Knihovny>();
        	ctiseznamk("http://www.library.example/smartkatalog/nacti_k2b.php?&lng="+filtr_id+"&typ=" + TypVK + KusNazvu, itemlistsk);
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
        protected void onPostExecute(final Void unused) {
            cekejd.dismiss();        	
        	// TypHledani first refreshes the item summaries and ahla/ahla2, so the list dialog
        	// preselects against the current stored labels; jaka_k then picks Vsechny1 or
        	// Vsechny2.
        	TypHledani();
            if (jaka_k.equals("H")) {
            	Vsechny1();	
            }else {
            	Vsechny2();	
            }
            super.onPostExecute(unused);
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
                super.onProgressUpdate(values);
        }
	}
    
}
