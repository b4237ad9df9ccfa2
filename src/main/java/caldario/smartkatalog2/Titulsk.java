package caldario.smartkatalog2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class Titulsk extends Activity {

	public TextView vkvk;
	public Timer timer = null;
	public static Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Must be set before the posted runnable runs, because adjustTextSize picks its size cap
		// from it.
		Pole_seznam.bodu = displayMetrics.densityDpi;

		if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			Pole_seznam.Orientace = "";
		} else {
			Pole_seznam.Orientace = "V";
		}
		// Only devices whose natural orientation is portrait get locked to portrait.
		if (Pole_seznam.Orientace.equals("V"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		
		setContentView(R.layout.activity_titul);
		// adjustTextSize reads resources through ctx, so this must happen before the post below.
		ctx = getBaseContext();
		vkvk = (TextView) findViewById(R.id.vkvk);
		Typeface ttf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Thin.ttf");
		vkvk.setTypeface(ttf);
		
        // Fit the title text once the view has been laid out
        vkvk.post(new Runnable() {
          public void run() {
				Paint paint;
				String tst = "Vaše knihovna";
				// Runs after layout so getWidth is nonzero; the text may use only half the view
				// width.
				paint = adjustTextSize(tst, vkvk.getPaint(), vkvk.getTextSize(),tst.length(),vkvk.getWidth() - (vkvk.getWidth()/2),vkvk.getHeight(),true);
				float ts = paint.getTextSize();
				vkvk.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
          }
        });

		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}
		}, 3000);

	}

	@Override
	protected void onDestroy() {
		// A splash screen left before its three seconds opens no main screen.
		if (timer != null) timer.cancel();
		super.onDestroy();
	}

	private void TimerMethod() {
		// The timer fires on a background thread, so starting the next activity is moved to the UI
		// thread.
		this.runOnUiThread(Pokracovat);
	}

	private Runnable Pokracovat = new Runnable() {
		public void run() {
			timer.cancel();
			timer = null;
			
			Intent MyIntent = new Intent(getBaseContext(), Hlavni.class);
			MyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivityForResult(MyIntent, 0);
			setResult(Activity.RESULT_OK,MyIntent);
			overridePendingTransition(R.anim.zleva, R.anim.doprava);
			finish();
		}
	};

	// Shrinks the text size to fit the width, then caps it by screen density and by the height
	public static Paint adjustTextSize(String text, Paint paint,float asize, int numCharacters, int widthPixels,int heightPixels, boolean kont) { 
		asize += 500;
		// Starts 500 px above the given size and steps down 10 px until the text fits. For
		// example, 40 starts at 540, then tries 530, 520 and so on. If widthPixels is 1000 or
		// more, no step runs and the size is not changed.
		for (float width = 1000; width > widthPixels; width = paint.measureText(text)) {
			asize -= 10;
			paint.setTextSize(asize);
		}
		float maxv = paint.getTextSize();
		// Other densities keep the fitted size as the cap.
		switch (Pole_seznam.bodu) {
        case DisplayMetrics.DENSITY_LOW:
        	maxv = 30;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
        	maxv = 40; 
            break;
        case DisplayMetrics.DENSITY_HIGH:
        	maxv = 50; 
            break;
        case DisplayMetrics.DENSITY_XHIGH:
        	maxv = 60; 
            break;
        case DisplayMetrics.DENSITY_XXHIGH:
        	maxv = 70; 
            break;
		}
		
 		if (paint.getTextSize() > maxv) {
			paint.setTextSize(maxv);
		}

		if (maxv > heightPixels) {
			paint.setTextSize(heightPixels - 10);
			maxv = heightPixels - 10;
		}
		
 		float scale = ctx.getResources().getDisplayMetrics().density;
 		float kontr = heightPixels*scale;
 		float actua = paint.getTextSize();
 		actua = actua*scale;
 			// Both sides are scaled by the same density, so this caps the size at heightPixels.
 			if (kont && actua > kontr) { 
				paint.setTextSize(kontr/scale);
			}
 		
		return paint;
	}

	public int getDeviceDefaultOrientation() {

	    WindowManager windowManager =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);

	    Configuration config = getResources().getConfiguration();

	    int rotation = windowManager.getDefaultDisplay().getRotation();

	    // The natural orientation is landscape when the config is landscape at 0/180 rotation, or
	    // portrait at 90/270.
	    return ( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
	            config.orientation == Configuration.ORIENTATION_LANDSCAPE)
	            || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
	            config.orientation == Configuration.ORIENTATION_PORTRAIT))
	            ? Configuration.ORIENTATION_LANDSCAPE :  Configuration.ORIENTATION_PORTRAIT;
	}
}
