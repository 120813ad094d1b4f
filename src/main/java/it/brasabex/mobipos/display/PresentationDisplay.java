/*
 * Drives a customer-facing secondary screen for a point of sale. It shows sale rows either as a
 * scrolling list or as a compact panel in one of four quadrants, along with sale totals and
 * change, over a rotating background of advertising images. onCreate binds the views and loads the
 * slides, then initDisplay picks the layout from the configuration and ShowSlider starts the image
 * rotation. Each public write method stamps WriteDisplayTime, which an auto-hide thread compares
 * against the configured timeout. Both worker threads loop on isAlive, which stop clears on
 * dismiss or onStop.
 */
package it.brasabex.mobipos.display;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.PresentationDisplayAdapter;
import it.brasabex.mobipos.controllers.DisplayController;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.AdvertisingSlide;
import it.brasabex.mobipos.models.PresentationDisplayRow;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.TaraObj;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.configurazione.puntocassa.DisplayCf;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

public class PresentationDisplay extends Presentation {
    private final Context mContext;

    private LinearLayout quadrantTwo;
    private LinearLayout quadrantThree;
    private LinearLayout quadrantFour;
    private LinearLayout quadrantOne;

    private FrameLayout backgroundDisplay;
    private ImageView imgComunication;

    private FrameLayout frameContent;

    private LinearLayout frameList;
    private RecyclerView listPresent;
    private GridLayout frameCompact;
    private LinearLayout listContent, llContent, llContentProd,
            llQtyPrice, llPeso, llSconto, llResto;
    private TextView txtTara, txtPeso, txtQty, txtPrezzoSingolo, txtSconto,
            txtTotale, txtDescrizione, txtTotaleScontato,
            txtTotaleResto, txtTotaleVendita;

    private PresentationDisplayAdapter adapter;

    /**
     * elapsedRealtime in milliseconds of the last write to the screen. It stays 0 until the first
     * write, and while it is 0 the auto-hide thread does nothing.
     */
    private long WriteDisplayTime;
    /**
     * Bound to the main looper so that checkHaveImage, which sleeps on its caller's thread, can
     * still post view changes to the UI thread.
     */
    private final Handler handler;

    private final DBHandler dbHandler;
    private final FileManagerController fileManagerController;
    /**
     * Loop condition shared by the auto-hide thread and the slider thread. It must be true before
     * either thread starts, or its loop exits at once.
     */
    private boolean isAlive;
    private Thread tThreadDisplay;
    private PuntoCassa pc;
    private DisplayCf conf;
    private ModelBilancia modelBilancia;

    private Thread tSliderThread;
    /**
     * Replaced as a whole by the background reload in updateSlider. The slider thread reads this
     * field once per pass, so a reload takes effect on the next pass.
     */
    private ArrayList<AdvertisingSlide> slider;

    /**
     * True while a slide reload is running. updateSlider will not start a second reload while it
     * is set, and the slider thread waits instead of iterating.
     */
    private boolean ReadLock;
    /**
     * Format for money amounts: the formatted number, a space, then the device currency symbol.
     */
    private final String formatRow;

    /**
     * Only reads configuration here; views are bound later in onCreate, so any write method called
     * before onCreate would hit unbound views.
     */
    public PresentationDisplay(Context context, Display display) {
        super(context, display);
        mContext = context;
        pc = MobiPOSApplication.getPc(mContext);
        conf = pc.getPresentationDisplay();

        handler = new Handler(getContext().getMainLooper());

        dbHandler = DBHandler.getInstance(mContext);
        fileManagerController = FileManagerController.getInstance(mContext);
        formatRow = "%s " + DigitUtils.currencySymbol();
    }

