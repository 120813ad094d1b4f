/*
 * Euro cash denominations, declared from the 500 note down to the 1 cent coin. Each one maps to a
 * drawable, a numeric value, a note-or-coin flag, a tag and a printable label. The methods are
 * independent switches over the same fifteen constants, so adding a denomination means adding a
 * case to each; a missing case falls back to 0 or an empty string. Declaration order is descending
 * value, so values() yields the largest first.
 */
package it.brasabex.mobipos.evalue;

import it.brasabex.mobipos.R;
import it.brasabex.utilslibrary.Utils;

public enum Denominazione {
    B500,
    B200,
    B100,
    B50,
    B20,
    B10,
    B5,
    M2,
    M1,
    M05,
    M02,
    M01,
    M005,
    M002,
    M001;

    /**
     * Returns a drawable resource id; it returns 0 only for a constant with no case.
     */
    public  int getImage(){
        switch (this){
            case B500: return R.drawable.selector_euro_500;
            case B200: return R.drawable.selector_euro_200;
            case B100: return R.drawable.selector_euro_100;
            case B50: return R.drawable.selector_euro_50;
            case B20: return R.drawable.selector_euro_20;
            case B10: return R.drawable.selector_euro_10;
            case B5: return R.drawable.selector_euro_5;
            case M2: return R.drawable.selector_euro_2;
            case M1: return R.drawable.selector_euro_1;
            case M05: return R.drawable.selector_euro_50cent;
            case M02: return R.drawable.selector_euro_20cent;
            case M01: return R.drawable.selector_euro_10cent;
            case M005: return R.drawable.selector_euro_5cent;
            case M002: return R.drawable.selector_euro_2cent;
            case M001: return R.drawable.selector_euro_1cent;
        }
        return 0;
    }

    /**
     * Values are doubles, so totals built from coins carry binary error (3 × 0.1 gives
     * 0.30000000000000004) and may need rounding before they are compared or shown.
     */
    public double getValore(){
        switch (this){
            case B500: return 500;
            case B200: return 200;
            case B100: return 100;
            case B50: return 50;
            case B20: return 20;
            case B10: return 10;
            case B5: return 5;
            case M2: return 2;
            case M1: return 1;
            case M05: return 0.5;
            case M02: return 0.2;
            case M01: return 0.1;
            case M005: return 0.05;
            case M002: return 0.02;
            case M001: return 0.01;
        }
        return 0;
    }

    /**
     * True for the seven notes, B500 down to B5; the 2 and 1 euro coins and all cent coins give
     * false.
     */
    public boolean isBanconote() {
        switch (this) {
            case B500:
            case B200:
            case B100:
            case B50:
            case B20:
            case B10:
            case B5:
                return true;
        }
        return false;
    }

    /**
     * Gives a distinct key per denomination: "pz" plus the face value, with cent coins suffixed
     * "cent", so M05 gives "pz50cent".
     */
    public String getTag() {
        switch (this) {
            case B500: return "pz500";
            case B200: return "pz200";
            case B100: return "pz100";
            case B50: return "pz50";
            case B20: return "pz20";
            case B10: return "pz10";
            case B5: return "pz5";
            case M2: return "pz2";
            case M1: return "pz1";
            case M05: return "pz50cent";
            case M02: return "pz20cent";
            case M01: return "pz10cent";
            case M005: return "pz5cent";
            case M002: return "pz2cent";
            case M001: return "pz1cent";
        }
        return "";
    }

    /**
     * Whole-euro amounts are fixed strings; cent coins go through Utils.decimalFormat, so their
     * text follows that helper's format.
     */
    public String getStrPrint(){
        switch (this) {
            case B500: return "500";
            case B200: return "200";
            case B100: return "100";
            case B50: return "50";
            case B20: return "20";
            case B10: return "10";
            case B5: return "5";
            case M2: return "2";
            case M1: return "1";
            case M05: return Utils.decimalFormat(0.50);
            case M02: return Utils.decimalFormat(0.20);
            case M01: return Utils.decimalFormat(0.10);
            case M005: return Utils.decimalFormat(0.05);
            case M002: return Utils.decimalFormat(0.02);
            case M001: return Utils.decimalFormat(0.01);
        }
        return "";
    }
}
