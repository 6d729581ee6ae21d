package oracle.wireless.demos.expensereport;

import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This Repository maintains a simple index of the different user reports to
 * facilitate their access by calls like
 * <code>Collection c = reportsRepository.getReports("user");</code> Report
 * files are saved in a tree structure that resembles the following:
 * 
 * <pre>
 * data
 *    |
 *    --> user1
 *    |
 *    |   --> report5.xml
 *    |   --> report6.xml
 *    |   --> report7.xml
 *    |
 *    --> user2
 *    |
 *    |   --> report10.xml
 *    |   --> report11.xml
 *    |   --> report12.xml
 *    |
 *    --> user3
 *        |
 *        --> report15.xml
 *        --> report16.xml
 *        --> report17.xml
 * </pre>
 * 
 * Each report contained in <code>data</code> directory is of class
 * <code>Report</code>. Each report's file name is the report id plus the
 * <code>.xml</code> extension. The location of <code>data</code> is taken
 * from <code>Config</code>.
 */

class ReportsRepository {
	/**
	 * classForName turns a missing class into NoClassDefFoundError, so a failure here stops the
	 * class from initializing instead of yielding a null logger.
	 */
	private static final Logger logger = Logger
			.getLogger(classForName("oracle.wireless.demos.expensereport.ReportsRepository")
					.getName());

	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static ReportsRepository instance;

	/**
	 * A null value means the user's directory was indexed but its reports were never loaded.
	 * Entries stay until they are removed explicitly or the index is rebuilt.
	 */
	private Map userReportsMap;//<user, ReportCollection or null>

	/**
	 * Report ids are a single namespace across all users; indexing the same id for a second user
	 * overwrites the first mapping.
	 */
	private Map reportIdUserMap;//<id, user>

	private File dataDir;

	/**
	 * @uml.property name="xmlFilter"
	 */
	private FileFilter xmlFilter = new FileFilter() {
		// Only an exact ".xml" or ".XML" suffix passes, so ".Xml" is skipped. Callers derive the
		// id by cutting these last 4 characters.
		public boolean accept(File pathname) {
			return pathname != null
					&& (pathname.getName().endsWith(".xml") || //
					pathname.getName().endsWith(".XML"));
		}

	};

	/**
	 * Sorts reports by their names: report00, report01, report02... report15
	 * 
	 */
	private Comparator comparator = new Comparator() {
		// Equal or identical values give 0, and null sorts before any other value.
		public int compare(Object o1, Object o2) {
			if (o1 == o2 || (o1 != null && o1.equals(o2))) {
				return 0;
			} else if (o1 == null) {
				return -1;
			} else if (o2 == null) {
				return 1;
			}

			if (o1 instanceof String && o2 instanceof String) {
				String s1 = (String) o1;
				String s2 = (String) o2;

				try {
					// Compares the integers after the leading non-digit characters: "report10"
					// against "report9" gives 10 - 9 = 1. When a tail is not an integer, or a
					// string has no such tail, the catch falls back to String order.
					return Integer.parseInt(s1.replaceFirst("^\\D+", ""))
							- Integer.parseInt(s2.replaceFirst("^\\D+", ""));
				} catch (Exception e) {
					return s1.compareTo(s2);
				}

			}

			// Any pair that is not two Strings compares as -1; the keys of the map using this
			// comparator are always String ids.
			return -1;
		}

	};

	/**
	 * @return ReportsRepository
	 */
	public static synchronized ReportsRepository getInstance() {
		return (instance == null) ? instance = new ReportsRepository()
				: instance;
	}

