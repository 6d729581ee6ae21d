/*
 * Supplies the Korean texts of the TLD cache's log and error messages, looked up by key through
 * the standard ResourceBundle mechanism. ResourceBundle.getBundle picks this class for a Korean
 * locale because of the _ko suffix on the LocalStrings family name. ListResourceBundle then calls
 * getContents and indexes the key/value pairs it returns.
 */
package oracle.jsp.parse.tldcache;

import java.util.ListResourceBundle;

/**
 * The locale suffix in the class name is what lookup matches on, so renaming the class or moving
 * it out of this package stops it being found for Korean. A key missing here is looked up in the
 * parent bundle, if one exists.
 */
public class LocalStrings_ko extends ListResourceBundle {
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Each row is a key and its text, and the keys must match the strings callers ask for.
   * ListResourceBundle throws NullPointerException on a null key or value. The {0}, {1} and {2}
   * marks are positional argument slots, and a translation may move them within a sentence, as
   * uri_duplicate does here.
   */
  static final Object[][] contents =
                          {{"error", "오류: "},
                           {"building_no_cache",
                            "{0} 캐시 생성 중 - 캐시가 존재하지 않음..."},
                           {"refreshing_existing_cache",
                            "기존 캐시에서 {0} 캐시를 새로 고치는 중..."},
                           {"done_getting_current_resources",
                            "응용 프로그램의 현재 리소스 가져오기 완료"},
                           {
                            "err_creating_app_cache_dir",
                            "응용 프로그램 TLD 캐시 디렉토리를 생성할 수 없음: {0}"},
                           {
                            "invalid_tld_missing_uri",
                            "오류: {0}의 전역 레벨에서 TagLibrary 기술자가 부적합하거나 URI가 누락됨"},
                           {"tld_parse_err", "{0}의 구문을 분석하는 중 오류 발생"},
                           {
                            "invalid_taglib_loc",
                            "부적합한 jsp taglib 위치: {0}이(가) 존재하지 않거나 디렉토리가 아님"},
                           {"done_init", "캐시 초기화 완료"}, {"done_updating", "캐시 갱신 완료"},
                           {"done_persisting", "캐시 상주 완료"}, {"done_writing", "캐시 쓰기 완료"},
                           {"found_listener", "TLD에서 리스너 발견: {0}"},
                           {"listeners_size", "{0} 리스너 발견"},
                           {"reading_cache", "상주하는 {0} 캐시를 읽는 중"},
                           {"bad_cache_key", "캐시 키 확보 실패: {0}"},
                           {"url_is", "항목 URL은 {0}임"},
                           {"loading_direct",
                            "다음 URI로 직접 TLD 로드 중: 이름={0} 위치={1}"},
                           {"loading_indirect",
                            "다음 URI로 간접 TLD 로드 중: 이름={0} 위치={1}"},
                           {"loading_file",
                            "다음 URI 없이 TLD 파일 로드 중: 이름={0} 위치={1}"},
                           {"uri_override",
                            "참고: 응용 프로그램 레벨 TLD {0}은(는) 전역 레벨 TLD {1}보다 우선합니다. 두 레벨 모두 URI 요소 {2}을(를) 가집니다."},
                           {"uri_duplicate",
                            "경고: {1} 및 {2}에서 중복된 TLD URI 요소 {0}이(가) 발견됨"}};
}
