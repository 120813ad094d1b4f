/*
 * Keeps two shared coupon queues held in static fields of MobiPOSApplication, one for fidelity
 * customers and one for unknown customers. It hands out a coupon for a receipt total, refills the
 * queues from a cloud endpoint on a background thread, drops coupons outside their validity
 * window, and saves both queues to private app files with Java serialization.
 * getNextCouponCodeByType prunes the queues, starts getCoupons when a queue is nearly empty, then
 * picks a coupon. getCoupons applies the response through removeExpiredCoupons and then
 * enqueueNewCoupons. initialize or unserialize must set both lists before any other call, because
 * every method dereferences them.
 */
package it.brasabex.mobipos.controllers;

import android.content.Context;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.loggers.GenerazioneCouponsLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PrinterRowData;
import it.brasabex.mobipos.models.coupons.CouponRegolaGenerazione;
import it.brasabex.mobipos.models.coupons.IntestazioneConfigurazione;
import it.brasabex.mobipos.models.coupons.ScadenzaCouponRegolaGenerazione;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.StringAlignUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsController {

    /**
     * Removes the printed coupon from the queue of the given type, then rewrites both files so it
     * is not restored on the next unserialize. Any typeUser other than FIDELITY, including null,
     * targets the unknown-users queue. Every exception, including a failed write, is logged and
     * swallowed, so the caller never learns whether the removal was saved.
     */
    public static void removeCoupon(Context context, CouponRegolaGenerazione coupon, CouponUsers typeUser) {
        try {
            GenerazioneCouponsLogger.getInstance(context).writeLog("Coupon " + coupon.getCodice() + " was printed! Removed it from list!");
            if (typeUser == CouponUsers.FIDELITY) {
                MobiPOSApplication.receiptsCouponsFidelityUsers.remove(coupon);
            } else {
                MobiPOSApplication.receiptsCouponsUnknownUsers.remove(coupon);
            }

            //update the coupon file to avoid to lose it
            serialize(context);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    /**
     * The check and set of couponsGenerationInProgress happen under the class lock, so only one
     * refill thread runs at a time. Calls made while a refill is running return at once without
     * sending a request. The flag is cleared by the thread itself when its work ends, whether the
     * work succeeded or failed.
     */
    private static synchronized void getCoupons(Context context, final ActivationObject mao) {
        if (!MobiPOSApplication.couponsGenerationInProgress) {
            MobiPOSApplication.couponsGenerationInProgress = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Passing true prunes each queue before its codes are collected, so the
                        // cloud only receives codes that are still inside their window. Each prune
                        // also rewrites the files.
                        JSONArray codesUn = getCouponsToCheck(true, CouponUsers.UNKNOWN, context);
                        JSONArray codesFi = getCouponsToCheck(true, CouponUsers.FIDELITY, context);

                        GenerazioneCouponsLogger.getInstance(context).writeLog("Send request to cloud to validate " + codesUn + " coupons unknown users and " + codesFi +" coupons fidelity users");
                        JSONObject jsonRequest = new JSONObject();
                        jsonRequest.put("authCode", mao.getDbName());
                        jsonRequest.put("idPuntoVendita", String.valueOf(mao.getIdPuntoVendita()));
                        jsonRequest.put("idPuntoCassa", String.valueOf(mao.getIdPuntoCassa()));
                        jsonRequest.put("couponsUnknownUsers", codesUn);
                        jsonRequest.put("couponsFidelityUsers", codesFi);
                        jsonRequest.put("customerId", mao.getClId());
                        jsonRequest.put("platform", "0");
                        jsonRequest.put("locale", Locale.getDefault());

                        Map<String,String> mheaders = MobiAPIController.getHeaders(mao.getWSEndpoint());

                        HttpResponse mr = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(mao.getWSEndpoint() + "/ws/punto-cassa-api.php/sync/checkupdates", jsonRequest, mheaders);
                        // A non-200 reply, or a body that is not JSON, leaves both queues
                        // unchanged and writes nothing to the coupon log.
                        if (mr.getHttpCode() == HttpURLConnection.HTTP_OK) {
                            JSONObject jsonResponse = mr.getJsonObject();
                            if (jsonResponse != null) {
                                // Both OK and NOT_FOUND carry a generazioneCoupon payload that is
                                // applied. Any other status is ignored.
                                if (jsonResponse.getString("status").equalsIgnoreCase("OK") || jsonResponse.getString("status").equalsIgnoreCase("NOT_FOUND")) {
                                    try {
                                        GenerazioneCouponsLogger.getInstance(context).writeLog("try to refill the queue -> Received from cloud -> " + jsonResponse.getJSONObject("generazioneCoupon"));
                                        // Order matters here. Expired codes are removed first, and
                                        // only then are coupons with a changed rule dropped, the
                                        // new ones appended and the result saved by
                                        // enqueueNewCoupons. A JSONException in either step is
                                        // logged by the inner catch.
                                        removeExpiredCoupons(jsonResponse.getJSONObject("generazioneCoupon"), context);
                                        enqueueNewCoupons(jsonResponse.getJSONObject("generazioneCoupon"), context);
                                    } catch (Exception ex) {
                                        DebugLogger.getInstance().writeException(ex);
                                        GenerazioneCouponsLogger.getInstance(context).writeLog("Error during refill the queue -> " + ex.getMessage() + "|" + Arrays.toString(ex.getStackTrace()));
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        DebugLogger.getInstance().writeException(ex);
                        GenerazioneCouponsLogger.getInstance(context).writeLog("Error during refill the queue -> " + ex.getMessage() + "|" + Arrays.toString(ex.getStackTrace()));
                    }
                    MobiPOSApplication.couponsGenerationInProgress = false;
                }
            }.start();
        }
    }

    /**
     * Returns the first coupon, in queue order, whose spesaMinimaRegola is at or below spesa. It
     * does not remove it; the caller removes it with removeCoupon once it is printed. A fidelity
     * customer with no qualifying fidelity coupon falls back to the unknown-users queue. For
     * example, with fidelity [min 50], unknown [min 20] and spesa 30, the result is the min-20
     * coupon. Refills run asynchronously, so they only help later calls. The result is null when
     * nothing qualifies or any exception occurs.
     */
    public static CouponRegolaGenerazione getNextCouponCodeByType(Context context, double spesa, CouponUsers typeUser, ActivationObject mao) {
        try {
            eliminaCouponScaduti(context, typeUser);
            if (typeUser == CouponUsers.FIDELITY) {
                //controllo la quantità di coupon fidelity rimacenti a sistema
                if (MobiPOSApplication.receiptsCouponsFidelityUsers.size() <= 1) {
                    GenerazioneCouponsLogger.getInstance(context).writeLog("Unknown users coupons are running out (1 more coupon)....try to fill the queue...");
                    // Starts a refill while one coupon may still be left, so the queue is topped
                    // up before it runs dry.
                    getCoupons(context, mao);
                }

                if (!MobiPOSApplication.receiptsCouponsFidelityUsers.isEmpty() && MobiPOSApplication.receiptsCouponsFidelityUsers.stream().anyMatch(i -> i.getSpesaMinimaRegola() <= spesa)) {
                    // The anyMatch check above ensures findFirst finds an element, so get() has a
                    // value as long as the list does not change in between.
                    return MobiPOSApplication.receiptsCouponsFidelityUsers.stream().filter(i -> i.getSpesaMinimaRegola() <= spesa).findFirst().get();
                }
                // The unknown-users queue is pruned here because the call at the top only pruned
                // the fidelity queue on this path.
                eliminaCouponScaduti(context, CouponUsers.UNKNOWN);
            }

            //controllo la quantità di coupon unknown rimacenti a sistema
            if (MobiPOSApplication.receiptsCouponsUnknownUsers.size() <= 1) {
                GenerazioneCouponsLogger.getInstance(context).writeLog("Fidelity users coupons are running out (1 more coupon)....try to fill the queue...");
                getCoupons(context, mao);
            }

            // For an unknown customer, or a fidelity customer with no match, this is the last
            // chance before returning null.
            if (!MobiPOSApplication.receiptsCouponsUnknownUsers.isEmpty() && MobiPOSApplication.receiptsCouponsUnknownUsers.stream().anyMatch(i -> i.getSpesaMinimaRegola() <= spesa)) {
                return MobiPOSApplication.receiptsCouponsUnknownUsers.stream().filter(i -> i.getSpesaMinimaRegola() <= spesa).findFirst().get();
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        return null;
    }

    /**
     * Collects the codes of one queue into a JSON array in queue order. A null typeUser selects
     * the unknown-users queue. With checkDate false, expired coupons are included.
     */
    public static JSONArray getCouponsToCheck(boolean checkDate, CouponUsers typeUser, Context context) throws Exception {
        if (checkDate) {
            eliminaCouponScaduti(context, typeUser);
        }

        JSONArray coupons = new JSONArray();
        Iterator<CouponRegolaGenerazione> iterator = typeUser == CouponUsers.FIDELITY ? MobiPOSApplication.receiptsCouponsFidelityUsers.iterator() : MobiPOSApplication.receiptsCouponsUnknownUsers.iterator();

        while (iterator.hasNext()) {
            CouponRegolaGenerazione entry = iterator.next();
            coupons.put(entry.getCodice());
        }

        return coupons;
    }


    /**
     * Builds a coupon from one server entry. Every key read here must be present and of the right
     * type, or JSONException aborts the caller's loop. Coupons appended before the failure stay in
     * memory, but serialize is not reached. Because of the short-circuit, the fidelity flag is
     * always true for the fidelity queue, and "fidelizzati" is only read for unknown-users
     * entries.
     */
    private static CouponRegolaGenerazione createObjectCouponRegolaGenerazione(JSONObject jsonObject, CouponUsers typeUser) throws JSONException {
        return new CouponRegolaGenerazione(
                jsonObject.getString("codice"),
                jsonObject.getInt("tipo"),
                jsonObject.getString("from"),
                jsonObject.getString("to"),
                jsonObject.getDouble("valore"),
                jsonObject.getDouble("spesaMinimaRegola"),
                jsonObject.getDouble("spesaMinimaCoupon"),
                new ScadenzaCouponRegolaGenerazione(
                        jsonObject.getJSONObject("scadenza").getInt("sday"),
                        jsonObject.getJSONObject("scadenza").getString("data"),
                        jsonObject.getJSONObject("scadenza").getString("fromTime"),
                        jsonObject.getJSONObject("scadenza").getString("toTime")
                ),
                new IntestazioneConfigurazione(
                        new PrinterRowData(
                                jsonObject.getJSONObject("printData").getJSONObject("row1").getString("text"),
                                jsonObject.getJSONObject("printData").getJSONObject("row1").getInt("align")
                        ),
                        new PrinterRowData(
                                jsonObject.getJSONObject("printData").getJSONObject("row2").getString("text"),
                                jsonObject.getJSONObject("printData").getJSONObject("row2").getInt("align")
                        ),
                        new PrinterRowData(
                                jsonObject.getJSONObject("printData").getJSONObject("row3").getString("text"),
                                jsonObject.getJSONObject("printData").getJSONObject("row3").getInt("align")
                        ),
                        new PrinterRowData(
                                jsonObject.getJSONObject("printData").getJSONObject("row4").getString("text"),
                                jsonObject.getJSONObject("printData").getJSONObject("row4").getInt("align")
                        ),
                        new PrinterRowData(
                                jsonObject.getJSONObject("printData").getJSONObject("row5").getString("text"),
                                jsonObject.getJSONObject("printData").getJSONObject("row5").getInt("align")
                        )
                ),
                typeUser == CouponUsers.FIDELITY || jsonObject.getInt("fidelizzati") == 1
        );
    }

    /**
     * Removes every entry whose code matches, ignoring case, so duplicate codes all go. The
     * iterator's remove is used because removing through the list while iterating would throw
     * ConcurrentModificationException.
     */
    private static void removeCouponByCode(String couponCode, CouponUsers typeUser) {
        Iterator<CouponRegolaGenerazione> iterator = typeUser == CouponUsers.FIDELITY ? MobiPOSApplication.receiptsCouponsFidelityUsers.iterator() : MobiPOSApplication.receiptsCouponsUnknownUsers.iterator();
        while (iterator.hasNext()) {
            CouponRegolaGenerazione entry = iterator.next();
            if (entry.getCodice().equalsIgnoreCase(couponCode)) {
                iterator.remove();
            }
        }
    }

    /**
     * Drops every stored coupon whose minimum spend differs from the rule's, using exact double
     * comparison. For example, with a rule of 30.0, a stored 25.0 coupon is removed and a 30.0 one
     * is kept. Coupons appended afterwards are not checked.
     */
    private static void removeCouponsWithDifferentRule(JSONObject jsonObject, CouponUsers typeUser) throws JSONException {
        Iterator<CouponRegolaGenerazione> iterator = typeUser == CouponUsers.FIDELITY ? MobiPOSApplication.receiptsCouponsFidelityUsers.iterator() : MobiPOSApplication.receiptsCouponsUnknownUsers.iterator();
        while (iterator.hasNext()) {
            CouponRegolaGenerazione entry = iterator.next();
            if (entry.getSpesaMinimaRegola() != jsonObject.getDouble("spesaMinimaRegola"))
                iterator.remove();
        }
    }

    /**
     * With abilitato 0, both queues are emptied. Otherwise, the codes listed as expired for each
     * user type are removed from that type's queue. Nothing is saved here; in getCoupons the
     * following enqueueNewCoupons call writes the files.
     */
    public static void removeExpiredCoupons(final JSONObject coupons, Context context) throws JSONException {
        if (coupons.getInt("abilitato") == 0) {
            GenerazioneCouponsLogger.getInstance(context).writeLog("There is no coupons rule generator for this shop...clear coupons lists!");
            clear(null);
        } else {
            GenerazioneCouponsLogger.getInstance(context).writeLog("Received " + coupons.getJSONArray("expiredCouponsUnknownUsers").length() + " Expired Coupons Unknown users");
            GenerazioneCouponsLogger.getInstance(context).writeLog("Received " + coupons.getJSONArray("expiredCouponsFidelityUsers").length() + " Expired Coupons Fidelity users");

            for (int i = 0; i < coupons.getJSONArray("expiredCouponsUnknownUsers").length(); i++) {
                removeCouponByCode(coupons.getJSONArray("expiredCouponsUnknownUsers").getString(i), CouponUsers.UNKNOWN);
            }

            for (int i = 0; i < coupons.getJSONArray("expiredCouponsFidelityUsers").length(); i++) {
                removeCouponByCode(coupons.getJSONArray("expiredCouponsFidelityUsers").getString(i), CouponUsers.FIDELITY);
            }
        }
    }

    /**
     * Applies a refill: it drops coupons whose rule changed, or clears a queue whose rule object
     * is empty, then appends the received coupons. The rule check runs before the append so that
     * freshly received coupons are never discarded by it. serialize sits outside the if, so a
     * disabled shop also gets its emptied queues saved.
     */
    public static void enqueueNewCoupons(final JSONObject coupons, Context context) throws JSONException, IOException {
        if (coupons.getInt("abilitato") == 0) {
            GenerazioneCouponsLogger.getInstance(context).writeLog("There is no coupons rule generator for this shop...clear coupons lists!");
            clear(null);
        } else {
            GenerazioneCouponsLogger.getInstance(context).writeLog("Received " + coupons.getJSONArray("couponsUnknownUsers").length() + " Coupons Unknown users");
            GenerazioneCouponsLogger.getInstance(context).writeLog("Received " + coupons.getJSONArray("couponsFidelityUsers").length() + " Coupons Fidelity users");

            //check if coupon rules has changed -> if so delete coupons that is different
            if (coupons.getJSONObject("ruleUnknownUsers").has("spesaMinimaRegola")) {
                removeCouponsWithDifferentRule(coupons.getJSONObject("ruleUnknownUsers"), CouponUsers.UNKNOWN);
            } else {
                //the jsonobject is empty -> remove all coupons from the list
                clear(CouponUsers.UNKNOWN);
            }

            if (coupons.getJSONObject("ruleFidelityUsers").has("spesaMinimaRegola")) {
                removeCouponsWithDifferentRule(coupons.getJSONObject("ruleFidelityUsers"), CouponUsers.FIDELITY);
            } else {
                //the jsonobject is empty -> remove all coupons from the list
                clear(CouponUsers.FIDELITY);
            }

            // New coupons go to the tail, so getNextCouponCodeByType keeps preferring older stored
            // coupons that still qualify.
            for (int i = 0; i < coupons.getJSONArray("couponsUnknownUsers").length(); i++) {
                JSONObject jsonObject = coupons.getJSONArray("couponsUnknownUsers").getJSONObject(i);
                MobiPOSApplication.receiptsCouponsUnknownUsers.add(createObjectCouponRegolaGenerazione(jsonObject, CouponUsers.UNKNOWN));
            }

            for (int i = 0; i < coupons.getJSONArray("couponsFidelityUsers").length(); i++) {
                JSONObject jsonObject = coupons.getJSONArray("couponsFidelityUsers").getJSONObject(i);
                MobiPOSApplication.receiptsCouponsFidelityUsers.add(createObjectCouponRegolaGenerazione(jsonObject, CouponUsers.FIDELITY));
            }
        }
        serialize(context);
    }

    /**
     * Each list is copied into a plain LinkedList, and that copy is what gets written, which is
     * the type unserialize casts back to. ObjectOutputStream needs CouponRegolaGenerazione to be
     * Serializable, or it throws NotSerializableException. MODE_PRIVATE replaces each file's
     * previous content. If the fidelity write throws, the unknown-users file is not written, and
     * the IOException reaches the caller.
     */
    private static void serialize(Context context) throws IOException {
        //Elenco fidelity persone
        GenerazioneCouponsLogger.getInstance(context).writeLog("Trying to serialize coupons lists....");
        FileOutputStream outputStreamFidelity = context.openFileOutput("coupons_fidelity_users.bat", Context.MODE_PRIVATE);
        ObjectOutputStream out = new ObjectOutputStream(outputStreamFidelity);
        out.writeObject(new LinkedList<CouponRegolaGenerazione>(MobiPOSApplication.receiptsCouponsFidelityUsers));
        out.close();
        outputStreamFidelity.close();

        //Elenco coupon persone anonime
        FileOutputStream outputStreamUnknown = context.openFileOutput("coupons_unknown_users.bat", Context.MODE_PRIVATE);
        ObjectOutputStream out2 = new ObjectOutputStream(outputStreamUnknown);
        out2.writeObject(new LinkedList<CouponRegolaGenerazione>(MobiPOSApplication.receiptsCouponsUnknownUsers));
        out2.close();
        outputStreamUnknown.close();
        GenerazioneCouponsLogger.getInstance(context).writeLog("Completed!");
    }

    /**
     * A null typeUser clears both queues. Either enum value clears only its own queue. Nothing is
     * saved to disk, so callers that need persistence must call serialize afterwards.
     */
    public static void clear(CouponUsers typeUser) {
        if (typeUser == null) {
            MobiPOSApplication.receiptsCouponsUnknownUsers.clear();
            MobiPOSApplication.receiptsCouponsFidelityUsers.clear();
        } else {
            if (typeUser == CouponUsers.FIDELITY) {
                MobiPOSApplication.receiptsCouponsFidelityUsers.clear();
            }
            if (typeUser == CouponUsers.UNKNOWN) {
                MobiPOSApplication.receiptsCouponsUnknownUsers.clear();
            }
        }
    }

    /**
     * Replaces both fields with new empty synchronized lists. Any reference obtained earlier still
     * points to the old list.
     */
    public static void initialize() {
        MobiPOSApplication.receiptsCouponsFidelityUsers = Collections.synchronizedList(new LinkedList<CouponRegolaGenerazione>());
        MobiPOSApplication.receiptsCouponsUnknownUsers = Collections.synchronizedList(new LinkedList<CouponRegolaGenerazione>());
    }

    /**
     * Restores both queues from the files serialize wrote. A missing file throws
     * FileNotFoundException to the caller. The fidelity list is replaced first, so a failure on
     * the unknown-users file leaves the fidelity list restored and the other unchanged. Both
     * queues are then pruned, and each prune writes the files again.
     */
    public static void unserialize(Context context) throws Exception {
        GenerazioneCouponsLogger.getInstance(context).writeLog("Trying to unserialize coupons lists....");
        //DESERIALIZZA FIDELITY
        FileInputStream fileInputStreamFidelity = context.openFileInput("coupons_fidelity_users.bat");
        ObjectInputStream ois = new ObjectInputStream(fileInputStreamFidelity);
        MobiPOSApplication.receiptsCouponsFidelityUsers = Collections.synchronizedList((LinkedList<CouponRegolaGenerazione>) ois.readObject());
        ois.close();
        fileInputStreamFidelity.close();

        //DESERIALIZZA UNKNOWN
        FileInputStream fileInputStreamUnknown = context.openFileInput("coupons_unknown_users.bat");
        ObjectInputStream ois2 = new ObjectInputStream(fileInputStreamUnknown);
        MobiPOSApplication.receiptsCouponsUnknownUsers = Collections.synchronizedList((LinkedList<CouponRegolaGenerazione>) ois2.readObject());
        ois2.close();
        fileInputStreamUnknown.close();

        GenerazioneCouponsLogger.getInstance(context).writeLog("Completed!");
        eliminaCouponScaduti(context, CouponUsers.FIDELITY);
        eliminaCouponScaduti(context, CouponUsers.UNKNOWN);

        GenerazioneCouponsLogger.getInstance(context).writeLog("Coupons Unknown users after deserialize process : " + MobiPOSApplication.receiptsCouponsUnknownUsers.size());
        GenerazioneCouponsLogger.getInstance(context).writeLog("Coupons Fidelity users after deserialize process : " + MobiPOSApplication.receiptsCouponsFidelityUsers.size());
    }

    /**
     * Maps the server's align code for text layout: 2 gives LEFT, 1 gives CENTER, and 0 or any
     * unknown value gives RIGHT.
     */
    public static StringAlignUtils.Alignment getAlignementCoupon(int align) {
        switch (align) {
            case 2:
                return StringAlignUtils.Alignment.LEFT;
            case 1:
                return StringAlignUtils.Alignment.CENTER;
            case 0:
            default:
                return StringAlignUtils.Alignment.RIGHT;
        }
    }

    /**
     * The same align codes for the printer API: 2 gives END, 1 gives CENTER, and 0 or any unknown
     * value gives START.
     */
    public static WritePrinterParams.Alignment getAlignementCouponWritePrinterParams(int align) {
        switch (align) {
            case 2:
                return WritePrinterParams.Alignment.END;
            case 1:
                return WritePrinterParams.Alignment.CENTER;
            case 0:
            default:
                return WritePrinterParams.Alignment.START;
        }
    }

    /**
     * Prunes only the queue of the given type, and only when at least one queue is non-empty. The
     * files are rewritten on every call regardless, and a failed write is logged rather than
     * thrown.
     */
    public static void eliminaCouponScaduti(Context context, CouponUsers typeUser) throws Exception {
        if (!MobiPOSApplication.receiptsCouponsFidelityUsers.isEmpty() || !MobiPOSApplication.receiptsCouponsUnknownUsers.isEmpty()) {
            GenerazioneCouponsLogger.getInstance(context).writeLog("Trying to delete expired coupons lists....");
            SimpleDateFormat dd = DateController.getInternationalPatterHour();
            // The queue is pruned in place while holding its lock, so other code holding a
            // reference to it sees the same synchronized list.
            List<CouponRegolaGenerazione> queue = typeUser == CouponUsers.FIDELITY ? MobiPOSApplication.receiptsCouponsFidelityUsers : MobiPOSApplication.receiptsCouponsUnknownUsers;
            synchronized (queue) {
                queue.removeIf(i -> {
                    try {
                        // A coupon is kept only if its date string equals today's, ignoring case,
                        // and the current time lies strictly between fromTime and toTime. A coupon
                        // dated for another day is therefore removed, even a future one. With a
                        // window of 08:00 to 20:00, a coupon is kept at 12:00 but dropped at
                        // exactly 20:00.
                        return !(i.getScadenza().getData().equalsIgnoreCase(DateController.internTodayDate()) &&
                                dd.parse(i.getScadenza().getFromTime()).before(dd.parse(DateController.internTime())) &&
                                dd.parse(i.getScadenza().getToTime()).after(dd.parse(DateController.internTime())));
                    } catch (ParseException e) {
                        // An unparseable time escapes removeIf and the method as a
                        // RuntimeException, so the pruning is abandoned and the save below is
                        // skipped.
                        throw new RuntimeException(e);
                    }
                });
            }
            GenerazioneCouponsLogger.getInstance(context).writeLog("Completed!");
            GenerazioneCouponsLogger.getInstance(context).writeLog("Coupons Unknown users after expired coupons removal process : " + MobiPOSApplication.receiptsCouponsUnknownUsers.size());
            GenerazioneCouponsLogger.getInstance(context).writeLog("Coupons Fidelity users after expired coupons removal process : " + MobiPOSApplication.receiptsCouponsFidelityUsers.size());
        }

        try {
            serialize(context);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

    }

    /**
     * Every branch that tests only for FIDELITY treats any other value, null included, as UNKNOWN.
     */
    public enum CouponUsers {
        UNKNOWN,
        FIDELITY
    }
}
