/*
 * Builds the game's right-hand sidebar: a title, a status line and one row per player at the top,
 * a scrolling action log in the middle, and the control buttons at the bottom. initPlayers must
 * run before refreshPlayers. It fills three lists kept in step by index (players, their text
 * labels and their row panels), and refreshPlayers walks them by index to rewrite each row from
 * the engine and highlight the current player. The panel attaches no listeners to its buttons; the
 * getters expose them so handlers can be added elsewhere.
 */
package risk.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import risk.engine.RiskEngine;
import risk.model.Player;
import risk.model.Territory;

/**
 * Barre latérale droite du jeu : liste des joueurs avec leur état, statut du
 * tour, journal d'actions et les boutons de contrôle.
 */
public class SidebarPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JLabel statusLabel = new JLabel("", SwingConstants.LEFT);
    private final JPanel playersPanel = new JPanel();
    private final JTextArea logArea = new JTextArea();

    /**
     * The first three buttons are stacked in one grid below the log; the new-game button sits
     * alone in a centred footer under them.
     */
    private final RoundButton endAttackButton =
            new RoundButton("Terminer l'attaque", Theme.PANEL_BG_LIGHT);
    private final RoundButton skipFortifyButton =
            new RoundButton("Passer la fortification", Theme.PANEL_BG_LIGHT);
    private final RoundButton tradeButton =
            new RoundButton("Échanger des cartes", Theme.ACCENT);
    private final RoundButton newGameButton =
            new RoundButton("Nouvelle partie", Theme.PANEL_BG_LIGHT);

    /**
     * Parallel lists: index i in each refers to the same player. Only initPlayers changes them.
     */
    private final List<Player> players = new ArrayList<>();
    private final List<JLabel> playerLabels = new ArrayList<>();
    private final List<JPanel> playerRows = new ArrayList<>();

    /** Construit la barre latérale. */
    public SidebarPanel() {
        setLayout(new BorderLayout(0, 8));
        setBorder(new EmptyBorder(14, 12, 14, 12));
        setOpaque(true);
        setBackground(Theme.PANEL_BG);
        // Fixes the sidebar width at 360 pixels; the zero height leaves the vertical size to the
        // container's layout.
        setPreferredSize(new Dimension(360, 0));

        JLabel title = new JLabel("Risk", SwingConstants.LEFT);
        title.setFont(Theme.titleFont());
        title.setForeground(Theme.TEXT_LIGHT);
        title.setBorder(new EmptyBorder(0, 0, 8, 0));

        statusLabel.setFont(Theme.bodyBoldFont());
        statusLabel.setForeground(Theme.ACCENT);
        statusLabel.setBorder(new EmptyBorder(4, 0, 10, 0));

        playersPanel.setOpaque(false);
        playersPanel.setLayout(new BoxLayout(playersPanel, BoxLayout.Y_AXIS));

        JPanel top = new JPanel();
        top.setOpaque(false);
        top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
        title.setAlignmentX(LEFT_ALIGNMENT);
        statusLabel.setAlignmentX(LEFT_ALIGNMENT);
        playersPanel.setAlignmentX(LEFT_ALIGNMENT);
        top.add(title);
        top.add(statusLabel);
        top.add(playersPanel);

        JLabel journalLabel = new JLabel("Journal de la partie");
        journalLabel.setFont(Theme.headingFont());
        journalLabel.setForeground(Theme.TEXT_LIGHT);
        journalLabel.setBorder(new EmptyBorder(6, 0, 4, 0));

        logArea.setEditable(false);
        logArea.setLineWrap(true);
        logArea.setWrapStyleWord(true);
        logArea.setFont(Theme.logFont());
        logArea.setBackground(Theme.PANEL_BG_LIGHT);
        logArea.setForeground(Theme.TEXT_LIGHT);
        logArea.setBorder(new EmptyBorder(8, 8, 8, 8));
        JScrollPane logScroll = new JScrollPane(logArea);
        // Alpha 60 out of 255 makes the border a faint, translucent black line.
        logScroll.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0, 60)));
        logScroll.getVerticalScrollBar().setUnitIncrement(16);

        JPanel center = new JPanel(new BorderLayout());
        center.setOpaque(false);
        center.add(journalLabel, BorderLayout.NORTH);
        center.add(logScroll, BorderLayout.CENTER);

        // Zero rows with one column gives one row per added button, so the buttons stack
        // vertically with equal sizes.
        JPanel buttons = new JPanel(new GridLayout(0, 1, 6, 6));
        buttons.setOpaque(false);
        for (RoundButton b : new RoundButton[] { endAttackButton, skipFortifyButton, tradeButton }) {
            b.setForeground(Theme.TEXT_LIGHT);
            buttons.add(b);
        }
        // Must come after the loop: the trade button has the light accent background, so the
        // loop's light text colour is replaced with dark text for contrast.
        tradeButton.setForeground(Theme.TEXT_DARK);

        // Le bouton reste à sa taille naturelle : il ne remplit pas la barre.
        JPanel footer = new JPanel(new FlowLayout(FlowLayout.CENTER));
        footer.setOpaque(false);
        newGameButton.setForeground(Theme.TEXT_LIGHT);
        footer.add(newGameButton);

        JPanel south = new JPanel(new BorderLayout(0, 6));
        south.setOpaque(false);
        south.add(buttons, BorderLayout.NORTH);
        south.add(footer, BorderLayout.SOUTH);

        add(top, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
    }

    /** Initialise la liste des joueurs (une ligne par joueur). */
    public void initPlayers(List<Player> players) {
        // Copies the caller's list, so later changes to that list do not shift the row indices.
        // Calling this again discards every old row and rebuilds the panel from scratch.
        this.players.clear();
        this.players.addAll(players);
        playersPanel.removeAll();
        playerLabels.clear();
        playerRows.clear();
        for (Player p : players) {
            JPanel row = new JPanel(new BorderLayout(8, 0));
            row.setOpaque(false);
            row.setBorder(new EmptyBorder(4, 4, 4, 4));
            row.setAlignmentX(LEFT_ALIGNMENT);
            // Caps the row width at 2000 pixels and leaves its height unbounded, which sets how
            // far the vertical BoxLayout may stretch each row.
            row.setMaximumSize(new Dimension(2000, Integer.MAX_VALUE));
            JLabel swatch = new JLabel("●");
            // The bullet is drawn in the player's own colour, built from its RGB integer.
            swatch.setForeground(Theme.forRgb(p.getColor().getRgb()));
            swatch.setFont(Theme.headingFont());
            JLabel info = new JLabel();
            info.setFont(Theme.bodyFont());
            info.setForeground(Theme.TEXT_LIGHT);
            row.add(swatch, BorderLayout.WEST);
            row.add(info, BorderLayout.CENTER);
            playersPanel.add(row);
            playerLabels.add(info);
            playerRows.add(row);
        }
        // Rows were removed and added after the panel was shown, so it must be laid out and
        // painted again for them to appear.
        playersPanel.revalidate();
        playersPanel.repaint();
    }

    /** Met à jour les lignes des joueurs et met en évidence le joueur courant. */
    public void refreshPlayers(RiskEngine engine) {
        // Reads the list stored by initPlayers, not the engine's players. If initPlayers was never
        // called, nothing is updated.
        for (int i = 0; i < players.size(); i++) {
            Player p = players.get(i);
            String status = p.isEliminated() ? " — éliminé" : "";
            // For an AI player with 12 territories, 30 armies and 2 cards, the row reads "<name>
            // (IA) — 12 territoires, 30 armées, 2 carte(s)", with " — éliminé" after "(IA)" if the
            // player is out.
            StringBuilder sb = new StringBuilder("<html>");
            sb.append(p.getName());
            if (p.isAi()) sb.append(" (IA)");
            sb.append(status);
            sb.append(" — ").append(engine.countTerritories(p)).append(" territoires");
            sb.append(", ").append(totalArmies(engine, p)).append(" armées");
            sb.append(", ").append(p.getHand().size()).append(" carte(s)");
            sb.append("</html>");
            playerLabels.get(i).setText(sb.toString());
            // Compares references with the engine's current player. An eliminated player is never
            // highlighted, even while still current.
            boolean current = (engine.getCurrentPlayer() == p) && !p.isEliminated();
            // Only the current row is opaque, so only it paints the lighter background. The other
            // rows are transparent and clear their background to null, so the sidebar colour shows
            // through.
            playerRows.get(i).setOpaque(current);
            Color c = current ? Theme.PANEL_BG_LIGHT : null;
            playerRows.get(i).setBackground(c);
        }
        revalidate();
        playersPanel.revalidate();
        playersPanel.repaint();
    }

    /** Nombre total d'armées d'un joueur (somme sur tous ses territoires). */
    private int totalArmies(RiskEngine engine, Player p) {
        int total = 0;
        for (Territory t : Territory.values()) {
            if (engine.getOwner(t) == p) total += engine.getArmies(t);
        }
        return total;
    }

    /**
     * The HTML wrapper lets callers pass markup such as line breaks in the status text.
     */
    public void setStatus(String text) { statusLabel.setText("<html>" + text + "</html>"); }

    /**
     * Moving the caret to the end of the document makes the scroll pane follow the newest line.
     */
    public void appendLog(String line) {
        logArea.append(line + "\n");
        logArea.setCaretPosition(logArea.getDocument().getLength());
    }

    public void clearLog() { logArea.setText(""); }

    /**
     * Getters return the same button instances each time, so any listener added to them stays
     * attached.
     */
    public RoundButton getEndAttackButton() { return endAttackButton; }
    public RoundButton getSkipFortifyButton() { return skipFortifyButton; }
    public RoundButton getTradeButton() { return tradeButton; }
    public RoundButton getNewGameButton()   { return newGameButton; }
}
