/*
 * Shows a modal dialog that lets a player pick three cards from their hand and trade them through
 * the engine. open stores the engine and player, resets the result flag and builds one checkbox
 * per card, kept index-aligned with a copy of the hand. It then blocks inside setVisible(true).
 * While it blocks, the trade button runs attemptTrade, which checks the selection, asks the engine
 * to validate and perform the trade, marks success and hides the dialog. Hiding the dialog makes
 * open return the flag. The close button only hides the dialog, so the result stays false.
 */
package risk.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import risk.engine.RiskEngine;
import risk.model.Card;
import risk.model.Player;

/**
 * Boîte de dialogue de sélection de cartes pour l'échange classique Risk.
 *
 * <p>Liste les cartes du joueur et accepte uniquement une sélection d'un jeu
 * valide (trois identiques ou une de chaque type).</p>
 */
public class TradeCardsDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private final JLabel titleLabel = new JLabel("", SwingConstants.CENTER);
    /**
     * A single space keeps the label's height above zero, so pack reserves room for later error
     * messages.
     */
    private final JLabel errorLabel = new JLabel(" ", SwingConstants.CENTER);
    private final JPanel cardsPanel = new JPanel();

    private final RoundButton tradeButton = new RoundButton("Échanger", Theme.ACCENT);
    private final RoundButton closeButton = new RoundButton("Fermer", Theme.PANEL_BG_LIGHT);

    private RiskEngine engine;
    private Player player;
    /**
     * Reset to false by each open call; only a successful attemptTrade sets it to true.
     */
    private boolean traded;
    /**
     * Parallel lists: checkbox i selects card i.
     */
    private final List<JCheckBox> checkBoxes = new ArrayList<>();
    private final List<Card> cards = new ArrayList<>();

    public TradeCardsDialog(Frame owner) {
        // The final true makes the dialog modal, so setVisible(true) in open blocks until the
        // dialog is hidden.
        super(owner, "Échanger des cartes Risk", true);
        // Clicking the window's close control does nothing. The dialog can only be left through
        // the close button or a successful trade, and when the trade is mandatory, only through a
        // trade.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        getContentPane().setBackground(Theme.PANEL_BG);
        ((JPanel) getContentPane()).setBorder(new EmptyBorder(18, 22, 18, 22));
        setLayout(new BorderLayout(0, 10));

        titleLabel.setFont(Theme.headingFont());
        titleLabel.setForeground(Theme.TEXT_LIGHT);
        errorLabel.setFont(Theme.bodyFont());
        errorLabel.setForeground(Theme.DANGER);

        cardsPanel.setOpaque(false);
        cardsPanel.setLayout(new BoxLayout(cardsPanel, BoxLayout.Y_AXIS));
        JScrollPane scroll = new JScrollPane(cardsPanel);
        scroll.setBorder(null);
        scroll.getViewport().setBackground(Theme.PANEL_BG);
        scroll.setPreferredSize(new Dimension(320, 220));

        tradeButton.setForeground(Theme.TEXT_DARK);
        closeButton.setForeground(Theme.TEXT_LIGHT);
        tradeButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) { attemptTrade(); }
        });
        closeButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) { setVisible(false); }
        });

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 6));
        bottom.setOpaque(false);
        bottom.add(tradeButton);
        bottom.add(closeButton);

        JPanel top = new JPanel(new BorderLayout());
        top.setOpaque(false);
        top.add(titleLabel, BorderLayout.NORTH);
        top.add(errorLabel, BorderLayout.SOUTH);
        add(top, BorderLayout.NORTH);
        add(scroll, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);

        setResizable(false);
        // Enforces a minimum width of 360 pixels; the height of 10 barely constrains the height.
        setMinimumSize(new Dimension(360, 10));
    }

    /**
     * Ouvre la boîte de dialogue pour un joueur donné.
     *
     * @param mandatory si {@code true}, l'échange est obligatoire
     *                  et le bouton « Fermer » est masqué
     * @return {@code true} si un échange a été effectué
     */
    public boolean open(RiskEngine engine, Player player, boolean mandatory) {
        this.engine = engine;
        this.player = player;
        this.traded = false;

        // In mandatory mode the title states the hand size, for example "Vous avez 5 cartes".
        titleLabel.setText(mandatory
                ? "<html>Vous avez " + player.getHand().size()
                        + " cartes : un échange est obligatoire.</html>"
                : "Choisissez trois cartes formant un jeu valide.");
        errorLabel.setText(" ");
        closeButton.setVisible(!mandatory);

        // Clears the checkboxes and cards from the previous opening before rebuilding them for
        // this player.
        cardsPanel.removeAll();
        checkBoxes.clear();
        cards.clear();
        // Works from a copy of the hand so checkbox indices keep matching cards even if the trade
        // changes the player's hand.
        cards.addAll(player.getHand());
        for (Card c : cards) {
            JCheckBox cb = new JCheckBox(c.getLabel());
            cb.setOpaque(false);
            cb.setForeground(Theme.TEXT_LIGHT);
            cb.setFont(Theme.bodyFont());
            cardsPanel.add(cb);
            checkBoxes.add(cb);
        }
        // Resizes the dialog to fit this hand's checkboxes and centres it on the owner frame
        // before showing it.
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
        return traded;
    }

    private void attemptTrade() {
        List<Card> chosen = new ArrayList<>();
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i).isSelected()) chosen.add(cards.get(i));
        }
        // With two or four boxes ticked, only the message is shown and the dialog stays open for
        // another try.
        if (chosen.size() != 3) {
            errorLabel.setText("Sélectionnez exactement trois cartes.");
            return;
        }
        if (!engine.isValidSet(chosen)) {
            errorLabel.setText("Ce n'est pas un jeu valide (trois identiques, ou une de chaque type).");
            return;
        }
        // Runs only after both checks pass, so the engine receives exactly three cards that it has
        // itself judged a valid set.
        engine.tradeInCards(chosen);
        traded = true;
        // Hiding the dialog ends the modal wait, and open returns true.
        setVisible(false);
    }
}