	/**
	 * An I/O failure is only logged. The maps are created before any I/O, so the repository still
	 * works, possibly empty.
	 */
	public ReportsRepository() {
		try {
			initRepository();
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

	}

	/**
	 * 
	 * @throws IOException
	 */
	public void initRepository() throws IOException {
		// Fresh maps replace the old ones, so a rebuild drops every cached ReportCollection.
		userReportsMap = new HashMap();

		reportIdUserMap = new HashMap();
		dataDir = Config.getInstance().getDataDir();
		dataDir = dataDir.getCanonicalFile();

		File[] users = dataDir.listFiles();

		// listFiles returns null when the path is not a directory or cannot be read. The
		// repository then stays empty.
		if (users == null) {
			logger.info(new StringBuffer().append("DataDir is ").append(dataDir)
					.toString());
			logger
					.warning("invalid config: user dirs are null. Check your config file.");
			return;
		}

		for (int i = 0; i < users.length; i++) {
			File userDir = users[i];
			indexUser(userDir);
		}
	}

	/**
	 * The data directory may change dynamically after the application is
	 * deployed this method is called before any operation to the backing store
	 * so the cache is rebuilt in the event the data directory has changed.
	 */
	private synchronized void senseConfigChanges() {
		// A null data directory keeps the current index rather than clearing it.
		File currentDataDir = Config.getInstance().getDataDir();
		if (currentDataDir == null)
			return;

		if (currentDataDir.equals(dataDir))
			return;

		try {
			initRepository();
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Records the user of a user directory and the ids of its reports.
	 * 
	 * @param userDir
	 */
	private void indexUser(File userDir) {
		// Plain files in the data directory are ignored; only subdirectories become users.
		if (userDir.isDirectory()) {
			String user = userDir.getName();
			File[] reportsFile = userDir.listFiles(xmlFilter);
			// Null marks the user as indexed with reports still on disk.
			userReportsMap.put(user, null);

			for (int j = 0; j < reportsFile.length; j++) {
				File reportFile = reportsFile[j];
				String reportFileName = reportFile.getName();
				// Drops the 4-character extension: "report5.xml" becomes "report5".
				String reportId = reportFileName.substring(0,
						reportFileName.length() - 4);
				reportIdUserMap.put(reportId, user);
			}
		}
	}

	/**
	 * Just load reports for the given user from the backing store.
	 * 
	 * @param user
	 */
	private Collection loadUser(String user) {
		// The result is not stored in userReportsMap, so every call rereads the directory.
		File userDir = userDir(user);
		Collection c = new ReportCollection(user);

		File[] reportsFile = userDir.listFiles(xmlFilter);
		for (int j = 0; j < reportsFile.length; j++) {
			File reportFile = reportsFile[j];
			c.add(reportFile);
		}
		return c;
	}

	/**
	 * Load and records all the user's reports
	 * We assume all the reports are saved in a directory
	 * named with the user name and some of the user's reports must be loaded
	 * 
	 * @param user
	 * @return Collection of reports
	 */
	private Collection indexAndLoadUser(String user) {
		File userDir = userDir(user);
		if (userDir.isDirectory()) {
			Collection c = new ReportCollection(user);
			File[] reportsFile = userDir.listFiles(xmlFilter);
			for (int j = 0; j < reportsFile.length; j++) {
				File reportFile = reportsFile[j];
				c.add(reportFile);
			}
			// Caching the collection means later calls reuse the materialized reports.
			userReportsMap.put(user, c);
			return c;
		} else { //we know the user does not exist's
			return Collections.EMPTY_LIST;
		}

	}

	/**
	 * Access the directory containing the user's report.
	 * 
	 * @param user
	 * @return
	 */
	private File userDir(String user) {
		// An unknown user gets its directory created as a side effect of this lookup.
		File toReturn = childOf(dataDir, user);
		if (!userReportsMap.containsKey(user)) {
			toReturn.mkdirs();
		}
		return toReturn;
	}

	/**
	 * Returns the entry with the given name below the given directory,
	 * rejecting names that resolve outside of it.
	 * 
	 * @param base
	 * @param name
	 * @return
	 */
	private File childOf(File base, String name) {
		// The user or report name is resolved against the canonical base, so ".." segments cannot
		// reach outside it.
		File child = new File(base, name);
		try {
			String basePath = base.getCanonicalPath();
			// The trailing separator keeps "/srv/data2/x" from matching base "/srv/data". A name
			// such as "." resolves to the base itself, which lacks the separator and is rejected.
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			if (child.getCanonicalPath().startsWith(basePath)) {
				return child;
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
		// Reached both when the name escapes the base and when canonicalization failed.
		throw new IllegalArgumentException("Invalid name: " + name);
	}

	/**
	 * Deletes a directory and its content.
	 * @param dir
	 */
	private boolean deleteDir(File dir) {
		// Contents go first because File.delete fails on a non-empty directory.
		deleteDirContent(dir);

		return dir.delete();
	}

	private void deleteDirContent(File dir) {
		File[] files = dir.listFiles();

		for (int i = 0; i < files.length; i++) {
			File file = files[i];

			if (file.isDirectory()) {
				deleteDir(file);
			} else {
				file.delete();
			}
		}
	}

	/**
	 * Returns the file containing a given user's report
	 * 
	 * @param user
	 * @param reportId
	 * @return
	 */
	private File reportFile(String user, String reportId) {
		return childOf(userDir(user), 
			new StringBuffer().append(reportId).append(".xml").toString());
	}

	/**
	 * Just saves the report and add it to the repository.
	 * 
	 * @param report
	 */
	public void addReport(String user, Report report) {
		senseConfigChanges();

		// The source is set before save() is called.
		report.setSource(reportFile(user, report.getId()));
		report.save(); //Saves the Report as XML		

		// There are three cases: no entry, an entry with null (indexed only), or a loaded
		// collection. ReportCollection.add(Report) also saves the report itself.
		if (userReportsMap.containsKey(user)) {
			Collection reports = (Collection) userReportsMap.get(user);
			if (reports != null) {
				reports.add(report);
			} else { //just record the report's id user mapping
				reportIdUserMap.put(report.getId(), user);
			}

		} else {
			reportIdUserMap.put(report.getId(), user);

			// Reports are read from disk on the next getReports call.
			userReportsMap.put(user, null);//load reports on a subsequent visit
		}
	}

	/**
	 * Just checks whether there is an entry for the user
	 * 
	 * @param user
	 * @return true if a user exists
	 */
	public synchronized boolean existsUser(String user) {
		senseConfigChanges();
		return userReportsMap.containsKey(user);
	}

	/**
	 * Returns the report with the given id, or null if it is unknown.
	 * 
	 * @param reportId
	 * @return
	 */
	public Report getReport(String reportId) {
		senseConfigChanges();

		String user = (String) reportIdUserMap.get(reportId);

		if (user == null) { // no reports for that id
			return null;
		}

		ReportCollection rc = (ReportCollection) userReportsMap.get(user);
		if (rc == null) { //report not materialized yet
			File fileName = reportFile(user, reportId);
			// Returns null when the file does not exist.
			return materialize(fileName);
		} else { //report must be contained in the collection
			return (Report) rc.get(reportId);
		}
	}

	/**
	 * Reads a report from the disk. It does not perform any filtering by the
	 * report's user.
	 * 
	 * @param reportFile
	 * @return Report
	 */
	private Report materialize(File reportFile) {

		try {
			XMLDecoder decoder = new XMLDecoder(new FileInputStream(reportFile));
			try {
				// Only a missing file is turned into null; a decoded object of another type raises
				// ClassCastException.
				Report report = (Report) decoder.readObject();
				report.setSource(reportFile);

				return report;
			} finally {
				decoder.close();
			}
		} catch (FileNotFoundException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		return null;
	}

	/**
	 * Returns a user's reports. using this method are better than
	 * getReport(reportId) because this is filtered by user
	 * 
	 * @param user
	 * @return
	 */
	public Collection getReports(String user) {
		senseConfigChanges();

		// userDir creates the directory of an unknown user, so exists() is false only when that
		// creation failed.
		if (!userReportsMap.containsKey(user)) {
			//indexAndLoadUser always return a valid reference either empty or not 
			File userDir = userDir(user);
			if (userDir.exists()) {
				return indexAndLoadUser(user); //fault both user and reports
			} else {
				return Collections.EMPTY_LIST;
			}
		} else {
			Collection reports = (Collection) userReportsMap.get(user);

			if (reports == null) { //after index build we still need to load 
				//the reports
				reports = loadUser(user);
			}
			return reports;
		}
	}

	public Iterator reports(String user) {
		senseConfigChanges();
		Collection collection = getReports(user);

		return (collection == null) ? Collections.EMPTY_SET.iterator()
				: collection.iterator();
	}

	/**
	 * Return a view of users
	 * 
	 * @return
	 */
	public Collection findUsers() {
		senseConfigChanges();
		// The view is backed by the live key set; removals through it delete files.
		return new UserCollection(userReportsMap.keySet());
	}

	/**
	 * Decorates the users' iterator to update caches
	 * 
	 * @param iter
	 * @return
	 */
	private Iterator users(final Iterator iter) {
		return new Iterator() { //decorate

			/**
			 * Current user
			 */
			private String user;

			/**
			 * @see java.util.Iterator#remove()
			 */
			public void remove() {

				// The map entry goes first. userDir then sees an unknown user and recreates the
				// directory if absent, just before deleteDir removes it.
				iter.remove(); //remove from map

				synchronized (ReportsRepository.this) {
					if (user != null) {
						deleteDir(userDir(user));
					} else {
						logger.warning("Could not remove null user");
					}
				}
			}

			/**
			 * @see java.util.Iterator#hasNext()
			 */
			public boolean hasNext() {
				return iter.hasNext();
			}

			/**
			 * @see java.util.Iterator#next()
			 */
			public Object next() {
				// Remembers the last returned user for remove().
				return user = (String) iter.next();
			}

		};
	}

	/**
	 * Returns an Iterator of user ids.
	 * 
	 * @return Iterator
	 */
	public Iterator userIterator() {
		senseConfigChanges();

		return users(userReportsMap.keySet().iterator());
	}

	/**
	 * Deletes a report.
	 * 
	 */
	public boolean remove(String reportId) {

		senseConfigChanges();

		String user = (String) reportIdUserMap.get(reportId);

		if (user == null) {
			logger.fine("user not found for " + reportId);
			return false;
		}

		File file = reportFile(user, reportId);
		Collection c = (Collection) userReportsMap.get(user);
		if (c != null) { //defer deletion to the reportCollection
			// A loaded collection deletes the file itself.
			return c.remove(file);
		} else { //reports have not been loaded, so just remove
			//unless the file cannot be deleted
			if (file.delete()) {
				reportIdUserMap.remove(reportId);
				return true;
			} else { //cant't be deleted 
				return false;
			}
		}
	}

	/**
	 * A report can be deleted also from the outside
	 * 
	 * @param report
	 * @return
	 */
	public boolean remove(Report report) {
		if (report == null) {
			return false;
		}

		senseConfigChanges();

		String reportId = report.getId();
		String user = (String) reportIdUserMap.get(reportId);
		if (user == null) {
			return false;
		}
		File fileName = reportFile(user, reportId);

		// The id mapping and the cached entry change only after the file is actually deleted.
		if (fileName.delete()) {
			reportIdUserMap.remove(reportId);
			Collection c = (Collection) userReportsMap.get(user);
			if (c != null) {
				c.remove(report);
			}
			return true;
		}

		return false;
	}

	/**
	 * Maintains an ordered collection of reports: When reports are loaded from
	 * disk, a file pointing to the report is added. The report is materialized
	 * from that file when it is accessed.
	 * 
	 */
	class ReportCollection implements Collection {

		/**
		 * @uml.property name="map"
		 */
		final Map map;

		/**
		 * @uml.property name="user"
		 */
		final String user;
		/**
		 * Set whenever a File pointer is added and cleared by materializeAll, so reading happens
		 * at most once per batch.
		 */
		private boolean need2Materailized;

		/**
		 * Creates a the report collection for a user. This constructor does not
		 * perform any Operation in order to lazily load the report collection
		 * 
		 * @param user
		 */
		public ReportCollection(String user) {
			map = new TreeMap(comparator);
			this.user = user;
		}

		private File reportFile(String reportId) {
			return childOf(userDir(user), new StringBuffer().append(reportId)
					.append(".xml").toString());
		}

		private File reportFile(Report report) {
			return childOf(userDir(user), 
				new StringBuffer().append(report.getId()).append(".xml").toString());
		}

		private void saveReport(Report report) {
			File reportFile = reportFile(report);
			report.setSource(reportFile);

			report.save(); //Saves the Report as XML 
		}

		/**
		 * @see java.util.Collection#size()
		 */
		public int size() {
			return map.size();
		}

		/**
		 * The id mapping is dropped when the file was deleted or is already gone. It stays if the
		 * file remains on disk.
		 */
		private void removeBackingStore(String reportId, File reportFile) {
			if (reportFile != null) {
				if (reportFile.delete()) {
					reportIdUserMap.remove(reportId);
				} else if (!reportFile.exists()) {
					reportIdUserMap.remove(reportId);
				}
			}
		}

		/**
		 * @see java.util.Collection#clear()
		 */
		public void clear() {

			for (Iterator iterator = map.keySet().iterator(); iterator
					.hasNext();) {

				String reportId = (String) iterator.next();
				File file = reportFile(reportId);
				removeBackingStore(reportId, file);
			}

			// Files are handled before the map is cleared, because their ids come from the map
			// keys.
			map.clear();
		}

		/**
		 * @see java.util.Collection#isEmpty()
		 */
		public boolean isEmpty() {
			return map.isEmpty();
		}

		/**
		 * @see java.util.Collection#toArray()
		 */
		public Object[] toArray() {
			materializeAll();
			return map.values().toArray();
		}

		boolean add(File reportFile) {
			need2Materailized = true;
			logger.fine("need2Materailized set to true");
			String reportFileName = reportFile.getName();
			String reportId = reportFileName.substring(0, reportFileName
					.length() - 4);
			reportIdUserMap.put(reportId, user);
			// put returns the previous value, so the result is true only when this same File
			// object was already stored under the id.
			return map.put(reportId, reportFile) == reportFile;

		}

		boolean add(Report report) {
			// The report is written to disk before it is indexed.
			saveReport(report);
			String reportId = report.getId();
			reportIdUserMap.put(reportId, user);

			return map.put(reportId, report) == report;
		}

		/**
		 * @see java.util.Collection#add(java.lang.Object)
		 */
		public boolean add(Object o) {
			if (o instanceof Report) {
				return add((Report) o);
			} else if (o instanceof File) {
				return add((File) o);
			} else { //unrecognized
				logger.warning(new StringBuffer().append(o).append(
						" is not an instance of Report or File").toString());
			}

			return false;
		}

		private String reportId(Object o) {
			if (o == null)
				return null;

			String s = null;
			if (o instanceof Report) {
				s = ((Report) o).getId();
			} else if (o instanceof File) {
				File reportFile = (File) o;
				s = reportFile.getName();
				int len = s == null ? -1 : s.length();
				// Names of 4 characters or fewer yield a null id.
				return len > 4 ? s.substring(0, len - 4) : null;
			} else {
				// Any other object, such as a plain id String, is used through its string form.
				return String.valueOf(o);
			}

			return s;

		}

		/**
		 * @see java.util.Collection#contains(java.lang.Object)
		 */
		public boolean contains(Object o) {
			return map.containsKey(reportId(o));
		}

		/**
		 * Removes the report from the collection and deletes its file.
		 * @see java.util.Collection#remove(java.lang.Object)
		 */
		public boolean remove(Object o) {
			String reportId = reportId(o);
			boolean b1 = map.remove(reportId) != null;
			File reportFile = reportFile(reportId);
			// The file is deleted even when the id was not in the map; either success counts.
			boolean b2 = reportFile.delete();
			return b1 || b2;
		}

		/**
		 * Materializes (if needed) and returns the corresponding report.
		 * 
		 * @param reportId
		 * @return
		 */
		public Object get(String reportId) {
			Object o = map.get(reportId);

			if (o == null) {
				return o;
			} else if (o instanceof Report) { //report already materialized
				return o;
			} else { //those are not Reports but File pointers
				File reportFile = (File) o;
				Report materializedReport = materialize(reportFile);
				// Replaces the File pointer so the file is read only once.
				map.put(reportId, materializedReport);
				return materializedReport;
			}
		}

		/**
		 * @see java.util.Collection#addAll(java.util.Collection)
		 */
		public boolean addAll(Collection c) {
			boolean b = false;
			for (Iterator iterator = c.iterator(); iterator.hasNext();) {
				add(iterator.next());
				// The result is true for any non-empty argument, whatever each add returned.
				b = true;
			}

			return b;
		}

		/**
		 * @see java.util.Collection#containsAll(java.util.Collection)
		 */
		public boolean containsAll(Collection c) {
			materializeAll();
			return map.values().containsAll(c);
		}

		/**
		 * Removes the given reports and deletes their files.
		 * @see java.util.Collection#removeAll(java.util.Collection)
		 */
		public boolean removeAll(Collection c) {
			boolean b = false;
			for (Iterator iterator = c.iterator(); iterator.hasNext();) {
				boolean b1 = remove(iterator.next());

				if (b1) {
					b = b1;
				}
			}

			return b;
		}

		/**
		 * Keeps only the reports contained in the given collection.
		 * @see java.util.Collection#retainAll(java.util.Collection)
		 */
		public boolean retainAll(Collection c) {
			materializeAll();

			boolean b = false;

			for (Iterator iterator = map.values().iterator(); iterator
					.hasNext();) {

				Report report = (Report) iterator.next();

				if (!c.contains(report)) {
					// Only the map entry is dropped; the file and its id mapping stay.
					iterator.remove();
				}

				// b becomes true for every visited entry, removed or not.
				b = true;
			}

			return b;
		}

		/**
		 * @see java.util.Collection#iterator()
		 */
		public Iterator iterator() {
			// Materializing first guarantees that the decorated iterator hands out Reports, not
			// Files.
			materializeAll();
			final Iterator iter = map.entrySet().iterator();// generic iterator
			return new Iterator() { //decorate

				/**
				 * Current cursor
				 */
				private java.util.Map.Entry cursor;

				/**
				 * @see java.util.Iterator#remove()
				 */
				public void remove() {
					if (cursor != null) {

						Report report = (Report) cursor.getValue();

						if (report != null) {
							// getSource was set by materialize or saveReport.
							removeBackingStore(report.getId(), report
									.getSource());
						}

						iter.remove(); //remove from map
					} else {
						logger.warning("Could not remove null report");
					}
				}

				/**
				 * @see java.util.Iterator#hasNext()
				 */
				public boolean hasNext() {
					return iter.hasNext();
				}

				/**
				 * @see java.util.Iterator#next()
				 */
				public Object next() {
					cursor = (java.util.Map.Entry) iter.next();
					return cursor.getValue();
				}

			};

		}

		/**
		 * Replaces every report file pointer by the materialized report.
		 */
		private void materializeAll() {
			if (!need2Materailized) {
				return;
			}

			// New values are gathered here and merged after the loop. Putting into the map while
			// iterating its entries would break the iterator.
			Map addedMap = new HashMap();

			for (Iterator iterator = map.entrySet().iterator(); iterator
					.hasNext();) {
				java.util.Map.Entry entry = (java.util.Map.Entry) iterator
						.next();
				Object o = entry.getValue();
				if (o instanceof File) {
					Report r = materialize((File) o);
					addedMap.put(entry.getKey(), r);
					iterator.remove();
				}
			}

			// Cleared even if some files failed to materialize and were stored as null.
			need2Materailized = false;

			if (addedMap.size() > 0) {
				map.putAll(addedMap);
			}

			return;
		}

		/**
		 * @see java.util.Collection#toArray(java.lang.Object[])
		 */
		public Object[] toArray(Object[] a) {
			materializeAll();
			return map.values().toArray(a);
		}

	}

	/**
	 * backingSet is the live key set of userReportsMap, so removing from it removes users from the
	 * index.
	 */
	private class UserCollection implements Set {

		/**
		 * @uml.property name="backingSet"
		 */
		final Set backingSet;

		public UserCollection(Set backingSet) {

			if (backingSet == null) {
				throw new NullPointerException("The user set cannot be null");
			}

			this.backingSet = backingSet;
		}

		/**
		 * @see java.util.Collection#size()
		 */
		public int size() {

			return backingSet.size();
		}

		/**
		 * Clears all users.
		 * 
		 * @see java.util.Collection#clear()
		 */
		public void clear() {

			for (Iterator iterator = backingSet.iterator(); iterator.hasNext();) {
				String user = (String) iterator.next();

				//separate user reports when possible
				ReportCollection reports = (ReportCollection) getReports(user);
				reports.clear();//remove all files

				//it is not clear whether the user dir must be removed
				deleteDir(userDir(user));
			}

			backingSet.clear();
		}

		/**
		 * @see java.util.Collection#isEmpty()
		 */
		public boolean isEmpty() {

			return backingSet.isEmpty();
		}

		/**
		 * @see java.util.Collection#toArray()
		 */
		public Object[] toArray() {
			return backingSet.toArray();
		}

		/**
		 * Adding users through this view is not supported.
		 */
		public boolean add(Object o) {
			throw new UnsupportedOperationException("operation not supported");
		}

		/**
		 * @see java.util.Collection#contains(java.lang.Object)
		 */
		public boolean contains(Object o) {
			return backingSet.contains(o);
		}

		/**
		 * Removes the user and its reports.
		 * 
		 * @see java.util.Collection#remove(java.lang.Object)
		 */
		public boolean remove(Object o) {

			// Files and the directory go before the key is removed. A non-String object is only
			// removed from the set.
			if (o instanceof String) {
				String user = (String) o;
				ReportCollection reports = (ReportCollection) getReports(user);
				reports.clear();//remove files
				deleteDir(userDir(user));
			}

			return backingSet.remove(o);
		}

		/**
		 * @see java.util.Collection#addAll(java.util.Collection)
		 */
		public boolean addAll(Collection c) {
			throw new UnsupportedOperationException("operation not supported");
		}

		/**
		 * @see java.util.Collection#containsAll(java.util.Collection)
		 */
		public boolean containsAll(Collection c) {
			throw new UnsupportedOperationException("operation not supported");
		}

		/**
		 * @see java.util.Collection#removeAll(java.util.Collection)
		 */
		public boolean removeAll(Collection c) {
			throw new UnsupportedOperationException("operation not supported");
		}

		/**
		 * @see java.util.Collection#retainAll(java.util.Collection)
		 */
		public boolean retainAll(Collection c) {
			throw new UnsupportedOperationException("operation not supported");
		}

		/**
		 * @see java.util.Collection#iterator()
		 */
		public Iterator iterator() {
			//if one want to materialize every report for a user, must 
			//call getReports(user) explicitly, this implies to much code
			//for a cursor.next() operation
			return users(backingSet.iterator());
		}

		/**
		 * @see java.util.Collection#toArray(java.lang.Object[])
		 */
		public Object[] toArray(Object[] a) {
			return backingSet.toArray(a);
		}

	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The checked exception is turned into an Error so static initializers can use this
			// without a try block.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
