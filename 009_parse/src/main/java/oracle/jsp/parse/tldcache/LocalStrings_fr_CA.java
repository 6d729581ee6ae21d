/*
 * Supplies the French message patterns for the fr_CA locale as a ListResourceBundle under the base
 * name LocalStrings. Its entries match LocalStrings_fr one for one. Because every key is present
 * here, Canadian French lookups are answered by this class and never fall through to the fr
 * bundle.
 */
package oracle.jsp.parse.tldcache;

import java.util.ListResourceBundle;

/**
 * The _fr_CA suffix ties this class to the Canadian French locale in the ResourceBundle search.
 */
public class LocalStrings_fr_CA extends ListResourceBundle {
    /**
     * Returns the static table itself, shared by all instances.
     */
    public Object[][] getContents() {
        return contents;
    }
    
    /**
     * The doubled quotes must stay doubled in any pattern that has a placeholder. For example,
     * url_is formatted with x gives "URL de l'entrée : x", while a single quote would leave {0}
     * unfilled.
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
