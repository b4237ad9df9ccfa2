package caldario.smartkatalog2;

/**
 * Holds a title and content pair; typ starts as "T".
 */
public class Obalky_suma {

    public String titul = "";
    public String obsah = "";
    public String typ = "T"; //rozlis title a content

}
