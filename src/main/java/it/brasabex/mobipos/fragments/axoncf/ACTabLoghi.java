/*
 * Lets the user pick a gallery image, preview it and send it to an Axon fiscal printer as a
 * numbered logo. Spinner listeners set the preview size, info text and target dimension, then
 * reload the current image through loadLogo and loadBitmap. Those two methods store the image
 * path, the bitmap and the dimension in fields that launchSave later reads. An image must
 * therefore be loaded before pressing the load button. launchSave builds the command strings,
 * sends them through IConfAxon and handles the reply codes, offering a fiscal closure and a retry
 * on code 16.
 */
package it.brasabex.mobipos.fragments.axoncf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.ImageController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.AxonOpType;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IFragmentModified;
import it.brasabex.mobipos.interfaces.axon.IConfAxon;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.utils.DebugLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class ACTabLoghi extends Fragment implements IFragmentModified {

    /**
     * Spinner index at which the disable row is shown; launchSave sends no image for it.
     */
    private static final int POS_DISATTIVA = 2;
    /**
     * Spinner index that disables the dimension spinner and makes loadBitmap use the DISPLAY_800
     * dimension instead of the width and height spinners.
     */
    private static final int POS_LOGHI = 3;
    private IConfAxon confAxon;
    private ModelPrinter modelloFiscale;
    private SpinnerView spnDimensione,
            spnPosizione,
            spnLogo,
            spnHeight,
            spnWidth;
    private LinearLayout llNascondi800,
            llDisativa,
            llDimensione;
    private ImageView imgLoghi;
    private TextView infoLabel;
    private Button btCaricaImg;
    private FileManagerController fileManagerController;
    private CardView cardImage;
    public static final int PICK_IMAGE = 1;
    public static final int RESULT_OK = -1;
    /**
     * Last decoded image, shared by the preview and launchSave; it keeps its previous value when a
     * later load fails.
     */
    private Bitmap bitmap;
    /**
     * Target size for the current image, recomputed on every loadBitmap call from the position,
     * width and height spinners.
     */
    private ImageController.Dimension dimension;
    /**
     * Path or content URI of the last chosen image, reused whenever a spinner change reloads the
     * preview.
     */
    private String image;

    /**
     * The system recreates the fragment through this constructor; the configuration is then the
     * activity, and the fiscal printer is its till's, as the activity reads it.
     */
    public ACTabLoghi() {
    }

    /**
     * When this constructor is not used, onCreateView takes the configuration from the hosting
     * activity.
     */
    public ACTabLoghi(IConfAxon confAxon, ModelPrinter modelloFiscale) {
        this.confAxon = confAxon;
        this.modelloFiscale = modelloFiscale;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file manager supplies the directory where launchSave writes JPEG logos for
        // service-Axon printers.
        fileManagerController = FileManagerController.getInstance(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With the no-argument constructor the host activity must implement IConfAxon, or this
        // cast throws ClassCastException.
        if (confAxon == null) {
            confAxon = (IConfAxon) getActivity();
            modelloFiscale = confAxon.getPc().getModelloEcr();
        }
        View v = inflater.inflate(R.layout.ac_tab_loghi, container, false);
        // bind has to run before loadActivity, because the listeners installed there use the bound
        // views.
        bind(v);
        loadActivity();
        return v;
    }

    private void loadActivity() {
        /* Posizioni */
        spnPosizione.setEntries(getResources().getStringArray(modelloFiscale.isServiceAxon() ? R.array.posizioneLogo800 : R.array.posizioneLogo));
        spnPosizione.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spnDimensione.setEnabled(position != POS_LOGHI);
                llDisativa.setVisibility(position == POS_DISATTIVA ? View.VISIBLE : View.GONE);
                // Position 4 shows a 400x240 preview, half of the fixed 800x480 size, and hides
                // the width and height controls; every other position uses a 256x256 preview.
                if (position == 4) {
                    imgLoghi.setLayoutParams(new FrameLayout.LayoutParams(400, 240));
                    llNascondi800.setVisibility(View.VISIBLE);
                    llDimensione.setVisibility(View.GONE);
                    infoLabel.setText("Dimensioni: 800 x 480 - Formato : JPG, BMP, PNG");
                } else {
                    imgLoghi.setLayoutParams(new FrameLayout.LayoutParams(256, 256));
                    llNascondi800.setVisibility(View.GONE);
                    llDimensione.setVisibility(View.VISIBLE);
                    infoLabel.setText("Dimensioni: " + getWidthSelect() + " x " + getHeightSelect() + " - Formato : JPG, BMP, PNG");
                }
                // Reloads the last chosen image so the bitmap and dimension match the new
                // position.
                loadLogo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Choosing the initial position fires the listener above, which sets the preview layout
        // and the info text.
        spnPosizione.setSelection(modelloFiscale.isServiceAxon() ? POS_LOGHI : 0);

        /* Height */
        spnHeight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadLogo();
                // The info text is left alone at POS_LOGHI, where the size comes from DISPLAY_800
                // rather than from these spinners.
                if (spnPosizione.getSelectedItemPosition() != POS_LOGHI)
                    infoLabel.setText("Dimensioni: " + getWidthSelect() + " x " + getHeightSelect() + " - Formato : JPG, BMP, PNG");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /* Width */
        spnWidth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadLogo();
                if (spnPosizione.getSelectedItemPosition() != POS_LOGHI)
                    infoLabel.setText("Dimensioni: " + getWidthSelect() + " x " + getHeightSelect() + " - Formato : JPG, BMP, PNG");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /*Listener*/
        View.OnClickListener listener = (v -> {
            switch (v.getId()) {
                case R.id.btCaricaImg:
                    launchSave();
                    break;
                case R.id.cardImage:
                    handlerImage.onClick(v);
                    break;
            }
        });
        btCaricaImg.setOnClickListener(listener);
        cardImage.setOnClickListener(listener);
    }

    private void launchSave() {
        // Collects the command strings sent in one write: the image data first, if any, then a
        // single Z command.
        ArrayList<String> listBytes = new ArrayList<>();
        int pos = spnPosizione.getSelectedItemPosition();
        // Indexes above 1 shift by one: index 2 becomes 3 and index 3 becomes 4. So pos 3, the
        // only case that skips the image, comes from index 2 (POS_DISATTIVA).
        if (pos > 1)
            pos++;
        if (pos != 3) { // Caricamento dell'immagine se la posizione è diversa da 3
            try {
                if (modelloFiscale.isServiceAxon()) {
                    // The logo slot is the spinner index plus one, so slot index 0 is written to
                    // 1.jpg.
                    File logo800 = new File(fileManagerController.getImage800() + "/" + (spnLogo.getSelectedItemPosition() + 1) + ".jpg");
                    FileOutputStream fOutputStream = new FileOutputStream(logo800);
                    // JPEG quality 90; the command then names the file, not the pixels.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOutputStream);
                    listBytes.add("$/" + (spnLogo.getSelectedItemPosition() + 1) + "/" + dimension.getWidth() + "/" + dimension.getHeight() + "/0/" + logo800.getName());
                } else {
                    // Row numbers in the commands start at 1 while bitmap rows start at 0, hence i
                    // - 1. getPixel needs the bitmap to be at least dimension.getWidth() by
                    // dimension.getHeight().
                    for (int i = 1; i <= dimension.getHeight(); i++) { // height
                        boolean[] bitLine = new boolean[dimension.getWidth()];
                        for (int z = 0; z < dimension.getWidth(); z++) { // width
                            int[] rgb = new int[3];
                            // Example: white (255,255,255) gives sqrt(65025) = 255, so the bit is
                            // set; pure red gives sqrt(0.241 × 65025) ≈ 125, below 200, so it is
                            // not.
                            rgb[0] = Color.red(bitmap.getPixel(z, i - 1)); // red component
                            rgb[1] = Color.green(bitmap.getPixel(z, i - 1)); // green component
                            rgb[2] = Color.blue(bitmap.getPixel(z, i - 1)); // blue component
                            // perceived brightness, pixel is set when bright enough
                            bitLine[z] = ((int) Math.sqrt(rgb[0] * rgb[0] * 0.241 + rgb[1] * rgb[1] * 0.691 + rgb[2] * rgb[2] * 0.068)) >= 200;
                        }
                        // One command per row: slot, width, height, row number and that row's bits
                        // packed as hex, with a trailing slash.
                        listBytes.add("$/" + (spnLogo.getSelectedItemPosition() + 1) + "/" + dimension.getWidth() + "/" + dimension.getHeight() + "/" + (i) + "/" + bytesToHex(bitLine) + "/");
                    }
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MessageController.generateMessage(getContext(), DialogType.ERROR, "Si è verificato un errore durante il caricamento dell'immagine");
                return;
            }
        }
        // Sent in every case, including POS_DISATTIVA: the slot, the shifted position and the
        // dimension spinner index.
        listBytes.add("Z/" + (spnLogo.getSelectedItemPosition() + 1) + "/" + pos + "/" + spnDimensione.getSelectedItemPosition());
        confAxon.launchWriteAxon(AxonOpType.LOGO, (retCode, msg) -> {
            switch (retCode) {
                case 0:
                    MessageController.generateMessage(getContext(), DialogType.SUCCESS, "Logo aggiornato correttamente!", v -> launchLettura(null));
                    break;
                // For code 16 the printer's message is shown as a question. Confirming runs a
                // fiscal closure and, if its status is 0, repeats launchSave with the current
                // spinners and bitmap.
                case 16:
                    ConfirmDialog confirm = new ConfirmDialog(getContext(), "Attenzione", msg + "?");
                    confirm.setPositiveButton("Conferma", v -> confAxon.doChiusuraFiscale(data -> {
                        if (data.getStatus() == 0) //Se la chiusura fiscale va a buon fine, riesegue la richiesta
                            launchSave();
                        else
                            MessageController.generateMessage(getContext(), DialogType.ERROR, "Errore nella chiusura fiscale.\n" + AxonMicrelecReplyPacketData.getErrors(data.getStatus()));
                    }));
                    confirm.setNegativeButton("Annulla", null);
                    confirm.show();
                    break;
                default:
                    MessageController.generateMessage(getContext(), DialogType.ERROR, msg);
                    break;
            }
        }, listBytes);
    }

    private void bind(View v) {
        spnDimensione = v.findViewById(R.id.spnDimensione);
        spnPosizione = v.findViewById(R.id.spnPosizione);
        llNascondi800 = v.findViewById(R.id.llNascondi800);
        imgLoghi = v.findViewById(R.id.imgLoghi);
        infoLabel = v.findViewById(R.id.infoLabel);
        btCaricaImg = v.findViewById(R.id.btCaricaImg);
        spnLogo = v.findViewById(R.id.spnLogo);
        llDisativa = v.findViewById(R.id.llDisativa);
        cardImage = v.findViewById(R.id.cardImage);
        llDimensione = v.findViewById(R.id.llDimensione);
        spnWidth = v.findViewById(R.id.spnWidth);
        spnHeight = v.findViewById(R.id.spnHeight);

        // Gives the 800 panel a fixed 400x120 size at the bottom of its frame.
        llNascondi800.setLayoutParams(new FrameLayout.LayoutParams(400, 120, Gravity.BOTTOM));
    }

    /**
     * Packs the bits four at a time, most significant first, into uppercase hex digits. For
     * example, 1011 gives 8+0+2+1 = 11, written as "B", and 11110000 gives "F0". A final group of
     * fewer than four bits is dropped, but widths from getWidthSelect are powers of two of at
     * least 64, so nothing is lost with them.
     */
    public static String bytesToHex(boolean[] bytes) {
        StringBuilder build = new StringBuilder();
        for (boolean tmp : bytes) {
            build.append(tmp ? 1 : 0);
        }
        String printValues = build.toString();
        StringBuilder ritorno = new StringBuilder();
        int count = 1;
        int tot = 0;
        for (int i = 0; i < printValues.length(); i++) {
            int valore = Integer.parseInt(printValues.charAt(i) + "");
            switch (count) {
                case 1:
                    tot += valore * 8;
                    break;
                case 2:
                    tot += valore * 4;
                    break;
                case 3:
                    tot += valore * 2;
                    break;
                case 4:
                    if (i < printValues.length() + 1) {
                        int totale = tot + valore;
                        if (totale < 10)
                            ritorno.append(totale);
                        else if (totale == 10)
                            ritorno.append("A");
                        else if (totale == 11)
                            ritorno.append("B");
                        else if (totale == 12)
                            ritorno.append("C");
                        else if (totale == 13)
                            ritorno.append("D");
                        else if (totale == 14)
                            ritorno.append("E");
                        else if (totale == 15)
                            ritorno.append("F");
                        // Reset to 0 because the count++ below brings count back to 1 for the next
                        // digit.
                        count = 0;
                        tot = 0;
                    }
                    break;
            }
            count++;
        }
        return ritorno.toString();
    }

    private final View.OnClickListener handlerImage = v -> {
        // Asks for an image from the shared media store; the result arrives in onActivityResult
        // under request code PICK_IMAGE.
        Intent getIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getIntent.setType("image/*");

        // The size in the chooser title depends only on whether spinner index 0 is selected.
        Intent chooserIntent = Intent.createChooser(getIntent, "Seleziona immagine (" + (spnPosizione.getSelectedItemPosition() == 0 ? "800x480" : "512x512") + ") Pixel)");
        startActivityForResult(chooserIntent, PICK_IMAGE);
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK repeats the platform's Activity.RESULT_OK value of -1.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            try {
                // A missing result Intent or URI throws here; the exception is only logged and the
                // preview stays unchanged.
                loadLogo(data.getData().toString());
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    private void loadLogo() {
        // An empty string tells loadLogo to reuse the stored image path.
        loadLogo("");
    }

    /**
     * Caricamento del bitmap attraverso l'oggetto immagine
     */
    private void loadLogo(String image) {
        try {
            // If no image has ever been chosen, this.image is null and loadBitmap returns at once,
            // so the preview keeps whatever bitmap it had.
            loadBitmap(image.isEmpty() ? this.image : image);
            if (bitmap != null)
                imgLoghi.setImageBitmap(bitmap);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            MessageController.generateMessage(getContext(), DialogType.ERROR, "Si è verificato un errore durante il caricamento dell'immagine.");
        }
    }

    private int getWidthSelect() {
        // Index 0 gives 2^6 = 64, index 1 gives 128 and index 3 gives 512.
        return (int) Math.pow(2, spnWidth.getSelectedItemPosition() + 6);
    }

    private int getHeightSelect() {
        return (int) Math.pow(2, spnHeight.getSelectedItemPosition() + 6);
    }

    public void loadBitmap(String image) throws IOException {
        if (image == null) return;
        InputStream inStram = null;
        try {
            // The path is stored before decoding, so later spinner changes retry the same image
            // even if this decode fails.
            this.image = image;
            if (spnPosizione.getSelectedItemPosition() == POS_LOGHI)
                dimension = ImageController.getDimension(ImageController.SaveDirImage.DISPLAY_800);
            else
                dimension = new ImageController.Dimension(getWidthSelect(), getHeightSelect(), ImageController.SaveDirImage.PRINTER_BMP_CUSTOM);

            // Content URIs, as returned by the picker, go through ImageController with the target
            // dimension. Other strings are treated as file paths and decoded without a dimension.
            if (image.startsWith("content")) {
                bitmap = ImageController.workImageButton(getContext(), image, dimension);
            } else {
                inStram = getContext().getContentResolver().openInputStream(Uri.fromFile(new File(image)));
                bitmap = BitmapFactory.decodeStream(inStram);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(getContext()).writeLog("ADV IMAGE LOADER EXCEPTION | " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
        } finally {
            // The stream is opened only for file paths, so it is still null on the content URI
            // branch.
            if (inStram != null)
                inStram.close();
        }
    }

    /**
     * Called with null after a successful write; it has no body.
     */
    private void launchLettura(CustomProgressDialog d) {

    }

    @Override
    public void reLaunch() {

    }

    @Override
    public void setClosed() {

    }

    @Override
    public void clearView() {

    }

    /**
     * Always returns false, so the host never sees this tab as having unsaved changes.
     */
    @Override
    public boolean isModified() {
        return false;
    }
}
