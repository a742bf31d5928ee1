/*
 * Checks the AI's choices on one fixed two-player position. The AI holds Alaska (10 armies), the
 * North-West Territories (5) and Alberta (2). The opponent holds every other territory at 3
 * armies, except Kamchatka at 2 and Ontario at 6. The Random is seeded so repeated runs make the
 * same choices.
 */
package risk.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

import risk.engine.RiskEngine.Phase;
import risk.model.Player;
import risk.model.Territory;

class RiskAiPlayerTest {

    /**
     * JUnit builds a new instance for each test, so every test gets fresh players with empty
     * hands.
     */
    private final List<Player> players = RiskEngineTest.players(2);
    private final Player ai = players.get(0);
    private final Random random = new Random(1);

    /** The AI holds Alaska (10), the North-West Territories (5) and Alberta (2); Kamchatka (2) and Ontario (6) face it. */
    private RiskEngine board(Phase phase) {
        RiskEngine engine = RiskEngineTest.board(players, ai, players.get(1), phase,
                Territory.ALASKA, Territory.TERRITOIRES_DU_NORD_OUEST, Territory.ALBERTA);
        engine.debugSetArmies(Territory.ALASKA, 10);
        engine.debugSetArmies(Territory.TERRITOIRES_DU_NORD_OUEST, 5);
        engine.debugSetArmies(Territory.ALBERTA, 2);
        engine.debugSetArmies(Territory.KAMTCHATKA, 2);
        engine.debugSetArmies(Territory.ONTARIO, 6);
        return engine;
    }

    @Test
    void placesOnTheWeakestBorder() {
        RiskEngine engine = board(Phase.REINFORCEMENT);
        // Alberta, with 2 armies, is the AI's smallest territory, and both the opening placement
        // and the turn reinforcement are expected to pick it.
        assertSame(Territory.ALBERTA, RiskAiPlayer.chooseReinforcementPlacement(engine, ai, random));
        assertSame(Territory.ALBERTA, RiskAiPlayer.chooseInitialPlacement(engine, ai, random));
    }

    @Test
    void attacksWithTheGreatestAdvantageOrNotAtAll() {
        RiskEngine engine = board(Phase.ATTACK);
        // Alaska's 10 against Kamchatka's 2 is the widest gap on the board, and 10 armies allow
        // the full 3 dice.
        RiskAiPlayer.AttackChoice choice = RiskAiPlayer.chooseAttack(engine, ai, random);
        assertSame(Territory.ALASKA, choice.from);
        assertSame(Territory.KAMTCHATKA, choice.to);
        assertEquals(3, choice.dice);

        // With Alaska at 3 against Kamchatka's 2, and the North-West Territories at 4 facing
        // Ontario's 6, the AI is expected to pass rather than attack.
        engine.debugSetArmies(Territory.ALASKA, 3);
        engine.debugSetArmies(Territory.TERRITOIRES_DU_NORD_OUEST, 4);
        assertNull(RiskAiPlayer.chooseAttack(engine, ai, random));
    }

    @Test
    void movesEverythingItMayIntoAConquest() {
        RiskEngine engine = board(Phase.ATTACK);
        engine.debugSetArmies(Territory.KAMTCHATKA, 1);
        // Three sixes against a single one make the attack on the lone defender certain to
        // conquer.
        engine.debugForceNextRoll(new int[] {6, 6, 6}, new int[] {1});
        engine.attack(Territory.ALASKA, Territory.KAMTCHATKA, 3);
        // Alaska held 10 armies, and the AI moves all of them but the one that must stay behind,
        // leaving 1.
        assertEquals(9, RiskAiPlayer.chooseCaptureMove(engine));
        engine.completeCaptureMove(RiskAiPlayer.chooseCaptureMove(engine));
        assertEquals(1, engine.getArmies(Territory.ALASKA));
    }

    @Test
    void fortifiesTheWeakestBorderFromTheStrongestReachableTerritory() {
        RiskEngine engine = board(Phase.FORTIFY);
        // Argentina's 20 armies are the AI's largest stack but cannot reach Alberta through the
        // AI's own territories. The source is therefore Alaska, which moves 10 minus 1 = 9 armies.
        engine.debugSetOwner(Territory.ARGENTINE, ai);
        engine.debugSetArmies(Territory.ARGENTINE, 20);
        RiskAiPlayer.FortifyChoice choice = RiskAiPlayer.chooseFortify(engine, ai);
        assertSame(Territory.ALASKA, choice.from);
        assertSame(Territory.ALBERTA, choice.to);
        assertEquals(9, choice.count);
    }
}
