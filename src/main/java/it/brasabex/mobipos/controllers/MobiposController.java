package it.brasabex.mobipos.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.common.util.concurrent.AtomicDouble;
import com.google.gson.Gson;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.messages.CheckEsistenaRequest;
import it.brasabex.messages.CheckEsistenaResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.admin.ServiceStatusDialog;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.loggers.SyncServiceLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.ItemListExpadable;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.ManualRefund;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.RefundLocalVenbanBarcodeData;
import it.brasabex.mobipos.models.RiferimentoComanda;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.TaraObj;
import it.brasabex.mobipos.models.estore.OrdineValoreNutrizionale;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineMenuDigitale;
import it.brasabex.mobipos.models.filters.FiltroPuntoCassa;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.models.opannullate.RowEditDeleted;
import it.brasabex.mobipos.models.products.Barcode;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.ProductStock;
import it.brasabex.mobipos.models.products.Uom;
import it.brasabex.mobipos.models.puntipreparazione.Contenitore;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.tavoli.BancoAbstract;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.users.OperatoreAbstract;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanFidelity;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.services.PrecontoRequestService;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.FilteredObjectInputStream;
import it.brasabex.mobipos.utils.MessageException;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.MultiPartUtility;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobiposController {
    private static final Object object = new Object();

    public static final int WYCASH_100_1000 = 1000;
    public static final int WYCASH_200_2000 = 2000;
    public static final int WYCASH_300_3000 = 3000;
    public static final int WYCASH_310_3100 = 3100;
    public static final int WYCASH_130_1300 = 1300;
    public static final int WYCASH_50_500 = 500;
	public static final int WYCASH_60_600 = 600;
	public static final int WYCASH_260_2600 = 2600;

	//Questi dati li usiamo per controllare i device che possono eseguire i prodotti Axon Micrelec
    public static String[] modelName = {"APEXA", "APEXA-A-1500", "APEXA-AW-1950", "APEXA_AW1560", "DCR-A1", "APEXA_A1500", "M18", "D2mini", "DCR-A2", "APEXA_AW1950", "RB-J1900DCR", "D1", "APEXA-AW-1560", "DCR", "RB-J1900DCR-V20V21" , "ACT","APEXA_AW2150", "APEXA-AW2150"};
    public static String[] buildModel = {"rk30sdk","DCR","DCR-A2","APEXA", "RB-j1900DCR", "RB-J1900DCR-V20V21", "APEXA-AW-1560", "APEXA_A1500", "APEXA-AW-1950", "ACT", "APEXA_AW1950", "D2mini", "unknown", "k61v1_64_bsp", "APEXA-A-1500", "D1", "APEXA-AW-2150", "M18", "APEXA-AW2150", "APEXA_AW2150"};
    public static String[] buildBord = {"unknown", "rk30sdk","k61v1_64_bsp", "DCR", "DCR-A2", "D2mini"};

    public static boolean isCompileForWycash() {
        return "it.wypos.wycashcloud".equalsIgnoreCase("it.wypos.wycashcloud");
    }

    public static String getCodiceSegreto() {
        return "50" + DateController.todayFile("ddyyyy");
    }

    public static String getCodiceSegretoDrawer() {
        return "GLY" + DateController.todayFile("ddyyyy");
    }

    public static boolean canRunOnAxonMicrelecProducts() {
        try {
            final Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class);
            String build_model = get.invoke(SystemProperties, "ro.product.model.name") != null && !((String) get.invoke(SystemProperties, "ro.product.model.name")).isEmpty() ? (String) get.invoke(SystemProperties, "ro.product.model.name") : Build.MODEL;

            String build_board = Build.BOARD;
            String build_bord_nome = Build.MODEL;

            boolean flag = Utils.findItem(modelName, it -> it.equalsIgnoreCase(build_model)) >= 0 && Utils.findItem(buildModel, it -> it.equalsIgnoreCase(build_bord_nome)) >= 0 && Utils.findItem(buildBord, it -> it.equalsIgnoreCase(build_board)) >= 0;
            return flag;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return false;
    }

    /**
     * Raggruppa i movimenti per tipo
     * @param treeNode lista di movimenti
     * @return movimenti raggruppato
     */
    public static TreeNode<MovimentoRisto> raggruppaMovimentiVariantiETurno(TreeNode<MovimentoRisto> treeNode){
        TreeNode<MovimentoRisto> m = new TreeNode<>();
        for (TreeNode<MovimentoRisto> tr : treeNode.getChildren()) {
            MovimentoRisto it = tr.getValue();
            if(it.getTipo().equalsIgnoreCase("ME") || it.getQty() % 1 != 0) m.addChild(tr);
            else if(it.getTipo().equalsIgnoreCase("O") || it.getTipo().equalsIgnoreCase("SRV")) {
                MovimentoRisto mo = m.findNodeBy(t -> t.getTipo().equalsIgnoreCase(it.getTipo())).getValue();
                if(mo == null) m.addChild(tr);
                else{
                    mo.setQty(mo.getQty() + it.getQty());
                    mo.setTotale(mo.getTotale() + it.getTotale());
                }
                continue;
            }
            else {
                TreeNode<MovimentoRisto> f = m.findTreeNodeBy(tx -> getMovimentoRistoEqueal(tr, tx));
                if (f != null && f.getValue() != null) {
                    MovimentoRisto edit = f.getValue();
                    edit.setQty(edit.getQty() + it.getQty());
                    edit.setTotale(edit.getTotale() + it.getTotale());

                    for (TreeNode<MovimentoRisto> tre : f.getChildren()) {
                        for (TreeNode<MovimentoRisto> sub : tr.getChildren()) {
                            if (sub.getValue().getDescrizioneProdotto().equalsIgnoreCase(tre.getValue().getDescrizioneProdotto())) {
                                tre.getValue().setTotale(tre.getValue().getTotale() + sub.getValue().getTotale());
                                tre.getValue().setQty(tre.getValue().getQty() + sub.getValue().getQty());
                            }
                        }
                    }
                } else m.addChild(tr);
            }
        }
        return m;
    }

    public static int countTurniByTurni(TreeNode<MovimentoRisto> treeNode){
        SparseIntArray sparseArray = new SparseIntArray();

        for(TreeNode<MovimentoRisto> tr : treeNode.getChildren()){
            sparseArray.put(tr.getValue().getnTurno(), sparseArray.get(tr.getValue().getnTurno(), 0) + 1);
            for(TreeNode<MovimentoRisto> te : tr.getChildren()) sparseArray.put(te.getValue().getnTurno(), sparseArray.get(te.getValue().getnTurno(), 0) + 1);
        }

        return sparseArray.size();
    }

    private static boolean getMovimentoRistoEqueal(TreeNode<MovimentoRisto> trA, TreeNode<MovimentoRisto> trB){
        int count = -1;

        if(trA.getValue().getIdProdotto() == trB.getValue().getIdProdotto() && trA.getValue().getDescComanda().equalsIgnoreCase(trB.getValue().getDescComanda()) && trA.getValue().getnTurno() == trB.getValue().getnTurno() && trA.getValue().getId() != trB.getValue().getId()){
            if(trA.getChildren().size() != trB.getChildren().size()) return false;
            count = 0;
            for(TreeNode<MovimentoRisto> ti : trA.getChildren()){
                for(TreeNode<MovimentoRisto> tr : trB.getChildren()){
                    if(ti.getValue().getDescComanda().equalsIgnoreCase(tr.getValue().getDescComanda())){
                        count += 1;
                        break;
                    }
                }
            }
        }

        return count == trA.getChildren().size();
    }

	/**
	 * @param pItems items list
	 * @return item list unified for product id
	 */
	public static <T extends RigaVenditaAbstract> ArrayList<T> raggruppaResi(ArrayList<T> pItems) {
		if (pItems == null || pItems.isEmpty() || !(pItems.get(0) instanceof RigaVenditaAbstract)) {
			return new ArrayList<>();
		}

		ArrayList<T> groups = new ArrayList<>();

		HashMap<Long, RigaVenditaAbstract> unifiedItemsP = new HashMap<>();
		HashMap<Long, RigaVenditaAbstract> unifiedItemsByProduct = new HashMap<>();
		for (T r : pItems) {
			if (r.getTipo().equalsIgnoreCase("C")) continue;
			else if (r.getTipo().equalsIgnoreCase("P") || r.getTipo().equalsIgnoreCase("VE") || r.getTipo().equalsIgnoreCase("PR") || r.getTipo().equalsIgnoreCase("VG")) {
				if(r.getRiferimento() == 0 || !unifiedItemsP.containsKey(r.getRiferimento())){
					unifiedItemsP.put(r.getId(), r);
				}
				else {
					RigaVenditaAbstract ri = unifiedItemsP.get(r.getRiferimento());
					ri.setQty(ri.getQty() + r.getQty());
					ri.setTotale(ri.getTotale() + r.getTotale());
					unifiedItemsP.put(r.getRiferimento(), ri);
				}
			} else if (r.getTipo().equalsIgnoreCase("V") || r.getTipo().equalsIgnoreCase("I")) {
				// varianti e ingredienti vengono sommati nella riga di riferimento
				RigaVenditaAbstract ri = unifiedItemsP.get(r.getRiferimento());
				if(ri != null){
					ri.setTotale(ri.getTotale() + r.getTotale());
					ri.setPrezzo(Precision.round((ri.getTotale() * 100) / (100 - ri.getSconto()), 2, BigDecimal.ROUND_HALF_UP) / ri.getQty());
					ri.setPrezzoScontato(Utils.substract(ri.getPrezzo(), ri.getPrezzo() * ri.getSconto() / 100));
					unifiedItemsP.put(r.getRiferimento(), ri);
				}
				else if(r.getTotale() != 0){
					groups.add(r);
				}
			} else if(r.getTotale() != 0){
				groups.add(r);
			}
		}

		for(Map.Entry<Long, RigaVenditaAbstract> entry : unifiedItemsP.entrySet()){
			RigaVenditaAbstract i = entry.getValue();

			if (i.getTipo().equalsIgnoreCase("P") || i.getTipo().equalsIgnoreCase("VE") || i.getTipo().equalsIgnoreCase("PR") || i.getTipo().equalsIgnoreCase("VG") || i.getTipo().equalsIgnoreCase("ME")) {
				if(!unifiedItemsByProduct.containsKey(i.getIdProdotto()))
					unifiedItemsByProduct.put(i.getIdProdotto(), i);
				else {
					RigaVenditaAbstract ri = unifiedItemsByProduct.get(i.getIdProdotto());
					if (ri.getPrezzo() == i.getPrezzo() && ri.getPrezzoScontato() == i.getPrezzoScontato()) {
						ri.setTotale(Precision.round((ri.getQty() + i.getQty()) * ri.getPrezzoScontato(),2, BigDecimal.ROUND_HALF_UP));
						ri.setQty(ri.getQty() + i.getQty());
						unifiedItemsByProduct.put(i.getIdProdotto(), ri);
					}
					else groups.add((T) i);
				}
			}
			else unifiedItemsByProduct.put(i.getIdProdotto(), i);
		}

		for (Map.Entry<Long, RigaVenditaAbstract> entry : unifiedItemsByProduct.entrySet())
			groups.add((T) entry.getValue());

		groups.sort((Comparator<RigaVenditaAbstract>) (item1, item2) ->
				Long.compare(item1.getRiferimento(), item2.getRiferimento()) * 40 + Long.compare(item1.getId(), item2.getId()) * 5);

		return groups;
	}

    public static ArrayList<VenbanRow> venbanRowsValoriNutrizionali(DBHandler db, ArrayList<VenbanRow> venbanRows) {
        ArrayList<VenbanRow> venbanRows1 = new ArrayList<>();
        ArrayList<OrdineValoreNutrizionale> listAllergeni = null;
        int count = -1;
        for (VenbanRow venbanRow : venbanRows) {
            if (venbanRow.getTipo().equalsIgnoreCase("VE") || venbanRow.getTipo().equalsIgnoreCase("ME")) {
                //noinspection unchecked
                listAllergeni = new ArrayList<>(db.getValoriNutrizionaliByProductId(venbanRow.getIdProdotto(), venbanRow.getQty()));
                venbanRow.setValoriNutrizionali(listAllergeni);
                venbanRows1.add(venbanRow);
                count += 1;
            } else {
                if (venbanRow.getTipo().equalsIgnoreCase("V")) {
                    for (OrdineValoreNutrizionale allergene : db.getValoriNutrizionaliByVarianteId(venbanRow.getIdProdotto(), venbanRow.getIdProdotto(), venbanRow.getQty())) {
                        int checkPresent = -1;
                        int j = 0;
                        for (OrdineValoreNutrizionale all : listAllergeni) {
                            if (all.getId() == allergene.getId())
                                checkPresent = j;
                            j++;
                        }

                        if (checkPresent != -1)
                            listAllergeni.get(checkPresent).setTotale(listAllergeni.get(checkPresent).getTotale() + allergene.getTotale());
                        else
                            listAllergeni.add(allergene);
                    }
                    venbanRows1.get(count).setValoriNutrizionali(listAllergeni);
                } else {
                    if (venbanRow.getTipo().equalsIgnoreCase("MR")) {
                        for (OrdineValoreNutrizionale allergene : db.getValoriNutrizionaliByMenuIdAndProductId(venbanRow.getIdProdotto(), venbanRows1.get(count).getIdProdotto(), venbanRow.getQty())) {
                            int checkPresent = -1;
                            int j = 0;
                            if (listAllergeni != null) {
                                for (OrdineValoreNutrizionale all : listAllergeni) {
                                    if (all.getId() == allergene.getId())
                                        checkPresent = j;
                                    j++;
                                }

                                if (checkPresent != -1)
                                    listAllergeni.get(checkPresent).setTotale(listAllergeni.get(checkPresent).getTotale() + allergene.getTotale());
                                else
                                    listAllergeni.add(allergene);
                            }
                        }
                        venbanRows1.get(count).setValoriNutrizionali(listAllergeni);
                    } else {
                        if (venbanRow.getTipo().equalsIgnoreCase("I")) {
                            for (OrdineValoreNutrizionale ingrediente : db.getValoriNutrizionaliByVarianteId(venbanRow.getIdProdotto(), venbanRow.getIdProdotto(), venbanRow.getQty())) {
                                int checkPresent = -1;
                                int j = 0;
                                if (listAllergeni != null) {
                                    for (OrdineValoreNutrizionale all : listAllergeni) {
                                        if (all.getId() == ingrediente.getId())
                                            checkPresent = j;
                                        j++;
                                    }

                                    if (checkPresent != -1)
                                        listAllergeni.get(checkPresent).setTotale(listAllergeni.get(checkPresent).getTotale() - ingrediente.getTotale());
                                }
                            }
                            venbanRows1.get(count).setValoriNutrizionali(listAllergeni);
                        }
                    }
                }
            }
        }

        return venbanRows1;
    }

    public static <T extends RigaVenditaAbstract> TreeNode<T> raggruppaMovimenti(TreeNode<T> treeNode, boolean group, Listino selectedListino) {
        //con listini a più di 2 decimali i movimenti non vengono raggruppati
        if(selectedListino != null && selectedListino.getDecimali() > 2){
            return treeNode;
        }
        return raggruppaMovimenti(treeNode, group, 2);
    }

    private static <T extends RigaVenditaAbstract> TreeNode<T> raggruppaMovimentiItem(TreeNode<T> ti, boolean group, int decimali) {
        TreeNode<T> m = new TreeNode<>(ti.getValue(), null);
        for (TreeNode<T> x : ti.getChildren()) {
            if (x.getValue().isRowVendita()) m.addChild(raggruppaMovimentiItem(x, group, decimali));
            else {
                if(x.getValue().isVariante()) {
                    if(!group && x.getValue().getIdProdotto() != ti.getValue().getIdProdotto()) m.addChild(raggruppaMovimentiItem(x, group, decimali));
                    else{
                        //somma i totali
                        ti.getValue().setTotale(x.getValue().getTotale() + ti.getValue().getTotale());
                        double totale = Precision.round((ti.getValue().getTotale() * 100) / (100 - ti.getValue().getSconto()), 2, BigDecimal.ROUND_HALF_UP);
                        ti.getValue().setPrezzo(Precision.round(totale / ti.getValue().getQty(), decimali, BigDecimal.ROUND_HALF_UP));
                        ti.getValue().setPrezzoScontato(Utils.substract(ti.getValue().getPrezzo(), ti.getValue().getPrezzo() * ti.getValue().getSconto() / 100));
                    }
                }
            }
        }
        return m;
    }

    public static <T extends RigaVenditaAbstract> TreeNode<T> raggruppaMovimenti(TreeNode<T> treeNode, boolean group, int decimali) {
        if (treeNode == null || treeNode.isEmpty() || !treeNode.isEmpty() && !(treeNode.findNodeAtPosition(0).getValue() instanceof RigaVenditaAbstract))
            return new TreeNode<>();

        TreeNode<T> m = new TreeNode<>();
        for (TreeNode<T> ti : treeNode.getChildren()) {
            if (ti.getValue().getTipo().equalsIgnoreCase("ME") || ti.getValue().getTipo().equalsIgnoreCase("RE") || ti.getValue().getQty() % 1 != 0) {
                m.addChild(raggruppaMovimentiItem(ti, false, decimali));
                continue;
            } else {
                if (!ti.hasChildren()) {
                    TreeNode<T> f = m.findNodeBy(t -> {
                        return t.isRowGroup() && t.getPrezzo() == ti.getValue().getPrezzo() && t.getPrezzoScontato() == ti.getValue().getPrezzoScontato() && t.getIdProdotto() == ti.getValue().getIdProdotto() && t.getIdIva() == ti.getValue().getIdIva() && t.getDescrizioneProdotto().equalsIgnoreCase(ti.getValue().getDescrizioneProdotto()) && t.getTipo().equalsIgnoreCase(ti.getValue().getTipo());
                    });
                    if (f.getValue() != null && !f.hasChildren()) {
                        T t = f.getValue();
                        t.updateQty(ti.getValue().getQty() + t.getQty());
                    } else {
                        m.addChild(raggruppaMovimentiItem(ti, group, decimali));
                    }
                } else {
                    TreeNode<T> tree = raggruppaMovimentiItem(ti, group, decimali);
                    if (group) {
                        TreeNode<T> f = m.findNodeBy(t ->
                                (t.getPrezzo() == tree.getValue().getPrezzo() && t.getPrezzoScontato() == tree.getValue().getPrezzoScontato()
                                        && t.getIdProdotto() == tree.getValue().getIdProdotto() && t.getIdIva() == tree.getValue().getIdIva()) &&
                                        t.getDescrizioneProdotto().equalsIgnoreCase(ti.getValue().getDescrizioneProdotto())
                                        && t.getTipo().equalsIgnoreCase(tree.getValue().getTipo()));
                        if (f.getValue() != null) {
                            T t = f.getValue();
                                t.updateQty(ti.getValue().getQty() + t.getQty());
                        }
                        else
                            m.addChild(tree);
                    } else m.addChild(tree);
                }
            }
        }
        return m;
    }

    public static boolean SendToCloudGDFEFile(Context context, ActivationObject a, Cassiere cassiere, File file, String from, String to) {
        try {
            if (Utils.internetAvailability()) {
                if (!file.exists()) throw new MessageException("NON ESISTE IL FILE GDFE");
                String charset = "utf-8";
                MultiPartUtility multipart = new MultiPartUtility(a.getWSEndpoint() + "/ws/punto-cassa-api.php/sync/transfer/gdfe", charset, false);
                multipart.addFormField("customerId", String.valueOf(a.getClId()));//customerId
                multipart.addFormField("authCode", a.getDbName());// authCode
                multipart.addFormField("idPuntoVendita", String.valueOf(a.getIdPuntoVendita()));
                multipart.addFormField("idPuntoCassa", String.valueOf(a.getIdPuntoCassa()));
                multipart.addFormField("from", from);
                multipart.addFormField("to", to);
                multipart.addFilePart("gdfe", file);
                JSONObject jsonObject = multipart.finish();
                if (jsonObject.getString("message").equalsIgnoreCase("completed")) {
                    MainLogger.getInstance(context).writeLog(cassiere, "TRASMESSO FILE GDFE : " + file.getName());
                } else throw new MessageException("ERRORE API FILE GDFE : " + jsonObject.getString("message"));
            } else
                throw new MessageException("NON DISPONE DELLA CONNESSIONE AD INTERNET PER LA TRASMISSIONE DEL FILE GDFE");
            return true;
        } catch (MessageException e) {
            MainLogger.getInstance(context).writeLog(cassiere, e.getMessage());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(context).writeLog(cassiere, "ECCEZIONE DURANTE LA TRASMISSIONE DEL FILE GDFE : " + e.getMessage() + " " + Arrays.toString(e.getStackTrace()));
        }
        return false;
    }

    public static int SendToCloudRse(Context context, ActivationObject a) {
        File fileRse = null;
        try {
            if (Utils.internetAvailability()) {
                RSEController r = new RSEController(context);
                String filename = r.getRseFile(a.getClId());
                if (filename == null)
                    throw new MessageException("NON ESISTE IL FILE RSE");
                fileRse = new File(filename);
                String charset = "utf-8";
                String filezip = "RSE_" + a.getClId() + "_" + a.getIdPuntoVendita() + "_" + a.getIdPuntoCassa() + ".zip";
                MultiPartUtility multipart = new MultiPartUtility(a.getWSEndpoint() + "/ws/punto-cassa-api.php/rse/new", charset, true);
                multipart.addFormField("customerId", String.valueOf(a.getClId()));//customerId
                multipart.addFormField("authCode", a.getDbName());// authCode
                multipart.addFormField("fileName", filezip);
                multipart.addFilePart("uploaded_file", fileRse);
                JSONObject jsonObject = multipart.finish();
                SyncServiceLogger.getInstance(context).writeLog("TRASMESSO FILE RSE : " + fileRse.getName() + " - " + jsonObject);

                if (jsonObject != null && jsonObject.has("message") && jsonObject.getString("message").equalsIgnoreCase("completed")) {
                    if (fileRse.exists()) fileRse.delete();
                    return HttpURLConnection.HTTP_OK;
                } else throw new MessageException("Errore RSE " + jsonObject);
            } else
                throw new MessageException("NON DISPONE DELLA CONNESSIONE AD INTERNET PER LA TRASMISSIONE DEL FILE RSE");
        } catch (MessageException e) {
            SyncServiceLogger.getInstance(context).writeLog(e.getMessage());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            SyncServiceLogger.getInstance(context).writeLog("ECCEZIONE DURANTE LA TRASMISSIONE DEL FILE RSE : " + e.getMessage() + " " + Arrays.toString(e.getStackTrace()));
        } finally {
            if (fileRse != null && fileRse.exists()) fileRse.delete();
        }
        return HttpURLConnection.HTTP_UNAVAILABLE;
    }

    /**
     * Trasmette al cloud i dati delle righe eliminate per i tavoli
     */
    public static void SendToCloudEreasedRowsLoggingFile(Context context, int clientId, int puntoVendita, int puntoCass, Cassiere cassiere, String endpoint){
        try {
            if(Utils.internetAvailability()) {
                FileManagerController handler = FileManagerController.getInstance(context);
                String sfile = "er_" + DateController.currentMoth() + "_" + DateController.currentDay() + ".log";
                File file = new File(handler.getRootDir() + sfile);
                if(file.exists()) {
                    String charset = "utf-8";
                    MultiPartUtility multipart = new MultiPartUtility(endpoint + "/ws/punto-cassa-api.php/sync/transfer/logging", charset, false);
                    multipart.addFormField("customerId", String.valueOf(clientId));//customerId
                    multipart.addFormField("idPuntoVendita", String.valueOf(puntoVendita));
                    multipart.addFormField("idPuntoCassa", String.valueOf(puntoCass));
                    multipart.addFilePart("log", file);
                    multipart.finish();

                    MainLogger.getInstance(context).writeLog(cassiere, "TRASMESSO FILE LOG RIGHE ELIMINATE GIORNALIERE : " + sfile);

                } else MainLogger.getInstance(context).writeLog(cassiere, "NON ESISTE IL FILE LOG TRASMISSIONE DELLE RIGHE ELIMINATE GIORNALIERE");
            } else MainLogger.getInstance(context).writeLog(cassiere, "NON DISPONE DELLA CONNESSIONE AD INTERNET PER LA TRASMISSIONE DEL FILE LOG RIGHE ELIMINATE GIORNALIERE");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(context).writeLog(cassiere, "ECCEZIONE DURANTE LA TRASMISSIONE DEL FILE LOG RIGHE ELIMINATE GIORNALIERE : " + e.getMessage() + " " + Arrays.toString(e.getStackTrace()));
        }
    }

    public static String descrizioneArrotondamentoScontrino(Context context, int arrontondamentoType){
        switch (arrontondamentoType){
            case 0: return context.getResources().getString(R.string.sconto);
            case 1: return context.getResources().getString(R.string.arrotondamentoDL);
            default: return context.getResources().getString(R.string.arrotondamento);
        }
    }

    /**
     * @param barcode barcode da classificare
     * @return RefundLocalVenbanBarcodeData
     */
    public static RefundLocalVenbanBarcodeData getRefundLocalVenbanBarcodeData(String barcode) {
        try {
            long nc = Long.parseLong(barcode.substring(8));
            int ifp = Integer.parseInt(barcode.substring(0, 3));
            int data = Integer.parseInt(barcode.substring(4, 7));

            return new RefundLocalVenbanBarcodeData(nc, ifp, data);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        return null;
    }

    public static String waageToPeso(String barcode, Barcode bCode){
        String intero = "0", decimali = "0";

        try {
            if(bCode != null){
                if(bCode.getTipoBarcode() == Barcode.TipoBarcode.GS128){
                    if(bCode.getDecimaliPeso() != 3) {
                        intero = barcode.substring(0, 4);
                        decimali = barcode.substring(4,6);
                    }
                    else {
                        intero = barcode.substring(0, 3);
                        decimali = barcode.substring(3,6);
                    }
                }
                else {
                    intero = barcode.substring(0, 2);
                    decimali = barcode.substring(2, 5);
                }
            }
            else {
                intero = barcode.substring(0, 2);
                decimali = barcode.substring(2, 5);
            }

            int nI = Integer.parseInt(intero);
            return  nI + "." + decimali;
        }
        catch (Exception ignored) { }

        return "0";
    }

    // Funzioni utilizzate per tenere la memoria di tara dopo un riavvio applicazione
    public static void DeleteTaraObj(Context context) {
        try {
            SharedPreferences.Editor p = PreferenceManager.getDefaultSharedPreferences(context).edit();
            p.remove("STORED_TARA");
            p.commit();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    public static void SaveTaraObj(Context context, TaraObj tara) {
        try {
            SharedPreferences.Editor p = PreferenceManager.getDefaultSharedPreferences(context).edit();
            p.putString("STORED_TARA", new Gson().toJson(tara));
            p.commit();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    public static TaraObj LoadTaraObj(Context context) {
        try {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            Gson gson = new Gson();
            String json = p.getString("STORED_TARA", "");
            if (!json.trim().isEmpty())
                return gson.fromJson(json, TaraObj.class);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    public static int getContoByPreconto(String barcode){
        return Integer.parseInt(barcode.split(";")[1]);
    }

    public static int getRowRequestByPreconto(String barcode){
        return Integer.parseInt(barcode.split(";")[2]);
    }

    public static double getTotalByPreconto(String barcode){
        return Double.parseDouble(barcode.split(";")[3]);
    }

	/**
	 * @param b Object barcode
	 * @param validateCashCarry abilita il riconoscimento dei barcode delle bilance
	 * @return barcode type
	 */
	public static Barcode.TipoBarcode tipoBarcode(Barcode b, boolean validateCashCarry){
        try {
			if (b.getBarcode().length() == 13 && b.getBarcode().substring(0, 1).equalsIgnoreCase("2")) {
				return Barcode.TipoBarcode.CashCarry;
			}
			else if(b.getKeyCodes().contains(KeyEvent.KEYCODE_RIGHT_BRACKET) || b.getKeyCodes().contains(KeyEvent.KEYCODE_SHIFT_LEFT) || b.getKeyCodes().contains(KeyEvent.KEYCODE_SHIFT_RIGHT) || b.getKeyCodes().contains(KeyEvent.KEYCODE_LEFT_BRACKET)){
				return Barcode.TipoBarcode.GS128;
			}
			else if(b.getBarcode().startsWith("MSK")){
				return Barcode.TipoBarcode.MobiKiosk;
			}
			else if(b.getBarcode().startsWith("PR")){
				return Barcode.TipoBarcode.RowByPreconto;
			}
			else if (validateCashCarry && b.getBarcode().length() >= 48) {
				if( b.getBarcode().startsWith("S") || b.getBarcode().startsWith("s"))
					return Barcode.TipoBarcode.DIGI;
				else if( b.getBarcode().startsWith("Q") || b.getBarcode().startsWith("q"))
					return Barcode.TipoBarcode.BIZERBA;
				else if( b.getBarcode().startsWith("D") || b.getBarcode().startsWith("d"))
					return Barcode.TipoBarcode.DIBAL;
				else if( b.getBarcode().startsWith("W") || b.getBarcode().startsWith("w"))
					return Barcode.TipoBarcode.WAAGE;
				else return Barcode.TipoBarcode.HELMAC;
			}
            return Barcode.TipoBarcode.Nothing;
        } catch (Exception e){
			DebugLogger.getInstance().writeException(e);
            return Barcode.TipoBarcode.Nothing;
        }
    }

	/**
	 * Questo metodo restituisce il codice del prodotto a partire da un barcode a peso.
	 *
	 * @param b il barcode d'origine
	 * @return il codice del prodotto
	 */
	public static @NonNull String getCodiceProdottoFromPesoBarcode(Barcode b){
        try {
			switch (b.getTipoBarcode()){
				case GS128:
					String[] s = b.getBarcode().split("\\u0000");
					for(String s1 : s){
						if(s1.startsWith("01")){
							return s1.substring(2);
						}
					}
					return "";
				case CashCarry:
					return b.getBarcode().substring(1, 7);
				case Nothing:
				default:
					return "";
			}
        } catch (Exception e){
			DebugLogger.getInstance().writeException(e);
            return "";
        }
    }

    public static String getPesoValoreFromPesoBarcode(Barcode b){
        try {
			switch (b.getTipoBarcode()){
				case Nothing:
					break;
				case CashCarry:
					return b.getBarcode().substring(7, 12);
				case GS128:
					String[] s = b.getBarcode().split("\\u0000");
					for(String s1 : s){
						if(!s1.isEmpty() && s1.startsWith("310")){
							b.setDecimaliPeso(Integer.parseInt(s1.substring(3, 4)));
							return s1.substring(4);
						}
					}
					break;
			}
			return "0";
        } catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    public static String generateBarcodeByPreconto(long idConto, int rowRequest, double total){
        return "PR;" +
                idConto + ";" +
                rowRequest + ";" +
                Precision.round(total, 2, BigDecimal.ROUND_HALF_UP);
    }

	/**
	 * @param navigationView drawable element for inject values
	 * @param context context activity
	 * @param puntoCassa puntoCassa
	 * @param puntoVendita puntoVendita
	 */
	public static void populateNav(NavigationView navigationView, Context context, PuntoCassa puntoCassa, PuntoVendita puntoVendita){
		View header = navigationView.getHeaderView(0);
		TextView txtVers = header.findViewById(R.id.txtVersione);
		TextView txtPC =  header.findViewById(R.id.txtPC);
		TextView txtPV = header.findViewById(R.id.txtPv);
        ImageButton btSync = header.findViewById(R.id.imgSync);

		txtPC.setText(puntoCassa.getId() + " - " + puntoCassa.getDescrizione());
		txtPV.setText(puntoVendita.getId() + " - " + puntoVendita.getDescrizione());
		final String versionName = "2.0.3.8(260403.0308)";
		txtVers.setText("Vers. " + versionName);

        btSync.setOnClickListener(e -> {
			ServiceStatusDialog sd = new ServiceStatusDialog(context);
			sd.show();
		});
	}

	/**
	 * Genera un ID univoco basato sul tempo corrente
	 * @param withBaseId aggiunge una parte casuale all'ID
     * @return String ID
     */
	public static String uniqID(boolean withBaseId) {
		long millisecs = System.currentTimeMillis();

		if(!withBaseId) return String.format("%s%08x%05x", "", (millisecs / 1000), millisecs);

		int rndRand = ByteBuffer.wrap(new SecureRandom().generateSeed(4)).getInt();
		return String.format("%s%08x%05x", "", (millisecs / 1000), millisecs) + "." + String.format("%.4s", rndRand * -1L);
	}

    /**
     * Attribuisce ad un tavolo pieno un riferimento
     * @param ft BancoAbstract
     * @param contoSelected conto desiderato
     * @return RiferimentoComanda
     */
    public static RiferimentoComanda checkUniqIDTavolo(Context context, BancoAbstract ft, int contoSelected) {
        try {
			if (DBHandler.getInstance(context).isPresentMovimentiTavolo(ft.getId(), ft.getIdSala(), contoSelected))
				return DBHandler.getInstance(context).getRiferimentoTavolo(ft.getId(), ft.getIdSala(), contoSelected);
		} catch (Exception e){
			DebugLogger.getInstance().writeException(e);
		}
		return DBHandler.getInstance(context).resetRiferimentoTavolo(ft.getId(), ft.getIdSala(), contoSelected, ft instanceof Asporto ? ft.getDescrizione() : "");
    }

	/**
	 *
	 * @param context                context activity
	 * @param venban                 venban ottenuta dai movimenti
	 * @param puntoCassa             puntoCassa
	 * @param puntoVendita           puntoVendita
	 * @param idListinoPrevalorizzato il list id prevalorizzato nei movimenti del tavolo
	 * @param venbanDate             valore passato come tara delle righe
	 * @param items                  items dei movimenti
	 */
	public static void writeVenbanMovRisto(Context context, Venban venban, PuntoCassa puntoCassa, PuntoVendita puntoVendita, int idListinoPrevalorizzato, double venbanDate, TreeNode<MovimentoRisto> items){
		DBHandler db = DBHandler.getInstance(context);

		boolean initAsport = puntoCassa.getGestioneAsporto(puntoVendita, context) && venban.getIdTavolo() > 0 && venban.getIdSala() == 0 && puntoCassa.getIdListinoAsporto() == idListinoPrevalorizzato && puntoCassa.getIdIvaAsporto() != 0;
		AliquotaIva aliquotaIvaAsporto = initAsport ? db.getAliquotaIvaById(puntoCassa.getIdIvaAsporto()) : null;

		items.doOperationTree((e, parent) -> {
			if (!e.getTipo().equalsIgnoreCase("C")) {
				String valTipo = e.getTipo();
				if (e.getTipo().equalsIgnoreCase("P") || e.getTipo().equalsIgnoreCase("O"))
					valTipo = "VE";

				//se si tratta di un coupon
				else if (e.getTipo().equalsIgnoreCase("SCC"))
					valTipo = "SC";

				else if (e.getTipo().equalsIgnoreCase("MN")) {
					db.copyVenbanMance(e.getId(), venban.getId());
					return;
				} else if (e.getTipo().equalsIgnoreCase("AC")) {
					db.copyVenbanAcconto(e.getId(), venban.getId(), db.getLastIdIvaFromMovimentiRisto(e.getIdTavolo(), e.getIdSala(), e.getnConto(), e.getInConto()));
					return;
				} else if (e.getTipo().equalsIgnoreCase("PVP")) {
					db.copyVenbanOpCassa(e.getId(), venban.getId());
				}
				VenbanRow venbanRow = new VenbanRow(0, venban.getId(), valTipo, e.getIdProdotto(), e.getIdIva(), e.getIdColore(), db.getRepartoByIdIva(e.getIdIva())
						, e.getIdListino(), e.getIdCassiere(), e.getFrazioneMix(), e.getBarcode(), DateController.internToday(), DateController.internToday(), e.getSconto(),
						e.getQty(), e.getPrezzo(), e.getPrezzoScontato(), e.getTotale(), e.getDescrizioneProdotto(), e.getDescrizioneProdottoEcr(), parent == null ? 0 : parent.getId(), e.getStampato() ? 1 : 0, venbanDate,
						e.getRemoteVenbanRowId(), e.getRemoteVenbanId(), e.getMatricolaReso(), e.getzClosureReso(), e.getDateReso(), e.getNumeroReso(), 0, e.getRefundedVid(), e.getIdSezioneMenu(), e.isExtraMenu(),
						e.getIdCameriere());

				//Controlliamo l'iva
				if (initAsport && aliquotaIvaAsporto != null && venbanRow.getIdProdotto() != 0 && venbanRow.isRowVendita()) {
					Prodotto p = db.getProductById(venbanRow.getIdProdotto(), puntoVendita.getCountryId());
					if (p != null && Utils.InJsonArray(puntoCassa.getCategorieIvaAsporto(), p.getIdCategoriaMerceologica())) {
						venbanRow.setIdIva(aliquotaIvaAsporto.getId());
						venbanRow.setReparto(aliquotaIvaAsporto.getReparto());
					}
				}
				if (db.newVenbanRowAndUpdateRef(venbanRow) > 0) {
					if (e.getTipo().equalsIgnoreCase("SCC")) {
						//inserisco adesso il coupon a valore
						db.copyVenbanCouponRisto(e.getId(), venbanRow.getIdVenban(), venbanRow.getId());
					}
					e.setId(venbanRow.getId());
				}
			}
		});
	}

    public static long getIdProductByRowOnList(ArrayList<? extends RigaVenditaAbstract> rows, RigaVenditaAbstract rva){
        if(rva.isRowVendita()) return rva.getIdProdotto();

        return rows.stream().filter(o -> rva.getRiferimento() == o.getId()).findFirst().map(RigaVenditaAbstract::getIdProdotto).orElse(0L);
    }

    public static long getIdProductByRowOnList(TreeNode<? extends RigaVenditaAbstract> parent){
		if(parent.getValue().isRowVendita()) return parent.getValue().getIdProdotto();

		if(parent.getParent() != null && parent.getParent().getValue() != null)
		    return parent.getParent().getValue().getIdProdotto();
		else return 0;
    }

    /**
     * @param context context
     * @param contenitori lista dei contenitori
     * @return completed
     */
	public static boolean completeWithContenitori(Context context, ArrayList<Contenitore> contenitori) {
		if(contenitori == null || contenitori.isEmpty()) return true;
		else {
			try {
				if(DBHandler.getInstance(context).deleteStatoContenitore(contenitori)){
					FileManagerController fmc = FileManagerController.getInstance(context);
				    for(Contenitore c : contenitori)
				        fmc.delete(fmc.getContenitoriDir() + c.getBarcode() + ".json");

					return true;
				}
			}
			catch (Exception e){
				DebugLogger.getInstance().writeException(e);
			}
			return false;
		}
	}

	public static String calcutateCheckDigit(String barcodeDigitLess) {
        try{
            String reversedString = new StringBuilder(barcodeDigitLess).reverse().toString();
            int sum = 0;
            for (int i = 0; i < reversedString.length(); i++) {
                int digit = Integer.parseInt(String.valueOf(reversedString.charAt(i)));
                int result = ((i + 1) % 2 == 0) ? 1 : 3;
                sum += digit * result;
            }
            int checkKey = (int) ((Math.ceil(sum / 10f) * 10) - sum);
            return barcodeDigitLess + checkKey;
        }
        catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
        return "";
	}

	public static int wycashType(){
		try {
			switch (Build.MODEL) {
				case "RB-J1900DCR":
				case "RB-J1900DCR-V20V21":
				case "DCR":
					return WYCASH_100_1000;
				case "APEXA-AW-2150":
				case "APEXA_AW2150":
					return WYCASH_310_3100;
                case "M18":
                    return WYCASH_50_500;
                case "D1":
                    return WYCASH_60_600;
				case "DCR-A2":
					return WYCASH_130_1300;
				case "ACT":
					return WYCASH_260_2600;
				default:
					Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
					//Parameters Types
					@SuppressWarnings("rawtypes")
					Class[] paramTypes = { String.class };
					Method get = SystemProperties.getMethod("get", paramTypes);
					//Parameters
					Object[] params = { "ro.product.model.name" };
					String model = (String) get.invoke(SystemProperties, params);
					if(model.equalsIgnoreCase("APEXA-AW-1950")) return WYCASH_300_3000;
					return WYCASH_200_2000;
			}
		} catch (Exception e) {
			DebugLogger.getInstance().writeException(e);
		}
		return WYCASH_200_2000;
	}

	public static boolean needToRotateWyCash(){
		return wycashType() == WYCASH_50_500 || wycashType() == WYCASH_60_600;
	}

	/**
	 * Questo metodo determina se è necessario stampare un scontrino digitale per un ordine di self order o da QR CODE.
	 * Solo i pagamenti online richiedono la stampa di uno scontrino. Anche in questi casi, la stampa
	 * viene effettuate solo se si può certamente traccciare il pagamento effettuato online.
	 * @param orderId id dell'ordine
	 * @param idClienteApp id del cliente che ha effettuato l'ordine
	 * @param ordineCloud tipo di ordine
	 * @param puntoCassa punto cassa
	 * @return ritorna vero o falso per la stampa dello scontrino digitale
	 */
	public static boolean stampaScontrinoDigitaleOrdine(int orderId, int idClienteApp, String codiceVoucher, TipoOrdineCloud ordineCloud, PuntoCassa puntoCassa){
		return puntoCassa.getScontrinoDigitaleSelfOrderConfig() != null &&
									idClienteApp == 20 &&
									ordineCloud.ordinal() == TipoOrdineCloud.MENU_DIGITALE.ordinal() &&
									OrdineMenuDigitale.isPaymentOnline(orderId) &&
									(puntoCassa.getScontrinoDigitaleSelfOrderConfig().getMode() == 1 || !codiceVoucher.isEmpty());
	}

	public static void updateStateEnabledView(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) v;
            if(viewGroup.getChildCount() > 0){
                for(int i = 0; i < viewGroup.getChildCount(); i++)
                    updateStateEnabledView(viewGroup.getChildAt(i), enabled);
            }
        }
    }

    public static void RemoveFunctionByGrid(GridLayout layoutFunctions) {
        layoutFunctions.post(() -> {
            for (int i = 0; i < layoutFunctions.getChildCount(); i++) {
                if (layoutFunctions.getChildAt(i).getVisibility() == View.GONE) {
                    layoutFunctions.removeViewAt(i);
                    i -= 1;
                }
            }
        });
    }

	/**
	 * @return la versione numerica con solo numeri
	 */
	public static int getNumericVersione() {
		String versione = "2.0.3.8";

		if (versione.contains("B"))
			versione = versione.split("B")[0];

		if(versione.contains("b"))
			versione = versione.split("b")[0];

		return Utils.zeroIfNullOrEmptyToIntWClear(versione.replace(".", ""));
	}

	/**
	 *
	 * @param jsonArray JsonArray from API response
	 * @return ArrayList<ItemListExpadable<Venban, VenbanRow>> via works of customer
	 */
	public static ArrayList<ItemListExpadable<Venban, VenbanRow>> getVenbanCliente(JSONArray jsonArray) throws JSONException {
        ArrayList<ItemListExpadable<Venban, VenbanRow>> items = new ArrayList<>();

		for(int i = 0; i < jsonArray.length(); i++){
			JSONObject r = jsonArray.getJSONObject(i);
			Venban e = new Venban(r.getLong("id"), r.getInt("idPuntoVendita"), r.getInt("idPuntoCassa"), r.getInt("numero"),
					0, 0.0, 0.0, 0.0
					, 0.0, 0.0, 0.0, r.getInt("idCassiere"),
					r.getString("data"), "", "", r.getDouble("totalePezzi")
					, r.getDouble("totale"), 1, 0,
					1, r.getString("tipo_movimento"), "",
					0.0, 1, 0, 0, 0, 0L, 1, 0, 0, "",
					1, 0, "", 0, 0.0, new ArrayList<>(),
					0, 0L, false, 0L, "", "",
					new VenbanFidelity(), 0L, 0, 0, "", 0);

			ArrayList<VenbanRow> rows = new ArrayList<>();
			JSONArray rs = jsonArray.getJSONObject(i).getJSONArray("rows");
			for(int k = 0; k < rs.length(); k++){
                JSONObject row = rs.getJSONObject(k);
                VenbanRow venbanRow = new VenbanRow(row.getLong("id"), row.getLong("id_venban"), row.getString("tipo"),
                        row.getInt("id_prodotto"), row.getInt("id_iva"),
                        row.getInt("colore"), row.getInt("reparto"), row.getInt("id_listino")
                        , row.getInt("id_cassiere"), row.getString("taglia"), row.getString("barcode"),
                        row.getString("datains"), row.getString("datavar"), row.getDouble("sconto"),
                        row.getDouble("qty"), row.getDouble("prezzo")
                        , row.getDouble("prezzo_scontato"), row.getDouble("totale"),
                        row.getString("descrizione_prodotto"), row.getString("descrizione_ecr"), row.getLong("id"), 1, row.getDouble("tara")
                        , row.getLong("id"), row.getLong("id_venban"), e.getMatricola(), e.getzClosure(), e.getData(), e.getNumero(), row.getInt("refunded"), 0L, 0L, false,
                        row.has("id_cameriere") ? row.getInt("id_cameriere") : 0);
                rows.add(venbanRow);
				JSONArray addys = rs.getJSONObject(k).getJSONArray("variantiIngredienti");
				for(int f = 0; f < addys.length(); f++){
				    JSONObject ivr = addys.getJSONObject(f);
				    VenbanRow ivr2 = new VenbanRow(ivr.getLong("id"), ivr.getLong("id_venban"), ivr.getString("tipo"),
							ivr.getInt("id_variante"), ivr.getInt("id_iva"), 0,
							ivr.getInt("reparto"), ivr.getInt("id_listino")
							, ivr.getInt("id_cassiere"), "", "",
							ivr.getString("created"), ivr.getString("modified"),
							ivr.getDouble("sconto"), ivr.getDouble("qty"), ivr.getDouble("prezzo")
							, ivr.getDouble("prezzo_scontato"),
							ivr.getDouble("totale"), ivr.getString("descrizione_prodotto"),
							ivr.getString("descrizione_ecr"), ivr.getLong("id_venbanrow"), 1, 0.0,
							ivr.getLong("id"), ivr.getLong("id_venban"), e.getMatricola(), e.getzClosure(), e.getData(),
							e.getNumero(), ivr.getInt("refunded"), 0L, 0L, false, ivr.has("id_cameriere")
							? ivr.getInt("id_cameriere") : 0);
					rows.add(ivr2);
                }
			}
			items.add(new ItemListExpadable<>(e, rows));
		}

		return items;
	}

	/**
	 * @param jsonArray JsonArray from API response
	 * @return ArrayList<ItemListExpadable<Venban, VenbanRow>> via works of customer
	 */
	public static ArrayList<ItemListExpadable<Venban, VenbanRow>> getRefunItemByJS(JSONArray jsonArray, PuntoCassa puntoCassa) throws JSONException {
        ArrayList<ItemListExpadable<Venban, VenbanRow>> items = new ArrayList<>();

		ModelloEcr modelloEcr = ModelloEcr.getModelloByID(puntoCassa.getIdModelloEcr());
		for(int i = 0; i < jsonArray.length(); i++){
			JSONObject json1 = jsonArray.getJSONObject(i).getJSONObject("venban");
            Venban venban = new Venban(json1.getLong("id"), json1.getInt("id_punto_vendita"), json1.getInt("id_punto_cassa"),
                    json1.getInt("numero"),
                    json1.getInt("tipo_pagamento"), json1.getDouble("paga1"),
                    json1.getDouble("paga2"), json1.getDouble("paga3")
                    , json1.getDouble("paga4"), json1.getDouble("paga9"), json1.getDouble("paga10"), json1.getInt("id_cassiere"),
                    json1.getString("data"), json1.getString("datains"), json1.getString("datavar"), json1.getDouble("totale_pezzi")
                    , json1.getDouble("totale"), 1, json1.getInt("numero_conto"),
                    1, json1.getString("tipo_movimento"), json1.getString("scontrino_parlante"),
                    json1.getDouble("totale_sconti"), 1, 0, json1.getInt("id_tavolo"), json1.getInt("id_sala"), 0L, 1, json1.getInt("ristampa_fiscale"), json1.getInt("old_numero"),
                    "", 1, 0, json1.getString("matricola"), json1.getInt("zclosure"), json1.getDouble("paga_reso_merce"), new ArrayList<>(), 0, 0L,
                    json1.getInt("segue_fattura") == 1, 0L, "", json1.getString("data"), new VenbanFidelity(json1.getInt("id_fidelity"),
                    json1.getString("fidelity_card"), json1.getInt("punti_presi"), json1.getInt("punti_usati")), 0L, 0, 0, "", 0);

			ArrayList<VenbanRow> rows = new ArrayList<>();
			JSONArray rs = jsonArray.getJSONObject(i).getJSONArray("venbanrows");

            long id_riferimento = 0;
			int flagContainsSc = 0;
			for(int k = 0; k < rs.length(); k++){
				JSONObject json = rs.getJSONObject(k);
                VenbanRow row = new VenbanRow(json.getLong("id"), json.getLong("id_venban"), json.getString("tipo"),
                        json.getInt("id_prodotto"), json.getInt("id_iva"),
                        json.getInt("colore"), json.getInt("reparto"), json.getInt("id_listino")
                        , json.getInt("id_cassiere"), json.getString("taglia"), json.getString("barcode"),
                        json.getString("datains"), json.getString("datavar"), json.getDouble("sconto"),
                        json.getDouble("qty"), json.getDouble("prezzo")
                        , json.getDouble("prezzo_scontato"), json.getDouble("totale"), json.getString("descrizione_prodotto"),
                        json.getString("descrizione_ecr"), id_riferimento, 1, json.getDouble("tara")
                        , json.getLong("id"), json.getLong("id_venban"), venban.getMatricola(), venban.getzClosure(), venban.getData(),
                        venban.getNumero(), json.getInt("refunded"), 0L, 0L, false, json.has("id_cameriere") ? json.getInt("id_cameriere") : 0);
				if(row.isRowUpdateRif()) id_riferimento = row.getId();
				if(row.getTipo().equalsIgnoreCase("SC") || row.getTipo().equalsIgnoreCase("SCF")) flagContainsSc = 1;
				rows.add(row);
			}


			//con Epson FP81 e XML 7.0, se paga3 è valorizzato la matricola del reso è ND
			if(modelloEcr != null && venban.getPaga3() != 0 && puntoCassa.isXml70() && modelloEcr.equals(ModelloEcr.EPSONFP81)) {
				venban.setMatricola(ManualRefund.TIPO_RESO.ND.toString());
				for(VenbanRow venbanRow : rows) venbanRow.setMatricolaReso(ManualRefund.TIPO_RESO.ND.toString());
			}
			if (flagContainsSc == 1)
				for (VenbanRow venbanRow : rows) {
					if (puntoCassa.isXml70()) {
						venban.setMatricola(ManualRefund.TIPO_RESO.ND.toString());
						venbanRow.setMatricolaReso(ManualRefund.TIPO_RESO.ND.toString());
					} else {
						//////per salvare il venban reso dei resi
						venban.setMatricola("99MEX999999");
						//////per salvare le righe dei resi
						venbanRow.setMatricolaReso("99MEX999999");
					}
				}

			items.add(new ItemListExpadable<>(venban, rows));
		}

        return items;
	}

	public static synchronized String SaveCallIncoming(Context context, String number) throws JSONException {
		synchronized (object){
			JSONArray numbers = GetCallsIncoming(context);

			for(int i = 0; i < numbers.length(); i++) if(numbers.getString(i).equalsIgnoreCase(number)) return number;

			numbers.put(number);
			Utils.SavePreference("incoming_call", numbers.toString(), context);
			return number;
		}
	}

	public static synchronized String RemoveCallIncoming(Context context, String number){
		synchronized (object){
			try {
				JSONArray numbers = GetCallsIncoming(context);

				for(int i = 0; i < numbers.length(); i++) if(numbers.getString(i).equalsIgnoreCase(number)) {
					numbers.remove(i);
				}
				Utils.SavePreference("incoming_call", numbers.toString(), context);
			} catch (JSONException e) {
				DebugLogger.getInstance().writeException(e);
			}
			return number;
		}
	}

	public static synchronized void ClearCallIncoming(Context context){
		synchronized (object){
			Utils.SavePreference("incoming_call", "[]", context);
		}
	}

	public static synchronized JSONArray GetCallsIncoming(Context context){
		synchronized (object){
			try {
				return new JSONArray((String) Utils.LoadPreferences("incoming_call", context, "String", "[]"));
			}
			catch (Exception e){
				MainLogger.getInstance(context).writeLog("GET CALL INCOMIGN ERROR " + e.getLocalizedMessage());
				return new JSONArray();
			}
		}
	}

	/**
	 * @param context context
	 * @return float rapporto di testo
	 */
    public static float GetRowSizeByLocal(Context context){
		int size = (int) Utils.LoadPreferences("size_row_text", context, "int", 0);
		switch (size){
			case 1: return 1.2f;
			case 2: return 1.4f;
			default:
				return 1.0f;
		}
	}

	public static String GetLastOpCassa(Context context, Cassiere c)  {
		try {
			JSONObject j = new JSONObject((String) Utils.LoadPreferences("last_op_casher", context, "String", "{}"));
            if(j.has(String.valueOf(c.getId())))
				return j.getString(String.valueOf(c.getId()));
		}
		catch (Exception ignored){ }
		return "PRL";
	}

	/**
	 * Salviamo l'operazione cassiere per visualizzare l'operazione successiva
	 * da fare con lo stesso operatore
	 * Input Int Id Cassiere
	 * @param context context
     * @param c cassiere
	 */
	public static void SaveLastOpCassa(Context context, Cassiere c, String operazione){
		try {
			JSONObject j = new JSONObject((String) Utils.LoadPreferences("last_op_casher", context, "String", "{}"));
			j.put(String.valueOf(c.getId()), operazione);
			Utils.SavePreference("last_op_casher", j.toString(), context);
		}
		catch (Exception ignored){ }
	}

	public static void deleteRow(Context context, Tavolo tavolo, OperatoreAbstract operatoreAbstract, RigaVenditaAbstract rva, String reason) {
		String codiceArticolo = "", unitaMisura = "";

		String ds = rva.getDescrizioneProdotto();
		DBHandler db = DBHandler.getInstance(context);
		if(rva.getIdProdotto() > 0){
			Prodotto p = db.getProductById(rva.getIdProdotto());
			if(p != null){
				codiceArticolo = p.getCodice();
				ds = p.getDescrizione();
				Uom uom = db.getUomFromProductId(p.getId());
				if(uom != null) unitaMisura = uom.getCodice();
			}
		}
		String firstOp = tavolo.getContoSelected().getTimeApertura();
		if(firstOp.isEmpty()) firstOp = db.getFirstOpByTavolo(tavolo);

		db.newDeleteRow(new RowEditDeleted(tavolo, operatoreAbstract, rva, codiceArticolo, ds, reason, firstOp, tavolo.precontoStampato(), 0, "", unitaMisura, 0));
	}

	public static void updateMenuRow(Context context, Tavolo tavolo, OperatoreAbstract operatoreAbstract, RigaVenditaAbstract rva, String modify, int tipoAll) {
		String codiceArticolo = "", unitaMisura = "";

		String ds = rva.getDescrizioneProdotto();
		DBHandler db = DBHandler.getInstance(context);
		if(rva.getIdProdotto() > 0){
			Prodotto p = db.getProductById(rva.getIdProdotto());
			if(p != null){
				codiceArticolo = p.getCodice();
				ds = p.getDescrizione();
				Uom uom = db.getUomFromProductId(p.getId());
				if(uom != null) unitaMisura = uom.getCodice();
			}
		}

		if(tipoAll == 0 && modify.isEmpty()) return;

		String modifica = "Modifice effettuate : " + modify;

		String firstOp = tavolo.getContoSelected().getTimeApertura();
		if(firstOp.isEmpty()) firstOp = db.getFirstOpByTavolo(tavolo);
		db.newDeleteRow(new RowEditDeleted(tavolo, operatoreAbstract, rva, codiceArticolo, ds, "", firstOp, tavolo.precontoStampato(), 1, modifica, unitaMisura, tipoAll));
	}

	public static void updateRow(Context context, Tavolo tavolo, OperatoreAbstract operatoreAbstract, RigaVenditaAbstract rvaOld, RigaVenditaAbstract rvaNeW) {
		String codiceArticolo = "", unitaMisura = "";

		String ds = rvaOld.getDescrizioneProdotto();
		DBHandler db = DBHandler.getInstance(context);
		if(rvaOld.getIdProdotto() > 0){
			Prodotto p = db.getProductById(rvaOld.getIdProdotto());
			if(p != null){
				codiceArticolo = p.getCodice();
				ds = p.getDescrizione();
				Uom uom = db.getUomFromProductId(p.getId());
				if(uom != null) unitaMisura = uom.getCodice();
			}
		}

		int tipoAll = 0;
		String modifica = "";
		if(rvaNeW != null) {
			modifica = rvaNeW.checkdifference(rvaOld);
			tipoAll = rvaNeW.checkTypeDifference(rvaOld);
		}

		if(tipoAll == 0 && modifica.isEmpty()) return;

		modifica = "Modifice effettuate : " + modifica;
		String firstOp = tavolo.getContoSelected().getTimeApertura();
		if(firstOp.isEmpty()) firstOp = db.getFirstOpByTavolo(tavolo);
		db.newDeleteRow(new RowEditDeleted(tavolo, operatoreAbstract, rvaOld, codiceArticolo, ds, "", firstOp, tavolo.precontoStampato(), 1, modifica, unitaMisura, tipoAll));
	}

	public static void addRowSconto(Context context, Tavolo tavolo, OperatoreAbstract operatoreAbstract, RigaVenditaAbstract rva) {
		String ds = rva.getDescrizioneProdotto();
		String tipo = "SC";
		if(rva.getTipo().equalsIgnoreCase("MG")) tipo = "MG";

		DBHandler db = DBHandler.getInstance(context);

		String firstOp = tavolo.getContoSelected().getTimeApertura();
		if(firstOp.isEmpty()) firstOp = db.getFirstOpByTavolo(tavolo);

		db.newDeleteRow(new RowEditDeleted(tavolo, operatoreAbstract, rva, tipo, ds, "", firstOp, tavolo.precontoStampato(), 2, "", "", 0));
	}

	public static void deleteRow(Context context, Tavolo tavolo, OperatoreAbstract operatoreAbstract, RigaVenditaAbstract rva, double qtaDelete, String reason) {
		rva.setQty(qtaDelete);
		deleteRow(context, tavolo, operatoreAbstract, rva, reason);
	}

	/**
	 *
	 * @param context context
	 * @param idProdotto idProdotto
	 * @param pointSale puntovendita
	 */
	public static ArrayList<ProductStock> GetStockBYCloudAndLocal(Context context, long idProdotto, PuntoVendita pointSale, int idPuntoVendita) throws JSONException {
		final DBHandler db = DBHandler.getInstance(context);
		final ArrayList<ProductStock> productStocks = new ArrayList<>();
		final ActivationObject ao = MobiPOSApplication.getAo(context);
        final PuntoCassa pc = MobiPOSApplication.getPc(context);
        final Map<String, String> hd = MobiAPIController.getHeaders(ao.getWSEndpoint());

		JSONObject j = new JSONObject();
		j.put("authCode", ao.getDbName());
		if(idPuntoVendita != 0) j.put("id_punto_vendita", String.valueOf(idPuntoVendita));
		j.put("id_prodotto", String.valueOf(idProdotto));

		final HttpResponse httpResponse = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/movimenti/magazzino/esistenza", j, hd);
		if(httpResponse.getHttpCode() == HttpURLConnection.HTTP_OK){
			JSONArray jsonArray = httpResponse.getJsonObject().getJSONArray("message");
			final AtomicDouble qtaInVendita = new AtomicDouble(db.getQtaProdottoInVendita(idProdotto));
			final AtomicDouble qtaNotSync = new AtomicDouble(db.getQtaProdottoVenditaNotSync(idProdotto));

			final ArrayList<PuntoCassa> pcs = db.getPuntiCassa(new FiltroPuntoCassa(pointSale.getId(), ao.getIdPuntoCassa(), ""));
			//Qta in vendita - se condivide sale e se puntovendita attiva la condivisione delle sale e il puntovendita è quello che abbiamo selezionato
			if(pointSale.isActiveCondividiSale(context)) SaleController.getQtaProdotto(context, pcs, pc, qtaInVendita, qtaNotSync, idProdotto);

			//quantità in vendita da tutti gli altri cassieri del punto vendita dove ci troviamo - gestione operatori
			if(pointSale.getGestioneOperatori() && !pcs.isEmpty()) requestQtaProductBySharedPc(pcs, qtaInVendita, qtaNotSync, idProdotto, TypeReqPc.GEST_OP);

			//quantità in vendita da tutti gli altri cassieri del punto vendita dove ci troviamo - gestione conti condivisi
			if(pointSale.getCondividiConti() && !pcs.isEmpty()) requestQtaProductBySharedPc(pcs, qtaInVendita, qtaNotSync, idProdotto, TypeReqPc.BILL_SHARED);

			//quantità in vendita da tutti gli altri cassieri del punto vendita dove ci troviamo - se il preconto è condiviso
			if(pc.getFunzionePreconto() == 2 && !pcs.isEmpty()) requestQtaProductBySharedPc(pcs, qtaInVendita, qtaNotSync, idProdotto, TypeReqPc.PRECONTO_SHARED);


			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject j1 = jsonArray.getJSONObject(i);
                productStocks.add(new ProductStock(j1.getString("negozio"), j1.getString("codice"), j1.getString("descrizione"),
                        j1.optDouble("esistenza", 0), pointSale.getDescrizione().equals(j1.getString("negozio")) ? qtaInVendita.doubleValue() : 0,
                        pointSale.getDescrizione().equals(j1.getString("negozio")) ? qtaNotSync.doubleValue() : 0, j1.optDouble("scorta_min"), j1.optDouble("scorta_max")));
			}
		}
		return productStocks;
	}

	private enum TypeReqPc{
		GEST_OP,
		BILL_SHARED,
        PRECONTO_SHARED
	}

	/**
	 * In base al tipo richiesto restituisce ed incrementa le quantità
	 * @param cs le casse cui ci dobbiamo connettere
	 * @param qtaInVendita la qta in vendita
	 * @param qtaNotSync la qta mai sincronizzata
	 * @param idProdotto id prodotot
	 * @param type tipo connessione
	 */
	private static void requestQtaProductBySharedPc(ArrayList<PuntoCassa> cs, AtomicDouble qtaInVendita, AtomicDouble qtaNotSync, long idProdotto, TypeReqPc type){
		ArrayList<PuntoCassa> puntoCassas = new ArrayList<>();
		Socket socket = null;
		for(PuntoCassa p : cs){
			try {
				if(!StringUtils.isEmpty(p.getIpPuntoCassa())){
					int port = 0;
					switch (type){
						case GEST_OP: port = p.getPortaGestioneOperatori(); break;
						case BILL_SHARED: port = p.getPortaCondivisioneConti(); break;
						case PRECONTO_SHARED: port = PrecontoRequestService.PORT; break;
					}
					if(port == 0) continue;

					//Mi collego al punto cassa
					socket = new Socket ();
					socket.connect(new InetSocketAddress(p.getIpPuntoCassa(), port), 3000);
					//Mando la richiesta di esistenza del prodotto
					CheckEsistenaRequest checkEsistenaObj = new CheckEsistenaRequest(p.getId(), idProdotto);
					ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
					oos.writeObject(checkEsistenaObj);
					oos.flush();

					//Leggiamo la risposta
					ObjectInputStream ois = new FilteredObjectInputStream(new BufferedInputStream(socket.getInputStream()), "it.brasabex.messages.", "java.lang.");
					CheckEsistenaResponse checkEsistenaResponse = (CheckEsistenaResponse) ois.readObject();

					qtaInVendita.addAndGet(checkEsistenaResponse.getQtaInVendita());
					qtaNotSync.addAndGet(checkEsistenaResponse.getQtaNotSync());

					puntoCassas.add(p);
				}
			}
			catch (Exception e){
				DebugLogger.getInstance().writeException(e);
			}
			finally {
				if(socket != null) try {
					socket.close();
				} catch (Exception ignore){}
			}
		}
		cs.removeAll(puntoCassas);
	}
}
