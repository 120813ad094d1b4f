/*
 * Builds screen and print artifacts from app data, with every method static and no shared state.
 * Most of the methods that produce images follow the same offscreen path: inflate a layout with no
 * parent, fill its views, measure and lay it out, then draw it onto a Canvas backed by a new
 * Bitmap. The coupon path goes further and embeds that bitmap as a PNG in an A5 PDF written with
 * iText. The remaining helpers map status strings and colour codes to resources or drawables, and
 * build a dialog that guards an action behind a password.
 */
package it.brasabex.mobipos.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import it.brasabex.guielementlibrary.utils.DesignController;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.CustomOperationDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.coupons.CouponRegolaGenerazione;
import it.brasabex.mobipos.models.coupons.IntestazioneConfigurazione;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;

import org.apache.commons.lang3.StringUtils;

public class UIController {

    /**
     * Returns a colour resource id, not a resolved colour value, so callers must still look it up.
     * "paired" maps to Green, "processing" maps to colorAccent, and every other string maps to
     * DarkRed. A null status throws NullPointerException, because switch on a String calls
     * hashCode.
     */
    public static int getSumUpDeviceStatusColor(final String status) {
        switch (status) {
            case "paired":
                return R.color.Green;
            case "processing":
                return R.color.colorAccent;
            default:
                return R.color.DarkRed;
        }
    }

