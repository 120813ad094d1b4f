/*
 * Stand-in for the shop's cloud web service, the activation's ws_endpoint: the token (/ws/auth.api.php/token), the sync
 * calls and the first-data zip (/ws/export/...), and the /ws/punto-cassa-api.php calls of products, customers, fidelity
 * and gift cards, bookings, rooms and tables (and the self-order PIN), documents, warehouse, e-store orders and their riders,
 * refunds, coupons and the marketing promotions, a customer's receipts, the public administration's offices, kiosks and the
 * products' availability per channel; and the uploads (sync/transfer/...: sales, invoices, waste and voids, closures; rse/new,
 * multipart, without token). It keeps what the app sends in memory and answers from what it holds: the rows of the app's
 * database tables (by table and column name, served by sync/all as first-data.zip and by sync/checkupdates as the rows
 * changed since the till's last sync) and the service's own records (keys "ws_..."): the sales a till sent become
 * ws_venbans (refunds, voids, a customer's receipts, the stock with the waste sent) and their card operations change
 * the balance of ws_cards (payments and top-ups) and go into ws_card_history. Only the calls and
 * reply fields that the app reads; any other path answers 404.
 *
 * Start: java stubs/cloud/CloudServer.java [port] [seed.json]   (default 8080, on 127.0.0.1)
 * Seed (optional): a JSON object, table name -> array of rows, e.g. {"tb_cassieri":[{"_id":1,...}],"tb_prodotti":[...]}; own
 * records: ws_bookings, ws_cards, ws_card_history, ws_orders (e-store orders as the app reads them, "platform" 10 e-store /
 * 20 Deliverect / 30 digital menu; the rider, "tipo_rider" 1 PonyU / 3 Glovo tracked by "tracking_number_rider", goes with
 * the order's "stato"), ws_coupons, ws_lasagna (the marketing platform's promotions: {"codice","PROMOZIONE":{"DESCRIZIONE":
 * {"GENERALE","CONDIZIONI_OFFERTA"},"TIPOLOGIA":{"ID","VALORE"},"UTILIZZI"},"WYCASH":{"ID_PRODOTTO"}}, each validation
 * counted in UTILIZZI), ws_indicepa (the public administration's offices, IndicePA:
 * {"cod_uni_ou","des_ou","provincia","comune","cap","indirizzo","tel","fax","mail1","cf"}), ws_venbans
 * ({"venban":{..},"venbanrows":[..]} for refunds and the receipts by "id_cliente"), ws_causali_magazzino, ws_documenti,
 * ws_magazzino, ws_kiosk ({"id","descrizione","id_punto_vendita","offlineMode",
 * "remoteCommand","idModelloEcr","idModelloPos","ultimoAccesso"}), ws_shop_status ({"id_punto_vendita","status"}), ws_images
 * (the buttons' images, {"name","base64"}, served by sync/images as img-data.zip), ws_crediti (e-invoicing credits,
 * {"id_punto_vendita","disponibiliAttivo"}); and objects ws_dati_testata (causali, banche, pagamenti, listini, vettori,
 * mezziTrasporto of the documents), ws_advs ({"files":[..]}, put in the zip as advs.json), ws_generazione_coupon (the rules of
 * the receipt coupons: {"abilitato","ruleUnknownUsers":{..},"ruleFidelityUsers":{..}}, a rule {"codice" (the codes' prefix),
 * "tipo","valore","spesaMinimaRegola","spesaMinimaCoupon","fidelizzati","one_time","quantita" (codes per refill),
 * "scadenza":{"sday" (days of use after today),"fromTime","toTime"},"printData":{"row1".."row5"}}; each refill makes new
 * codes, kept in ws_coupons). An e-store order's customer card (its "id_fidelity") is sent with it from tb_fidelity.
 * Each request is printed (method and path).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("unchecked")
public class CloudServer {
    static final String API = "/ws/punto-cassa-api.php/";
    static final Pattern ZIP = Pattern.compile("/ws/export/([^/]+/[^/]+/[^/]+)/full/first-data\\.zip|/ws/export/([^/]+/[^/]+)/img-data\\.zip");
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    // the rev_* fields of sync/all and the table each one follows
    static final String REVS = "rev_clienti=tb_clienti rev_fidelity=tb_fidelity rev_casse=tb_punti_cassa rev_categorie=tb_categorie"
            + " rev_iva=tb_aliquote rev_listini=tb_listini rev_uom=tb_uom rev_cassieri=tb_cassieri rev_prodotti=tb_prodotti"
            + " rev_negozi=tb_puntivendita rev_pagamenti=tb_forme_pagamento_one rev_intestazioni=tb_intestazioni"
            + " rev_catmerceologica=tb_categorie_merceologiche rev_sottocatmerceologica=tb_sottocategorie_merceologiche"
            + " rev_causali_scarto=tb_scarto_causali revEliminaCode=tb_elimina_code revValoriNutrizionali=tb_valori_nutrizionali"
            + " rev_comunicazioni=tb_comunicazioni rev_promo=tb_promo rev_promo_articoli=tb_promo_articoli rev_advs=tb_advs"
            + " rev_advs_scheduling=tb_advs_scheduling rev_camerieri=tb_camerieri rev_commenti=tb_commenti rev_varianti=tb_varianti"
            + " rev_sale=tb_sale rev_tavoli=tb_tavoli rev_stp_prodotti=tb_stp_prodotti revKitchenMonitors=tb_kitchen_monitors"
            + " revKitchenMonitorsProducts=tb_kitchen_monitor_prodotti revZone=tb_kitchen_zone revStpComande=tb_stp_comande"
            + " revContenitoriPreparazione=tb_contenitori_preparazione revTipologie=tb_tipologie";
    // columns of the app's tables that are NOT NULL without a default ($ = text), so that a row made here can be written
    static final Map<String, String> BLANK = Map.of(
            "tb_prodotti", "codice$ descrizione$ descrizione_scontrino$ id_iva id_categoria id_um escludi_fiscale abilitato scorta_min"
                    + " scorta_max esistenza pezzixconf peso note$ show_as_button categoria1 categoria2 categoria3 categoria4 categoria5"
                    + " imagebutton$ a_peso escludi_preconto tipo_codici_bilancia id_catmer id_sottocatmer menu plu$ notifica_kitchen_monitor"
                    + " contrasegna_pronto_kitchen_monitor menu_multimax id_tipologia impasto_kg_pagnotta teglia_cotta_kg"
                    + " descrizione_scontrino_aggiuntiva$ produzione_risto descrizione_comanda$ magazzino movimenta_distinta",
            "tb_barcode", "id_prodotto barcode$ qty",
            "tb_clienti", "ragione_sociale$ indirizzo$ zona$ cap$ provincia$ city$ phone$ fax$ country_id piva$ cf$ note$ email$"
                    + " id_punto_vendita id_punto_cassa id_cassiere tipo_soggetto pec$ codice_destinatario$ nome$ cognome$"
                    + " default_paymemt split_payment id_listino",
            "tb_destinazioni_clienti", "id_cliente ragione_sociale$ indirizzo$ cap$ provincia$ city$ note$ predefinito",
            "tb_fidelity", "nome$ cognome$ sesso$ data_nascita$ indirizzo$ cap$ city$ provincia$ phone$ email$ id_punto_vendita"
                    + " id_punto_cassa id_cassiere country_id professione$ note$ fidelity_card$ id_profilo_fidelity punti_usati punti_presi"
                    + " punti_disponibili data_punti_presi$ data_punti_usati$ accept_commerciale accept_promozionale accept_loyalty",
            "tb_sale", "descrizione$ coperto id_listino id_punto_vendita coperto_obbligatorio",
            "tb_tavoli", "descrizione$ forma stato id_sala ordinamento");

    static final Map<String, List<Map<String, Object>>> db = new TreeMap<>();
    static final Map<String, Object> objs = new HashMap<>();
    static final Map<Map<String, Object>, Long> rev = new IdentityHashMap<>();
    static final Map<String, Long> seen = new HashMap<>();
    static final Map<String, byte[]> zips = new HashMap<>();
    static final Map<String, LocalDateTime> tokens = new HashMap<>();
    static long revision;

    record Res(int code, Object body) {}

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        if (args.length > 1)
            ((Map<String, Object>) parse(Files.readString(Path.of(args[1])))).forEach((k, v) -> {
                if (v instanceof List<?> l) l.forEach(r -> add(k, (Map<String, Object>) r));
                else objs.put(k, v);
            });
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", CloudServer::handle);
        server.start();
        System.out.println("cloud stand-in on http://127.0.0.1:" + port + " (" + db.size() + " tables)");
    }

    static void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println(ex.getRequestMethod() + " " + path);
        Res res;
        try {
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(ex.getRequestBody().readAllBytes(), type.startsWith("multipart/") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            synchronized (db) {
                res = route(ex, path, type.startsWith("multipart/") ? form(text, type) : text.isBlank() ? new HashMap<>() : (Map<String, Object>) parse(text));
            }
        } catch (Exception e) {
            res = new Res(400, mapOf("message", String.valueOf(e)));
        }
        byte[] out = res.body instanceof byte[] b ? b : json(res.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", res.body instanceof byte[] ? "application/zip" : "application/json");
        ex.sendResponseHeaders(res.code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Res route(HttpExchange ex, String path, Map<String, Object> b) throws Exception {
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        if (path.equals("/ws/auth.api.php/token")) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, now.plusHours(1));
            return ok("token", token, "expireUtc", now.plusHours(1).format(FMT));
        }
        Matcher zm = ZIP.matcher(path);
        if (zm.matches()) {
            String key = zm.group(1) != null ? zm.group(1) : zm.group(2) + "/img";
            return zips.containsKey(key) ? new Res(200, zips.get(key)) : new Res(404, mapOf());
        }
        if (!path.startsWith(API))
            return new Res(404, mapOf("message", "not found"));
        String token = ex.getRequestHeaders().getFirst("X-Token");
        boolean form = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/"); // the app's uploads carry no token
        if (!form && (token == null || !tokens.containsKey(token) || tokens.get(token).isBefore(now)))
            return new Res(401, mapOf("message", "token not valid"));
        String p = path.substring(API.length());
        if (p.startsWith("sync/transfer/")) { // sales, invoices, waste and voids, closures, cash counts, files and logs: kept
            for (Map<String, Object> v : list(b.get("venbans")))
                keepSale(b, v);
            for (Map<String, Object> w : list(b.get("scarti"))) {
                rows("ws_scarti").removeIf(o -> eq(o.get("id"), w.get("id")) && eq(o.get("idPuntoCassa"), b.get("idPuntoCassa")));
                add("ws_scarti", put(new LinkedHashMap<>(w), "idPuntoVendita", b.get("idPuntoVendita"), "idPuntoCassa", b.get("idPuntoCassa")));
            }
            add("ws_transfers", mapOf("type", p.substring(14), "received", now(), "body", b));
            return ok("message", "completed");
        }
        Res r = sync(p, b);
        if (r == null) r = registry(p, b);
        if (r == null) r = cards(p, b);
        if (r == null) r = restaurant(p, b);
        if (r == null) r = warehouse(p, b);
        if (r == null) r = orders(p, b);
        if (r == null) r = sales(p, b);
        if (r == null) r = channels(p, b);
        return r != null ? r : new Res(404, mapOf("message", "not found"));
    }

    // ---- sync: sync/all (+ first-data.zip), sync/checkupdates (delta, or the coupon refill)

    static Res sync(String p, Map<String, Object> b) throws Exception {
        String till = text(b, "authCode") + "/" + text(b, "idPuntoVendita") + "/" + text(b, "idPuntoCassa");
        switch (p) {
            case "sync/all": {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    for (Map.Entry<String, List<Map<String, Object>>> t : db.entrySet())
                        if (!t.getKey().startsWith("ws_")) entry(zip, t.getKey() + ".json", t.getValue());
                    if (objs.containsKey("ws_advs")) entry(zip, "advs.json", objs.get("ws_advs"));
                }
                zips.put(text(b, "customerId") + "/" + text(b, "idPuntoVendita") + "/" + text(b, "idPuntoCassa"), bytes.toByteArray());
                seen.put(till, revision);
                Map<String, Object> r = mapOf("checksum", String.format("%032x", new java.math.BigInteger(1,
                        MessageDigest.getInstance("MD5").digest(bytes.toByteArray()))));
                for (String kv : REVS.split(" "))
                    r.put(kv.split("=")[0], rows(kv.split("=")[1]).stream().mapToLong(rev::get).max().orElse(0));
                return new Res(200, r);
            }
            case "sync/images": { // the buttons' images (ws_images: {"name","base64"}) as img-data.zip
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    for (Map<String, Object> img : rows("ws_images")) {
                        zip.putNextEntry(new ZipEntry(text(img, "name")));
                        zip.write(Base64.getDecoder().decode(text(img, "base64")));
                        zip.closeEntry();
                    }
                }
                zips.put(text(b, "customerId") + "/" + text(b, "idPuntoVendita") + "/img", bytes.toByteArray());
                return ok("checksum", String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes.toByteArray()))));
            }
            case "sync/checkupdates": {
                if (b.containsKey("couponsUnknownUsers")) { // the receipt coupons: new codes from the rules, and the codes the till holds that are used or past their days
                    Map<String, Object> g = map(objs.get("ws_generazione_coupon"));
                    if (wholeNumber(g, "abilitato") == 0) return ok("status", "NOT_FOUND", "generazioneCoupon", mapOf("abilitato", 0));
                    Map<String, Object> r = mapOf("abilitato", 1);
                    for (String who : new String[]{"UnknownUsers", "FidelityUsers"}) {
                        Map<String, Object> rule = map(g.get("rule" + who));
                        r.put("expiredCoupons" + who, vals(b.get("coupons" + who)).stream().filter(code -> {
                            Map<String, Object> c = find("ws_coupons", "codice", code);
                            return c == null || wholeNumber(c, "utilizzato") == 1 || text(c, "todate").compareTo(LocalDate.now().toString()) < 0;
                        }).collect(Collectors.toList()));
                        List<Object> fresh = new ArrayList<>();
                        for (long i = 0; rule.containsKey("spesaMinimaRegola") && i < Math.max(1, wholeNumber(rule, "quantita")); i++)
                            fresh.add(coupon(rule, who.startsWith("Fidelity")));
                        put(r, "coupons" + who, fresh, "rule" + who, rule);
                    }
                    return ok("status", "OK", "generazioneCoupon", r);
                }
                long since = seen.getOrDefault(till, 0L);
                Map<String, Object> tables = new TreeMap<>();
                db.forEach((name, rows) -> {
                    List<Map<String, Object>> changed = rows.stream().filter(r -> rev.get(r) > since).collect(Collectors.toList());
                    if (!name.startsWith("ws_") && !changed.isEmpty()) tables.put(name, changed);
                });
                seen.put(till, revision);
                return ok("status", tables.isEmpty() ? "NOT_FOUND" : "OK", "tables", tables);
            }
        }
        return null;
    }

    // ---- products, customers, documents

    static Res registry(String p, Map<String, Object> b) {
        switch (p) {
            case "prodotto/new":
            case "prodotto/edit": {
                boolean add = p.endsWith("new");
                Map<String, Object> row = add ? blank("tb_prodotti") : find("tb_prodotti", "_id", b.get("IdProdotto"));
                if (row == null) return new Res(404, mapOf());
                Object id = add ? nextId("tb_prodotti", "_id") : row.get("_id");
                if (rows("tb_prodotti").stream().anyMatch(o -> o != row && text(o, "codice").equals(text(b, "CodiceProdotto"))))
                    return new Res(302, mapOf("message", "code exists"));
                for (Map<String, Object> bc : list(b.get("Barcodes")))
                    if (rows("tb_barcode").stream().anyMatch(o -> !eq(o.get("id_prodotto"), id) && eq(o.get("barcode"), bc.get("barcode"))))
                        return new Res(409, mapOf("message", "barcode exists"));
                copy(b, row, "CodiceProdotto>codice DescrizioneProdotto>descrizione AliquotaIva>id_iva CategoriaMerceologica>id_catmer"
                        + " SottoCategoriaMerceologica>id_sottocatmer RaggruppamentoPulsante>id_categoria Uom>id_um EscludiScontrino>escludi_fiscale"
                        + " EscludiPreconto>escludi_preconto MovimentaMagazzino>magazzino MovimentaDistinta>movimenta_distinta VenditaAPeso>a_peso");
                if (add) { // as the app makes a new product
                    row.putAll(mapOf("_id", id, "descrizione_scontrino", row.get("descrizione"), "descrizione_comanda", row.get("descrizione"),
                            "abilitato", 1, "pezzixconf", 1.0, "show_as_button", list(b.get("Barcodes")).isEmpty() ? 1 : 0));
                    add("tb_prodotti", row);
                } else touch(row);
                delete("cl_prezzi", "id_prodotto", id);
                delete("tb_barcode", "id_prodotto", id);
                for (Map<String, Object> pr : list(b.get("Prices")))
                    add("cl_prezzi", mapOf("_id", nextId("cl_prezzi", "_id"), "id_prodotto", id, "id_listino", pr.get("id_listino"), "importo", pr.get("importo")));
                for (Map<String, Object> bc : list(b.get("Barcodes")))
                    add("tb_barcode", mapOf("_id", nextId("tb_barcode", "_id"), "id_prodotto", id, "barcode", bc.get("barcode"), "qty", bc.get("qty")));
                return add ? ok("pid", id) : ok();
            }
            case "prodotto/delete":
                delete("cl_prezzi", "id_prodotto", b.get("IdProdotto"));
                delete("tb_barcode", "id_prodotto", b.get("IdProdotto"));
                return delete("tb_prodotti", "_id", b.get("IdProdotto")) ? ok() : new Res(404, mapOf());
            case "prodotto/code/generator":
                return ok("code", String.valueOf(rows("tb_prodotti").stream().mapToLong(r -> wholeNumber(r, "codice")).max().orElse(0) + 1));
            case "customers/new":
            case "customers/edit": {
                boolean edit = p.endsWith("edit");
                Map<String, Object> c = edit ? find("tb_clienti", "_id", b.get("cid")) : blank("tb_clienti");
                if (c == null) return new Res(404, mapOf());
                copy(b, c, "tipo_soggetto codice_destinatario ragione_sociale nome cognome indirizzo city cap provincia country_id piva cf pec"
                        + " email phone fax note id_pagamento>default_paymemt split_payment id_listino id_punto_cassa id_punto_vendita id_cassiere");
                if (edit) touch(c);
                else add("tb_clienti", put(c, "_id", nextId("tb_clienti", "_id")));
                Object id = c.get("_id");
                delete("tb_destinazioni_clienti", "id_cliente", id);
                delete("tb_riferimenti_amministrativi", "id_cliente", id);
                List<Object> dest = new ArrayList<>();
                for (Map<String, Object> d : list(b.get("destinazioni"))) {
                    Map<String, Object> row = blank("tb_destinazioni_clienti");
                    copy(d, row, "ragione_sociale indirizzo cap provincia city note predefinito");
                    add("tb_destinazioni_clienti", put(row, "_id", wholeNumber(d, "id") > 0 ? wholeNumber(d, "id") : nextId("tb_destinazioni_clienti", "_id"),
                            "id_cliente", id, "created", now(), "modified", now()));
                    dest.add(put(new LinkedHashMap<>(row), "id", row.get("_id")));
                }
                for (Map<String, Object> r : list(b.get("riferimentiAmministrativi")))
                    add("tb_riferimenti_amministrativi", mapOf("id_cliente", id, "descrizione", text(r, "descrizione"), "riferimento", text(r, "rifamm"),
                            "predefinito", wholeNumber(r, "predefinito"), "created", now(), "modified", now()));
                return ok("customerId", id, "destinazioni", dest);
            }
            case "customers/byvat": {
                Map<String, Object> c = find("tb_clienti", "piva", java.net.URLDecoder.decode(text(b, "vat"), StandardCharsets.UTF_8));
                if (c == null) return new Res(404, mapOf("message", "not found"));
                return ok("data", copy(c, new LinkedHashMap<>(), "ragione_sociale>businessname provincia piva>vatNumber city cap"
                        + " indirizzo>address pec codice_destinatario>codiceUnivoco cf"));
            }
            case "indicepa/ws06": { // IndicePA's reply in "data": cod_err 31 a malformed code, 32 no office with it
                String uo = java.net.URLDecoder.decode(text(b, "uo"), StandardCharsets.UTF_8).toUpperCase(Locale.ROOT);
                Map<String, Object> o = find("ws_indicepa", "cod_uni_ou", uo);
                return ok("data", mapOf("result", mapOf("tot_items", o == null ? 0 : 1, "cod_err", !uo.matches("[A-Z0-9]{6}") ? 31 : o == null ? 32 : 0), "data", o));
            }
            case "documenti/new":
            case "documenti/edit": {
                Map<String, Object> d = new LinkedHashMap<>(b);
                d.remove("authCode");
                if (p.endsWith("edit") && !delete("ws_documenti", "id", b.get("idDocumento"))) return new Res(404, mapOf("message", "not found"));
                add("ws_documenti", put(d, "id", p.endsWith("edit") ? wholeNumber(b, "idDocumento") : nextId("ws_documenti", "id")));
                return ok("id", d.get("id"));
            }
            case "documenti/get": {
                Map<String, Object> f = map(b.get("filtro"));
                String from = isoDate(text(f, "dateFrom")), to = isoDate(text(f, "dateTo"));
                return page(rows("ws_documenti").stream().filter(d -> (wholeNumber(f, "ditta") == 0 || wholeNumber(f, "ditta") == wholeNumber(d, "idCliente"))
                                && (from.isEmpty() || text(d, "dataDocumento").compareTo(from) >= 0) && (to.isEmpty() || text(d, "dataDocumento").compareTo(to + "~") <= 0))
                        .map(CloudServer::docHeader), "result", 0);
            }
            case "documenti/getDetail": {
                Map<String, Object> d = find("ws_documenti", "id", b.get("id"));
                return d == null ? new Res(404, mapOf("message", "not found")) : ok("arrForLocalStorage", docDetail(d));
            }
            case "documenti/delete":
                return delete("ws_documenti", "id", b.get("id")) ? ok() : new Res(404, mapOf("message", "not found"));
            case "documenti/getDatiTestata":
                return ok("datiTestata", objs.getOrDefault("ws_dati_testata", mapOf()));
            case "documenti/reloadPrice": // the rows' prices in the price list chosen (a row whose product has none keeps its own)
                return ok("product", list(b.get("product")).stream().map(r -> put(new LinkedHashMap<>(r), "price", rows("cl_prezzi").stream()
                        .filter(x -> eq(x.get("id_prodotto"), r.get("product_id")) && eq(x.get("id_listino"), b.get("idListino"))).mapToDouble(x -> number(x, "importo"))
                        .findFirst().orElse(number(r, "price")))).collect(Collectors.toList()));
            case "documenti/getFasceByListinoAndProd":
                return ok("result", rows("cl_fasce_prezzi").stream().filter(r -> eq(r.get("id_prodotto"), b.get("idProdotto"))
                        && eq(r.get("id_listino"), b.get("idListino"))).collect(Collectors.toList()));
            case "documenti/products/search":
            case "magazzino/products/search": {
                String q = text(b, "filter").toLowerCase(Locale.ROOT);
                List<Object> found = rows("tb_prodotti").stream().filter(r -> (text(r, "codice") + " " + text(r, "descrizione")).toLowerCase(Locale.ROOT).contains(q))
                        .map(r -> {
                            Map<String, Object> o = copy(r, blank("product_id id codice$ codice_prodotto$ descrizione$ descrizione_referenza$ id_um iva_id"
                                    + " a_peso um$ umDescription$ codiceUom$"), "_id>product_id _id>id codice codice>codice_prodotto descrizione"
                                    + " descrizione>descrizione_referenza id_um id_iva>iva_id a_peso");
                            copy(find("tb_uom", "_id", r.get("id_um")), o, "descrizione>um descrizione>umDescription codice>codiceUom");
                            return copy(rows("cl_prezzi").stream().filter(x -> eq(x.get("id_prodotto"), r.get("_id")) && eq(x.get("id_listino"), b.get("idListino")))
                                    .findFirst().orElse(null), o, "importo>prezzo sconto1 sconto2 sconto3 sconto4");
                        }).collect(Collectors.toList());
                return p.startsWith("documenti") ? ok("data", mapOf("totProd", found.size(), "products", found))
                        : ok("numOfPages", 1, "numOfProducts", found.size(), "prodotti", found);
            }
        }
        return null;
    }

    static Map<String, Object> docHeader(Map<String, Object> d) {
        Map<String, Object> caus = testata("causali", d.get("idCausale")), cli = find("tb_clienti", "_id", d.get("idCliente"));
        Map<String, Object> h = blank("id datains$ dataDocumento$ numeroSerie$ tipo_soggetto$ note$ euser$ totale fatturato$ destinazione$"
                + " descrizione$ tipo_movimento$ tipo$ pagamento$ hasScadenze splitPayment$");
        copy(d, h, "id dataRegistrazioneDocumento>datains dataDocumento note euser totDoc>totale");
        copy(caus, h, "descrizione tipo_clifor>tipo_movimento tipo");
        copy(testata("pagamenti", d.get("idMetodoDiPagamento")), h, "descrizione>pagamento");
        if (cli != null) h.put("tipo_soggetto", text(cli, "tipo_soggetto"));
        return put(h, "numeroSerie", text(d, "numero") + (text(d, "serie").isEmpty() ? "" : "/" + text(d, "serie")), "fatturato", "No",
                "canShowPdf", false, "canDeleteDocument", true, "canEditDocument", true, "splitPayment", wholeNumber(d, "splitPayment") == 1 ? "Si" : "No");
    }

    static Map<String, Object> docDetail(Map<String, Object> d) {
        Map<String, Object> r = blank("idCausaleMagazzino descrizioneCausaleMagazzino$ id_iva_spese_trasporto spese_trasporto id_iva_spese_incasso"
                + " spese_incasso id_iva_spese_varie spese_varie dataRegistrazione$ dataDocumento$ pagamento descrizionePagamento$ destinazione"
                + " descrizioneDestinazione$ indirizzoDestinazione$ capDestinazione$ provinciaDestinazione$ cityDestinazione$ noteDestinazione$"
                + " vettore ragioneSocialeVettore$ indirizzoVettore$ cityVettore$ provinciaVettore$ capVettore$ phoneVettore$ faxVettore$"
                + " emailVettore$ websiteVettore$ mezzo_trasporto descrizioneMezziTrasporto$ aspetto$ tipo_porto$ colli data_trasporto$"
                + " ora_trasporto$ riferimentoAmministrativo$ note$ listino descrizioneListino$ listino_scalare banca descrizioneBanca$"
                + " ibanBanca$ sconto1 sconto2 sconto3 sconto4 clifor");
        r.put("product", new ArrayList<>());
        copy(d, r, "idIvaSpesaTrasporto>id_iva_spese_trasporto spesaTrasporto>spese_trasporto idIvaValueSpesaIncasso>id_iva_spese_incasso"
                + " spesaIncasso>spese_incasso idIvaValueSpesaVarie>id_iva_spese_varie spesaVarie>spese_varie dataRegistrazioneDocumento>dataRegistrazione"
                + " dataDocumento idMetodoDiPagamento>pagamento destinazione vettore mezzoTrasporto>mezzo_trasporto aspetto tipoPorto>tipo_porto colli"
                + " dataTrasporto>data_trasporto oraTrasporto>ora_trasporto riferimentoAmministrativo contratto note idListino>listino"
                + " idBanca>banca sconto1 sconto2 sconto3 sconto4 idCliente>clifor documentBody>product");
        copy(testata("causali", d.get("idCausale")), r, "idCausaleMagazzino descrizioneCausaleMagazzino");
        copy(testata("pagamenti", d.get("idMetodoDiPagamento")), r, "descrizione>descrizionePagamento");
        copy(find("tb_destinazioni_clienti", "_id", d.get("destinazione")), r, "ragione_sociale>descrizioneDestinazione indirizzo>indirizzoDestinazione"
                + " cap>capDestinazione provincia>provinciaDestinazione city>cityDestinazione note>noteDestinazione");
        copy(testata("vettori", d.get("vettore")), r, "ragione_sociale>ragioneSocialeVettore indirizzo>indirizzoVettore city>cityVettore"
                + " provincia>provinciaVettore cap>capVettore phone>phoneVettore fax>faxVettore email>emailVettore website>websiteVettore");
        copy(testata("mezziTrasporto", d.get("mezzoTrasporto")), r, "descrizione>descrizioneMezziTrasporto");
        copy(testata("listini", d.get("idListino")), r, "descrizione>descrizioneListino listino_scalare");
        if (r.get("contratto") instanceof Map<?, ?> c) // a contract sent without its date (the app leaves an empty one out) is dated as the document
            ((Map<String, Object>) c).putIfAbsent("data", text(d, "dataDocumento"));
        for (Map<String, Object> row : list(r.get("product"))) // a description row carries its text as "descrizione"
            row.putIfAbsent("pdescrizione", text(row, "originalDescription"));
        return copy(testata("banche", d.get("idBanca")), r, "descrizione>descrizioneBanca iban>ibanBanca");
    }

    static Map<String, Object> testata(String key, Object id) {
        return list(map(objs.get("ws_dati_testata")).get(key)).stream().filter(o -> eq(o.get("id"), id)).findFirst().orElse(null);
    }

    /**
     * A new receipt coupon from a rule of ws_generazione_coupon, kept in ws_coupons (the layout coupons/validate and
     * coupons/check give) under a code never given before: the rule's "codice" and a number. It is handed out today in
     * the rule's scadenza hours and can be used from today for scadenza.sday days more.
     */
    static Map<String, Object> coupon(Map<String, Object> rule, boolean fidelity) {
        long n = nextId("ws_coupons", "id");
        while (find("ws_coupons", "codice", text(rule, "codice") + String.format("%06d", n)) != null) n++;
        Map<String, Object> sc = map(rule.get("scadenza")), days = mapOf();
        String code = text(rule, "codice") + String.format("%06d", n), today = LocalDate.now().toString(), to = LocalDate.now().plusDays(wholeNumber(sc, "sday")).toString();
        for (String day : "Lunedi Martedi Mercoledi Giovedi Venerdi Sabato Domenica".split(" "))
            days.put(day, List.of(mapOf("fromtime", "00:00:00", "totime", "23:59:59")));
        long fid = fidelity ? 1 : wholeNumber(rule, "fidelizzati");
        add("ws_coupons", mapOf("id", n, "codice", code, "tipo", wholeNumber(rule, "tipo"), "one_time", rule.containsKey("one_time") ? wholeNumber(rule, "one_time") : 1, "valore", number(rule, "valore"),
                "spesa_minima", number(rule, "spesaMinimaCoupon"), "fidelizzati", fid, "fidelizzato", fid, "fromdate", today, "todate", to, "expired", 0, "utilizzato", 0,
                "scheduling", rule.getOrDefault("scheduling", days)));
        return mapOf("codice", code, "tipo", wholeNumber(rule, "tipo"), "from", today, "to", to, "valore", number(rule, "valore"), "spesaMinimaRegola", number(rule, "spesaMinimaRegola"),
                "spesaMinimaCoupon", number(rule, "spesaMinimaCoupon"), "fidelizzati", fid, "scadenza", mapOf("sday", wholeNumber(sc, "sday"), "data", today,
                        "fromTime", sc.getOrDefault("fromTime", "00:00:00"), "toTime", sc.getOrDefault("toTime", "23:59:59")), "printData", rule.get("printData"));
    }

    // ---- fidelity cards, gift and prepaid cards, coupons, refunds

    static Res cards(String p, Map<String, Object> b) {
        switch (p) {
            case "fidelity/new":
            case "fidelity/edit": {
                boolean add = p.endsWith("new");
                Map<String, Object> f = add ? blank("tb_fidelity") : find("tb_fidelity", "_id", b.get("fid"));
                if (f == null) return new Res(404, mapOf());
                copy(b, f, "name>nome surname>cognome sex>sesso borndate>data_nascita address>indirizzo cap city province>provincia phone email"
                        + " professione note countryid>country_id puntovendita>id_punto_vendita puntocassa>id_punto_cassa cassiere>id_cassiere"
                        + " acceptCommerciale>accept_commerciale acceptPromozionale>accept_promozionale acceptLoyalty>accept_loyalty");
                if (!add) { touch(f); return ok(); }
                Map<String, Object> profile = find("tb_fidelity_profili", "_id", b.get("profile"));
                long id = nextId("tb_fidelity", "_id");
                String card = text(b, "fidelity").matches("|0|null") ? (profile == null ? "" : text(profile, "prefix")) + String.format("%08d", id) : text(b, "fidelity");
                if (find("tb_fidelity", "fidelity_card", card) != null) return new Res(409, mapOf("message", "card exists"));
                add("tb_fidelity", put(f, "_id", id, "fidelity_card", card, "id_profilo_fidelity", wholeNumber(b, "profile"), "created", now()));
                return ok("remoteid", id, "remoteProfileId", f.get("id_profilo_fidelity"), "puntiAssegnati", f.get("punti_presi"),
                        "fidelity", card, "use_scores", profile == null ? 0 : wholeNumber(profile, "tipo_raccolta"));
            }
            case "fidelity/check": {
                Map<String, Object> f = find("tb_fidelity", "_id", b.get("idFidelity"));
                return f == null ? ok("code", 404) : ok("code", 200, "punti", mapOf("puntiPresi", wholeNumber(f, "punti_presi"), "puntiUsati", wholeNumber(f, "punti_usati"),
                        "dataPuntiPresi", text(f, "data_punti_presi"), "dataPuntiUsati", text(f, "data_punti_usati")));
            }
            case "fidelity/scores/update": {
                Map<String, Object> f = find("tb_fidelity", "_id", b.get("fidelity"));
                if (f == null) return new Res(404, mapOf());
                if (wholeNumber(f, "punti_presi") != wholeNumber(b, "puntiPresi")) f.put("data_punti_presi", now());
                if (wholeNumber(f, "punti_usati") != wholeNumber(b, "puntiUsati")) f.put("data_punti_usati", now());
                put(f, "punti_presi", wholeNumber(b, "puntiPresi"), "punti_usati", wholeNumber(b, "puntiUsati"), "punti_disponibili", wholeNumber(b, "puntiPresi") - wholeNumber(b, "puntiUsati"));
                touch(f);
                return ok();
            }
            case "fidelity/reprint":
                return find("tb_fidelity", "_id", b.get("idFidelity")) == null ? new Res(404, mapOf()) : ok();
            case "gift-prepagate/new":
            case "gift-prepagate/edit": {
                boolean add = p.endsWith("new");
                Map<String, Object> c = add ? mapOf("id", nextId("ws_cards", "id")) : find("ws_cards", "id", b.get("id"));
                if (c == null) return new Res(404, mapOf());
                copy(b, c, "nome cognome email idProfilo>id_profilo_fidelity abilitata idCassiere>id_cassiere");
                if (add) {
                    Map<String, Object> profile = find("tb_fidelity_profili", "_id", b.get("idProfilo"));
                    add("ws_cards", put(c, "card", (profile == null ? "" : text(profile, "prefix")) + String.format("%08d", wholeNumber(c, "id")), "saldo", number(b, "importo"),
                            "created", now(), "walletId", "", "data_scadenza", "", "idPuntoCassaBloccoVendita", 0));
                    add("ws_card_history", mapOf("id", nextId("ws_card_history", "id"), "card", c.get("id"), "numero", 0, "tipo", 0, "data", now(),
                            "puntoVendita", text(b, "idPuntoVendita"), "puntoCassa", text(b, "idPuntoCassa"), "cassiere", text(b, "idCassiere"), "importo", number(b, "importo")));
                }
                return ok("card", c.get("card"), "id", c.get("id"));
            }
            case "gift-prepagate/list": {
                Map<String, Object> f = map(b.get("filter"));
                String q = text(f, "search").toLowerCase(Locale.ROOT);
                long saldo = f.containsKey("saldo") ? wholeNumber(f, "saldo") : -1, type = "gc".equals(text(f, "typeOfRequest")) ? 6 : 7; // PFidelityType GIFT_CARD, PREPAGATA
                return page(rows("ws_cards").stream().filter(c -> {
                    Map<String, Object> profile = find("tb_fidelity_profili", "_id", c.get("id_profilo_fidelity"));
                    double v = number(c, "saldo");
                    return (profile == null || wholeNumber(profile, "tipo_raccolta") == type)
                            && (text(c, "card") + " " + text(c, "nome") + " " + text(c, "cognome") + " " + text(c, "email")).toLowerCase(Locale.ROOT).contains(q)
                            && (saldo < 0 || saldo == 5 || (saldo < 2 ? wholeNumber(c, "abilitata") == saldo : saldo == 2 ? v > 0 : saldo == 3 ? v < 0 : v == 0));
                }), "cards", wholeNumber(f, "latestRow"));
            }
            case "gift-prepagate/stato-vendita": {
                Map<String, Object> c = find("ws_cards", "id", b.get("idGiftPrepagata"));
                if (c == null) return new Res(404, mapOf());
                long lock = wholeNumber(c, "idPuntoCassaBloccoVendita"), stato = wholeNumber(b, "stato"); // SBLOCCA, BLOCCA, FORZA
                if (stato == 1 && lock != 0 && lock != wholeNumber(b, "idPuntoCassa")) return new Res(406, mapOf("message", "card in use"));
                c.put("idPuntoCassaBloccoVendita", stato == 0 ? 0 : wholeNumber(b, "idPuntoCassa"));
                return ok();
            }
            case "gift-prepagate/history": {
                Map<String, Object> f = map(b.get("filter"));
                return page(rows("ws_card_history").stream().filter(h -> eq(h.get("card"), f.get("card"))
                        && text(h, "data").compareTo(text(f, "from")) >= 0 && (text(f, "to").isEmpty() || text(h, "data").compareTo(text(f, "to") + "~") <= 0)), "history", wholeNumber(f, "latestRow"));
            }
            case "gift-prepagate/reprint":
                return find("ws_cards", "id", b.get("idGiftPrepagata")) == null ? new Res(404, mapOf()) : ok();
            case "coupons/validate":
            case "coupons/check": {
                Map<String, Object> c = find("ws_coupons", "codice", b.get("codiceCoupon"));
                if (p.endsWith("check")) return c == null ? new Res(404, mapOf("message", "coupon not found")) : ok("coupon", c);
                String why = c == null ? "coupon not found" : wholeNumber(c, "one_time") == 1 && wholeNumber(c, "utilizzato") == 1 ? "coupon already used"
                        : wholeNumber(c, "fidelizzati") == 1 && text(b, "fidelityCard").isEmpty() ? "coupon for fidelity customers only" : null;
                if (why != null) return ok("valid", false, "message", why);
                if (wholeNumber(c, "one_time") == 1) put(c, "utilizzato", 1, "expired", 1);
                return ok("valid", true, "coupon", c, "message", "");
            }
            case "lasagna-marketing/coupons/validate": {
                Map<String, Object> c = find("ws_lasagna", "codice", b.get("codiceCoupon"));
                if (c == null) return ok("message", "promozione non trovata");
                map(c.get("PROMOZIONE")).put("UTILIZZI", wholeNumber(map(c.get("PROMOZIONE")), "UTILIZZI") + 1);
                return ok("data", c);
            }
            case "refund/getdata":
                return ok("data", rows("ws_venbans").stream().filter(v -> eq(map(v.get("venban")).get("id"), b.get("localVenbanId"))
                        && eq(map(v.get("venban")).get("id_punto_cassa"), b.get("idPuntoCassa"))
                        && eq(map(v.get("venban")).get("id_punto_vendita"), b.get("idPuntoVendita"))).collect(Collectors.toList()));
            case "refund/set":
                for (Map<String, Object> v : rows("ws_venbans"))
                    for (Map<String, Object> row : list(v.get("venbanrows")))
                        if (vals(b.get("vrowsids")).stream().anyMatch(id -> eq(id, row.get("id")))) row.put("refunded", 1);
                return ok();
        }
        return null;
    }

    // ---- rooms, tables, bookings

    static Res restaurant(String p, Map<String, Object> b) {
        switch (p) {
            case "sala/new":
            case "sala/edit": {
                boolean add = p.endsWith("new");
                Map<String, Object> s = add ? blank("tb_sale") : find("tb_sale", "_id", b.get("idSala"));
                if (s == null) return new Res(404, mapOf());
                copy(b, s, "descrizione idListino>id_listino coperto idPuntoVendita>id_punto_vendita");
                if (add) add("tb_sale", put(s, "_id", nextId("tb_sale", "_id")));
                else touch(s);
                return ok("idSala", s.get("_id"));
            }
            case "sala/delete":
                delete("tb_tavoli", "id_sala", b.get("idSala"));
                return delete("tb_sale", "_id", b.get("idSala")) ? ok() : new Res(404, mapOf());
            case "sala/jmap":
                rows("ws_jmap").removeIf(j -> eq(j.get("idSala"), b.get("idSala")) && eq(j.get("idPuntoCassa"), b.get("idPuntoCassa")));
                add("ws_jmap", mapOf("idSala", b.get("idSala"), "idPuntoCassa", b.get("idPuntoCassa"), "clone", b.get("clone"), "jMap", b.get("jMap"),
                        "dataUltimaModificajMap", b.get("dataUltimaModificajMap")));
                return ok();
            case "tavolo/new":
            case "tavolo/edit": {
                boolean add = p.endsWith("new");
                Map<String, Object> t = add ? blank("tb_tavoli") : find("tb_tavoli", "_id", b.get("idTavolo"));
                if (t == null) return new Res(404, mapOf());
                copy(b, t, "descrizione idSala>id_sala");
                if (!add) { touch(t); return ok(); }
                long order = rows("tb_tavoli").stream().filter(o -> eq(o.get("id_sala"), t.get("id_sala"))).mapToLong(o -> wholeNumber(o, "ordinamento")).max().orElse(0) + 1;
                add("tb_tavoli", put(t, "_id", nextId("tb_tavoli", "_id"), "ordinamento", order));
                return ok("IdTavolo", t.get("_id"), "Ordinamento", order);
            }
            case "tavolo/delete":
                return delete("tb_tavoli", "_id", b.get("idTavolo")) ? ok() : new Res(404, mapOf());
            case "tavolo/self-order/check-pin": { // a new PIN for a table of the digital menu (ordine_mode 40), kept in ws_pins
                Map<String, Object> t = find("tb_tavoli", "_id", b.get("idTavolo"));
                if (t == null || wholeNumber(t, "ordine_mode") != 40) return new Res(404, mapOf("message", "no self-order table"));
                String pin = String.format("%04d", new Random().nextInt(10000));
                rows("ws_pins").removeIf(x -> eq(x.get("idTavolo"), b.get("idTavolo")));
                add("ws_pins", mapOf("idTavolo", b.get("idTavolo"), "pin", pin, "idCassiere", b.get("idCassiere"), "idCameriere", b.get("idCameriere"), "created", now()));
                return ok("pin", pin);
            }
            case "bookings/new":
            case "bookings/edit": {
                boolean add = p.endsWith("new");
                Map<String, Object> k = add ? mapOf("id", nextId("ws_bookings", "id"), "stato", 0) : find("ws_bookings", "id", b.get("bookingId"));
                if (k == null) return new Res(404, mapOf());
                copy(b, k, "fromDate>from_date fromHour>from_hour toDate>to_date toHour>to_hour idCliente>id_cliente coperti note hexColor>hex_color"
                        + " phone user tavoli acconto sorgente ext_stato idPuntoVendita>id_punto_vendita");
                if (add) add("ws_bookings", k);
                return ok("bookingId", k.get("id"));
            }
            case "bookings/delete":
                return delete("ws_bookings", "id", b.get("bookingId")) ? ok() : new Res(404, mapOf());
            case "bookings/move":
            case "bookings/receipt": {
                Map<String, Object> k = find("ws_bookings", "id", b.get("bookingId"));
                if (k == null) return new Res(404, mapOf());
                if (p.endsWith("move")) k.put("tavoli", b.get("tavoli"));
                else k.put("ext_stato", b.get("status"));
                return ok();
            }
            case "bookings/list":
            case "bookings/list/withAlert": {
                String day = text(b, "data"), who = text(b, "clienteFilter").toLowerCase(Locale.ROOT);
                List<Object> tables = rows("tb_tavoli").stream().filter(t -> eq(t.get("id_sala"), b.get("idSala"))).map(t -> t.get("_id")).collect(Collectors.toList());
                return ok("bookings", rows("ws_bookings").stream().filter(k -> (!b.containsKey("idPuntoVendita") || eq(k.get("id_punto_vendita"), b.get("idPuntoVendita")))
                        && (!b.containsKey("idCliente") || eq(k.get("id_cliente"), b.get("idCliente")))
                        && (wholeNumber(b, "stato") < 0 || !b.containsKey("stato") || wholeNumber(k, "stato") == wholeNumber(b, "stato"))
                        && (day.isEmpty() || text(k, "from_date").compareTo(day) <= 0 && text(k, "to_date").compareTo(day) >= 0)
                        && (wholeNumber(b, "idSala") <= 0 || vals(k.get("tavoli")).stream().anyMatch(x -> tables.stream().anyMatch(y -> eq(x, y))))
                        && (who.isEmpty() || json(cliente(k)).toLowerCase(Locale.ROOT).contains(who) || text(k, "phone").contains(who)))
                        .map(k -> put(new LinkedHashMap<>(k), "cliente", cliente(k))).collect(Collectors.toList()));
            }
        }
        return null;
    }

    static Map<String, Object> cliente(Map<String, Object> booking) {
        Map<String, Object> c = find("tb_clienti", "_id", booking.get("id_cliente"));
        return c == null ? null : copy(c, new LinkedHashMap<>(c), "_id>id nome>name cognome>surname default_paymemt>id_pagamento");
    }

    // ---- warehouse movements

    static Res warehouse(String p, Map<String, Object> b) {
        switch (p) {
            case "magazzino/new": {
                Map<String, Object> mv = copy(b, mapOf("id", nextId("ws_magazzino", "id")), "idPuntoVendita idCausaleMagazzino dataRegistrazione tipoDocumento"
                        + " dataDocumento numeroDocumento serieDocumento euser note prodotti");
                add("ws_magazzino", mv);
                return ok("id", mv.get("id"));
            }
            case "magazzino/get": {
                Map<String, Object> f = map(b.get("filter"));
                return page(rows("ws_magazzino").stream().filter(mv -> eq(mv.get("idPuntoVendita"), f.get("idPuntoVendita"))
                        && text(mv, "dataRegistrazione").compareTo(text(f, "fromDate")) >= 0 && (text(f, "toDate").isEmpty() || text(mv, "dataRegistrazione").compareTo(text(f, "toDate") + "~") <= 0))
                        .map(mv -> {
                            Map<String, Object> c = find("ws_causali_magazzino", "id", mv.get("idCausaleMagazzino"));
                            return put(copy(mv, mapOf("id_documento", 0, "id_ordine", 0), "id dataRegistrazione>data_registrazione tipoDocumento>tipo_documento"
                                    + " dataDocumento>data_documento serieDocumento>serie note euser"), "causale", c == null ? "" : text(c, "descrizione"), "numero", text(mv, "numeroDocumento"));
                        }), "movimenti", wholeNumber(f, "latestRow"));
            }
            case "magazzino/byId": {
                Map<String, Object> mv = find("ws_magazzino", "id", b.get("idMovimentoMagazzino"));
                if (mv == null) return new Res(404, mapOf());
                return ok("details", list(mv.get("prodotti")).stream().map(r -> {
                    Map<String, Object> pr = find("tb_prodotti", "_id", r.get("idProdotto")), o = mapOf("codice", "", "descrizione", "", "uom", "", "a_peso", 0);
                    if (pr != null) copy(find("tb_uom", "_id", pr.get("id_um")), copy(pr, o, "codice descrizione a_peso"), "descrizione>uom");
                    return copy(r, o, "idProdotto qty>qta prezzo prezzoTotale>prezzo_totale");
                }).collect(Collectors.toList()));
            }
            case "magazzino/delete":
                return delete("ws_magazzino", "id", b.get("idMovimentoMagazzino")) ? ok() : new Res(404, mapOf());
            case "magazzino/causali/get":
                return ok("causali", rows("ws_causali_magazzino"));
        }
        return null;
    }

    // ---- e-store orders (platform 10 e-store, 20 Deliverect, 30 digital menu)

    static Res orders(String p, Map<String, Object> b) {
        switch (p) {
            case "estore/orders/get": {
                Map<String, Object> f = map(b.get("filter"));
                return page(rows("ws_orders").stream().filter(o -> platform(o) == wholeNumber(b, "platform")
                        && (!f.containsKey("orderStatus") || vals(f.get("orderStatus")).stream().anyMatch(x -> eq(x, o.get("stato"))))
                        && (!f.containsKey("orderNumber") || eq(o.get("id"), f.get("orderNumber")))
                        && (!f.containsKey("shipmentType") || eq(o.get("tipo_consegna"), f.get("shipmentType")))
                        && (!f.containsKey("paymentType") || eq(o.get("tipo_pagamento"), f.get("paymentType")))
                        && text(o, "data_ordine").compareTo(text(f, "fromDateOrder")) >= 0 && (text(f, "toDateOrder").isEmpty() || text(o, "data_ordine").compareTo(text(f, "toDateOrder") + "~") <= 0)
                        && text(o, "data_consegna").compareTo(text(f, "fromDateDelivery")) >= 0 && (text(f, "toDateDelivery").isEmpty() || text(o, "data_consegna").compareTo(text(f, "toDateDelivery") + "~") <= 0)
                        && (text(o, "nome") + " " + text(o, "cognome")).toLowerCase(Locale.ROOT).contains(text(f, "customer").toLowerCase(Locale.ROOT))), "orders", wholeNumber(f, "latestRow"));
            }
            case "estore/orders/byid": {
                Map<String, Object> o = rows("ws_orders").stream().filter(x -> eq(x.get("id"), b.get("idOrdine")) && platform(x) == wholeNumber(b, "platform")).findFirst().orElse(null);
                if (o == null) return new Res(404, mapOf("message", "not found"));
                Map<String, Object> f = find("tb_fidelity", "_id", o.get("id_fidelity")), card = blank("tb_fidelity"); // the customer's card, as the till's sync of one card reads it
                if (f == null) return ok("order", o);
                card.putAll(f);
                return ok("order", put(new LinkedHashMap<>(o), "fidelity", copy(card, card, "_id>id provincia>prov")));
            }
            case "estore/orders/riders/tracking": { // the rider's state, as the order's status has it
                Map<String, Object> o = rows("ws_orders").stream().filter(x -> text(x, "tracking_number_rider").equals(text(b, "TrackingNumber"))
                        && eq(x.get("tipo_rider"), b.get("TipoRider"))).findFirst().orElse(null);
                if (o == null) return new Res(404, mapOf("message", "tracking not found"));
                long st = wholeNumber(o, "stato");
                String status = st == 3 ? "WAITING" : st == 20 ? "ASSIGNED" : st == 30 ? "PROGRESS" : st == 40 ? "COMPLETED" : st >= 50 ? "CANCELLED" : "REQUESTED";
                return ok("tracking", wholeNumber(o, "tipo_rider") != 1 ? status : mapOf("receiverName", text(o, "nome_consegna") + " " + text(o, "cognome_consegna"),
                        "deliveryAddress", mapOf("fullAddress", text(o, "indirizzo_consegna")), "shipmentStatus", status));
            }
            case "estore/orders/status/change": {
                long platform = "deliverect".equals(text(b, "Platform")) ? 20 : "menuDigitale".equals(text(b, "Platform")) ? 30 : 10;
                rows("ws_orders").stream().filter(o -> platform(o) == platform && vals(b.get("Ids")).stream().anyMatch(id -> eq(id, o.get("id"))))
                        .forEach(o -> o.put("stato", wholeNumber(b, "Status")));
                return ok();
            }
        }
        return null;
    }

    static long platform(Map<String, Object> order) {
        return order.containsKey("platform") ? wholeNumber(order, "platform") : 10;
    }

    // ---- sales the tills sent (ws_venbans, refund layout) and their waste (ws_scarti): void, card history, stock; reports to support

    static void keepSale(Map<String, Object> till, Map<String, Object> v) {
        Map<String, Object> h = copy(v, new LinkedHashMap<>(), "id idPuntoVendita>id_punto_vendita idPuntoCassa>id_punto_cassa numero tipoPagamento>tipo_pagamento"
                + " paga1 paga2 paga3 paga4 paga9 paga10 idCassiere>id_cassiere data dataIns>datains dataVar>datavar totalePezzi>totale_pezzi totale"
                + " nConto>numero_conto tipoMovimento>tipo_movimento scontrinoParlante>scontrino_parlante idTavolo>id_tavolo idSala>id_sala"
                + " ristampaFiscale>ristampa_fiscale oldNumero>old_numero matricola zclosure pagaResoMerce>paga_reso_merce segueFattura>segue_fattura"
                + " idFidelity>id_fidelity fidelity>fidelity_card puntiPresi>punti_presi puntiUsati>punti_usati idCliente>id_cliente serieScontrino>serie"
                + " fiscalVoidDate>fiscal_void_date");
        List<Map<String, Object>> rows = list(v.get("venbanRows")).stream().map(r -> put(copy(r, new LinkedHashMap<>(), "id idVenban>id_venban tipo"
                + " idProdotto>id_prodotto idIva>id_iva idColore>colore reparto idListino>id_listino idCassiere>id_cassiere taglia barcode dataIns>datains"
                + " dataVar>datavar sconto qty prezzo prezzoScontato>prezzo_scontato totale descrizioneProdotto>descrizione_prodotto"
                + " descrizioneProdottoEcr>descrizione_ecr tara idCameriere>id_cameriere"), "refunded", 0)).collect(Collectors.toList());
        h.put("totale_sconti", rows.stream().mapToDouble(r -> number(r, "prezzo_scontato") * number(r, "qty")).sum());
        Map<String, Object> old = rows("ws_venbans").stream().filter(o -> eq(map(o.get("venban")).get("id"), v.get("id"))
                && eq(map(o.get("venban")).get("id_punto_cassa"), v.get("idPuntoCassa"))).findFirst().orElse(null);
        if (old != null) rows("ws_venbans").remove(old); // sent again
        else for (Map<String, Object> g : list(v.get("venbanGiftPrepagate"))) { // the cards' operations (CardOperazioneType): 10 issue, 20 payment (negative), 30 top-up
            Map<String, Object> c = find("ws_cards", "id", g.get("idGiftPrepagata"));
            if (c == null) continue;
            if (wholeNumber(g, "tipo") != 10) c.put("saldo", number(c, "saldo") + number(g, "importo"));
            else rows("ws_card_history").removeIf(x -> eq(x.get("card"), c.get("id")) && wholeNumber(x, "numero") == 0); // the row (gift-prepagate/new, which set the balance) gets its receipt
            add("ws_card_history", mapOf("id", nextId("ws_card_history", "id"), "card", c.get("id"), "numero", wholeNumber(v, "numero"), "tipo", wholeNumber(g, "tipo"), "data", text(v, "data"),
                    "puntoVendita", name("tb_puntivendita", v.get("idPuntoVendita"), "descrizione"), "puntoCassa", name("tb_punti_cassa", v.get("idPuntoCassa"), "descrizione"),
                    "cassiere", name("tb_cassieri", v.get("idCassiere"), "nominativo"), "importo", number(g, "importo")));
        }
        add("ws_venbans", mapOf("id", old != null ? old.get("id") : nextId("ws_venbans", "id"), "received", now(), "venban", h, "venbanrows", rows,
                "payments", v.get("venbanPayments")));
    }

    static Res sales(String p, Map<String, Object> b) {
        switch (p) {
            case "movimenti/venduto/void": {
                Map<String, Object> v = rows("ws_venbans").stream().map(o -> map(o.get("venban"))).filter(h -> eq(h.get("id_punto_vendita"), b.get("idPuntoVendita"))
                        && eq(h.get("id_punto_cassa"), b.get("idPuntoCassa")) && eq(h.get("numero"), b.get("numero")) && text(h, "data").equals(text(b, "data"))).findFirst().orElse(null);
                if (v == null) return new Res(404, mapOf("message", "sale not found"));
                put(v, "fiscal_void_date", now(), "annullo_fiscale", wholeNumber(b, "annulloFiscale"));
                return ok();
            }
            case "fidelity/progress/movements": {
                List<Map<String, Object>> all = rows("ws_venbans").stream().filter(o -> eq(map(o.get("venban")).get("id_fidelity"), b.get("fidelity"))
                        && text(map(o.get("venban")), "data").compareTo(text(b, "from")) >= 0 && (text(b, "to").isEmpty() || text(map(o.get("venban")), "data").compareTo(text(b, "to") + "~") <= 0))
                        .sorted(Comparator.comparingLong(o -> wholeNumber(o, "id"))).collect(Collectors.toList());
                List<Map<String, Object>> page = all.stream().filter(o -> wholeNumber(o, "id") > wholeNumber(b, "first_element")).limit(20).collect(Collectors.toList());
                return ok("movements", page.stream().map(o -> put(movement(o), "data", LocalDateTime.parse(text(map(o.get("venban")), "data"), FMT)
                        .format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), "ora", text(map(o.get("venban")), "data").substring(11),
                        "pezzi", number(map(o.get("venban")), "totale_pezzi"))).collect(Collectors.toList()), "more_elements", all.stream().filter(o -> wholeNumber(o, "id") > wholeNumber(b, "first_element")).count() - page.size(),
                        "latest_id", page.isEmpty() ? wholeNumber(b, "first_element") : wholeNumber(page.get(page.size() - 1), "id"),
                        "valore", all.stream().mapToDouble(o -> number(map(o.get("venban")), "totale")).sum(),
                        "pezzi", all.stream().mapToDouble(o -> number(map(o.get("venban")), "totale_pezzi")).sum(), "scontrini", all.size());
            }
            case "movimenti/venduto/get": {
                List<Map<String, Object>> all = rows("ws_venbans").stream().filter(o -> eq(map(o.get("venban")).get("id_punto_vendita"), b.get("idPuntoVendita"))
                        && eq(map(o.get("venban")).get("id_punto_cassa"), b.get("idPuntoCassa")) && (wholeNumber(b, "idTavolo") == 0 || eq(map(o.get("venban")).get("id_tavolo"), b.get("idTavolo")))
                        && text(map(o.get("venban")), "data").compareTo(text(b, "from")) >= 0 && (text(b, "to").isEmpty() || text(map(o.get("venban")), "data").compareTo(text(b, "to") + "~") <= 0))
                        .collect(Collectors.toList());
                return ok("movimenti", all.stream().skip(wholeNumber(b, "latestRow")).limit(20).map(o -> put(movement(o), "data", text(map(o.get("venban")), "data"),
                                "totale_pezzi", number(map(o.get("venban")), "totale_pezzi"))).collect(Collectors.toList()),
                        "totaleEuro", all.stream().mapToDouble(o -> number(map(o.get("venban")), "totale")).sum(),
                        "totalePezzi", all.stream().mapToDouble(o -> number(map(o.get("venban")), "totale_pezzi")).sum(), "totaleSconti", all.size(), "totalRows", all.size());
            }
            case "fidelity/progress/yearly": {
                Map<String, Object> r = mapOf();
                for (long y : new long[]{wholeNumber(b, "year"), wholeNumber(b, "year") - 1}) { // by month, of the year and of the one before
                    Map<Long, List<Map<String, Object>>> months = rows("ws_venbans").stream().map(o -> map(o.get("venban")))
                            .filter(v -> eq(v.get("id_fidelity"), b.get("fidelity")) && text(v, "data").startsWith(y + "-"))
                            .collect(Collectors.groupingBy(v -> Long.parseLong(text(v, "data").substring(5, 7)), TreeMap::new, Collectors.toList()));
                    r.put(y == wholeNumber(b, "year") ? "data_current" : "data_pre", months.entrySet().stream().map(e -> mapOf("month", e.getKey(),
                            "valore", e.getValue().stream().mapToDouble(v -> number(v, "totale")).sum(), "pezzi", e.getValue().stream().mapToDouble(v -> number(v, "totale_pezzi")).sum()))
                            .collect(Collectors.toList()));
                }
                return new Res(200, r);
            }
            case "fidelity/progress/movements/details": {
                Map<String, Object> o = find("ws_venbans", "id", b.get("venban"));
                if (o == null) return new Res(404, mapOf("message", "sale not found"));
                return ok("rows", list(o.get("venbanrows")).stream().map(r -> put(copy(r, new LinkedHashMap<>(), "id descrizione_prodotto>descrizione barcode tipo qty prezzo sconto"
                        + " prezzo_scontato totale"), "codice", name("tb_prodotti", r.get("id_prodotto"), "codice"), "iva", name("tb_aliquote", r.get("id_iva"), "descrizione")))
                        .collect(Collectors.toList()));
            }
            case "movimenti/magazzino/esistenza": {
                Map<String, Object> pr = find("tb_prodotti", "_id", b.get("id_prodotto"));
                if (pr == null) return new Res(404, mapOf("message", "product not found"));
                return ok("message", rows("tb_puntivendita").stream().filter(pv -> !b.containsKey("id_punto_vendita") || eq(pv.get("_id"), b.get("id_punto_vendita"))).map(pv -> {
                    double sold = rows("ws_venbans").stream().filter(o -> eq(map(o.get("venban")).get("id_punto_vendita"), pv.get("_id")) && text(map(o.get("venban")), "fiscal_void_date").isEmpty())
                            .flatMap(o -> list(o.get("venbanrows")).stream()).filter(r -> eq(r.get("id_prodotto"), pr.get("_id"))).mapToDouble(r -> number(r, "qty")).sum();
                    double waste = rows("ws_scarti").stream().filter(w -> eq(w.get("idPuntoVendita"), pv.get("_id"))).flatMap(w -> list(w.get("rows")).stream())
                            .filter(r -> eq(r.get("id_prodotto"), pr.get("_id"))).mapToDouble(r -> number(r, "qty")).sum();
                    return put(copy(pr, mapOf("negozio", text(pv, "descrizione")), "codice descrizione scorta_min scorta_max"), "esistenza", number(pr, "esistenza") - sold - waste);
                }).collect(Collectors.toList()));
            }
            case "asporto/list": // the customer's receipts; a variant or ingredient row goes under the row it follows
                return ok("receipts", rows("ws_venbans").stream().filter(o -> eq(map(o.get("venban")).get("id_cliente"), b.get("idCliente"))).map(o -> {
                    Map<String, Object> v = map(o.get("venban"));
                    List<Map<String, Object>> rows = new ArrayList<>();
                    for (Map<String, Object> r : list(o.get("venbanrows")))
                        if (text(r, "tipo").matches("[VI]") && !rows.isEmpty())
                            list(rows.get(rows.size() - 1).get("variantiIngredienti")).add(put(new LinkedHashMap<>(r), "id_variante", r.get("id_prodotto"),
                                    "created", r.get("datains"), "modified", r.get("datavar"), "id_venbanrow", rows.get(rows.size() - 1).get("id")));
                        else rows.add(put(new LinkedHashMap<>(r), "variantiIngredienti", new ArrayList<>()));
                    return mapOf("id", o.get("id"), "idPuntoVendita", wholeNumber(v, "id_punto_vendita"), "idPuntoCassa", wholeNumber(v, "id_punto_cassa"), "numero", wholeNumber(v, "numero"),
                            "idCassiere", wholeNumber(v, "id_cassiere"), "data", text(v, "data"), "totalePezzi", number(v, "totale_pezzi"), "totale", number(v, "totale"),
                            "tipo_movimento", text(v, "tipo_movimento"), "rows", rows);
                }).collect(Collectors.toList()));
            case "movimenti/magazzino/scarto/delete":
                return delete("ws_scarti", "id", b.get("idMovimentoScarto")) ? ok() : new Res(404, mapOf("message", "not found"));
            case "ftService/credits": { // the shop's e-invoicing credits (ws_crediti {"id_punto_vendita","disponibiliAttivo"})
                Map<String, Object> c = find("ws_crediti", "id_punto_vendita", b.get("idPuntoVendita"));
                return c == null ? new Res(404, mapOf("message", "no credits for the shop")) : ok("crediti", mapOf("crediti", mapOf("disponibiliAttivo", wholeNumber(c, "disponibiliAttivo"))));
            }
            case "rse/new":
                add("ws_rse", mapOf("customerId", b.get("customerId"), "fileName", b.get("fileName"), "file", b.get("uploaded_file"), "received", now()));
                return ok("message", "completed");
        }
        return null;
    }

    /** A sale sent as the sales list and the card history show it (the cloud's id, shop, till, operator, table). */
    static Map<String, Object> movement(Map<String, Object> o) {
        Map<String, Object> v = map(o.get("venban"));
        return mapOf("id", o.get("id"), "negozio", name("tb_puntivendita", v.get("id_punto_vendita"), "descrizione"),
                "cassa", name("tb_punti_cassa", v.get("id_punto_cassa"), "descrizione"), "numero", v.get("numero"), "totale", number(v, "totale"),
                "cassiere", name("tb_cassieri", v.get("id_cassiere"), "nominativo"), "tavolo", name("tb_tavoli", v.get("id_tavolo"), "descrizione"),
                "sala", name("tb_sale", v.get("id_sala"), "descrizione"));
    }

    static String name(String table, Object id, String column) {
        Map<String, Object> r = find(table, "_id", id);
        return r == null ? "" : text(r, column);
    }

    // ---- kiosks (ws_kiosk) and the products' availability on the channels: e-store, kiosk, digital menu, other platforms

    static Res channels(String p, Map<String, Object> b) {
        switch (p) {
            case "kiosk/get":
                return ok("kiosk", rows("ws_kiosk").stream().filter(k -> !k.containsKey("id_punto_vendita") || eq(k.get("id_punto_vendita"), b.get("IdPuntoVendita")))
                        .collect(Collectors.toList()));
            case "estore/shop/status/get": { // the shop on the delivery platforms: 1 open (ws_shop_status, closed until set)
                Map<String, Object> st = find("ws_shop_status", "id_punto_vendita", b.get("IdPuntoVendita"));
                return ok("status", st == null ? 0 : wholeNumber(st, "status"));
            }
            case "estore/shop/status/change":
                rows("ws_shop_status").removeIf(st -> eq(st.get("id_punto_vendita"), b.get("IdPuntoVendita")));
                add("ws_shop_status", mapOf("id_punto_vendita", b.get("IdPuntoVendita"), "status", wholeNumber(b, "IsActive")));
                return ok();
            case "kiosk/commands": {
                Map<String, Object> k = find("ws_kiosk", "id", b.get("IdKiosk"));
                long cmd = wholeNumber(b, "CommandType"); // 0 and 10 the mode (0 also clears the request), 20-22 the closures
                if (k == null) return ok("code", 404);
                if (cmd >= 20 && wholeNumber(k, "remoteCommand") != 0) return ok("code", 406, "typeOfRequest", wholeNumber(k, "remoteCommand"));
                if (cmd >= 20) k.put("remoteCommand", cmd);
                else put(k, "offlineMode", cmd, "remoteCommand", cmd == 0 ? 0L : wholeNumber(k, "remoteCommand"));
                return ok("code", 200);
            }
        }
        String channel = p.startsWith("estore/products/") ? "delivery" : p.startsWith("kiosk/products/") ? "kiosk" : p.startsWith("menu-digitale/products/") ? "ristomenu"
                : p.startsWith("estore/otherChannels/products/") ? "deliverect" : null;
        if (channel == null) return null;
        String key = "outOfStock" + Character.toUpperCase(channel.charAt(0)) + channel.substring(1) + "Modified";
        switch (p.substring(p.lastIndexOf('/') + 1)) {
            case "get": {
                String q = text(b, "Where").toLowerCase(Locale.ROOT);
                return ok("products", rows("tb_prodotti").stream().filter(r -> (text(r, "codice") + " " + text(r, "descrizione")).toLowerCase(Locale.ROOT).contains(q)).map(r -> {
                    Map<String, Object> o = outOfStock(channel, r.get("_id"));
                    String cat = name("tb_categorie_merceologiche", r.get("id_catmer"), "descrizione"), sub = name("tb_sottocategorie_merceologiche", r.get("id_sottocatmer"), "descrizione");
                    if (channel.equals("deliverect"))
                        return mapOf("codice", text(r, "codice"), "descrizioneProdotto", text(r, "descrizione"), "categoriaMerceologica", cat, "sottocategoriaMerceologica", sub,
                                "outOfStock", mapOf("isOutOfStock", wholeNumber(o, "outofstock") == 1, "snoozeEnd", text(o, "modified")));
                    return mapOf("id", r.get("_id"), "codice", text(r, "codice"), "descrizione", text(r, "descrizione"), "categoria", cat, "sottocategoria", sub,
                            "outofstock_" + channel, wholeNumber(o, "outofstock"), "outofstock_" + channel + "_modified", text(o, "modified"));
                }).collect(Collectors.toList()));
            }
            case "outOfStock": {
                Map<String, Object> r = channel.equals("deliverect") ? find("tb_prodotti", "codice", b.get("CodiceProdotto")) : find("tb_prodotti", "_id", b.get("IdProdotto"));
                if (r == null) return new Res(404, mapOf("message", "product not found"));
                long type = wholeNumber(b, "TypeOfOutOfStock");
                if (!channel.equals("deliverect")) { // GenericOutOfStock: 0 available again, 1 out of stock
                    put(outOfStock(channel, r.get("_id")), "outofstock", type, "modified", now());
                    return ok(key, now());
                }
                LocalDateTime now = LocalDateTime.now(); // TypeOfDeliverectOutOfStock: 1, 2, 4, 6, 12, 24 hours, end of day, unlimited, available again
                String end = type < 6 ? now.plusHours(new int[]{1, 2, 4, 6, 12, 24}[(int) type]).format(FMT) : type == 6 ? now.toLocalDate() + " 23:59:59" : "";
                put(outOfStock(channel, r.get("_id")), "outofstock", type == 8 ? 0L : 1L, "modified", end);
                return ok("snoozeDate", end);
            }
            case "outOfStockByCategories": {
                List<Map<String, Object>> hit = rows("tb_prodotti").stream().filter(r -> vals(b.get("idCategories")).stream().anyMatch(c -> eq(c, r.get("id_catmer"))))
                        .collect(Collectors.toList());
                hit.forEach(r -> put(outOfStock(channel, r.get("_id")), "outofstock", wholeNumber(b, "TypeOfOutOfStock"), "modified", now()));
                return ok("countProd", hit.size());
            }
        }
        return null;
    }

    /** The product's availability on the channel (kept in ws_outofstock), made when first asked. */
    static Map<String, Object> outOfStock(String channel, Object idProdotto) {
        Map<String, Object> o = rows("ws_outofstock").stream().filter(x -> text(x, "channel").equals(channel) && eq(x.get("id_prodotto"), idProdotto)).findFirst().orElse(null);
        if (o == null) add("ws_outofstock", o = mapOf("channel", channel, "id_prodotto", idProdotto, "outofstock", 0L, "modified", ""));
        return o;
    }

    /** A multipart/form-data body: its fields, and for a file its name and size. */
    static Map<String, Object> form(String body, String type) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) continue;
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            fields.put(name.group(1), name.group(3) == null ? new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)
                    : mapOf("filename", name.group(3), "size", value.length()));
        }
        return fields;
    }

    // ---- store

    static List<Map<String, Object>> rows(String table) {
        return db.getOrDefault(table, new ArrayList<>());
    }

    static Map<String, Object> find(String table, String column, Object value) {
        return rows(table).stream().filter(r -> eq(r.get(column), value)).findFirst().orElse(null);
    }

    static long nextId(String table, String column) {
        return rows(table).stream().mapToLong(r -> wholeNumber(r, column)).max().orElse(0) + 1;
    }

    static void add(String table, Map<String, Object> row) {
        db.computeIfAbsent(table, k -> new ArrayList<>()).add(row);
        touch(row);
    }

    static void touch(Map<String, Object> row) {
        rev.put(row, ++revision);
    }

    static boolean delete(String table, String column, Object value) {
        return rows(table).removeIf(r -> eq(r.get(column), value));
    }

    /** A row with the given columns ($ = text) empty or zero. */
    static Map<String, Object> blank(String spec) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String c : BLANK.getOrDefault(spec, spec).split(" "))
            if (!c.isEmpty()) r.put(c.replace("$", ""), c.endsWith("$") ? "" : (Object) 0L);
        return r;
    }

    /** Copies the fields of spec ("from>to" or "name") that from holds; a number column stays a number. */
    static Map<String, Object> copy(Map<String, Object> from, Map<String, Object> to, String spec) {
        if (from != null)
            for (String f : spec.split(" ")) {
                String[] n = f.split(">");
                if (!from.containsKey(n[0])) continue;
                Object v = from.get(n[0]);
                if (to.get(n[n.length - 1]) instanceof Number && v instanceof Boolean x) v = x ? 1L : 0L;
                else if (to.get(n[n.length - 1]) instanceof Number && v instanceof String x) v = x.matches("-?\\d+") ? (Object) wholeNumber(from, n[0]) : (Object) number(from, n[0]);
                to.put(n[n.length - 1], v);
            }
        return to;
    }

    static Res page(java.util.stream.Stream<Map<String, Object>> rows, String key, long from) {
        List<Map<String, Object>> all = rows.collect(Collectors.toList());
        return ok(key, all.subList((int) Math.min(from, all.size()), all.size()), "totalRows", all.size());
    }

    static Res ok(Object... kv) {
        return new Res(200, mapOf(kv));
    }

    static Map<String, Object> mapOf(Object... kv) {
        return put(new LinkedHashMap<>(), kv);
    }

    static Map<String, Object> put(Map<String, Object> map, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new HashMap<>();
    }

    static List<Map<String, Object>> list(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    static List<Object> vals(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    static String text(Map<String, Object> m, String k) {
        return m.get(k) == null ? "" : String.valueOf(m.get(k));
    }

    static double number(Map<String, Object> m, String k) {
        try {
            return m.get(k) instanceof Number n ? n.doubleValue() : Double.parseDouble(text(m, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long wholeNumber(Map<String, Object> m, String k) {
        return (long) number(m, k);
    }

    /** Ids travel as numbers or as strings ("5"): compare them by value. */
    static boolean eq(Object a, Object b) {
        if (a == null || b == null) return false;
        if (String.valueOf(a).equals(String.valueOf(b))) return true;
        Map<String, Object> x = mapOf("a", a, "b", b);
        return (a instanceof Number || b instanceof Number) && !text(x, "a").isBlank() && !text(x, "b").isBlank() && number(x, "a") == number(x, "b");
    }

    static String now() {
        return LocalDateTime.now().format(FMT);
    }

    static String isoDate(String ddMMyyyy) { // the documents' filter sends dd/MM/yyyy
        return ddMMyyyy.isEmpty() ? "" : LocalDate.parse(ddMMyyyy, DateTimeFormatter.ofPattern("dd/MM/yyyy")).toString();
    }

    static void entry(ZipOutputStream zip, String name, Object content) throws java.io.IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(json(content).getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    // ---- minimal JSON

    static String src;
    static int at;

    static Object parse(String text) {
        src = text;
        at = 0;
        return value();
    }

    static Object value() {
        while (Character.isWhitespace(src.charAt(at))) at++;
        char c = src.charAt(at);
        if (c == '{' || c == '[') {
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            at++;
            while (Character.isWhitespace(src.charAt(at))) at++;
            if (src.charAt(at) == (c == '{' ? '}' : ']')) at++;
            else do {
                if (c == '{') {
                    String k = (String) value();
                    while (src.charAt(at++) != ':') ;
                    map.put(k, value());
                } else list.add(value());
                while (Character.isWhitespace(src.charAt(at))) at++;
            } while (src.charAt(at++) == ',');
            return c == '{' ? map : list;
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            for (char ch; (ch = src.charAt(++at)) != '"'; sb.append(ch))
                if (ch == '\\') {
                    ch = src.charAt(++at);
                    int i = "bfnrt".indexOf(ch);
                    if (i >= 0) ch = "\b\f\n\r\t".charAt(i);
                    else if (ch == 'u') { ch = (char) Integer.parseInt(src.substring(at + 1, at + 5), 16); at += 4; }
                }
            at++;
            return sb.toString();
        }
        for (String w : new String[]{"true", "false", "null"})
            if (src.startsWith(w, at)) { at += w.length(); return w.equals("null") ? null : (Object) w.equals("true"); }
        int start = at;
        while (at < src.length() && "+-0123456789.eE".indexOf(src.charAt(at)) >= 0) at++;
        String n = src.substring(start, at);
        return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : Double.parseDouble(n);
    }

    static String json(Object o) {
        if (o instanceof Map<?, ?> map)
            return map.entrySet().stream().map(e -> json(String.valueOf(e.getKey())) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (o instanceof List<?> list)
            return list.stream().map(CloudServer::json).collect(Collectors.joining(",", "[", "]"));
        if (!(o instanceof String str)) return String.valueOf(o);
        StringBuilder sb = new StringBuilder("\"");
        for (char c : str.toCharArray())
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return sb.append('"').toString();
    }
}
