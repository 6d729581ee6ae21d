/*
 * Integer codes for transport failures: -1 for an unknown exception, 0 for an internal one, and 1
 * to 23 for specific problems. These cover missing settings, unsupported content or devices,
 * length limits, and lookup or billing failures.
 */
package oracle.panama.messaging.transport.impl;

public final class ErrorCodes {
  
  public static final int UNKNOWN_EXCEPTION = -1;
  public static final int INTERNAL_EXCEPTION = 0;

  /**
   * The codes from here on are distinct and run without gaps from 1 to 23, so the next free value
   * is 24.
   */
  public static final int DRIVER_FINDER_IS_NULL = 1;
  public static final int DRIVER_NOT_FOUND = 2;
  public static final int DESTINATION_NOT_SET = 3;
  public static final int DESTINATION_ADDRESS_NOT_SET = 4;
  public static final int DESTINATION_DEVICE_INFO_NOT_SET = 5;
  public static final int DESTINATION_MESSAGE_INFO_NOT_SET = 6;
  public static final int DEVICE_INFO_DELIVERY_TYPE_NOT_SET = 7;
  public static final int MESSAGE_NOT_SET = 8;
  public static final int FAILED_TO_START_SERVICE = 9;
  public static final int END_POINT_DELIVERY_TYPE_IS_NULL = 10;
  public static final int END_POINT_ADDRESS_IS_NULL = 11;
  public static final int MESSENGER_NOT_STARTED = 12;
  public static final int FAILOVER_NOT_IMMPLEMENTED = 13;
  public static final int UNSUPPORTED_OTA_TYPE = 14;
  public static final int OTA_UNSUPPORTED_PHONE_MODEL = 15;
  public static final int OTA_UNSUPPORTED_ENCODING = 16;
  public static final int UNSUPPORTED_CONTENT_TYPE = 17;
  public static final int CONTENT_TYPE_URL_ERROR = 18;
  public static final int FAILED_GET_MESSAGE_BY_ID = 19;
  public static final int END_POINT_DELIVERY_TYPE_IS_TOO_LONG = 20;
  public static final int END_POINT_ADDRESS_IS_TOO_LONG = 21;
  public static final int BILLING_SENDING_EXCEPTION = 22;
  public static final int BILLING_RECEIVING_EXCEPTION = 23;
}
