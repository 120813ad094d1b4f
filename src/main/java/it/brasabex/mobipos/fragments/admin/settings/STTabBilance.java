/*
 * Shows the scale settings of a till point in a settings tab and, when a scale model is set, reads
 * the PLU in use from the scale in the background. onCreateView binds the widgets, posts loadView
 * to run once the view is laid out, and starts threadBilancia. That thread connects to the scale
 * at the model's IP and port, stores its PLU in the PLU_BILANCIA preference and disconnects.
 * loadView first hides the IP label and both PLU buttons, then shows what the scale model type
 * needs. Only the HELMAC case wires the buttons, which open dialogs on the price list given to the
 * constructor.
 */
package it.brasabex.mobipos.fragments.admin.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import it.brasabex.helmac.HelmacScale;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.AssociaPluDialog;
import it.brasabex.mobipos.dialogs.ListiniPluDialog;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class STTabBilance extends Fragment {

    private final PuntoCassa pc;
    private final Listino listino;
    /**
     * Runs off the UI thread because talking to the scale is network I/O. Any exception is only
     * logged, and a failed Connect skips the save, so an unreachable scale leaves the stored PLU
     * as it was. The lambda reads modelBilancia when it runs, so the value assigned later in the
     * constructor is already set.
     */
    private final Thread threadBilancia = new Thread(() -> {
        HelmacScale helmacScale = new HelmacScale(this.modelBilancia.getIp(), this.modelBilancia.getPorta());
        try {
            if (helmacScale.Connect()) {
                HelmacScale.ScaleInfo si = helmacScale.getScaleInfo();
                //Salvo il PLU in uso per la bilancia
                if (si != null && si.PLU > 0) {
                    Utils.SavePreference("PLU_BILANCIA", (long) si.PLU, getContext());
                }
                helmacScale.Disconnect();
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    });
    /**
     * Comes from the till point in the constructor. It is null when no till point was given, and
     * that keeps the thread from starting.
     */
    private ModelBilancia modelBilancia;
    private TextView codiciBilancia, tipoBilancia, ipBilancia, displayBilancia;
    private Button btnEsportaPlu, btnAssociaPlu;

    /**
     * The no-argument constructor lets the fragment framework recreate the fragment; it leaves
     * both settings null.
     */
    public STTabBilance() {
        this(null, null);
    }

    /**
     * pc may be null; loadView then shows only the defaults and the scale is not read.
     */
    public STTabBilance(PuntoCassa pc, Listino listino) {
        this.pc = pc;
        this.modelBilancia = pc != null ? pc.getModelloBilancia() : null;
        this.listino = listino;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.set_tab_bilance, container, false);

        bindView(convertView);

        // Posting defers filling the widgets until the returned view is attached and laid out.
        convertView.post(this::loadView);
        // A Thread can be started only once, so it is started only on the first onCreateView of
        // this fragment instance.
        if (modelBilancia != null && threadBilancia.getState() == Thread.State.NEW) {
            threadBilancia.start();
        }

        return convertView;
    }

    private void loadView() {

        // One listener serves both buttons and tells them apart by view id; only the HELMAC case
        // attaches it.
        View.OnClickListener listener = v -> {
            int id = v.getId();
            if (id == R.id.btnEsportaPluHelmac) {
                new ListiniPluDialog(getContext(), listino).show();
            } else if (id == R.id.btnPulsantiHelmac) {
                new AssociaPluDialog(getContext(), listino).show();
            }
        };

        // Resets the IP label and buttons on each load, so that only the matching scale case below
        // makes them visible again.
        ipBilancia.setVisibility(View.INVISIBLE);

        btnEsportaPlu.setVisibility(View.INVISIBLE);
        btnAssociaPlu.setVisibility(View.INVISIBLE);

        if (pc != null) {

            // Only the value 1 counts as active; any other value shows the deactivated text.
            if (pc.getBarcodeCodiciBilancia() == 1) {
                codiciBilancia.setText(R.string.active);
            } else {
                codiciBilancia.setText(R.string.deactive);
            }

            // A model type with no case here leaves the type, IP and display labels with the text
            // the layout gives them.
            switch (modelBilancia.getModelloBaseBilancia()) {
                case WAAGE: {
                    if (!modelBilancia.getDisplayBilancia()) {
                        displayBilancia.setText(getString(R.string.displayDisabled));
                    } else {
                        displayBilancia.setText(getString(R.string.displayActive));
                    }

                    tipoBilancia.setText(modelBilancia.getModelloBaseBilancia().getModello());
                    // Example: host h and port 5000 give "IP : h:5000"; the default locale formats
                    // the port number.
                    ipBilancia.setText(String.format(Locale.getDefault(), "IP : %s:%d", modelBilancia.getIp(), modelBilancia.getPorta()));
                    ipBilancia.setVisibility(View.VISIBLE);
                    break;
                }
                // Same as WAAGE, plus both PLU buttons made visible and wired to the shared
                // listener.
                case HELMAC: {
                    if (!modelBilancia.getDisplayBilancia()) {
                        displayBilancia.setText(getString(R.string.displayDisabled));
                    } else {
                        displayBilancia.setText(getString(R.string.displayActive));
                    }

                    tipoBilancia.setText(modelBilancia.getModelloBaseBilancia().getModello());
                    ipBilancia.setText(String.format(Locale.getDefault(), "IP : %s:%d", modelBilancia.getIp(), modelBilancia.getPorta()));
                    ipBilancia.setVisibility(View.VISIBLE);

                    btnAssociaPlu.setVisibility(View.VISIBLE);
                    btnEsportaPlu.setVisibility(View.VISIBLE);

                    btnEsportaPlu.setOnClickListener(listener);
                    btnAssociaPlu.setOnClickListener(listener);
                    break;
                }
                // Shows the capitalized word for none and clears the IP text; the IP label stays
                // invisible from the reset above.
                case NESSUNA: {
                    tipoBilancia.setText(StringUtils.capitalize(getString(R.string.nessuna)));
                    ipBilancia.setText("");
                    if (!modelBilancia.getDisplayBilancia()) {
                        displayBilancia.setText(getString(R.string.displayDisabled));
                    } else {
                        displayBilancia.setText(getString(R.string.displayActive));
                    }
                    break;
                }
            }
        }
    }

    private void bindView(View convertView) {
        tipoBilancia = convertView.findViewById(R.id.tipoBilancia);
        ipBilancia = convertView.findViewById(R.id.ipBilancia);
        codiciBilancia = convertView.findViewById(R.id.codiciBilancia);
        btnEsportaPlu = convertView.findViewById(R.id.btnEsportaPluHelmac);

        displayBilancia = convertView.findViewById(R.id.display);

        btnAssociaPlu = convertView.findViewById(R.id.btnPulsantiHelmac);
    }
}
