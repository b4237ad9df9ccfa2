/*
 * Provides an advanced catalogue search screen with five text fields and a scope picker; a
 * background task turns them into a query URL, downloads the reply and parses it into book records
 * in Pole_seznam.itemlistk before opening the Seznam list. The picker's labels and codes come from
 * string arrays stored in the SMARTkatalog2 preferences, and cislokn chooses which set is used.
 * The chosen code is kept in acislok for the query. Each download in cti and ctiseznam sits
 * between ZmerDataStart and ZmerDataKonec, which add this app's received and sent bytes to running
 * totals. Network work runs in doInBackground, while dialogs and navigation run on the UI thread,
 * and the panel timer is stopped on the back key, the home button and the Kill path.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import caldario.smartkatalog2.util.SimpleGestureFilter;

/**
 * Implements SimpleGestureListener so that dispatchTouchEvent can pass every touch to detector;
 * the swipe and double-tap callbacks do nothing.
 */
public class Rozsirene extends Activity implements SimpleGestureFilter.SimpleGestureListener {
    public SimpleGestureFilter detector;
    public Typeface ttf;
    public EditText autor1, nazev1, tema1, signatura1, libovolne1;
    public TextView prohledavat1,tautor1,tnazev1,ttema1,tsignatura1,tlibovolne1,tprohledavat1, tmessage;
    public AlertDialog coprohledat;
    public AlertDialog.Builder builder;
    public Dialog dialogo, cekejd;
    public Button btnr;
    /**
     * Icon size in pixels for btnr's left drawable: the button's laid-out height minus 20, set
     * once the button has been measured.
     */
    public int vyska;
    /**
     * Byte counters sampled by ZmerDataStart; ZmerDataKonec subtracts them to get the traffic of
     * one download.
     */
    public long mStartRX;
    public long mStartTX;


    /**
     * Samples this app's uid received and sent byte counters. If either is unsupported, both are
     * zeroed so ZmerDataKonec subtracts nothing from its own reading.
     */
    public void ZmerDataStart() {
        mStartRX = TrafficStats.getUidRxBytes(android.os.Process.myUid());
        mStartTX = TrafficStats.getUidTxBytes(android.os.Process.myUid());
        if (mStartRX == TrafficStats.UNSUPPORTED || mStartTX == TrafficStats.UNSUPPORTED) {
            mStartRX = 0;
            mStartTX = 0;
        }
    }

    public void ZmerDataKonec() {
        long staziot = TrafficStats.getUidRxBytes(android.os.Process.myUid()) - mStartRX;
        long uplot = TrafficStats.getUidTxBytes(android.os.Process.myUid()) - mStartTX;
        // With the start values zeroed, an unsupported end reading gives a difference of exactly
        // UNSUPPORTED (-1), which this check catches so that no negative amount is added.
        if (staziot == TrafficStats.UNSUPPORTED || uplot == TrafficStats.UNSUPPORTED) {
            staziot = 0;
            uplot = 0;
        }        
        // Totals build up across downloads under rx and tx in the default preferences; for
        // example, 1200 stored plus a 300-byte download gives 1500. Both callers run this inside
        // doInBackground, so the synchronous commit() does not block the UI thread.
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(this);
        long sumarx = sh.getLong("rx", 0);
        long sumatx = sh.getLong("tx", 0);
        Editor editor = sh.edit();
        sumarx = sumarx + staziot;
        sumatx = sumatx + uplot;
        editor.putLong("rx", sumarx);
        editor.putLong("tx", sumatx);
        editor.commit();
    }

    
    /**
     * Builds the wait dialog once; each task's onPreExecute shows this same instance and its
     * onPostExecute hides it. It must run before onCreate sets tmessage's text, because tmessage
     * is looked up inside this dialog.
     */
    public void Udelejcekej() {
        cekejd = new Dialog(Rozsirene.this);
        cekejd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cekejd.setContentView(R.layout.cekej);
        tmessage = (TextView) cekejd.findViewById(R.id.tmessage);
        tmessage.setTypeface(ttf);
        cekejd.setCancelable(true);
    }
    

