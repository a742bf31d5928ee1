/*
 * Draws the game board and turns mouse clicks back into territories. setEngine and setSelection
 * store what to show and request a repaint. Each paint first recomputes the virtual-to-pixel
 * transform, then draws continent zones, then links, then territory nodes, so each layer sits over
 * the previous one. The scale and offset fields are shared by drawing and by click hit-testing, so
 * a click is resolved against the transform of the most recent paint.
 */
package risk.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

import risk.engine.RiskEngine;
import risk.model.Continent;
import risk.model.Player;
import risk.model.Territory;

/**
 * The board, drawn schematically: territories as color-coded nodes labelled with
 * their army count, continents as tinted background zones, connections as thin
 * links. Purely a view — all state lives in {@link RiskEngine} and the selected
 * set is pushed in via {@link #setSelection}.
 *
 * It draws from a fixed virtual coordinate space (the territory x/y data) and
 * scales to the panel size, so nodes stay proportional and clicks map back to
 * territories reliably at any resolution.
 */
public class MapPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Virtual board dimensions the territory coordinates are authored in. */
    private static final int VIRT_W = 900;
    private static final int VIRT_H = 510;

    /**
     * Node radius in virtual units; both drawing and hit-testing multiply it by scale, so the
     * visible circle and the clickable circle always match.
     */
    private static final int NODE_R = 17;

    public interface Listener {
        void onTerritoryClicked(Territory territory);
    }

    /**
     * Each tint has alpha 35, so the water background shows through the continent zones.
     */
    private static final Map<Continent, Color> CONTINENT_TINT = new EnumMap<>(Continent.class);
    static {
        CONTINENT_TINT.put(Continent.AMERIQUE_DU_NORD, new Color(200, 120, 60, 35));
        CONTINENT_TINT.put(Continent.AMERIQUE_DU_SUD, new Color(60, 150, 90, 35));
        CONTINENT_TINT.put(Continent.EUROPE, new Color(70, 120, 190, 35));
        CONTINENT_TINT.put(Continent.AFRIQUE, new Color(200, 170, 60, 35));
        CONTINENT_TINT.put(Continent.ASIE, new Color(150, 80, 170, 35));
        CONTINENT_TINT.put(Continent.OCEANIE, new Color(60, 170, 170, 35));
    }

    private RiskEngine engine;
    private Territory selectedOrigin;
    private Set<Territory> highlighted;
    private Listener listener;

    // current scale / offset mapping virtual coords -> panel pixels
    private double scale = 1.0;
    private double offsetX;
    private double offsetY;

    public MapPanel() {
        setOpaque(true);
        setBackground(Theme.MAP_WATER);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A click outside every node gives null and is ignored, as is any click made
                // before a listener is set.
                Territory t = territoryAt(e.getX(), e.getY());
                if (t != null && listener != null) {
                    listener.onTerritoryClicked(t);
                }
            }
        });
    }

    public void setListener(Listener l) {
        this.listener = l;
    }

    public void setEngine(RiskEngine engine) {
        this.engine = engine;
        repaint();
    }

    /**
     * The highlighted set is kept as given and may be null, which paintTerritories treats as no
     * highlights.
     */
    public void setSelection(Territory origin, Set<Territory> highlighted) {
        this.selectedOrigin = origin;
        this.highlighted = highlighted;
        repaint();
    }

    // ---------- coordinate mapping ----------

    private void computeTransform() {
        double sx = getWidth() / (double) VIRT_W;
        double sy = getHeight() / (double) VIRT_H;
        // Taking the smaller factor keeps the aspect ratio and centres the board. For example, a
        // 1800x510 panel gives sx=2 and sy=1, so scale=1, offsetX=(1800-900)/2=450 and offsetY=0.
        scale = Math.min(sx, sy);
        offsetX = (getWidth() - VIRT_W * scale) / 2.0;
        offsetY = (getHeight() - VIRT_H * scale) / 2.0;
    }

    private double sx(int vx) {
        return offsetX + vx * scale;
    }

    private double sy(int vy) {
        return offsetY + vy * scale;
    }

    /**
     * Returns the first territory, in enum order, whose scaled circle contains the pixel. It
     * relies on scale and offsets left by the last computeTransform, which runs only during
     * painting.
     */
    private Territory territoryAt(int px, int py) {
        double r = NODE_R * scale;
        for (Territory t : Territory.values()) {
            double dx = px - sx(t.getX());
            double dy = py - sy(t.getY());
            if (dx * dx + dy * dy <= r * r) {
                return t;
            }
        }
        return null;
    }

    // ---------- painting ----------

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (engine == null) {
            return;
        }
        // Recomputed on every paint so a resize takes effect before anything is drawn.
        computeTransform();
        // Works on a copy so the antialiasing hint, strokes and fonts set below do not leak into
        // the caller's Graphics; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        paintContinentBackgrounds(g2);
        paintConnections(g2);
        paintTerritories(g2);

        g2.dispose();
    }

    private void paintContinentBackgrounds(Graphics2D g2) {
        // Builds the bounding box of the centres of this continent's territories, then pads it
        // into a rounded zone.
        for (Continent c : Continent.values()) {
            int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
            for (Territory t : Territory.values()) {
                if (t.getContinent() == c) {
                    minX = Math.min(minX, t.getX());
                    minY = Math.min(minY, t.getY());
                    maxX = Math.max(maxX, t.getX());
                    maxY = Math.max(maxY, t.getY());
                }
            }
            // 34 is twice NODE_R, leaving room around the outermost centres for the node circles
            // and their names.
            int pad = 34;
            double x = sx(minX - pad), y = sy(minY - pad);
            double w = sx(maxX + pad) - x, h = sy(maxY + pad) - y;
            g2.setColor(CONTINENT_TINT.get(c));
            g2.fill(new RoundRectangle2D.Double(x, y, w, h, 30 * scale, 30 * scale));

            // continent label
            g2.setFont(Theme.smallFont().deriveFont(Font.BOLD, (float) (12 * Math.max(scale, 0.7))));
            g2.setColor(new Color(255, 255, 255, 130));
            // The label sits just inside the zone's top-left corner. Its font size never drops
            // below 12*0.7=8.4 points, so it stays readable on small panels.
            g2.drawString(c.getLabel() + " (+" + c.getBonus() + ")", (float) (x + 8), (float) (y + 16 * scale));
        }
    }

    private void paintConnections(Graphics2D g2) {
        g2.setColor(Theme.MAP_LINK);
        // Stroke width scales with the board but never goes below one pixel.
        g2.setStroke(new BasicStroke((float) Math.max(1.0, 1.4 * scale)));
        for (Territory t : Territory.values()) {
            for (Territory n : t.getNeighbors()) {
                // An edge is drawn only from its lower-ordinal end; this also skips any territory
                // listed as its own neighbour.
                if (n.ordinal() <= t.ordinal()) {
                    continue; // draw each undirected edge once
                }
                g2.draw(new Line2D.Double(sx(t.getX()), sy(t.getY()), sx(n.getX()), sy(n.getY())));
            }
        }
        // Restores a one-pixel stroke for the next painting step.
        g2.setStroke(new BasicStroke(1f));
    }

    private void paintTerritories(Graphics2D g2) {
        for (Territory t : Territory.values()) {
            Player owner = engine.getOwner(t);
            int armies = engine.getArmies(t);
            double cx = sx(t.getX());
            double cy = sy(t.getY());
            double r = NODE_R * scale;

            // Territories without an owner are drawn in the neutral colour.
            Color fill = owner != null ? Theme.forRgb(owner.getColor().getRgb()) : Theme.NEUTRAL_TERRITORY;
            g2.setColor(fill);
            Ellipse2D.Double circle = new Ellipse2D.Double(cx - r, cy - r, r * 2, r * 2);
            g2.fill(circle);

            // border: selection > highlight > soft ring
            boolean isSelected = t == selectedOrigin;
            // The selected origin wins over highlighting because it is tested first.
            boolean isHighlighted = highlighted != null && highlighted.contains(t);
            if (isSelected) {
                g2.setColor(Color.WHITE);
                g2.setStroke(new BasicStroke((float) Math.max(2.0, 3.0 * scale)));
            } else if (isHighlighted) {
                g2.setColor(Theme.ACCENT);
                g2.setStroke(new BasicStroke((float) Math.max(2.0, 2.4 * scale)));
            } else {
                g2.setColor(new Color(0, 0, 0, 160));
                g2.setStroke(new BasicStroke((float) Math.max(1.0, 1.2 * scale)));
            }
            g2.draw(circle);
            // Resets the stroke so the next node's border starts from a known width.
            g2.setStroke(new BasicStroke(1f));

            // army count
            g2.setFont(Theme.armyFont().deriveFont((float) (12 * Math.max(scale, 0.75))));
            // The text colour follows the node fill, so army counts stay readable on light and
            // dark player colours.
            g2.setColor(contrastColor(fill));
            String label = String.valueOf(armies);
            FontMetrics fm = g2.getFontMetrics();
            int tw = fm.stringWidth(label);
            // Horizontally centred by subtracting half the text width; adding half the ascent,
            // minus 2, puts the digits roughly at the vertical centre.
            g2.drawString(label, (float) (cx - tw / 2.0), (float) (cy + fm.getAscent() / 2.0 - 2));

            // territory name beneath
            g2.setFont(Theme.territoryFont().deriveFont((float) (9 * Math.max(scale, 0.8))));
            g2.setColor(new Color(230, 236, 240));
            String name = shortLabel(t);
            FontMetrics fm2 = g2.getFontMetrics();
            int tw2 = fm2.stringWidth(name);
            // The name's baseline sits r + 11*scale below the centre, just under the circle.
            g2.drawString(name, (float) (cx - tw2 / 2.0), (float) (cy + r + 11 * scale));
        }
    }

    /** Shorter names so they fit under compact nodes. */
    private static String shortLabel(Territory t) {
        switch (t) {
            case ETATS_UNIS_OUEST:
                return "É.-U. de l'Ouest";
            case ETATS_UNIS_EST:
                return "É.-U. de l'Est";
            case AUSTRALIE_OCCIDENTALE:
                return "Australie Occ.";
            case AUSTRALIE_ORIENTALE:
                return "Australie Or.";
            default:
                return t.getLabel();
        }
    }

    /** Dark or light text depending on the fill's luminance, for readability. */
    private static Color contrastColor(Color bg) {
        // Weighted brightness from 0 to 255. Yellow (255,255,0) gives about 226, so black text;
        // blue (0,0,255) gives about 29, so white text.
        double luma = 0.299 * bg.getRed() + 0.587 * bg.getGreen() + 0.114 * bg.getBlue();
        return luma > 140 ? Color.BLACK : Color.WHITE;
    }
}
