/*
 * Checks the shared I18n instance: translating French source strings and lookup keys after a
 * language switch, and translating Swing components again after repeated switches. The instance
 * keeps its language between tests, so each test sets the language it needs and ends on FRA.
 */
package risk.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JTable;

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

    @Test
    void tooltipsAndTableHeadersFollowEachLanguageSwitch() throws Exception {
        I18n i18n = I18n.getInstance();
        // translateComponent is not public, so it is reached by reflection.
        Method translate = I18n.class.getDeclaredMethod("translateComponent", Component.class);
        translate.setAccessible(true);
        JButton button = new JButton("Fermer");
        button.setToolTipText("Annuler");
        JTable table = new JTable(new Object[0][], new Object[] {"Attaque"});
        // The button and table are translated to GBR and then back to FRA. The assertions expect
        // the original French tooltip and header, so translating already-translated text must
        // return to the source rather than stay in English.
        for (String code : new String[] {"GBR", "FRA"}) {
            i18n.setLanguage(code);
            translate.invoke(i18n, button);
            translate.invoke(i18n, table);
        }
        assertEquals("Annuler", button.getToolTipText());
        assertEquals("Attaque", table.getColumnModel().getColumn(0).getHeaderValue());
    }
}
