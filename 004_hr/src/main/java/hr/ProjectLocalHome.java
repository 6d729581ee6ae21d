/*
 * Local home that creates projects from a Project and finds one by Integer key, or collections by
 * name or all.
 */
package hr;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ProjectLocalHome extends EJBLocalHome {
	ProjectLocal create(Project project) throws CreateException;

	ProjectLocal findByPrimaryKey(Integer pk) throws FinderException;

	Collection findByProjectName(String pn) throws FinderException;

	Collection findAll() throws FinderException;
}
