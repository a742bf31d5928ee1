/*
 * Runs a complete game of Risk as a state machine held in one object. The constructor deals
 * territories and builds the card deck from a seeded Random; callers then drive play through
 * public actions, each of which checks the current phase with requirePhase and throws
 * IllegalStateException on an illegal move. Phases go from INITIAL_PLACEMENT into a per-turn cycle
 * of REINFORCEMENT, ATTACK (passing through CAPTURE_MOVE after each conquest) and FORTIFY, and
 * endTurn hands the turn to the next surviving player until GAME_OVER. Ownership and army counts
 * live in two maps keyed by Territory, while player hands are changed through Player.getHand().
 * Most actions append French text to an event log that drainLog hands out and clears.
 */
package risk.engine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import risk.model.Card;
import risk.model.CardType;
import risk.model.Continent;
import risk.model.Player;
import risk.model.Territory;

/**
 * Risk game engine (complete rules).
 * Implements the full state machine: initial placement, reinforcement, attack,
 * conquest and troop movement, fortification, card collection and trade-in,
 * player elimination, and victory.
 * No UI code here.
 */
public final class RiskEngine {

    /** The six phases a turn (and the game) can be in. */
    public enum Phase {
        /**
         * Only ATTACK returns to itself by way of CAPTURE_MOVE. GAME_OVER is entered from attack
         * on world conquest, or from endTurn when at most one player survives, and no action
         * accepts it as its required phase.
         */
        INITIAL_PLACEMENT, REINFORCEMENT, ATTACK, CAPTURE_MOVE, FORTIFY, GAME_OVER
    }

    /**
     * The caller's list is kept, not copied, and its order fixes the turn order;
     * currentPlayerIndex indexes into it.
     */
    private final List<Player> players;
    /**
     * One seeded generator serves dealing, deck shuffling, dice and reshuffles, so the same seed
     * and the same actions reproduce the same deal and rolls.
     */
    private final Random random;
    private final List<String> log = new ArrayList<>();

    /**
     * Every territory gets an entry here and in armies at deal time, starting with 1 army;
     * ownership changes only on conquest or through debugSetOwner.
     */
    private final Map<Territory, Player> owner = new EnumMap<>(Territory.class);
    private final Map<Territory, Integer> armies = new EnumMap<>(Territory.class);
    /**
     * Initial armies still to place per player, already net of the one army dealt on each owned
     * territory.
     */
    private final Map<Player, Integer> remainingInitialArmies = new HashMap<>();
    /**
     * Cards are drawn from the end of this list; traded cards go to discardPile, which refills the
     * deck only once the deck is empty.
     */
    private final List<Card> deck = new ArrayList<>();
    private final List<Card> discardPile = new ArrayList<>();

    private int currentPlayerIndex;
    private Phase phase;
    private Player winner;
    /**
     * Counted across all players, so the trade-in bonus escalates for everyone, not per hand.
     */
    private int tradeInCount; // number of card trade-ins performed so far
    private int pendingReinforcements;
    /**
     * Set by any conquest and consumed in endTurn, so at most one card is earned per turn however
     * many territories fall.
     */
    private boolean cardEarnedThisTurn; // current player conquered at least one territory
    /**
     * The four pendingCapture fields describe the armies that must follow a conquest and are
     * meaningful only during CAPTURE_MOVE.
     */
    private Territory pendingCaptureFrom;
    private Territory pendingCaptureTo;
    private int pendingCaptureMin;
    private int pendingCaptureMax;

    // Last combat result.
    private int[] lastAttackerDice = new int[0];
    private int[] lastDefenderDice = new int[0];
    private int lastAttackerLosses;
    private int lastDefenderLosses;
    private boolean lastAttackConquered;

    // Debug/test hooks: when non-null, the next combat uses these dice instead of rolling.
    private int[] forcedAttackerRoll;
    private int[] forcedDefenderRoll;