    /**
     * acislok is the code of the selected search scope and is sent as dd. aknihovna is the library
     * value taken from the intent and placed into both request URLs.
     */
    public String acislok="",aknihovna="";
    /**
     * Static so that the static adjustTextSize can read display density; it is set in onCreate
     * before the posted runnable calls adjustTextSize.
     */
    public static Context ctx;
    /**
     * Selects one of two stored settings sets: 1 uses prohledavat_id, textp, idp, razeni_kod and
     * cis, and any other value uses the keys ending in 2. It stays 1 when the intent has no
     * extras.
     */
    public int cislokn = 1;
    
    /**
     * Result of the last ctiseznam parse: "OK" or an error message that CistSeznam.onPostExecute
     * shows.
     */
    public String chyba="";
    /**
     * Sort code reloaded in onResume and appended unencoded to the query as or.
     */
    public String razeni_id="";
    
    public Timer timer = null; 
    /**
     * Value reloaded in onResume and appended unencoded to the query as cc.
     */
    public String cislocc ="";
    
    /**
     * Receives the Druhy entries parsed by cti.
     */
    private ArrayList<Druhy> itemlist = null;
    
    /**
     * druhyk holds the picker labels and cislok the code at the same index. knihyk is sized by
     * ctiseznam to the number of result records.
     */
    public String[] druhyk,knihyk;
    public String[] cislok;
    
