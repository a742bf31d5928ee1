package risk;

import javax.swing.SwingUtilities;

import risk.gui.MainFrame;
import risk.i18n.I18n;

/** Lanceur du jeu Risk : ouvre la fenêtre principale avec le menu des langues. */
public final class Main {

    private Main() {}

    public static void main(String[] args) {
        // Swing components must be built on the event dispatch thread, so the frame is created
        // inside invokeLater.
        SwingUtilities.invokeLater(() -> {
            MainFrame frame = new MainFrame();
            I18n.getInstance().installLanguageSelector(frame);
            frame.setVisible(true);
        });
    }
}
