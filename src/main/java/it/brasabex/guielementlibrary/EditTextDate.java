/*
 * A date-entry text field that takes digits only and inserts the slashes of a day/month/year date
 * as the user types. onTextChanged checks each edit against the last accepted text in sPrev. It
 * either takes the edit, rewrites it with a slash appended, or rejects it by writing sPrev back.
 * The parsed day, month and year are kept in fields. The hint comes from a styled attribute, or
 * from the text locale when that attribute is absent.
 */
package it.brasabex.guielementlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Locale;

public class EditTextDate extends AppCompatEditText implements TextWatcher{

    private final Context mContext;
    /**
     * Last accepted text. Comparing lengths with the new text tells a one-character addition apart
     * from a deletion, which always falls to the plain accept branches.
     */
    private String sPrev="";
    /**
     * Parts parsed from the current text. They can be partial, so iYear is 20 after typing
     * "12/11/20".
     */
    private int iMon=0,iYear=0,iDay=0;
    private String hint;

    /**
     * Without attributes, preinit is skipped, so InitValue applies whatever hint holds at that
     * point, which is null.
     */
    public EditTextDate(Context context){
       super(context);
       mContext=context;
       InitValue();

    }
    public EditTextDate(Context context,AttributeSet attrs){
       super(context,attrs);
       mContext=context;
       // preinit must run before InitValue, because InitValue copies hint into the view.
       preinit(attrs);
       InitValue();

    }

