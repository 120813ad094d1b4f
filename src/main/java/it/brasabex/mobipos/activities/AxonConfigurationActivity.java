/*
 * Screen for reading and writing the configuration of an Axon printer through an SF20Printer, with
 * one tab fragment per section held in a ViewPager2Adapter. Each tab implements IFragmentModified;
 * the activity tracks the current one in tabSelected and asks for confirmation before leaving a
 * tab with unsaved changes. The tabs get this activity as IConfAxon and use it to start
 * ReadAxonWorker or WriteAxonWorker, which call the printer off the main thread, show a progress
 * dialog and report to the caller's IAxonRead or IOperation.
 */
package it.brasabex.mobipos.activities;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.ViewPager2Adapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.AxonOpType;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.fragments.axoncf.ACTabIntestazioneEPie;
import it.brasabex.mobipos.fragments.axoncf.ACTabIvaReparti;
import it.brasabex.mobipos.fragments.axoncf.ACTabLoghi;
import it.brasabex.mobipos.fragments.axoncf.ACTabPagamenti;
import it.brasabex.mobipos.fragments.axoncf.ACTabParametriS;
import it.brasabex.mobipos.interfaces.IFragmentModified;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.interfaces.axon.IAxonRead;
import it.brasabex.mobipos.interfaces.axon.IConfAxon;
import it.brasabex.mobipos.interfaces.axon.IOperationAxon;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.workers.printer.CommandToAxonMicrelec;

import java.util.ArrayList;

/**
 * Activity configurazione Axon
 */

@SuppressLint("ClickableViewAccessibility")
public class AxonConfigurationActivity extends GenericActivity implements IConfAxon {

    /**
     * Shared by both workers for readConfiguration and writeConfiguration; created in onCreate
     * from the punto cassa's ECR model, before the tabs that use its model are built.
     */
    private SF20Printer             printer;
    private TabLayout               tabLayout;
    private ViewPager2              viewPager;
    // Contenitore dei fragment
    private ViewPager2Adapter       adapter;
    // Gestisce le modifiche
    private IFragmentModified       tabSelected;
    // Versione Axon
    private int                     versioneAxon;
    /**
     * Kept so that, while it is showing, a further tab change or read request is dropped instead
     * of opening a second dialog or starting a worker.
     */
    private ConfirmDialog           confirmSwitchFragm = null;

    public AxonConfigurationActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // tabLayout, dbHandler, cassiere and pc are not assigned in onCreate, yet are used right
        // after this call, so they must already be set when it returns.
        super.onCreate(savedInstanceState, R.layout.app_bar_conf_axon);

        if(MobiposController.needToRotateWyCash())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // TOGLIE STATUSBAR
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setToolBar(R.string.promDispRt);
        // Defaults to 100 when the extra is absent, which is below the 126 threshold in
        // setAdapter, so the ACTabParametriS tab is left out.
        versioneAxon = getIntent().getIntExtra("SRZ_VERSIONE_AXON", 100);

        // MULTI-UTENZA
        new Thread(() -> dbHandler.updateWriteCassiereLogged(cassiere, null)).start();
        printer = new SF20Printer(this, pc.getModelloEcr());

