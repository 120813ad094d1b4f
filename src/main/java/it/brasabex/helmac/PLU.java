/*
 * Holds one scale product record: its id, two descriptions, price, tare, price-change flag and
 * weighing type. TransmissionPLU fills it from scale replies and reads it to build send records.
 * The tag holds the raw reply text when one was parsed, or a fixed default record otherwise.
 */
package it.brasabex.helmac;

public class PLU {
    public enum eTipo { Peso, Corpo_piu, Corpo_meno }

    /**
     * -1 until a constructor sets it; isEmpty treats any id of zero or less as empty.
     */
    private int id = -1;
    private String descrizione1 = "";
    private String descrizione2 = "";
    private float prezzo = 0;
    private float tara = 0;
    private boolean variazionePrezzo = false;
    private eTipo tipo = eTipo.Peso;

    /**
     * Set by the constructor to a default record embedding the id as four digits; Receive_PLU
     * replaces it with the raw reply string.
     */
    private Object tag = null;

    public PLU(int id) {
        this.id = id;
        tag =  "A00080014" + String.format("%04d",this.id) +
                "P000000                          00000000000000000000000                          P0D0O00000000000000000000000000000000000000000000000000 D0007187";
    }

    public PLU(int id, float prezzo, String descrizione1, float tara) {
        this(id);
        this.prezzo = prezzo;
        this.descrizione1 = descrizione1;
        this.tara = tara;
    }

    public int getID(){return id;}

    public String getDescrizione1(){return descrizione1;}

    public void setDescrizione1(String descrizione1){this.descrizione1 = descrizione1;}

    public String getDescrizione2(){return descrizione2;}

    public void setDescrizione2(String descrizione2){this.descrizione2 = descrizione2;}

    public float getPrezzo(){return prezzo;}

    public void setPrezzo(float prezzo){this.prezzo = prezzo;}

    public float getTara(){return tara;}

    public void setTara(float tara){this.tara = tara;}

    public boolean getVariazionePrezzo(){return variazionePrezzo;}

    public void setVariazionePrezzo(boolean flag){this.variazionePrezzo = flag;}

    public eTipo getTipo(){return tipo;}

    public void setTipo(eTipo tipo){this.tipo = tipo;}

    public Object getTag(){return this.tag;}

    public void setTag(Object value){this.tag = value;}

    public void Trim() {
        this.descrizione1 = descrizione1.trim();
        this.descrizione2 = descrizione2.trim();
    }

    /**
     * Empty means a non-positive id or a description1 that is blank after trimming; description2
     * and price are not checked.
     */
    public boolean isEmpty(){
        if(this.id <= 0)
            return true;

        if(this.descrizione1.trim().isEmpty())
            return true;

        return false;
    }
}
