/*
 * Stand-in for the catalogue gateway `…/smartkatalog/nacti_k2b.php?…&typ=N` and the library
 * catalogues behind it, which can't be had here. It keeps a small catalogue (stubs/katalog.txt):
 * libraries, search scopes, sort orders, records with copies per branch, readers with loans,
 * reservations and ratings, and answers every typ the app sends by really searching, filtering,
 * sorting and changing that state (for the life of the process). It also serves the cover images.
 *
 * It is reached as an HTTP proxy: the JVM that runs the app sets http(s).proxyHost/proxyPort to it,
 * so it answers every host name the app uses. https (Hodnoceni) comes as CONNECT and is answered
 * with TLS under a self-signed certificate made with the JDK's keytool; the client trusts it
 * through javax.net.ssl.trustStore.
 *
 * Run alone:  java stubs/Katalog.java [port [data file [folder for the certificate]]]
 * It prints "KATALOG <port> <trust store>" once it listens.
 */

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class Katalog {

	static final String[] HOSTS = { "www.library.example", "www.knihovna.example", "www.katalog.example",
			"katalog.example", "catalog.example", "www.catalog.example", "www.library-server.example",
			"www.smartkatalog.example" };

	// Words the app matches in replies (its strings test_1 … test_7 hold the same text).
	static final String SERVER_MIMO = "SERVER MIMO";
	static final String NESOUHLASI = "ÚDAJE NESOUHLASÍ";
	static final String NELZE_REZERVOVAT = "NELZE REZERVOVAT";
	static final String REZERVACE_PROVEDENA = "REZERVACE PROVEDENA";
	static final String PRODLOUZENO = "prodlouzeno";
	static final String NELZE_PRODLOUZIT = "NELZE PRODLOUZIT";
	static final String LIMIT = "limit prodlouzeni";
	static final int MAX_PRODLOUZENI = 2;

	static class Knihovna { String id, misto, nazev, ulice, psc, url, zeme; double lat, lon; }
	static class Zaznam {
		String cislo, typ, autor, nazev, tema, rok, isbn, signatura, anotace; int pridano; boolean obalka;
		List<String[]> exemplare = new ArrayList<>(); // pobocka, celkem, pujceno
	}
	static class Ctenar { String knihovna, karta, pin, jmeno; }
	static class Vypujcka { int id; String knihovna, karta, zaznam, pobocka; int od, doo; Integer vraceno; int prodlouzeni; boolean prodluzitelna; }
	static class Rezervace { int cislo; String knihovna, karta, zaznam, pobocka; int od; boolean pripravena; }

	final List<Knihovna> knihovny = new ArrayList<>();
	final List<String[]> prohledavat = new ArrayList<>(), razeni = new ArrayList<>(), recenze = new ArrayList<>();
	final Map<String, String[]> pobocky = new LinkedHashMap<>();
	final Map<String, Zaznam> zaznamy = new LinkedHashMap<>();
	final List<Ctenar> ctenari = new ArrayList<>();
	final List<Vypujcka> vypujcky = new ArrayList<>();
	final List<Rezervace> rezervace = new ArrayList<>();
	final Map<String, String[]> hodnoceni = new LinkedHashMap<>(); // knihovna|karta|zaznam -> hodnoceni, komentar
	int dalsiRezervace = 5001;
	SSLContext tls;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File data = new File(args.length > 1 ? args[1] : "stubs/katalog.txt");
		File slozka = args.length > 2 ? new File(args[2]) : Files.createTempDirectory("katalog").toFile();
		Katalog k = new Katalog();
		k.nacti(data);
		File trust = k.certifikat(slozka);
		ServerSocket server = new ServerSocket(port);
		System.out.println("KATALOG " + server.getLocalPort() + " " + trust.getAbsolutePath());
		System.out.flush();
		while (true) {
			Socket s = server.accept();
			new Thread(() -> k.obsluz(s)).start();
		}
	}

	// ---------------------------------------------------------------- data

	void nacti(File f) throws IOException {
		String sekce = "";
		for (String radek : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (radek.isBlank() || radek.startsWith("#")) continue;
			if (radek.startsWith("[")) { sekce = radek.substring(1, radek.length() - 1); continue; }
			String[] p = radek.split("\\|", -1);
			for (int i = 0; i < p.length; i++) p[i] = p[i].trim();
			switch (sekce) {
			case "knihovny": {
				Knihovna k = new Knihovna();
				k.id = p[0]; k.misto = p[1]; k.nazev = p[2]; k.ulice = p[3]; k.psc = p[4]; k.url = p[5];
				k.lat = Double.parseDouble(p[6]); k.lon = Double.parseDouble(p[7]); k.zeme = p[8];
				knihovny.add(k);
				break;
			}
			case "prohledavat": prohledavat.add(p); break;
			case "razeni": razeni.add(p); break;
			case "pobocky": pobocky.put(p[0], p); break;
			case "zaznamy": {
				Zaznam z = new Zaznam();
				z.cislo = p[0]; z.typ = p[1]; z.autor = p[2]; z.nazev = p[3]; z.tema = p[4]; z.rok = p[5]; z.isbn = p[6];
				z.signatura = p[7]; z.pridano = Integer.parseInt(p[8]); z.obalka = p[9].equals("A"); z.anotace = p[11];
				for (String e : p[10].split(",")) z.exemplare.add(e.split(":"));
				zaznamy.put(z.cislo, z);
				break;
			}
			case "ctenari": {
				Ctenar c = new Ctenar();
				c.knihovna = p[0]; c.karta = p[1]; c.pin = p[2]; c.jmeno = p[3];
				ctenari.add(c);
				break;
			}
			case "vypujcky": {
				Vypujcka v = new Vypujcka();
				v.id = vypujcky.size() + 1; v.knihovna = p[0]; v.karta = p[1]; v.zaznam = p[2];
				v.od = Integer.parseInt(p[3]); v.doo = Integer.parseInt(p[4]);
				v.vraceno = p[5].isEmpty() ? null : Integer.valueOf(p[5]);
				v.prodlouzeni = Integer.parseInt(p[6]); v.prodluzitelna = p[7].equals("A"); v.pobocka = p[8];
				vypujcky.add(v);
				break;
			}
			case "rezervace": {
				Rezervace r = new Rezervace();
				r.cislo = dalsiRezervace++; r.knihovna = p[0]; r.karta = p[1]; r.zaznam = p[2];
				r.od = Integer.parseInt(p[3]); r.pobocka = p[4]; r.pripravena = p[5].equals("A");
				rezervace.add(r);
				break;
			}
			case "recenze": recenze.add(p); break;
			case "hodnoceni": hodnoceni.put(p[0] + "|" + p[1] + "|" + p[2], new String[] { p[3], p[4] }); break;
			}
		}
	}

	/** A key pair for every host the app names, and a trust store with its certificate, made with keytool. */
	File certifikat(File slozka) throws Exception {
		slozka.mkdirs();
		File klic = new File(slozka, "katalog.p12"), trust = new File(slozka, "katalog-trust.p12"), crt = new File(slozka, "katalog.crt");
		if (!trust.exists()) {
			klic.delete();
			String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
			StringBuilder san = new StringBuilder("SAN=");
			for (String h : HOSTS) san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
			spust(keytool, "-genkeypair", "-alias", "katalog", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-storetype", "PKCS12",
					"-keystore", klic.getPath(), "-storepass", "katalog", "-keypass", "katalog");
			spust(keytool, "-exportcert", "-alias", "katalog", "-keystore", klic.getPath(), "-storepass", "katalog", "-file", crt.getPath());
			spust(keytool, "-importcert", "-noprompt", "-alias", "katalog", "-file", crt.getPath(), "-storetype", "PKCS12",
					"-keystore", trust.getPath(), "-storepass", "katalog");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(klic)) { ks.load(in, "katalog".toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "katalog".toCharArray());
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		return trust;
	}

	static void spust(String... prikaz) throws Exception {
		Process p = new ProcessBuilder(prikaz).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) throw new IOException(String.join(" ", prikaz) + ": " + out);
	}

	// ---------------------------------------------------------------- transport

	void obsluz(Socket s) {
		try (Socket sock = s) {
			InputStream in = sock.getInputStream();
			String radek = radek(in);
			if (radek == null) return;
			hlavicky(in);
			String[] p = radek.split(" ");
			if (p[0].equals("CONNECT")) {
				OutputStream out = sock.getOutputStream();
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(sock, p[1].split(":")[0], sock.getPort(), false);
				ssl.setUseClientMode(false);
				InputStream sin = ssl.getInputStream();
				String r2 = radek(sin);
				hlavicky(sin);
				if (r2 != null) odpovez(ssl.getOutputStream(), "https://" + p[1].split(":")[0] + r2.split(" ")[1]);
				ssl.close();
			} else {
				odpovez(sock.getOutputStream(), p[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static String radek(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
		if (c == -1 && b.size() == 0) return null;
		return b.toString(StandardCharsets.UTF_8);
	}

	static void hlavicky(InputStream in) throws IOException {
		String h;
		while ((h = radek(in)) != null && !h.isEmpty()) { }
	}

	void odpovez(OutputStream out, String url) throws IOException {
		int status = 200;
		String typ = "text/plain; charset=utf-8";
		byte[] telo;
		String cesta = url.replaceFirst("^https?://[^/]*", "");
		if (cesta.startsWith("/smartkatalog/nacti_k2b.php")) {
			String dotaz = cesta.contains("?") ? cesta.substring(cesta.indexOf('?') + 1) : "";
			Map<String, String> q = parametry(dotaz);
			if ("502".equals(q.get("typ")) || q.containsKey("imag")) {
				String imag = dotaz.contains("imag=") ? dotaz.substring(dotaz.indexOf("imag=") + 5) : "";
				telo = obalka(imag);
				typ = "image/png";
			} else {
				String odpoved;
				synchronized (this) { odpoved = vyrid(q); }
				telo = odpoved.getBytes(StandardCharsets.UTF_8);
			}
		} else if (cesta.matches(".*/obalky/\\d+\\.png")) {
			telo = obalka(cesta);
			typ = "image/png";
		} else {
			status = 404;
			telo = "nenalezeno".getBytes(StandardCharsets.UTF_8);
		}
		if (telo == null) { status = 404; telo = new byte[0]; }
		String hl = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + typ
				+ "\r\nContent-Length: " + telo.length + "\r\nConnection: close\r\n\r\n";
		out.write(hl.getBytes(StandardCharsets.ISO_8859_1));
		out.write(telo);
		out.flush();
	}

	/** The query split on "&" and on the first "="; "+" means a space only where the app form-encodes. */
	static Map<String, String> parametry(String dotaz) {
		Map<String, String> q = new HashMap<>();
		for (String cast : dotaz.split("&")) {
			int i = cast.indexOf('=');
			if (i < 0) continue;
			String k = cast.substring(0, i), v = cast.substring(i + 1);
			if (!Arrays.asList("au", "na", "te", "li", "ca", "kom", "cc", "rc").contains(k)) v = v.replace("+", "%2B");
			try { v = URLDecoder.decode(v, "UTF-8"); } catch (Exception e) { }
			q.put(k, v);
		}
		return q;
	}

	// ---------------------------------------------------------------- the gateway

	String vyrid(Map<String, String> q) {
		String t = q.getOrDefault("typ", "");
		Knihovna kn = knihovnaUrl(q.get("url"));
		switch (t) {
		case "1": case "116": case "115": return knihovny(q);
		case "2": return seznam(prohledavat, kn, 2);
		case "4": return seznam(razeni, kn, "sk".equals(q.get("lng")) ? 3 : 2);
		case "3": case "6": case "5": case "12": case "8": return hledej(t, q, kn);
		case "7": return detail(q.getOrDefault("id", ""));
		case "9": return konto(q, kn);
		case "10": return pobockyRezervace(q.getOrDefault("id", ""));
		case "11": return rezervuj(q, kn);
		case "13": return zrus(q, kn);
		case "14": return prodluz(q, kn);
		case "501": return obalkyJson(q.getOrDefault("isbn", ""));
		case "503": case "504": return hodnoceni(t, q);
		default: return "Nastala chyba: neznámý typ";
		}
	}

	Knihovna knihovnaUrl(String url) {
		for (Knihovna k : knihovny) if (k.url.equals(url)) return k;
		return null;
	}

	String knihovny(Map<String, String> q) {
		String filtr = q.getOrDefault("lng", "0");
		String cast = bez(q.getOrDefault("ca", ""));
		List<Knihovna> vyber = new ArrayList<>();
		for (Knihovna k : knihovny) {
			if (filtr.equals("1") && !k.zeme.equals("CZ")) continue;
			if (filtr.equals("2") && !k.zeme.equals("SK")) continue;
			if ("116".equals(q.get("typ")) && !(bez(k.misto).contains(cast) || bez(k.nazev).contains(cast))) continue;
			vyber.add(k);
		}
		StringBuilder sb = new StringBuilder();
		if ("115".equals(q.get("typ"))) {
			double lat = Double.parseDouble(q.getOrDefault("lat", "0")), lon = Double.parseDouble(q.getOrDefault("lon", "0"));
			vyber.sort(Comparator.comparingDouble(k -> Math.pow(k.lat - lat, 2) + Math.pow((k.lon - lon) * Math.cos(Math.toRadians(lat)), 2)));
			sb.append("0<BR>");
		}
		for (Knihovna k : vyber)
			sb.append(radek(k.misto, k.nazev, k.ulice, k.psc, k.url, "" + k.lat, "" + k.lon, k.id)).append("<BR>");
		return sb.toString();
	}

	String seznam(List<String[]> radky, Knihovna kn, int text) {
		StringBuilder sb = new StringBuilder();
		for (String[] r : radky)
			if (r[0].equals("*") || (kn != null && r[0].equals(kn.id))) sb.append(radek(r[1], r[text])).append("<BR>");
		return sb.toString();
	}

	String hledej(String t, Map<String, String> q, Knihovna kn) {
		List<Zaznam> vysledek = new ArrayList<>();
		String rozsah = q.getOrDefault("dd", "");
		for (Zaznam z : zaznamy.values()) {
			boolean ok;
			switch (t) {
			case "5":
				ok = -z.pridano <= cislo(q.get("pd"), 7);
				break;
			case "12": {
				String hledane = q.getOrDefault("is", "").replaceAll("[^0-9Xx]", "");
				ok = !hledane.isEmpty() && z.isbn.replaceAll("[^0-9Xx]", "").equalsIgnoreCase(hledane);
				break;
			}
			case "8": {
				String kl = q.getOrDefault("kl", "");
				ok = "TE".equals(q.get("sl")) ? klic(z.tema).equals(kl) : klic(z.autor).equals(kl);
				break;
			}
			default:
				ok = obsahuje(z.autor, q.get("au")) && obsahuje(z.nazev, q.get("na")) && obsahuje(z.tema, q.get("te"))
						&& obsahuje(z.signatura, q.get("sg"))
						&& obsahuje(z.autor + " " + z.nazev + " " + z.tema + " " + z.anotace, q.get("li"));
			}
			if (!t.equals("8") && !t.equals("12") && !rozsah.isEmpty() && !rozsah.equals("0") && !z.typ.equals(rozsah)) ok = false;
			if (ok) vysledek.add(z);
		}
		String or = q.getOrDefault("or", "");
		if (or.equals("NA")) vysledek.sort(Comparator.comparing(z -> bez(z.nazev)));
		else if (or.equals("RO")) vysledek.sort(Comparator.comparing((Zaznam z) -> z.rok).reversed());
		else vysledek.sort(Comparator.comparing(z -> bez(z.autor)));
		String karta = q.getOrDefault("cc", "");
		StringBuilder sb = new StringBuilder();
		for (Zaznam z : vysledek) {
			boolean cetl = false;
			for (Vypujcka v : vypujcky)
				if (kn != null && v.knihovna.equals(kn.id) && v.karta.equals(karta) && v.zaznam.equals(z.cislo)) cetl = true;
			// empty fields stay empty: the part, a missing author or year, the "has read" flag when no card was sent
			sb.append(String.join("|", z.typ, z.autor, z.nazev, "", z.rok, "" + exemplaru(z, false), z.cislo, karta.isEmpty() ? "" : cetl ? "A" : "N")).append("<BR>");
		}
		return sb.toString();
	}

	/** Copies of a record in all branches: all of them, or only those not on loan. */
	static int exemplaru(Zaznam z, boolean jenVolne) {
		int n = 0;
		for (String[] e : z.exemplare) n += Integer.parseInt(e[1]) - (jenVolne ? Integer.parseInt(e[2]) : 0);
		return n;
	}

	String detail(String id) {
		Zaznam z = zaznamy.get(id);
		if (z == null) return "Chyba|Záznam nenalezen##### | | | #####N##### ##### ";
		StringBuilder b = new StringBuilder();
		if (!z.autor.isEmpty()) b.append("Hlavní autor|<>AU<#>").append(z.autor).append("<#>").append(klic(z.autor)).append("</><BR>");
		b.append("Název|").append(z.nazev).append("<BR>");
		b.append("Téma|<>TE<#>").append(z.tema).append("<#>").append(klic(z.tema)).append("</><BR>");
		b.append("Rok vydání|").append(z.rok).append("<BR>");
		if (!z.isbn.isEmpty()) b.append("ISBN|").append(z.isbn).append("<BR>");
		b.append("Signatura|").append(z.signatura).append("<BR>");
		b.append("Exempláře|celkem ").append(exemplaru(z, false)).append(", volné ").append(exemplaru(z, true)).append("<BR>");
		b.append("Anotace|").append(z.anotace);
		StringBuilder ex = new StringBuilder();
		boolean rez = false;
		for (String[] e : z.exemplare) {
			String[] p = pobocky.get(e[0]);
			int volnych = Integer.parseInt(e[1]) - Integer.parseInt(e[2]);
			ex.append(p[1]).append("|").append(e[1]).append("|").append(e[2]).append("|").append(volnych).append("<BR>");
			rez |= p[2].equals("Y");
		}
		return b + "#####" + ex + "#####" + (rez ? "Y" : "N") + "#####" + (z.obalka ? "obalky/" + z.cislo + ".png" : " ")
				+ "#####" + z.nazev;
	}

	Ctenar ctenar(Knihovna kn, String karta, String pin) {
		for (Ctenar c : ctenari)
			if (kn != null && c.knihovna.equals(kn.id) && c.karta.equals(karta) && (pin == null || c.pin.equals(pin))) return c;
		return null;
	}

	String konto(Map<String, String> q, Knihovna kn) {
		Ctenar c = ctenar(kn, q.getOrDefault("cc", ""), q.getOrDefault("rc", ""));
		if (c == null) return NESOUHLASI;
		if (!q.containsKey("tk")) return "OK " + c.jmeno;
		String tk = q.get("tk");
		int obdobi = cislo(q.get("dd"), 0);
		StringBuilder sb = new StringBuilder();
		int n = 0;
		if (!tk.equals("2"))
			for (Vypujcka v : vypujcky) {
				if (!v.knihovna.equals(c.knihovna) || !v.karta.equals(c.karta)) continue;
				if (v.vraceno != null && -v.vraceno > obdobi) continue;
				Zaznam z = zaznamy.get(v.zaznam);
				boolean lzeProdlouzit = v.vraceno == null && v.prodluzitelna;
				sb.append(radek(v.vraceno == null ? "V" : "H", datum(v.od), datum(v.vraceno == null ? v.doo : v.vraceno),
						v.vraceno == null ? "Vypůjčeno" : "Vráceno", "" + (++n), z.nazev, z.cislo, " ", " ",
						pobocky.get(v.pobocka)[1], lzeProdlouzit ? "" + v.id : "0")).append("<BR>");
			}
		if (!tk.equals("1"))
			for (Rezervace r : rezervace) {
				if (!r.knihovna.equals(c.knihovna) || !r.karta.equals(c.karta)) continue;
				Zaznam z = zaznamy.get(r.zaznam);
				sb.append(radek("R", datum(r.od), "01.01.1900", r.pripravena ? "Připraveno k vyzvednutí" : "Rezervováno",
						"" + (++n), z.nazev, z.cislo, "" + r.cislo, r.pripravena ? "R" : " ", pobocky.get(r.pobocka)[1], "0"))
						.append("<BR>");
			}
		return sb.toString();
	}

	String pobockyRezervace(String id) {
		Zaznam z = zaznamy.get(id);
		if (z == null) return "";
		StringBuilder sb = new StringBuilder();
		for (String[] e : z.exemplare) {
			String[] p = pobocky.get(e[0]);
			sb.append(radek(p[0], p[2], p[1])).append("<BR>");
		}
		return sb.toString();
	}

	String rezervuj(Map<String, String> q, Knihovna kn) {
		Ctenar c = ctenar(kn, q.getOrDefault("cc", ""), q.getOrDefault("rc", ""));
		if (c == null) return NESOUHLASI;
		Zaznam z = zaznamy.get(q.getOrDefault("id", ""));
		String[] p = pobocky.get(q.getOrDefault("od", ""));
		if (z == null || p == null || !p[2].equals("Y")) return NELZE_REZERVOVAT + ": titul nelze na tomto oddělení rezervovat";
		for (String[] e : z.exemplare)
			if (e[0].equals(p[0]) && Integer.parseInt(e[1]) > Integer.parseInt(e[2])) return NELZE_REZERVOVAT + ": na oddělení je volný výtisk";
		for (Rezervace r : rezervace)
			if (r.knihovna.equals(c.knihovna) && r.karta.equals(c.karta) && r.zaznam.equals(z.cislo))
				return NELZE_REZERVOVAT + ": titul již máte rezervován";
		Rezervace r = new Rezervace();
		r.cislo = dalsiRezervace++; r.knihovna = c.knihovna; r.karta = c.karta; r.zaznam = z.cislo; r.pobocka = p[0];
		rezervace.add(r);
		return REZERVACE_PROVEDENA + " " + r.cislo;
	}

	String zrus(Map<String, String> q, Knihovna kn) {
		Ctenar c = ctenar(kn, q.getOrDefault("cc", ""), null);
		String rr = q.getOrDefault("rr", "").replaceAll("[^0-9=]", " ").trim();
		String cislo = rr.contains("=") ? rr.substring(0, rr.indexOf('=')).trim() : rr;
		for (Rezervace r : rezervace)
			if (c != null && r.knihovna.equals(c.knihovna) && r.karta.equals(c.karta) && ("" + r.cislo).equals(cislo)) {
				rezervace.remove(r);
				return "1";
			}
		return "0";
	}

	String prodluz(Map<String, String> q, Knihovna kn) {
		Ctenar c = ctenar(kn, q.getOrDefault("cc", ""), q.getOrDefault("rc", ""));
		if (c == null) return NESOUHLASI;
		List<String> vysledky = new ArrayList<>();
		for (String polozka : q.getOrDefault("seznam", "").split("\\|")) {
			if (!polozka.contains("*")) continue;
			String id = polozka.substring(polozka.indexOf('*') + 1);
			Vypujcka v = null;
			for (Vypujcka x : vypujcky)
				if (("" + x.id).equals(id) && x.knihovna.equals(c.knihovna) && x.karta.equals(c.karta) && x.vraceno == null) v = x;
			if (v == null || !v.prodluzitelna) vysledky.add(NELZE_PRODLOUZIT);
			else if (v.prodlouzeni >= MAX_PRODLOUZENI) vysledky.add(LIMIT);
			else {
				v.prodlouzeni++;
				v.doo += 30;
				vysledky.add(PRODLOUZENO);
			}
		}
		return vysledky.isEmpty() ? NELZE_PRODLOUZIT : String.join(", ", vysledky);
	}

	String obalkyJson(String isbn) {
		String hledane = isbn.replaceAll("[^0-9Xx]", "");
		for (Zaznam z : zaznamy.values()) {
			// the cover service keeps books, recordings and maps, not periodicals
			if (hledane.isEmpty() || z.typ.equals("PE") || !z.isbn.replaceAll("[^0-9Xx]", "").equalsIgnoreCase(hledane)) continue;
			int soucet = 0, pocet = 0;
			StringBuilder rec = new StringBuilder();
			for (String[] r : recenze) {
				if (!r[0].equals(z.cislo)) continue;
				soucet += Integer.parseInt(r[3]);
				pocet++;
				rec.append(rec.length() > 0 ? "," : "").append("{\"html_text\":").append(json(r[4])).append(",\"library_name\":")
						.append(json(r[2])).append(",\"rating\":").append(json(r[3])).append(",\"created\":")
						.append(json(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(den(Integer.parseInt(r[1])).getTime()))).append("}");
			}
			for (Map.Entry<String, String[]> h : hodnoceni.entrySet())
				if (h.getKey().endsWith("|" + z.cislo)) { soucet += Integer.parseInt(h.getValue()[0]) * 10; pocet++; }
			return "[{\"bibinfo\":{\"isbn\":" + json(z.isbn) + "},\"rating_sum\":" + soucet + ",\"rating_count\":" + pocet
					+ ",\"backlink_url\":" + json("http://www.knihovna.example/kniha/" + z.cislo) + ",\"book_id\":" + json(z.cislo)
					+ ",\"cover_medium_url\":" + (z.obalka ? json("http://www.knihovna.example/obalky/" + z.cislo + ".png") : "null")
					+ ",\"annotation\":{\"source\":\"katalog\",\"html\":" + json(z.anotace) + "},\"reviews\":[" + rec + "]}]";
		}
		return "[]";
	}

	String hodnoceni(String t, Map<String, String> q) {
		String idk = q.getOrDefault("idk", ""), karta = q.getOrDefault("cc", ""), kniha = q.getOrDefault("book_id", "");
		Ctenar c = null;
		for (Ctenar x : ctenari)
			if (x.knihovna.equals(idk) && x.karta.equals(karta) && (t.equals("504") || x.pin.equals(q.get("rc")))) c = x;
		if (c == null || !zaznamy.containsKey(kniha)) return "CHYBA PIN";
		String k = idk + "|" + karta + "|" + kniha;
		if (t.equals("504")) {
			String[] h = hodnoceni.get(k);
			return h == null ? "0| " : h[0] + "|" + (h[1].isEmpty() ? " " : h[1]);
		}
		String komentar = q.getOrDefault("kom", "").trim();
		boolean bylo = hodnoceni.containsKey(k);
		// the app sends its stars (0 to 5 in halves); a rating is kept on the 0 to 10 scale that typ 504 returns
		float hvezdy;
		try { hvezdy = Float.parseFloat(q.getOrDefault("hod", "0")); } catch (NumberFormatException e) { hvezdy = 0; }
		hodnoceni.put(k, new String[] { "" + Math.round(hvezdy * 2), komentar });
		return bylo ? "PREPSAL" : "PRIDAL";
	}

	/** A cover: a solid rectangle whose colour comes from the record number. */
	byte[] obalka(String adresa) throws IOException {
		String cislo = adresa.replaceAll(".*/obalky/(\\d+)\\.png.*", "$1");
		Zaznam z = zaznamy.get(cislo);
		if (z == null || !z.obalka) return null;
		BufferedImage img = new BufferedImage(120, 180, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((Integer.parseInt(cislo) % 12) / 12f, 0.6f, 0.8f));
		g.fillRect(0, 0, 120, 180);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	// ---------------------------------------------------------------- helpers

	/** A record: fields joined by "|", an empty one written as a space. */
	static String radek(String... pole) {
		StringBuilder sb = new StringBuilder();
		for (String p : pole) sb.append(sb.length() > 0 ? "|" : "").append(p == null || p.isEmpty() ? " " : p);
		return sb.toString();
	}

	/** Lower case, without accents, with "," (a space as the app sends it) as a space. */
	static String bez(String s) {
		return Normalizer.normalize(s.replace(',', ' '), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
	}

	/** Every word that was asked for stands in the text. */
	static boolean obsahuje(String text, String dotaz) {
		if (dotaz == null || bez(dotaz).isEmpty()) return true;
		for (String slovo : bez(dotaz).split("\\s+")) if (!bez(text).contains(slovo)) return false;
		return true;
	}

	/** A key without spaces for the links in a record (author, subject). */
	static String klic(String s) {
		return bez(s).replaceAll("[^a-z0-9]+", "_");
	}

	static int cislo(String s, int jinak) {
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return jinak; }
	}

	static Calendar den(int posun) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, posun);
		return c;
	}

	static String datum(int posun) {
		return new SimpleDateFormat("dd.MM.yyyy").format(den(posun).getTime());
	}

	static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
