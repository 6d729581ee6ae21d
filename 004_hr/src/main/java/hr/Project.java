package hr;

import java.io.Serializable;

/**
 * Project value passed through HrRemote: number and name, copied from and into ProjectBean.
 */
public class Project implements Serializable {
   private Integer projectNo;
   private String projectName;

   public Project(Integer projectNo, String projectName) {
      this.projectNo = projectNo;
      this.projectName = projectName;
   }

   public Integer getProjectNo() {
      return projectNo;
   }

   public String getProjectName() {
      return projectName;
   }
}
