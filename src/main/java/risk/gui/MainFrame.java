/*
 * Main game window: it builds the map and sidebar, routes map clicks by the engine's current
 * phase, and after every engine action calls pump. pump copies the engine log to the sidebar,
 * refreshes the views and picks the next step: the end-of-game message, a delayed AI step, a
 * capture-move prompt, a forced card trade, or enabling the human buttons. AI turns run as a chain
 * in which each one-shot Swing timer fires performAiAction, which makes one engine call and then
 * pumps, and that pump schedules the next step while the current player is an AI. The click
 * handlers, the button listeners and the highlight refresh all share the selectedOrigin field.
 */
package risk.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import risk.engine.RiskAiPlayer;
import risk.engine.RiskEngine;
import risk.engine.RiskEngine.Phase;
import risk.model.Card;
import risk.model.Player;
import risk.model.PlayerColor;
import risk.model.Territory;

/**
 * Fenêtre principale du jeu Risk : panneau de carte à gauche, barre latérale à
 * droite. Les clics sur la carte sont interprétés selon la phase courante, et
 * les tours de l'ordinateur sont joués automatiquement après une courte pause.
 */
public class MainFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Pause in milliseconds before each AI step, so a computer turn made of many small steps is
     * shown one action at a time.
     */
    private static final int AI_STEP_DELAY_MS = 320;

    /**
     * Stays null until the first setup dialog is confirmed and is replaced by each new game;
     * onMapClicked and updateMapSelectionHighlight check for null because clicks can arrive before
     * a game exists.
     */
    private RiskEngine engine;
    /**
     * AI choices draw from this unseeded generator rather than from the engine's seed, so they
     * cannot be replayed from the game seed.
     */
    private final Random aiRandom = new Random();

    private final MapPanel mapPanel = new MapPanel();
    private final SidebarPanel sidebar = new SidebarPanel();

    /**
     * The dialogs are created once here and reused for every open call.
     */
    private final AttackDialog attackDialog;
    private final CaptureMoveDialog captureMoveDialog;
    private final FortifyDialog fortifyDialog;
    private final TradeCardsDialog tradeCardsDialog;

    /** Premier territoire sélectionné lors d'une attaque ou d'un déplacement. */
    private Territory selectedOrigin;

    /** Prochain pas de l'IA en attente (suspendu pendant la confirmation de nouvelle partie). */
    private Timer aiTimer;

    public MainFrame() {
        super("Risk");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setLayout(new BorderLayout());
        add(mapPanel, BorderLayout.CENTER);
        add(sidebar, BorderLayout.EAST);
        setSize(1360, 860);
        setMinimumSize(new Dimension(1000, 680));
        setLocationRelativeTo(null);

        attackDialog = new AttackDialog(this);
        captureMoveDialog = new CaptureMoveDialog(this);
        fortifyDialog = new FortifyDialog(this);
        tradeCardsDialog = new TradeCardsDialog(this);

        wireButtons();
        mapPanel.setListener(new MapPanel.Listener() {
            @Override
            public void onTerritoryClicked(Territory t) {
                MainFrame.this.onMapClicked(t);
            }
        });

        // Starting the game is deferred to the event queue so the constructor finishes before the
        // setup dialog appears.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                MainFrame.this.startNewGame();
            }
        });
    }

    // ===================================================================
    // Configuration de l'interface
    // ===================================================================

    private void wireButtons() {
        sidebar.getEndAttackButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The selection is cleared before the phase changes so no origin from the attack
                // phase carries into fortification.
                selectedOrigin = null;
                runGuarded(new Runnable() {
                    @Override
                    public void run() {
                        engine.endAttackPhase();
                    }
                });
            }
        });
        sidebar.getSkipFortifyButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectedOrigin = null;
                runGuarded(new Runnable() {
                    @Override
                    public void run() {
                        engine.skipFortify();
                    }
                });
            }
        });
        sidebar.getTradeButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Passes false here, while pump passes true when a trade is mandatory; pump
                // afterwards refreshes the display and the counts.
                tradeCardsDialog.open(engine, engine.getCurrentPlayer(), false);
                pump();
            }
        });
        sidebar.getNewGameButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Keeps the engine reference so the code can tell afterwards whether a new game
                // replaced it during the confirm dialog.
                RiskEngine current = engine;
                // A pending AI step is stopped so the timer cannot fire an AI move while the
                // confirmation is on screen.
                boolean aiPending = aiTimer != null && aiTimer.isRunning();
                if (aiPending) {
                    aiTimer.stop();
                }
                int confirm = JOptionPane.showConfirmDialog(MainFrame.this,
                        "Démarrer une nouvelle partie ? La partie en cours sera perdue.",
                        "Nouvelle partie", JOptionPane.YES_NO_OPTION);
                if (confirm == JOptionPane.YES_OPTION) {
                    startNewGame();
                }
                // The paused step is resumed only if the same game continues (the user declined,
                // or cancelled setup); a new game's pump has already scheduled its own timer, and
                // the old one stays stopped.
                if (aiPending && engine == current) {
                    aiTimer.restart();
                }
            }
        });
    }

    /**
     * If setup is cancelled and no game exists yet (first launch), the application exits;
     * otherwise the current game simply continues.
     */
    private void startNewGame() {
        SetupDialog dialog = new SetupDialog(this);
        dialog.setVisible(true);
        if (!dialog.isConfirmed()) {
            if (engine == null) {
                System.exit(0);
            }
            return;
        }

        List<Player> players = new ArrayList<>();
        PlayerColor[] colors = PlayerColor.values();
        int i = 0;
        for (SetupDialog.PlayerSetup setup : dialog.getPlayerSetups()) {
            // Colors are assigned by player order and cycle with the modulo; with three colors,
            // for example, the fourth player (i = 3) would reuse colors[0].
            players.add(new Player(setup.name, colors[i % colors.length], setup.ai));
            i++;
        }
        long seed = new Random().nextLong();
        engine = new RiskEngine(players, seed);
        selectedOrigin = null;
        mapPanel.setEngine(engine);
        sidebar.initPlayers(players);
        sidebar.clearLog();
        // The log is cleared first so entries from the previous game do not mix with the new one.
        sidebar.appendLog("Nouvelle partie avec " + players.size() + " joueurs. Placement initial des armées.");
        // This first pump starts the game loop, which either waits for a human click or schedules
        // an AI step.
        pump();
    }

    // ===================================================================
    // Boucle de jeu
    // ===================================================================

    /** Exécute une action du moteur en affichant d'éventuelles erreurs. */
    private void runGuarded(Runnable action) {
        // Only IllegalStateException, the engine's way of rejecting a move, is shown as a warning;
        // pump then runs in either case so the display reflects whatever state the engine is in.
        try {
            action.run();
        } catch (IllegalStateException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(),
                    "Action impossible", JOptionPane.WARNING_MESSAGE);
        }
        pump();
    }

    /** Interprète un clic sur un territoire selon la phase courante. */
    private void onMapClicked(final Territory t) {
        // Clicks are ignored with no game, after the game ends and during an AI player's turn, so
        // a human cannot act on the computer's behalf.
        if (engine == null || engine.getPhase() == Phase.GAME_OVER || engine.getCurrentPlayer().isAi()) {
            return;
        }
        final Player cur = engine.getCurrentPlayer();
        switch (engine.getPhase()) {
            case INITIAL_PLACEMENT:
                runGuarded(new PlaceInitial(t));
                break;
            case REINFORCEMENT:
                // While a trade is required, clicks place nothing; pump is responsible for opening
                // the mandatory trade dialog.
                if (!engine.mustTradeCards()) {
                    runGuarded(new PlaceReinforcement(t));
                }
                break;
            case ATTACK:
                handleAttackClick(t, cur);
                break;
            case FORTIFY:
                handleFortifyClick(t, cur);
                break;
            default:
                break;
        }
    }

    /**
     * Two-click state machine. The first click selects an owned territory with at least 2 armies,
     * since one must stay behind. Clicking it again deselects it, and clicking another owned
     * territory with at least 2 armies switches the origin. Clicking an adjacent enemy opens the
     * attack dialog, and any other click is ignored.
     */
    private void handleAttackClick(Territory t, Player cur) {
        if (selectedOrigin == null) {
            if (engine.getOwner(t) == cur && engine.getArmies(t) >= 2) {
                selectedOrigin = t;
                updateMapSelectionHighlight();
            }
            return;
        }
        if (t == selectedOrigin) {
            selectedOrigin = null;
            updateMapSelectionHighlight();
            return;
        }
        if (engine.getOwner(t) == cur) {
            // Changer de territoire d'attaque.
            if (engine.getArmies(t) >= 2) {
                selectedOrigin = t;
                updateMapSelectionHighlight();
            }
            return;
        }
        if (selectedOrigin.isNeighbor(t)) {
            attackDialog.open(engine, selectedOrigin, t);
            // The selection is dropped whatever the dialog's outcome; the following pump handles a
            // CAPTURE_MOVE phase if the attack conquered the target.
            selectedOrigin = null;
            pump();
        }
    }

    private void handleFortifyClick(Territory t, Player cur) {
        if (selectedOrigin == null) {
            if (engine.getOwner(t) == cur && engine.getArmies(t) >= 2) {
                selectedOrigin = t;
                updateMapSelectionHighlight();
            }
            return;
        }
        if (t == selectedOrigin) {
            selectedOrigin = null;
            updateMapSelectionHighlight();
            return;
        }
        // An owned territory becomes the new origin only when it cannot receive armies from the
        // current one; if fortifying is possible, the click is treated as the destination instead.
        if (engine.getOwner(t) == cur && engine.getArmies(t) >= 2 && !engine.canFortify(selectedOrigin, t)) {
            selectedOrigin = t;
            updateMapSelectionHighlight();
            return;
        }
        if (engine.canFortify(selectedOrigin, t)) {
            final Territory from = selectedOrigin;
            final Territory to = t;
            // One army must stay behind, so an origin holding 5 armies offers at most 4.
            int max = engine.getArmies(from) - 1;
            int count = fortifyDialog.open(from.getLabel(), to.getLabel(), max);
            selectedOrigin = null;
            // A count of 0 or less is treated as a cancel: nothing moves and only the highlight is
            // refreshed.
            if (count > 0) {
                runGuarded(new Runnable() {
                    @Override
                    public void run() {
                        engine.fortify(from, to, count);
                    }
                });
            } else {
                updateMapSelectionHighlight();
            }
        }
    }

    /**
     * Recomputes the map highlight from selectedOrigin and the phase. In the attack phase the
     * highlighted squares are the unowned neighbours of the origin, and in fortification they are
     * every territory canFortify accepts. In other phases no targets are highlighted.
     */
    private void updateMapSelectionHighlight() {
        if (engine == null) {
            return;
        }
        Phase phase = engine.getPhase();
        Player cur = engine.getCurrentPlayer();
        // A selection becomes invalid if the origin was lost or fell below 2 armies after an
        // attack, so it is dropped before any highlight is built.
        if (selectedOrigin != null
                && (engine.getOwner(selectedOrigin) != cur || engine.getArmies(selectedOrigin) < 2)) {
            selectedOrigin = null;
        }
        Set<Territory> highlight = null;
        if (selectedOrigin != null && phase == Phase.ATTACK) {
            highlight = EnumSet.noneOf(Territory.class);
            for (Territory n : selectedOrigin.getNeighbors()) {
                if (engine.getOwner(n) != cur) {
                    highlight.add(n);
                }
            }
        } else if (selectedOrigin != null && phase == Phase.FORTIFY) {
            highlight = EnumSet.noneOf(Territory.class);
            for (Territory t : Territory.values()) {
                if (t != selectedOrigin && engine.canFortify(selectedOrigin, t)) {
                    highlight.add(t);
                }
            }
        }
        mapPanel.setSelection(selectedOrigin, highlight);
    }

    /** Vide le journal, rafraîchit l'affichage et lance les actions suivantes. */
    private void pump() {
        drainLogToSidebar();
        refreshAll();
        Phase phase = engine.getPhase();
        if (phase == Phase.GAME_OVER) {
            onGameOver();
            return;
        }
        Player cur = engine.getCurrentPlayer();
        sidebar.setStatus(statusMessage(cur, phase));
        if (cur.isAi()) {
            setButtonsEnabled(false);
            // The human's selection display is cleared while the computer plays.
            mapPanel.setSelection(null, null);
            scheduleAiStep();
            return;
        }
        if (phase == Phase.CAPTURE_MOVE) {
            setButtonsEnabled(false);
            handleHumanCaptureMove();
            return;
        }
        if (phase == Phase.REINFORCEMENT && engine.mustTradeCards()) {
            setButtonsEnabled(false);
            tradeCardsDialog.open(engine, cur, true);
            pump();
            return;
        }
        updateHumanButtons();
        updateMapSelectionHighlight();
    }

    private void handleHumanCaptureMove() {
        Territory from = engine.getPendingCaptureFrom();
        Territory to = engine.getPendingCaptureTo();
        // The dialog is bounded by the engine's pending minimum and maximum; if the engine still
        // rejects the count, the warning is shown and the next pump reopens the dialog because the
        // phase is still CAPTURE_MOVE.
        int count = captureMoveDialog.open(from.getLabel(), to.getLabel(),
                engine.getPendingCaptureMin(), engine.getPendingCaptureMax());
        try {
            engine.completeCaptureMove(count);
        } catch (IllegalStateException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(),
                    "Action impossible", JOptionPane.WARNING_MESSAGE);
        }
        pump();
    }

    private void updateHumanButtons() {
        Phase phase = engine.getPhase();
        Player cur = engine.getCurrentPlayer();
        sidebar.getEndAttackButton().setEnabled(phase == Phase.ATTACK);
        sidebar.getSkipFortifyButton().setEnabled(phase == Phase.FORTIFY);
        // Trading is offered only in the reinforcement phase and only when findAnySet finds a
        // valid set for the current player.
        sidebar.getTradeButton().setEnabled(phase == Phase.REINFORCEMENT && engine.findAnySet(cur) != null);
    }

    private void setButtonsEnabled(boolean enabled) {
        sidebar.getEndAttackButton().setEnabled(enabled);
        sidebar.getSkipFortifyButton().setEnabled(enabled);
        sidebar.getTradeButton().setEnabled(enabled);
    }

    /** Programme le prochain pas de l'intelligence artificielle après une pause. */
    private void scheduleAiStep() {
        Timer t = new Timer(AI_STEP_DELAY_MS, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                performAiAction();
            }
        });
        t.setRepeats(false);
        t.start();
        aiTimer = t;
    }

    /** Effectue un unique pas de décision pour le joueur contrôlé par l'IA. */
    private void performAiAction() {
        // Game over is checked first so pump shows the end message instead of asking the AI for a
        // move.
        if (engine.getPhase() == Phase.GAME_OVER) {
            pump();
            return;
        }
        Player cur = engine.getCurrentPlayer();
        try {
            switch (engine.getPhase()) {
                case INITIAL_PLACEMENT: {
                    Territory t = RiskAiPlayer.chooseInitialPlacement(engine, cur, aiRandom);
                    engine.placeInitialArmy(t);
                    break;
                }
                case REINFORCEMENT: {
                    List<Card> set = RiskAiPlayer.chooseCardsToTrade(engine, cur);
                    // A chosen card set takes this whole step; reinforcements are placed on later
                    // steps once the trade has added them.
                    if (set != null) {
                        engine.tradeInCards(set);
                    } else if (!engine.mustTradeCards()) {
                        Territory t = RiskAiPlayer.chooseReinforcementPlacement(engine, cur, aiRandom);
                        // Places 1 to 3 armies per step, capped by what is pending: nextInt(3)
                        // gives 0 to 2, plus 1, so with 2 armies pending and a roll of 3 only 2
                        // are placed.
                        int toPlace = Math.min(engine.getPendingReinforcements(), 1 + aiRandom.nextInt(3));
                        engine.placeReinforcement(t, toPlace);
                    }
                    break;
                }
                case ATTACK: {
                    RiskAiPlayer.AttackChoice choice = RiskAiPlayer.chooseAttack(engine, cur, aiRandom);
                    // A null choice means the AI stops attacking, which ends the phase.
                    if (choice == null) {
                        engine.endAttackPhase();
                    } else {
                        engine.attack(choice.from, choice.to, choice.dice);
                    }
                    break;
                }
                case CAPTURE_MOVE:
                    engine.completeCaptureMove(RiskAiPlayer.chooseCaptureMove(engine));
                    break;
                case FORTIFY: {
                    RiskAiPlayer.FortifyChoice fortifyChoice = RiskAiPlayer.chooseFortify(engine, cur);
                    if (fortifyChoice == null) {
                        engine.skipFortify();
                    } else {
                        engine.fortify(fortifyChoice.from, fortifyChoice.to, fortifyChoice.count);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (IllegalStateException ex) {
            // A rejected AI action is only logged; the pump below schedules another step from the
            // unchanged state.
            sidebar.appendLog("(IA) action ignorée : " + ex.getMessage());
        }
        pump();
    }

    private void onGameOver() {
        setButtonsEnabled(false);
        mapPanel.setSelection(null, null);
        // A null winner falls back to a generic end message.
        Player winner = engine.getWinner();
        String msg = winner != null
                ? winner.getName() + " domine le monde et remporte la partie !"
                : "La partie est terminée.";
        sidebar.setStatus(msg);
        JOptionPane.showMessageDialog(this, msg, "Fin de la partie", JOptionPane.INFORMATION_MESSAGE);
    }

    private String statusMessage(Player cur, Phase phase) {
        // The name is suffixed with "(ordinateur)" for AI players, so the status shows who is
        // actually acting.
        String who = cur.getName() + (cur.isAi() ? " (ordinateur)" : "");
        switch (phase) {
            case INITIAL_PLACEMENT:
                return "Au tour de " + who + " : placez une armée initiale ("
                        + engine.getRemainingInitialArmies(cur) + " restante(s)).";
            case REINFORCEMENT:
                return "Au tour de " + who + " : placez vos renforts ("
                        + engine.getPendingReinforcements() + " restante(s)).";
            case ATTACK:
                return who + " : cliquez un territoire puis une cible adverse voisine pour attaquer, ou terminez l'attaque.";
            case FORTIFY:
                return who + " : déplacez éventuellement des armées entre deux territoires reliés, ou passez.";
            default:
                return "Au tour de " + who + ".";
        }
    }

    private void drainLogToSidebar() {
        // Appends each line returned by drainLog to the sidebar in order, so engine events appear
        // in the log after every action.
        for (String line : engine.drainLog()) {
            sidebar.appendLog(line);
        }
    }

    private void refreshAll() {
        // Hands the engine to the map again on every refresh so it redraws ownership and army
        // counts from the current state.
        mapPanel.setEngine(engine);
        sidebar.refreshPlayers(engine);
    }

    // ===================================================================
    // Actions internes
    // ===================================================================

    private final class PlaceInitial implements Runnable {
        /**
         * Territory captured at click time; run places one initial army there, and through
         * runGuarded an engine rejection becomes a warning dialog.
         */
        private final Territory t;

        PlaceInitial(Territory t) {
            this.t = t;
        }

        @Override
        public void run() {
            engine.placeInitialArmy(t);
        }
    }

    private final class PlaceReinforcement implements Runnable {
        /**
         * Each click places exactly one reinforcement on this territory, so spending all pending
         * armies takes one click per army.
         */
        private final Territory t;

        PlaceReinforcement(Territory t) {
            this.t = t;
        }

        @Override
        public void run() {
            engine.placeReinforcement(t, 1);
        }
    }
}
