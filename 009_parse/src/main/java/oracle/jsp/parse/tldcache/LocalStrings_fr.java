/*
 * Supplies the French message patterns for the TLD cache as a ListResourceBundle under the base
 * name LocalStrings. Each key maps to a pattern whose numbered placeholders are filled from the
 * caller's arguments, and patterns that have placeholders write an apostrophe as two quote
 * characters.
 */
package oracle.jsp.parse.tldcache;

import java.util.ListResourceBundle;

/**
 * ResourceBundle finds this class by its _fr suffix when a French locale is asked for, and also
 * when a fr_CA lookup falls back to the language bundle.
 */
public class LocalStrings_fr extends ListResourceBundle {
    /**
     * Returns the shared static array, not a copy.
     */
    public Object[][] getContents() {
        return contents;
    }
    
    /**
     * Under java.text.MessageFormat, a doubled quote prints as one apostrophe, while a single
     * quote would start quoted text and hide the placeholders after it. For example, tld_parse_err
     * formatted with a.tld gives "Erreurs d'analyse de a.tld".
     */
    static final Object[][] contents = {
    { "error","Erreur : "},
    { "building_no_cache","Construction du cache {0}. Aucun cache présent..."},
    { "refreshing_existing_cache","Régénération du cache {0} à partir du cache existant..."},
    { "done_getting_current_resources","Obtention des ressources en cours de l'application terminée"},
    { "err_creating_app_cache_dir","Impossible de créer le répertoire cache TLD d''application : {0}"},
    { "invalid_tld_missing_uri","Erreur : descripteur TagLibrary non valide ou URI manquant au niveau global dans {0}"},
    { "tld_parse_err","Erreurs d''analyse de {0}"},
    { "invalid_taglib_loc","Emplacement de la bibliothèque de balises jsp non valide : {0} n''existe pas ou n''est pas un répertoire"},
    { "done_init","Initialisation du cache terminée"},
    { "done_updating","Mise à jour du cache terminée"},
    { "done_persisting","Persistance du cache terminée"},
    { "done_writing","Ecriture du cache terminée"},
    { "found_listener","Processus d''écoute détecté dans TLD : {0}"},
    { "listeners_size","{0} processus d''écoute détectés"},
    { "reading_cache","Lecture du cache {0} persistant"},
    { "bad_cache_key","Echec de l''obtention de la clé de cache : {0}"},
    { "url_is","URL de l''entrée : {0}"},
    { "loading_direct","Chargement du TLD direct avec l''URI : nom = {0} emplacement = {1}"},
    { "loading_indirect","Chargement du TLD indirect avec l''URI : nom = {0} emplacement = {1}"},
    { "loading_file","Chargement du fichier TLD sans URI nom = {0} emplacement = {1}"},
    { "uri_override","Remarque : le TLD {0} au niveau de l''application remplace le TLD {1} au niveau global. Tous deux comportent l''élément d''URI {2}"},
    { "uri_duplicate","Avertissement : élément d''URI de TLD en double, {0}, détecté dans {1} et {2}"}

};

}
