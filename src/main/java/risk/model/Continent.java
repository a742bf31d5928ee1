package risk.model;

/**
 * Les six continents de la carte Risk classique.
 * Chaque continent donne un bonus de troupes s'il est entièrement possédé.
 */
public enum Continent {
    AMERIQUE_DU_NORD("Amérique du Nord", 5),
    AMERIQUE_DU_SUD ("Amérique du Sud",  2),
    EUROPE          ("Europe",           5),
    AFRIQUE         ("Afrique",          3),
    ASIE            ("Asie",             7),
    OCEANIE         ("Océanie",          2);

    private final String label;
    private final int bonus;

    /**
     * Declaration order sets ordinal(), which fixes the order of the EnumMap returned by
     * Territory.byContinent.
     */
    Continent(String label, int bonus) {
        this.label = label;
        this.bonus = bonus;
    }

    public String getLabel() {
        return label;
    }

    public int getBonus() {
        return bonus;
    }
}
