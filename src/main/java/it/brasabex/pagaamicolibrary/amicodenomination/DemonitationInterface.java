package it.brasabex.pagaamicolibrary.amicodenomination;

/**
 * Classe dove ogni monetina/pezzo ha il valore
 */
interface DemonitationInterface {

    /**
     * Value is in cents, for example 50 means 0.50 and 500 means 5.00.
     */
    int getValue(); // Valore della monetina
    String getTypeValue(); // Tipo valore della monetina eg. Euro, Dollari etc...
    int getPosition(); // Posizione Monetina
}