    /**
     * Returns true only after the PDF has been closed. It returns false when QR encoding, iText,
     * date parsing or file IO throws. Other runtime exceptions, such as a null header row or a
     * missing view id, are not caught and reach the caller.
     */
    public static boolean generateFileCoupon(Context ctx, CouponRegolaGenerazione couponData, String path) {
        try {
            final View lyCouponGenerated = LayoutInflater.from(ctx).inflate(R.layout.pdf_coupon_view, null);
            // The 350dp width matches the bitmap width used below, leaving a 10dp margin around
            // the 330dp-wide texts and separators.
            lyCouponGenerated.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(350), ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView txtInfoCoupon1 = lyCouponGenerated.findViewById(R.id.txtInfoCoupon1);
            TextView txtInfoCoupon2 = lyCouponGenerated.findViewById(R.id.txtInfoCoupon2);
            TextView txtInfoCoupon3 = lyCouponGenerated.findViewById(R.id.txtInfoCoupon3);
            TextView txtInfoCoupon4 = lyCouponGenerated.findViewById(R.id.txtInfoCoupon4);
            TextView txtInfoCoupon5 = lyCouponGenerated.findViewById(R.id.txtInfoCoupon5);
            TextView txtUtilizzoCoupon = lyCouponGenerated.findViewById(R.id.txtUtilizzoCoupon);
            TextView txtValiditaCoupon = lyCouponGenerated.findViewById(R.id.txtValiditaCoupon);
            ImageView qrCoupon = lyCouponGenerated.findViewById(R.id.qrCoupon);

            txtInfoCoupon1.setWidth(Utils.dpToPx(330));
            txtInfoCoupon2.setWidth(Utils.dpToPx(330));
            txtInfoCoupon3.setWidth(Utils.dpToPx(330));
            txtInfoCoupon4.setWidth(Utils.dpToPx(330));
            txtInfoCoupon5.setWidth(Utils.dpToPx(330));
            txtUtilizzoCoupon.setWidth(Utils.dpToPx(330));
            txtValiditaCoupon.setWidth(Utils.dpToPx(330));
            qrCoupon.setMinimumWidth(Utils.dpToPx(140));
            qrCoupon.setMinimumHeight(Utils.dpToPx(140));

            ((TextView) lyCouponGenerated.findViewById(R.id.vCoupon0)).setWidth(Utils.dpToPx(330));
            ((TextView) lyCouponGenerated.findViewById(R.id.vCoupon1)).setWidth(Utils.dpToPx(330));
            ((TextView) lyCouponGenerated.findViewById(R.id.vCoupon0)).setHeight(Utils.dpToPx(2));
            ((TextView) lyCouponGenerated.findViewById(R.id.vCoupon1)).setHeight(Utils.dpToPx(2));

            // Clearing all five header texts first means a row whose configured text is empty
            // shows nothing, instead of whatever text the layout declares.
            txtInfoCoupon1.setText("");
            txtInfoCoupon2.setText("");
            txtInfoCoupon3.setText("");
            txtInfoCoupon4.setText("");
            txtInfoCoupon5.setText("");

            // Each header row is copied only when StringUtils.isEmpty is false, so both null and
            // "" leave that row blank with the layout's own gravity.
            IntestazioneConfigurazione intestazioneConfigurazione = couponData.getIntestazioneConfigurazione();
            if (!StringUtils.isEmpty(intestazioneConfigurazione.getRow1().getText())) {
                txtInfoCoupon1.setText(intestazioneConfigurazione.getRow1().getText());
                txtInfoCoupon1.setGravity(intestazioneConfigurazione.getRow1().getGravityByAlign());
            }
            if (!StringUtils.isEmpty(intestazioneConfigurazione.getRow2().getText())) {
                txtInfoCoupon2.setText(intestazioneConfigurazione.getRow2().getText());
                txtInfoCoupon2.setGravity(intestazioneConfigurazione.getRow2().getGravityByAlign());
            }
            if (!StringUtils.isEmpty(intestazioneConfigurazione.getRow3().getText())) {
                txtInfoCoupon3.setText(intestazioneConfigurazione.getRow3().getText());
                txtInfoCoupon3.setGravity(intestazioneConfigurazione.getRow3().getGravityByAlign());
            }
            if (!StringUtils.isEmpty(intestazioneConfigurazione.getRow4().getText())) {
                txtInfoCoupon4.setText(intestazioneConfigurazione.getRow4().getText());
                txtInfoCoupon4.setGravity(intestazioneConfigurazione.getRow4().getGravityByAlign());
            }
            if (!StringUtils.isEmpty(intestazioneConfigurazione.getRow5().getText())) {
                txtInfoCoupon5.setText(intestazioneConfigurazione.getRow5().getText());
                txtInfoCoupon5.setGravity(intestazioneConfigurazione.getRow5().getGravityByAlign());
            }

            // tipo 2 = fixed amount discount, otherwise percentage
            String txtUtilizzo = "Sconto " + (couponData.getTipo() == 2 ? Utils.decimalFormat(couponData.getValore()) + " euro" : ((int) couponData.getValore()) + " %") + "\n";
            // Worked example: tipo 2 with valore 5.5 gives "Sconto " plus decimalFormat(5.5) plus
            // " euro". Any other tipo with valore 10.7 gives "Sconto 10 %", because the cast to
            // int truncates. The minimum-spend line is added only when the minimum spend is
            // non-zero.
            if (couponData.getSpesaMinimaCoupon() != 0)
                txtUtilizzo += "Utilizzabile su spesa minima " + Utils.decimalFormat(couponData.getSpesaMinimaCoupon()) + " euro\n";
            if (couponData.isUsaSoloFidelizzati()) txtUtilizzo += "Utilizzabile solo con Carta Fedelta";
            // Both dates are parsed with the international pattern and reformatted with the
            // device's current pattern. A from or to string that does not match throws
            // ParseException, which makes the method return false.
            String txtValidita = "Valido dal " + DateController.getInstance(ctx).getCurrentPatternData().format(DateController.getInternationalPatternData().parse(couponData.getFrom())) + " al " + DateController.getInstance(ctx).getCurrentPatternData().format(DateController.getInternationalPatternData().parse(couponData.getTo()));
            txtValidita += "\n";
            txtValidita += "nei punti vendita aderenti.";

            txtUtilizzoCoupon.setText(txtUtilizzo);
            txtValiditaCoupon.setText(txtValidita);

            // The QR code is requested at 140 by 140, and the ImageView's minimum size is also set
            // to 140dp.
            qrCoupon.setImageBitmap(new BarcodeController(ctx).generateQrCode(couponData.getCodice(), 140, 140));

            Bitmap bitmap;
            // A freshly inflated view has never been measured, so this branch is the one normally
            // taken. It measures the view, sizes the bitmap to 350dp by the measured height, lays
            // the view out from the origin and draws it.
            if (lyCouponGenerated.getMeasuredHeight() <= 0) {
                lyCouponGenerated.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bitmap = Bitmap.createBitmap(Utils.dpToPx(350), lyCouponGenerated.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Layout uses the measured height as its bottom, matching the bitmap height.
                lyCouponGenerated.layout(0, 0, Utils.dpToPx(350), lyCouponGenerated.getMeasuredHeight());
                lyCouponGenerated.draw(canvas);
            } else {
                // This branch reuses the view's existing bounds for layout, while the bitmap is
                // still sized to 350dp by the measured height.
                bitmap = Bitmap.createBitmap(Utils.dpToPx(350), lyCouponGenerated.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                lyCouponGenerated.layout(lyCouponGenerated.getLeft(), lyCouponGenerated.getTop(), lyCouponGenerated.getRight(), lyCouponGenerated.getBottom());
                lyCouponGenerated.draw(canvas);
            }

            // FileOutputStream creates the file at path, or truncates it if it already exists. A
            // missing parent directory raises an IOException, which makes the method return false.
            File myPath = new File(path);
            Document document = new Document(PageSize.A5);
            FileOutputStream fos = new FileOutputStream(myPath);
            PdfWriter.getInstance(document, fos);
            document.open();
            // The paragraph is empty and set in 2-point Helvetica, so it takes up almost no
            // vertical space above the image.
            Paragraph p = new Paragraph("", new Font(Font.FontFamily.HELVETICA, 2, Font.NORMAL));
            p.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(p);
            //start add image to pdf
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality argument of 100 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Image imageScan = Image.getInstance(stream.toByteArray());
            imageScan.setAlignment(Image.ALIGN_CENTER);
            document.add(imageScan);
            //end image to pdf
            document.close();

            return true;
        } catch (WriterException | DocumentException | ParseException | IOException e) {
            DebugLogger.getInstance().writeException(e);
            return false;
        }
    }

    /**
     * Resolves the title string resource and delegates to the String overload.
     */
    public static CustomOperationDialog createCustomPasswordDialog(Context ctx, int title, String password, View.OnClickListener listener) {
        return createCustomPasswordDialog(ctx, ctx.getString(title), password, listener);
    }

    /**
     * The dialog shows message ma_str42 above a masked text field. Confirming compares the trimmed
     * input case-insensitively with password. On a match it calls listener with the button view;
     * otherwise it shows info message ma_str44 and does not call listener. A null password never
     * matches, since equalsIgnoreCase returns false for null.
     */
    public static CustomOperationDialog createCustomPasswordDialog(Context ctx, String title, String password, View.OnClickListener listener) {
        CustomOperationDialog customOperationDialog = new CustomOperationDialog(ctx);
        customOperationDialog.setTitle(title);
        customOperationDialog.setMessage(R.string.ma_str42);

        final EditText input = new EditText(ctx);
        // Only the cap-characters flag is set, with no input class. The
        // PasswordTransformationMethod below is what masks the typed characters.
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());

        customOperationDialog.setView(input);
        customOperationDialog.setPositiveButton(R.string.confirm, v -> {
            // Example: typing " abc " when password is "ABC" matches, because of the trim and the
            // case-insensitive comparison.
            if (input.getText().toString().trim().equalsIgnoreCase(password))
                listener.onClick(v);
            else
                MessageController.generateMessage(ctx, DialogType.INFO, R.string.ma_str44);
        });
        return customOperationDialog;
    }

    /**
     * A non-empty color string takes priority and is parsed directly. Only when it is empty does
     * the single-letter code colore choose a preset. "BOOKMARKS" and any unknown code return a
     * selector drawable as it is, with no tint and no layering. A malformed color string makes
     * Color.parseColor throw IllegalArgumentException, and a null color throws
     * NullPointerException.
     */
    public static Drawable buttonCategoryByColor(Context ctx, String colore, String color) {
        Drawable drawable;
        int finalColor;

        if (color.isEmpty()) {
            switch (colore) {
                case "G":
                    finalColor = Color.parseColor("#3c9f26");
                    break;
                case "R":
                    finalColor = Color.parseColor("#bf2e25");
                    break;
                case "B":
                    finalColor = Color.parseColor("#2670b5");
                    break;
                case "V":
                    finalColor = Color.parseColor("#ded5ff");
                    break;
                case "Y":
                    finalColor = Color.parseColor("#fddc54");
                    break;
                case "C":
                    finalColor = Color.parseColor("#ade1fb");
                    break;
                case "O":
                    finalColor = Color.parseColor("#c7701c");
                    break;
                case "BOOKMARKS":
                    return ctx.getResources().getDrawable(R.drawable.selector_prod_book_button, ctx.getTheme());
                case "D":
                    finalColor = Color.parseColor("#c0c0c0");
                    break;
                default:
                    return ctx.getResources().getDrawable(R.drawable.selector_prod_button, ctx.getTheme());
            }
        } else finalColor = Color.parseColor(color);

        // The base drawable is mutated and then tinted before layering; the gradient selector
        // underneath uses the same color.
        drawable = ctx.getDrawable(R.drawable.cat_vertical_basic).mutate();
        // Because the drawable was mutated just before, tinting it changes only this instance and
        // not the drawable state shared with other users of cat_vertical_basic.
        drawable.setTint(finalColor);

        // A LayerDrawable draws its array in order, so the gradient selector is painted first and
        // the tinted drawable on top of it.
        return new LayerDrawable(
                new Drawable[]{
                        DesignController.makeSelectorGradient(finalColor, GradientDrawable.Orientation.BOTTOM_TOP),
                        drawable.mutate()
                }
        );
    }

    /**
     * small selects the 800x480 layout and bitmap; otherwise the 1024x768 pair is used. The total
     * is formatted with Utils.decimalFormat into labelPrezzo, and the given QR bitmap is shown in
     * imgQrCode.
     */
    public static Bitmap generateTemplateSatisPay(Context ctx, Bitmap qrCode, double totale, boolean small) {
        LayoutInflater inflater = LayoutInflater.from(ctx);

        View v = inflater.inflate(small ? R.layout.view_qrcode_satispay800 : R.layout.view_qrcode_satispay2600, null);

        ImageView qrSatisPay = v.findViewById(R.id.imgQrCode);
        TextView labelPrezzo = v.findViewById(R.id.labelPrezzo);

        labelPrezzo.setText(Utils.decimalFormat(totale));
        qrSatisPay.setImageDrawable(new BitmapDrawable(qrCode));

        Bitmap bitmap;
        if (v.getMeasuredHeight() <= 0) {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The bitmap and layout bounds are fixed by the small flag, not by the measured size.
            // Anything the layout places outside 800x480 or 1024x768 is therefore clipped.
            bitmap = Bitmap.createBitmap(small ? 800 : 1024, small ? 480 : 768, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            v.layout(0, 0, small ? 800 : 1024, small ? 480 : 768);
            v.draw(canvas);
        } else {
            bitmap = Bitmap.createBitmap(small ? 800 : 1024, small ? 480 : 768, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // This branch keeps the view's existing bounds, while the bitmap keeps its fixed size.
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(canvas);
        }

        return bitmap;
    }

    /**
     * The mask drops the alpha byte, and %06X zero-pads to six uppercase hex digits. For example,
     * 0xFF3C9F26 gives "#3C9F26" and 0xFF0000FF gives "#0000FF".
     */
    public static String traduceToBasicHexColor(int finalColor) {
        return String.format("#%06X", (0xFFFFFF & finalColor));
    }

}
