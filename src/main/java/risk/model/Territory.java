/*
 * Defines the 42 fixed territories, each with a continent and a pixel position, and builds an
 * undirected adjacency graph among them. Constructors set only that static data. The static
 * initializer then calls link for each border, adding every pair in both directions, so the
 * neighbor sets are complete before any caller can reach the enum. getNeighbors and isNeighbor
 * read that graph. byContinent groups the constants into one set per continent, in declaration
 * order.
 */
package risk.model;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Les 42 territoires du Risk classique, positionnés sur la carte
 * (coordonnées en pixels) et reliés à leurs voisins.
 */
public enum Territory {
    // ---- Amérique du Nord (9) ----
    ALASKA("Alaska", Continent.AMERIQUE_DU_NORD, 55, 40),
    TERRITOIRES_DU_NORD_OUEST("Territoires du Nord-Ouest", Continent.AMERIQUE_DU_NORD, 150, 45),
    GROENLAND("Groenland", Continent.AMERIQUE_DU_NORD, 300, 20),
    ALBERTA("Alberta", Continent.AMERIQUE_DU_NORD, 125, 115),
    ONTARIO("Ontario", Continent.AMERIQUE_DU_NORD, 215, 110),
    QUEBEC("Québec", Continent.AMERIQUE_DU_NORD, 305, 105),
    ETATS_UNIS_OUEST("États-Unis de l'Ouest", Continent.AMERIQUE_DU_NORD, 140, 195),
    ETATS_UNIS_EST("États-Unis de l'Est", Continent.AMERIQUE_DU_NORD, 235, 195),
    AMERIQUE_CENTRALE("Amérique Centrale", Continent.AMERIQUE_DU_NORD, 170, 265),

    // ---- Amérique du Sud (4) ----
    VENEZUELA("Venezuela", Continent.AMERIQUE_DU_SUD, 205, 325),
    BRESIL("Brésil", Continent.AMERIQUE_DU_SUD, 270, 380),
    PEROU("Pérou", Continent.AMERIQUE_DU_SUD, 195, 400),
    ARGENTINE("Argentine", Continent.AMERIQUE_DU_SUD, 225, 475),

    // ---- Europe (7) ----
    ISLANDE("Islande", Continent.EUROPE, 385, 60),
    ROYAUME_UNI("Royaume-Uni", Continent.EUROPE, 385, 135),
    SCANDINAVIE("Scandinavie", Continent.EUROPE, 465, 50),
    EUROPE_DU_NORD("Europe du Nord", Continent.EUROPE, 465, 125),
    EUROPE_OCCIDENTALE("Europe Occidentale", Continent.EUROPE, 400, 195),
    EUROPE_DU_SUD("Europe du Sud", Continent.EUROPE, 475, 195),
    UKRAINE("Ukraine", Continent.EUROPE, 545, 110),

    // ---- Afrique (6) ----
    AFRIQUE_DU_NORD("Afrique du Nord", Continent.AFRIQUE, 420, 285),
    EGYPTE("Égypte", Continent.AFRIQUE, 495, 275),
    AFRIQUE_DE_LEST("Afrique de l'Est", Continent.AFRIQUE, 525, 345),
    CONGO("Congo", Continent.AFRIQUE, 460, 365),
    AFRIQUE_DU_SUD("Afrique du Sud", Continent.AFRIQUE, 485, 445),
    MADAGASCAR("Madagascar", Continent.AFRIQUE, 555, 425),

    // ---- Asie (12) ----
    OURAL("Oural", Continent.ASIE, 605, 90),
    SIBERIE("Sibérie", Continent.ASIE, 675, 70),
    IAKOUTIE("Iakoutie", Continent.ASIE, 745, 40),
    KAMTCHATKA("Kamtchatka", Continent.ASIE, 835, 55),
    IRKOUTSK("Irkoutsk", Continent.ASIE, 745, 115),
    MONGOLIE("Mongolie", Continent.ASIE, 745, 165),
    JAPON("Japon", Continent.ASIE, 835, 155),
    CHINE("Chine", Continent.ASIE, 705, 225),
    AFGHANISTAN("Afghanistan", Continent.ASIE, 605, 195),
    MOYEN_ORIENT("Moyen-Orient", Continent.ASIE, 565, 255),
    INDE("Inde", Continent.ASIE, 655, 275),
    ASIE_DU_SUD_EST("Asie du Sud-Est", Continent.ASIE, 725, 285),

