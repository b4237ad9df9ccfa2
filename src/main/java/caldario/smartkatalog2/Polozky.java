package caldario.smartkatalog2;

/**
 * Plain holder with public fields; every field stays null until assigned.
 */
public class Polozky {
	public String text;	
	public String nadpis;
	public String odkaz;
	public String obsahr;
}