    /** Creates a new game and starts the initial placement phase. */
    public RiskEngine(List<Player> players, long seed) {
        // Territories are dealt before the pools are computed because each pool subtracts the
        // territories already holding one army; e.g. a player among three who owns 14 territories
        // has 35 - 14 = 21 left to place.
        this.players = players;
        this.random = new Random(seed);
        dealTerritories();
        buildDeck();
        int pool = initialArmyPoolFor(players.size());
        for (Player p : players) {
            int owned = countTerritories(p);
            remainingInitialArmies.put(p, Math.max(0, pool - owned));
        }
        this.currentPlayerIndex = 0;
        this.phase = Phase.INITIAL_PLACEMENT;
        // The advance starts searching at currentPlayerIndex + 1, so the first placer is player 1
        // when it has armies left, not player 0; if nobody has any left, it goes straight to
        // player 0's reinforcement.
        advanceToPlayerWithRemainingInitialArmies();
        // This message is logged after the advance, so if the game skips straight to
        // reinforcement, that entry comes before it in the log.
        log.add("Nouvelle partie de Risk avec " + players.size() + " joueurs. Placement initial des armées.");
    }

    /**
     * Any count outside 2 to 5, including 1 or 6 and more, falls back to 20.
     */
    private static int initialArmyPoolFor(int n) {
        switch (n) {
            case 2: return 40;
            case 3: return 35;
            case 4: return 30;
            case 5: return 25;
            default: return 20;
        }
    }

    /**
     * Shuffled territories are handed out round-robin in player order, so counts differ by at most
     * one and the earliest players get any extra; an empty player list would make the modulo throw
     * ArithmeticException.
     */
    private void dealTerritories() {
        List<Territory> all = new ArrayList<>(EnumSet.allOf(Territory.class));
        Collections.shuffle(all, random);
        int i = 0;
        for (Territory t : all) {
            Player p = players.get(i % players.size());
            owner.put(t, p);
            armies.put(t, 1);
            i++;
        }
    }

    /**
     * Builds one card per territory, its type cycling INFANTERIE, CAVALERIE, ARTILLERIE in
     * declaration order, plus two jokers with no territory. Shuffling after the deal draws on the
     * same Random, so the deck order also depends on the deal.
     */
    private void buildDeck() {
        Territory[] all = Territory.values();
        CardType[] cycle = {CardType.INFANTERIE, CardType.CAVALERIE, CardType.ARTILLERIE};
        for (int i = 0; i < all.length; i++) {
            deck.add(new Card(all[i], cycle[i % 3]));
        }
        deck.add(new Card(null, CardType.JOKER));
        deck.add(new Card(null, CardType.JOKER));
        Collections.shuffle(deck, random);
    }

    // ----- State queries -----

    public List<Player> getPlayers() { return players; }
    public Player getCurrentPlayer() { return players.get(currentPlayerIndex); }
    public Phase getPhase() { return phase; }
    public Player getWinner() { return winner; }
    public Player getOwner(Territory t) { return owner.get(t); }
    /**
     * Absent entries read as 0.
     */
    public int getArmies(Territory t) { Integer a = armies.get(t); return a == null ? 0 : a; }
    public int getRemainingInitialArmies(Player p) { Integer r = remainingInitialArmies.get(p); return r == null ? 0 : r; }
    public int getPendingReinforcements() { return pendingReinforcements; }
    public int getDeckSize() { return deck.size(); }
    public Territory getPendingCaptureFrom() { return pendingCaptureFrom; }
    public Territory getPendingCaptureTo() { return pendingCaptureTo; }
    public int getPendingCaptureMin() { return pendingCaptureMin; }
    public int getPendingCaptureMax() { return pendingCaptureMax; }
    public int[] getLastAttackerDice() { return lastAttackerDice.clone(); }
    public int[] getLastDefenderDice() { return lastDefenderDice.clone(); }
    public int getLastAttackerLosses() { return lastAttackerLosses; }
    public int getLastDefenderLosses() { return lastDefenderLosses; }
    public boolean wasLastAttackConquered() { return lastAttackConquered; }

    /** Returns and clears the accumulated event log since the last call. */
    public List<String> drainLog() {
        // Returns a copy so that the caller's list survives the clear.
        List<String> copy = new ArrayList<>(log);
        log.clear();
        return copy;
    }

