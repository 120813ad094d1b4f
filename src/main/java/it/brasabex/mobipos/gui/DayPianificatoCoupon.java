/*
 * Vertical block for one day of a coupon schedule: a dark header showing the date string, then one
 * centered row per time slot in times. Each slot is a JSON object whose fromtime and totime are
 * cut to their first five characters and formatted with the app's hour pattern, giving "from -
 * to".
 */
package it.brasabex.mobipos.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayPianificatoCoupon extends LinearLayout {
    public DayPianificatoCoupon(Context context, String date, JSONArray times) {
        super(context);
        LinearLayout llData = new LinearLayout(context);
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,// Width
                LinearLayout.LayoutParams.WRAP_CONTENT,// Height
                1)
        );
        // The header uses weight 1 and a 6px bottom margin that separates it from the slot rows.
        llData.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark, context.getTheme()));
        TextView txtData = new TextView(context);
        txtData.setText(date);

        this.setOrientation(VERTICAL);
        txtData.setTextSize(16);

        LinearLayout.LayoutParams linearDay = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,// Width
                LinearLayout.LayoutParams.WRAP_CONTENT,// Height
                1
        );
        linearDay.setMargins(1,0,1,6);
        llData.setGravity(Gravity.CENTER);
        llData.setLayoutParams(linearDay);
        txtData.setTextColor(getResources().getColor(R.color.WhiteSmoke,context.getTheme()));
        txtData.setPadding(4,4,4,4);
        txtData.setTypeface(null, Typeface.BOLD);
        llData.addView(txtData);
        this.addView(llData);

        // A JSONException, such as a slot missing fromtime or totime, is logged and ends the loop.
        // Rows added before it stay in place.
        try{
            // An empty times array leaves only the header.
            for(int k = 0; k < times.length(); k++){

                TextView txtHour = new TextView(context);
                txtHour.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,// Width
                                LinearLayout.LayoutParams.WRAP_CONTENT,// Height
                                1)
                );
                txtHour.setPadding(0,4,0,4);
                txtHour.setGravity( Gravity.CENTER );
                txtHour.setTextColor(getResources().getColor(R.color.Black, context.getTheme()));
                JSONObject obj = times.getJSONObject(k);
                // Keeps the first five characters, so "18:30:00" becomes "18:30", before
                // conversion to the current pattern without seconds.
                String dal = DateController.getInstance(context).toCurrentPatternHourNoSec(obj.getString("fromtime").substring(0, 5));
                String al = DateController.getInstance(context).toCurrentPatternHourNoSec(obj.getString("totime").substring(0, 5));
                txtHour.setText(dal+" - "+al);
                addView(txtHour);
            }

        }catch(JSONException e){
            DebugLogger.getInstance().writeException(e);
        }
    }
}
