package oracle.security.xss;

import java.io.CharConversionException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;

import oracle.i18n.lcsd.LCSDResultSet;
import oracle.i18n.lcsd.LCSDetectionHTMLReader;
import oracle.i18n.lcsd.LCSDetector;
import oracle.i18n.text.CharacterValidationReader;
import oracle.i18n.text.UTF8ValidationFilter;
import oracle.i18n.util.DualInputStreamBuilder;
import oracle.i18n.util.LocaleMapper;

/**
 * HTMLEncodedInputStream is an InputStream, which encodes HTML
 * reserved characters as HTML entities. If there is an inputstream
 * containing some html reserved characters, they need to be encoded
 * to entities. Otherwise they would be parsed as special html characters
 * when the tainted data is returned back to the web client.
 * 
 * <h3>Overview</h3>
 * HTMLEncodeInputStream provides encoded input data to the client by filtering the raw data
 * from the underlying InputStream.  That is, it wraps the underlying InputStream.
 * 
 */
public class HTMLEncodedInputStream extends FilterInputStream 
{
  // ---- private data ----
  private static int defaultBufferSize = 2048;
  /**
   * Holds encoded bytes waiting to be read. fill may replace it with a larger array and later
   * shrink it back to 2048.
   */
  private byte[] _buf = new byte[defaultBufferSize];

  /**
   * Valid bytes lie in _buf[_pos, _count). Unread bytes number _count - _pos.
   */
  private int _count;
  private int _pos;

  private HTMLLatin1CharEncoder   _encoder;
  // default encoding for the InputStream
  private String                  _charset;
  private int                     _charsetType;

  private Reader                  _reader;
  private InputStream             _inputStream;
  private LCSDResultSet           _lcsdResultSet;
  private LCSDetectionHTMLReader  _lcsdDetectionHtmlReader;

  // ======================================================
  //  Constructors
  // ======================================================
  public HTMLEncodedInputStream(InputStream in) throws IOException, UTFDataFormatException{
    // in is kept by the superclass. Here it is tested for closing and for available() in the read
    // loop, while bytes come from the streams built below.
    super(in);
    _encoder = new HTMLLatin1CharEncoder();
    
    // assign the charset to null, so that the getCharset 
    // will check whether it is null or not
    // to call lcsdResultSet
    _charset = null;
    
    // Two streams are taken over in. The second feeds the character reader whose text gets
    // encoded.
    DualInputStreamBuilder dualInputStreamBuilder = new DualInputStreamBuilder(in);
    _inputStream = dualInputStreamBuilder.getFirstInputStream();
    // Detection runs on the second stream. _charset stays null, so getCharset asks this reader for
    // its result.
    _lcsdDetectionHtmlReader = new LCSDetectionHTMLReader(dualInputStreamBuilder.getSecondInputStream());
    _reader = new CharacterValidationReader(_lcsdDetectionHtmlReader);
  }

  // use given charset instead of default
  public HTMLEncodedInputStream(InputStream in, String charset, int type) throws UnsupportedEncodingException, IOException
  {
    super(in);
    _encoder = new HTMLLatin1CharEncoder();

    _charset = charset;
    _charsetType = type;

    DualInputStreamBuilder dualInputStreamBuilder = new DualInputStreamBuilder(in);
    _inputStream = dualInputStreamBuilder.getFirstInputStream();

    // confirm whether the charset is supported or not
    if (!LCSDetector.isCharsetSupported(_charsetType, _charset))
    {
      // An unsupported name fails before any reader is built.
      throw new UnsupportedEncodingException("The character set is not supported : " + _charset);
    }


    InputStream inWithUtfValidation = dualInputStreamBuilder.getSecondInputStream();
    String javaCharSet = LocaleMapper.getJavaCharacterSet(_charsetType, _charset);

    // UTF-8 input gets a validation filter in front of the decoder.
    if("UTF-8".equals(javaCharSet))
    {
      inWithUtfValidation = new UTF8ValidationFilter(dualInputStreamBuilder.getSecondInputStream());
    }

    // The charset name is converted to its Java name because InputStreamReader takes Java names.
    _reader = new CharacterValidationReader(new InputStreamReader(inWithUtfValidation, LocaleMapper.getJavaCharacterSet(_charsetType, _charset)));
    
  }
  
