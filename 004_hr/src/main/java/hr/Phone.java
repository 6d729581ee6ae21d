package hr;

import java.io.Serializable;

/**
 * Phone value passed through HrRemote, copied from and into PhoneBean.
 */
public class Phone implements Serializable {
   private String phoneNo;
   private String phoneType;

   public Phone(String phoneNo, String phoneType) {
      this.phoneNo = phoneNo;
      this.phoneType = phoneType;
   }

   public String getPhoneNo() {
      return phoneNo;
   }

   public String getPhoneType() {
      return phoneType;
   }

   /** The number followed by its type, as "555-0100 (home)". */
   public String getPhone() {
      return phoneNo + " (" + phoneType + ")";
   }
}
