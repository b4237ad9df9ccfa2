/*
 * Shows a record's detail screen as a tab host with three tabs, "Detail", "Exempláře" and
 * "Obálka", and each tab's content is an intent that starts Detailk. The tabs are not added in
 * onCreate. They are added in a Runnable posted to the tab host, so the host's height is read
 * later from the message queue and can size the tab icon they share.
 */
package caldario.smartkatalog2;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

public class Detail extends TabActivity{
	public TabHost.TabSpec spec;
	public TabHost tabHost;
	public Intent intent1, intent2, intent3;

	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		getResources(); 
        
		// ziskej handle na taby
        tabHost = getTabHost();  
        
        //sestaveni tri tabu
        intent1 = new Intent().setClass(this, Detailk.class);
        intent2 = new Intent().setClass(this, Detailk.class);
        intent3 = new Intent().setClass(this, Detailk.class);
        
  	    getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				getTabHost().getCurrentTab();
			}
		});
        // ziskej vysku tabu
        tabHost.post(new Runnable() {             
            public void run() {
            	// The icon edge in pixels is the host height minus 20, so a 100 px host gives an
            	// 80 px icon.
            	final int vyska = tabHost.getHeight() - 20;
                Drawable obal = getResources().getDrawable(R.drawable.detail);  
        		Bitmap bitmapOrig = ((BitmapDrawable)obal).getBitmap();
        		// The bitmap is first scaled to a fixed 200 by 200 pixels, and setBounds below
        		// then sets the drawn size to vyska by vyska.
        		Bitmap resizedbitmap=Bitmap.createScaledBitmap(bitmapOrig, 200, 200, true);
        		Drawable d = new BitmapDrawable(getResources(), resizedbitmap);
        		d.setBounds(0,0, vyska, vyska);
            	// vytvor tri tabs se stejnou ikonou, kazdou se svou znackou
                spec = tabHost.newTabSpec("detail").setIndicator("Detail", d)
                        .setContent(intent1);
                tabHost.addTab(spec);
                spec = tabHost.newTabSpec("exemplare").setIndicator("Exempláře", d)
                        .setContent(intent2);
                tabHost.addTab(spec);
                spec = tabHost.newTabSpec("obalka").setIndicator("Obálka", d)
                        .setContent(intent3);
                tabHost.addTab(spec);
            }
        });			

	}

}
