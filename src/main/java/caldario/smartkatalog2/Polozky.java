package caldario.smartkatalog2;

/**
 * Plain holder with public fields. odkaz starts empty, a row without a link (the error row sets
 * no link); the other fields stay null until assigned.
 */
public class Polozky {
	public String text;	
	public String nadpis;
	public String odkaz = "";
	public String obsahr;
}
