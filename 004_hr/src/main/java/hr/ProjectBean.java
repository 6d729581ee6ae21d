/*
 * Container-managed persistent project entity with a number, a name and an employees relationship
 * collection, all implemented by the container through abstract accessors. ejbCreate copies the
 * number and name from a Project, and the lifecycle callbacks do nothing.
 */
package hr;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

public abstract class ProjectBean implements EntityBean {
	private EntityContext ectx;

	public ProjectBean() {
	}

	// CMP fields
	public abstract Integer getProjectNo();

	public abstract void setProjectNo(Integer no);

	public abstract String getProjectName();

	public abstract void setProjectName(String na);

	// CMR fields
	public abstract Collection getEmployees();

	public abstract void setEmployees(Collection employees);

	// bean methods
	public Integer ejbCreate(Project project) throws CreateException {
		this.setProjectNo(project.getProjectNo());
		this.setProjectName(project.getProjectName());
		// A CMP ejbCreate returns null, and the container supplies the primary key.
		return null;
	}

	public void ejbPostCreate(Project project) throws CreateException {
	}

	public void ejbStore() {
	}

	public void ejbLoad() {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void setEntityContext(EntityContext ctx) {
		this.ectx = ctx;
	}

	public void unsetEntityContext() {
		this.ectx = null;
	}
}
