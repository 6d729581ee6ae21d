/*
 * Supplies the Spanish message patterns for the es_ES locale as a ListResourceBundle under the
 * base name LocalStrings. Its entries match LocalStrings_es one for one. Because every key is
 * present here, es_ES lookups resolve in this class and never reach the es bundle.
 */
package oracle.jsp.parse.tldcache;

import java.util.ListResourceBundle;

/**
 * The _es_ES suffix is what ties this class to the Spain locale during ResourceBundle lookup.
 */
public class LocalStrings_es_ES extends ListResourceBundle {
    /**
     * Returns the static table directly, so all instances share one array.
     */
    public Object[][] getContents() {
        return contents;
    }
    
    /**
     * The placeholder index, not its position in the sentence, picks the argument. In
     * uri_duplicate, {0} is the duplicated uri and {1} and {2} are the two TLDs that both carry
     * it.
     */
    static final Object[][] contents = {
    { "error","Error: "},
    { "building_no_cache","Creando caché {0} - no hay ninguna caché..."},
    { "refreshing_existing_cache","Refrescando caché {0} - de la caché existente..."},
    { "done_getting_current_resources","Obtención de recursos actuales de la aplicación lista"},
    { "err_creating_app_cache_dir","No se ha podido crear el directorio de caché TLD de la aplicación: {0}"},
    { "invalid_tld_missing_uri","Error: El descriptor TagLibrary no es válido o falta el URI en el nivel global en {0}"},
    { "tld_parse_err","Errores al analizar {0}"},
    { "invalid_taglib_loc","Ubicación no válida de la biblioteca de etiquetas JSP: {0} no existe o no es un directorio"},
    { "done_init","Inicialización de caché lista"},
    { "done_updating","Actualización de caché lista"},
    { "done_persisting","Persistencia de caché lista"},
    { "done_writing","Escritura de caché lista"},
    { "found_listener","Se ha encontrado un listener en TLD: {0}"},
    { "listeners_size","Se han encontrado {0} listeners"},
    { "reading_cache","Leyendo la caché persistente {0}"},
    { "bad_cache_key","Fallo al obtener la clave de caché: {0}"},
    { "url_is","La dirección URL de la entrada es {0}"},
    { "loading_direct","Cargando TLD directo con URI: Nombre={0} Ubicación={1}"},
    { "loading_indirect","Cargando TLD indirecto con URI: Nombre={0} Ubicación={1}"},
    { "loading_file","Cargando archivo TLD sin URI: Nombre={0} Ubicación={1}"},
    { "uri_override","Nota: El TLD de nivel de la aplicación {0} sustituye al TLD de nivel global {1}. Ambos tienen un elemento de URI {2}"},
    { "uri_duplicate","Advertencia: Se ha encontrado un elemento de URI de TLD duplicado {0} en {1} y {2}"}

};

}
