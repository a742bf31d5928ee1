/*
 * Modal dialog that collects the player count, names and AI flags. All six player rows are built
 * up front, and the count combo box only shows or hides them. The start button copies the first n
 * visible rows into the result list, sets confirmed and disposes the dialog. Because it is modal,
 * the caller's setVisible(true) returns only after that, and the caller then reads isConfirmed and
 * getPlayerSetups. Closing the window any other way leaves confirmed false and the result empty.
 */
package risk.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import risk.model.PlayerColor;

/**
 * Game setup dialog: number of players, each player's name and whether they
 * are an AI. After the modal dialog closes, inspect {@link #isConfirmed()} to
 * know if the game should start.
 */
public class SetupDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** One player's configuration as chosen in the dialog. */
    public static final class PlayerSetup {
        public final String name;
        public final boolean ai;

        public PlayerSetup(String name, boolean ai) {
            this.name = name;
            this.ai = ai;
        }
    }

    private static final int MAX_PLAYERS = 6;

    private boolean confirmed = false;
    /**
     * Stays an empty list until the start button replaces it.
     */
    private List<PlayerSetup> result = new ArrayList<>();

    /**
     * Indexed by player slot 0 to 5 and filled by buildPlayerRow while the constructor runs.
     */
    private final JTextField[] nameFields = new JTextField[MAX_PLAYERS];
    private final JCheckBox[] aiChecks = new JCheckBox[MAX_PLAYERS];
    private final JPanel[] rows = new JPanel[MAX_PLAYERS];

    public SetupDialog(Frame owner) {
        // The final argument makes the dialog modal.
        super(owner, "Nouvelle partie — Risk", true);
        getContentPane().setBackground(Theme.PANEL_BG);
        setLayout(new BorderLayout(0, 12));
        ((JPanel) getContentPane()).setBorder(new EmptyBorder(20, 26, 20, 26));

        JPanel content = new JPanel();
        content.setOpaque(false);
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

        // player count
        JLabel countTitle = sectionLabel("Nombre de joueurs");
        JComboBox<Integer> countBox = new JComboBox<>(new Integer[] { 2, 3, 4, 5, 6 });
        // Must agree with the initial visibility loop below, which also shows four rows.
        countBox.setSelectedItem(4);
        countBox.setMaximumSize(new Dimension(80, 28));
        JPanel countRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
        countRow.setOpaque(false);
        countRow.add(countBox);

        // player rows
        JLabel playersTitle = sectionLabel("Joueurs (cochez « Ordinateur » pour une IA)");
        JPanel playersPanel = new JPanel();
        playersPanel.setOpaque(false);
        playersPanel.setLayout(new BoxLayout(playersPanel, BoxLayout.Y_AXIS));
        PlayerColor[] colors = PlayerColor.values();
        for (int i = 0; i < MAX_PLAYERS; i++) {
            // The modulo reuses colours if PlayerColor has fewer than six values.
            rows[i] = buildPlayerRow(i, colors[i % colors.length]);
            playersPanel.add(rows[i]);
        }

        countBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hidden rows keep their text and checkbox state. pack() resizes the dialog to the
                // new number of visible rows.
                int n = (Integer) countBox.getSelectedItem();
                for (int i = 0; i < MAX_PLAYERS; i++) {
                    rows[i].setVisible(i < n);
                }
                pack();
            }
        });
        // initial visibility for 4 players
        for (int i = 0; i < MAX_PLAYERS; i++) {
            rows[i].setVisible(i < 4);
        }

        content.add(countTitle);
        content.add(countRow);
        content.add(spacer());
        content.add(playersTitle);
        content.add(playersPanel);

        RoundButton startButton = new RoundButton("Commencer la partie", Theme.ACCENT);
        startButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the first n rows are read. A blank or whitespace-only name falls back to
                // the slot's default, so slot index 2 becomes "Joueur 3".
                int n = (Integer) countBox.getSelectedItem();
                result = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    String name = nameFields[i].getText().trim();
                    if (name.isEmpty()) {
                        name = "Joueur " + (i + 1);
                    }
                    result.add(new PlayerSetup(name, aiChecks[i].isSelected()));
                }
                // Set before the dialog closes, so the caller sees true when the modal call
                // returns.
                confirmed = true;
                setVisible(false);
                dispose();
            }
        });
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER));
        bottom.setOpaque(false);
        bottom.add(startButton);

        add(content, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);

        setResizable(false);
        // Fixes the minimum width at 480 while the tiny height leaves the height to pack().
        setMinimumSize(new Dimension(480, 10));
        pack();
        setLocationRelativeTo(owner);
    }

    private JPanel buildPlayerRow(int i, PlayerColor color) {
        JPanel row = new JPanel(new BorderLayout(8, 0));
        row.setOpaque(false);
        row.setBorder(new EmptyBorder(4, 0, 4, 0));
        // Caps the row height so the vertical BoxLayout does not stretch rows to fill spare space.
        row.setMaximumSize(new Dimension(2000, 34));
        row.setAlignmentX(Component.LEFT_ALIGNMENT);

        JLabel swatch = new JLabel("●");
        swatch.setForeground(Theme.forRgb(color.getRgb()));
        swatch.setFont(Theme.titleFont());

        JTextField field = new JTextField("Joueur " + (i + 1));
        field.setFont(Theme.bodyFont());
        // Stored by slot so the start handler can read the name later.
        nameFields[i] = field;

        JCheckBox ai = new JCheckBox("Ordinateur");
        ai.setOpaque(false);
        ai.setForeground(Theme.TEXT_MUTED);
        ai.setFont(Theme.bodyFont());
        ai.setSelected(i >= 1); // default: human first, AIs after
        aiChecks[i] = ai;

        row.add(swatch, BorderLayout.WEST);
        row.add(field, BorderLayout.CENTER);
        row.add(ai, BorderLayout.EAST);
        return row;
    }

    private JLabel sectionLabel(String text) {
        JLabel l = new JLabel(text);
        l.setFont(Theme.headingFont());
        l.setForeground(Theme.TEXT_LIGHT);
        l.setBorder(new EmptyBorder(6, 0, 4, 0));
        l.setAlignmentX(Component.LEFT_ALIGNMENT);
        return l;
    }

    private JPanel spacer() {
        JPanel p = new JPanel();
        p.setOpaque(false);
        // Adds a 6-pixel vertical gap between the count section and the player section.
        p.setPreferredSize(new Dimension(1, 6));
        return p;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Returns the list object itself, empty unless the start button was pressed.
     */
    public List<PlayerSetup> getPlayerSetups() {
        return result;
    }
}
