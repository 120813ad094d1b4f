package it.brasabex.mobipos.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.ConfSalaDialog;
import it.brasabex.mobipos.dialogs.ParametriEditSalaDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.gui.TavoloLayout;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.configurazione.sala.CFSala;
import it.brasabex.mobipos.models.configurazione.sala.CFTavolo;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.risto.gestsale.BackupSalaConfigurationWorker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The floor plan of a room: its tables are placed by dragging, sized and given a text scale, the
 * room gets a background picture and the flags of what a table shows. The plan is kept in the
 * room's file (jsSala{id}.json) that the rooms screen draws from.
 */
public class SaleConfigurationActivity extends GenericActivity {

    private static final int REQUEST_BACKGROUND = 1;
    /**
     * Edge of a table just placed, in pixels.
     */
    private static final int DIM_TAVOLO = 100;

    private RelativeLayout llRelative;
    private LinearLayout llTavolo;
    private Button btAddTavoli, btParametri, btBackground, btSave, btDelete;
    private ImageButton btDimMeno, btDimPiu, btTestoMeno, btTestoPiu, btRemoveTavolo;
    private FileManagerController fileManagerController;
    private Sala sala;
    private ArrayList<Tavolo> tavoli;
    private TavoloLayout selected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_sale_configuration);
        sala = (Sala) getIntent().getSerializableExtra("SRZ_OBJ_SALA_SALECTED");
        setToolBar(getString(R.string.settingsSala) + " - " + sala.getDescrizione());
        fileManagerController = FileManagerController.getInstance(this);

        View.OnClickListener handler = view -> {
            int id = view.getId();
            if (id == R.id.btAddTavoli) {
                aggiungiTavoli();
            } else if (id == R.id.btParametri) {
                ParametriEditSalaDialog dialog = new ParametriEditSalaDialog(this, sala);
                // The tables are drawn again so that they show what the new flags ask for.
                dialog.setOnDismissListener(d -> {
                    if (dialog.isEdit())
                        drawSala();
                });
                dialog.show();
            } else if (id == R.id.btBackground) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.selectBackgroundSala)), REQUEST_BACKGROUND);
            } else if (id == R.id.btSave) {
                salva();
            } else if (id == R.id.btDelete) {
                elimina();
            } else if (selected != null) {
                CFTavolo cf = selected.getTavolo().getCfTavolo();
                // Sizes stay within 20..350 pixels and the text scale within 0.5..2.5.
                if (id == R.id.btDimPiu) {
                    cf.setDimX(cf.getDimX() + 10);
                    cf.setDimY(cf.getDimY() + 10);
                } else if (id == R.id.btDimMeno) {
                    cf.setDimX(cf.getDimX() - 10);
                    cf.setDimY(cf.getDimY() - 10);
                } else if (id == R.id.btTestoPiu) {
                    cf.setDimF(Math.round((cf.getDimF() + 0.1) * 10) / 10d);
                } else if (id == R.id.btTestoMeno) {
                    cf.setDimF(Math.round((cf.getDimF() - 0.1) * 10) / 10d);
                } else if (id == R.id.btRemoveTavolo) {
                    rimuoviTavolo(selected);
                    return;
                }
                selected.updateContent();
            }
        };
        btAddTavoli.setOnClickListener(handler);
        btParametri.setOnClickListener(handler);
        btBackground.setOnClickListener(handler);
        btSave.setOnClickListener(handler);
        btDelete.setOnClickListener(handler);
        btDimPiu.setOnClickListener(handler);
        btDimMeno.setOnClickListener(handler);
        btTestoPiu.setOnClickListener(handler);
        btTestoMeno.setOnClickListener(handler);
        btRemoveTavolo.setOnClickListener(handler);

        loadSala();
    }

    @Override
    protected void bindView() {
        llRelative = findViewById(R.id.llRelative);
        llTavolo = findViewById(R.id.llTavolo);
        btAddTavoli = findViewById(R.id.btAddTavoli);
        btParametri = findViewById(R.id.btParametri);
        btBackground = findViewById(R.id.btBackground);
        btSave = findViewById(R.id.btSave);
        btDelete = findViewById(R.id.btDelete);
        btDimMeno = findViewById(R.id.btDimMeno);
        btDimPiu = findViewById(R.id.btDimPiu);
        btTestoMeno = findViewById(R.id.btTestoMeno);
        btTestoPiu = findViewById(R.id.btTestoPiu);
        btRemoveTavolo = findViewById(R.id.btRemoveTavolo);
    }

    /**
     * Reads the room's plan from its file, or starts an empty one with every flag on, and hands each
     * table its place in it.
     */
    private void loadSala() {
        CFSala cfSala = null;
        try {
            File fileSala = new File(fileManagerController.getSaleDir() + "jsSala" + sala.getId() + ".json");
            if (fileSala.exists())
                cfSala = new CFSala(new JSONObject(Utils.readJSONFileContent(fileSala)).getJSONObject("sala"));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        if (cfSala == null)
            cfSala = new CFSala(sala.getId(), 1, 1, 1, 1, 1, 1, "", new ArrayList<>());
        sala.setCfLayout(cfSala);

        tavoli = dbHandler.getTavoliByIdSala(sala.getId());
        for (Tavolo t : tavoli) {
            for (CFTavolo cft : cfSala.getCfTavoli()) {
                if (t.getId() == cft.getIdTavolo()) {
                    t.setCfTavolo(cft);
                    break;
                }
            }
        }
        drawSala();
    }

    private void drawSala() {
        llRelative.removeAllViews();
        selectTavolo(null);
        String img = sala.getCfLayout().getImg();
        llRelative.setBackgroundColor(getResources().getColor(R.color.transparent, getTheme()));
        if (img != null && !img.isEmpty()) {
            try {
                byte[] decoded = Base64.decode(img, Base64.DEFAULT);
                llRelative.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(decoded, 0, decoded.length)));
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
        for (Tavolo t : tavoli) {
            if (t.getCfTavolo() != null)
                addTavoloView(t);
        }
    }

    private TavoloLayout addTavoloView(Tavolo t) {
        TavoloLayout tavoloLayout = new TavoloLayout(this, t, sala.getCfLayout(), true, pc.isAvanzaTurnoComanda());
        tavoloLayout.selectedTavolo(false);
        tavoloLayout.setOnTouchListener(dragHandler);
        llRelative.addView(tavoloLayout);
        return tavoloLayout;
    }

    private void selectTavolo(TavoloLayout tavoloLayout) {
        if (selected != null && selected != tavoloLayout)
            selected.selectedTavolo(false);
        selected = tavoloLayout;
        if (selected != null)
            selected.selectedTavolo(true);
        llTavolo.setVisibility(selected != null ? View.VISIBLE : View.GONE);
    }

    /**
     * A touch selects the table and a drag moves it; it never goes past the top left corner of the
     * room.
     */
    private final View.OnTouchListener dragHandler = new View.OnTouchListener() {
        private float lastX, lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TavoloLayout tavoloLayout = (TavoloLayout) v;
            CFTavolo cf = tavoloLayout.getTavolo().getCfTavolo();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    selectTavolo(tavoloLayout);
                    // A scrolling parent must not take the drag over.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    cf.setPosX(Math.max(0, cf.getPosX() + Math.round(event.getRawX() - lastX)));
                    cf.setPosY(Math.max(0, cf.getPosY() + Math.round(event.getRawY() - lastY)));
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    tavoloLayout.updateContent();
                    return true;
                case MotionEvent.ACTION_UP:
                    v.performClick();
                    return true;
            }
            return false;
        }
    };

    /**
     * The room's tables, the placed ones locked, to tick those to place; a table created there is
     * placed at once. New tables start at the top left corner.
     */
    private void aggiungiTavoli() {
        ConfSalaDialog dialog = new ConfSalaDialog(this, cassiere, sala, tavoli);
        dialog.setOnDismissListener(d -> {
            ArrayList<Tavolo> scelti = new ArrayList<>();
            if (dialog.getTavoliSelected() != null && !dialog.getTavoliSelected().isEmpty())
                scelti.addAll(dialog.getTavoliSelected());
            else if (dialog.getSelectedTavolo() != null)
                scelti.add(dialog.getSelectedTavolo());
            for (Tavolo t : scelti) {
                t.setSelected(false);
                if (t.getCfTavolo() == null) {
                    CFTavolo cf = new CFTavolo(t.getId(), DIM_TAVOLO, DIM_TAVOLO, 0, 0, 1d);
                    t.setCfTavolo(cf);
                    sala.getCfLayout().getCfTavoli().add(cf);
                    selectTavolo(addTavoloView(t));
                }
            }
        });
        dialog.show();
    }

    private void rimuoviTavolo(TavoloLayout tavoloLayout) {
        CFTavolo cf = tavoloLayout.getTavolo().getCfTavolo();
        sala.getCfLayout().getCfTavoli().remove(cf);
        // A joined table is drawn with its partner, which shares the room table's place.
        for (Tavolo t : tavoli) {
            if (t.getCfTavolo() == cf)
                t.setCfTavolo(null);
        }
        selectTavolo(null);
        llRelative.removeView(tavoloLayout);
    }

    private void salva() {
        try {
            JSONObject jSala = new JSONObject();
            jSala.put("sala", sala.getCfLayout().parseSala());
            jSala.put("dataUltimaModifica", DateController.internToday());
            if (fileManagerController.saveJsonSale(jSala, sala.getId())) {
                MessageController.generateMessage(this, DialogType.SUCCESS, R.string.configurazioneSalaSaved);
                return;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        MessageController.generateMessage(this, DialogType.ERROR, R.string.warning, R.string.generic_error);
    }

    /**
     * Drops the room's plan here and its copy in the cloud; the tables are then drawn in the grid
     * again. A plan never saved is only cleared here.
     */
    private void elimina() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.warning);
        dialog.setSubtitle(R.string.deleteConfigurazioneSala);
        dialog.setPositiveButton(R.string.yesnext, v -> {
            File fileSala = new File(fileManagerController.getSaleDir() + "jsSala" + sala.getId() + ".json");
            if (fileSala.exists()) {
                ArrayList<CFSala> cfSale = new ArrayList<>();
                cfSale.add(sala.getCfLayout());
                // The worker removes the file only once the cloud has dropped its copy.
                new BackupSalaConfigurationWorker(this, cfSale, true, false, d -> {
                    if (!fileSala.exists())
                        loadSala();
                }).execute();
            } else
                loadSala();
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BACKGROUND && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The picture is kept in the plan itself, as Base64 text.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
                sala.getCfLayout().setBaseImg(Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
                drawSala();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MessageController.generateMessage(this, DialogType.ERROR, R.string.warning, R.string.generic_error);
            }
        }
    }
}
