/*
 * Immutable card pairing a territory with a card type; its label joins both labels, and a card
 * with no territory is shown as a joker.
 */
package risk.model;

/**
 * Carte du jeu.
 * Un territoire + un symbole.
 */
public final class Card {

    private final Territory territory;
    private final CardType type;

    public Card(Territory territory, CardType type) {
        this.territory = territory;
        this.type = type;
    }

    public Territory getTerritory() {
        return territory;
    }

    public CardType getType() {
        return type;
    }

    public String getLabel() {
        // The type's label is read only when a territory is present, so for a joker only the
        // territory is checked.
        return territory != null
                ? territory.getLabel() + " (" + type.getLabel() + ")"
                : "Joker";
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
