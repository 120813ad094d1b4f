/*
 * Holds a guided-composition menu made of sections, which are loaded lazily. The first getSezioni
 * call that finds the list empty hands this object to DBHandler.updateMenuProdotti, and
 * updateSezioni replaces the list contents wholesale.
 */
package it.brasabex.mobipos.models.products.menu;

import android.content.Context;

import it.brasabex.mobipos.database.DBHandler;

import java.util.ArrayList;

public class MenuComposizioneGuidata extends MenuAbstract {

    private final boolean multimax;
    private final ArrayList<Sezione> sezioni;
    private final int calcQtaSezione;

    public MenuComposizioneGuidata(int tipoMenu, long idProdotto, int idListino, int idCategoria, boolean multimax, int calcQtaSezione) {
        super(tipoMenu, idProdotto, idListino, idCategoria);
        this.multimax = multimax;
        sezioni = new ArrayList<>();
        this.calcQtaSezione = calcQtaSezione;
    }

    public boolean isMultimax() {
        return multimax;
    }

    /**
     * Returns the live internal list. If loading leaves it empty, the database call repeats on
     * every later call.
     */
    public ArrayList<Sezione> getSezioni(Context context) {
        if (sezioni.isEmpty())
            DBHandler.getInstance(context).updateMenuProdotti(this);

        return sezioni;
    }

    public void updateSezioni(ArrayList<Sezione> sezione) {
        sezioni.clear();
        sezioni.addAll(sezione);
    }

    public int getCalcQtaSezione() {
        return calcQtaSezione;
    }
}