    /**
     * Compares players by reference, as do all the ownership checks in this class.
     */
    public int countTerritories(Player p) {
        int n = 0;
        for (Player o : owner.values()) if (o == p) n++;
        return n;
    }

    public Set<Territory> territoriesOf(Player p) {
        Set<Territory> set = EnumSet.noneOf(Territory.class);
        for (Map.Entry<Territory, Player> e : owner.entrySet()) {
            if (e.getValue() == p) set.add(e.getKey());
        }
        return set;
    }

    /**
     * True only when every territory of the continent is owned by p; a continent with no
     * territories would count as owned.
     */
    private boolean ownsWholeContinent(Player p, Continent c) {
        for (Territory t : Territory.values()) {
            if (t.getContinent() == c && owner.get(t) != p) return false;
        }
        return true;
    }

    private void requirePhase(Phase p) {
        if (phase != p) {
            throw new IllegalStateException("Action invalide en phase " + phase + " (attendu " + p + ")");
        }
    }

    // ----- Phase 1: initial placement -----

    public void placeInitialArmy(Territory t) {
        // Places one army per call. Afterwards the turn passes to the next player with armies
        // left, which is the same player again when all the others have finished.
        requirePhase(Phase.INITIAL_PLACEMENT);
        Player cur = getCurrentPlayer();
        if (owner.get(t) != cur) throw new IllegalStateException("Vous ne contrôlez pas ce territoire.");
        int remaining = getRemainingInitialArmies(cur);
        if (remaining <= 0) throw new IllegalStateException("Vous n'avez plus d'armée initiale à placer.");
        armies.put(t, getArmies(t) + 1);
        remainingInitialArmies.put(cur, remaining - 1);
        log.add(cur.getName() + " place une armée sur " + t.getLabel() + ".");
        advanceToPlayerWithRemainingInitialArmies();
    }

    /**
     * Scans the n seats after the current one, wrapping round and ending with the current player;
     * e.g. with 3 players and current index 2, it checks 0, 1 and then 2.
     */
    private void advanceToPlayerWithRemainingInitialArmies() {
        int n = players.size();
        for (int i = 0; i < n; i++) {
            int idx = (currentPlayerIndex + 1 + i) % n;
            if (getRemainingInitialArmies(players.get(idx)) > 0) {
                currentPlayerIndex = idx;
                return;
            }
        }
        // Everybody has finished the initial placement: start the first regular reinforcement phase.
        currentPlayerIndex = 0;
        phase = Phase.REINFORCEMENT;
        beginReinforcementForCurrentPlayer();
    }

    // ----- Phase 2: reinforcement -----

    /** Computes the reinforcement bonus for a player (continents + territories). */
    public int computeReinforcements(Player p) {
        int territoryCount = countTerritories(p);
        // The base is a third of owned territories, rounded down and never below 3: 11 territories
        // give 3 and 14 give 4. Each fully owned continent then adds its bonus.
        int base = Math.max(3, territoryCount / 3);
        int continentBonus = 0;
        for (Continent c : Continent.values()) {
            if (ownsWholeContinent(p, c)) continentBonus += c.getBonus();
        }
        return base + continentBonus;
    }

    private void beginReinforcementForCurrentPlayer() {
        Player cur = getCurrentPlayer();
        // Overwrites the pending count; trade-ins made later in this phase add to it.
        pendingReinforcements = computeReinforcements(cur);
        log.add(cur.getName() + " reçoit " + pendingReinforcements + " armée(s) de renfort.");
    }

    public boolean mustTradeCards() {
        // Checked only by placeReinforcement, so a hand of five or more blocks placement until
        // trades bring it below five.
        return getCurrentPlayer().getHand().size() >= 5;
    }