    public EditTextDate(Context context, AttributeSet attrs, int defStyleAttr) {
       super(context, attrs, defStyleAttr);
       mContext=context;
       preinit(attrs);
       InitValue();

    }
    /**
     * The attribute value 1 selects "dd/MM/yyyy" and 0 selects "gg/MM/anno". Any other value
     * except the -1 default leaves hint unchanged.
     */
    private void preinit(AttributeSet attributeSet){
       TypedArray a=null;
       try {
           a = mContext.getTheme().obtainStyledAttributes(attributeSet, R.styleable.editTextData, 0, 0);
           int format=a.getInt(R.styleable.editTextData_hint,-1);
           switch (format){
               case -1:
                   hint="dd/MM/yyyy";
                   // Only an Italy or Italian text locale gets the Italian hint; every other
                   // locale gets "dd/MM/yyyy".
                   if (!(this.getTextLocale().equals(Locale.ITALY) || this.getTextLocale().equals(Locale.ITALIAN))){
                       hint="dd/MM/yyyy";
                   }else{
                       hint="gg/MM/anno";
                   }

                   break;
               case 1:
                   hint="dd/MM/yyyy";
                   break;
               case 0:
                   hint="gg/MM/anno";
                   break;
           }
       }finally {
           if (a != null) {
               a.recycle();
           }
       }
   }
    private void InitValue(){
        // Digits come from the keyboard and slashes only from formatting. Ten characters is
        // exactly "dd/MM/yyyy".
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
        setHint(hint);
    }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {

   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
        String s1=s.toString();
        int tot=s1.length();
        // setText at the end re-enters this callback when the view is registered as its own
        // watcher. The new text then equals sPrev, so this check stops the loop.
        if (s1.equals(sPrev)){
            return;
        }
        try {
            switch (tot){
                case 0:
                    iDay=0;
                    iMon=0;
                    iYear=0;
                    sPrev=s1;
                    break;
                case 1:
                    iDay=Integer.parseInt(s1);
                    iMon=0;
                    iYear=0;
                    // A first digit above 4 cannot start a day, so "5" becomes "05/". A digit from
                    // 0 to 4 waits for a second one.
                    if ((sPrev.length()==0) &&(iDay>4)){
                        sPrev=String.format("%02d/",iDay);
                    }else{
                        sPrev=s1;
                    }
                    break;
                case 2:  // Check first Char
                    iDay=Integer.parseInt(s1);
                    iMon=0;
                    iYear=0;
                    // "12" becomes "12/". A day outside 1..31, such as "35", leaves sPrev
                    // unchanged, so the text reverts to "3".
                    if ((sPrev.length()==1)){
                        if (iDay>=1 && iDay<=31){
                            sPrev=String.format("%02d/",iDay);
                        }
                    }else{
                        sPrev=s1;
                    }
                    break;
                case 3: // Check Two Char
                    iDay=Integer.parseInt(s1.substring(0,2));
                    iMon=0;
                    iYear=0;
                    // Growing from two to three characters without a slash, such as "123", keeps
                    // only the day, giving "12/".
                    if ((sPrev.length()==2)){
                        if (iDay>=1 && iDay<=31){
                            sPrev=String.format("%02d/",iDay);
                        }
                    }else{
                        sPrev=s1;
                    }
                    break;
                case 4: // Three Chars
                    iDay=Integer.parseInt(s1.substring(0,2));
                    iMon=Integer.parseInt(s1.substring(3,tot));
                    iYear=0;
                    // A single month digit above 1 completes the month, so "12/3" becomes
                    // "12/03/". A 0 or 1 waits for a second digit.
                    if ((sPrev.length()==3)&&(iMon>1)){
                        iDay=checkDayOfMoth(iDay,iMon);
                        sPrev=String.format("%02d/%02d/",iDay,iMon);
                    }else{
                        sPrev=s1;
                    }
                    break;
                case 5: // Four Chars
                    iDay=Integer.parseInt(s1.substring(0,2));
                    iMon=Integer.parseInt(s1.substring(3,tot));
                    iYear=0;
                    if ((sPrev.length()==4)){
                        // "12/11" becomes "12/11/". A month such as 13 reverts to "12/1". "31/04"
                        // is capped to "30/04/".
                        if (iMon>=1 && iMon<=12){
                            iDay=checkDayOfMoth(iDay,iMon);
                            sPrev=String.format("%02d/%02d/",iDay,iMon);
                        }
                    }else {
                        sPrev=s1;
                    }
                    break;
                case 6:
                    iDay=Integer.parseInt(s1.substring(0,2));
                    iMon=Integer.parseInt(s1.substring(3,5));
                    iYear=0;
                    // A sixth character arriving without a slash is dropped, and the month slash
                    // is added.
                    if ((sPrev.length()==5)){
                        if (iMon>=1 && iMon<=12){
                            iDay=checkDayOfMoth(iDay,iMon);
                            sPrev=String.format("%02d/%02d/",iDay,iMon);
                        }
                    }else {
                        sPrev=s1;
                    }
                    break;
                case 7:
                    iDay=Integer.parseInt(s1.substring(0,2));
                    iMon=Integer.parseInt(s1.substring(3,5));
                    iYear=Integer.parseInt(s1.substring(6,tot));
                    if ((sPrev.length()==6)){
                        // The year's first digit must be 1 or 2. Any other digit reverts to
                        // "dd/MM/".
                        if (iYear>=1 && iYear<=2){
                            iDay=checkDayOfMoth(iDay,iMon);
                            sPrev=String.format("%02d/%02d/%1d",iDay,iMon,iYear);
                        }
                    }else {
                        sPrev=s1;
                    }
                    break;
                case 8:
                    iDay=Integer.parseInt(s1.substring(0,2));
                    iMon=Integer.parseInt(s1.substring(3,5));
                    iYear=Integer.parseInt(s1.substring(6,tot));
                    if ((sPrev.length()==7)){
                        // The first two year digits must read 19 or 20, so "12/11/21" reverts to
                        // "12/11/2".
                        if (iYear>=19 && iYear<=20){
                            iDay=checkDayOfMoth(iDay,iMon);
                            sPrev=String.format("%02d/%02d/%2d",iDay,iMon,iYear);
                        }
                    }else {
                        sPrev=s1;
                    }
                    break;
                case 9:
                    iDay=Integer.parseInt(s1.substring(0,2));
                    iMon=Integer.parseInt(s1.substring(3,5));
                    iYear=Integer.parseInt(s1.substring(6,tot));
                    // The range check runs only when the previous text had seven characters.
                    // Otherwise the text is taken as typed.
                    if ((sPrev.length()==7)){
                        if (iYear>=190){
                            iDay=checkDayOfMoth(iDay,iMon);
                            sPrev=String.format("%02d/%02d/%3d",iDay,iMon,iYear);
                        }
                    }else {
                        sPrev=s1;
                    }
                    break;
                case 10:
                    // A full date is taken without range checks and only parsed into the fields.
                    iDay=Integer.parseInt(s1.substring(0,2));
                    iMon=Integer.parseInt(s1.substring(3,5));
                    iYear=Integer.parseInt(s1.substring(6,tot));
                    sPrev=s1;
                    break;
                default:
                    sPrev=s1;
                    break;
            }
             }catch (Exception e){
                 // Text that does not split at the expected slashes, such as "12/1/", where
                 // parseInt sees "1/", ends up here. sPrev is unchanged, so the field reverts.
                 e.printStackTrace();
              }
        setText(sPrev);
        // Keeps the cursor at the end, after any slash just inserted.
        setSelection(sPrev.length());
   }

   /**
    * Returns the month parsed so far. It is 0 until a month digit is typed.
    */
   public int getMon() {
        return iMon;
   }

   public int getYear() {
        return iYear;
   }

   /**
    * Caps the day for the month: February is capped at 29, the listed 31-day months pass
    * unchanged, and the rest are capped at 30. (31, 4) gives 30.
    */
   private int checkDayOfMoth(int iDay,int iMon){
       // Only the month is used, so 29 February passes for any year.
       switch (iMon){
           case 2:
               iDay=Math.min(iDay,29);
               break;
           case 1:
           case 3:
           case 5:
           case 10:
           case 12:
           case 7:
           case 8:
               break;
           default:
               iDay=Math.min(iDay,30);
               break;
       }
       return iDay;
   }
   /**
    * Nothing happens after a change; all formatting is done in onTextChanged.
    */
   @Override
	public void afterTextChanged(Editable s) {

	}




}
