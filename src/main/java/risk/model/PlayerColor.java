/*
 * Fixed set of six player colors, each with a display label and an RGB value.
 */
package risk.model;

/**
 * Couleurs des joueurs.
 */
public enum PlayerColor {
    ROUGE ("Rouge",  0xD8342A),
    BLEU  ("Bleu",   0x1E6FD9),
    VERT  ("Vert",   0x2E9E4C),
    JAUNE ("Jaune",  0xE0B020),
    VIOLET("Violet", 0x8E44AD),
    NOIR  ("Noir",   0x3A3A3A);

    private final String label;
    /**
     * A packed 0xRRGGBB integer with no alpha byte.
     */
    private final int rgb;

    PlayerColor(String label, int rgb) {
        this.label = label;
        this.rgb = rgb;
    }

    public String getLabel() {
        return label;
    }

    public int getRgb() {
        return rgb;
    }
}
