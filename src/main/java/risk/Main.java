package risk;

import javax.swing.SwingUtilities;

import risk.gui.MainFrame;

/** Lanceur du jeu Risk : ouvre la fenêtre principale. */
public final class Main {

    private Main() {}

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new MainFrame().setVisible(true));
    }
}
