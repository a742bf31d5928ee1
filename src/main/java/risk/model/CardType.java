package risk.model;

/**
 * Symboles des cartes Risk (le joker remplace n'importe quel symbole).
 */
public enum CardType {
    INFANTERIE("Infanterie"),
    CAVALERIE ("Cavalerie"),
    ARTILLERIE("Artillerie"),
    JOKER     ("Joker");

    private final String label;

    CardType(String label) {
        this.label = label;
    }

    /**
     * Returns the display text given to the constant, not its enum name.
     */
    public String getLabel() {
        return label;
    }
}
