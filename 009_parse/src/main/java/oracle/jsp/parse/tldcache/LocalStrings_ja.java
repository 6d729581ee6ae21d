/*
 * Supplies the Japanese message patterns for the TLD cache as a ListResourceBundle under the base
 * name LocalStrings. Each key maps to a pattern whose numbered placeholders are filled from the
 * caller's arguments, wherever they sit in the sentence.
 */
package oracle.jsp.parse.tldcache;

import java.util.ListResourceBundle;

/**
 * The _ja suffix is what makes ResourceBundle choose this class for a Japanese locale.
 */
public class LocalStrings_ja extends ListResourceBundle {
    /**
     * Returns the static table itself, shared by every instance.
     */
    public Object[][] getContents() {
        return contents;
    }
    
    /**
     * Word order moves placeholders to other spots in the sentence, but the index still picks the
     * argument. For example, loading_direct formatted with t and /WEB-INF/t.tld puts t after 名前=
     * and the path after 場所=.
     */
    static final Object[][] contents = {
    { "error","エラー: "},
    { "building_no_cache","{0}キャッシュのビルド中 - キャッシュが存在しません..."},
    { "refreshing_existing_cache","{0}キャッシュのリフレッシュ中 - 既存キャッシュより..."},
    { "done_getting_current_resources","アプリケーションの現行リソースの取得が終了しました"},
    { "err_creating_app_cache_dir","アプリケーションのTLDキャッシュ・ディレクトリを作成できません: {0}"},
    { "invalid_tld_missing_uri","エラー: タグ・ライブラリ記述子が無効か、{0}のグローバル・レベルにURIがありません"},
    { "tld_parse_err","{0}を解析中のエラー"},
    { "invalid_taglib_loc","Jsp TagLibの場所が無効です: {0}は存在しないか、ディレクトリではありません"},
    { "done_init","キャッシュの初期化が終了しました"},
    { "done_updating","キャッシュの更新が終了しました"},
    { "done_persisting","キャッシュの保持が終了しました"},
    { "done_writing","キャッシュの書出しが終了しました"},
    { "found_listener","TLDでリスナーが見つかりました: {0}"},
    { "listeners_size","{0}リスナーが見つかりました"},
    { "reading_cache","保持された{0}キャッシュを読取り中"},
    { "bad_cache_key","キャッシュ・キーの取得に失敗しました: {0}"},
    { "url_is","エントリのURLは{0}です"},
    { "loading_direct","直接TLDをURI: 名前={0} 場所={1}でロード中"},
    { "loading_indirect","間接TLDをURI: 名前={0} 場所={1}でロード中"},
    { "loading_file","TLDファイルをURI: 名前={0} 場所={1}を使用せずにロード中"},
    { "uri_override","注意: アプリケーション・レベルTLD {0}はグローバル\uff65レベルTLD {1}を上書きします。両方ともURI要素{2}があります"},
    { "uri_duplicate","警告: TLDのURI要素{0}が{1}と{2}で重複しています"}};
    

    
}
