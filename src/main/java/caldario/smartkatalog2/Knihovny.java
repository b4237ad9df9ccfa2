/*
 * Plain holder of eight string fields, all null until assigned.
 */
package caldario.smartkatalog2;

public class Knihovny {

	public String misto, knihovna, ulice, psc, lon, lat, url, id;
	
}