  /**
   * Returns the character set in given type for the input stream.
   * @param type The given character set type. 
   *
   * If there is no character set specified in the constructor, it would try
   * to detect the character set upon the first call.
   * 
   * @see CharsetUtil
   * @see CharsetUtil#ORACLE
   * @see CharsetUtil#JAVA
   * @see CharsetUtil#IANA
   */
  public String getCharset(int type) throws IOException, UTFDataFormatException
  {
    // With an explicit charset, the name is converted from its given type to the requested one.
    if(_charset != null)
    {
      return CharsetUtil.getCharset(_charsetType, _charset, type);
    }
    else
    {
      // The detection result is fetched once and reused on later calls.
      if(_lcsdResultSet == null)
      {
        _lcsdResultSet = _lcsdDetectionHtmlReader.getResult();
      }
      
      return CharsetUtil.getCharset(type, _lcsdResultSet);
    } 
  }  

  // Check to make sure that underlying input stream has not been nulled out
  // due to close; if it has, throw an exception.  Should be called by
  // any method that depends on 'in' not being null.
  private void ensureOpen() throws IOException {
    // close sets in to null, so a null in means the stream is closed.
    if (in == null) {
      throw new IOException("Stream closed");
    }
  }
  
  /**
   * Returns the number of bytes available for reading.
   */
  public synchronized int available() throws IOException
  {
    ensureOpen();
    
    // Reports buffered encoded bytes plus whatever the first stream reports.
    return (_count - _pos) + _inputStream.available();
  }

  /**
   * Closes the underlying input stream.
   */
  public void close() throws IOException
  {
    // A second close returns without doing anything.
    if (in == null)
      return;

    in.close();
    in = null;
    _buf = null;

    _inputStream.close();
    _inputStream = null;
    _reader.close();
    _reader = null;
    _encoder = null;
    _lcsdResultSet = null;
  }

  /**
   * Indicates whether the mark/reset possible.
   */
  public boolean markSupported(){
    // Mark is unsupported: mark does nothing and reset always throws.
    return false;
  }

  public synchronized void mark(int readlimit){}
  
  public synchronized void reset() throws IOException{
    throw new IOException("mark/reset not supported");
  }

  /**
   * Skip over bytes in the input stream.
   * @param count
   *      the count number of bytes to skip.
   * @return the actual number of bytes skipped.
   */
  public synchronized long skip(long count)
      throws IOException, UTFDataFormatException, CharConversionException{
    ensureOpen();
    
    // A zero or negative count skips nothing.
    if(count <= 0) return 0;

    long numberAvailable = _count - _pos;
    
    // Refills only when the buffer is empty. One call skips at most one buffer's worth and may
    // return less than count.
    if(numberAvailable <= 0)
    {
      fill();
      numberAvailable = _count - _pos;
      
      if(numberAvailable <= 0) return 0;
    }

    long countActual = (numberAvailable < count) ? numberAvailable : count;
    
    // The cast cannot overflow because countActual is at most numberAvailable, which is an int
    // difference.
    _pos += (int) countActual;
    
    return countActual;
  }
  
  /**
   * Reads the next unsigned byte from the stream.
   * @return the next unsigned byte from the stream or
   *    -1 if there is no data.
   *
   * @exception IOException if the stream is closed.
   * @exception UTFDataFormatException if malformed encoding is detected.
   * @exception CharConversionException if unmapped encodings are found.
   */
  public synchronized int read() throws IOException, UTFDataFormatException, CharConversionException
  {
    ensureOpen();
    
    if(_pos >= _count){
      fill();
      if(_pos >= _count) return -1;
    }

    // Masking gives 0-255, so a 0xFF byte is not mistaken for -1 (end of stream).
    return _buf[_pos++] & 0xFF;
  }

  /**
   * Reads bytes from the stream and stores them in the byte buffer,
   * starting at offset zero.
   * @param b
   *      the byte buffer.
   * @return the number of bytes read.
   * 
   * @exception IOException if the stream is closed.
   * @exception UTFDataFormatException if malformed encoding is detected.
   * @exception CharConversionException if unmapped encodings are found.
   * 
   */
  public int read(byte[] b)
    throws IOException, UTFDataFormatException, CharConversionException
  {
    return read(b, 0, b.length);
  }

