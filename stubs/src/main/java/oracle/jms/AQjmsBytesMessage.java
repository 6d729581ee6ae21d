// Stand-in for the vendor's oracle.jms.AQjmsBytesMessage: a bytes message whose whole body can be read
// at once.
package oracle.jms;

import javax.jms.JMSException;

public class AQjmsBytesMessage extends AQjmsMessage {

  /** The whole message body. */
  public byte[] getBytesData() throws JMSException {
    reset();
    byte[] data = new byte[(int) getBodyLength()];
    readBytes(data);
    return data;
  }
}
