/*
 * Supplies the Simplified Chinese texts of the TLD cache messages. getBundle selects it for a
 * zh-CN locale through the _zh_CN class-name suffix. ListResourceBundle loads the key/value pairs
 * that getContents returns.
 */
package oracle.jsp.parse.tldcache;

import java.util.ListResourceBundle;

/**
 * Keys are looked up by exact string, so a key absent from this table resolves through the parent
 * bundle, if one exists, instead of failing here.
 */
public class LocalStrings_zh_CN extends ListResourceBundle {
  /**
   * Hands ListResourceBundle the shared static array, which it reads to build its lookup map.
   */
  public Object[][] getContents() {
    return contents;
  }

  /**
   * The rows keep the same keys and slot numbers as the other locale tables. For example,
   * listeners_size with argument 3 yields "找到 3 个监听程序". In uri_duplicate, {0} is the repeated URI
   * and {1} and {2} are the two places where it was found.
   */
  static final Object[][] contents =
                          {{"error", "错误: "},
                           {"building_no_cache",
                            "正在构建 {0} 高速缓存 - 尚未提供高速缓存..."},
                           {"refreshing_existing_cache",
                            "正在刷新 {0} 高速缓存 - 从现有的高速缓存..."},
                           {"done_getting_current_resources",
                            "获取应用程序当前资源完成"},
                           {"err_creating_app_cache_dir",
                            "无法创建应用程序 TLD 高速缓存目录: {0}"},
                           {"invalid_tld_missing_uri",
                            "错误: 标记库描述符无效, 或者 {0} 中缺失全局级别的 URI"},
                           {"tld_parse_err", "对 {0} 进行语法分析时出错"},
                           {"invalid_taglib_loc",
                            "jsp taglib 位置无效: {0} 不存在或不是一个目录"},
                           {"done_init", "初始化高速缓存完成"},
                           {"done_updating", "更新高速缓存完成"},
                           {"done_persisting", "保存高速缓存完成"},
                           {"done_writing", "写出高速缓存完成"},
                           {"found_listener", "在 Tld 中找到监听程序: {0}"},
                           {"listeners_size", "找到 {0} 个监听程序"},
                           {"reading_cache", "读取保存的 {0} 高速缓存"},
                           {"bad_cache_key",
                            "获取高速缓存关键字失败: {0}"},
                           {"url_is", "入口 Url 为 {0}"},
                           {"loading_direct",
                            "使用 URI 加载直接 TLD: 名称={0} 位置={1}"},
                           {"loading_indirect",
                            "使用 URI 加载间接 TLD: 名称={0} 位置={1}"},
                           {"loading_file",
                            "不使用 URI 加载 TLD 文件: 名称={0} 位置={1}"},
                           {"uri_override",
                            "注: 应用程序级别 TLD {0} 将覆盖全局级别 TLD {1}。两者都具有 URI 元素 {2}"},
                           {"uri_duplicate",
                            "警告: Tld URI 元素重复, {0}, 在 {1} 和 {2} 中都找到该元素"}};
}
