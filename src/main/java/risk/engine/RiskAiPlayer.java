package risk.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import risk.model.Card;
import risk.model.Player;
import risk.model.Territory;

/**
 * Rule-based AI for Risk.
 */
public final class RiskAiPlayer {

    private RiskAiPlayer() {}

    /** Attack plan returned by {@link #chooseAttack}. */
    public static final class AttackChoice {
        public final Territory from;
        public final Territory to;
        public final int dice;

        public AttackChoice(Territory from, Territory to, int dice) {
            this.from = from;
            this.to = to;
            this.dice = dice;
        }
    }

    /** Fortify plan returned by {@link #chooseFortify}. */
    public static final class FortifyChoice {
        public final Territory from;
        public final Territory to;
        public final int count;

        public FortifyChoice(Territory from, Territory to, int count) {
            this.from = from;
            this.to = to;
            this.count = count;
        }
    }

    /** Initial placement uses the same rule as reinforcement placement. */
    public static Territory chooseInitialPlacement(RiskEngine engine, Player p, Random r) {
        return chooseReinforcementPlacement(engine, p, r);
    }

    /**
     * Choose the border territory whose own armies minus its weakest adjacent
     * enemy is lowest; without any border territory, pick an owned one at random.
     */
    public static Territory chooseReinforcementPlacement(RiskEngine engine, Player p, Random r) {
        Set<Territory> territories = engine.territoriesOf(p);
        Territory best = null;
        int bestScore = Integer.MIN_VALUE;
        for (Territory t : territories) {
            int lowestAdjacentEnemy = Integer.MAX_VALUE;
            boolean bordersEnemy = false;
            for (Territory n : t.getNeighbors()) {
                if (engine.getOwner(n) != p) {
                    bordersEnemy = true;
                    lowestAdjacentEnemy = Math.min(lowestAdjacentEnemy, engine.getArmies(n));
                }
            }
            if (!bordersEnemy) {
                continue;
            }
            int score = engine.getArmies(t) - lowestAdjacentEnemy;
            // The best == null check lets the first border territory win, since nothing is below
            // MIN_VALUE. For example, 2 armies beside an enemy 5 scores -3 and beats 4 beside 1,
            // which scores 3.
            if (best == null || score < bestScore) {
                best = t;
                bestScore = score;
            }
        }
        if (best != null) return best;
        List<Territory> owned = new ArrayList<>(territories);
        // This assumes p owns at least one territory; Random.nextInt(0) throws
        // IllegalArgumentException.
        return owned.get(r.nextInt(owned.size()));
    }

    /** Trade any valid set, if one exists. */
    public static List<Card> chooseCardsToTrade(RiskEngine engine, Player p) {
        return engine.findAnySet(p);
    }

    /** Best attack, favoring the strongest available army advantage. */
    public static AttackChoice chooseAttack(RiskEngine engine, Player p, Random r) {
        Set<Territory> territories = engine.territoriesOf(p);

        Territory bestFrom = null;
        Territory bestTo = null;
        // Strict comparison against 1 means the advantage must be at least 2: 3 armies against 1
        // qualifies, 3 against 2 does not. Ties keep the first pair found.
        int bestAdvantage = 1; // at least attackers > defenders + 1

        for (Territory from : territories) {
            int fromArmies = engine.getArmies(from);
            if (fromArmies < 2) continue;
            for (Territory to : from.getNeighbors()) {
                if (engine.getOwner(to) == p) continue;
                int advantage = fromArmies - engine.getArmies(to);
                if (advantage > bestAdvantage) {
                    bestAdvantage = advantage;
                    bestFrom = from;
                    bestTo = to;
                }
            }
        }

        // Null means no pair reached the minimum advantage, and no attack is made.
        if (bestFrom == null) return null;
        // One army must stay behind, so 2 armies give 1 die and 5 or more give 3. The threshold
        // above ensures at least 1.
        int dice = Math.min(3,
                engine.getArmies(bestFrom) - 1);
        return new AttackChoice(bestFrom, bestTo, dice);
    }

    /** After a successful conquest, move the maximum allowed number. */
    public static int chooseCaptureMove(RiskEngine engine) {
        return engine.getPendingCaptureMax();
    }

    /** Move from the strongest reachable source to the weakest border territory. */
    public static FortifyChoice chooseFortify(RiskEngine engine, Player p) {
        Set<Territory> territories = engine.territoriesOf(p);

        // Destination: owned border territory with fewest armies.
        Territory weakestBorder = null;
        int weakestBorderArmies = Integer.MAX_VALUE;
        for (Territory t : territories) {
            boolean isBorder = false;
            for (Territory n : t.getNeighbors()) {
                if (engine.getOwner(n) != p) { isBorder = true; break; }
            }
            // Strict comparison keeps the first of equally weak border territories.
            if (isBorder && engine.getArmies(t) < weakestBorderArmies) {
                weakestBorderArmies = engine.getArmies(t);
                weakestBorder = t;
            }
        }
        // Null means no owned territory touches an enemy, so there is nothing to fortify.
        if (weakestBorder == null) return null;

        // Source: territory with most armies that can actually reach the
        // destination.
        Territory bestSource = null;
        // Strict comparison means a source needs at least 2 armies. On ties the first territory in
        // set order wins.
        int bestSourceArmies = 1; // need at least 2 to spare 1
        for (Territory t : territories) {
            // The destination cannot also be its own source.
            if (t == weakestBorder) continue;
            if (engine.getArmies(t) > bestSourceArmies
                    && engine.canFortify(t, weakestBorder)) {
                bestSourceArmies = engine.getArmies(t);
                bestSource = t;
            }
        }
        if (bestSource == null) return null;

        int count = engine.getArmies(bestSource) - 1;
        if (count < 1) return null;
        return new FortifyChoice(bestSource, weakestBorder, count);
    }
}
