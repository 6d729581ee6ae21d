/*
 * Supplies the Brazilian Portuguese texts of the same TLD cache messages as a ListResourceBundle.
 * The _pt_BR suffix names both language and country. For a pt-BR locale, getBundle tries
 * LocalStrings_pt_BR before LocalStrings_pt and then LocalStrings, so this class wins whenever it
 * is present. Messages are fetched by key, and their {n} slots are filled with arguments in
 * MessageFormat style.
 */
package oracle.jsp.parse.tldcache;

import java.util.ListResourceBundle;

/**
 * Only the class name ties this table to a locale, since no locale is declared anywhere in the
 * code. The keys must be the same 22 strings used in the sibling tables, or lookup for this locale
 * falls through to the parent bundle, if any.
 */
public class LocalStrings_pt_BR extends ListResourceBundle {
  /**
   * Returns the static array itself rather than a copy. ListResourceBundle reads it when it builds
   * its key-to-value map, so the array's row order does not affect lookup.
   */
  public Object[][] getContents() {
    return contents;
  }

  /**
   * There are 22 rows, and each key appears once; a repeated key would leave only one of its
   * values in the lookup map. The slot numbers carry meaning that translations must keep. For
   * uri_override, {0} is the application-level TLD, {1} is the global one and {2} is their shared
   * URI. For example, loading_direct with arguments "x.tld" and "/WEB-INF/x.tld" yields
   * "Carregando tld direto com uri : nome=x.tld localização=/WEB-INF/x.tld". The "error" text ends
   * in a colon and space, so it reads as a prefix to other text.
   */
  static final Object[][] contents =
                          {{"error", "Erro: "}, {
                                                 "building_no_cache",
                                                  "Construindo o cache de {0} - não há cache presente ..."},
                           {
                                                 "refreshing_existing_cache",
                                                 "Renovando o cache de {0} - a partir do cache existente..."},
                           {
                                                 "done_getting_current_resources",
                                                 "Obtenção dos recursos da aplicação concluída"},
                           {
                                                 "err_creating_app_cache_dir",
                                                 "Não é possível criar o diretório de cache TLD da Aplicação : {0}"},
                           {
                                                 "invalid_tld_missing_uri",
                                                 "Erro: Descritor de TagLibrary Inválido ou URI Não Encontrado no nível Global em {0}"},
                           {"tld_parse_err", "Erros de parse {0}"},
                           {
                                                 "invalid_taglib_loc",
                                                 "Localização da biblioteca de tags jsp inválida: {0} não existe ou não é um diretório"},
                           {
                                                 "done_init",
                                                 "Inicialização do cache concluída"},
                           {
                                                 "done_updating",
                                                 "Atualização do cache concluída"},
                           {
                                                 "done_persisting",
                                                 "Persistência do cache concluída"},
                           {
                                                 "done_writing",
                                                 "Gravação do cache concluída"},
                           {
                                                 "found_listener",
                                                 "Listener Encontrado no Tld: {0}"},
                           {
                                                 "listeners_size",
                                                 "{0} listeners encontrados"},
                           {
                                                 "reading_cache",
                                                 "Lendo cache de {0} com persistência"},
                           {"bad_cache_key", "Falha ao obter chave do cache: {0}"},
                           {"url_is", "Url para a entrada é {0}"},
                           {
                                                 "loading_direct",
                                                 "Carregando tld direto com uri : nome={0} localização={1}"},
                           {
                                                 "loading_indirect",
                                                 "Carregando tld indireto com uri : nome={0} localização={1}"},
                           {
                                                 "loading_file",
                                                 "Carregando arquivo tld sem uri : nome={0} localização={1}"},
                           {
                                                 "uri_override",
                                                 "Observação: O TLD em nível de aplicação {0} sobrepõe TLD em nível Global {1}. Ambos tem elementos uri {2}"},
                           {
                                                 "uri_duplicate",
                                                 "Advertência: Elemento URI Tld duplicado, {0}, encontrado em {1} e {2}"}};
}
