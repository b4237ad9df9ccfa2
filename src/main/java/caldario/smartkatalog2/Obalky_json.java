/*
 * Fetches a book's cover, rating and review data as JSON over HTTP in a background task and parses
 * it into two static holders: one book record and a list of reviews. The task builds a request
 * from an ISBN and calls ctiobalky, which reads the whole response into a string and passes it to
 * CistZObalkyKnih. Each fetch first replaces both holders with fresh empty ones, so a failed
 * download or bad JSON leaves default values rather than the previous book's data. The holders are
 * written on the background thread and are complete only once doInBackground has returned.
 */
package caldario.smartkatalog2;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Obalky_json {

    /**
     * A new instance is assigned at the start of each fetch and each parse, then its fields are
     * filled in place.
     */
    public static Obalky_kniha obalky_kniha = new Obalky_kniha();
    public static ArrayList<Obalky_hodnoceni> obalky_hodnoceni = new ArrayList<>();


    /**
     * Keys are read in order, and a missing key throws JSONException, which skips the rest; for
     * example, if "annotation_html" is absent, isbn through annotation_source are set but the
     * reviews stay empty.
     */
    public static void CistZObalkyKnih(String resultjson) {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(resultjson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reset comes before the null check, so invalid JSON still yields empty holders.
        obalky_kniha = new Obalky_kniha();
        obalky_hodnoceni = new ArrayList<>();

        // neplatny JSON - ponechat prazdne hodnoty
        if (jObject == null) {
            return;
        }

        try {
            obalky_kniha.isbn = jObject.getString("isbn");
            obalky_kniha.rating_sum = jObject.getInt("rating_sum");
            obalky_kniha.rating_count = jObject.getInt("rating_count");
            obalky_kniha.cover_medium_url = jObject.getString("cover_medium_url");
            obalky_kniha.annotation_source = jObject.getString("annotation_source");
            obalky_kniha.annotation_html = jObject.getString("annotation_html");

            //cti hodnoceni
            JSONArray reviews = jObject.getJSONArray("reviews");
            // The flag and count change only when the array has entries; an empty array leaves
            // false and 0.
            if (reviews.length() > 0) {
                obalky_kniha.reviews = true;

                for (int i = 0; i < reviews.length(); i++) {
                    JSONObject hodn = reviews.getJSONObject(i);
                    Obalky_hodnoceni oh = new Obalky_hodnoceni();
                    // Each review takes the ISBN of the book it belongs to.
                    oh.isbn = obalky_kniha.isbn;
                    oh.html_text = hodn.getString("html_text");
                    oh.library_name = hodn.getString("library_name");
                    oh.rating = hodn.getString("rating");

                    // The pattern has no time zone, so the timestamp is read in the device's
                    // default zone; if the text does not match, created stays null but the review
                    // is still added.
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Date date = null;
                    try {
                        date = format.parse(hodn.getString("created"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    oh.created = date;

                    obalky_hodnoceni.add(oh);
                }

                // The count equals the list size because the list was emptied before parsing.
                obalky_kniha.reviews_count = obalky_hodnoceni.size();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Lines are joined without separators, so line breaks in the response are dropped; an I/O
     * error leaves s holding whatever was read so far, possibly nothing.
     */
    public static void ctiobalky(String Rss) {
        String s = "";
        InputStream is = null;

        try {
            URL u = new URL(Rss);
            u.openConnection();

            BufferedReader dis = new BufferedReader(new InputStreamReader(is = u.openStream()));

            String kus;
            while ((kus = dis.readLine()) != null) {
                s = s.concat(kus);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }

        obalky_kniha = new Obalky_kniha();
        obalky_hodnoceni = new ArrayList<>();

        // A literal "chyba" response is not parsed, so the holders stay empty; an empty string is
        // parsed, fails, and also leaves them empty.
        if (s.equals("chyba") == false) {
            CistZObalkyKnih(s);
        }
    }


    public static class CistObalky extends AsyncTask<String, Void, Void> { // <typ ve vstupu, , typ v metode, typ ve vystupu>

        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the ISBN, appended to the query as is.
            String volani = "http://www.library.example/smartkatalog/nacti_k2b.php?typ=501&isbn=" + params[0];
            ctiobalky(volani);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // The ISBN is still empty here when nothing was parsed.
            if (obalky_kniha.isbn.equals("") == false) {
            } else {
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

}
