/*
 * Supplies the JUnit suite, built by scanning this package and its subpackages for test classes.
 */
package com.Zenvora.Test;

import android.test.suitebuilder.TestSuiteBuilder;

import junit.framework.Test;
import junit.framework.TestSuite;

public class TestEntry extends TestSuite{
	public static Test suite(){
		TestSuite suite = new TestSuite();
		suite.addTestSuite(UtilTest.class);
		return new TestSuiteBuilder(TestEntry.class).includeAllPackagesUnderHere().build();
	}
}
