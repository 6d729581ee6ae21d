package oracle.wireless.me.server;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * What the proxy keeps in a client's HTTP session: the service objects the client has called
 * (so a service keeps its state between calls), user names, and the pieces of requests and
 * responses that travel in several HTTP requests, keyed by the client's request id.
 */
public class SavedService implements Serializable
{
  private String host;
  private String address;
  private String sessionId;

  // "namespace.service" -> String[] {user name, password}
  private Hashtable credentials = new Hashtable();
  // request id -> Vector of byte[]
  private Hashtable requestPieces = new Hashtable();
  private Hashtable responsePieces = new Hashtable();
  // "namespace.service" -> service object
  private transient Hashtable services;

  public void setHost(String host, String address, String sessionId)
  {
    this.host = host;
    this.address = address;
    this.sessionId = sessionId;
  }

  public void setUsernamePassword(String namespace, String serviceName, String username,
                                  String password)
  {
    credentials.put(namespace + "." + serviceName, new String[] { username, password });
  }

  synchronized void addRequestPiece(long reqID, byte[] piece)
  {
    pieces(requestPieces, reqID).addElement(piece);
  }

  synchronized int getRequestSizeBytes(long reqID)
  {
    return sizeOf(pieces(requestPieces, reqID));
  }

  /**
   * Takes the oldest stored piece of the request off the list; null when none is left.
   */
  synchronized byte[] getNextRequestPiece(long reqID)
  {
    Vector pieces = pieces(requestPieces, reqID);
    if (pieces.isEmpty())
    {
      requestPieces.remove(Long.valueOf(reqID));
      return null;
    }
    byte[] piece = (byte[]) pieces.elementAt(0);
    pieces.removeElementAt(0);
    return piece;
  }

  synchronized void addResponsePiece(long reqID, byte[] piece)
  {
    pieces(responsePieces, reqID).addElement(piece);
  }

  /**
   * The response piece at the 0-based index, or null past the last one.
   */
  synchronized byte[] getResponsePiece(long reqID, int index)
  {
    Vector pieces = pieces(responsePieces, reqID);
    return index < pieces.size() ? (byte[]) pieces.elementAt(index) : null;
  }

  synchronized int getResponseNumPieces(long reqID)
  {
    return pieces(responsePieces, reqID).size();
  }

  synchronized int getResponseSizeBytes(long reqID)
  {
    return sizeOf(pieces(responsePieces, reqID));
  }

  synchronized void emptyResponse(long reqID)
  {
    responsePieces.remove(Long.valueOf(reqID));
  }

  synchronized Object getServiceObject(String namespace, String serviceName)
  {
    return services == null ? null : services.get(namespace + "." + serviceName);
  }

  synchronized void setServiceObject(String namespace, String serviceName, Object service)
  {
    if (services == null)
      services = new Hashtable();
    services.put(namespace + "." + serviceName, service);
  }

  private static Vector pieces(Hashtable table, long reqID)
  {
    Vector pieces = (Vector) table.get(Long.valueOf(reqID));
    if (pieces == null)
    {
      pieces = new Vector();
      table.put(Long.valueOf(reqID), pieces);
    }
    return pieces;
  }

  private static int sizeOf(Vector pieces)
  {
    int size = 0;
    for (int i = 0; i < pieces.size(); i++)
      size += ((byte[]) pieces.elementAt(i)).length;
    return size;
  }
}