    /**
     * Must run after setContentView. llContent is inflated with no parent so initDisplay can
     * attach it either under the list or into a quadrant. Its children are therefore looked up
     * inside llContent rather than in the window.
     */
    private void bindView() {
        quadrantTwo = findViewById(R.id.quadrantTwo);
        quadrantThree = findViewById(R.id.quadrantThree);
        quadrantFour = findViewById(R.id.quadrantFour);
        quadrantOne = findViewById(R.id.quadrantOne);

        backgroundDisplay = findViewById(R.id.backgroundDisplay);
        imgComunication = findViewById(R.id.imgComunication);

        frameContent = findViewById(R.id.frameContent);

        frameList = findViewById(R.id.frameList);
        listPresent = findViewById(R.id.listview);

        frameCompact = findViewById(R.id.frameCompact);
        listContent = findViewById(R.id.listContent);

        llContent = (LinearLayout) getLayoutInflater().inflate(R.layout.presentation_display_compact_content, null);
        llContentProd = llContent.findViewById(R.id.llContentProd);
        txtTara = llContent.findViewById(R.id.tara);
        txtPeso = llContent.findViewById(R.id.peso);
        llQtyPrice = llContent.findViewById(R.id.llQtyPrice);
        txtQty = llContent.findViewById(R.id.qty);
        txtPrezzoSingolo = llContent.findViewById(R.id.prezzoSingolo);
        txtTotale = llContent.findViewById(R.id.totale);
        txtDescrizione = llContent.findViewById(R.id.descrizione);
        txtTotaleScontato = llContent.findViewById(R.id.totaleScontato);
        txtSconto = llContent.findViewById(R.id.sconto);
        txtTotaleResto = llContent.findViewById(R.id.totaleResto);
        txtTotaleVendita = llContent.findViewById(R.id.totaleVendita);
        llResto = llContent.findViewById(R.id.llResto);
        llPeso = llContent.findViewById(R.id.llPeso);
        llSconto = llContent.findViewById(R.id.llSconto);
    }

    /**
     * Swaps in a new point-of-sale configuration, then rebuilds the layout from it.
     */
    public void resetInit(PuntoCassa pc) {
        this.pc = pc;
        this.conf = pc.getPresentationDisplay();
        resetInit();
    }

    /**
     * Detaches llContent from every container it may sit in, because a view can have only one
     * parent and initDisplay adds it again. Each call also builds a fresh adapter and a new
     * auto-hide thread.
     */
    public void resetInit() {
        quadrantOne.removeAllViews();
        quadrantTwo.removeAllViews();
        quadrantThree.removeAllViews();
        quadrantFour.removeAllViews();
        listContent.removeAllViews();
        initDisplay();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // modelBilancia is read here and dereferenced by updateDisplay in COMPATTA mode, so
        // compact writes depend on onStart having run.
        modelBilancia = pc.getModelloBilancia();
    }

