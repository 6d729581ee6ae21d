package hr;

import java.io.Serializable;

/**
 * Employee value passed through HrRemote: number, name and salary, copied from and into EmpBean.
 */
public class Emp implements Serializable {
   private Integer empNo;
   private String empName;
   private Float salary;

   public Emp(Integer empNo, String empName, Float salary) {
      this.empNo = empNo;
      this.empName = empName;
      this.salary = salary;
   }

   public Integer getEmpNo() {
      return empNo;
   }

   public String getEmpName() {
      return empName;
   }

   public Float getSalary() {
      return salary;
   }
}
