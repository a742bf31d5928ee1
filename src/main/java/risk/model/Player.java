/*
 * Holds a player's fixed identity (name, color and AI flag) plus the state that changes during a
 * game: the card hand and the elimination flag.
 */
package risk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Représente un joueur (humain ou IA).
 */
public final class Player {

    private final String name;
    private final PlayerColor color;
    private final boolean ai;
    /**
     * getHand returns this list itself, so callers add and remove cards in place.
     */
    private final List<Card> hand = new ArrayList<>();
    /**
     * Starts false; only setEliminated changes it.
     */
    private boolean eliminated;

    public Player(String name, PlayerColor color, boolean ai) {
        this.name = name;
        this.color = color;
        this.ai = ai;
    }

    public String getName() {
        return name;
    }

    public PlayerColor getColor() {
        return color;
    }

    public boolean isAi() {
        return ai;
    }

    public List<Card> getHand() {
        return hand;
    }

    public boolean isEliminated() {
        return eliminated;
    }

    public void setEliminated(boolean eliminated) {
        this.eliminated = eliminated;
    }

    @Override
    public String toString() {
        return name;
    }
}
