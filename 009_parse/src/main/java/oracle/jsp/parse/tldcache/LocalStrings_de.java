/*
 * Supplies the German texts for the TLD cache's log and error messages as a ListResourceBundle.
 * ResourceBundle picks this class when the base name LocalStrings is asked for with a German
 * locale. Each entry pairs a fixed key with a message pattern, and each numbered placeholder such
 * as {0} takes the caller's argument at that index.
 */
package oracle.jsp.parse.tldcache;

import java.util.ListResourceBundle;

/**
 * ResourceBundle finds this bundle by its class name alone, so the LocalStrings_ prefix and the de
 * suffix must stay as they are.
 */
public class LocalStrings_de extends ListResourceBundle {
    /**
     * Returns the static table itself rather than a copy, so every instance shares one array.
     */
    public Object[][] getContents() {
        return contents;
    }
    
    /**
     * Keys must match the ones the other locale bundles use. A key missing here falls back to the
     * less specific bundle with the same base name. The error value ends in a space so that text
     * added after it stays separated.
     */
    static final Object[][] contents = {
    { "error","Fehler: "},
    { "building_no_cache","{0} Cache wird erstellt - kein Cache vorhanden ..."},
       {"refreshing_existing_cache", "{0} Cache wird aktualisiert - aus bestehendem Cache ..."},
       {"done_getting_current_resources", "Die aktuellen Anwendungsressourcen wurden abgerufen"},
       {"err_creating_app_cache_dir","Anwendungs-TLD-Cache-Verzeichnis kann nicht erstellt werden: {0}"},
       {"invalid_tld_missing_uri","Fehler: Ungültiger TagLibrary-Deskriptor oder fehlender URI auf globaler Ebene in {0}"},
       {"tld_parse_err","Fehler beim Parsen von {0}"},
       {"invalid_taglib_loc","Ungültiger Speicherort für: {0} ist nicht vorhanden oder kein Verzeichnis"},
       {"done_init","Cache wurde initialisiert"},
       {"done_updating","Cache wurde aktualisiert"},
       {"done_persisting","Cache wurde dauerhaft gespeichert"},
       {"done_writing","Cache wurde herausgeschrieben"},
       {"found_listener","Listener in TLD gefunden: {0}"},
       {"listeners_size","{0} Listeners gefunden"},
       {"reading_cache","Persistenter {0} Cache wird gelesen"},
       {"bad_cache_key","Fehler beim Abrufen des Cache-Schlüssels: {0}"},
       {"url_is","URL für Eintrag ist {0}"},
       {"loading_direct","Direkter TLD mit URI wird geladen: Name={0} Speicherort={1}"},
       {"loading_indirect","Indirekter TLD mit URI wird geladen: Name={0} Speicherort={1}"},
       {"loading_file","TLD-Datei ohne Name={0} Speicherort={1} für URI wird geladen"},
       {"uri_override","Hinweis: TLD {0} auf Anwendungsebene setzt TLD {1} auf globaler Ebene außer Kraft. Beide haben URI-Element {2}"},
       {"uri_duplicate","Warnung: Mehrfach vorhandenes TLD-URI-Element, {0}, in {1} und {2} gefunden"}

};
}