    // ---- Océanie (4) ----
    INDONESIE("Indonésie", Continent.OCEANIE, 725, 365),
    NOUVELLE_GUINEE("Nouvelle-Guinée", Continent.OCEANIE, 805, 345),
    AUSTRALIE_OCCIDENTALE("Australie Occidentale", Continent.OCEANIE, 745, 435),
    AUSTRALIE_ORIENTALE("Australie Orientale", Continent.OCEANIE, 815, 435);

    private final String label;
    private final Continent continent;
    private final int x;
    private final int y;
    /**
     * Filled only by link in the static initializer, never in the constructor. Enum constant
     * arguments cannot refer to constants declared later, so borders are added once every constant
     * exists.
     */
    private final Set<Territory> neighbors = new HashSet<>();

    Territory(String label, Continent continent, int x, int y) {
        this.label = label;
        this.continent = continent;
        this.x = x;
        this.y = y;
    }

    public String getLabel() {
        return label;
    }

    public Continent getContinent() {
        return continent;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Read-only view over the live set, so callers see the full adjacency but cannot change it;
     * for example, ALASKA yields TERRITOIRES_DU_NORD_OUEST, ALBERTA and KAMTCHATKA.
     */
    public Set<Territory> getNeighbors() {
        return Collections.unmodifiableSet(neighbors);
    }

    /**
     * Symmetric for every pair because link records both directions: ALASKA.isNeighbor(KAMTCHATKA)
     * and KAMTCHATKA.isNeighbor(ALASKA) are both true. A territory is never its own neighbor,
     * since no call links a territory to itself.
     */
    public boolean isNeighbor(Territory other) {
        return neighbors.contains(other);
    }

    /**
     * Adds the border in both directions; calling it twice for the same pair changes nothing
     * because the sets ignore duplicates.
     */
    private static void link(Territory a, Territory b) {
        a.neighbors.add(b);
        b.neighbors.add(a);
    }

    static {
        // Amérique du Nord
        link(ALASKA, TERRITOIRES_DU_NORD_OUEST);
        link(ALASKA, ALBERTA);
        // Border into Asia between territories drawn far apart, at x 55 and x 835; adjacency comes
        // only from these calls, never from the coordinates.
        link(ALASKA, KAMTCHATKA);
        link(TERRITOIRES_DU_NORD_OUEST, ALBERTA);
        link(TERRITOIRES_DU_NORD_OUEST, ONTARIO);
        link(TERRITOIRES_DU_NORD_OUEST, GROENLAND);
        link(GROENLAND, ONTARIO);
        link(GROENLAND, QUEBEC);
        // Cross-continent borders appear under the section of their first territory and are not
        // repeated in the other continent's list; GROENLAND to ISLANDE links North America to
        // Europe.
        link(GROENLAND, ISLANDE);
        link(ALBERTA, ONTARIO);
        link(ALBERTA, ETATS_UNIS_OUEST);
        link(ONTARIO, QUEBEC);
        link(ONTARIO, ETATS_UNIS_OUEST);
        link(ONTARIO, ETATS_UNIS_EST);
        link(QUEBEC, ETATS_UNIS_EST);
        link(ETATS_UNIS_OUEST, ETATS_UNIS_EST);
        link(ETATS_UNIS_OUEST, AMERIQUE_CENTRALE);
        link(ETATS_UNIS_EST, AMERIQUE_CENTRALE);

        // Amérique du Sud
        link(AMERIQUE_CENTRALE, VENEZUELA);
        link(VENEZUELA, BRESIL);
        link(VENEZUELA, PEROU);
        link(BRESIL, PEROU);
        link(BRESIL, ARGENTINE);
        // South America's only border besides AMERIQUE_CENTRALE, leading to Africa.
        link(BRESIL, AFRIQUE_DU_NORD);
        link(PEROU, ARGENTINE);

        // Europe
        link(ISLANDE, ROYAUME_UNI);
        link(ISLANDE, SCANDINAVIE);
        link(ROYAUME_UNI, SCANDINAVIE);
        link(ROYAUME_UNI, EUROPE_DU_NORD);
        link(ROYAUME_UNI, EUROPE_OCCIDENTALE);
        link(SCANDINAVIE, EUROPE_DU_NORD);
        link(SCANDINAVIE, UKRAINE);
        link(EUROPE_DU_NORD, UKRAINE);
        link(EUROPE_DU_NORD, EUROPE_DU_SUD);
        link(EUROPE_DU_NORD, EUROPE_OCCIDENTALE);
        link(EUROPE_OCCIDENTALE, EUROPE_DU_SUD);
        link(EUROPE_OCCIDENTALE, AFRIQUE_DU_NORD);
        link(EUROPE_DU_SUD, UKRAINE);
        link(EUROPE_DU_SUD, EGYPTE);
        link(EUROPE_DU_SUD, AFRIQUE_DU_NORD);
        link(EUROPE_DU_SUD, MOYEN_ORIENT);
        link(UKRAINE, OURAL);
        link(UKRAINE, AFGHANISTAN);
        link(UKRAINE, MOYEN_ORIENT);

        // Afrique
        link(AFRIQUE_DU_NORD, EGYPTE);
        link(AFRIQUE_DU_NORD, AFRIQUE_DE_LEST);
        link(AFRIQUE_DU_NORD, CONGO);
        link(EGYPTE, AFRIQUE_DE_LEST);
        link(EGYPTE, MOYEN_ORIENT);
        link(AFRIQUE_DE_LEST, CONGO);
        link(AFRIQUE_DE_LEST, AFRIQUE_DU_SUD);
        link(AFRIQUE_DE_LEST, MADAGASCAR);
        link(AFRIQUE_DE_LEST, MOYEN_ORIENT);
        link(CONGO, AFRIQUE_DU_SUD);
        link(AFRIQUE_DU_SUD, MADAGASCAR);

        // Asie
        link(OURAL, SIBERIE);
        link(OURAL, CHINE);
        link(OURAL, AFGHANISTAN);
        link(SIBERIE, IAKOUTIE);
        link(SIBERIE, IRKOUTSK);
        link(SIBERIE, MONGOLIE);
        link(SIBERIE, CHINE);
        link(IAKOUTIE, KAMTCHATKA);
        link(IAKOUTIE, IRKOUTSK);
        link(KAMTCHATKA, IRKOUTSK);
        link(KAMTCHATKA, MONGOLIE);
        link(KAMTCHATKA, JAPON);
        link(IRKOUTSK, MONGOLIE);
        link(MONGOLIE, JAPON);
        link(MONGOLIE, CHINE);
        link(CHINE, AFGHANISTAN);
        link(CHINE, INDE);
        link(CHINE, ASIE_DU_SUD_EST);
        link(AFGHANISTAN, INDE);
        link(AFGHANISTAN, MOYEN_ORIENT);
        link(MOYEN_ORIENT, INDE);
        link(INDE, ASIE_DU_SUD_EST);
        // The only link between Asia and Oceania, so Oceania's four territories reach the rest of
        // the graph only through INDONESIE.
        link(ASIE_DU_SUD_EST, INDONESIE);

        // Océanie
        link(INDONESIE, NOUVELLE_GUINEE);
        link(INDONESIE, AUSTRALIE_OCCIDENTALE);
        link(NOUVELLE_GUINEE, AUSTRALIE_OCCIDENTALE);
        link(NOUVELLE_GUINEE, AUSTRALIE_ORIENTALE);
        link(AUSTRALIE_OCCIDENTALE, AUSTRALIE_ORIENTALE);
    }

    /** Regroupe les territoires par continent. */
    public static Map<Continent, Set<Territory>> byContinent() {
        // EnumMap iterates its keys in Continent declaration order, whatever order entries are put
        // in.
        Map<Continent, Set<Territory>> map = new EnumMap<>(Continent.class);
        // values() returns constants in declaration order, so each continent's set is filled from
        // its first declared territory onward; EnumSet iterates in that same order anyway.
        for (Territory t : values()) {
            Set<Territory> set = map.get(t.continent);
            // A set is created the first time a continent is seen, so a continent with no
            // territory would be absent from the map; here all six get at least one.
            if (set == null) {
                set = EnumSet.noneOf(Territory.class);
                map.put(t.continent, set);
            }
            set.add(t);
        }
        // A new mutable map on each call, so changing it never touches the enum or later results.
        // For example, get(Continent.OCEANIE) holds INDONESIE, NOUVELLE_GUINEE,
        // AUSTRALIE_OCCIDENTALE and AUSTRALIE_ORIENTALE, and the set sizes in continent order are
        // 9, 4, 7, 6, 12 and 4.
        return map;
    }
}
