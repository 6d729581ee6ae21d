/*
 * Supplies the Traditional Chinese texts of the TLD cache messages. The _zh_TW suffix makes
 * getBundle choose this class for a zh-TW locale, ahead of any plain zh or base LocalStrings
 * class. ListResourceBundle indexes the pairs that getContents returns.
 */
package oracle.jsp.parse.tldcache;

import java.util.ListResourceBundle;

/**
 * The locale comes only from the class name, so the name and package must stay as they are for
 * lookup to find this table.
 */
public class LocalStrings_zh_TW extends ListResourceBundle {
  /**
   * Returns the static table unchanged, and ListResourceBundle reads it to build its lookup map.
   */
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Each key matches a sibling table's key, and no value is null, since a null would make
   * ListResourceBundle throw. For example, bad_cache_key with argument "k" yields "無法取得快取索引鍵: k".
   * Slot {2} appears only in uri_override, which takes three arguments.
   */
  static final Object[][] contents =
                          {{"error", "錯誤: "},
                           {"building_no_cache", "建立 {0} 快取 - 沒有快取 ..."},
                           {"refreshing_existing_cache",
                            "正在重新整理 {0} 快取 - 從現有的快取 ..."},
                           {"done_getting_current_resources",
                            "完成取得應用程式目前的資源"},
                           {"err_creating_app_cache_dir",
                            "無法建立「應用程式 TLD」快取目錄 : {0}"},
                           {"invalid_tld_missing_uri",
                            "錯誤: {0} 中的「TagLibrary 描述區」無效或「全域」層次遺漏 URI"},
                           {"tld_parse_err", "剖析 {0} 發生錯誤"},
                           {"invalid_taglib_loc",
                            "無效的 jsp 標記程式庫位置: {0} 不存在或不是目錄"},
                           {"done_init", "完成起始快取"}, {"done_updating", "完成更新快取"},
                           {"done_persisting", "完成持續快取"}, {"done_writing", "完成寫出快取"},
                           {"found_listener", "在 Tld 中找到「監聽器」: {0}"},
                           {"listeners_size", "找到 {0} 個監聽器"},
                           {"reading_cache", "正在讀取持續的 {0} 快取"},
                           {"bad_cache_key", "無法取得快取索引鍵: {0}"},
                           {"url_is", "項目的 Url 是 {0}"},
                           {"loading_direct",
                            "載入含有以下 uri 的直接 tld : 名稱={0} 位置={1}"},
                           {"loading_indirect",
                            "載入含有以下 uri 的間接 tld : 名稱={0} 位置={1}"},
                           {"loading_file",
                            "載入沒有 uri 名稱={0} 位置={1} 的 tld 檔案"},
                           {"uri_override",
                            "注意:「應用程式」層次 TLD {0} 會覆寫「全域」層次 TLD {1}. 這兩個都有 uri 元素 {2}"},
                           {"uri_duplicate",
                            "警告: 在 {1} 和 {2} 中發現重複的 Tld URI 元素 {0}"}};
}
