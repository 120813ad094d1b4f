/*
 * Fragment tab that reads, edits, prepares and writes back the payment table of an Axon device
 * through the IConfAxon it is given. A read parses each reply line into an AxonPagamento, numbers
 * the rows from 1, stores one flag per row in the local database and keeps the rows in
 * axonPagamenti as the baseline. The rows shown on screen live separately in axonPagamentiLayouts.
 * Reset rebuilds the screen from that baseline, prepare replaces it with twenty default rows
 * overlaid by the database payment forms, and send serializes whatever rows are shown. isModified
 * compares the shown rows with the baseline by row number.
 */
package it.brasabex.mobipos.fragments.axoncf;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.AxonOpType;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.gui.axon.AxonPagamentoLayout;
import it.brasabex.mobipos.interfaces.IFragmentModified;
import it.brasabex.mobipos.interfaces.axon.IAxonRead;
import it.brasabex.mobipos.interfaces.axon.IConfAxon;
import it.brasabex.mobipos.models.axon.AxonPagamento;
import it.brasabex.mobipos.models.formepagamento.FormaPagamentoOne;
import it.brasabex.mobipos.models.formepagamento.FormaPagamentoTwo;
import it.brasabex.mobipos.models.formepagamento.FormePagamentoAbstract;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class ACTabPagamenti extends Fragment implements IFragmentModified {

    private Button btLeggiPagamenti;
    private Button btResetPagamenti;
    private Button btInviaPagamenti;
    private Button btPredisponiPagamenti;
    private TextView txtLastLetturaPagamenti;
    private LinearLayout llRowPagamenti;
    /**
     * Rows last read from the device; they are the baseline for isModified and the source for
     * reset, and prepare leaves them untouched.
     */
    private final ArrayList<AxonPagamento> axonPagamenti;
    /**
     * Rows currently on screen, in display order; send and isModified read from these, and each
     * rebuild clears and refills this list together with llRowPagamenti.
     */
    private final ArrayList<AxonPagamentoLayout> axonPagamentiLayouts;
    /**
     * Source of the database handler and of the device read and write operations; it is null when
     * the fragment is built through the no-argument constructor.
     */
    private final IConfAxon confAxon;
    /**
     * When true, electronic-payment rows built by prepare get 1 instead of 0 as their seventh
     * constructor argument.
     */
    private final boolean isServiceAxon;

    /**
     * The system recreates the fragment through this constructor; the screen's pager then drops
     * this copy and shows its own tab.
     */
    public ACTabPagamenti() {
        this(null, false);
    }

    /**
     * Both lists start empty, so isModified returns false until rows have been read.
     */
    public ACTabPagamenti(IConfAxon confAxon, boolean isServiceAxon) {
        this.confAxon = confAxon;
        this.isServiceAxon = isServiceAxon;
        this.axonPagamenti = new ArrayList<>();
        this.axonPagamentiLayouts = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup view, Bundle savedInstanceState) {
        // The rotated layout is used when needToRotateWyCash() is true; both layouts must define
        // every view ID that bind looks up.
        View v = inflater.inflate(MobiposController.needToRotateWyCash() ? R.layout.l500_ac_tab_pagamenti : R.layout.ac_tab_pagamenti, view, false);
        bind(v);
        // Each read press creates a new progress dialog, which the read callback dismisses on
        // success, on failure and on a parse error.
        btLeggiPagamenti.setOnClickListener(view1 -> launchLetturaPagamenti(new CustomProgressDialog(getContext())));
        // Reset discards on-screen edits by rebuilding the rows from the last read list.
        btResetPagamenti.setOnClickListener(view1 -> addViewPagamenti());
        btInviaPagamenti.setOnClickListener(view1 -> launchSavePagamenti());
        btPredisponiPagamenti.setOnClickListener(view1 -> predisponiPagamenti());
        return v;
    }

    /**
     * Must run before any listener fires, since every handler uses these views.
     */
    private void bind(View view) {
        btLeggiPagamenti = view.findViewById(R.id.btLeggiPagamenti);
        btResetPagamenti = view.findViewById(R.id.btResetPagamenti);
        btInviaPagamenti = view.findViewById(R.id.btInviaPagamenti);
        txtLastLetturaPagamenti = view.findViewById(R.id.txtLastLetturaPagamenti);
        llRowPagamenti = view.findViewById(R.id.llRowPagamenti);
        btPredisponiPagamenti = view.findViewById(R.id.btPredisponiPagamenti);
    }

    private void predisponiPagamenti() {
        // Payment forms configured in the local database, loaded before the screen is cleared.
        ArrayList<FormaPagamentoOne> formePagamentoPrimarie = confAxon.getHandlerDb().getFormePagamentoPrimarie();

        // Only the displayed rows are replaced; axonPagamenti keeps the last read, so isModified
        // later compares these proposals against it.
        llRowPagamenti.removeAllViews();
        axonPagamentiLayouts.clear();

        // Twenty default rows: nine named ones numbered 1 to 9, then rows 10 to 20 with empty
        // texts and every numeric argument after the row number set to zero.
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(1,0, 0, 0,"CONTANTI", "CONT", 0, 1, 0, 1, 1, 0, 1, 0, 1)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(2,0, 0, 0,"ASSEGNI", "ASGN", 1, 0, 0, 0, 0, 0, 0, 0, 1)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(3,7, 0, 0,"CREDITO BENI", "CRED", 0, 0, 0, 0, 0, 0, 0, 0, 1)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(4,1, 0, 0,"PAGAMENTO ELETTRONICO", "CART", isServiceAxon ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 1)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(5,3, 0, 0,"CREDITO SERVIZI", "CRED", 0, 0, 0, 0, 0, 0, 0, 0, 1)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(6,5, 0, 0,"SEGUE FATTURA", "NRSF", 0, 0, 0, 0, 0, 0, 0, 0, 1)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(7,4, 0, 0,"TICKET", "TICK", 0, 0, 0, 0, 0, 0, 0, 0, 1)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(8,2, 0, 0,"SCONTO A PAGARE", "SCPA", 0, 0, 0, 0, 0, 0, 0, 0, 1)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(9,0, 0, 0,"RESO MERCE", "RSME", 0, 0, 0, 0, 0, 0, 0, 0, 1)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(10,0, 0, 0,"", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(11,0, 0, 0,"", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(12,0, 0, 0,"", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(13,0, 0, 0,"", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(14,0, 0, 0,"", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(15,0, 0, 0,"", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(16,0, 0, 0,"", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(17,0, 0, 0,"", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(18,0, 0, 0,"", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(19,0, 0, 0,"", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(20,0, 0, 0,"", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));

        // A primary form that has secondary forms is represented only by those secondaries; a
        // primary with none is inserted itself, each placed by its ECR code.
        for(FormaPagamentoOne fp : formePagamentoPrimarie){
            if(fp.getFormePagamentoSecondarie() == null || fp.getFormePagamentoSecondarie().isEmpty())
                insertPagamento(fp);
            else
                for(FormaPagamentoTwo fps : fp.getFormePagamentoSecondarie())
                    insertPagamento(fps);
        }

        // Rows are attached in list order, which insertPagamento keeps because it replaces rows in
        // place.
        for(AxonPagamentoLayout ap : axonPagamentiLayouts)
            llRowPagamenti.addView(ap);
    }

    /**
     * Replaces the row whose number equals the form's ECR code with a row built from the form's
     * type, description and change setting.
     */
    private void insertPagamento(FormePagamentoAbstract fp){
        // findItem gives the list index of the matching row; a result of zero or below returns
        // before anything changes.
        int row = Utils.findItem(axonPagamentiLayouts, a -> a.getRow() == fp.getCodiceEcr());
        // only rows that are inactive or electronic payments can be overwritten
        if(row <= 0 || (axonPagamentiLayouts.get(row).getAxonPagamento().isFlagAttivo() && axonPagamentiLayouts.get(row).getAxonPagamento().getPagamento() != 4)) return;

        // Type 0 becomes a CONT row, 1 CART, 2 NSAL, 3 TICK and 5 SCPA; any other type leaves the
        // default row in place. For example, a type 3 form with ECR code 7 turns row 7 into a TICK
        // row carrying the form's description.
        switch (fp.getTipo()){

            case 0:
                // Removing and re-adding at the same index keeps the row at its position in the
                // list.
                axonPagamentiLayouts.remove(row);
                axonPagamentiLayouts.add(row, new AxonPagamentoLayout(getContext(), new AxonPagamento(fp.getCodiceEcr(),0, 0, 0,fp.getDescrizione(), "CONT", 0, 0, 0, 1, 1, 0, fp.getResto(), 0, 1)));
                break;

            case 1:
                axonPagamentiLayouts.remove(row);
                axonPagamentiLayouts.add(row, new AxonPagamentoLayout(getContext(), new AxonPagamento(fp.getCodiceEcr(),1, 0, 0,fp.getDescrizione(), "CART", isServiceAxon ? 1 : 0, 0, 0, 0, 0, 0, fp.getResto(), 0, 1)));
                break;

            case 3:
                axonPagamentiLayouts.remove(row);
                axonPagamentiLayouts.add(row, new AxonPagamentoLayout(getContext(), new AxonPagamento(fp.getCodiceEcr(),4, 0, 0,fp.getDescrizione(), "TICK", 0, 0, 0, 0, 0, 0, fp.getResto(), 0, 1)));
                break;

            case 5:
                axonPagamentiLayouts.remove(row);
                axonPagamentiLayouts.add(row, new AxonPagamentoLayout(getContext(), new AxonPagamento(fp.getCodiceEcr(),2, 0, 0,fp.getDescrizione(), "SCPA", 0, 0, 0, 0, 0, 0, fp.getResto(), 0, 1)));
                break;

            case 2:
                axonPagamentiLayouts.remove(row);
                axonPagamentiLayouts.add(row, new AxonPagamentoLayout(getContext(), new AxonPagamento(fp.getCodiceEcr(),7, 0, 0,fp.getDescrizione(), "NSAL", 0, 0, 0, 0, 0, 0, fp.getResto(), 0, 1)));
                break;
        }
    }

    private void launchLetturaPagamenti(CustomProgressDialog pd){
        confAxon.launchReadAxon(AxonOpType.PAGAMENTI, pd,false, new IAxonRead() {
            @Override
            public void readComplete(ArrayList<AxonMicrelecReplyPacketData> axonMicrelecReplyPacketData) {
                try {
                    // The baseline is rebuilt from scratch; rows are numbered by their order in
                    // the reply, starting at 1.
                    axonPagamenti.clear();
                    int row = 1;
                    for(AxonMicrelecReplyPacketData ap : axonMicrelecReplyPacketData){
                        // Each reply is a slash-separated record: fields 3 and 4 are texts, 6, 8
                        // and 12 numbers, 7 the type, 9 a flag string of at least eight
                        // characters, and 11 an offset used only when field 7 is 2.
                        String[] splitted = ap.getReceivedString().split("/");
                        int posTipo = Utils.zeroIfNullOrEmptyToInt(splitted[7]);
                        // Field 7 is remapped: 2 becomes 3 plus field 11, 3 becomes 2, and any
                        // other value stays. For example, field 7 = 2 with field 11 = 1 gives 4,
                        // and field 7 = 3 gives 2.
                        switch (posTipo){
                            case 2:
                                posTipo = 3 + Utils.zeroIfNullOrEmptyToInt(splitted[11]);
                                break;

                            case 3:
                                posTipo = 2;
                                break;
                        }
                        String flag = splitted[9];
                        // Flag characters 1 to 7 fill the seven flag arguments in order, and
                        // character 0 goes to the last argument.
                        AxonPagamento pagamento = new AxonPagamento(row, posTipo,
                                Utils.zeroIfNullOrEmptyToInt(splitted[12]),
                                Utils.zeroIfNullOrEmptyToInt(splitted[6]), splitted[3], splitted[4],
                                Utils.zeroIfNullOrEmptyToInt(String.valueOf(flag.charAt(1))), Utils.zeroIfNullOrEmptyToInt(String.valueOf(flag.charAt(2))), Utils.zeroIfNullOrEmptyToInt(String.valueOf(flag.charAt(3))), Utils.zeroIfNullOrEmptyToInt(String.valueOf(flag.charAt(4))), Utils.zeroIfNullOrEmptyToInt(String.valueOf(flag.charAt(5))), Utils.zeroIfNullOrEmptyToInt(String.valueOf(flag.charAt(6))), Utils.zeroIfNullOrEmptyToInt(String.valueOf(flag.charAt(7))), Utils.zeroIfNullOrEmptyToInt(splitted[8]), Utils.zeroIfNullOrEmptyToInt(String.valueOf(flag.charAt(0))));
                        // Stores flag 1 of each row in the local database under the same row
                        // number.
                        confAxon.getHandlerDb().writePagamentoEcrPos(row, pagamento.isFlag1());
                        axonPagamenti.add(pagamento);
                        row++;
                    }

                    // The screen is rebuilt only after the whole reply has been parsed, so the
                    // shown rows then match the baseline and isModified returns false.
                    addViewPagamenti();
                    txtLastLetturaPagamenti.setText(getString(R.string.lastRead, DateController.getInstance(getContext()).toCurrentPattern(DateController.internToday())));

                    if (pd != null) pd.dismiss();
                }catch (Exception ex){
                    if (pd != null) pd.dismiss();
                }
            }

            @Override
            public void errorRead() {
                // A failed read empties both lists, the screen and the last-read text.
                clearView();
                if (pd != null) pd.dismiss();
            }
        });
    }

    private void launchSavePagamenti(){
        // Sends the rows as shown. An errorLevel of 0 shows a success message whose action
        // re-reads the device to refresh the baseline; any other level shows errorDescription with
        // no action.
        confAxon.launchWriteAxon(AxonOpType.PAGAMENTI, (errorLevel, errorDescription) -> MessageController.generateMessage(getContext(), errorLevel != 0 ? DialogType.ERROR : DialogType.SUCCESS, errorLevel == 0 ? "Configurazione pagamenti aggiornate correttamente!" : errorDescription, errorLevel != 0 ? null : view -> launchLetturaPagamenti(new CustomProgressDialog(getContext()))), createRowToSend(axonPagamentiLayouts));
    }

    /**
     * Builds one slash-terminated record per row in list order; for example, row 1 from prepare
     * begins "1/CONTANTI/CONT/1.00/". The code is left-padded with zeros to two characters, so 5
     * becomes 05, and the eight flags are concatenated with isFlagAttivoToString first.
     */
    private ArrayList<String> createRowToSend(ArrayList<AxonPagamentoLayout> axonPagamentiLayouts){

        ArrayList<String> data = new ArrayList<>();
        for(AxonPagamentoLayout axonPagamentoLayout : axonPagamentiLayouts){
            AxonPagamento pagamento = axonPagamentoLayout.getAxonPagamento();
            data.add(
                    pagamento.getRow() + "/"
                            + pagamento.getDescrizione() + "/"
                            + pagamento.getDescrizioneBreve() + "/1.00/"
                            + String.format("%2s", pagamento.getCodDM()).replace(' ', '0') + "/"
                            + pagamento.getTipoPagamento() + "/"
                            + pagamento.isFlagAttivoToString() + pagamento.isFlag1ToString() + pagamento.isFlag2ToString() + pagamento.isFlag3ToString() + pagamento.isFlag4ToString() + pagamento.isFlag5ToString() + pagamento.isFlag6ToString() + pagamento.isFlag7ToString() + "/"
                            + pagamento.getTipoPagamentoNR() + "/"
                            + pagamento.getPosTipo() + "/"
            );

        }
        return data;
    }

    private void addViewPagamenti(){
        // Drops the current rows and any edits, then builds one row per read entry, in order.
        llRowPagamenti.removeAllViews();
        axonPagamentiLayouts.clear();
        for(AxonPagamento pag : axonPagamenti){
            AxonPagamentoLayout view = new AxonPagamentoLayout(getContext(), pag);
            llRowPagamenti.addView(view);
            axonPagamentiLayouts.add(view);
        }

    }

    @Override
    public boolean isModified() {
        // For each shown row, only the first read entry with the same row number is compared; a
        // shown row with no such entry, such as a prepared row when nothing has been read, never
        // counts as a change.
        for(AxonPagamentoLayout apl : axonPagamentiLayouts)
            for(AxonPagamento pagamento : axonPagamenti)
                if(pagamento.getRow() == apl.getRow()){
                    if(!pagamento.equals(apl.getAxonPagamento()))
                        return true;
                    else
                        break;
                }

        return false;
    }

    @Override
    public void setClosed() {

    }

    @Override
    public void clearView() {
        // Also called when a read fails.
        axonPagamenti.clear();
        axonPagamentiLayouts.clear();
        llRowPagamenti.removeAllViews();
        txtLastLetturaPagamenti.setText("");
    }

    @Override
    public void reLaunch() {
        // Runs only while the fragment is attached; the read starts 200 ms later on the calling
        // thread's looper.
        if(isAdded()) new Handler().postDelayed(() -> launchLetturaPagamenti(new CustomProgressDialog(getContext())), 200);
    }
}
