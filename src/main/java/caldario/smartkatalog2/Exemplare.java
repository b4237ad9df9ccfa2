/*
 * Plain holder of four public string fields, without logic or validation.
 */
package caldario.smartkatalog2;

public class Exemplare {
	
	public String pobocka, celkem, volne, pujcene;

}
