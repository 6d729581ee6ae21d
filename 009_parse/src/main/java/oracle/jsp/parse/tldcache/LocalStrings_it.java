/*
 * Supplies the Italian message patterns for the TLD cache as a ListResourceBundle under the base
 * name LocalStrings. Each key maps to a pattern whose numbered placeholders take the caller's
 * arguments by index, and apostrophes in patterns that have placeholders are written as two quote
 * characters.
 */
package oracle.jsp.parse.tldcache;

import java.util.ListResourceBundle;

/**
 * The _it suffix is what makes ResourceBundle choose this class for an Italian locale.
 */
public class LocalStrings_it extends ListResourceBundle {
    /**
     * Returns the shared static array without copying.
     */
    public Object[][] getContents() {
        return contents;
    }
    
    /**
     * A doubled quote formats as a single apostrophe. For example, url_is formatted with x gives
     * "L'URL per la voce è x". The loading_* patterns take the TLD name as {0} and its location as
     * {1}.
     */
    static final Object[][] contents = {
    { "error","Errore: "},
    { "building_no_cache","Creazione cache {0} - nessuna cache presente..."},
   { "refreshing_existing_cache","Aggiornamento cache {0} - dalla cache esistente..."},
   { "done_getting_current_resources","Recupero delle risorse correnti dell'applicazione completato"},
   { "err_creating_app_cache_dir","Impossibile creare la directory della cache TLD dell''applicazione: {0}"},
   { "invalid_tld_missing_uri","Errore: TLD (Tag Library Descriptor) non valido o URI mancante al livello globale in {0}"},
   { "tld_parse_err","Errori durante l''analisi di {0}"},
   { "invalid_taglib_loc","Posizione jsp taglib non valida: {0} non esiste o non è una directory"},
   { "done_init","Inizializzazione della cache completata"},
   { "done_updating","Aggiornamento della cache completato"},
   { "done_persisting","Persistenza della cache completata"},
   { "done_writing","Scrittura della cache completata"},
   { "found_listener","Trovato listener in Tld: {0}"},
   { "listeners_size","Trovati {0} listener"},
   { "reading_cache","Lettura della cache {0} persistente"},
   { "bad_cache_key","Errore durante il recupero della chiave della cache: {0}"},
   { "url_is","L''URL per la voce è {0}"},
   { "loading_direct","Caricamento del file tld diretto con uri: name={0} location={1}"},
   { "loading_indirect","Caricamento del file tld indiretto con uri: name={0} location={1}"},
   { "loading_file","Caricamento del file tld senza uri: name={0} location={1}"},
   { "uri_override","Nota: il file TLD a livello di applicazione {0} ha la priorità sul file TLD a livello globale {1}. Entrambi hanno l''elemento uri {2}"},
   { "uri_duplicate","Avviso: elemento URI Tld duplicato, {0}, trovato in {1} e {2}"}
   
};
  
}
