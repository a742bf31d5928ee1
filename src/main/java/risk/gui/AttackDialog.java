package risk.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import risk.engine.RiskEngine;
import risk.model.Territory;

/**
 * Fenêtre de combat : interaction synchrone avec {@link RiskEngine#attack(
 * Territory, Territory, int)} pour
 * dénouer un combat.
 *
 * <p>Cycle d'usage typique :
 * <ol>
 *   <li>L'appelant appelle {@link #open(RiskEngine, Territory, Territory)} ;</li>
 *   <li>le joueur choisit le nombre de dés lancés (1, 2 ou 3) ;</li>
 *   <li>l'action "Lancer les dés" appelle {@code engine.attack(...)} puis
 *       affiche le résultat du round ;</li>
 *   <li>le combat continue tant que l'attaque n'a pas réussi à conquérir
 *       le territoire et que l'assaillant a au moins 2 armées ;</li>
 *   <li>le joueur clique sur "Arrêter d'attaquer" pour mettre fin à ce combat.</li>
 * </ol>
 */
public class AttackDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final JLabel titleLabel = new JLabel("", SwingConstants.CENTER);
    private final JLabel armiesLabel = new JLabel("", SwingConstants.CENTER);
    private final JLabel resultLabel = new JLabel(" ", SwingConstants.CENTER);

    private final JComboBox<Integer> diceBox = new JComboBox<>();
    private final RoundButton rollButton = new RoundButton("Lancer les dés", Theme.DANGER);
    private final RoundButton stopButton = new RoundButton("Arrêter d'attaquer", Theme.PANEL_BG_LIGHT);

    private RiskEngine engine;
    private Territory from;
    private Territory to;
    private boolean stopped;

    public AttackDialog(Frame owner) {
        // Modal dialog, so the setVisible(true) call in open blocks the caller until the dialog is
        // hidden again.
        super(owner, "Attaque", true);
        // The window close button does nothing. The only ways out are the stop button or a
        // conquering round, and both of them hide the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        getContentPane().setBackground(Theme.PANEL_BG);
        ((JPanel) getContentPane()).setBorder(new EmptyBorder(18, 22, 18, 22));
        setLayout(new BorderLayout(0, 10));

        titleLabel.setFont(Theme.headingFont());
        titleLabel.setForeground(Theme.TEXT_LIGHT);
        armiesLabel.setFont(Theme.bodyFont());
        armiesLabel.setForeground(Theme.TEXT_MUTED);
        resultLabel.setFont(Theme.bodyBoldFont());
        resultLabel.setForeground(Theme.ACCENT);

        JPanel top = new JPanel();
        top.setOpaque(false);
        top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
        titleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        armiesLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        resultLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        top.add(titleLabel);
        top.add(armiesLabel);
        top.add(new JLabel(" "));
        top.add(resultLabel);

        JPanel diceRow = new JPanel(new FlowLayout(FlowLayout.CENTER));
        diceRow.setOpaque(false);
        JLabel diceLabel = new JLabel("Dés d'attaque : ");
        diceLabel.setForeground(Theme.TEXT_LIGHT);
        diceLabel.setFont(Theme.bodyFont());
        diceRow.add(diceLabel);
        diceRow.add(diceBox);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 12, 6));
        buttons.setOpaque(false);
        rollButton.setForeground(Theme.TEXT_LIGHT);
        stopButton.setForeground(Theme.TEXT_LIGHT);
        buttons.add(rollButton);
        buttons.add(stopButton);

        add(top, BorderLayout.NORTH);
        add(diceRow, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);

        rollButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                roll();
            }
        });
        stopButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Set before hiding, so the flag already holds its value when the blocked open
                // call returns.
                stopped = true;
                AttackDialog.this.setVisible(false);
            }
        });

        setResizable(false);
        setMinimumSize(new Dimension(360, 10));
    }

    /**
     * Ouvre la fenêtre pour un nouveau combat {@code from -> to} et bloque
     * l'appelant jusqu'à ce qu'elle soit fermée.
     */
    public void open(RiskEngine engine, Territory from, Territory to) {
        this.engine = engine;
        this.from = from;
        this.to = to;
        // The dialog instance is reused across battles, so per-battle state is reset here.
        this.stopped = false;
        titleLabel.setText(from.getLabel() + "  →  " + to.getLabel());
        resultLabel.setText(" ");
        // Labels and dice choices are filled in before pack so the window is sized to their text.
        refreshState();
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    /** Recalcule les données à afficher depuis le moteur (effectifs & dés). */
    private void refreshState() {
        int fromArmies = engine.getArmies(from);
        int toArmies = engine.getArmies(to);
        armiesLabel.setText(engine.getOwner(from).getName() + " : " + fromArmies
            + " armée(s)   —   "
            + (engine.getOwner(to) != null ? engine.getOwner(to).getName() : "?")
            + " : " + toArmies + " armée(s)");

        // The attacker must keep one army behind, so dice = armies - 1, capped at 3 and floored at
        // 1. With 5 armies that gives 3, with 3 it gives 2, and with 1 it gives 1, so the box is
        // never empty and the cast in roll never sees null.
        int maxDice = Math.min(3, Math.max(1, fromArmies - 1));
        diceBox.removeAllItems();
        for (int i = 1; i <= maxDice; i++) {
            diceBox.addItem(i);
        }
        // Defaults to the largest allowed number of dice.
        diceBox.setSelectedItem(maxDice);

        // Stops when the attacker has fewer than 2 armies or already owns the target. The target
        // owner may be null; the source owner is dereferenced above, so it must not be.
        boolean canContinue = fromArmies >= 2 && engine.getOwner(to) != engine.getOwner(from);
        rollButton.setEnabled(canContinue);
        diceBox.setEnabled(canContinue);
        // Only fills a blank label, so the last round's result is not overwritten. The label
        // starts as " ", which trims to empty.
        if (!canContinue && resultLabel.getText().trim().isEmpty()) {
            resultLabel.setText("Plus assez d'armées pour continuer l'attaque.");
        }
    }

    /** Lance un round de combat et affiche le résultat dans la dialog. */
    private void roll() {
        int dice = (Integer) diceBox.getSelectedItem();
        try {
            // If the engine rejects the round, its message is shown and the displayed state is
            // left unchanged.
            engine.attack(from, to, dice);
        } catch (IllegalStateException ex) {
            resultLabel.setText(ex.getMessage());
            return;
        }
        int[] atk = engine.getLastAttackerDice();
        int[] def = engine.getLastDefenderDice();
        resultLabel.setText("Attaque " + describe(atk) + " vs défense " + describe(def)
            + "  →  attaquant -" + engine.getLastAttackerLosses()
            + ", défenseur -" + engine.getLastDefenderLosses());
        // Re-packs because the result line can be wider than the previous layout.
        pack();

        // On conquest the dialog is hidden without refreshing and stopped stays false, which tells
        // this exit apart from the stop button.
        if (engine.wasLastAttackConquered()) {
            // Le territoire vient de changer de mains : on ferme la dialog.
            setVisible(false);
            return;
        }
        refreshState();
    }

    /**
     * Formats dice values as a bracketed list, for example {6,3,1} becomes "[6,3,1]" and an empty
     * array becomes "[]".
     */
    private static String describe(int[] dice) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < dice.length; i++) {
            if (i > 0) sb.append(",");
            sb.append(dice[i]);
        }
        return sb.append("]").toString();
    }
}
