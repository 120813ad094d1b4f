/*
 * Fills a five-column grid with one CategoryButton for each top-level category of a listino. It
 * works from the application-wide category cache, keyed by the listino id. onPreExecute runs on
 * the UI thread: it shows a progress dialog and empties the grid. doInBackground loads the cache
 * from the database when it is empty, may put a Preferiti node first, and then publishes each
 * child node. onProgressUpdate turns each node into a button, and onPostExecute dismisses the
 * dialog and reports success or error through ICommunication.
 */
package it.brasabex.mobipos.workers.banco;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import androidx.gridlayout.widget.GridLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.gui.CategoryButton;
import it.brasabex.mobipos.interfaces.ICommunication;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.RaggruppamentoPulsante;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;

import java.util.Arrays;

@SuppressLint("StaticFieldLeak")
public class CategoriesLoaderWorkerHorizontal extends AsyncTask<Void, TreeNode<RaggruppamentoPulsante>, Boolean> {

    private final Context mContext;
    private final View.OnClickListener categoryClickHandler;
    private final Listino listino;
    private final GridLayout productsLayout;
    private CustomProgressDialog pd;
    private PuntoCassa pc;
    private final DBHandler dbHandler;
    private final ICommunication iCommunication;
    private final int dimension;

    public CategoriesLoaderWorkerHorizontal(Context mContext, Listino listino, ICommunication iCommunication, GridLayout productsLayout, View.OnClickListener categoryClickHandler) {
        this.mContext = mContext;
        this.productsLayout = productsLayout;
        this.categoryClickHandler = categoryClickHandler;
        this.listino = listino;
        this.iCommunication = iCommunication;
        // Button size is the grid width at construction time split across the five columns set in
        // onPreExecute, e.g. a 1000 px wide grid gives 200 px buttons; the width is not read again
        // later.
        dimension = (productsLayout.getWidth() / 5);
        dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    protected void onPreExecute() {
        //Init loader dialog
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(mContext.getResources().getString(R.string.waiting));
        pd.setMessage(R.string.loading);
        //Starting loader dialog
        pd.show();
        productsLayout.removeAllViews();
        productsLayout.setColumnCount(5);
    }

    @Override
    protected void onProgressUpdate(TreeNode<RaggruppamentoPulsante>... values) {
        CategoryButton bt = new CategoryButton(mContext, values[0], dimension);
        bt.setOnClickListener(categoryClickHandler);
        productsLayout.addView(bt);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // The database is queried only when the cache is empty, so later runs for the same
            // listino id reuse the stored tree, including any node added below.
            if (MobiPOSApplication.getCategorieCache(listino.getId()).isEmpty()) {
                MobiPOSApplication.addCategorieCache(listino.getId(), dbHandler.getRaggruppamenti(listino));
            }

            pc = MobiPOSApplication.getPc(mContext);
            // The Preferiti node is inserted at position 0 of the shared cached tree, so every
            // later reader of that cache sees it too; insertion is skipped when the first value is
            // null or already has id -11.
            if (pc.getVisualizzaPreferiti()) {
                RaggruppamentoPulsante value = MobiPOSApplication.getCategorieCache(listino.getId()).getValueAtPosition(0);
                if (value != null && value.getId() != -11) {
                    MobiPOSApplication.getCategorieCache(listino.getId()).addChild(0, RaggruppamentoPulsante.Preferiti(mContext));
                }

            }

            // publishProgress queues each child for onProgressUpdate on the UI thread, so buttons
            // appear in the tree's child order while this loop continues.
            for (TreeNode<RaggruppamentoPulsante> categoryNode : MobiPOSApplication.getCategorieCache(listino.getId()).getChildren()) {
                publishProgress(categoryNode);
            }

            return true;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - LOAD CATEGORIES -  " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (!aBoolean) {
                iCommunication.ErrorCommunication(0);
                return;
            }

            iCommunication.SuccessCommunication();
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("ERROR - LOAD CATEGORIES -  " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
        }
    }
}
