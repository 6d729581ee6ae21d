package oracle.oc4j.admin.jmx.web;

import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;

public interface Generator {
  /** get the content type mime header for this generator
   *
   */
  public String getContentType();

  /** add the default header to the pgae
   *
   */
  public void addHeader();

  /** add the default trailer to the page
   *
   */
  public void addTrailer();

  /** get the generated content
   *
   */
  public String getContent();

  /** add the (Stylized) list of mbeans.
   *
   *  @param mbeans first level list of mbeans
   *  @param domains first level list of mbeans domains.
   */
  public void addMBeanList(Set mbeans, Set domains);

  /** add a form to execute mtypical JMX queries
   *
   *  @param query pre-filled query
   */
  public void addQueryForm(String query);

  /** add an error page
   *
   *  @param he The exception to report to the usr.
   */
  public void reportError(HandlingException he);

  /** add the mbean general info to the page
   *
   *  @param mbean full mbean name
   *  @param className fully qulaified class name for the mbean
   *  @param desc mbean description
   */
  public void addMBeanGeneralInfo(String mbean, String className,
                                  String desc);

  /** add the attributes info for a specific mbean
   *
   *  @param attributes list of attributes that needs to be displayed
   *  @param mbean     mbean name
   */
  public void addAttributesInfo(MBeanAttributeInfo[] attributes,
                                String mbean);

  /** add the operations for a specific mbean
   *
   *  @param operations list of operations that needs to be displayed
   *  @param mbean      mbean name
   */
  public void addOperationsInfo(MBeanOperationInfo[] operations,
                                String mbean);

  /** add the notifications for a specific mbean
   *
   *  @param notifications list of notifications that needs to be displayed
   *  @param mbean         mbean name
   */
  public void addNotificationInfo(MBeanNotificationInfo[] notifications,
                                  String mbean);

  /** add the statistic items for a specific mbean
   *
   *  @param stats stats object that needs to be displayed
   *  @param mbean      mbean name
   */
  public void addStats(Stats stats, String mbean);


  /** add a back link to the query page
   *
   *  @param query query parameter to use to generate the query page
   */
  public void addQueryPageBackLink(String query);

  /** add a back link to the ADMIN page
   *
   */
  public void addAdminBackLink();



  /** add information for a specific attribute
   *
   *  @param attribute attribute information
   *  @param mbean     the mbean name that attribute is a part of
   *                   (used to generate the back link)
   *  @param value     the attribute value if displayable.
   */
  public void addAttributeInfo(MBeanAttributeInfo attribute, String mbean,
                               Object value);

  /** add a back link to the MBean page for a specific MBean
   *
   * @param mbean the mbean name
   */
  public void addMBeanPageBackLink(String mbean);

  /**
   * Creates a method signature using the given operation info
   *
   * @param operation operation info
   * @return the string representing the method signature
   */
  public String buildMethodSignature(MBeanOperationInfo operation);

  /** add operation information
   *
   *  @param operation the operation information
   *  @param mbean     the mbean the operation is a part of.
   */
  public void addOperationInfo(MBeanOperationInfo operation, String mbean);

  /** add the returned value to the text area of the operation exewcution
   *  page
   *
   *  @param retval result of the operation
   */
  public void addReturnValue(Object retval);

  /** add a link to the notification details page
   *
   *  @param notification the notification information
   *  @param mbean        the mbean tha tthe notification is a part of
   */
  public void addNotification(MBeanNotificationInfo notification, String mbean);

  /** add a link to the statistic details page
   *
   *  @param statistic the statistic information
   *  @param mbean        the mbean the statistic is a part of
   */
  public void addStatistic(Statistic statistic, String mbean);
}
