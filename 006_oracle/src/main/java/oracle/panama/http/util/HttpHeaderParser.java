/*
 * Static helpers for HTTP header values. The accept and language parsers split on commas and need
 * a non-null argument, since they call indexOf on it at once. The first keeps each media type
 * without parameters; the second picks the language with the highest quality and builds a Locale.
 * The screen helper reads a "height,width" pair.
 */
package oracle.panama.http.util;

import java.util.Locale;
import java.util.Vector;

public class HttpHeaderParser
{
  public static String[] parseAcceptHeader(String acceptHeader)
  {
    Vector v = new Vector();
    int i = 0;
    int j = acceptHeader.indexOf(',');
    
    boolean done = false;
    do
    {
      String token;
      if (j >= 0)
      {
        token = acceptHeader.substring(i, j);
        i = j + 1;
        j = acceptHeader.indexOf(',', i);
      }
      else
      {
        token = acceptHeader.substring(i);
        done = true;
      }
      int index = token.indexOf(';');
      String mimeType;
      if (index >= 0) {
        mimeType = token.substring(0, index);
      } else {
        mimeType = token;
      }
      v.add(mimeType.trim());
    } while (!done);
    String[] mimeTypes = new String[v.size()];
    
    mimeTypes = (String[])v.toArray(mimeTypes);
    
    return mimeTypes;
  }
  
  public static ScreenPixels parseXUpDevCapScreenPixelsHeader(String screenPixelsHeader)
  {
    int screenHeight = 0;int screenWidth = 0;
    if (screenPixelsHeader != null)
    {
      int index = screenPixelsHeader.indexOf(',');
      if (index >= 0) {
        try
        {
          // "120,160" gives height 120 and width 160. parseInt does not trim, so "120, 160" falls
          // back to 0 for both, as does a null header or one without a comma.
          screenHeight = Integer.parseInt(screenPixelsHeader.substring(0, index));
          screenWidth = Integer.parseInt(screenPixelsHeader.substring(index + 1));
        }
        catch (NumberFormatException ex)
        {
          screenWidth = screenHeight = 0;
        }
      }
    }
    return new ScreenPixels(screenHeight, screenWidth);
  }
  
  public static Locale parseAcceptLangugeHeader(String acceptLanguageHeader)
  {
    String selectedAcceptLang = null;
    float selectedQualityValue = 0.0F;
    
    int i = 0;
    int j = acceptLanguageHeader.indexOf(',');
    
    boolean done = false;
    do
    {
      String token;
      if (j >= 0)
      {
        token = acceptLanguageHeader.substring(i, j);
        i = j + 1;
        j = acceptLanguageHeader.indexOf(',', i);
      }
      else
      {
        token = acceptLanguageHeader.substring(i);
        done = true;
      }
      String acceptLang = null;
      String qualityValueStr = null;
      float qualityValue = 1.0F;
      
      int index = token.indexOf(';');
      if (index > 0)
      {
        acceptLang = token.substring(0, index);
        qualityValueStr = token.substring(index + 1);
      }
      else
      {
        acceptLang = token;
      }
      if (qualityValueStr != null) {
        try
        {
          // substring(2) drops "q=", so "q=0.8" parses as 0.8; an unparsable value counts as 0,
          // and a token without ";" keeps quality 1.0.
          qualityValue = Float.parseFloat(qualityValueStr.substring(2));
        }
        catch (NumberFormatException ex)
        {
          qualityValue = 0.0F;
        }
      }
      // Strict comparison keeps the first of equal values and never picks quality 0, so
      // "en-gb;q=0.8, en;q=0.9" selects "en" and input where every quality is 0 returns null.
      if (qualityValue > selectedQualityValue)
      {
        selectedAcceptLang = acceptLang;
        selectedQualityValue = qualityValue;
      }
    } while (!done);
    if (selectedAcceptLang != null)
    {
      selectedAcceptLang = selectedAcceptLang.trim();
      
      String lang = "";String country = "";
      
      // "en-gb" becomes language en and country gb; without a hyphen the country is empty.
      int index = selectedAcceptLang.indexOf('-');
      if (index > 0)
      {
        lang = selectedAcceptLang.substring(0, index);
        country = selectedAcceptLang.substring(index + 1);
      }
      else
      {
        lang = selectedAcceptLang;
      }
      return new Locale(lang, country);
    }
    return null;
  }
  
  public static void main(String[] args)
  {
    System.out.println(parseAcceptLangugeHeader("da, en-gb;q=0.8, en;q=0.7"));
    System.out.println(parseAcceptLangugeHeader("en-gb;q=0.8, en;q=0.9"));
  }
}
