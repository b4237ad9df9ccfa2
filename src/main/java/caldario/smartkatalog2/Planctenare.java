/*
 * Holds one plan entry's number, title, date, author and department.
 */
package caldario.smartkatalog2;

public class Planctenare {
public String cislo;
public String nazev;
public String datum;
public String autor; 
public String oddeleni;

}