    public void placeReinforcement(Territory t, int count) {
        requirePhase(Phase.REINFORCEMENT);
        if (mustTradeCards()) {
            throw new IllegalStateException("Vous devez d'abord échanger un jeu de cartes (5 cartes ou plus en main).");
        }
        Player cur = getCurrentPlayer();
        if (owner.get(t) != cur) throw new IllegalStateException("Vous ne contrôlez pas ce territoire.");
        // Armies may be split over several calls. The call that brings the pending count to 0
        // opens the attack phase, which also ends any chance to trade cards this turn.
        if (count < 1 || count > pendingReinforcements) {
            throw new IllegalStateException("Nombre d'armées invalide.");
        }
        armies.put(t, getArmies(t) + count);
        pendingReinforcements -= count;
        log.add(cur.getName() + " place " + count + " armée(s) sur " + t.getLabel() + ".");
        if (pendingReinforcements == 0) {
            phase = Phase.ATTACK;
        }
    }

    /** Returns the bonus for the N-th trade-in overall: 4,6,8,10,12,15,20,25,30,35,40,45,50,55,60,... */
    private int nextTradeInBonus() {
        // The global counter is incremented before the bonus is computed, so the first trade gives
        // 2 + 2*1 = 4 and the sixth gives 15 + 5*0 = 15. The method is called only after a trade
        // is validated, so a rejected trade does not advance the scale.
        tradeInCount++;
        int n = tradeInCount;
        if (n <= 5) return 2 + 2 * n;
        return 15 + 5 * (n - 6);
    }

    /** Checks whether a set of three cards is a valid trade-in set. */
    public boolean isValidSet(List<Card> chosen) {
        if (chosen.size() != 3) return false;
        // Jokers are not counted, which makes any set holding a joker valid: two equal cards plus
        // a joker pass as three of a kind, and two different ones pass as one of each. INF, INF,
        // CAV fails both tests, since two types are present and INF repeats.
        int inf = 0, cav = 0, art = 0;
        for (Card c : chosen) {
            switch (c.getType()) {
                case INFANTERIE: inf++; break;
                case CAVALERIE: cav++; break;
                case ARTILLERIE: art++; break;
                default: break; // joker matches anything
            }
        }
        int distinctPresent = (inf > 0 ? 1 : 0) + (cav > 0 ? 1 : 0) + (art > 0 ? 1 : 0);
        // A count of zero types, as with three jokers, also passes as three of a kind.
        boolean threeOfAKind = distinctPresent <= 1;
        boolean oneOfEach = inf <= 1 && cav <= 1 && art <= 1;
        return threeOfAKind || oneOfEach;
    }

