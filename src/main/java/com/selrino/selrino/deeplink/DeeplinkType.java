package com.selrino.selrino.deeplink;

/**
 * <b>Liste des différents Types de Deeplink.</b>
 */
public enum DeeplinkType {
    /**
     * Aller sur l'onglet Utile.
     */
    DISCOVER(0),
    /**
     * Aller sur l'onglet "Rechercher une idée...".
     */
    SEARCH(1),
    /**
     * Aller sur filtre de Rechercher.
     */
    SEARCH_FILTERS(11),
    /**
     * Affichage du détail d'une news.
     */
    NEWS(3),
    /**
     * Affichage de la liste des news.
     */
    NEWS_LIST(31),
    /**
     * Affichage du détail d'une push.
     */
    PUSH(4),
    /**
     * Aller sur un détail d'un inspi.
     */
    INSPITHEME(5),
    BUSINESS(51),
    /**
     * Ouverture d'une URL à la racine du site.
     */
    URL(6),
    /**
     * Affichage de la messagerie Supernotifs
     */
    SUPERNOTIFS(7),
    /**
     * Affichage de la messagerie Supernotifs vers le menu
     */
    SUPERNOTIFS_FROM_MENU(70),
    SHARE(8),
    /**
     * Affichage des Supermatch
     */
    SUPERMATCH(9),
    /**
     * DETAIL carries -1, the only negative code; toString maps it by its own case.
     */
    DETAIL(-1),
    /**
     * Affichage du chat rooms.
     */
    CHATROOMS(123);

    /**
     * Code for this link type, set once per constant; all codes are distinct, which the switch in
     * toString relies on.
     */
    private int tabIndex = 0;

    DeeplinkType(final int tabIndex) {
        this.tabIndex = tabIndex;
    }

    /**
     * <b>Permet de retourner la chaine de caractere associée à un type Deeplink.</b>
     *
     * @return String
     */
    @Override
    public String toString() {
        String type;
        // Turns the code back into the constant's name, e.g. 31 gives "NEWS_LIST". A code with no
        // case, including that of a newly added constant, yields "UNKNOWN".
        switch (tabIndex) {
            case 0:
                type = "DISCOVER";
                break;
            case 1:
                type = "SEARCH";
                break;
            case 2:
                type = "INSPIS";
                break;
            case 11:
                type = "SEARCH_FILTERS";
                break;
            case 3:
                type = "NEWS";
                break;
            case 31:
                type = "NEWS_LIST";
                break;
            case 4:
                type = "PUSH";
                break;
            case 5:
                type = "INSPITHEME";
                break;
            case 51:
                type = "BUSINESS";
                break;
            case 6:
                type = "URL";
                break;
            case 8:
                type = "SHARE";
                break;
            case 9:
                type = "SUPERMATCH";
                break;
            case 7:
                type = "SUPERNOTIFS";
                break;
            case 70:
                type = "SUPERNOTIFS_FROM_MENU";
                break;
            case 123:
                type = "CHATROOMS";
                break;
            case -1:
                type = "DETAIL";
                break;
            default:
                type = "UNKNOWN";
                break;
        }
        return type;
    }
}
