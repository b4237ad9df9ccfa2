package caldario.smartkatalog2;

public final class R {
    public static final class anim {
        public static final int btndolu = 0x7f040000;
        public static final int btnzdola = 0x7f040001;
        public static final int btnzprava = 0x7f040002;
        public static final int doleva = 0x7f040003;
        public static final int doprava = 0x7f040004;
        public static final int dopravahlavni = 0x7f040005;
        public static final int zleva = 0x7f040006;
        public static final int zlevahlavni = 0x7f040007;
        public static final int zprava = 0x7f040008;
    }
    public static final class attr {
        public static final int buttonBarButtonStyle = 0x7f010001;
        public static final int buttonBarStyle = 0x7f010000;
    }
    public static final class color {
        public static final int black_overlay = 0x7f060000;
    }
    public static final class drawable {
        public static final int checked = 0x7f020000;
        public static final int color_cursor = 0x7f020001;
        public static final int ctenare = 0x7f020002;
        public static final int detail = 0x7f020003;
        public static final int exemplare = 0x7f020004;
        public static final int ic_action_share = 0x7f020005;
        public static final int ic_launcher = 0x7f020006;
        public static final int isbn = 0x7f020007;
        public static final int jednoduche = 0x7f020008;
        public static final int kod = 0x7f020009;
        public static final int kod3d = 0x7f02000a;
        public static final int kodae = 0x7f02000b;
        public static final int kodak = 0x7f02000c;
        public static final int kodan = 0x7f02000d;
        public static final int kodar = 0x7f02000e;
        public static final int kodav = 0x7f02000f;
        public static final int kodbr = 0x7f020010;
        public static final int kodcd = 0x7f020011;
        public static final int kodcr = 0x7f020012;
        public static final int koddh = 0x7f020013;
        public static final int koddp = 0x7f020014;
        public static final int koddv = 0x7f020015;
        public static final int kodez = 0x7f020016;
        public static final int kodfi = 0x7f020017;
        public static final int kodgr = 0x7f020018;
        public static final int kodhr = 0x7f020019;
        public static final int kodhu = 0x7f02001a;
        public static final int kodkn = 0x7f02001b;
        public static final int kodko = 0x7f02001c;
        public static final int kodkv = 0x7f02001d;
        public static final int kodlp = 0x7f02001e;
        public static final int kodmc = 0x7f02001f;
        public static final int kodmp = 0x7f020020;
        public static final int kodno = 0x7f020021;
        public static final int kodpe = 0x7f020022;
        public static final int kodpp = 0x7f020023;
        public static final int kodpr = 0x7f020024;
        public static final int kodrk = 0x7f020025;
        public static final int kodro = 0x7f020026;
        public static final int kodsb = 0x7f020027;
        public static final int kodse = 0x7f020028;
        public static final int kodsk = 0x7f020029;
        public static final int kodst = 0x7f02002a;
        public static final int kodvp = 0x7f02002b;
        public static final int kodvs = 0x7f02002c;
        public static final int kodvz = 0x7f02002d;
        public static final int kodzk = 0x7f02002e;
        public static final int logo = 0x7f02002f;
        public static final int lupa = 0x7f020030;
        public static final int novinky = 0x7f020031;
        public static final int obal = 0x7f020032;
        public static final int obal2 = 0x7f020033;
        public static final int obalkyknih = 0x7f020034;
        public static final int pokr = 0x7f020035;
        public static final int pokrsk = 0x7f020036;
        public static final int poz_cten = 0x7f020037;
        public static final int poz_isbn = 0x7f020038;
        public static final int poz_jedno = 0x7f020039;
        public static final int poz_novin = 0x7f02003a;
        public static final int poz_rozsi = 0x7f02003b;
        public static final int prep = 0x7f02003c;
        public static final int prepsk = 0x7f02003d;
        public static final int procheck = 0x7f02003e;
        public static final int remove = 0x7f02003f;
        public static final int removetm = 0x7f020040;
        public static final int rezerv_pozadi = 0x7f020041;
        public static final int rozsir = 0x7f020042;
        public static final int setup = 0x7f020043;
        public static final int ska2 = 0x7f020044;
        public static final int tabs = 0x7f020045;
        public static final int titul = 0x7f020046;
        public static final int tlac_sk2 = 0x7f020047;
        public static final int tlac_stin = 0x7f020048;
        public static final int tlac_stin2 = 0x7f020049;
        public static final int tlac_telo = 0x7f02004a;
        public static final int tlacitko = 0x7f02004b;
        public static final int tlacitko2 = 0x7f02004c;
        public static final int tlacitkod = 0x7f02004d;
        public static final int tlacitkol = 0x7f02004e;
        public static final int tlacitkos = 0x7f02004f;
        public static final int tlacitkov = 0x7f020050;
        public static final int tlacitkozv = 0x7f020051;
        public static final int unchecked = 0x7f020052;
        public static final int vyhledat = 0x7f020053;
    }
    public static final class id {
        public static final int aknihovnade = 0x7f0a0000;
        public static final int aknihovnadk = 0x7f0a0005;
        public static final int aknihovnado = 0x7f0a0009;
        public static final int aknihovnado2 = 0x7f0a000f;
        public static final int aknihovnai = 0x7f0a0020;
        public static final int aknihovnaj = 0x7f0a0029;
        public static final int aknihovnak = 0x7f0a0038;
        public static final int aknihovnan = 0x7f0a0048;
        public static final int aknihovnap = 0x7f0a0052;
        public static final int aknihovnar = 0x7f0a0055;
        public static final int aknihovnasc = 0x7f0a006e;
        public static final int aknihovnask = 0x7f0a006c;
        public static final int autor1 = 0x7f0a005b;
        public static final int autor2 = 0x7f0a002d;
        public static final int btn1 = 0x7f0a001a;
        public static final int btn1d = 0x7f0a0006;
        public static final int btn1e = 0x7f0a0002;
        public static final int btn1o = 0x7f0a000a;
        public static final int btn1o2 = 0x7f0a0010;
        public static final int btn2 = 0x7f0a001b;
        public static final int btn2d = 0x7f0a0007;
        public static final int btn2e = 0x7f0a0003;
        public static final int btn2o = 0x7f0a000b;
        public static final int btn2o2 = 0x7f0a0011;
        public static final int btn3 = 0x7f0a001c;
        public static final int btn3d = 0x7f0a0008;
        public static final int btn3e = 0x7f0a0004;
        public static final int btn3o = 0x7f0a000c;
        public static final int btn3o2 = 0x7f0a0012;
        public static final int btn4 = 0x7f0a001d;
        public static final int btn5 = 0x7f0a001e;
        public static final int btn_detail = 0x7f0a0001;
        public static final int btni = 0x7f0a0021;
        public static final int btni1 = 0x7f0a0025;
        public static final int btnia = 0x7f0a0022;
        public static final int btnj = 0x7f0a002a;
        public static final int btnj1 = 0x7f0a002e;
        public static final int btnj2 = 0x7f0a0031;
        public static final int btnj3 = 0x7f0a0034;
        public static final int btnja = 0x7f0a002b;
        public static final int btnk = 0x7f0a0039;
        public static final int btnk1 = 0x7f0a0041;
        public static final int btnk2 = 0x7f0a0044;
        public static final int btnka = 0x7f0a003a;
        public static final int btnn = 0x7f0a0049;
        public static final int btnna = 0x7f0a004a;
        public static final int btnobj = 0x7f0a0081;
        public static final int btnpc = 0x7f0a0054;
        public static final int btnplan = 0x7f0a0080;
        public static final int btnr = 0x7f0a0056;
        public static final int btnr1 = 0x7f0a005c;
        public static final int btnr2 = 0x7f0a005f;
        public static final int btnr3 = 0x7f0a0062;
        public static final int btnr4 = 0x7f0a0065;
        public static final int btnr5 = 0x7f0a0068;
        public static final int btnra = 0x7f0a0057;
        public static final int btnrc = 0x7f0a006f;
        public static final int btnrca = 0x7f0a0070;
        public static final int btnrezerve = 0x7f0a007f;
        public static final int btnrs = 0x7f0a006d;
        public static final int ccekar = 0x7f0a00a0;
        public static final int cctnhod = 0x7f0a0092;
        public static final int cctnp = 0x7f0a00ae;
        public static final int cctnr = 0x7f0a00be;
        public static final int cdo = 0x7f0a009f;
        public static final int celkemh = 0x7f0a007a;
        public static final int celkemt = 0x7f0a0079;
        public static final int cislo5 = 0x7f0a0040;
        public static final int cnazev = 0x7f0a009a;
        public static final int cod = 0x7f0a009e;
        public static final int coddeleni = 0x7f0a00a1;
        public static final int cstav = 0x7f0a009d;
        public static final int czrusit = 0x7f0a009b;
        public static final int dcislo = 0x7f0a00bf;
        public static final int dcisloh = 0x7f0a0093;
        public static final int detaile_nadpis = 0x7f0a0078;
        public static final int detailk_nadpis = 0x7f0a0083;
        public static final int detailk_obsah = 0x7f0a0084;
        public static final int detailo_nadpis = 0x7f0a0085;
        public static final int detailo_obsah = 0x7f0a0086;
        public static final int dheslo = 0x7f0a00c1;
        public static final int dhesloh = 0x7f0a0090;
        public static final int drezervace = 0x7f0a00c2;
        public static final int dstorno = 0x7f0a00c3;
        public static final int fullscreen_content_controls = 0x7f0a0016;
        public static final int hodnoceni = 0x7f0a0015;
        public static final int hodnocenist = 0x7f0a008d;
        public static final int hodnoceniul = 0x7f0a008c;
        public static final int isbn1 = 0x7f0a0024;
        public static final int lajna = 0x7f0a0082;
        public static final int libovolne1 = 0x7f0a0067;
        public static final int mbutton1 = 0x7f0a00a9;
        public static final int mbutton2 = 0x7f0a00aa;
        public static final int mehodnoceni = 0x7f0a0094;
        public static final int mhodnoceni = 0x7f0a0096;
        public static final int mmessage = 0x7f0a00a8;
        public static final int mtitle = 0x7f0a00a7;
        public static final int mujkoment = 0x7f0a0099;
        public static final int mujkomentar = 0x7f0a0097;
        public static final int nadpis = 0x7f0a0017;
        public static final int nadpis1 = 0x7f0a0018;
        public static final int nadpis2 = 0x7f0a0019;
        public static final int nasta = 0x7f0a00c9;
        public static final int nazev1 = 0x7f0a005e;
        public static final int nazev2 = 0x7f0a0030;
        public static final int neniobal = 0x7f0a000d;
        public static final int obalk = 0x7f0a000e;
        public static final int obalo2 = 0x7f0a0087;
        public static final int obdobi2 = 0x7f0a004e;
        public static final int obdobi5 = 0x7f0a003e;
        public static final int obutton = 0x7f0a00a5;
        public static final int omessage = 0x7f0a00a4;
        public static final int otitle = 0x7f0a00a3;
        public static final int oznhodn = 0x7f0a0095;
        public static final int oznkom = 0x7f0a0098;
        public static final int oznte = 0x7f0a0014;
        public static final int pcislo = 0x7f0a00af;
        public static final int pctnhod = 0x7f0a008f;
        public static final int pctnp = 0x7f0a00b1;
        public static final int pctnr = 0x7f0a00c0;
        public static final int pheslo = 0x7f0a00b2;
        public static final int pin5 = 0x7f0a0043;
        public static final int plank = 0x7f0a00ad;
        public static final int plant = 0x7f0a00ac;
        public static final int pokr1 = 0x7f0a0035;
        public static final int pokr2 = 0x7f0a0069;
        public static final int pokr3 = 0x7f0a004f;
        public static final int pokr4 = 0x7f0a0026;
        public static final int pokr5 = 0x7f0a0045;
        public static final int pplan = 0x7f0a00b3;
        public static final int prep1 = 0x7f0a001f;
        public static final int prodluz = 0x7f0a009c;
        public static final int progressBar1 = 0x7f0a0076;
        public static final int prohledavat1 = 0x7f0a0059;
        public static final int prohledavat2 = 0x7f0a004c;
        public static final int pstorno = 0x7f0a00b4;
        public static final int pujcenoh = 0x7f0a007c;
        public static final int pujcenot = 0x7f0a007b;
        public static final int r1 = 0x7f0a00b5;
        public static final int r2 = 0x7f0a00b6;
        public static final int r3 = 0x7f0a00b7;
        public static final int r4 = 0x7f0a00b8;
        public static final int r5 = 0x7f0a00b9;
        public static final int r6 = 0x7f0a00ba;
        public static final int r7 = 0x7f0a00bb;
        public static final int r8 = 0x7f0a00bc;
        public static final int r9 = 0x7f0a00bd;
        public static final int radkacis = 0x7f0a0075;
        public static final int radkacis0 = 0x7f0a00a6;
        public static final int radkacispl = 0x7f0a00ab;
        public static final int radkacissk = 0x7f0a00a2;
        public static final int radkahod = 0x7f0a0088;
        public static final int radkahod0 = 0x7f0a0091;
        public static final int radkahod1 = 0x7f0a008e;
        public static final int radkapas = 0x7f0a00b0;
        public static final int rezek = 0x7f0a008a;
        public static final int rezet = 0x7f0a0089;
        public static final int rhodnoceni = 0x7f0a0013;
        public static final int rozsir2 = 0x7f0a0053;
        public static final int sautor = 0x7f0a00c5;
        public static final int sdil = 0x7f0a00ca;
        public static final int signatura1 = 0x7f0a0064;
        public static final int sk2_hl_i = 0x7f0a0027;
        public static final int sk2_hl_j = 0x7f0a0036;
        public static final int sk2_hl_k = 0x7f0a0046;
        public static final int sk2_hl_n = 0x7f0a0050;
        public static final int sk2_hl_r = 0x7f0a006a;
        public static final int snazev = 0x7f0a00c7;
        public static final int spocet = 0x7f0a00c8;
        public static final int spodekhod = 0x7f0a008b;
        public static final int srok = 0x7f0a00c6;
        public static final int tautor1 = 0x7f0a005a;
        public static final int tautor2 = 0x7f0a002c;
        public static final int tcislo5 = 0x7f0a003f;
        public static final int tema1 = 0x7f0a0061;
        public static final int tema2 = 0x7f0a0033;
        public static final int tisbn1 = 0x7f0a0023;
        public static final int tlibovolne1 = 0x7f0a0066;
        public static final int tmessage = 0x7f0a0077;
        public static final int tnazev1 = 0x7f0a005d;
        public static final int tnazev2 = 0x7f0a002f;
        public static final int tobdobi2 = 0x7f0a004d;
        public static final int tobdobi5 = 0x7f0a003d;
        public static final int tpin5 = 0x7f0a0042;
        public static final int tprohledavat1 = 0x7f0a0058;
        public static final int tprohledavat2 = 0x7f0a004b;
        public static final int tsignatura1 = 0x7f0a0063;
        public static final int ttema1 = 0x7f0a0060;
        public static final int ttema2 = 0x7f0a0032;
        public static final int ttl1 = 0x7f0a0072;
        public static final int ttl2 = 0x7f0a0073;
        public static final int ttyp5 = 0x7f0a003b;
        public static final int typ5 = 0x7f0a003c;
        public static final int typknihy2 = 0x7f0a00c4;
        public static final int upozorni = 0x7f0a0071;
        public static final int vkvk = 0x7f0a0074;
        public static final int volneh = 0x7f0a007e;
        public static final int volnet = 0x7f0a007d;
        public static final int vyhledat_isb = 0x7f0a0028;
        public static final int vyhledat_jed = 0x7f0a0037;
        public static final int vyhledat_kon = 0x7f0a0047;
        public static final int vyhledat_nov = 0x7f0a0051;
        public static final int vyhledat_roz = 0x7f0a006b;
    }
    public static final class layout {
        public static final int activity_detail = 0x7f030000;
        public static final int activity_detaile = 0x7f030001;
        public static final int activity_detailk = 0x7f030002;
        public static final int activity_detailo = 0x7f030003;
        public static final int activity_detailo2 = 0x7f030004;
        public static final int activity_hlavni = 0x7f030005;
        public static final int activity_isbn = 0x7f030006;
        public static final int activity_jednoduche = 0x7f030007;
        public static final int activity_konto = 0x7f030008;
        public static final int activity_novinky = 0x7f030009;
        public static final int activity_planctenar = 0x7f03000a;
        public static final int activity_rozsirene = 0x7f03000b;
        public static final int activity_seznam = 0x7f03000c;
        public static final int activity_seznamctenar = 0x7f03000d;
        public static final int activity_titul = 0x7f03000e;
        public static final int cekej = 0x7f03000f;
        public static final int detaile_radek = 0x7f030010;
        public static final int detailk_radek = 0x7f030011;
        public static final int detailo_radek = 0x7f030012;
        public static final int hodnoceni = 0x7f030013;
        public static final int konto = 0x7f030014;
        public static final int oznam = 0x7f030015;
        public static final int oznamm = 0x7f030016;
        public static final int plan = 0x7f030017;
        public static final int rezerve = 0x7f030018;
        public static final int zaznam = 0x7f030019;
    }
    public static final class menu {
        public static final int hlmenus = 0x7f090000;
        public static final int sdilet = 0x7f090001;
    }
    public static final class string {
        public static final int a_detaile_1 = 0x7f07009d;
        public static final int a_detaile_10 = 0x7f0700a6;
        public static final int a_detaile_11 = 0x7f0700a7;
        public static final int a_detaile_12 = 0x7f0700a8;
        public static final int a_detaile_13 = 0x7f0700a9;
        public static final int a_detaile_2 = 0x7f07009e;
        public static final int a_detaile_3 = 0x7f07009f;
        public static final int a_detaile_4 = 0x7f0700a0;
        public static final int a_detaile_5 = 0x7f0700a1;
        public static final int a_detaile_6 = 0x7f0700a2;
        public static final int a_detaile_7 = 0x7f0700a3;
        public static final int a_detaile_8 = 0x7f0700a4;
        public static final int a_detaile_9 = 0x7f0700a5;
        public static final int a_detailo2_1 = 0x7f0700b3;
        public static final int a_detailo2_2 = 0x7f0700b4;
        public static final int a_detailo2_3 = 0x7f0700b5;
        public static final int a_detailo2_4 = 0x7f0700b6;
        public static final int a_detailo2_5 = 0x7f0700b7;
        public static final int a_detailo2_6 = 0x7f0700b8;
        public static final int a_detailo2_7 = 0x7f0700b9;
        public static final int a_detailo_1 = 0x7f0700b1;
        public static final int a_hlavni_1 = 0x7f070051;
        public static final int a_hlavni_2 = 0x7f070052;
        public static final int a_hlavni_3 = 0x7f070053;
        public static final int a_hlavni_4 = 0x7f070054;
        public static final int a_hlavni_5 = 0x7f070055;
        public static final int a_isbn_1 = 0x7f07006c;
        public static final int a_isbn_2 = 0x7f07006d;
        public static final int a_isbn_3 = 0x7f07006e;
        public static final int a_jednoduche_1 = 0x7f070056;
        public static final int a_jednoduche_2 = 0x7f070057;
        public static final int a_jednoduche_3 = 0x7f070058;
        public static final int a_jednoduche_4 = 0x7f070059;
        public static final int a_jednoduche_5 = 0x7f07005a;
        public static final int a_konto_1 = 0x7f07006f;
        public static final int a_konto_10 = 0x7f070078;
        public static final int a_konto_11 = 0x7f070079;
        public static final int a_konto_12 = 0x7f07007a;
        public static final int a_konto_13 = 0x7f07007b;
        public static final int a_konto_14 = 0x7f07007c;
        public static final int a_konto_2 = 0x7f070070;
        public static final int a_konto_3 = 0x7f070071;
        public static final int a_konto_4 = 0x7f070072;
        public static final int a_konto_5 = 0x7f070073;
        public static final int a_konto_6 = 0x7f070074;
        public static final int a_konto_7 = 0x7f070075;
        public static final int a_konto_8 = 0x7f070076;
        public static final int a_konto_9 = 0x7f070077;
        public static final int a_novinky_1 = 0x7f070063;
        public static final int a_novinky_2 = 0x7f070064;
        public static final int a_novinky_3 = 0x7f070065;
        public static final int a_novinky_4 = 0x7f070066;
        public static final int a_novinky_5 = 0x7f070067;
        public static final int a_novinky_6 = 0x7f070068;
        public static final int a_novinky_7 = 0x7f070069;
        public static final int a_novinky_8 = 0x7f07006a;
        public static final int a_novinky_9 = 0x7f07006b;
        public static final int a_planctenar_1 = 0x7f07007d;
        public static final int a_planctenar_10 = 0x7f070086;
        public static final int a_planctenar_11 = 0x7f070087;
        public static final int a_planctenar_12 = 0x7f070088;
        public static final int a_planctenar_13 = 0x7f070089;
        public static final int a_planctenar_14 = 0x7f07008a;
        public static final int a_planctenar_15 = 0x7f07008b;
        public static final int a_planctenar_2 = 0x7f07007e;
        public static final int a_planctenar_3 = 0x7f07007f;
        public static final int a_planctenar_4 = 0x7f070080;
        public static final int a_planctenar_5 = 0x7f070081;
        public static final int a_planctenar_6 = 0x7f070082;
        public static final int a_planctenar_7 = 0x7f070083;
        public static final int a_planctenar_8 = 0x7f070084;
        public static final int a_planctenar_9 = 0x7f070085;
        public static final int a_rezervace_1 = 0x7f07008c;
        public static final int a_rezervace_2 = 0x7f07008d;
        public static final int a_rezervace_3 = 0x7f07008e;
        public static final int a_rezervace_4 = 0x7f07008f;
        public static final int a_rezervace_5 = 0x7f070090;
        public static final int a_rozsirene_1 = 0x7f07005b;
        public static final int a_rozsirene_2 = 0x7f07005c;
        public static final int a_rozsirene_3 = 0x7f07005d;
        public static final int a_rozsirene_4 = 0x7f07005e;
        public static final int a_rozsirene_5 = 0x7f07005f;
        public static final int a_rozsirene_6 = 0x7f070060;
        public static final int a_rozsirene_7 = 0x7f070061;
        public static final int a_rozsirene_8 = 0x7f070062;
        public static final int a_sdileni_1 = 0x7f070091;
        public static final int a_sdileni_2 = 0x7f070092;
        public static final int a_sdileni_3 = 0x7f070093;
        public static final int a_seznam_1 = 0x7f070094;
        public static final int a_seznam_2 = 0x7f070095;
        public static final int a_seznam_3 = 0x7f070096;
        public static final int a_seznam_4 = 0x7f070097;
        public static final int a_seznamctenar_1 = 0x7f070098;
        public static final int a_seznamctenar_2 = 0x7f070099;
        public static final int a_seznamctenar_3 = 0x7f07009a;
        public static final int a_seznamctenar_4 = 0x7f07009b;
        public static final int a_seznamctenar_5 = 0x7f07009c;
        public static final int a_titul_1 = 0x7f0700b2;
        public static final int app_name = 0x7f070000;
        public static final int chyba_1 = 0x7f070033;
        public static final int chyba_10 = 0x7f07003c;
        public static final int chyba_11 = 0x7f07003d;
        public static final int chyba_12 = 0x7f07003e;
        public static final int chyba_13 = 0x7f07003f;
        public static final int chyba_14 = 0x7f070040;
        public static final int chyba_15 = 0x7f070041;
        public static final int chyba_16 = 0x7f070042;
        public static final int chyba_17 = 0x7f070043;
        public static final int chyba_18 = 0x7f070044;
        public static final int chyba_19 = 0x7f070045;
        public static final int chyba_2 = 0x7f070034;
        public static final int chyba_20 = 0x7f070046;
        public static final int chyba_3 = 0x7f070035;
        public static final int chyba_4 = 0x7f070036;
        public static final int chyba_5 = 0x7f070037;
        public static final int chyba_6 = 0x7f070038;
        public static final int chyba_7 = 0x7f070039;
        public static final int chyba_8 = 0x7f07003a;
        public static final int chyba_9 = 0x7f07003b;
        public static final int cis2_2 = 0x7f070014;
        public static final int cis_1 = 0x7f070012;
        public static final int cis_2 = 0x7f070013;
        public static final int cis_3 = 0x7f070015;
        public static final int dialog_1 = 0x7f07004a;
        public static final int dialog_2 = 0x7f07004b;
        public static final int dialog_3 = 0x7f07004c;
        public static final int dialog_4 = 0x7f07004d;
        public static final int dialog_5 = 0x7f07004e;
        public static final int dialog_6 = 0x7f07004f;
        public static final int dialog_7 = 0x7f070050;
        public static final int dummy_button = 0x7f070001;
        public static final int dummy_content = 0x7f070002;
        public static final int fil_1 = 0x7f070026;
        public static final int fil_2 = 0x7f070027;
        public static final int fil_3 = 0x7f070028;
        public static final int fil_4 = 0x7f070029;
        public static final int fil_5 = 0x7f07002a;
        public static final int fil_6 = 0x7f07002b;
        public static final int hla_1 = 0x7f070008;
        public static final int hla_10 = 0x7f070011;
        public static final int hla_2 = 0x7f070009;
        public static final int hla_3 = 0x7f07000a;
        public static final int hla_4 = 0x7f07000b;
        public static final int hla_5 = 0x7f07000c;
        public static final int hla_6 = 0x7f07000d;
        public static final int hla_7 = 0x7f07000e;
        public static final int hla_8 = 0x7f07000f;
        public static final int hla_9 = 0x7f070010;
        public static final int hodnoceni_1 = 0x7f0700ba;
        public static final int hodnoceni_10 = 0x7f0700c3;
        public static final int hodnoceni_11 = 0x7f0700c4;
        public static final int hodnoceni_12 = 0x7f0700c5;
        public static final int hodnoceni_13 = 0x7f0700c6;
        public static final int hodnoceni_14 = 0x7f0700c7;
        public static final int hodnoceni_2 = 0x7f0700bb;
        public static final int hodnoceni_3 = 0x7f0700bc;
        public static final int hodnoceni_4 = 0x7f0700bd;
        public static final int hodnoceni_5 = 0x7f0700be;
        public static final int hodnoceni_6 = 0x7f0700bf;
        public static final int hodnoceni_7 = 0x7f0700c0;
        public static final int hodnoceni_8 = 0x7f0700c1;
        public static final int hodnoceni_9 = 0x7f0700c2;
        public static final int isbn_1 = 0x7f070024;
        public static final int isbn_2 = 0x7f070025;
        public static final int nastaveni_1 = 0x7f070003;
        public static final int nastaveni_2 = 0x7f070004;
        public static final int nastaveni_3 = 0x7f070005;
        public static final int nastaveni_4 = 0x7f070006;
        public static final int nastaveni_5 = 0x7f070007;
        public static final int pcz_1 = 0x7f07002c;
        public static final int pcz_2 = 0x7f07002d;
        public static final int pcz_3 = 0x7f07002e;
        public static final int pin2_2 = 0x7f070018;
        public static final int pin_1 = 0x7f070016;
        public static final int pin_2 = 0x7f070017;
        public static final int pin_3 = 0x7f070019;
        public static final int pomoc_1 = 0x7f070047;
        public static final int prohledavat2_2 = 0x7f07001c;
        public static final int prohledavat_1 = 0x7f07001a;
        public static final int prohledavat_2 = 0x7f07001b;
        public static final int prohledavat_3 = 0x7f07001d;
        public static final int prohledavat_4 = 0x7f07001e;
        public static final int razeni2_2 = 0x7f070021;
        public static final int razeni_1 = 0x7f07001f;
        public static final int razeni_2 = 0x7f070020;
        public static final int razeni_3 = 0x7f070022;
        public static final int razeni_4 = 0x7f070023;
        public static final int scanner_1 = 0x7f070048;
        public static final int scanner_2 = 0x7f070049;
        public static final int smaz_1 = 0x7f07002f;
        public static final int smaz_2 = 0x7f070030;
        public static final int smaz_3 = 0x7f070031;
        public static final int stahuji_1 = 0x7f070032;
        public static final int test_1 = 0x7f0700aa;
        public static final int test_2 = 0x7f0700ab;
        public static final int test_3 = 0x7f0700ac;
        public static final int test_4 = 0x7f0700ad;
        public static final int test_5 = 0x7f0700ae;
        public static final int test_6 = 0x7f0700af;
        public static final int test_7 = 0x7f0700b0;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
        public static final int BezTitulu = 0x7f080006;
        public static final int ButtonBar = 0x7f080003;
        public static final int ButtonBarButton = 0x7f080004;
        public static final int FullscreenActionBarStyle = 0x7f080007;
        public static final int FullscreenTheme = 0x7f080002;
        public static final int Podokno = 0x7f080005;
    }
    public static final class styleable {
        /**  Attributes that can be used with a ButtonBarContainerTheme.
             <p>Includes the following attributes:</p>
             <table>
             <colgroup align="left" />
             <colgroup align="left" />
             <tr><th>Attribute</th><th>Description</th></tr>
             <tr><td><code>{@link #ButtonBarContainerTheme_buttonBarButtonStyle caldario.smartkatalog2:buttonBarButtonStyle}</code></td><td></td></tr>
             <tr><td><code>{@link #ButtonBarContainerTheme_buttonBarStyle caldario.smartkatalog2:buttonBarStyle}</code></td><td></td></tr>
             </table>
             @see #ButtonBarContainerTheme_buttonBarButtonStyle
             @see #ButtonBarContainerTheme_buttonBarStyle
           */
        public static final int[] ButtonBarContainerTheme = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link caldario.smartkatalog2.R.attr#buttonBarButtonStyle}
          attribute's value can be found in the {@link #ButtonBarContainerTheme} array.

          <p>May be a reference to another resource, in the form
          "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
          or a theme attribute in the form
          "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>".
          @attr name caldario.smartkatalog2:buttonBarButtonStyle
        */
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
        /**
          <p>This symbol is the offset where the {@link caldario.smartkatalog2.R.attr#buttonBarStyle}
          attribute's value can be found in the {@link #ButtonBarContainerTheme} array.

          <p>May be a reference to another resource, in the form
          "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
          or a theme attribute in the form
          "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>".
          @attr name caldario.smartkatalog2:buttonBarStyle
        */
        public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
        /** Attributes that can be used with a TextFitTextView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           </table>
           @see #TextFitTextView
         */
        public static final int[] TextFitTextView = {
        };
    }
    public static final class xml {
        public static final int nastaveni = 0x7f050000;
    }
}