        adapter = new ViewPager2Adapter(this);
        // Tab setup is posted 300 ms later and the tab listener another 100 ms after that, so the
        // listener is attached only once the adapter and the initial tabSelected exist.
        tabLayout.postDelayed(()-> {
            setAdapter();

            // With at most five tabs no page is ever more than 4 positions away, so a limit of 5
            // keeps every fragment's view alive while switching.
            viewPager.setOffscreenPageLimit(5);

            tabLayout.postDelayed(this::loadActivity, 100);
        }, 300);
    }

    private void setAdapter(){
        // Tabs go in a fixed order and position 0, ACTabIntestazioneEPie, becomes the first
        // tabSelected. ACTabParametriS is added only for versioneAxon of 126 or more: version 125
        // gives four tabs with ACTabLoghi at position 3, version 126 gives five with it at
        // position 4.
        adapter.addFragment(new ACTabIntestazioneEPie(this, printer.getModelPrinter()), getString(R.string.promIntestazionePie));
        adapter.addFragment(new ACTabIvaReparti(this), getString(R.string.promIvaReparti));
        adapter.addFragment(new ACTabPagamenti(this, printer.getModelPrinter().isServiceAxon()), getString(R.string.pym_title));
        if(versioneAxon>=126)
            adapter.addFragment(new ACTabParametriS(this, printer.getModelPrinter()), getString(R.string.promParamS));
        adapter.addFragment(new ACTabLoghi(this, pc.getModelloEcr()), getString(R.string.loghi));
        viewPager.setAdapter(adapter);
        adapter.attachAdapter(tabLayout, viewPager);

        // Without this, the first tab change would call isModified on a null tabSelected.
        tabSelected = (IFragmentModified) adapter.getItem(0);
    }

    @Override
    protected void bindView() {
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.pager);
    }

    private void loadActivity(){
        // Returning false consumes no touch event, so the pager still handles swipes itself.
        viewPager.setOnTouchListener((v, event) -> false);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // With unsaved changes tabSelected stays on the old fragment and the user is
                // asked; otherwise the fragment now at the selected position becomes tabSelected
                // and reLaunch is called on it.
                if(tabSelected.isModified())
                    notChangeFragment((Fragment) tabSelected, adapter.getItem(tabLayout.getSelectedTabPosition()));
                else {
                    tabSelected = (IFragmentModified) adapter.getItem(tabLayout.getSelectedTabPosition());
                    tabSelected.reLaunch();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Disabilita il cambio del fragment quando è modificato
     * @param oldF Vecchio frament
     * @param newf Nuovo fragment
     */
    @Override
    public void notChangeFragment(Fragment oldF, Fragment newf) {
        // A tab change while the dialog is already up is ignored, leaving tabSelected as it was.
        if(confirmSwitchFragm!=null && confirmSwitchFragm.isShowing())
            return;

        confirmSwitchFragm = new ConfirmDialog(this, getString(R.string.warning), "Ci sono modifiche non salvate.\nContinuando le modifiche verranno eliminate!");
        // Continue calls clearView on the old fragment and, when newf is present, makes it current
        // and calls reLaunch; with a null newf only the clearing happens.
        confirmSwitchFragm.setPositiveButton("Continua", v -> {
            ((IFragmentModified) oldF).clearView();
            if(newf!=null) {
                tabSelected = (IFragmentModified) newf;
                tabSelected.reLaunch();
            }
        });
        // Cancel looks up the old fragment's position and moves the tab strip, the pager and the
        // tab selection back to it, so the screen again shows the fragment that tabSelected never
        // stopped pointing to.
        confirmSwitchFragm.setNegativeButton("Annulla", v ->{
            int pos = adapter.getPosItem(oldF);
            tabLayout.setScrollPosition(pos, 0f, true);
            viewPager.setCurrentItem(pos);

            tabLayout.getTabAt(pos).select();
        });

        confirmSwitchFragm.show();
    }

    @Override
    public void launchReadAxon(AxonOpType axonOpType, CustomProgressDialog pd, boolean onlyRead, IAxonRead iAxonRead) {
        // While the confirmation dialog is showing, the read is dropped and the caller's IAxonRead
        // gets no callback at all; writes have no such check.
        if(confirmSwitchFragm!=null && confirmSwitchFragm.isShowing())
            return;

        // onlyRead becomes the worker's close flag: when true the progress dialog is dismissed as
        // soon as the read ends, when false it stays up on success.
        new ReadAxonWorker(axonOpType, pd, onlyRead, iAxonRead).execute();
    }

    @Override
    public void launchWriteAxon(AxonOpType axonOpType, IOperation iAxonRead, ArrayList<String> message) {
        new WriteAxonWorker(axonOpType, iAxonRead, message).execute();
    }

    @Override
    public Cassiere getCassiere() {
        return cassiere;
    }

    @Override
    public DBHandler getHandlerDb() {
        return dbHandler;
    }

    @Override
    public PuntoCassa getPc() {
        return pc;
    }

    /**
     * Hands the CF command with argument "1" and the logged cassiere to CommandToAxonMicrelec,
     * which runs as its own task; operationAxon goes to that task rather than being called here.
     */
    @Override
    public void doChiusuraFiscale(IOperationAxon operationAxon) {
        // CHIUSURE
        new CommandToAxonMicrelec(this, "CF", "1", "", cassiere, operationAxon).execute();
    }

    /**
     * AsyncTask lettura
     */
    private class ReadAxonWorker extends AsyncTask<Void, Integer, AxonMicrelecReplyPacketData> {

        private final AxonOpType axonOpType;
        private final IAxonRead iAxonRead;
        private CustomProgressDialog pd;
        /**
         * Filled in doInBackground and read in onPostExecute; stays null when readConfiguration
         * throws, and then the status checked comes from the exception's reply data.
         */
        private ArrayList<AxonMicrelecReplyPacketData> response;
        private final boolean close;

        public ReadAxonWorker(AxonOpType axonOpType, CustomProgressDialog pd, boolean close, IAxonRead iAxonRead) {
            this.axonOpType = axonOpType;
            this.iAxonRead = iAxonRead;
            this.pd = pd;
            this.close = close;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A dialog passed in by the caller is reused; otherwise one is created. It is shown
            // only if not already visible, so a reused dialog is not shown twice.
            if(pd==null)
                pd = new CustomProgressDialog(AxonConfigurationActivity.this);

            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingRequest);
            if(!pd.isShowing()) pd.show();
        }

        @Override protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

                // Only PAGAMENTI and REPARATI get a progress text with values[0]; every other type
                // keeps the generic loading message.
                switch (axonOpType){
                    case PAGAMENTI:
                        pd.setMessage(getString(R.string.loadingReadPagamenti, values[0]));
                        break;
                    case REPARATI:
                        pd.setMessage(getString(R.string.loadingReadReparti, values[0]));
                        break;
            }
        }

        @Override
        protected AxonMicrelecReplyPacketData doInBackground(Void... param) {
        try{
            // publishProgress from the printer's progress callback reaches onProgressUpdate on the
            // main thread.
            response = printer.readConfiguration(axonOpType, progress -> publishProgress(progress));
        }catch (AxonMicrelecProtocolException e){
            // A protocol error becomes its reply data so its status reaches onPostExecute; on
            // success a packet built from 0 and an empty string is returned for the status-0
            // branch.
            return e.getReplyPacketData();
        }
        return new AxonMicrelecReplyPacketData(0, "");
    }

        @Override
        protected void onPostExecute(AxonMicrelecReplyPacketData res) {
            super.onPostExecute(res);

            if(close && pd!=null) pd.dismiss();

            // Status 0 gives the read list to readComplete; if that throws, a generic error is
            // shown whose button calls goBack. Any other status shows getErrors' text for it, and
            // its button calls errorRead and dismisses the dialog even when close was false.
            if(res.getStatus()==0) {
                try {
                    iAxonRead.readComplete(response);
                } catch (Exception e) {
                    MessageController.generateMessage(AxonConfigurationActivity.this, DialogType.ERROR, R.string.generic_error, v -> AxonConfigurationActivity.this.goBack());
                }
            }else
                MessageController.generateMessage(AxonConfigurationActivity.this, DialogType.ERROR, AxonMicrelecReplyPacketData.getErrors(res.getStatus()), v ->{
                    iAxonRead.errorRead();

                    if(pd!=null) pd.dismiss();
                });
        }
    }

    /**
     * AsyncTask scrittura
     */
    private class WriteAxonWorker extends AsyncTask<Void, Integer, AxonMicrelecReplyPacketData> {

        private final AxonOpType axonOpType;
        private final IOperation iAxonRead;
        /**
         * Lines to write, passed unchanged to writeConfiguration.
         */
        private final ArrayList<String> message;
        private CustomProgressDialog pd;

        public WriteAxonWorker(AxonOpType axonOpType, IOperation iAxonRead, ArrayList<String> message) {
            this.axonOpType = axonOpType;
            this.iAxonRead = iAxonRead;
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the read worker, this one always creates its own dialog and always dismisses
            // it when the write ends.
            pd = new CustomProgressDialog(AxonConfigurationActivity.this);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingRequest);
            pd.show();
        }

        @Override protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // LOGO shows a fixed text without values[0]; PAGAMENTI and REPARATI include the
            // progress number; other types keep the generic text.
            switch (axonOpType){
                case PAGAMENTI:
                    pd.setMessage(getString(R.string.loadingWritePagamenti, values[0]));
                    break;
                case REPARATI:
                    pd.setMessage(getString(R.string.loadingWriteReparti, values[0]));
                    break;
                case LOGO:
                    pd.setMessage(R.string.loadingWriteLogo);
                    break;
            }
        }

        @Override
        protected AxonMicrelecReplyPacketData doInBackground(Void... param) {
            // The printer's reply is returned as is; unlike the read worker, no protocol exception
            // is caught here.
            return printer.writeConfiguration(axonOpType, progress -> publishProgress(progress), message);
        }

        @Override
        protected void onPostExecute(AxonMicrelecReplyPacketData res) {
            super.onPostExecute(res);

            if(pd!=null) pd.dismiss();

            // Every outcome, success included, reaches completeOperation with the status and
            // getErrors' text for it, leaving the caller to decide what the status means.
            iAxonRead.completeOperation(res.getStatus(), AxonMicrelecReplyPacketData.getErrors(res.getStatus()));
        }
    }
}
