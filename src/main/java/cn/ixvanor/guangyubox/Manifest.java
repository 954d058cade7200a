/*
 * Declares a permission-name string constant inside a nested permission class.
 */
package cn.ixvanor.guangyubox;

public final class Manifest {

	public static final class permission {

       public static final String GetuiService = "getui.permission.GetuiService";
	}
}
