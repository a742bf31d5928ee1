/*
 * Exercises the engine's rules in order: the opening deal and initial placement, reinforcement
 * counts, card sets and trades, dice resolution, conquest and capture moves, fortifying, turn
 * passing, and elimination ending the game. Most tests use board to set a known position through
 * the debug setters, then force dice so combat outcomes are fixed. The static helpers players,
 * board and cards are also used by the AI tests in this package.
 */
package risk.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import risk.engine.RiskEngine.Phase;
import risk.model.Card;
import risk.model.CardType;
import risk.model.Player;
import risk.model.PlayerColor;
import risk.model.Territory;

class RiskEngineTest {

    static List<Player> players(int n) {
        List<Player> players = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Colours are taken by index, so n may not exceed the number of PlayerColor values.
            players.add(new Player("Joueur " + (i + 1), PlayerColor.values()[i], false));
        }
        return players;
    }

    /** Gives every territory to {@code rest} with 3 armies, then {@code owned} to {@code p}, in the given phase. */
    static RiskEngine board(List<Player> players, Player p, Player rest, Phase phase, Territory... owned) {
        // The constructor deals a real game, but the loop then overwrites every owner and army
        // count, so the result never depends on that deal.
        RiskEngine engine = new RiskEngine(players, 7);
        for (Territory t : Territory.values()) {
            engine.debugSetOwner(t, rest);
            engine.debugSetArmies(t, 3);
        }
        // Runs after the loop, so the listed territories change owner and keep 3 armies each.
        for (Territory t : owned) engine.debugSetOwner(t, p);
        // Sets the current player and the phase directly, skipping the normal turn sequence.
        engine.debugSetCurrentPlayer(p);
        engine.debugSetPhase(phase);
        return engine;
    }

    static List<Card> cards(CardType... types) {
        List<Card> cards = new ArrayList<>();
        // These cards name no territory, so trading them cannot add armies to any territory.
        for (CardType type : types) cards.add(new Card(null, type));
        return cards;
    }

    @Test
    void newGameDealsEveryTerritoryRoundRobinWithTheInitialPools() {
        // Indexed by n - 2: two players start with 40 armies each, and six players with 20.
        int[] pools = {40, 35, 30, 25, 20};
        for (int n = 2; n <= 6; n++) {
            List<Player> players = players(n);
            RiskEngine engine = new RiskEngine(players, n);
            assertEquals(Phase.INITIAL_PLACEMENT, engine.getPhase());
            for (Territory t : Territory.values()) assertEquals(1, engine.getArmies(t));
            int dealt = 0;
            for (int j = 0; j < n; j++) {
                // Ceiling of (42 - j) / n, which is how a round-robin deal splits 42 territories.
                // For example, with n = 4 the counts are 45/4 = 11, 44/4 = 11, 43/4 = 10 and 42/4
                // = 10, for a total of 42.
                int expected = (42 - j + n - 1) / n;
                assertEquals(expected, engine.countTerritories(players.get(j)));
                // Each dealt territory already holds one army from the pool. With 4 players, the
                // first player has 30 - 11 = 19 armies left to place.
                assertEquals(pools[n - 2] - expected, engine.getRemainingInitialArmies(players.get(j)));
                dealt += expected;
            }
            assertEquals(42, dealt);
        }
    }

    @Test
    void initialPlacementRefusesForeignTerritoriesAndEndsInReinforcement() {
        List<Player> players = players(3);
        RiskEngine engine = new RiskEngine(players, 3);
        // Places one army per call for whoever is current, until the engine itself leaves the
        // placement phase once every pool is empty.
        while (engine.getPhase() == Phase.INITIAL_PLACEMENT) {
            Player cur = engine.getCurrentPlayer();
            Player other = players.get((players.indexOf(cur) + 1) % 3);
            Territory foreign = engine.territoriesOf(other).iterator().next();
            assertThrows(IllegalStateException.class, () -> engine.placeInitialArmy(foreign));
            Territory own = engine.territoriesOf(cur).iterator().next();
            int before = engine.getArmies(own);
            engine.placeInitialArmy(own);
            assertEquals(before + 1, engine.getArmies(own));
        }
        for (Player p : players) assertEquals(0, engine.getRemainingInitialArmies(p));
        assertEquals(Phase.REINFORCEMENT, engine.getPhase());
        // After placement the first player opens the first turn, with the standard reinforcement
        // count already pending.
        assertSame(players.get(0), engine.getCurrentPlayer());
        assertEquals(engine.computeReinforcements(players.get(0)), engine.getPendingReinforcements());
    }

    @Test
    void reinforcementsCountTerritoriesAndWholeContinents() {
        List<Player> players = players(2);
        Player a = players.get(0);
        RiskEngine engine = board(players, a, players.get(1), Phase.REINFORCEMENT,
                Territory.INDONESIE, Territory.NOUVELLE_GUINEE, Territory.AUSTRALIE_OCCIDENTALE);
        // Three territories give 3 / 3 = 1, but the test expects 3, the minimum.
        assertEquals(3, engine.computeReinforcements(a));
        engine.debugSetOwner(Territory.AUSTRALIE_ORIENTALE, a);
        // The fourth Australian territory completes that continent and adds its bonus of 2.
        assertEquals(3 + 2, engine.computeReinforcements(a));
        for (Territory t : new Territory[] {Territory.ALASKA, Territory.ALBERTA, Territory.ONTARIO,
                Territory.QUEBEC, Territory.GROENLAND, Territory.ISLANDE, Territory.UKRAINE,
                Territory.EGYPTE, Territory.CONGO, Territory.CHINE, Territory.INDE}) {
            engine.debugSetOwner(t, a);
        }
        // Eleven more territories make 15 in all, giving 15 / 3 = 5. None of the additions
        // completes another continent, so only Australia's 2 is added.
        assertEquals(15 / 3 + 2, engine.computeReinforcements(a));
    }

    @Test
    void placingReinforcementsStopsAtThePendingCountThenAttacks() {
        List<Player> players = players(2);
        Player a = players.get(0);
        RiskEngine engine = board(players, a, players.get(1), Phase.REINFORCEMENT, Territory.ALASKA);
        engine.debugSetPendingReinforcements(3);
        // Kamchatka belongs to the opponent, and 4 armies would exceed the 3 pending.
        assertThrows(IllegalStateException.class, () -> engine.placeReinforcement(Territory.KAMTCHATKA, 1));
        assertThrows(IllegalStateException.class, () -> engine.placeReinforcement(Territory.ALASKA, 4));
        engine.placeReinforcement(Territory.ALASKA, 2);
        assertEquals(Phase.REINFORCEMENT, engine.getPhase());
        // Placing the last pending army brings Alaska to 3 + 3 = 6 and moves the phase to ATTACK.
        engine.placeReinforcement(Territory.ALASKA, 1);
        assertEquals(6, engine.getArmies(Territory.ALASKA));
        assertEquals(Phase.ATTACK, engine.getPhase());
    }

    @Test
    void validSetsAreThreeAlikeOrOneOfEachWithJokersWild() {
        RiskEngine engine = new RiskEngine(players(2), 1);
        CardType inf = CardType.INFANTERIE, cav = CardType.CAVALERIE, art = CardType.ARTILLERIE, joker = CardType.JOKER;
        assertTrue(engine.isValidSet(cards(art, art, art)));
        assertTrue(engine.isValidSet(cards(inf, cav, art)));
        assertTrue(engine.isValidSet(cards(inf, inf, joker)));
        assertTrue(engine.isValidSet(cards(inf, cav, joker)));
        assertTrue(engine.isValidSet(cards(joker, joker, cav)));
        assertFalse(engine.isValidSet(cards(inf, inf, cav)));
        // A set must be exactly three cards, so both two and four are refused.
        assertFalse(engine.isValidSet(cards(inf, cav)));
        assertFalse(engine.isValidSet(cards(inf, cav, art, joker)));
    }

    @Test
    void tradesGiveTheGrowingBonusAndTwoArmiesOnHeldTerritoriesAndAreForcedAtFiveCards() {
        List<Player> players = players(2);
        Player a = players.get(0);
        RiskEngine engine = board(players, a, players.get(1), Phase.REINFORCEMENT, Territory.ALASKA);
        // The expected bonuses for the first seven trades, in order.
        int[] bonuses = {4, 6, 8, 10, 12, 15, 20};
        for (int bonus : bonuses) {
            // Clearing the pending count makes each assertion read only the bonus of that trade.
            engine.debugSetPendingReinforcements(0);
            List<Card> set = cards(CardType.JOKER, CardType.JOKER, CardType.JOKER);
            // The cards are added to the hand first because the engine removes traded cards from
            // it, as the empty-hand check confirms.
            a.getHand().addAll(set);
            engine.tradeInCards(set);
            assertEquals(bonus, engine.getPendingReinforcements());
            assertTrue(a.getHand().isEmpty());
        }
        // Both cards name a territory, but only Alaska is held by the player. Alaska gains 2
        // armies on the spot (3 to 5), while Kamchatka stays at 3.
        List<Card> set = new ArrayList<>(List.of(new Card(Territory.ALASKA, CardType.INFANTERIE),
                new Card(Territory.KAMTCHATKA, CardType.INFANTERIE), new Card(null, CardType.JOKER)));
        a.getHand().addAll(set);
        engine.tradeInCards(set);
        assertEquals(3 + 2, engine.getArmies(Territory.ALASKA));
        assertEquals(3, engine.getArmies(Territory.KAMTCHATKA));

        List<Card> other = cards(CardType.JOKER, CardType.JOKER, CardType.JOKER);
        // Cards not in the hand are refused, as is an invalid set.
        assertThrows(IllegalStateException.class, () -> engine.tradeInCards(other));
        assertThrows(IllegalStateException.class,
                () -> engine.tradeInCards(cards(CardType.INFANTERIE, CardType.INFANTERIE, CardType.CAVALERIE)));

        // Five cards in hand force a trade, and placement is refused until it happens. This hand
        // holds exactly one kind of valid set, infantry-cavalry-artillery, and trading it leaves
        // two cards.
        a.getHand().addAll(cards(CardType.INFANTERIE, CardType.INFANTERIE, CardType.CAVALERIE,
                CardType.CAVALERIE, CardType.ARTILLERIE));
        assertTrue(engine.mustTradeCards());
        assertThrows(IllegalStateException.class, () -> engine.placeReinforcement(Territory.ALASKA, 1));
        engine.tradeInCards(engine.findAnySet(a));
        assertFalse(engine.mustTradeCards());
        engine.placeReinforcement(Territory.ALASKA, 1);
    }

    @Test
    void attackComparesSortedDiceWithTiesToTheDefender() {
        List<Player> players = players(2);
        RiskEngine engine = board(players, players.get(0), players.get(1), Phase.ATTACK, Territory.ALASKA);
        engine.debugSetArmies(Territory.ALASKA, 5);
        // The dice are compared highest against highest. Sorted, 6 beats 5, then the tie of 3
        // against 3 goes to the defender; the attacker's 2 is not compared because the defender
        // rolled only two dice. Alaska drops to 4 and Kamchatka to 2.
        engine.debugForceNextRoll(new int[] {3, 6, 2}, new int[] {3, 5});
        engine.attack(Territory.ALASKA, Territory.KAMTCHATKA, 3);
        assertEquals(1, engine.getLastAttackerLosses());
        assertEquals(1, engine.getLastDefenderLosses());
        assertEquals(4, engine.getArmies(Territory.ALASKA));
        assertEquals(2, engine.getArmies(Territory.KAMTCHATKA));
        assertEquals(6, engine.getLastAttackerDice()[0]);
        assertFalse(engine.wasLastAttackConquered());
        assertEquals(Phase.ATTACK, engine.getPhase());
    }

    @Test
    void attackRefusesWrongTerritoriesAndDiceCounts() {
        List<Player> players = players(2);
        RiskEngine engine = board(players, players.get(0), players.get(1), Phase.ATTACK,
                Territory.ALASKA, Territory.ALBERTA);
        // The refusals in order: an attack from a foreign territory, an attack on one's own
        // territory, and an attack on Ontario, which does not border Alaska.
        assertThrows(IllegalStateException.class, () -> engine.attack(Territory.KAMTCHATKA, Territory.ALASKA, 1));
        assertThrows(IllegalStateException.class, () -> engine.attack(Territory.ALASKA, Territory.ALBERTA, 1));
        assertThrows(IllegalStateException.class, () -> engine.attack(Territory.ALASKA, Territory.ONTARIO, 1));
        // With Alaska at 3 armies, 3 dice are refused, as are 0 dice. Once Alaska is down to 1
        // army, even a single die is refused.
        assertThrows(IllegalStateException.class, () -> engine.attack(Territory.ALASKA, Territory.KAMTCHATKA, 3));
        assertThrows(IllegalStateException.class, () -> engine.attack(Territory.ALASKA, Territory.KAMTCHATKA, 0));
        engine.debugSetArmies(Territory.ALASKA, 1);
        assertThrows(IllegalStateException.class, () -> engine.attack(Territory.ALASKA, Territory.KAMTCHATKA, 1));
    }

    @Test
    void conquestAsksForACaptureMoveWithinItsBounds() {
        List<Player> players = players(2);
        Player a = players.get(0);
        RiskEngine engine = board(players, a, players.get(1), Phase.ATTACK, Territory.ALASKA);
        engine.debugSetArmies(Territory.ALASKA, 6);
        engine.debugSetArmies(Territory.KAMTCHATKA, 1);
        engine.debugForceNextRoll(new int[] {6, 5, 4}, new int[] {1});
        engine.attack(Territory.ALASKA, Territory.KAMTCHATKA, 3);
        assertTrue(engine.wasLastAttackConquered());
        assertSame(a, engine.getOwner(Territory.KAMTCHATKA));
        assertEquals(Phase.CAPTURE_MOVE, engine.getPhase());
        // The minimum move equals the 3 dice rolled, and the maximum is 6 armies minus the 1 that
        // must stay behind.
        assertEquals(3, engine.getPendingCaptureMin());
        assertEquals(5, engine.getPendingCaptureMax());
        assertThrows(IllegalStateException.class, () -> engine.completeCaptureMove(2));
        assertThrows(IllegalStateException.class, () -> engine.completeCaptureMove(6));
        // Moving 4 leaves 6 - 4 = 2 in Alaska, and the 4 moved become Kamchatka's whole garrison.
        engine.completeCaptureMove(4);
        assertEquals(2, engine.getArmies(Territory.ALASKA));
        assertEquals(4, engine.getArmies(Territory.KAMTCHATKA));
        assertEquals(Phase.ATTACK, engine.getPhase());
    }

    @Test
    void fortifyOnlyThroughOwnTerritoriesThenPassesTheTurn() {
        List<Player> players = players(2);
        Player a = players.get(0);
        RiskEngine engine = board(players, a, players.get(1), Phase.ATTACK,
                Territory.ALASKA, Territory.ALBERTA, Territory.ONTARIO, Territory.ARGENTINE);
        engine.endAttackPhase();
        assertEquals(Phase.FORTIFY, engine.getPhase());
        // Alaska reaches Ontario through Alberta, all held by the player. Argentina is held too
        // but is not connected, and Kamchatka belongs to the enemy.
        assertTrue(engine.canFortify(Territory.ALASKA, Territory.ONTARIO));
        assertFalse(engine.canFortify(Territory.ALASKA, Territory.ARGENTINE));
        assertFalse(engine.canFortify(Territory.ALASKA, Territory.KAMTCHATKA));
        assertThrows(IllegalStateException.class, () -> engine.fortify(Territory.ALASKA, Territory.ARGENTINE, 1));
        // Alaska holds 3, so moving all 3 is refused because one army must remain.
        assertThrows(IllegalStateException.class, () -> engine.fortify(Territory.ALASKA, Territory.ONTARIO, 3));
        int deck = engine.getDeckSize();
        engine.fortify(Territory.ALASKA, Territory.ONTARIO, 2);
        assertEquals(1, engine.getArmies(Territory.ALASKA));
        assertEquals(5, engine.getArmies(Territory.ONTARIO));
        // Nothing was conquered this turn, so the deck and hand are unchanged. The single fortify
        // move ends the turn and hands the next player a computed reinforcement.
        assertEquals(deck, engine.getDeckSize());
        assertTrue(a.getHand().isEmpty());
        assertSame(players.get(1), engine.getCurrentPlayer());
        assertEquals(Phase.REINFORCEMENT, engine.getPhase());
        assertEquals(engine.computeReinforcements(players.get(1)), engine.getPendingReinforcements());
    }

    @Test
    void aConquestEarnsOneCardAndTheTurnSkipsEliminatedPlayers() {
        List<Player> players = players(3);
        Player a = players.get(0);
        RiskEngine engine = board(players, a, players.get(2), Phase.ATTACK, Territory.ALASKA);
        // With player 2 marked eliminated, the turn must skip from player 1 to player 3.
        players.get(1).setEliminated(true);
        engine.debugSetArmies(Territory.ALASKA, 4);
        engine.debugSetArmies(Territory.KAMTCHATKA, 1);
        engine.debugForceNextRoll(new int[] {6}, new int[] {1});
        engine.attack(Territory.ALASKA, Territory.KAMTCHATKA, 1);
        engine.completeCaptureMove(1);
        engine.endAttackPhase();
        int deck = engine.getDeckSize();
        // Skipping the fortify ends the turn. The conquest earned exactly one card, which is drawn
        // from the deck.
        engine.skipFortify();
        assertEquals(1, a.getHand().size());
        assertEquals(deck - 1, engine.getDeckSize());
        assertSame(players.get(2), engine.getCurrentPlayer());
    }

    @Test
    void eliminationHandsOverCardsAndTheWholeWorldWins() {
        List<Player> players = players(2);
        Player a = players.get(0);
        Player b = players.get(1);
        // The roles are swapped here: b holds only Kamchatka, and a, the current player, holds
        // everything else.
        RiskEngine engine = board(players, b, a, Phase.ATTACK, Territory.KAMTCHATKA);
        engine.debugSetCurrentPlayer(a);
        engine.debugSetArmies(Territory.KAMTCHATKA, 1);
        b.getHand().addAll(cards(CardType.INFANTERIE, CardType.JOKER));
        a.getHand().addAll(cards(CardType.CAVALERIE));
        engine.debugForceNextRoll(new int[] {6, 6}, new int[] {2});
        engine.attack(Territory.ALASKA, Territory.KAMTCHATKA, 2);
        // Taking b's last territory eliminates b and passes b's two cards to a, for 1 + 2 = 3.
        // Holding all 42 territories ends the game at once, with a as the winner.
        assertTrue(b.isEliminated());
        assertTrue(b.getHand().isEmpty());
        assertEquals(3, a.getHand().size());
        assertEquals(42, engine.countTerritories(a));
        assertEquals(Phase.GAME_OVER, engine.getPhase());
        assertSame(a, engine.getWinner());
    }
}
