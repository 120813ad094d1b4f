/*
 * Lists the top-level categories of a listino as full-width CategoryButtons in a vertical
 * LinearLayout, then clicks one of them so that a category is selected once loading ends. It uses
 * the same application-wide category cache and the same optional Preferiti insertion as the
 * horizontal loader. doInBackground loads the PuntoCassa and publishes each cached child.
 * onProgressUpdate builds the buttons and remembers the one whose id equals the default category
 * id. onPostExecute dismisses the dialog, clicks that button or else the first child, and then
 * reports through ICommunication.
 */
package it.brasabex.mobipos.workers.banco;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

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
public class CategoriesLoaderWorkerVertical extends AsyncTask<Void, TreeNode<RaggruppamentoPulsante>, Void> {

    private final Context mContext;
    private final View.OnClickListener categoryClickHandler;
    private final Listino listino;
    private final LinearLayout verticalCategoryLayout;
    private CustomProgressDialog pd;
    private PuntoCassa pc;
    private final DBHandler dbHandler;
    private final ICommunication iCommunication;
    /**
     * Button whose category id matches the PuntoCassa default category; it stays null when no
     * default is set or no child matches.
     */
    private CategoryButton buttonSelected;

    public CategoriesLoaderWorkerVertical(Context mContext, Listino listino, ICommunication iCommunication, LinearLayout verticalCategoryLayout, View.OnClickListener categoryClickHandler) {
        this.mContext = mContext;
        this.verticalCategoryLayout = verticalCategoryLayout;
        this.categoryClickHandler = categoryClickHandler;
        this.listino = listino;
        this.iCommunication = iCommunication;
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
        verticalCategoryLayout.removeAllViews();
    }

    @Override
    protected void onProgressUpdate(TreeNode<RaggruppamentoPulsante>... values) {
        super.onProgressUpdate(values);
        // The width is read from the layout for each button on the UI thread, so every button
        // takes the layout's width at the moment it is built.
        final CategoryButton categoryButton = new CategoryButton(mContext, values[0], verticalCategoryLayout.getWidth());
        // pc is assigned in doInBackground before the first publishProgress, so it is already set
        // here. A default id of 0 disables the match; if several nodes share the id, the last one
        // published wins.
        if (pc.getIdCategoriaDefault() != 0 && pc.getIdCategoriaDefault() == values[0].getValue().getId()) {
            buttonSelected = categoryButton;
        }
        categoryButton.setOnClickListener(categoryClickHandler);
        verticalCategoryLayout.addView(categoryButton);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            if (MobiPOSApplication.getCategorieCache(listino.getId()).isEmpty()) {
                MobiPOSApplication.addCategorieCache(listino.getId(), dbHandler.getRaggruppamenti(listino));
            }

            pc = MobiPOSApplication.getPc(mContext);
            if (pc.getVisualizzaPreferiti()) {
                RaggruppamentoPulsante value = MobiPOSApplication.getCategorieCache(listino.getId()).getValueAtPosition(0);
                if (value != null && value.getId() != -11) {
                    MobiPOSApplication.getCategorieCache(listino.getId()).addChild(0, RaggruppamentoPulsante.Preferiti(mContext));
                }

            }

            for (TreeNode<RaggruppamentoPulsante> categoryNode : MobiPOSApplication.getCategorieCache(listino.getId()).getChildren()) {
                publishProgress(categoryNode);
            }

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - LOAD CATEGORIES -  " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Falls back to the first child when no default is configured or none matched. With an
            // empty layout getChildAt(0) returns null, so performClick throws and the catch
            // reports ErrorCommunication(0) instead of success.
            if (pc.getIdCategoriaDefault() == 0 || buttonSelected == null) {
                buttonSelected = (CategoryButton) verticalCategoryLayout.getChildAt(0);
            }
            // performClick runs categoryClickHandler as a tap would, so the chosen category is
            // handled before SuccessCommunication.
            buttonSelected.performClick();
            iCommunication.SuccessCommunication();
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("ERROR - LOAD CATEGORIES -  " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
            iCommunication.ErrorCommunication(0);
        }
    }
}
