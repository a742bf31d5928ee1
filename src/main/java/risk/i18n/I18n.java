/*
 * Loads a language list and per-language translation tables from XML, then translates open Swing
 * windows in place and swaps fonts so that Hangul text can render. A lazily created singleton
 * holds two lookup maps: one keyed by translation key and one keyed by source text. Each load
 * fills them from the GBR file first and then overlays the chosen language.
 * installLanguageSelector adds a radio-button menu and registers one global AWT listener, so
 * windows and components that appear later are also translated on the event thread. Weak maps
 * remember each component's first translatable text, tooltip and font, so every language switch
 * translates from that original rather than from the previous translation.
 */
package risk.i18n;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ContainerEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.text.Normalizer;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class I18n {
    /**
     * Maps display name to language code in LAN_INDEX order; the language menu follows this order,
     * and setLanguage accepts only codes present as values here.
     */
    public static final Map<String, String> LANGUAGES = new LinkedHashMap<>();
    /**
     * Maps a lowercase locale language such as "de" to a language code; only detectLocaleCode
     * reads it.
     */
    private static final Map<String, String> LOCALES = new LinkedHashMap<>();
    /**
     * Maps an owner (component, table column or border) to the text first seen on it, stored only
     * when that text had a source translation; weak keys let disposed components drop out.
     */
    private static final Map<Object, String> ORIGINAL_TEXT = new WeakHashMap<>();
    private static final Map<Component, String> ORIGINAL_TOOLTIP = new WeakHashMap<>();
    /**
     * Holds the font each component had before any Korean swap, so switching away from Korean
     * restores it.
     */
    private static final Map<Component, Font> ORIGINAL_FONT = new WeakHashMap<>();
    /**
     * Language menus keep their own label from the "language" key, and translateComponent skips
     * them as buttons.
     */
    private static final Map<JMenu, Boolean> LANGUAGE_MENUS = new WeakHashMap<>();
    /**
     * Frames registered here take their title from the "app_title" key instead of from their own
     * title text.
     */
    private static final Map<JFrame, Boolean> MAIN_FRAMES = new WeakHashMap<>();
    private static final String KOREAN_CODE = "COR";
    /**
     * A font qualifies only if canDisplayUpTo reports that it can show all of this sample.
     */
    private static final String KOREAN_SAMPLE = "\uD55C\uAD6D\uC5B4\uB97C \uC62C\uBC14\uB974\uAC8C \uD45C\uC2DC\uD569\uB2C8\uB2E4";
    /**
     * Font files that exist are registered with the graphics environment before family names are
     * tried; absent paths are skipped.
     */
    private static final String[] KOREAN_FONT_FILES = {
            "C:/Windows/Fonts/malgun.ttf",
            "C:/Windows/Fonts/malgunbd.ttf",
            "/System/Library/Fonts/AppleSDGothicNeo.ttc",
            "/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc",
            "/usr/share/fonts/truetype/noto/NotoSansCJKkr-Regular.otf"
    };
    private static final String[] KOREAN_FONT_FAMILIES = {
            "Malgun Gothic", "\uB9D1\uC740 \uACE0\uB515", "Apple SD Gothic Neo", "Noto Sans CJK KR", "Noto Sans KR", "NanumGothic", Font.DIALOG
    };
    /**
     * Caches the result of resolveKoreanFontFamily; it stays null until the first resolution and
     * never changes afterwards.
     */
    private static String koreanFontFamily;
    private static final Preferences PREFS = Preferences.userNodeForPackage(I18n.class);
    private static final String PREF_KEY = "language";
    private static I18n instance;
    private final Map<String, String> byKey = new LinkedHashMap<>(); // TRA_KEY -> translation
    private final Map<String, String> bySource = new LinkedHashMap<>(); // TRA_SOURCE/original text -> translation
    private String currentCode;
    /**
     * Ensures the AWT listener is added only once, however many frames install a selector.
     */
    private boolean listenerInstalled;

    static { loadLanguages(); }

    private I18n() {
        String saved = PREFS.get(PREF_KEY, "");
        // A saved code is used only while it is still listed; otherwise the system locale decides,
        // e.g. a default locale of "fr" maps to "FRA", and an unmapped language gives "GBR".
        currentCode = LANGUAGES.containsValue(saved) ? saved : detectLocaleCode();
        load(currentCode);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances that would each load
     * tables.
     */
    public static synchronized I18n getInstance() { if (instance == null) instance = new I18n(); return instance; }
    /**
     * A missing key returns the key itself, which is then formatted, so an untranslated key still
     * shows readable text.
     */
    public String t(String key, Object... args) { String text = byKey.containsKey(key) ? byKey.get(key) : key; return format(text, args); }
    /**
     * Null or empty input is returned unchanged; untranslated text is still passed through
     * MessageFormat when arguments are given.
     */
    public String tr(String source, Object... args) { if (source == null || source.length() == 0) return source; String translated = lookupSource(source); return format(translated == null ? source : translated, args); }
    public String getCurrentLanguageCode() { return currentCode; }

    public synchronized void setLanguage(String code) {
        // Ignores unknown codes and reselecting the current language, which avoids a needless
        // reload and a walk over all windows.
        if (!LANGUAGES.containsValue(code) || code.equals(currentCode)) return;
        // The preference is stored and the tables reloaded before updateOpenWindows runs, so
        // windows read the new translations.
        currentCode = code; PREFS.put(PREF_KEY, code); load(code); updateOpenWindows();
    }

    /** Adds a language menu to the frame's menu bar and translates windows as they open. */
    public void installLanguageSelector(JFrame frame) {
        installWindowListener();
        JMenuBar bar = frame.getJMenuBar();
        if (bar == null) { bar = new JMenuBar(); frame.setJMenuBar(bar); }
        JMenu menu = new JMenu(t("language"));
        LANGUAGE_MENUS.put(menu, Boolean.TRUE);
        MAIN_FRAMES.put(frame, Boolean.TRUE);
        ButtonGroup group = new ButtonGroup();
        for (Map.Entry<String, String> entry : LANGUAGES.entrySet()) {
            // Menu items show each language's own display name, which is never translated.
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(entry.getKey());
            item.setSelected(entry.getValue().equals(currentCode));
            // Each lambda captures its own entry, so each item switches to its own code.
            item.addActionListener(e -> setLanguage(entry.getValue()));
            group.add(item); menu.add(item);
        }
        bar.add(menu); translateWindow(frame);
    }

    private synchronized void installWindowListener() {
        if (listenerInstalled) return; listenerInstalled = true;
        Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
            if (event instanceof WindowEvent && event.getID() == WindowEvent.WINDOW_OPENED) {
                // Translation is deferred with invokeLater so that it runs after the window has
                // finished opening, on the event thread.
                Window window = ((WindowEvent) event).getWindow(); SwingUtilities.invokeLater(() -> translateWindow(window));
            } else if (event instanceof ContainerEvent && event.getID() == ContainerEvent.COMPONENT_ADDED) {
                // Newly added children are translated with their whole subtree, because a panel
                // may arrive already filled.
                Component child = ((ContainerEvent) event).getChild(); SwingUtilities.invokeLater(() -> { translateComponent(child); if (child instanceof Container) translateContainer((Container) child); });
            }
        }, AWTEvent.WINDOW_EVENT_MASK | AWTEvent.CONTAINER_EVENT_MASK);
    }

    private void updateOpenWindows() {
        // Skips windows that are no longer displayable, i.e. already disposed.
        Runnable update = () -> { for (Window window : Window.getWindows()) { if (window.isDisplayable()) translateWindow(window); } };
        // Runs at once when already on the event thread; otherwise it is queued there, since Swing
        // components must be changed on that thread.
        if (SwingUtilities.isEventDispatchThread()) update.run(); else SwingUtilities.invokeLater(update);
    }

    public void translateWindow(Window window) {
        if (window instanceof JFrame && MAIN_FRAMES.containsKey(window)) ((JFrame) window).setTitle(t("app_title"));
        else translateObject(window, getWindowTitle(window));
        // Relabels every registered language menu, not just those in this window, since only the
        // menu's own frame reaches it otherwise.
        for (Map.Entry<JMenu, Boolean> entry : LANGUAGE_MENUS.entrySet()) if (entry.getKey() != null) entry.getKey().setText(t("language"));
        translateContainer(window);
        // Relayout is needed because translated text and swapped fonts can change component sizes.
        window.invalidate(); window.validate(); window.repaint();
    }

    private void translateContainer(Container container) {
        translateComponent(container);
        for (Component child : container.getComponents()) {
            translateComponent(child);
            if (child instanceof Container) translateContainer((Container) child);
        }
    }

    private void translateComponent(Component c) {
        applyLocaleFont(c);
        // A tooltip is remembered only when it has a translation; otherwise its current text is
        // passed through tr each time.
        if (c instanceof AbstractButton && !LANGUAGE_MENUS.containsKey(c)) { AbstractButton b = (AbstractButton) c; b.setText(translateObject(b, b.getText())); if (b.getToolTipText() != null) { String tip = ORIGINAL_TOOLTIP.get(b); if (tip == null) { tip = b.getToolTipText(); if (lookupSource(tip) != null) ORIGINAL_TOOLTIP.put(b, tip); } b.setToolTipText(tr(tip)); } }
        else if (c instanceof JLabel) { JLabel l = (JLabel) c; l.setText(translateObject(l, l.getText())); }
        else if (c instanceof JTextComponent) { JTextComponent t = (JTextComponent) c; if (lookupSource(t.getText()) != null || ORIGINAL_TEXT.containsKey(t)) t.setText(translateObject(t, t.getText())); }
        // Header values are translated per column, with each column object as the owner, so repeat
        // switches start from the original header.
        if (c instanceof JTable) { JTable table = (JTable) c; for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) { Object value = table.getColumnModel().getColumn(i).getHeaderValue(); if (value instanceof String) table.getColumnModel().getColumn(i).setHeaderValue(translateObject(table.getColumnModel().getColumn(i), (String) value)); } }
        // Component popup menus and titled borders are not child components, so they are handled
        // here; the border title font follows getUIFont.
        if (c instanceof JComponent) { JPopupMenu p = ((JComponent) c).getComponentPopupMenu(); if (p != null) translateContainer(p); Border b = ((JComponent) c).getBorder(); if (b instanceof TitledBorder) { TitledBorder tb = (TitledBorder) b; tb.setTitle(translateObject(tb, tb.getTitle())); if (c.getFont() != null) tb.setTitleFont(getUIFont(c.getFont())); } }
        // A menu's items live in its popup menu rather than among its children, so that popup is
        // walked explicitly.
        if (c instanceof JMenu) translateContainer(((JMenu) c).getPopupMenu());
    }

    private void applyLocaleFont(Component component) {
        Font current = component.getFont();
        // Records only the first non-null font, so later Korean fonts are never mistaken for the
        // original.
        if (!ORIGINAL_FONT.containsKey(component) && current != null) ORIGINAL_FONT.put(component, current);
        Font original = ORIGINAL_FONT.get(component);
        if (original == null) return;
        String canonicalText = ORIGINAL_TEXT.get(component);
        if (canonicalText == null) canonicalText = componentText(component);
        // Uses the recorded original text when there is one, so a German label whose source
        // contains Hangul still gets the Korean font while the current code is "DEU".
        boolean needsHangul = KOREAN_CODE.equals(currentCode) || containsHangul(canonicalText);
        component.setFont(needsHangul ? koreanFont(original) : original);
    }

    private static String componentText(Component component) {
        if (component instanceof AbstractButton) return ((AbstractButton) component).getText();
        if (component instanceof JLabel) return ((JLabel) component).getText();
        if (component instanceof JTextComponent) return ((JTextComponent) component).getText();
        return null;
    }

    private static boolean containsHangul(String text) {
        if (text == null) return false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Checks the Hangul Jamo, Hangul Compatibility Jamo and Hangul Syllables blocks.
            if ((ch >= '\u1100' && ch <= '\u11ff') || (ch >= '\u3130' && ch <= '\u318f') || (ch >= '\uac00' && ch <= '\ud7af')) return true;
        }
        return false;
    }

    private String translateObject(Object owner, String current) {
        if (current == null) return null;
        String original = ORIGINAL_TEXT.get(owner);
        // Only translatable text is recorded, so later changes to untranslatable text are picked
        // up again on the next pass.
        if (original == null) { original = current; if (lookupSource(current) != null) ORIGINAL_TEXT.put(owner, original); }
        String translated = tr(original);
        // When the owner is a frame or dialog, this also sets its title; for other owners it does
        // nothing.
        setWindowTitle(owner, translated);
        return translated;
    }

    private String lookupSource(String source) {
        String value = bySource.get(source); if (value != null) return value;
        value = bySource.get(source.trim()); if (value != null) return value;
        String lower = source.trim().toLowerCase(Locale.ROOT);
        // After exact and trimmed lookups fail, every entry is compared with accents and case
        // removed; all-caps input such as "OPEN" matching "Open" yields an uppercased translation.
        for (Map.Entry<String,String> e : bySource.entrySet()) if (fold(e.getKey()).equals(fold(lower))) { String result = e.getValue(); return source.trim().equals(source.trim().toUpperCase(Locale.ROOT)) ? result.toUpperCase(Locale.ROOT) : result; }
        // Skips leading punctuation or symbols; e.g. "...Open" looks up "Open" and puts "..." back
        // in front of the result.
        int start = 0; while (start < source.length() && !Character.isLetterOrDigit(source.charAt(start))) start++;
        if (start > 0 && start < source.length()) { String translatedTail = lookupSource(source.substring(start).trim()); if (translatedTail != null) return source.substring(0, start) + translatedTail; }
        // Likewise for trailing characters: "File:" looks up "File" and appends ":" to its
        // translation.
        int end = source.length(); while (end > 0 && !Character.isLetterOrDigit(source.charAt(end - 1))) end--;
        if (end > 0 && end < source.length()) { String translatedHead = lookupSource(source.substring(0, end).trim()); if (translatedHead != null) return translatedHead + source.substring(end); }
        return null;
    }

    /**
     * Decomposes to NFD and strips combining marks before lowercasing, so "Español" and "espanol"
     * compare equal.
     */
    private static String fold(String value) { String normalized = Normalizer.normalize(value, Normalizer.Form.NFD); return normalized.replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT); }

    private static String format(String text, Object... args) {
        // With no arguments the text is returned untouched, so braces and apostrophes in it are
        // not interpreted as a pattern.
        if (args == null || args.length == 0) return text;
        // A malformed pattern falls back to the unformatted text instead of throwing.
        try { return MessageFormat.format(text, args); } catch (IllegalArgumentException ex) { return text; }
    }

    private static String getWindowTitle(Window w) { if (w instanceof JFrame) return ((JFrame) w).getTitle(); if (w instanceof Dialog) return ((Dialog) w).getTitle(); return null; }
    private static void setWindowTitle(Object w, String title) { if (w instanceof JFrame) ((JFrame) w).setTitle(title); else if (w instanceof Dialog) ((Dialog) w).setTitle(title); }

    private static void loadLanguages() {
        try (InputStream in = openResource("/XML/LANGUAGES.XML", "XML/LANGUAGES.XML")) {
            if (in == null) throw new IllegalStateException("LANGUAGES.XML not found");
            Document doc = newBuilderFactory().newDocumentBuilder().parse(in);
            TreeMap<Integer,String[]> sorted = new TreeMap<>();
            NodeList records = doc.getElementsByTagName("RECORD");
            // Rows are keyed by LAN_INDEX in a TreeMap so that insertion follows numeric index
            // order; a non-numeric index throws and leads to the built-in table.
            for (int i = 0; i < records.getLength(); i++) { Element r = (Element) records.item(i); sorted.put(Integer.valueOf(text(r, "LAN_INDEX")), new String[]{ text(r, "LAN_COUNTRY"), text(r, "LAN_CODE"), text(r, "LAN_LOCALE") }); }
            for (String[] row : sorted.values()) { LANGUAGES.put(row[0], row[1]); LOCALES.put(row[2], row[1]); }
        } catch (Exception ex) {
            // Used when the file is missing or cannot be parsed; the built-in rows fill both maps
            // the same way.
            for (String[] row : new String[][] {{"Deutsch","DEU","de"},{"Español","ESP","es"},{"Français","FRA","fr"},{"English","GBR","en"},{"Italiano","ITA","it"},{"Nederlands","NEE","nl"},{"Polski","POL","pl"},{"Português","POR","pt"},{"العربية","ARA","ar"},{"中文","CHI","zh"},{"日本語","JAP","ja"},{"Русский","RUS","ru"},{"Svenska","SUE","sv"},{"Ελληνικά","GRE","el"},{"한국어","COR","ko"}}) { LANGUAGES.put(row[0], row[1]); LOCALES.put(row[2], row[1]); }
        }
    }

    private static String detectLocaleCode() { String code = LOCALES.get(Locale.getDefault().getLanguage().toLowerCase(Locale.ROOT)); return code == null ? "GBR" : code; }

    /**
     * Loading GBR first means any key or source missing from the chosen language keeps its GBR
     * text, while entries present in both are overwritten.
     */
    private synchronized void load(String code) { byKey.clear(); bySource.clear(); loadFile("GBR"); if (!"GBR".equals(code)) loadFile(code); }
    private void loadFile(String code) {
        String name = "TRANSLATIONS_" + code + ".XML";
        try (InputStream in = openResource("/XML/" + name, "XML/" + name)) {
            if (in == null) return;
            Document doc = newBuilderFactory().newDocumentBuilder().parse(in);
            NodeList records = doc.getElementsByTagName("RECORD");
            // Records with an empty key or source skip that map; a later record with the same key
            // or source replaces the earlier one.
            for (int i = 0; i < records.getLength(); i++) { Element r = (Element) records.item(i); String key = text(r, "TRA_KEY"); String source = text(r, "TRA_SOURCE"); String value = text(r, "TRA_TEXTE"); if (!key.isEmpty()) byKey.put(key, value); if (!source.isEmpty()) bySource.put(source, value); }
        } catch (Exception ex) { System.err.println("I18n: cannot load " + name + ": " + ex.getMessage()); }
    }

    private static DocumentBuilderFactory newBuilderFactory() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Refuses documents that declare a DOCTYPE and turns off external entities and XInclude
        // for every parser built here.
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setFeature("http://xml.org/sax/features/external-general-entities", false);
        f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        f.setXIncludeAware(false); f.setExpandEntityReferences(false); return f;
    }
    /**
     * Tries the classpath first and then a path relative to the working directory; returns null
     * when neither exists.
     */
    private static InputStream openResource(String resource, String file) throws Exception { InputStream in = I18n.class.getResourceAsStream(resource); if (in != null) return in; File f = new File(file); return f.isFile() ? new FileInputStream(f) : null; }
    /**
     * Takes the first descendant with that tag, trimmed; an absent tag gives an empty string,
     * which loadFile treats as "no key" or "no source".
     */
    private static String text(Element parent, String tag) { NodeList nodes = parent.getElementsByTagName(tag); return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim(); }

    /** Returns a font able to show Hangul when Korean is the current language, otherwise the base font. */
    public Font getUIFont(Font base) {
        // A null base or any language other than Korean returns the base font unchanged.
        if (base == null || !KOREAN_CODE.equals(currentCode)) return base;
        return koreanFont(base);
    }

    private static Font koreanFont(Font base) {
        // Keeps the base style and size and replaces only the family.
        return new Font(resolveKoreanFontFamily(), base.getStyle(), base.getSize());
    }

    private static synchronized String resolveKoreanFontFamily() {
        // Resolution runs once per process; later calls return the cached family.
        if (koreanFontFamily != null) return koreanFontFamily;
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        for (String path : KOREAN_FONT_FILES) {
            File file = new File(path);
            if (file.isFile()) {
                try (InputStream input = new FileInputStream(file)) {
                    Font font = Font.createFont(Font.TRUETYPE_FONT, input);
                    environment.registerFont(font);
                } catch (FontFormatException | IOException ignored) { }
            }
        }
        // Named families are tried in order; the family is taken from the created font, because a
        // name with no installed match yields a different family.
        for (String family : KOREAN_FONT_FAMILIES) {
            Font candidate = new Font(family, Font.PLAIN, 14);
            if (candidate.canDisplayUpTo(KOREAN_SAMPLE) == -1) {
                koreanFontFamily = candidate.getFamily();
                return koreanFontFamily;
            }
        }
        // When no listed family covers the sample, every installed font is scanned and the first
        // that covers it wins.
        for (Font candidate : environment.getAllFonts()) {
            if (candidate.canDisplayUpTo(KOREAN_SAMPLE) == -1) {
                koreanFontFamily = candidate.getFamily();
                return koreanFontFamily;
            }
        }
        // Falls back to the logical Dialog font when nothing covers the sample, and caches that
        // too.
        koreanFontFamily = Font.DIALOG;
        return koreanFontFamily;
    }
}
