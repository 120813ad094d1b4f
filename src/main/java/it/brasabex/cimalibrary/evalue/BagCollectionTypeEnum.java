/*
 * Which media a bag collection covers, each constant tied to a lowercase string.
 */
package it.brasabex.cimalibrary.evalue;

import org.json.JSONObject;

public enum BagCollectionTypeEnum {

    ALL("all"),
    BANKNOTE("banknote"),
    COIN("coin");

    private final String value;

    private BagCollectionTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {

        // Unlike getValue, this returns a JSON object string with the value under
        // bagCollectionType, so BANKNOTE gives {"bagCollectionType":"banknote"}.
        JSONObject json = new JSONObject();

        try {
            json.put("bagCollectionType", String.valueOf(this.value));
        }catch (Exception e){
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Matches the bare string, not the toString form; an unmatched string or null returns null.
     */
    public static BagCollectionTypeEnum fromValue(String v) {
        for (BagCollectionTypeEnum c: BagCollectionTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
