/*
 * A modal dialog that picks how many armies to move between two territories during fortification,
 * with both a confirm and a cancel button. open fixes the slider to 1..max, resets chosen to -1
 * and blocks on setVisible(true). It returns the slider value if confirmed, or -1 if cancelled.
 * Unlike the capture dialog, the slider listener only updates the label; chosen is written only by
 * the two buttons. The title-bar close is ignored, so one of the two buttons must be pressed.
 */
package risk.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Fenêtre de déplacement (fortification) entre deux territoires. */
public class FortifyDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final JLabel titleLabel = new JLabel("", SwingConstants.CENTER);
    private final JLabel valueLabel = new JLabel("", SwingConstants.CENTER);
    private final JSlider slider = new JSlider();
    /**
     * -1 is the "cancelled" sentinel that open returns. Any confirmed value is at least 1, the
     * slider minimum.
     */
    private int chosen = -1;

    public FortifyDialog(Frame owner) {
        super(owner, "Fortification", true);
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        getContentPane().setBackground(Theme.PANEL_BG);
        ((JPanel) getContentPane()).setBorder(new EmptyBorder(18, 22, 18, 22));
        setLayout(new BorderLayout(0, 12));

        titleLabel.setFont(Theme.headingFont());
        titleLabel.setForeground(Theme.TEXT_LIGHT);
        valueLabel.setFont(Theme.bodyBoldFont());
        valueLabel.setForeground(Theme.ACCENT);

        slider.setOpaque(false);
        slider.setMajorTickSpacing(1);
        slider.setSnapToTicks(true);
        slider.setPaintTicks(true);
        slider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Does not touch chosen, so moving the slider alone never counts as a choice; only
                // confirm copies the value.
                valueLabel.setText(slider.getValue() + " armée(s) déplacée(s)");
            }
        });

        RoundButton confirm = new RoundButton("Déplacer", Theme.ACCENT);
        confirm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chosen = slider.getValue();
                FortifyDialog.this.setVisible(false);
            }
        });
        RoundButton cancel = new RoundButton("Annuler", Theme.PANEL_BG_LIGHT);
        cancel.setForeground(Theme.TEXT_LIGHT);
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel returns -1 even if the slider was moved.
                chosen = -1;
                FortifyDialog.this.setVisible(false);
            }
        });

        JPanel top = new JPanel();
        top.setOpaque(false);
        top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
        titleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        valueLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        top.add(titleLabel);
        top.add(valueLabel);

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 6));
        bottom.setOpaque(false);
        bottom.add(confirm);
        bottom.add(cancel);

        add(top, BorderLayout.NORTH);
        add(slider, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);

        setResizable(false);
        setMinimumSize(new Dimension(340, 10));
    }

    /**
     * Ouvre la dialog et bloque l'appelant jusqu'à confirmation ou
     * annulation.
     *
     * @return le nombre d'armées choisi, ou -1 si annulé
     */
    public int open(String fromLabel, String toLabel, int max) {
        titleLabel.setText("<html>Combien d'armées déplacer de<br>"
            + fromLabel + " vers " + toLabel + " ?</html>");
        slider.setMinimum(1);
        // Math.max keeps the range valid when max is below 1. For example, max 0 gives a range of
        // 1..1, and confirming returns 1.
        slider.setMaximum(Math.max(1, max));
        slider.setValue(1);
        // Reset on each open so a value confirmed in an earlier fortification is not returned
        // after a cancel.
        chosen = -1;
        // Written directly because setValue(1) fires no change event when the slider is already at
        // 1.
        valueLabel.setText("1 armée(s) déplacée(s)");
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
        return chosen;
    }
}
