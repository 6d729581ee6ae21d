/*
 * Local client view of a project, with number and name accessors plus the employees relationship
 * collection.
 */
package hr;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface ProjectLocal extends EJBLocalObject {
	Integer getProjectNo();

	void setProjectNo(Integer no);

	String getProjectName();

	void setProjectName(String pr);

	Collection getEmployees();

	void setEmployees(Collection employees);
}