   @Override
   protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Udelejcekej();
        ctx=getBaseContext();
        builder = new AlertDialog.Builder(Rozsirene.this);
        if(extras != null){
            aknihovna = extras.getString("aknihovna");
            cislokn = extras.getInt("cislokn");
        }
        // The shared book list is emptied so nothing from an earlier search carries over.
        itemlist = new ArrayList<Druhy>();
        Pole_seznam.itemlistk = new ArrayList<Knihy>();
        ttf=Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");
        setContentView(R.layout.activity_rozsirene);
        // "V" locks the screen to portrait; any other value leaves orientation free.
        if (Pole_seznam.Orientace.equals("V")) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); } 
        TextView aknihovnar= (TextView) findViewById(R.id.aknihovnar);
        // getTextSize is in pixels, so dividing by density and doubling gives a size that
        // setTextSize(float) reads as sp. For example, 24 px at density 2 becomes 12, which is set
        // as 24 sp, or 48 px at font scale 1.
        if (!Pole_seznam.Orientace.equals("V")) {float scale = getBaseContext().getResources().getDisplayMetrics().density;float basesizet=aknihovnar.getTextSize();basesizet=basesizet/scale;aknihovnar.setTextSize(basesizet*2);}    
        aknihovnar.setTypeface(ttf);  
        aknihovnar.setText(Pole_seznam.aknihovna);
        detector = new SimpleGestureFilter(this,this);
        sk2_hl_r = (RelativeLayout) findViewById(R.id.sk2_hl_r);
        vyhledat_roz= (Button) findViewById(R.id.vyhledat_roz);
        
        btnr = (Button) findViewById(R.id.btnr);
        btnr.setTypeface(ttf);
        // Posted so that it runs after layout, when getHeight and getWidth return the measured
        // size instead of 0.
        btnr.post(new Runnable() {
            @Override
            public void run() {
                vyska = btnr.getHeight()-20;
                
                // The image is scaled to a 200x200 bitmap and then drawn in a vyska-by-vyska
                // square at the left edge of the button.
                Drawable dr = getResources().getDrawable(R.drawable.poz_rozsi);
                Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
                Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 200, 200, true));            
                d.setBounds(0, 0, vyska, vyska);
                 btnr.setCompoundDrawables(d, null, null, null); 
                 
                 String tst = ctx.getResources().getString(R.string.a_jednoduche_1);
                 
                 // Fits the label to the width left after the icon and a quarter of the button.
                 // For example, a 400 px button with vyska 60 leaves 400-60-100 = 240 px.
                 Paint tpomoc = adjustTextSize(tst,  btnr.getPaint(), btnr.getTextSize(), tst.length(), btnr.getWidth()-vyska-btnr.getWidth()/4,   btnr.getHeight(),true);                   
                 // Pixel units are needed because the fitted paint size is in pixels.
                 btnr.setTextSize(TypedValue.COMPLEX_UNIT_PX,tpomoc.getTextSize());

            }
        });
        
        btnr.setOnClickListener(NaHlavni);
        vyhledat_roz.setOnClickListener(Btnocl);
        tprohledavat1 = (TextView) findViewById(R.id.tprohledavat1);
        tprohledavat1.setTypeface(ttf);
        prohledavat1 = (TextView) findViewById(R.id.prohledavat1);
        prohledavat1.setTypeface(ttf);
        tautor1 = (TextView) findViewById(R.id.tautor1);
        tautor1.setTypeface(ttf);        
        autor1 = (EditText) findViewById(R.id.autor1);
        autor1.setTypeface(ttf);
        // While a field is being edited its text aligns left; without focus it aligns right. Each
        // of the five fields repeats this.
        autor1.setOnFocusChangeListener( new View.OnFocusChangeListener(){
            public void onFocusChange(View v, boolean hasFocus){
                if(hasFocus){autor1.setGravity(Gravity.BOTTOM|Gravity.LEFT);}else{autor1.setGravity(Gravity.BOTTOM|Gravity.RIGHT);}autor1.invalidate();} }
             );        
        tnazev1 = (TextView) findViewById(R.id.tnazev1);
        tnazev1.setTypeface(ttf);
        nazev1 = (EditText) findViewById(R.id.nazev1);
        nazev1.setTypeface(ttf);
        nazev1.setOnFocusChangeListener( new View.OnFocusChangeListener(){
            public void onFocusChange(View v, boolean hasFocus){
                if(hasFocus){nazev1.setGravity(Gravity.BOTTOM|Gravity.LEFT);}else{nazev1.setGravity(Gravity.BOTTOM|Gravity.RIGHT);}nazev1.invalidate();} }
             );                
        ttema1 = (TextView) findViewById(R.id.ttema1);
        ttema1.setTypeface(ttf);
        tema1 = (EditText) findViewById(R.id.tema1);
        tema1.setTypeface(ttf);
        tema1.setOnFocusChangeListener( new View.OnFocusChangeListener(){
            public void onFocusChange(View v, boolean hasFocus){
                if(hasFocus){tema1.setGravity(Gravity.BOTTOM|Gravity.LEFT);}else{tema1.setGravity(Gravity.BOTTOM|Gravity.RIGHT);}tema1.invalidate();} }
             );                        
        tsignatura1 = (TextView) findViewById(R.id.tsignatura1);
        tsignatura1.setTypeface(ttf);
        signatura1 = (EditText) findViewById(R.id.signatura1);
        signatura1.setTypeface(ttf);
        signatura1.setOnFocusChangeListener( new View.OnFocusChangeListener(){
            public void onFocusChange(View v, boolean hasFocus){
                if(hasFocus){signatura1.setGravity(Gravity.BOTTOM|Gravity.LEFT);}else{signatura1.setGravity(Gravity.BOTTOM|Gravity.RIGHT);}signatura1.invalidate();} }
             );        
        tlibovolne1 = (TextView) findViewById(R.id.tlibovolne1);
        tlibovolne1.setTypeface(ttf);
        libovolne1 = (EditText) findViewById(R.id.libovolne1);
        libovolne1.setTypeface(ttf);
        libovolne1.setOnFocusChangeListener( new View.OnFocusChangeListener(){
            public void onFocusChange(View v, boolean hasFocus){
                if(hasFocus){libovolne1.setGravity(Gravity.BOTTOM|Gravity.LEFT);}else{libovolne1.setGravity(Gravity.BOTTOM|Gravity.RIGHT);}libovolne1.invalidate();} }
             );                
        // The screen opens with the author field focused and the soft keyboard shown.
        autor1.requestFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Each of the five image buttons empties its field and moves focus back to it.
        ImageButton btnr1 = (ImageButton) findViewById(R.id.btnr1);
        btnr1.setOnClickListener( new View.OnClickListener(){
            public void onClick (View view) {
                autor1.setText("");
                autor1.requestFocus();
            
            }
        });
        ImageButton btnr2 = (ImageButton) findViewById(R.id.btnr2);
        btnr2.setOnClickListener( new View.OnClickListener(){
            public void onClick (View view) {
                nazev1.setText("");
                nazev1.requestFocus();
            
            }
        });
        ImageButton btnr3 = (ImageButton) findViewById(R.id.btnr3);
        btnr3.setOnClickListener( new View.OnClickListener(){
            public void onClick (View view) {
                tema1.setText("");
                tema1.requestFocus();
            
            }
        });        
        ImageButton btnr4 = (ImageButton) findViewById(R.id.btnr4);
        btnr4.setOnClickListener( new View.OnClickListener(){
            public void onClick (View view) {
                signatura1.setText("");
                signatura1.requestFocus();
            
            }
        });   
        ImageButton btnr5 = (ImageButton) findViewById(R.id.btnr5);
        btnr5.setOnClickListener( new View.OnClickListener(){
            public void onClick (View view) {
                libovolne1.setText("");
                libovolne1.requestFocus();
            
            }
        });
        
        
        
        prohledavat1.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                    // A new dialog is created from builder on each tap, so it shows the items last
                    // set on builder.
                    coprohledat = builder.create();                    
                    coprohledat.show();
              }
          });
        
        tmessage.setText(R.string.stahuji_1);
        int chjaka=0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (cislokn==1) {
            chjaka = prefs.getInt("prohledavat_id", 0);
            druhyk = loadArray("textp", this);
            cislok = loadArray("idp", this);
        } else {
            chjaka = prefs.getInt("prohledavat2_id", 0);
            druhyk = loadArray("textp2", this);
            cislok = loadArray("idp2", this);            
        }
        // The stored list must have an entry at the saved index. The saved scope is both shown and
        // sent as dd until the user picks another item.
        prohledavat1.setText(druhyk[chjaka]);
        acislok=cislok[chjaka];
        builder.setTitle(R.string.a_rozsirene_3);
        // A tap stores the label and the code by the same index, so druhyk and cislok must stay
        // equal in length.
        builder.setSingleChoiceItems(druhyk, chjaka, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int item){
                prohledavat1.setText(druhyk[item]);
                acislok=cislok[item];
                prohledavat1.invalidate();
                coprohledat.dismiss();
            }
        });

    }
     
    public void onResume() {
        super.onResume();       
        // Pole_seznam.Kill is a shared flag; when it is set, this screen stops its timer and
        // closes as soon as it resumes.
        if (Pole_seznam.Kill) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            finish();
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            if (cislokn==1) {
                // Sort and cc values are reloaded on every resume, so settings changed on another
                // screen apply to the next search.
                razeni_id = sp.getString("razeni_kod", "");
                cislocc  = sp.getString("cis", "");
            } else {
                razeni_id = sp.getString("razeni2_kod", "");
                cislocc  = sp.getString("cis2", "");   
            }
            
            // Hint_dalsi is saved as true before the hint overlay is shown, so the overlay appears
            // only while the key is still unset. Tapping the overlay hides it.
            boolean presk = sp.getBoolean("Hint_dalsi", false);
            if (!presk) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                Editor editorh = sharedPreferences.edit();
                editorh.putBoolean("Hint_dalsi", true);
                editorh.commit();   
                pomoc = (ImageView) findViewById(R.id.pokr2);
                // For "sk" the Slovak hint image replaces the one in the layout.
                if (Hlavni.lng.equals("sk")) {
                    pomoc.setImageResource(R.drawable.pokrsk);
                }         
                pomoc.setVisibility(View.VISIBLE);
                pomoc.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {                
                        pomoc.setVisibility(View.INVISIBLE);                
                    }
                });                     
            }
            // The bottom panel is scheduled to slide in one second after resume only when it is
            // currently GONE. Setting it GONE again keeps it hidden until ZdolaBtn runs.
            if (sk2_hl_r.getVisibility() == View.GONE) {
                sk2_hl_r.setVisibility(View.GONE); 
                // The timer thread calls TimerMethod, which hands the UI work over to the main
                // thread.
                timer = new Timer();  
                timer.schedule(new TimerTask() {@Override public void run() {TimerMethod();}}, 1000); 
             } 
        }
    }    
   
    public ImageView pomoc;
    public RelativeLayout sk2_hl_r=null;
    public Button vyhledat_roz=null;
    
    private void TimerMethod()
    {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.

        //We call the method that will work with the UI
        //through the runOnUiThread method.
        this.runOnUiThread(ZmenText);
    }     
    
    /**
     * Cancels the timer first so the slide-in runs once per schedule, then animates the panel in.
     */
    private Runnable ZmenText = new Runnable() {
        public void run() {
            if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            }
           ZdolaBtn();           
            
        }
    };
    /**
     * Plays the btnzdola animation and makes the panel visible.
     */
    private void ZdolaBtn() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.btnzdola);
        sk2_hl_r.startAnimation(anim);        
        sk2_hl_r.setVisibility(View.VISIBLE);
    }
    
    /**
     * Reverse of ZdolaBtn: plays the btndolu animation and hides the panel.
     */
    private void DoluBtn() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.btndolu);
        sk2_hl_r.startAnimation(anim);        
        sk2_hl_r.setVisibility(View.GONE);
    }
     
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {        
        if (keyCode == KeyEvent.KEYCODE_BACK)  {
            Intent MyIntent = new Intent(getBaseContext(), Hlavni.class); 
            // NEW_TASK together with CLEAR_TASK starts Hlavni as the only activity of a fresh
            // task, carrying cislokn so the same settings set stays active.
            MyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            MyIntent.putExtra("cislokn", cislokn);
            startActivityForResult(MyIntent, 0);
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            finish();
        }        
        // The back event still reaches the default handler after finish() has been requested.
        return super.onKeyDown(keyCode, event);
    } 
    
    
        
    @Override
    public boolean dispatchTouchEvent(MotionEvent me){
            //Call onTouchEvent of SimpleGestureFilter class
            this.detector.onTouchEvent(me);
            // The detector sees every touch first, and the event is then dispatched as usual, so
            // gesture detection never consumes it.
            return super.dispatchTouchEvent(me);
    }
    
    @Override
    public void onSwipe(int direction) {
        switch (direction) {
        default:
            return;
        }
    }

    @Override
    public void onDoubleTap() {    
        }
    
    /**
     * Downloads the text at Rss, joins its lines with no separator and turns each <BR> into an @
     * record break. Each record is code|label; for example, 5|Books<BR>7|Maps gives labels Books
     * and Maps with codes 5 and 7 and selects code 5.
     */
    public void cti(String Rss,ArrayList<Druhy> list) {
        ZmerDataStart();
        String s=new String();
        InputStream is = null;
        try {
                URL u = new URL(Rss);
                u.openConnection();
                BufferedReader dis =
                    new BufferedReader(new InputStreamReader(is = u.openStream()));
                String kus;
                while ((kus = dis.readLine()) != null) {
                s=s.concat(kus);
                }
        } catch (Exception e) {
                e.printStackTrace();
        } finally {
                // The close sits in its own catch because is is still null when opening the URL
                // failed.
                try { is.close(); } catch (Exception squish) {}
        }
        ZmerDataKonec();
        s   = s.replace("<BR>","@");
        s   = s.replace("\n","");
        s   = s.replace("\r","");
       StringTokenizer st = new StringTokenizer(s,"@");
       // An empty reply, or one containing "stala chyba", becomes a single error label with an
       // empty code, so the picker still has one entry.
       if (s.contains("stala chyba") || s.length()==0) {
 
               druhyk = new String[1];
               cislok = new String[1];
               druhyk[0] = ctx.getResources().getString(R.string.chyba_5);
               cislok[0] = "";
               acislok = "";  
           
       } else {    
       // Both arrays are sized from countTokens before any token is read, so they match the number
       // of records.
       druhyk = new String[st.countTokens()];
        cislok = new String[st.countTokens()];
       int citacd=0;
       while(st.hasMoreTokens()) {
               StringTokenizer st2=new StringTokenizer(st.nextToken(),"|");
           Druhy currentitem = new Druhy();
           // A record with fewer than two bar-separated fields makes nextToken throw
           // NoSuchElementException.
           currentitem.cislo = st2.nextToken().trim();
           currentitem.text = st2.nextToken().trim();
               druhyk[citacd] = currentitem.text;
               cislok[citacd] = currentitem.cislo;
               citacd = citacd +1;
           list.add(currentitem);
       }
       acislok = cislok[0];
       }
    }
    
    /**
     * Returns to Hlavni in a fresh task with cislokn, plays the zleva/doprava transition, stops
     * the timer and closes this screen.
     */
    private View.OnClickListener NaHlavni = new View.OnClickListener() {
            public void onClick(View v) {
                Intent MyIntent = new Intent(getBaseContext(), Hlavni.class); 
                MyIntent.putExtra("cislokn", cislokn);
                MyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(MyIntent, 0);
                setResult(RESULT_OK, MyIntent);
                overridePendingTransition(R.anim.zleva, R.anim.doprava);
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                finish();
            }
        };  
    
        /**
         * Fetches the scope list for aknihovna with typ=2 into itemlist, druhyk and cislok behind
         * the wait dialog. It then rebuilds the picker with the first entry selected.
         */
        private class CistKnihovnu extends AsyncTask<Void, Void, Void> {
             
            @Override
            protected Void doInBackground(Void... params) {
                        cti("http://www.katalog.example/smartkatalog/nacti_k2b.php?url="+aknihovna+"&typ=2", itemlist); 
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
                prohledavat1.setText(druhyk[0]);
                builder.setTitle(R.string.a_rozsirene_3);
                builder.setSingleChoiceItems(druhyk, 0, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int item){
                        prohledavat1.setText(druhyk[item]);
                        acislok=cislok[item];
                        prohledavat1.invalidate();
                        coprohledat.dismiss();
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
     * Reads an array stored as name_size plus name_0, name_1 and so on; for example, textp_size 3
     * reads textp_0 to textp_2. A missing size gives an empty array, and a missing element reads
     * as null. It uses the SMARTkatalog2 file, not the default preferences.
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
        
        private View.OnClickListener Btnocl = new View.OnClickListener() {
            public void onClick(View v) {
                // The timer is stopped so the panel does not slide in after a search has started.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                // At least one field must be non-empty, and every non-empty field needs at least
                // three characters. For example, author "Ma" fails with chyba_6 even when the
                // title is long, and all fields empty gives chyba_7.
                if (autor1.getText().toString().length()+tema1.getText().toString().length()+nazev1.getText().toString().length()+signatura1.getText().toString().length()+libovolne1.getText().toString().length() != 0) {
                if ( (autor1.getText().toString().length()<3 && autor1.getText().toString().length()>0) || (tema1.getText().toString().length()<3 && tema1.getText().toString().length()>0) || (nazev1.getText().toString().length()<3 && nazev1.getText().toString().length()>0) || (signatura1.getText().toString().length()<3 && signatura1.getText().toString().length()>0) || (libovolne1.getText().toString().length()<3 && libovolne1.getText().toString().length()>0)) {
                    String ozn =   ctx.getResources().getString(R.string.chyba_6);
                    Oznamd(ozn,false);                
                } else {
                    // A fresh list is created before the task fills it, so results from a previous
                    // search are dropped.
                    Pole_seznam.itemlistk = null;
                    Pole_seznam.itemlistk = new ArrayList<Knihy>();
                    new CistSeznam().execute(); 
                }
                } else {
                    String ozn =   ctx.getResources().getString(R.string.chyba_7);
                    Oznamd(ozn,false);
                }      
            }
        };  
        private class CistSeznam extends AsyncTask<Void, Void, Void> {
            
            @Override
            protected Void doInBackground(Void... params) {
            // Builds the query with typ=6 and po=1000. Text fields are URL-encoded, and spaces in
            // the signature become commas before encoding, so "A 12" is sent as "A,12".
            String volani="http://www.katalog.example/smartkatalog/nacti_k2b.php?url="+aknihovna+"&typ=6&au="+URLEncoder.encode(autor1.getText().toString())+"&na="+URLEncoder.encode(nazev1.getText().toString())+"&te="+URLEncoder.encode(tema1.getText().toString())+"&po=1000&dd="+acislok+"&sg="+URLEncoder.encode(signatura1.getText().toString().replace(" ", ","))+"&li="+URLEncoder.encode(libovolne1.getText().toString())+"&cc="+cislocc+"&or="+razeni_id;
            
            // URLEncoder turns spaces into "+", so only the fields added without encoding, such as
            // cc and or, can still contain spaces here. Those spaces become commas, as sg's do
            // before it is encoded.
            volani = volani.replace(" ", ",");
            ctiseznam(volani, Pole_seznam.itemlistk);
                    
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
                // On "OK" the Seznam screen opens with odkud "R" and the search context, while
                // this screen stays underneath. Otherwise the error text is shown in a dialog.
                if (chyba.contains("OK")) {
                    Intent MyIntent = new Intent(getBaseContext(), Seznam.class);
                    MyIntent.putExtra("aknihovna", aknihovna);
                    MyIntent.putExtra("odkud","R");
                    MyIntent.putExtra("cislokn", cislokn);
                    startActivityForResult(MyIntent, 0);
                    setResult(RESULT_OK, MyIntent);                    
                    cekejd.hide();
                } else {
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
        
    /**
     * Downloads the search results and adds one Knihy per @-separated record, with eight
     * bar-separated fields in this order: typkn, autor, nazev, castp, rokvy, pocet, cislo, cetl.
     */
    public void ctiseznam(String Rss,ArrayList<Knihy> list) {
        ZmerDataStart();
        String s=new String();
        InputStream is = null;
        try {
                URL u = new URL(Rss);
                u.openConnection();
                BufferedReader dis =
                    new BufferedReader(new InputStreamReader(is = u.openStream()));
                String kus;
                while ((kus = dis.readLine()) != null) {
                s=s.concat(kus);
                }

        } catch (Exception e) {
                e.printStackTrace();
        } finally {
                try { is.close(); } catch (Exception squish) {}
        }
        ZmerDataKonec();
        s   = s.replace("<BR>","@");
        s   = s.replace("\n","");
        s   = s.replace("\r","");
        // StringTokenizer skips empty tokens, so an empty field between two bars would shift every
        // later field. A space keeps the position, and trim() turns it back into "". Two passes
        // cover runs of empty fields; the space added to each record covers an empty last field.
        s   = s.replace("||","| |").replace("||","| |");
       StringTokenizer st = new StringTokenizer(s,"@");
       // chyba starts as "OK" and is overwritten by a failed check. A reply shorter than 10
       // characters is checked second, so chyba_9 wins when both checks apply. Records are parsed
       // only if chyba is still "OK".
       chyba = "OK";
       if (s.contains("SERVER MIMO")) {chyba=ctx.getResources().getString(R.string.chyba_8);}    
       if (s.isEmpty() || s.length()<10) {chyba=ctx.getResources().getString(R.string.chyba_9);}
       if (chyba.contains("OK")) {
       knihyk = new String[st.countTokens()];
       while(st.hasMoreTokens()) {
               StringTokenizer st2=new StringTokenizer(st.nextToken() + " ","|");
          Knihy currentitem = new Knihy();
          currentitem.typkn = st2.nextToken().trim();
          currentitem.autor = st2.nextToken().trim();
          currentitem.nazev = st2.nextToken().trim();
          currentitem.castp = st2.nextToken().trim();
          currentitem.rokvy = st2.nextToken().trim();
          currentitem.pocet = st2.nextToken().trim();
          currentitem.cislo = st2.nextToken().trim();
          currentitem.cetl = st2.nextToken().trim();         
          list.add(currentitem);
       }
       }
    }

    /**
     * Shows a custom message dialog whose button closes it. When konec is true, the button also
     * stops the timer and finishes this screen.
     */
    public void Oznamd(String text,boolean konec) {
        dialogo = new Dialog(Rozsirene.this);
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
                if (konec) {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                    }
                    Rozsirene.this.finish();
                }
            }
        });
        dialogo.setCancelable(true);
        dialogo.show();
}   
    /**
     * Non-cancelable alert whose OK button, when konec is true, kills the whole app process rather
     * than only this screen.
     */
    public void Oznam(String chyba,final boolean konec){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(chyba).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick (DialogInterface dialog, int id) {
                if (konec) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } 
            }
        });
        AlertDialog alert = builder.create();        
        alert.show(); 

            
    }    

    /**
     * Changes and returns the given paint. It first finds the largest size, in steps of 10, at
     * which the text fits widthPixels, then caps that size by a density-based maximum and by
     * heightPixels.
     */
    public static Paint adjustTextSize(String text, Paint paint ,float asize, int numCharacters, int widthPixels, int heightPixels,boolean kont) {
		float maxv = 0;
       // Starts 500 above the current size and steps down by 10, e.g. 40 becomes 540, then 530,
       // 520 and so on until the measured width is at most widthPixels. Because width starts at
       // 1000, a width of 1000 or more skips the loop and keeps the paint's current size.
       float newSize = asize + 500;
       float width = 1000;
       while(width > widthPixels) { 
                newSize = newSize -10; // reduce the font size
                paint.setTextSize(newSize); // set the new size
                width = paint.measureText(text);
         }
        // maxv starts as the fitted size, so for a density not listed below the cap has no effect.
        // At DENSITY_HIGH, for example, any fitted size above 50 becomes 50.
        maxv=paint.getTextSize();
        switch(Pole_seznam.bodu) {
            case DisplayMetrics.DENSITY_LOW: maxv = 30;
            break;
            case DisplayMetrics.DENSITY_MEDIUM: maxv = 40;
            break;
            case DisplayMetrics.DENSITY_HIGH: maxv = 50;
            break;
            case DisplayMetrics.DENSITY_XHIGH: maxv = 60;
            break;
            case DisplayMetrics.DENSITY_XXHIGH: maxv = 70;
            break;
        }
        if (paint.getTextSize()>maxv) {paint.setTextSize(maxv);}
        // If the density cap is taller than the height, the size becomes height minus 10 whatever
        // width fitted; for example, heightPixels 45 at DENSITY_HIGH gives 35.
        if(maxv>heightPixels)  {                
                paint.setTextSize(heightPixels-10);
                newSize = heightPixels-10;
        }
        // Multiplying both sides by density gives the same result as comparing the size with
        // heightPixels directly. For example, at density 2 with height 40 and size 45, 90 > 80, so
        // the size becomes 40.
        float scale = ctx.getResources().getDisplayMetrics().density;
        float kontr = heightPixels*scale;
        float actua = paint.getTextSize();
        actua = actua*scale;
        if(kont && actua>kontr)  {                
                paint.setTextSize(kontr/scale);
        }       
        return paint;
        
    }  

}
