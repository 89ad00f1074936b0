/*
 * Holds one process-wide login flag, false until code sets it.
 */
package com.example.itr;

public class Vars {
	public static boolean Login = false;
}
