package oracle.panama.multimedia;

/**
 * The URL a voice gateway fetches an adapted grammar from.
 */
public class VoiceGrammarResponse {
  private String url;

  public VoiceGrammarResponse(String url) {
    this.url = url;
  }

  public String getURL() {
    return url;
  }
}
