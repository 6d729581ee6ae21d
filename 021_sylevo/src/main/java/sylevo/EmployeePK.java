package sylevo;

import java.io.Serializable;

/**
 * Primary key of the Employee entity bean. The public field matches the bean's CMP field empNo.
 */
public class EmployeePK implements Serializable {
    public Integer empNo;

    public EmployeePK() {
    }

    public EmployeePK(Integer empNo) {
        this.empNo = empNo;
    }

    public boolean equals(Object other) {
        return other instanceof EmployeePK
            && (empNo == null ? ((EmployeePK) other).empNo == null : empNo.equals(((EmployeePK) other).empNo));
    }

    public int hashCode() {
        return empNo == null ? 0 : empNo.hashCode();
    }

    public String toString() {
        return String.valueOf(empNo);
    }
}
