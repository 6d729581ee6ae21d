/*
 * Wraps a byte stream so that callers read the bytes unchanged while a second copy of the same
 * input is decoded to chars and fed to a Parser, which gathers bad tags. The charset is either
 * supplied and checked, or detected from the HTML by an LCSDetectionHTMLReader. Each read passes
 * its bytes on and then parses a share of chars. Once a read returns -1, the rest of the chars are
 * parsed and the parser is flushed, so getBadTags is only complete after the end of the stream is
 * reached.
 */
package oracle.security.xss;

import java.io.CharConversionException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import oracle.i18n.lcsd.LCSDResultSet;
import oracle.i18n.lcsd.LCSDetectionHTMLReader;
import oracle.i18n.lcsd.LCSDetector;
import oracle.i18n.text.CharacterValidationReader;
import oracle.i18n.text.UTF8ValidationFilter;
import oracle.i18n.util.DualInputStreamBuilder;
import oracle.i18n.util.LocaleMapper;

public class HTMLTagSpotter extends FilterInputStream
{
  // charset - either detected or supplied
  private String _charset;
  /**
   * Either passed in by the caller or created in the init methods; it collects the results that
   * getBadTags returns.
   */
  private Parser _parser;
  private int _charsetType;
  private boolean _firstTagOnly;

  // reader to read chars after getting charset
  private Reader _reader;

  // the stream from which the caller reads the bytes; a second copy
  // of the input feeds _reader for charset handling and parsing
  private InputStream _inputStream;


  // charset detection version - interim results
  private LCSDResultSet _lcsdResultSet;
  /**
   * Set only on the detection path; getCharset reads its result when no charset was supplied.
   */
  private LCSDetectionHTMLReader _lcsdDetectionHtmlReader;

  // used when charset is not supplied
  public HTMLTagSpotter(InputStream in) throws IOException, UTFDataFormatException
  {
    super(in);

    initCharsetDetect();
  }

  // used when charset is supplied
  public HTMLTagSpotter(InputStream in, String charset, int charsetType) 
    throws UnsupportedEncodingException, IOException
  {
    super(in);
    _charset = charset;
    _charsetType = charsetType;

    initCharsetProvided();
  }

  // used when charset is supplied
  public HTMLTagSpotter(InputStream in, String charset, int charsetType, boolean firstTagOnly) 
    throws UnsupportedEncodingException, IOException
  {
    super(in);
    _charset = charset;
    _charsetType = charsetType;
    _firstTagOnly = firstTagOnly;

    initCharsetProvided();
  }

  // used when charset is not supplied
  public HTMLTagSpotter(InputStream in, boolean firstTagOnly) 
    throws IOException, UTFDataFormatException
  {
    super(in);
     _firstTagOnly = firstTagOnly;

    initCharsetDetect();
  }

  // used when charset is supplied
  public HTMLTagSpotter(InputStream in, String charset, int charsetType, Parser parser) 
    throws UnsupportedEncodingException, IOException
  {
    super(in);
    _charset = charset;
    _charsetType = charsetType;
    _parser = parser;

    initCharsetProvided();
  }

  // used when charset is not supplied
  public HTMLTagSpotter(InputStream in, Parser parser) 
    throws IOException, UTFDataFormatException
  {
    super(in);
    _parser = parser;

    initCharsetDetect();
  }

  // initialize for charset detect
  private void initCharsetDetect()
    throws IOException, UTFDataFormatException
  {
    // A Parser passed in by the caller is used as it is. firstTagOnly is applied only to a Parser
    // created here.
    if (_parser == null)
    {
      _parser = new Parser();
      _parser.setFirstTagOnly(_firstTagOnly);
    }

    // Bytes handed to the caller come from the first stream. Detection and char decoding read the
    // second.
    DualInputStreamBuilder builder = new DualInputStreamBuilder(in);
    _inputStream = builder.getFirstInputStream();
    _lcsdDetectionHtmlReader = new LCSDetectionHTMLReader(builder.getSecondInputStream());
    _reader = new CharacterValidationReader(_lcsdDetectionHtmlReader);
  }