    /**
     * LISTA shows the list and appends llContent under it as a transparent totals footer. COMPATTA
     * attaches llContent to the quadrant named by posView. Any other type hides all content
     * frames, so only the slides remain visible.
     */
    void initDisplay() {
        adapter = new PresentationDisplayAdapter(getContext(), new ArrayList<>());
        listPresent.setAdapter(adapter);

        // Content stays hidden until the first write calls updateTimeWrite.
        frameContent.setVisibility(View.INVISIBLE);

        switch (conf.getTypeVisualizzazione()) {
            case LISTA:
                // A black background is set only when there are no slides, since otherwise the
                // slider thread supplies the background image.
                if (slider == null || slider.isEmpty())
                    backgroundDisplay.setBackgroundColor(Color.BLACK);
                frameList.setVisibility(View.VISIBLE);
                frameCompact.setVisibility(View.GONE);
                llContent.setBackgroundColor(getResources().getColor(R.color.transparent, getContext().getTheme()));
                llContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
                listContent.addView(llContent);
                break;
            case COMPATTA:
                if (slider == null || slider.isEmpty())
                    backgroundDisplay.setBackgroundColor(Color.BLACK);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getDisplay().getMetrics(displayMetrics);
                // The panel takes half the screen width, for example 960 px on a 1920 px wide
                // display.
                llContent.setLayoutParams(new LinearLayout.LayoutParams(displayMetrics.widthPixels / 2, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
                // Positions 1 to 4 map to the four quadrants; any other value leaves llContent
                // unattached, so the compact panel never appears.
                switch (conf.getPosView()) {
                    case 1:
                        quadrantOne.addView(llContent);
                        break;
                    case 2:
                        quadrantTwo.addView(llContent);
                        break;
                    case 3:
                        quadrantThree.addView(llContent);
                        break;
                    case 4:
                        quadrantFour.addView(llContent);
                        break;
                }

                frameList.setVisibility(View.GONE);
                frameCompact.setVisibility(View.VISIBLE);
                break;
            default:
                frameCompact.setVisibility(View.GONE);
                frameContent.setVisibility(View.GONE);
                frameList.setVisibility(View.GONE);
                break;
        }

        // Polls every 500 ms. With timeToHide 5 the frame is hidden once more than 5000 ms have
        // passed since the last write. The hide is posted to the main looper because views may
        // only be changed on the UI thread. An interrupt from stop lands in the catch, and the
        // loop then exits because isAlive is false.
        tThreadDisplay = new Thread(() -> {
            while (isAlive) {
                try {
                    if (SystemClock.elapsedRealtime() - WriteDisplayTime > (conf.getTimeToHide() * 1000L) && WriteDisplayTime > 0 && frameContent != null) {
                        new Handler(Looper.getMainLooper()).post(() -> frameContent.setVisibility(View.INVISIBLE));
                    }
                    Thread.sleep(500);
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
            }

        });

        // The thread is only started when the type is not ADV and timeToHide is non-zero; a
        // timeout of 0 turns auto-hide off.
        if (!conf.getTypeVisualizzazione().equals(DisplayCf.TypeVisualizzazione.ADV) && conf.getTimeToHide() != 0)
            tThreadDisplay.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the layout must exist before bindView, and the slides must be loaded
        // before resetInit so that the black-background check sees them. isAlive must also be set
        // before the threads start.
        setContentView(R.layout.presentation_display_full);
        bindView();
        this.slider = dbHandler.getSlider();
        imgComunication.setVisibility(View.GONE);
        isAlive = true;
        resetInit();
        ShowSlider();
    }

    /**
     * Hides the content at once; the next write makes it visible again through updateTimeWrite.
     */
    public void resetView() {
        if (frameContent != null)
            frameContent.setVisibility(View.INVISIBLE);
    }

    /**
     * Goes through updateLista, so a null product list writes nothing at all, totals included.
     */
    public void writeTotaleVendita(ArrayList<? extends RigaVenditaAbstract> prodotti, double totale, double totaleResto) {
        updateLista(prodotti, totale, totaleResto);
    }

    /**
     * In ADV mode only the reload check and the timestamp run before returning. LISTA also
     * refreshes the adapter. A change amount of 0 hides the change row.
     */
    public void writeTotaleVendita(double totale, double totaleResto) {
        updateSlider();
        updateTimeWrite();

        switch (conf.getTypeVisualizzazione()) {
            case LISTA:
                adapter.notifyDataSetChanged();
                break;
            case COMPATTA:
                break;
            default:
                return;
        }
        txtTotaleVendita.setText(String.format(formatRow, Utils.decimalFormat(totale)));
        if (totaleResto != 0) {
            llResto.setVisibility(View.VISIBLE);
            txtTotaleResto.setText(String.format(formatRow, Utils.decimalFormat(totaleResto)));
        } else
            llResto.setVisibility(View.GONE);
    }

    /**
     * Only acts in LISTA mode. An index outside 0 to itemCount-1 is ignored, for example 5 when
     * the list has 5 rows.
     */
    public void scroll(int scroll) {
        updateSlider();
        updateTimeWrite();
        if (listPresent != null) {
            if (conf.getTypeVisualizzazione().equals(DisplayCf.TypeVisualizzazione.LISTA) && (scroll >= 0 && scroll < adapter.getItemCount())) {
                listPresent.smoothScrollToPosition(scroll);
            }
        }
    }

    private void updateSlider() {
        // Called before updateTimeWrite, so it measures the idle gap before this write. For
        // example, a last write at 1,000,000 ms and now 1,700,000 ms gives 700,000, which is more
        // than 600,000, so the slides are reloaded.
        if (SystemClock.elapsedRealtime() - WriteDisplayTime > (10 * 60 * 1000) && !ReadLock) {
            new Thread(() -> {
                ReadLock = true;
                slider = dbHandler.getSlider();
                ReadLock = false;
            }).start();
        }
    }

    /**
     * With a null list this does nothing. In LISTA the compact product area is hidden, leaving
     * only the totals as a footer, and the list jumps to its last row. The totals are then written
     * through writeTotaleVendita.
     */
    public void updateLista(ArrayList<? extends RigaVenditaAbstract> prodotti, double totale, double totaleResto) {
        if (prodotti != null) {
            if (conf.getTypeVisualizzazione().equals(DisplayCf.TypeVisualizzazione.LISTA)) {
                llContentProd.setVisibility(View.GONE);
                if (listPresent != null && adapter != null) {
                    adapter.setItems(prodotti);
                    listPresent.scrollToPosition(prodotti.size() - 1);
                }
            }
            writeTotaleVendita(totale, totaleResto);
        }
    }

    /**
     * Passes no product list, so updateLista does nothing. updateDisplay then writes a sale total
     * of zero and hides the change row.
     */
    public void writeRow(PresentationDisplayRow row, TaraObj tara, double peso, double prezzo) {
        updateDisplay(null, 0, 0, row, tara, peso, prezzo);
    }

    /**
     * Totals are written in every mode, but the single-product panel is filled only in COMPATTA.
     */
    public void updateDisplay(ArrayList<? extends RigaVenditaAbstract> prodotti, double totale, double totaleResto, PresentationDisplayRow row, TaraObj tara, double peso, double prezzo) {
        updateSlider();
        updateTimeWrite();
        updateLista(prodotti, totale, totaleResto);
        txtTotaleVendita.setText(String.format(formatRow, Utils.decimalFormat(totale)));

        if (totaleResto == 0) {
            llResto.setVisibility(View.GONE);
        } else {
            txtTotaleResto.setText(String.format(formatRow, Utils.decimalFormat(totaleResto)));
            llResto.setVisibility(View.VISIBLE);
        }
        // This is the line total for weighed goods, rounded half up to 2 decimals;
        // e.g. 1.234 kg at 3.50 gives 4.319, shown as 4.32.
        double totalRow = Precision.round(prezzo * peso, 2, BigDecimal.ROUND_HALF_UP);
        if (conf.getTypeVisualizzazione().equals(DisplayCf.TypeVisualizzazione.COMPATTA)) {
            llContentProd.setVisibility(View.VISIBLE);
            if (row != null) {

                txtDescrizione.setText(row.getDescrizione());

                txtTotale.setText(Utils.decimalFormat(row.getTotale()));
                txtQty.setText(row.getQtyToPrint());
                // Clears any strike-through left over from a previously shown discounted row.
                txtTotale.setPaintFlags(0);
                // The discount row appears when the discounted price differs from the price or the
                // discount is non-zero. In that case the full total is struck through and the
                // discounted total is shown beside it.
                if (row.getPrezzoScontato() == row.getPrezzo() && row.getSconto() == 0) {
                    llSconto.setVisibility(View.GONE);
                } else {
                    llSconto.setVisibility(View.VISIBLE);

                    txtSconto.setText(Utils.decimalFormat(row.getSconto()));

                    txtTotale.setText(Utils.decimalFormat(row.getTotale()));
                    txtTotale.setPaintFlags(txtTotale.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    txtTotaleScontato.setText(Utils.decimalFormat(row.getTotaleScontato()));
                }
                // When no weight or price is passed, the row's quantity and unit price are used
                // instead. For example, quantity 3 at 2.00 gives a totalRow of 6.00, which is
                // shown only on a scale model.
                if (peso == 0)
                    peso = row.getQty();
                if (prezzo == 0)
                    prezzo = row.getPrezzo();
                totalRow = Precision.round(prezzo * peso, 2, BigDecimal.ROUND_HALF_UP);
                llQtyPrice.setVisibility(View.VISIBLE);
                llPeso.setVisibility(View.GONE);
            } else {
                txtQty.setText("");
                llQtyPrice.setVisibility(View.GONE);
                txtDescrizione.setText("");
                txtPrezzoSingolo.setText("");
                llPeso.setVisibility(View.GONE);
                llSconto.setVisibility(View.GONE);
                txtTotale.setText(Utils.decimalFormat(0.0));
            }

            // On a scale model the quantity and price line is replaced by tare, weight with three
            // decimals, unit price and totalRow. txtTotale is overwritten with that computed value
            // in place of the row total. A null tare shows the literal zero text.
            if (modelBilancia.isWaage()) {
                txtTara.setText(tara != null ? Utils.threeDecimalFormat(tara.getTara()) : "0,000");
                txtPeso.setText(Utils.threeDecimalFormat(peso) + " kg");
                txtPrezzoSingolo.setText(Utils.decimalFormat(prezzo));
                txtTotale.setText(Utils.decimalFormat(totalRow));
                llQtyPrice.setVisibility(View.GONE);
                llPeso.setVisibility(View.VISIBLE);
            } else
                llPeso.setVisibility(View.GONE);
        }
    }

    /**
     * Only INVISIBLE is switched back to VISIBLE, so the frame made GONE in ADV mode stays hidden.
     */
    public void updateTimeWrite() {
        WriteDisplayTime = SystemClock.elapsedRealtime();
        if (frameContent != null && frameContent.getVisibility() == View.INVISIBLE) {
            frameContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For each slide, the worker posts an image load to the main thread and then sleeps for the
     * slide's duration, for example 8 s for duration 8. A missing file is skipped, but its
     * duration still elapses. When there are no slides, or a reload is running, it rechecks every
     * 20 s. After an unexpected error it waits 5 s before looping again.
     */
    private void ShowSlider() {
        Handler handler = new Handler(mContext.getMainLooper());
        tSliderThread = new Thread(() -> {
            while (isAlive) {
                try {
                    if (slider != null && !ReadLock && !slider.isEmpty()) {
                        for (final AdvertisingSlide slide : slider) {
                            try {
                                handler.post(() -> {
                                    // The file path is built as the ads directory, then the ad id,
                                    // then a separator, then the file name, so getAdvsDir must
                                    // return a path that ends with a separator.
                                    File f = new File(fileManagerController.getAdvsDir() + slide.getAdvsId() + File.separator + slide.getFilename());
                                    if (f.exists()) {
                                        Picasso.get()
                                                .load(f)
                                                .into(new Target() {
                                                    @Override
                                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                        // Transition 1 or 2 picks a pair of fade animations
                                                        // around the background swap; any other value swaps
                                                        // the image with no animation.
                                                        switch (slide.getTransition()) {
                                                            case 1:
                                                                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fadeout);
                                                                backgroundDisplay.startAnimation(anim);
                                                                break;
                                                            case 2:
                                                                anim = AnimationUtils.loadAnimation(mContext, R.anim.fadein);
                                                                backgroundDisplay.startAnimation(anim);
                                                                break;
                                                        }

                                                        backgroundDisplay.setBackground(new BitmapDrawable(bitmap));

                                                        switch (slide.getTransition()) {
                                                            case 1:
                                                                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fadein);
                                                                backgroundDisplay.startAnimation(anim);
                                                                break;
                                                            case 2:
                                                                anim = AnimationUtils.loadAnimation(mContext, R.anim.fadeout);
                                                                backgroundDisplay.startAnimation(anim);
                                                                break;
                                                        }
                                                    }

                                                    @Override
                                                    public void onBitmapFailed(Exception e, Drawable drawable) {

                                                    }

                                                    @Override
                                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                                    }
                                                });

                                    }
                                });
                                Thread.sleep(slide.getDuration() * 1000L);
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                        }
                    } else
                        Thread.sleep(20000);
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ex) {
                        DebugLogger.getInstance().writeException(ex);
                    }
                }
            }
        });
        tSliderThread.start();
    }

    @Override
    public void dismiss() {
        stop();
        try {
            super.dismiss();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    protected void onStop() {
        stop();
        try {
            super.onStop();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * This blocks the calling thread for 120,000 ms (two minutes), so it is meant to run off the
     * main thread. On the main thread, the posted show would only run after the sleep. Afterwards
     * it clears the QR bitmap held by DisplayController and hides the image.
     */
    public void checkHaveImage() {
        if (DisplayController.getInstance().getBitmapQrCode() != null) {
            handler.post(() -> {
                imgComunication.setBackground(new BitmapDrawable(DisplayController.getInstance().getBitmapQrCode()));
                imgComunication.setVisibility(View.VISIBLE);
            });
            try {
                Thread.sleep(120000);
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
            DisplayController.getInstance().resetBitmapQrCode();
            handler.post(() -> imgComunication.setVisibility(View.GONE));
        } else
            handler.post(() -> imgComunication.setVisibility(View.GONE));
    }

    /**
     * The flag is cleared first, so that interrupting the sleeps ends each loop. If stop runs
     * before onCreate, the null threads raise an exception that is caught and logged. Interrupting
     * the auto-hide thread when it was never started has no effect.
     */
    private void stop() {
        isAlive = false;
        try {
            tThreadDisplay.interrupt();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        try {
            tSliderThread.interrupt();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

}
