package hr;

import java.io.Serializable;

/**
 * Department value passed through HrRemote: number and name, copied from and into DeptBean.
 */
public class Dept implements Serializable {
   private Integer deptNo;
   private String deptName;

   public Dept(Integer deptNo, String deptName) {
      this.deptNo = deptNo;
      this.deptName = deptName;
   }

   public Integer getDeptNo() {
      return deptNo;
   }

   public String getDeptName() {
      return deptName;
   }
}
