package risk.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Palette et styles centralisés de l'interface graphique du jeu Risk.
 *
 * <p>Toutes les couleurs et polices de l'application passent par cette classe afin
 * de garantir une cohérence visuelle et de pouvoir ajuster le thème en un seul
 * endroit.</p>
 */
public final class Theme {
    /**
     * Holds only static members and is never instantiated.
     */
    private Theme() {}

    // =================================================================
    // Palette
    // =================================================================

    /** Fond principal de l'application (haut). */
    public static final Color BG_TOP = new Color(0x0E1A26);
    /** Fond principal de l'application (bas). */
    public static final Color BG_BOTTOM = new Color(0x11202E);

    /** Couleur de l'eau sur la carte. */
    public static final Color MAP_WATER = new Color(0x0B2733);

    /** Couleur des liens entre territoires sur la carte. */
    public static final Color MAP_LINK = new Color(0x3E5568);

    /** Fond des panneaux latéraux. */
    public static final Color PANEL_BG = new Color(0x101A22);
    /** Fond clair des panneaux secondaires (boutons, journal). */
    public static final Color PANEL_BG_LIGHT = new Color(0x1B2A36);

    /** Texte principal clair. */
    public static final Color TEXT_LIGHT = new Color(0xEFF3F5);
    /** Texte secondaire (atténué). */
    public static final Color TEXT_MUTED = new Color(0x9FB3C0);
    /** Texte sombre pour fonds colorés clairs. */
    public static final Color TEXT_DARK = new Color(0x18202A);

    /** Accent or (éléments importants, joueur actif). */
    public static final Color ACCENT = new Color(0xE0A030);
    /** Rouge (danger, erreurs). */
    public static final Color DANGER = new Color(0xE6533C);
    /** Vert (succès). */
    public static final Color SUCCESS = new Color(0x4FBF7A);

    /** Couleur des territoires non possédés (neutres). */
    public static final Color NEUTRAL_TERRITORY = new Color(0x55606A);

    /** Couleur AWT construite à partir d'une valeur RGB. */
    public static Color forRgb(int rgb) {
        // The single-int constructor ignores the top byte, so the colour is always fully opaque.
        // For example, 0xE0A030 gives the accent colour.
        return new Color(rgb);
    }

    // =================================================================
    // Polices
    // =================================================================

    /** Police principale : première famille sans-serif disponible. */
    private static final String FAMILY = chooseBestFamily();

    private static String chooseBestFamily() {
        // Order sets priority: the first family the system reports wins.
        String[] preferred = { "Segoe UI", "Helvetica Neue", "Arial", "SansSerif" };
        // A set makes each lookup constant time instead of scanning the whole font list.
        Set<String> available = new HashSet<>(Arrays.asList(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
        for (String p : preferred) if (available.contains(p)) return p;
        // This logical family is mapped by every JVM, so it is used when none of the preferred
        // names is reported.
        return "SansSerif";
    }

    /** Grande police pour le titre de l'application. */
    public static Font titleFont() { return new Font(FAMILY, Font.BOLD, 22); }
    /** Police pour les étiquettes en gras. */
    public static Font headingFont() { return new Font(FAMILY, Font.BOLD, 14); }
    /** Police standard pour le corps du texte. */
    public static Font bodyFont() { return new Font(FAMILY, Font.PLAIN, 12); }
    /** Version gras de la police standard. */
    public static Font bodyBoldFont() { return new Font(FAMILY, Font.BOLD, 12); }
    /** Petite police pour les libellés secondaires. */
    public static Font smallFont() { return new Font(FAMILY, Font.PLAIN, 10); }
    /** Police des libellés de territoires sur la carte. */
    public static Font territoryFont() { return new Font(FAMILY, Font.BOLD, 10); }
    /** Police pour le nombre d'armées sur la carte. */
    public static Font armyFont() { return new Font(FAMILY, Font.BOLD, 12); }
    /** Police mono-espacée (journal). */
    public static Font logFont() { return new Font(Font.MONOSPACED, Font.PLAIN, 11); }
}
