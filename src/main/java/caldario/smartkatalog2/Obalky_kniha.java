/*
 * Holds one book's cover, rating and annotation data; the defaults of empty strings, zero and
 * false remain when parsing fills nothing.
 */
package caldario.smartkatalog2;

public class Obalky_kniha {

    public String isbn = "";
    public int rating_sum = 0;
    public int rating_count = 0;
    public String cover_medium_url = "";
    public Boolean reviews = false;
    public int reviews_count = 0;
    public String annotation_source = "";
    public String annotation_html = "";
    public String backlink_url = "";
    public String book_id = "";

}
