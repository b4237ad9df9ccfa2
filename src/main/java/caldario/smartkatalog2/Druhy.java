/*
 * Plain holder of two public string fields, with no behavior.
 */
package caldario.smartkatalog2;

public class Druhy {
	public String cislo, text;

}