  /**
   * Reads bytes from the stream and stores them in the specified byte buffer,
   * starting at the specified offset.
   *
   * @param b
   *      the byte buffer.
   * @param off
   *      the offset in the byte buffer where bytes will be stored.
   * @param len
   *      number of bytes to read from the stream.
   * @return the number of bytes read.
   *
   * @exception IOException if the stream is closed.
   * @exception UTFDataFormatException if malformed encoding is detected.
   */
  public synchronized int read(byte[] b, int off, int len)
      throws IOException, UTFDataFormatException, CharConversionException
  {
    ensureOpen();
    
    // The OR is negative if any term is negative, including when off + len overflows. For example,
    // off 1 with len Integer.MAX_VALUE wraps negative.
    if((off | len | (off + len) | (b.length - (off + len))) < 0)
      throw new IndexOutOfBoundsException();
    else if(len == 0)
      return 0;

    // The first chunk may block. Returns -1 at end of stream or 0 when nothing is read.
    int n = read1(b, off, len);
    if(n <= 0)
      return n;
    
    // Keeps adding chunks only while in reports available bytes, so these extra reads should not
    // block.
    while((n < len) && (in.available() > 0)){
      int n1 = read1(b, off + n, len - n);
      if(n1 <= 0) break;
      n += n1;
    }
    
    return n;
  }

  /**
   * Reads bytes from the underlying input stream,
   * and stores them in the specified byte array.
   *
   * @param target
   *        the array where the bytes are stored
   * @param offset
   *        the offset into the byte array.
   * @param length
   *        the length of the byte array.
   * @return the actual number of bytes read.
   * @exception IOException
   *        If an IO errors occurs reading from the underlying
   *        input stream.
   */
  private int read1(byte[] target, int offset, int length)
    throws IOException
  {
    int numberAvailable = _count - _pos;
    
    if(numberAvailable <= 0){
      fill();
      numberAvailable = _count - _pos;
      // -1 signals that no encoded data remains.
      if(numberAvailable <= 0) return -1;
    }
    
    int actualSize = (numberAvailable < length) ? numberAvailable : length;
    System.arraycopy(_buf, _pos, target, offset, actualSize);
    _pos += actualSize;
    
    return actualSize;
  }

  /**
   * Fills the buffer with encoded characters.
   */
  private void fill() throws IOException
  {
    // Resets the buffer. Callers call fill only when no unread bytes remain.
    _pos = 0;
    _count = _pos;
    
    // read half a buffer from the first stream and a quarter buffer of
    // characters to encode, leaving room for entity expansion
    _inputStream.read(_buf, _pos, (int)(defaultBufferSize * .50));
    // 2048 * .25 gives 512 characters per fill, leaving room for entity expansion.
    char[] charArrayToEncode = new char[(int)(defaultBufferSize * .25)];
    int n0 = _reader.read(charArrayToEncode, 0, charArrayToEncode.length);
    // At end of the reader, _count stays 0, and callers report end of stream.
    if(n0 <= 0)
      return;
    
    String stringToEncode = new String(charArrayToEncode, 0, n0);
    // Encoded text is converted to bytes in the input's charset.
    byte[] bytesEncoded = _encoder.process(stringToEncode).getBytes(getCharset(CharsetUtil.JAVA));
    // Output under the buffer size is copied in, and a buffer grown by an earlier fill is shrunk
    // back to 2048. Larger output replaces _buf: 512 characters expanding to 3072 bytes become the
    // buffer itself.
    if(bytesEncoded.length < _buf.length)
    {
      if((bytesEncoded.length < defaultBufferSize) && (_buf.length > defaultBufferSize))
      {
        _buf = new byte[defaultBufferSize];
      }
      System.arraycopy(bytesEncoded, 0, _buf, 0, bytesEncoded.length);
    }
    else
    {
      _buf = bytesEncoded;
    }
    
    // _count is set only after the encoded bytes are in place. _pos stays 0 from the reset.
    _count = bytesEncoded.length;
  }
}
