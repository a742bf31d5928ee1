/*
 * Paints a button as a rounded pill filled with its own colour, drawn translucent when disabled,
 * with the label text painted on top by JButton. The constructor turns off the look-and-feel fill,
 * border and focus ring, so only the custom shape shows. The fill comes from the final field
 * rather than the component's background property, so calling setBackground later does not change
 * the fill.
 */
package risk.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

/**
 * Bouton arrondi rempli de sa couleur de fond, atténué lorsqu'il est désactivé.
 */
public class RoundButton extends JButton {

    private static final long serialVersionUID = 1L;

    private final Color background;

    public RoundButton(String text, Color background) {
        super(text);
        this.background = background;
        setFont(Theme.bodyBoldFont());
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Works on a copy of the Graphics so the antialiasing hint and colour stay local; the
        // untouched original is then handed to super.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // When disabled, the alpha of 90 out of 255 keeps the same hue at about a third of full
        // opacity.
        g2.setColor(isEnabled() ? background
                : new Color(background.getRed(), background.getGreen(), background.getBlue(), 90));
        // Using the height as both arc sizes turns the ends into half-circles, and subtracting one
        // pixel keeps the shape inside the bounds.
        g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, getHeight(), getHeight());
        g2.dispose();
        super.paintComponent(g);
    }
}