    /** Finds any valid trade-in set in the given player's hand, or null. */
    public List<Card> findAnySet(Player p) {
        // Tries triples in hand order with i < j < k and returns the first valid one as a new
        // list; a hand of fewer than three cards, or one with no valid triple, gives null.
        List<Card> hand = p.getHand();
        int n = hand.size();
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                for (int k = j + 1; k < n; k++) {
                    List<Card> triple = new ArrayList<>();
                    triple.add(hand.get(i));
                    triple.add(hand.get(j));
                    triple.add(hand.get(k));
                    if (isValidSet(triple)) return triple;
                }
            }
        }
        return null;
    }

    public void tradeInCards(List<Card> chosen) {
        requirePhase(Phase.REINFORCEMENT);
        if (!isValidSet(chosen)) {
            throw new IllegalStateException("Ce n'est pas un jeu de cartes valide.");
        }
        Player cur = getCurrentPlayer();
        // Works on a copy, so removing cards from the hand cannot disturb the loop even if the
        // caller passed the hand itself. All cards are checked before any state changes.
        List<Card> toTrade = new ArrayList<>(chosen);
        for (Card c : toTrade) {
            if (!cur.getHand().contains(c)) throw new IllegalStateException("Cette carte n'est pas dans votre main.");
        }
        // Trading does not look at pendingReinforcements, so it is allowed at any point in
        // REINFORCEMENT before the last army is placed.
        int bonus = nextTradeInBonus();
        pendingReinforcements += bonus;
        log.add(cur.getName() + " échange un jeu de cartes contre " + bonus + " armée(s) de renfort.");
        for (Card c : toTrade) {
            // Jokers carry no territory, so they never earn the +2 territory bonus below.
            cur.getHand().remove(c);
            discardPile.add(c);
            // Territory-card bonus: +2 armies on the named territory if the player owns it.
            if (c.getTerritory() != null && owner.get(c.getTerritory()) == cur) {
                armies.put(c.getTerritory(), getArmies(c.getTerritory()) + 2);
                log.add("Bonus de territoire : +2 armées sur " + c.getTerritory().getLabel() + ".");
            }
        }
    }

    // ----- Phase 3: attack -----

    public void attack(Territory from, Territory to, int attackerDiceRequested) {
        requirePhase(Phase.ATTACK);
        Player cur = getCurrentPlayer();
        if (owner.get(from) != cur) throw new IllegalStateException("Vous ne contrôlez pas le territoire attaquant.");
        if (owner.get(to) == cur) throw new IllegalStateException("Ce territoire vous appartient déjà.");
        if (!from.isNeighbor(to)) throw new IllegalStateException("Ces territoires ne sont pas voisins.");
        int fromArmies = getArmies(from);
        if (fromArmies < 2) {
            throw new IllegalStateException("Il faut au moins 2 armées pour attaquer (une doit rester en place).");
        }
        // One army must stay behind, so 2 armies allow 1 die, 3 allow 2, and 4 or more allow 3.
        int maxAttackerDice = Math.min(3, fromArmies - 1);
        if (attackerDiceRequested < 1 || attackerDiceRequested > maxAttackerDice) {
            throw new IllegalStateException("Nombre de dés d'attaque invalide (1 à " + maxAttackerDice + ").");
        }

        Player defender = owner.get(to);
        int toArmies = getArmies(to);
        // The defender always rolls as many dice as allowed, up to 2.
        int defenderDice = Math.min(2, toArmies);

        // Forced rolls also replace the dice counts: their lengths, not the requested numbers,
        // decide how many pairs are compared.
        int[] atk = forcedAttackerRoll != null ? forcedAttackerRoll : rollDice(attackerDiceRequested);
        int[] def = forcedDefenderRoll != null ? forcedDefenderRoll : rollDice(defenderDice);
        forcedAttackerRoll = null;
        forcedDefenderRoll = null;

        // Sorting happens in place, so an array passed to debugForceNextRoll ends up reordered.
        sortDescending(atk);
        sortDescending(def);

        int attackerLosses = 0;
        int defenderLosses = 0;
        // The highest dice are paired and ties go to the defender; e.g. attack [6,3,2] against
        // defence [5,3] costs the defender one (6 > 5) and the attacker one (3 = 3).
        int comparisons = Math.min(atk.length, def.length);
        for (int i = 0; i < comparisons; i++) {
            if (atk[i] > def[i]) {
                defenderLosses++;
            } else {
                attackerLosses++;
            }
        }

        armies.put(from, fromArmies - attackerLosses);
        armies.put(to, toArmies - defenderLosses);

        // Stores the sorted arrays themselves; the getters hand out clones.
        lastAttackerDice = atk;
        lastDefenderDice = def;
        lastAttackerLosses = attackerLosses;
        lastDefenderLosses = defenderLosses;
        lastAttackConquered = false;

        log.add(cur.getName() + " attaque " + to.getLabel() + " depuis " + from.getLabel()
                + " : dés attaque " + describeDice(atk) + ", dés défense " + describeDice(def)
                + " → attaquant perd " + attackerLosses + ", défenseur perd " + defenderLosses + ".");

        if (getArmies(to) <= 0) {
            // Conquest.
            lastAttackConquered = true;
            // Ownership moves before the elimination test so that countTerritories(defender)
            // already excludes this territory; an eliminated defender's cards then join the
            // attacker's hand.
            owner.put(to, cur);
            armies.put(to, 0);
            cardEarnedThisTurn = true;
            log.add(cur.getName() + " conquiert " + to.getLabel() + " !");

            boolean defenderEliminated = countTerritories(defender) == 0;
            if (defenderEliminated) {
                defender.setEliminated(true);
                cur.getHand().addAll(defender.getHand());
                defender.getHand().clear();
                log.add(defender.getName() + " est éliminé ! Ses cartes passent à " + cur.getName() + ".");
            }
            // World conquest ends the game at once and returns before CAPTURE_MOVE is set up.
            if (countTerritories(cur) == Territory.values().length) {
                winner = cur;
                phase = Phase.GAME_OVER;
                log.add(cur.getName() + " contrôle le monde entier et remporte la partie !");
                return;
            }

            phase = Phase.CAPTURE_MOVE;
            pendingCaptureFrom = from;
            pendingCaptureTo = to;
            // At least as many armies as dice rolled must follow, and at most all but one; e.g.
            // rolling 3 dice from 4 armies with no losses gives min 3 and max 3. The two clamps
            // keep min at 1 or more and max no lower than min.
            pendingCaptureMin = Math.min(attackerDiceRequested, getArmies(from));
            pendingCaptureMax = getArmies(from) - 1;
            if (pendingCaptureMin < 1) pendingCaptureMin = 1;
            if (pendingCaptureMax < pendingCaptureMin) pendingCaptureMax = pendingCaptureMin;
        }
    }

    private int[] rollDice(int count) {
        int[] result = new int[count];
        // Each die is a value from 1 to 6 drawn from the shared Random.
        for (int i = 0; i < count; i++) result[i] = 1 + random.nextInt(6);
        return result;
    }

    /**
     * Quadratic exchange sort into descending order; unforced arrays hold at most three dice.
     */
    private static void sortDescending(int[] arr) {
        for (int i = 0; i < arr.length; i++) {
            for (int j = i + 1; j < arr.length; j++) {
                if (arr[j] > arr[i]) {
                    int tmp = arr[i];
                    arr[i] = arr[j];
                    arr[j] = tmp;
                }
            }
        }
    }

    /**
     * Formats dice as, for example, [6, 3, 2] for the log.
     */
    private static String describeDice(int[] dice) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < dice.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(dice[i]);
        }
        sb.append("]");
        return sb.toString();
    }

    public void completeCaptureMove(int count) {
        requirePhase(Phase.CAPTURE_MOVE);
        // Accepts only counts within the range computed by attack, then returns to ATTACK so the
        // player can keep attacking.
        if (count < pendingCaptureMin || count > pendingCaptureMax) {
            throw new IllegalStateException("Nombre d'armées invalide (" + pendingCaptureMin + " à " + pendingCaptureMax + ").");
        }
        armies.put(pendingCaptureFrom, getArmies(pendingCaptureFrom) - count);
        armies.put(pendingCaptureTo, getArmies(pendingCaptureTo) + count);
        log.add(getCurrentPlayer().getName() + " déplace " + count + " armée(s) vers " + pendingCaptureTo.getLabel() + ".");
        // Only from and to are cleared; min and max keep their last values.
        pendingCaptureFrom = null;
        pendingCaptureTo = null;
        phase = Phase.ATTACK;
    }

    public void endAttackPhase() {
        requirePhase(Phase.ATTACK);
        // This is the only public way into FORTIFY.
        phase = Phase.FORTIFY;
    }

    // ----- Phase 4: fortification -----

    /** Checks that destination is reachable from source through territories owned by the same player. */
    public boolean canFortify(Territory from, Territory to) {
        Player cur = getCurrentPlayer();
        // Requires the same owner at both ends, two distinct territories, and at least 2 armies at
        // the source so that one stays behind.
        if (owner.get(from) != cur || owner.get(to) != cur || from == to) return false;
        if (getArmies(from) < 2) return false;
        // BFS through territories owned by the current player.
        return isConnectedThroughOwnTerritory(from, to, cur);
    }

    /**
     * Breadth-first search that only enters neighbours owned by p. The start territory is not
     * checked here, and from == to returns true at once.
     */
    private boolean isConnectedThroughOwnTerritory(Territory from, Territory to, Player p) {
        Set<Territory> visited = new HashSet<>();
        Deque<Territory> queue = new ArrayDeque<>();
        queue.add(from);
        visited.add(from);
        while (!queue.isEmpty()) {
            Territory t = queue.poll();
            if (t == to) return true;
            for (Territory n : t.getNeighbors()) {
                if (owner.get(n) == p && !visited.contains(n)) {
                    visited.add(n);
                    queue.add(n);
                }
            }
        }
        return false;
    }

    public void fortify(Territory from, Territory to, int count) {
        requirePhase(Phase.FORTIFY);
        if (!canFortify(from, to)) throw new IllegalStateException("Fortification impossible entre ces territoires.");
        // Only one fortification is allowed per turn, because a successful move ends the turn
        // immediately.
        if (count < 1 || count > getArmies(from) - 1) {
            throw new IllegalStateException("Nombre d'armées invalide.");
        }
        armies.put(from, getArmies(from) - count);
        armies.put(to, getArmies(to) + count);
        log.add(getCurrentPlayer().getName() + " déplace " + count + " armée(s) de " + from.getLabel()
                + " vers " + to.getLabel() + ".");
        endTurn();
    }

    public void skipFortify() {
        requirePhase(Phase.FORTIFY);
        endTurn();
    }

    // ----- End of turn -----

    private void endTurn() {
        // Reached from fortify or skipFortify: draws the earned card, checks for a last survivor,
        // then hands the turn to the next player who is not eliminated and starts that player's
        // reinforcement.
        Player cur = getCurrentPlayer();

        // Draw a card if at least one territory was conquered this turn.
        if (cardEarnedThisTurn) {
            ensureDeckHasCards();
            // If both the deck and the discard pile are empty, no card is drawn, but the flag is
            // still reset.
            if (!deck.isEmpty()) {
                Card drawn = deck.remove(deck.size() - 1);
                cur.getHand().add(drawn);
                log.add(cur.getName() + " gagne une carte Risk (" + drawn.getLabel() + ").");
            }
        }
        cardEarnedThisTurn = false;

        // Pass to the next non-eliminated player.
        int n = players.size();
        int nextIndex = currentPlayerIndex;
        int aliveCount = 0;
        Player onlySurvivor = null;
        for (Player p : players) {
            if (!p.isEliminated()) {
                aliveCount++;
                onlySurvivor = p;
            }
        }
        // Victory by elimination is detected here at the end of a turn, not during attack.
        if (aliveCount <= 1) {
            winner = onlySurvivor;
            phase = Phase.GAME_OVER;
            if (winner != null) log.add(winner.getName() + " est le dernier joueur en lice et remporte la partie !");
            return;
        }
        // Searches forward from the next seat, wrapping round, and takes the first player who is
        // not eliminated.
        for (int i = 1; i <= n; i++) {
            int idx = (currentPlayerIndex + i) % n;
            if (!players.get(idx).isEliminated()) {
                nextIndex = idx;
                break;
            }
        }
        currentPlayerIndex = nextIndex;
        phase = Phase.REINFORCEMENT;
        beginReinforcementForCurrentPlayer();
    }

    // ----- Test/debug hooks -----

    void debugForceNextRoll(int[] attackerDice, int[] defenderDice) {
        // The next attack uses these dice, whatever counts it requested, and then clears both.
        this.forcedAttackerRoll = attackerDice;
        this.forcedDefenderRoll = defenderDice;
    }

    void debugSetArmies(Territory t, int count) {
        // This setter and the other debug setters bypass every rule check and update no derived
        // state such as pending captures or elimination flags.
        armies.put(t, count);
    }

    void debugSetOwner(Territory t, Player p) {
        owner.put(t, p);
    }

    void debugSetPhase(Phase p) {
        this.phase = p;
    }

    void debugSetPendingReinforcements(int n) {
        this.pendingReinforcements = n;
    }

    void debugSetCurrentPlayer(Player p) {
        // A player not in the list gives index -1, after which getCurrentPlayer throws on
        // players.get(-1).
        this.currentPlayerIndex = players.indexOf(p);
    }

    private void ensureDeckHasCards() {
        // Refills only when the deck is empty and the discard pile is not, reshuffling with the
        // shared Random.
        if (deck.isEmpty() && !discardPile.isEmpty()) {
            deck.addAll(discardPile);
            discardPile.clear();
            Collections.shuffle(deck, random);
            log.add("La pioche de cartes Risk est reconstituée à partir de la défausse.");
        }
    }
}
