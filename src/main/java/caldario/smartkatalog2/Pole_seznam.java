/*
 * Static fields shared app-wide; the splash screen overwrites bodu and Orientace at start, and the
 * title-fitting code reads bodu to cap text sizes.
 */
package caldario.smartkatalog2;

import android.util.DisplayMetrics;

import java.util.ArrayList;

public class Pole_seznam {
 	public static ArrayList<Knihy> itemlistk = new ArrayList<Knihy>();
 	public static ArrayList<Polozky> itemlistd = new ArrayList<Polozky>();
 	/**
 	 * "V" means portrait and an empty string means landscape.
 	 */
 	public static String Orientace = "V";
 	/**
 	 * Medium density until the splash screen stores the real densityDpi.
 	 */
 	public static int bodu = DisplayMetrics.DENSITY_MEDIUM;
 	public static String aknihovna = "";
 	public static Boolean isbn = false;
 	public static Boolean Kill = false;
 	public static String AppName = "";
 	public static String country = "";
 }
