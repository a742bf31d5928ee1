package risk.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class I18nTest {

    @Test
    void switchingLanguageTranslatesSourcesAndKeys() {
        I18n i18n = I18n.getInstance();
        i18n.setLanguage("GBR");
        assertEquals("Start the game", i18n.tr("Commencer la partie"));
        assertEquals("Attack dice : ", i18n.tr("Dés d'attaque : "));
        assertEquals("Language", i18n.t("language"));
        i18n.setLanguage("FRA");
        assertEquals("FRA", i18n.getCurrentLanguageCode());
        assertEquals("Commencer la partie", i18n.tr("Commencer la partie"));
        assertEquals("Langue", i18n.t("language"));
    }
}
