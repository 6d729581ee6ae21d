/*
 * Creates one HrRemote session from JNDI before all tests, and every test uses it. Each test works
 * with its own range of numbers (60s, 70s, 80s), so their rows do not meet whatever order the
 * tests run in. Results come back as collections of Emp, which are reduced to sorted employee
 * numbers before comparing.
 */
package hr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The facade's relation rules and error paths, through HrRemote as the clients reach it. */
class HrBeanTest {
    private static HrRemote hr;

    @BeforeAll
    static void lookUp() throws Exception {
        Object home = new InitialContext().lookup("java:comp/env/ejb/Hr");
        hr = ((HrRemoteHome) PortableRemoteObject.narrow(home, HrRemoteHome.class)).create();
    }

    /**
     * An Emp carrying only its number, with null name and salary, used wherever a test names an
     * employee it already added.
     */
    private static Emp emp(int no) {
        return new Emp(no, null, null);
    }

    private static String empNos(Collection emps) {
        // The TreeSet sorts the numbers and drops duplicates, so the string does not depend on the
        // order the facade returns, e.g. "[61, 62]".
        return new TreeSet<Integer>(((Collection<Emp>) emps).stream().map(Emp::getEmpNo).collect(Collectors.toList())).toString();
    }

    @Test
    void collectionSettersAddToTheRelationAndKeepWhatWasThere() throws Exception {
        for (int no = 60; no <= 62; no++) {
            hr.addEmp(new Emp(no, "E" + no, 1000f));
        }
        hr.addProject(new Project(600, "Zeus"));
        hr.addProject(new Project(601, "Hera"));
        hr.setEmpManager(emp(61), emp(60));
        // Employee 61 got manager 60 just above; the expected "[61, 62]" checks that setting
        // directs to 62 adds it and keeps 61.
        hr.setMgrDirects(emp(60), List.of(emp(62)));
        assertEquals("[61, 62]", empNos(hr.getMgrDirects(emp(60))));
        assertEquals(60, hr.getEmpManager(emp(61)).getEmpNo());
        assertEquals(60, hr.getEmpManager(emp(62)).getEmpNo());

        hr.setEmpPhones(emp(60), List.of(new Phone("555-0160", "home")));
        hr.setEmpPhones(emp(60), List.of(new Phone("555-0161", "work")));
        // Two calls with one phone each give 2 phones, so the second call adds rather than
        // replaces.
        assertEquals(2, hr.getEmpPhones(emp(60)).size());

        hr.setEmpProjects(emp(60), List.of(new Project(600, null)));
        hr.setEmpProjects(emp(60), List.of(new Project(601, null)));
        // Project 601 gets 60 from setEmpProjects and 61 from here, which the "[60, 61]" below
        // checks, while 600 keeps only 60.
        hr.setProjectEmployees(new Project(601, null), List.of(emp(61)));
        assertEquals(2, hr.getEmpProjects(emp(60)).size());
        assertEquals("[60]", empNos(hr.getProjectEmployees(new Project(600, null))));
        assertEquals("[60, 61]", empNos(hr.getProjectEmployees(new Project(601, null))));
    }

    @Test
    void setEmpAddressCreatesTheAddressOnceThenUpdatesIt() throws Exception {
        hr.addEmp(new Emp(70, "MARTIN", 1250f));
        hr.setEmpAddress(emp(70), new Address("1 Elm St", "Dover", "DE", "19901"));
        hr.setEmpAddress(emp(70), new Address("2 Oak Ave", "Salem", "OR", "97301"));
        // Only the second address is returned, so the first call created it and the second updated
        // the same one.
        assertEquals("2 Oak Ave, Salem, OR 97301", hr.getEmpAddress(emp(70)).getAddress());
    }

    @Test
    void unknownNumbersRaiseFinderOrRemoveExceptionAndChangeNothing() throws Exception {
        hr.addDept(new Dept(80, "Audit"));
        hr.addEmp(new Emp(80, "TURNER", 1500f));
        hr.setEmpDepartment(emp(80), new Dept(80, null));
        // Number 89 is never created, so the finder fails; the asserts after it check that the
        // earlier department 80 link is unchanged.
        assertThrows(FinderException.class, () -> hr.setEmpDepartment(emp(80), new Dept(89, null)));
        assertEquals("Audit", hr.getEmpDepartment(emp(80)).getDeptName());
        assertEquals("[80]", empNos(hr.getDeptEmployees(new Dept(80, null))));
        // Unknown numbers make setDept fail with FinderException and the remove calls fail with
        // RemoveException.
        assertThrows(FinderException.class, () -> hr.setDept(new Dept(89, "None")));
        assertThrows(RemoveException.class, () -> hr.removeEmp(emp(89)));
        assertThrows(RemoveException.class, () -> hr.removeProject(new Project(89, null)));
    }
}