  // initialize for charset specified
  private void initCharsetProvided()
    throws UnsupportedEncodingException, IOException
  {
    // Rejects an unsupported charset before any stream is built, so a failed constructor leaves no
    // reader behind.
    if (!LCSDetector.isCharsetSupported(_charsetType, _charset))
    {
      throw new UnsupportedEncodingException("The character set is not supported : " + _charset);
    }

    if (_parser == null)
    {
      _parser = new Parser();
      _parser.setFirstTagOnly(_firstTagOnly);
    }

    DualInputStreamBuilder builder = new DualInputStreamBuilder(in);
    _inputStream = builder.getFirstInputStream();

    InputStream inputStream = builder.getSecondInputStream();
    // For UTF-8 the bytes pass through UTF8ValidationFilter before decoding, on top of the char
    // validation the reader wrapper applies.
    if ("UTF-8".equals(LocaleMapper.getJavaCharacterSet(_charsetType, _charset)))
    {
      inputStream = new UTF8ValidationFilter(inputStream);
    }

    _reader = new CharacterValidationReader(
         new InputStreamReader(inputStream, LocaleMapper.getJavaCharacterSet(_charsetType, _charset)));
  }

  public Vector getBadTags() { return _parser.getBadTags(); }

  public String getCharset(int charsetType) throws IOException, UTFDataFormatException
  {
    // A supplied charset is translated from its own type to the requested type. Otherwise the
    // detection result is fetched once and cached in _lcsdResultSet.
    if (_charset != null)
    {
      return CharsetUtil.getCharset(_charsetType, _charset, charsetType);
    }

    if (_lcsdResultSet == null)
    {
      _lcsdResultSet = _lcsdDetectionHtmlReader.getResult();
    }
    return CharsetUtil.getCharset(charsetType, _lcsdResultSet);
  }

  private void processChars(int numOfChars)
    throws IOException, UTFDataFormatException, CharConversionException
  {
    // Parses at most half as many chars as bytes were just read. For example, 10 bytes parse up to
    // 5 chars, and 1 byte gives 0, which is raised to 1. The parsed chars can fall behind the
    // bytes, and processAllChars catches up at the end.
    int size = numOfChars/2;
    if (size <= 0)
      size = 1;
    char cbuff[] = new char[size];
    int numRead = _reader.read(cbuff, 0, cbuff.length);
    if (numRead <= 0)
      return;

    _parser.parse(cbuff, 0, numRead);
  }

  private void processAllChars()
    throws IOException, UTFDataFormatException, CharConversionException
  {
     char cbuff[] = new char[1024];
     int numRead = _reader.read(cbuff, 0, cbuff.length);
     // Loops until the reader reports the end, so every char left over is parsed before the flush.
     while (numRead != -1)
     {
        _parser.parse(cbuff, 0, numRead);

        numRead = _reader.read(cbuff, 0, cbuff.length);
     }
  }

  public int read()
    throws IOException, UTFDataFormatException, CharConversionException
  {
    int t = _inputStream.read();
    // At the end of the stream, the remaining chars are parsed and the parser is flushed before -1
    // is returned. A caller that stops reading early never triggers this.
    if (t == -1)
    {
      processAllChars();
      _parser.flush();
    }
    else
      processChars(1);

    return t;
  }
    
  public int read(byte cbuf[])
    throws IOException, UTFDataFormatException, CharConversionException
  {
     return read(cbuf, 0, cbuf.length);
  }
    
  public int read(byte cbuf[], int off, int len)
    throws IOException, UTFDataFormatException, CharConversionException
  {
     int t = _inputStream.read(cbuf, off, len);
     if (t == -1)
     {
        processAllChars();
        _parser.flush();
     }
     else
        processChars(t);

     return t;
  }
      
  public boolean markSupported()
  {
    return false;
  }

  public synchronized void mark(int a)
  {
    // we dont implement mark and reset
  }

  public synchronized void reset()
    throws IOException
  {
    throw new IOException( "mark/reset not supported");        
  }

  public synchronized int available()
    throws IOException
  {
    return _inputStream.available();
  }

  /**
   * Skipping would bypass read and the parsing it drives, so skip throws instead. Reset throws for
   * the same reason.
   */
  public synchronized long skip(long n)
    throws IOException
  {
    throw new IOException( "Skip is not supported");
  }
        
  public void close()
    throws IOException
  {
    // The null check on in makes a second close do nothing, because the first close sets in to
    // null.
    if (in == null)
      return;

    in.close(); 
    in = null;
    _inputStream.close(); 
    _inputStream = null;
    _reader.close();
    _reader = null;

    _lcsdResultSet = null;
    _parser = null;
  }
}
