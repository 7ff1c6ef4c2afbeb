package com.selrino.selrino.enumerations;

/**
 * <b>GPSState def.</b>
 * Etat correspondant à une sélection de GPS.
 */
public enum GPSState {
    /**
     * Affichage du résultat par défaut (non modifié)
     */
    DEFAULT_PLACE(-1),
    /**
     * Affichage du résultat cliqué sur la carte via le mode manuel
     */
    MANUAL(0),
    /**
     * Affichage du résultat cliqué sur la carte via le mode automatique
     */
    AUTOMATIC(1);

    private int tabIndex = 0;

    GPSState(final int tabIndex) {
        this.tabIndex = tabIndex;
    }

    /**
     * <b>Permet de retourner le paramètre d'URL associé à l'état GPS.</b>
     *
     * @return String
     */
    @Override
    public String toString() {
        // The fragment begins with "&", so it must follow an existing query parameter; e.g. MANUAL
        // gives "&gps=0". A code with no case gives an empty string.
        String type;
        switch (tabIndex) {
            case 0:
                type = "&gps=0";
                break;
            case 1:
                type = "&gps=1";
                break;
            case -1:
                type = "&gps=-1";
                break;
            default:
                type = "";
                break;
        }
        return type;
    }
}
